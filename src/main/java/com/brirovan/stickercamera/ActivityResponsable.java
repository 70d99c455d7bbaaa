/*
 * Declares the user feedback an activity offers to other code: toast messages, a progress dialog
 * that is shown and later dismissed, and two-button alert dialogs.
 */
package com.brirovan.stickercamera;

import android.content.DialogInterface;

public interface ActivityResponsable {

    void toast(final String message, final int length);

    void showProgressDialog(String message);

    /**
     * Lets the caller allow cancelling and learn of it through the listener.
     */
    void showProgressDialog(String message, boolean cancellable, DialogInterface.OnCancelListener onCancelListener);

    void dismissProgressDialog();

    void alert(String title, final String message, String button_ok, final DialogInterface.OnClickListener ok_listener, String button_cancel, final DialogInterface.OnClickListener cancel_listener);

    /**
     * Same as the six-argument alert plus a cancellable flag, boxed so it may be null.
     */
    void alert(String title, final String message, String button_ok, final DialogInterface.OnClickListener ok_listener, String button_cancel, final DialogInterface.OnClickListener cancel_listener, Boolean cancellable);
}
