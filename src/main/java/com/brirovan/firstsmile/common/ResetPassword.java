package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.brirovan.firstsmile.R;

/**
 * Asks for an email address, checks it on the device, then dismisses.
 */
public class ResetPassword extends Dialog  {

    public Activity c;  //activity
    public Dialog d;


    //for global variable
    private String msg;

    private EditText email;       //email field


    private Button btnConfirm;
    private Button btnCancel;


    protected OnDialogConfirmClickListener saveCallBack = null;


    public ResetPassword(final Activity a) {
        super(a);

        this.c = a;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reset_password);


        //initialize btnCancel
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setText(c.getResources().getString(R.string.Btn_CANCEL));
        btnCancel.setOnClickListener(new View.OnClickListener() {                         //if cancel button clicked, dismiss the dialog
                                         @Override
                                         public void onClick(View v) {
                                             dismiss();
                                         }
                                     }
        );


        email = (EditText) findViewById(R.id.txtEmailAddress1);

        //rather then using button also can use textview with this attribute underline
        btnConfirm = (Button) findViewById(R.id.btnReset);
        // Hardcoded text, unlike the cancel text, which comes from a resource.
        btnConfirm.setText("Confirm");
        // The OR keeps the existing paint flags while adding underline.
        btnConfirm.setPaintFlags(btnConfirm.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The text is not trimmed, so spaces pass the empty check and reach the format
                // check.
                String validation = email.getText().toString();

                if(validation.equals("")) {

                    // Setting an error keeps the dialog open.
                    email.setError("Email is Required");


                }else{

                    //function to check the email whether it is valid email
                    if(!General.isValidEmail(validation)){

                        email.setError("Email is not in correct format");


                    }else
                    {
                        //if pass all validation , pass the email to the callback and dismiss dialog
                        if (saveCallBack != null) {
                            saveCallBack.onDialogConfirmClick(validation);
                        }
                        dismiss();

                    }

                }

            }
        });

    }


    /**
     * Replaces any earlier callback.
     */
    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener callback) {
        saveCallBack = callback;
    }
    //callback for the confirm action with the entered text
    public interface OnDialogConfirmClickListener {
        void onDialogConfirmClick(String input);
    }

}
