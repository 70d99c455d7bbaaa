package com.brirovan.firstsmile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.FSContextWrapper;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.Locale;

/**
 * Base for plain activities: Facebook SDK setup, language choice and a shared progress dialog and
 * alert.
 */
public abstract class BaseActivity extends FragmentActivity {


    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass's own onCreate body, provided the subclass calls super first, as
        // the ones here do.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // A manual choice is stored as a string flag. Only "1", in any case, counts as set.
        if (SessionCenter.isLanguageEditedManually(newBase).equalsIgnoreCase("1")) {
            String language = SessionCenter.getLanguageCode(newBase);
            // The stored code must hold a hyphen, e.g. "zh-TW" gives Locale("zh", "TW"). A code
            // without one throws here.
            Locale locale = new Locale(language.split("-")[0], language.split("-")[1]);
            super.attachBaseContext(FSContextWrapper.wrap(newBase, locale));
        } else {
            // Any Chinese device language opens the app in zh-TW
            if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
                Locale locale = new Locale("zh", "TW");
                super.attachBaseContext(FSContextWrapper.wrap(newBase, locale));
            } else {
                // Follow the default value, if user didn't set it at the beginning.
                super.attachBaseContext(newBase);
            }
        }
    }

    /**
     * Calling this method, shows the progress dialog once.
     */
    protected void Progress_Show(String msg) {
        try {
            // Hiding nulls the field, so a dialog that is already showing is replaced by a new
            // one, not reused.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                Progress_Hide();
            }

            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
            }

            mProgressDialog.setMessage(msg);
            // Neither back nor an outside touch closes it. Only Progress_Hide does.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

        } catch (Exception ex) {
            // A failed show is logged and the caller goes on with no dialog.
            ex.printStackTrace();
        }
    }

    /**
     * Calling this method, hides the progress dialog once. Ensure "Progress_Show()" has been called at first.
     */
    protected void Progress_Hide() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                // Cleared so the next Progress_Show builds a fresh dialog. A second hide does
                // nothing.
                mProgressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calling this method, displays an Alert message to client. Customize the title and message in String.
     */
    protected void showAlert(String title, String msg) {
        try {
            CustomAlert alert = new CustomAlert(this, title, msg);

            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
