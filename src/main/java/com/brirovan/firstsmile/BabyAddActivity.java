/*
 * Collects a new baby's name, birth date, gender, country and the user's relationship to the baby,
 * checks them, and sends them to the server through APICaller. onCreate wires the views and sets
 * defaults: male gender, mother relationship, and the country taken from the session user info.
 * The gender and relationship buttons restyle themselves and write bbGender or bbRelationship. The
 * birth date field opens a DatePickerDialog and receives the picked date as display text. The
 * create action calls SaveProfile, which parses that text back into the API's date format and
 * validates the fields. On a successful add it records analytics, writes local settings, and moves
 * to BabyAddImgActivity, finishing this screen.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.Badge;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.fragment.ChooseCountryDialogFragment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyAddActivity extends BaseFragmentActivity {
    /**
     * Static, so it is shared by every instance of this activity. It starts at class-load time and
     * is overwritten by each date picked, so an empty birth date field reopens the picker on the
     * last picked date.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    /**
     * Display format of the birth date field. mDateSetListener writes with it, and SaveProfile and
     * openDatePicker parse with it, so all three must keep using the same pattern. For example,
     * day 5 of the third month shows as "05", then the locale's short month name, then the year.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM y");
    /**
     * Format sent to the API. The display text holds no time, so the parsed date is midnight and
     * the time part always comes out as 00:00:00.000.
     */
    private static final DateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private EditText txtBirthdate, txtCountry;
    /**
     * Kept as a field so closeDatePicker can dismiss the dialog created by the most recent
     * openDatePicker call.
     */
    DatePickerDialog DPD;
    public DrawerLayout mDrawerLayout;
    AppEventsLogger logger;
    private Spinner sp_Birthday, sp_Country;
    private TextView txtConn, txtBabyBirthday, txtBirthdayDesc, txtRel;
    private EditText txtBabyName;
    private Button btnBabyNotSure, btnBabyBoy, btnBabyGirl, btnRelMom, btnRelDad;
    /**
     * bbGender and bbRelationship hold General constants set by the button handlers. bbCountryID
     * comes from the session or the country dialog and stays null if the session lookup fails,
     * which CheckEntry reports.
     */
    private String bbGender, bbRelationship, bbCountryID;
    private RelativeLayout rlConnOthers;
    private LinearLayout close;
    /**
     * Filled only after a successful add, then handed to the next screen as a JSON string.
     */
    private JSONObject babyAddData;
    private Tracker tracker;

    File mFileTemp, mFileTempCoverPhoto, mFileTempProfilePhoto;
    List<String> relationshipIDList, countryIDList;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Sends a screen view every time the activity returns to the foreground. This relies on
     * tracker, which onCreate creates before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("Baby Add");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Item id 1 is the value onOptionsItemSelected matches to start SaveProfile.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // add the "create" action to the action bar
        menu.add(0, 1, 0, getResources().getString(R.string.Menu_Item_CREATE))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // Handled items return true; any other id is passed to the superclass, and its answer is
        // returned.
        switch (item.getItemId()) {
            case 1:
                SaveProfile();
                break;
            // The home id comes from the up arrow enabled in onCreate.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyadd);

        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getResources().getString(R.string.ActionBarTitle_NewBaby));

        // Created here so the success handler in SaveProfile can add to it.
        babyAddData = new JSONObject();

        // log event
        logger = AppEventsLogger.newLogger(this);
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);

        //----- define views -----
        rlConnOthers = (RelativeLayout) findViewById(R.id.rlConnOthers);
        // Joining an existing baby leaves this screen entirely; finish removes it from the back
        // stack.
        rlConnOthers.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), BabyAddConnActivity.class);
                startActivity(newIntent);
                finish();
            }
        });

        txtCountry = (EditText) findViewById(R.id.txtCountry);
        txtCountry.setHint(getResources().getString(R.string.Hint_txtCountry));

        // Not focusable, so no keyboard opens; a tap shows the country dialog instead.
        txtCountry.setFocusable(false);
        txtCountry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryDialog();
            }
        });

        // Preselects the user's own country. If "CountryName" or "mem_Country" is missing,
        // getString throws before setText runs. Neither the field nor bbCountryID is then set, and
        // the null id later fails CheckEntry.
        JSONObject userInfo = SessionCenter.getUserInfo(this);
        try {
            String countryName = userInfo.getString("CountryName").toString();
            String countryId = userInfo.getString("mem_Country").toString();

            txtCountry.setText(countryName);
            bbCountryID = countryId;

            Log.i("bb country", countryName+countryId );

        } catch (JSONException e) {
            e.printStackTrace();
        }

        txtBirthdate = (EditText) findViewById(R.id.txtBirthdate);
        txtBirthdate.setHint(getResources().getString(R.string.Hint_txtBirthdate));

        // Same pattern as the country field: the only way to enter a date is the picker, which
        // guarantees text that DATE_FORMAT can parse.
        txtBirthdate.setFocusable(false);
        txtBirthdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        txtBirthdate.setWidth(200);

        txtConn = (TextView) findViewById(R.id.txtConn);
        txtConn.setText(getResources().getString(R.string.Msg_AlreadyCreatedBaby));

        txtBabyName = (EditText) findViewById(R.id.txtBabyName);
        txtBabyName.setHint(getResources().getString(R.string.Hint_txtBabyName));

        txtBabyBirthday = (TextView) findViewById(R.id.txtBabyBirthday);
        txtBirthdayDesc = (TextView) findViewById(R.id.txtBirthdayDesc);
        txtBirthdayDesc.setText(getResources().getString(R.string.Text_txtBirthdayDesc));

        txtRel = (TextView) findViewById(R.id.txtRel);


        //------ default value --------
        int thirdWidth = HeightCenter.DEVICE_WIDTH/3;
        int quarterWidth = HeightCenter.DEVICE_WIDTH/4;

        btnBabyNotSure = (Button) findViewById(R.id.btnBabyNotSure);

        btnBabyGirl = (Button) findViewById(R.id.btnBabyGirl);

        btnBabyBoy = (Button) findViewById(R.id.btnBabyBoy);

        // bbGender starts as male without the restyling the boy handler does, so the first look of
        // the gender buttons comes only from the layout.
        bbGender = General.GenderBabyMale;
        // Each of the three gender handlers styles its own button as selected (background, white
        // text, white icon tint) and the other two as normal (green), then sets bbGender. A change
        // to one handler's styling must be mirrored in the other two.
        btnBabyNotSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                btnBabyNotSure.setBackgroundResource(R.drawable.btn_round_selected);
                btnBabyNotSure.setTextColor(getResources().getColor(R.color.White));
                btnBabyNotSure.setPressed(true);
                Drawable img = getResources().getDrawable(R.drawable.baby_unsure);
                img.setColorFilter(getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
                btnBabyNotSure.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                btnBabyGirl.setBackgroundResource(R.drawable.btn_round_normal);
                btnBabyGirl.setTextColor(getResources().getColor(R.color.GreenMedium));
                img = getResources().getDrawable(R.drawable.baby_girl);
                img.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
                btnBabyGirl.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                btnBabyBoy.setBackgroundResource(R.drawable.btn_round_normal);
                btnBabyBoy.setTextColor(getResources().getColor(R.color.GreenMedium));
                img = getResources().getDrawable(R.drawable.baby_boy);
                img.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
                btnBabyBoy.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                // The "not sure" choice maps to General.GenderOthers.
                bbGender = General.GenderOthers;
            }
        });

        btnBabyBoy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBabyNotSure.setBackgroundResource(R.drawable.btn_round_normal);
                btnBabyNotSure.setTextColor(getResources().getColor(R.color.GreenMedium));
                Drawable img = getResources().getDrawable(R.drawable.baby_unsure);
                img.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
                btnBabyNotSure.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                btnBabyGirl.setTextColor(getResources().getColor(R.color.GreenMedium));
                btnBabyGirl.setBackgroundResource(R.drawable.btn_round_normal);
                img = getResources().getDrawable(R.drawable.baby_girl);
                img.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
                btnBabyGirl.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                btnBabyBoy.setBackgroundResource(R.drawable.btn_round_selected);
                btnBabyBoy.setPressed(true);
                btnBabyBoy.setTextColor(getResources().getColor(R.color.White));
                img = getResources().getDrawable(R.drawable.baby_boy);
                img.setColorFilter(getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
                btnBabyBoy.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                bbGender = General.GenderBabyMale;
            }
        });

        btnBabyGirl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBabyNotSure.setBackgroundResource(R.drawable.btn_round_normal);
                btnBabyNotSure.setTextColor(getResources().getColor(R.color.GreenMedium));
                Drawable img = getResources().getDrawable(R.drawable.baby_unsure);
                img.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
                btnBabyNotSure.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                btnBabyGirl.setBackgroundResource(R.drawable.btn_round_selected);
                btnBabyGirl.setTextColor(getResources().getColor(R.color.White));
                img = getResources().getDrawable(R.drawable.baby_girl);
                img.setColorFilter(getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
                btnBabyGirl.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                btnBabyBoy.setBackgroundResource(R.drawable.btn_round_normal);
                btnBabyBoy.setTextColor(getResources().getColor(R.color.GreenMedium));
                img = getResources().getDrawable(R.drawable.baby_boy);
                img.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
                btnBabyBoy.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                bbGender = General.GenderBabyFemale;

                btnBabyGirl.setPressed(true);
            }
        });


        btnRelMom = (Button) findViewById(R.id.btnRelMom);

        btnRelDad = (Button) findViewById(R.id.btnRelDad);

        // Unlike gender, the default relationship is also restyled at once through
        // RelationshpSelectionSet, so the buttons match bbRelationship from the start.
        bbRelationship = General.RelMother;
        RelationshpSelectionSet(bbRelationship);

        btnRelMom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bbRelationship = General.RelMother;
                RelationshpSelectionSet(bbRelationship);
            }
        });

        btnRelDad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bbRelationship = General.RelFather;
                RelationshpSelectionSet(bbRelationship);
            }
        });

        txtRel.setText(getResources().getString(R.string.Text_txtRel));

    }

    /**
     * Only an exact match with General.RelFather selects Dad. Every other value, including
     * unexpected ones, falls into the else branch and styles Mom as selected.
     */
    private void RelationshpSelectionSet(String relationship)
    {
        if(relationship.equals(General.RelFather))
        {
            btnRelDad.setBackgroundResource(R.drawable.btn_round_selected);
            btnRelDad.setTextColor(getResources().getColor(R.color.White));
            Drawable img = getResources().getDrawable(R.drawable.dad_trans);
            // Color.argb(255, 255, 255, 255) is opaque white; SRC_ATOP tints only the icon's
            // non-transparent pixels.
            img.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
            btnRelDad.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

            btnRelMom.setBackgroundResource(R.drawable.btn_round_normal);
            btnRelMom.setTextColor(getResources().getColor(R.color.GreenMedium));
            img = getResources().getDrawable(R.drawable.mom_trans);
            img.setColorFilter(getResources().getColor(R.color.GreenLight), PorterDuff.Mode.SRC_ATOP);
            btnRelMom.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
        else
        {
            btnRelMom.setBackgroundResource(R.drawable.btn_round_selected);
            Drawable img = getResources().getDrawable(R.drawable.mom_trans);
            img.setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
            btnRelMom.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            btnRelMom.setTextColor(getResources().getColor(R.color.White));

            btnRelDad.setBackgroundResource(R.drawable.btn_round_normal);

            btnRelDad.setTextColor(getResources().getColor(R.color.GreenMedium));
            img = getResources().getDrawable(R.drawable.dad_trans);
            img.setColorFilter(getResources().getColor(R.color.GreenLight),
                    PorterDuff.Mode.SRC_ATOP);
            btnRelDad.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
    }

    /**
     * Opens the country chooser. Its dismiss callback overwrites both the displayed name and
     * bbCountryID, keeping them paired.
     */
    private void CountryDialog()
    {

        ChooseCountryDialogFragment countryDialog = new ChooseCountryDialogFragment();
        FragmentManager fm = getSupportFragmentManager();
        countryDialog.show(fm, "country");
        // The listener is attached after show(). DialogFragment.show only commits a fragment
        // transaction, so the listener is in place before the user can pick anything.
        countryDialog.setOnDialogDismissListener(new ChooseCountryDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss(String countryName, String countryId) {
                txtCountry.setText(countryName);
                bbCountryID = countryId;
            }
        });
    }

    /**
     * Gathers session, location and form values, validates them with CheckEntry, and only when
     * that passes calls the add API, showing a progress indicator until the response arrives.
     */
    private void SaveProfile() {

        String pIP = SessionCenter.getPublicIP(this);
        String pMac = SessionCenter.getMAC(this);
        String pLangCode = SessionCenter.getLanguageCode(this);
        // String concatenation turns the double coordinates into text for the request.
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);
        String pAppKey = SessionCenter.getAppKey(this);
        String pByMemID = SessionCenter.getMemID(this);
        String pBabyName = txtBabyName.getText().toString().trim();

        // convert birthdate to yyyy-MM-dd HH:mm:ss.SSS
        Date b = null;
        String bday="";

        // Parses the displayed text back to a Date. If the field is empty or unparsable, the
        // exception is swallowed, b stays null and bday stays "", which CheckEntry reports as a
        // missing birth date.
        try {
            b = DATE_FORMAT.parse(txtBirthdate.getText().toString());
            bday = String.valueOf (DATE_FORMAT_DB.format(b));
        } catch (Exception e) {
        }

        String errMsg = CheckEntry(pBabyName, bday, bbGender, bbCountryID, bbRelationship);
        // Copied to a final local for the anonymous handler. It is non-null whenever the request
        // is sent, because an empty bday stops SaveProfile before the call.
        final Date bbDate = b;

        // An empty message means every check passed.
        if(errMsg.equals(""))
        {
            Progress_Show(getResources().getString(R.string.Loading));

            // All values are passed by position, so their order here must match the order the API
            // call expects.
            APICaller.App_VacBaby_Add(pBabyName, bday, bbCountryID, bbRelationship, bbGender, pMac, pAppKey, pByMemID,
                    pLangCode, pLat, pLong, pIP,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // Progress is hidden on this failure path and on every success path
                            // before anything else is shown.
                            Progress_Hide();

                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                                    getResources().getString(R.string.ShowAlert));
                        }

                        @Override
                        public void onSuccess(String content) {
                            try {
                                Progress_Hide();
                                // The XML response is converted to a JSON array and only the first
                                // element's "result" is read. An empty array hides the progress
                                // but shows no alert and stays on this screen.
                                JSONArray json_Response = APICaller.XMLtoJsonArray(content);

                                if (json_Response.length() > 0) {
                                    String result = json_Response.getJSONObject(0).getString("result");

                                    // "result" is either an error marker, trimmed and shown to the
                                    // user, or the new baby's id, which the rest of this branch
                                    // uses as BBID and as the key for local settings.
                                    if(APICaller.resultIsError(result))
                                    {
                                        String err = APICaller.trimError(result);
                                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                                    }
                                    else
                                    {
                                        LoadIndicator.loadBBSideMenuList = 1;


                                        // check if it is an expecting baby or a born baby, using the birthdate
                                        Calendar currentDate = Calendar.getInstance();
                                        // A birth date later than now counts as an expecting baby.
                                        // A date of today parses to midnight, which is already
                                        // before now, so it is logged as a born baby.
                                        if ( currentDate.getTime().before(bbDate) ) {
                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Baby Account")
                                                    .setAction("Baby Added")
                                                    .setLabel("New Expecting Baby")
                                                    .build());

                                            logger.logEvent("Expecting Baby Added");

                                        } else {
                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Baby Account")
                                                    .setAction("Baby Added")
                                                    .setLabel("New Born Baby")
                                                    .build());

                                            logger.logEvent("Born Baby Added");
                                        }


                                        // keep data for picture upload
                                        babyAddData.put("name", txtBabyName.getText());
                                        babyAddData.put("BBID", result);
                                        babyAddData.put("BBGenderID",bbGender);


                                        LoadIndicator.loadBBSideMenuList = 1;
                                        LoadIndicator.loadBBMainList = 1;

                                        // Both settings rows are keyed by the new baby id with the
                                        // flag "1".
                                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                                        // set alert for invite friend
                                        db.insertGeneralSettings(General.DBGenTblNewBabyInviteRedDot, result, "1");

                                        // set invite red dot on the baby profile
                                        db.insertGeneralSettings(General.DBGenTblNewBabyInviteRedDotProfile, result, "1");

                                        // add game badge
                                        try{
                                            // The hello badge is added only when the check returns
                                            // 0. Any failure here is printed and ignored, so
                                            // navigation to the picture screen still happens.
                                            if(db.checkFirstBadgeExist(General.GAME_BADGE_HELLO) == 0)
                                            {
                                                Badge.AddGamePoint(General.GAME_BADGE_HELLO, result, getApplicationContext(), General.GAME_FIRST_BADGE);
                                            }
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }

                                        // The picture screen reads babyAddData from the "data"
                                        // extra. Finishing here stops Back from returning to a
                                        // form that has already been submitted.
                                        Intent newIntent = new Intent(getApplicationContext(),
                                                BabyAddImgActivity.class);
                                        newIntent.putExtra("data", babyAddData.toString());
                                        startActivity(newIntent);
                                        finish();
                                    }
                                }
                            }catch (Exception e){
                                // Any exception while parsing or handling the response hides the
                                // progress and shows the generic error alert.
                                e.printStackTrace();
                                Progress_Hide();
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                                        getResources().getString(R.string.ShowAlert));
                            }
                        }
                    });
        }
        else{
            showAlert(getResources().getString(R.string.ShowAlert_Caution), errMsg);
        }
    }

    /**
     * Runs the checks in a fixed order and returns the message for the first one that fails, or ""
     * when all pass. For example, an empty name and an empty date yield only the name message.
     * Only countryID is checked for null; the other values always reach here as non-null strings
     * from SaveProfile.
     */
    private String CheckEntry(String pBabyName, String pBirthDay, String pGender, String countryID, String relationshipID) {

        String  errMsg = "";

        if (pBabyName.equals(""))
            errMsg = getResources().getString(R.string.CheckEntry_BabyName);
        else if (pBirthDay.equals(""))
            errMsg = getResources().getString(R.string.CheckEntry_DOB);
        else if (pGender.equals(""))
            errMsg = getResources().getString(R.string.CheckEntry_Gender);
        else if (relationshipID.equals("-1"))
            errMsg = getResources().getString(R.string.CheckEntry_Relationship);
        else if (countryID==null || countryID.equals("-1")){
            errMsg = getResources().getString(R.string.CheckEntry_Country);}
        return errMsg;
    }

    //DatePicker: input string
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker dialog, int year, int monthOfYear,
                                      int dayOfMonth) {

                    CALENDAR.set(Calendar.YEAR, year);
                    CALENDAR.set(Calendar.MONTH, monthOfYear);
                    CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String birthday = DATE_FORMAT.format(CALENDAR.getTime());

                    txtBirthdate.setText(birthday);
                    // Dismisses the dialog through the DPD field created in openDatePicker.
                    closeDatePicker();
                }
            };

    //open DatePicker dialog
    protected void openDatePicker() {
        // Starts from the shared CALENDAR. When the field already holds a parseable date, that
        // date is used instead, so the picker reopens on what is displayed.
        int mYear = CALENDAR.get(Calendar.YEAR);
        int mMonth = CALENDAR.get(Calendar.MONTH);
        int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);
        Date b = null;
        String bday="";

        try {
            b = DATE_FORMAT.parse(txtBirthdate.getText().toString());
            bday = String.valueOf (DATE_FORMAT_DB.format(b));
        } catch (Exception e) {
        }

        // bday is non-empty only when parsing succeeded, so b is non-null inside this block.
        if(!bday.equals(""))
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(b);
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // The month is passed zero-based straight from Calendar, which is the form
        // DatePickerDialog expects.
        DPD = new DatePickerDialog(BabyAddActivity.this, mDateSetListener, mYear, mMonth, mDay);
        DPD.setCancelable(true);
        DPD.show();
    }

    //close DatePicker dialog
    protected void closeDatePicker() {
        // DPD is set before this runs, because only the listener of the dialog created in
        // openDatePicker calls this method.
        DPD.dismiss();
    }


}
