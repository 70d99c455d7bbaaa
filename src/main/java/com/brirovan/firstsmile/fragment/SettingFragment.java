/*
 * Shows a settings screen with a global notification switch and a change-password row, and keeps
 * the switch in step with a per-member setting on the server. When the view is created, the
 * fragment wires up the widgets, shows a progress indicator and calls LoadData, which fetches the
 * current value using session and GPS data. The reply sets the switch and clears the initial flag,
 * so later user toggles go through saveNotification, which posts the new value back. The static
 * context field is shared by every instance and is used for session lookups, the password Intent
 * and the save Toast.
 */
package com.brirovan.firstsmile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.ChangePwdActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {
    /**
     * Static, so one value is shared by all instances; whichever of newInstance or onAttach ran
     * last decides it.
     */
    private static Context context;
    private TextView txtNotfDesc;
    private TextView lblPersonalSettings;
    private TextView lblGeneralSettings;
    private TextView txtChangePwd;
    private TextView lblChangePwdDesc;
    private Switch  swGlbNotf;
    private LinearLayout linearlayoutChangePwd;
    /**
     * Holds "1" when the switch is on and "0" when off, recomputed in saveNotification just before
     * each request.
     */
    private String NotfIndi = "0";
    /**
     * Stays true until LoadData gets at least one row back; while it is true, switch changes are
     * ignored. If the load fails or returns no rows it remains true, so toggles send nothing.
     */
    private boolean initial = true;
    /**
     * First row of the load reply, kept after its SetValue has been read.
     */
    JSONObject dataNode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces any context passed to newInstance with the attaching activity.
        context = activity;
    }

    /**
     * Sets no arguments bundle; the only state passed in is the static context.
     */
    public static SettingFragment newInstance(Context temp_context) {
        SettingFragment myFragment = new SettingFragment();
        context = temp_context;

        return myFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Clearing first drops items already contributed by the activity or earlier fragments, so
        // this screen shows only the title.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setTitle(General.APPS_NAME);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forces onCreateOptionsMenu to run again, so the title is restored when returning from
        // another screen such as ChangePwdActivity.
        getActivity().invalidateOptionsMenu();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Any exception in setup is caught and dropped; the steps after the failing one, including
        // the data load, do not run.
        try {

            setHasOptionsMenu(true);
            getActivity().getActionBar();

            //init UI
            txtNotfDesc = (TextView) view.findViewById(R.id.txtNotfDesc);
            swGlbNotf = (Switch) view.findViewById(R.id.swGlbNotf);
            lblPersonalSettings = (TextView) view.findViewById(R.id.lblPersonalSettings);
            lblGeneralSettings  = (TextView) view.findViewById(R.id.lblGeneralSettings);
            txtChangePwd = (TextView) view.findViewById(R.id.txtChangePwd);
            lblChangePwdDesc = (TextView) view.findViewById(R.id.lblChangePwdDesc);

            //setUI according to Xml
            swGlbNotf.setText(getActivity().getResources().getString(R.string.Text_swGlbNotf));
            txtNotfDesc.setText(getActivity().getResources().getString(R.string.Text_txtNotfDesc));

            txtChangePwd.setText(getActivity().getResources().getString(R.string.Text_txtChangePwd));
            lblChangePwdDesc.setText(getActivity().getResources().getString(R.string.Text_lblChangePwdDesc));
            linearlayoutChangePwd = (LinearLayout) view.findViewById(R.id.linearlayoutChangePwd);

            lblPersonalSettings.setText(getActivity().getResources().getString(R.string.Text_lblPersonalSettings));
            lblGeneralSettings.setText(getActivity().getResources().getString(R.string.Text_lblGeneralSettings));
            swGlbNotf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // LoadData calls setChecked while initial is still true, which fires this
                    // listener; the guard stops that programmatic change from being saved back.
                    if(initial) return;
                    saveNotification();

                }
            });
            //setOnclick listener
            linearlayoutChangePwd.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Intent intent = new Intent(context, ChangePwdActivity.class);
                    startActivity(intent);
                }
            });

        // The progress indicator is hidden in LoadData's response callbacks.
        Progress_Show(getActivity().getResources().getString(R.string.Loading));
        LoadData();
        }
        catch (Exception ex) {

        }
    }

    /**
     * Reads member id, app key, MAC, IP and language from the session. It turns the GPS latitude
     * and longitude into strings by appending "", then requests the GLBSET_NOTF setting.
     */
    private void LoadData(){

        String memid = SessionCenter.getMemID(context);
        String appkey = SessionCenter.getAppKey(context);
        String mac = SessionCenter.getMAC(context);
        String ip = SessionCenter.getPublicIP(context);
        String lang = SessionCenter.getLanguageCode(context);

        String pLat = GPSCenter.getLatitude(getActivity()) + "";
        String pLong = GPSCenter.getLongitude(getActivity()) + "";

        // With an empty app key no request is made, so the switch keeps its layout default.
        if (appkey.length() > 0) {

            APICaller.App_MemberSetting_ValueGet(General.GLBSET_NOTF, mac, appkey, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {
                    Progress_Hide();
                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),
                            getActivity().getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String response) {

                    Progress_Hide();
                    try {
                        // parse xml and read the notification setting
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        // Only the first row is used. For example, SetValue "1" checks the switch,
                        // while "0" or any other value unchecks it.
                        if(json_Response.length() > 0){
                            dataNode = json_Response.getJSONObject(0);
                            if (dataNode.getString("SetValue").equals("1"))
                                swGlbNotf.setChecked(true);
                            else
                                swGlbNotf.setChecked(false);

                            // Cleared only after setChecked, so the load's own change is not sent
                            // as a save.
                            initial = false;
                        } else {
                            // An empty array leaves initial true and shows the generic error
                            // alert.
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),
                                    getResources().getString(R.string.ShowAlert));
                        }
                    } catch (Exception e) {
                        // A parse failure hides the progress indicator but shows no alert.
                        Progress_Hide();
                    }

                }

            });
        }


    }

    /**
     * Called only from the switch listener once initial is false. It reads the switch state at
     * call time and sends that value with the same session and GPS fields LoadData uses.
     */
    private void saveNotification(){

        //get session

        String pIP = SessionCenter.getPublicIP(context);
        String pMac = SessionCenter.getMAC(context);
        String pLangCode = SessionCenter.getLanguageCode(context);
        String pLat = GPSCenter.getLatitude(getActivity()) + "";
        String pLong = GPSCenter.getLongitude(getActivity()) + "";
        String pAppKey =  SessionCenter.getAppKey(context);
        String pByMemID = SessionCenter.getMemID(context);

        if(swGlbNotf.isChecked()){
            NotfIndi = "1";
        }else{
            NotfIndi = "0";
        }

        // The progress indicator is shown only when a request is actually sent, so both callbacks
        // can hide it.
        if (pAppKey.length()>0){

            Progress_Show(getResources().getString(R.string.Loading));

            APICaller.App_MemberSetting_ValueSet(General.GLBSET_NOTF, NotfIndi, pMac, pAppKey, pByMemID, pLangCode,
                    pLat, pLong, pIP, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String errorResponse) {
                            Progress_Hide();
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),
                                    getResources().getString(R.string.ShowAlert));
                        }

                        @Override
                        public void onSuccess(String response) {

                            try {
                                Progress_Hide();

                                JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                                if(json_Response.length()>0){
                                    // The server reports its outcome in the "result" field of the
                                    // first row. resultIsError decides whether it is an error, and
                                    // trimError produces the text shown in the alert.
                                    String result = json_Response.getJSONObject(0).getString("result");
                                    if(APICaller.resultIsError(result)){
                                        String err = APICaller.trimError(result);
                                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                                    }else{
                                       // Success is confirmed only by a short Toast; the switch
                                       // already shows the saved value.
                                       Toast.makeText(context, getActivity().getResources().getString(R.string.toast_Save), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                // Any parsing error hides the progress indicator and shows the
                                // generic error alert. The switch keeps its new position even
                                // though nothing was confirmed.
                                Progress_Hide();
                                e.printStackTrace();
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),
                                    getActivity().getResources().getString(R.string.ShowAlert));
                            }
                        }
                    });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is left to the base class handling.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }
}
