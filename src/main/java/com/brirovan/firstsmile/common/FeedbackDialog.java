package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

/**
 * Dialog built from custom_editdialog. Each constructor fills only some fields, and a null field
 * leaves its view empty or hidden.
 */
public class FeedbackDialog extends Dialog  {

    public Activity c;   //activity
    public Dialog d;

    //global variable
    private EditText feedback;  //edittext for fill the content

    //title
    private TextView title;     //dialog title
    private TextView hint;      //hint message
    private TextView content;   //dialog body content

    //dialog body
    private String dialogTitle;     //value of title text
    private String dialogContent;   //value of content
    private String hintText;
    private String editTextHint;    //hint for edittext
    private Drawable dialogIcon;    //optional icon of the dialog
    private String btnCancelText;
    private String btnSaveText;

    //delare imageview
    private ImageView feedback_icon;

    protected OnDialogConfirmClickListener saveCallBack = null;
    private Button btnCancel;
    private Button BtnSubmit;
    private String EditHint;
    private String BtnName;

    /**
     *
     * @param Hint label of Text Box
     * @param Title name of feedback title
     * @param BtnCancelName name of cancel button
     * @param BtnSaveName  name of Save button
     */

    public FeedbackDialog(Activity activity, String Hint, String Title, String BtnCancelName, String BtnSaveName) {
        // The edit box is shown because a hint is given. The cancel and save texts fall back to
        // string resources when null or empty.
        super(activity);
        this.editTextHint = Hint;
        this.dialogTitle = Title;
        this.btnCancelText = BtnCancelName;
        this.btnSaveText = BtnSaveName;
        this.c = activity;


    }
    /**
     *
     * @param Title Name of TextView title
     * @param Content Content of box below Title
     * @param BtnSaveName  name of Save button
     */

    public FeedbackDialog(Activity activity, String Title, String Content, String BtnSaveName) {
        // No hint is given, so the edit box keeps its visibility from the layout.
        super(activity);
        this.dialogContent = Content;
        this.dialogTitle = Title ;
        this.btnSaveText = BtnSaveName;
        this.c = activity;


    }

    /**
     * Only Editbox, Title, Button
     * @param Hint
     * @param Title
     */
    public FeedbackDialog(Activity activity, String Hint, String Title) {
        super(activity);
        this.editTextHint = Hint;
        this.dialogTitle = Title;
        this.c = activity;


    }


    /**
     * Hint below the title, Edittext, Title, Buttons, Icon
     * @param HintBelowSubTitleMsg
     * @param EditHint
     * @param dialogSubTitle
     * @param BtnCancelName
     * @param btnSaveText
     * @param EditTextImageChg
     */
    public FeedbackDialog(Activity activity,String HintBelowSubTitleMsg, String EditHint, String dialogSubTitle, String BtnCancelName, String btnSaveText, Drawable EditTextImageChg) {
        // The only constructor that sets hintText and the icon.
        super(activity);
        this.hintText = HintBelowSubTitleMsg;
        this.editTextHint = EditHint;
        this.dialogTitle = dialogSubTitle;
        this.dialogIcon = EditTextImageChg;

        this.btnCancelText = BtnCancelName;
        this.btnSaveText = btnSaveText;
        this.c = activity;

    }

    /**
     * Contain Title, Text Box, Content, Button
     * @param Hint
     * @param Title
     * @param Content
     * @param BtnCancelName
     * @param BtnSaveName
     */
    public FeedbackDialog(Activity activity, String Hint, String Title, String Content, String BtnCancelName, String BtnSaveName) {
        super(activity);

        this.dialogContent = Content;
        this.editTextHint = Hint;
        this.dialogTitle = Title;
        this.btnCancelText = BtnCancelName;
        this.btnSaveText = BtnSaveName;

        this.c = activity;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_editdialog);

       //initialize the title
        title = (TextView) findViewById(R.id.Dialog_title);
        title.setText(dialogTitle);

        //initialize icon
        feedback_icon = (ImageView) findViewById(R.id.imageChg);
        // The icon is hidden by default and shown only when a drawable was passed in.
        feedback_icon.setVisibility(View.GONE);
        if(dialogIcon != null) {
            feedback_icon.setVisibility(View.VISIBLE);
            feedback_icon.setImageDrawable(dialogIcon);
        }


        //initialize the content
        content = (TextView) findViewById(R.id.Dialog_content);
        content.setText(dialogContent);

        feedback = (EditText) findViewById(R.id.txtEditFlex);
        // The edit box is made visible only when a hint exists; otherwise it keeps its visibility
        // from the layout.
        if(editTextHint != null) {
            feedback.setVisibility(View.VISIBLE);
            feedback.setHint(editTextHint);
        }


        hint = (TextView) findViewById(R.id.Msg);
        // Set even when null, which clears any text from the layout.
        hint.setText(hintText);
        if(hintText != null) {
            hint.setText(hintText);
        }


        //initialize button
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                dismiss();


            }
        });

        // Null or empty text falls back to the Btn_CANCEL resource, read through the owning
        // activity.
        if(btnCancelText != null && !btnCancelText.equals(""))
        {
            btnCancel.setText(btnCancelText);
        }
        else {
            btnCancel.setText(c.getResources().getString(R.string.Btn_CANCEL));
        }


        //Button Submit
        BtnSubmit = (Button) findViewById(R.id.btnFlex);
        BtnSubmit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit passes the entered text to the registered callback, then dismisses the dialog.
                if (saveCallBack != null) {
                    saveCallBack.onDialogConfirmClick(feedback.getText().toString());
                }
                dismiss();

            }
        });

        //Change Text of button
        if (btnSaveText != null && !btnSaveText.equals("")) {
            BtnSubmit.setText(btnSaveText);
        }
        else{
            BtnSubmit.setText(c.getResources().getString(R.string.Btn_Save));

        }

    }
    //callback for the confirm action with the entered text
    public interface OnDialogConfirmClickListener {
        void onDialogConfirmClick(String input);
    }


    /**
     * Named like the interface. It stores the callback and replaces any earlier one.
     */
    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener callback) {
        saveCallBack = callback;
    }


}
