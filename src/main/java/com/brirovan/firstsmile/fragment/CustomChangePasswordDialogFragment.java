/*
 * Collects the current password and a new password typed twice, checks them, and passes them to a
 * save listener before closing. All views and both button handlers are set up in onCreateView,
 * which also shows the soft keyboard and removes the dialog title. Save checks in a fixed order:
 * any empty field, then a new password shorter than six characters, then a mismatch between new
 * and confirm, each showing its own CustomAlert and leaving the dialog open. Only when all checks
 * pass is the save listener called and the dialog dismissed.
 */
package com.brirovan.firstsmile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.CustomAlert;

public class CustomChangePasswordDialogFragment extends DialogFragment{

    private TextView lblTitle;
    private EditText currentPass , newPass, confirmPass;
    private Button btnSave;
    private Button btnCancel;
    private String resultTxt;

    public String title = "";
    public String txtHint = "";
    public String txtText = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.password_changer, container, false);
        // Both window calls go through getDialog(), so this fragment must be shown as a dialog;
        // when embedded as a plain fragment getDialog() returns null.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentPass = (EditText) view.findViewById(R.id.currentPass);
        currentPass.setHint(getActivity().getResources().getString(R.string.Hint_currentPass));
        newPass = (EditText) view.findViewById(R.id.newPass);
        newPass.setHint(getActivity().getResources().getString(R.string.Hint_newPass));
        confirmPass = (EditText) view.findViewById(R.id.confirmPass);
        confirmPass.setHint(getActivity().getResources().getString(R.string.Hint_confirmPass));
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnSave = (Button) view.findViewById(R.id.btnChange);

        btnSave.setText(getActivity().getResources().getString(R.string.Btn_Change));
        btnCancel.setText(getActivity().getResources().getString(R.string.Btn_CANCEL));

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
                String crPass = currentPass.getText().toString();
                String nePass = newPass.getText().toString();
                String coPass = confirmPass.getText().toString();

                // Only truly empty text fails here; a field holding just spaces passes this check.
                if(crPass.equals("") || nePass.equals("") || coPass.equals("")){
                    CustomAlert cdd = new CustomAlert(getActivity(), getActivity().getResources().getString(R.string.ShowAlertTitle_Error) , getActivity().getResources().getString(R.string.ShowAlert_Fill));
                    cdd.show();
                }else{
                    // length() counts the characters in the new-password field, so "abc12" (5) is
                    // rejected while "abc123" (6) passes.
                    if (newPass.length()< 6){
                        CustomAlert cdd = new CustomAlert(getActivity(), getActivity().getResources().getString(R.string.ShowAlertTitle_Error) , getActivity().getResources().getString(R.string.CheckEntry_InvalidPassword));
                        cdd.show();
                    }else{
                        if(nePass.equals(coPass)){
                            // The confirm text is passed as the new password, which equals nePass
                            // at this point. saveCallBack must be registered beforehand, since it
                            // is called directly.
                            saveCallBack.onDialogSaveClick(crPass, coPass);
                            dismiss1();
                        }else{
                            CustomAlert caa = new CustomAlert(getActivity(), getResources().getString(R.string.ShowAlertTitle_Error) , getActivity().getResources().getString(R.string.CustomAlert_PasswordNotMatched));
                            caa.show();
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Not a lifecycle callback; it runs only when called from outside, calls the base onDismiss
     * directly and reports resultTxt, which this class never assigns.
     */
    public void onSaveClick(DialogInterface dialog) {
        super.onDismiss(dialog);
        callback.onDialogDismiss(resultTxt);
    }

    private void dismiss1(){
        dismiss();
    }

    public interface OnDialogSaveClickListener {
        void onDialogSaveClick(String currentPassword, String confirmPassword);
    }

    protected OnDialogSaveClickListener saveCallBack = null;

    /**
     * Registers the listener invoked by a valid Save tap; call it before the dialog is shown.
     */
    public void OnDialogSaveClickListener(OnDialogSaveClickListener l) {
        saveCallBack = l;
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss(String result);
    }

    protected OnDialogDismissListener callback = null;

    /**
     * Registers the listener used only by onSaveClick.
     */
    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }

}
