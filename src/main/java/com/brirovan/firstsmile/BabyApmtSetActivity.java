/*
 * Shows one baby vaccination appointment and lets the user change its status, its date and time,
 * and its reminders, each sent to the server through APICaller with an async callback. The
 * schedule JSON comes either from the "data" extra or, when opened from a notification, from a
 * server lookup. LoadData must run before the other loaders, because it sets scheduleID, which
 * every schedule-level call sends. A successful save updates vacSts or NewDate, and back or home
 * hands both to the caller. Editing the date runs a date picker, then a time picker, joined
 * through the shared static CALENDAR.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyApmtSetActivity extends BaseActivity implements View.OnTouchListener {
	public static int position;
	private TextView lblDone, lblPanelReminder, lblPanelVaccineDesc, lblVaccineDesc, lblRecmNoOfDos, lblNoDos, lblRecommededAges, lblAges, lblApmtDate, lblDOB, lblEmpty;
	private ListView listReminder;
	private EditText txtApmtDate;
	private Spinner sp_VacAct;
	private RelativeLayout reminder;
	private ImageButton btnAddReminder;
    private TextView lbl_addNewReminder;

	/**
	 * Key of the schedule, taken from "ScheID" in LoadData. Status, date, reminder-list and
	 * reminder-add calls all send it, so it is null until LoadData has succeeded.
	 */
	private String scheduleID;
	/**
	 * Action codes for ReminderPickerShow: its Done button calls ReminderAdd for REMINDER_ADD and
	 * ReminderUpdate for REMINDER_UPDATE. Any other value makes Done only close the dialog.
	 */
	private int REMINDER_ADD = 1, REMINDER_UPDATE = 2;
	private ActionBar ab;
    /**
     * Static, so one instance is shared by every instance of this activity in the process. The
     * date listener writes year, month and day into it, the time listener writes hour and minute,
     * and its time is what SaveVacDate receives.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat(General.DATE_FROMAT_FROM_DB, Locale.US);
    private static final DateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:00.000 Z");
    /**
     * Display format of txtApmtDate. openDatePicker, the date listener and openTimePicker all
     * parse the field's text back with this same pattern, so any text written there must keep this
     * exact shape, including the run of spaces. Unparsable text closes the activity. No Locale is
     * given, so day and month names follow the device default on both format and parse.
     */
    private static final DateFormat DATE_FORMAT_AMPT = new SimpleDateFormat("EEEE, MMM dd, yyyy            hh:mm a");
	private static final DateFormat DATE_FORMAT_24AMPT = new SimpleDateFormat("dd MMM yyyy, k:mm");
    private static final DateFormat DATE_FORMAT_HOUR = new SimpleDateFormat("h");
	/**
	 * "H" yields the hour as 0 to 23. The date listener uses it so that an afternoon time keeps
	 * its half of the day when copied into HOUR_OF_DAY.
	 */
	private static final DateFormat DATE_FORMAT_24HOUR = new SimpleDateFormat("H");
    private static final DateFormat DATE_FORMAT_MIN = new SimpleDateFormat("mm");
    private static final DateFormat DATE_FORMAT_AMPM = new SimpleDateFormat("a");


	/**
	 * Replaced by a new adapter every time LoadReminderList gets a response.
	 */
	ReminderListAdapter uAdapter;

    String NewDate;
    /**
     * Appointment text as it was before the time listener overwrote it. SaveVacDate puts it back
     * when the server call fails or returns an error result.
     */
    String savedApmtText;
    String bbGender;

	/**
	 * Status codes kept parallel to the spinner labels: spinner position i maps to the SetCode at
	 * index i, because both lists are filled in the same loop.
	 */
	List<String> vacActIDList;
	/**
	 * Schedule record that LoadData reads. It stays null if the "data" extra is not valid JSON.
	 */
	JSONObject dataNode;
	int dataNodePosition;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * The home arrow returns the same result as onBackPressed: RESULT_OK with "vacSts" and
     * "strVacDate". It then still falls through to the superclass handler after finish().
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		case android.R.id.home:
			Intent returnIntent = new Intent();
            returnIntent.putExtra("vacSts",vacSts);
            returnIntent.putExtra("strVacDate",NewDate);
			setResult(Activity.RESULT_OK,returnIntent);
			finish();
            break;
		}
		return super.onOptionsItemSelected(item);
	}
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("vacSts",vacSts);
        returnIntent.putExtra("strVacDate",NewDate);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyapmtset);

		// Kept in a field because LoadData sets the appointment title on it.
		ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		
		reminder = (RelativeLayout) findViewById(R.id.reminder);
		btnAddReminder = (ImageButton) findViewById(R.id.btnAddReminder);
		sp_VacAct = (Spinner) findViewById(R.id.sp_VacAct);
		lblDone = (TextView) findViewById(R.id.lblDone);
		lblPanelReminder = (TextView) findViewById(R.id.lblPanelReminder);
		lblPanelVaccineDesc = (TextView) findViewById(R.id.lblPanelVaccineDesc);
		lblVaccineDesc = (TextView) findViewById(R.id.lblVaccineDesc);
		lblRecmNoOfDos = (TextView) findViewById(R.id.lblRecmNoOfDos);
		lblNoDos = (TextView) findViewById(R.id.lblNoDos);
		lblRecommededAges = (TextView) findViewById(R.id.lblRecommededAges);
		lblAges = (TextView) findViewById(R.id.lblAges);
		lblApmtDate = (TextView) findViewById(R.id.lblApmtDate);
		lblEmpty = (TextView) findViewById(R.id.lblEmpty);
		listReminder = (ListView) findViewById(R.id.listReminder);

		lblApmtDate.setText(getResources().getString(R.string.Text_lblApmtDate));
        lblDone.setText(getResources().getString(R.string.Text_lblDone));
		lblPanelReminder.setText(getResources().getString(R.string.Text_lblPanelReminder));
		lblPanelVaccineDesc.setText(getResources().getString(R.string.Text_lblPanelVaccineDesc));
		lblRecmNoOfDos.setText(Html.fromHtml(getResources().getString(R.string.Text_lblRecmNoOfDos)));
		lblRecommededAges.setText(Html.fromHtml(getResources().getString(R.string.Text_lblRecommededAges)));
		lblEmpty.setText(getResources().getString(R.string.Text_lblEmpty));
		// Stays hidden until LoadReminderList receives an empty reminder list.
		lblEmpty.setVisibility(View.INVISIBLE);

		// Read here once because ReminderPickerShow titles every picker dialog with it.
		strReminderPickerTitle = getResources().getString(R.string.Title_strReminderPickerTitle);

		vacActIDList = new ArrayList<String>();

        txtApmtDate = (EditText) findViewById(R.id.ApmtDate);
        txtApmtDate.setHint(getResources().getString(R.string.Hint_txtBirthdate));
        // Not focusable, so a tap goes to the click listener and opens the date picker instead of
        // a keyboard.
        txtApmtDate.setFocusable(false);
        txtApmtDate.setWidth(200);
        txtApmtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

		btnAddReminder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Add mode: no reminder id, pickers start at 0 days, 0 hours and the "00" minute
				// slot, and the text starts empty.
				ReminderPickerShow("", 0, 0, 0, "", REMINDER_ADD);
			}
		});
		
		if (getIntent().getExtras().getString("fromNotf") != null && getIntent().getExtras().getString("fromNotf").equalsIgnoreCase("true")) {
			// Opened from a notification: the data extra holds the schedule to load
			loadVacBabyBySchedule(getIntent().getExtras().getString("data"));
		} else {
			// If parsing fails, dataNode stays null. LoadData then throws inside its own try, and
			// that catch closes the activity.
			try {
				dataNode = new JSONObject(getIntent().getExtras().getString("data"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Order matters: LoadData sets scheduleID, which LoadReminderList sends, and
			// LoadVacAct's callback reads "VacStatus" from dataNode.
			LoadData();
			LoadVacAct();
			LoadReminderList();
		}
	}
	/**
	 * Gives the list a fixed height equal to the sum of all row heights plus the dividers between
	 * them, so every row is laid out at once. For example, 3 rows of 60 px each with a 2 px
	 * divider give 180 + 2 × 2 = 184 px. Without an adapter it returns and changes nothing.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    int totalHeight = 0;
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	    View listItem = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        // The previous row is passed back as convertView, so the adapter can rebind one view
	        // for every measurement instead of inflating one per row.
	        listItem = listAdapter.getView(i, listItem, listView);
	        // The first row needs layout params before it can be measured.
	        if(i==0){
	        	listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
	        }
	        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += listItem.getMeasuredHeight();
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Dividers sit only between rows, hence count minus one. With zero rows this adds minus
	    // one divider height.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	    listView.requestLayout();
	}
	/**
	 * The argument is sent as the key for looking up the schedule's info.
	 */
	public void loadVacBabyBySchedule(String scheID) {
        // Only the first element of the response is used. An empty array leaves the screen
        // unfilled without an alert, and a network failure only hides the progress indicator.
        APICaller.App_VacBaby_ScheInfoGet(scheID, this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					if (json_Response.length() > 0) {
						dataNode = json_Response.getJSONObject(0);
						
						LoadData();
	        			LoadVacAct();
	        			LoadReminderList();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Progress_Hide();
			}
		});
	}
	/**
	 * Any missing key or unparsable date throws, and the catch closes the activity. Because
	 * scheduleID is assigned last, it is only set once every earlier field has loaded.
	 */
	private void LoadData() {
		try {
			ab.setTitle(Html.fromHtml(dataNode.getString("VGShortName")+" ("+dataNode.getString("VGName")+")"));
			// The stored "VacDate" is shown in DATE_FORMAT_AMPT, which the pickers later parse
			// back.
			Date apmtDate = General.DBDateToDateTime(dataNode.getString("VacDate"));
			txtApmtDate.setText(DATE_FORMAT_AMPT.format(apmtDate));

			lblVaccineDesc.setText(Html.fromHtml(dataNode.getString("VGDesc")));

			lblNoDos.setText(Html.fromHtml(dataNode.getString("TotalDosStr")));

			// The inner fromHtml result is turned back into text and parsed again, so markup
			// escaped once is decoded and then rendered. For example, "&lt;b&gt;x&lt;/b&gt;"
			// becomes "<b>x</b>" and then a bold x.
			lblAges.setText(Html.fromHtml(""+Html.fromHtml(dataNode.getString("AgeStr"))));

			scheduleID = dataNode.getString("ScheID");
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}

	/**
	 * Fetches the localized status list and fills the spinner with each "SetValue", keeping each
	 * "SetCode" in vacActIDList at the same index. It selects the entry whose code equals the
	 * schedule's "VacStatus" and only then sets vacSts. If no code matches, vacSts keeps its
	 * previous value.
	 */
	private void LoadVacAct() {
		try {
			String lang = SessionCenter.getLanguageCode(BabyApmtSetActivity.this);

            APICaller.App_SettingMultiLang_ListGet(General.VAC_STATUS_LIST, lang, new AsyncHttpResponseHandler() {
				public void onFailure(Throwable error, String content) {
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}

				public void onSuccess(String response) {
					try {
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						List<String> list = new ArrayList<String>();
						if (json_Response.length() > 0) {
							for (int i = 0; i < json_Response.length(); i++) {
								JSONObject obj = json_Response.getJSONObject(i);
								list.add(obj.getString("SetValue"));
								vacActIDList.add(obj.getString("SetCode"));
							}

							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, list);
							dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							sp_VacAct.setAdapter(dataAdapter);

                            // The loop does not stop at the first match, so if a code appears
                            // twice, the last matching position is the one selected.
                            for (int i = 0 ;i < vacActIDList.size(); i++) {
                                if (vacActIDList.get(i).equals(dataNode.getString("VacStatus"))) {
                                    sp_VacAct.setSelection(i);
                                    dataAdapter.notifyDataSetChanged();
                                    vacSts = dataNode.getString("VacStatus");
                                }
                            }

							// The listener is attached only after the initial selection is set.
							// Selecting an entry calls SaveVacStatus only when its code differs
							// from vacSts, so a callback for the status that is already saved
							// sends nothing.
							sp_VacAct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    dataNodePosition = pos;
									String statusID = vacActIDList.get(pos);
									String currentVacAct = parent.getItemAtPosition(pos).toString();

									if(!vacSts.equals(statusID)) {
                                        Progress_Show(getResources().getString(R.string.Saving));
									    SaveVacStatus(statusID);
                                    }
								}
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		}
	}

	/**
	 * Sends the new status for scheduleID along with session values and GPS coordinates. The
	 * caller has already shown the progress indicator, and every path here hides it. vacSts takes
	 * the new code only after the server reports success, so the returned result and the spinner's
	 * change check reflect what was actually saved.
	 */
	private void SaveVacStatus(final String status) {
		String memid = SessionCenter.getMemID(BabyApmtSetActivity.this);
		String appkey = SessionCenter.getAppKey(BabyApmtSetActivity.this);
		String pgAddr = SessionCenter.getPublicIP(BabyApmtSetActivity.this);
		String mac = SessionCenter.getMAC(BabyApmtSetActivity.this);
		String lang = SessionCenter.getLanguageCode(BabyApmtSetActivity.this);
		// Concatenating with "" turns the coordinate into its text form for the request.
		String pLat = GPSCenter.getLatitude(BabyApmtSetActivity.this)+"";
		String pLong = GPSCenter.getLongitude(BabyApmtSetActivity.this)+"";

		APICaller.App_VacBaby_ScheStatusSet(scheduleID, status, mac, appkey, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
			}
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					String result = json_Response.getJSONObject(0).getString("result");

					// The outcome is read from the "result" field of the first response element;
					// APICaller decides whether it marks an error and trims it into the message
					// shown.
					if (APICaller.resultIsError(result)) {
						Progress_Hide();

						String err = APICaller.trimError(result);
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);

					} else {
						Progress_Hide();
                        vacSts = status;
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_Save), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
			}
		});
	}

	/**
	 * Fetches the reminders for scheduleID and always installs a new adapter, even for an empty
	 * response, so rows from an earlier load disappear. Every path hides the progress indicator.
	 * That is how the add, edit and delete flows end their progress, because on success those
	 * calls show progress and then reload through this method.
	 */
	private void LoadReminderList() {
		try {
			String pByMemID = SessionCenter.getMemID(BabyApmtSetActivity.this);
			String pLat = GPSCenter.getLatitude(BabyApmtSetActivity.this)+"";
			String pLong = GPSCenter.getLongitude(BabyApmtSetActivity.this)+"";
			String pgAddr = SessionCenter.getPublicIP(BabyApmtSetActivity.this);
			String pAppKey = SessionCenter.getAppKey(BabyApmtSetActivity.this);
			String pMacAddr = SessionCenter.getMAC(BabyApmtSetActivity.this);
			String pLangCode = SessionCenter.getLanguageCode(BabyApmtSetActivity.this);

            APICaller.App_VacBaby_ReminderGetList(scheduleID, pMacAddr, pAppKey, pByMemID, pLangCode, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					Progress_Hide();
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);

						if (json_Response.length() > 0) {
								// A non-empty list is sized to its rows by
								// setListViewHeightBasedOnChildren, so it shows every reminder.
								uAdapter = new ReminderListAdapter(getApplicationContext(), json_Response);
								listReminder.setAdapter(uAdapter);
								listReminder.setOnItemClickListener(uAdapter);

								lblEmpty.setVisibility(View.INVISIBLE);

                                setListViewHeightBasedOnChildren(listReminder);
						} else {
						    // No reminders: show the empty label and give the list a fixed height
                            uAdapter = new ReminderListAdapter(getApplicationContext(), json_Response);
                            listReminder.setAdapter(uAdapter);
                            listReminder.setOnItemClickListener(uAdapter);

							lblEmpty.setVisibility(View.VISIBLE);
                            android.view.ViewGroup.LayoutParams params = listReminder.getLayoutParams();
                            // Layout params are in pixels, so the empty list keeps a fixed 150 px
                            // area for the empty label, regardless of screen density.
                            params.height = 150;
                            listReminder.setLayoutParams(params);
                            listReminder.requestLayout();
						}
						Progress_Hide();
					}catch(Exception ex) {
						Progress_Hide();
						ex.printStackTrace();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
				}
			});
		} catch(Exception ex) {
			Progress_Hide();
			ex.printStackTrace();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		}
	}
    /**
     * Status code returned to the caller as "vacSts". It is "" until LoadVacAct finds the
     * schedule's status or a status save succeeds.
     */
    String vacSts = "";

    /**
     * Puts the picked day into CALENDAR but keeps the time of day from the current appointment
     * text. For example, text ending "09:30 PM" gives H = 21 and mm = 30, so HOUR_OF_DAY becomes
     * 21. It then hands the combined value to the time picker.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker dialog, int year, int monthOfYear, int dayOfMonth) {
            CALENDAR.set(Calendar.YEAR, year);
            CALENDAR.set(Calendar.MONTH, monthOfYear);
            CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // These defaults are used only when the text cannot be parsed. finish() in the catch
            // only schedules closing, so the method still goes on with 12:00 and opens the time
            // picker.
            int h = 12;
            int m = 00;
            Date b2 = null;
            String aa ="";
            try {
                b2    = DATE_FORMAT_AMPT.parse(txtApmtDate.getText().toString());
                h     = Integer.parseInt(DATE_FORMAT_24HOUR.format(b2));
                m     = Integer.parseInt(DATE_FORMAT_MIN.format(b2));
                aa = DATE_FORMAT_AMPM.format(b2);
            } catch (Exception ex) {
                finish();
            }

            CALENDAR.set(Calendar.HOUR_OF_DAY, h);
            CALENDAR.set(Calendar.MINUTE, m);
            closeDatePicker();

            // openTimePicker parses this string again to set its start time, so the picker opens
            // at the kept hour and minute.
            openTimePicker(DATE_FORMAT_AMPT.format(CALENDAR.getTime()));
        }
    };
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // TimePickerDialog passes the hour as 0 to 23, which matches HOUR_OF_DAY. The old text is
        // saved before the field is overwritten, so a failed save can restore it.
        public void onTimeSet(TimePicker dialog, int hour, int min) {
            CALENDAR.set(Calendar.HOUR_OF_DAY, hour);
            CALENDAR.set(Calendar.MINUTE, min);
            savedApmtText = txtApmtDate.getText().toString();
            txtApmtDate.setText(DATE_FORMAT_AMPT.format(CALENDAR.getTime()));
            closeTimePicker();
            SaveVacDate(CALENDAR.getTime());
        }
    };

    /**
     * Converts the date with General.DateToDBDateFormat and sends it for scheduleID. On a network
     * failure or an error result, the field goes back to savedApmtText. On success, NewDate and
     * the display are set from the same Date, so the returned "strVacDate" matches what is shown.
     */
    private void SaveVacDate(final Date vacDate) {
        String memid = SessionCenter.getMemID(BabyApmtSetActivity.this);
        String appkey = SessionCenter.getAppKey(BabyApmtSetActivity.this);
        String pgAddr = SessionCenter.getPublicIP(BabyApmtSetActivity.this);
        String mac = SessionCenter.getMAC(BabyApmtSetActivity.this);
        String lang = SessionCenter.getLanguageCode(BabyApmtSetActivity.this);
        String pLat = GPSCenter.getLatitude(BabyApmtSetActivity.this)+"";
        String pLong = GPSCenter.getLongitude(BabyApmtSetActivity.this)+"";
        final Date vacDate1 = vacDate;
        String strVacDate = General.DateToDBDateFormat(vacDate);

        APICaller.App_VacBaby_ScheVacDateUpdate(scheduleID, strVacDate, mac, appkey, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                txtApmtDate.setText(savedApmtText);
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    String result = json_Response.getJSONObject(0).getString("result");

                    if (APICaller.resultIsError(result)) {
                        txtApmtDate.setText(savedApmtText);
                        Progress_Hide();

                        String err = APICaller.trimError(result);
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);

                    } else {
                        // onBackPressed and the home button return NewDate as strVacDate. It stays
                        // null until a picked date has been saved.
                        NewDate=General.FULL_DATE_FORMAT_FROM_DB.format(vacDate1);
                        txtApmtDate.setText(DATE_FORMAT_AMPT.format(vacDate1.getTime()));
                        // Sets the shared static flag LoadIndicator.loadBabyInfoActivity to 1
                        // after a successful date save. Nothing here resets it.
                        LoadIndicator.loadBabyInfoActivity = 1;
                        Progress_Hide();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_Save), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // A response that cannot be parsed only hides the progress indicator. The
                    // field keeps the new, unsaved text and no alert is shown.
                    Progress_Hide();
                }
            }
        });
    }
    /**
     * day, hour and min arrive as decimal strings, with minutes already converted from the picker
     * slot to minutes by ReminderPickerShow. On success, LoadReminderList redraws the list and
     * hides the progress indicator.
     */
    private void ReminderAdd(String day, String hour, String min, String reminderDesc) {
		String memid = SessionCenter.getMemID(BabyApmtSetActivity.this);
		String appkey = SessionCenter.getAppKey(BabyApmtSetActivity.this);
		String pgAddr = SessionCenter.getPublicIP(BabyApmtSetActivity.this);
		String mac = SessionCenter.getMAC(BabyApmtSetActivity.this);
		String lang = SessionCenter.getLanguageCode(BabyApmtSetActivity.this);
		String pLat = GPSCenter.getLatitude(BabyApmtSetActivity.this)+"";
		String pLong = GPSCenter.getLongitude(BabyApmtSetActivity.this)+"";

		APICaller.App_VacBaby_ReminderAdd(scheduleID, reminderDesc, day, hour, min, mac, appkey, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
			}
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					String result = json_Response.getJSONObject(0).getString("result");

					if (APICaller.resultIsError(result)) {
						Progress_Hide();

						String err = APICaller.trimError(result);
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
					} else {
						// Added: reload the list
						LoadReminderList();
					}
				} catch (Exception ex) {
					Progress_Hide();
				}
			}
		});
	}
	/**
	 * Edits the reminder by its own id, not by scheduleID. Progress is hidden as soon as a
	 * response arrives, and a successful edit reloads the list.
	 */
	private void ReminderUpdate(String reminderID, String day, String hour, String min, String reminderDesc) {
		String memid = SessionCenter.getMemID(BabyApmtSetActivity.this);
		String appkey = SessionCenter.getAppKey(BabyApmtSetActivity.this);
		String pgAddr = SessionCenter.getPublicIP(BabyApmtSetActivity.this);
		String mac = SessionCenter.getMAC(BabyApmtSetActivity.this);
		String lang = SessionCenter.getLanguageCode(BabyApmtSetActivity.this);
		String pLat = GPSCenter.getLatitude(BabyApmtSetActivity.this)+"";
		String pLong = GPSCenter.getLongitude(BabyApmtSetActivity.this)+"";

		APICaller.App_VacBaby_ReminderEdit(reminderID, reminderDesc, day, hour, min, mac, appkey, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
			}
			@Override
			public void onSuccess(String response) {
				Progress_Hide();
				try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					String result = json_Response.getJSONObject(0).getString("result");

					if (APICaller.resultIsError(result)) {
						String err = APICaller.trimError(result);
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
					} else {
						// Success update
						LoadReminderList();
					}
				} catch (Exception ex) {
					Progress_Hide();
				}
			}
		});
	}
	/**
	 * Removes the reminder by id. An error result or an unparsable response hides progress and
	 * alerts, and success reloads the list.
	 */
	private void ReminderDelete(String reminderID) {	
		String memid = SessionCenter.getMemID(BabyApmtSetActivity.this);
		String appkey = SessionCenter.getAppKey(BabyApmtSetActivity.this);
		String pgAddr = SessionCenter.getPublicIP(BabyApmtSetActivity.this);
		String mac = SessionCenter.getMAC(BabyApmtSetActivity.this);
		String lang = SessionCenter.getLanguageCode(BabyApmtSetActivity.this);
		String pLat = GPSCenter.getLatitude(BabyApmtSetActivity.this)+"";
		String pLong = GPSCenter.getLongitude(BabyApmtSetActivity.this)+"";

		APICaller.App_VacBaby_ReminderRemove(reminderID, mac, appkey, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
			}
			@Override
			public void onSuccess(String response) {
				try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					String result = json_Response.getJSONObject(0).getString("result");

					if (APICaller.resultIsError(result)) {
						Progress_Hide();

						String err = APICaller.trimError(result);
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
					} else {
						LoadReminderList();
					}
				} catch (Exception ex) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
			}
		});
	}
	
	@Override
	protected void showAlert(String title, String msg) {

		if (!this.isFinishing()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
    /**
     * The picker starts from the date in the text field; the values read from CALENDAR are
     * overwritten before use. If the field is still empty, as it is before a notification-driven
     * load completes, parsing fails and the activity closes.
     */
    protected void openDatePicker() {

        int mYear = CALENDAR.get(Calendar.YEAR);
        int mMonth = CALENDAR.get(Calendar.MONTH);
        int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);


        Date b = null;
        try {
            b    = DATE_FORMAT_AMPT.parse(txtApmtDate.getText().toString());
        } catch (Exception ex) {
            finish();
            return;
        }

        // Date Picker
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(b);
        mYear = calendar.get(calendar.YEAR);
        mMonth = calendar.get(calendar.MONTH);
        mDay = calendar.get(calendar.DAY_OF_MONTH);

        DPD = new DatePickerDialog(BabyApmtSetActivity.this, mDateSetListener, mYear, mMonth, mDay);
        DPD.setCancelable(true);
        DPD.show();
    }
    /**
     * Dismisses the dialog that openDatePicker stored in DPD, so it must only run after
     * openDatePicker has shown a dialog.
     */
    protected void closeDatePicker() {
        DPD.dismiss();
    }
    DatePickerDialog DPD;

    /**
     * The start hour and minute come from the apmtDate string; the values first read from CALENDAR
     * are overwritten. Passing false shows a 12-hour picker with AM/PM, while the listener still
     * receives the hour as 0 to 23.
     */
    protected void openTimePicker(String apmtDate) {

        int mHour = CALENDAR.get(Calendar.HOUR);
        int mMin = CALENDAR.get(Calendar.MINUTE);
        int mAMPM = CALENDAR.get(Calendar.AM_PM);

        Date b = null;
        try {
            b    = DATE_FORMAT_AMPT.parse(apmtDate);
        } catch (Exception ex) {
            finish();
        }

        // Time Picker
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(b);
        mHour     = calendar.get(calendar.HOUR_OF_DAY);
        mMin      = calendar.get(calendar.MINUTE);

        TPD = new TimePickerDialog(BabyApmtSetActivity.this, mTimeSetListener, mHour, mMin, false);
        TPD.setCancelable(true);
        TPD.show();
    }
    protected void closeTimePicker() {
        TPD.dismiss();
    }
    TimePickerDialog TPD;
	
	String strReminderPickerTitle;
	/**
	 * Builds a dialog with pickers for days (0 to 31), hours (0 to 23) and minutes in 10-minute
	 * slots. The days, hours and mins arguments are picker values, so mins is a slot index, not
	 * minutes. Done closes the dialog, shows progress and calls ReminderAdd or ReminderUpdate
	 * according to action. Cancel only closes it.
	 */
	public void ReminderPickerShow(final String reminderID, final int days, final int hours, final int mins, String reminderDesc, final int action) {
		final Dialog d = new Dialog(BabyApmtSetActivity.this);
	    d.setTitle(strReminderPickerTitle);
	    d.setContentView(R.layout.reminder_picker);
	    
	    Button btnDone = (Button) d.findViewById(R.id.btnDone);
	    Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
	    final EditText txtReminderDesc = (EditText) d.findViewById(R.id.txtReminderTitle);
	    final NumberPicker npDays = (NumberPicker) d.findViewById(R.id.npDays);
	    npDays.setMaxValue(31);
	    npDays.setMinValue(0);
	    npDays.setWrapSelectorWheel(true);
	    npDays.setFormatter(new NumberPicker.Formatter() {
	        @Override
	        public String format(int value) {
	            return String.format("%02d", value);
	        }
	    });
	    final NumberPicker npHours = (NumberPicker) d.findViewById(R.id.npHours);
	    npHours.setMaxValue(23);
	    npHours.setMinValue(0);
	    npHours.setWrapSelectorWheel(true);
	    npHours.setFormatter(new NumberPicker.Formatter() {
	        @Override
	        public String format(int value) {
	            return String.format("%02d", value);
	        }
	    });
	    // Slot i shows minValues[i], and Done sends i × 10 as minutes: slot 3 shows "30" and sends
	    // 30. onItemClick divides the stored minutes by 10 to get the slot, so a stored 35 reopens
	    // as slot 3, "30".
	    final String[] minValues = {"00", "10", "20", "30", "40", "50"};
	    final NumberPicker npMins = (NumberPicker) d.findViewById(R.id.npMins);
	    npMins.setMaxValue(minValues.length-1);
	    npMins.setMinValue(0);
	    npMins.setWrapSelectorWheel(true);
	    npMins.setDisplayedValues(minValues);
	    
	    npDays.setValue(days);
	    npHours.setValue(hours);
	    npMins.setValue(mins);
	    txtReminderDesc.setText(reminderDesc);

	    btnDone.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	d.dismiss();
                if (action == REMINDER_ADD) {
                    Progress_Show(getResources().getString(R.string.Adding));
                    ReminderAdd(Integer.toString(npDays.getValue()), Integer.toString(npHours.getValue()), Integer.toString(npMins.getValue()*10), txtReminderDesc.getText().toString());
                } else if (action == REMINDER_UPDATE) {
                    Progress_Show(getResources().getString(R.string.Update));
                    ReminderUpdate(reminderID, Integer.toString(npDays.getValue()), Integer.toString(npHours.getValue()), Integer.toString(npMins.getValue()*10), txtReminderDesc.getText().toString());
                }
	        }
	    });
	    btnCancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	d.dismiss();
	        }
	    });
	    d.show();
	}

	/**
	 * Turns each object of the reminder JSONArray into a row, and also handles row clicks by
	 * opening the picker in edit mode. getItemId always returns 0.
	 */
	private final class ReminderListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private final Context context;
		private JSONArray data;

		public ReminderListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the position has no readable JSON object. getView then fails on
			// that null and shows a blank row.
			JSONObject object = null;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {

			}

			return object;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are inflated only when no view is recycled, and their lookups are cached in a
		 * ViewHolder stored as the view's tag. The delete listener is attached once per inflated
		 * row and reads the reminder id from the button's tag. That tag is rebound for every
		 * position, so a recycled row always deletes the reminder it currently shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.activity_babyapmtset_rmd_row, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.lblReminderTime = (TextView) view.findViewById(R.id.lblReminderTime);
				viewHolder.lblReminderDesc = (TextView) view.findViewById(R.id.lblReminderDesc);
				viewHolder.lblReminderDate = (TextView) view.findViewById(R.id.lblReminderDate);
				viewHolder.imgBtnDelete = (ImageButton) view.findViewById(R.id.imgBtnDelete);
				// A focusable button inside a list row would keep row clicks from reaching
				// onItemClick, so the button is made non-focusable.
				viewHolder.imgBtnDelete.setFocusable(false);
				viewHolder.listViewRow = (RelativeLayout) view.findViewById(R.id.listViewRow);
				view.setTag(viewHolder);

				viewHolder.imgBtnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String reminderID = v.getTag().toString();
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BabyApmtSetActivity.this);
						alertDialogBuilder.setTitle(getResources().getString(R.string.AlertDialog_Title_Confirmation));
						alertDialogBuilder.setMessage(getResources().getString(R.string.CustomDialog_Confirm_Delete)).setCancelable(true)
						.setPositiveButton(getResources().getString(R.string.Btn_OK),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
								Progress_Show(getResources().getString(R.string.Deleting));
								
								ReminderDelete(reminderID);
							}
						})
						.setNegativeButton(getResources().getString(R.string.Btn_CANCEL),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						});
						alertDialogBuilder.show();
					}
				});
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			
			try {
				JSONObject node = (JSONObject) getItem(position);
				holder.lblReminderTime.setText(node.getString("DateStr"));
				holder.lblReminderDesc.setText(node.getString("RdrTitle"));
				Date rdrDate = General.DBDateToDateTime(node.getString("RdrDateTime"));
				holder.lblReminderDate.setText(Html.fromHtml("<i>"+DATE_FORMAT_AMPT.format(rdrDate)+"</i>"));
				holder.imgBtnDelete.setTag(node.getString("RdrID"));
			} catch (Exception e) {
				// A row whose fields cannot be read is replaced by an empty plain View without a
				// holder tag.
				view = new View(context);
			}
			return view;
		}

		/**
		 * Opens the picker in update mode with the stored day, hour, title and minute slot.
		 * Missing keys or non-numeric values are only logged, and no dialog opens.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			try {
				JSONObject node = (JSONObject) getItem(position);

				ReminderPickerShow(node.getString("RdrID"), Integer.parseInt(node.getString("RdrDay")), Integer.parseInt(node.getString("RdrHour")), Integer.parseInt(node.getString("RdrMin"))/10, node.getString("RdrTitle"), REMINDER_UPDATE);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Per-row cache of child views, so each rebinding avoids repeated findViewById calls.
		 */
		class ViewHolder {
			public TextView lblReminderTime;
			public TextView lblReminderDesc;
			public TextView lblReminderDate;
			public ImageButton imgBtnDelete;
			public RelativeLayout listViewRow;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    return false;
	}
}
