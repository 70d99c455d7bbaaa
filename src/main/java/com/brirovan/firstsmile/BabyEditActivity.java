/*
 * Lets the user edit an existing baby profile: the name, birthdate, gender and the user's
 * relationship to the baby. onCreate wires the views and reads the baby ID from the launching
 * intent's "data" JSON, then LoadData fetches the current profile and fills the form. Gender and
 * relationship are kept in fields that the button handlers and the loader update, and the two
 * SelectionSet methods repaint the buttons to match. Saving validates the form first, then may
 * send a relationship change, and only after that succeeds sends the profile update. The two
 * requests are chained, so the progress dialog is hidden wherever the chain stops.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyEditActivity extends BaseFragmentActivity
{
	/**
	 * Holds the parsed intent payload at first; once loading succeeds it is replaced by the first
	 * record of the profile response.
	 */
	private JSONObject dataNode;
	/**
	 * Baby ID taken from the intent extras; it is used for the load request and the relationship
	 * edit.
	 */
	private String bbID;
	
	private TextView txtLocData;
	private EditText txtBirthdate;
	private TextView txtRelData;

	/**
	 * Baby ID as returned by the profile response; the info update request uses this one, not
	 * bbID.
	 */
	private String BBID;
	/**
	 * Stays "-1" until a load succeeds, so CheckEntry rejects any save attempted before the
	 * profile has arrived.
	 */
	private String bbCountryID = "-1";
	
	private EditText txtBabyName;
	private TextView txtBabyBirthday;
	private TextView txtBirthdayDesc;
	
	private TextView txtRel;
	private RelativeLayout rlConnOthers;
	private LinearLayout close;
	private Spinner sp_Birthday;
	private Spinner sp_Country;
	private Button btnBabyNotSure;
	private Button btnBabyGirl;
	private Button btnBabyBoy;
	private Button btnRelMom;
	/**
	 * Starts at the "not sure" value and is overwritten by the gender buttons or by the loaded
	 * record; it is sent with the info update.
	 */
	private String bbGender;
	/**
	 * Relationship as loaded from the server, kept so SaveProfile can tell whether the user
	 * changed it. It stays null until a load succeeds, and then the comparison in SaveProfile
	 * counts as changed.
	 */
	private String bbOriRelationship;
	private String bbRelationship;
	/**
	 * Date picker currently shown; openDatePicker creates it and the date-set listener dismisses
	 * it.
	 */
	DatePickerDialog DPD;
	
	/**
	 * Static, so the last picked date is shared across instances of this screen. It gives the
	 * picker its start date when the birthdate field cannot be parsed.
	 */
	private static final Calendar CALENDAR = Calendar.getInstance();
	/**
	 * Stores the chosen date in CALENDAR, writes it into the birthdate field in the general
	 * display format, and then dismisses the dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker dialog, int year, int monthOfYear, int dayOfMonth)
		{
			CALENDAR.set(Calendar.YEAR, year);
			CALENDAR.set(Calendar.MONTH, monthOfYear);
			CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String birthday = General.GENERAL_DATE_FORMAT.format(CALENDAR.getTime());
			txtBirthdate.setText(birthday);
			closeDatePicker();
		}
	};

	private Button btnRelDad;

	public DrawerLayout mDrawerLayout;
	
	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Item ID 1 is the Save action that onOptionsItemSelected matches.
		menu.add(Menu.NONE,1, 0, getResources().getString(R.string.Btn_Save)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * The home/up arrow acts like back, item 1 saves, and anything else goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
		case 1:
			SaveProfile();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;

	}
	
	List<String>	relationshipIDList;
	List<String>	countryIDList;	
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Sets up the action bar with a title and an up arrow but no app icon.
	    setContentView(R.layout.activity_babyedit);
	    ActionBar mActionBar = getActionBar();
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setTitle(getResources().getString(R.string.ActionBarTitle_EditBabyProfile));
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
	
	    txtLocData = (TextView) findViewById(R.id.txtLocData);
	    txtBirthdate = (EditText) findViewById(R.id.txtBirthdate);
	    txtBirthdate.setHint(getResources().getString(R.string.Hint_txtBirthdate));
	    // Made non-focusable so that tapping the field opens the date picker instead of the
	    // keyboard; the text only changes through the picker.
	    txtBirthdate.setFocusable(false);
	    txtBirthdate.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				openDatePicker();
			}
	    });
	    
	    txtBabyName = (EditText) findViewById(R.id.txtBabyName);
	    txtBabyName.setHint(getResources().getString(R.string.Hint_txtBabyName));     
	    
	    txtBabyBirthday = (TextView) findViewById(R.id.txtBabyBirthday);
	    txtBabyBirthday.setText(getResources().getString(R.string.Text_BirthDate));
	    
	    txtBirthdayDesc = (TextView) findViewById(R.id.txtBirthdayDesc);
	    txtBirthdayDesc.setText("");
	    
	    txtRel = (TextView) findViewById(R.id.txtRel);
	    
	    btnBabyNotSure = (Button) findViewById(R.id.btnBabyNotSure);
	    btnBabyGirl = (Button) findViewById(R.id.btnBabyGirl);
	    btnBabyBoy = (Button) findViewById(R.id.btnBabyBoy);
	    // Defaults to "not sure" until the profile loads or the user taps a gender button.
	    bbGender = General.GenderOthers;
	    // Each gender button stores its value in bbGender and repaints all three buttons so that
	    // only one looks selected.
	    btnBabyNotSure.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0)
			{
				bbGender = General.GenderOthers;
				GenderSelectionSet(bbGender);
			}	    	
	    });
	    btnBabyBoy.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0)
			{
				bbGender = General.GenderBabyMale;
				GenderSelectionSet(bbGender);
			}	    	
	    });	   
	    
	    btnBabyGirl.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View arg0)
			{
				bbGender = General.GenderBabyFemale;
				GenderSelectionSet(bbGender);
			}	    	
	    });
	    
	    btnRelMom = (Button) findViewById(R.id.btnRelMom);
	    btnRelDad = (Button) findViewById(R.id.btnRelDad);
	    // Defaults to mother until the loaded RoleID or a tap on a relationship button changes it.
	    bbRelationship = General.RelMother;
	    btnRelMom.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				bbRelationship = General.RelMother ;
				RelationshpSelectionSet(bbRelationship);
			}
		});
	    
	    
	    btnRelDad.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v)
			{
				bbRelationship = General.RelFather;
				RelationshpSelectionSet(bbRelationship);
			}
		});
	    
	    txtRel.setText(getResources().getString(R.string.Text_txtRel));
	    
	    try
	    {
			// Missing extras, a missing "data" string or invalid JSON all throw here. The catch
			// then closes the screen, because it cannot edit without a baby ID.
			dataNode = new JSONObject(getIntent().getExtras().getString("data"));
			bbID = dataNode.getString("BBID");
			// The progress dialog stays up until a callback in LoadData hides it.
			Progress_Show(getResources().getString(R.string.Loading));
		    LoadData();
	    }
	    catch (Exception e1)
	    {
	    		finish();
	    }
	 }
	
	/**
	 * Requests the baby's current profile and fills the form from the first record of the
	 * response. An empty response or a parse error shows an alert instead.
	 */
	private void LoadData()
	{
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String ip = SessionCenter.getPublicIP(this);
		String lang = SessionCenter.getLanguageCode(this);
	
		// Coordinates are sent as strings built by concatenating with the empty string.
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);
	
		// With no app key no request is sent.
		if(appkey.length() > 0)
		{
			APICaller.App_VacBaby_InfoGet(mac, appkey, memid, bbID, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
			}
	
			@Override
			public void onSuccess (String xml) {
				try{
					JSONArray json_Response = APICaller.XMLtoJsonArray(xml);
					if(json_Response.length()>0)
					{
						// Only the first record is used; any further records are ignored.
						dataNode = json_Response.getJSONObject(0);
						// Unescapes two levels of HTML entities, e.g. "&amp;amp;" becomes "&amp;"
						// after the inner call and "&" after the outer one.
						txtBabyName.setText(Html.fromHtml(Html.fromHtml(dataNode.getString("BBName")).toString()));
						txtLocData.setText(dataNode.getString("country_name"));
						// Filling bbCountryID here is what lets CheckEntry pass the country check
						// later.
						bbCountryID = dataNode.getString("BBCountryID");
						BBID = dataNode.getString("BBID");
						String strBday = dataNode.getString("BBBirthdate");
						// Converts the server's date string into the display format, so that
						// openDatePicker can parse it back with GENERAL_DATE_FORMAT.
						txtBirthdate.setText(General.DBDateToGeneralDateFormatNoTimeZone(strBday));
						// Any gender ID that matches neither the male nor the female constant
						// falls back to "not sure".
						if (dataNode.getString("BBGenderID").equals(General.GenderBabyMale))
						{
							bbGender = General.GenderBabyMale;
						}
						else if (dataNode.getString("BBGenderID").equals(General.GenderBabyFemale))
						{
							bbGender = General.GenderBabyFemale;
						}
						else
						{bbGender = General.GenderOthers;}
						GenderSelectionSet(bbGender);
						// Any RoleID other than father is treated as mother. Both the original and
						// the current value are set, so an unchanged relationship is not sent
						// again on save.
						if(dataNode.getString("RoleID").equals(General.RelFather))
						{
							bbOriRelationship = General.RelFather;
							bbRelationship = General.RelFather;
							RelationshpSelectionSet(General.RelFather);
						}
						else
						{
							bbOriRelationship = General.RelMother;
							bbRelationship = General.RelMother;
							RelationshpSelectionSet(General.RelMother);
						}
						Progress_Hide();
					}
					else
					{
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_BB_InfoNotFound));
					}
				}
				catch(Exception e)
				{
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
			}
		   });
		}
	}
	
	/**
	 * Highlights the button for the given gender with the selected background, white text and a
	 * white-tinted icon. The other two get the normal background, medium-green text and a
	 * light-green icon. Any value other than male or female highlights "not sure".
	 */
	private void GenderSelectionSet(String bbGender)
	{
		if (bbGender.equals(General.GenderBabyMale))
		{
			btnBabyNotSure.setBackgroundResource(R.drawable.btn_round_normal);
			btnBabyNotSure.setTextColor(getResources().getColor(R.color.GreenMedium));
			Drawable imgBabyUnsure = getResources().getDrawable(R.drawable.baby_unsure);
			// SRC_ATOP tints only the icon's non-transparent pixels, so the icon keeps its shape
			// but changes color.
			imgBabyUnsure.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			btnBabyNotSure.setCompoundDrawablesWithIntrinsicBounds(imgBabyUnsure, null, null, null);
			btnBabyGirl.setTextColor(getResources().getColor(R.color.GreenMedium));
			btnBabyGirl.setBackgroundResource(R.drawable.btn_round_normal);
			Drawable imgBabyGirl = getResources().getDrawable(R.drawable.baby_girl);
			imgBabyGirl.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			btnBabyGirl.setCompoundDrawablesWithIntrinsicBounds(imgBabyGirl, null, null, null);
			btnBabyBoy.setBackgroundResource(R.drawable.btn_round_selected);
			btnBabyBoy.setPressed(true);
			btnBabyBoy.setTextColor(getResources().getColor(R.color.White));
			Drawable imgBabyBoy = getResources().getDrawable(R.drawable.baby_boy);
			imgBabyBoy.setColorFilter(getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
			btnBabyBoy.setCompoundDrawablesWithIntrinsicBounds(imgBabyBoy, null, null, null);
		}
			
		else if (bbGender.equals(General.GenderBabyFemale))
		{
			btnBabyNotSure.setBackgroundResource(R.drawable.btn_round_normal);
			btnBabyNotSure.setTextColor(getResources().getColor(R.color.GreenMedium));
			Drawable imgBabyUnsure = getResources().getDrawable(R.drawable.baby_unsure);
			imgBabyUnsure.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			btnBabyNotSure.setCompoundDrawablesWithIntrinsicBounds(imgBabyUnsure, null, null, null);
			btnBabyGirl.setBackgroundResource(R.drawable.btn_round_selected);
			btnBabyGirl.setTextColor(getResources().getColor(R.color.White));
			Drawable imgBabyGirl = getResources().getDrawable(R.drawable.baby_girl);
			imgBabyGirl.setColorFilter(getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
			btnBabyGirl.setCompoundDrawablesWithIntrinsicBounds(imgBabyGirl, null, null, null);
			btnBabyBoy.setBackgroundResource(R.drawable.btn_round_normal);
			btnBabyBoy.setTextColor(getResources().getColor(R.color.GreenMedium));
			Drawable imgBabyBoy = getResources().getDrawable(R.drawable.baby_boy);
			imgBabyBoy.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			btnBabyBoy.setCompoundDrawablesWithIntrinsicBounds(imgBabyBoy, null, null, null);
		}
		else
		{
			btnBabyNotSure.setBackgroundResource(R.drawable.btn_round_selected);
			btnBabyNotSure.setTextColor(getResources().getColor(R.color.White));
			btnBabyNotSure.setPressed(true);
			Drawable imgBabyUnsure = getResources().getDrawable(R.drawable.baby_unsure);
			imgBabyUnsure.setColorFilter(getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
			btnBabyNotSure.setCompoundDrawablesWithIntrinsicBounds(imgBabyUnsure, null, null, null);
			btnBabyGirl.setBackgroundResource(R.drawable.btn_round_normal);
			btnBabyGirl.setTextColor(getResources().getColor(R.color.GreenMedium));
			Drawable imgBabyGirl = getResources().getDrawable(R.drawable.baby_girl);
			imgBabyGirl.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			btnBabyGirl.setCompoundDrawablesWithIntrinsicBounds(imgBabyGirl, null, null, null);
			btnBabyBoy.setBackgroundResource(R.drawable.btn_round_normal);
			btnBabyBoy.setTextColor(getResources().getColor(R.color.GreenMedium));
			Drawable imgBabyBoy = getResources().getDrawable(R.drawable.baby_boy);
			imgBabyBoy.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			btnBabyBoy.setCompoundDrawablesWithIntrinsicBounds(imgBabyBoy, null, null, null);
		}	
	}
	
	/**
	 * Same highlighting scheme as GenderSelectionSet, for the two relationship buttons. The father
	 * value selects dad, and every other value selects mom.
	 */
	private void RelationshpSelectionSet(String relationship)
	{
		if(relationship.equals(General.RelFather))
		{
			btnRelDad.setBackgroundResource(R.drawable.btn_round_selected);
			btnRelDad.setTextColor(getResources().getColor(R.color.White));
			Drawable imgDad = getResources().getDrawable(R.drawable.dad_trans);
			// Opaque white, the same tint used for the selected gender icon.
			imgDad.setColorFilter(Color.argb(255,255,255,255), PorterDuff.Mode.SRC_ATOP);
			btnRelDad.setCompoundDrawablesWithIntrinsicBounds(imgDad, null, null, null);
			btnRelMom.setBackgroundResource(R.drawable.btn_round_normal);
			btnRelMom.setTextColor(getResources().getColor(R.color.GreenMedium));
			Drawable img = getResources().getDrawable(R.drawable.mom_trans);
			img.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			btnRelMom.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		}
			
		else
		{
			btnRelMom.setBackgroundResource(R.drawable.btn_round_selected);
			Drawable img = getResources().getDrawable(R.drawable.mom_trans);
			img.setColorFilter(Color.argb(255,255,255,255), PorterDuff.Mode.SRC_ATOP);
			btnRelMom.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
			btnRelMom.setTextColor(getResources().getColor(R.color.White));
			btnRelDad.setBackgroundResource(R.drawable.btn_round_normal);
			btnRelDad.setTextColor(getResources().getColor(R.color.GreenMedium));
			Drawable imgDad = getResources().getDrawable(R.drawable.dad_trans);
			imgDad.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
			btnRelDad.setCompoundDrawablesWithIntrinsicBounds(imgDad, null, null, null);
		}	
	}	
		
	File mFileTempProfilePhoto;
	File mFileTemp; 
	File mFileTempCoverPhoto;
	
	/************************************** Save Button *****************************************/
	private void SaveProfile()
	{
		// Collects the session and location values once and passes them on to SaveProfileDetails,
		// so both requests carry the same values.
		String pIP = SessionCenter.getPublicIP(this);
		String pMac = SessionCenter.getMAC(this);
		String pLangCode = SessionCenter.getLanguageCode(this);

		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);
		String pAppKey = SessionCenter.getAppKey(this);
		String pByMemID = SessionCenter.getMemID(this);
		String pBabyName = txtBabyName.getText().toString().trim();
		// The birthdate is converted to the database format before validation, so CheckEntry's
		// empty check applies to the converted string.
		String bday = General.GenDateToDBDateFormatNoTimezone(txtBirthdate.getText().toString());
		String errMsg = this.CheckEntry(pBabyName,bday,bbGender,bbCountryID,bbRelationship);
		
		if(errMsg.equals(""))
		{
			Progress_Show(getResources().getString(R.string.Loading));
			
			// the relationship is only sent when it differs from the loaded one
			if (!this.bbRelationship.equals(this.bbOriRelationship))
			{
				// The empty string and the repeated member ID are sent as this request requires.
				// The info update runs only after this call reports no error, so a failed
				// relationship change stops the whole save.
				APICaller.App_VacBabyUser_RelEdit(pMac, pAppKey, this.bbID, pByMemID, 
						this.bbRelationship, "", pByMemID, 
						pLangCode, pLat, pLong, pIP, 
							new AsyncHttpResponseHandler()
							{
								@Override
								public void onFailure(Throwable arg0, String arg1) 
								{
									Progress_Hide();
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
								}
		
								@Override
								public void onSuccess(String xml) 
								{
									try
									{
										JSONArray json_Response = APICaller.XMLtoJsonArray(xml);
										if(json_Response.length()>0)
										{
											JSONObject jObject = json_Response.getJSONObject(0);
											String result = jObject.getString( "result");
			
											// An error in the result field is shown with its text
											// trimmed by trimError, and the chain stops there.
											if(APICaller.resultIsError(result))
											{
												Progress_Hide();
												String err = APICaller.trimError(result);
												showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
											}
											else
											{
												SaveProfileDetails(pBabyName, bday, pMac, pAppKey, pByMemID, pLangCode, pLat, pLong, pIP);
											}
										}
										else
										{
											Progress_Hide();
											showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
										}
									}
									catch(Exception e)
									{
										Progress_Hide();
										showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
									}
								}
							});
			}
			else
			{
				SaveProfileDetails(pBabyName, bday, pMac, pAppKey, pByMemID, pLangCode, pLat, pLong, pIP);
			}
		}
		else
		{
			// Validation failures show only the first problem found; no request is sent.
			showAlert(getResources().getString(R.string.ShowAlert_Caution), errMsg);
		}
	}
	
	/**
	 * Sends the name, birthdate and gender using the BBID from the loaded profile. It is the last
	 * step of every save path, so it hides the progress dialog in each outcome.
	 */
	private void SaveProfileDetails(String pBabyName, String bday, String pMac, String pAppKey, String pByMemID, String pLangCode, String pLat, String pLong,String pIP)
	{
		APICaller.App_VacBaby_InfoUpdate(this.BBID, pBabyName, bday, this.bbGender, pMac, pAppKey, pByMemID, pLangCode, pLat, pLong, pIP, 
				new AsyncHttpResponseHandler()
				{
				@Override
				public void onFailure(Throwable arg0, String msg) 
				{
					Progress_Hide();
					// Shows the message the HTTP library passed to the failure callback, not a
					// fixed string.
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),msg);
				}

				@Override
				public void onSuccess(String xml) 
				{
					try
					{
						// The dialog is hidden before parsing. If the response is empty, no
						// message is shown at all.
						Progress_Hide();
						JSONArray json_Response = APICaller.XMLtoJsonArray(xml);
						if(json_Response.length()>0)
						{
							JSONObject jObject = json_Response.getJSONObject(0);
							String result = jObject.getString( "result");

							if(APICaller.resultIsError(result))
							{
								String err = APICaller.trimError(result);
								showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
							}
							else
							{
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
				}
		});
	}

	/**
	 * Checks the fields in a fixed order and returns the message for the first one that fails:
	 * name, birthday, gender, relationship, then country. For example, a blank name together with
	 * a country of "-1" reports only the name. An empty string means all checks passed.
	 */
	private String CheckEntry(String pBabyName, String pBirthDay, String pGender,String countryID,String relationshipID )
	{
		String errMsg = "";
		
		if (pBabyName.equals(""))			errMsg = getResources().getString((R.string.CheckEntry_BabyName));
		else if (pBirthDay.equals(""))		errMsg = getResources().getString((R.string.CheckEntry_DOB));
		else if (pGender.equals(""))		errMsg = getResources().getString((R.string.CheckEntry_Gender));
		else if (relationshipID.equals("-1"))		errMsg = getResources().getString((R.string.CheckEntry_Relationship));
		else if (countryID.equals("-1"))	errMsg =  getResources().getString((R.string.CheckEntry_Country));
		
		return errMsg;
	}
	

	/**
	 * Starts the picker on the date in the birthdate field if it parses with GENERAL_DATE_FORMAT.
	 * Otherwise it uses the shared CALENDAR, which holds today's date on first use or the last
	 * date picked.
	 */
	protected void openDatePicker()
	{
		int mYear = CALENDAR.get(Calendar.YEAR);
		int mMonth = CALENDAR.get(Calendar.MONTH);
		int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);
		
		String bday = txtBirthdate.getText().toString();
		Date b = null;
		try
		{
			b = General.GENERAL_DATE_FORMAT.parse(txtBirthdate.getText().toString());
		}
		catch (Exception e)
		{
			// Clearing bday makes the check below skip the parsed date, so b is never read while
			// it is null.
			bday = "";
		}
		
		if(!bday.equals(""))
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(b);
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
				
		DPD = new DatePickerDialog(this, mDateSetListener, mYear,mMonth, mDay);
		DPD.setCancelable(true);
		DPD.show();
	}
	
	protected void closeDatePicker()
	{
		// Called only from the date-set listener, after a date has been chosen.
		DPD.dismiss();
	}
}
