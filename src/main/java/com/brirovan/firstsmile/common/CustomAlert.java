/*
 * Shows a message dialog with no title bar, built from the custom_alert layout, with an OK button.
 * The constructors store the title and the message decoded to plain text. The five-argument form
 * also stores custom button labels and makes the cancel button visible. onCreate binds all of this
 * to the views. A callback set through OnOkAlertClickListener runs when OK is pressed, just before
 * the dialog closes.
 */
package com.brirovan.firstsmile.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

public class CustomAlert extends Dialog {
    public Context c;
    public Dialog d;
    private Button btnNegative;
    private Button btnPositive;
    private TextView title;
    private TextView alertMsg;
    private String msg;
    private String alertTitle;
    private String txtPositive = "";
    private String txtNegative = "";

    private boolean showNegative = false;

    public interface OkAlertClickListener {
        void OnOkAlertClick();
    }

    /**
     * Read at click time, so it can be set any time before OK is pressed. If it is null, OK just
     * closes the dialog.
     */
    protected OkAlertClickListener okCallBack = null;

    public CustomAlert(Context c, String title, String message) {
        super(c);
        // The message is decoded from HTML twice, so escaped markup ends up as plain text. For
        // example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and then "Hi".
        msg = Html.fromHtml(Html.fromHtml(message).toString()).toString();
        alertTitle = title;
        this.c = c;
    }
    /**
     * Uses the same message decoding as the three-argument constructor. Null or empty labels leave
     * the OK string resource and the layout's cancel text in place.
     */
    public CustomAlert(Context c, String title, String message, String txtPositive, String txtNegative) {
        super(c);
        msg = Html.fromHtml(Html.fromHtml(message).toString()).toString();
        alertTitle = title;
        this.c = c;
        this.txtNegative = txtNegative;
        this.txtPositive = txtPositive;
        this.showNegative = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_alert);

        alertMsg = (TextView) findViewById(R.id.alertMsg);

        alertMsg.setText(msg);
        title = (TextView) findViewById(R.id.title);
        title.setText(alertTitle);
        btnPositive = (Button) findViewById(R.id.btnOk);
        btnPositive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (okCallBack!= null){
                    okCallBack.OnOkAlertClick();
                    dismiss();
                }else{
                    dismiss();
                }
            }
        });
        // Default label, replaced below when a custom positive text was given.
        btnPositive.setText(c.getResources().getString(R.string.Btn_OK));


        btnNegative = (Button) findViewById(R.id.btnCancel);
        if (txtPositive != null && txtPositive.length() > 0) {
            btnPositive.setText(txtPositive);
        }
        if (txtNegative != null && txtNegative.length() > 0) {
            btnNegative.setText(txtNegative);
        }
        // Cancel only closes the dialog and never calls the OK callback.
        if (showNegative){
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
        }
    }

    public void OnOkAlertClickListener(OkAlertClickListener callback){
        this.okCallBack = callback;
    }

}
