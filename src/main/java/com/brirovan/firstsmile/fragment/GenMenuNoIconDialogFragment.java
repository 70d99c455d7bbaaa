/*
 * Shows a titleless dialog with one text row per JSON object in menulist, labelled with its
 * "menu_name". The caller must assign menulist before the view is created, because onCreateView
 * hands it straight to the inner adapter, which also acts as the click listener. A tap copies the
 * entry's "menu_id" and "menu_name" into the public fields, closes the dialog and then reports
 * them to the select listener. onDismiss passes the same two fields to the dismiss listener, so a
 * dismissal without a tap reports whatever they hold at that point.
 */
package com.brirovan.firstsmile.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenMenuNoIconDialogFragment extends DialogFragment {

    ListView selectionList;
    private ListAdapter listAdapter ;
    public JSONArray menulist;
    /**
     * Filled from the tapped entry in onItemClick; onDismiss passes this and menuName on, so they
     * are set before the dialog closes.
     */
    public String menuID = "";
    public String menuName = "";

    protected GenMenuNoIconDialogFragment.OnDialogDismissListener callback = null;
    protected GenMenuNoIconDialogFragment.OnDialogSelectListener selectCallback = null;

    public GenMenuNoIconDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_genmenu_noicon, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        selectionList = (ListView)view.findViewById(R.id.listmenu);

        // Assigning a new array to menulist after this point does not reach the adapter, which
        // keeps the reference taken here.
        listAdapter = new ListAdapter(getActivity(), menulist);

        // Set The Adapter
        selectionList.setAdapter(listAdapter);

        // register onClickListener to handle click events on each item
        selectionList.setOnItemClickListener(listAdapter);


        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDialogDismiss(menuID, menuName);
        }
    }

    private void dismiss1() {
        dismiss();
    }

    /**
     * Acts both as the row source and as the item click handler, reading rows directly from the
     * JSON array by position.
     */
    private final class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        // Declare Variables
        private final Context context;
        public JSONArray data = null;

        public ListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }

        public int getCount() {
            int num = 0;

            // A null array makes length() throw; the catch turns that into zero rows, so the
            // dialog shows an empty list.
            try {
                num = data.length();
            }
            catch(Exception ex){}
            return num;
        }

        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                // Returns null when the position holds no JSONObject; getView and onItemClick then
                // fail on node and fall into their catch blocks.
                jsonObject = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return jsonObject;
        }

        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell entries apart; clicks are resolved by
            // position instead.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder = null;

            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_genmenu_noicon, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.lblContent = (TextView) rowView.findViewById(R.id.lblContent);

                rowView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) rowView.getTag();

            try {
                final JSONObject node = (JSONObject) getItem(position);

                viewHolder.lblContent.setText(node.getString("menu_name"));

            }
            catch(Exception ex)
            {
                // A blank View with no holder tag replaces a row whose entry lacks "menu_name". If
                // it is recycled, a fresh row is inflated in its place.
                rowView =   new View(context);

            }
            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                //get json object
                final JSONObject node = (JSONObject) getItem(position);

                // Both fields are assigned before dismiss1, so the dismiss listener called from
                // onDismiss sees the tapped entry. An entry missing either key stops here, and
                // nothing is dismissed.
                menuID = node.getString("menu_id");
                menuName = node.getString("menu_name");

                // The dialog is closed first and the select listener is notified second.
                dismiss1();
                selectCallback.onDialogSelect(menuID, menuName);

            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        class ViewHolder{
            public ImageView imgIcon;
            public TextView lblContent;
        }

    }

    public void setOnDialogDismissListener(GenMenuNoIconDialogFragment.OnDialogDismissListener l) {
        callback = l;
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss(String menuID, String menuName);
    }

    public void setOnDialogSelectListener(GenMenuNoIconDialogFragment.OnDialogSelectListener l) {
        selectCallback = l;
    }

    public interface OnDialogSelectListener {
        void onDialogSelect(String menuID, String menuName);
    }
}
