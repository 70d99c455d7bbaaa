/*
 * Shows a confirmation dialog with no title bar, built from the custom_confirm layout, with cancel
 * and confirm buttons. The message is rendered as HTML. The confirm label is either the caller's
 * text or the default string resource. Confirm calls the listener set through
 * OnDialogConfirmClickListener with an empty string and then closes; cancel only closes.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

public class CustomConfirm extends Dialog {
    public Activity c;
    public Dialog d;
    private Button btnCancel;
    private Button btnConfirm;
    private TextView confirmmsg;
    private String msg;
    private String btnConfirmTitle;

    public interface OnDialogConfirmClickListener {
        void onDialogConfirmClick(String item);
    }

    protected OnDialogConfirmClickListener saveCallBack = null;

    public CustomConfirm(Activity a, String message) {
        super(a);
        msg = message;
        c = a;
        // An empty title selects the default confirm label in onCreate.
        btnConfirmTitle = "";
    }
    public CustomConfirm(Activity a, String message, String btnConfirmTitle) {
        super(a);
        msg = message;
        c = a;
        // A null title makes the equals check in onCreate throw, so pass an empty string to get
        // the default label.
        this.btnConfirmTitle = btnConfirmTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_confirm);

        confirmmsg = (TextView) findViewById(R.id.confirmmsg);
        // The message is decoded from HTML once, so markup in it shows as formatting.
        confirmmsg.setText(Html.fromHtml(msg));
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setText(c.getResources().getString(R.string.Btn_CANCEL));
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        if (btnConfirmTitle.equals("")) {
            btnConfirm.setText(c.getResources().getString(R.string.Btn_CONFIRM));
        }else {
            btnConfirm.setText(btnConfirmTitle);
        }
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (saveCallBack!= null){
                    saveCallBack.onDialogConfirmClick("");
                }
                // Dismisses whether or not a listener is set.
                dismiss();
            }
        });

    }
    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener callback){
        this.saveCallBack = callback;
    }
}
