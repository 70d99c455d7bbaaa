/*
 * Asks the user to confirm an email address, then sends a backup request for each baby ID held by
 * the screen and shows the outcome in its layout. onCreate fills bbIDs from the BBID intent extra
 * and immediately calls checkEmailAndBackupData. That method takes the address from the stored
 * user info and shows a CustomEditDialog; a confirmed address that passes isValidEmail is stored,
 * and startBackup runs. startBackup issues one App_Backup_PhotoLinkGet call per ID, and its
 * callbacks share errorCount and backupEmail. The callback for the last index chooses between the
 * success text and the failure alert with a retry button that repeats the whole flow.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupDataActivity extends BaseActivity {


    Button btnRetry;
    ProgressBar progressBar;
    TextView tv_desc1;
    TextView tv_messageHeader;

    ActionBar actionBar;
    LinearLayout ly_messageBody;
    LinearLayout ly_backupSuccess;


    /**
     * Address shown in the confirmation dialog and substituted into the success text; once set, it
     * is reused instead of reloading user info, and a success reply overwrites it with the
     * server's Email value.
     */
    String backupEmail;
    /**
     * Baby IDs to back up: one entry when the intent carries BBID, otherwise empty, in which case
     * startBackup sends no request.
     */
    String[] bbIDs;

    /**
     * Failed or error-result requests in the current run; reset to zero at the start of each
     * startBackup and read by the last callback's onFinish.
     */
    int errorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_data);

        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        btnRetry = (Button) findViewById(R.id.btnRetry);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        tv_desc1 = (TextView) findViewById(R.id.tv_desc1);
        tv_messageHeader = (TextView) findViewById(R.id.tv_messageHeader);
        ly_messageBody = (LinearLayout) findViewById(R.id.ly_messageBody);
        ly_backupSuccess = (LinearLayout) findViewById(R.id.ly_backupSuccess);


        // Without a BBID extra the array is empty, so the title asks for a baby selection and a
        // confirmed backup only shows the in-progress header.
        if (getIntent().hasExtra("BBID")) {
            bbIDs = new String[1];
            bbIDs[0] = getIntent().getStringExtra("BBID");
        } else {
            bbIDs = new String[0];
            actionBar.setTitle("Select Baby to Backup");
        }


        // Retry shows the confirmation dialog again, with backupEmail already holding the last
        // confirmed or returned address.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEmailAndBackupData();
            }
        });

        checkEmailAndBackupData();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();

        switch (id) {
            // The up button enabled in onCreate behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    private boolean isValidEmail(String email) {

        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        final Pattern pattern;
        final Matcher matcher;

        // The pattern is compiled on every call, and matches() requires the whole string to fit,
        // not just a substring.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void checkEmailAndBackupData() {
        JSONObject data = null;
        try {
            // The address is read from the session's user info under mem_Email only when none is
            // held yet; if that key is missing, getString throws JSONException, the catch below
            // logs it, and no dialog is shown.
            if (backupEmail == null || backupEmail.isEmpty() || backupEmail.equals("")) {
                data = SessionCenter.getUserInfo(getApplicationContext().getApplicationContext());
                backupEmail = data.getString("mem_Email").toString();
            }

            String dialogTitle = getResources().getString(R.string.CustomDialog_backupTitle_confirmEmail);
            String editTextOrgHint = backupEmail;
            String editTextHint = "";
            String btnSaveText = getResources().getString(R.string.Btn_CONFIRM);
            String dialogContent = getResources().getString(R.string.CustomDialog_backupDesc_confirmEmail);
            boolean editTextFieldVisible = true;
            boolean needEmailVerification = true;

            // An address that is still empty after the lookup switches the dialog to the no-email
            // title and text, while keeping the input field.
            if (backupEmail == null || backupEmail.isEmpty() || backupEmail.equals("")) {
                dialogTitle = getResources().getString(R.string.CustomDialog_backupTitle_noEmail);
                dialogContent = getResources().getString(R.string.CustomDialog_backupDesc_noEmail);
            }

            // Passes the current address as editTextOrgHint together with the confirm button text;
            // the listener below receives whatever value is confirmed.
            final CustomEditDialog conf = new CustomEditDialog(this, editTextFieldVisible, dialogTitle, editTextOrgHint, editTextHint, dialogContent, btnSaveText, needEmailVerification);
            conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
                @Override
                public void onDialogConfirmClick(String value) {
                    // An invalid value leaves the dialog open and sets an error on its txtEditFlex
                    // field; a valid value is stored, closes the dialog and starts the backup.
                    if (!isValidEmail(value)) {
                        EditText emailEditText = (EditText) conf.findViewById(R.id.txtEditFlex);
                        emailEditText.setError(getApplicationContext().getResources().getString(R.string.Text_txtUsername1));
                    } else {
                        backupEmail = value;

                        conf.dismiss();
                        startBackup();
                    }
                }
            });
            conf.show();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }



