/*
 * Lets the user set a vaccination appointment date and manage reminders for it, talking to the
 * server through APICaller. Tapping the date field opens a date picker. Its listener stores the
 * day in the shared static CALENDAR and opens a time picker, whose listener adds hour and minute
 * and passes the result to SaveVacDate. Reminders are added or edited through ReminderPickerShow,
 * whose Done button calls ReminderAdd or ReminderUpdate, and rows of ReminderListAdapter call
 * ReminderDelete after a confirmation; each of the three calls LoadReminderList when the server's
 * result is not an error. Each API call here sends the session's member id, app key, MAC,
 * language, public IP and GPS position, and each reply is parsed from XML into a JSON array whose
 * first object holds a result string.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The appointment date and the reminders handled here refer to one vaccine schedule, whose id is
 * held in scheduleID1.
 */
public class CustomizeVaccine  extends BaseActivity {

    private ActionBar ab;

    private RelativeLayout reminderNew;
    private ImageButton btnAddReminderNew;
    private TextView lbl_addNewReminderNew;
    private TextView lblPanelReminderNew;
    private TextView lblEmptyNew;
    private TextView lblApmtDateNew;
    private EditText txtApmtDateNew;
    private ListView listReminder;

    /**
     * Action codes handed to ReminderPickerShow; its Done button compares against them to choose
     * between ReminderAdd and ReminderUpdate, and any other value makes Done only close the
     * dialog.
     */
    private int REMINDER_ADD = 1;
    private int REMINDER_UPDATE = 2;

    /**
     * Dialog title for the reminder picker, read from resources in onCreate, so ReminderPickerShow
     * must not run before onCreate.
     */
    String strReminderPickerTitle;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds a single action-bar item with id Menu.FIRST, labelled from the save string and
        // always shown in the bar rather than in the overflow menu.
        menu.add(0, Menu.FIRST, 0, getResources().getString(R.string.Menu_item_save))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here, by acting like Back; every other id, including
        // Menu.FIRST, goes to the base class.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_vaccine);


