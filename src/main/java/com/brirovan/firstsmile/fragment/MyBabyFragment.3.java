package com.brirovan.firstsmile.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.UploadPhotoService2;
import com.brirovan.firstsmile.UploadQueueActivity;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomDatePicker;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.CustomUploadFailView;
import com.brirovan.firstsmile.common.CustomUploadProgressView;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.yalantis.pulltorefresh.library.PullToRefreshView;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBabyFragment extends BaseFragment {

	private Context c;
	ListView fdLV;
	ProgressBar footerLoading;
	CheckBox fdChkAll;
	Dialog filterDialog;
	RelativeLayout fdRLMainBtn, fdRLCancelBtn, rlMain, fdRLAddBaby, rl_dialogBabyFilter;
	ImageView imgAddBaby;
	private ListView listMyBB;
	private MyBabyListAdapter mAdapter;
	private JSONArray bbBannerData;
	private int curPos;
	private JSONObject advData;
	RelativeLayout testrl;
	private Boolean isAtTop, backToTop;
	private PullToRefreshView mPullToRefreshView;
	private int pages;
	private boolean loadmore;
	boolean onrefresh;
	boolean firstload;
	View noitemView;
	LinearLayout noContent;
	CustomDatePicker DPD;
	public static JSONArray bbList;
	private static ArrayList<String> bbFilterList;
	private BabyTag1ListAdapter bbAdapter;
	private static final Calendar CALENDAR = Calendar.getInstance();
	int bbprofile;

	int UPLOAD_PROGRESS;
	int UPLOAD_FAIL;

	/**
	 * Pull-to-refresh is enabled only when the first row sits exactly at the top. With no rows
	 * laid out, the current setting is left unchanged.
	 */
	public void OnRefreshEnable()
	{
		if(listMyBB != null)
		{
			if(listMyBB.getChildCount() > 0)
			{
				boolean enable = false;
				if(listMyBB.getFirstVisiblePosition() == 0 && listMyBB.getChildAt(0).getTop() == 0)
				{
					enable = true;
				}
				else
				{
					enable = false;
				}
				mPullToRefreshView.setEnabled(enable);
			}
		}
	}

	/**
	 * Refresh upload status to header view
	 */
	public void refreshUploadStatusHeader(int progress, String Type, int now, int total, boolean isReset)
	{
		View panelProgress = listMyBB.findViewWithTag(UPLOAD_PROGRESS);
		View panelFail = listMyBB.findViewWithTag(UPLOAD_FAIL);
		if(Type.equals("Memory"))
		{
			if(General.isMyServiceRunning(getActivity(), UploadPhotoService2.class))
			{
				//Header view for upload progress
				if(panelFail != null)
				{
					listMyBB.removeHeaderView(panelFail);
				}

				CustomUploadProgressView progressView;
				if(panelProgress != null)
				{
					progressView = (CustomUploadProgressView)panelProgress;
					progressView.setProgress(progress, now, total);
					progressView.setProgressText(now, total);
				}
				else
				{
					progressView = new CustomUploadProgressView(getActivity(), progress, now, total);
					progressView.setTag(UPLOAD_PROGRESS);
					// Adding the progress header removes the empty-list header.
					listMyBB.removeHeaderView(noitemView);
					listMyBB.addHeaderView(progressView);
					scrollToTop();
				}
				// The click listener is attached again on every call. Any existing listener is
				// replaced.
				progressView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), UploadQueueActivity.class);
						intent.putExtra("Section", "Memory");
						startActivity(intent);
					}
				});

			}
			else
			{
				//Header view for upload failed

				if(panelProgress != null)
				{
					listMyBB.removeHeaderView(panelProgress);
				}

				DatabaseHandler db = new DatabaseHandler(getActivity());
				int remain = db.getRemainingQueueInPrivate(SessionCenter.getMemID(getActivity())).length();

				// The failure header shows the number of queued items still remaining. It is
				// removed once the count reaches zero.
				if(remain > 0)
				{
					if(panelFail != null)
					{
						CustomUploadFailView failView = (CustomUploadFailView)panelFail;
						failView.setNumber(remain);
					}
					else
					{
						CustomUploadFailView failView = new CustomUploadFailView(getActivity(), Type);
						failView.setTag(UPLOAD_FAIL);
						failView.setNumber(remain);
						listMyBB.addHeaderView(failView);
						scrollToTop();
					}
				}
				else
				{
					if(panelFail != null)
					{
						listMyBB.removeHeaderView(panelFail);
					}
				}

			}
		}
	}

	/**
	 * Posted to the list so the scroll runs after the header change is laid out. Skipped when the
	 * list is already at the top.
	 */
	public void scrollToTop()
	{
		if(!isAtTop)
		{
			listMyBB.post(new Runnable(){
				@Override
				public void run() {
					listMyBB.smoothScrollToPosition(0);
					backToTop = true;
				}
			});
		}
	}

	/**
	 * Resets paging to page 1. The ads request runs first and the list request is chained from its
	 * success, so an ads failure also skips the list reload.
	 */
	public void OnRefreshData()
	{
		mPullToRefreshView.setRefreshing(true);
		onrefresh = false;
		pages = 1;
		firstload = true;
		loadmore = true;
		noContent.setVisibility(View.GONE);
		testrl.setBackgroundColor(getResources().getColor(R.color.GreyLight));
		APICaller.Photo_MemoryLaneAdsGet(c, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable arg0, String e) {
				mPullToRefreshView.setRefreshing(false);
				Log.d("alert", "no internet 13");
				NoInternetShow();
			}

			@Override
			public void onSuccess(String response) {
				try {
					Log.d("alert", "load data");
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					// An empty ads response keeps the previous banner data.
					if (json_Response.length() > 0) {
						bbBannerData = json_Response;
					}
					refreshData();
				} catch (Exception ex) {
					mPullToRefreshView.setRefreshing(false);
					ex.printStackTrace();
					Log.d("alert", "no internet 14");
				}
			}
		});
	}

	private void GetBabiesList()
	{
		try
		{
			Progress_Show(getActivity().getResources().getString(R.string.Loading));
			String pByMemID = SessionCenter.getMemID(getActivity().getApplicationContext());
			String pLatitude = GPSCenter.getLatitude(getActivity().getApplicationContext()) + "";
			String pLongitude = GPSCenter.getLongitude(getActivity().getApplicationContext()) + "";
			String pgAddr = SessionCenter.getPublicIP(getActivity().getApplicationContext());
			String pAppKey = SessionCenter.getAppKey(getActivity().getApplicationContext());
			String pMacAddr = SessionCenter.getMAC(getActivity().getApplicationContext());
			String pLangCode = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
			APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onFailure(Throwable arg0, String e) {
							Progress_Hide();
							Log.d("alert", "no internet 11");
						}

						@Override
						public void onSuccess(String response) {
							try {

								Progress_Hide();
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);
								if (json_Response.length() > 0) {
									bbAdapter = new BabyTag1ListAdapter(getActivity(), json_Response);

									bbList = json_Response;

									fdLV.setAdapter(bbAdapter);
									fdLV.setVisibility(View.VISIBLE);

									rlMain.setVisibility(View.VISIBLE);
									fdRLMainBtn.setVisibility(View.VISIBLE);
									fdRLAddBaby.setVisibility(View.GONE);
									fdRLCancelBtn.setVisibility(View.GONE);

									fdLV.setOnItemClickListener(bbAdapter);

									rl_dialogBabyFilter.setBackgroundColor(getResources().getColor(R.color.card_white));
									for(int i=0; i<json_Response.length(); i++) {
										// Every baby returned is added to the filter, so by
										// default all babies are included.
										bbFilterList.add(json_Response.getJSONObject(i).getString("BBID"));
									}
								} else {
									// With no babies, the add-baby image height is half of the
									// width left after 180dp. Example: 1080px wide at density 3
									// gives (1080-540)/2 = 270px, and the dialog height becomes
									// 390+270 = 660px.
									int deviceWidth = HeightCenter.DEVICE_WIDTH;;
									int imageHeight = ((deviceWidth - HeightCenter.dpToPx(180, getActivity()))/2);
									imgAddBaby.getLayoutParams().height = imageHeight;

									rl_dialogBabyFilter.getLayoutParams().height = HeightCenter.dpToPx(130, getActivity()) + imageHeight;
									rlMain.setVisibility(View.GONE);
									fdLV.setVisibility(View.GONE);
									fdChkAll.setVisibility(View.GONE);
									fdRLMainBtn.setVisibility(View.GONE);
									int i = Build.VERSION.SDK_INT;

									rl_dialogBabyFilter.setBackgroundColor(Color.parseColor("#71C7AA"));
									fdRLAddBaby.setVisibility(View.VISIBLE);
									fdRLCancelBtn.setVisibility(View.VISIBLE);

								}

								// The dialog is shown in both branches, either as the baby list or
								// as the add-baby prompt.
								filterDialog.show();


							} catch (Exception ex) {
								ex.printStackTrace();
								Progress_Hide();
							}

						}
					});
		}
		catch(Exception ex)
		{
			Progress_Hide();
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing once the fragment is detached or its activity is finishing. The offline view is
	 * delegated to the fragment in R.id.mainact only when the network is actually unavailable. Any
	 * exception, including a failed cast, is ignored.
	 */
	private void NoInternetShow()
	{
		if(isAdded() && getActivity() != null && !getActivity().isFinishing()) {

			if (c == null) {
				c = getActivity().getApplicationContext();
			}
			if (c != null) {

				try {
					if (!General.isNetworkStatusAvailable(c)) {
						StoryzLineFragment fragment = (StoryzLineFragment) getFragmentManager().findFragmentById(R.id.mainact);
						fragment.NoInternetShow();
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	private void refreshData()
	{
		try
		{
			String memid = SessionCenter.getMemID(getActivity().getApplicationContext());
			String appkey = SessionCenter.getAppKey(getActivity().getApplicationContext());
			String mac = SessionCenter.getMAC(getActivity().getApplicationContext());
			String ip = SessionCenter.getPublicIP(getActivity().getApplicationContext());
			String lang = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
			String pLat = GPSCenter.getLatitude(getActivity().getApplicationContext()) + "";
			String pLong = GPSCenter.getLongitude(getActivity().getApplicationContext()) + "";

			// Both flags stay false while the request is in flight. The success handler sets them
			// back.
			loadmore = false;
			onrefresh = false;

			// The footer spinner shows only for pages after the first. Page 1 uses the
			// pull-to-refresh indicator.
			if(pages > 1)
			{
				footerLoading.setVisibility(View.VISIBLE);
			}


			String pBBIDs = "";

			if(bbFilterList.size() > 0)
				pBBIDs = GetBBFilterListString();

			APICaller.App_Photo_MemoryLaneGet(mac, appkey, pBBIDs, memid, String.valueOf(pages), ip, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, String errorResponse) {
					mPullToRefreshView.setRefreshing(false);
					onrefresh = true;
					NoInternetShow();
					footerLoading.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(String response) {

					try {
						onrefresh = true;
						loadmore = true;
						mPullToRefreshView.setRefreshing(false);
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						if (json_Response.length() > 0) {
							// Page 1 rebuilds the list through getAdvData. Later pages append to
							// the existing adapter's data, so mAdapter must already exist when
							// pages > 1.
							if (pages == 1) {
								Boolean include_cardlist = true;
								//Load ads
								if(include_cardlist)
								{
									advData = new JSONObject();
									getAdvData(json_Response);

								} else {
									mAdapter = new MyBabyListAdapter(getActivity(), json_Response);

									listMyBB.setAdapter(mAdapter);
								}
							} else {
								for (int i = 0; i < json_Response.length();  i++) {
									mAdapter.data.put(json_Response.getJSONObject(i));
									mAdapter.notifyDataSetChanged();
								}

								footerLoading.setVisibility(View.GONE);
							}
						} else {
							footerLoading.setVisibility(View.GONE);
							loadmore = false;

							if (pages == 1 && firstload) {

								mAdapter = new MyBabyListAdapter(getActivity(), json_Response);

								listMyBB.setAdapter(mAdapter);

								testrl.setBackgroundColor(getResources().getColor(R.color.card_white));
								checkHasBaby();
							}

						}

						// After any response that parses, whether it has items or not, later empty
						// pages no longer reset the list.
						firstload = false;
					}
					catch (Exception ex) {
						ex.printStackTrace();
						mPullToRefreshView.setRefreshing(false);
						footerLoading.setVisibility(View.GONE);
						onrefresh = true;
					}
				}
			});

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mPullToRefreshView.setRefreshing(false);
		}
	}

	/**
	 * Joins the filter IDs with "|" and strips the leading separator. Example: ["12","34"] builds
	 * "|12|34" and returns "12|34". Returns "" for an empty list or on any exception.
	 */
	private String GetBBFilterListString() {
		String pBBIDs = "";
		try {
			if(bbFilterList.size() > 0) {
				for (int a = 0; a < bbFilterList.size(); a++) {
					pBBIDs += "|" + bbFilterList.get(a);

				}

				if(!pBBIDs.equals(""))
					pBBIDs = pBBIDs.substring(1, pBBIDs.length());
			}
		}
		catch(Exception ex)
		{
			pBBIDs = "";
		}
		return pBBIDs;
	}

	/**
	 * The context passed in is kept as c. NoInternetShow falls back to the application context if
	 * it is null.
	 */
	public static Fragment newInstance(Context parent_context, int bbProfile)
	{
		MyBabyFragment myFragment = new MyBabyFragment();
		myFragment.c = parent_context;
		myFragment.bbprofile = bbProfile;
		return myFragment;
	}

	private Bitmap getResizedBitmap(Resources res, int drawable, int width, int height) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(res, drawable, options);

		// The sample size is the larger of the two ratios, rounded up, so the result is no larger
		// than width x height on either side. Example: an 800-high, 1000-wide image with a 300x300
		// target gives ceil(2.67)=3 and ceil(3.33)=4, so inSampleSize is 4. The decoder may round
		// this down to a power of two.
		float heightRatio = (float) options.outHeight / height;
		float widthRatio = (float) options.outWidth  / width;

		// When the image already fits (both ceilings are 1 or less), inSampleSize keeps its
		// default and the image is decoded at full size.
		if((int)Math.ceil(heightRatio) > 1 || (int)Math.ceil(widthRatio) > 1)
		{
			if((int)Math.ceil(heightRatio) > (int)Math.ceil(widthRatio))
				options.inSampleSize = (int)Math.ceil(heightRatio);
			else
				options.inSampleSize = (int)Math.ceil(widthRatio);
		}

		options.inJustDecodeBounds = false;
		return  BitmapFactory.decodeResource(res, drawable, options);
	}

	/**
	 * Two-pass decode from a URL. The URL is opened twice, once to read only the bounds and once
	 * to decode the pixels. A failed second fetch returns null.
	 */
	private Bitmap getResizedBitmap(String uri, int width, int height) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeStream((InputStream) new URL(uri).getContent(), null, options);
		} catch (IOException e) {
			e.printStackTrace();
		}

		float heightRatio = (float) options.outHeight / height;
		float widthRatio = (float) options.outWidth  / width;

		if((int)Math.ceil(heightRatio) > 1 || (int)Math.ceil(widthRatio) > 1)
		{
			if((int)Math.ceil(heightRatio) > (int)Math.ceil(widthRatio))
				options.inSampleSize = (int)Math.ceil(heightRatio);
			else
				options.inSampleSize = (int)Math.ceil(widthRatio);
		}

		options.inJustDecodeBounds = false;
		Bitmap image;
		try {
			Rect rect = new Rect();
			image = BitmapFactory.decodeStream((InputStream) new URL(uri).getContent(), rect, options);
		} catch (IOException e) {
			image = null;
			e.printStackTrace();
		}
		return  image;
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener;



	private void EditCaption(final int position)
	{
		String editTextHint = getActivity().getResources().getString(R.string.CustomDialog_WriteStory);
		String dialogTitle  = getActivity().getResources().getString(R.string.CustomDialog_WriteStory_Title);
		String btnCancelText = "";
		String btnSaveText = "";
		String editText = "";

		Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.edit);

		final JSONObject node = (JSONObject) mAdapter.getItem(position);
		try {
			// AlbumDesc is stored as HTML and converted to plain text for editing.
			if(!node.getString("AlbumDesc").isEmpty()){
				editText = Html.fromHtml(node.getString("AlbumDesc")).toString();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}


		final CustomEditDialog conf = new CustomEditDialog(getActivity(), "", editText, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
		conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
			@Override
			public void onDialogConfirmClick(String resultTxt) {
				UpdateAlbumCaption(resultTxt, position);
				conf.dismiss();
			}
		});
		conf.show();
	}

	private void EditDate(int position) {

		getActivity().getResources().getString(R.string.CustomDialog_EditStoryHint);
		getActivity().getResources().getString(R.string.CustomDialog_EditStorybookDate_Title);
		getActivity().getResources().getDrawable(R.drawable.date);
		JSONObject node = (JSONObject) mAdapter.getItem(position);
		Date b = null;
		// CALENDAR is created once when the class loads, so these defaults are that moment's date,
		// not the time of the call.
		int mYear = CALENDAR.get(Calendar.YEAR);
		int mMonth = CALENDAR.get(Calendar.MONTH);
		int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);

		// curPos records which item the date picker is editing.
		curPos = position;

		try {
			// An empty or unparseable AlbumDate leaves the defaults in place. The raw string is
			// still passed to the picker.
			if(!node.getString("AlbumDate").isEmpty()){
				try {
					b  = General.DBDateNoTimeZone(node.getString("AlbumDate"));

				}catch (Exception ex) {

				}
			}

			if(b != null){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(b);
				mYear = calendar.get(calendar.YEAR);
				mMonth = calendar.get(calendar.MONTH);
				mDay = calendar.get(calendar.DAY_OF_MONTH);
			}
			DPD = new CustomDatePicker(getActivity(),  mDateSetListener,  mYear, mMonth, mDay);
			DPD.selectedBabyDate  = node.getString("AlbumDate");
			DPD.setCancelable(true);
			DPD.show();


		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * DPD is set only by EditDate, so this must follow a call to it.
	 */
	protected void closeDatePicker(){
		DPD.dismiss();
	}


}
