/*
 * Shows the signed-in member's notifications as a paged list loaded from the server. refreshData
 * asks for the current page with session and GPS values. On success it either replaces the adapter
 * (page 1) or appends the rows to the adapter's JSON array (later pages). The paging state (pages,
 * firstload, loadmore, requestSeq) is shared between the entry points that reset to page 1
 * (pull-to-refresh, refreshListView, refreshListViewOnSelect) and the scroll listener that moves
 * to the next page near the end of the list. Only the response to the latest request may change
 * that state. Tapping a row marks it read locally and on the server, then starts the intent built
 * from the row's action fields.
 */
package com.brirovan.firstsmile.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.widget.OnVerticalScrollDirectionListener;
import com.yalantis.pulltorefresh.library.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends BaseFragment {
	 
	private ListView listNotf;
	private NotfListAdapter mAdapter;
	private PullToRefreshView mPullToRefreshView;
	private Context c;
	/**
	 * Gates scroll-triggered paging. It is false while a request runs and after an empty page, and
	 * true again after a refresh or an accepted non-empty response.
	 */
	private boolean loadmore = true;
	/**
	 * True from a reset until the first accepted response. While true, scroll paging is ignored,
	 * and only then can an empty page 1 show the no-content header.
	 */
	boolean firstload = true;
	/**
	 * One-based page number sent to the server. A refresh resets it to 1, and the scroll listener
	 * raises it by one.
	 */
	private int pages = 1;
	/**
	 * Each request captures the incremented value. A callback whose captured value no longer
	 * matches belongs to an older request.
	 */
	private int requestSeq = 0;
	/**
	 * scrollToTop does nothing while this is true. It becomes false when scrolling leaves the top
	 * item, and true again after the delayed jump to position 0.
	 */
	private Boolean isAtTop = true;
	/**
	 * Set once scrollToTop's smooth scroll starts. The next idle scroll state consumes it.
	 */
	private Boolean backToTop = false;
	ProgressBar footerLoading;
	LinearLayout noContent;
	View noContentView;
	TextView txt1,txt2;
	ImageView Penguin;
	RelativeLayout chgColor;

	@Override
	public void onResume(){
		super.onResume();
		// Makes onCreateOptionsMenu run again, so the title and navigation mode are set again each
		// time the fragment resumes.
		getActivity().invalidateOptionsMenu();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// clear old menu entries
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		// Sets the notification title with standard navigation, replacing whatever mode the menu
		// of the previous screen used.
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setTitle(getResources().getString(R.string.Notification));
		getActivity().getActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	public static Fragment newInstance(Context parent_context) {
		NotificationsFragment myFragment = new NotificationsFragment();
		// c is set here, or from the activity in onCreateView after recreation. onCreateView and
		// refreshData read it, and the view falls back to the base layout if inflation with it fails.
		myFragment.c = parent_context;
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView;
		try{	
			if (c == null) {
				c = getActivity();
			}
			// If any step below throws, the catch returns the base class view instead, and no load
			// is started.
			rootView = inflater.inflate(R.layout.fragment_notifications,
					container, false);
			setHasOptionsMenu(true);
			listNotf = (ListView) rootView.findViewById(R.id.listNotf);
			
			// No Content
			noContentView = ((LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.no_content, null);
			txt1 = (TextView) noContentView.findViewById(R.id.txt1);
			Penguin=(ImageView)noContentView.findViewById(R.id.penguin);
			txt1.setText(getActivity().getResources()
					.getString(R.string.nocontent_notifications));
			noContent = (LinearLayout) noContentView
					.findViewById(R.id.nocontent1);
			// The no-content view stays in the list as a permanent header, so every adapter
			// position is shifted by one in ListView positions. It is hidden until page 1 comes
			// back empty.
			listNotf.addHeaderView(noContentView);
			noContent.setVisibility(View.GONE);
		
	
			
			// set footer view
			View footerView = ((LayoutInflater) getActivity()
					.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.footer_loading, null);
			footerLoading = (ProgressBar) footerView
					.findViewById(R.id.footerLoading);
			footerLoading.setVisibility(View.GONE);
			
			// The footer spinner is shown only while a request for page 2 or later is running.
			listNotf.addFooterView(footerView);

			getActivity().getActionBar().setTitle(
					getResources().getString(R.string.Notification));
			
			// Pull to Refresh
			mPullToRefreshView = (PullToRefreshView) rootView
					.findViewById(R.id.pull_to_refresh);
			mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Waits 350 ms and then resets to page 1. The refreshing indicator is cleared
					// by the response handlers, not here.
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
			
			// listview on scroll
			listNotf.setOnScrollListener(new OnVerticalScrollDirectionListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					if (scrollState == SCROLL_STATE_IDLE) {
						// Ends a scrollToTop: 500 ms after the smooth scroll settles, the list
						// jumps exactly to position 0 and is marked as at top.
						if(backToTop){
							backToTop = false;
							final AbsListView fview = view;
							Handler handler = new Handler();
							handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									fview.setSelection(0);
									isAtTop = true;
								}
							}, 500);
						}
					} 

				}

				 
				@Override
				public void onVerticalDirectionChanged(
						ListenerArgs args) {

					// Pull to refresh only when the list is scrolled to the top
					if(listNotf!=null && listNotf.getChildCount() > 0){
						if(!args.isTopItemReached())
							isAtTop = false;
						
						boolean firstItemVisible = (listNotf
								.getFirstVisiblePosition() == 0) ;
						
						boolean topOfFirstItemVisible = 
								(listNotf.getChildAt(0).getTop() == 0);
						
						boolean enable = ( firstItemVisible &&  topOfFirstItemVisible);

						mPullToRefreshView.setEnabled( enable );
					}
					
					
					if (! firstload) {
						
						// totalItemCount counts the header and footer too. With 20 rows the total
						// is 22. With threshold T, a load starts only when exactly 22 - T
						// positions end at the bottom of the screen, and only if loadmore is still
						// true.
						int lastItem = args.firstVisibleItem
								+ args.visibleItemCount;
						if (lastItem == args.totalItemCount
								- General.SETTINGS_IFINILOOP_THRESHOLD
								&& loadmore) {
							// The page is advanced before the request. A failed page steps it
							// back, so it is retried on the next scroll.
							pages = pages + 1;
							refreshData();
						}

					}
				}
				
			});

			
			// First load. It reads mPullToRefreshView and noContent, so it must come after both
			// are set.
			refreshListView();
		
		} catch (Exception ex) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
		}
		return rootView;
	}
	
	/**
	 * Posted to the list so it runs after pending layout. backToTop lets the idle handler finish
	 * the scroll with an exact selection.
	 */
	public void scrollToTop(){
		if(!isAtTop){
			listNotf.post(new Runnable() {
				@Override
				public void run() {
					listNotf.smoothScrollToPosition(0);
					backToTop = true;
				}
			});
		}
	}
	
	/**
	 * Shows the refreshing indicator at once and then reloads from page 1.
	 */
	public void refreshListView(){
		mPullToRefreshView.setRefreshing(true);
		
		pages = 1;
		firstload = true;
		loadmore = true;
		noContent.setVisibility(View.GONE);
		refreshData();
	}
	/**
	 * Same reset as refreshListView, but delayed by 1 second and without the indicator. Any
	 * exception in the delayed run is dropped.
	 */
	public void refreshListViewOnSelect() {
		Handler mHandler = new Handler();
		Runnable mRunnable = new Runnable() {
			public void run() {
				try {
					
					pages = 1;
					firstload = true;
					loadmore = true;
					noContent.setVisibility(View.GONE);			

					refreshData();
					
				} catch (Exception ex) {
				}
			}
		};
		mHandler.postDelayed(mRunnable, 1000);
	}
	private void NoInternetShow(){
		// Acts only while attached to a live activity and when General reports no network. It then
		// passes the message to the StoryzLineFragment found at R.id.mainact.
		if (isAdded() && getActivity() != null
				&& !getActivity().isFinishing()){
			if(!General.isNetworkStatusAvailable(getActivity().getApplicationContext())){
				StoryzLineFragment fragment = (StoryzLineFragment) getFragmentManager().findFragmentById(R.id.mainact);
				fragment.NoInternetShow();
			}
		}
	}
	
	/**
	 * Asks the StoryzLineFragment at R.id.mainact to clear its count at index 2. Each accepted
	 * successful response calls this.
	 */
	private void ClearTabCount(){
		StoryzLineFragment fragment = (StoryzLineFragment) getFragmentManager().findFragmentById(R.id.mainact);
		fragment.ClearTabCount(2);		
	}
	public void refreshData() {
		try {
			
			String memid = SessionCenter.getMemID(c);
			String appkey = SessionCenter.getAppKey(c);
			String mac = SessionCenter.getMAC(c);
			String lang = SessionCenter.getLanguageCode(c);		
			String pLat;
			String pLong;
			// Coordinates are turned into strings by concatenation before they are sent.
			pLat = "" + GPSCenter.getLatitude(c);
			pLong = "" + GPSCenter.getLongitude(c);
			
			// Blocks further paging while this request runs. A successful, non-empty response
			// turns it back on, and so does a failure of the latest request, which also steps
			// pages back so the page is asked for again.
			loadmore = false;
			// Captured by both callbacks to tell whether they answer the newest request.
			final int seq = ++requestSeq;
			
			noContent.setVisibility(View.GONE);
			// Page 1 relies on the pull-to-refresh indicator, so the footer spinner is shown only
			// when paging.
			if(pages>1){
				footerLoading.setVisibility(View.VISIBLE);
			}

			APICaller.App_MemberNotifListGet(mac, appkey, String.valueOf(pages), memid, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable throwable, String error) {
					// Only the latest request steps back. For example, if page 3 fails, pages
					// becomes 2 and loadmore becomes true, so the next threshold hit asks for page
					// 3 again. Indicators are hidden for any failure.
					if (seq == requestSeq) {
						if (pages > 1) pages--;
						loadmore = true;
					}
					mPullToRefreshView.setRefreshing(false);
					footerLoading.setVisibility(View.GONE);
					NoInternetShow();
				}

				@Override
				public void onSuccess(String response) {
					
					// Read before any work, because getActivity and getResources need an attached
					// fragment.
					boolean added = isAdded();
					try {
						// Skips all view and resource work once the fragment is detached, or when a
						// refresh has sent a newer request since. firstload and loadmore then stay
						// as they were.
						if(added && seq == requestSeq){
							ClearTabCount();
							loadmore = true;	
							mPullToRefreshView.setRefreshing(false);
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);					
							
							if (json_Response.length() > 0) {
								DatabaseHandler db = new DatabaseHandler(
										getActivity().getApplicationContext());
								
								// When the LoadIndicator flag equals 1, stores the NotifID of this
								// page's first row in the general settings table.
								if(LoadIndicator.upadteNotificationGet==1){
									db.updateGenSetings(General.DBGenTblNotification, json_Response.getJSONObject(0).getString("NotifID"), "");
								}
							
								// Page 1 replaces the adapter and drops any rows shown before.
								// Later pages append to the existing array that the adapter reads.
								if (pages == 1) {
									
									mAdapter = new NotfListAdapter(getActivity(),json_Response);
									listNotf.setBackgroundColor(getResources().getColor(R.color.White));
									listNotf.setAdapter(mAdapter);
									listNotf.setOnItemClickListener(mAdapter);

								} else {
									for (int i = 0; i < json_Response.length(); i++) {
										mAdapter.data.put(json_Response
												.getJSONObject(i));
										// Notifies once per appended row. The list redraws with
										// the rows added so far.
										mAdapter.notifyDataSetChanged();
									}
									footerLoading.setVisibility(View.GONE);
								}

							} else {
								// An empty page stops paging until a refresh turns loadmore back
								// on. An empty page 1 on first load sets an empty adapter, shows
								// the no-content header and makes the list background transparent.
								loadmore = false;
								if(pages == 1 && firstload)
								{
									// Show no more your notifications
									
									mAdapter = new NotfListAdapter(getActivity(),json_Response);
									noContent.setVisibility(View.VISIBLE);
									listNotf.setBackgroundColor(getResources().getColor(R.color.transparent));
									listNotf.setAdapter(mAdapter);
									listNotf.setOnItemClickListener(mAdapter);

								}
								footerLoading.setVisibility(View.GONE);
							}
							
							// Cleared only for accepted responses, so scroll paging can start
							// after the first one.
							firstload = false;
						}
						
					} catch (Exception ex) {
						// Any parse or view error hides both indicators and shows a generic alert.
						// Paging stays enabled if the response had already been accepted.
						ex.printStackTrace();
					
						footerLoading.setVisibility(View.GONE);
						mPullToRefreshView.setRefreshing(false);
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(
								R.string.ShowAlert));
					}
				}
			});

		} catch (Exception ex) {
			// Reached when reading the session or starting the call throws. Only the refreshing
			// indicator is cleared, and loadmore stays false until the next reset.
			ex.printStackTrace();
			mPullToRefreshView.setRefreshing(false);
		}

	}
	
	private void UpateRead(String noftID){

		String memid = SessionCenter.getMemID(getActivity().getApplicationContext());
		String appkey = SessionCenter.getAppKey(getActivity().getApplicationContext());
		String mac = SessionCenter.getMAC(getActivity().getApplicationContext());
		String ip = SessionCenter.getPublicIP(getActivity().getApplicationContext());
		String lang = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
		String pLat = "" + GPSCenter.getLatitude(getActivity().getApplicationContext());
		String pLong = "" + GPSCenter.getLongitude(getActivity().getApplicationContext());
	
		// Reports the notification as read. Failures are ignored, and an error result in the reply
		// is handed to APICaller.trimError.
		APICaller.App_MemberNotifReadUpdate(mac, appkey, noftID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String error) {}

			@Override
			public void onSuccess(String response) {

				try {

					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					if (json_Response.length() > 0) {
							String result = json_Response.getJSONObject(0).getString("result");
							if (APICaller.resultIsError(result)) {
								APICaller.trimError(result);
							}
					} 
					
				} catch (Exception ex) {
					ex.printStackTrace();
					
				}
			}

		});
		
	}

	 /**
	  * Reads rows from a JSONArray that the fragment appends to directly, and also handles row
	  * taps.
	  */
	 private final class NotfListAdapter extends BaseAdapter implements
	   AdapterView.OnItemClickListener {
	 
	  private final Context context;
      public JSONArray data;
	 
	  public NotfListAdapter(Context context, JSONArray values) {
	   this.context = context;
	   data = values;
	  }
	 
	  @Override
	  public int getCount() {
	   // Counts data rows only. ListView adds the header and footer around them.
	   return data.length();
	  }
	  @Override
	  public Object getItem(int position) {
	  
		  // Returns null when the position is out of range or the entry is not an object.
		  JSONObject object = null;
		try {
			object = data.getJSONObject(position);
		} catch (JSONException e) {
		}
	   return object;
	  }
	  @Override
	  public long getItemId(int position) {
	   // Every id is 0, and onItemClick does not use it.
	   return 0;
	  }
	  
	  @Override
	  public int getViewTypeCount(){
		  return 2;
	  }
	  
	  @Override
	  public int getItemViewType(int position){
		  // Type 0 only when AndMainPhotoPath is present and empty. A missing key or a null item
		  // throws inside the try and keeps type 1.
		  int Type = 1; // 0 = No Image , 1 = Image
		  try{
			  JSONObject object = (JSONObject) getItem(position);
			  String img = object.getString("AndMainPhotoPath");
			  if(img.isEmpty()){
				  Type = 0;
			  }
		  }catch(Exception ex){
		  }
		  return Type;
	  }
	  
	  @SuppressLint("NewApi")
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	   // 1. Create inflater 
		View rowView = convertView;
		 
		ViewHolder viewHolder;
		// getViewTypeCount returns 2, so ListView recycles only rows of the same type, and a
		// reused tagged row has the matching holder. Untagged rows are rebuilt.
		if (rowView == null || rowView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int Type = getItemViewType(position);
			
			if (Type == 0) {
				// Get the layout from xml
				rowView = inflater.inflate(R.layout.row_notifications_noimage,
						parent, false);

				// cache view fields into the holder
				viewHolder = new ViewHolder();
				viewHolder.lblNotfTitle = (TextView) rowView
						.findViewById(R.id.lblNotfTitle);
				viewHolder.lblNotfDate = (TextView) rowView.findViewById(R.id.lblNotfDate);
				viewHolder.rlRow = (RelativeLayout) rowView.findViewById(R.id.rlRow);

			    //No Clickable
			    viewHolder.lblNotfDate.setFocusable(false);
			    viewHolder.lblNotfTitle.setFocusable(false);

			   
			} else {
				// Get the layout from xml
				rowView = inflater.inflate(R.layout.row_notifications, parent,
						false);

				// cache view fields into the holder
				viewHolder = new ViewHolder();
				viewHolder.lblNotfTitle = (TextView) rowView
						.findViewById(R.id.lblNotfTitle);
				viewHolder.lblNotfDate = (TextView) rowView
						.findViewById(R.id.lblNotfDate);

				viewHolder.imgNotf = (SimpleDraweeView) rowView
						.findViewById(R.id.imgNotf);
				viewHolder.rlRow = (RelativeLayout) rowView.findViewById(R.id.rlRow);
				viewHolder.imgPlayIcon = (ImageView)rowView.findViewById(R.id.imgPlayIcon);
			    //No Clickable
				viewHolder.lblNotfDate.setFocusable(false);
				viewHolder.lblNotfTitle.setFocusable(false);
				viewHolder.imgNotf.setFocusable(false);

			}
			
			
			// save the holder in the row view
			rowView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) rowView.getTag();
		try{
		JSONObject node = (JSONObject) getItem(position);
				// Parsing twice turns escaped markup into real markup. "&lt;b&gt;hi&lt;/b&gt;"
				// first becomes the plain text "<b>hi</b>", because concatenation keeps only the
				// text, and the second parse renders it bold.
				viewHolder.lblNotfTitle.setText(Html.fromHtml(""
						+ Html.fromHtml(node.getString("NtfText"))));
				viewHolder.lblNotfDate.setText(General
						.ServerDateToUserViewDate(node.getString("NtfDate")));

				String pImageURL = node.getString("AndMainPhotoPath");
				int sdk = Build.VERSION.SDK_INT;
				
				// ReadStatus "0" selects the unread selector, and any other value selects the
				// normal one. setBackground exists only from Jelly Bean, so older versions use
				// setBackgroundDrawable.
				if(node.getString("ReadStatus").equals("0")){
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						viewHolder.rlRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_notification_unread));
					} else {
						viewHolder.rlRow.setBackground(getResources().getDrawable(R.drawable.list_selector_notification_unread));
					}
				}else{
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						viewHolder.rlRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector));
					} else {
						viewHolder.rlRow.setBackground(getResources().getDrawable(R.drawable.list_selector));
					}
				}
				
				
				
				// Only image rows have imgNotf and imgPlayIcon. The play icon shows when the photo
				// type equals General.PhotoTypeVideo.
				if(getItemViewType(position) == 1){
					String photoType = node.getString("AndMainPhotoType");
					viewHolder.imgPlayIcon.setVisibility(photoType.equals(General.PhotoTypeVideo)?View.VISIBLE:View.GONE);
					// Full http or https URLs are used as they are. Other paths go through
					// SkyzImage.ImageTransformation with the arguments 150 and -1.
					if(pImageURL.indexOf("http:")>=0 || pImageURL.indexOf("https:")>=0){
						//No need use photo size
						viewHolder.imgNotf.setImageURI(Uri.parse(pImageURL));
					}else{
						viewHolder.imgNotf.setImageURI(Uri.parse(SkyzImage.ImageTransformation(pImageURL, 150, -1)));
					}
					
				}
				
		}catch(Exception ex){
			ex.printStackTrace();
			// A row missing a key is replaced by an empty untagged View, which the check above
			// will not reuse.
			rowView = new View(context);
		}
		
	
	   return rowView;
	  }
	 
	 @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  	
		try{
		  
			try{
				// the list has a header view, so shift the position by one
				int position1 = position -1;
				// Tapping the header (position 0 gives -1) or the footer throws here, and the
				// inner catch absorbs it, so nothing is marked or opened. Tapping the first row,
				// position 1, reads index 0.
				mAdapter.data.getJSONObject(position1);
				// Marked read locally before the server call, so the notify below redraws the row
				// with the read background whatever the server answers.
				mAdapter.data.getJSONObject(position1).put("ReadStatus", "1");
				String noftID = mAdapter.data.getJSONObject(position1).getString("NotifID");
				
				// Update to server
				UpateRead(noftID);
				
				mAdapter.notifyDataSetChanged();
				
				String mainParam = mAdapter.data.getJSONObject(position1).getString("AndMainParam");
				String mainAction = mAdapter.data.getJSONObject(position1).getString("AndMainActionID");
				String ExtraParam1 = mAdapter.data.getJSONObject(position1).getString("ExtraParam1");
				String ExtraParam2 = mAdapter.data.getJSONObject(position1).getString("ExtraParam2");
				String ExtraParam3 = mAdapter.data.getJSONObject(position1).getString("ExtraParam3");
			
				 // Goto
		        Intent newIntent = General.Notification_Goto(context, mainAction,mainParam ,ExtraParam1,ExtraParam2,ExtraParam3);
		        // General.Notification_Goto may return null, and then the tap only marks the row
		        // read.
		        if(newIntent != null){
		        	startActivity(newIntent);
		        }

			}catch(Exception ex){
				ex.printStackTrace();
			}
		
  
		}catch(Exception ex){
			ex.printStackTrace();
		}
	  }
	 }
	 
	  /**
	   * imgNotf and imgPlayIcon are filled only for image rows, and stay null in holders made for
	   * rows without an image.
	   */
	  static class ViewHolder {
		    public TextView lblNotfTitle;
		    public TextView lblNotfDate;
		    public SimpleDraweeView imgNotf;
		    public ImageView imgPlayIcon;
		    public RelativeLayout rlRow;
	 } 

	
	}
