/*
 * Shows the signed-in member's profile from the user JSON stored in the session, and lets the
 * member change photo, name, gender, birthday, country, language and password, each through its
 * own dialog or screen. Every profile edit goes through saveProfile, which resends name, birthday,
 * gender and country together. A successful save, photo update or password change calls
 * reloadUserInfor, which fetches fresh member info, stores it in the session and redraws the
 * labels through loadUser. The fields Birthday, gender and countryID hold the values loadUser last
 * read and feed each save. mCurrentSelection decides whether onActivityResult hands a result to
 * the photo dialog or treats it as a country pick.
 */
package com.brirovan.firstsmile;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.CustomSelectionList;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HttpFileUpload;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.fragment.CustomChangePasswordDialogFragment;
import com.brirovan.firstsmile.fragment.TakePhotoDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivity {

	private static final int REQUEST_CODE_GALLERY = 1887;
	private static final int REQUEST_CODE_TAKE_PICTURE = 1888;
	private static final int REQUEST_CODE_CROP_IMAGE = 1889;
	public static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";
	private File mFileTemp;
	private String photoPath1;

	/**
	 * One static Calendar shared by every instance. The date-set listener writes the chosen day
	 * into it, so after a pick it holds that date rather than today, and a later picker whose
	 * label can't be parsed opens on it.
	 */
	private static final Calendar CALENDAR = Calendar.getInstance();
	/**
	 * Display and save form of the birthday: the day padded to two digits, the English short
	 * month, then the year, so day 5 of March shows as "05 Mar" followed by the year. loadUser and
	 * the date-set listener both store Birthday in this form.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat(
			"dd MMM y", Locale.ENGLISH);
	private static final DateFormat DATE_FORMAT_DB2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

	/**
	 * Parses the start of the stored mem_DOB value: two-digit month, day in one or more digits,
	 * four-digit year. openDatePicker also formats with it, only to test that the label parsed.
	 */
	public static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat(
			"MM/d/yyyy", Locale.ENGLISH);
	private static final DateFormat DATE_FORMAT_TO_DB = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS Z", Locale.ENGLISH);
	/**
	 * Stamp for uploaded photo names. k is the hour from 1 to 24 with no padding, so hour 9 gives
	 * one digit and hour 14 gives two, and the stamp is thirteen or fourteen characters long.
	 */
	private static final DateFormat DATE_FORMAT_IMAGE = new SimpleDateFormat(
			"yyyyMMddkmmss", Locale.ENGLISH);

	/**
	 * Set by loadUser; savePassword sends it with the change request.
	 */
	private String email = "";
	/**
	 * Birthday in DATE_FORMAT text, or empty when mem_DOB could not be parsed. It stays null until
	 * loadUser reaches its last step. Every save passes it, so an edit of another field keeps the
	 * date.
	 */
	private String Birthday;

	/**
	 * 1 means the photo row was the last thing opened, so onActivityResult forwards results to the
	 * photo dialog. The country row sets 2, and it stays 2 until the photo row is tapped again.
	 */
	private int mCurrentSelection = 1;

	private SimpleDraweeView imgBBProfile, imgProfile;
	private Button btnSave, btnChangeProfile, btnSignOut, btnBday;
	private TextView lblName, lblDOB, lblGender, lblLanguage, lblProfile_Photo,
			lblEmail, dis_lblName, dis_lblEmail, dis_lblGender, dis_lblLanguage,
			dis_lblDOB, lblVerNum;

	private TextView lblAccount, lblPassword, lblFacebook, lblCountry,
			dis_lblCountry, dis_lblPassword, dis_lblFacebook;

	private TextView lblBasic_info, lblSecurity;

	private EditText txtName, txtIC;

	/**
	 * Created once in onCreate and reused for every tap on the photo row. It also receives
	 * activity results while mCurrentSelection is 1.
	 */
	TakePhotoDialogFragment menuDialog;

	private int CurrentTab = -1;

	/**
	 * Member JSON from the session. loadUser refreshes it, and it is read again when the photo
	 * dialog opens and when a file is uploaded.
	 */
	JSONObject jUserProfile;
	private RelativeLayout box_name, box_email, box_gender, box_dob,
			box_password, box_facebook, box_profile, box_language,box_country;
	List<String> stateIDList;
	List<String> countryIDList;
	/**
	 * Kept so the date-set listener can dismiss the picker that openDatePicker opened.
	 */
	DatePickerDialog DPD;
	/**
	 * Set from the country search result and passed straight to saveProfile; countryID holds the
	 * value loadUser read.
	 */
	private String country_id;
	private String country_name;

	/**
	 * mem_Gender as stored. It is compared with General.GenderMale and GenderFemale to pick the
	 * label text, and passed unchanged to saves.
	 */
	private String gender;
	private String countryID;
	private String bbID;

	/**
	 * Created in onCreate before the language row listener that sends an event through it.
	 */
	private Tracker tracker;
	public DrawerLayout mDrawerLayout;
	/**
	 * Set when Member_LanguageListGet succeeds. The language row listener is installed only in
	 * that callback.
	 */
	JSONArray jsonLanguage;

	/**
	 * Routes results by mCurrentSelection. While the photo row was last used, every result,
	 * whatever its code, goes to the photo dialog. Otherwise only an OK result for the country
	 * request is handled: the profile is saved with the chosen country ID, the displayed name, and
	 * the current birthday and gender. Exceptions, for example from a null Intent, are printed and
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if(mCurrentSelection != 1){
				if ((resultCode == RESULT_OK)) {
					if(requestCode == General.ACTIVITY_REQUEST_COUNTRY){
						country_name = data.getStringExtra("CountryName");
						country_id = data.getStringExtra("CountryID");
						// update profile info
		                String name = dis_lblName.getText().toString();
		                saveProfile(name, Birthday, gender,country_id);
					}
				}
			}else{
				menuDialog.handleActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The up arrow enabled in onCreate arrives as android.R.id.home; it acts as Back and reports
	 * the item handled. Any other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the screen in this order: analytics tracker, action bar with up arrow, view lookup,
	 * placeholder texts from resources, click listeners, then loadUser to put the member's values
	 * in place. Last comes an async request for the language list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userprofile);

        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getResources().getString(R.string.Title_MyProfile));

		menuDialog = new TakePhotoDialogFragment();
		menuDialog.mainActivityCallBack = 1;

		imgProfile = (SimpleDraweeView) findViewById(R.id.imgPro_Edit);
		btnSignOut = (Button) findViewById(R.id.btnSignOut);
		lblProfile_Photo = (TextView) findViewById(R.id.lblProfile_Photo);
		lblVerNum = (TextView) findViewById(R.id.lblVerNum);
		lblBasic_info = (TextView) findViewById(R.id.lblBasic_info);
		lblCountry = (TextView) findViewById(R.id.lblCountry);
		lblDOB = (TextView) findViewById(R.id.lblDOB);
		lblGender = (TextView) findViewById(R.id.lblGender);
		lblLanguage = (TextView) findViewById(R.id.lblLanguage);
		lblName = (TextView) findViewById(R.id.lblName);
		lblCountry = (TextView) findViewById(R.id.lblCountry);
		lblSecurity = (TextView) findViewById(R.id.lblSecurity);
		lblPassword = (TextView) findViewById(R.id.lblPassword);
		box_profile = (RelativeLayout) findViewById(R.id.box_profile);
		box_password = (RelativeLayout) findViewById(R.id.box_password);
		box_name = (RelativeLayout) findViewById(R.id.box_name);
		box_gender = (RelativeLayout) findViewById(R.id.box_gender);
		box_language = (RelativeLayout) findViewById(R.id.box_language);
		box_dob = (RelativeLayout) findViewById(R.id.box_dob);
		box_country = (RelativeLayout) findViewById(R.id.box_country);
		dis_lblName = (TextView) findViewById(R.id.dis_lblName);
		dis_lblDOB = (TextView) findViewById(R.id.dis_lblDOB);
		dis_lblGender = (TextView) findViewById(R.id.dis_lblGender);
		dis_lblLanguage = (TextView) findViewById(R.id.dis_lblLanguage);
		dis_lblCountry = (TextView) findViewById(R.id.dis_lblCountry);
		dis_lblPassword = (TextView) findViewById(R.id.dis_lblPassword);

		lblBasic_info.setText(getResources().getString(R.string.Text_lblBasic_info));
		lblProfile_Photo.setText(getResources().getString(R.string.Text_lblProfile_Photo));
		try {
			// The label is the Text_Version string, a space, versionName, and versionCode in
			// parentheses, so name "2.1" with code 15 gives "2.1(15)" after the prefix. " - Debug
			// mode" is added when the debug-mode setting row exists with value "1". A missing
			// package only prints the error and leaves the label unset.
			String appversion = getResources().getString(R.string.Text_Version) + " " +
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "(" +
					getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
					+ ")";
			DatabaseHandler db = new DatabaseHandler(this);
			General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblDebugModeStatus);
			if (dbSetting != null) {
				if (dbSetting.getGenValue().equals("1")) {
					appversion += " - Debug mode";
				}
			}
			lblVerNum.setText(appversion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// These act as placeholders. The dis_ labels for name, gender, country and DOB are
		// overwritten by loadUser at the end of onCreate once the stored values load.
		lblCountry.setText(getResources().getString(R.string.Text_lblCountry));
		lblDOB.setText(getResources().getString(R.string.Text_lblDOB));
		lblGender.setText(getResources().getString(R.string.Text_lblGender));
		lblLanguage.setText(getResources()
				.getString(R.string.Text_lblLanguage));
		lblName.setText(getResources().getString(R.string.Text_lblName));
		lblCountry.setText(getResources().getString(R.string.Text_dis_lblCountry));
		lblSecurity.setText(getResources().getString(R.string.Text_lblSecurity));
		lblPassword
				.setText(getResources().getString(R.string.Text_lblPassword));
		dis_lblCountry.setText(getResources().getString(R.string.Text_dis_lblCountry));
		dis_lblDOB.setText(getResources().getString(R.string.Text_dis_lblDOB));
		dis_lblGender.setText(getResources().getString(
				R.string.Text_dis_lblGender));
		dis_lblName.setText(getResources().getString(R.string.Text_lblName));
		dis_lblCountry.setText((getResources().getString(
				R.string.Text_dis_lblCountry)));
		dis_lblPassword.setText(getResources().getString(
				R.string.Text_dis_lblPassword));
		btnSignOut.setText(getResources().getString(R.string.Btn_SignOut));

		// Read here so the photo row listener has the profile; loadUser reads it again.
		jUserProfile = SessionCenter.getUserInfo(this);

		// Opens the photo dialog and gives it the member ID, the "profile" type and header, and
		// the current photo's file name. That name is the text after the last slash of the
		// transformed mem_PhotoPath, so "a/b/c.jpg" gives "c.jpg". With no slash, lastIndexOf
		// gives -1 and the whole string is kept; a missing key leaves it empty.
		box_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set first so that onActivityResult forwards the camera or gallery result the
				// dialog starts back to it.
				mCurrentSelection = 1;

				String proPhotoFile = "";

				try {
					proPhotoFile = General.imageTransformation(jUserProfile
							.getString("mem_PhotoPath").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				proPhotoFile = proPhotoFile.substring(
						proPhotoFile.lastIndexOf("/") + 1,
						proPhotoFile.length());

				FragmentManager fm = getSupportFragmentManager();
				if (!isFinishing()) {
					menuDialog.show(fm, "takephoto");
					menuDialog.photoID = SessionCenter
							.getMemID(getApplicationContext());
					menuDialog.photoType = "profile";
					menuDialog.photoFileHeaderName = "profile";
					menuDialog.photoCurPath = proPhotoFile;

					try {
						menuDialog.Id = SessionCenter
								.getMemID(getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					menuDialog.userType = General.USER;
					menuDialog
							.setOnDialogDismissListener(new TakePhotoDialogFragment.OnDialogDismissListener() {

								@Override
								public void onDialogDismiss(String photoPath) {

									photoPath1 = photoPath;

									if (!photoPath.equals("")) {

										Progress_Show(getResources().getString(
												R.string.Update_photo));

										imgProfile
												.setImageURI(Uri
														.parse(General
																.imageProfileTransformation(photoPath1)));

										savePicture(General
												.imageTransformation(photoPath));
									}

								}
							});
				}
			}
		});

		box_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
            }
        });

		box_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderSelection();
            }
        });

		box_dob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				openDatePicker();
			}
		});

		box_country.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks the next activity result as a country pick. The current country label goes
				// to the search screen as "country_name", and the pick comes back as CountryName
				// and CountryID through onActivityResult.
				mCurrentSelection = 2;
				// call the Location Search page
				// and get the return from LocationSearchActivity.class
				Intent newIntent = new Intent(getApplicationContext(),
						LocationSearchActivity.class);
				String Country = dis_lblCountry.getText().toString();
				// get country the value from dis_lblCountry
				newIntent.putExtra("country_name", Country);
				startActivityForResult(newIntent,
						General.ACTIVITY_REQUEST_COUNTRY);
			}
		});

		box_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Its save callback passes the old password and the confirmed new one to
				// savePassword.
				CustomChangePasswordDialogFragment changeDialog = new CustomChangePasswordDialogFragment();
				FragmentManager cp = getSupportFragmentManager();
				changeDialog.show(cp, "");
				changeDialog
						.OnDialogSaveClickListener(new CustomChangePasswordDialogFragment.OnDialogSaveClickListener() {

							@Override
							public void onDialogSaveClick(String oldPassword,
									String confirmPassword) {
								savePassword(oldPassword, confirmPassword);
							}
						});
			}
		});

		btnSignOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				General.Logout(getApplicationContext());
			}
		});

		// Runs after the listeners and placeholders so the stored values replace the placeholder
		// texts.
		loadUser();

        // On success, the entry whose LangCultureName equals the session language code shows its
        // LangDisplayName; with no match, the label keeps its text. The language row gets its
        // click listener only here, so tapping it before the list arrives does nothing. Parse
        // errors are only logged. On failure, the progress is hidden and the generic error alert
        // is shown.
        APICaller.Member_LanguageListGet(this, new AsyncHttpResponseHandler() {

            public void onFailure(Throwable e, String response) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                        getResources().getString(R.string.ShowAlert));
            }

            public void onSuccess(String response) {
                try {
                    String memberLanguage = SessionCenter.getLanguageCode(UserProfileActivity.this);
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        jsonLanguage = json_Response;
                        JSONObject responseObject = new JSONObject();

                        for (int i = 0; i < json_Response.length(); i++) {
                            JSONObject node = json_Response.getJSONObject(i);
                            if(node.getString("LangCultureName").equals(memberLanguage)){
                                dis_lblLanguage.setText(node.getString("LangDisplayName"));
                                break;
                            }
                        }
                    }
                    catch (Exception ex){
                        Log.d("Test", ex.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                box_language.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
						// Each tap sends an analytics event before the picker opens.
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("Closed Post")
								.setAction("Language Setting")
								.setLabel("Profile Page")
								.build());
                        showLanguageSelection();
                    }
                });

            }
        });

	} // End of onCreate process

    /**
     * Starts the edit dialog with the displayed name as both hints and with empty button texts. An
     * empty result shows the fill-in alert. Anything else is saved with the stored birthday,
     * gender and country ID.
     */
    protected void showEditNameDialog() {
        String name = dis_lblName.getText().toString();
        String editTextOrgHint = name;
        String editTextHint = name;
        String dialogTitle = getResources().getString(R.string.CustomDialog_EnterName);
        String btnCancelText = "";
        String btnSaveText = "";
        CustomEditDialog conf = new CustomEditDialog(this,editTextOrgHint,editTextHint,
                dialogTitle,btnCancelText,btnSaveText);
        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {

            @Override
            public void onDialogConfirmClick(String resultTxt) {
                if(resultTxt.equals("")){
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Fill));
                }else{
                    saveProfile(resultTxt, Birthday, gender,countryID);
                }
            }
        });
        conf.show();
    }
	
	/**
	 * Offers two entries whose menu_id values are General.GenderMale and GenderFemale, with the
	 * current gender passed to the list. The picked ID is saved with the displayed name, stored
	 * birthday and country ID. The gender label changes only after the save succeeds and loadUser
	 * runs again.
	 */
	private void showGenderSelection() {
        JSONArray gender_a = new JSONArray();
        JSONObject responseObject = new JSONObject();
        try {
            JSONObject gender_o = new JSONObject();
            gender_o.put("menu_id", General.GenderMale);
            gender_o.put("menu_name", getResources().getString(R.string.Gender_Male));
            gender_a.put(gender_o);
            JSONObject gender_o1 = new JSONObject();
            gender_o1.put("menu_id", General.GenderFemale);
            gender_o1.put("menu_name", getResources().getString(R.string.Gender_Female));
            gender_a.put(gender_o1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomSelectionList clv = new CustomSelectionList(this,gender);
        clv.menulist = gender_a;
        clv.show();
        clv.setOnDialogSelectListener(new CustomSelectionList.OnDialogSelectListener() {
            @Override
            public void onDialogSelect(String menuID) {
                String name = dis_lblName.getText().toString();
                saveProfile(name, Birthday, menuID, countryID);
            }
        });
    }

    /**
     * The chosen code is stored and flagged as edited by hand before saveProfile runs, so the save
     * request, which reads the language code from the session, is built after the new code is
     * stored. The restart prompt is shown right after.
     */
    private void showLanguageSelection(){
            CustomSelectionList clv = new CustomSelectionList(this,jsonLanguage,SessionCenter.getLanguageCode(this));
            clv.show();
            clv.setOnDialogSelectListener(new CustomSelectionList.OnDialogSelectListener() {
                @Override
                public void onDialogSelect(String languageID) {
                    String name = dis_lblName.getText().toString();

                    SessionCenter.setLanguageCode(UserProfileActivity.this, languageID);
                    //update the status when user has chosen the language from UserProfileActivity page
                    SessionCenter.setLanguageEditedManually(UserProfileActivity.this, "1");

                    saveProfile(name, Birthday, gender, countryID);
                    showRestartDialog();
                }
            });
    }

    /**
     * Confirming closes every screen through cleanAllActivity.
     */
    private void showRestartDialog(){
        CustomConfirm conf = new CustomConfirm(this, getResources().getString(R.string.language_restart_app));
        conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String resultTxt) {
                cleanAllActivity();
            }
        });
        conf.show();
    }

	/**
	 * finishAffinity finishes this activity and those below it in the task with the same affinity.
	 * NEW_TASK with CLEAR_TASK then starts TransparentExitActivity in a fresh, empty task.
	 */
	private void cleanAllActivity(){
        Intent intent = new Intent(getApplicationContext(),TransparentExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ActivityCompat.finishAffinity(this);
        startActivity(intent);
	}


	/**
	 * Below API 24, the configuration exposes a single locale through this deprecated field.
	 */
	@SuppressWarnings("deprecation")
	public Locale getSystemLocaleLegacy(Configuration config){
		return config.locale;
	}

	/**
	 * From API 24 the configuration holds a locale list, and index 0 is the top-priority locale.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	public Locale getSystemLocale(Configuration config){
		return config.getLocales().get(0);
	}

	@SuppressWarnings("deprecation")
	public void setSystemLocaleLegacy(Configuration config, Locale locale){
		config.locale = locale;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public void setSystemLocale(Configuration config, Locale locale){
		config.setLocale(locale);
	}

	/**
	 * Builds the locale from the language and country codes and writes it into this activity's
	 * resource configuration with the setter that matches the platform level. Below API 17 it also
	 * pushes the configuration into the application context's resources. It ends by applying the
	 * configuration to this activity's resources with their display metrics. Views already
	 * inflated keep their current text.
	 */
	public void updateLanguage(Context ctx, String languageCode,String countryCode) {
		Locale locale = new Locale(languageCode, countryCode);
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			setSystemLocale(conf, locale);
		} else {
			setSystemLocaleLegacy(conf,locale);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ctx.getApplicationContext().getResources().updateConfiguration(conf, ctx.getResources().getDisplayMetrics());
		}
		DisplayMetrics dm = res.getDisplayMetrics();
		res.updateConfiguration(conf, dm);
	}

	@Override
	protected void showAlert(String title, String alertMsg) {
		CustomAlert cdd = new CustomAlert(UserProfileActivity.this,
				title, alertMsg);
		cdd.show();
	}


	/**
	 * Shows a confirmation dialog whose confirm callback takes no action.
	 */
	protected void showConfirm(String confirmMsg) {
		CustomConfirm conf = new CustomConfirm(this,
				confirmMsg);
		conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {

			@Override
			public void onDialogConfirmClick(String result) {
				// do nothing
			}
		});
		conf.show();
	}


	/**
	 * For members whose category equals General.MEMBER_FROM_FB, ignoring case, the security header
	 * and password row are hidden. INVISIBLE keeps their space in the layout. Other categories
	 * keep the visibility the layout sets.
	 */
	protected void displayChgPassword(String value) {
		if (value.equalsIgnoreCase(General.MEMBER_FROM_FB)) {
			lblSecurity.setVisibility(View.INVISIBLE);
			box_password.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Reads the fields in order. Each getString throws on a missing key, which jumps to the outer
	 * catch and leaves the later labels and fields unchanged. So a missing mem_Gender also stops
	 * the country, photo and birthday from loading. It runs again after every successful reload.
	 */
	protected void loadUser() {
		try {
			jUserProfile = SessionCenter.getUserInfo(this);
			displayChgPassword(jUserProfile.getString("mem_CategoryID")
					.toString());
			email = jUserProfile.getString("mem_Email").toString();
			String name = jUserProfile.getString("mem_FullName").toString();
			// Html.fromHtml decodes markup such as entities, and this decoded label text is what
			// later saves send as the name.
			dis_lblName.setText(Html.fromHtml(name));

			gender = jUserProfile.getString("mem_Gender").toString();
			if (gender.equals(General.GenderMale)) {
				dis_lblGender.setText(getResources().getString(
						R.string.Gender_Male));
			} else if (gender.equals(General.GenderFemale)) {
				dis_lblGender.setText(getResources().getString(
						R.string.Gender_Female));
			} else {
				dis_lblGender.setText(getResources().getString(
						R.string.Gender_Empty));
			}
			countryID = jUserProfile.getString("mem_Country").toString();
			String countryName = jUserProfile.getString("CountryName").toString();
			// An empty country name shows the Gender_Empty text, the same placeholder used for an
			// unknown gender.
			if(countryName.equals("")){
				dis_lblCountry.setText(getResources().getString(R.string.Gender_Empty));
			}else{
				dis_lblCountry.setText(countryName);
			}

			General.imageTransformation(jUserProfile
					.getString("mem_PhotoPath").toString());
			String profilePic = General.imageProfileTransformation(jUserProfile
					.getString("mem_PhotoPath").toString());

			// An empty transformed path leaves the current image in place.
			if (profilePic.length() > 0) {
				imgProfile.setImageURI(Uri.parse(profilePic));
			}

			// The first ten characters are parsed, so a value starting with "03/15/" and a year
			// gives day 15 of March, shown in DATE_FORMAT. parse ignores any text after the date.
			// A shorter or unparseable value leaves bday empty, so both the label and Birthday
			// become empty.
			String bday = "";
			try {
				Date b = DATE_FORMAT_FROM_DB.parse(jUserProfile.getString(
						"mem_DOB").substring(0, 10));
				bday = DATE_FORMAT.format(b);
			} catch (Exception ex) {
			}
			dis_lblDOB.setText(bday);
			Birthday = bday;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Sends the photo path with the member ID, app key, MAC, language and current GPS coordinates.
	 * The progress started in the photo dismiss handler is hidden here on failure or on an error
	 * result. On success, reloadUserInfor hides it.
	 */
	private void savePicture(String pic) {
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String lang = SessionCenter.getLanguageCode(this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);

		APICaller.App_Member_ProfilePicUpdate(mac, appkey, memid, pic, lang,
				pLat, pLong, "", new AsyncHttpResponseHandler() {

					public void onFailure(Throwable e, String response) {
						Progress_Hide();
						showAlert(getResources().getString(
								R.string.ShowAlertTitle_Error),
								getResources().getString(R.string.ShowAlert));
					}

					public void onSuccess(String response) {
						try {

							JSONArray json_Response = APICaller
									.XMLtoJsonArray(response);
							// Only the first row's "result" decides success. Parsing errors hide
							// the progress shown in the photo dismiss handler and show an error.
							String result = json_Response.getJSONObject(0)
									.getString("result");

							if (APICaller.resultIsError(result)) {
								Progress_Hide();
								String err = APICaller.trimError(result);
								showAlert(
										getResources().getString(
												R.string.ShowAlertTitle_Error),
										err);
							} else {

								reloadUserInfor();
							}
						} catch (Exception ex) {
							Log.d("Test", ex.toString());
							Progress_Hide();
							showAlert(getResources().getString(
									R.string.ShowAlertTitle_Error),
									getResources().getString(R.string.ShowAlert));
						}
					}
				});
	}

	/**
	 * Does nothing unless the app key is non-empty. On success, the first row replaces the
	 * session's user info and its "ID" is passed to setSIPUSer; then loadUser redraws the screen
	 * from it. An empty array or a parse error shows the generic alert.
	 */
	private void reloadUserInfor() {
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String ip = SessionCenter.getPublicIP(this);
		String lang = SessionCenter.getLanguageCode(this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);

		if (appkey.length() > 0) {
			APICaller.App_Member_InfoGet(mac, appkey, memid, ip, lang,
					pLat, pLong, "", new AsyncHttpResponseHandler() {

				public void onFailure(Throwable e, String response) {
					Progress_Hide();
					showAlert(getResources()
							.getString(
									R.string.ShowAlertTitle_Error),
							getResources().getString(
									R.string.ShowAlert));
				}

				public void onSuccess(String response) {
					// Hidden before parsing, so every success path, including errors below, clears
					// the progress.
					Progress_Hide();
					try {
						JSONArray json_Response = APICaller
								.XMLtoJsonArray(response);
						if (json_Response.length() > 0) {
							JSONObject node = json_Response
									.getJSONObject(0);
							SessionCenter.setUserInfo(
									getApplicationContext(),
									node.toString());

							SessionCenter.setSIPUSer(
									getApplicationContext(),
									node.getString("ID"));

							loadUser();

						} else {
							showAlert(
									getResources().getString(
											R.string.ShowAlertTitle_Error),
									getResources().getString(
											R.string.ShowAlert));
						}
					} catch (Exception ex) {
						showAlert(
								getResources().getString(
										R.string.ShowAlertTitle_Error),
								getResources().getString(
										R.string.ShowAlert));
					}
				}
			});
		}
	}

	/**
	 * The request also carries the email that loadUser stored, plus the IP, MAC, language, GPS,
	 * app key and member ID. A success reloads the profile and shows the success toast. An error
	 * result shows its trimmed message. An empty array only hides the progress.
	 */
	private void savePassword(String oldPassword, String newPassword) {

		String pgAddr = SessionCenter.getPublicIP(this);
		String pMacAddr = SessionCenter.getMAC(this);
		String pLangCode = SessionCenter.getLanguageCode(this);
		String pLatitude = "" + GPSCenter.getLatitude(this);
		String pLongitude = "" + GPSCenter.getLongitude(this);
		String pAppKey = SessionCenter.getAppKey(this);
		String pMemID = SessionCenter.getMemID(this);
		String pMemEmail = email;

		Progress_Show(getResources().getString(R.string.Loading));
		APICaller.App_Member_PwdChange(oldPassword, newPassword, pAppKey,
				pMemID, pMemEmail, pMacAddr, pLangCode, pLatitude,
				pLongitude, pgAddr, new AsyncHttpResponseHandler() {

					public void onFailure(Throwable e, String response) {
						Progress_Hide();

						showAlert(
								getResources().getString(
										R.string.ShowAlertTitle_Error),
								getResources()
										.getString(R.string.ShowAlert));

					}

					public void onSuccess(String response) {
						try {
							Progress_Hide();
							JSONArray json_Response = APICaller
									.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(
										0).getString("result");
								if (APICaller.resultIsError(result)) {
									String err = APICaller
											.trimError(result);
									showAlert(
											getResources()
													.getString(
															R.string.ShowAlertTitle_Error),
											err);
								} else {
									reloadUserInfor();
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.toast_strSuccessUpdate),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Progress_Hide();

							showAlert(
									getResources().getString(
											R.string.ShowAlertTitle_Error),
									getResources()
											.getString(R.string.ShowAlert));
						}
					}
				});
	}

	/**
	 * Sends name, birthday, gender and country ID in their slots; the other profile slots go as
	 * empty strings and one "0". Every caller passes the current values for the fields it isn't
	 * changing, so each save resends all four. The language code is read from the session at call
	 * time.
	 */
	private void saveProfile(String name, String bday, String rdGender,
							 String countryID) {
		String pIP = SessionCenter.getPublicIP(this);
		String pMac = SessionCenter.getMAC(this);
		String pLangCode = SessionCenter.getLanguageCode(this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);
		String pAppKey = SessionCenter.getAppKey(this);
		String pByMemID = SessionCenter.getMemID(this);
		Progress_Show(getResources().getString(R.string.Update));

		APICaller.App_Member_InfoUpdate(pMac, pAppKey, pByMemID, pLangCode,
				name, "", "", bday, rdGender, "", "", "", "", "", countryID,
				"0", "", pLat, pLong, pIP, new AsyncHttpResponseHandler() {

					public void onFailure(Throwable e, String response) {
						Progress_Hide();
						showAlert(
								getResources().getString(
										R.string.ShowAlertTitle_Error),
								getResources()
										.getString(R.string.ShowAlert));

					}

					public void onSuccess(String response) {
						try {
							Progress_Hide();
							JSONArray json_Response = APICaller
									.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(
										0).getString("result");
								// resultIsError decides; the trimmed error text is shown, and a
								// success reloads the profile and shows the toast.
								if (APICaller.resultIsError(result)) {
									String err = APICaller
											.trimError(result);
									showAlert(
											getResources()
													.getString(
															R.string.ShowAlertTitle_Error),
											err);
								} else {
									reloadUserInfor();
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.toast_strSuccessUpdate),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Progress_Hide();
							showAlert(
									getResources().getString(
											R.string.ShowAlertTitle_Error),
									getResources()
											.getString(R.string.ShowAlert));
						}
					}
				});

	}

	/**
	 * Starts from the shared CALENDAR's day, then tries to parse the DOB label in DATE_FORMAT.
	 * bday serves only as a flag: it is non-empty when parsing worked, and then the picker opens
	 * on the label's date. An empty label, as when mem_DOB did not parse, keeps the CALENDAR
	 * default.
	 */
	protected void openDatePicker() {

		int mYear = CALENDAR.get(Calendar.YEAR);
		int mMonth = CALENDAR.get(Calendar.MONTH);
		int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);
		Date b = null;
		String bday = "";
		try {
			b = DATE_FORMAT.parse(dis_lblDOB.getText().toString());
			bday = DATE_FORMAT_FROM_DB.format(b);
		} catch (Exception ex) {

		}

		if (!bday.equals("")) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(b);

			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		DPD = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		DPD.setCancelable(true);
		DPD.show();

	}

	/**
	 * Writes the picked day into the shared CALENDAR; monthOfYear is zero-based like
	 * Calendar.MONTH, so it is set directly. It formats the new Birthday and saves it with the
	 * displayed name, stored gender and country ID before closing the picker.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker dialog, int year, int monthOfYear,
				int dayOfMonth) {

			CALENDAR.set(Calendar.YEAR, year);
			CALENDAR.set(Calendar.MONTH, monthOfYear);
			CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			Birthday = DATE_FORMAT.format(CALENDAR.getTime()).toString();

			String name = dis_lblName.getText().toString();

			saveProfile(name, Birthday, gender,countryID);

			closeDatePicker();

		}
	};

	/**
	 * Uses DPD, so it only works after openDatePicker has created it.
	 */
	protected void closeDatePicker() {
		DPD.dismiss();
	}


	/**
	 * Uploads the given file as a new profile photo. The member ID comes from the session's "ID"
	 * field, and the current photo name comes from the text after the last slash of the
	 * transformed mem_PhotoPath, as in the photo row listener. Send_Now receives the stream opened
	 * here.
	 */
	public void uploadFile_HFU(File fileToUpload) {

		FileInputStream fstrm = null;
		try {
			// Read first, so a missing "ID" key fails before the file is opened, and closeStream
			// then receives the null stream.
			String pMemID = SessionCenter.getUserInfo(this).getString("ID");
			fstrm = new FileInputStream(fileToUpload);
			String proPhotoFile = General.imageTransformation(jUserProfile
					.getString("mem_PhotoPath").toString());
			proPhotoFile = proPhotoFile.substring(
					proPhotoFile.lastIndexOf("/") + 1, proPhotoFile.length());
			Calendar currDate = Calendar.getInstance();
			// The uploaded name is "profile" plus the DATE_FORMAT_IMAGE stamp plus ".jpg", sent
			// along with the current photo's file name. Any failure is logged.
			HttpFileUpload hfu = new HttpFileUpload(General.UPLOAD_SERVER_URL,
					"profile"
							+ DATE_FORMAT_IMAGE.format(currDate.getTime())
									.toString() + ".jpg", "profile", pMemID,
					proPhotoFile, this);
			hfu.Send_Now(fstrm);
		} catch (Exception e) {
			Log.e("UserProfileActivity", "Profile photo upload failed", e);
			General.closeStream(fstrm);
		}
	}

}
