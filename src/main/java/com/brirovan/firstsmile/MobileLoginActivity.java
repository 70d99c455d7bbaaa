/*
 * Runs the email-and-password sign-in screen: the fields are filled, the login request goes out,
 * and the session is stored before the screen closes. action_Login sends the credentials; a
 * "memid|appkey" result is saved through SessionCenter and then fromEmailLogin fetches the
 * profile, stores it as user info and finishes. onResume closes the screen once user info exists,
 * or starts action_Login by itself from stored temporary credentials. The last successfully used
 * email is kept in a private file named "email" and put back into the username field on the next
 * onCreate. A reset-password dialog sends the entered address to actionForgotPassword.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileLoginActivity extends BaseActivity {

    ActionBar ab;
    private Button btnLogin ;
    private TextView lnkForget;
    private EditText txtUsername,txtPassword;


    @Override
    protected void onResume()
    {
        super.onResume();
        // A non-empty user info object means a profile was already saved by fromEmailLogin, so
        // there is nothing left to do here.
        JSONObject userJson = SessionCenter.getUserInfo(this);

        if (userJson.length() > 0)
        {
            this.finish();
            return;
        }

            // When user info is already stored the screen closes and no auto-login is started.
            String pUsername = SessionCenter.getTempUsername(this);
            String pPassword = SessionCenter.getTempPassword(this);

            // Auto-login needs both stored values; if either is empty the user signs in by hand
            // with the button.
            if (pUsername.length() > 0 && pPassword.length() > 0)
            {
               action_Login(pUsername, pPassword);
            }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean flag = true;
        // Each menu item that is handled here returns true; any other id, such as an unhandled
        // menu entry, goes to the superclass, and its answer is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_How_it_works:
                Intent tutorialIntent = new Intent(
                        MobileLoginActivity.this,
                        TutorialScreenActivity.class);
                startActivity(tutorialIntent);
                break;

            case R.id.action_PP:
                Intent privacyIntent = new Intent(
                        MobileLoginActivity.this,
                        PrivacyPolicy.class);
                startActivity(privacyIntent);
                break;

            case R.id.action_ToS:
                Intent termsIntent = new Intent(
                        MobileLoginActivity.this,
                        TermOfCondtions.class);
                startActivity(termsIntent);
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_sidemenu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // This local shadows the ab field, so the field itself is never assigned in this class.
        ActionBar ab = getActionBar();

        ab.setTitle(getResources().getString(R.string.Btn_LoginWithEmail));

        ab.setDisplayHomeAsUpEnabled(true);
        // Up navigation is shown without the app icon; the up press arrives as android.R.id.home
        // and becomes onBackPressed.
        ab.setDisplayShowHomeEnabled(false);


        btnLogin = (Button)findViewById(R.id.btnLogin);
        txtUsername = (EditText)findViewById(R.id.txtUsername);

        // This must come after txtUsername is found and before the user types, because it writes
        // the saved email straight into that field.
        readUserEmail();

        txtPassword = (EditText)findViewById(R.id.txtPassword);
        lnkForget = (TextView)findViewById(R.id.lnkForget);
        // OR-ing the underline flag into the current paint flags keeps the other flags and only
        // adds the underline, so the link looks clickable.
        lnkForget.setPaintFlags(lnkForget.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        txtUsername.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s)
            {
                // Style F2 is set again after every edit, both during and after the change, so the
                // field keeps that look while the user types.
                txtUsername.setTextAppearance(getApplicationContext(),R.style.F2);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                txtUsername.setTextAppearance(getApplicationContext(),R.style.F2);
            }

        });

        txtPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s)
            {
                // The password field gets the same F2 reset on every edit as the username field.
                txtPassword.setTextAppearance(getApplicationContext(),R.style.F2);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                txtPassword.setTextAppearance(getApplicationContext(),R.style.F2);
            }

        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the raw field text with no trimming, so a username of spaces passes the
                // empty check in action_Login.
                action_Login(txtUsername.getText().toString(), txtPassword.getText().toString());
            }
        });
        lnkForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reset dialog with the current username text filled in.
                showConfirm();
            }
        });

    }

    /**
     * Used both by the button and by onResume auto-login; the two finals are captured by the async
     * handler so they can be used once the response arrives.
     */
    private void action_Login(final String pUsername, final String pPassword) {

        try
        {
            String pIP = SessionCenter.getPublicIP(getApplicationContext());
            String pMac = SessionCenter.getMAC(getApplicationContext());
            String pLangCode = SessionCenter.getLanguageCode(getApplicationContext());

            // String concatenation turns the coordinate into text for the request.
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            if (!pUsername.equals("") && !pPassword.equals(""))
            {
                // The temporary credentials are cleared before the request so a later onResume
                // does not start the same login again.
                SessionCenter.setTempPassword(getApplicationContext(), "");
                SessionCenter.setTempUsername(getApplicationContext(), "");

                // The progress dialog is hidden in both callbacks, so every path after this line
                // removes it.
                Progress_Show(getResources().getString(R.string.Loading));

                APICaller.App_MemberLoginByEmail(pUsername, pPassword, pMac, pIP, pLangCode, pLat, pLong, "", new AsyncHttpResponseHandler() {


                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                        Progress_Hide();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String response)
                    {
                        try
                        {
                            Progress_Hide();

                            // The server answer is converted to a JSON array, and only its first
                            // object's "result" value is read; an empty array leaves the screen as
                            // it is, with no alert.
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            if (json_Response.length() > 0)
                            {
                                String result = json_Response.getJSONObject(0).getString("result");

                                if (APICaller.resultIsError(result)) {

                                    // trimError turns the error result into the text shown to the
                                    // user.
                                    String err = APICaller.trimError(result);

                                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                                } else
                                {
                                    // result is "memid|appkey"
                                    String[] result_split = result.trim().split("\\|");

                                    // For example, "42|abc" gives memid "42" and appkey "abc".
                                    String memid = result_split[0];
                                    String appkey = result_split[1];

                                    if (memid.equals("ERREMAILVERPENDING"))
                                    {
                                        // The email-pending case sends the user to the
                                        // verification screen with the same credentials instead of
                                        // saving a session.
                                        Intent newIntent = new Intent(MobileLoginActivity.this, MobileEmailVerifyActivity.class);

                                        // These values are the pUsername/pPassword arguments that
                                        // were used for this login.
                                        newIntent.putExtra("email", pUsername);
                                        newIntent.putExtra("password", pPassword);

                                        startActivity(newIntent);
                                    } else
                                    {
                                        // The app key and member id must be stored before
                                        // fromEmailLogin, which reads both back from
                                        // SessionCenter.
                                        SessionCenter.setAppKey(getApplicationContext(), appkey);
                                        SessionCenter.setMemID(getApplicationContext(), memid);

                                        fromEmailLogin();
                                        // fromEmailLogin only starts an async request, so the
                                        // email is saved straight away, whether or not the profile
                                        // request succeeds later.
                                        saveUserEmail(pUsername);
                                    }
                                }
                            }

                        } catch (Exception e)
                        {
                            // Any parsing or lookup failure in the response ends up in this
                            // generic error alert.
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                        }

                    }
                });
            } else
            {

                showAlert(getResources().getString(R.string.ShowAlert_Required_field), getResources().getString(R.string.ShowAlert_Required_fieldMsg));
            }
        } catch (Exception e)
        {
            // Reached when an exception is thrown while collecting device and location values or
            // starting the request.
            showAlert("", getResources().getString(R.string.ShowAlert_Verification));
        }

    }


    private void saveUserEmail(String email)
    {
        // Only a successful login reaches here, so the file holds the last email that signed in.
        writeToFile(email);
    }

    private void readUserEmail()
    {
        String email = readFromFile();

        // A missing or empty file gives "", so the field keeps its layout default.
        if (email != null && email.length() > 0)
        {
            txtUsername.setText(email);
        }
    }

    private void writeToFile(String data)
    {

        File dir = getFilesDir();
        File file = new File(dir, "email");
        // The old file is removed first; MODE_PRIVATE then creates a new file that only this app
        // can read.
        file.delete();

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("email", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            // A failed write is silently dropped; the next readFromFile then just finds no saved
            // email.
            outputStreamWriter.close();
        } catch (IOException ignored)
        {

        }
    }

    /**
     * Returns the file contents, or "" if the file is missing or cannot be read.
     */
    private String readFromFile()
    {

        String ret = "";

        try {
            InputStream inputStream = openFileInput("email");

            if ( inputStream != null )
            {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    // Lines are joined without separators, so an email saved on one line comes
                    // back exactly as written.
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException ignored)
        {

        } catch (IOException ignored)
        {

        }

        return ret;
    }


    /**
     * Uses the session values stored just before by action_Login; with an empty app key it does
     * nothing, shows no progress and leaves the screen open.
     */
    private void fromEmailLogin()
    {

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);

        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);

        if (appkey.length() > 0)
        {
            Progress_Show(getResources().getString(R.string.Loading_Profile));

            APICaller.App_Member_InfoGet(mac, appkey, memid, ip, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {


                @Override
                public void onFailure(Throwable throwable, String error)
                {
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }


                @Override
                public void onSuccess(String response)
                {

                    // The progress dialog is hidden before parsing, so a parsing failure still
                    // removes it.
                    Progress_Hide();

                    try
                    {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);


                        if (json_Response.length() > 0)
                        {
                            JSONObject node = json_Response.getJSONObject(0);
                            // Storing the first result object as user info is what makes onResume
                            // close this screen from now on.
                            SessionCenter.setUserInfo(getApplicationContext(), node.toString());

                            General.LocalyticsSetUserInfo(getApplicationContext());

                            // Closing here returns to the previous screen once the profile is
                            // saved.
                            finish();

                        } else
                        {
                            // An empty profile answer keeps the user on this screen with a
                            // not-found alert.
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_MemInfoNotFound));
                        }

                    } catch(Exception ex)

                        {
                            ex.printStackTrace();
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                        }
                }
            });
        }
    }

    /**
     * Called from the reset dialog with the text the user confirmed; the address is sent as given,
     * with no empty check.
     */
    public void actionForgotPassword(String pEmail) {

        try {
            String pIP = SessionCenter.getPublicIP(getApplicationContext());
            String pMac = SessionCenter.getMAC(getApplicationContext());
            String pLangCode = SessionCenter.getLanguageCode(getApplicationContext());

            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            Progress_Show(getResources().getString(R.string.Loading));

            // The server answer is read the same way as in the login handler: the first object's
            // "result" decides between the error text and the confirmation alert.
            APICaller.App_Member_ForgotPassword(pEmail, pLangCode, pLat, pLong, pIP, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable throwable, String msg) {
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String response)
                {


                    try
                    {
                        Progress_Hide();

                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                        // An empty response shows no alert at all; the progress dialog is still
                        // hidden.
                        if (json_Response.length() > 0)
                        {

                            String result = json_Response.getJSONObject(0).getString("result");

                            if (APICaller.resultIsError(result))
                            {

                                String err = APICaller.trimError(result);

                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);

                            } else
                            {
                                // The success message comes from a fixed resource string, not from
                                // the server result.
                                showAlert(getResources().getString(R.string.ShowAlert_Alert),
                                        getResources().getString(R.string.ShowAlert_chgPassword));
                            }
                        }


                    } catch (Exception e) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }

            });
        } catch (Exception ex) {

            // Reached when an exception is thrown while collecting device and location values or
            // starting the request.
            showAlert("", getResources().getString(R.string.ShowAlert_Verification));
        }
    }

    protected void showConfirm()
    {
        String editTextHint = getResources().getString(R.string.Hint_EmailAdd);
        String dialogTitle = getResources().getString(R.string.CustomDialog_ResetPassword);
        String btnCancelText = getResources().getString(R.string.Btn_CANCEL);
        String btnSaveText = getResources().getString(R.string.Btn_Reset);
        String dialogContent = getResources().getString(R.string.CustomDialog_ResendPasswordMsg);

        // The current username text is used as the dialog's starting value, so a saved or typed
        // email does not need to be entered again.
        String email = txtUsername.getText().toString();

        CustomEditDialog conf = new CustomEditDialog(this, email, editTextHint, dialogTitle, dialogContent, btnCancelText, btnSaveText);

        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String resultTxt)
            {
                // Only the confirm button starts the request; cancelling the dialog sends nothing.
                actionForgotPassword(resultTxt);
            }
        });
        conf.show();


    }

}
