/*
 * Shows the about screen: onCreateView inflates the layout and onViewCreated fills its label and
 * body text views from string resources and turns on the options menu. Each time the fragment
 * resumes it invalidates the menu, so onCreateOptionsMenu runs again, empties the menu and sets
 * the action bar title to the app name. A static application context, shared by every instance, is
 * set by newInstance and refreshed in onAttach; LoadData reads session values through it to
 * request a member setting from the server, keeping the first returned row in dataNode.
 */
package com.brirovan.firstsmile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutUsFragment extends BaseFragment{
    /**
     * Static, so the most recent newInstance or onAttach call wins for every instance; it holds
     * the application context, not an activity.
     */
    private static android.content.Context c;
    View rootView;
    private TextView lblAboutUs, txtAboutUs;
    JSONObject dataNode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Refreshed on attach so c comes from the current host activity rather than the one passed
        // to newInstance.
        c = activity.getApplicationContext();
    }

    /**
     * Sets the shared context before the fragment is attached; onAttach replaces it once the
     * fragment joins an activity.
     */
    public static Fragment newInstance(Context parent_context) {
        AboutUsFragment myFragment = new AboutUsFragment();
        c = parent_context.getApplicationContext();
        return myFragment;
    }
    @Override
    public void onResume() {
        super.onResume();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes every item already in the menu, including ones from the activity,
        // so this screen shows no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setTitle(General.APPS_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            // Needed so the system calls onCreateOptionsMenu for this fragment; any exception in
            // this block is swallowed, leaving the views as the layout defines them.
            setHasOptionsMenu(true);
            getActivity().getActionBar();

            lblAboutUs=(TextView)rootView.findViewById(R.id.lblAboutUs);
            txtAboutUs=(TextView)rootView.findViewById(R.id.txtAboutUs);
            lblAboutUs.setText(getActivity().getResources().getString(R.string.Text_lblAboutUs));
            txtAboutUs.setText(getActivity().getResources().getString(R.string.Text_lblAboutUs));
        } catch (Exception ex) {
        }
    }

    private void LoadData(){
        String memid = SessionCenter.getMemID(c);
        String appkey = SessionCenter.getAppKey(c);
        String mac = SessionCenter.getMAC(c);
        String ip = SessionCenter.getPublicIP(c);
        String lang=SessionCenter.getLanguageCode(c);
        String pLat = "" + GPSCenter.getLatitude(getActivity());

        String pLong = "" + GPSCenter.getLongitude(c);

        // With no app key the request is skipped entirely and dataNode keeps its previous value.
        if (appkey.length() > 0) {
            APICaller.App_MemberSetting_ValueGet(General.GLBSET_NOTF, mac,
                    appkey, memid, lang, pLat, pLong, ip,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            // Progress is hidden on every outcome: failure, success and a parse
                            // exception.
                            Progress_Hide();
                            showAlert(
                                    getActivity().getResources().getString(
                                            R.string.ShowAlertTitle_Error),
                                    getActivity().getResources().getString(
                                            R.string.ShowAlert));
                        }

                        @Override
                        public void onSuccess(String response) {
                            Progress_Hide();
                            try {
                                JSONArray json_Response = APICaller
                                        .XMLtoJsonArray(response);
                                // Only the first row is kept; an empty result shows the generic
                                // error alert instead.
                                if (json_Response.length() > 0) {
                                    dataNode = json_Response.getJSONObject(0);

                                } else {
                                    showAlert(
                                            getActivity().getResources().getString(
                                                    R.string.ShowAlertTitle_Error),
                                            getActivity().getResources().getString(
                                                    R.string.ShowAlert));

                                }
                            } catch (Exception e) {
                                Log.d("test",e.toString());
                                Progress_Hide();
                            }
                        }
                    });

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item ids are handled here, so every selection goes to the superclass.
        switch (item.getItemId()) {


        }
        return super.onOptionsItemSelected(item);
    }

}
