/*
 * Runs the email verification step for an address and password passed in the launch extras,
 * showing the address in bold inside the instructions. The verify button logs in with those
 * credentials. A successful login stores the member ID and app key, then fetches and stores the
 * member profile, and closes the screen with RESULT_OK. The resend link asks for confirmation and
 * then requests a new verification code. Server replies are converted from XML into a JSON array
 * and read from its first object, and failures are reported in an alert.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileEmailVerifyActivity extends BaseActivity {

	private EditText txtUsername;
	private EditText txtPassword;
	private EditText txtVerfCode;
	private TextView lblUserName;
	private TextView lblPassword;
	private TextView lblVerfCode;
	private TextView lnkResendVerf;
	private TextView lblEmailVerificationDesc;
	private Button btnVerify;

	/**
	 * Read once from the launch extras in initControl and reused by both the verify and the resend
	 * actions.
	 */
	private String email, password;

	private Tracker tracker;
	AppEventsLogger logger;

	@Override
	protected void onResume() {
		super.onResume();

		// The tracker is created in onCreate, which always runs before onResume, so it is set
		// before the screen view is sent.
		tracker.setScreenName("Email Verification");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_verify);

		tracker = GoogleAnalytics.getInstance(this).newTracker(
				General.GOOGLE_ANALYTICS_CODE);
		logger = AppEventsLogger.newLogger(this);

		initControl();
	}

	private void initControl() {

		ActionBar ab = getActionBar();
		ab.setTitle(getResources().getString(
				R.string.ActionBarTitle_VerifyYourEmail));
		ab.setDisplayHomeAsUpEnabled(true);

		// The launch intent must carry both extras, because email is used as a non-null string
		// just below to build the bold span.
		email = getIntent().getExtras().getString("email");
		password = getIntent().getExtras().getString("password");

		btnVerify = (Button) findViewById(R.id.btnVerification);
		lnkResendVerf = (TextView) findViewById(R.id.lnkResendVerf);
		lblEmailVerificationDesc = (TextView) findViewById(R.id.lblEmailVerificationDesc);

		lnkResendVerf
				.setText(Html.fromHtml("<u>"
						+ getResources().getString(R.string.ResendVerifyCode)
						+ "</u>"));

		String emailDesc1 = this.getResources().getString(
				R.string.Msg_VeryfyEmail_2a);
		String emailDesc2 = this.getResources().getString(
				R.string.Msg_VeryfyEmail_2b);
		SpannableString spannableEmail = new SpannableString(email);
		spannableEmail.setSpan(new StyleSpan(Typeface.BOLD), 0, email.length(),
				0);
		// The text is desc1, a space, the bold email, then desc2, which starts with its own full stop and space.
		lblEmailVerificationDesc.setText(TextUtils.concat(emailDesc1, " ",
				spannableEmail, emailDesc2));

		btnVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action_Verify();
			}
		});

		lnkResendVerf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// confirm the resend

				CustomConfirm conf = new CustomConfirm(
						MobileEmailVerifyActivity.this, getResources()
								.getString(R.string.CustomDialog_Confirm_Resend));
				conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
					@Override
					public void onDialogConfirmClick(String resultTxt) {
						// Checks the email from the launch extras; only a non-empty, valid address
						// reaches the resend call.
						if (email.equals("")) {
							txtUsername.setError(getResources().getString(
									R.string.Text_txtUsername));
						} else if (!General.isValidEmail(email)) {
							txtUsername.setError(getResources().getString(
									R.string.Text_txtUsername1));
						} else {
							action_resendVerificationCode(email);
						}
					}
				});
				conf.show();
			}
		});
	}

	/**
	 * Any menu selection, including the up arrow enabled in initControl, is handled as back
	 * navigation.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		onBackPressed();

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Gathers IP, language and GPS position, shows progress, then asks the server for a fresh
	 * code. An error result shows its trimmed message, and any other result shows the verification
	 * alert. An empty reply array only hides the progress.
	 */
	private void action_resendVerificationCode(String pEmail) {

		try {
			String pIP = SessionCenter.getPublicIP(MobileEmailVerifyActivity.this);
			SessionCenter.getMAC(MobileEmailVerifyActivity.this);
			String pLangCode = SessionCenter
					.getLanguageCode(MobileEmailVerifyActivity.this);
			String pLat = "" + GPSCenter.getLatitude(this);
			String pLong = "" + GPSCenter.getLongitude(this);

			Progress_Show(getResources().getString(R.string.Loading));

			APICaller.App_Member_EmailVerCodeRegen(pEmail, pLangCode, pLat,
					pLong, pIP, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable throwable, String msg) {
							Progress_Hide();

							showAlert(
									getResources().getString(
											R.string.ShowAlertTitle_Error),
									getResources()
											.getString(R.string.ShowAlert));
						}

						@Override
						public void onSuccess(String response) {

							try {
								Progress_Hide();

								JSONArray json_Response = APICaller
										.XMLtoJsonArray(response);
								if (json_Response.length() > 0) {
									String result = json_Response
											.getJSONObject(0)
											.getString("result");
									if (APICaller.resultIsError(result)) {
										String err = APICaller
												.trimError(result);
										showAlert(
												getResources()
														.getString(
																R.string.ShowAlertTitle_Error),
												err);
									} else {
										showAlert(
												getResources()
														.getString(
																R.string.ShowAlert_Alert),
												getResources()
														.getString(
																R.string.ShowAlert_Verification));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Progress_Hide();

								showAlert(
										getResources().getString(
												R.string.ShowAlertTitle_Error),
										getResources()
												.getString(R.string.ShowAlert));
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Verification is a login with the stored email and password. An account that is still
	 * unverified comes back with the ERREMAILVERPENDING marker handled in action_Login.
	 */
	private void action_Verify() {
		try {
			action_Login(email, password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows progress before the request. On a successful login the progress stays up until the
	 * member-info request in fromEmailLogin answers, so it spans both calls.
	 */
	private void action_Login(String pUsername, String pPassword) {

		try {

			Progress_Show(getResources().getString(R.string.Loading));

			String pIP = SessionCenter.getPublicIP(this);
			String pMac = SessionCenter.getMAC(MobileEmailVerifyActivity.this);
			String pLangCode = SessionCenter
					.getLanguageCode(MobileEmailVerifyActivity.this);
			String pLat = "" + GPSCenter.getLatitude(this);
			String pLong = "" + GPSCenter.getLongitude(this);

			APICaller.App_MemberLoginByEmail(pUsername, pPassword, pMac, pIP,
					pLangCode, pLat, pLong, "", new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable throwable, String msg) {
							Progress_Hide();

							showAlert(
									getResources().getString(
											R.string.ShowAlertTitle_Error),
									getResources()
											.getString(R.string.ShowAlert));
						}

						@Override
						public void onSuccess(String response) {

							try {

								JSONArray json_Response = APICaller
										.XMLtoJsonArray(response);
								if (json_Response.length() > 0) {
									String result = json_Response
											.getJSONObject(0)
											.getString("result");
									if (APICaller.resultIsError(result)) {
										String err = APICaller
												.trimError(result);
										Progress_Hide();
										showAlert(
												getResources()
														.getString(
																R.string.ShowAlertTitle_Error),
												err);
									} else {
										// A non-error result is memid|appkey; for example
										// "123|abc" gives memid "123" and appkey "abc". When memid
										// is ERREMAILVERPENDING, the second field is a message to
										// display instead. A result with no pipe makes index 1
										// throw, and the catch turns that into the generic error
										// alert.
										String[] result_split = result.trim()
												.split("\\|");
										String memid = result_split[0];
										String appkey = result_split[1];

										if (memid
												.equals("ERREMAILVERPENDING")) {
											Progress_Hide();

											showAlert("", appkey);
										} else {
											// Stored first because fromEmailLogin reads the ID and
											// key back from SessionCenter instead of taking them
											// as arguments.
											SessionCenter.setAppKey(
													getApplicationContext(),
													appkey);
											SessionCenter.setMemID(
													getApplicationContext(),
													memid);

											fromEmailLogin();
										}

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								Progress_Hide();

								showAlert(
										getResources().getString(
												R.string.ShowAlertTitle_Error),
										getResources()
												.getString(R.string.ShowAlert));
							}
						}
					});

		} catch (Exception e) {
			// A failure before the request is sent shows the verification message rather than the
			// generic error.
			showAlert("", getResources().getString(
					R.string.ShowAlert_Verification));
		}
	}

	/**
	 * Loads the member profile using the session values saved by action_Login. The request is sent
	 * only when the stored app key is non-empty.
	 */
	private void fromEmailLogin() {

		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(MobileEmailVerifyActivity.this);
		String ip = SessionCenter.getPublicIP(MobileEmailVerifyActivity.this);
		String lang = SessionCenter
				.getLanguageCode(MobileEmailVerifyActivity.this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);

		if (appkey.length() > 0) {
			APICaller.App_Member_InfoGet(mac, appkey, memid, ip, lang, pLat,
					pLong, "", new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable throwable, String error) {
							Progress_Hide();

							showAlert(
									getResources().getString(
											R.string.ShowAlertTitle_Error),
									getResources()
											.getString(R.string.ShowAlert));
						}

						@Override
						public void onSuccess(String response) {

							// Progress is hidden as soon as any reply arrives, before parsing, so
							// every outcome below leaves it hidden.
							Progress_Hide();

							try {

								JSONArray json_Response = APICaller
										.XMLtoJsonArray(response);
								if (json_Response.length() > 0) {
									JSONObject node = json_Response
											.getJSONObject(0);
									// The first object is saved whole as the user info, and
									// gotoMainPage reads it back to decide whether to close.
									SessionCenter.setUserInfo(
											getApplicationContext(),
											node.toString());

									General.LocalyticsSetUserInfo(getApplicationContext());

									gotoMainPage();
								} else {
									showAlert(
											getResources()
													.getString(
															R.string.ShowAlertTitle_Error),
											getResources()
													.getString(
															R.string.ShowAlert_MemInfoNotFound));
								}
							} catch (final Exception ex) {
								// Parse failures are logged and the generic error alert is shown.
								ex.printStackTrace();
								Log.d("Test", ex.toString());

								showAlert(
										getResources().getString(
												R.string.ShowAlertTitle_Error),
										getResources()
												.getString(R.string.ShowAlert));
							}
						}
					});
		}
	}

	/**
	 * Closes with RESULT_OK only when the stored user info has at least one field; an empty object
	 * leaves the screen open.
	 */
	private void gotoMainPage() {
		JSONObject userInfo = SessionCenter
				.getUserInfo(MobileEmailVerifyActivity.this);

		if (userInfo.length() > 0) {
			Progress_Hide();

			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Each empty field gets its own required error, and the format check runs only when all three
	 * are filled. For example, an empty email with a password and code gives false with one
	 * required error and no format error. Three filled fields with an invalid email also give
	 * false, with the invalid-email error.
	 */
	private boolean checkEntry(String pEmail, String pPass, String pVerfCode) {

		boolean result = true;

		if (pEmail.equals("")) {
			result = false;
			txtUsername.setError(getResources().getString(
					R.string.CheckEntry_InfoRequired));
		}

		if (pPass.equals("")) {
			result = false;
			txtPassword.setError(getResources().getString(
					R.string.CheckEntry_InfoRequired));
		}

		if (pVerfCode.equals("")) {
			result = false;
			txtVerfCode.setError(getResources().getString(
					R.string.CheckEntry_InfoRequired));
		}

		if (result && !General.isValidEmail(pEmail)) {
			result = false;
			txtUsername.setError(getResources().getString(
					R.string.Text_txtUsername1));
		}

		return result;
	}

}
