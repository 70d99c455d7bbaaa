/*
 * Shows a satisfaction survey and then reuses the same image, title, description and three buttons
 * as whichever follow-up screen the answer leads to: rate the app, read getting-started guides, or
 * send feedback. Every button click goes through one listener that picks its action from the
 * button's current label, so the label text set by an earlier click is the only state that decides
 * what the next click does. Leaving through back, Up or the cover image, or choosing "remind me
 * later", goes through updateDBs. updateDBs stores when to prompt again and reports the choice to
 * the server. Feedback text moves from CustomEditDialog through submitFeedback to APICaller, with
 * a blocking progress dialog shown until the response arrives. Analytics go to a Google Analytics
 * tracker and a Facebook logger, both created in onCreate, which must run before any logEvent or
 * tagScreen call.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomAppReviewDialog;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppReviewActivity extends Activity{

	private Activity activity;
	//Ga
	private Tracker tracker;
	/**
	 * Guide pages opened in WebViewActivity; tipsLink1 to tipsLink6 pair with the rows tips1 to
	 * tips6 in tipsOnClick.
	 */
	private static final String tipsLink1 = "http://blog.example/post/131543792090/getting-started-1-add-baby-account?utm_source=inapp&utm_medium=guidelist&utm_campaign=reviewprompt";
	private static final String tipsLink2 = "http://blog.example/post/131544280605/getting-started-2-connect-to-existing-baby?utm_source=inapp&utm_medium=guidelist&utm_campaign=reviewprompt";
	private static final String tipsLink3 = "http://blog.example/post/131544588025/getting-started-3-invite-family-to-connect-to?utm_source=inapp&utm_medium=guidelist&utm_campaign=reviewprompt";
	private static final String tipsLink4 = "http://blog.example/post/131544818600/getting-started-4-upload-memories-for-your?utm_source=inapp&utm_medium=guidelist&utm_campaign=reviewprompt";
	private static final String tipsLink5 = "http://blog.example/post/131545036830/getting-started-5-manage-memories-interact?utm_source=inapp&utm_medium=guidelist&utm_campaign=reviewprompt";
	private static final String tipsLink6 = "http://blog.example/post/131545136860/getting-started-6-reliving-precious-memories?utm_source=inapp&utm_medium=guidelist&utm_campaign=reviewprompt";
	/**
	 * Lower-case survey labels, passed in the lMap2 slot of the logEvent calls for each answer.
	 */
	private static String L_EVENT_HAPPY = "happy";
	private static String L_EVENT_UNHAPPY = "unhappy";
	private static String L_EVENT_CONFUSED = "confused";

	/**
	 * Become the Google Analytics event label and the tail of the Facebook event name, e.g. "UX
	 * Survey: Happy".
	 */
	private static String G_EVENT_HAPPY = "Happy";
	private static String G_EVENT_UNHAPPY = "Unhappy";
	private static String G_EVENT_CONFUSED = "Confused";

	private static String CLICK_SOURCE = "Click Source";
	private static String RATE_US = "Rate Us";
	private static String SURVEY_RESULT = "Survey Result";
	private static String DIALOG = "dialog";

	/**
	 * Screen and category names sent through tagScreen and logEvent.
	 */
	private static String UX_SURVEY = "UX Survey";
	private static String ASK_FOR_REVIEW = "Ask For Review";
	private static String CONFUSED_LEARN_MORE = "Confused & Learn More";
	private static String GETTING_STARTED_GUIDES = "Getting Started Guides";
	private static String ASK_FOR_FEEDBACK = "Ask For Feedback";
	//FB Event
	private AppEventsLogger logger;

	// ActionBar
	private ActionBar ab;

	/**
	 * The buttons are relabelled after the first answer, and their text decides what the next
	 * click does.
	 */
	private Button btn_1, btn_2, btn_3;
	private TextView tv_title, tv_desc;
	private ImageView iv_cover, btn_close;
	private RelativeLayout ly_appReview, ly_getStartedGuides;
	/**
	 * Guide rows, in the same order as tipsLink1 to tipsLink6.
	 */
	private LinearLayout[] tips;
	/**
	 * Owned by Progress_Show and Progress_Hide; it is null whenever no progress dialog exists.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * The Up arrow is routed through onBackPressed, so it records the same "no thanks" result as
	 * the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed(); 
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed ends the activity; it stores "2" as the prompt state and
		// reports button id "3" to the server.
		updateDBs("no thanks", "2", "3");

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_review);

		activity = this;
		ab = getActionBar();
		// The bar stays hidden during the survey and is shown again only when the guides are
		// opened; the Up settings below take effect then.
		ab.hide(); //hide action bar
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);

		// initialize the Ui's
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_3 = (Button) findViewById(R.id.btn_3);

		tv_desc  = (TextView) findViewById(R.id.tv_desc);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		btn_close = (ImageView) findViewById(R.id.btn_close);

		ly_appReview = (RelativeLayout) findViewById(R.id.ly_appReview);
		ly_getStartedGuides = (RelativeLayout) findViewById(R.id.ly_getStartedGuides);
		tips = new LinearLayout[]{
				(LinearLayout) findViewById(R.id.tips1),
				(LinearLayout) findViewById(R.id.tips2),
				(LinearLayout) findViewById(R.id.tips3),
				(LinearLayout) findViewById(R.id.tips4),
				(LinearLayout) findViewById(R.id.tips5),
				(LinearLayout) findViewById(R.id.tips6)
		};

		// All three buttons share reviewOnClick, which tells them apart by their label text, not
		// by view id.
		btn_1.setOnClickListener(reviewOnClick);
		btn_2.setOnClickListener(reviewOnClick);
		btn_3.setOnClickListener(reviewOnClick);

		for (LinearLayout item: tips)
			item.setOnClickListener(tipsOnClick);

		// Tapping the cover image counts as leaving, with the same recording as back.
		iv_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// Both must exist before tagScreen below and before any click handler logs an event.
		tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
		logger = AppEventsLogger.newLogger(this);

		tagScreen(UX_SURVEY, UX_SURVEY);
	}

	/**
	 * Sends one Google Analytics event built from category, action and label, and one Facebook
	 * event named by fEvent.
	 */
	private void logEvent(String gCategory, String gAction, String gLabel, String fEvent, String lMap1, String lMap2, String lEvent){
		tracker.send(new HitBuilders.EventBuilder().setCategory(gCategory).setAction(gAction).setLabel(gLabel).build());
		logger.logEvent(fEvent);
	}

	private void logEventLocalytics(String lMap1, String lMap2, String lEvent){
	}

	/**
	 * The screen name stays set on the tracker, so later hits carry it until the next tagScreen
	 * call.
	 */
	private void tagScreen(String gScreen, String lScreen){
		tracker.setScreenName(gScreen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private View.OnClickListener tipsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String tipsLink = "";
			switch (view.getId()) {
			case R.id.tips1: tipsLink = tipsLink1; break;
			case R.id.tips2: tipsLink = tipsLink2; break;
			case R.id.tips3: tipsLink = tipsLink3; break;
			case R.id.tips4: tipsLink = tipsLink4; break;
			case R.id.tips5: tipsLink = tipsLink5; break;
			case R.id.tips6: tipsLink = tipsLink6; break;
			}

			// The chosen guide URL reaches WebViewActivity through the "WebURL" extra.
			Intent webviewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
			webviewIntent.putExtra("WebURL", tipsLink);
			startActivity(webviewIntent);
		}
	};

	private View.OnClickListener reviewOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each branch compares the label with a string resource, and the first match wins. For
			// example, after "happy" btn_1 reads happy_btn1, so its next tap goes to the rate-us
			// branch instead of the survey branches.
			String currentButtonText = ((TextView) view).getText().toString();

			if (currentButtonText.equals(getResources().getString(R.string.happy))){
				iv_cover.setImageDrawable(getResources().getDrawable(R.drawable.askforreview_header));
				tv_title.setText(getResources().getString(R.string.happy_title));
				tv_desc.setText(getResources().getString(R.string.happy_desc));
				// Happy leaves btn_1 as the rate prompt and btn_2 as "remind me later", and
				// restyles btn_2 as a secondary button.
				btn_3.setVisibility(View.GONE);
				btn_1.setText(getResources().getString(R.string.happy_btn1));
				btn_2.setText(getResources().getString(R.string.happy_btn2));
				// setBackground exists only from API 16; older devices use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btn_2.setBackground(getResources().getDrawable(R.drawable.btn_round_trans));
				} else {
					btn_2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_round_trans));
				}
				btn_2.setTextColor(getResources().getColor(R.color.GreenMedium));

				logEvent(UX_SURVEY, SURVEY_RESULT, G_EVENT_HAPPY, UX_SURVEY + ": " + G_EVENT_HAPPY, SURVEY_RESULT, L_EVENT_HAPPY, UX_SURVEY);
				tagScreen(ASK_FOR_REVIEW, ASK_FOR_REVIEW);
			}
			else if (currentButtonText.equals(getResources().getString(R.string.confused))){
				iv_cover.setImageDrawable(getResources().getDrawable(R.drawable.learnmore_header));
				tv_title.setText(getResources().getString(R.string.confused_title));
				tv_desc.setText(getResources().getString(R.string.confused_desc));
				btn_3.setVisibility(View.GONE);
				btn_1.setText(getResources().getString(R.string.confused_btn1));
				btn_2.setText(getResources().getString(R.string.confused_btn2));

				logEvent(UX_SURVEY, SURVEY_RESULT, G_EVENT_CONFUSED, UX_SURVEY + ": " + G_EVENT_CONFUSED, SURVEY_RESULT, L_EVENT_CONFUSED, UX_SURVEY);
				tagScreen(CONFUSED_LEARN_MORE, CONFUSED_LEARN_MORE);
			}
			else if (currentButtonText.equals(getResources().getString(R.string.unhappy))){
				iv_cover.setImageDrawable(getResources().getDrawable(R.drawable.askforfeedback_header));
				tv_title.setText(getResources().getString(R.string.unhappy_title));
				tv_desc.setText(getResources().getString(R.string.unhappy_desc));
				// Unhappy leaves only btn_1. Its ASK_FOR_FEEDBACK screen is tagged when that
				// button is tapped, not here.
				btn_2.setVisibility(View.GONE);
				btn_3.setVisibility(View.GONE);
				btn_1.setText(getResources().getString(R.string.unhappy_btn1));

				logEvent(UX_SURVEY, SURVEY_RESULT, G_EVENT_UNHAPPY, UX_SURVEY + ": " + G_EVENT_UNHAPPY, SURVEY_RESULT, L_EVENT_UNHAPPY, UX_SURVEY);
			}
			else if (currentButtonText.equals(getResources().getString(R.string.happy_btn1))){
				logEventLocalytics(CLICK_SOURCE, DIALOG, RATE_US);

				String appPackageName = getApplicationContext().getPackageName();
				// Tries the Play Store app through a market URI; if no activity can handle it,
				// falls back to the web store page. The activity stays open either way.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
			else if (currentButtonText.equals(getResources().getString(R.string.happy_btn2))){
				// Stores "1" as the prompt state and reports button id "2". finish() is used here
				// instead of onBackPressed, so the "no thanks" values are not recorded as well.
				updateDBs("remind me later,", "1", "2");

				finish();
			}
			else if (currentButtonText.equals(getResources().getString(R.string.confused_btn1))){
				// The action bar appears with Up enabled, so leaving the guides still goes through
				// onBackPressed and its recording.
				ab.show(); //show action bar
				ly_appReview.setVisibility(View.GONE);

				tagScreen(GETTING_STARTED_GUIDES, GETTING_STARTED_GUIDES);
			}
			else if (currentButtonText.equals(getResources().getString(R.string.confused_btn2))
					|| currentButtonText.equals(getResources().getString(R.string.unhappy_btn1))){

				// Both the confused and the unhappy feedback buttons open the same dialog, but
				// only the unhappy path tags a screen.
				if (currentButtonText.equals(getResources().getString(R.string.unhappy_btn1))){
					tagScreen(ASK_FOR_FEEDBACK, ASK_FOR_FEEDBACK);
				}

				try {
					// The user's e-mail is read from the session JSON so the dialog can say where
					// replies go. A missing "mem_Email" key throws JSONException, which is caught
					// below, and then no dialog appears.
					JSONObject jsonObj = SessionCenter.getUserInfo(getApplicationContext());
					String Email = jsonObj.getString("mem_Email").toString();
					String hintBelowText = getResources().getString(R.string.CustomDialog_NoteReply) + " " + Email + " " + getResources().getString(R.string.CustomDialog_ReplyDiffEmail_Msg);
					String editTextHint = getResources().getString(R.string.CustomDialog_WriteFeedBack);
					String dialogTitle = getResources().getString(R.string.Text_YourFeedBack);
					String btnCancelText = getResources().getString(R.string.Btn_CANCEL);
					String btnSaveText = getResources().getString(R.string.Btn_SUBMIT);
					Drawable dialogIcon1 = getResources().getDrawable(R.drawable.help_feedback);
					String texting = "";
					final CustomEditDialog conf = new CustomEditDialog( activity, hintBelowText, texting, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
					// Network state is checked once, before the dialog opens, not again when the
					// text is submitted.
					if (General.isNetworkStatusAvailable(getApplicationContext())) {
						conf.OnDialogConfirmClickListener ( new CustomEditDialog.OnDialogConfirmClickListener() {
							@Override
							public void onDialogConfirmClick(String ResultTxt) {
								// Empty text gets an error alert; any other text is sent with type
								// id "feedback".
								if (ResultTxt.equals("")) {
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Fill));
								} else {
									submitFeedback("feedback", ResultTxt);
								}
							}
						});
						conf.show();
					} else {
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_NoInternetConn));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Hides any dialog that is already showing, which also nulls the field, so a fresh
	 * ProgressDialog is made. Because it cannot be cancelled, it stays until a response handler
	 * calls Progress_Hide. Exceptions are only printed.
	 */
	protected void Progress_Show(String msg){
		try{
			if(mProgressDialog != null  && mProgressDialog.isShowing()){
				Progress_Hide();
			}
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(activity);
			}
			mProgressDialog.setMessage( msg );
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Nulling after dismiss makes the next Progress_Show build a new dialog instead of reusing a
	 * dismissed one.
	 */
	protected void Progress_Hide(){
		try{
			if(mProgressDialog != null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void submitFeedback(String pTypeID, String pDesc) {
		Progress_Show( getResources().getString(R.string.Update) );

		String pBrand		= android.os.Build.BRAND;
		String pModel		= android.os.Build.MODEL;
		String pDevice 		= android.os.Build.DEVICE;
		String pVersion 	= android.os.Build.VERSION.RELEASE;
		String pSDK			= String.valueOf(android.os.Build.VERSION.SDK_INT);
		String pProduct 	= android.os.Build.PRODUCT;
		String SoftwareVersion="";
		try {
			// Gives versionName followed by versionCode in parentheses, e.g. name "2.0" and code 5
			// give "2.0(5)". If the package lookup fails, the string stays empty.
			SoftwareVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + "(" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Sent as one comma-separated list of name:value pairs, e.g.
		// "pBrand:x,pModel:y,...,SoftwareVersion:2.0(5)".
		String pDeviceInfo = "pBrand:" + pBrand + ",pModel:" + pModel + ",pDevice:" + pDevice + ",pVersion:" + pVersion + ",pSDK:" + pSDK + ",pProduct:" + pProduct+ ",SoftwareVersion:" + SoftwareVersion;

		APICaller.App_SuggestReport_Add2(pTypeID, pDesc, pDeviceInfo, activity.getApplicationContext(), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String msg) {
				// A failed request only closes the progress dialog and writes a log line; the user
				// sees no message.
				Progress_Hide();
				Log.d("alert", "no internet 03");
			}

			@Override
			public void onSuccess(String response) {
				try{
					Progress_Hide();
					// Only the "result" of the first parsed element is read. An error result is
					// shown as an alert and any other result as a "sent" toast; an empty array
					// shows nothing.
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);

					if(json_Response.length() > 0){
						String result = json_Response.getJSONObject(0).getString("result");

						if( APICaller.resultIsError(result) ){
							String err = APICaller.trimError( result );

							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
						}else{
							Toast.makeText(activity, getResources().getString(R.string.toast_Sent), Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					Progress_Hide();
					Log.d("alert", "no internet 04");
				}
			}
		});
	}

	protected void showAlert(String title, String msg){
		CustomAlert cdd=new CustomAlert(activity, title, msg);
		cdd.show();
	}

	/**
	 * When localDBValue is non-empty, it stores the prompt state with a date one day ahead and
	 * moves the next-review threshold past the current login count. It then reports pButtonID to
	 * the server. Any exception is caught here, so callers go on to finish.
	 */
	private void updateDBs(String trackingValue, String localDBValue, String pButtonID){
		try {
			if (localDBValue != null && !localDBValue.equals("")) {
				DatabaseHandler db = new DatabaseHandler(getApplicationContext());

				Calendar c = Calendar.getInstance();
				int hours = 24;
				// Adding 24 hours to the current time, e.g. 10:00 today becomes 10:00 tomorrow,
				// before it is formatted with DATE_FORMAT_DB.
				c.add(Calendar.HOUR_OF_DAY, hours);

				String strDate = CustomAppReviewDialog.DATE_FORMAT_DB.format(c.getTime());
				db.updateGenSetings(General.DBGenTblAppReviewPrompt, localDBValue, strDate);

				// The stored login count plus General.APP_REVIEW_INCREMENT, e.g. count 7 with an
				// increment of 5 stores "12". If the count is not a number, parseInt throws, and
				// the outer catch skips the server report below as well.
				int currentLaunchCount = Integer.parseInt(db.getSingleGenSettings(General.DBGenTblLoginTimes).getGenValue());
				db.updateGenSetings(General.DBGenTblNextReviewCount, String.valueOf(General.APP_REVIEW_INCREMENT + currentLaunchCount), "");
			}

			// The result is checked only for logging: an error reply is written to the log, and a
			// failure is ignored, so the screen's flow never waits on this call.
			APICaller.App_Member_AppStoreRateClick(getApplicationContext(), pButtonID, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String msg) {
				}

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
			});
		} catch (Exception e){
		}
	}
}