private void startBackup()
{
    // Clears the previous run's count and hides the retry button and result text, so a retry
    // starts from the in-progress state.
    errorCount = 0;
    btnRetry.setVisibility(View.GONE);
    ly_messageBody.setVisibility(View.GONE);

    tv_messageHeader.setText(getApplicationContext().getResources().getString(R.string.Text_BackupInProgress));
    ly_backupSuccess.setVisibility(View.VISIBLE);

    // With an empty bbIDs no request is made and no callback runs, so the in-progress header stays
    // without a progress bar.
    if (bbIDs.length > 0) {
        progressBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < bbIDs.length; i++) {

            // The captured index lets each callback tell whether it belongs to the last ID.
            final int finalI = i;
            APICaller.App_Backup_PhotoLinkGet(getApplicationContext(),bbIDs[i], backupEmail, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable e, String response) {
                    // A transport failure counts as an error; onFinish still runs afterwards.
                    errorCount++;
                }

                @Override
                public void onSuccess(String response) {

                    try {
                        // The XML reply is converted to a JSON array, and only its first object is
                        // examined.
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        if (json_Response.length() > 0) {
                            try {
                                JSONObject node = json_Response.getJSONObject(0);
                                // A result that APICaller flags as an error is trimmed, shown and
                                // counted; any other first node counts as success and its Email
                                // replaces backupEmail, while an absent Email key throws and is
                                // only logged.
                                if (node.has("result") && APICaller.resultIsError(node.getString("result"))) {
                                    String err = APICaller.trimError(node.getString("result"));


                                    showAlert(getApplicationContext().getResources().getString(R.string.ShowAlertTitle_Error), err);
                                    errorCount++;
                                } else {
                                    //Success
                                    backupEmail = node.getString("Email");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // Only the callback for the last index sets the final UI. Success needs
                    // errorCount 0 and a non-null address; for example, one ID with an error
                    // result gives errorCount 1 and shows the failure alert and retry button.
                    if (finalI == bbIDs.length -1) { //Last baby
                        progressBar.setVisibility(View.GONE);
                        if (errorCount == 0 && backupEmail != null) {
                            String backupDesc1 = getApplicationContext().getResources().getString(R.string.Text_BackupDesc1);
                            // The #emailAddress# placeholder in the description string is replaced
                            // by the address, for example the Email returned by the server.
                            backupDesc1 = backupDesc1.replace("#emailAddress#", backupEmail);
                            ly_messageBody.setVisibility(View.VISIBLE);
                            tv_messageHeader.setText(getApplicationContext().getResources().getString(R.string.Text_BackupSuccessfully));
                            tv_desc1.setText(backupDesc1);
                            actionBar.setTitle(getResources().getString(R.string.title_activity_backup_data));
                        } else {
                            tv_messageHeader.setText(getApplicationContext().getResources().getString(R.string.Text_BackupFailed));
                            showAlert("Error", "Failed to backup, please try again!");
                            btnRetry.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}

}