        ActionBar ab = getActionBar();
        ab.setTitle(getResources().getString(R.string.ActionBarTitle_CustomizeVaccine));
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);

        reminderNew = (RelativeLayout) findViewById(R.id.reminderNew);
        btnAddReminderNew = (ImageButton) findViewById(R.id.btnAddReminderNew);
        lbl_addNewReminderNew = (TextView) findViewById(R.id.lbl_addNewReminderNew);
        lblPanelReminderNew = (TextView) findViewById(R.id.lblPanelReminderNew);
        lblApmtDateNew = (TextView) findViewById(R.id.lblApmtDateNew);
        lblEmptyNew = (TextView) findViewById(R.id.lblEmptyNew);
        listReminder = (ListView) findViewById(R.id.listReminderNew);

        lblApmtDateNew.setText(getResources().getString(R.string.Text_lblApmtDate));
        lblPanelReminderNew.setText(getResources().getString(R.string.Text_lblApmtDate));
        lblEmptyNew.setText(getResources().getString(R.string.Text_lblEmpty));
        // The empty-list label starts hidden; LoadReminderList makes it visible.
        lblEmptyNew.setVisibility(View.INVISIBLE);

        strReminderPickerTitle = getResources().getString(R.string.Title_strReminderPickerTitle);


        txtApmtDateNew = (EditText) findViewById(R.id.ApmtDateNew);
        txtApmtDateNew.setHint("Choose a Date");
        // Not focusable, so a tap does not bring up the keyboard and goes straight to the click
        // listener that opens the date picker; the field's text is only written by the time
        // listener and SaveVacDate.
        txtApmtDateNew.setFocusable(false);
        txtApmtDateNew.setWidth(200);

        txtApmtDateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        // The label and the plus button both open an empty picker in add mode: no reminder id,
        // zero days, hours and minutes, and no description.
        lbl_addNewReminderNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderPickerShow("", 0, 0, 0, "", REMINDER_ADD);
            }
        });
        btnAddReminderNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderPickerShow("", 0, 0, 0, "", REMINDER_ADD);
            }
        });

        //load reminder list
        LoadReminderList();
    }

    /**
     * Schedule id sent by SaveVacDate and ReminderAdd; it starts empty.
     */
    private String scheduleID1="";

    /**
     * First step of choosing the appointment: stores the chosen year, month (0 to 11) and day in
     * CALENDAR, keeping its old time of day, then formats CALENDAR as text for openTimePicker,
     * which parses it again to preset the time dialog.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    CALENDAR.set(Calendar.YEAR, year);
                    CALENDAR.set(Calendar.MONTH, monthOfYear);
                    CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // The date dialog is closed before the time dialog opens; closeDatePicker
                    // relies on DPD1 having been set by openDatePicker.
                    closeDatePicker();
                    openTimePicker(DATE_FORMAT_AMPT.format(CALENDAR.getTime()));
                }
            };

    /**
     * Second step: sets hour and minute on CALENDAR, whose date was just set by mDateSetListener,
     * shows the result in the field and sends it with SaveVacDate. Seconds held in CALENDAR never
     * reach the server, because DATE_FORMAT_DB writes them as a literal.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hourOfDay,
                                      int minute) {
                    CALENDAR.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    CALENDAR.set(Calendar.MINUTE, minute);

                    txtApmtDateNew.setText(DATE_FORMAT_AMPT.format(CALENDAR.getTime()));
                    closeTimePicker();
                    SaveVacDate(CALENDAR.getTime());

                }
            };


    /**
     * Current date dialog, kept so closeDatePicker can dismiss it.
     */
    DatePickerDialog DPD1;

    /**
     * Static, so one Calendar is shared by every instance of this screen and keeps the last chosen
     * date and time for as long as the class stays loaded; before any choice it holds the moment
     * the class was initialised.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    /**
     * Parses RdrDateTime from the server with the pattern from General in the US locale; getView
     * feeds it only the first 22 characters of that string.
     */
    private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat(General.DATE_FROMAT_FROM_DB, Locale.US);

    private static final DateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:00.000 Z");
    /**
     * Display format for the text field and for reminder dates; without an explicit locale, month
     * names and AM/PM follow the device locale, and openDatePicker and openTimePicker parse with
     * this same instance, so text written by it reads back.
     */
    private static final DateFormat DATE_FORMAT_AMPT = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
    private static final DateFormat DATE_FORMAT_24AMPT = new SimpleDateFormat("dd MMM yyyy, k:mm");


    private static final DateFormat DATE_FORMAT_HOUR = new SimpleDateFormat("h");
    private static final DateFormat DATE_FORMAT_24HOUR = new SimpleDateFormat("k");

    private static final DateFormat DATE_FORMAT_MIN = new SimpleDateFormat("mm");
    private static final DateFormat DATE_FORMAT_AMPM = new SimpleDateFormat("a");

    /**
     * Sends the chosen appointment date for scheduleID1 to the server. On success the field shows
     * the date again and LoadIndicator.loadBabyInfoActivity is set to 1; on a transport failure,
     * an error result or an unparseable reply an error alert is shown instead.
     */
    private void SaveVacDate(Date d){

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String pgAddr = SessionCenter.getPublicIP(this);
        String mac = SessionCenter.getMAC(this);
        String lang = SessionCenter.getLanguageCode(this);
        String pLat = GPSCenter.getLatitude(this) + "";
        String pLong = GPSCenter.getLongitude(this) + "";

        // Final copy so the anonymous handler can show this date again once the server accepts it.
        final Date vacDate1= d;

        // Seconds and milliseconds are written as the literal 00.000, so the server gets minute
        // precision in the device time zone; with an offset of -0330 the insert below goes two
        // characters from the end, giving -03:30.
        String strVacDate =  DATE_FORMAT_DB.format(d);
        // turn the "+hhmm" zone offset into "+hh:mm"
        strVacDate = new StringBuilder(strVacDate).insert(strVacDate.length()-2, ":").toString();

        APICaller.App_VacBaby_ScheVacDateUpdate(scheduleID1, strVacDate, mac, appkey, memid, lang, pLat, pLong, pgAddr,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable e, String response) {
                        Progress_Hide();
                        showAlert(
                                getResources().getString(R.string.ShowAlertTitle_Error),
                                getResources().getString(R.string.ShowAlert)
                        );
                    }

                    @Override
                    public void onSuccess(String response){
                        try{
                            //parse to json
                            JSONArray resultNode = APICaller.XMLtoJsonArray(response);
                            // Only the first object's result string is read; a missing element or
                            // key throws into the catch below, which shows the generic error.
                            JSONObject dataNode = resultNode.getJSONObject(0);
                            String message = dataNode.getString("result");
                            Log.d("tester", message);
                            // When the result marks an error, the text returned by trimError
                            // becomes the body of the alert.
                            if (APICaller.resultIsError(message)){
                                //error
                                Progress_Hide();
                                message = APICaller.trimError(message);
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), message);
                            }else{
                                //successful
                                txtApmtDateNew.setText(DATE_FORMAT_AMPT.format(vacDate1.getTime()));
                                Log.d("test", txtApmtDateNew.toString());
                                // Set to 1 only after the server has accepted the date.
                                LoadIndicator.loadBabyInfoActivity = 1;
                                Progress_Hide();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_Save), Toast.LENGTH_SHORT).show();
                            }

                        }catch (Exception e){
                            Progress_Hide();
                            showAlert(
                                    getResources().getString(R.string.ShowAlertTitle_Error),
                                    getResources().getString(R.string.ShowAlert)
                            );
                        }
                    }

        });

    }

    /**
     * Opens the date dialog preset to the date in the text field, or to today when the text does
     * not parse, as with the empty field before any choice; the values first read from CALENDAR
     * are always replaced by that date.
     */
    protected void openDatePicker() {

        int mYear = CALENDAR.get(Calendar.YEAR);
        int mMonth = CALENDAR.get(Calendar.MONTH);
        int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);

        Calendar mCalendar = Calendar.getInstance();
        Date currentDate = mCalendar.getTime();

        try {

            // Throws ParseException on the empty field, which leaves currentDate at the current
            // time.
            currentDate = DATE_FORMAT_AMPT.parse(txtApmtDateNew.getText().toString());

        }catch (ParseException e){
            e.printStackTrace();
        }

        mCalendar.setTime(currentDate);

        int yy = mCalendar.get(Calendar.YEAR);
        int mm = mCalendar.get(Calendar.MONTH);		//returns 0-11, = Calander.Jan - Calander.Dec
        int dd = mCalendar.get(Calendar.DAY_OF_MONTH);

        mYear = yy;
        mMonth = mm;
        mDay = dd;

        // Kept in DPD1 so the date listener can dismiss it through closeDatePicker.
        DPD1 = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

        DPD1.setCancelable(true);
        DPD1.show();
    }

    protected void closeDatePicker(){
        DPD1.dismiss();
    }

    TimePickerDialog TPD;

    /**
     * Opens the time dialog preset to the hour and minute encoded in apmtDate, which
     * mDateSetListener formats from CALENDAR; the preset is passed as an hour of day from 0 to 23
     * even though the dialog displays AM/PM.
     */
    protected void openTimePicker(String apmtDate) {

        int mHour = CALENDAR.get(Calendar.HOUR);
        int mMin = CALENDAR.get(Calendar.MINUTE);
        int mAMPM = CALENDAR.get(Calendar.AM_PM);

        Date currentDate = null;

        try {

            currentDate = DATE_FORMAT_AMPT.parse(apmtDate);

        }catch (Exception e){

            this.finish();

        }

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(currentDate);

        int hh = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mm = mCalendar.get(Calendar.MINUTE);

        mHour = hh;
        mMin = mm;

        // The false argument selects 12-hour display; the listener still receives a 0 to 23 hour,
        // so 2:30 PM arrives as 14 and 30.
        TPD = new TimePickerDialog(this, mTimeSetListener, mHour, mMin, false);

        TPD.setCancelable(true);
        TPD.show();
    }

    protected void closeTimePicker(){
        TPD.dismiss();
    }

    /**
     * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
     * them, so every row is laid out at once; it returns without change when the list has no
     * adapter. For example three rows of 60 px with a 2 px divider give 3*60 + 2*2 = 184 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Width spec from the list's current width with mode UNSPECIFIED, so each row reports its
        // natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so an adapter that reuses views
            // measures every position with one view object; each height is read before the next
            // getView rebinds it.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence one fewer divider than rows.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    JSONObject dataNode;

    /**
     * Called at the end of onCreate and after each successful add, update or delete; it reads the
     * session and GPS values and makes the empty-list label visible.
     */
    private void LoadReminderList(){

        String memID = SessionCenter.getMemID(this);
        String pLat = GPSCenter.getLatitude(this) + "";
        String pLong = GPSCenter.getLongitude(this) + "";
        String pgAddr = SessionCenter.getPublicIP(this);
        String key = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String lang = SessionCenter.getLanguageCode(this);


                    lblEmptyNew.setVisibility(ListView.VISIBLE);
    }

    /**
     * Sends a new reminder for scheduleID1 with its day, hour and minute as strings built by
     * ReminderPickerShow, minutes already multiplied by ten, so picker index 2 arrives as "20". A
     * non-error result calls LoadReminderList; a server error, transport failure or unparseable
     * reply hides the progress indicator and shows an alert.
     */
    private void ReminderAdd(String day, String hour, String min, String reminderDesc){
        String memID = SessionCenter.getMemID(this);
        String pLat = GPSCenter.getLatitude(this) + "";
        String pLong = GPSCenter.getLongitude(this) + "";
        String pgAddr = SessionCenter.getPublicIP(this);
        String key = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String lang = SessionCenter.getLanguageCode(this);
        APICaller.App_VacBaby_ReminderAdd(scheduleID1, reminderDesc,day, hour, min, mac, key, memID, lang, pLat, pLong, pgAddr,
                new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                    Progress_Hide();
                    showAlert(
                            getResources().getString(R.string.ShowAlertTitle_Error),
                            getResources().getString(R.string.ShowAlert)
                    );
                }

                @Override
                public void onSuccess(String response){
                    try{
                        //parse to json
                        JSONArray resultNode = APICaller.XMLtoJsonArray(response);
                        JSONObject dataNode = resultNode.getJSONObject(0);
                        String message = dataNode.getString("result");
                        if (APICaller.resultIsError(message)){
                            //error
                            Progress_Hide();
                            message = APICaller.trimError(message);
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), message);
                        }else{
                            //successful
                            LoadReminderList();
                        }
                    }catch (Exception e){
                        Progress_Hide();
                        showAlert(
                                getResources().getString(R.string.ShowAlertTitle_Error),
                                getResources().getString(R.string.ShowAlert)
                        );
                    }
                }
            });
    }

    /**
     * Same request shape as ReminderAdd but keyed by reminderID instead of the schedule; the
     * progress indicator is hidden as soon as any reply arrives, before the reply is parsed.
     */
    private void ReminderUpdate(String reminderID, String day, String hour, String min, String reminderDesc){
        String memID = SessionCenter.getMemID(this);
        String pLat = GPSCenter.getLatitude(this) + "";
        String pLong = GPSCenter.getLongitude(this) + "";
        String pgAddr = SessionCenter.getPublicIP(this);
        String key = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String lang = SessionCenter.getLanguageCode(this);
        APICaller.App_VacBaby_ReminderEdit(reminderID, reminderDesc, day, hour, min, mac, key, memID, lang, pLat, pLong, pgAddr,
                new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                    Progress_Hide();
                    showAlert(
                            getResources().getString(R.string.ShowAlertTitle_Error),
                            getResources().getString(R.string.ShowAlert)
                    );
                }

                @Override
                public void onSuccess(String response){
                    Progress_Hide();
                    try{
                        //parse to json
                        JSONArray resultNode = APICaller.XMLtoJsonArray(response);
                        JSONObject dataNode = resultNode.getJSONObject(0);
                        String message = dataNode.getString("result");
                        if (APICaller.resultIsError(message)){
                            //error
                            message = APICaller.trimError(message);
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), message);
                        }else{
                            //successful
                            LoadReminderList();
                        }
                    }catch (Exception e){
                        Progress_Hide();
                    }
                }
            });
    }

    /**
     * Removes one reminder by the RdrID read from the row's delete button tag and calls
     * LoadReminderList on a non-error result; a server error result or a transport failure is
     * reported as in ReminderAdd.
     */
    private void ReminderDelete(String reminderID){
        String memID = SessionCenter.getMemID(this);
        String pLat = GPSCenter.getLatitude(this) + "";
        String pLong = GPSCenter.getLongitude(this) + "";
        String pgAddr = SessionCenter.getPublicIP(this);
        String key = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String lang = SessionCenter.getLanguageCode(this);
        APICaller.App_VacBaby_ReminderRemove(reminderID, mac, key, memID, lang, pLat, pLong, pgAddr,
                new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                    Progress_Hide();
                    showAlert(
                            getResources().getString(R.string.ShowAlertTitle_Error),
                            getResources().getString(R.string.ShowAlert)
                    );
                }

                @Override
                public void onSuccess(String response){
                    try{
                        //parse to json
                        JSONArray resultNode = APICaller.XMLtoJsonArray(response);
                        JSONObject dataNode = resultNode.getJSONObject(0);
                        String message = dataNode.getString("result");
                        if (APICaller.resultIsError(message)){
                            //error
                            Progress_Hide();
                            message = APICaller.trimError(message);
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), message);
                        }else{
                            //successful
                            LoadReminderList();
                        }
                    }catch (Exception e){
                        // Delete and add show the generic error for an unparseable reply, while
                        // update only hides the progress indicator.
                        Progress_Hide();
                        showAlert(
                                getResources().getString(R.string.ShowAlertTitle_Error),
                                getResources().getString(R.string.ShowAlert)
                        );
                    }
                }
            });
    }

    /**
     * Shows a dialog for a reminder's days (0 to 31), hours (0 to 23), minutes in steps of ten and
     * description, preset from the arguments. mins is a picker index, not minutes: onItemClick
     * passes RdrMin / 10, so 40 and 45 minutes both arrive as 4. action selects whether Done calls
     * ReminderAdd or ReminderUpdate; reminderID is used only for updates.
     */
    public void ReminderPickerShow(
            final String reminderID,
            int days,
            int hours,
            int mins,
            String reminderDesc,
            final int action
    ){

        final Dialog dialog = new Dialog(this);

        dialog.setTitle(strReminderPickerTitle);
        dialog.setContentView(R.layout.reminder_picker);

        final Button btnDone = (Button) dialog.findViewById(R.id.btnDone);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        final EditText txtReminderDesc = (EditText) dialog.findViewById(R.id.txtReminderTitle);

        final NumberPicker npDays = (NumberPicker) dialog.findViewById(R.id.npDays);
        npDays.setMaxValue(31);
        npDays.setMinValue(0);
        npDays.setWrapSelectorWheel(true);
        // Pads to two digits, so 7 is shown as 07 in line with the minute labels.
        npDays.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        final NumberPicker npHours = (NumberPicker) dialog.findViewById(R.id.npHours);
        npHours.setMaxValue(23);
        npHours.setMinValue(0);
        npHours.setWrapSelectorWheel(true);
        npHours.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }

        });

        // minutes are picked in steps of ten; the picker index is minutes / 10
        String[] nums = {"00","10","20","30", "40", "50"};

        final NumberPicker npMins = (NumberPicker) dialog.findViewById(R.id.npMins);
        // The range 0 to 5 is set before setDisplayedValues, which needs at least max - min + 1
        // labels; the six labels fit it exactly.
        npMins.setMaxValue(nums.length-1);
        npMins.setMinValue(0);
        npMins.setWrapSelectorWheel(true);
        npMins.setDisplayedValues(nums);

        // Presets are applied only after the ranges are set, so in-range values such as 31 days or
        // 23 hours are kept.
        npDays.setValue(days);
        npHours.setValue(hours);
        npMins.setValue(mins);
        txtReminderDesc.setText(reminderDesc);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The dialog closes before the request starts; the pickers and text field still hold
            // their values and are read afterwards.
            dialog.dismiss();
                if (action == REMINDER_ADD)
                {
                    Progress_Show(getResources().getString(R.string.Adding));

                    // Minutes go out as index times ten, so index 3, shown as "30", is sent as
                    // "30".
                    ReminderAdd(
                            Integer.toString(npDays.getValue()),
                            Integer.toString(npHours.getValue()),
                            Integer.toString(npMins.getValue() * 10),
                            txtReminderDesc.getText().toString()
                    );
                }else if (action == REMINDER_UPDATE) {
                    Progress_Show(getResources().getString(R.string.Update));
                    ReminderUpdate(
                            reminderID,
                            Integer.toString(npDays.getValue()),
                            Integer.toString(npHours.getValue()),
                            Integer.toString(npMins.getValue() * 10),
                            txtReminderDesc.getText().toString()
                    );
                }

            }
        });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
}

    /**
     * Adapts a JSONArray of reminder objects to rows showing DateStr, RdrTitle and RdrDateTime,
     * with the RdrID carried by each row's delete button. An item click opens the picker in update
     * mode with that row's stored values.
     */
    private final class ReminderListAdapter  extends BaseAdapter implements
            AdapterView.OnItemClickListener  {
        private final Context context;
        private JSONArray data;

        public ReminderListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }

        @Override
        public int getCount() {
            // One row per array element.
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the index is out of range or the element is not an object; getView
            // and onItemClick then fail on it inside their try blocks.
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // A view without a tag is one created by the catch below rather than an inflated row,
            // so a fresh row is inflated instead of reusing it.
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(
                        R.layout.activity_babyapmtset_rmd_row, parent, false);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.lblReminderTime = (TextView) rowView.findViewById(R.id.lblReminderTime);
                viewHolder.lblReminderDesc = (TextView) rowView.findViewById(R.id.lblReminderDesc);
                viewHolder.lblReminderDate = (TextView) rowView.findViewById(R.id.lblReminderDate);
                viewHolder.imgBtnDelete = (ImageButton) rowView.findViewById(R.id.imgBtnDelete);
                // Not focusable, so the button does not keep the ListView from delivering item
                // clicks for the row.
                viewHolder.imgBtnDelete.setFocusable(false);

                viewHolder.listViewRow = (RelativeLayout)rowView.findViewById(R.id.listViewRow);

                rowView.setTag(viewHolder);

                // Attached once per inflated row; the id is read from the button's tag at click
                // time, so after reuse the button deletes the reminder the row currently shows.
                viewHolder.imgBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String reminderID = v.getTag().toString();
                            // Each delete asks for confirmation; only OK shows the Deleting
                            // indicator and sends the request, while Cancel just closes the
                            // dialog.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomizeVaccine.this);
                            // set title
                            alertDialogBuilder.setTitle(getResources().getString(R.string.AlertDialog_Title_Confirmation));
                            // set dialog message
                            alertDialogBuilder
                                    .setMessage(getResources().getString(R.string.CustomDialog_Confirm_Delete))
                                    .setCancelable(true)
                                    .setPositiveButton(getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // if this button is clicked, close the
                                            // dialog box and delete the reminder
                                            dialog.dismiss();
                                            Progress_Show(getResources().getString(R.string.Deleting));
                                            ReminderDelete(reminderID);
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.Btn_CANCEL), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.dismiss();
                                        }
                                    });

                                    // show alert dialog
                                    alertDialogBuilder.show();

                    }
                });
            } //end of if

            ViewHolder holder = (ViewHolder)rowView.getTag();

            try {
                JSONObject node = (JSONObject) getItem(position);

                holder.lblReminderTime.setText(node.getString("DateStr"));
                holder.lblReminderDesc.setText(node.getString("RdrTitle"));

                // Only the first 22 characters of RdrDateTime are parsed; a shorter string throws
                // and ends in the catch below.
                Date rdrDate = DATE_FORMAT_FROM_DB.parse(
                        node.getString("RdrDateTime")
                                .substring(0, 22)
                );

                holder.lblReminderDate.setText(Html.fromHtml(
                        "<i>" + DATE_FORMAT_AMPT.format(rdrDate) + "</i>")
                );

                // Rebound for every position, so the delete listener always finds the id of the
                // reminder shown.
                holder.imgBtnDelete.setTag(node.getString("RdrID"));

            } catch (Exception e) {
                // Any missing key, bad date or null item gives an empty untagged view for this
                // position, which the tag check above never reuses as a row.
                rowView = new View(context);
            }

            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                JSONObject node = (JSONObject) getItem(position);

                ReminderPickerShow(
                        node.getString("RdrID"),
                        Integer.parseInt(node.getString("RdrDay")),
                        Integer.parseInt(node.getString("RdrHour")),
                        Integer.parseInt(node.getString("RdrMin")) / 10,
                        node.getString("RdrTitle"),
                        REMINDER_UPDATE
                );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * The row's views, looked up once at inflation and stored as the row's tag, so rebinding a
         * reused row needs no findViewById.
         */
        class ViewHolder {
            public TextView lblReminderTime;
            public TextView lblReminderDesc;
            public TextView lblReminderDate;
            public ImageButton imgBtnDelete;
            public RelativeLayout listViewRow;
        }
    } //end of sub class

    ReminderListAdapter uAdapter;



}
