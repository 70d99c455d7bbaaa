/*
 * Shows a swipeable pager of photos, one page per path, and on back or up returns the viewed
 * position and the selection state to the caller. onCreate takes the paths from the "photos" extra
 * or from the static lists in General. In upload mode it also reads the tick flag, the selected
 * list and the video-import flags. The adapter builds a ViewPagerFragment for each position and
 * hands it the shared selection lists. Page changes update current and the title, and
 * onBackPressed packs current, selectedData and videoIsImport into a RESULT_OK intent.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.widget.CustomViewPager;
import com.brirovan.firstsmile.widget.ViewPagerFragment;

import java.util.ArrayList;
import java.util.Collections;

public class PhotoMultiSelectPreviewActivity extends BaseFragmentActivity {

	private ScreenSlidePagerAdapter mAdapter;
	private CustomViewPager viewPager;
	/**
	 * photoData and photoDataDate are read in parallel by page index in getItem, so photoDataDate
	 * must be at least as long as photoData.
	 */
	private ArrayList<String> photoData, selectedData, photoDataDate;
	private ArrayList<Boolean> videoIsImport;
	/**
	 * Index of the shown page: it starts from the "current" extra, changes on each page selection
	 * and is returned as "position".
	 */
	private int current;
	/**
	 * Only set from the intent when "isUpload" is true; otherwise pages get false.
	 */
	private boolean showTick = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			// Routes the up arrow through onBackPressed so it returns the same result intent as
			// the back key.
			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("position", current);
		data.putExtra("selectedData", selectedData);
		data.putExtra("videoIsImport", videoIsImport);
		// The result must be set before super.onBackPressed finishes the activity. Outside upload
		// mode the two lists are still null here unless updateSelectedData replaced them.
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_photo_preview);

			if (getIntent().hasExtra("photos")) {
				photoData = getIntent().getExtras().getStringArrayList("photos");
				// Photos passed by intent carry no dates, so a list of empty strings of the same
				// size keeps the indexes aligned; three photos give ["", "", ""].
				photoDataDate = new ArrayList<String>(Collections.nCopies(photoData.size(), ""));
			} else {
				photoData = General.DataPhotoList;
				photoDataDate = General.DataPhotoDateList;
			}
			current = getIntent().getExtras().getInt("current");
			// Upload-only extras; when isUpload is false, selectedData and videoIsImport stay null
			// and are passed to every page as null.
			if (getIntent() != null && getIntent().getExtras().getBoolean("isUpload")) {
				showTick = getIntent().getExtras().getBoolean("showTick");
				selectedData = getIntent().getExtras().getStringArrayList("selected");
				videoIsImport = (ArrayList<Boolean>) getIntent().getSerializableExtra("videoIsImport");
			}
			initControl();
			loadPhotos();
		} catch (Exception e) {
			Log.d("test", "error" + e.getMessage().toString());
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears only the shared static reference; photoData still points at the list it read in
		// onCreate.
		General.DataPhotoList = null;
	}

	private void initControl() {
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		viewPager = (CustomViewPager) findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setPagingEnabled(true);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				current = arg0;
				updateTitle(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void updateTitle(int arg0) {
		ActionBar ab = getActionBar();
		// Page index 2 of 10 photos gives the title "3 Of 10".
		int total = photoData.size();
		int now = arg0 + 1;
		ab.setTitle(now + " Of " + total);
	}

	private void loadPhotos() {
		mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		// A negative index skips setCurrentItem, so the pager stays on its first page.
		if (current >= 0) {
			viewPager.setCurrentItem(current);
		}
	}

	/**
	 * Swaps the lists by reference; later getItem calls and the back result use the new lists.
	 */
	public void updateSelectedData(ArrayList<String> selectedData, ArrayList<Boolean> videoIsImport) {
		this.selectedData = selectedData;
		this.videoIsImport = videoIsImport;
	}

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ViewPagerFragment page = new ViewPagerFragment();
			// Path and date come from the same index of the two parallel lists.
			page.setAsset(photoData.get(position), photoDataDate.get(position));
			page.setDatas(showTick, selectedData, videoIsImport);
			return page;
		}

		@Override
		public int getCount() {
			return photoData.size();
		}

	}
}
