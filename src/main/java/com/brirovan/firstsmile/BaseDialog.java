package com.brirovan.firstsmile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.brirovan.firstsmile.common.CustomAlert;

/**
 * Base Dialog to be used for customized Dialogs. If you are using a DialogFragment, use {@link BaseDialogFragment}
 */
public abstract class BaseDialog extends Dialog {


    private ProgressDialog mProgressDialog;
    /**
     * The owning activity. Progress dialogs and alerts attach to it, not to this dialog.
     */
    public Activity c;

    public BaseDialog(Activity a) {
        super(a);
        this.c = a;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the owning activity's application context because the SDK is set up per
        // application.
        FacebookSdk.sdkInitialize(this.c.getApplicationContext());
    }

    /**
     * Calling this method, shows the progress dialog once.
     */
    protected void Progress_Show(String msg) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                Progress_Hide();
            }

            if (mProgressDialog == null) {
                // Built on the activity, so it can show above this dialog.
                mProgressDialog = new ProgressDialog(c);
            }

            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

        } catch (Exception ex) {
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
                // Cleared so a later show creates a new dialog. Repeated hides do nothing.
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
            // The alert belongs to the activity and can stay after this dialog closes.
            CustomAlert alert = new CustomAlert(c, title, msg);
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
