/*
 * Shows sticker categories fetched from the server in a grid and passes a chosen sticker back to
 * this screen's caller. onCreate shows a progress dialog while loadStickerCategory requests the
 * list through APICaller and converts the XML reply into a JSONArray for GridViewAdapter. Tapping
 * a tile opens SkrBrowseDetailsActivity with that category's id, background colour and name. When
 * that screen returns RESULT_OK, this screen forwards the same Intent as its own result and
 * finishes. pdLoad is shared by the load callbacks and onDestroy.
 */
package com.brirovan.stickercamera;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragmentActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkrBrowseCategoryActivity extends BaseFragmentActivity
{
	private GridView gvStickerCat;
	private GridViewAdapter gvAdapter;
	/**
	 * REQUEST_CODE_ENTER_STICKER is the code used to open the details screen and the code
	 * onActivityResult checks.
	 */
	private static int REQUEST_CODE_ENTER_STICKER = 10001, REQUEST_CODE_BUY_STICKER = 10002;
	private GenericDraweeHierarchyBuilder builder;

	private Tracker tracker;
	private AppEventsLogger logger;
	private static final String SCREEN_NAME = "Edit Photo: Artwork Category";

	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	ProgressDialog pdLoad;

	/**
	 * Dismisses a dialog that is still showing so its window does not outlive the activity, and
	 * clears the field that the load callbacks check.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (pdLoad!=null) {
			pdLoad.dismiss();
			pdLoad = null;
		}
	}

	/**
	 * Up is consumed here with true, and every other item goes to the superclass.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean rc = false;

		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				rc = true;
				break;

			default:
				rc = super.onOptionsItemSelected(item);
				break;
		}

		return rc;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result, including a cancel from the details screen, is ignored and this screen
		// stays open.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ENTER_STICKER)
		{
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skr_browse_category);

		ActionBar ab = getActionBar();
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(tourguide.tourguide.R.color.Black)));
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		gvStickerCat = (GridView) findViewById(R.id.gv_sticker_cat);

		builder = new GenericDraweeHierarchyBuilder(getResources());
		// The request is asynchronous, so its callbacks run after onCreate has created the
		// tracker.
		loadStickerCategory();

		tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
		logger = AppEventsLogger.newLogger(this);
		tagScreen(SCREEN_NAME, SCREEN_NAME);
	}

	private void loadStickerCategory()
	{
		// A new dialog replaces the field on every load.
		pdLoad = new ProgressDialog(this);
		pdLoad.setMessage(getResources().getString(R.string.Processing));
		pdLoad.show();

		APICaller.Sticker_CatListGet(this, "0", new AsyncHttpResponseHandler()
		{
			@Override public void onSuccess(String s)
			{
				// Each successful reply replaces the adapter with one built from the converted
				// array.
				gvAdapter = new GridViewAdapter(SkrBrowseCategoryActivity.this, APICaller.XMLtoJsonArray(s));
				gvStickerCat.setAdapter(gvAdapter);

				// The null check covers callbacks that arrive after onDestroy has cleared the
				// dialog.
				if (pdLoad != null && pdLoad.isShowing()) {
					pdLoad.dismiss();
				}
			}

			@Override public void onFailure(Throwable throwable, String s)
			{
				super.onFailure(throwable, s);

				// The error alert appears only while the dialog is still showing, so a failure
				// after destroy shows nothing.
				if (pdLoad != null && pdLoad.isShowing()) {
					pdLoad.dismiss();
					// Closing the alert closes this empty screen; opening it again asks again.
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert), true);
				}
			}
		});
	}

	public class GridViewAdapter extends BaseAdapter
	{
		private final Context context;
		private JSONArray data;
		private LayoutInflater mInflater;

		public GridViewAdapter(Context c, JSONArray data)
		{
			this.context = c;
			this.data = data;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return data.length();
		}

		@Override
		public Object getItem(int position)
		{
			Object retValue = null;
			try {
				// A position outside the array is caught and yields null.
				retValue = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return retValue;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reads three keys from the entry; a missing key throws JSONException before anything is
		 * started, and the click listener logs it.
		 */
		public void browseDetailedCategory(int position) throws JSONException
		{
			Intent i = new Intent(SkrBrowseCategoryActivity.this, SkrBrowseDetailsActivity.class);
			JSONObject json = (JSONObject) getItem(position);
			i.putExtra("categoryID", json.getString("SkrCatID"));
			i.putExtra("bgColor", json.getString("SkrBgColor"));
			i.putExtra("catName", json.getString("SkrCatName"));
			startActivityForResult(i, REQUEST_CODE_ENTER_STICKER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder mViewHolder;

			if (convertView == null)
			{
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_skr_grid, parent, false);

				mViewHolder.skrLogo = (SimpleDraweeView) convertView.findViewById(R.id.sdv_logo);

				mViewHolder.skrText = (TextView) convertView.findViewById(R.id.tv_text);

				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject json = (JSONObject)getItem(position);
			try
			{
				GenericDraweeHierarchy hierarchy = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
						.setPlaceholderImage(getResources().getDrawable(R.color.transparent))
						.build();

				mViewHolder.skrLogo.setHierarchy(hierarchy);
				// The category logo is loaded from the URL string in "SkrCatLogoPath".
				mViewHolder.skrLogo.setImageURI(Uri.parse(json.getString("SkrCatLogoPath")));

				mViewHolder.skrText.setText(Html.fromHtml(json.getString("SkrCatName")));

				// The click listener reads this position back to find the category to open.
				mViewHolder.skrLogo.setTag(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			mViewHolder.skrLogo.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					try {
						int pos = (int) v.getTag();
						browseDetailedCategory(pos);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

		public class ViewHolder
		{
			public SimpleDraweeView skrLogo;
			public TextView skrText;
		}

	}

	private void tagScreen(String gScreen, String lScreen)
	{
		tracker.setScreenName(gScreen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
