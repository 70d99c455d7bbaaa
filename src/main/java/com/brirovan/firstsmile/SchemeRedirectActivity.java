/*
 * Routes an incoming link URI to a screen of the app and then gets out of the way. onCreate
 * ignores a URI-less intent, and a user with no stored session is sent to gotoMain, which either
 * returns to the running app or opens the landing screen. For a signed-in user, gotoActivity
 * chooses the target from the URI host, adds extras, and falls back to MainActivity when
 * MainActivity is not already active. The FirstBabyProfile host first asks the server for the
 * user's babies before it chooses a screen. Because onPause always calls finish, this activity
 * ends as soon as another one covers it.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.MyLifecycleHandler;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchemeRedirectActivity extends Activity {

	private ArrayList<String> allActivity;
	String mainActivityName;

	private Intent intent;
	ArrayList<String> allActive;

    
	@Override
	protected void onPause() {
	    // Finishing on every pause keeps this routing screen off the back stack once it has
	    // started another activity.
	    super.onPause();
	    finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		  ActionBar ab = getActionBar();
		  ab.hide();
		
		intent = getIntent();
        Uri data = intent.getData();
        // Without a URI there is nothing to route, so the activity ends at once.
        if (data == null) {
            finish();
            return;
        }
        String host = data.getHost();
        List<String> params = data.getPathSegments();
        
        
        // A snapshot of the active activity names, used by gotoMain to tell whether the app is
        // already open.
        allActive = MyLifecycleHandler.getActiveActivity();
        
		// Records that this app start came from a link.
		General.Localytics_AppStartID = "Link";
		
		JSONObject userJson = SessionCenter.getUserInfo(SchemeRedirectActivity.this);

		try {

			// A non-empty user object means a signed-in user, whose link is routed by host;
			// otherwise the link only opens or resumes the app.
			if (userJson.length() > 0){

		        gotoActivity(host, params);
			}
			else
			{
				gotoMain();
			}
				
	     
		 } catch (Exception e) {
			 e.printStackTrace();  
	         Log.i("redirect","redirect from URL scheme ");
	         finish();
		 }
	        
	}
	
    private void gotoMain(){
    	
    	// With more than one tracked activity the app is already running, so finishing returns the
    	// user there; otherwise the landing screen is started.
    	if (allActive == null){
    		allActive = new ArrayList<String>();
    	}
    	if (allActive.size() > 1){
			finish();
    	}
    	else{
    		Intent newIntent = new Intent(getApplicationContext(),LandActivity.class);
			startActivity(newIntent);
			finish();
    	}
    }
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, but routing runs only in onCreate, so the new
		// link is not routed here.
		setIntent(intent);
		Log.i("intent","onNewIntent ");
		
		
	}
	@Override
	protected void onResume() {
	    super.onResume();
		
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
	/**
	 * Relies on gotoActivity having set allActivity and mainActivityName first. It requests the
	 * user's baby list from the server and opens the first entry whose CanEdit is 1.
	 */
	private void gotoFirstBabyProfile(final String host){
        
		try{
    	String pByMemID = SessionCenter.getMemID(getApplicationContext());
    	String pLatitude = GPSCenter.getLatitude(getApplicationContext()) + "";
    	String pLongitude = GPSCenter.getLongitude(getApplicationContext()) + "";
    	String pgAddr = SessionCenter.getPublicIP(getApplicationContext());
    	String pAppKey =  SessionCenter.getAppKey(getApplicationContext());
    	String pMacAddr = SessionCenter.getMAC(getApplicationContext());
    	String pLangCode = SessionCenter.getLanguageCode(getApplicationContext());
    	
    	APICaller.App_VacBaby_ListGet(pMacAddr,pAppKey,pByMemID,pLangCode,pLatitude,pLongitude,pgAddr,
    	new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            // called when response HTTP status is "200 OK"
            	try{

        			// The XML response is converted to a JSON array; any parse or field error
        			// falls through to the catch, which opens MainActivity.
        			JSONArray json_Response = APICaller.XMLtoJsonArray(response);
        			if (json_Response.length()>0){
        				
        				JSONObject obj = null;
        				
            			for (int i = 0; i < json_Response.length(); i++) {
            				
            					if (json_Response.getJSONObject(i).getString("CanEdit").equals("1")){
            						obj = json_Response.getJSONObject(i);
            						break;
            					}
            			}
            			if (obj != null){

            				
    						Intent gotoIntent = null;
    						// If MainActivity is already active the profile opens directly;
    						// otherwise MainActivity starts with the host so that it can continue
    						// the route.
    						if (allActivity.contains(mainActivityName))
    							gotoIntent = new Intent(getApplicationContext(), BabyProfileMainActivity.class);					
							else{
								gotoIntent = new Intent(getApplicationContext(), MainActivity.class);
								gotoIntent.putExtra("FromSchemeRedirect", host);
							}
                			gotoIntent.putExtra("BBID", obj.getString("BBID"));
                			startActivity(gotoIntent);
                			finish();
            			}
            			else
            			{

            				
            				// With no editable baby, an empty list or a failed request,
            				// MainActivity opens without a BBID, and this activity ends through
            				// onPause.
            				Log.i("App_VacBaby_ListGet","no own bb");

        					Intent gotoIntent = new Intent(getApplicationContext(), MainActivity.class);
        					startActivity(gotoIntent);
            			}
        			}
        			else{
        				
        				
        				Log.i("App_VacBaby_ListGet","no bb");
        				
        				Intent gotoIntent = new Intent(getApplicationContext(), MainActivity.class);
    					startActivity(gotoIntent);
        			}
            		
                 }catch(Exception ex){
                	 
                	 ex.printStackTrace();

     				Intent gotoIntent = new Intent(getApplicationContext(), MainActivity.class);
     				startActivity(gotoIntent);
                	 
                 }
            	
            }
            @Override
            public void onFailure(Throwable arg0, String errMessage) {
            	Intent gotoIntent = new Intent(getApplicationContext(), MainActivity.class);
            	startActivity(gotoIntent);
            }
    	});
          
        }catch(Exception ex){
        	ex.printStackTrace();
        	
        	gotoMain();
        }
	}
	
	
	
	/**
	 * Maps the host to a target. invite, AddNewBaby and ConnectExistingBaby go to their add
	 * screens, and UploadMemories goes to photo adding unless UploadPhotoService2 is running.
	 * MainMemoryLane goes to MainActivity, FirstBabyProfile starts a server lookup, and any other
	 * host goes to gotoMain.
	 */
	private void gotoActivity(String host,List<String> params){
		try{
		allActivity = MyLifecycleHandler.getActiveActivity();
		mainActivityName = MainActivity.class.getSimpleName();

		Class gotoClass = MainActivity.class;
        
		if (host.equals("invite")){
		   gotoClass = BabyAddConnFromLinkActivity.class;
		}
		else if (host.equals("AddNewBaby")){
    	   gotoClass = BabyAddActivity.class;
		}
		else if (host.equals("ConnectExistingBaby")){
    	   gotoClass = BabyAddConnActivity.class;
		}
		else if (host.equals("FirstBabyProfile")){
    	   gotoFirstBabyProfile(host);
    	   return;
		}
		else if (host.equals("UploadMemories")){
			if (General.isMyServiceRunning(getApplicationContext(), UploadPhotoService2.class))
				gotoClass = MainActivity.class;
			else
				gotoClass = PhotoAddActivity.class;
		}
		else if (host.equals("MainMemoryLane")){
			gotoClass = MainActivity.class;
		}
		else
		{
	       gotoMain();
	       return;
		}
		
		// When MainActivity is not active, the target becomes MainActivity, which receives the
		// host through FromSchemeRedirect.
		if (allActivity.contains(mainActivityName) == false)
			gotoClass = MainActivity.class;
    
    	Intent gotoIntent = new Intent(getApplicationContext(),gotoClass);    	
    	if (host.equals("invite")){
        	// An invite needs a path segment. A link with host invite and path /ABC passes ABC as
        	// ConnCode, while one with no path falls back to gotoMain.
        	if (params.isEmpty()){
        		gotoMain();
        		return;
        	}
        	else{
    			gotoIntent.putExtra("ConnCode", params.get(0).toString());
        	}
    	}
		else if (host.equals("UploadMemories")){
			gotoIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
		}	
    	
    	gotoIntent.putExtra("FromSchemeRedirect", host);

		startActivity(gotoIntent);
		finish();
		
		}catch(Exception e){
			e.printStackTrace();
			gotoMain();
		}
        
	}


}
