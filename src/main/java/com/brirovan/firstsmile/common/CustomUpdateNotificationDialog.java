/*
 * Shows a title-less dialog with a transparent window that displays a caller-supplied title and
 * description and offers close and update-now actions. The two texts are kept from construction
 * and put into the labels once the layout is inflated in onCreate. Each button first calls its
 * registered listener and then dismisses the dialog.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovan.firstsmile.BaseDialog;
import com.brirovan.firstsmile.R;

public class CustomUpdateNotificationDialog extends BaseDialog {

    RelativeLayout btn_close;
    TextView btn_update_now;
    TextView lblDescription2;
    TextView lblTitle;

    public interface OnDialogConfirmClickListener{
        void onDialogConfirmClick();
    }

    public interface OnDialogCloseClickListener{
        void onDialogCloseClick();
    }
    /**
     * Neither listener has a default. Both must be registered through the two setter methods below
     * before the user can tap the matching button, because each click handler calls its listener
     * directly.
     */
    protected OnDialogConfirmClickListener saveCallBack = null;
    protected OnDialogCloseClickListener closeCallBack = null;
    String title, description;
    Activity activity;

    /**
     * Both texts are applied only in onCreate.
     */
    public CustomUpdateNotificationDialog(Activity activity, String title, String description) {
        super(activity);
        this.title = title;
        this.description = description;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, which is the order Android
        // requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_version_update_dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btn_close = (RelativeLayout)findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                closeCallBack.onDialogCloseClick();
                dismiss();
            }
        });

        btn_update_now = (TextView)findViewById(R.id.btn_update_now);
        btn_update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCallBack.onDialogConfirmClick();
                dismiss();
            }
        });

        lblTitle = (TextView)findViewById(R.id.lblTitle);
        lblTitle.setText(title);

        lblDescription2 = (TextView)findViewById(R.id.lblDescription2);
        lblDescription2.setText(description);

    }

    /**
     * Stores the listener that the update-now button calls. A later call replaces the earlier
     * listener.
     */
    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener listener){
        this.saveCallBack = listener;
    }

    public void OnDialogCloseClickListener(OnDialogCloseClickListener listener){
        this.closeCallBack = listener;
    }
}
