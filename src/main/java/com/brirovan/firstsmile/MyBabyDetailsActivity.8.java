package com.brirovan.firstsmile;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAppReviewDialog;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.widget.MySwitch;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener {

    private JSONObject bbData;
    /**
     * Set by a successful share-link on/off call. Together with isCoverChanged, it decides whether
     * back press returns bbData.
     */
    private boolean hasEdited = false;
    private JSONObject albumInfoData;

    TextView txt_title_front;
    TextView txt_description_front;

    TextView txt_create_link_front;
    CardView cardView;
    TextView btn_sharePublikLink;
    TextView txt_viewed_info_front;
    TextView txt_viewed_info_back;
    MySwitch switch_shareLink;

    LinearLayout ly_link_front;
    TextView txt_link_front;
    TextView txt_link_back;

    String albumID;
    private SimpleDraweeView imgCover1;
    private SimpleDraweeView imgCover2;
    private String pCover1;
    /**
     * An empty value means the link has not yet been read from albumInfoData.
     */
    String shareLink = "";
    private ImageView imgChgCover;
    private boolean isCoverChanged = false;
    private String[] coverImagesUri;
    /**
     * Number of cover images in the slideshow. 0 stops the crossfade cycle.
     */
    private int coverCount = 0;

    /**
     * Switches the card between the create-link prompt and the active link view. isShareLinkOn
     * only changes the enabled state and the colours of the link and share button.
     */
    private void updateShareLinkDisplay(boolean isShareLinkCreated, boolean isShareLinkOn) {
        try {
            if (isShareLinkCreated == false) {
                ly_link_front.setVisibility(View.GONE);
                switch_shareLink.setVisibility(View.GONE);
                txt_viewed_info_front.setVisibility(View.GONE);

                txt_create_link_front.setVisibility(View.VISIBLE);
            } else {
                try {
                    btn_sharePublikLink.setText(this.getResources().getString(R.string.Menu_Item_Share));
                    // shareLink caches the link. albumInfoData is read only while the cache is
                    // still empty, so a link already held is not overwritten.
                    if ("".equals(shareLink)) {

                        shareLink = albumInfoData.getString("SharedLink");
                    }
                    txt_link_back.setText(shareLink);
                    txt_link_front.setText(shareLink);
                    txt_viewed_info_back.setText(albumInfoData.getString("SharedLinkViewText"));
                    txt_viewed_info_front.setText(albumInfoData.getString("SharedLinkViewText"));
                    txt_title_front.setTextColor(this.getResources().getColor(R.color.card_white));
                    txt_description_front.setTextColor(this.getResources().getColor(R.color.card_white));

                    cardView.setCardBackgroundColor(this.getResources().getColor(R.color.GreenMedium));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ly_link_front.setVisibility(View.VISIBLE);
                switch_shareLink.setVisibility(View.VISIBLE);
                txt_viewed_info_front.setVisibility(View.VISIBLE);

                txt_create_link_front.setVisibility(View.GONE);

                // When the link is off, both the link text and the share button are disabled, and
                // the button turns grey.
                txt_link_front.setEnabled(isShareLinkOn);
                btn_sharePublikLink.setEnabled(isShareLinkOn);

                // setting a background drawable resets the padding, so keep it and restore it afterwards
                int p_left = btn_sharePublikLink.getPaddingLeft();
                int p_top = btn_sharePublikLink.getPaddingTop();

                // View.setBackground exists only from API 16, so older versions need
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    btn_sharePublikLink.setBackgroundDrawable(isShareLinkOn ? this.getResources().getDrawable(R.drawable.btn_white_nostroke) : this.getResources().getDrawable(R.drawable.btn_grey_dark));
                } else {
                    btn_sharePublikLink.setBackground(isShareLinkOn ? this.getResources().getDrawable(R.drawable.btn_white_nostroke) : this.getResources().getDrawable(R.drawable.btn_grey_dark));
                }
                // Right and bottom padding take the left and top values, so the restored padding
                // is symmetric.
                btn_sharePublikLink.setPadding(p_left, p_top, p_left, p_top);

                btn_sharePublikLink.setTextColor(isShareLinkOn ? this.getResources().getColor(R.color.GreenMedium) : this.getResources().getColor(R.color.GreyLight));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the on/off status for albumID. The request is asynchronous, and both outcomes hide the
     * progress indicator.
     */
    private void updateShareLinkOnOff(String status) {
        try {

            APICaller.App_PhotoAlbum_SharedLinkOnOff(getApplicationContext(), albumID, status, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                    Progress_Hide();
                    // The raw failure response is shown to the user as the error text.
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), response);
                }

                @Override
                public void onSuccess(String s) {

                    // Any successful response marks the screen as edited, whatever the result
                    // value. That makes back press return bbData.
                    hasEdited = true;

                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {

                            String result = json_Response.getJSONObject(0).getString("result");
                            if (!result.equals("")) {
                                Log.d("onoff", "onSuccess " + result);
                            }
                        }

                        Progress_Hide();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Progress_Hide();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Hides both cover views and stops their animations before a different cover is shown.
     */
    private void stopAnimate() {
        imgCover1.setVisibility(View.INVISIBLE);
        imgCover2.setVisibility(View.INVISIBLE);
        imgCover1.clearAnimation();
        imgCover2.clearAnimation();
        // clearAnimation stops only view Animations such as the fades set in animate.
        // animate().cancel() also stops any ViewPropertyAnimator, so both are needed.
        imgCover1.animate().cancel();
        imgCover2.animate().cancel();
        imgCover1.setImageURI("");
        imgCover2.setImageURI("");
    }

    /**
     * Shows only pCover1 without the crossfade, with the change-cover button raised after it so it
     * stays on top. pCover1 must be set first, since Uri.parse rejects null.
     */
    private void setNoAnimation() {
        imgCover2.setVisibility(View.INVISIBLE);
        imgCover1.setVisibility(View.VISIBLE);
        imgCover1.bringToFront();
        imgCover1.getParent().bringChildToFront(imgCover1);
        imgChgCover.bringToFront();
        imgChgCover.getParent().bringChildToFront(imgChgCover);
        imgCover1.setImageURI(Uri.parse(pCover1));
    }

    /**
     * Crossfades from imageViewFadeOut to imageViewFadeIn, which shows coverImagesUri[imageIndex].
     * When the fade-in ends, it calls itself with the views swapped to keep the slideshow going.
     */
    private void animate(final SimpleDraweeView imageViewFadeOut, final SimpleDraweeView imageViewFadeIn, int imageIndex, boolean forever) {
        int fadeInDuration = 3000;
        int fadeOutDuration = 3000;
        final int totalActiveTime = 3000;

        // The incoming view starts at the same 0.25 the fade-in begins from, so its opacity does
        // not jump when the animation takes over.
        imageViewFadeIn.setAlpha(0.25f);
        imageViewFadeIn.setImageURI(Uri.parse(coverImagesUri[imageIndex]));
        Animation fadeIn = new AlphaAnimation(0.25f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(totalActiveTime);
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animationIn = new AnimationSet(false);
        AnimationSet animationOut = new AnimationSet(false);
        animationIn.addAnimation(fadeIn);
        animationOut.addAnimation(fadeOut);

        animationIn.setRepeatCount(1);
        animationOut.setRepeatCount(1);

        // The outgoing image goes on top while the incoming one waits underneath. The change-cover
        // button is raised after every reorder so it stays above both covers.
        imageViewFadeOut.bringToFront();
        imageViewFadeOut.getParent().bringChildToFront(imageViewFadeOut);
        imgChgCover.bringToFront();
        imageViewFadeOut.getParent().bringChildToFront(imgChgCover);
        imageViewFadeOut.setAnimation(animationOut);

        final int passIndex = imageIndex;

        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                imageViewFadeIn.bringToFront();
                imageViewFadeIn.getParent().bringChildToFront(imageViewFadeOut);
                imgChgCover.bringToFront();
                imageViewFadeOut.getParent().bringChildToFront(imgChgCover);
                imageViewFadeIn.setAnimation(animationIn);
                // View alpha and the running AlphaAnimation combine, so alpha is raised to 1 here.
                // Otherwise the animation's 0.25 to 1.0 ramp would stay scaled down by the 0.25
                // set earlier.
                imageViewFadeIn.setAlpha(1.0f);
            }
        };

        // The Handler binds to the calling thread's Looper, so animate must be called from the UI
        // thread.
        final Handler mHandler = new Handler();

        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // This fires when the fade-out set starts, before its 3000 ms offset runs out.
                // Delaying the fade-in by the same 3000 ms makes both fades start together. From 0
                // to 3000 ms the outgoing image is fully shown, and from 3000 to 6000 ms the two
                // crossfade.
                mHandler.postDelayed(mRunnable, totalActiveTime);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation without fillAfter leaves the view fully opaque when it ends.
                // Hiding the view keeps the faded image from popping back.
                imageViewFadeOut.setVisibility(View.INVISIBLE);
            }
        });

        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                imageViewFadeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A coverCount of 0 ends the cycle. Reaching the end without forever also ends it
                // instead of wrapping back.
                if (coverCount > 0) {
                    if (coverCount > passIndex) {
                        // Roles swap for the next step. The view just faded in becomes the one to
                        // fade out, and the next image is loaded into the other view.
                        animate(imageViewFadeIn, imageViewFadeOut, passIndex + 1, forever);
                    } else {
                        // start again from the first image
                        if (forever) {
                            animate(imageViewFadeIn, imageViewFadeOut, 0, forever);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The caller gets bbData as a JSON string under "data" only after an edit or a cover
        // change. Otherwise no result is set. The result must be set before finish() runs.
        if ((hasEdited || isCoverChanged) && bbData != null) {
            try {
                Intent intent = new Intent();
                intent.putExtra("data", bbData.toString());
                setResult(Activity.RESULT_OK, intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        DatabaseHandler db = new DatabaseHandler(this.getApplicationContext());
        boolean isAppStoreRatePopUp = SessionCenter.getAppReviewFlag(this);
        if (isAppStoreRatePopUp) {
            //check if is first Time Promot App Review
            General_Settings dbhelper_FirstTime = db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview);
            if (dbhelper_FirstTime == null) {
                // The flag is cleared and the first-time row written before the review screen
                // opens, so the next back press takes the dialog path. This path does not finish
                // the activity, so returning from the review screen comes back here.
                SessionCenter.setAppReviewFlag(this, false);
                //GenValue =>> 1= already pass the 1st time
                db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
                Intent i = new Intent(this, AppReviewActivity.class);
                startActivity(i);
            } else {
                // Outside taps are ignored, so the dialog closes only through its own controls or
                // back. The activity finishes only once it is dismissed.
                CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(this);
                appReviewDialog.setCanceledOnTouchOutside(false);
                final Activity activity = this;
                appReviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SessionCenter.setAppReviewFlag(activity, false);
                        finish();
                    }
                });
                appReviewDialog.show();
            }
        } else {
            finish();
        }
    }

    /**
     * Prompt times are written and parsed with this one format, so both sides must keep using it.
     */
    private static final DateFormat DATE_FORMAT_DB = General.FULL_DATE_FORMAT_FROM_DB;

    /**
     * Decides whether the session review flag should be set for the album-exit trigger, without
     * showing anything. The launch-count and next-review-count rows must exist and hold integers,
     * or this throws before any check.
     */
    private void getDisplayAppReview() {

        DatabaseHandler db = new DatabaseHandler(this.getApplicationContext());
        General_Settings dbhelper = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
        General_Settings dbhelper2 = db.getSingleGenSettings(General.DBGenTblLoginTimes);
        int launchCount = Integer.parseInt(dbhelper2.getGenValue());
        General_Settings dbhelper3 = db.getSingleGenSettings(General.DBGenTblNextReviewCount);
        int nextPromptCount = Integer.parseInt(dbhelper3.getGenValue());

        //if no review
        if (dbhelper == null) {
            // With no prompt row yet, the server is asked. On result "1" the flag is set. Any
            // other result clears it and stores a "0" row stamped 24 hours ahead: a call at 09:30
            // stores 09:30 the next day. A failed request changes nothing, so the next call asks
            // again.
            APICaller.App_Member_AppStoreRateGet(getApplicationContext(), General.AppReviewExitAlbum, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {
                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                SessionCenter.setAppReviewFlag(getApplicationContext(), true);
                            } else {
                                //if no active
                                SessionCenter.setAppReviewFlag(getApplicationContext(), false);
                                Calendar c = Calendar.getInstance();
                                int numberOfHoursToAdd = 24;
                                c.add(Calendar.HOUR_OF_DAY, numberOfHoursToAdd);
                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            //check and process Reivew
            try {
                //default "0 -> call get check"
                if (dbhelper == null || dbhelper.getGenDesc().equals("")) {
                    // An empty stored time is replaced with the current time, keeping the existing
                    // value, so the parse below has a date to read.
                    Calendar c = Calendar.getInstance();
                    String strDate = DATE_FORMAT_DB.format(c.getTime());
                    String value = "0";
                    if (dbhelper != null) {
                        value = dbhelper.getGenValue();
                    }
                    //set current date and time
                    db.updateGenSetings(General.DBGenTblAppReviewPrompt, value, strDate);
                    dbhelper = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
                }

                // The parsed date is thrown away. The call matters only because a malformed stored
                // date throws ParseException, which skips the whole prompt check below.
                DATE_FORMAT_DB.parse(dbhelper.getGenDesc());
                Calendar.getInstance();
                // Value "2" stops all further checks. Otherwise nothing happens until launchCount
                // reaches nextPromptCount: with 5 and 5 the check runs, with 4 and 5 it does not.
                // "1" sets the flag directly, and "0" asks the server first.
                if (!dbhelper.getGenValue().equals("2")) {
                    if (launchCount >= nextPromptCount) {
                        if (dbhelper.getGenValue().equals("1")) {
                            SessionCenter.setAppReviewFlag(getApplicationContext(), true);
                        } else if (dbhelper.getGenValue().equals("0")) {
                            //call check method
                            APICaller.App_Member_AppStoreRateGet(this, General.AppReviewExitAlbum, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable e, String response) {
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                                        if (json_Response.length() > 0) {
                                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                                SessionCenter.setAppReviewFlag(getApplicationContext(), true);
                                            } else {
                                                //if no active
                                                SessionCenter.setAppReviewFlag(getApplicationContext(), false);
                                                Calendar c = Calendar.getInstance();
                                                int numberOfHoursToAdd = 24;
                                                c.add(Calendar.HOUR_OF_DAY, numberOfHoursToAdd);
                                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                                db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same prompt-row rules as getDisplayAppReview, but shows the prompt at once and
     * sends pTriggerPoint to the server.
     */
    private void checkAndShowAppReview(final String pTriggerPoint) {

        DatabaseHandler db = new DatabaseHandler(this.getApplicationContext());
        General_Settings dbhelper = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
        General_Settings dbhelper2 = db.getSingleGenSettings(General.DBGenTblLoginTimes);
        int launchCount = Integer.parseInt(dbhelper2.getGenValue());
        General_Settings dbhelper3 = db.getSingleGenSettings(General.DBGenTblNextReviewCount);
        int nextPromptCount = Integer.parseInt(dbhelper3.getGenValue());

        //if no review
        final Activity activity = this;
        if (dbhelper == null) {
            APICaller.App_Member_AppStoreRateGet(getApplicationContext(), pTriggerPoint, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {
                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                //check first time Promot App Review
                                General_Settings dbhelper_FirstTime = db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview);
                                if (dbhelper_FirstTime == null) {
                                    // When the first-time row is absent, the introductory review
                                    // screen opens without checking the session flag.
                                    Intent i = new Intent(activity, AppReviewActivity.class);
                                    startActivity(i);
                                } else {
                                    //if active
                                    boolean isAppStoreRatePopUp = SessionCenter.getAppReviewFlag(activity);
                                    if (isAppStoreRatePopUp) {
                                        if (db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview) == null) {
                                            //set that is already treated as First time Promot App Review
                                            db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
                                            Intent i = new Intent(activity, AppReviewActivity.class);
                                            startActivity(i);
                                        } else {
                                            CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(activity);
                                            appReviewDialog.setCanceledOnTouchOutside(false);
                                            appReviewDialog.show();
                                        }
                                    }
                                }

                            } else {
                                //if no active
                                Calendar c = Calendar.getInstance();
                                int numberOfHoursToAdd = 24;
                                c.add(Calendar.HOUR_OF_DAY, numberOfHoursToAdd);
                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            //check and process Reivew
            try {
                //default "0 -> call get check"
                if (dbhelper == null || dbhelper.getGenDesc().equals("")) {
                    // An empty stored time gets the current time, keeping the existing value, and
                    // the row is read back so the checks below see the stored values.
                    Calendar c = Calendar.getInstance();
                    String strDate = DATE_FORMAT_DB.format(c.getTime());
                    String value = "0";
                    if (dbhelper != null) {
                        value = dbhelper.getGenValue();
                    }
                    //set current date and time
                    db.updateGenSetings(General.DBGenTblAppReviewPrompt, value, strDate);
                    dbhelper = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
                }

                // The parse result is unused. A stored date that does not match DATE_FORMAT_DB
                // throws ParseException and ends this method before any prompt is shown.
                DATE_FORMAT_DB.parse(dbhelper.getGenDesc());
                Calendar.getInstance();

                if (!dbhelper.getGenValue().equals("2")) {
                    if (launchCount >= nextPromptCount) {

                        // "1" shows a prompt only when the session flag is also set. The first
                        // time that is the review screen, and after that the dialog.
                        if (dbhelper.getGenValue().equals("1")) {
                            boolean isAppStoreRatePopUp = SessionCenter.getAppReviewFlag(activity);
                            if (isAppStoreRatePopUp) {
                                //check first time Promot App Review
                                General_Settings dbhelper_FirstTime = db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview);
                                if (dbhelper_FirstTime == null) {
                                    //set that is already treated as First time Promot App Review
                                    db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
                                    Intent i = new Intent(activity, AppReviewActivity.class);
                                    startActivity(i);
                                } else {
                                    CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(activity);
                                    appReviewDialog.setCanceledOnTouchOutside(false);
                                    appReviewDialog.show();
                                }
                            }
                        } else if (dbhelper.getGenValue().equals("0")) {
                            //call check method
                            APICaller.App_Member_AppStoreRateGet(this, pTriggerPoint, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable e, String response) {
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                                        if (json_Response.length() > 0) {
                                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                                //if active
                                                boolean isAppStoreRatePopUp = SessionCenter.getAppReviewFlag(activity);
                                                if (isAppStoreRatePopUp) {
                                                    //check first time Promot App Review
                                                    General_Settings dbhelper_FirstTime = db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview);
                                                    if (dbhelper_FirstTime == null) {
                                                        //set that is already treated as First time Promot App Review
                                                        db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
                                                        Intent i = new Intent(activity, AppReviewActivity.class);
                                                        startActivity(i);
                                                    } else {
                                                        CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(activity);
                                                        appReviewDialog.setCanceledOnTouchOutside(false);
                                                        appReviewDialog.show();
                                                    }

                                                }
                                            } else {
                                                //if no active
                                                Calendar c = Calendar.getInstance();
                                                int numberOfHoursToAdd = 24;
                                                c.add(Calendar.HOUR_OF_DAY, numberOfHoursToAdd);
                                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                                db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

}
