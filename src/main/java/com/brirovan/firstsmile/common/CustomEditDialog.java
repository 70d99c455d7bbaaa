/*
 * Builds a configurable title-less dialog that either collects one line of text or, with flag
 * false, shows a two-part message, plus an optional icon, hint line and cancel button. Each
 * constructor only stores its arguments, and every other field keeps its default; onCreate then
 * reads the fields to show, hide and fill the views in a fixed order. The save button passes the
 * field's text to the confirm listener and closes the dialog only for non-empty text when no email
 * verification is needed. A dismissal from a button or from outside goes through the override that
 * notifies the dismiss listener.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

public class CustomEditDialog extends Dialog{
    public Activity c;
    public Dialog d;
    private String hintText = "";
    private String dialogContent = "";
    /**
     * Placeholder for the empty input field; a non-empty value also makes the field visible and
     * asks for the soft keyboard.
     */
    private String editTextHint = "";
    /**
     * Text prefilled into the input field, with the cursor placed after it; an empty value means
     * no prefill.
     */
    private String editTextOrgHint = "";
    private String dialogTitle = "";
    private String resultTxt = "";
    private String BtnName = "";
    private String btnCancelText = "";
    private String btnSaveText = "";
    private String texting = "";
    private String dialogContent2;
    /**
     * When false, the input field is hidden and dialogContent2 is appended in bold below
     * dialogContent; defaults to true.
     */
    boolean flag = true;
    /**
     * When true, the save button never dismisses the dialog itself, which leaves closing to the
     * confirm listener.
     */
    boolean isEmailVerificationNeeded = false;
    /**
     * When false, the cancel button is made INVISIBLE and so keeps its space in the layout.
     */
    boolean showNegativeButton =true;
    private Button btnCancel;
    public EditText feedback;
    private TextView title;
    private ImageView feedback_icon;
    private TextView hint;
    private TextView content;
    private Button BtnSubmit;
    private Drawable dialogIcon;


    /* Callbacks for the confirm button and for dismissal.*/
    protected OnDialogConfirmClickListener saveCallBack = null;
    protected OnDialogDismissListener callback = null;

    // Dialog confirm click listener interface.
    public interface OnDialogConfirmClickListener {
        public void onDialogConfirmClick(String result);
    }

    public interface OnDialogDismissListener {
        public void onDialogDismiss(String result);
    }

    /**
     * Uses the input field's window token, so it needs onCreate to have run.
     */
    public void hideSoftKeyboard1() {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(feedback.getWindowToken(), 0);
    }

    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener callback) {
        this.saveCallBack = callback;
    }

    public CustomEditDialog(Activity a, String dialogTitle, String editHint) {
        super(a);
        this.dialogTitle = dialogTitle;
        this.editTextHint = editHint;
        this.editTextOrgHint = "";
        this.c = a;
    }
    public CustomEditDialog(Activity a,String dialogTitle,String dialogContent,String btnSaveText) {
        super(a);
        this.dialogContent = dialogContent;
        this.dialogTitle = dialogTitle;
        this.btnSaveText = btnSaveText;
        this.editTextOrgHint = "";
        this.c = a;
    }

    public CustomEditDialog(Activity a, String orgeditHint, String editHint, String dialogTitle,
                            String btncancelText, String btnsaveText) {
        super(a);
        this.editTextHint = editHint;
        this.editTextOrgHint = orgeditHint;
        this.dialogTitle = dialogTitle;
        this.btnCancelText = btncancelText;
        this.btnSaveText = btnsaveText;
        this.c = a;
    }

    public CustomEditDialog(Activity a,String orgeditHint, String editHint, String dialogTitle,
                            String dialogcontent, String btncancelText, String btnsaveText) {
        super(a);
        this.dialogContent = dialogcontent;
        this.editTextHint = editHint;
        this.editTextOrgHint = orgeditHint;
        this.dialogTitle = dialogTitle;
        this.btnCancelText = btncancelText;
        this.btnSaveText = btnsaveText;
        this.c = a;
    }

    public CustomEditDialog(Activity a,String hintBelow, String orgeditHint, String editHint, String dialogTitle,
                            String btncancelText, String btnsaveText, Drawable icon) {
        super(a);
        this.hintText = hintBelow;
        this.editTextOrgHint = orgeditHint;
        this.editTextHint = editHint;
        this.dialogTitle = dialogTitle;
        this.dialogIcon = icon;
        this.btnCancelText = btncancelText;
        this.btnSaveText = btnsaveText;
        this.texting = texting;
        this.c = a;
    }

    public CustomEditDialog(Activity a,String dialogTitle,String dialogcontent,String dialogcontent2, String btncancelText, String btnsaveText, boolean flag) {
        super(a);
        this.dialogContent = dialogcontent;
        this.dialogTitle = dialogTitle;
        this.dialogContent2 = dialogcontent2;
        this.btnSaveText = btnsaveText;
        this.btnCancelText = btncancelText;
        this.flag = flag;
        this.c = a;
    }
    public CustomEditDialog(Activity a,String dialogTitle,String dialogcontent,String dialogcontent2, String btncancelText, String btnsaveText, boolean flag, Drawable icon) {
        super(a);
        this.dialogContent = dialogcontent;
        this.dialogTitle = dialogTitle;
        this.dialogContent2 = dialogcontent2;
        this.btnSaveText = btnsaveText;
        this.btnCancelText = btncancelText;
        this.flag = flag;
        this.dialogIcon = icon;
        this.c = a;
    }
    public CustomEditDialog(Activity a,String dialogTitle,String dialogcontent,String dialogcontent2, String btncancelText, String btnsaveText, boolean flag, boolean showbtn) {
        super(a);
        this.dialogContent = dialogcontent;
        this.dialogTitle = dialogTitle;
        this.dialogContent2 = dialogcontent2;
        this.btnSaveText = btnsaveText;
        this.btnCancelText = btncancelText;
        this.flag = flag;
        this.showNegativeButton = showbtn;
        this.c = a;
    }

    /**
     * Here showEditField is stored into flag, so false selects the message-only layout.
     */
    public CustomEditDialog(Activity a, boolean showEditField, String dialogTitle, String editTextOrgHint, String editTextHint, String dialogContent, String btnSaveText, boolean isEmailVerificationNeeded) {
        super(a);

        this.dialogTitle = dialogTitle;
        this.editTextHint = editTextHint;
        this.editTextOrgHint = editTextOrgHint;
        this.dialogContent = dialogContent;
        this.c = a;
        this.btnSaveText = btnSaveText;
        this.flag = showEditField;
        this.isEmailVerificationNeeded = isEmailVerificationNeeded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.custom_editdialog );

        title = (TextView) findViewById(R.id.Dialog_title);
        title.setText(dialogTitle);

        feedback_icon = (ImageView) findViewById(R.id.imageChg);
        // The icon and the content start hidden and are shown only when a value was supplied.
        feedback_icon.setVisibility(View.GONE);
        if (dialogIcon != null){
            feedback_icon.setVisibility(View.VISIBLE);
            feedback_icon.setImageDrawable(dialogIcon);
        }

        content = (TextView) findViewById(R.id.Dialog_content);
        content.setVisibility(View.GONE);
        // dialogContent defaults to an empty string, so the content view is shown unless a
        // constructor passed null.
        if (dialogContent != null){
            content.setVisibility(View.VISIBLE);
            content.setText(dialogContent);
        }
        feedback = (EditText) findViewById(R.id.txtEditFlex);
        hint = (TextView) findViewById(R.id.Msg);

        if(!flag){
            // No input field: show the second content line in bold below the first
            feedback.setVisibility(View.GONE);
            String message = dialogContent + "\n" + dialogContent2;
            Spannable wordtoSpan = new SpannableString(message);
            // The spans start one past dialogContent to skip the newline; for example, content Hi
            // and content2 Bob give a six-character message, the spans cover positions 3 to 6, and
            // only Bob is coloured and bold.
            wordtoSpan.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.BlackMedium)), dialogContent.length() + 1, message.length(), 0);
            wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), dialogContent.length() + 1, message.length(), 0);
            content.setText(wordtoSpan);

        }


        // These steps run after the flag check, so a non-empty hint or prefill shows the input
        // field again even when flag is false.
        if (!"".equals(editTextHint)) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            feedback.setVisibility(View.VISIBLE);
            feedback.setHint(editTextHint);
        }

        if (editTextOrgHint != null && !editTextOrgHint.equals("")) {
            feedback.setVisibility(View.VISIBLE);
            feedback.setText(editTextOrgHint);
            feedback.setSelection(feedback.getText().length());
        }

        // hintText defaults to an empty string, so the hint line is made visible, possibly empty,
        // unless a constructor passed null.
        if(hintText != null) {
            hint.setText(hintText);
            hint.setVisibility(View.VISIBLE);
        }

        btnCancel = (Button) findViewById(R.id.btnCancel);
        if (showNegativeButton) {
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideSoftKeyboard1();
                    dismiss();

                }
            });
            // An empty btnCancelText falls back to the localized Cancel string; the save label
            // below follows the same rule with the Save string.
            if (!btnCancelText.equals("")){
                btnCancel.setText(btnCancelText);
            }
            else {
                btnCancel.setText(c.getResources().getString(R.string.Btn_CANCEL));
            }
        }
        else {
            btnCancel.setVisibility(View.INVISIBLE);
        }

        BtnSubmit = (Button) findViewById(R.id.btnFlex);
        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener is called without a null check, so it must be registered
                // before the user can tap save.
                resultTxt = feedback.getText().toString();
                saveCallBack.onDialogConfirmClick(resultTxt);
                // The listener runs first, and the dialog stays open for empty text or while email
                // verification is needed; for example, an empty field leaves it showing so the
                // user can try again.
                if(!resultTxt.equals("")  && !isEmailVerificationNeeded) {
                    hideSoftKeyboard1();
                    dismiss();
                }
            }
        });
        if(!btnSaveText.equals("")){
            BtnSubmit.setText(btnSaveText);
        }
        else {
            BtnSubmit.setText(c.getResources().getString(R.string.Btn_Save));
        }
    }


    @Override
    public void dismiss() {
        // The dismiss listener fires after the window closes and always receives an empty string.
        super.dismiss();

        if (callback !=null) {
            callback.onDialogDismiss("");
        }
    }

    /**
     * Uses GONE, unlike the INVISIBLE chosen through showNegativeButton; btnCancel is looked up in
     * onCreate, so call this only after the dialog has been shown.
     */
    public void hideNegativeButton() {
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * Registers the listener that the dismiss override calls.
     */
    public void setOnDialogDismissListener(OnDialogDismissListener callback) {
        this.callback = callback;
    }


}
