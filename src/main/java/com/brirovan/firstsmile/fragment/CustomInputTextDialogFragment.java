/*
 * Shows a title-less dialog with a bold title and one text field prefilled from the public fields,
 * and hands the entered text to a save listener. Callers set title and txtText before the view is
 * created, since onViewCreated reads them once. Cancel just closes the dialog; Save closes it,
 * reads the field and calls the save listener. Any exception during setup is swallowed, which can
 * leave the buttons without handlers.
 */
package com.brirovan.firstsmile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

public class CustomInputTextDialogFragment extends DialogFragment{

    private TextView lblTitle;
    private EditText txtEnterText;
    private Button btnSave;
    private Button btnCancel;
    private String resultTxt;

    /**
     * Read only in onViewCreated; changing them after the view exists does not update the shown
     * dialog.
     */
    public String title = "";
    public String txtHint = "";
    public String txtText = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_custom_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            txtEnterText = (EditText) view.findViewById(R.id.txtEnterText);
            txtEnterText.setText(txtText);
            lblTitle = (TextView) view.findViewById(R.id.lblTitle);
            // The title is wrapped in a b tag and parsed as HTML, so markup characters inside
            // title are interpreted rather than shown literally.
            lblTitle.setText(Html.fromHtml("<b>" + title + "</b>"));
            btnCancel = (Button) view.findViewById(R.id.btnCancel);
            btnSave = (Button) view.findViewById(R.id.btnSave);

            btnSave.setText(getActivity().getResources().getString(R.string.Btn_Save));
            btnCancel.setText(getActivity().getResources().getString(R.string.Cancel_small));

                txtEnterText.clearFocus();
            // For a non-empty prefill the cursor moves to the end, e.g. "Hello" puts it at index
            // 5.
            if (!txtText.isEmpty()) {
                txtEnterText.setText(txtText);
                txtEnterText.setSelection(txtText.length());
            }

            // Cancel Click
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss1();
                }
            });

            // Save Click
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read after dismiss is requested; saveCallBack must already be
                    // registered, as it is invoked without a check.
                    dismiss1();
                    resultTxt = txtEnterText.getText().toString();
                    saveCallBack.onDialogSaveClick(resultTxt);
                }
            });


        }
        catch (Exception ex){
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Runs only when called from outside; it needs onViewCreated to have found txtEnterText and a
     * dismiss listener to be set.
     */
    public void onSaveClick(DialogInterface dialog) {
        super.onDismiss(dialog);
        resultTxt = txtEnterText.getText().toString();
        callback.onDialogDismiss(resultTxt);
    }

    private void dismiss1(){
        dismiss();
    }

    public interface OnDialogSaveClickListener {
        void onDialogSaveClick(String txt);
    }

    protected OnDialogSaveClickListener saveCallBack = null;

    public void OnDialogSaveClickListener(OnDialogSaveClickListener l) {
        saveCallBack = l;
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss(String result);
    }

    protected OnDialogDismissListener callback = null;

    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }

}
