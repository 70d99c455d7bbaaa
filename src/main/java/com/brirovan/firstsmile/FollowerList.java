/*
 * Shows the babies the signed-in member follows, lets the member unfollow one after confirming,
 * and opens a baby's profile when its row is tapped. onCreate adds a hidden "no content" header to
 * the list and calls LoadData, which fetches the followed list and wraps the parsed JSONArray in a
 * FollowerListAdapter kept in uAdapter. The adapter draws the rows, sends row taps to BBProfileGo,
 * and sends Follow-button taps to a confirm dialog that leads to UpdateFollow. The button handler
 * and UpdateFollow both read and replace uAdapter.data, so they depend on LoadData having
 * succeeded first. Each network call shows the progress dialog first and hides it in every
 * callback path.
 */
package com.brirovan.firstsmile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowerList extends  BaseFragmentActivity{

	
	 /**
	  * Holds the no-content header view plus one row per followed baby.
	  */
	 ListView listFollower;
	
	 FollowerListAdapter aTag;	
	 /**
	  * The adapter attached to the list; its data array is the list state that unfollowing edits.
	  */
	 FollowerListAdapter uAdapter;		
		TextView lblEmptyRelList;
		RelativeLayout rlAddRel;
		JSONArray FollowList;
		public String mybabies;
	
	ProgressDialog pdLoad;
	
	//google analytics
	private Tracker tracker;
	List<String> countryIDList;
	private Context c;

	private ProgressBar pbLoading;
	
	/**
	 * Sends a screen view on every resume, so coming back to this screen counts as a new view;
	 * tracker is created in onCreate, which runs before the first onResume.
	 */
	@Override
	protected void onResume() {
	    super.onResume();

	    tracker.setScreenName("Baby Follower List");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	//facebook app events
	AppEventsLogger logger;
	
	/**
	 * noContent and txt1 live inside noContentView, which becomes the list header.
	 */
	LinearLayout noContent;
	TextView txt1;
	TextView txt2;
	View noContentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follower_list);
		getActionBar();
		getActionBar().setTitle(getResources().getString(R.string.Follow_babies));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		listFollower = (ListView) findViewById(R.id.listFollower);
		
		//google analytics
		tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
		
		//facebook app events
		logger = AppEventsLogger.newLogger(this);
		
		  // The empty-state view is inflated without a parent and added as a header, so it scrolls
		  // with the list and shifts list positions by one (see onItemClick). It starts GONE and
		  // LoadData shows it only when the response has no rows.
		  noContentView = ((LayoutInflater) 
					getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		            .inflate(R.layout.no_content, null);
				    noContent = (LinearLayout) noContentView.findViewById(R.id.nocontent1);
				    txt1 = (TextView) noContentView.findViewById(R.id.txt1);
				    txt1.setText(getResources().getString(R.string.nocontent_followbabies));
				    
				    // The header is added before LoadData calls setAdapter; older Android versions
				    // require headers to be added before an adapter is set.
				    listFollower.addHeaderView(noContentView);
				    noContent.setVisibility(View.GONE);
					 
		LoadData();
	}
	
	/**
	 * Returns true without inflating anything, so the action bar gets an empty menu and only the
	 * home button does anything.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
	        // The up button acts like back, returning to whichever screen opened this one.
	        case android.R.id.home:
	            // app icon in action bar clicked; goto parent activity.
	        	onBackPressed();
	        	result = true;
	            break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
		return result;
	}

/**
 * Fetches the followed babies with the application context and builds a fresh adapter from the
 * reply. On failure it only hides the progress dialog, so the list keeps whatever adapter it had,
 * which is none on first load. Any parse error shows the generic error alert.
 */
private void LoadData(){
	Progress_Show(getResources().getString(R.string.Loading));
	APICaller.VacBaby_ListFollowedGet(this.getApplicationContext(), new AsyncHttpResponseHandler() {
		@Override
	    public void onFailure(Throwable arg0, String s) {
			Progress_Hide();
	    }
		@Override
		public void onSuccess(String response) {
			try
			{
				// Each row is expected to carry BBID, BBName, BBAge and BBPhotoPath, which getView
				// and the click handlers read.
				JSONArray json_Response = APICaller.XMLtoJsonArray(response);
				uAdapter = new FollowerListAdapter(FollowerList.this.getApplicationContext(), json_Response);
			
				// With rows, the header stays hidden and the list gets a white background. With
				// zero rows the empty adapter is still set, so later code finds a non-null
				// uAdapter, and the header message shows over a transparent background.
				if(json_Response.length() > 0){
					noContent.setVisibility(View.GONE);
					listFollower.setAdapter(uAdapter);
					listFollower.setBackgroundColor(getResources().getColor(R.color.White));
					listFollower.setOnItemClickListener(uAdapter);
				}
				else{
					listFollower.setAdapter(uAdapter);
					noContent.setVisibility(View.VISIBLE);
					listFollower.setBackgroundColor(getResources().getColor(R.color.transparent));
					listFollower.setOnItemClickListener(uAdapter);
				}
				
				Progress_Hide();
			}catch(Exception ex){
				ex.printStackTrace();
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
			}
		}	
	});
}
	
	/**
	 * Every error on this screen is shown through here as a CustomAlert tied to this activity.
	 */
	@Override
	protected void showAlert(String title, String msg) {
		CustomAlert cdd = new CustomAlert(FollowerList.this, title, msg);
		cdd.show();
		
	}

/**
 * Adapter and row-click listener over a JSONArray of followed babies. UpdateFollow replaces data
 * with a new array rather than editing it in place.
 */
private final class FollowerListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private final Context context;
	private JSONArray data;
	public FollowerListAdapter(Context context, JSONArray values){		
		this.context = context;
		this.data = values;
	}
	
	@Override
	public int getCount() {
		// Counts only data rows; the ListView adds the header on top of this count.
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when position holds no JSONObject. For example, a header tap reaches here
		// as -1 from onItemClick; callers then fail inside their own try blocks and the tap does
		// nothing.
		JSONObject object = null;
		try{
			object = data.getJSONObject(position);
		}catch(JSONException e){	}
		return object;
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0; the clicks find rows by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		// A holder is built only for a view without one; a recycled row keeps its holder in its
		// tag, which skips the findViewById calls.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_followerlist, parent, false);
						
			holder = new ViewHolder();
			holder.lblBabyAges = (TextView)convertView.findViewById(R.id.lblBabyAges);
			holder.lblBabyName = (TextView)convertView.findViewById(R.id.lblBabyName);
			holder.btnFollow = (RelativeLayout) convertView.findViewById(R.id.btnFollow);
			holder.imgBB = (SimpleDraweeView)convertView.findViewById(R.id.imgBaby);
			holder.imgPlus = (ImageView) convertView.findViewById(R.id.imgPlus);
			holder.lblFollow = (TextView)convertView.findViewById(R.id.lblFollow);
			convertView.setTag(holder);
		}			
		else {
            holder = (ViewHolder) convertView.getTag();
        }
		try
		{
			JSONObject node = (JSONObject)getItem(position);
			
			holder.lblBabyAges.setText(node.getString("BBAge")); 
			// BBName may contain HTML entities; Html.fromHtml decodes them and toString drops
			// styling, so the name shows as plain text.
			holder.lblBabyName.setText(Html.fromHtml(node.getString("BBName")).toString());
			String pImageURL = node.getString("BBPhotoPath");
			
			// Stores the data position on the button so followClick can find the row. The ListView
			// passes getView positions that already exclude the header, unlike the positions
			// passed to onItemClick.
			holder.btnFollow.setTag(position);
			// Every row gets the same green "followed" look with a tick, because every listed baby
			// is already followed; pressing the button starts an unfollow.
			holder.lblFollow.setText(getResources().getString(R.string.Text_lblInvite));
			holder.lblFollow.setTextColor(getResources().getColor(R.color.White));
			holder.imgPlus.setImageResource(R.drawable.ic_tick);
	        holder.imgPlus.setColorFilter(getResources().getColor(R.color.White));
	        holder.btnFollow.setBackgroundResource(R.drawable.btn_round_green);
			holder.btnFollow.setOnClickListener(followClick);
			
			pImageURL = General.imageProfileTransformation(pImageURL);
			
			// An empty transformed path falls back to the bundled default baby avatar, turned into
			// a URI that Fresco can load.
			if(pImageURL.length() > 0)
				holder.imgBB.setImageURI(Uri.parse(pImageURL));
			else
				holder.imgBB.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A row with a missing key gets a bare View with no holder tag; if that view is
			// recycled, the null-tag check above builds a proper row again.
			convertView = new View(this.context);
		}
		return convertView;
	}
	
	View.OnClickListener followClick = new View.OnClickListener(){
	    public void onClick(final View v) {	    	
	    	try{
	    		// Reads the position that getView stored on the button and looks it up in
	    		// uAdapter.data, which is the current array even after earlier unfollows replaced
	    		// it.
	    		final int position = Integer.parseInt(v.getTag().toString());
	    		JSONObject obj = uAdapter.data.getJSONObject(position);
	    		final String bbName = obj.getString("BBName"); 
	    		final String bbID = obj.getString("BBID");
	    		
	    		if("1".equals("1"))
				{
					// The confirm text ends with the baby's name wrapped in bold tags.
					CustomConfirm confirmBox = new CustomConfirm(FollowerList.this, getResources().getString(R.string.CustomDialog_Confirm_Unfollow) + "<b>" + bbName + "</b> ?");
					confirmBox.show();
					confirmBox.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener()
					{
						@Override
						public void onDialogConfirmClick(String resultTxt) {
							// Passes the current state "1" (followed); UpdateFollow flips it, so
							// the server receives "0", an unfollow.
							UpdateFollow("1",bbID,position);
						}
					});
				}
	    	}catch(Exception ex){
				ex.printStackTrace();
			}
	    }
	};
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The header sits at list position 0, so the first baby arrives as 1 and becomes data
		// index 0.
		position--;	//for the adapter has header.
		try
		{
			JSONObject obj = (JSONObject)getItem(position);
			String bbID = obj.getString("BBID");
			BBProfileGo(bbID);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps a row's child views in the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		public TextView lblBabyAges;
		public TextView lblBabyName;
		public SimpleDraweeView imgBB;
		public RelativeLayout btnFollow;
		public TextView lblFollow;
		public ImageView imgPlus;
	}
	
	/**
	 * Asks the server for the member's relation to the baby before choosing which profile screen
	 * to open. Session values, GPS position and public IP go with the request; latitude and
	 * longitude are turned into text by string concatenation.
	 */
	public void BBProfileGo(final String pBBID){
		
		Progress_Show(getResources().getString(R.string.Loading));
		
		//for chk relation
		String memid = SessionCenter.getMemID(getApplicationContext());
		String appkey = SessionCenter.getAppKey(getApplicationContext());
		String mac = SessionCenter.getMAC(getApplicationContext());
		String ip = SessionCenter.getPublicIP(getApplicationContext());
		String lang = SessionCenter.getLanguageCode(getApplicationContext());
		String pLat = "" +GPSCenter.getLatitude(getApplicationContext());
		String pLong = "" +GPSCenter.getLongitude(getApplicationContext());
		
		APICaller.VacBaby_RelationshipCheck( mac,  appkey,  pBBID, memid,  lang,  pLat,  pLong, ip, new AsyncHttpResponseHandler() {
			
			@Override
		    public void onFailure(Throwable arg0, String s) {
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
		    }
			@Override
			public void onSuccess(String response) {
				try
				{	Progress_Hide();
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					
					if(json_Response.length() > 0){
						
						JSONObject obj = json_Response.getJSONObject(0);
						String result = obj.getString("result");
						
						// An error result sends the user to the public profile and leaves the
						// error text unused; any other result opens the full baby profile. A reply
						// with no rows opens nothing and only hides the progress dialog.
						if (APICaller.resultIsError(result))
						{
							String err = APICaller.trimError(result);
							//go to public baby profile
							Intent newIntent = new Intent(getApplicationContext(), BabyProfilePublicMainActivity.class);
							newIntent.putExtra("BBID", pBBID);
		      				startActivity(newIntent);	
							
							
						}
						else{
							//go BB profile
							Intent newIntent = new Intent(getApplicationContext(), BabyProfileMainActivity.class);
							newIntent.putExtra("BBID", pBBID);
		      				startActivity(newIntent);	
						}
						
					}
						
				}
				catch(Exception e){
					Progress_Hide();
					
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
				}
			}		    
		});
		
	}
	
	/**
	 * followBit is the current state: "0" becomes "1" and any other value becomes "0" before
	 * sending. For example, followClick passes "1", so followBit2 is "0" and the baby is
	 * unfollowed.
	 */
	private void UpdateFollow(String followBit, final String bbID,final Integer position) {
		
		Progress_Show(getResources().getString(R.string.Loading));
		
		String memid = SessionCenter.getMemID(FollowerList.this);
		String appkey = SessionCenter.getAppKey(FollowerList.this);
		String mac = SessionCenter.getMAC(FollowerList.this);
		String ip = SessionCenter.getPublicIP(FollowerList.this);
		String lang = SessionCenter.getLanguageCode(FollowerList.this);
		String pLat = "" +GPSCenter.getLatitude(FollowerList.this);
		String pLong = "" +GPSCenter.getLongitude(FollowerList.this);
		
		if (followBit.equals("0"))
		{
			followBit = "1";
		}
		else{
			followBit = "0";
		}
		final String followBit2 = followBit;
		APICaller.App_VacBaby_Follow( mac,  appkey,  bbID, followBit2,"", memid,  lang,  pLat, pLong, ip, 
				new AsyncHttpResponseHandler() {
			@Override
		    public void onFailure(Throwable arg0, String s) {
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
		    }
			@Override
			public void onSuccess(String response) {				
				try {
					
					Progress_Hide();
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					if(json_Response.length() > 0){
				
						JSONObject obj = json_Response.getJSONObject(0);
						String result = obj.getString("result");
						
						// On a server error, trimError pulls out the message shown to the user,
						// and the list stays unchanged.
						if (APICaller.resultIsError(result))
						{
							String err = APICaller.trimError(result);
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);					
							
						}
						else
						{	
									// Logs the analytics and app event for the direction sent:
									// followBit2 "1" is a follow, "0" an unfollow.
									if(followBit2.equals("1"))
									{
										tracker.send(new HitBuilders.EventBuilder()
												.setCategory("Public Interaction")
												.setAction("Followed Baby")
												.setLabel("Baby Follow")
												.build());
										logger.logEvent("Baby Followed");
									}
								
									else
									{
										tracker.send(new HitBuilders.EventBuilder()
												.setCategory("Public Interaction")
												.setAction("Unfollowed Baby")
												.setLabel("Baby Unfollow")
												.build());
										//facebook app events
										logger.logEvent("Baby Unfollowed");
									
									}
								
			                    //remove from list
			                    JSONArray tempData = new JSONArray();
			
			                    // Copies every row whose BBID differs from bbID into a new array,
			                    // so all rows for that baby are dropped, including duplicates.
			                    for (int i = 0; i < uAdapter.data.length(); i++) {
			                      if (!uAdapter.data.getJSONObject(i).getString("BBID").equals(bbID))
			                        tempData.put(uAdapter.data.getJSONObject(i));
			                    }
			
			                    // Swapping in the new array and calling notifyDataSetChanged
			                    // redraws the list, and getView tags the buttons again with the
			                    // new positions.
			                    uAdapter.data = tempData;
			                    uAdapter.notifyDataSetChanged();
			                    // Once the last baby is removed, the empty-state header appears
			                    // again, matching the empty case in LoadData.
			                    if (tempData.length() == 0) {
			                        noContent.setVisibility(View.VISIBLE);
			                        listFollower.setBackgroundColor(getResources().getColor(R.color.transparent));
			                    }
						}			
					
					}
				}catch (Exception e) {
					Progress_Hide();					
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
				}
			}
			});
	
	}
}
}
