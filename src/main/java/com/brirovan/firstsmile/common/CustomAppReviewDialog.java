/*
 * Shows the app review prompt with rate-now, remind-later and close actions. Each action first
 * records the choice through updateDBs. That saves the prompt state with a time 24 hours ahead and
 * the login count at which to ask next, then reports the button to the server. Rate-now also opens
 * the app's store page. Rate-now and close write the same local values, while remind-later writes
 * another. The server call tells rate-now and close apart by button id.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseDialog;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.database.DatabaseHandler;

import java.text.DateFormat;
import java.util.Calendar;

import org.json.JSONArray;

public class CustomAppReviewDialog extends BaseDialog {

    public Activity activity;
    public Dialog dialog;

    private TextView tv_rateNow;
    private TextView tv_remindLater;
    private RelativeLayout btn_close;


    /**
     * Button ids sent to the server with each choice.
     */
    public static final String pButtonID_RATE_NOW         = "1";
    public static final String pButtonID_REMIND_LATER     = "2";
    public static final String pButtonID_NO_THANKS        = "3";

    /**
     * Format used for the review date stored in the settings table.
     */
    public static final DateFormat DATE_FORMAT_DB = General.FULL_DATE_FORMAT_FROM_DB;

    public CustomAppReviewDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.app_review_dialog);

        btn_close               = (RelativeLayout) findViewById(R.id.btn_close);
        tv_rateNow              = (TextView) findViewById(R.id.tv_rateNow);
        tv_remindLater          = (TextView) findViewById(R.id.tv_remindLater);

        btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateDBs("no thanks","2", pButtonID_NO_THANKS);
                dismiss();
            }
        });

        tv_rateNow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The choice is saved before the store opens, so it is kept even if the store page
                // cannot be shown.
                updateDBs("rate us now","2", pButtonID_RATE_NOW);
                gotoAppStore();
                dismiss();

            }
        });

        tv_remindLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateDBs("remind me later,","1", pButtonID_REMIND_LATER);
                dismiss();
            }
        });
    }

    /**
     * Opens the store page only when a network connection is up, and shows an error alert
     * otherwise. If no app can handle the view intent, it retries with a link built from this
     * app's package name.
     */
    public void gotoAppStore(){

        String appId = c.getPackageName();
        try {
            if(isNetworkStatusAvailable(c.getApplicationContext())){

                String url = "https://play.google.com/store/apps/details?id=com.brirovan.firstsmile&referrer=utm_source%3Dinapp%26utm_campaign%3Dreviewprompt%26utm_medium%3Dbutton";

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            } else{
                showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error),
                        c.getResources().getString(R.string.ShowAlert_Check_Connection));
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            Log.i("TAG", "ActivityNotFoundException");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * Returns true only when the connectivity service exists and reports an active network that is
     * connected. No active network gives false.
     */
    public static boolean isNetworkStatusAvailable (Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo netInfos = cm.getActiveNetworkInfo();
            if (netInfos != null)
                if (netInfos.isConnected())
                    return true;
        }
        return false;
    }

    /**
     * A null or empty localDBValue skips the local writes but still reports the button to the
     * server.
     */
    private void updateDBs (String trackingValue, String localDBValue, String pButtonID){
        try {
            if (localDBValue != null && !localDBValue.equals("")) {
                DatabaseHandler db = new DatabaseHandler(activity);

                Calendar c = Calendar.getInstance();
                int hours = 24;
                // The next prompt time is 24 hours from now. Adding to HOUR_OF_DAY rolls the date
                // over, so 21:00 today becomes 21:00 tomorrow.
                c.add(Calendar.HOUR_OF_DAY, hours);
                String strDate = DATE_FORMAT_DB.format(c.getTime());
                db.updateGenSetings(General.DBGenTblAppReviewPrompt, localDBValue, strDate);

                // The stored login count must parse as an int. Otherwise the exception skips the
                // next-count write and the server call as well. With 5 logins, the next review
                // count is 5 plus APP_REVIEW_INCREMENT.
                int launchCount = Integer.parseInt(db.getSingleGenSettings(General.DBGenTblLoginTimes).getGenValue());

                db.updateGenSetings(General.DBGenTblNextReviewCount, String.valueOf(launchCount + General.APP_REVIEW_INCREMENT), "");
            }

            // The server reply is XML turned into a JSON array. Only an error result is logged,
            // and network failures are ignored.
            APICaller.App_Member_AppStoreRateClick(activity, pButtonID, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        if (json_Response.length() > 0) {
                            String result = json_Response.getJSONObject(0).getString("result");
                            if (APICaller.resultIsError(result)) {
                                String err = APICaller.trimError(result);
                                Log.i("APP_REVIEW", "onSuccess: " + err);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {

                }
            });
        }catch (Exception e){
            Log.e("APP_REVIEW", "updateDBs failed", e);
        }

    }

}
