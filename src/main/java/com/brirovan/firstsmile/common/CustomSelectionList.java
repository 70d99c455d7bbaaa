/*
 * Shows a dialog list in one of two modes, chosen by the constructor. The first mode lists menu
 * entries and marks the one whose "menu_id" equals the gender string passed in. The second lists
 * languages and marks the one whose "LangCultureName" matches the current selection. One inner
 * adapter both draws the rows and handles clicks, using the outer dialog's mode flag and gender
 * value. A click closes the dialog and passes the chosen ID to the select listener.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomSelectionList extends Dialog {
    public Activity c;
    public Dialog d;
    private String gender;
    private String selectedLanguage;
    private JSONArray jsonLanguage;
    private String menuID = "";
    private String langID = "";
    private Button btnCancel;
    /**
     * In menu mode the caller must assign this before the dialog is created, because onCreate
     * builds the adapter from it. If it is still null, getCount throws when the list asks for
     * rows.
     */
    public JSONArray menulist;
    private ListAdapter listAdapter;
    ListView selectionList;
    public boolean showSelDesc = false;
    /**
     * Set only by the language constructor. Every mode check in the adapter reads this flag.
     */
    private boolean isSelectLanguage = false;

    protected OnDialogDismissListener callback = null;
    protected OnDialogSelectListener selectCallback = null;

    /**
     * Menu mode. The gender value is compared with each row's "menu_id" to decide which row is
     * marked.
     */
    public CustomSelectionList(Activity a, String gender) {
        super(a);
        c = a;
        this.gender = gender;
    }

    /**
     * Language mode. The array supplies the rows, and selectedLanguage decides which row is
     * marked.
     */
    public CustomSelectionList(Activity a, JSONArray jsonLanguage, String selectedLanguage) {
        super(a);
        isSelectLanguage = true;
        c = a;
        this.selectedLanguage = selectedLanguage;
        this.jsonLanguage = jsonLanguage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_gender_selection);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnCancel.setText(c.getResources().getString(R.string.Btn_CANCEL));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        selectionList = (ListView) findViewById(R.id.listmenu);
        if (!isSelectLanguage) {
            listAdapter = new ListAdapter(c, menulist);
        } else {
            listAdapter = new ListAdapter(c, jsonLanguage, selectedLanguage);
        }
        selectionList.setAdapter(listAdapter);
        // The same adapter instance serves as the click listener, so clicks read from the same
        // JSON data the rows were drawn from.
        selectionList.setOnItemClickListener(listAdapter);
    }

    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }

    private void dismiss1() {
        dismiss();
    }


    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }

    public void setOnDialogSelectListener(OnDialogSelectListener l) {
        selectCallback = l;
    }

    public interface OnDialogDismissListener {
        public void onDialogDismiss(String resultTxt);
    }

    public interface OnDialogSelectListener {
        public void onDialogSelect(String resultID);
    }


    /**
     * Each element of data is expected to be a JSON object carrying the keys for the current mode.
     */
    private final class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private String selectedLanguage;

        class ViewHolder {
            public TextView lblContent;
            public ImageView image;
        }
        private final Context context;
        public JSONArray data;

        public ListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }


        public ListAdapter(Context context, JSONArray values, String selectedLanguage) {
            this.context = context;
            this.selectedLanguage = selectedLanguage;
            this.data = values;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position holds no JSON object; getView and onItemClick then
            // fail and fall into their catch blocks.
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0, so selections are identified by the JSON fields read in
            // onItemClick, not by this value.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled row is reused only if it carries a ViewHolder tag. The blank fallback
            // views created below have none, so those get inflated fresh.
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_custom_selection, parent,
                        false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblContent = (TextView) rowView
                        .findViewById(R.id.lblContent);
                viewHolder.image = (ImageView) rowView.findViewById(R.id.selImage);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();


            try {
                JSONObject node = (JSONObject) getItem(position);

                if (!isSelectLanguage) {
                    holder.lblContent.setText(node.getString("menu_name"));
                    // An exact string match. For example, gender "1" marks only the row whose
                    // "menu_id" is "1".
                    if (gender.equals(node.getString("menu_id"))) {
                        holder.image.setVisibility(View.VISIBLE);
                    } else {
                        holder.image.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // The match ignores case, so a stored "en-us" still marks the "en-US" row.
                    if (selectedLanguage.equalsIgnoreCase(node.getString("LangCultureName"))) {
                        holder.image.setVisibility(View.VISIBLE);
                    } else {
                        holder.image.setVisibility(View.INVISIBLE);
                    }
                    holder.lblContent.setText(node.getString("LangDisplayName"));
                }

            } catch (Exception e) {
                // Any missing key or null item replaces the row with an empty View instead of
                // crashing the list.
                rowView = new View(context);

            }
            return rowView;
        }


        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {

            try {
                JSONObject node = (JSONObject) getItem(position);
                // The dialog is dismissed before the listener is called. If no select listener was
                // set, the call throws inside the try and is only printed, so the dialog closes
                // without reporting a choice.
                if (!isSelectLanguage) {
                    menuID = node.getString("menu_id");
                    dismiss1();
                    selectCallback.onDialogSelect(menuID);

                } else {
                    langID = node.getString("LangCultureName");
                    dismiss1();
                    selectCallback.onDialogSelect(langID);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
