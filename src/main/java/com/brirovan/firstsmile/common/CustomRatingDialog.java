/*
 * Shows a five-star rating dialog and routes the user onward by score. Tapping a star records the
 * score, and after a 400 ms delay the dialog closes and sends the score to the server. Scores of 1
 * to 3 then open a feedback editor. Scores of 4 and 5 reopen this same dialog with a "rate us"
 * layout that can open the app's store page. A general-settings row, DBGenTblRatingRedDot, is
 * updated on every dismissal and by the rate-us path, so the rating prompt's state survives
 * between sessions. All network steps check connectivity first and show an error alert when
 * offline.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseDialog;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomRatingDialog extends BaseDialog {

    private Button btnRate;

    private RelativeLayout btn_close;

    /**
     * Star count as a string from "1" to "5". The delayed runnable reads it when it fires rather
     * than when it is posted, so the last star tapped within the 400 ms window is the one
     * submitted.
     */
    private String rating;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    /**
     * Shared by both delay methods, so clearing its queue in either one also cancels a runnable
     * posted by the other.
     */
    private final Handler handler = new Handler();

    public Activity c;
    public Dialog d;
    AppEventsLogger logger;
    private Tracker tracker;
    protected OnDialogConfirmClickListener saveCallBack = null;

    public CustomRatingDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_rating_dialog);
        btn_close = (RelativeLayout) findViewById(R.id.btn_close);
        imgStar1 = (ImageView) findViewById(R.id.imgStar1);
        imgStar2 = (ImageView) findViewById(R.id.imgStar2);
        imgStar3 = (ImageView) findViewById(R.id.imgStar3);
        imgStar4 = (ImageView) findViewById(R.id.imgStar4);
        imgStar5 = (ImageView) findViewById(R.id.imgStar5);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping star N fills stars 1 through N. Stars 1 to 3 call DelayFunction1, which leads to
        // the feedback editor. Stars 4 and 5 call DelayFunction, which leads to the rate-us
        // layout.
        imgStar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgStar1.setImageResource(R.drawable.star);
                rating = "1";
                DelayFunction1();
            }
        });
        imgStar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgStar1.setImageResource(R.drawable.star);
                imgStar2.setImageResource(R.drawable.star);
                rating = "2";
                DelayFunction1();
            }
        });
        imgStar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgStar1.setImageResource(R.drawable.star);
                imgStar2.setImageResource(R.drawable.star);
                imgStar3.setImageResource(R.drawable.star);
                rating = "3";
                DelayFunction1();
            }
        });
        imgStar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgStar1.setImageResource(R.drawable.star);
                imgStar2.setImageResource(R.drawable.star);
                imgStar3.setImageResource(R.drawable.star);
                imgStar4.setImageResource(R.drawable.star);
                rating = "4";
                DelayFunction();
            }
        });
        imgStar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgStar1.setImageResource(R.drawable.star);
                imgStar2.setImageResource(R.drawable.star);
                imgStar3.setImageResource(R.drawable.star);
                imgStar4.setImageResource(R.drawable.star);
                imgStar5.setImageResource(R.drawable.star);
                rating = "5";
                DelayFunction();
            }
        });

        // Runs on every dismissal: the close button, the delayed runnables, the offline branches
        // and both rate-us buttons. A stored value of "2" is kept, and any other value is
        // overwritten with "1". For example, a stored "0" becomes "1" after the user simply closes
        // the dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DatabaseHandler db = new DatabaseHandler(c.getApplicationContext());
                General_Settings thisSetting = db.getSingleGenSettings(General.DBGenTblRatingRedDot);

                if (!thisSetting.getGenValue().equals("2")) {
                    db.updateGenSetings(General.DBGenTblRatingRedDot, "1", "0");
                }
            }
        });

    }

    /**
     * Path for low scores (1 to 3): rating submission followed by the feedback editor.
     */
    public void DelayFunction1() {
        // A newer tap replaces any runnable still waiting from an earlier one.
        handler.removeCallbacksAndMessages(null);
        // When offline, the dialog closes at once, so nothing is submitted and the star choice is
        // dropped.
        if (isNetworkStatusAvailable(c.getApplicationContext())) {
            // The Handler binds to the looper of the thread that built this dialog, the main
            // thread, so the runnable runs there too.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The star dialog is closed first, so the rating request and the feedback
                    // editor start with it already gone.
                    dismiss();
                    submitRating(rating);
                    showFeedback();
                }
            }, 400);
        } else {
            dismiss();
            showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert_Check_Connection));
        }
    }

    /**
     * Path for high scores (4 and 5). It matches DelayFunction1 except that it ends by reopening
     * this dialog as the rate-us prompt.
     */
    public void DelayFunction() {
        handler.removeCallbacksAndMessages(null);
        if (isNetworkStatusAvailable(c.getApplicationContext())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    submitRating(rating);
                    RateUsDialog();
                }
            }, 400);
        } else {
            dismiss();
            showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert_Check_Connection));
        }
    }

    /**
     * Reuses this dialog instead of creating a new one: setContentView swaps in the rate-us layout
     * and show reopens it. onCreate does not run again for an already created dialog, so the close
     * button must be looked up again and bound here. The earlier btn_close belonged to the
     * replaced layout.
     */
    public void RateUsDialog() {
        DatabaseHandler db = new DatabaseHandler(c.getApplicationContext());
        // Marks the prompt as seen ("1") before it is shown, which matches what the dismiss
        // listener would write.
        db.updateGenSetings(General.DBGenTblRatingRedDot, "1", "0");

        setContentView(R.layout.custom_rating_us_dialog);
        show();

        btn_close = (RelativeLayout) findViewById(R.id.btn_close);
        btnRate = (Button) findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // send google analytics
                tracker = GoogleAnalytics.getInstance(c).newTracker(General.GOOGLE_ANALYTICS_CODE);
                tracker.setScreenName("Rate Us Dialog");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                // send facebook analytics
                logger = AppEventsLogger.newLogger(getContext());
                tracker.send(new HitBuilders.EventBuilder().setCategory("Virality").setAction("Rate Us").setLabel("Rating").build());
                logger.logEvent("Rate Us");

                DatabaseHandler db = new DatabaseHandler(c.getApplicationContext());
                // "2" marks the user as having gone to rate the app. From then on, the dismiss
                // listener leaves the value unchanged instead of resetting it to "1".
                db.updateGenSetings(General.DBGenTblRatingRedDot, "2", "0");
                final String appPackageName = c.getPackageName();
                try {
                    if (isNetworkStatusAvailable(c.getApplicationContext())) {
                        // The market: scheme opens the store app. If no installed app handles it,
                        // ActivityNotFoundException is thrown and caught below.
                        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } else {
                        showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert_Check_Connection));
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Falls back to the web store page so the user still has somewhere to rate.
                    c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Opens a CustomEditDialog for free-text feedback after a low score. The hint names the email
     * address on which a reply will arrive.
     */
    protected void showFeedback() {
        try {

            // Read from the session's user JSON. If the "mem_Email" key is missing, a
            // JSONException is thrown, the catch below prints it, and no feedback dialog appears.
            String Email = SessionCenter.getUserInfo(c.getApplicationContext()).getString("mem_Email").toString();

            String hintBelowText = c.getResources().getString(R.string.CustomDialog_NoteReply) + " " + Email + " " + c.getResources().getString(R.string.CustomDialog_ReplyDiffEmail_Msg);
            String editTextHint = c.getResources().getString(R.string.CustomDialog_WriteFeedBack);
            String dialogTitle = c.getResources().getString(R.string.Text_YourFeedBack);
            String btnCancelText = c.getResources().getString(R.string.Btn_CANCEL);
            String btnSaveText = c.getResources().getString(R.string.Btn_SUBMIT);

            String texting = null;
            Drawable dialogIcon1 = c.getResources().getDrawable(R.drawable.help_feedback);
            CustomEditDialog conf = new CustomEditDialog(c, hintBelowText, texting, editTextHint,
                    dialogTitle, btnCancelText, btnSaveText, dialogIcon1);

            // normal callback
            if (isNetworkStatusAvailable(c.getApplicationContext())) {
                conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {

                    @Override
                    public void onDialogConfirmClick(String resultTxt) {

                        // Blank text only raises an alert, so nothing is sent for empty input.
                        if (resultTxt.equals("")) {
                            showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert_Fill));
                        } else {

                            //send report / suspect info type: feedback
                            submitFeedback("feedback", resultTxt);
                        }
                    }

                });

                //show
                conf.show();


            } else {
                showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert_Check_Connection));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the connectivity service exists, an active network is reported, and
     * that network is connected. A null at either step yields false.
     */
    public static boolean isNetworkStatusAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null)
                if (netInfos.isConnected())
                    return true;
        }

        return false;
    }

    /**
     * Sends feedback text together with a comma-separated device description. A progress indicator
     * stays up until the request fails or answers.
     */
    private void submitFeedback(String pTypeID, String pDesc) {
        Progress_Show(c.getResources().getString(R.string.Update));

        String pBrand = Build.BRAND;
        String pModel = Build.MODEL;
        String pDevice = Build.DEVICE;
        String pVersion = Build.VERSION.RELEASE;
        String pSDK = String.valueOf(Build.VERSION.SDK_INT);
        String pProduct = Build.PRODUCT;

        String SoftwareVersion = "";
        try {
            // Formatted as versionName followed by versionCode in parentheses; for example, "2.1"
            // and 15 give "2.1(15)". If the package lookup fails, this stays empty and the request
            // is still sent.
            SoftwareVersion = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName + "(" +
                    c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode + ")";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example:
        // "pBrand:x,pModel:y,pDevice:z,pVersion:9,pSDK:28,pProduct:w,SoftwareVersion:2.1(15)".
        String pDeviceInfo = "pBrand:" + pBrand + ",pModel:" + pModel + ",pDevice:" + pDevice + ",pVersion:" + pVersion + ",pSDK:" + pSDK + ",pProduct:" + pProduct + ",SoftwareVersion:" + SoftwareVersion;
        APICaller.App_SuggestReport_Add2(pTypeID, pDesc, pDeviceInfo, c.getApplicationContext(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0, String msg) {
                Progress_Hide();
                showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response) {
                try {

                    Progress_Hide();

                    // The reply is converted from XML into a JSON array, and only the first
                    // object's "result" field is checked. An empty array hides the progress
                    // indicator and shows nothing else.
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    if (json_Response.length() > 0) {
                        String result = json_Response.getJSONObject(0).getString("result");

                        // Server-side errors arrive inside a successful HTTP response, so they are
                        // told apart by the result text and shown after APICaller.trimError.
                        if (APICaller.resultIsError(result)) {
                            String err = APICaller.trimError(result);
                            showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), err);
                        } else {
                            Toast.makeText(c, c.getResources().getString(R.string.toast_Sent), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A parsing failure is handled like a network failure: the progress indicator
                    // is hidden and the generic alert is shown.
                    e.printStackTrace();
                    Progress_Hide();
                    showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert));
                }
            }
        });
    }

    /**
     * Sends the star count and reports the outcome the same way submitFeedback does: an error
     * alert or a success toast.
     */
    private void submitRating(String pRating) {
        Progress_Show(c.getResources().getString(R.string.Update));

        APICaller.App_Member_RatingAdd(pRating, c.getApplicationContext(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0, String msg) {
                Progress_Hide();
                showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response) {
                try {

                    Progress_Hide();

                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    if (json_Response.length() > 0) {
                        String result = json_Response.getJSONObject(0).getString("result");

                        if (APICaller.resultIsError(result)) {
                            String err = APICaller.trimError(result);
                            showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), err);
                        } else {
                            Toast.makeText(c, c.getResources().getString(R.string.toast_RateSuccessfully), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Progress_Hide();
                    showAlert(c.getResources().getString(R.string.ShowAlertTitle_Error), c.getResources().getString(R.string.ShowAlert));
                }
            }
        });
    }

    /**
     * Stores the listener, replacing any previous one.
     */
    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener l) {
        saveCallBack = l;
    }

    public interface OnDialogConfirmClickListener {
        void onDialogConfirmClick(String resultTxt);
    }


}
