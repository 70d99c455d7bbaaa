/*
 * Shows a titleless dialog listing two choices, creating a new baby or connecting to an existing
 * one, built from string resources in that order. Tapping the first row starts BabyAddActivity;
 * the click listener acts on no other position. A dismiss listener can be stored through
 * setOnDialogDismissListener, and showAlert builds a non-cancelable alert with an OK button. The
 * inner adapter renders a JSONArray of objects as text rows showing each object's "SetValue".
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovan.firstsmile.BabyAddActivity;
import com.brirovan.firstsmile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBabyDialogFragment extends DialogFragment {

    public String photoID = "0";
    ListView selectionList;
    private ReportTypeListAdapter reportTypeListAdapter;
    /**
     * Null until setOnDialogDismissListener is called.
     */
    protected OnDialogDismissListener callback = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.report_issue_dialog, container,
                false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // requestWindowFeature only takes effect before the dialog gets its content;
            // DialogFragment sets that content after onViewCreated, so this call is in time. Any
            // exception in this block is swallowed and the list stays empty.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
            selectionList = (ListView) view.findViewById(R.id.listReport);
            // List positions follow this array order: 0 is the new-baby choice and 1 the connect
            // choice, which selectionListener relies on.
            String[] stringArray = {
                    getActivity().getResources().getString(
                            R.string.create_new_baby),
                    getActivity().getResources().getString(
                            R.string.connect_to_exist_baby)};
            // Uses the same row layout and text view id as the inner adapter, so both render rows
            // alike.
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_simpletext, R.id.lblContent, stringArray);
            selectionList.setAdapter(modeAdapter);
            selectionList.setOnItemClickListener(selectionListener);
        } catch (Exception ex) {
        }
    }

    AdapterView.OnItemClickListener selectionListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
            // Only position 0 starts an activity, and this handler does not dismiss the dialog.
            if (pos == 0) {
                Intent newIntent = new Intent(getActivity(), com.brirovan.firstsmile.BabyAddActivity.class);
                startActivity(newIntent);
            }

        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void dismiss1() {
        dismiss();

    }

    /**
     * setCancelable(false) means back or an outside tap won't close the alert; only OK does. If
     * the fragment has no activity, getActivity() is null and the resulting exception is printed
     * instead of an alert being shown.
     */
    protected void showAlert(final String aTitle, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());
            alertDialogBuilder.setTitle(aTitle);
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(
                            getActivity().getResources().getString(
                                    R.string.Btn_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            });

            alertDialogBuilder.create().show();
        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss(boolean dismissed, int reason);
    }

    /**
     * Adapts a JSONArray whose entries are objects with a "SetValue" string; data must not be
     * null, since getCount reads its length.
     */
    private final class ReportTypeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final Context context;
        public JSONArray data;

        public ReportTypeListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // getJSONObject throws for an index with no value or a non-object entry; that is
            // swallowed and null is returned, which getView then handles through its fallback.
            JSONObject object = null;
            try {

                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row
            // is inflated and tagged.
            if (view == null || view.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_simpletext, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblContent = (TextView) view
                        .findViewById(R.id.lblContent);

                view.setTag(viewHolder);
            }

            final ViewHolder holder = (ViewHolder) view.getTag();

            try {
                JSONObject node = (JSONObject) getItem(position);
                holder.lblContent.setText(node.getString("SetValue"));

            } catch (Exception ex) {
                // A row with no object or no SetValue is replaced by an empty View. That view has
                // no tag, so if it is recycled later a fresh row is inflated in its place.
                view = new View(context);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                Log.d("test", "report");
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        /**
         * Caches the text view so findViewById runs once per inflated row rather than on every
         * bind.
         */
        class ViewHolder {
            public TextView lblContent;

        }

    }

}
