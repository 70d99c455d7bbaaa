/*
 * Shows a small action menu for a post and, on request, the reasons for reporting it, all in one
 * dialog. onViewCreated builds a single-entry menu as JSON objects: an edit entry when ownerFlag
 * is true, otherwise a report entry. It binds them through ListAdapter, which acts as both adapter
 * and click listener. Picking report fetches report types through APICaller and swaps
 * ReportListAdapter into the same ListView; picking a reason sends a report for the photoID in
 * bbData. Every dismissal passes the last chosen menuID to the registered listener, so ownerFlag,
 * bbData and the listener should be set before the dialog is shown.
 */
package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicPostMenuDialogFragment extends DialogFragment
{
    private ListAdapter listAdapter;
    private ReportListAdapter reportListAdapter;
    /**
     * Starts empty, so closing the dialog before any choice hands "" to the dismiss listener.
     */
    private String menuID = "";
    /**
     * Filled at the end of onViewCreated from the local list of the same name.
     */
    public JSONArray menulist;
    /**
     * Must hold a "photoID" string before a report reason is clicked; otherwise getString throws,
     * the click handler catches it, and the dialog stays open.
     */
    public JSONObject bbData;

    /**
     * Read only once, in onViewCreated, so changing it after the view exists does not change the
     * menu.
     */
    public boolean ownerFlag = false;

    public static interface OnDialogDismissListener 
    {
        public void onDialogDismiss(String menuID);
    }
    protected OnDialogDismissListener callback = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout must contain the ListView with id listmenu that onViewCreated looks up.
        View view = inflater.inflate(R.layout.dialog_genmenu, container, false);

        return view;
    }

    ListView selectionList;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try{
            // If this call or the lookup below throws, the empty outer catch ends setup and the
            // list is left with no adapter.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectionList = (ListView)view.findViewById(R.id.listmenu);

            // This local shadows the menulist field until it is copied into it below.
            JSONArray menulist = new JSONArray();
            JSONObject obj = new JSONObject();
            //Add menu
            try
            {
                if(ownerFlag){
                    obj = new JSONObject();
                    // The icon is stored as an int resource id; ListAdapter reads it back with
                    // getString and parses it to an int.
                    obj.put("menu_icon", R.drawable.edit_sticker);
                    obj.put("menu_id", "1");
                    obj.put("menu_name", getResources().getString(R.string.Text_lblEditPost));
                    menulist.put(obj);
                }else {
                    obj = new JSONObject();
                    obj.put("menu_icon", R.drawable.report_appropriate);
                    obj.put("menu_id", "2");
                    obj.put("menu_name", getResources().getString(R.string.Report));
                    menulist.put(obj);
                }


                this.menulist = menulist;
                // The same adapter object also handles clicks, so its onItemClick sees the list it
                // draws.
                listAdapter = new ListAdapter(getActivity(), this.menulist);
                selectionList.setAdapter(listAdapter);
                selectionList.setOnItemClickListener(listAdapter);
            }catch(Exception ex){ex.printStackTrace();}
        }catch(Exception ex){}
    }

    /**
     * Runs for every way the dialog closes, including back press and dismiss1, so the listener
     * gets "1", "2" or "".
     */
    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDialogDismiss(menuID);
        }
    }

    /**
     * Closes the dialog; called for the edit entry, by the report adapter and by its response handler.
     */
    private void dismiss1(){
        this.dismiss();
    }

    /**
     * Replaces any earlier listener; passing null stops notification.
     */
    public void setOnDialogDismissListener(OnDialogDismissListener listener) 
    {
        callback = listener;
    }

    /**
     * Shows report reasons from the server. Each row shows "SetValue", and a click sends that
     * row's "SetCode" as the report type.
     */
    private final class ReportListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final Context context;
        public JSONArray data;

        public ReportListAdapter(Context context, JSONArray values) {
            this.context = context;
            data = values;
        }

        public int getCount() {
            return data.length();
        }

        public Object getItem(int position) {
            JSONObject object=null;
            // Returns null when the index is out of range or the entry is not an object; getView
            // and onItemClick then throw and fall into their catch blocks.
            try{object = data.getJSONObject(position);}catch(JSONException e){}
            return object;
        }

        public long getItemId(int position) {
            // Every row reports id 0, so callers cannot tell rows apart by id.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder holder;
            // A recycled view without a holder tag, such as the blank View made in the catch
            // below, is inflated again and is not reused.
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_genmenu_noicon, parent, false);

                holder = new ViewHolder();
                holder.lblContent = (TextView)rowView.findViewById(R.id.lblContent);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            try {
                JSONObject objData = (JSONObject)(getItem(position));
                holder.lblContent.setText(objData.getString("SetValue"));
            } catch (Exception e) {
                // A row whose data cannot be read is shown as an empty View with no tag, so the
                // check above will not reuse it.
                rowView = new View(context);
            }

            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            try {
                JSONObject objectReport = (JSONObject)(getItem(position));
                String memid = SessionCenter.getMemID(getActivity());
                String appkey = SessionCenter.getAppKey(getActivity());
                String mac = SessionCenter.getMAC(getActivity());
                String ip = SessionCenter.getPublicIP(getActivity());
                String lang = SessionCenter.getLanguageCode(getActivity());
                // Coordinates are turned into strings by concatenation before they are passed to
                // the API call.
                String pLat = ""+ GPSCenter.getLatitude(getActivity());
                String pLong = ""+ GPSCenter.getLongitude(getActivity());
                String pReportType = objectReport.getString("SetCode");
                String photoID = bbData.getString("photoID");
                // The application context is captured because the dialog is dismissed just after
                // the request is sent, and the toasts must still show once the fragment is gone.
                final Context appContext = getActivity().getApplicationContext();

                // The request is asynchronous; onFailure is empty, so a network failure shows no
                // toast.
                APICaller.App_Photo_ReportInappropriate(mac, appkey, photoID, pReportType, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler(){
                    @Override public void onFailure(Throwable arg0, String arg1) {}
                    @Override public void onSuccess(String arg0) {
                        try {
                            // The XML reply is converted to a JSON array, and only the first
                            // element's "result" decides which toast appears.
                            JSONArray responseObj = APICaller.XMLtoJsonArray(arg0);
                            JSONObject json = responseObj.getJSONObject(0);
                            String result = json.getString("result");
                            if (APICaller.resultIsError(result)) {
                                result = APICaller.trimError(result);
                                Toast.makeText(appContext, appContext.getString(R.string.toast_ReportUnsuccess), Toast.LENGTH_SHORT).show();
                            } else //succeed
                            {
                                Toast.makeText(appContext, appContext.getString(R.string.toast_ReportSuccess), Toast.LENGTH_SHORT).show();
                            }

                            dismiss1();
                        }catch(Exception ex){ex.printStackTrace();}
                    }
                });
                // Closes the dialog at once, before any reply arrives; menuID is still "2" here,
                // so the dismiss listener receives "2".
                dismiss1();

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        class ViewHolder {
            public ImageView imgIcon;
            public TextView lblContent;
        }

    }

    /**
     * Draws the top-level menu with an icon and a label for each entry and handles the choice.
     */
    private final class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final Context context;
        public JSONArray data;

        public ListAdapter(Context context, JSONArray values) {
            this.context = context;
            data = values;
        }

        public int getCount() {
            return data.length();
        }

        public Object getItem(int position) {
            JSONObject object=null;
            try{object = data.getJSONObject(position);}catch(JSONException e){}
            return object;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            ViewHolder holder;
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_genmenu, parent, false);

                holder = new ViewHolder();
                // row_genmenu must hold a Fresco SimpleDraweeView with id imgIcon, or this cast
                // throws.
                holder.imgIcon = (SimpleDraweeView)rowView.findViewById(R.id.imgIcon);
                holder.lblContent = (TextView)rowView.findViewById(R.id.lblContent);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            try {
                JSONObject objData = (JSONObject)(getItem(position));
                holder.lblContent.setText(objData.getString("menu_name"));
                // The stored drawable id is parsed back to an int and turned into a URI that
                // Fresco can load, so resource icons go through the same image view as remote
                // ones.
                holder.imgIcon.setImageURI(Uri.parse(General.resourceToUriFresco(Integer.parseInt(objData.getString("menu_icon")))));
            } catch (Exception e) {
                rowView = new View(context);
            }

            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            try {
                JSONObject object = (JSONObject)(getItem(position));
                // The chosen id is kept in menuID. Id "1" starts no request; it closes the dialog,
                // which hands "1" to the dismiss listener. Id "2" loads the
                // report types and swaps them into the same ListView, so the dialog then lists
                // report reasons in place of the menu.
                menuID = object.getString("menu_id");
                if (menuID.equals("1")) {
                    dismiss1();
                } else {
                    if (menuID.equals("2")) {
                        // The language code is sent so the server returns report reasons in the
                        // user's language.
                        String lang = SessionCenter.getLanguageCode(getActivity());
                        APICaller.App_Photo_ReportTypesGet(lang, new AsyncHttpResponseHandler(){
                            @Override public void onFailure(Throwable arg0, String arg1) {}
                            @Override public void onSuccess(String arg0) {
                                try {
                                    JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
                                    // An empty reply leaves the original menu in place, and the
                                    // dialog stays open.
                                    if (json_Response.length() > 0) {
                                        reportListAdapter = new ReportListAdapter(getActivity(), json_Response);
                                        // Replacing both the adapter and the click listener makes
                                        // later clicks go to ReportListAdapter instead of this
                                        // menu.
                                        selectionList.setAdapter(reportListAdapter);
                                        selectionList.setOnItemClickListener(reportListAdapter);
                                    }
                                }catch(Exception ex){ex.printStackTrace();}
                            }
                        });
                    }
                }


            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        class ViewHolder {
            public SimpleDraweeView imgIcon;
            public TextView lblContent;
        }
    }
}
