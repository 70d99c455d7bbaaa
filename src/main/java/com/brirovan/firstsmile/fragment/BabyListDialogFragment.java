/*
 * Shows a dialog that lists the comments on one photo. While its view is created it requests the
 * comment list for photoID and binds the reply to rows showing a profile name, comment text and
 * profile image. The request runs once, in onCreateView, so photoID must be set before the dialog
 * is shown. The XML reply is converted to a JSONArray; an empty array leaves the list blank, and
 * failures show a non-cancelable alert.
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

public class BabyListDialogFragment extends DialogFragment {

    /**
     * Id of the photo whose comments are loaded; the default "0" is sent as-is if nothing sets it
     * first.
     */
    public String photoID = "0";
    private CommentListAdapter listAdapter;
    ListView listReport;
    protected OnDialogDismissListener callback = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Sets the title, finds the list and starts the comment request before returning the view; the
     * adapter is attached later from the response callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_issue_dialog, container, false);

        getDialog().setTitle(getActivity().getResources().getString(R.string.CustomDialog_BabyList));

        listReport = (ListView) view.findViewById(R.id.listReport);
        //Refresh data
        RefreshCommentList(photoID);

        return view;
    }


    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }


    /**
     * Requests the member's baby list with session values and coordinates and binds a non-empty
     * reply to CommentListAdapter. Rows render only if each record has the mem_Name, PhotoComment
     * and mem_PhotoPath keys that getView reads; otherwise each row becomes a blank view.
     */
    private void refreshData_Babies() {
        try {
            String pByMemID = SessionCenter.getMemID(getActivity());
            String pLatitude = GPSCenter.getLatitude(getActivity()) + "";
            String pLongitude = GPSCenter.getLongitude(getActivity()) + "";
            String pgAddr = SessionCenter.getPublicIP(getActivity());
            String pAppKey = SessionCenter.getAppKey(getActivity());
            String pMacAddr = SessionCenter.getMAC(getActivity());
            String pLangCode = SessionCenter.getLanguageCode(getActivity());

            APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String arg1) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(arg1);
                        if (json_Response.length() > 0) {
                            listAdapter = new CommentListAdapter(getActivity(), json_Response);
                            listReport.setAdapter(listAdapter);
                        }
                    } catch (Exception ex) {
                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                    }
                }
            });


        } catch (Exception ex) {
            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
        }
    }

    /**
     * Sends photoId, the member id, a fixed "1", and the session and location values to the photo
     * comment endpoint. A non-empty reply replaces the whole adapter, so a later call rebuilds the
     * list instead of appending to it.
     */
    private void RefreshCommentList(String photoId) {
        try {
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = GPSCenter.getLatitude(getActivity()) + "";
            String pLong = GPSCenter.getLongitude(getActivity()) + "";

            APICaller.App_Photo_CommentListGet(mac, appkey, photoId, memid, "1", lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    // getActivity() is null once the fragment is detached, so the method returns
                    // before building an alert with no context.
                    if (getActivity() == null) return;
                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String arg1) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(arg1);
                        // An empty reply leaves the current adapter, or none, in place.
                        if (json_Response.length() > 0) {
                            listAdapter = new CommentListAdapter(getActivity(), json_Response);
                            listReport.setAdapter(listAdapter);
                        }
                    } catch (Exception ex) {
                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void dismiss1() {
        this.dismiss();
    }


    /**
     * Shows a non-cancelable alert that only its OK button closes; exceptions while building or
     * showing it are printed, not thrown.
     */
    protected void showAlert(String title, String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }


    public interface OnDialogDismissListener {
        public void onDialogDismiss(boolean isCancel, int index);
    }


    /**
     * Adapts a JSONArray of comment records to public_comment_dialog_row rows; its item-click
     * handler does nothing.
     */
    private final class CommentListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
        private final Context context;
        public JSONArray data;

        public CommentListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }


        @Override
        public int getCount() {
            return data.length();
        }

        /**
         * Returns null when the index has no JSONObject; getView then fails on the null and uses
         * its blank-row fallback.
         */
        @Override
        public Object getItem(int i) {
            JSONObject o = null;
            try {
                o = data.getJSONObject(i);
            } catch (JSONException e) {
            }
            return o;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null || view.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.public_comment_dialog_row, viewGroup, false);

                // A new row caches its child views in the tag, so a recycled row skips the
                // lookups.
                viewHolder = new ViewHolder();
                viewHolder.imgProfile = (SimpleDraweeView) view.findViewById(R.id.imgProfile);
                viewHolder.lblComment = (TextView) view.findViewById(R.id.lblComment);
                viewHolder.lblProfileName = (TextView) view.findViewById(R.id.lblProfileName);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            try {
                JSONObject ojb = (JSONObject) getItem(position);
                Log.d("test", "comments");
                // Name and comment are set as plain text, without HTML parsing; a missing key
                // throws and leads to the blank-row fallback.
                viewHolder.lblProfileName.setText(ojb.getString("mem_Name"));
                viewHolder.lblComment.setText(ojb.getString("PhotoComment"));

                // The profile image is set only when the transformed path is non-empty; no default
                // image is given here.
                String pCover1 = General.imageProfileTransformation(ojb.getString("mem_PhotoPath"));
                if (!pCover1.isEmpty())
                    viewHolder.imgProfile.setImageURI(Uri.parse(pCover1));


            } catch (Exception ex) {
                Log.d("Test", "List Error: " + ex.toString());
                // A row that fails to bind, for example from a missing key, becomes a blank View
                // with no tag. If recycled, a new row is inflated in its place.
                view = new View(context);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        class ViewHolder {
            public SimpleDraweeView imgProfile;
            public TextView lblProfileName;
            public TextView lblComment;
        }
    }

}
