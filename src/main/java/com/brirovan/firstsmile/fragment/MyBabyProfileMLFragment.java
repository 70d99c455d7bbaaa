/*
 * Shows one baby's memory lane as a paged list of album rows fetched from the server, and lets the
 * user act on each row. onCreate reads the baby from the arguments and onCreateView builds the
 * list with a header placeholder and two footers. onActivityCreated wires the scroll listeners,
 * then RefreshDataWithBanner loads banners and page 1 through refreshData, and onScroll asks for
 * further pages. MyBabyListAdapter draws each album JSON object in one of five cover layouts; row
 * taps lead to dialogs and API calls that, on success, patch the same objects in mAdapter.data and
 * call notifyDataSetChanged. The fields pages, loadmore and firstload coordinate paging, and
 * ReportClick stores albumID, notifyOn and albumName for the menu actions that run after it.
 */
package com.brirovan.firstsmile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.AppReviewActivity;
import com.brirovan.firstsmile.MyBabyDetailsActivity;
import com.brirovan.firstsmile.PhotoAddActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAppReviewDialog;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomDatePicker;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.CustomShareLinkDialog;
import com.brirovan.firstsmile.common.DialogBabyTagList;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.MultiScrollListener;
import com.brirovan.firstsmile.common.PEWTextView;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.widget.OnVerticalScrollDirectionListener;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyProfileMLFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener{

	//Defining Variables
	public static JSONArray bbList;
	/**
	 * Holds a header placeholder at list position 0 and two footers after the albums, so list
	 * position i shows mAdapter item i-1 and totalItemCount counts three extra views.
	 */
	private ListView listMyBB;
	/**
	 * Replaced by a new instance on every page-1 load that returns rows; later pages and the row
	 * actions edit its data array in place. It stays null until the first successful response,
	 * which is why onActivityResult checks it.
	 */
	private MyBabyListAdapter mAdapter;
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMM y");
	private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy");
	private static String ARG_POSITION = "position";
	/**
	 * Static, so every instance of this fragment shares it. mDateSetListener writes the picked day
	 * into it and UpdateAlbumDate reads it back; EditDate uses it as the picker's start date when
	 * an album has no readable date, which is then the class load time or the last date picked.
	 */
	private static final Calendar CALENDAR = Calendar.getInstance();
	private static final DateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("dd MMM yyyy");
	/**
	 * Used both to store the next review prompt date and to timestamp offline like entries;
	 * checkAndShowAppReview parses the stored text back with the same format.
	 */
	private static final DateFormat DATE_FORMAT_DB = General.FULL_DATE_FORMAT_FROM_DB;
	/**
	 * Tab index read from the arguments and passed to mScrollTabHolder with each scroll event.
	 */
	private int mPosition;
	/**
	 * Set by newInstance, otherwise filled in onCreateView from the activity's base context; used
	 * for the banner request, the review database, the share-link database and row resources.
	 */
	private Context c;
	private BroadcastReceiver networkBroadcastReceiver;
	private float mInitialX;
	private float mInitialY = 0.0F;

	/**
	 * Request code for opening album details; onActivityResult treats only this code as an album
	 * edit or delete and any other OK result with an AlbumName extra as a reason to reload.
	 */
	public final int REQUEST_IS_ALBUM_CHANGED = 100;
	/**
	 * Width passed to the image transformation for large covers; IMAGE_SIZE_HALF is used for some
	 * of the smaller cells of layouts 4 and 5.
	 */
	public int IMAGE_SIZE = 500;
	public int IMAGE_SIZE_HALF = 250;


	//Memory Lane
	LinearLayout noContent;
	View view2, noContentView, view1, view3;
	ImageButton fdBtnClose;
	Dialog filterDialog;
	ListView fdLV;
	TextView txtNoContent;
	CheckBox fdChkAll;
	LinearLayout llBottomAction;
	/**
	 * True until a page request succeeds and reaches the end of onSuccess. While true,
	 * RefreshDataWithBanner fetches banners, onScroll does not page, and an empty first page
	 * installs the no-content state.
	 */
	boolean firstload = true;
	CustomDatePicker DPD;
	/**
	 * Cleared when a page request starts and set again when it ends; an empty page leaves it
	 * false, so onScroll stops asking for more until a full reload.
	 */
	private boolean loadmore = true;
	/**
	 * Cleared while a page request is in flight and set again when it returns, whether it
	 * succeeded or failed.
	 */
	boolean onrefresh = true,filterFlag;
	/**
	 * When true, every filter row copies the select-all box; the first checkbox change in
	 * filterCheckListener sets it false so rows follow bbFilterList instead.
	 */
	boolean chckAllReset = true;
	int bbprofile = 0;
	ArrayList<String> imgArray = new ArrayList<>();
	ArrayList<String> imgLike = new ArrayList<>();
	String bbBirthdate="",albumName,notifyOn,bbID="",albumID,bbName="";
	/**
	 * Row index kept by EditDate for mDateSetListener, whose callback carries no position.
	 */
	int previousItem = 0,curPos;
	/**
	 * Banner ranges from the server. refreshData sets MustShow to "1" on an entry once it is
	 * attached to a row, and the change stays in this array, so later rows and later pages skip
	 * that banner.
	 */
	JSONArray bbBannerData = new JSONArray(),bbTagList;
	/**
	 * One-based page number of the last request. onScroll and refreshandjump raise it before
	 * asking, a failed request lowers it back, and a full reload resets it to 1.
	 */
	private int pages = 1;
	Tracker tracker;
	AppEventsLogger logger;

	ProgressBar footerLoading;
	/**
	 * BBIDs of the checked filter rows, kept by filterCheckListener and read by
	 * BabyTag1ListAdapter when it rebinds checkboxes.
	 */
	private ArrayList<String> bbFilterList;
	ImageView Penguin;
	LinearLayout llMemory;

	MenuItem itemSearch;
	BabySelectionListAdapter aTag;
	BabyTag1ListAdapter bbAdapter;
	/**
	 * Shared by every row; each build call reuses the same builder settings and creates a fresh
	 * hierarchy for one cover.
	 */
	public GenericDraweeHierarchyBuilder builder;
	public GenericDraweeHierarchyBuilder roundBuilder;

	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		// Rebuilds the host activity's options menu each time this tab resumes.
		getActivity().invalidateOptionsMenu();
		// The screen name must be set on the tracker before the hit is built and sent so the
		// screen view is recorded under it. The tracker is created in onCreateView, which runs
		// before onResume.
		tracker.setScreenName("Memory Lane (Baby Profile)");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed child screens change nothing here.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_IS_ALBUM_CHANGED) {
				try {
					if (isAdded()) {
						if (mAdapter != null) {
							// The details screen returns the album as JSON text under "data", and
							// its AlbumID picks the row to change; a missing extra throws and is
							// only printed.
							JSONObject newAlbumData = new JSONObject(intent.getExtras().getString("data"));
							String targetAlbumID = newAlbumData.getString("AlbumID");

							// Without the delete flag, or with it false, the returned object
							// replaces the matching row instead.
							if (intent.hasExtra("isActiondelete")) {
								if (intent.getExtras().getBoolean("isActiondelete")) {
									// Only the first row with the same AlbumID is removed; the
									// loop returns right after, since remove rebuilds the array
									// and later indices shift.
									for (int i = 0; i < mAdapter.getCount(); i++) {
										JSONObject album = ((JSONObject) mAdapter.getItem(i));
										if (album.get("AlbumID").equals(targetAlbumID)) {
											//Delete Data From List
											mAdapter.remove(i);

											//Change No Content View If Necessary
											if (mAdapter.data.length() > 0)
												noContent.setVisibility(View.GONE);
											else
												noContent.setVisibility(View.VISIBLE);

											//Refresh Adapter
											mAdapter.notifyDataSetChanged();
											return;
										}
									}
								} else {
									refreshSingleAlbum(newAlbumData, targetAlbumID);
								}
							} else {
								refreshSingleAlbum(newAlbumData, targetAlbumID);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				// Any other request code with an AlbumName extra reloads from page 1; after the
				// first load RefreshDataWithBanner skips the banner call and resets pages.
				if (intent.hasExtra("AlbumName")) {
					String strAlbumName = intent.getExtras().getString("AlbumName");
					RefreshDataWithBanner(false, 0, 0);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// getArguments is null unless newInstance set it, and these reads would then throw;
		// reading from the bundle here restores the baby after the system recreates the fragment.
		mPosition = getArguments().getInt(ARG_POSITION);
		bbID = getArguments().getString("bbID");
		bbName = getArguments().getString("bbName");
		bbBirthdate = getArguments().getString("bbBirthdate");
	}

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	          Bundle savedInstanceState) {

	      View v = inflater.inflate(R.layout.fragment_mybaby_profile,
	              container, false);
	      listMyBB = (ListView) v.findViewById(R.id.listBB);
	      // A recreated view starts paging again at the first page.
	      pages = 1;
		  tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);
		  logger = AppEventsLogger.newLogger(getActivity());
			// The placeholder header takes list position 0, which is why adjustScroll selects
			// position 1 and refreshandjump starts its scan at 1.
			View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, listMyBB, false);
			listMyBB.addHeaderView(placeHolderView);
		  // Keeps the context given to newInstance; only an instance where it is still null falls
		  // back to the activity's base context.
		  if (c == null)
				 c = getActivity().getBaseContext();
		  
			// Initiate Views from Inflated layout
			LayoutInflater noContentInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			noContentView = noContentInflater.inflate(R.layout.no_content_memoryland_profile, null);
			txtNoContent= (TextView) noContentView.findViewById(R.id.txtNoContent);
			noContent= (LinearLayout) noContentView.findViewById(R.id.nocontent);	
	     	// Added before the loading footer, so the no-content view sits directly under the
	     	// albums and the spinner is the last item in the list.
	     	listMyBB.addFooterView(noContentView);
			String RawData = getActivity().getResources().getString(R.string.nocontent_bbprofile_memoryland);
	     	// The string resource holds a #BabyName# placeholder that is replaced with this baby's
	     	// name before it is shown.
	     	String NoContent = RawData.replace("#BabyName#", bbName);

			llMemory= (LinearLayout) v.findViewById(R.id.llMemory);
			llBottomAction= (LinearLayout) v.findViewById(R.id.llBottomAction);
			llMemory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens photo adding for a storybook of this baby, asking that screen to show
					// its queue page.
					Intent newIntent = new Intent(getActivity(), PhotoAddActivity.class);
					newIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
					newIntent.putExtra("BBID", bbID);
					newIntent.putExtra("BBName", bbName);
					newIntent.putExtra("gotoQueuePage", 1);
					startActivity(newIntent);
				}
			});
			LayoutInflater footerInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = footerInflater.inflate(R.layout.footer_loading, null);
			footerLoading = (ProgressBar) footerView.findViewById(R.id.footerLoading);
			footerLoading.setVisibility(View.GONE);
		  	listMyBB.addFooterView(footerView);


			txtNoContent.setText(NoContent);
			// Same start as the bottom action, but without the queue page extra.
			txtNoContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent newIntent = new Intent(getActivity(),PhotoAddActivity.class);
					newIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
					newIntent.putExtra("BBName", bbName);
					newIntent.putExtra("BBID", bbID);
					startActivity(newIntent);
				}
			});

	  		// Hidden until refreshData finds the first page empty.
	  		noContent.setVisibility(View.GONE);
		  builder = new GenericDraweeHierarchyBuilder(getResources());
		roundBuilder = new GenericDraweeHierarchyBuilder(getResources());

		return v;
	  }
	  
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	      super.onActivityCreated(savedInstanceState);

			// A ListView keeps a single scroll listener, so this fragment's paging onScroll and
			// the direction listener are both added to this one object before it is installed.
			MultiScrollListener scrollListener = new MultiScrollListener();
			// Here we add our ScrollListener
			scrollListener.addScrollListener(this);

			OnVerticalScrollDirectionListener onVerticalDirectionListener = new OnVerticalScrollDirectionListener()
			{
				@Override
				public void onVerticalDirectionChanged(OnVerticalScrollDirectionListener.ListenerArgs args) {
					// Away from the top, scrolling up shows the bottom bar and scrolling down
					// hides it; the visibility checks stop the slide animation restarting on every
					// event in the same direction.
					if (!args.isTopItemReached()) {
						if (args.isScrollingUp()) {
							if (llBottomAction.getVisibility() != View.VISIBLE) {
								llBottomAction.setVisibility(View.VISIBLE);
								llBottomAction.startAnimation(AnimationUtils.loadAnimation(c, R.anim.slide_in_from_bottom));
							}
						} else {
							if (llBottomAction.getVisibility() != View.GONE) {
								llBottomAction.setVisibility(View.GONE);
								llBottomAction.startAnimation(AnimationUtils.loadAnimation(c, R.anim.slide_out_to_bottom));
							}
						}
					} else if (llBottomAction.getVisibility() != View.VISIBLE){
						// At the top of the list the bar is always shown.
						llBottomAction.setVisibility(View.VISIBLE);
						llBottomAction.startAnimation(AnimationUtils.loadAnimation(c, R.anim.slide_in_from_bottom));
					}
				}
			};
			scrollListener.addScrollListener(onVerticalDirectionListener);
			llBottomAction.setVisibility(View.VISIBLE);
			listMyBB.setOnScrollListener(scrollListener);

			// Starts the first load once the views and listeners exist.
			RefreshDataWithBanner(false, 0, 0);
	  }
	  
	  /**
	   * On the first load, banner definitions are fetched before the albums so page 1 can be
	   * marked with banners. After that the banner call is skipped, the jump arguments are
	   * dropped (false, 0, 0), and the list reloads from page 1.
	   */
	  private void RefreshDataWithBanner(final boolean blMemory, final int intYear, final int intMonth) {
		try {
			if (firstload) {
				// The banner list is fetched only before the first page so that page 1 can be
				// marked; the album request starts from its success callback, and a failure only
				// shows the alert.
				APICaller.Photo_MemoryLaneBannersGet(c, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable throwable, String error) {
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								// An empty banner response leaves bbBannerData as it was, empty
								// on the first load.
								bbBannerData = json_Response;
							}
							// The jump arguments pass through unchanged to the album request.
							refreshData(blMemory, intYear, intMonth);
						} catch (Exception ex) {
							ex.printStackTrace();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
						}
					}
				});
			}
			else {
				pages = 1;
				refreshData(false, 0, 0);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	  /**
	   * Requests page `pages` for bbID. intMonth is passed on to refreshandjump.
	   */
	  private void refreshData(final boolean blMemory, final int intYear, final int intMonth) {

		  try {
			  // Session and GPS values are read fresh for every page request; the coordinates are
			  // sent as text.
			  String memid = SessionCenter.getMemID(getActivity());
			  String appkey = SessionCenter.getAppKey(getActivity());
			  String mac = SessionCenter.getMAC(getActivity());
			  String ip = SessionCenter.getPublicIP(getActivity());
			  String lang = SessionCenter.getLanguageCode(getActivity());
			  String pLat = "" + GPSCenter.getLatitude(getActivity());
			  String pLong = "" + GPSCenter.getLongitude(getActivity());

			  // Both flags are cleared before the call so onScroll cannot queue a second request
			  // for the same or next page while this one runs.
			  loadmore = false;
			  onrefresh = false;
			  // Only appended pages show the footer spinner; page 1 replaces the whole list.
			  if (pages > 1)
				  footerLoading.setVisibility(View.VISIBLE);

			  APICaller.App_Photo_MemoryLaneGet(mac, appkey, bbID, memid, String.valueOf(pages), ip, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {
				  @Override
				  public void onFailure(Throwable throwable, String error) {
					  // Steps the page back so the next scroll asks for the same page again; page
					  // 1 is never lowered.
					  if (pages > 1)
						  pages--;
					  loadmore = true;
					  // getActivity is null once the fragment has left its activity, so the alert
					  // and spinner are only touched while it is attached.
					  if (getActivity() != null) {
						  onrefresh = true;
						  showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
						  footerLoading.setVisibility(View.GONE);
					  }
					  Progress_Hide();
				  }

				  @Override
				  public void onSuccess(String response) {
					  try {
						  onrefresh = true;
						  loadmore = true;
						  JSONArray json_Response = APICaller.XMLtoJsonArray(response);

						  if (json_Response.length() > 0) {
							  // Page 1 matches banners by range. With one banner MonthFrom 0,
							  // MonthTo 2, MustShow "0", an album aged 1 month gets it and flips
							  // MustShow to "1", and a later album aged 2 months gets none.
							  if (pages == 1) {
								  JSONArray tempData = new JSONArray();
								  for (int i = 0; i < json_Response.length(); i++) {
									  JSONObject tempJObject = json_Response.getJSONObject(i);
									  tempJObject.put("ShowBanner", "0");
									  tempJObject.put("BannerPath", "");

									  for (int h = 0; h < bbBannerData.length(); h++) {
										  // A banner or album without numeric month fields only
										  // skips that pair; the row is still added with
										  // ShowBanner "0".
										  try {
											  int monthBannerFrom = bbBannerData.getJSONObject(h).getInt("MonthFrom");
											  int monthBannerTo = bbBannerData.getJSONObject(h).getInt("MonthTo");
											  int bbAgeMonthNo = tempJObject.getInt("BBAgeMonthNo");

											  if (bbAgeMonthNo >= monthBannerFrom && bbAgeMonthNo <= monthBannerTo) {
												  if (bbBannerData.getJSONObject(h).getString("MustShow").equals("0")) {
													  bbBannerData.getJSONObject(h).put("MustShow", "1");
													  tempJObject.put("ShowBanner", "1");
													  tempJObject.put("BannerPath", bbBannerData.getJSONObject(h).getString("BannerPath"));
												  }
											  }
										  }
										  catch (Exception ex) {
											  ex.printStackTrace();
										  }
									  }

									  tempData.put(tempJObject);
								  }
								  // Page 1 always builds a fresh adapter, so rows from an earlier
								  // load are dropped.
								  mAdapter = new MyBabyListAdapter(getActivity(), tempData);
								  //Remove no Content First Cos using VISIBILITY
								  noContent.setVisibility(View.GONE);
								  listMyBB.setAdapter(mAdapter);
							  } else {
								  // Later pages match a banner only when BBAgeMonthNo equals its
								  // MonthTo as text, so an album aged 6 months takes a banner
								  // ending at 6 but not one running from 4 to 8.
								  for (int i = 0; i < json_Response.length(); i++) {
									  JSONObject tempJObject = json_Response.getJSONObject(i);
									  tempJObject.put("ShowBanner", "0");
									  tempJObject.put("BannerPath", "");

									  for (int h = 0; h < bbBannerData.length(); h++) {
										  if (tempJObject.getString("BBAgeMonthNo").equals(bbBannerData.getJSONObject(h).getString("MonthTo"))) {
											  if (bbBannerData.getJSONObject(h).getString("MustShow").equals("0")) {
												  bbBannerData.getJSONObject(h).put("MustShow", "1");
												  tempJObject.put("ShowBanner", "1");
												  tempJObject.put("BannerPath", bbBannerData.getJSONObject(h).get("BannerPath"));
											  }
										  }
									  }

									  // Appends straight to the adapter's array;
									  // notifyDataSetChanged below redraws the list.
									  mAdapter.data.put(tempJObject);
								  }
								  mAdapter.notifyDataSetChanged();
								  // When a jump is pending, refreshandjump searches the grown list
								  // again and may request yet another page, repeating until a
								  // match or an empty page.
								  if (blMemory)
									  refreshandjump(intYear, intMonth);

								  footerLoading.setVisibility(View.GONE);
							  }
						  } else {
							  // An empty page ends paging. Only the very first load installs the
							  // no-content view; an empty page 1 on a later reload keeps the
							  // current adapter and its rows.
							  loadmore = false;
							  if (pages == 1 && firstload) {
								  mAdapter = new MyBabyListAdapter(getActivity(), json_Response);
								  noContent.setVisibility(View.VISIBLE);
								  listMyBB.setAdapter(mAdapter);
							  }
							  footerLoading.setVisibility(View.GONE);
							  Progress_Hide();
						  }

						  // Reached only when the response was parsed without an exception, so a
						  // failed first load leaves banner fetching and no-content handling
						  // active for the next try.
						  firstload = false;
					  } catch (Exception ex) {
						  ex.printStackTrace();
						  footerLoading.setVisibility(View.GONE);
						  Progress_Hide();
						  onrefresh = true;
						  showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					  }
				  }
			  });
		  } catch (Exception ex) {
			  ex.printStackTrace();
		  }
	  }

	  private void refreshSingleAlbum(JSONObject newAlbumData, String targetAlbumID) {
		  try {
			  // Walks the adapter rows and overwrites the first one with the same AlbumID. The new
			  // object replaces ShowBanner and BannerPath as well; getView shows no banner when
			  // ShowBanner is missing.
			  for (int i = 0; i < mAdapter.getCount(); i++) {
				  JSONObject album = ((JSONObject) mAdapter.getItem(i));
				  if (album.has("AlbumID")) {
					  if (album.get("AlbumID").equals(targetAlbumID)) {
						  mAdapter.data.put(i, newAlbumData);
						  mAdapter.notifyDataSetChanged();
						  return;
					  }
				  }
			  }
		  }
		  catch (Exception ex) {
			  ex.printStackTrace();
		  }
	  }
	  
	  /**
	   * Marks rows like the later pages of refreshData but ignores MustShow, so every match is
	   * applied and the last matching banner in bbBannerData wins. The input objects are changed
	   * in place, and after an exception the rows built so far are returned.
	   */
	  private JSONArray CompileBannerData(JSONArray oriJsonArry) {
		  JSONArray tempData = new JSONArray();
		  try {
			  for (int i = 0; i < oriJsonArry.length(); i++) {
				  JSONObject tempJObject = oriJsonArry.getJSONObject(i);
				  tempJObject.put("ShowBanner", "0");
				  tempJObject.put("BannerPath", "");

				  for (int h = 0; h < bbBannerData.length(); h++) {
					  if (tempJObject.getString("BBAgeMonthNo").equals(bbBannerData.getJSONObject(h).getString("MonthTo"))) {
						  tempJObject.put("ShowBanner", "1");
						  tempJObject.put("BannerPath", bbBannerData.getJSONObject(h).get("BannerPath"));
					  }
				  }
				  
				  tempData.put(tempJObject);
			  }
		  } catch(Exception ex) {
			  ex.printStackTrace();
		  }
		  
		  return tempData;
	  }
  	  
	  	/**
	  	 * The position, bbID, bbName and bbBirthdate go into the arguments bundle, so they are
	  	 * restored when the fragment is recreated. c is a plain field set on the new instance.
	  	 */
	  	public static Fragment newInstance(Context parent_context, String bbID, String bbName, String bbBirthdate, int position) {
	        MyBabyProfileMLFragment myFragment = new MyBabyProfileMLFragment();

	        myFragment.c = parent_context;
	        myFragment.bbID = bbID;
	        myFragment.bbName = bbName;
	        myFragment.bbBirthdate = bbBirthdate;

	        Bundle args = new Bundle();
	        args.putInt(ARG_POSITION, position);
	        args.putString("bbID", bbID);
	        args.putString("bbName", bbName);
	        args.putString("bbBirthdate", bbBirthdate);
	        myFragment.setArguments(args);
	        
	        return myFragment;
	    }
	  	
		/**
		 * Toggles notifications for the album chosen in ReportClick, which must have set albumID
		 * and notifyOn first; position is the row to update afterwards.
		 */
		private void NotificationSetting(final int position){
			String pgAddr = SessionCenter.getPublicIP(getActivity());
			String pMacAddr = SessionCenter.getMAC(getActivity());
			String pLangCode = SessionCenter.getLanguageCode(getActivity());
			String pLatitude = "" + GPSCenter.getLatitude(getActivity());
			String pLongitude = "" + GPSCenter.getLongitude(getActivity());
			String pAppKey = SessionCenter.getAppKey(getActivity());
			String pMemID = SessionCenter.getMemID(getActivity());
			final String pAlbumID = albumID;

			final String pOnOff;
			// "0" sends "1" and "1" sends "0"; any other value sends an empty value, and a success
			// then leaves NotifOn unchanged.
			if (notifyOn.equals("0")) pOnOff = "1";
			else if (notifyOn.equals("1")) pOnOff = "0";
			else pOnOff = "";

			Progress_Show("Updating ...");

			APICaller.PhotoAlbum_NotifTrigger(pMacAddr, pAppKey, pAlbumID, pOnOff, pMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), arg1);
				}

				@Override
				public void onSuccess(String response) {
					Progress_Hide();
					try {
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						if (json_Response.length() > 0) {
							String result = json_Response.getJSONObject(0).getString("result");
							if (APICaller.resultIsError(result)) {
								String err = APICaller.trimError(result);
								showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
							} else {
								// The row object is updated only after the server accepts, so
								// ReportClick offers the opposite choice next time.
								if (pOnOff.equals("1"))
									mAdapter.data.getJSONObject(position).put("NotifOn","1");
								else if (pOnOff.equals("0"))
									mAdapter.data.getJSONObject(position).put("NotifOn","0");

								Toast.makeText(getActivity(), "Notification Successfully Update",Toast.LENGTH_SHORT).show();
							}
							// Redraws the list even when the result was an error.
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Progress_Hide();
					}
				}
			});
		}
		
		private void EditCaption(final int position){
			String editTextHint = getActivity().getResources().getString(R.string.CustomDialog_WriteStory);
			String dialogTitle =  getActivity().getResources().getString(R.string.CustomDialog_WriteStory_Title);
			String btnCancelText = "";
			String btnSaveText = "";
			String editText = "";

			Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.edit);

			// The current caption is HTML in AlbumDesc and is decoded to plain text to prefill the
			// dialog; a missing field leaves the box empty.
			JSONObject node = (JSONObject) mAdapter.getItem(position);

			try {
				if (!node.getString("AlbumDesc").isEmpty()) {
					editText = Html.fromHtml(node.getString("AlbumDesc")).toString();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			final CustomEditDialog conf = new CustomEditDialog(getActivity(),"",editText,editTextHint, dialogTitle,btnCancelText, btnSaveText,dialogIcon1);
			conf.OnDialogConfirmClickListener( 
			 	new CustomEditDialog.OnDialogConfirmClickListener() {
			 		public void onDialogConfirmClick(String resultTxt) {
						// The typed text goes to UpdateAlbumCaption as entered, and the dialog
						// closes at once while the request runs.
						UpdateAlbumCaption(resultTxt, position);
					conf.dismiss();
			 	}
	        });
			conf.show();
			}
		
		private void EditDate(final int position){
			String editTextHint = getActivity().getResources().getString(R.string.CustomDialog_EditStoryHint);
			String dialogTitle =  getActivity().getResources().getString(R.string.CustomDialog_EditStorybookDate_Title);

			Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.date);

			JSONObject node = (JSONObject) mAdapter.getItem(position);

			// Defaults come from the shared CALENDAR and are replaced by the album's own date when
			// it parses.
			int mYear = CALENDAR.get(Calendar.YEAR);
			int mMonth = CALENDAR.get(Calendar.MONTH);
			int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);

			Date albumDate = null;
			// Stored for mDateSetListener, which passes it to UpdateAlbumDate.
			curPos = position;

			try {
				if (!node.getString("AlbumDate").isEmpty()) {
					try {
						// A date that cannot be parsed is ignored, leaving the defaults above.
						albumDate = General.DBDateNoTimeZone(node.getString("AlbumDate"));
					} catch (Exception ex) {}
				}

				if (albumDate != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(albumDate);
					mYear = calendar.get(Calendar.YEAR);
					mMonth = calendar.get(Calendar.MONTH);
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
				}

				// Kept in DPD so closeDatePicker can dismiss it after a date is set.
				DPD = new CustomDatePicker(getActivity(), mDateSetListener, mYear, mMonth, mDay);
				DPD.selectedBabyDate = node.getString("AlbumDate");
				DPD.setCancelable(true);
				DPD.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			}

		protected void closeDatePicker(){
			// Expects EditDate to have created DPD; it is called from mDateSetListener.
			DPD.dismiss();
			}

		private void DeleteStorybook(final int position){
			String editTextHint = getActivity().getResources().getString(R.string.CustomDialog_DeleteStorybook_Title);
			String btnSaveText = getActivity().getResources().getString(R.string.Menu_Item_DELETE);
			Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.delete_red);
			String dialogContent = getActivity().getResources().getString(R.string.CustomDialog_DeleteStorybook_msg);

			JSONObject node = (JSONObject) mAdapter.getItem(position);

			try	{
				// For AlbumType "1" the literal words "this Storybook" in the message become the
				// quoted albumName set by ReportClick; a translation without those words is shown
				// unchanged.
				if (node.getString("AlbumType").equals("1")) {
					dialogContent = dialogContent.replace("this Storybook","\"" + albumName + "\"");
				}

				String albumDate = "";

				if (!node.getString("AlbumDate").isEmpty())
					albumDate =  node.getString("AlbumDate");

			} catch (Exception ex) {
			  	ex.printStackTrace();
			}

			final CustomConfirm conf = new CustomConfirm(getActivity(), dialogContent, btnSaveText);
			conf.OnDialogConfirmClickListener( 
					 	new CustomConfirm.OnDialogConfirmClickListener() {
				
					 	public void onDialogConfirmClick(String resultTxt) {
							// The server delete runs only after the user confirms.
							DeleteAlbum(position);	
				}
		       });
			conf.show();}
		
		private void ConvertAlbumDialog(final int position){
			String editTextHint = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);
			String dialogTitle =  getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);
			String btnCancelText = "";
			String btnSaveText = "";
			String editText = "";
			Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit);

			final CustomEditDialog conf = new CustomEditDialog(getActivity(), "", editText,editTextHint, dialogTitle, btnCancelText,btnSaveText,dialogIcon1);
			conf.OnDialogConfirmClickListener(  
					 	new CustomEditDialog.OnDialogConfirmClickListener() {
				
					 	public void onDialogConfirmClick(String resultTxt) {
							// The entered name is passed on as typed; ConvertAlbum shows the
							// progress indicator.
							ConvertAlbum(resultTxt, position);
					}
		       });
			conf.show();}
		
		protected void showEditNameDialog(final int position) {
			String dialogTitle = getResources().getString(R.string.CustomDialog_Title_WriteNewName);
			String btnCancelText = "";
			String btnSaveText = "";

			Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit_title);
			// Prefilled with albumName, the plain-text name stored by ReportClick.
			String editText =  albumName;
			String editTextHint = getResources().getString(R.string.CustomDialog_WriteNewStorybook_Name);

			final CustomEditDialog conf = new CustomEditDialog(getActivity(),"", editText,editTextHint, dialogTitle,btnCancelText, btnSaveText,dialogIcon1);
			conf.OnDialogConfirmClickListener(  
					 	new CustomEditDialog.OnDialogConfirmClickListener() {
				
					 	public void onDialogConfirmClick(String resultTxt) {
								// An empty name shows an alert instead of a request; otherwise the
								// progress indicator shown here is hidden by saveNewAlbumName's
								// callbacks.
								if(resultTxt.equals("")){
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Fill));
								} else {
									Progress_Show(getResources().getString(R.string.Update));
									saveNewAlbumName(resultTxt, position);
								}
					}
		       });
			conf.show();
		}

		private void CommentDialog(final int position){
			try
			{
				JSONObject node = mAdapter.data.getJSONObject(position);
				// The value is not kept; a missing CommentCount throws here and the dialog is not
				// opened.
				node.getInt("CommentCount");
				// Create an instance of the dialog fragment and show it
				CommentsDialogFragment commentsDialog = new CommentsDialogFragment();
				commentsDialog.photoID = node.getString("AlbumID");
				commentsDialog.comtType = General.ComtAlbum;

				// Shown with the child fragment manager, so the dialog belongs to this fragment.
				commentsDialog.show(getChildFragmentManager(), "");

				if (node.getString("AlbumType").equals(General.AlbumTypeNormal))
					commentsDialog.contentType = General.ContentTypeSmartAlbum;
				else
					commentsDialog.contentType = General.ContentTypeStorybook;

				commentsDialog.setOnDialogDismissListener(new CommentsDialogFragment.OnDialogDismissListener() {
					@Override
					public void onDialogDismiss(boolean isRefreshed, int commentCount, JSONObject commtNode) {
						if (isRefreshed) {
							// -1 marks an unreadable old count; the finally block then skips the
							// review check.
							int previousCommentCount = -1;
							try {
								JSONObject node1 = mAdapter.data.getJSONObject(position);
								previousCommentCount = Integer.parseInt(node1.getString("CommentCount"));
								// Updated in place from the dialog's count; when the dialog
								// reports a last comment, its text, author and photo replace the
								// preview shown in getView.
								node1.putOpt("CommentCount", String.valueOf(commentCount));

								if (commtNode != null) {
									node1.putOpt("LastCmtText", commtNode.get("LastComment"));
									node1.putOpt("LastCmtMemName", commtNode.get("LastCommentName"));
									node1.putOpt("LastCmtMemPhotoPath", commtNode.get("LastCommentPic"));
								}

								mAdapter.data.put(position, node1);
								mAdapter.notifyDataSetChanged();
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								if (previousCommentCount != -1) {
									// Equal counts also qualify; for example old 3 with new 3 or 4
									// both lead to checkAndShowAppReview.
									if (commentCount >= previousCommentCount) {
										checkAndShowAppReview(General.AppReviewAlbumComment);
									}
								}
							}
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private void UpdateAlbumCaption(final String txtCaption, final int position){
			// The progress indicator is hidden in both callbacks.
			Progress_Show(getResources().getString(R.string.Update));

			try {
				final JSONObject node1 = mAdapter.data.getJSONObject(position);

				final String albumID = node1.getString("AlbumID");

				String memid = SessionCenter.getMemID(getActivity());
				String appkey = SessionCenter.getAppKey(getActivity());
				String mac = SessionCenter.getMAC(getActivity());
				String ip = SessionCenter.getPublicIP(getActivity());
				String lang = SessionCenter.getLanguageCode(getActivity());
				String pLat = "" + GPSCenter.getLatitude(getActivity());
				String pLong = "" + GPSCenter.getLongitude(getActivity());

				// An empty app key sends no request.
				if (appkey.length() > 0) {
					APICaller.App_PhotoAlbum_DescUpdate(mac, appkey, albumID, txtCaption, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable throwable, String error) {
							Progress_Hide();
						}

						@Override
						public void onSuccess(String response) {
							try {
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);
								if (json_Response.length() > 0) {
									String result = json_Response.getJSONObject(0).getString("result");
									if (APICaller.resultIsError(result)) {
										String err = APICaller.trimError(result);
										showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
									} else {
										// Stores the text as typed; getView decodes AlbumDesc as
										// HTML when it shows it.
										node1.putOpt("AlbumDesc", String.valueOf(txtCaption));

										mAdapter.data.put(position, node1);
										mAdapter.notifyDataSetChanged();
									}
								}
								Progress_Hide();
							} catch (Exception ex) {
								ex.printStackTrace();
								Progress_Hide();
							}
						}
					});
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		private void UpdateAlbumDate(final int position){
			try {
				final JSONObject node1 = mAdapter.data.getJSONObject(position);

				final String albumID = node1.getString("AlbumID");

				String memid = SessionCenter.getMemID(getActivity());
				String appkey = SessionCenter.getAppKey(getActivity());
				String mac = SessionCenter.getMAC(getActivity());
				String ip = SessionCenter.getPublicIP(getActivity());
				String lang = SessionCenter.getLanguageCode(getActivity());
				String pLat = "" + GPSCenter.getLatitude(getActivity());
				String pLong = "" + GPSCenter.getLongitude(getActivity());
				int year = CALENDAR.get(Calendar.YEAR);
				int month = CALENDAR.get(Calendar.MONTH);
				int day = CALENDAR.get(Calendar.DAY_OF_MONTH);

				// The date comes from CALENDAR, set by mDateSetListener just before this call.
				final String dbDate = General.DateToDBDateFormat(CALENDAR.getTime());

				if (appkey.length() > 0)
				{
					APICaller.App_PhotoAlbum_DateUpdate(mac, appkey, albumID, dbDate, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable throwable, String error) {
							Progress_Hide();
						}

						@Override
						public void onSuccess(String response) {
							try {
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);
								if (json_Response.length() > 0) {
									String result = json_Response.getJSONObject(0).getString("result");
									if (APICaller.resultIsError(result)) {
										String err = APICaller.trimError(result);
										showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
									} else {
										// The server format is parsed back and stored in the
										// format the list reads, so getView shows the new date
										// without a reload.
										Date parsedDate = General.DATE_FORMAT_TO_DB.parse(dbDate);
										String displayDate = General.FULL_DATE_FORMAT_FROM_DB.format(parsedDate);
										node1.putOpt("AlbumDate", displayDate);
										mAdapter.data.put(position, node1);
										mAdapter.notifyDataSetChanged();
										Toast.makeText(getActivity(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
									}
								}
								Progress_Hide();
							} catch (Exception ex) {
								ex.printStackTrace();
								Progress_Hide();
							}
						}
					});
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		private void DeleteAlbum(final int position){
			try {
				final JSONObject node = mAdapter.data.getJSONObject(position);

				final String albumID = node.getString("AlbumID");

				String memid = SessionCenter.getMemID(getActivity());
				String appkey = SessionCenter.getAppKey(getActivity());
				String mac = SessionCenter.getMAC(getActivity());
				String ip = SessionCenter.getPublicIP(getActivity());
				String lang = SessionCenter.getLanguageCode(getActivity());
				String pLat = "" + GPSCenter.getLatitude(getActivity());
				String pLong = "" + GPSCenter.getLongitude(getActivity());

				if (appkey.length() > 0)
				{
					APICaller.App_PhotoAlbum_Delete(mac, appkey, albumID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable throwable, String error) {
							Progress_Hide();
						}

						@Override
						public void onSuccess(String response) {
							try {
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);
								if (json_Response.length() > 0) {
									String result = json_Response.getJSONObject(0).getString("result");
									if (APICaller.resultIsError(result)) {
										String err = APICaller.trimError(result);
										showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
									} else {
										// Removes by the position captured when the menu opened,
										// then shows the no-content view if nothing is left.
										mAdapter.remove(position);

										if (mAdapter.data.length() > 0)
											noContent.setVisibility(View.GONE);
										else
											noContent.setVisibility(View.VISIBLE);

										mAdapter.notifyDataSetChanged();
										Toast.makeText(getActivity(), getResources().getString(R.string.toast_Delete), Toast.LENGTH_SHORT).show();
									}
								}
								Progress_Hide();
							} catch (Exception ex) {
								ex.printStackTrace();
								Progress_Hide();
							}
						}
					});
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}



		}

		private void ConvertAlbum(final String pNewAlbumName, final int position){

			Progress_Show(getResources().getString(R.string.Update));

			try {
				final JSONObject node1 = mAdapter.data.getJSONObject(position);

				String album_ID = node1.getString("AlbumID");

				APICaller.App_PhotoAlbum_Convert(album_ID, pNewAlbumName, getActivity(), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable throwable, String error) {
						Progress_Hide();
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(result)) {
									String err = APICaller.trimError(result);
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
								} else {
									node1.putOpt("AlbumName", pNewAlbumName);
									// Stored as a number; getString elsewhere still returns "2",
									// so ReportClick offers the storybook menu for this row from
									// now on.
									node1.putOpt("AlbumType", 2);

									mAdapter.data.put(position, node1);
									mAdapter.notifyDataSetChanged();
									Toast.makeText(getActivity(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
								}
							}
							Progress_Hide();
						} catch (Exception ex) {
							ex.printStackTrace();
							Progress_Hide();
						}
					}
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		private void saveNewAlbumName(final String AlbumNewName, final int position) {

			try {
				final JSONObject node1 = mAdapter.data.getJSONObject(position);
				// The value is not kept; a row without AlbumID throws here before any request.
				node1.getString("AlbumID");
				String memid = SessionCenter.getMemID(getActivity());
				String appkey = SessionCenter.getAppKey(getActivity());
				String mac = SessionCenter.getMAC(getActivity());
				String lang = SessionCenter.getLanguageCode(getActivity());
				String pgAddr = SessionCenter.getPublicIP(getActivity());
				String pLat = "" + GPSCenter.getLatitude(getActivity());
				String pLong = "" + GPSCenter.getLongitude(getActivity());

				// Sends the albumID field set by ReportClick, not a value read from the row above.
				APICaller.App_PhotoAlbum_NameUpdate(mac, appkey, albumID, AlbumNewName, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}

					@Override
					public void onSuccess(String response) {
						try {
							Progress_Hide();
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(result)) {
									String err = APICaller.trimError(result);
								} else {
									// The row keeps the new plain-text name; an error result
									// changes nothing here.
									node1.putOpt("AlbumName", AlbumNewName);
									mAdapter.data.put(position, node1);
									mAdapter.notifyDataSetChanged();
									Toast.makeText(getActivity(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Progress_Hide();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private void shareAlbum(final String albumID, final String albumName, final String bbName) {

			APICaller.App_PhotoAlbum_SharedLinkGet(c, albumID, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable throwable, String error) {
					Progress_Hide();
					showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						if (json_Response.length() > 0) {
							Progress_Hide();
							// The link is read from the first result object.
							String albumSharedLink = json_Response.getJSONObject(0).getString("AlbumSharedLink");
							final Intent intent2 = new Intent(Intent.ACTION_SEND);
							intent2.setType("text/plain");
							intent2.putExtra(Intent.EXTRA_SUBJECT, bbName + ": " + albumName);
							String inviteText = getResources().getString(R.string.check_out_baby_link);
							// Puts the name where the resource has #BabyName#, otherwise appends
							// it; the link follows on its own line.
							if (inviteText.contains("#BabyName#"))
								inviteText = inviteText.replace("#BabyName#",bbName);
							else
								inviteText = inviteText + bbName;

							intent2.putExtra(Intent.EXTRA_TEXT, inviteText + "\n" + albumSharedLink);
							// A chooser lets the user pick the app that sends the text.
							startActivity(Intent.createChooser(intent2, getResources().getString(R.string.SendTo)));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Progress_Hide();
					}
				}
			});
		}

		private void gotoBbProfile(JSONObject node, Context appContext){

		}

		/**
		 * Builds one list entry per baby tagged in the album node; taps go to gotoBbProfile, and
		 * only Done closes the dialog since it cannot be cancelled.
		 */
		private void showBBList(JSONObject node) {
				JSONArray newArray = splitBBContentToArray(node);
				AlertDialog.Builder builderList = new AlertDialog.Builder(getActivity());
				aTag = new BabySelectionListAdapter(getActivity(), newArray);
				builderList.setAdapter(aTag, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoBbProfile((JSONObject) aTag.getItem(which), getActivity());
					}

				});
				builderList.setPositiveButton(getResources().getString(R.string.Btn_Done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builderList.setCancelable(false);
				builderList.create().show();
		}

		private JSONArray splitBBContentToArray(JSONObject node) {
			JSONArray array;
			try {
				// Parsing a copy keeps the row object unchanged while each item overwrites fields.
				JSONObject clone = new JSONObject(node.toString());
				array = new JSONArray();

				// The limit -1 keeps empty trailing parts, so "12|" gives two entries, the second
				// empty, and every field array lines up by index with BBID.
				String[] BBID = clone.getString("BBID").split("\\|", -1);
				String[] BBAgeStr = clone.getString("BBAgeStr").split("\\|", -1);
				String[] BBGenderID = clone.getString("BBGenderID").split("\\|", -1);
				String[] BBName = clone.getString("BBName").split("\\|", -1);
				String[] BBPhotoPath = General.imageTransformation(clone.getString("BBPhotoPath")).split("\\|", -1);
				String[] BBCoverPath = General.imageTransformation(clone.getString("BBCoverPath")).split("\\|", -1);
				String[] BBCountryID = clone.getString("BBCountryID").split("\\|", -1);
				String[] BBBirthdate = clone.getString("BBBirthdate").split("\\|", -1);

				// Each item is a full copy of the node with one baby's values. For BBID "12|34"
				// and BBName "Ann|Ben" the items get BBID "12" with "Ann" and "34" with "Ben".
				for (int i = 0; i < BBID.length; i++) {
					JSONObject item = new JSONObject(clone.toString());
					item.put("BBID", BBID[i]);
					item.put("BBAgeStr", BBAgeStr[i]);
					item.put("BBGenderID", BBGenderID[i]);
					item.put("BBName", BBName[i]);
					item.put("BBPhotoPath", General.imageTransformation(BBPhotoPath[i]));
					item.put("BBCoverPath", General.imageTransformation(BBCoverPath[i]));
					item.put("BBCountryID", BBCountryID[i]);
					item.put("BBBirthdate", BBBirthdate[i]);
					array.put(item);
				}
			} catch (Exception ex) {
				// A field with fewer parts than BBID, or a missing field, discards all items and
				// yields an empty array.
				array = new JSONArray();
			}
			return array;
		}

	  @SuppressWarnings("deprecation")
	  @Override
	public void adjustScroll(int scrollHeight) {
	  		// A zero offset with the header already scrolled away keeps the reader's place;
	  		// otherwise the first album row is placed scrollHeight pixels from the top.
	  		if (scrollHeight == 0 && listMyBB.getFirstVisiblePosition() >= 1) {
				return;
			}
		  listMyBB.setSelectionFromTop(1, scrollHeight);
	  }

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {}
	
	  /**
	   * totalItemCount includes the header and both footers. The next page is requested once
	   * lastItem reaches or passes total minus the threshold. With a threshold of 3 and 23 items,
	   * that happens from lastItem 20. loadmore stops repeats while a request is running.
	   */
	  @Override
	  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	      // The holder receives every scroll together with this tab's position.
	      if (mScrollTabHolder != null)
	          mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

			// No paging happens before the first page has loaded.
			if (!firstload) {
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem >= totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD) {
					if (loadmore) {
						// The page is raised before the request; refreshData lowers it again if
						// the request fails.
						pages = pages + 1;
						refreshData(false, 0, 0);
					}
				}
			}
	  }

		// review Trigger
		private void checkAndShowAppReview(final String pTriggerPoint) {
			// Review state lives in the general settings table: the prompt row holds a state in
			// its value and a date in its description, beside launch and next-prompt counts.
			final DatabaseHandler db = new DatabaseHandler(c);
			General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
			// Both count rows must exist and hold numbers; otherwise this throws before the try
			// below.
			int launchCount = Integer.parseInt(db.getSingleGenSettings(General.DBGenTblLoginTimes).getGenValue());
			int nextPromptCount = Integer.parseInt(db.getSingleGenSettings(General.DBGenTblNextReviewCount).getGenValue());

			// Without a prompt row the server decides whether to prompt.
			if (dbSetting == null) {
				APICaller.App_Member_AppStoreRateGet(c, pTriggerPoint, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						Log.i("app_review", "failed calling API");
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								// "1" opens the full review screen the first time and records
								// that, and shows the review dialog on later triggers.
								if (json_Response.getJSONObject(0).getString("result").equals("1")) {
									if (db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview) == null) {
										db.updateGenSetings(General.DBGenTblFirstTimeAppReview,"1","");
										Intent i = new Intent(getActivity(), AppReviewActivity.class);
										startActivity(i);
									} else {
										CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(getActivity());
										appReviewDialog.setCanceledOnTouchOutside(false);
										appReviewDialog.show();
									}
								}
								else {
									// Any other answer stores state "0" with a date 24 hours
									// ahead. This local c is a Calendar and hides the field of the
									// same name.
									Calendar c = Calendar.getInstance();
									c.add(Calendar.HOUR_OF_DAY, 24);
									String strDate = DATE_FORMAT_DB.format(c.getTime());
									db.updateGenSetings(General.DBGenTblAppReviewPrompt,"0",strDate);
								}
							}
						} catch (Exception ex) {}
					}
				});
			} else {
				try {
					// A prompt row without a date gets today's date with its state kept, and is
					// read again so the parse below has text.
					if (dbSetting == null || dbSetting.getGenDesc().equals("")) {
						Calendar c = Calendar.getInstance();
						String strDate = DATE_FORMAT_DB.format(c.getTime());
						String genValue = "0";
						if (dbSetting != null) {
							genValue = dbSetting.getGenValue();
						}
						db.updateGenSetings(General.DBGenTblAppReviewPrompt, genValue, strDate);

						dbSetting = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
					}

					Date nextPromptDate = DATE_FORMAT_DB.parse(dbSetting.getGenDesc());
					Calendar today = Calendar.getInstance();

					// State "2", or fewer launches than the next prompt count, shows nothing; for
					// example 3 launches against a next count of 5 skips the prompt.
					if (dbSetting.getGenValue().equals("2") || launchCount < nextPromptCount) {}
					else {
						// State "1" shows the review without asking the server.
						if (dbSetting.getGenValue().equals("1")) {
							if (db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview) == null) {
								db.updateGenSetings(General.DBGenTblFirstTimeAppReview,"1","");
								Intent i = new Intent(getActivity(), AppReviewActivity.class);
								startActivity(i);
							} else {
								CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(getActivity());
								appReviewDialog.setCanceledOnTouchOutside(false);
								appReviewDialog.show();
							}
						} else if (dbSetting.getGenValue().equals("0")) {
							// State "0" asks the server and handles the answer as in the branch
							// for a missing row.
							APICaller.App_Member_AppStoreRateGet(getActivity(), pTriggerPoint, new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(Throwable arg0, String arg1) {
									Log.i("app_review", "failed calling API");
								}

								@Override
								public void onSuccess(String response) {
									try {
										JSONArray json_Response = APICaller.XMLtoJsonArray(response);
										if (json_Response.length() > 0) {
											if (json_Response.getJSONObject(0).getString("result").equals("1")) {
												if (db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview) == null) {
													db.updateGenSetings(General.DBGenTblFirstTimeAppReview,"1","");
													Intent i = new Intent(getActivity(), AppReviewActivity.class);
													startActivity(i);
												} else {
													CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(getActivity());
													appReviewDialog.setCanceledOnTouchOutside(false);
													appReviewDialog.show();
												}
											} else {
												Calendar c = Calendar.getInstance();
												c.add(Calendar.HOUR_OF_DAY, 24);
												String strDate = DATE_FORMAT_DB.format(c.getTime());
												db.updateGenSetings(General.DBGenTblAppReviewPrompt,"0",strDate);
											}
										}
									} catch (Exception ex) {}
								}
							});
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}	
			}
		}

		public void goToMemory(int intYear, int intMonth) {
			// The indicator is hidden by refreshandjump when a match is found, or by refreshData
			// when paging ends without one.
			Progress_Show("Loading...");
			refreshandjump(intYear, intMonth);
		}

		// Scrolls to the first album whose age since birth matches the given years and months, loading more pages if none is found
		public void refreshandjump(int intYear, int intMonth) {
			Date dBirthday = General.DBDateToDateTime(bbBirthdate);
			int intGoto = 0;

			// The loop starts at 1 to skip the header; the footers were added without data and
			// return null, so only album rows are examined.
			for (int i = 1; i < listMyBB.getCount(); i++) {
				JSONObject albumNode = (JSONObject) listMyBB.getAdapter().getItem(i);
				if (albumNode != null) {
					try {
						String strAlbum = albumNode.getString("AlbumDate");
						Date dAlbum = General.DBDateToDateTime(strAlbum);
						DateTime dtBirthday = new DateTime(dBirthday);
						DateTime dtAlbum = new DateTime(dAlbum);
						// Compares whole years and months between birth and album date. A baby
						// born on the 15th with an album dated 1 year, 2 months and 3 days later
						// gives 1 and 2, which matches intYear 1 and intMonth 2.
						Period period = new Period(dtBirthday, dtAlbum);
						int mYear = period.getYears();
						int mMonth = period.getMonths();
						if (mYear == intYear && mMonth == intMonth) {
							intGoto = i;
							break;
						}
					} catch (JSONException ex) {
						Progress_Hide();
						ex.printStackTrace();
					}
				}
			}

			// With no match the next page is requested with the jump flag, and refreshData calls
			// back here once its rows are appended.
			if (intGoto == 0) {
				pages = pages + 1;
				refreshData(true, intYear, intMonth);
			} else {
				// For far rows the list first jumps to 10 rows short and then animates the rest;
				// for index 80 it selects 70 and scrolls smoothly to 80.
				if (intGoto > 50) {
					listMyBB.setSelection(intGoto - 10);
					listMyBB.smoothScrollToPosition(intGoto);
				} else {
					listMyBB.smoothScrollToPositionFromTop(intGoto, 0);
				}
				Progress_Hide();
			}
		}
	  
	  private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dialog, int year, int monthOfYear,	int dayOfMonth) {
				
				Log.d("test", "year:" + year + ";monthOfYear:" + monthOfYear + ";dayOfMonth:" + dayOfMonth);
				// The picked date goes into the shared CALENDAR, which UpdateAlbumDate reads;
				// monthOfYear is zero-based like Calendar.MONTH.
				CALENDAR.set(Calendar.YEAR, year);
				CALENDAR.set(Calendar.MONTH, monthOfYear);
				CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				try {
					// curPos was stored by EditDate when the picker opened.
					UpdateAlbumDate(curPos);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

				// Closes the picker after starting the update; the request itself finishes later.
				closeDatePicker();
		}
	};

	/**
	 * Adapter over the album array; the outer fragment reads and writes data directly, and remove
	 * swaps in a new array.
	 */
	private final class MyBabyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		/**
		 * Types 0 to 4 stand for PhotoLayout "1" to "5"; getViewTypeCount returns 5 so the list
		 * recycles a row only into a row of the same layout.
		 */
		private static final int TYPE_1 = 0;
		private static final int TYPE_2 = 1;
		private static final int TYPE_3 = 2;
		private static final int TYPE_4 = 3;
		private static final int TYPE_5 = 4;
		private final Context context;
		private JSONArray data;

		/**
		 * Reads the row position from the tapped view's tag and hands that row to gotoBbProfile.
		 */
		View.OnClickListener openBBInfor = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int position = Integer.parseInt(v.getTag().toString());
					JSONObject node = (JSONObject) getItem(position);
					gotoBbProfile(node, MyBabyListAdapter.this.context);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		public MyBabyListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			Object object;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException ex) {
				object = null;
			}

			return object;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Rebuilds the array without the given index and returns 1; an index out of range throws
		 * inside and returns -1, leaving data as it was. With four rows, removing 1 keeps rows 0,
		 * 2 and 3 in order.
		 */
		public int remove(int position) {
			try {
				JSONObject removedObject = null;
				JSONArray list = new JSONArray();
				int len = data.length();

				removedObject = this.data.getJSONObject(position);

				if (removedObject != null) {
					for (int i = 0; i < len; i++) {
						if (i != position) {
							list.put(this.data.get(i));
						}
					}

					this.data = list;
					return 1;
				}
			} catch (JSONException ex) {}

			return -1;
		}

		/**
		 * A missing PhotoLayout or a value outside "1" to "5" falls back to the one-cover type.
		 */
		@Override
		public int getItemViewType(int position) {
			try {
				String layout1 = ((JSONObject)getItem(position)).getString("PhotoLayout");
				if(layout1.equals("1")) return TYPE_1;
				if(layout1.equals("2")) return TYPE_2;
				if(layout1.equals("3")) return TYPE_3;
				if(layout1.equals("4")) return TYPE_4;
				if(layout1.equals("5")) return TYPE_5;
			} catch (Exception ex) {}

			return TYPE_1;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;

			try {
				rowView = convertView;
				JSONObject node = (JSONObject) getItem(position);

				String pCover1 = node.getString("PhotoCover1");
				String pCover2 = node.getString("PhotoCover2");
				String pCover3 = node.getString("PhotoCover3");
				String layout1 = node.getString("PhotoLayout");

				// imgArray is a fragment field reused by every bind, so it is cleared first.
				imgArray.clear();

				// Only non-empty covers are added, in order, so an empty PhotoCover2 moves
				// PhotoCover3 to index 1. A layout that needs more covers than were added throws
				// below, and the row falls back to a blank view.
				if (!pCover1.isEmpty())
					imgArray.add(pCover1);

				if (!pCover2.isEmpty())
					imgArray.add(pCover2);

				if (!pCover3.isEmpty())
					imgArray.add(pCover3);

				int viewType = getItemViewType(position);

				// A recycled row already has the views of this type and its holder in the tag;
				// only a new row is inflated and sized.
				if (rowView == null)
				{
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					ViewHolder viewHolder = new ViewHolder();
					if (viewType == TYPE_1) {
						rowView = inflater.inflate(R.layout.row_photoblock2, parent, false);
						viewHolder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
						viewHolder.progressBar1 = (ProgressBar) rowView.findViewById(R.id.progressBar1);

						// Layout 1: one cover as wide as the screen and half its height.
						viewHolder.imgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT/2));
						viewHolder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);

					} else if (viewType == TYPE_2) {
						rowView = inflater.inflate(R.layout.row_photoblock1, parent, false);
						viewHolder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
						viewHolder.progressBar1 = (ProgressBar) rowView.findViewById(R.id.progressBar1);
						viewHolder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
						viewHolder.progressBar2 = (ProgressBar) rowView.findViewById(R.id.progressBar2);

						viewHolder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
						viewHolder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);


						// Layout 2: two covers side by side, each half the width and half the
						// height, the right one 5 px apart.
						RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH/2,HeightCenter.DEVICE_HEIGHT/2);
						viewHolder.rlImgCover1.setLayoutParams(paramsLeft);


						RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH/2, HeightCenter.DEVICE_HEIGHT/2);
						paramsRight.addRule(RelativeLayout.RIGHT_OF, viewHolder.rlImgCover1.getId());
						paramsRight.setMargins(5, 0, 0, 0);
						viewHolder.rlImgCover2.setLayoutParams(paramsRight);

						viewHolder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
						viewHolder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);

					} else if (viewType == TYPE_3) {
						rowView = inflater.inflate(R.layout.row_photoblock1, parent, false);
						viewHolder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
						viewHolder.progressBar1 = (ProgressBar) rowView.findViewById(R.id.progressBar1);
						viewHolder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
						viewHolder.progressBar2 = (ProgressBar) rowView.findViewById(R.id.progressBar2);

						viewHolder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
						viewHolder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);

						// Layout 3: two full-width covers stacked, each a quarter of the screen
						// height, 5 px apart.
						RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH,HeightCenter.DEVICE_HEIGHT/4);
						viewHolder.rlImgCover1.setLayoutParams(paramsLeft);

						RelativeLayout.LayoutParams paramsBelow = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT/4);
						paramsBelow.addRule(RelativeLayout.BELOW, viewHolder.rlImgCover1.getId());
						paramsBelow.setMargins(0, 5, 0, 0);
						viewHolder.rlImgCover2.setLayoutParams(paramsBelow);

						viewHolder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
						viewHolder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
					} else if (viewType == TYPE_4) {
						rowView = inflater.inflate(R.layout.row_photoblock, parent, false);
						viewHolder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
						viewHolder.progressBar1 = (ProgressBar) rowView.findViewById(R.id.progressBar1);
						viewHolder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
						viewHolder.progressBar2 = (ProgressBar) rowView.findViewById(R.id.progressBar2);
						viewHolder.imgCover3 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover3);
						viewHolder.progressBar3 = (ProgressBar) rowView.findViewById(R.id.progressBar3);

						viewHolder.rlImgCover3 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover3);
						viewHolder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
						viewHolder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);

						// Layout 4: one full-width cover a third of the height, with two
						// half-width quarter-height covers below it.
						RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH,HeightCenter.DEVICE_HEIGHT/3);
						viewHolder.rlImgCover1.setLayoutParams(paramsLeft);

						RelativeLayout.LayoutParams paramleftDown = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH/2, HeightCenter.DEVICE_HEIGHT/4);
						paramleftDown.addRule(RelativeLayout.BELOW, viewHolder.rlImgCover1.getId());
						paramleftDown.setMargins(0, 5, 5, 0);
						viewHolder.rlImgCover2.setLayoutParams(paramleftDown);

						RelativeLayout.LayoutParams paramRightDown = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH/2, HeightCenter.DEVICE_HEIGHT/4);
						paramRightDown.setMargins(0, 5, 0, 0);
						paramRightDown.addRule(RelativeLayout.BELOW, viewHolder.rlImgCover1.getId());
						paramRightDown.addRule(RelativeLayout.RIGHT_OF, viewHolder.rlImgCover2.getId());
						viewHolder.rlImgCover3.setLayoutParams(paramRightDown);

						viewHolder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
						viewHolder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
						viewHolder.imgCover3_Vid = (ImageView) rowView.findViewById(R.id.imgCover3_Video);
					} else if (viewType == TYPE_5) {
						rowView = inflater.inflate(R.layout.row_photoblock, parent, false);
						viewHolder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
						viewHolder.progressBar1 = (ProgressBar) rowView.findViewById(R.id.progressBar1);
						viewHolder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
						viewHolder.progressBar2 = (ProgressBar) rowView.findViewById(R.id.progressBar2);
						viewHolder.imgCover3 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover3);
						viewHolder.progressBar3 = (ProgressBar) rowView.findViewById(R.id.progressBar3);

						viewHolder.rlImgCover3 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover3);
						viewHolder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
						viewHolder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);

						// Layout 5: one half-width half-height cover on the left and two
						// quarter-height covers stacked on its right.
						RelativeLayout.LayoutParams paramsleft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH/2, HeightCenter.DEVICE_HEIGHT/2);
						paramsleft.setMargins(0, 0, 0, 0);
						viewHolder.rlImgCover1.setLayoutParams(paramsleft);

						RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH/2, HeightCenter.DEVICE_HEIGHT/2/2);
						paramsUp.addRule(RelativeLayout.RIGHT_OF, viewHolder.rlImgCover1.getId());
						paramsUp.setMargins(5, 0, 0, 0);
						viewHolder.rlImgCover2.setLayoutParams(paramsUp);

						RelativeLayout.LayoutParams paramsDown = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH/2, HeightCenter.DEVICE_HEIGHT/2/2);
						paramsDown.setMargins(5, 5, 0, 0);
						paramsDown.addRule(RelativeLayout.RIGHT_OF, viewHolder.rlImgCover1.getId());
						paramsDown.addRule(RelativeLayout.BELOW, viewHolder.rlImgCover2.getId());
						viewHolder.rlImgCover3.setLayoutParams(paramsDown);

						viewHolder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
						viewHolder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
						viewHolder.imgCover3_Vid = (ImageView) rowView.findViewById(R.id.imgCover3_Video);
					}

					viewHolder.imgOther = (SimpleDraweeView) rowView.findViewById(R.id.imgOther);

					viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBBName);
					viewHolder.lblBBTag= (TextView) rowView.findViewById(R.id.lblBBTag);
					viewHolder.llbbTag= (LinearLayout) rowView.findViewById(R.id.llbbTag);
					viewHolder.lblAlbumTitle = (TextView) rowView.findViewById(R.id.lblAlbumTitle);
					viewHolder.lblAlbumDesc = (TextView) rowView.findViewById(R.id.lblAlbumDesc);
					viewHolder.pnlBanner = (RelativeLayout) rowView.findViewById(R.id.pnlBanner);
					viewHolder.imgBanner = (SimpleDraweeView) rowView.findViewById(R.id.imgBanner);
					viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBB);
					viewHolder.imgBaby2= (SimpleDraweeView) rowView.findViewById(R.id.imgBB2);
					viewHolder.pnlMain = (LinearLayout) rowView.findViewById(R.id.pnlMain);
					viewHolder.rlvImg = (RelativeLayout) rowView.findViewById(R.id.relativeLayoutImg); 

					viewHolder.rlvCommnt = (RelativeLayout) rowView.findViewById(R.id.rlComment);
					viewHolder.imgComtProfile = (SimpleDraweeView) rowView.findViewById(R.id.imgComtProfile);
					viewHolder.lblComtProfileName = (TextView) rowView.findViewById(R.id.lblComtProfileName);
					viewHolder.lblComt= (TextView) rowView.findViewById(R.id.lblComt);


					viewHolder.llComment = (LinearLayout) rowView.findViewById(R.id.llComment);
					viewHolder.imgComment = (SimpleDraweeView) rowView.findViewById(R.id.imgComment);
					viewHolder.txtCommentCount = (TextView) rowView.findViewById(R.id.txtCommentCount);

					viewHolder.llLove = (LinearLayout) rowView.findViewById(R.id.llLove);
					viewHolder.imgLove = (SimpleDraweeView) rowView.findViewById(R.id.imgLove);
					viewHolder.txtLoveCount = (TextView) rowView.findViewById(R.id.txtLoveCount);

					viewHolder.llShareLink = (LinearLayout) rowView.findViewById(R.id.llShareLink);
					viewHolder.imgShareLink = (SimpleDraweeView) rowView.findViewById(R.id.imgShareLink);

					viewHolder.btnCaption = (Button) rowView.findViewById(R.id.btnCaption);

					viewHolder.llCaption = (LinearLayout) rowView.findViewById(R.id.llCaption);
					viewHolder.txtImgCaption = (TextView) rowView.findViewById(R.id.txtImgCaption);
					viewHolder.txtViewMore = (TextView) rowView.findViewById(R.id.txtViewMore);


					rowView.setTag(viewHolder);
				} 
				ViewHolder holder = (ViewHolder) rowView.getTag();

				// Built on each bind; it reads the row from the tapped view's tag and opens the
				// details screen for a result, which onActivityResult applies. Errors are ignored.
				View.OnClickListener Action_toSelectedPhoto =new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int position = Integer.parseInt(v.getTag().toString());
							JSONObject node = (JSONObject) getItem(position);
							Intent newIntent = new Intent(context, MyBabyDetailsActivity.class);
							newIntent.putExtra("data", node.toString());

							startActivityForResult(newIntent, REQUEST_IS_ALBUM_CHANGED);
							} catch (Exception ex) {
						}
						}
			     };


			     String pPhotoType1 = node.getString("PhotoType1");
			     String pPhotoType2 = node.getString("PhotoType2");
			     String pPhotoType3 = node.getString("PhotoType3");


				// Every cover gets a new hierarchy from the shared builder: center-crop scaling, a
				// transparent placeholder and a circular progress image.
				if (layout1.equals("1")) {
					GenericDraweeHierarchy hierarchy = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover1.setHierarchy(hierarchy);
					holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(0).toString(), IMAGE_SIZE, -1)));

					holder.imgCover1.setTag(Integer.valueOf(position));
					holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
				} else if (layout1.equals("2")) {
					GenericDraweeHierarchy hierarchy = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover1.setHierarchy(hierarchy);
					holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(0).toString(), IMAGE_SIZE, -1)));
					GenericDraweeHierarchy hierarchy2 = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover2.setHierarchy(hierarchy2);
					holder.imgCover2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(1).toString(), IMAGE_SIZE, -1)));
					holder.imgCover1.setTag(Integer.valueOf(position));
					holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
					holder.imgCover2.setTag(Integer.valueOf(position));
					holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

				} else if (layout1.equals("3")) {
					GenericDraweeHierarchy hierarchy = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover1.setHierarchy(hierarchy);
					holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(0).toString(), IMAGE_SIZE, -1)));
					GenericDraweeHierarchy hierarchy2 = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover2.setHierarchy(hierarchy2);
					holder.imgCover2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(1).toString(), IMAGE_SIZE, -1)));
					holder.imgCover1.setTag(Integer.valueOf(position));
					holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
					holder.imgCover2.setTag(Integer.valueOf(position));
					holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

				} else if (layout1.equals("4")) {
					holder.imgCover1.setTag(Integer.valueOf(position));
					holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
					holder.imgCover2.setTag(Integer.valueOf(position));
					holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);
					holder.imgCover3.setTag(Integer.valueOf(position));
					holder.imgCover3.setOnClickListener(Action_toSelectedPhoto);


					GenericDraweeHierarchy hierarchy = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover1.setHierarchy(hierarchy);
					holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(0).toString(), IMAGE_SIZE_HALF, -1)));
					GenericDraweeHierarchy hierarchy2 = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover2.setHierarchy(hierarchy2);
					holder.imgCover2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(1).toString(), IMAGE_SIZE_HALF, -1)));
					GenericDraweeHierarchy hierarchy3 = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover3.setHierarchy(hierarchy3);
					holder.imgCover3.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(2).toString(), IMAGE_SIZE, -1)));

				} else if (layout1.equals("5")) {
					holder.imgCover1.setTag(Integer.valueOf(position));
					holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

					holder.imgCover2.setTag(Integer.valueOf(position));
					holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);
					holder.imgCover3.setTag(Integer.valueOf(position));
					holder.imgCover3.setOnClickListener(Action_toSelectedPhoto);

					GenericDraweeHierarchy hierarchy = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover1.setHierarchy(hierarchy);
					holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(0).toString(), IMAGE_SIZE, -1)));
					GenericDraweeHierarchy hierarchy2 = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover2.setHierarchy(hierarchy2);
					holder.imgCover2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(1).toString(), IMAGE_SIZE_HALF, -1)));

					GenericDraweeHierarchy hierarchy3 = builder
							.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
							.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
							.setProgressBarImage(new CircleBarDrawable())
							.build();
					holder.imgCover3.setHierarchy(hierarchy3);
					holder.imgCover3.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(2).toString(), IMAGE_SIZE_HALF, -1)));
				}


				int viewstate1 = View.INVISIBLE;
				// PhotoType "2" marks a video and shows the play overlay; other types hide it as
				// INVISIBLE, which keeps its space.
				if(!pPhotoType1.equals("") && pPhotoType1.equals("2")){
					viewstate1 = View.VISIBLE;
				}
				holder.imgCover1_Vid.setVisibility(viewstate1);

				// Second and third overlays exist only in layouts with that many covers; layout 1
				// never touches them.
				if (layout1.equals("2") || layout1.equals("3") || layout1.equals("4") || layout1.equals("5")) {
					int viewstate2=View.INVISIBLE;
					if(!pPhotoType2.equals("") && pPhotoType2.equals("2")){
						viewstate2 = View.VISIBLE;
					}
					holder.imgCover2_Vid.setVisibility(viewstate2);
				}

				if (layout1.equals("4") || layout1.equals("5")) {
					int viewstate3=View.INVISIBLE;
					if(!pPhotoType3.equals("") && pPhotoType3.equals("2")){
						viewstate3 = View.VISIBLE;
					}
					holder.imgCover3_Vid.setVisibility(viewstate3);
				}



			    // Rows without ShowBanner, such as ones replaced by refreshSingleAlbum, hide the
			    // banner.
			    if(node.has("ShowBanner")) {
					if(node.getString("ShowBanner").equals("1")) {
						holder.pnlBanner.setVisibility(View.VISIBLE);
				    	holder.imgBanner.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("BannerPath"), -1, -1)));
					} else {
						holder.pnlBanner.setVisibility(View.GONE);	 
					}
			    } else {
			    	holder.pnlBanner.setVisibility(View.GONE);	 
			    }

			    node.getString("TotalPhoto");
				String pBBNames = node.getString("BBName");
			    // Pipe-separated names are shown comma-separated; "Ann|Ben" becomes "Ann , Ben".
			    pBBNames = pBBNames.replace("|"," , ");

			    holder.lblBabyName.setText(Html.fromHtml(pBBNames).toString());
			    holder.lblBabyName.setSelected(true);

			    if (node.getString("BBNamesStr").isEmpty()){
					holder.llbbTag.setVisibility(View.GONE);
				}
				else{
					holder.llbbTag.setVisibility(View.VISIBLE);
					// The text is decoded twice, so escaped entities such as "&amp;amp;" end up as
					// "&".
					holder.lblBBTag.setText(Html.fromHtml(Html.fromHtml("-" + node.getString("BBNamesStr")).toString()));
				}

				holder.lblAlbumTitle.setText(Html.fromHtml(Html.fromHtml(node.getString("AlbumName")).toString()));

			    String pAlbumSubDesc;
			    // Type "1" albums show sub-name and date; other types also show the baby's age in
			    // brackets.
			    if (node.getString("AlbumType").equals("1")){
			    	pAlbumSubDesc = node.getString("AlbumSubName") + "\n" + General.DBDateToGeneralDateFormatNoTimeZone(node.getString("AlbumDate"));
			    }else{
			    	pAlbumSubDesc = node.getString("AlbumSubName") + "\n" + General.DBDateToGeneralDateFormatNoTimeZone(node.getString("AlbumDate")) + " (" + node.getString("BBAgeStr") + ")";
			    }
			    holder.lblAlbumDesc.setText(pAlbumSubDesc);

			    // The last-comment block is shown only when the decoded text is not empty; a
			    // missing author photo uses the default avatar.
			    String pLastComtText = Html.fromHtml(node.getString("LastCmtText")).toString();
			    if(!pLastComtText.isEmpty()){
			    	holder.rlvCommnt.setVisibility(View.VISIBLE);
			    	holder.lblComtProfileName.setText(Html.fromHtml(node.getString("LastCmtMemName")).toString());
				    holder.lblComt.setText(Html.fromHtml(node.getString("LastCmtText")).toString());
				    String pLastComtPhotoPath = General.imageProfileTransformation(node.getString("LastCmtMemPhotoPath"));
				    if (!pLastComtPhotoPath.isEmpty()) {
				    	holder.imgComtProfile.setImageURI(Uri.parse(pLastComtPhotoPath));
					} else { 
						holder.imgComtProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
					}
			    } else {
			    	holder.rlvCommnt.setVisibility(View.GONE);
			    }
			    
			    // Every tap target gets the current position as its tag, because recycled rows
			    // keep the tag of the row they showed before.
			    holder.imgOther.setTag(Integer.valueOf(position));
			    holder.imgOther.setOnClickListener(ReportClick);
			    
			    holder.imgLove.setTag(Integer.valueOf(position));
			    holder.imgLove.setOnClickListener(loveOnClick);
			    if(node.getString("Loved").equals("1")){
					holder.imgLove.setImageDrawable(getResources().getDrawable(R.drawable.liked));
			    } else {
				    holder.imgLove.setImageDrawable(getResources().getDrawable(R.drawable.likes));
			    }

			    // LoveCount and CommentCount must be numeric text; a non-number throws and the row
			    // becomes blank.
			    int loveCount = Integer.parseInt(node.getString("LoveCount"));
			    holder.txtLoveCount.setTag(Integer.valueOf(position));
			    if (loveCount > 0) {
			    	holder.txtLoveCount.setText(node.getString("LoveCount") + " " + getResources().getString(R.string.Like) + General.GetS(loveCount, SessionCenter.getLanguageCode(c)));
					holder.txtLoveCount.setOnClickListener(loveDialog);
			    } else {
				    holder.txtLoveCount.setText(getResources().getString(R.string.Like));
			    }

			    holder.llComment.setTag(Integer.valueOf(position));
			    holder.rlvCommnt.setTag(Integer.valueOf(position));

				int comtCount = Integer.parseInt(node.getString("CommentCount"));
				if (comtCount > 0)
					holder.txtCommentCount.setText(node.getString("CommentCount") + " " + getResources().getString(R.string.Comment) + General.GetS(comtCount, SessionCenter.getLanguageCode(c)));
				else
					holder.txtCommentCount.setText(getResources().getString(R.string.Comment));

				holder.llComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentDialog(Integer.parseInt(v.getTag().toString()));
					}
				});

				holder.rlvCommnt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentDialog(Integer.parseInt(v.getTag().toString()));
					}
				});

				// The same edit permission controls sharing and caption editing.
				if (node.getString("CanEditAlbumDesc").equals("1"))	{
					holder.llShareLink.setVisibility(View.VISIBLE);
					holder.llShareLink.setTag(Integer.valueOf(position));
					holder.llShareLink.setOnClickListener(shareLinkOnClick);
				} else {
					holder.llShareLink.setVisibility(View.GONE);
				}

				// Caption rules: a caption is shown and, when editable, opens the editor; an empty
				// editable caption shows the add button; an empty read-only caption hides the
				// block.
				holder.llCaption.setVisibility(View.VISIBLE);

				holder.btnCaption.setTag(Integer.valueOf(position));
				holder.txtImgCaption.setTag(Integer.valueOf(position));

				holder.txtImgCaption.setVisibility(View.GONE);
				holder.btnCaption.setVisibility(View.GONE);

				String caption = Html.fromHtml(node.getString("AlbumDesc")).toString();
				if (!caption.isEmpty()) {
					holder.txtImgCaption.setVisibility(View.VISIBLE);
					holder.txtImgCaption.setText(caption);

					if (node.getString("CanEditAlbumDesc").equals("1"))	{
						holder.txtImgCaption.setOnClickListener(CaptionOnClick);
					}
				} else {
					if (node.getString("CanEditAlbumDesc").equals("1"))	{
						holder.btnCaption.setVisibility(View.VISIBLE);
						holder.txtViewMore.setVisibility(View.GONE);
					} else {
						holder.llCaption.setVisibility(View.GONE);
					}
				}

				holder.btnCaption.setOnClickListener(CaptionOnClick);

			    String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
			    // A photo path that is not a valid URL shows the general baby avatar.
			    if (URLUtil.isValidUrl(pImageURL)) {
					holder.imgBaby.setImageURI(Uri.parse(pImageURL));
			    } else {
					holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
				}

				holder.imgBaby2.setVisibility(View.GONE);
			    holder.imgBaby.setTag(Integer.valueOf(position));
			    holder.lblBabyName.setTag(Integer.valueOf(position));
				holder.lblBBTag.setTag(Integer.valueOf(position));
			    //Tag BBList
				holder.lblBBTag.setOnClickListener(TagBBList);
			}catch (Exception ex){
				ex.printStackTrace();
				// Any failure while binding returns an empty View with no holder in its tag.
				rowView = new View(context);
			}

			return rowView;
		}

		/**
		 * Decodes a drawable resource scaled down toward width by height.
		 */
		private Bitmap getResizedBitmap(Resources res, int drawable, int width, int height) {
	         // First decode with inJustDecodeBounds=true to check dimensions
	         final BitmapFactory.Options options = new BitmapFactory.Options();
	         // The first pass reads only the size, without allocating pixels.
	         options.inJustDecodeBounds = true;
	         BitmapFactory.decodeResource(res, drawable, options);

	         // The sample size is the larger rounded-up ratio. A 1000 by 800 image for 300 by 300
	         // gives ratios 3.33 and 2.67, rounded to 4 and 3, so 4 is used.
	         float heightRatio = (float) options.outHeight / height;
	         float widthRatio = (float) options.outWidth / width;

	         int inSampleHeight = (int) Math.ceil(heightRatio);
	         int inSampleWidth = (int) Math.ceil(widthRatio);

	         if (inSampleHeight > 1 || inSampleWidth > 1) {
	             if (inSampleHeight > inSampleWidth) {
	                 options.inSampleSize = inSampleHeight;
	             } else {
	                 options.inSampleSize = inSampleWidth;
	             }
	         }

	         // Decode bitmap with inSampleSize set
	         options.inJustDecodeBounds = false;
	         // Second pass decodes the pixels at that sample size, now that bounds-only mode is
	         // off.
	         return BitmapFactory.decodeResource(res, drawable, options);
	     }

		protected void setTextViewHTML(TextView text, String html)
		{
			CharSequence sequence = Html.fromHtml(html);

			SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
			// Every link span from the HTML is swapped for a clickable span without underline.
			URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
			for(final URLSpan span : urls) {
	        makeLinkClickable(strBuilder, span);
			}

			 // The view's tag must already hold the row position as text; it is parsed and set
			 // back as an Integer.
			 int position = Integer.parseInt(text.getTag().toString());
			 text.setTag(Integer.valueOf(position));
			 text.setText(strBuilder);
		}

		protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
		{
			// The new span takes the old span's range and flags so the same text stays linked.
			int start = strBuilder.getSpanStart(span);
			int end = strBuilder.getSpanEnd(span);
			int flags = strBuilder.getSpanFlags(span);
			NonUnderlinedClickableSpan clickable = new NonUnderlinedClickableSpan() {
				@Override
				public void onClick(View view) {
					// Only a link whose URL is "b1" does anything; other links become inert text.
					if (span.getURL().equals("b1"))
						button1_onClick(view);
				}
			};

			strBuilder.setSpan(clickable, start, end, flags);
			strBuilder.removeSpan(span);
		}

		private void button1_onClick(View v) {
			try {
				int position = Integer.parseInt(v.getTag().toString());
				JSONObject node = (JSONObject) getItem(position);
				// The row's AlbumBBID is written into its BBID field, which changes the stored row
				// too, before the row is sent to the details screen.
				String bbIDs= node.getString("AlbumBBID");
				node.put("BBID",bbIDs);

				Intent newIntent = new Intent(context, MyBabyDetailsActivity.class);
				newIntent.putExtra("data", node.toString());

				startActivityForResult(newIntent, REQUEST_IS_ALBUM_CHANGED);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	    
	}

	  /**
	   * Opens the tag list dialog for the album of the tapped row.
	   */
	  private View.OnClickListener TagBBList =new View.OnClickListener() {
		  public void onClick(View v) {
			  try {
				  int position = Integer.parseInt(v.getTag().toString());
				  JSONObject node = mAdapter.data.getJSONObject(position);
				  String albumID = node.getString("AlbumID");

				  DialogBabyTagList bbTagList = new DialogBabyTagList(getActivity(), albumID);
				  bbTagList.show();
			  } catch (Exception ex) {
				  ex.printStackTrace();
			  }
		  }
	  };

	  /**
	   * Opens the per-album menu. The tapped row's AlbumID, NotifOn and decoded name are stored in
	   * fields first, because the actions chosen later read them there.
	   */
	  View.OnClickListener ReportClick =new View.OnClickListener() {
	  public void onClick(View v) {
		  try {

			  final int position = Integer.parseInt(v.getTag().toString());

			  final JSONObject node = (JSONObject) mAdapter.getItem(position);

			  albumID = node.getString("AlbumID");
			  notifyOn = node.getString("NotifOn");
			  albumName = Html.fromHtml(node.getString("AlbumName")).toString();

			  JSONArray editList =new  JSONArray();
			  JSONObject Oject;

			  try{

				  // AlbumType "1" with edit rights offers convert, caption and delete; AlbumType
				  // "2" with edit rights offers name, date, caption and delete, and always offers
				  // add photo. A type "2" album without edit rights and NotifOn "1" gives add
				  // photo and notification off.
				  if (node.getString("AlbumType").equals("1")){

					  if(node.getString("CanEditAlbumDesc").equals("1")){

						  Oject = new JSONObject();
						  Oject.put("menu_icon",R.drawable.storybook);
						  Oject.put("menu_id","6");
						  Oject.put("menu_name",getResources().getString(R.string.Menu_item_Convert_to_Storybook));
						  editList.put(Oject);

						  Oject = new JSONObject();
						  Oject.put("menu_icon",R.drawable.edit);
						  Oject.put("menu_id","3");
						  Oject.put("menu_name", getResources().getString(R.string.Menu_Item_EditCaption));
						  editList.put(Oject);

						  Oject = new JSONObject();
						  Oject.put("menu_icon",R.drawable.delete_red);
						  Oject.put("menu_id","5");
						  Oject.put("menu_name",getResources().getString(R.string.Delete) + " \"" + albumName + "\"");
						  editList.put(Oject);
					  }

				  }else if (node.getString("AlbumType").equals("2")){

					  if(node.getString("CanEditAlbumDesc").equals("1")) {
						  Oject = new JSONObject();
						  Oject.put("menu_icon", R.drawable.edit_title);
						  Oject.put("menu_id", "7");
						  Oject.put("menu_name", getResources().getString(R.string.Menu_item_Edit_Storybook_Name));
						  editList.put(Oject);

						  Oject = new JSONObject();
						  Oject.put("menu_icon", R.drawable.date);
						  Oject.put("menu_id", "4");
						  Oject.put("menu_name", getResources().getString(R.string.Menu_Item_EditStoryBookDate));
						  editList.put(Oject);


						  Oject = new JSONObject();
						  Oject.put("menu_icon", R.drawable.edit);
						  Oject.put("menu_id", "3");
						  Oject.put("menu_name", getResources().getString(R.string.Menu_Item_EditCaption));
						  editList.put(Oject);


						  Oject = new JSONObject();
						  Oject.put("menu_icon", R.drawable.delete_red);
						  Oject.put("menu_id", "5");
						  Oject.put("menu_name", getResources().getString(R.string.Menu_Item_DeleteStoryBook));
						  editList.put(Oject);
					  }
					  Oject = new JSONObject();
					  Oject.put("menu_icon",R.drawable.camera);
					  Oject.put("menu_id","8");
					  Oject.put("menu_name",getResources().getString(R.string.Menu_Item_AddPhoto));
					  editList.put(Oject);
				  }

				  // Only NotifOn "0" or "1" adds a notification entry.
				  if(notifyOn.equals("0")){
					  Oject = new JSONObject();
					  Oject.put("menu_icon",R.drawable.setting_notification);
					  Oject.put("menu_id","1");
					  Oject.put("menu_name",getResources().getString(R.string.Notification_On));
					  editList.put(Oject);
				  }
				  if(notifyOn.equals("1")){
					  Oject = new JSONObject();
					  Oject.put("menu_icon",R.drawable.setting_notification);
					  Oject.put("menu_id","2");
					  Oject.put("menu_name",getResources().getString(R.string.Notification_Off));
					  editList.put(Oject);
				  }

			  } catch(Exception ex){ex.printStackTrace();}

			  // Menu ids chosen in the dialog are matched below; both 1 and 2 call
			  // NotificationSetting, which works out the direction from notifyOn.
			  final GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();

			  menuDialog.show(getActivity().getSupportFragmentManager(), "");

			  menuDialog.menulist = editList;

			  menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
				  @Override
				  public void onDialogSelect(final String menuID) {
					  if (menuID.equals("1")){
						  NotificationSetting(position);
					  }else if (menuID.equals("2")){
						  NotificationSetting(position);
					  }else if (menuID.equals("3")){
						  EditCaption(position);
					  }else if (menuID.equals("4")){
						  EditDate(position);
					  }else if (menuID.equals("5")){
						  DeleteStorybook(position);
					  }else if (menuID.equals("6")){
						  ConvertAlbumDialog(position);
					  }else if (menuID.equals("7")){// Edit a Storybook Name
						  showEditNameDialog(position);
					  }else if (menuID.equals("8")){//Add photo to Storybook
						  Intent newIntent = new Intent(getActivity(), PhotoAddActivity.class);
						  newIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
						  newIntent.putExtra("BBID", bbID);
						  newIntent.putExtra("BBName", bbName);
						  newIntent.putExtra("gotoQueuePage", 1);
						  // The extra album fields direct the new photos into this storybook.
						  newIntent.putExtra("AlbumID", albumID);
						  newIntent.putExtra("AlbumName", albumName);
						  startActivity(newIntent);
					  }

				  }
			  });
	      } catch (Exception ex) {
	    	  ex.printStackTrace();
	      }
	  }
	  };

	/**
	 * Toggles the like on the tapped row and updates the row before the server answers.
	 */
	View.OnClickListener loveOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String loveBit = null;
			try {
				final int position = Integer.parseInt(v.getTag().toString());
				final JSONObject node = (JSONObject) mAdapter.getItem(position);
				String memid = SessionCenter.getMemID(getActivity());
				String appkey = SessionCenter.getAppKey(getActivity());
				String mac = SessionCenter.getMAC(getActivity());
				String ip = SessionCenter.getPublicIP(getActivity());
				String lang = SessionCenter.getLanguageCode(getActivity());
				String pLat = "" + GPSCenter.getLatitude(getActivity());
				String pLong = "" + GPSCenter.getLongitude(getActivity());

				loveBit = node.getString("Loved");
				final String albumID = node.getString("AlbumID");

				// Any value other than "0" is treated as liked, so the tap sends "0".
				if (loveBit.equals("0"))
					loveBit = "1";
				else
					loveBit = "0";

				final String loveBit2 = loveBit;

				// Analytics events are sent on every tap, for both like and unlike.
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Closed Interaction")
						.setAction("Liked")
						.setLabel("Closed Like").build());
				logger.logEvent("Private Liked");
				Map<String, String> values = new HashMap<String,String>();
				values.put("Interaction Type", "like");
				APICaller.App_PhotoAlbum_Love(mac, appkey, albumID, loveBit, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// Runs when the request starts: the count moves by one and the three liker
						// photos shift, with the member photo from the session entering slot 1 on
						// a like. Going from 2 to 3 likes moves slot 2 to 3 and slot 1 to 2.
						super.onStart();
						try {

							final JSONObject node1 = (JSONObject) mAdapter.getItem(position);

							int previousLoveCount = Integer.parseInt(node1.getString("LoveCount"));
							int offlineNewLoveCount = 0;

							if (loveBit2.equals("1")) {
								offlineNewLoveCount = previousLoveCount + 1;
							} else {
								offlineNewLoveCount = previousLoveCount - 1;
							}

							node1.put("Loved", loveBit2);
							node1.put("LoveCount", Integer.toString(offlineNewLoveCount));

							String profilePic  = SessionCenter.getUserInfo(getActivity()).getString("mem_PhotoPath").toString();

							if (loveBit2.equals("1")) {
								switch (offlineNewLoveCount) {
									case 1 :
										node1.put("LastLoveMemPhotoPath3","");
										node1.put("LastLoveMemPhotoPath2","");
										node1.put("LastLoveMemPhotoPath1",profilePic);
										break;
									case 2 :
										node1.put("LastLoveMemPhotoPath3","");
										node1.put("LastLoveMemPhotoPath2",node1.get("LastLoveMemPhotoPath1"));
										node1.put("LastLoveMemPhotoPath1",profilePic);
										break;
									default :
										node1.put("LastLoveMemPhotoPath3",node1.get("LastLoveMemPhotoPath2"));
										node1.put("LastLoveMemPhotoPath2",node1.get("LastLoveMemPhotoPath1"));
										node1.put("LastLoveMemPhotoPath1",profilePic);
										break;
								}
							} else {
								// On unlike the photos shift up by one and the freed slots are
								// cleared; at 0 all three are emptied.
								switch (offlineNewLoveCount) {
									case 0 :
										node1.put("LastLoveMemPhotoPath1","");
										node1.put("LastLoveMemPhotoPath2","");
										node1.put("LastLoveMemPhotoPath3","");
										break;
									case 1 :
										node1.put("LastLoveMemPhotoPath1",node1.get("LastLoveMemPhotoPath2"));
										node1.put("LastLoveMemPhotoPath2","");
										node1.put("LastLoveMemPhotoPath3","");
										break;
									default :
										node1.put("LastLoveMemPhotoPath1",node1.get("LastLoveMemPhotoPath2"));
										node1.put("LastLoveMemPhotoPath2",node1.get("LastLoveMemPhotoPath3"));
										node1.put("LastLoveMemPhotoPath3","");
										break;
								}
							}

							mAdapter.data.put(position, node1);
							mAdapter.notifyDataSetChanged();
						} catch (Exception ex) {}
					}

					@Override
					public void onFailure(Throwable throwable, String error) {
						// The local change stays; the choice is stored as an offline entry with
						// the album id and a timestamp.
						try {
							DatabaseHandler db = new DatabaseHandler(c);
							if (db != null) {
								Calendar c = Calendar.getInstance();
								String strDate = DATE_FORMAT_DB.format(c.getTime());
								db.insertOfflineLoveBitEntry(albumID, General.LoveAlbum,strDate,loveBit2);
							}
						} catch (Exception ex) {}
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(result)) {
									String err = APICaller.trimError(result);
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
								} else {
									final JSONObject node1 = (JSONObject) mAdapter.getItem(position);
									// A successful result is pipe-separated, and its third part
									// becomes the third liker photo; fewer parts throw and show
									// the generic alert.
									node1.put("LastLoveMemPhotoPath3",result.split("\\|")[2]);

									mAdapter.data.put(position, node1);
									mAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception ex) {
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				// The review check runs only for a like, after the request has been sent.
				if (loveBit.equals("1")) {
					checkAndShowAppReview(General.AppReviewAlbumLike);
				}
			}
		}
	};


	View.OnClickListener loveDialog =new View.OnClickListener() {
		public void onClick(View v) {
			try {
				final int position = Integer.parseInt(v.getTag().toString());
				final JSONObject node = mAdapter.data.getJSONObject(position);

				// Shows the people who liked the album; its dismiss listener does nothing.
				LoveDialogFragment loveDialog = new LoveDialogFragment();
				loveDialog.photoID = node.getString("AlbumID");
				loveDialog.loveType = General.ComtAlbum;
				loveDialog.show(getChildFragmentManager(), "");
				loveDialog.setOnDialogDismissListener(new LoveDialogFragment.OnDialogDismissListener() {
					@Override
					public void onDialogDismiss(boolean isRefreshed,int loveCount) {}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener CaptionOnClick =new View.OnClickListener() {
		public void onClick(View v) {
			// The position comes from the tag set in getView on both the caption text and the add
			// button.
			int position = Integer.parseInt(v.getTag().toString());
			EditCaption(position);
		}
	};

	View.OnClickListener shareLinkOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				int position = Integer.parseInt(v.getTag().toString());
				JSONObject node = (JSONObject) mAdapter.getItem(position);
				final String albumID = node.getString("AlbumID");
				final String albumName = Html.fromHtml(node.getString("AlbumName")).toString();
				final String bbName = Html.fromHtml(node.getString("BBName")).toString();

				DatabaseHandler db = new DatabaseHandler(c);
				// The first share ever shows an explanation dialog and records that it was seen;
				// the share starts when that dialog closes. Later shares start at once.
				General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblFirstTimeShareAlbum);
				if (dbSetting == null) {
					db.updateGenSetings(General.DBGenTblFirstTimeShareAlbum, "1", "");
					CustomShareLinkDialog shareLinkDialog = new CustomShareLinkDialog(getActivity());
					shareLinkDialog.setCanceledOnTouchOutside(false);
					shareLinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							shareAlbum(albumID, albumName, bbName);
						}
					});
					shareLinkDialog.show();
				} else {
					shareAlbum(albumID, albumName, bbName);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Filled once per inflated row and kept in its tag. Only views of the row's layout are set, so
	 * the second and third cover fields stay null for layout 1.
	 */
	static class ViewHolder { 
		public SimpleDraweeView  imgBanner, imgLove, imgComtProfile;
		public ImageView imgCover1_Vid,imgCover2_Vid,imgCover3_Vid;// Image Cover for Video
		public SimpleDraweeView imgCover1,imgCover2,imgCover3;
		public TextView lblBabyDate,lblAlbumDesc,lblBabyName,lblAlbumTitle,lblBBTag,txtCommentCount,txtViewMore;
		public LinearLayout pnlMain,llComment,llLove,llShareLink,llCaption,llbbTag;
		public Button  btnLove, btnComment,btnCaption,lblPhotoCount;
		public TextView txtLoveCount, lblComtProfileName, lblComt, txtImgCaption;
		public PEWTextView overlayText;

		public SimpleDraweeView imgOther,imgBaby,imgBaby2, imgComment, imgShareLink;
		public RelativeLayout pnlBanner,rlvImg,rlvCommnt,rlImgCover1,rlImgCover2,rlImgCover3;
		public ProgressBar progressBar1,progressBar2,progressBar3;
	}

	private final class BabySelectionListAdapter extends BaseAdapter {
		private final Context context;
		private JSONArray data;
		private int parentPosition;

		public int getDataPosition() {
			return this.parentPosition;
		}

		class ViewHolder {
			public SimpleDraweeView imgBaby, imgArrow;
			public TextView lblBabyName, lblBabyAges, lblRelationship;
			public CheckBox chSelect;
		}

		public BabySelectionListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			Object object;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException ex) {
				object = null;
			}

			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			// A recycled view without a holder, such as the blank view left by a failed bind, is
			// replaced by a new inflation.
			if (rowView == null || rowView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_babylist, parent, false);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.lblBabyName = ((TextView) rowView.findViewById(R.id.lblBabyName));
				viewHolder.lblBabyAges = ((TextView) rowView.findViewById(R.id.lblBabyAges));
				viewHolder.lblRelationship = ((TextView) rowView.findViewById(R.id.lblRelationship));
				viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
				viewHolder.imgArrow = (SimpleDraweeView) rowView.findViewById(R.id.imgArrow);
				viewHolder.chSelect = (CheckBox) rowView.findViewById(R.id.chSelect);
				viewHolder.imgArrow.setVisibility(View.VISIBLE);
				viewHolder.chSelect.setVisibility(View.GONE);
				viewHolder.lblBabyAges.setVisibility(View.GONE);
				viewHolder.lblRelationship.setVisibility(View.GONE);

				rowView.setTag(viewHolder);
			}


			ViewHolder holder = (ViewHolder) rowView.getTag();
			try {
				JSONObject node = (JSONObject) getItem(position);
				holder.lblBabyName.setText(Html.fromHtml(node.getString("BBName")).toString());

				String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
				// An empty photo path uses the default user avatar.
				if (pImageURL.length() > 0) {
					holder.imgBaby.setImageURI(Uri.parse(pImageURL));
				} else {
					holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				}
			} catch (Exception ex) {
				rowView = new View(context);
			}

			return rowView;
		}
	}

	/**
	 * Baby filter rows with checkboxes. Each checkbox carries its BBID as a tag for filterCheckListener.
	 */
	private final class BabyTag1ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context;
		private JSONArray data;

		public BabyTag1ListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			Object object;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException ex) {
				object = null;
			}

			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			// Same recycling rule as BabySelectionListAdapter: a view without a holder is inflated
			// again.
			if (rowView == null || rowView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_babyfilter, parent, false);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.lblBabyName = ((TextView) rowView.findViewById(R.id.lblBabyName));
				viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
				viewHolder.chSelect = (CheckBox) rowView.findViewById(R.id.chSelect);
				viewHolder.chSelect.setVisibility(View.VISIBLE);

				rowView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) rowView.getTag();
			try {
				JSONObject node = (JSONObject) getItem(position);
				holder.lblBabyName.setText(Html.fromHtml(node.getString("BBName")).toString());

				String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
				if (pImageURL.length() > 0) {
					holder.imgBaby.setImageURI(Uri.parse(pImageURL));
				} else {
					holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				}

				String BBID = node.getString("BBID");
				boolean blAdd = false;

				//Reset Listener
				holder.chSelect.setOnCheckedChangeListener(null);

					// While chckAllReset is true every row mirrors the select-all box; after a
					// change a row is checked only when its BBID is in bbFilterList.
					if (chckAllReset) {
						if (fdChkAll.isChecked()) {
							holder.chSelect.setChecked(true);
						} else {
							holder.chSelect.setChecked(false);
						}
					} else {
						for (int i = 0; i < bbFilterList.size(); i++) {
							if (bbFilterList.get(i).toString().equals(BBID))
								blAdd = true;
						}
						if (blAdd)
							holder.chSelect.setChecked(true);
						else
							holder.chSelect.setChecked(false);
					}

				// The listener is detached above and reattached here, so setting the state while
				// binding does not fire filterCheckListener.
				holder.chSelect.setFocusable(false);
				// The BBID tag tells filterCheckListener which baby changed.
				holder.chSelect.setTag(BBID);
				holder.chSelect.setOnCheckedChangeListener(filterCheckListener);
			} catch (Exception ex) {
				rowView = new View(context);
			}

			return rowView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		class ViewHolder {
			public SimpleDraweeView imgBaby;
			public TextView lblBabyName;
			public CheckBox chSelect;

		}
	}

	CompoundButton.OnCheckedChangeListener filterCheckListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			// Marks that the filter has been changed.
			filterFlag=true;
			boolean blAdd = true;

			// A BBID already listed is removed when unchecked and kept when checked; either way it
			// is not added again.
			for (int i=0;i<bbFilterList.size();i++){
				if (bbFilterList.get(i).toString().equals(buttonView.getTag().toString())) {
					if (!isChecked) {
						bbFilterList.remove(i);
					}
					blAdd = false;
				}
			}

			// The BBID is appended only when it was not found, so each BBID appears at most once.
			if (blAdd) {
				bbFilterList.add(buttonView.getTag().toString());
			}

			// From now on rows take their state from bbFilterList instead of the select-all box.
			chckAllReset = false;
			// When as many BBIDs are listed as bbList has babies the select-all box is ticked,
			// otherwise it is cleared.
			if (bbFilterList.size() == bbList.length()) {
				fdChkAll.setChecked(true);
			}
			else {
				fdChkAll.setChecked(false);
			}
		}

	};

}
