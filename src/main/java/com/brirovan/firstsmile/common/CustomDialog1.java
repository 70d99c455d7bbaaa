/*
 * Shows a title-less message dialog from the show_invalid layout with a single OK button that
 * closes it.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.brirovan.firstsmile.R;

/**
 * Custom Dialog1 class for showing messages only.
 */
public class CustomDialog1 extends Dialog {
    public Activity c;
    public Dialog d;
    private Button btnOK;
    protected OnDialogConfirmClickListener saveCallBack = null;
    public interface OnDialogConfirmClickListener {
        public void onDialogConfirmClick(String result);
    }
    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener callback) {
        this.saveCallBack = callback;
    }
    /**
     * The activity is kept in c so that onCreate can read the OK label from its resources.
     */
    public CustomDialog1(Activity a) {
        super(a);
        this.c = a;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_invalid);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setText(c.getResources().getString(R.string.Btn_OK));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only dismisses the dialog.
                dismiss();

            }
        });
    }
}
