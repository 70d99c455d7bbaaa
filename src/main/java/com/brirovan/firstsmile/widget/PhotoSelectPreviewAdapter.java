/*
 * Feeds a ViewPager with previews of local image paths, each in a SubsamplingScaleImageView.
 * instantiateItem stores the page position and the newly inflated views in shared fields, then
 * loadData reads those fields, so loadData acts on whichever page was instantiated last.
 */
package com.brirovan.firstsmile.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.brirovan.firstsmile.R;

import java.util.ArrayList;

public class PhotoSelectPreviewAdapter extends PagerAdapter {
	private Activity _activity;
	private ArrayList<String> _alldata;
	private Context c;
	private LayoutInflater inflater;
	/**
	 * Overwritten by each instantiateItem, so these hold only the most recent page's views.
	 */
	SubsamplingScaleImageView imgDisplay;
	ProgressBar pb;
	// constructor
	public PhotoSelectPreviewAdapter(Activity activity,
			ArrayList<String> alldata, Context parentContext) {
		this._activity = activity;
		this._alldata = alldata;
		this.c = parentContext;
	}
	
	public void updateData(ArrayList<String> allData){
		this._alldata = allData;
	}
	
	int nowPosition = 0;
	
	@Override
	public int getCount() {
		return this._alldata.size();
	}

	public String getImagePath(int position) {
		return this._alldata.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Must be set before loadData, which takes its path from this index.
		nowPosition = position;
		inflater = (LayoutInflater) _activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_subsample_image,
				container, false);

		imgDisplay = (SubsamplingScaleImageView) viewLayout
				.findViewById(R.id.imgDisplay);
		pb = (ProgressBar) viewLayout.findViewById(R.id.progressBar);
		loadData();

		((ViewPager) container).addView(viewLayout);
		return viewLayout;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	public void loadData() {
		String picPath = _alldata.get(nowPosition);
		// Bare paths get a file scheme so Uri.parse yields a file URI, e.g. "/storage/a.jpg"
		// becomes "file:/storage/a.jpg"; paths already starting with "file:" are left as they are.
		if (!picPath.startsWith("file:"))
			picPath = "file:" + picPath;
		Uri uFile = Uri.parse(picPath);
		Log.d("TestDisplay", picPath);
		imgDisplay.setImage(ImageSource.uri(uFile));
	}
}
