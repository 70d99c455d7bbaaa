/*
 * Shows a full-screen dialog for editing a photo's date and caption, prefilled from the public
 * param fields that the caller sets before showing it. The date button's text, in "d MMMM yyyy"
 * form, is the only store of the chosen date: the picker reads and rewrites it, and both saving
 * and the callback parse it back. Saving sends the date, the caption and session and GPS values to
 * the photo-edit API. On a non-error result the listener gets the new date and caption, and the
 * dialog closes. Every instance shares the static formats and CALENDAR.
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.SessionCenter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class EditPhotoDialogFragment extends DialogFragment {
    private static final DateFormat DATE_FORMAT_SAVE_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy h:m:s a", Locale.US);
    private static final DateFormat DATE_FORMAT_HEADER = new SimpleDateFormat("d MMMM yyyy");
    /**
     * "Z" yields an offset such as "+0530"; the save paths insert a colon to turn it into
     * "+05:30".
     */
    private static final DateFormat DATE_TIMEZONE = new SimpleDateFormat("Z");
    /**
     * Shared by every instance and overwritten by each picked date; openDatePicker falls back to
     * it when the button text does not parse.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();

    DatePickerDialog DPD;

    private Button btnDate;
    private Button btnCancel;
    private Button btnSave;
    private EditText txtCaption;

    /**
     * Set by the caller before the dialog is shown; param_Date must follow DATE_FORMAT_FROM_DB,
     * since initData parses it with that format.
     */
    public String param_PhotoID;
    public String param_Date;
    public String param_Caption;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_editphoto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any failure while wiring views or loading data closes the dialog instead of leaving it
        // half filled, including a missing view or a too-short param_Date.
        try{
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            btnDate = (Button) view.findViewById(R.id.btnDate);
            btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnSave = (Button) view.findViewById(R.id.btnSave);
            txtCaption = (EditText) view.findViewById(R.id.txtCaption);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });



            btnDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDatePicker(btnDate.getText().toString());
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editPhoto();
                }
            });

            // Must run after the views are looked up, because it writes into btnDate and
            // txtCaption.
            initData();
        }catch(Exception ex){
            dismiss();
        }


    }


    private void initData(){
        try {
            // SimpleDateFormat.parse stops after a full match and ignores the rest, so cutting to
            // 22 characters only drops trailing text. Example: "12/25/2014 10:30:45 AM" is exactly
            // 22 characters. A shorter string throws StringIndexOutOfBoundsException, which is not
            // caught here and ends in onViewCreated's catch, which dismisses the dialog.
            Date vacDate = DATE_FORMAT_FROM_DB.parse(param_Date.substring(0,22));
            // In an English locale, "12/25/2014 10:30:45 AM" shows as "25 December 2014". The time
            // is dropped here, so a later save sends midnight.
            String dateStr = DATE_FORMAT_HEADER.format(vacDate);
            btnDate.setText(dateStr);
            txtCaption.setText(param_Caption);
        } catch (ParseException e) {
            dismiss();
        }
    }




    protected void openDatePicker(String strDate) {


        // Defaults come from the shared CALENDAR, which holds either the last date picked in any
        // instance or the time the class was loaded.
        int mYear = CALENDAR.get(Calendar.YEAR);
        int mMonth = CALENDAR.get(Calendar.MONTH);
        int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);

        Date b = null;
        String result = "";
        try {
            // Formatting with DATE_FORMAT_FROM_DB serves only as a success check. If parsing
            // fails, result stays "" and the defaults are kept. For example, "25 December 2014"
            // gives year 2014, month 11 (Calendar months start at 0, as DatePickerDialog expects)
            // and day 25.
            b = DATE_FORMAT_HEADER.parse(strDate);
            result = DATE_FORMAT_FROM_DB.format(b);
        }catch(Exception ex) {
        }

        if (!result.equals("")){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(b);
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DPD = new DatePickerDialog(getActivity(), mDateSetListener,
                mYear, mMonth, mDay);

        DPD.setCancelable(true);
        DPD.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dialog, int year, int monthOfYear,
                              int dayOfMonth) {

            // Because CALENDAR is static, this date becomes the fallback for later pickers in
            // every instance.
            CALENDAR.set(Calendar.YEAR, year);
            CALENDAR.set(Calendar.MONTH, monthOfYear);
            CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // editPhoto and postBacktoCaller read the date back from this text, so it must stay in
            // DATE_FORMAT_HEADER form.
            btnDate.setText(DATE_FORMAT_HEADER.format(CALENDAR.getTime()));

            closeDatePicker();
        }
    };


    protected void closeDatePicker(){
        DPD.dismiss();
    }

    private void editPhoto(){
        try {
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());

            String pDate = btnDate.getText().toString();
            // The header format carries no time, so convert is midnight in local time.
            Date convert = DATE_FORMAT_HEADER.parse(pDate);
            Date d = new Date();

            // Timezone offset as +HH:MM
            String TZ = DATE_TIMEZONE.format(d).toString();
            // Inserting at length minus 2 turns "+0530" into "+05:30", so pDateStr becomes, for
            // example, "2014-12-25 00:00:00 +05:30". The offset is for the current moment, not for
            // the chosen date.
            TZ = new StringBuilder(TZ).insert(TZ.length() - 2, ":").toString();
            String pDateStr = DATE_FORMAT_SAVE_DB.format(convert) + " "+ TZ;

            String pDesc = txtCaption.getText().toString();

            Log.d("Test", "Date: " + pDateStr);


            // With an empty app key, no request is made and nothing is shown. The outer catch also
            // swallows parse and other errors without any alert.
            if (appkey.length() > 0) {

                APICaller.App_Photo_Edit(mac, appkey, param_PhotoID, pDateStr, pDesc, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            // An empty response array leaves the dialog open and shows no alert.
                            if (json_Response.length() > 0) {
                                String result = json_Response.getJSONObject(0).getString("result");

                                if (APICaller.resultIsError(result)) {
                                    String err = APICaller.trimError(result);
                                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                                } else {
                                    // Success
                                    postBacktoCaller();
                                }

                            }



                        } catch (Exception ex) {
                            // getActivity() returns null once the fragment is detached, so the
                            // alert is skipped then.
                            if (isAdded())
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }

        }catch(Exception ex){
        }
    }



    private void postBacktoCaller(){
        try {
            String pDate = btnDate.getText().toString();
            Date convert = DATE_FORMAT_HEADER.parse(pDate);
            Date d = new Date();
            // Timezone offset as +HH:MM
            String TZ = DATE_TIMEZONE.format(d).toString();
            TZ = new StringBuilder(TZ).insert(TZ.length() - 2, ":").toString();
            // Midnight on 25 December 2014 gives "12/25/2014 12:0:0 AM +05:30". This is the
            // pattern initData reads, so the caller can pass it back as param_Date.
            String pDateStr = DATE_FORMAT_FROM_DB.format(convert) + " " + TZ;

            String pCaption = txtCaption.getText().toString();

            // The callback must be set before saving. If it is null, the NullPointerException is
            // not a ParseException. It is caught in onSuccess, which shows an error alert.
            callback.onDialogDismiss(pDateStr,pCaption);
            // Dismissing only after the listener returns means a listener exception keeps the
            // dialog open.
            dismiss();
        }catch (ParseException ex){
        }
    }

    /**
     * Needs an attached activity for both the builder and the strings. OK only closes this alert;
     * the edit dialog stays open so the user can retry.
     */
    private void showAlert(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
        // set title
        alertDialogBuilder.setTitle(title);
 
        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
 
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();
    }

    /**
     * Stays null until setOnDialogDismissListener is called; postBacktoCaller uses it without a
     * check.
     */
    protected OnDialogDismissListener callback = null;

    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }

    /**
     * Called only after the server accepts the edit. It receives the date in DATE_FORMAT_FROM_DB
     * form with an offset suffix, and the caption exactly as typed.
     */
    public interface OnDialogDismissListener {
        public void onDialogDismiss(String date, String description);
    }

}
