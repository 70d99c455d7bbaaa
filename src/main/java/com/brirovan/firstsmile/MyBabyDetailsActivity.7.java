package com.brirovan.firstsmile;
import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.Badge;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.widget.ExpandableHeightListView;
import com.brirovan.firstsmile.widget.MySwitch;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener{
	
	/**
	 * Database-format timestamp used to date comments saved offline.
	 */
	private static final DateFormat DATE_FORMAT_DB = General.FULL_DATE_FORMAT_FROM_DB;
	
	ActionBar ab;
	CommentListAdapter comtAdapter;
		
	private EditText txtComment ;     
	private TextView lblEmptyCommentList;
	private TextView txtCommtCount;
	private ExpandableHeightListView listComment;
	private SimpleDraweeView imgCover1;
	MySwitch switch_shareLink;
	
	ScrollView scrollView1;
	
	String albumID;
	private JSONObject bbData;
	private JSONObject albumInfoData;
	boolean flag=true;
	String albumType="";
	String notifyOn;
	
	
	LinearLayout llAllCommt;
	private String ERROR_TITLE;
	private boolean isShareLinkCreated = false, isShareLinkOn = false;
	Drawable mActionBarBackgroundDrawable;    
    private boolean hasEdited = false;
    int ActionBarHeight = 0;
    
    private Tracker tracker;
    AppEventsLogger logger;
    private int deviceHeight;
	
	/**
	 * Posts a comment on the current album. On success it logs analytics, awards the first-comment
	 * badge and reloads the list. On failure the comment is stored offline and shown locally.
	 */
	private void SendComment(final String comments){
		
		Progress_Show(getResources().getString(R.string.Update));
		try{
			String memid = SessionCenter.getMemID(this);
			String appkey = SessionCenter.getAppKey(this);
			String mac = SessionCenter.getMAC(this);
			String ip = SessionCenter.getPublicIP(this);
			String lang = SessionCenter.getLanguageCode(this);
			String pLat = new StringBuilder().append(GPSCenter.getLatitude(this)).toString();
		    String pLong =  new StringBuilder().append(GPSCenter.getLongitude(this)).toString();	
		    
		    APICaller.App_PhotoAlbum_CommentAdd(mac, appkey, albumID, comments, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler(){
				
				@Override
				public void onFailure(Throwable arg0, String error){
					try{				
		    			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		    			if (db !=null){
		    				Calendar c = Calendar.getInstance();            	
		                	String strDate = DATE_FORMAT_DB.format(c.getTime());
		                	// A failed request saves the comment in the local database for later
		                	// sending. The entry gets a placeholder TxnDate and isOfflineMode "1",
		                	// and dbCMT_ID links it to the stored row.
		                	long dbCMT_ID = db.insertOfflineCommentEntry(albumID, General.ComtAlbum, strDate, comments);
		                	txtComment.setText("");
		                	
		                	JSONArray jsonWithOfflineComment;
		                	if(comtAdapter != null){
		                		// The current adapter's array is reused, so the put below appends
		                		// the offline entry to that same JSONArray object.
		                		jsonWithOfflineComment = comtAdapter.data;
		                	}else{
		                		jsonWithOfflineComment = new JSONArray();
		                	}
		                	
		                	JSONObject jUserProfile = SessionCenter.getUserInfo(getApplicationContext());
		                	String name = jUserProfile.getString("mem_FullName").toString();
			    			String profilePic = jUserProfile.getString("mem_PhotoPath").toString();
			    			
		                	JSONObject newOfflineComment = new JSONObject();
		                	newOfflineComment.put("dbCMT_ID", Long.toString(dbCMT_ID));
		                	newOfflineComment.put("AlbumID", albumID);
		                	newOfflineComment.put("isOfflineMode", "1");
		                	newOfflineComment.put("TxnDate", "Will appear when online");
		                	newOfflineComment.put("mem_Name", name);
		                	newOfflineComment.put("AlbumComment", comments);
		                	newOfflineComment.put("mem_PhotoPath", profilePic);
		                	jsonWithOfflineComment.put(newOfflineComment);
		                	
		                	if (jsonWithOfflineComment.length()>0){
								listComment.setVisibility(View.VISIBLE);
								lblEmptyCommentList.setVisibility(TextView.GONE);
								//display commt count
					            try{
					            	// Shown count is the server's CommentCount plus every entry in
					            	// the local list, offline one included. For example,
					            	// CommentCount "10" with 3 listed entries shows 13. If parsing
					            	// fails, the count text is left as it was.
					            	int offlineCommentCount = Integer.parseInt(bbData.getString("CommentCount")) + jsonWithOfflineComment.length();
				        			txtCommtCount.setText(Integer.toString(offlineCommentCount)+ " " +  getResources().getString(R.string.Comment)+ General.GetS(offlineCommentCount, SessionCenter.getLanguageCode(MyBabyDetailsActivity.this)));
				        			}catch(Exception e){}
					            
					            // With more than four entries, only the last three are kept,
					            // newest first. For example, length 5 shows indices 4, 3, 2, and
					            // the "all comments" row is revealed. Four or fewer are shown in
					            // full and that row is hidden.
					            if (jsonWithOfflineComment.length()>4){
			    					JSONArray tempArry = new JSONArray();
			    					tempArry.put(jsonWithOfflineComment.getJSONObject(jsonWithOfflineComment.length()-1));
			    					tempArry.put(jsonWithOfflineComment.getJSONObject(jsonWithOfflineComment.length()-2));
			    					tempArry.put(jsonWithOfflineComment.getJSONObject(jsonWithOfflineComment.length()-3));
			    					comtAdapter = new CommentListAdapter(getApplicationContext(), tempArry);
									listComment.setAdapter(comtAdapter);
									llAllCommt.setVisibility(LinearLayout.VISIBLE);
								}else{
									llAllCommt.setVisibility(LinearLayout.GONE);
									comtAdapter = new CommentListAdapter(getApplicationContext(), jsonWithOfflineComment);
									listComment.setAdapter(comtAdapter);
								}
			    					
			    			}else{
			    				txtCommtCount.setText("");	        				
			    				llAllCommt.setVisibility(LinearLayout.GONE);
			    				listComment.setVisibility(View.GONE);
			    				lblEmptyCommentList.setVisibility(TextView.VISIBLE);
			    			}	                	
		                	
			                JSONArray jTemp = db.getListOfflineComments();
			                for (int i = 0; i < jTemp.length(); i++) {
			                	JSONObject o = jTemp.getJSONObject(i);			                		
	                            o.getString("CMT_ID");
	                            o.getString("CMT_Type");
	                            o.getString("CMT_TypeID");
	                            o.getString("CMT_Date");
	                            o.getString("CMT_CommentStr");
							}
			                		               
		    			}	
		    		}catch(Exception ex){}	    	    			
	    			// The progress dialog is hidden even if saving the offline comment threw.
	    			Progress_Hide();
				}    		
				
				@Override
				public void onSuccess(String response) {
					// The activity is marked edited on any server reply, before the result is
					// checked for an error.
					hasEdited = true;
					try{
						Progress_Hide();
						
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);	

						String result = json_Response.getJSONObject(0).getString("result");
						if (APICaller.resultIsError(result)){
							String err = APICaller.trimError(result);
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
						}else{
							
							tracker.send(new HitBuilders.EventBuilder()
							    .setCategory("Closed Interaction")
							    .setAction("Text Comment Posted")
							    .setLabel("Closed Text Comment")
							    .build());
							
							logger.logEvent("Private Text Comment Posted");
							
							Map<String, String> values = new HashMap<String, String>();
							values.put("Interaction Type", "comment");
							if(albumType.equals(General.AlbumTypeNormal_localytics)){
								values.put("Interaction Content", "smart album");
							}else{
								values.put("Interaction Content", "storybook");
							}
							
							DatabaseHandler db = new DatabaseHandler(getApplicationContext());
							try{
							// The first-comment badge is awarded only when no such badge row
							// exists yet. A failure here is logged and does not stop the list
							// reload.
							int count = db.checkFirstBadgeExist(General.GAME_BADGE_COMMENTOR);
				    		  
				            	if(count == 0)
				            		Badge.AddGamePoint(General.GAME_BADGE_COMMENTOR, "0", getApplicationContext(),General.GAME_FIRST_BADGE);	
			        	   }   catch(Exception ex){
			        		   ex.printStackTrace();
			        	   }
							
							txtComment.setText("");				
							LoadCommentList(albumID);
						}
					}catch(Exception ex){
						ex.printStackTrace();
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
			Progress_Hide();
		}finally{
			// This runs in finally, right after the request is dispatched, so it does not wait for
			// the server reply or depend on success.
			checkAndShowAppReview(General.AppReviewAlbumComment);
		}
	}
	
	private void NotificationSetting(){
		String pgAddr = SessionCenter.getPublicIP(getApplicationContext());   
	    String pMacAddr = SessionCenter.getMAC(getApplicationContext()) ;
	    String pLangCode = SessionCenter.getLanguageCode(getApplicationContext());
	    String pLatitude = new StringBuilder().append(GPSCenter.getLatitude(getApplicationContext())).toString();
	    String pLongitude = new StringBuilder().append(GPSCenter.getLongitude(getApplicationContext())).toString();
	    String pAppKey = SessionCenter.getAppKey(getApplicationContext());
	    String pMemID = SessionCenter.getMemID(getApplicationContext()); 
	    String pAlbumID= albumID;   
	    
	    String pOnOff = "";
	    try {
			notifyOn = bbData.getString("NotifOn");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Requests the opposite of the current NotifOn state: "0" becomes "1" and "1" becomes "0".
		// Any other value sends an empty string.
		if (notifyOn.equals("0"))
			pOnOff = "1";
		else if (notifyOn.equals("1"))
			pOnOff = "0";
		// A final copy is needed so the response handler can record the requested state.
		final String pOnOff1 = pOnOff;
	    
		Progress_Show(getResources().getString(R.string.Update));
		APICaller.PhotoAlbum_NotifTrigger(pMacAddr, pAppKey, pAlbumID, pOnOff, pMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String msg) {		
            	Progress_Hide();
            	Log.e("error", msg);	        	
			}

            
            @Override
            public void onSuccess(String response) {            	
            	Progress_Hide();
            	hasEdited = true;
            	try{
            		JSONArray json_Response = APICaller.XMLtoJsonArray(response);	    			
	    			if (json_Response.length()>0){
	    				
	    				String result = json_Response.getJSONObject(0).getString("result");
	    				if (APICaller.resultIsError(result)){
	    					String err = APICaller.trimError(result);
	    					showAlert(ERROR_TITLE,err);
	    				}else{
	    					// Local NotifOn and flag change only after the server accepts, so the
	    					// next toggle flips from the confirmed state.
	    					bbData.put("NotifOn", pOnOff1);
		    				if (pOnOff1.equals("0"))
		    					flag=false;
		    				else
		    					flag=true;        				
		    				
		    				// Rebuilds the options menu so it reflects the new flag.
		    				invalidateOptionsMenu();
		    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_NotifyUpdates), Toast.LENGTH_SHORT).show();
	    				}
	    			}
            	}catch(Exception ex){
            		ex.printStackTrace();
            		Progress_Hide();
            	}
            }
		});
	    
	}  
	
	private void onScrollChanged1()
	{	
		View v = scrollView1.getChildAt(0);
		
		int _scrolY = 0;
	    if (v != null) {
	         _scrolY = v.getTop();
	    }  
	    _scrolY = (scrollView1.getScrollY());	
	    // While the scroll is within the first 20% of device height, the action bar stays fully
	    // transparent. Beyond that, the extra distance drives the fade. For example, deviceHeight
	    // 2000 gives a threshold of 400, so scrollY 600 gives 200.
	    if(_scrolY <= (int) (deviceHeight*0.2)){
	    	_scrolY = 0;
	    }else{
	    	_scrolY = scrollView1.getScrollY() - (int) (deviceHeight*0.2);
	    }
	    
	    float f = (float)3.0;
		// The cover moves at one third of the scroll distance for a parallax effect. For example,
		// scrollY 300 shifts it 100 px.
		imgCover1.setTranslationY((float) (scrollView1.getScrollY()/f));	
		
		ActionBar actionBar = getActionBar();
		
		// The height is cached once non-zero, since getHeight returns 0 before the bar is laid
		// out.
		if(ActionBarHeight == 0)
			ActionBarHeight = actionBar.getHeight(); //this is the way to get action bar height
		
		try{
			int headerHeight = HeightCenter.COVER_HEIGHT + HeightCenter.dpToPx(45,this);
			if(_scrolY < 0)
				_scrolY *= -1;
			// Alpha is offset × 255 / headerHeight, clamped to 0..255. For example, headerHeight
			// 510 gives x = 0.5, so an offset of 200 gives alpha 100.
			float x = 255f/ (float)headerHeight;
			int transparentRate = (int) (_scrolY * x);
			if(transparentRate < 0)
				transparentRate *= (-1);
			
			if(transparentRate > 255)
				transparentRate = 255;
			
			//change the transparency
			mActionBarBackgroundDrawable.setAlpha(transparentRate);
			ab.setBackgroundDrawable(mActionBarBackgroundDrawable);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	private TextView getActionBarTitleView(){
	    int id;
	    TextView tv;
	    try{
	    	// This looks up the framework's internal title id by name. An exception falls back to
	    	// a new detached TextView.
	    	id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
	    	tv = (TextView) findViewById(id);
	    }catch(Exception ex){
	    	tv = new TextView(this);
	    }
	    return tv;
	}
	private TextView getActionBarSubTitleView(){
	    int id;
	    TextView tv;
	    try{
	    	id = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
	    	tv = (TextView) findViewById(id);
	    }catch(Exception ex){
	    	tv = new TextView(this);
	    }
	    return tv;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed, so other handlers and scrolling still
		// receive them.
		return false;
	}
	
	/**
	 * Fetches album info to decide whether a public share link exists and whether it is on, then
	 * updates the switch and display.
	 */
	private void LoadSharePublicLink() {
		
		final ProgressBar pb_sharePublicLink = (ProgressBar)findViewById(R.id.pb_sharePublicLink);
		pb_sharePublicLink.setVisibility(View.VISIBLE);
		
		try {
			String memid = SessionCenter.getMemID(this);
			String appkey = SessionCenter.getAppKey(this);
			String mac = SessionCenter.getMAC(this);
			String ip = SessionCenter.getPublicIP(this);
			String lang = SessionCenter.getLanguageCode(this);
			String pLat = new StringBuilder().append(GPSCenter.getLatitude(this)).toString();
		    String pLong =  new StringBuilder().append(GPSCenter.getLongitude(this)).toString();	
		    
			// The request is made only when an app key is stored.
			if (appkey.length() > 0) {
				APICaller.App_PhotoAlbum_InfoGet(mac, appkey, albumID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String error) {
						pb_sharePublicLink.setVisibility(View.GONE);
					}
					
					@Override
					public void onSuccess(String response) {					    
					    try {
						    JSONArray json_Response = APICaller.XMLtoJsonArray(response);  
						    if (json_Response.length() > 0) {
						    	
						    	JSONObject node = json_Response.getJSONObject(0);
						    	albumInfoData = node;
						    	// An empty SharedLink means no link exists. Both flags are cleared
						    	// and the switch is left untouched.
						    	if (albumInfoData.getString("SharedLink").isEmpty()){
						    		isShareLinkCreated = false;
						    		isShareLinkOn = false;
						    	} else {
						    		isShareLinkCreated = true;
						    		if (albumInfoData.getString("SharedOn").equals("0")){
						    			isShareLinkOn = false;
						    		} else {
						    			isShareLinkOn = true;
						    		}
						    		// The switch is checked when sharing is off, the inverse of
						    		// isShareLinkOn.
						    		switch_shareLink.setChecked(!isShareLinkOn);
						    	}	
						    	updateShareLinkDisplay(isShareLinkCreated, isShareLinkOn);
 		    		  		}
						    
						    // The spinner is hidden on every outcome: an empty reply, success,
						    // failure or an exception.
						    pb_sharePublicLink.setVisibility(View.GONE);
					    }catch(Exception ex){
							ex.printStackTrace();
							pb_sharePublicLink.setVisibility(View.GONE);
						}
					}    		
				});
			}
		}catch(Exception e){
			e.printStackTrace();
			pb_sharePublicLink.setVisibility(View.GONE);
		}
	}
	
}
