/*
 * Shows a title-less dialog listing countries fetched from the server and reports the chosen name
 * and id to a registered listener when it closes. onViewCreated finds the list and starts an
 * asynchronous request through APICaller. On success the XML response is turned into a JSONArray
 * by APICaller.XMLtoJsonArray and wrapped in the inner ListAdapter, which both draws the rows and
 * handles taps. A tap copies the row's country_name and country_id into fields and dismisses, and
 * onDismiss then hands those fields to the callback. setOnDialogDismissListener must be called
 * before the dialog can close, because onDismiss invokes the callback directly.
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCountryDialogFragment extends DialogFragment{

    ListView selectionList;
    public String photoID = "0";
    private ListAdapter listAdapter;
    /**
     * These stay empty unless a row is tapped, so closing the dialog any other way reports two
     * empty strings.
     */
    private String countryName = "";
    private String countryId = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choose_country_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure here, such as a missing list view, is swallowed, and the dialog stays empty
        // with no request sent.
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectionList = (ListView) view.findViewById(R.id.listCountry);
            LoadCountryData();
        }
        catch (Exception ex){
        }
    }

    private void LoadCountryData(){

        try{
            // The request is asynchronous, so the handler methods run later and may run after the
            // dialog has closed.
            APICaller.App_Country_ListGet(new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {
                    // isAdded guards against a detached fragment, where getActivity() returns null
                    // and no alert could be built.
                    if (isAdded() && !getActivity().isFinishing()) {
                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                    }
                }

                @Override
                public void onSuccess(String response) {
                    try{
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        // An empty array leaves the list without an adapter, so the dialog shows
                        // no rows and no error.
                        if (json_Response.length() > 0) {
                            listAdapter = new ListAdapter(getActivity(), json_Response);
                            selectionList.setAdapter(listAdapter);
                            // The adapter is also the click listener, so a tapped position maps
                            // straight back to the JSON object at that index.
                            selectionList.setOnItemClickListener(listAdapter);
                        }
                    }
                    catch (Exception ex){
                        // A parse failure or a missing list ends here with the generic error
                        // alert.
                        ex.printStackTrace();
                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        }
        catch (Exception ex){
            // Only errors raised while starting the request reach this block; errors inside the
            // later callbacks are handled there.
            ex.printStackTrace();
            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, whether from a row tap, back press or outside touch, so the
        // listener gets the last selection or two empty strings.
        callback.onDialogDismiss(countryName, countryId);
    }

    private void dismiss1(){
        dismiss();
    }

    /**
     * Builds a non-cancelable alert on the host activity whose only way out is the OK button,
     * which just closes the alert. Failures while building, such as having no activity, are
     * printed and ignored.
     */
    protected void showAlert(String title, String msg) {
        try{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // SelectionItems Adapter
    private final class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final Context context;
        /**
         * Each element is expected to be an object carrying country_name and country_id strings.
         */
        public JSONArray data;

        /**
         * Caches the row's TextView in the row's tag so recycled rows skip the findViewById
         * lookup.
         */
        class ViewHolder {
            public TextView lblContent;
        }
        public ListAdapter(Context context, JSONArray values)
        {
            super();
            this.context = context;
            this.data = values;
        }
        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the element at position is not a JSON object; callers then fail on
            // the null inside their own try blocks.
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so selection relies only on position.
            return 0;
        }

        @Override
        public View getView(int position,  View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A null tag marks the blank fallback view made in the catch below, which has no
            // TextView to reuse.
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_simpletext,parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblContent = (TextView) rowView.findViewById(R.id.lblContent);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            try{
                JSONObject node = (JSONObject) getItem(position);
                holder.lblContent.setText(node.getString("country_name"));
            }
            catch (Exception ex){
                // A row without country_name becomes a blank view with no tag. If that view is
                // recycled, a fresh row is inflated in its place.
                rowView = new View(context);
            }

            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try{
                // Example: tapping position 2 reads the third object; if it lacks country_id,
                // getString throws, an error alert shows, and the dialog stays open with the
                // fields unchanged.
                JSONObject node = (JSONObject) getItem(position);
                String selectedName = node.getString("country_name");
                String selectedId = node.getString("country_id");
                countryName = selectedName;
                countryId = selectedId;
                dismiss1();
            }
            catch (Exception ex){
                ex.printStackTrace();
                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
            }
        }
    }

    /**
     * Called once per dismissal; both strings are empty when nothing was picked.
     */
    public interface OnDialogDismissListener {
        void onDialogDismiss(String countryName, String countryId);
    }

    protected OnDialogDismissListener callback = null;

    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }
}
