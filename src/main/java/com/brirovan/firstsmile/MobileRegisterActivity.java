/*
 * Runs the email sign-up screen: it collects a full name, email and password, checks them locally,
 * asks the user to confirm the email in a dialog, and only then sends the registration request. A
 * successful reply logs Google Analytics and Facebook sign-up events, opens the email verification
 * screen with the email and password, and finishes this screen. On creation it also fills the
 * email from the device's first Google account and builds the agreement text, whose two links open
 * the terms and privacy screens, as the options menu also does.
 */
package com.brirovan.firstsmile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class MobileRegisterActivity extends BaseActivity {
	
	private Button btnRegister;
	private EditText txtEmail;
	private EditText txtFullName;
	private EditText txtPassword;
	private ActionBar ab;
	
	private CheckBox mCbShowPwd;
	private EditText mEtPwd;
	private TextView textview;
	
	private String msgAlertTitle, msgAlertMsg;
	
	private Tracker tracker;
	AppEventsLogger logger;
	
	/**
	 * Returns true for every item handled here; unknown items fall to the default branch, which
	 * returns whatever the superclass decides.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		switch(item.getItemId())
		{
		
		case R.id.action_How_it_works:

			Intent howItworksintent = new Intent(this, TutorialScreenActivity.class);
			startActivity(howItworksintent);

			break;
			
		case R.id.action_ToS:

			Intent intent = new Intent(this, TermOfCondtions.class);
			startActivity(intent);

			break;

		case R.id.action_PP:

			Intent intent2 = new Intent(this, PrivacyPolicy.class);
			startActivity(intent2);

			break;
			
		// Case order does not matter in a switch, so the home case below is still matched even
		// though it follows default.
		default:
			ret = super.onOptionsItemSelected(item);
			break;
			
		case android.R.id.home:
			
			// Skips the back action while the activity is already finishing, so a repeated tap on
			// the up arrow does not trigger it twice.
			if (isFinishing() == false)
            {
                onBackPressed();
            }

			break;
		}
		
		return ret;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_sidemenu,menu);
        return true;
    }
	
	/**
	 * Sends a screen view each time the screen comes to the front; tracker is assigned in
	 * onCreate, which always runs before the first onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		tracker.setScreenName("Email Registration");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		// Must run before the email auto-fill below, because it assigns txtEmail, which that step
		// writes into.
		initControl();
		
		 // Get the Tracker to track this app.
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
		
		logger = AppEventsLogger.newLogger(this);
		
		// Looks up the same view as txtPassword, so the checkbox toggles masking on the field that
		// registration reads.
		mEtPwd = (EditText) findViewById(R.id.txtPassword);
		mCbShowPwd = (CheckBox) findViewById(R.id.cbShowPwd);
		mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked shows masking dots; checked shows the plain text.
				if (!isChecked) {
					// hide password
					mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					// show password
					mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		
		textview = (TextView)findViewById(R.id.lbl_statement);
		// Without LinkMovementMethod the ClickableSpans set by setTextViewHTML would not receive
		// taps.
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Auto Fill Email
		
		try {
		
			// Any exception from the account lookup is only logged, leaving the email field as the
			// layout left it.
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");

			// The i < 1 bound limits the loop to one pass, so only the first Google account's name
			// is used; with no accounts the field stays unchanged.
			for (int i = 0; i < accounts.length && i < 1; i++) {

				Account account = accounts[i];
				Log.d("test", account.name + "  " + account.type);

				txtEmail.setText(account.name);
			}
			
		} catch (Exception localException) {
			
			Log.i("Exception", "Exception:" + localException);
		}
		
		// The hrefs b1 and b2 are markers rather than real URLs; makeLinkClickable turns them into
		// handlers for the terms and privacy screens.
		setTextViewHTML(textview, getResources().getString(R.string.AgreementPartI)
				+ "<a href ='b1'>"
				+ getResources().getString(R.string.Title_ToS) + "</a>" 
				+ getResources().getString(R.string.AgreementPartII) 
				+ "<a href='b2'>" + getResources().getString(R.string.Title_PrivacyPolicy) + "</a>");

	}
	
	/**
	 * Parses the HTML, copies it into a mutable builder so spans can be swapped, and replaces each
	 * link span before setting the text.
	 */
	protected void setTextViewHTML(TextView text, String html) {
		
	    CharSequence sequence = Html.fromHtml(html);
	    
	    SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
	    
	    URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
	    
	    for (final URLSpan span : urls) {
	    	
	        makeLinkClickable(strBuilder, span);
	        
	    }

	    text.setText(strBuilder);
	}

	/**
	 * Puts a ClickableSpan on the same range with the same flags, then removes the URLSpan so a
	 * tap runs the handler instead of trying to open the href as an address; links other than b1
	 * and b2 do nothing when tapped.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {

		int start = strBuilder.getSpanStart(span);
	    int end = strBuilder.getSpanEnd(span);
	    int flags = strBuilder.getSpanFlags(span);
	    
	    ClickableSpan clickable = new ClickableSpan() {

			public void onClick(View view) {

				if (span.getURL().equals("b1")) {
					
					button1_onClick();
					
				} else if(span.getURL().equals("b2")) {
					
					button2_onClick();
				}

			}
	        
	    };
	    strBuilder.setSpan(clickable, start, end, flags);
	    strBuilder.removeSpan(span);
	}
	
	
	private void button1_onClick() {
		
		Intent intent = new Intent(this, TermOfCondtions.class);
		startActivity(intent);
	}
	
	private void button2_onClick() {
		
		Intent intent = new Intent(this, PrivacyPolicy.class);
		startActivity(intent);
	}
	
	private void initControl() 
	{
		//set Action Bar
		ActionBar ab = getActionBar();

		ab.setTitle(getResources().getString(R.string.Btn_SignUpWithEmail)); 
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		
		this.btnRegister = (Button) findViewById(R.id.btnRegister);
		this.txtEmail = (EditText) findViewById(R.id.txtUsername);
		this.txtFullName = (EditText) findViewById(R.id.txtFullName);
		this.txtPassword = (EditText) findViewById(R.id.txtPassword);
		
		// While the password field has focus its hint shows the lower-limit text; when focus
		// leaves, the normal password hint returns.
		this.txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					txtPassword.setHint(getResources().getString(R.string.Hint_TextLowerLimit));
				}
				else
				{
					txtPassword.setHint(getResources().getString(R.string.Hint_Password));
				}
			}
		});
		
		this.btnRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				action_Register();
			}
		});
	}
	
	/**
	 * Reads and trims the inputs, validates them, then shows a confirm dialog; the request is sent
	 * only from the dialog's confirm callback, so nothing reaches the server until the user
	 * confirms the email.
	 */
	private void action_Register()
	{
		try
		{
			
			final String pName = this.txtFullName.getText().toString().trim();
			final String pEmail = this.txtEmail.getText().toString().trim();
			final String pPassword = this.txtPassword.getText().toString().trim();
			
			final String pIP = SessionCenter.getPublicIP(MobileRegisterActivity.this);
			final String pMAC = SessionCenter.getMAC(MobileRegisterActivity.this);
			final String pLangCode = SessionCenter.getLanguageCode(MobileRegisterActivity.this);
			
			// Appending an empty string turns the numeric coordinates into the strings the API
			// call expects.
			final String pLat = GPSCenter.getLatitude(MobileRegisterActivity.this) + "";
			final String pLong = GPSCenter.getLongitude(MobileRegisterActivity.this) + "";
			

			// When validation fails, checkEntry has already put errors on the fields, and nothing
			// is sent.
			if(checkEntry(pName, pEmail, pPassword))
			{
				//最後一次確認輸入的中正確
				final CustomEditDialog conf = new CustomEditDialog(MobileRegisterActivity.this, 
																	getResources().getString(R.string.CustomDialog_Confirm_Correct), 
																	getResources().getString(R.string.CustomDialog_Desc_ConfirmEmail), 
																	pEmail, 
																	getResources().getString(R.string.BtnNO), 
																	getResources().getString(R.string.BtnYES), 
																	false, 
																	getResources().getDrawable(R.drawable.profile_setting)
																);
				conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() 
				{
					
					@Override
					public void onDialogConfirmClick(String result)
					{
						// The dialog is dismissed before the progress indicator appears, so only
						// the loading indicator is visible while the request runs.
						conf.dismiss();
						
						Progress_Show(getResources().getString(R.string.Loading));
						
						APICaller.App_Member_Register(pLangCode, pName, pPassword, pEmail, pLat, pLong, "", 
							new AsyncHttpResponseHandler()
						{
							// Network failures hide the progress indicator and show a generic
							// error alert.
							@Override
							public void onFailure(Throwable identifier, String s)
							{
								Progress_Hide();
								
								showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
							}
							@Override
							public void onSuccess(String Success)
							{
								try
								{
									Progress_Hide();
									
									// Only the first object's "result" in the converted reply is
									// examined; an empty array hides the progress indicator and
									// does nothing else.
									JSONArray json_Response = APICaller.XMLtoJsonArray(Success);
									if(json_Response.length() > 0)
									{
										String result = json_Response.getJSONObject(0).getString("result");
										if(APICaller.resultIsError(result))
										{
											// Server-reported errors are shown with the text
											// returned by trimError.
											String err = APICaller.trimError(result);
											
											showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
										}
										else
										{
											tracker.send(new HitBuilders.EventBuilder()
										    .setCategory("Registration")
										    .setAction("Email Sign Up")
										    .setLabel("Email")
										    .build());
											
											logger.logEvent("Email Sign Up");
											
											Intent newIntent = new Intent(MobileRegisterActivity.this, MobileEmailVerifyActivity.class);
											
											newIntent.putExtra("email", txtEmail.getText().toString().trim());
											newIntent.putExtra("password", txtPassword.getText().toString().trim());
											// Because this screen finishes right after,
											// FORWARD_RESULT sends any result from the verify
											// screen to the activity that started this one.
											newIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
											startActivity(newIntent);
											finish();
										}
									}
									
								}
								catch (Exception ex)
								{
									// Parsing or navigation exceptions fall back to the same
									// generic error alert used for network failures.
									ex.printStackTrace();
									
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
								}
							}
						});	
					}
				});
				conf.show();
			}
			
		} 
		catch (Exception ex) 
		{
			// Catches exceptions raised while gathering the inputs or building the dialog, and
			// shows the verification alert without a title.
			ex.printStackTrace();
			
			showAlert("", getResources().getString(R.string.ShowAlert_Verification));
		}
	}
	
	/**
	 * Checks every field rather than stopping at the first problem, so each empty field gets its
	 * own error. The password is measured after trimming, so "abc12", at 5 characters, fails the
	 * length check. The email format is tested only when all earlier checks passed.
	 */
	private boolean checkEntry(String pName, String pEmail, String pPass)
	{
		final String Empty = "";
		
		boolean result = true;
		if(pName.equals(Empty))
		{
			result = false;
			this.txtFullName.setError(getResources().getString(R.string.CheckEntry_InfoRequired));
		}
		if(pEmail.equals(Empty))
		{
			result = false;
			this.txtEmail.setError(getResources().getString(R.string.CheckEntry_InfoRequired));
		}
		if(pPass.equals(Empty))
		{
			result = false;
			this.txtPassword.setError(getResources().getString(R.string.CheckEntry_InfoRequired));
		}
		else if(pPass.length() < 6)
		{
			result = false;
			this.txtPassword.setError(getResources().getString(R.string.CheckEntry_InvalidPassword));
		}
		if (result && (isValidEmail(pEmail) == false))
		{
			result = false;
			this.txtEmail.setError(getResources().getString(R.string.Text_txtUsername1));
		}
		
		return result;
	}
	
	private boolean isValidEmail(String email) {
	    String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
	    Matcher matcher = pattern.matcher(email);
	    return matcher.matches();
	}

}
