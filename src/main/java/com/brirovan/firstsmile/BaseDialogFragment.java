package com.brirovan.firstsmile;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;

import com.brirovan.firstsmile.common.CustomAlert;

/**
 * Base DialogFragment to be used for customized Dialogs. If you are using a Dialog, use {@link BaseDialog}
 */



public abstract class BaseDialogFragment extends DialogFragment {

    private ProgressDialog mProgressDialog;

    /**
     * Calling this method, shows the progress dialog once.
     */
    protected void Progress_Show(String msg) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                Progress_Hide();
            }

            if (mProgressDialog == null) {
                // getActivity() is null while the fragment is detached. Any exception that follows
                // is caught and logged below.
                mProgressDialog = new ProgressDialog(getActivity());
            }

            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes it. Only Progress_Hide does.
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
                // Cleared so the next show builds a fresh dialog. Repeated hides do nothing.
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
            // Needs the fragment to be attached. Otherwise the failure is only logged.
            CustomAlert alert = new CustomAlert(getActivity(), title, msg);
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
