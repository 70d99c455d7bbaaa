/*
 * A screen where the current member changes their password. onCreate binds the labels, text fields
 * and Save button, and wires the button to savePassword. savePassword reads the three fields,
 * checks them with CheckEntry, and only then sends one asynchronous request through APICaller,
 * along with session values and GPS coordinates. The reply is converted from XML to a JSON array:
 * an error result is shown in a dialog, and any other result closes the screen. A network failure
 * or a parsing exception hides the progress indicator and shows the same generic error dialog.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

    private Button btnSave;
    private TextView lblCurrentPassword, lblRetypePassword, lblNewPassword;
    private EditText txtCurrentPassword, txtRetypePassword, txtNewPassword;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The Up arrow arrives as android.R.id.home and is handled like Back. Every other item is
     * passed to the base class, and its answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);

        // --- Action Bar design ---
        final ActionBar ab = getActionBar();
        // This shows the Up arrow whose clicks reach onOptionsItemSelected as the home item.
        ab.setDisplayHomeAsUpEnabled(true); // Up button
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(getResources().getString(R.string.Text_txtChangePwd));

        btnSave = ((Button) findViewById(R.id.btnSave));

        lblCurrentPassword = ((TextView) findViewById(R.id.lblCurrentPassword));
        lblRetypePassword = ((TextView) findViewById(R.id.lblRetypePassword));
        lblNewPassword = ((TextView) findViewById(R.id.lblNewPassword));

        txtCurrentPassword = ((EditText) findViewById(R.id.txtCurrentPassword));
        txtRetypePassword = ((EditText) findViewById(R.id.txtRetypePassword));
        txtNewPassword = ((EditText) findViewById(R.id.txtNewPassword));

        // --- Initial Data ---
        lblCurrentPassword.setText(getResources().getString(R.string.Text_lblCurrentPassword));
        lblRetypePassword.setText(getResources().getString(R.string.Text_lblRetypePassword));
        lblNewPassword.setText(getResources().getString(R.string.Text_lblNewPassword));
        btnSave.setText(getResources().getString(R.string.Btn_Save));

        // --- CLICK ---
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so it stays until OK is pressed. OK only dismisses it and
     * leaves the activity open.
     */
    @Override
    protected void showAlert(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void savePassword() {
        String pIP = SessionCenter.getPublicIP(this);
        String pMac = SessionCenter.getMAC(this);
        String pLangCode = SessionCenter.getLanguageCode(this);
        // Concatenating with an empty string turns the numeric coordinates into the strings the
        // API call expects.
        String pLat = GPSCenter.getLatitude(this) + "";
        String pLong = GPSCenter.getLongitude(this) + "";
        String pAppKey = SessionCenter.getAppKey(this);
        String pByMemID = SessionCenter.getMemID(this);
        String pCurrentPassword = txtCurrentPassword.getText().toString();
        String pNewPassword = txtNewPassword.getText().toString();
        String pRetypePassword = txtRetypePassword.getText().toString();
        // When validation fails, no progress indicator is shown and no request is sent. The errors
        // appear on the fields themselves.
        if (CheckEntry(pCurrentPassword, pNewPassword, pRetypePassword)) {
            Progress_Show(getResources().getString(R.string.Loading));

            // Only the current and new passwords are sent, not the retyped one. The empty string
            // is passed as the fifth argument as it stands.
            APICaller.App_Member_PwdChange(pCurrentPassword, pNewPassword, pAppKey, pByMemID, "", pMac, pLangCode, pLat, pLong, pIP, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String responseString) {
                    try {
                        // The progress indicator is hidden before parsing, so it never stays on
                        // screen behind the dialog or after finish.
                        Progress_Hide();

                        JSONArray json_Response = APICaller.XMLtoJsonArray(responseString);
                        // An empty array does nothing: no dialog appears and the screen stays
                        // open.
                        if (json_Response.length() > 0) {
                            JSONObject jobj_Response = json_Response.getJSONObject(0);
                            String result = jobj_Response.getString("result");
                            // Only the first element's result field is checked. For an error,
                            // trimError supplies the text shown in the dialog.
                            if (APICaller.resultIsError(result)) {
                                String err = APICaller.trimError(result);
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                            } else {
                                // Any result that is not an error counts as success and closes
                                // this activity.
                                finish();
                            }
                        }

                    } catch (Exception e) {
                        // A missing result key or unparsable XML ends here with the generic error
                        // text, not a server message.
                        e.printStackTrace();
                        Progress_Hide();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }

                @Override
                public void onFailure(Throwable e, String responseString) {
                    Progress_Hide();
                    // String.valueOf logs the text "null" when there is no response body.
                    Log.d("test", String.valueOf(responseString));
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                            getResources().getString(R.string.ShowAlert));
                }
            });
        }
    }

    /**
     * Both checks always run, so both fields can show errors at once. For example, current "" with
     * new "abc" and retype "abd" marks both fields and returns false. Only equality is compared,
     * so an empty new password passes when the retype is also empty.
     */
    private Boolean CheckEntry(String pCurrentPassword, String pNewPassword, String pRetypePassword) {
        Boolean flag = true;
        if (pCurrentPassword.equals("")) {
            txtCurrentPassword.setError(getResources().getString(R.string.CheckEntry_txtCurrentPassword));
            flag = false;
        }
        if (!pNewPassword.equals(pRetypePassword)) {
            txtRetypePassword.setError(getResources().getString(R.string.CheckEntry_txtRetypePassword));
            flag = false;
        }


        return flag;
    }

}
