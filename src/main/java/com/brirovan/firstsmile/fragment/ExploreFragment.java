/*
 * Shows a paged feed of photo and video posts fetched from the server: public posts, posts of
 * followed babies (picked from an action-bar drop-down), or search results when searchFlag is 1.
 * refreshListView and refreshListViewSearch reset the paging fields and call refreshData.
 * refreshData sends one request per page; its reply either replaces the adapter (page 1) or
 * appends rows to it, and the scroll listener asks for the next page near the end of the list.
 * PublicListAdapter binds each row and wires its buttons to love, comment, follow and
 * overflow-menu actions. Those actions call the server, edit the shared JSONArray in mAdapter.data
 * in place and call notifyDataSetChanged. Upload broadcasts add, update or remove header views in
 * the list, which are found again by integer tags.
 */
package com.brirovan.firstsmile.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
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
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyProfileMainActivity;
import com.brirovan.firstsmile.BabyProfilePublicMainActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.ExplorerSearchActivity;
import com.brirovan.firstsmile.PhotoAddActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.UploadPhotoService2;
import com.brirovan.firstsmile.UploadQueueActivity;
import com.brirovan.firstsmile.VideoPlayActivity;
import com.brirovan.firstsmile.adapter.TitleNavigationAdapter;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.CustomUploadFailView;
import com.brirovan.firstsmile.common.CustomUploadProgressView;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.SpinnerNavItem;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.widget.CustomTagView;
import com.brirovan.firstsmile.widget.DoubleClickImageView;
import com.brirovan.firstsmile.widget.OnVerticalScrollDirectionListener;
import com.yalantis.pulltorefresh.library.PullToRefreshView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment extends BaseFragment {
	// Member
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	final static private DateFormat DATE_FORMAT = new SimpleDateFormat("d MMM y");
	final static private DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy");
	final static private DateFormat FULL_DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy hh:mm:ss a z");
	/**
	 * The only format used below: lovePhoto's failure path stamps offline love entries with it.
	 */
	final static private DateFormat DATE_FORMAT_DB = General.FULL_DATE_FORMAT_FROM_DB;

	/**
	 * Holds, in order, the empty-content header, any upload fail or progress headers, the post
	 * rows and the loading footer.
	 */
	private ListView listPublic;
	/**
	 * Replaced by a new adapter each time a first page arrives. Its data array is the model that
	 * every row action edits by position.
	 */
	private PublicListAdapter mAdapter;
	/**
	 * Created at the end of onViewCreated. getView reuses it for every row to build the cover
	 * image hierarchy.
	 */
	public GenericDraweeHierarchyBuilder builder;
	public GenericDraweeHierarchyBuilder roundBuilder;
	
	/**
	 * Set by newInstance, or by onViewCreated from getActivity() when still null. refreshData, the
	 * scroll animations and the offline love store read it.
	 */
	private Context c;
	private ProgressBar pbLoading;
	ProgressBar footerLoading;
	private ImageButton btnAdd;
	private Dialog dialogReportSelection;
	private FileHandler fileHandler;

	/**
	 * notifyOn and photoID hold the values of the last row whose overflow menu was opened.
	 * NotificationSetting and the delete path read them later.
	 */
	private String notifyOn;
	private String photoID;
	private ActionBar ab;
	private MenuItem menuItem;

	AppEventsLogger logger;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Equals filterTrending (0) or filterFollowed (1) and picks which list call refreshData makes.
	 */
	private int FilterSel ;
	/**
	 * isAtTop stops scrollToTop from running when the list is already at the top. backToTop asks
	 * the scroll listener to finish a smooth scroll with an exact jump to row 0.
	 */
	private Boolean isAtTop = true;
	private Boolean backToTop = false;
	/**
	 * One-based page number sent to the server. It grows by one per infinite-scroll request and
	 * goes back to 1 on each refresh.
	 */
	private int pages = 1;
	/**
	 * Incremented once per request. Reply handlers compare their captured value with it to tell
	 * the latest request from superseded ones.
	 */
	private int requestSeq = 0;
	public int IMAGE_SIZE = HeightCenter.RESIZE_WITH_EXPLORE;
	private int mState = STATE_ONSCREEN;
	private int mQuickReturnHeight;
	private int mMinRawY = 0;
	/**
	 * Sent only with the followed-list call. onViewCreated resets it to "-1".
	 */
	private String countryId = "-1";
	private String bbName = "";
	/**
	 * True when another page may be requested (see refreshData). firstload is true until the first
	 * reply of a fresh load has been handled, and it blocks scroll paging until then.
	 */
	private boolean loadmore = true;
	boolean loading = true; 
	int previousTotal = 0;
	boolean firstload = true;
	boolean firstload1 = true;
	float startY = 0; 
	float moveY = 0; 
	int previousItem = 0;
	/**
	 * 0 for the normal feed. 1 for search results, which turns off the nav drop-down, the options
	 * menu, pull-to-refresh and the automatic first load, and shows an alert when a request fails.
	 */
	private int searchFlag = 0;
	/**
	 * Passed to both list calls as the search term.
	 */
	public String searchText = "";
	private boolean apprear = true;
	ImageView Penguin;
	RelativeLayout chgColor;
	TextView lbltxt1;
	TextView lbltxt2;
	TextView lbltxt3;
	TextView lbltxt4;
	EditText txtComment;
	TextView txtSearch;
	/**
	 * These values match the order in which onViewCreated adds the drop-down entries, so a
	 * selected position maps straight to a filter.
	 */
	private int filterTrending = 0;
	private int filterFollowed = 1;
	
	private ArrayList<SpinnerNavItem> navSpinner;
	private TitleNavigationAdapter navAdapter;
	private JSONObject followedNode;
	public RoundingParams roundingParams = new RoundingParams();
	private int mScrollY;
	private Tracker tracker;
	
	/**
	 * Receives upload progress broadcasts while the fragment is resumed and forwards only "Public"
	 * ones to refreshUploadStatusHeader. A missing int extra reads as 0.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Extract data included in the Intent
			int progress = intent.getIntExtra("progress", 0);
			String type = intent.getStringExtra("type");
			int now = intent.getIntExtra("now", 0);
			int total = intent.getIntExtra("total", 0);

			if (type.equals("Public")) {
				refreshUploadStatusHeader(progress, type, now, total, false);
			}
		}
	};

	int mLastFirstVisibleItem;
	int mLastVisibleItemCount;
	/**
	 * When an upload finishes, reloads the list from page 1 so the new post shows.
	 */
	private BroadcastReceiver mMessageReceiverStop = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshListView();
		}
	};
	
	private int trans = 0;
	
	// Switches between public posts and followed babies
	ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
		@Override
		public boolean onNavigationItemSelected(int position, long itemId) {
			if (FilterSel != position) {
				if (position == filterTrending) {
					FilterSel = filterTrending;
					txt1.setText(getActivity().getResources().getString(R.string.nocontent_public));
				}
				else if (position == filterFollowed) {
					FilterSel = filterFollowed;
					txt1.setText(getActivity().getResources().getString(R.string.nocontent_followbabies));
				}
				refreshListView();
			}
			return true;
		}
	};
	
	View.OnClickListener followClick = new View.OnClickListener() {
		// Each follow button carries its row position as a tag. "1" in Followed means the baby is
		// already followed, so unfollowing needs confirmation, while following goes straight to
		// UpdateFollow, which sends the opposite bit.
		@Override
		public void onClick(View v) {
			try { 
				
				final int position = Integer.parseInt(v.getTag().toString());
				final JSONObject obj = mAdapter.data.getJSONObject(position);
				final String followBit = obj.getString("Followed");
				final String bbName = obj.getString("BBName");
				final String bbID = obj.getString("BBID");
				
				if (followBit.equals("1")) {
					CustomConfirm confirmBox = new CustomConfirm(getActivity(), getResources().getString(R.string.CustomDialog_Confirm_Unfollow) + "<b>"+ bbName +"</b> ?");
					confirmBox.show();
					
					//Set dialog listener
					confirmBox.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener(){
						@Override
						public void onDialogConfirmClick(String resultTxt) {
							UpdateFollow(followBit, bbID, position);
						}
					});
				}
				else {
					UpdateFollow(followBit, bbID, position);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	View.OnClickListener openBBInfor = new View.OnClickListener() {
		// The loading dialog shown first is hidden by gotoBBProfile's reply handlers.
		@Override
		public void onClick(View v) {
			try {
			Progress_Show(getActivity().getResources().getString(R.string.Loading));
				
				int position = Integer.parseInt(v.getTag().toString());
				
				String bbIDs = mAdapter.data.getJSONObject(position).getString("BBID");
				String bbID = "";
				// BBID may list several ids joined by "|". Only the first is used, so "12|40"
				// opens profile 12.
				if(bbIDs.contains("|")){
					bbID = bbIDs.split("\\|")[0].toString();
				}else{
					bbID = bbIDs;
				}
				
				gotoBBProfile(bbID);
				
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
   
	@Override
	public void onResume() {
		super.onResume(); 
		tracker.setScreenName("Public View");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		if(LoadIndicator.loadPublicFragment)
		{
			LoadIndicator.loadPublicFragment = false;
			refreshListView();
		}
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter(UploadPhotoService2.BROADCAST_UPLOAD));

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiverStop, new IntentFilter(UploadPhotoService2.BROADCAST_UPLOAD_DONE));
		
		// header views are found again by these tag values
		final int UPLOAD_FAIL = 2147483646;
		final int UPLOAD_PROGRESS = Integer.MAX_VALUE;
		try
		{
			DatabaseHandler db = new DatabaseHandler(c.getApplicationContext());
			General_Settings faildUpload = db.getSingleGenSettings(General.DBGenTblFailUploadPublicView);
			// With no stored setting, the fail header is left as it is. Any exception in this
			// block is caught and leaves the headers unchanged.
			if (faildUpload != null) {
				//check for failed upload
				CustomUploadFailView panelFail = (CustomUploadFailView)listPublic.findViewWithTag(UPLOAD_FAIL);
				if(faildUpload.getGenValue().equals("0"))
				{
					if(panelFail!=null)
						listPublic.removeHeaderView(panelFail);
				}
				else
				{
					if(panelFail==null)
					{
						// Count shown on the fail header, taken from the length of the member's
						// remaining public upload queue.
						int remain = db.getRemainingQueueInPublic(SessionCenter.getMemID(getActivity())).length();
						panelFail = new CustomUploadFailView(getActivity(), "Public");
						panelFail.setTag(UPLOAD_FAIL);
						panelFail.setNumber(remain);
						listPublic.addHeaderView(panelFail);
					}
				}
			}
		}
		catch( Exception ex)
		{
		}
		
		
		if(!LoadIndicator.ShowPublicUploadProgress)
		{
			View panelProgress = listPublic.findViewWithTag(UPLOAD_PROGRESS);
			if(panelProgress!=null)
				listPublic.removeHeaderView(panelProgress);
		}
	}
	
	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiverStop);
		super.onPause();
	}
	
	public static Fragment newInstance(Context parent_context,int search,String searchtext) {
		// The context and search text are set straight on the instance, and only searchFlag also
		// goes into the arguments. onViewCreated reads searchFlag back and falls back to
		// getActivity() for c.
		ExploreFragment myFragment = new ExploreFragment();
		myFragment.c = parent_context;
		myFragment.searchFlag = search;
		myFragment.searchText = searchtext;
		Bundle args = new Bundle();
		args.putInt("searchFlag", search);
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (searchFlag == 0)
		{
			// Clear any previous menu items
			menu.clear();

			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			getActivity().getActionBar().setDisplayShowTitleEnabled(false);

				menuItem = menu.add(getResources().getString(R.string.Menu_item_Search));
				menuItem.setIcon(R.drawable.search_white);
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getTitle().equals(getResources().getString(R.string.Menu_item_Search))) {
							Intent newIntent = new Intent(getActivity(), ExplorerSearchActivity.class);
							startActivity(newIntent);
						}
						return false;
					}
				});
		}
	}
	
	private void NoInternetShow()
	{
		if(isAdded())
		{
			if(getActivity()!=null && !getActivity().isFinishing())
			{
				boolean ISNetworkAvailable = General.isNetworkStatusAvailable(getActivity().getApplicationContext()); 
				if(!ISNetworkAvailable){
					StoryzLineFragment fragment = (StoryzLineFragment)getFragmentManager().findFragmentById(R.id.mainact);
					fragment.NoInternetShow();
				}
			}
		}
	}
	
	/**
	 * Setting "1001" is read as comma-separated parts: part 0 is used as the name, and part 1 is
	 * appended when it is non-empty. For example, "Ann,Lee" gives "Ann Lee" and "Ann,,Lee"
	 * gives "Ann". "Ann" alone, or "Ann,," (split drops trailing empties), throws on part 1, and
	 * the catch returns "".
	 */
	public String GetActionBarTitle()
	{
		String s ="";
		try {
			
			DatabaseHandler db = new DatabaseHandler(getActivity());
			General_Settings bbsearch = db.getSingleGenSettings("1001");
			if (bbsearch != null)
			{
				if (!bbsearch.getGenValue().equals(""))
				{
					String[] babySearchSplit = bbsearch.getGenValue().split(",");
					String bbName = babySearchSplit[0];
					if (!bbName.equals(""))
						s = bbName;
					
					if (!babySearchSplit[1].equals(""))
						s = s + " " + babySearchSplit[1];
					
					if (!s.equals(""))
						return s;
				}
				
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
			s = "";
		}
		
		return s;
	}
	
   @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_public, container, false);
         
        return v;
    }
   
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
       super.onViewCreated(view, savedInstanceState);
       // c is null when the system recreated the fragment without newInstance. The arguments
       // bundle restores searchFlag in that case.
       if (c == null) c = getActivity();
       if (getArguments() != null) searchFlag = getArguments().getInt("searchFlag", searchFlag);
       
       try {
		   setHasOptionsMenu(true);
		   ab = getActivity().getActionBar();
		   
		   tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);
		   logger = AppEventsLogger.newLogger(getActivity());

		   // Every new view starts on the public list, matching the drop-down's first entry.
		   FilterSel = filterTrending;

		   roundingParams.setRoundAsCircle(true);
		   
		   // The drop-down exists only in feed mode. Its listener fires onNavigationItemSelected,
		   // which compares against FilterSel set just above.
		   if (searchFlag == 0)
		   { 
			   navSpinner = new ArrayList<SpinnerNavItem>();
			   navSpinner.add(new SpinnerNavItem(getResources().getString(R.string.public_posts), R.drawable.explore));
			   navSpinner.add(new SpinnerNavItem(getResources().getString(R.string.followed), R.drawable.follow));
				//init titlenavigation adapter
				navAdapter = new TitleNavigationAdapter(getActivity(), navSpinner);
				
			    // attach spinner to actionbar
				ab.setDisplayShowTitleEnabled(false);
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST); //show the action bar as a drop-down list
				ab.setListNavigationCallbacks(navAdapter, mOnNavigationListener);

		   }
		   
		   bbName = "";
		   countryId = "-1";
		   
		   chgColor = (RelativeLayout) view.findViewById(R.id.chgColor);
		   listPublic = (ListView) view.findViewById(R.id.listPublic);
		   llBottomAction = (LinearLayout) view.findViewById(R.id.llBottomAction);
			llBottomAction.setVisibility(View.GONE);
			
		   llPhoto = (LinearLayout) view.findViewById(R.id.llPhoto);
		   pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		   
		   
		   mPullToRefreshView = (PullToRefreshView)view.findViewById(R.id.pull_to_refresh);
		   LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// empty-list view, added as a list header
			noContentView = inflater.inflate(R.layout.no_content_sad_penguin, null);
			txt1 = (TextView) noContentView.findViewById(R.id.txt1);
			txt1.setText(getActivity().getResources().getString(R.string.nocontent_public));

			// In search mode an empty first page means no results, so the empty-list text says
			// that instead.
			if (searchFlag == 1) {
				txt1.setText(getActivity().getResources().getString(R.string.nocontent_nosearchresult));
			}
			Penguin = (ImageView)noContentView.findViewById(R.id.penguin);
			noContent= (LinearLayout) noContentView.findViewById(R.id.nocontent1);
			// The empty-content panel lives inside a header so that it scrolls with the list. It
			// stays hidden until a fresh load returns no rows.
			listPublic.addHeaderView(noContentView);
			noContent.setVisibility(View.GONE);

		  // The footer spinner shows only while a page after the first is loading (see
		  // refreshData).
		  View footerView = ((LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_loading, null, false);
		  footerLoading = (ProgressBar) footerView.findViewById(R.id.footerLoading);
		  footerLoading.setVisibility(View.GONE);
		  listPublic.addFooterView(footerView);

		   // After 350 ms it resets the paging fields and calls refreshData. The pull view already
		   // shows its own refreshing state, which the reply handlers clear.
		   mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mPullToRefreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							pages = 1;
							firstload = true;
							loadmore = true;
							refreshData();
						}
					}, 350);
				}
		  });

		   // Search mode shows a full-screen spinner and turns pull-to-refresh off.
		   // refreshListViewSearch and the reply handlers manage that spinner.
		   if(searchFlag == 1){
			   pbLoading.setVisibility(View.VISIBLE);
			   mPullToRefreshView.setEnabled(false);
		   }else{
			   pbLoading.setVisibility(View.GONE);
		   }

		   // Call For Post Photo
		   llPhoto.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // A new post cannot be started while the upload service is still running.
				   if (General.isMyServiceRunning(getActivity(), UploadPhotoService2.class)) {
					   CustomAlert alert = new CustomAlert(getActivity(), "Warning", "Uploading process is running!");
					   alert.show();
				   } else {
					   Intent newIntent = new Intent(getActivity(), PhotoAddActivity.class);
					   newIntent.putExtra("PhotoAddType", General.PhotoAddExplore);
					   startActivity(newIntent);
				   }
			   }
		   });
		   
		   // Scroll Event
		   listPublic.setOnScrollListener(new OnVerticalScrollDirectionListener() {
			   @Override
			   public void onScrollStateChanged(AbsListView view, int scrollState) {
				   // Once a smooth scroll started by scrollToTop comes to rest, it waits 250 ms,
				   // jumps exactly to row 0 and marks the list as at the top.
				   if (scrollState == SCROLL_STATE_IDLE) {
					   if (backToTop) {
						   backToTop = false;
						   listPublic.postDelayed(new Runnable() {
							   @Override
							   public void run() {
								   view.setSelection(0);
								   isAtTop = true;
							   }
						   }, 250);
					   }
				   }
			   }
			   
				@Override
				public void onVerticalDirectionChanged(ListenerArgs args) {
					// In feed mode the bottom action bar slides out when scrolling down and slides
					// back in when scrolling up or when the top row is reached. Each animation
					// runs only when the visibility actually changes.
					if (searchFlag == 0) {
						if (listPublic != null && listPublic.getChildCount() > 0) {
							if (!args.isTopItemReached())
							{
								isAtTop = false;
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
							}
							else
							{
								if (llBottomAction.getVisibility() != View.VISIBLE) {
									llBottomAction.setVisibility(View.VISIBLE);
									llBottomAction.startAnimation(AnimationUtils.loadAnimation(c, R.anim.slide_in_from_bottom));
								}
							}
						}
					
						if (searchFlag != 1)
						{
							// Pull-to-refresh is allowed only while row 0's top edge sits at the
							// list top, so a pull in mid-list scrolls instead of refreshing.
							if (listPublic != null && listPublic.getChildCount() > 0) {
								// check if the first item of the list is visible
								boolean firstItemVisible = listPublic.getFirstVisiblePosition() == 0;
								// check if the top of the first item is visible
								boolean topOfFirstItemVisible = listPublic.getChildAt(0).getTop() == 0;
								// enabling or disabling the refresh layout
								mPullToRefreshView.setEnabled(firstItemVisible && topOfFirstItemVisible);		
							}
						}
					}
					
					
					// Infinite scroll. Nothing is paged until the first page has arrived
					// (firstload). After that, the next page is requested once first + visible
					// reaches or passes total minus the threshold, and only while loadmore is
					// true. refreshData clears loadmore before it sends, so further scroll events
					// during the request do not ask again.
					if (!firstload) {
						int lastItem = args.firstVisibleItem + args.visibleItemCount;
						// totalItemCount counts header and footer views as well. With a threshold
						// of 3 and 20 items in total, a first visible item of 14 plus 3 visible
						// gives 17, which meets 20 − 3 and requests the next page.
						if (lastItem >= args.totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD && loadmore) {
							pages++;
							refreshData();
						}
					}
				}
		   });
		   
		  // Feed mode loads right away. Search mode waits for a call to refreshListViewSearch.
		  if (searchFlag == 0)
		  {
			  llBottomAction.setVisibility(View.VISIBLE);
			  refreshListView();
		  }
		  
		  builder = new GenericDraweeHierarchyBuilder(getResources());
		  roundBuilder = new GenericDraweeHierarchyBuilder(getResources());
			
		}
		catch (Exception e) {
		}

   }
   
   public void refreshUploadStatusHeader(int progress, String type, int now, int total, boolean isreset) {
		
		final int UPLOAD_PROGRESS = Integer.MAX_VALUE;
		final int UPLOAD_FAIL = 2147483646;
		View panelProgress = listPublic.findViewWithTag(UPLOAD_PROGRESS);
		CustomUploadFailView panelFail = (CustomUploadFailView)listPublic.findViewWithTag(UPLOAD_FAIL);
		if(type.equals("Public")) {
			
			if(General.isMyServiceRunning(getActivity(), UploadPhotoService2.class))
			{
				//hide fail view
				if (panelFail != null)
					listPublic.removeHeaderView(panelFail);
				
				CustomUploadProgressView progressView=null;
				
				//show uploading progress
				if (panelProgress != null) {
					progressView = (CustomUploadProgressView)panelProgress;
					progressView.setProgress(progress,now,total);
					progressView.setProgressText(now, total);
				}
				else {
					progressView = new CustomUploadProgressView( getActivity(),progress,now,total);
					progressView.setTag(UPLOAD_PROGRESS);
					listPublic.addHeaderView(progressView);
					scrollToTop();
				}
				
				// Set again on every progress update. Tapping the header opens the upload queue
				// for the public section.
				progressView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), UploadQueueActivity.class);
						intent.putExtra("Section", "Public");
						intent.putExtra("Param", "Public");
						startActivity(intent);
					}
				});
			}
			else
			{
				//hide progress
				if(panelProgress!=null)
					listPublic.removeHeaderView(panelProgress);

				//show failing view
				DatabaseHandler db = new DatabaseHandler(getActivity());
				// Any non-zero remaining count means some queued uploads did not complete, so the
				// fail header is shown or its count refreshed.
				int remain = db.getRemainingQueueInPublic(SessionCenter.getMemID(getActivity())).length();
				if (remain>0) {
					if(panelFail==null)
					{
						panelFail = new CustomUploadFailView(getActivity(),type);
						panelFail.setTag(UPLOAD_FAIL);
						panelFail.setNumber(remain);
						listPublic.addHeaderView(panelFail);
						
						// Retry removes the fail header and opens the queue screen, passing the
						// section under the key "section".
						panelFail.btnRetry.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final View panelFail = listPublic.findViewWithTag(UPLOAD_FAIL);
								listPublic.removeHeaderView(panelFail);
								
								Intent newIntent = new Intent(getActivity(), UploadQueueActivity.class);
								newIntent.putExtra("section", type) ;
								startActivity(newIntent);
							}
						});
						scrollToTop();
					}
					else
					{
						panelFail.setNumber(remain);
					}
				}
				else {
					if(panelFail != null)
						listPublic.removeHeaderView(panelFail);
				}
			}
		}
	}
   
   public void scrollToTop() {
		// Does nothing when the list is already marked at the top. Otherwise it runs on the UI
		// thread, because it is also reached from broadcast handling, and sets backToTop so the
		// idle scroll state finishes with an exact jump to row 0.
		if (!isAtTop) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					listPublic.smoothScrollToPosition(0);
					backToTop = true;
				}
			});
		}
	}
   
   
   public void refreshListView() {
			// Full reload from page 1 with the pull-to-refresh indicator showing. Nav changes,
			// upload completion, a deleted post and the resume flag all come here.
			mPullToRefreshView.setRefreshing(true);
			pages = 1;		
			firstload = true;
			loadmore = true;
			// The empty panel is hidden until the reply decides again, so an old empty state does
			// not flash over new rows.
			noContent.setVisibility(View.GONE);
			refreshData();
   }
	
	/**
	 * The list is hidden and its adapter detached until results arrive. The search-mode branch in
	 * onSuccess, or in onFailure, shows it again.
	 */
	public void refreshListViewSearch() {
		listPublic.setVisibility(View.GONE);
		listPublic.setAdapter(null);
		pbLoading.setVisibility(View.VISIBLE);
		noContent.setVisibility(View.GONE);
		pages = 1;		
		firstload = true;
		loadmore = true;
		refreshData();
   }

	public void refreshData()
	{ 
		try{	
		String memid = SessionCenter.getMemID(c);
	     	String appkey = SessionCenter.getAppKey(c);
	     	String mac = SessionCenter.getMAC(c);
			String ip= SessionCenter.getPublicIP(c); 
			String lang = SessionCenter.getLanguageCode(c);
			String pLat = GPSCenter.getLatitude(c) + "";
			String pLong = GPSCenter.getLongitude(c) + "";
			
			// loadmore stays false while a request is in flight. A success puts it back to true,
			// and an empty page sets it false again so paging stops. A failure of the latest
			// request puts it back to true and steps pages back, so the page is asked for again.
			loadmore = false;
			// seq ties the reply handlers to this request. A success from an older request returns
			// at once, so a slow page-2 reply that lands after a refresh cannot append to the new
			// list.
			final int seq = ++requestSeq;
			
			// The footer spinner marks loading of later pages. Page 1 uses the pull-to-refresh
			// indicator or the search spinner instead.
			if(pages > 1){
				footerLoading.setVisibility(View.VISIBLE);
			}
			
			// A FilterSel other than these two values sends nothing and leaves loadmore false.
			if ( FilterSel == filterTrending)
			{
				APICaller.App_Photo_PublicListGet(mac, appkey,"-1","-1",searchText,memid, String.valueOf(pages), ip, lang, pLat, pLong,"",new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable throwable, String error) {
					// Only a failure of the latest request undoes paging. For example, if page 3
					// fails, pages drops to 2 and loadmore turns true, so the next scroll event
					// asks for page 3 again.
					if (seq == requestSeq) {
						if (pages > 1) pages--;
						loadmore = true;
					}
					mPullToRefreshView.setRefreshing(false);
					footerLoading.setVisibility(View.GONE);
					// In feed mode the failure is handed to NoInternetShow, which shows something
					// only when the network is down. Search mode always shows an error alert.
					if(searchFlag != 1){
						NoInternetShow();
					}
					else {
						pbLoading.setVisibility(View.GONE);
						listPublic.setVisibility(View.VISIBLE);
						if (isAdded()) showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
				}
		
				@Override
				public void onSuccess(String response) {
					if (seq != requestSeq) return;
					try
					{
						// In search mode the list was hidden by refreshListViewSearch and is shown
						// again before the rows are attached.
						if (searchFlag == 1) {
							pbLoading.setVisibility(View.GONE);
							listPublic.setVisibility(View.VISIBLE);
						}
						
						followedNode = null; 
						loadmore = true;
						
						mPullToRefreshView.setRefreshing(false);
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						if(json_Response.length() > 0){
							// A first page replaces the adapter and its data array entirely, which
							// also drops rows of an older filter or search.
							if (pages == 1) {
								//will new attach adapter with first array
								noContent.setVisibility(View.GONE);
								mAdapter = new PublicListAdapter(getActivity(), json_Response);
								listPublic.setAdapter(mAdapter);
							}
							else {
								// Later pages add each row to the end of the existing data array,
								// so positions already in use by row tags stay valid.
								for (int i = 0; i < json_Response.length(); i++){
									mAdapter.data.put(json_Response.getJSONObject(i));
									mAdapter.notifyDataSetChanged();
								}
								footerLoading.setVisibility(View.GONE);
							}
						}
						else
						{
							// An empty page stops further paging until the next refresh. The empty
							// panel appears only when the first page of a fresh load is empty, and
							// an empty later page just hides the footer.
							loadmore = false;
							
							if ((pages == 1) && (firstload==true)) 
							{
								// An empty adapter is still attached so that rows from the
								// previous filter disappear.
								mAdapter = new PublicListAdapter(getActivity(), json_Response);
								noContent.setVisibility(View.VISIBLE);
								listPublic.setAdapter(mAdapter);
							}
							footerLoading.setVisibility(View.GONE);
						}
						
						// Infinite scroll is allowed only from this point on, because the scroll
						// listener checks firstload.
						firstload = false;
					}
					catch (Exception ex){
						mPullToRefreshView.setRefreshing(false);
						footerLoading.setVisibility(View.GONE);
					}
				}
			});
			}
			else if(FilterSel == filterFollowed)
			{
				// Same flow as the public branch, but it sends countryId. Its onSuccess does not
				// touch pbLoading or the list's visibility.
				APICaller.App_Photo_FollowedListGet(mac, appkey,countryId,searchText,memid, String.valueOf(pages), ip, lang, pLat, pLong,"",new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable throwable, String error) {
						if (seq == requestSeq) {
							if (pages > 1) pages--;
							loadmore = true;
						}
						mPullToRefreshView.setRefreshing(false);
						footerLoading.setVisibility(View.GONE);
						if(searchFlag == 1){
							Log.d("alert","no internet 07");
							pbLoading.setVisibility(View.GONE);
							listPublic.setVisibility(View.VISIBLE);
							if (isAdded()) showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
						}
						else
						{
							NoInternetShow();
						}
					}
					
					@Override
					public void onSuccess(String response) {
						// Replies of superseded requests are dropped here too.
						if (seq != requestSeq) return;
						
						try {
							followedNode = null; 
							loadmore = true;
							mPullToRefreshView.setRefreshing(false);
							
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if(json_Response.length() > 0){
								// Same replace-or-append rule as the public branch: page 1 builds
								// a new adapter and later pages are appended.
								if (pages == 1) {
									// will new attach adapter with first array
									noContent.setVisibility(View.GONE);
									mAdapter = new PublicListAdapter(getActivity(), json_Response);
									listPublic.setAdapter(mAdapter);
								}
								else {
									for (int i = 0; i < json_Response.length(); i++){
										mAdapter.data.put(json_Response.getJSONObject(i));
										mAdapter.notifyDataSetChanged();
									}
									footerLoading.setVisibility(View.GONE);
								}
							}
							else
							{
								// An empty page ends paging. The empty panel and empty adapter
								// appear only when the first page of a fresh load is empty.
								loadmore = false;
								if ((pages == 1) && (firstload==true)) 
								{
									mAdapter = new PublicListAdapter(getActivity(), json_Response);
									noContent.setVisibility(View.VISIBLE);
									listPublic.setAdapter(mAdapter);
								}
								footerLoading.setVisibility(View.GONE);
							}
							
							firstload = false;
						}
						catch (Exception ex) {
							
							footerLoading.setVisibility(View.GONE);
							mPullToRefreshView.setRefreshing(false);
							Log.d("alert","no internet 08");
						}
					}
				});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			mPullToRefreshView.setRefreshing(false);
		}
	}
	
	private void CommentDialog(int position)
	{
		try {
			JSONObject node = mAdapter.data.getJSONObject(position);

			final int commentsCountBefore = node.getInt("PhotoCommentCount");
			
			CommentsDialogFragment commentsDialog = new CommentsDialogFragment();
			commentsDialog.photoID = node.getString("PhotoID");
			commentsDialog.comtType = General.ComtPublic;
			commentsDialog.show(getChildFragmentManager(), "");
			commentsDialog.setOnDialogDismissListener(new CommentsDialogFragment.OnDialogDismissListener() {
				@Override
				public void onDialogDismiss(boolean edited, int commentsCount, JSONObject commtNode) {
					// Both operands are booleans, so the single & gives the same result as &&
					// here.
					if (commentsCountBefore != commentsCount & edited) {

						try {
							JSONObject node = mAdapter.data.getJSONObject(position);
							node.putOpt("PhotoCommentCount", String.valueOf(commentsCount));
							
							if (commtNode != null) {
								node.putOpt("LastCmtText", commtNode.get("LastComment"));
								node.putOpt("LastCmtMemName", commtNode.get("LastCommentName"));
								node.putOpt("LastCmtMemPhotoPath", commtNode.get("LastCommentPic"));
							}
							
							mAdapter.data.put(position, node);
							mAdapter.notifyDataSetChanged();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	private void LoveDialog(int position)
	{
		try {
			JSONObject node = mAdapter.data.getJSONObject(position);
			LoveDialogFragment loveDialog = new LoveDialogFragment();
			loveDialog.photoID = node.getString("PhotoID");
			loveDialog.loveType = General.ComtPublic;
			loveDialog.show(getChildFragmentManager(), "fragment_edit_name");
			loveDialog.setOnDialogDismissListener(new LoveDialogFragment.OnDialogDismissListener() {
				@Override
				public void onDialogDismiss(boolean edited, int commentsCount) {
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}	
	}
	
	public void getTagByPhotoID(final String pPhotoID)
	{
        APICaller.Photo_TagStrGet_ByPhotoID(getActivity(), pPhotoID, new AsyncHttpResponseHandler() {

        	@Override
            public void onSuccess(String response) {
        		try {

        			JSONArray json_Response = APICaller.XMLtoJsonArray(response);
        			String TagStr = "";
        			String PhotoID = "";
        			if (json_Response.length() > 0) {
        				JSONObject item = json_Response.getJSONObject(0);
        				TagStr = item.getString("TagStr");
        				PhotoID = item.getString("PhotoID");
        			}

        			if (!PhotoID.equals("")) {
        				JSONArray list = mAdapter.data;


        				for (int i = 0; i < list.length(); i++) {
        					JSONObject obj = list.getJSONObject(i);


        					if (obj.getString("PhotoID").equals(PhotoID)) {
        						obj.put("tag_param", TagStr);
        						list.put(i, obj);
        					}
        				}
        				mAdapter.notifyDataSetChanged();
        			}

        		}
        		catch (Exception ex) {

        		}
            }
        });

	}
	
	private void screen_AddTag(FrameLayout wrapper, String pParam) {
		// Draws one tag from one parameter string onto a row's square tag layer. A parsed tag with
		// no fields, or with X or Y of "-1", is skipped. X and Y are both scaled by the device
		// width because the layer is DEVICE_WIDTH on each side: on a 1080-pixel-wide device, X 0.5
		// and Y 0.25 give margins of 540 and 270.
		try {

			Context c = getActivity().getApplicationContext();

			JSONObject item = General.readTagToJSON(pParam);

			if (item.length() > 0) {
				if (!item.getString(General.TagSection.X.toString()).equals("-1") && !item.getString(General.TagSection.Y.toString()).equals("-1")) {				
					String pDirection = item.getString(General.TagSection.DIRECTION.toString());
					float marginX = Float.parseFloat(item.getString(General.TagSection.X.toString())) * HeightCenter.DEVICE_WIDTH;
					float marginY = Float.parseFloat(item.getString(General.TagSection.Y.toString())) * HeightCenter.DEVICE_WIDTH;
					View v = LayoutInflater.from(c).inflate(R.layout.item_tag, null);
					CustomTagView tagPanel = (CustomTagView)v.findViewById(R.id.tagPanel);
					View tagDot = v.findViewById(R.id.tagDot);
					View tagDot2 = v.findViewById(R.id.tagDot2);
					TextView tagText = (TextView)v.findViewById(R.id.tagText);
					// The raw parameter string is kept on the view so that the click handler can
					// parse it again.
					v.setTag(pParam);

					// The text is decoded as HTML twice, once for each level of entity escaping.
					tagText.setText(Html.fromHtml(Html.fromHtml(item.getString(General.TagSection.TEXT.toString())).toString()).toString());

					// Type "F" tags get the green background. All other types keep the layout's
					// default.
					if (item.getString(General.TagSection.TYPE.toString()).equals("F")) 
						tagPanel.setBackgroundResource(R.drawable.item_tag_green);

					wrapper.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// "B" opens the baby's profile through the relationship check. "N"
								// and "F" open a search for the tag text, and any other type does
								// nothing.
								String param = v.getTag().toString();
								JSONObject paramNode = General.readTagToJSON(param);

								String pType =  paramNode.getString(General.TagSection.TYPE.toString());
								String pID =  paramNode.getString(General.TagSection.ID.toString());
								String pText =  paramNode.getString(General.TagSection.TEXT.toString());

								pText = Html.fromHtml(Html.fromHtml(pText).toString()).toString();
								
								// "B" tags a baby, "N" and "F" tag searchable text
								if (pType.equals("B")) {
									gotoBBProfile(pID);
								} else {
									if (pType.equals("N") || pType.equals("F")) {
										Intent newIntent = new Intent(getActivity().getApplicationContext(),ExplorerSearchActivity.class);
										newIntent.putExtra("SearchText", pText);
										startActivity(newIntent);
									}
								}
							}
							catch (Exception ex) { }
						}
					});

					// Direction "R" shows the second dot and hides the first. Any other value
					// shows the first.
					if (pDirection.equals("R")) {
						tagDot.setVisibility(View.GONE);
						tagDot2.setVisibility(View.VISIBLE);
					} else {
						tagDot2.setVisibility(View.GONE);
						tagDot.setVisibility(View.VISIBLE);
					}

					// These are the params given to addView above, so the margins place the tag's
					// top-left corner at the scaled point.
					FrameLayout.LayoutParams tagLayout = (FrameLayout.LayoutParams)v.getLayoutParams();
					tagLayout.leftMargin = (int)marginX;
					tagLayout.topMargin = (int)marginY;

					// A row's tag layer becomes visible only once at least one valid tag has been
					// added. Single taps then toggle it.
					wrapper.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void screen_Clear(FrameLayout mainWrapper) {
		// Called before a recycled row gets its new tags, so tags of the row's previous item are
		// not kept.
		mainWrapper.removeAllViews();
	}
	
    private final class PublicListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        private final Context context;
        public JSONArray data;

        public PublicListAdapter(Context context, JSONArray values) {
        	this.context = context;
            this.data = values;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
        	JSONObject object = null;
			try {
				object = data.getJSONObject(position);
			}
			catch (JSONException e) {
			}
			return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

		class ViewHolder {
			public TextView lblBabyName;
			public TextView lblBabyDate;
			public RelativeLayout btnFollow;
			public SimpleDraweeView imgPlus;
			public TextView lblFollow;
			public SimpleDraweeView imgBaby;
			public DoubleClickImageView imgCover1;
			public TextView txtImgCaption;
			public ImageButton btnImgLove;
			public TextView txtLoveCount;
			public ImageButton btnImgComment;
			public TextView txtCommentCount;
			public ImageButton btnOthers;
			public SimpleDraweeView imgVideo;
			public SimpleDraweeView imgComtProfile;
			public TextView lblProfileName;
			public TextView lblComment;
			public RelativeLayout rlComment;
			public LinearLayout pnlMain;
			public LinearLayout linearlayoutImgCaption;
			public FrameLayout mainWrapper;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
		
		
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View rowView = convertView;
			ViewHolder viewHolder;
			if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.fragment_public_row, parent, false);
				viewHolder = new ViewHolder();
				
				viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBBName);
				viewHolder.lblBabyDate = (TextView) rowView.findViewById(R.id.lblPhotoDate);
				viewHolder.txtLoveCount = (TextView) rowView.findViewById(R.id.txtLoveCount);
				viewHolder.txtCommentCount =  (TextView)rowView.findViewById(R.id.txtCommentCount);
				viewHolder.btnFollow = (RelativeLayout)rowView.findViewById(R.id.btnFollow);
				viewHolder.imgPlus=(SimpleDraweeView)rowView.findViewById(R.id.imgPlus);
				viewHolder.lblFollow = (TextView)rowView.findViewById(R.id.lblFollow);
				viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBB);
				viewHolder.imgCover1 = (DoubleClickImageView)rowView.findViewById(R.id.imgCover1);
				viewHolder.pnlMain = (LinearLayout)rowView.findViewById(R.id.pnlMain);
				viewHolder.linearlayoutImgCaption = (LinearLayout)rowView.findViewById(R.id.linearlayoutImgCaption);
				viewHolder.txtImgCaption = (TextView)rowView.findViewById(R.id.txtImgCaption);
				viewHolder.btnImgComment = (ImageButton) rowView.findViewById(R.id.imgBtnComment);
				viewHolder.btnImgLove = (ImageButton) rowView.findViewById(R.id.imgBtnLove);
				viewHolder.btnOthers = (ImageButton) rowView.findViewById(R.id.imgBtnOthers);			
				// The cover image and the tag layer are both squares with a side of the device
				// width, matching the scaling in screen_AddTag.
				viewHolder.imgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_WIDTH));
				
				viewHolder.imgVideo = (SimpleDraweeView) rowView.findViewById(R.id.imgVideo);
				
				// tag
				viewHolder.mainWrapper = (FrameLayout) rowView.findViewById(R.id.wrapper);
				viewHolder.mainWrapper.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_WIDTH));
				RelativeLayout.LayoutParams imgVid =(RelativeLayout.LayoutParams)viewHolder.imgVideo.getLayoutParams();
				// Centres the video icon vertically on the square. With a width of 1080 and an
				// icon height of 120, the top margin is 540 − 60 = 480.
				imgVid.topMargin = HeightCenter.DEVICE_WIDTH / 2 - (imgVid.height / 2); 				
				
				viewHolder.imgComtProfile = (SimpleDraweeView) rowView.findViewById(R.id.imgComtProfile);
				viewHolder.lblProfileName = (TextView) rowView.findViewById(R.id.lblProfileName);
				viewHolder.lblComment = (TextView) rowView.findViewById(R.id.lblComment);
				viewHolder.rlComment = (RelativeLayout) rowView.findViewById(R.id.rlComment);
				
				rowView.setTag(viewHolder);
			}
			
			final ViewHolder holder = (ViewHolder)rowView.getTag();
			
			//hide tag layer
			holder.mainWrapper.setVisibility(View.INVISIBLE);
			
			try{
				final JSONObject node = (JSONObject)getItem(position);
				String pType = node.getString("PhotoType");
				
				// The video icon is made invisible rather than gone, so the row layout stays the
				// same for photos.
				if (pType.equals(General.PhotoTypeVideo))
					holder.imgVideo.setVisibility(View.VISIBLE);
				else
				   holder.imgVideo.setVisibility(View.INVISIBLE);
				
				String bbName= node.getString("BBName");
							
				holder.lblBabyName.setText(Html.fromHtml(bbName));
								
				// Counts are parsed from strings. Zero or less shows just the label, otherwise the
				// count, the label and the plural suffix that General.GetS gives for the count and
				// language.
				int loveCount = Integer.parseInt(node.getString("PhotoLoveCount"));		
				int commentCount = Integer.parseInt(node.getString("PhotoCommentCount"));
				
				if(loveCount<=0)
					holder.txtLoveCount.setText(getResources().getString(R.string.Like));
				else
					holder.txtLoveCount.setText(loveCount + " " +getResources().getString(R.string.Like)+""+General.GetS(loveCount,SessionCenter.getLanguageCode(c)));
				
				if(commentCount<=0)
					holder.txtCommentCount.setText(getResources().getString(R.string.Comment));
				else
					holder.txtCommentCount.setText(commentCount + " " +getResources().getString(R.string.Comment)+""+General.GetS(commentCount,SessionCenter.getLanguageCode(c)));
				
				if(node.getString("PhotoDesc").equals("")){
					holder.linearlayoutImgCaption.setVisibility(View.GONE);
				}else{
					holder.linearlayoutImgCaption.setVisibility(View.VISIBLE);
					
					String photoDesc = node.getString("PhotoDesc").toString();
					// Html.fromHtml treats plain newlines as spaces, so they are turned into line
					// breaks first.
					photoDesc = photoDesc.replace("\n", "<br/>");
					holder.txtImgCaption.setText(Html.fromHtml(photoDesc));
				}
				
				holder.lblBabyDate.setText(node.getString("BBAgeStr"));
				
				// Falls back to the bundled baby avatar when the transformed profile path is not a
				// valid URL.
				String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
				if (URLUtil.isValidUrl(pImageURL))
					holder.imgBaby.setImageURI(Uri.parse(pImageURL));
				else 
					holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
				
				String pCover1 = node.getString("PhotoPath");

				// The shared builder gets the same three settings on every call and builds a new
				// hierarchy for each row.
				GenericDraweeHierarchy hierarchy = builder
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
					.setPlaceholderImage(c.getResources().getDrawable(R.color.transparent))
					.setProgressBarImage(new CircleBarDrawable())
					.build();
				holder.imgCover1.setHierarchy(hierarchy);

				if (!pCover1.isEmpty()) {
					holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(pCover1, IMAGE_SIZE, -1)));
				}

				// The commenter picture is reset first, so a recycled row does not keep another
				// item's commenter picture when this item has no picture path.
				holder.imgComtProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				
				// The click handlers read the position from these tags instead of capturing it, so
				// a recycled row acts on the item it now shows.
				holder.imgBaby.setTag(position);
				holder.imgBaby.setOnClickListener(openBBInfor);
				holder.lblBabyName.setTag(position);
				holder.lblBabyName.setOnClickListener(openBBInfor);
				holder.btnImgLove.setTag(position);
				holder.btnImgComment.setTag(position);
				holder.txtLoveCount.setTag(position);
				holder.txtCommentCount.setTag(position);
				holder.btnOthers.setTag(position);
				
				// The latest-comment strip appears only when the row has a commenter name. Its
				// text is decoded as HTML twice.
				if(!node.getString("LastCmtMemName").isEmpty())
				{
					holder.rlComment.setVisibility(View.VISIBLE);
					holder.lblComment.setText(Html.fromHtml(Html.fromHtml(node.getString("LastCmtText")).toString()));
					holder.lblProfileName.setText(node.getString("LastCmtMemName")); 

					if(!node.getString("LastCmtMemPhotoPath").isEmpty()){
						holder.imgComtProfile.setImageURI(Uri.parse(General.imageProfileTransformation(node.getString("LastCmtMemPhotoPath"))));
					}
				}
				else
				{
					holder.rlComment.setVisibility(View.GONE);
				}
				
				holder.rlComment.setTag(position);
			
				holder.rlComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = Integer.parseInt(v.getTag().toString());
						CommentDialog(position);
					   }
					});
				
				if (node.getString("Loved").equals("1"))
					holder.btnImgLove.setImageDrawable(getResources().getDrawable(R.drawable.liked));
				else 
					holder.btnImgLove.setImageDrawable(getResources().getDrawable(R.drawable.likes));
				
				// The tag layer holds the position and the cover holds the tag layer, so the tap
				// handlers reach the position through cover, then layer.
				holder.mainWrapper.setTag(Integer.valueOf(position));
				
				screen_Clear(holder.mainWrapper);

				holder.imgCover1.setTag(holder.mainWrapper);
				
				holder.imgCover1.setOnSingleTapListener(new DoubleClickImageView.OnSingleTapListener(){
		            // A video opens the player with its link and cover path. A photo toggles its
		            // tag layer.
		            @Override
		            public void onSingleTap(View v) {
		            	View wrapper = (View)v.getTag();
		            	
		            	int position = Integer.parseInt(wrapper.getTag().toString());

		            	try {
							JSONObject node = mAdapter.data.getJSONObject(position);
							
							if(node.getString("PhotoType").equals(General.PhotoTypeVideo)){
								String videoLink = node.getString("VideoLink");
								Intent videoIntent = new Intent(getActivity().getApplicationContext(), VideoPlayActivity.class);
								videoIntent.putExtra("video_link", videoLink);
								videoIntent.putExtra("cover_img", node.getString("PhotoPath"));
				                startActivity(videoIntent); 
							}else{
								if(wrapper.getVisibility() == View.VISIBLE )
										wrapper.setVisibility(View.INVISIBLE);
									else
										wrapper.setVisibility(View.VISIBLE);
							}
							
		            	} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        });
				
				// A double tap calls lovePhoto with toggle mode off.
				holder.imgCover1.setOnDoubleTapListener(new DoubleClickImageView.OnDoubleTapListener(){
		            @Override
		            public void onDoubleTap(final View v) {
		            	FrameLayout main = (FrameLayout)v.getTag();
		            	int position = Integer.parseInt(main.getTag().toString());
		                lovePhoto(position,false);
		            }
		        });
				
				// followed
				holder.btnFollow.setTag(position);
				// "1" shows the filled green "following" style. Any other value shows the outlined
				// style for following.
				if (node.getString("Followed").equals("1")) {
					holder.lblFollow.setText(getResources().getString(R.string.Text_lblInvite));
					holder.lblFollow.setTextColor(getResources().getColor(R.color.White));
					holder.imgPlus.setImageResource(R.drawable.ic_tick);
					holder.imgPlus.setColorFilter(getResources().getColor(R.color.White));
					holder.btnFollow.setBackgroundResource(R.drawable.btn_round_green);
				}
				else {
					holder.lblFollow.setText(getResources().getString(R.string.Text_lblInvite1));
					holder.imgPlus.setImageResource(R.drawable.ic_plus_white);
					holder.lblFollow.setTextColor(getResources().getColor(R.color.GreenMedium));
					holder.imgPlus.setColorFilter(getResources().getColor(R.color.GreenMedium));
					holder.btnFollow.setBackgroundResource(R.drawable.btn_round_trans_green);
				}
				
				holder.btnFollow.setOnClickListener(followClick);
				holder.btnOthers.setOnClickListener(new View.OnClickListener() {
			        // Builds the overflow menu for the tapped row. Share (id 3) is always first,
			        // then notification on or off (id 2) for NotifOn "0" or "1" and nothing for
			        // other values. Then either edit caption (5) and delete (4) when canDelete is
			        // "1", or report (1). A row without canDelete counts as not deletable.
			        @Override
			        public void onClick(View view) {

			        	try {
							
							final int position = Integer.parseInt(view.getTag().toString());
							
							JSONObject node = (JSONObject) mAdapter.getItem(position);
							
							// These fields are set when the menu opens, so the notification and
							// delete choices act on this row's photo.
							photoID = node.getString("PhotoID");
							notifyOn = node.getString("NotifOn");
							String photoType = node.getString("PhotoType");
							
							final JSONObject nodeTemp = node;
							
							boolean flag_Delete = false;
							
							try{
								final String canDelete = node.getString("canDelete");
								if(canDelete != null && canDelete.equals("1"))
									flag_Delete = true;
							}catch(Exception ex){}
							
							JSONArray selection = new JSONArray();
							JSONObject Oject = new JSONObject();
							
							try {
								
								Oject = new JSONObject();
								Oject.put("menu_icon", R.drawable.share);
								Oject.put("menu_id", "3");
								Oject.put("menu_name", getActivity().getResources().getString(R.string.Share_External));
								
								selection.put(Oject);
								
								if (notifyOn.equals("0")) {
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.setting_notification);
									Oject.put("menu_id", "2"); 
									Oject.put("menu_name", getActivity().getResources().getString(R.string.Notification_On));
									
									selection.put(Oject);
								}
								else if (notifyOn.equals("1")) {
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.setting_notification);
									Oject.put("menu_id", "2");
									Oject.put("menu_name", getActivity().getResources().getString(R.string.Notification_Off));
									selection.put(Oject);
								}
								
								if (flag_Delete)
								{
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.edit);
									Oject.put("menu_id", "5");
									Oject.put("menu_name", getActivity().getResources().getString(R.string.Menu_Item_EditCaption));
									
									selection.put(Oject);
									String menuDeleteStr;
									if (photoType.equals(General.PhotoTypeVideo)){
										 menuDeleteStr = getActivity().getResources().getString(R.string.Menu_Item_Delete_Video);
									}
									else{
										 menuDeleteStr = getActivity().getResources().getString(R.string.Menu_Item_Delete_Photo);
									}
									
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.delete);
									Oject.put("menu_id", "4");
									Oject.put("menu_name", menuDeleteStr);
									
									selection.put(Oject);
								}
								else
								{
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.report_appropriate);
									Oject.put("menu_id", "1");
									Oject.put("menu_name", getActivity().getResources().getString(R.string.Report));
									
									selection.put(Oject);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}	
							
							final GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
							menuDialog.menulist = selection;
							menuDialog.show(getActivity().getSupportFragmentManager(), "");
							
							menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
								@Override
								public void onDialogSelect(String menuID) {
									
									if(menuID.equals("1")){
										ReportDialogFragment reportDialog = new ReportDialogFragment();
										reportDialog.c = c;
										reportDialog.bbData = nodeTemp;
										reportDialog.show(getChildFragmentManager(), "");
									}
									else if(menuID.equals("2")){
										NotificationSetting(position);
									}
									else if(menuID.equals("3")){
										//share
										try {
											//show dialog list
											GenMenuShareFragment menuDialog = new GenMenuShareFragment();
											JSONObject obj = mAdapter.data.getJSONObject(position);
											String originalPhotoPath = obj.getString("PhotoPath");
											// Kept in a field as well as passed to the share
											// dialog.
											sharePhotoID = obj.getString("PhotoID");
											menuDialog.originalPhotoPath = originalPhotoPath;
											menuDialog.sharePhotoID = sharePhotoID;
											menuDialog.show(getActivity().getSupportFragmentManager(), "");
																								
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
                                    else if(menuID.equals("4")){
										// The confirm callback reads photoToDelete, so it is set
										// before the confirmation opens.
										photoToDelete = photoID;
										askDelete();
									}
									else if(menuID.equals("5")){
										EditCaptionClick(position);
									}
								}
							});
							
			        	}
			        	catch ( Exception ex)
			        	{
			        		ex.printStackTrace();
			        	}
			        }
			    });
				
				
				holder.btnImgLove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

							int position = Integer.parseInt(v.getTag().toString());
							lovePhoto(position,true);
					   }
					});
				
				holder.txtLoveCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int position = Integer.parseInt(v.getTag().toString());
							LoveDialog(position);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					   }
					});
				
				holder.btnImgComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

							int position = Integer.parseInt(v.getTag().toString());
							CommentDialog(position);
							
					   }
					});
				
				holder.txtCommentCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

							int position = Integer.parseInt(v.getTag().toString());
							CommentDialog(position);
							
					   }
					});
				
				// A focusable child in a ListView row takes focus and row clicks away from the
				// row, so the buttons are made non-focusable.
				holder.btnImgLove.setFocusable(false);
				holder.btnImgComment.setFocusable(false);
				holder.btnOthers.setFocusable(false);
				holder.imgBaby.setFocusable(false);
				holder.lblBabyName.setFocusable(false);
				holder.txtLoveCount.setFocusable(false);
				holder.txtCommentCount.setFocusable(false);
				
				try {
	
					// A row without tag_param makes getString throw, and the catch below asks the
					// server. Splitting with -1 keeps empty parts: "a|b|" gives "a", "b" and "",
					// and screen_AddTag skips the empty part because it parses to no fields.
					String tag_param = node.getString("tag_param");
					String[] allParam = tag_param.split("\\|", -1);
					for (int i = 0; i < allParam.length; i++) {
						screen_AddTag(holder.mainWrapper, allParam[i]);
					}
	
				}
				catch (Exception ex) {
					// tags not loaded yet for this photo
					getTagByPhotoID(node.getString("PhotoID"));
				}
	
			}catch(Exception ex){
				ex.printStackTrace();
				// On any bind error the row is shown as an empty view.
				rowView = new View(context);
			}
			return rowView;
        }
        
        public void lovePhoto(final int position, boolean toggleMode) {
        	// Works out the new love bit and sends it. Any Loved other than "0" becomes "0", and
        	// toggle mode off forces "1". Loved "0" with a count of 7 becomes "1" and 8. A double
        	// tap on a photo already loved sends "1" again and keeps 7.
        	try {
        		JSONObject node = (JSONObject) getItem(position);
        		String memid = SessionCenter.getMemID(getActivity());
        		String appkey = SessionCenter.getAppKey(getActivity());
        		String mac = SessionCenter.getMAC(getActivity());
        		String ip = SessionCenter.getPublicIP(getActivity());
        		String lang = SessionCenter.getLanguageCode(getActivity());
        		String pLat = GPSCenter.getLatitude(getActivity()) + "";
        		String pLong = GPSCenter.getLongitude(getActivity()) + "";
        		String loveBit = node.getString("Loved");
        		node.getString("BBID");
        		final String photoID = node.getString("PhotoID");
        		
        		if (loveBit.equals("0"))
        			loveBit = "1";
        		else
        			loveBit = "0";
        		
        		// a double tap always loves
        		if (!toggleMode)
        			loveBit = "1";
        		
        		final String loveBit2 = loveBit;
        		APICaller.App_VacBaby_Love(mac, appkey, photoID, loveBit, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
        			
        			// The row changes before the server answers: the bit is set and, when it changes,
        			// the count goes up or down by one. PhotoLoveCount is stored as a number here. getView reads
        			// it back through getString and parseInt, which also accepts it.
        			@Override
        			public void onStart() {
        				super.onStart();
        				// update the row before the server answers
        				try {
        					JSONObject node1 = (JSONObject) getItem(position);
        					int previousLoveCount = Integer.parseInt(node1.getString("PhotoLoveCount"));
        					int newLoveCount = node1.getString("Loved").equals(loveBit2) ? previousLoveCount : (loveBit2.equals("1") ? previousLoveCount + 1 : previousLoveCount - 1);
        					node1.putOpt("Loved", loveBit2);
        					node1.putOpt("PhotoLoveCount", newLoveCount);
        					mAdapter.data.put(position, node1);
        					mAdapter.notifyDataSetChanged();
        				}
        				catch (Exception e) {
        				}
        			}
        			
        			@Override
        			public void onFailure(Throwable throwable, String error) {
        				// keep the love for a later offline sync
        				try {
        					// The optimistic change from onStart stays in place, and the bit is
        					// stored with the current time for sending later.
        					DatabaseHandler db = new DatabaseHandler(c);
        					if (db != null) {
        						Calendar calendar = Calendar.getInstance();
        						String strDate = DATE_FORMAT_DB.format(calendar.getTime());
        						db.insertOfflineLoveBitEntry(photoID, General.LovePublic, strDate, loveBit2);
        					}
        				}
        				catch (Exception e) {
        				}
        			}
        			
        			@Override
        			public void onSuccess(String response) {
        				try {
        					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
        					if (json_Response.length() > 0) {
        						String result = json_Response.getJSONObject(0).getString("result");
        						// A server error is shown as an alert. Any other reply sends a
        						// "Liked" event, whether the bit sent was 1 or 0.
        						if (APICaller.resultIsError(result)) {
        							String err = APICaller.trimError(result);
        							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
        						}
        						else {
        							tracker.send(new HitBuilders.EventBuilder()
        									.setCategory("Public Interaction")
        									.setAction("Liked")
        									.setLabel("Public Like")
        									.build());
        							logger.logEvent("Public Liked");
        						}
        					}
        				}
        				catch (Exception e) {
        					Log.d("alert", "no internet 10");
        				}
        			}
        		});
        	}
        	catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
		
    }
	
	/**
	 * The empty-content header view, its text and its panel. noContent is shown only when a fresh
	 * load returns no rows.
	 */
	View noContentView;
	TextView txt1;
	LinearLayout llQuestion;
	LinearLayout llPhoto;
	LinearLayout noContent;
	LinearLayout llBottomAction;

	
	private void askDelete() {
		// Deletes whatever photoToDelete holds when the user confirms.
		CustomConfirm cc = new CustomConfirm(getActivity(), getResources().getString(R.string.CustomDialog_Sure_Delete));
		cc.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
			@Override
			public void onDialogConfirmClick(String resultTxt) {
				deletePhoto(photoToDelete);
			}
		});
		cc.show();
	}
	
	String photoToDelete = "-1";
	
    private void deletePhoto(String photoID) {
		// Nothing is sent when the app key is empty. A successful delete reloads the list from
		// page 1 rather than removing the row locally.
		try {
			final String memid = SessionCenter.getMemID(getActivity().getApplicationContext());
			final String appkey = SessionCenter.getAppKey(getActivity().getApplicationContext());
			final String mac = SessionCenter.getMAC(getActivity().getApplicationContext());
			final String ip = SessionCenter.getPublicIP(getActivity().getApplicationContext());
			String lang = SessionCenter.getLanguageCode(getActivity().getApplicationContext());

			String pLat = GPSCenter.getLatitude(getActivity().getApplicationContext()) + "";
			String pLong = GPSCenter.getLongitude(getActivity().getApplicationContext()) + "";
			
			if (appkey.length() > 0) {
				APICaller.App_Photo_Delete(mac, appkey, photoID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable throwable, String error) {
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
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
								}
								else {
									refreshListView();
								}
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Follow Update
	private void UpdateFollow(String followBit, String bbID, Integer position) {
		// Sends the opposite of the row's current follow bit. On a non-error reply it logs a
		// follow or unfollow event and writes the new bit into the tapped row only. Network
		// failures and parse errors show the generic alert.
		String memid = SessionCenter.getMemID(getActivity());
		String appkey = SessionCenter.getAppKey(getActivity());
		String mac = SessionCenter.getMAC(getActivity());
		String ip = SessionCenter.getPublicIP(getActivity());
		String lang = SessionCenter.getLanguageCode(getActivity());
		String pLat = GPSCenter.getLatitude(getActivity()) + "";
		String pLong = GPSCenter.getLongitude(getActivity()) + "";
		
		// "0" becomes "1". Any other value, including "1", becomes "0".
		final String followBit2 = followBit.equals("0") ? "1" : "0";
		
	    APICaller.App_VacBaby_Follow(mac, appkey, bbID, followBit2, "", memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String error) {
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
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
						}
						else {
							String EventName = "";
							String EventCategory = "";
							String EventLebel = "";
							Map<String, String> values = new HashMap<String, String>();
							
							if (followBit2.equals("1")) {
								EventName = "Followed Baby";
								EventCategory = "Public Interaction";
								EventLebel = "Baby Follow";
								
								tracker.send(new HitBuilders.EventBuilder()
				                .setCategory(EventCategory)
				                .setAction(EventName)
				                .setLabel(EventLebel)
				                .build());
								logger.logEvent("Baby Followed");
								values.put("Interaction Type", "followed");
							}
							else {
								EventName = "Unfollowed Baby";
								EventCategory = "Public Interaction";
								EventLebel = "Baby Unfollow";
								
								tracker.send(new HitBuilders.EventBuilder()
				                .setCategory(EventCategory)
				                .setAction(EventName)
				                .setLabel(EventLebel)
				                .build());
								logger.logEvent("Baby Unfollowed");
								values.put("Interaction Type", "unfollowed");
							}
							
							// The row position given at click time indexes into the current data
							// array.
							mAdapter.data.getJSONObject(position).put("Followed", followBit2);
							
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				catch (Exception e) {
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
			}
		});
    }

	String PhotoID1 = "";
	String fileNameToSave = "";
	String sharePhotoID = "";
	String shareTarget = "";
	
    AdapterView.OnItemClickListener selectionReportListen = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        	
        	dialogReportSelection.dismiss();
			if(pos != 0){
				dialogReportSelection.dismiss();
			}
			
		}
	};  
	
    private void NotificationSetting(int position)
	{
		final int pos = position;
		
				String pgAddr = SessionCenter.getPublicIP(getActivity());
				String pMacAddr = SessionCenter.getMAC(getActivity());
				String pLangCode = SessionCenter.getLanguageCode(getActivity());
				String pLatitude = GPSCenter.getLatitude(getActivity()) + "";
				String pLongitude =  GPSCenter.getLongitude(getActivity()) + "";
				
				String pAppKey = SessionCenter.getAppKey(getActivity());
				String pMemID = SessionCenter.getMemID(getActivity());
				String pPhotoID = photoID;
				String pOnOff = "";
				if (notifyOn.equals("0"))
					pOnOff = "1";
				else if (notifyOn.equals("1"))
					pOnOff = "0";
		        final String pOnOff1 = pOnOff;	
		        Progress_Show(getActivity().getResources().getString(R.string.Update));
		        APICaller.Photo_NotifTrigger(pMacAddr, pAppKey, pPhotoID, pOnOff, pMemID, pLangCode,pLatitude,pLongitude,pgAddr, new AsyncHttpResponseHandler() {
		        	@Override
					public void onFailure(Throwable throwable, String responseStr) {
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), responseStr);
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
								}
								else {
									if (pOnOff1.equals("1")) {
										mAdapter.data.getJSONObject(pos).put("NotifOn", "1");
									}
									else if (pOnOff1.equals("0")) {
										mAdapter.data.getJSONObject(pos).put("NotifOn", "0");
									}
									Toast.makeText(getActivity(), getResources().getString(R.string.toast_NotifyUpdates), Toast.LENGTH_SHORT).show();
								}
								mAdapter.notifyDataSetChanged();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							Progress_Hide();
						}
					}
		        });
	}
	
    private void gotoBBProfile(String bbID) { 
    	
    	String memid = SessionCenter.getMemID(this.getActivity());
		String appkey = SessionCenter.getAppKey(this.getActivity());
		String mac = SessionCenter.getMAC(this.getActivity());
		String ip= SessionCenter.getPublicIP(this.getActivity()); 
		String lang = SessionCenter.getLanguageCode(this.getActivity());
		String pLat = GPSCenter.getLatitude(this.getActivity()) + "";
		String pLong = GPSCenter.getLongitude(this.getActivity()) + "";
		final String bbIDf = bbID;
		
		// an error result means no relationship, so the public profile is opened
		APICaller.VacBaby_RelationshipCheck(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(Throwable throwable, String error) {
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
							APICaller.trimError(result);	
							
							Intent newIntent = new Intent(getActivity(), BabyProfilePublicMainActivity.class);
							newIntent.putExtra("BBID", bbIDf);
							startActivity(newIntent);
							
						}
						else {
							Intent newIntent = new Intent(getActivity(), BabyProfileMainActivity.class);
							newIntent.putExtra("BBID", bbIDf);
							startActivity(newIntent);
						}
					}
				}
				catch (Exception e) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
			}
		});
    }

	private void EditCaptionClick(int position) {
		// Opens an edit dialog prefilled with the row's current caption, with empty button labels
		// and the story hint and title. Confirming sends the text to UpdateAlbumCaption with the
		// row's photo id and position.
		try {
			String captionText = mAdapter.data.getJSONObject(position).getString("PhotoDesc");
			String photoID = mAdapter.data.getJSONObject(position).getString("PhotoID");
			
			String editTextHint = getResources().getString(R.string.CustomDialog_WriteStory);
			String dialogTitle = getResources().getString(R.string.CustomDialog_WriteStory_Title);
			String btnCancelText = "";
			String btnSaveText = "";
			String editText = "";
			
			Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit_title);
			
			
			if (!captionText.isEmpty())
				editText = captionText;
			
			CustomEditDialog conf = new CustomEditDialog(getActivity(), "",editText, editTextHint,dialogTitle,btnCancelText,btnSaveText, dialogIcon1);
			conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
				@Override
				public void onDialogConfirmClick(String resultText) {
					UpdateAlbumCaption(resultText, photoID, position);
				}
			});
			
			conf.show();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void UpdateAlbumCaption(String txtCaption,String photoID, int position)
	{
		Progress_Show(getResources().getString(R.string.Update));	
		
		try{	 
			String memid = SessionCenter.getMemID(getActivity());
			String appkey = SessionCenter.getAppKey(getActivity());
			String mac = SessionCenter.getMAC(getActivity());
			String ip = SessionCenter.getPublicIP(getActivity());
			String lang = SessionCenter.getLanguageCode(getActivity());
			String pLat = GPSCenter.getLatitude(getActivity()) + "";
			String pLong = GPSCenter.getLongitude(getActivity()) + "";
			
			if (appkey.length() > 0) {
				APICaller.App_Photo_DescUpdate(mac, appkey, String.valueOf(photoID) , txtCaption, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
							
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
								}
								else {
									mAdapter.data.getJSONObject(position).put("PhotoDesc", txtCaption);
									mAdapter.notifyDataSetChanged();	
								}
							}	
							
							Progress_Hide();
						}
						catch (Exception ex) {
							ex.printStackTrace();
							Progress_Hide();
						}		
					}
				});
			}
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
