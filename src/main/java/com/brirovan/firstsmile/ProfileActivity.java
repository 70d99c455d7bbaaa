/*
 * Lets a signed-in member view and edit their profile: name, gender, birthday, country, state and
 * photo. onCreate fills the fields from the user JSON in SessionCenter through loadUser, then
 * loads the country list. Picking a country loads its states, and saving posts every field in one
 * App_Member_InfoUpdate call. A new photo goes from the camera or gallery into the temp file
 * mFileTemp, through a crop, then into a background upload; a local DONEUPLOAD broadcast, received
 * only while the activity is resumed, carries the upload status to savePicture. Successful saves
 * refresh the session copy with reloadUserInfor, which calls loadUser again so the screen shows
 * the server's data.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HttpFileUpload;
import com.brirovan.firstsmile.common.InternalStorageContentProvider;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.dal.PhonePrefixDB;
import com.brirovan.firstsmile.widget.SimpleMenuAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

 

	/**
	 * Request codes told apart in onActivityResult; each must stay distinct from the others.
	 */
	private static final int REQUEST_CODE_GALLERY = 1887;
    private static final int REQUEST_CODE_TAKE_PICTURE = 1888;
    private static final int REQUEST_CODE_CROP_IMAGE = 1889;

    /**
     * Name of the single scratch file that the camera, the gallery copy and the crop all write and
     * that the upload reads.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";

    /**
     * Shared by every instance: it holds the last date picked, which openDatePicker falls back to
     * when the button text cannot be parsed; before any pick it holds the moment the class was
     * loaded.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
	
	/**
	 * Display format on the birthday button, where a single y prints the full year; loadUser
	 * writes it, and saveProfile and openDatePicker parse it back.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM y");
	
    /**
     * Month/day/year as the member record stores it, with a day of one or two digits.
     */
    private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy");
    /**
     * Produces a timestamp ending in a numeric zone such as +0800, which saveProfile turns into
     * +08:00.
     */
    private static final DateFormat DATE_FORMAT_TO_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
    
    /**
     * Upload file name stamp; k is the hour 1 to 24 without padding, so hour 9 gives one digit and
     * hour 13 two, and the stamp length varies.
     */
    private static final DateFormat DATE_FORMAT_IMAGE = new SimpleDateFormat("yyyyMMddkmmss");
    
    
    public DrawerLayout mDrawerLayout;
	
	private EditText txtName, txtIC;
	private TextView lblName, lblIC, lblDOB, lblGender, lblCountry, lblState;
	private RadioButton rdMale, rdFemale;
	private Button btnBday, btnSave, btnChangeProfile;
	private RadioGroup rdGender;
	private Spinner sp_Country, sp_State;
	private SimpleDraweeView imgProfile;
	/**
	 * Placeholder labels shown at position 0 of the two spinners.
	 */
	private String strSelectCountry, strSelectState;
	/**
	 * Ids parallel to the spinner entries: position p of a spinner maps to index p here, with "-1"
	 * at position 0 for the placeholder.
	 */
	List<String> countryIDList, stateIDList;
	/**
	 * Cached user record from SessionCenter; loadUser replaces it, and the spinner loaders read
	 * mem_Country and mem_State from it.
	 */
	JSONObject jUserProfile;
	DatePickerDialog DPD;
	private String ERROR_TITLE, ERROR_MESSAGE, strSuccessUpdate;

	
	private int CurrentTab = -1;
	
	/**
	 * Scratch image file; askPhotoSelection sets it, and onActivityResult and the upload expect it
	 * to be set by then.
	 */
	private File mFileTemp;
	/**
	 * Selection passed to askPhotoSelection; the crop result starts an upload only when it is 1.
	 */
	private int mCurrentSelection = 1;
	ArrayList<String> phone_ID, phone_Str;
	
	
	/**
	 * Runs only while the activity is resumed; the status extra of the broadcast goes straight to
	 * savePicture as the picture value.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
  	  @Override
  	  public void onReceive(Context context, Intent intent) {
  	    // Extract data included in the Intent
  	    String result = intent.getStringExtra("status");
  	    
  	    savePicture(result);
  	    
		
  	  }
  	};
  	
  	@Override
  	public void onPause() {
  	  // Unregistering here pairs with registering in onResume, so a broadcast sent while the
  	  // activity is paused does not reach this receiver.
  	  LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
  	  super.onPause();
  	}
  	 
  	@Override
  	public void onResume() {
  	  super.onResume();
  	  LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver),
  	      new IntentFilter("com.macromac.bbvaccine.DONEUPLOAD")
  	  );
  	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()){	    
	        // The action bar's up arrow acts as the back button.
	        case android.R.id.home:
	            onBackPressed();
	            return true;	        
	    }	    
	    return super.onOptionsItemSelected(item);
	    
	}
	
	@Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.fragment_profile);
         
         ActionBar ab = getActionBar();
         ab.setDisplayHomeAsUpEnabled(true);
         ab.setTitle(getResources().getString(R.string.Title_MyProfile));
         
         
         
         txtName = (EditText) findViewById(R.id.txtName);

         
         imgProfile = (SimpleDraweeView) findViewById(R.id.imgPro_Edit);
         
         btnChangeProfile = (Button) findViewById(R.id.btnChangeProfile);
         
         rdGender = (RadioGroup) findViewById(R.id.rdGender);
         rdMale = (RadioButton) findViewById(R.id.rdMale);
         rdFemale = (RadioButton) findViewById(R.id.rdFemale);

         sp_Country = (Spinner) findViewById(R.id.sp_Country);
         sp_State = (Spinner) findViewById(R.id.sp_State);
         btnBday = (Button) findViewById(R.id.btnBday);
         
         btnSave = (Button) findViewById(R.id.btnSave);
         
         lblCountry = (TextView) findViewById(R.id.lblCountry);
         lblDOB = (TextView) findViewById(R.id.lblDOB);
         lblGender = (TextView) findViewById(R.id.lblGender);
         lblName = (TextView) findViewById(R.id.lblName);
         lblState = (TextView) findViewById(R.id.lblState);

         
         // Created before LoadCountryData and before any spinner callback reads them.
         countryIDList = new ArrayList<String>();
         stateIDList = new ArrayList<String>();
         
         btnSave.setText(getResources().getString(R.string.Btn_Save));
         btnChangeProfile.setText(getResources().getString(R.string.Btn_ChgPhoto));
         
         lblCountry.setText(getResources().getString(R.string.Text_lblCountry));
         lblDOB.setText(getResources().getString(R.string.Text_lblDOB));
         lblGender.setText(getResources().getString(R.string.Text_lblGender));
         lblName.setText(getResources().getString(R.string.Text_lblName));
         lblState.setText(getResources().getString(R.string.Text_lblState));
         
         
         // Read here so the record exists for the spinner loaders; loadUser reads it again below.
         jUserProfile = SessionCenter.getUserInfo(this);
         strSelectCountry = getResources().getString(R.string.Hint_txtCountry1);
         strSelectState = getResources().getString(R.string.Hint_txtState1);
                  
         btnBday.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
            	 
            		 openDatePicker();
             }
         });
         
         btnChangeProfile.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
            	 
            	 askPhotoSelection(1);
            		 
            	 
             }
         });
         
         
         // The country picked, the stored one included, loads its states.
         sp_Country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	 // position indexes countryIDList because both were filled in the same order; the
            	 // placeholder passes "-1" to the state loader.
            	 LoadStateData(countryIDList.get(position));
             }

             @Override
             public void onNothingSelected(AdapterView<?> parent) {
             }
         });
         
         btnSave.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
            
            	 // The progress stays until saveProfile's callback or reloadUserInfor hides it.
            	 Progress_Show(getResources().getString(R.string.Saving));
            		 saveProfile();
             }
         });
         

         // loadUser fills the fields from the cached record at once; LoadCountryData is
         // asynchronous and selects the stored country when its reply arrives.
         loadUser();
         LoadCountryData();
     }
	
	
	/**
	 * Asks the server for countries, builds a spinner with a placeholder at the top, and selects
	 * the member's stored country.
	 */
	private void LoadCountryData() {
		try {
			APICaller.App_Country_ListGet(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String arg0) {
					try {

						JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
						JSONObject obj;
						List<String> list = new ArrayList<String>();
						int i;
						// An empty reply leaves the spinner without an adapter, so saveProfile
						// later sends "-1" for the country.
						if (json_Response.length() > 0) {

							for (i = 0; i < json_Response.length(); i++) {
								// The placeholder is added once, before the first real entry, so
								// two countries give three entries: placeholder, first, second,
								// with ids "-1", first id, second id.
								if(i==0){
									list.add(strSelectCountry);
									countryIDList.add("-1");
								}
								obj = json_Response.getJSONObject(i);
								
								list.add(obj.getString("country_name"));
								countryIDList.add(obj.getString("country_id"));

							}
							
							
							
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, list);
							  
							dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							sp_Country.setAdapter(dataAdapter);
							
							// Selecting the match makes the spinner report it, which loads that
							// country's states; with no match the placeholder stays selected.
							for (i = 0; i < countryIDList.size(); i++) {
								
								if(countryIDList.get(i).equals(jUserProfile.getString("mem_Country")))
									sp_Country.setSelection(i);

							}

						}

					} catch (Exception e) {
						// Alert & Console Our Message
						e.printStackTrace();
						
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));

					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
				}
			});
		} catch (Exception e) {
			// Alert & Console Our Message
			e.printStackTrace();
			
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
		}
	}
	
	/**
	 * Loads the states of one country id into sp_State, placeholder first, and selects the stored
	 * state when it is in the list.
	 */
	private void LoadStateData(String CountryID) {
		try {
			APICaller.App_State_ListGet(CountryID, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String arg0) {
					try {

						JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
						JSONObject obj;
						List<String> list = new ArrayList<String>();
						int i;
						// Cleared before the reply is checked, so an empty reply leaves
						// stateIDList empty while the old adapter remains; saveProfile's bounds
						// check then sends "-1".
						stateIDList.clear();
						if (json_Response.length() > 0) {

							for (i = 0; i < json_Response.length(); i++) {
								if(i==0){
									list.add(strSelectState);
									stateIDList.add("-1");
								}
								obj = json_Response.getJSONObject(i);
								
								list.add(obj.getString("state_name"));
								stateIDList.add(obj.getString("state_id"));
								
							}
			
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, list);
							dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							sp_State.setAdapter(dataAdapter);
							
							for (i = 0; i < stateIDList.size(); i++) {
								
								if(stateIDList.get(i).equals(jUserProfile.getString("mem_State")))
									sp_State.setSelection(i);

							
							}
							
							

						}

					} catch (Exception e) {
						
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
				}
			});
		} catch (Exception e) {
			// Alert & Console Our Message
			e.printStackTrace();
			
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
		}
	}
	
	/**
	 * Records an uploaded picture on the member profile; pic is the status from the upload
	 * broadcast, and the location is sent as text made by appending the numbers to an empty
	 * string.
	 */
	private void savePicture(final String pic){
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String lang = SessionCenter.getLanguageCode(this);
		
		String pLat = GPSCenter.getLatitude(this) + "";
		String pLong = GPSCenter.getLongitude(this) + "";
		
		APICaller.App_Member_ProfilePicUpdate(mac, appkey, memid, pic, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray json = APICaller.XMLtoJsonArray(response);
					JSONObject obj = json.getJSONObject(0);
					
					String result = obj.getString("result");
					
					// An error result hides the progress and shows the server's message as trimmed
					// by APICaller; otherwise the progress is left for reloadUserInfor to hide.
					if(APICaller.resultIsError(result)){
						Progress_Hide();
						String err = APICaller.trimError(result);

		        	     showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
					}else{
						reloadUserInfor();
					}
				} catch (Exception e) {
					
					Log.d("Test", e.toString());
					
	        	    
				}
				
			}
			
			
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));;
			}
		});
	}
	
	
	/**
	 * Non-cancelable dialog: back presses and outside touches do not close it, only the OK button
	 * does.
	 */
	@Override
	protected void showAlert(String title, String str) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle(title);
        
        alertDialogBuilder.setMessage(str).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.Btn_OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();

                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
	
	
	/**
	 * Loads phone prefixes into two parallel lists: phone_ID holds each prefix and phone_Str its
	 * label, so prefix P with title T becomes T(P) at the same index.
	 */
	protected void initPhonePrefix(){
		try {
			PhonePrefixDB.initDemo_FromXML(this);
			
			phone_ID  = new ArrayList<String>();
			phone_Str = new ArrayList<String>();
			
			JSONArray a = PhonePrefixDB.phone_prefix;			
			
			for(int i=0;i<a.length();i++){
				JSONObject o = a.getJSONObject(i);
				String prefix = o.getString("prefix");
				String title = o.getString("title");
				
				phone_ID.add(prefix);
				phone_Str.add(title + "(" + prefix + ")");
			}
			
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the member record again, stores it in SessionCenter as the user info and SIP user,
	 * then redraws the fields through loadUser.
	 */
	private void reloadUserInfor() {
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String ip = SessionCenter.getPublicIP(this);
		String lang = SessionCenter.getLanguageCode(this);
		
		String pLat = GPSCenter.getLatitude(this) + "";
		String pLong = GPSCenter.getLongitude(this) + "";
		
		// No request is made when the app key is empty; the progress is hidden only in the
		// callbacks below.
		if(appkey.length()> 0)
			APICaller.App_Member_InfoGet(mac, appkey, memid, ip, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String arg0) {
					// Hidden before parsing, so the progress closes on every reply, empty or
					// malformed ones included.
					Progress_Hide();
					try {
						JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
						JSONObject obj;
						

						if (json_Response.length() > 0) {
			
							obj = json_Response.getJSONObject(0);
							
							// The stored copy must be updated before loadUser, which reads
							// SessionCenter rather than this object.
							SessionCenter.setUserInfo(getApplicationContext(), obj.toString());
							SessionCenter.setSIPUSer(getApplicationContext(), obj.getString("ID"));
							
							loadUser();
						} else {
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
						}

					} catch (Exception e) {
						
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));;
					}
				}

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));;
				}
			});
	}
	
	/**
	 * Copies the cached record into the name, gender, photo and birthday fields; a missing field
	 * throws and stops the filling at that point.
	 */
	protected void loadUser(){
		
		try {
			
	          jUserProfile = SessionCenter.getUserInfo(this);
	          
	          txtName.setText(jUserProfile.getString("mem_FullName"));

	          String gender = jUserProfile.getString("mem_Gender").toString();
	          
	          // Any other gender code leaves both radio buttons as they were.
	          if(gender.equals(General.GenderMale))
		    		rdMale.setChecked(true);
		    	else if(gender.equals(General.GenderFemale))
		    		rdFemale.setChecked(true);

	          
	          General.imageTransformation(jUserProfile.getString("mem_PhotoPath").toString());
	          
	          jUserProfile.getString("mem_State").toString();
	          jUserProfile.getString("mem_Country").toString();
	         
	          
	          // An empty transformed path keeps whatever image the view already shows.
	          String profilePic = General.imageProfileTransformation(jUserProfile.getString("mem_PhotoPath").toString());
	          
	          
	          
	          
	          if(profilePic.length()>0){
	        	  imgProfile.setImageURI(Uri.parse(profilePic));
	          }
	          
	          String bday = "";
	    		// Only the first ten characters are parsed, and DateFormat.parse ignores text
	    		// after the date; a shorter or unparsable value leaves the button empty.
	    		try{
	    			Date b = DATE_FORMAT_FROM_DB.parse(jUserProfile.getString("mem_DOB").substring(0,10));
	    			
	    			bday = DATE_FORMAT.format(b);
	    			
	    		}catch(Exception e){
	    					    	
	    		}
	    		
	    		btnBday.setText(bday);
		} catch (Exception e) {
			// Alert & Console Our Message
			e.printStackTrace();
		}
	}
	
	/**
	 * Gathers the form, converts each field to the server's form and posts one update; fields this
	 * screen does not edit are sent as empty strings.
	 */
	private void saveProfile(){
		


        String pIP = SessionCenter.getPublicIP(this);
        String pMac = SessionCenter.getMAC(this);
        String pLangCode = SessionCenter.getLanguageCode(this);
        String pLat = GPSCenter.getLatitude(this) + "";
        String pLong = GPSCenter.getLongitude(this) + "";
        String pAppKey = SessionCenter.getAppKey(this);
        String pByMemID = SessionCenter.getMemID(this);
        
        
        String name = txtName.getText().toString();
        
        

	    
	    String bday = "";
		try{
			// The button text is parsed back with its display format, so the value is midnight
			// local time of that day.
			Date b = DATE_FORMAT.parse(btnBday.getText().toString());
			
			bday = DATE_FORMAT_TO_DB.format(b);
			
			// Inserts a colon two characters from the end, turning a zone like +0800 into +08:00;
			// a failed parse leaves bday empty, and it is sent that way.
			bday = new StringBuilder(bday).insert(bday.length()-2, ":").toString();
    		
		}catch(Exception e){
					    	
		}

	    
	    String gender = "";
	    // With neither radio button checked the id matches neither, and gender is sent empty.
	    int selectedId = rdGender.getCheckedRadioButtonId();
	    
	    
	    if(selectedId == rdMale.getId())
	    	gender = General.GenderMale;
	    else if(selectedId == rdFemale.getId())
	    	gender = General.GenderFemale;
	    
	   
	    
	    int countryPos = sp_Country.getSelectedItemPosition();
	    int statePos = sp_State.getSelectedItemPosition();
	    // nothing selected while a list is not loaded: send the placeholder id
	    String countryID =  countryPos >= 0 && countryPos < countryIDList.size() ? countryIDList.get(countryPos).toString() : "-1";
	    String stateID =  statePos >= 0 && statePos < stateIDList.size() ? stateIDList.get(statePos).toString() : "-1";

	    APICaller.App_Member_InfoUpdate(pMac, pAppKey, pByMemID, pLangCode, 
	    															name,
	    															"",
	    															"", 
	    															bday, 
	    															gender, 
	    															"", 
	    															"",
	    															"",
	    															"",
	    															"", 
	    															countryID,
	    															stateID,
	    															"",
    																pLat, 
                                                                    pLong, 
                                                                    pIP,
                                                                    new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String arg0) {
            try{
            	// Hidden first so the progress closes whatever the reply says.
            	Progress_Hide();
            	JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
        	     // An empty reply closes the progress and shows nothing else.
        	     if(json_Response.length() > 0){
        	    	 String result = json_Response.getJSONObject(0).getString("result");
        	    	 
        	    				if(APICaller.resultIsError(result)){
        	    					String err = APICaller.trimError(result);
        	    	        	     
        	    					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
        	   	        	     	
        	    				}else{
        	    					// On success the screen is refreshed from the server, and the
        	    					// toast appears at once rather than after that reload.
        	    					reloadUserInfor();
        	    					
        	    					Toast.makeText(getApplicationContext(), strSuccessUpdate, Toast.LENGTH_SHORT).show();
        	    					
        	    				}	
        	    		}
 
            }catch (Exception e){
            	e.printStackTrace();
            	Progress_Hide();
            	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
	         }
        }

        @Override
        public void onFailure(Throwable e, String errorResponse) {
        	Progress_Hide();
        	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
        }
	    });
	}
	
	/**
	 * Opens the date dialog on the date shown on the button, or on the date held in CALENDAR when
	 * that text does not parse.
	 */
	protected void openDatePicker(){
		
		int bYear = CALENDAR.get(Calendar.YEAR);
		int bMonth = CALENDAR.get(Calendar.MONTH);
		int bDate = CALENDAR.get(Calendar.DATE);
		
		Date b = null;
		String bday = "";
		try{
			 b = DATE_FORMAT.parse(btnBday.getText().toString());
			// The formatted value only marks that parsing worked: bday is non-empty exactly when b
			// was set.
			bday = DATE_FORMAT_FROM_DB.format(b);
    		
		}catch(Exception e){
					    	
		}
		
		if(!bday.equals("")){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(b);

			bYear = calendar.get(Calendar.YEAR);
		    bMonth = calendar.get(Calendar.MONTH);
		    bDate = calendar.get(Calendar.DATE);
		    
		}
		
		DPD = new DatePickerDialog(this,
                mDateSetListener, bYear, bMonth, bDate);
		
		DPD.setCancelable(true);
		
		DPD.show();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
				// The month is zero-based as DatePicker gives it, matching Calendar.MONTH;
				// CALENDAR keeps its time of day, and only the date is shown.
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					CALENDAR.set(Calendar.YEAR, year);
					CALENDAR.set(Calendar.MONTH, monthOfYear);                
					CALENDAR.set(Calendar.DATE, dayOfMonth);
					btnBday.setText(DATE_FORMAT.format(CALENDAR.getTime()));
					
					// DPD is the dialog from the latest openDatePicker call.
					closeDatePicker();
                
				}
            };
	            
           
	protected void closeDatePicker(){
		DPD.dismiss();
	}

	
	/**
	 * Builds a two-item chooser whose items are matched by id rather than position: "1" takes a
	 * picture and any other id opens the gallery; a failure creating the temp file shows the
	 * generic alert.
	 */
	private void askPhotoSelection(int selection){
		try{
			mCurrentSelection = selection;
			// The temp file is set here, before either choice, because the camera, the gallery
			// copy and the crop all target it.
			mFileTemp = General.Storage_OpenExternal(this, TEMP_PHOTO_FILE_NAME, true);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);  
		    ArrayList<String> a = new ArrayList<String>();
		    ArrayList<String> v = new ArrayList<String>();
		    
		    v.add("1");a.add("Take Picture");
		    v.add("2");a.add("Select From Gallery");		    
		    
		    final SimpleMenuAdapter sim = new SimpleMenuAdapter(this,a,v);
		    
		    alert.setAdapter(sim, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		dialog.cancel();
		    		
		    		if(sim.getID(which).equals("1")){
		    			takePicture();
		    		}else{
		    			openGallery();
		    		}
		    		
		    	}
		    });
		   
		    
		    alert.setNegativeButton(getResources().getString(R.string.Btn_CANCEL), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            dialog.cancel();
		            
		        }
		    });
	
		    
		    alert.show();
		}catch(Exception e){
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
		}
	}
	/**
	 * Asks a camera app to write to the temp file when external storage is mounted, and to the
	 * internal content provider otherwise; a failure to start it is ignored.
	 */
	private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
        }
    }
	
	/**
	 * Picks any image; the returned data URI is copied into the temp file in onActivityResult.
	 */
	private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

	/**
	 * Asks for a 500 by 500 square crop of the temp file, written back over the same file; with no
	 * app to handle the crop action a toast shows and the flow ends, so nothing is uploaded.
	 */
	private void doCrop() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);

		int size = list.size();

	    if (size == 0) {
	        Toast.makeText(this, getResources().getString(R.string.toast_Crop),
	                Toast.LENGTH_SHORT).show();

	        return;
	    } else {
	        Uri imageUri = Uri.fromFile(mFileTemp);
	        intent.setDataAndType(imageUri, "image/*");
	        intent.putExtra("outputX", 500);
            intent.putExtra("outputY", 500);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
	        intent.putExtra("return-data", false);
	        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	        
	    }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any cancel or failure ends here, before the super call.
	    if (resultCode != RESULT_OK) return;
	    
	    switch (requestCode) {
		    case REQUEST_CODE_GALLERY:
		    	InputStream inputStream = null;
		    	FileOutputStream fileOutputStream = null;
		    	try {
					// The picked image is copied into the temp file because the crop reads only
					// that file.
					inputStream = getContentResolver().openInputStream(data.getData());
					fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
	            
					fileOutputStream.close();
	            	inputStream.close();
		            
					doCrop();
		            
		        } catch (Exception e) {
	           	Log.d("Test", e.toString());
		        } finally {
		        	General.closeStream(fileOutputStream);
		        	General.closeStream(inputStream);
		        }
		    	
		        break;
	
		    case REQUEST_CODE_TAKE_PICTURE:
		    	
		    	// The camera's output target was set in takePicture, so the crop starts directly.
		    	doCrop();
		    	
	            break;
	
	        case REQUEST_CODE_CROP_IMAGE:
	        	
	        	String path = mFileTemp.getPath();
	        	
	        	if (path == null) {
	        		return;
	        	}
	        	
	        	if(mCurrentSelection == 1){
	        		
	        		// The upload runs off the main thread, and the progress dialog is shown
	        		// through runOnUiThread because views must be touched on the UI thread.
	        		new Thread(new Runnable() {
	        		    public void run() {

	        		    	
	        		    	runOnUiThread(new Runnable() {
	                             public void run() {
	                            	 Progress_Show(getResources().getString(R.string.Uploading)); 
	                             }
	        		    	});
	        		    	
	        		    	uploadFile_HFU(mFileTemp);
	        		    
	        		    }
	        		  }).start();
	        		
	        	}
	
	          break;
	          
	    }
	    
	
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies in 1024-byte chunks, writing only the bytes each read returned, until read gives -1;
	 * neither stream is closed here.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	
	/**
	 * Uploads the cropped file under a name made of profile, the time stamp and .jpg, passing the
	 * member id and the current photo's file name; it is called from the background thread started
	 * in onActivityResult.
	 */
	public void uploadFile_HFU(File fileToUpload) {
			
        
			try{
				String pMemID = SessionCenter.getUserInfo(this).getString("ID");
				FileInputStream fstrm = new FileInputStream(fileToUpload);
		    				
		    	
		    	
		    	String proPhotoFile = General.imageTransformation(jUserProfile.getString("mem_PhotoPath").toString());
		    	// Keeps the text after the last slash; with no slash lastIndexOf is -1, so the
		    	// whole string is kept.
		    	proPhotoFile = proPhotoFile.substring(proPhotoFile.lastIndexOf("/") + 1,proPhotoFile.length());
		    	
		    	Calendar currDate = Calendar.getInstance();
		    	
		    	HttpFileUpload hfu = new HttpFileUpload(General.UPLOAD_SERVER_URL,"profile" + DATE_FORMAT_IMAGE.format(currDate.getTime()).toString() + ".jpg","profile",pMemID,proPhotoFile,this);
		    	
		    	
		    	
		    	
		    	hfu.Send_Now(fstrm);}
			catch(Exception e){
				// No DONEUPLOAD follows a failed upload, so the progress shown for it is closed here.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
					}
				});
			}
				 
				
				
		
    }
      
	
}
