/*
 * Shows the edited photo whose path arrives in the "fileName" extra and offers a grid of share
 * targets that send it through an ACTION_SEND intent. onCreate builds six JSON entries (drawable
 * id, label, action id) that feed GridViewAdapter. Each tile's logo carries its grid position as a
 * tag, so a tap looks up that entry's actID and calls shareTo. shareTo rebuilds bannerUri from
 * bannerPath and then opens an in-app screen, launches one installed app, or opens a chooser. A
 * screen view is reported to Google Analytics when the screen is created.
 */
package com.brirovan.stickercamera;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import com.brirovan.firstsmile.BaseFragmentActivity;
import com.brirovan.firstsmile.PhotoAddActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoEditCompleteActivity extends BaseFragmentActivity
{
	private SimpleDraweeView sdvBanner;
	private GridView gvShare;

	private GridViewAdapter gvAdapter;

	/**
	 * Six share entries in display order; the grid position equals the array index, and actID is
	 * always index + 1.
	 */
	private JSONArray jsArray;

	/**
	 * First set from the extra as a "file:" URI for the preview, then overwritten by every shareTo
	 * call with the URI that is actually sent.
	 */
	private Uri bannerUri;
	/**
	 * Raw path from the "fileName" extra; shareTo wraps it in a File, which throws
	 * NullPointerException if the extra was absent.
	 */
	private String bannerPath;

	/**
	 * Shared Fresco builder; getView reconfigures it and builds a new hierarchy for each tile it
	 * binds.
	 */
	private GenericDraweeHierarchyBuilder builder;

	/**
	 * Stored as "actID" in each entry and matched in shareTo; shareTo's actID > PUBLIC test treats
	 * every id above 1 as an external app.
	 */
	public static final int
			PUBLIC = 1,
			INSTAGRAM = 2,
			FACEBOOK = 3,
			TWITTER = 4,
			TUMBLR = 5,
			OTHER = 6;

	private Tracker tracker;
	private AppEventsLogger logger;
	private static final String SCREEN_NAME = "Edit Photo: Share";

	/**
	 * Up behaves like Back, and the item is still passed to the superclass.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_edit_complete);
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);

		sdvBanner = (SimpleDraweeView) findViewById(R.id.sdv_banner);
		gvShare = (GridView) findViewById(R.id.gv_share);

		bannerPath = getIntent().getStringExtra("fileName");

		// The path is prefixed directly, e.g. "/sdcard/a.jpg" becomes "file:/sdcard/a.jpg".
		bannerUri = Uri.parse("file:" + getIntent().getStringExtra("fileName"));
		sdvBanner.setImageURI(bannerUri);

		builder = new GenericDraweeHierarchyBuilder(getResources());

		jsArray = new JSONArray();

		JSONObject jsPublic = new JSONObject();
		try {
			// "logoPath" holds an int drawable resource id, not a file path; getView reads it back
			// with getInt.
			jsPublic.put("logoPath", R.drawable.ic_launcher);
			jsPublic.put("text", "PUBLIC");
			jsPublic.put("actID", PUBLIC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsInstagram = new JSONObject();
		try {
			jsInstagram.put("logoPath", R.drawable.social_media_instagram);
			jsInstagram.put("text", "INSTAGRAM");
			jsInstagram.put("actID", INSTAGRAM);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jsFacebook = new JSONObject();
		try {
			jsFacebook.put("logoPath", R.drawable.social_media_facebook);
			jsFacebook.put("text", "FACEBOOK");
			jsFacebook.put("actID", FACEBOOK);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jsTwitter = new JSONObject();
		try {
			jsTwitter.put("logoPath", R.drawable.social_media_twitter);
			jsTwitter.put("text", "TWITTER");
			jsTwitter.put("actID", TWITTER);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jsTumblr = new JSONObject();
		try {
			jsTumblr.put("logoPath", R.drawable.social_media_tumblr);
			jsTumblr.put("text", "TUMBLR");
			jsTumblr.put("actID", TUMBLR);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jsOther = new JSONObject();
		try {
			jsOther.put("logoPath", R.drawable.more_icon);
			jsOther.put("text", "OTHER");
			jsOther.put("actID", OTHER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try
		{
			// Explicit indexes fix the grid order, so PUBLIC is first and OTHER last.
			jsArray.put(0, jsPublic);
			jsArray.put(1, jsInstagram);
			jsArray.put(2, jsFacebook);
			jsArray.put(3, jsTwitter);
			jsArray.put(4, jsTumblr);
			jsArray.put(5, jsOther);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		gvAdapter = new GridViewAdapter(this, jsArray);
		gvShare.setAdapter(gvAdapter);

		// The tracker must exist before tagScreen, which uses it immediately.
		tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
		logger = AppEventsLogger.newLogger(this);
		tagScreen(SCREEN_NAME, SCREEN_NAME);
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
			// Returns null when the position is outside the array, because the JSONException is
			// caught here.
			Object result = null;
			try {
				result = data.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder mViewHolder;

			// Standard view recycling: a new row inflates its views once and caches them in a
			// ViewHolder tag, and a reused row takes them from the tag.
			if (convertView == null)
			{
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_share_grid, parent, false);

				mViewHolder.shareLogo = (SimpleDraweeView) convertView.findViewById(R.id.sdv_logo);

				mViewHolder.shareText = (TextView) convertView.findViewById(R.id.tv_text);

				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject json = (JSONObject)getItem(position);
			try
			{
				// Each call builds a fresh hierarchy from the shared builder, so no two tiles hold
				// the same hierarchy object.
				GenericDraweeHierarchy hierarchy = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
						.setPlaceholderImage(getResources().getDrawable(R.color.transparent))
						.build();

				mViewHolder.shareLogo.setHierarchy(hierarchy);
				mViewHolder.shareLogo.setImageDrawable(ContextCompat.getDrawable(PhotoEditCompleteActivity.this, json.getInt("logoPath")));

				mViewHolder.shareText.setText(Html.fromHtml(json.getString("text")));

				mViewHolder.actID = json.getInt("actID");

				// The click listener reads this tag back, so a recycled tile always resolves to
				// the row it currently shows.
				mViewHolder.shareLogo.setTag(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			// A new listener replaces the old one on each bind; it re-reads the entry instead of
			// using the holder's actID.
			mViewHolder.shareLogo.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					try {
						int pos = (int) v.getTag();
						JSONObject json = (JSONObject) getItem(pos);
						int actID = json.getInt("actID");
						shareTo(actID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

		private boolean isPackageInstalled(String packagename)
		{
			// Returns false only when the package manager reports NameNotFoundException for that
			// package name.
			boolean found = true;
			try
			{
				context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			}
			catch (PackageManager.NameNotFoundException e) {
				found = false;
			}
			return found;
		}

		/**
		 * Example: actID 3 on API 24 or later gives a FileProvider content URI; if the matching
		 * app is installed, its package is set, read and write access is granted and the intent is
		 * started directly; if not, an alert is shown, both flags stay false and nothing is
		 * launched.
		 */
		public void shareTo(int actID) throws JSONException
		{
			boolean isAppInstalled = false, intentChooser = false;
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			// These flags give the receiving activity access to a content URI without a separate
			// grant.
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			File file = new File(bannerPath);

			// PUBLIC always gets a plain file URI, and so does every target below API 24.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && actID>PUBLIC)
				bannerUri = FileProvider.getUriForFile(PhotoEditCompleteActivity.this, "com.brirovan.firstsmile.fileProvider", file);
			else
				bannerUri = Uri.fromFile(file);

			// A case that throws falls through to the next share target
			switch(actID)
			{
				// Replaces sendIntent with an explicit intent to PhotoAddActivity, so the extras
				// and type are set on the new object.
				case PUBLIC:
					try
					{
						Intent appIntent = new Intent(PhotoEditCompleteActivity.this, PhotoAddActivity.class);
						sendIntent = appIntent;
						appIntent.setAction(Intent.ACTION_SEND);
						appIntent.setPackage("com.brirovan.firstsmile");
						appIntent.setType("image/*");
						context.grantUriPermission("com.brirovan.firstsmile", bannerUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						appIntent.putExtra(Intent.EXTRA_STREAM, bannerUri);
						isAppInstalled = true;
						break;
					}
					catch (Exception e){
						e.printStackTrace();
					}
				case INSTAGRAM:
					try {
						if (isPackageInstalled("com.instagram.android")) {
							sendIntent.setPackage("com.instagram.android");
							context.grantUriPermission("com.instagram.android", bannerUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							isAppInstalled = true;
							sendIntent.setType("image/*");
							sendIntent.putExtra(Intent.EXTRA_STREAM, bannerUri);
						} else {
							// isAppInstalled stays false, so after the break neither launch branch
							// runs.
							showAlert(context.getString(R.string.ShowAlert_Alert), context.getString(R.string.ShowAlert_AppNotInstalled));
						}
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				case FACEBOOK:
					try {
						if (isPackageInstalled("com.facebook.katana")) {
							sendIntent.setPackage("com.facebook.katana");
							context.grantUriPermission("com.facebook.katana", bannerUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							isAppInstalled = true;
							sendIntent.setType("image/*");
							sendIntent.putExtra(Intent.EXTRA_STREAM, bannerUri);
						} else {
							showAlert(context.getString(R.string.ShowAlert_Alert), context.getString(R.string.ShowAlert_AppNotInstalled));
						}
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				case TWITTER:
					try {
						if (isPackageInstalled("com.twitter.android")) {
							sendIntent.setPackage("com.twitter.android");
							context.grantUriPermission("com.twitter.android", bannerUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							isAppInstalled = true;
							sendIntent.setType("image/*");
							sendIntent.putExtra(Intent.EXTRA_STREAM, bannerUri);
						} else {
							showAlert(context.getString(R.string.ShowAlert_Alert), context.getString(R.string.ShowAlert_AppNotInstalled));
						}
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				case TUMBLR:
					try {
						if (isPackageInstalled("com.tumblr")) {
							sendIntent.setPackage("com.tumblr");
							context.grantUriPermission("com.tumblr", bannerUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							isAppInstalled = true;
							sendIntent.setType("image/*");
							sendIntent.putExtra(Intent.EXTRA_STREAM, bannerUri);
						} else {
							showAlert(context.getString(R.string.ShowAlert_Alert), context.getString(R.string.ShowAlert_AppNotInstalled));
						}
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				// No package is set, so the chooser lists every app that accepts the image type.
				case OTHER:
					intentChooser = true;
					break;
			}

			if (intentChooser){
				// The stream extra is added here because the OTHER case does not set it.
				sendIntent.putExtra(Intent.EXTRA_STREAM, bannerUri);
				startActivity(Intent.createChooser(sendIntent, "Share to"));
			}
			else if (isAppInstalled)
			{
				startActivity(sendIntent);
			}
		}

		public class ViewHolder
		{
			public SimpleDraweeView shareLogo;
			public TextView shareText;
			public int actID;
		}

	}


	/**
	 * Sets the screen name on the tracker and sends one screen-view hit; only gScreen is used.
	 */
	private void tagScreen(String gScreen, String lScreen)
	{
		tracker.setScreenName(gScreen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private boolean isPackageInstalled(String packagename, PackageManager packageManager)
	{
		boolean found = true;
		try
		{
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}
}
