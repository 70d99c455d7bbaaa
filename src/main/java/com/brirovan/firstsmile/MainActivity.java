/*
 * Hosts the app's main screen behind a side drawer and routes start-up requests to other screens.
 * On creation it either finishes at once for an EXIT extra, or starts an async version check and
 * an optional language sync, wraps the window content in the drawer, seeds and updates counters
 * and flags in the local general-settings table, and forwards notification, share or scheme extras
 * to another activity before showing the storyline fragment. Drawer selections, back presses and
 * the update dialog change the visible content by replacing the fragment in the mainact container.
 * Server replies arrive in async handlers that write to the session store and the settings table.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.applinks.AppLinkData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.Badge;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomUpdateNotificationDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.fragment.AboutUsFragment;
import com.brirovan.firstsmile.fragment.BabyListFragment;
import com.brirovan.firstsmile.fragment.GeneralSettingFragment;
import com.brirovan.firstsmile.fragment.SettingFragment;
import com.brirovan.firstsmile.fragment.StoryzLineFragment;
import com.brirovan.gcm.AdvMsgService;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the drawer callback, so NavigationDrawerFragment reports selected item positions to
 * onNavigationDrawerItemSelected.
 */
public class MainActivity extends BaseFragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Drawer layout inflated from decor in onCreate and made the window's root view;
	 * restoreActionBar unlocks it later.
	 */
	private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    
    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;
    LinearLayout rlMain;
    ImageView imgArrow;
    private int LOAD_TOPLEVEL=0;
    /**
     * Static, so it keeps its value across instances for the life of the process; set to 1 when
     * onCreate handles a notification intent that carries ActionID.
     */
    public static int toMsg=0;
    /**
     * Static; holds the last position reported to mOnNavigationListener.
     */
    public static int CurrentSelection=0;

    /**
     * Runs on every resume. The first-login row is written before AddBabyAccount starts, so later
     * resumes find the row and do not open that screen again.
     */
    @Override
	protected void onResume() {
		super.onResume();
		MainApplication ddApp = (MainApplication) getApplication();
		ddApp.InitGCMClient();
		
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        General_Settings dbSetting= db.getSingleGenSettings(General.DBGenTblFirstTimeLoginBabyCreate);
        // A missing row means no earlier resume has run this check; saving "1" first keeps the
        // redirect from repeating when this activity resumes after AddBabyAccount.
        if (dbSetting==null){
        	//if not exist
        	db.updateGenSetings(General.DBGenTblFirstTimeLoginBabyCreate,"1","");
        	Intent newIntent = new Intent(getApplicationContext(), AddBabyAccount.class);
			startActivity(newIntent);
        }
        // Resets the icon badge count to zero; any failure is only logged, so the resume still
        // completes.
        try {
			AdvMsgService.setBadge(getApplicationContext(), 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
        
	}
	/**
	 * Set-up order matters: the window content must be moved into the drawer before the drawer
	 * fragment is set up, and intent routing runs before the default fragment is committed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// One try wraps the whole set-up; if any step throws, it is logged and the steps after it
		// are skipped.
		try{
			//*****check is exit intent from other page
			boolean temp=getIntent().getBooleanExtra("EXIT",false);
			// A missing EXIT extra counts as false; true finishes this instance with no set-up at
			// all.
			if(temp){
		        finish();
		    }else{
				// Only starts the version request; its handler may show a dialog later, apart from
				// the rest of onCreate.
				VersionChecking();
				
				HeightCenter.initHeight(MainActivity.this);
				// The language is pushed to the server only while the manual flag is "0";
				// updateLanguage sets it to "1" after a successful update, so the push repeats on
				// each creation until one succeeds.
				if(SessionCenter.isLanguageEditedManually(MainActivity.this).equals("0")){
		        	updateLanguage();
		        }
				//*****Custom Side Menu
				LayoutInflater inflater = (LayoutInflater) getSystemService
			          (LAYOUT_INFLATER_SERVICE);
				
				// Inflating with no parent gives a detached view with no parent layout params, so
				// it can be added straight to the decor view below.
				mDrawer = (DrawerLayout) inflater.inflate(R.layout.decor, null); // "null" is important.

				   // HACK: "steal" the first child of decor view
				   ViewGroup decor = (ViewGroup) getWindow().getDecorView();
				   // Moves the decor's first child, the window content, into the drawer's
				   // container, then adds the drawer to the decor, so the drawer wraps the whole
				   // content.
				   View child = decor.getChildAt(0);
				   decor.removeView(child);
				   LinearLayout container = (LinearLayout) mDrawer.findViewById(R.id.container); // container inside the drawer layout
				   // The drawer now sits in the decor view itself, so top padding equal to the
				   // status bar height keeps its panel out from under the status bar.
				   mDrawer.findViewById(R.id.navigation_drawer).setPadding(0, getStatusBarHeight(), 0, 0);
				   container.addView(child);
				   decor.addView(mDrawer);
				   //*****
		        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		        mTitle =getTitle();
		        // Set up the drawer.
		        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,mDrawer, 3);
		        
				// Each setting below gets its default written when no row exists; an existing row
				// changes only where stated.
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				General_Settings dbSetting= db.getSingleGenSettings(General.DBGenTblNextReviewCount);
		        if (dbSetting==null){
		        	//if not exist
		        	db.updateGenSetings(General.DBGenTblNextReviewCount,"0","");
		        }
		        General_Settings dbSettingLoginTimes= db.getSingleGenSettings(General.DBGenTblLoginTimes);
		        // Counts creations that get past the EXIT check. With no row, "1" is stored and
		        // LoginTimes stays 1; a stored "4" becomes 5 and is saved back. A non-numeric
		        // value throws and is handled by the outer catch.
		        int LoginTimes=1;
		        if (dbSettingLoginTimes==null){
		        	//if not exist
		        	db.updateGenSetings(General.DBGenTblLoginTimes,"1","");
		        }else{
		        	LoginTimes=Integer.valueOf(dbSettingLoginTimes.getGenValue())+1;
		        	db.updateGenSetings(General.DBGenTblLoginTimes,String.valueOf(LoginTimes),"");
		        }
		        // A missing row is created as "0"; an existing row is set to "1" only on the run
		        // whose count reaches exactly 2.
		        General_Settings dbSetting2= db.getSingleGenSettings(General.DBGenTblRecommendFriendsRedDot);
		        if (dbSetting2==null){
		        	//if not exist
		        	db.updateGenSetings(General.DBGenTblRecommendFriendsRedDot,"0","");
		        }else{
		        	//Login 2 times
		        	if (LoginTimes==2){
		        		db.updateGenSetings(General.DBGenTblRecommendFriendsRedDot,"1","");
		        	}
		        }
		        General_Settings dbSetting3= db.getSingleGenSettings(General.DBGenTblRatingRedDot);
		        if (dbSetting3==null){
		        	//if not exist
		        	db.updateGenSetings(General.DBGenTblRatingRedDot,"0","");
		        }
		        
		        // Created as "0" only when absent; the update dialog's close and confirm handlers
		        // later switch it between "1" and "0".
		        General_Settings dbSetting4= db.getSingleGenSettings(General.DBGenTblCheckForUpdatesRedDot);
		        if (dbSetting4==null){
		        	//if not exist
		        	db.updateGenSetings(General.DBGenTblCheckForUpdatesRedDot,"0","");
		        	Log.d("version_checking", "create & update red dot to 0");
		        }
		        // Requests three game-badge entries by their General keys.
		        Load_Gamification_data();
		        
		        //check deferred deep link
		        try{
		        	// The handler runs when the app-links fetch completes, which may be after the
		        	// routing below has already read the intent extras, so extras added there are
		        	// seen only by later reads of this intent.
		        	AppLinkData.fetchDeferredAppLinkData(this, 
						    new AppLinkData.CompletionHandler(){
									@Override
									public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
									// Process app link data
										if (appLinkData!=null){
											Uri tempUri=appLinkData.getTargetUri();
											String host=tempUri.getHost();
											List<String> params = tempUri.getPathSegments();
											// Only an invite link with at least one path segment
											// is used, and the first segment becomes ConnCode; for
											// example, target path /ABC123 stores "ABC123" with
											// FromSchemeRedirect "invite".
											if (host.equals("invite") && !params.isEmpty()){
												MainActivity.this.getIntent().putExtra("ConnCode", params.get(0).toString());
												MainActivity.this.getIntent().putExtra("FromSchemeRedirect","invite");
												
											}
										}			
									}
								}
						);
		        }catch(Exception ex){
		        	ex.printStackTrace();
		        }
		        
				// Checks ActionID, then URIFromOthers, then FromSchemeRedirect; only the first
				// extra found is handled.
				if(getIntent().hasExtra("ActionID"))
				{
					//*****from Gcm notification
					toMsg=1;
					String pActionID = getIntent().getExtras().getString("ActionID");
					String pActionParam = getIntent().getExtras().getString("ActionParam");
					String pExtraParam1 = getIntent().getExtras().getString("ExtraParam1");
					String pExtraParam2 = getIntent().getExtras().getString("ExtraParam2");
					String pExtraParam3 = getIntent().getExtras().getString("ExtraParam3");
					// ActionID "0" opens nothing more; any other value goes with its four
					// parameters to General.Notification_Goto, and the intent it returns is
					// started only if it is not null.
					if (pActionID.equals("0")) {
						Log.d("test","mainactivity actionID 2");
						
					} else {
						Log.d("test","mainactivity actionID 3");
						Intent gotoIntent = General.Notification_Goto(
								getApplicationContext(), pActionID,
								pActionParam, pExtraParam1, pExtraParam2,
								pExtraParam3);
						if (gotoIntent != null) {
							startActivity(gotoIntent);
						}
					}
				}else if(getIntent().hasExtra("URIFromOthers")){
					//Share to App
					String pURI = getIntent().getExtras().getString("URIFromOthers");
					// The shared URI string is passed unchanged to PhotoAddActivity.
					Intent gotoIntent = new Intent(getApplicationContext(), PhotoAddActivity.class);
					gotoIntent.putExtra("URIFromOthers", pURI);
					startActivity(gotoIntent);
					
				}else if(getIntent().hasExtra("FromSchemeRedirect")){
					// Each host value opens its own activity; invite also needs ConnCode and
					// FirstBabyProfile needs BBID, so nothing starts when that extra is missing. A
					// host that matches none of the values starts nothing.
					String host = getIntent().getExtras().getString("FromSchemeRedirect");
					if(host.equals("invite"))
					{
						if(getIntent().hasExtra("ConnCode")) {
							String pConnCode = getIntent().getExtras().getString("ConnCode");
							Intent gotoIntent = new Intent(getApplicationContext(), BabyAddConnFromLinkActivity.class);
							gotoIntent.putExtra("ConnCode", pConnCode);
							startActivity(gotoIntent);
						}
					}
					else if(host.equals("AddNewBaby"))
					{
						Intent gotoIntent = new Intent(getApplicationContext(), BabyAddActivity.class);
						startActivity(gotoIntent);
					}
					else if(host.equals("ConnectExistingBaby"))
					{
						Intent gotoIntent = new Intent(getApplicationContext(), BabyAddConnActivity.class);
						startActivity(gotoIntent);
					}
					else if(host.equals("FirstBabyProfile"))
					{
						if(getIntent().hasExtra("BBID")){
							Intent gotoIntent = new Intent(getApplicationContext(), BabyProfileMainActivity.class);
							gotoIntent.putExtra("BBID", getIntent().getExtras().getString("BBID"));
							startActivity(gotoIntent);
						}
					}
					else if(host.equals("UploadMemories"))
					{
						// While UploadPhotoService2 is running, an alert is shown in place of a
						// new photo-add screen.
						if (General.isMyServiceRunning(getApplicationContext(), UploadPhotoService2.class)){
							CustomAlert alert = new CustomAlert(getApplicationContext(), "Warning", "Uploading process is running!");
							alert.show();
						}else{
							Intent newIntent = new Intent(getApplicationContext(), PhotoAddActivity.class);
							newIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
							startActivity(newIntent);
						}
						
					}
				}
				
				// Unless an earlier step threw, the storyline fragment is committed last, even
				// when another activity was started above, so it is the content shown on return.
				Fragment navigateTo= StoryzLineFragment.newInstance(getApplicationContext());
		        FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.mainact, navigateTo).commit();
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Every call gets the application context and one General game key.
	 */
	private void Load_Gamification_data(){
		Badge.GetBadgeData(General.GAME_FIRST_ALBUM,getApplicationContext());
		Badge.GetBadgeData(General.GAME_FIRST_BADGE,getApplicationContext());
		Badge.GetBadgeData(General.GAME_SPECIAL_TAG, getApplicationContext());
	}
	
	/**
	 * Sends an info update built from the cached user JSON, with a language code from the device
	 * locale plus location and device identifiers; on a non-error reply it marks the language as
	 * set and reloads the cached profile.
	 */
	private void updateLanguage(){
		try{
			// If a required key is missing from the cached user info, the JSON exception goes to
			// the outer catch and no request is sent.
			JSONObject userinfo=SessionCenter.getUserInfo(this);
			String name=userinfo.getString("mem_FullName").toString();
			String gender=userinfo.getString("mem_Gender").toString();
			
			String countryID=userinfo.getString("mem_Country").toString();
			String bday="";
			try{
				 // Reads only the first ten characters of mem_DOB and reformats them; on any parse
				 // error bday stays empty and the update still goes out.
				 Date b = UserProfileActivity.DATE_FORMAT_FROM_DB.parse(userinfo.getString("mem_DOB").substring(0,10));
				 bday=UserProfileActivity.DATE_FORMAT.format(b);
			}catch(Exception ex){
				
			}
			
			String pIP=SessionCenter.getPublicIP(MainActivity.this);
			String pMac=SessionCenter.getMAC(MainActivity.this);
			String pLangCode="";
			// Any default locale whose string contains zh, such as zh_TW or zh_CN, maps to zh-TW;
			// all others map to en-GB. The code is stored in the session before the request, so it
			// stays even if the request fails.
			if(Locale.getDefault().toString().toLowerCase().contains("zh")){
				//language of local is chinese
				pLangCode="zh-TW";
			}else{
				pLangCode="en-GB";
			}
			SessionCenter.setLanguageCode(MainActivity.this, pLangCode);
			// Appending an empty string turns the numeric coordinates into text for the request.
			String pLat=GPSCenter.getLatitude(MainActivity.this)+ "";
			String pLong=GPSCenter.getLongitude(MainActivity.this)+ "";
			String pAppKey=SessionCenter.getAppKey(MainActivity.this);
			String pByMemID=SessionCenter.getMemID(MainActivity.this);
			APICaller.App_Member_InfoUpdate(pMac, pAppKey, pByMemID, pLangCode,
					name,
					"", "", bday, gender, "", "", 
					"", "", "", countryID, "0", 
					"", pLat,pLong, pIP, 
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								// Only the result field of the first object in the converted reply
								// is checked.
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);
								if (json_Response.length() > 0) {
									String result = json_Response.getJSONObject(0).getString("result");
									if (APICaller.resultIsError(result)){
										
									}else{
										// Setting the flag to "1" stops onCreate from calling
										// updateLanguage again; reloadUserInfor then refreshes the
										// cached profile.
										SessionCenter.setLanguageEditedManually(MainActivity.this, "1");
										reloadUserInfor();
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}	
						}
						@Override
						public void onFailure(Throwable arg0, String error) {	
						}
					});
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	/**
	 * Fetches the latest member info and caches it, copying its ID and UserLangCode into separate
	 * session entries.
	 */
	private void reloadUserInfor(){
		String memid = SessionCenter.getMemID(MainActivity.this);
		String appkey = SessionCenter.getAppKey(MainActivity.this);
		String mac = SessionCenter.getMAC(MainActivity.this);
		String ip = SessionCenter.getPublicIP(MainActivity.this);
		String lang = SessionCenter.getLanguageCode(MainActivity.this);
		String pLat=GPSCenter.getLatitude(MainActivity.this)+ "";
		String pLong=GPSCenter.getLongitude(MainActivity.this)+ "";
		String reff = "";
		// An empty app key sends no request.
		if(appkey.length()>0){
			//Call for loading latest user infomration
			APICaller.App_Member_InfoGet(mac, appkey, memid, ip, lang,pLat,pLong,reff,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								JSONObject node = json_Response.getJSONObject(0);
								//Update user information here
								SessionCenter.setUserInfo(getApplicationContext(), node.toString());
								SessionCenter.setSIPUSer(getApplicationContext(), node.getString("ID"));
								SessionCenter.setLanguageCode(getApplicationContext(), node.getString("UserLangCode"));
							}
						} catch (Exception ex) {
						}	
					}
					@Override
					public void onFailure(Throwable arg0, String error) {	
						
					}
			});
		}
	}
	
	
	////////////////////////////////////////////////////////////////////
    private void VersionChecking(){
		// Compares the installed versionName with the server's AppVersion, both parsed as doubles,
		// and prompts at most once for each distinct server version by saving the last prompted
		// version in the settings table.
		try
		{
			APICaller.AppsVer_LatestGet(getApplicationContext(), new AsyncHttpResponseHandler() { 
				@Override    
				public void onFailure(Throwable arg0, String error) {		    	 
					// A failed request shows a generic error alert.
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));					
				}
				@Override    
				public void onSuccess(String response) {                   
					try {                                
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);                                
						if (json_Response.length() > 0) {          
							String Current_version=MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionName; 
							String AppVersion=json_Response.getJSONObject(0).getString("AppVersion");
							String AppUpdateDesc=json_Response.getJSONObject(0).getString("AppUpdateDesc");
							// For example, installed 1.2 and server 1.3 give 1.3 > 1.2, so the
							// prompt logic runs; equal or lower server values do nothing. A
							// version string that is not a plain number throws and ends the check
							// in the catch.
							double currentVersion= Double.parseDouble(Current_version);
							double NewVersion=Double.parseDouble(AppVersion);
							if (NewVersion> currentVersion) {
								//User current version is older than the server's latest version
								//Prompt notification
								DatabaseHandler db = new DatabaseHandler(getApplicationContext());
								// The version is saved before the dialog appears: with 1.3 stored,
								// another 1.3 reply shows nothing, while 1.4 overwrites the row
								// and prompts.
								General_Settings dbSetting= db.getSingleGenSettings(General.DBGenTblDialogLastPromptVerison);
						        if (dbSetting==null){
						        	//if not exist
						        	db.updateGenSetings(General.DBGenTblDialogLastPromptVerison,AppVersion,"");
						        	Log.d("version_checking", "update last prompt to " + AppVersion);
						        	showVersionUpdateDialog(AppVersion, AppUpdateDesc);
						        }else{
						        	//check for last prompt version. incase if exist
						        	String Last_prompt_version=dbSetting.getGenValue();
						        	//if last prompt version and new version not the same
						        	if(!Last_prompt_version.equals(AppVersion)){
						        		db.updateGenSetings(General.DBGenTblDialogLastPromptVerison,AppVersion,"");
						        		Log.d("version_checking", "update last prompt to " + AppVersion);
						        		showVersionUpdateDialog(AppVersion, AppUpdateDesc);
						        	}
						        }
							}//end of if	
						}               
					}catch (Exception ex) {                        
						ex.printStackTrace();               
					}  
				}
			});
	    } catch (Exception ex) {			 
	    	 ex.printStackTrace(); 
	    }
	}
	
	/**
	 * title is the formatted title built by showVersionUpdateDialog, not a bare version number.
	 */
	protected void showUpdateDialog(String title, String AppUpdateDesc) {
		        // The dialog cannot be dismissed by touching outside it, so the user must close or
		        // confirm.
		        CustomUpdateNotificationDialog conf = new CustomUpdateNotificationDialog(this, title, AppUpdateDesc);
				conf.setCanceledOnTouchOutside(false);
				conf.OnDialogCloseClickListener(new CustomUpdateNotificationDialog.OnDialogCloseClickListener() {
					
					@Override
					public void onDialogCloseClick() {		
						// Closing without updating sets the update red dot to "1".
						DatabaseHandler db = new DatabaseHandler(getApplicationContext());
						db.updateGenSetings(General.DBGenTblCheckForUpdatesRedDot,"1","");
						Log.d("version_checking", "update red dot to 1");
						//reload the general settings fragment, if it is shown
						GeneralSettingFragment frg = (GeneralSettingFragment) getSupportFragmentManager().findFragmentByTag("general_setting_fragment_tag");
						if (frg != null) {
					        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					        ft.detach(frg);
					        ft.attach(frg);
					        ft.commit();
						}
					}
				});
				conf.OnDialogConfirmClickListener(new CustomUpdateNotificationDialog.OnDialogConfirmClickListener() {
					
					@Override
					public void onDialogConfirmClick() {
						//Redirect to playstore
						final String appPackageName = getApplicationContext().getPackageName();
					    try {
							
					    	// With no network, the flag is left unchanged and an error alert
					    	// appears instead of the store.
					    	if (General.isNetworkStatusAvailable (getApplicationContext())) {	
					    		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				        		db.updateGenSetings(General.DBGenTblCheckForUpdatesRedDot,"0","");
				        		Log.d("version_checking", "update red dot to 0");
				        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							}else{
								showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Check_Connection));
							}
					    } catch (ActivityNotFoundException anfe) {
					        // Used only when no app handles the market scheme; opens the web store
					        // page for the same package id.
					        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					    }
					    
					}
				});
			conf.show();
				
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name and returns it in pixels;
	 * getIdentifier returns 0 when the name is not found, and then the result stays 0.
	 */
	public int getStatusBarHeight() {
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	  }
	
	
    /**
     * Position 10 logs out, -1 opens the profile, 1, 2, 4 and 8 swap in a fragment, 6 opens the
     * store listing, 7 shows the feedback chooser, and 3 or any other value does nothing.
     */
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
    	try{
    		Fragment navigateTo=null;
            if (position==10){
            	//Logout Application
            	SessionCenter.Logout(this);
            	Intent newIntent = new Intent(this,LandActivity.class); 
	        	startActivity(newIntent);
	        	// Finishing after logout means Back from LandActivity does not return to this
	        	// screen.
	        	finish();
            }else if (position==-1){
            	//Goto User Profile Page
            	Intent newIntent = new Intent(this,UserProfileActivity.class); 
	        	startActivity(newIntent);
            }else{
		        if (position==1){
		        	// Makes the framework call onCreateOptionsMenu again for the new content.
		        	invalidateOptionsMenu();
		        	//StoryzLine Fragment
		        	navigateTo= StoryzLineFragment.newInstance(this);
		        }else if (position==2){
		        	//baby List Fragment
		        	invalidateOptionsMenu();
		        	navigateTo= BabyListFragment.newInstance(this);
		        }else if (position==3){
		        	//nothing to do
		        	
		        }else if (position==4){
		        	//setting
		        	invalidateOptionsMenu();
		        	navigateTo= SettingFragment.newInstance(this);
		        }else if (position==6){
		        	//rate
		        	final String appPackageName = this.getPackageName();
				    try {
				        // Falls back to the web store page when no app handles the market scheme.
				        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				    } catch (ActivityNotFoundException anfe) {
				        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				    }
		        }else if (position==7){
		        	//send feedback
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    		builder.setTitle(getResources().getString(R.string.CustomDialog_SendFeedback));
		    		ListView modeList = new ListView(this);
		    		String[] stringArray = {this.getResources().getString(R.string.Text_Suggestion),getResources().getString(R.string.Text_ReportBugs)};
		    		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this.getApplicationContext(), R.layout.row_simpletext, R.id.lblContent, stringArray);
		    		modeList.setAdapter(modeAdapter);
		    		modeList.setOnItemClickListener(new ListView.OnItemClickListener() {
		    			@Override
		    			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		    				// dialogSelection is assigned below before the list can be tapped, so
		    				// here it refers to this chooser; row 0 opens the suggestion form and
		    				// row 1 the bug-report form.
		    				dialogSelection.dismiss();
		    				if (pos==0){
		    					reportDialog(0);
		    				}else if (pos==1){
		    					reportDialog(1);
		    				}
		    			}
		    		});
		    		builder.setView(modeList);
		    		builder.setNegativeButton(getResources().getString(R.string.Btn_CANCEL), new DialogInterface.OnClickListener(){
		    			@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    			}
		    		});
		    		dialogSelection = builder.create();
		    		dialogSelection.show();
		        }else if (position==8){
		        	//about us
		        	navigateTo= AboutUsFragment.newInstance(this);
		        }
		        
		        // Only the branches that built a fragment replace the content.
		        if (navigateTo!=null){
		        	gotoFragment(navigateTo);
		        }
        	}
    	}catch(Exception ex){
    			ex.printStackTrace();
    	}
        
    }
    
    /**
     * Keeps the feedback chooser so its list click handler can dismiss it.
     */
    Dialog dialogSelection;
    /**
     * Shows a text-input dialog titled for suggestions when type is 0, and for bug reports for any
     * other value.
     */
    private void reportDialog(final int type) {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	if (type==0){
    		alert.setTitle(getResources().getString(R.string.Text_Suggestion));
    	}else{
    		alert.setTitle(getResources().getString(R.string.Text_ReportBugs));
    	}
    	 
    	alert.setMessage("  ");

    	// Set an EditText view to get user input 
    	final EditText input = new EditText(this);
    	alert.setView(input);

    	alert.setPositiveButton(getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    		String value = input.getText().toString();
    		if (type==0){
    		}else{
    		}
            dialog.dismiss(); 
    	}
    	});

    	alert.setNegativeButton(getResources().getString(R.string.Btn_CANCEL), new DialogInterface.OnClickListener() {
    	  public void onClick(DialogInterface dialog, int whichButton) {
    	    dialog.dismiss();
    	  }
    	});

    	alert.show();
    	
    	
    }
    
    public FragmentManager getFM(){
    	return getSupportFragmentManager();
    }
    /**
     * Replaces the mainact content without adding a back-stack entry, so onBackPressed handles
     * back navigation and the fragment manager does not.
     */
    public void gotoFragment(Fragment navigateTo){
    	FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.mainact, navigateTo).commit();
    }

    /**
     * Unlocks the drawer and turns on the indicator through the static toggle held by
     * NavigationDrawerFragment, so that toggle must be set before this runs.
     */
    public void restoreActionBar() {
        getActionBar();
        //Open Drawer action
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, findViewById(R.id.navigation_drawer));
		NavigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
    }
    
    /**
     * Stores the action-bar list position in the static CurrentSelection and reports the event as
     * handled.
     */
    ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int position, long itemId) {
        	CurrentSelection=position;
            return true;
        }
    };
    /**
     * With the drawer closed, the global menu is inflated and the drawer is unlocked through
     * restoreActionBar; with it open, the default handling is used.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	if(!mNavigationDrawerFragment.isDrawerOpen()){
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.global, menu);
            restoreActionBar();
            return true;
        }else{
        	return super.onCreateOptionsMenu(menu);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
    	int id = item.getItemId();
        // The imageContent item is handled with no action; every other item goes to the default
        // handling.
        if (id == R.id.imageContent) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Stores the title a section reports when it is attached.
     */
    public void onSectionAttached(String pTitle) {
        mTitle = pTitle;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        }
    };

    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
	}
    
    
    /**
     * From the storyline fragment, Back asks whether to exit the app; from any other content it
     * returns to a new storyline fragment instead of leaving.
     */
    @Override
    public void onBackPressed() {
    	
    	Fragment fNow=getFragmentNow();

    	// Compares exact classes, so a subclass of StoryzLineFragment would take the other branch.
    	if (fNow.getClass()== StoryzLineFragment.class){
    		askConfirm();
    	}else{
    		Fragment navigateTo= StoryzLineFragment.newInstance(this);
    		gotoFragment(navigateTo);
    	}
    	
       
    }
    
    /**
     * Confirming the dialog calls cleanAllActivity; dismissing it leaves the screen as it is.
     */
    protected void askConfirm(){
    	CustomConfirm conf = new CustomConfirm(this,getResources().getString(R.string.CustomDialog_Confirm_Exit));
        conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
			
			@Override
			public void onDialogConfirmClick(String resultTxt) {
				cleanAllActivity();
			}
		});
		conf.show();
    }
    /**
     * finishAffinity closes this activity and the ones below it in the task, then
     * TransparentExitActivity starts in a new, cleared task because of these flags.
     */
    protected void cleanAllActivity(){
		Intent intent = new Intent(getApplicationContext(),  TransparentExitActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ActivityCompat.finishAffinity(this);
		startActivity(intent);
	}
    
  //**********************************************************************************************************************************
    //***************Footer******************************************************
    protected Fragment getFragmentNow(){
    	// Returns whatever fragment is in mainact now, placed there by onCreate or gotoFragment.
    	return getSupportFragmentManager().findFragmentById(R.id.mainact);
    }
    

    
	/**
	 * Builds the title from the server version, for example 1.3 gives "What's New in Version
	 * 1.3?", and passes it to showUpdateDialog.
	 */
	private void showVersionUpdateDialog(String AppVersion, String AppUpdateDesc) {
		String appVersionText= "What's New in Version " + AppVersion + "?";
		//show dialog
		showUpdateDialog(appVersionText, AppUpdateDesc);
	}
}
