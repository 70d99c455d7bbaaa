/*
 * Shows the pending relationship requests for one baby, whose JSON record is handed in through
 * newInstance, and lets the user invite, accept or reject relations. onResume and Refresh both
 * fetch the pending list through APICaller, and each successful reply replaces the list adapter
 * and reports the request count to the hosting BabyRelationListMainActivity. The add row asks the
 * server for an invitation message and passes it to the system share chooser. Row buttons open an
 * edit dialog to accept a request or a confirmation to reject it. Rejecting reloads the pending
 * list, and accepting also reloads the family relations so the host activity can refresh its
 * father and mother slots. bbID is read from bbData in onViewCreated and shared by the later
 * calls.
 */
package com.brirovan.firstsmile.fragment;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyRelationListMainActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyRelationListRequestFragment extends BaseFragment {
    /**
     * Context set by newInstance and passed to APICaller, SessionCenter and GPSCenter by the
     * invite, pending-list and relationship loads; RelationshipRemove uses getActivity() instead.
     */
    private Context c;
    ListView listRelationship;
    RelativeLayout rlAddRel;
    TextView lblEmptyRelList;
    RelationshipAdapter uAdapter;
    ProgressDialog pdLoad;
    /**
     * Baby record; the keys read here are BBID, BBName, BBAge and BBPhotoPath.
     */
    JSONObject bbData;
    /**
     * Baby ID taken from bbData in onViewCreated and again on each add-row click; every API call
     * here sends it, and it is copied into the edit dialog.
     */
    public String bbID;

    List<String> countryIDList;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home (up) taps are consumed with no navigation; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Lets the hosting activity reload the pending list on demand.
     */
    public void Refresh() {
        LoadRelationPendingListData();
    }

    /**
     * Reloads on each resume, so requests changed on another screen show up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadRelationPendingListData();
    }


    /**
     * Sets the context and baby record directly on the new instance; no arguments Bundle is used.
     */
    public static Fragment newInstance(Context parent_context, JSONObject bbData) {
        BabyRelationListRequestFragment myFragment = new BabyRelationListRequestFragment();
        myFragment.c = parent_context;
        myFragment.bbData = bbData;
        return myFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout supplies listRelationship, lblEmptyRelList and rlAddRel, which are looked up
        // in onViewCreated.
        View v = inflater.inflate(R.layout.fragment_babyrelationfamily, container, false);


        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            final ActionBar ab = getActivity().getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(false);

            ab.setTitle(getActivity().getResources().getString(R.string.ActionBarTitle_BabyRelationship));
            listRelationship = (ListView) view.findViewById(R.id.listRelationship);
            lblEmptyRelList = (TextView) view.findViewById(R.id.lblEmptyRelList);
            rlAddRel = (RelativeLayout) view.findViewById(R.id.rlAddRel);
            // The add row is hidden here, but its click handler is still attached below.
            rlAddRel.setVisibility(View.GONE);
            listRelationship.setVisibility(View.VISIBLE);

            rlAddRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // BBID is read again before each invite so the request uses the current
                        // baby record.
                        bbID = bbData.getString("BBID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GetInvatationCode(bbID);
                }
            });

            // bbID must be set here because onResume, which runs after this, sends it with the
            // first pending-list load. The empty-list label wraps the baby name in two string
            // resources, e.g. PartI + " Anna " + PartII.
            try {
                bbID = bbData.getString("BBID");
                lblEmptyRelList.setText(getResources().getString(R.string.Msg_InvitePartI) + " " + bbData.getString("BBName") + " " + getResources().getString(R.string.Msg_InvitePartII));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Shows progress, requests an invitation message for the baby, then hides progress on either
     * outcome. A failure shows the generic error alert, and a non-empty message opens a share
     * chooser titled with the SendTo string.
     */
    private void GetInvatationCode(String bbID) {
        Progress_Show(getResources().getString(R.string.Loading));

        APICaller.VacBaby_InviteCodeGen(bbID, c, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String error) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    // Only the first row is read; an empty reply throws JSONException, which the
                    // catch below handles by hiding progress.
                    JSONObject node = json_Response.getJSONObject(0);
                    Progress_Hide();
                    // The message arrives HTML-escaped twice
                    String share = Html.fromHtml(Html.fromHtml(node.getString("Msg")).toString()).toString();


                    String send = getActivity().getResources().getString(R.string.SendTo);
                    // An empty message opens nothing. Otherwise an ACTION_SEND of type text/plain
                    // is sent through a chooser, so the user can pick any app that accepts shared
                    // text.
                    if (!share.isEmpty()) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                        startActivity(Intent.createChooser(sendIntent, send));

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    Progress_Hide();
                }
            }
        });
    }

    /**
     * Does not show progress itself; its Progress_Hide calls close the dialog that the edit-dialog
     * save path opened before calling it.
     */
    private void LoadRelationPendingListData() {
        APICaller.App_VacBabyUser_PendingListGet(bbID, c, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String error) {
                Progress_Hide();
            }

            @Override
            public void onSuccess(String response) {
                try {


                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    int requestCount = json_Response.length();
                    // Both branches build the adapter from the same array, so an empty reply
                    // clears the list. The count sent to the host is the array length, and 0 when
                    // the array is empty.
                    if (json_Response.length() > 0) {
                        uAdapter = new RelationshipAdapter(getActivity(), json_Response);
                        listRelationship.setAdapter(uAdapter);
                        ((BabyRelationListMainActivity) getActivity()).RelCountUpdate(requestCount);
                    } else {
                        uAdapter = new RelationshipAdapter(getActivity(), json_Response);
                        listRelationship.setAdapter(uAdapter);
                        ((BabyRelationListMainActivity) getActivity()).RelCountUpdate(0);
                    }

                    Progress_Hide();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Progress_Hide();
                }
            }
        });
    }

    /**
     * Fetches every relation of the baby using session values and the device position, and does
     * nothing when the stored app key is empty. Rows whose RoleGroupID equals
     * General.RoleGroupFamily are kept in server order and passed to LoadMainFatherMotherInfo; an
     * empty reply changes nothing.
     */
    private void LoadRelationshipData() {
        String memid = SessionCenter.getMemID(c);
        String appkey = SessionCenter.getAppKey(c);
        String mac = SessionCenter.getMAC(c);
        String ip = SessionCenter.getPublicIP(c);
        String lang = SessionCenter.getLanguageCode(c);
        // Concatenating with "" turns the coordinate into text, e.g. 13.75 becomes "13.75".
        String pLat = "" + GPSCenter.getLatitude(c);
        String pLong = "" + GPSCenter.getLongitude(c);
        if (appkey.length() > 0) {

            APICaller.App_VacBabyUser_ListGet(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {

                }

                @Override
                public void onSuccess(String response) {
                    try {

                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        if (json_Response.length() > 0) {

                            JSONArray tempData = new JSONArray();
                            for (int i = 0; i < json_Response.length(); i++) {
                                // The match is by exact string equality, so any other role group
                                // is left out of the father and mother slots.
                                if (json_Response.getJSONObject(i).getString("RoleGroupID").equals(General.RoleGroupFamily)) {
                                    tempData.put(json_Response.getJSONObject(i));
                                }
                            }
                            LoadMainFatherMotherInfo(tempData);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Progress_Hide();
                    }

                }
            });

        }
    }

    /**
     * The first family row fills the father slot and the second fills the mother slot; later rows
     * are ignored. With one row the mother slot receives empty strings, and with none both do. A
     * JSON error stops the method before the host activity is updated.
     */
    private void LoadMainFatherMotherInfo(JSONArray data) {
        try {
            JSONObject tempObj = null;
            String pDadPhotoPath = "";
            String pMomPhotoPath = "";
            String pMomName = "";
            String pDadName = "";
            String pDadRole = "";
            String pMomRole = "";
            for (int i = 0; i < data.length(); i++) {
                // Only indexes 0 and 1 are read; the loop still runs over the remaining rows
                // without using them.
                if (i <= 1) {
                    tempObj = data.getJSONObject(i);
                    if (i == 0) {
                        // Photo paths go through General.imageProfileTransformation before
                        // reaching the host activity, as in the list rows.
                        pDadPhotoPath = General.imageProfileTransformation(tempObj.getString("mem_PhotoPath"));
                        pDadName = tempObj.getString("Mem_Name");
                        pDadRole = tempObj.getString("RoleName");
                    }
                    if (i == 1) {
                        pMomPhotoPath = General.imageProfileTransformation(tempObj.getString("mem_PhotoPath"));
                        pMomName = tempObj.getString("Mem_Name");
                        pMomRole = tempObj.getString("RoleName");
                    }
                }

            }
            ((BabyRelationListMainActivity) getActivity()).LoadFatherRel(pDadPhotoPath, pDadName,pDadRole);
            ((BabyRelationListMainActivity) getActivity()).LoadMotherRel(pMomPhotoPath, pMomName,pMomRole);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a rejection for one pending request of this baby. The first node's "result" field is
     * tested with APICaller.resultIsError: an error is trimmed and shown, otherwise the pending
     * list is reloaded, and progress is hidden on every path.
     */
    private void RelationshipRemove(String bbPendingID) {

        String memid = SessionCenter.getMemID(getActivity());
        String appkey = SessionCenter.getAppKey(getActivity());
        String pgAddr = SessionCenter.getPublicIP(getActivity());
        String mac = SessionCenter.getMAC(getActivity());
        String lang = SessionCenter.getLanguageCode(getActivity());
        String pLat = "" + GPSCenter.getLatitude(getActivity());
        String pLong = "" + GPSCenter.getLongitude(getActivity());

        // The progress dialog shown by the confirm handler stays up until one of these callbacks
        // hides it.
        APICaller.App_VacBaby_Reject(mac, appkey, memid, bbPendingID, bbID, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String error) {
                Progress_Hide();
                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response) {
                String result = "";
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    result = json_Response.getJSONObject(0).getString("result");


                    if (APICaller.resultIsError(result)) {
                        Progress_Hide();
                        String err = APICaller.trimError(result);
                        showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), err);
                    } else {
                        LoadRelationPendingListData();

                    }


                } catch (Exception e) {
                    // A reply that is not parseable or lacks a "result" field ends with the
                    // generic error alert.
                    Progress_Hide();
                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
                }
            }
        });

    }


    /**
     * Binds each pending request to a row with name, role, photo, accept and reject buttons; a new
     * adapter is built for every pending-list reply.
     */
    private final class RelationshipAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final Context context;
        private JSONArray data;

        public RelationshipAdapter(Context context, JSONArray values) {

            this.context = context;
            data = values;


        }

        @Override
        public int getCount() {

            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position holds no JSON object; getView then throws when it
            // reads a field, and its catch returns a blank row.
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {

            }
            return object;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder viewHolder;

            // A recycled view is reused only if its tag holds a ViewHolder; otherwise a new row is
            // inflated and its child views cached.
            if (view == null || view.getTag() == null) {


                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.row_babyrelation, parent,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.lblRelateName = (TextView) view.findViewById(R.id.lblRelateName);
                viewHolder.lblRelateRemark = (TextView) view.findViewById(R.id.lblRelateRemark);
                viewHolder.imgRelate = (SimpleDraweeView) view.findViewById(R.id.imgRelate);
                viewHolder.btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
                viewHolder.btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
                viewHolder.btnAccept = (ImageButton) view.findViewById(R.id.btnAccept);
                view.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) view.getTag();
            try {
                final JSONObject node = (JSONObject) getItem(position);
                viewHolder.lblRelateName.setText(node.getString("mem_Name"));
                viewHolder.lblRelateRemark.setText(node.getString("RoleName"));


                String pImageURL = General.imageProfileTransformation(node.getString("mem_PhotoPath"));
                // The delete button's tag holds the BBPendingID string and the accept button's tag
                // holds the row position; the click handlers read them back from v.getTag().
                viewHolder.btnDelete.setTag(node.getString("BBPendingID"));
                viewHolder.btnEdit.setTag(position);
                // An empty photo URL falls back to the bundled avatar, passed to Fresco as a
                // resource URI.
                if (pImageURL.length() > 0) {

                    viewHolder.imgRelate.setImageURI(Uri.parse(pImageURL));

                } else {
                    viewHolder.imgRelate.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
                }
                viewHolder.btnAccept.setTag(position);
                viewHolder.btnAccept.setVisibility(View.VISIBLE);
                // Rows in this list are requests, so only accept and reject are shown and edit
                // stays hidden.
                viewHolder.btnEdit.setVisibility(View.GONE);

                // Non-focusable buttons inside a row keep the ListView able to receive row clicks.
                viewHolder.btnAccept.setFocusable(false);
                viewHolder.btnDelete.setFocusable(false);
                viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentManager fm = getFragmentManager();
                        RelationEditDialogFragment editRelDialog = new RelationEditDialogFragment();
                        try {
                            // Baby fields come from bbData, not from the row, so the dialog shows
                            // the same baby for every request.
                            editRelDialog.bbAge = bbData.getString("BBAge");
                            editRelDialog.bbName = bbData.getString("BBName");
                            editRelDialog.bbPhotoPath = General.imageProfileTransformation(bbData.getString("BBPhotoPath"));


                            editRelDialog.bbID = bbID;

                            // The row is fetched again through uAdapter using the position stored
                            // in the button tag.
                            JSONObject node = (JSONObject) uAdapter.getItem(Integer.parseInt(v.getTag().toString()));
                            editRelDialog.relationSelID = node.getString("RoleID");
                            // General.CustomRel is treated as a comma-separated ID list; wrapping
                            // the role ID in commas matches whole IDs only, so ",1," does not
                            // match inside ",12,". Custom roles show CustomRoleText instead of
                            // RoleName.
                            if (General.CustomRel.contains("," + node.getString("RoleID") + ",")) {
                                editRelDialog.relationSelText = node.getString("CustomRoleText");
                            } else {
                                editRelDialog.relationSelText = node.getString("RoleName");
                            }
                            editRelDialog.relationType = node.getString("RoleGroup");
                            editRelDialog.relationTypeID = node.getString("RoleGroupID");
                            editRelDialog.memID = node.getString("MemID");
                            editRelDialog.memName = node.getString("mem_Name");
                            editRelDialog.memPhotoPath = General.imageProfileTransformation(node.getString("mem_PhotoPath"));
                            // isRequestRel "1" together with bbPendingID marks this dialog as
                            // accepting a pending request.
                            editRelDialog.isRequestRel = "1";
                            editRelDialog.bbPendingID = node.getString("BBPendingID");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The dialog is shown even after a JSON error, with only the fields set
                        // before the failing key.
                        editRelDialog.show(fm, "");
                        // On save, progress is shown, the pending list is reloaded and the family
                        // relations are reloaded so the host's father and mother slots update.
                        editRelDialog.OnDialogSaveClickListener(new RelationEditDialogFragment.OnDialogSaveClickListener() {
                            @Override
                            public void onDialogSaveClick(String resultTxt) {

                                Progress_Show(getActivity().getResources().getString(R.string.Loading));
                                LoadRelationPendingListData();
                                LoadRelationshipData();
                            }
                        });


                    }
                });


                viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The pending ID was stored on the button in getView.
                        final String bbPendingID = v.getTag().toString();
                        String msg = getActivity().getResources().getString(R.string.CustomDialog_Sure_Reject);
                        String title = getActivity().getResources().getString(R.string.AlertDialog_Title_Confirmation);

                        // Rejection starts only after the user confirms in CustomConfirm.
                        final CustomConfirm conf = new CustomConfirm(getActivity(), msg);
                        conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
                            @Override
                            public void onDialogConfirmClick(final String resultTxt) {
                                Progress_Show(getActivity().getResources().getString(R.string.Loading));
                                RelationshipRemove(bbPendingID);
                            }
                        });
                        conf.show();

                    }
                });


            } catch (Exception ex) {
                ex.printStackTrace();
                // A row that fails to bind is replaced with a blank View so the list still draws.
                view = new View(context);
            }

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }


        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        class ViewHolder {
            public TextView lblRelateName;
            public TextView lblRelateRemark;
            public ImageButton btnDelete;
            public ImageButton btnEdit;
            public ImageButton btnAccept;
            public SimpleDraweeView imgRelate;
        }


    }


}
