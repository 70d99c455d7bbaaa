/*
 * Shows the family-group relationships of one baby in a list, with an invite panel when the list
 * is empty or holds only the current member, and edit and delete actions on each row. newInstance
 * stores the context and the baby record, and onViewCreated finds the views and wires the invite
 * panel. Every resume or Refresh call runs LoadRelationshipData, which fetches the rows, keeps
 * those in the family role group, chooses between the list and the invite panel, rebuilds the
 * adapter and sends the first two rows to the host activity as father and mother. Deleting a row
 * goes through a confirmation and RelationshipRemove, then reloads or restarts at MainActivity.
 * Saving in the edit dialog reloads the list.
 */
package com.brirovan.firstsmile.fragment;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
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
import com.brirovan.firstsmile.InviteRelationshipActivity;
import com.brirovan.firstsmile.MainActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is shared between lifecycle callbacks and asynchronous HTTP callbacks. The host
 * activity must be a BabyRelationListMainActivity, because LoadMainFatherMotherInfo casts
 * getActivity() to that type.
 */
public class BabyRelationListFamilyFragment extends BaseFragment
{
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The home item does nothing here, but returning true marks it as handled, so it never reaches
     * super. All other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home: {
                break;
            }

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Context used for session lookups, permission checks and alerts. It is set by newInstance, or
     * by onAttach when the fragment is recreated.
     */
    private Context c;
	ProgressDialog pdLoad;
    private static String SelectedBabyID = "0";
    List<String> countryIDList;

    /**
     * Baby id sent with the list, remove and invite requests. It is read from bbData's BBID in
     * onViewCreated, and read again just before the invite screen opens.
     */
    public String bbID;
    /**
     * Baby record as JSON. Keys read here are CanInvite, BBID, BBName, BBAge and BBPhotoPath.
     */
    JSONObject bbData;
	/**
	 * Request code that links requestPermissions to the matching branch in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_CONTACTS = 1001;

    /**
     * Public way to reload the list, the same as a resume.
     */
    public void Refresh()
    {
        LoadRelationshipData();
    }

    /**
     * Reloads every time the fragment returns to the foreground, including when the invite screen
     * started from here closes, so the list follows the server.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        LoadRelationshipData();
    }

    /**
     * The record is also stored as a string argument, because the system recreates fragments
     * through the no-argument constructor and keeps only the arguments. When the data is null, no
     * arguments are set, so a recreated instance has a null bbData.
     */
    public static
    Fragment newInstance(Context parent_context, JSONObject iBBData) {
    	
    	BabyRelationListFamilyFragment myFragment = new BabyRelationListFamilyFragment();
    	// c and bbData are set in this factory and restored in onAttach after recreation, and
    	// most methods use both. Create this fragment through here.
    	myFragment.c = parent_context;
        myFragment.bbData = iBBData;
        if (iBBData != null) {
            Bundle args = new Bundle();
            args.putString("bbData", iBBData.toString());
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A fragment recreated by the system has empty fields, so they come from the context and arguments.
        if (c == null) {
            c = context;
        }
        // Parses only when the field is still empty and the argument exists. A malformed string
        // leaves bbData null; the exception is only printed.
        if (bbData == null && getArguments() != null && getArguments().getString("bbData") != null) {
            try {
                bbData = new JSONObject(getArguments().getString("bbData"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_babyrelationfamily, container, false);

    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // The outer catch swallows everything with no log, so a failure at any step, such as a
        // null action bar, skips every step after it.
        try {
            ActionBar ab = getActivity().getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
            ab.setTitle(getActivity().getResources().getString(R.string.ActionBarTitle_BabyRelationship));


            listRelationship = (ListView) view.findViewById(R.id.listRelationship);
            lblEmptyRelList = (TextView) view.findViewById(R.id.lblEmptyRelList);
            rlAddRel = (RelativeLayout) view.findViewById(R.id.rlAddRel);
            // Starts with the invite panel showing and the list hidden; LoadRelationshipData
            // switches them once data arrives.
            rlAddRel.setVisibility(View.VISIBLE);
            listRelationship.setVisibility(View.GONE);

            try {
                // The panel reacts to taps only when CanInvite is "1"; otherwise it just shows the
                // message. A missing key throws here, and the inner catch then also skips setting
                // bbID and the message text.
                if (bbData.getString("CanInvite").equals("1")) {
                    rlAddRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BabyRelationListFamilyFragment.this.requestPermissionContacts();
                        }
                    });
                }

                bbID = bbData.getString("BBID");
                // Html.fromHtml decodes entities in the baby name. String concatenation turns the
                // Spanned into plain text, so any markup styling is dropped.
                lblEmptyRelList.setText(getResources().getString(R.string.Text_InviteFamilyMsg) + " " + Html.fromHtml(bbData.getString("BBName")) + " " + getResources().getString(R.string.Msg_InvitePartII));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e){}
	}
	
	TextView lblEmptyRelList;
    ListView listRelationship;
	RelativeLayout rlAddRel;

	/**
	 * If the permission is granted, requestPermissionContacts runs again; it now sees the
	 * permission and opens the invite screen. If the request is denied, or cancelled so that
	 * grantResults is empty, one of two alerts appears on API 23 and above: a rationale that asks
	 * again, or a pointer to the app settings when the system will no longer prompt. Below API 23,
	 * a denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == REQUEST_CONTACTS) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// perform action when allow permission success
				requestPermissionContacts();
			} else {
				// The permissions length check protects the permissions[0] read.
				// shouldShowRequestPermissionRationale returns false once the user has chosen not
				// to be asked again, and that case leads to the settings route.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
					boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
					if (showRationale)
					{
						// A non-cancelable alert forces the user to press OK, and OK repeats the
						// permission request.
						CustomAlert ca = new CustomAlert(c,c.getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle), c.getResources().getString(R.string.CustomDialog_requestContactsPermission));
						ca.setCancelable(false);
						ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
							@Override
							public void OnOkAlertClick() {

								requestPermissionContacts();
							}
						});
						ca.show();
					}
					else{
						// Uses the constructor with two button labels. Only the OK action, which
						// opens settings, is set here.
						CustomAlert ca = new CustomAlert(c,c.getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle), c.getResources().getString(R.string.CustomDialog_navigatePermissionSetting),
								c.getResources().getString(R.string.CustomDialog_goToSettingNow), c.getResources().getString(R.string.Btn_GotIt));
						ca.setCancelable(false);
						ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
							@Override
							public void OnOkAlertClick() {
								// Opens this app's details page in system settings; the package:
								// URI selects the app. The flags run it in a new task that leaves
								// no history entry and stays out of recents.
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								i.setData(Uri.parse("package:" + getActivity().getPackageName()));
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								getActivity().startActivity(i);
							}
						});
						ca.show();
					}
				}
			}
		}
	}

	/**
	 * Uses the fragment's own requestPermissions, so the result comes back to this fragment's
	 * onRequestPermissionsResult with REQUEST_CONTACTS. When the permission is already held, it
	 * opens InviteRelationshipActivity with the baby id in the bbID extra.
	 */
	private void requestPermissionContacts() {
		if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
		} else {
			try {
				// Reads BBID again so the extra is set even if onViewCreated failed before
				// assigning bbID.
				bbID = bbData.getString("BBID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent newIntent = new Intent(c, InviteRelationshipActivity.class);
			newIntent.putExtra("bbID", bbID);
			startActivity(newIntent);
		}
	}


    /**
     * Shows a progress dialog and asks the server for an invite message for the given baby. On
     * success, the decoded Msg text is offered through the system share chooser. An empty message
     * opens nothing, and a parse failure only hides the progress.
     */
    private void GetInvatationCode(String iBBID)
    {
        Progress_Show(getResources().getString(R.string.Loading));

        APICaller.VacBaby_InviteCodeGen(iBBID,c, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, String response) {
                BabyRelationListFamilyFragment.this.Progress_Hide();

                showAlert(BabyRelationListFamilyFragment.this.getResources().getString(R.string.ShowAlertTitle_Error), BabyRelationListFamilyFragment.this.getResources().getString(R.string.ShowAlert));

            }

            @Override
            public void onSuccess(String response)
            {
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    // Uses the first row of the converted response. An empty array throws here and
                    // lands in the catch below.
                    JSONObject jsonData = json_Response.getJSONObject(0);
                    BabyRelationListFamilyFragment.this.Progress_Hide();
                    // Decodes twice, so doubly escaped text ends up as plain characters. For
                    // example, "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" and then "<b>".
                    String sharingText = Html.fromHtml(Html.fromHtml(jsonData.getString("Msg")).toString()).toString();
                    // Title of the share chooser.
                    String sendTo = BabyRelationListFamilyFragment.this.getActivity().getResources().getString(R.string.SendTo);

                    if(!sharingText.isEmpty()) {
                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                        startActivity(Intent.createChooser(sharingIntent,sendTo));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    BabyRelationListFamilyFragment.this.Progress_Hide();
                }
            }
        });
    }

    /**
     * Collects the session values and the current coordinates and requests this baby's user list.
     * When the app key is empty, no request is made and the views stay as they were.
     */
    private void LoadRelationshipData()
    {
		String memid = SessionCenter.getMemID(c);
		String appkey = SessionCenter.getAppKey(c);
		String mac = SessionCenter.getMAC(c);
        String ip = SessionCenter.getPublicIP(c);
		String lang = SessionCenter.getLanguageCode(c);
		// Concatenating with an empty string turns the numeric coordinate into its string form for
		// the request.
		String pLat =  "" + GPSCenter.getLatitude(c);
		String pLong = "" + GPSCenter.getLongitude(c);

		if (appkey.length() > 0) {
			APICaller.App_VacBabyUser_ListGet(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, String response) {
					// On a network failure, only the progress is hidden; the list keeps whatever
					// it showed before.
					BabyRelationListFamilyFragment.this.Progress_Hide();
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        if (json_Response.length() > 0) {

                            // keep only members of the family role group
                            JSONArray tempData = new JSONArray();
                            for (int i = 0; i < json_Response.length(); i++)
                            {
                                JSONObject jsonObj = json_Response.getJSONObject(i);
                                // A row without RoleGroupID throws, and the catch below abandons
                                // the whole update, leaving the views unchanged.
                                if (jsonObj.getString("RoleGroupID").equals(General.RoleGroupFamily))
                                {
                                    tempData.put(json_Response.getJSONObject(i));
                                }
                            }

                            // The list is shown by default; the checks below may bring the invite
                            // panel back.
                            listRelationship.setVisibility(View.VISIBLE);
                            rlAddRel.setVisibility(View.GONE);

                            // Checks the unfiltered response. Example: a response with the single
                            // row {MemID: current member}, for a baby with CanInvite "1", shows
                            // the list with that member and the invite panel as well. The length
                            // is above zero in this branch, so reading row 0 is valid.
                            if (json_Response.length() <=1 && json_Response.getJSONObject(0).getString("MemID").equals(SessionCenter.getMemID(c)) && bbData.getString("CanInvite").equals("1"))
                            {
                                rlAddRel.setVisibility(View.VISIBLE);
                            }

                            // No family rows: the panel replaces the list whatever the value of
                            // CanInvite.
                            if (tempData.length() <= 0)
                            {
                                rlAddRel.setVisibility(View.VISIBLE);
                                listRelationship.setVisibility(View.GONE);
                            }

                            // A new adapter is built on every load. The edit handler looks rows up
                            // through this field, so it always reads the latest data.
                            uAdapter = new RelationshipAdapter(BabyRelationListFamilyFragment.this.getActivity(), tempData);
                            listRelationship.setAdapter(uAdapter);

                            // Passes the filtered rows, so father and mother are the first two
                            // family rows.
                            LoadMainFatherMotherInfo(uAdapter.data);

                        } else {
                            // An empty response hides the list. The panel becomes visible only for
                            // invitable babies; otherwise it keeps its earlier visibility.
                            listRelationship.setVisibility(View.GONE);

                            if (bbData.getString("CanInvite").equals("1")) {
                                rlAddRel.setVisibility(View.VISIBLE);
                            }
                        }

                        BabyRelationListFamilyFragment.this.Progress_Hide();
                    } catch (Exception e) {
						e.printStackTrace();
						BabyRelationListFamilyFragment.this.Progress_Hide();
						}
					}
				});

		}
	}

	// The first two entries are shown as father and mother on the parent activity.
	private void LoadMainFatherMotherInfo(JSONArray data)
    {
        // The host-activity casts below sit outside the JSONException catch, so a host of another
        // type raises an uncaught ClassCastException.
        try {
            String pDadPhotoPath="";
            String pMomPhotoPath="";
            String pMomName="";
            String pDadName="";
            String pDadRole="";
            String pMomRole="";

            // Reads at most rows 0 and 1. Example: with three rows, row 2 is ignored; with one
            // row, the mother values stay empty strings; with none, both sets are empty.
            for (int i=0; i < data.length(); i++) {
                if(i>1)
                {break;}

                JSONObject tempObj = data.getJSONObject(i);
                if (i == 0) {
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

            ((BabyRelationListMainActivity) (getActivity())).LoadFatherRel(pDadPhotoPath,pDadName,pDadRole);
            ((BabyRelationListMainActivity) (getActivity())).LoadMotherRel(pMomPhotoPath,pMomName,pMomRole);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Current list adapter, replaced on each successful load.
     */
    RelationshipAdapter uAdapter;

    /**
     * The caller shows the progress dialog first. This method hides it on network failure, server
     * error or parse failure. On a successful removal of another member, it reloads the list
     * instead.
     */
    private void RelationshipRemove(final String memIDToRemove)
    {
        String memid = SessionCenter.getMemID(BabyRelationListFamilyFragment.this.getActivity());
        String appkey = SessionCenter.getAppKey(BabyRelationListFamilyFragment.this.getActivity());
        String pgAddr = SessionCenter.getPublicIP(BabyRelationListFamilyFragment.this.getActivity());
        String mac = SessionCenter.getMAC(BabyRelationListFamilyFragment.this.getActivity());
        String lang = SessionCenter.getLanguageCode(BabyRelationListFamilyFragment.this.getActivity());
        String pLat =  "" + GPSCenter.getLatitude(BabyRelationListFamilyFragment.this.getActivity());
        String pLong = "" + GPSCenter.getLongitude(BabyRelationListFamilyFragment.this.getActivity());

        APICaller.App_VacBaby_Remove(mac, appkey, memid, memIDToRemove, bbID, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, String response) {
                BabyRelationListFamilyFragment.this.Progress_Hide();
                showAlert(BabyRelationListFamilyFragment.this.getActivity().getResources().getString(R.string.ShowAlertTitle_Error), BabyRelationListFamilyFragment.this.getActivity().getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response)
            {
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    JSONObject jsonObj = json_Response.getJSONObject(0);

                    // The server reports errors inside the result field. resultIsError detects
                    // them, and trimError produces the text shown to the user.
                    String result = jsonObj.getString("result");
                    if(APICaller.resultIsError(result))
                    {
                        BabyRelationListFamilyFragment.this.Progress_Hide();
                        result = APICaller.trimError(result);
                        showAlert(BabyRelationListFamilyFragment.this.getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                    }
                    else
                    {
                        // removing oneself leaves this baby, so restart at the main screen
                        if (memid.equals(memIDToRemove))
                        {
                            Intent i = new Intent(BabyRelationListFamilyFragment.this.getActivity(), MainActivity.class);
                            // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back
                            // cannot return to this baby's screens.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            BabyRelationListFamilyFragment.this.getActivity().finish();
                        }
                        else
                        {
                           // Removing someone else just reloads the list from the server.
                           LoadRelationshipData();
                        }
                    }
                }
                catch (Exception e){
                    BabyRelationListFamilyFragment.this.Progress_Hide();
                    showAlert(BabyRelationListFamilyFragment.this.getActivity().getResources().getString(R.string.ShowAlertTitle_Error), BabyRelationListFamilyFragment.this.getActivity().getResources().getString(R.string.ShowAlert));
                }

            }
        });
    }

    /**
     * Adapter over the filtered JSON rows. Each row needs Mem_Name, RoleName, mem_PhotoPath, MemID
     * and canDelete, and the edit action also reads RoleID, CustomRoleText, RoleGroup and
     * RoleGroupID.
     */
    private final class RelationshipAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        private final Context context;
        private JSONArray data;

        public RelationshipAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }

        public int getCount()
        {
            return data.length();
        }

        /**
         * Returns null when the index is out of range, because the exception is ignored. getView
         * then fails and its catch puts in a blank view.
         */
        public Object getItem(int position)
        {
            JSONObject object = null;
            try {
                object = this.data.getJSONObject(position);
            } catch(JSONException ignored) {
            }

            return object;
        }

        /**
         * Every row reports id 0; nothing in this class reads item ids.
         */
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Uses a view holder: only new rows are inflated, while recycled rows reuse the holder
         * kept in their tag. All content, tags and listeners are set again on every bind.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get rowView from inflater
            View rowView = convertView;
            if(rowView  == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_babyrelation, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblRelateName = (TextView) rowView.findViewById(R.id.lblRelateName);
                viewHolder.lblRelateRemark = (TextView) rowView.findViewById(R.id.lblRelateRemark);
                viewHolder.imgRelate = (com.facebook.drawee.view.SimpleDraweeView) rowView.findViewById(R.id.imgRelate);
                viewHolder.btnDelete = (ImageButton) rowView.findViewById(R.id.btnDelete);
                viewHolder.btnEdit = (ImageButton) rowView.findViewById(R.id.btnEdit);
                rowView.setTag(viewHolder);

            }

            // Set data
            ViewHolder holder = (ViewHolder) rowView.getTag();

            try{
                String pImageURL = "";
                JSONObject node;

                node = (JSONObject) getItem(position);

                holder.lblRelateName.setText(Html.fromHtml(node.getString("Mem_Name")));
                holder.lblRelateRemark.setText(node.getString("RoleName"));

                pImageURL = General.imageProfileTransformation(node.getString("mem_PhotoPath"));

                // The delete button's tag holds the member id and the edit button's tag holds the
                // position. The click handlers read these from the clicked view, so a recycled row
                // acts on its current row.
                holder.btnDelete.setTag(node.getString("MemID"));
                holder.btnEdit.setTag(position);

                // An empty photo path falls back to the default avatar, loaded as a resource URI.
                if(pImageURL.length() > 0) {
                	 holder.imgRelate.setImageURI(Uri.parse(pImageURL));
                }
                else {
                	holder.imgRelate.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
                }

                // Edit and delete appear together, only when canDelete is "1". INVISIBLE keeps
                // their space in the layout, so rows stay aligned.
                if (node.getString("canDelete").equals("1"))
                {
                    holder.btnDelete.setVisibility(View.VISIBLE);
                    holder.btnEdit.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.btnDelete.setVisibility(View.INVISIBLE);
                    holder.btnEdit.setVisibility(View.INVISIBLE);
                }

                // Focusable buttons inside a ListView row take focus from the row and block row
                // clicks, so both are made non-focusable.
                holder.btnDelete.setFocusable(false);
                holder.btnEdit.setFocusable(false);

                // Fills the edit dialog with the baby's details from bbData and the row's member
                // and role details.
                holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        RelationEditDialogFragment editRelDialog = new RelationEditDialogFragment();
                        try {
                            editRelDialog.bbAge = bbData.getString("BBAge");
                            editRelDialog.bbName = bbData.getString("BBName");
                            editRelDialog.bbPhotoPath = General.imageProfileTransformation(bbData.getString("BBPhotoPath"));
                            editRelDialog.bbID = bbID;

                            // Looks the row up by the position stored in the tag, through the
                            // current adapter.
                            JSONObject node = (JSONObject) uAdapter.getItem(Integer.parseInt(v.getTag().toString()));
                            editRelDialog.relationSelID = node.getString("RoleID");

                            // Wrapping the id in commas matches whole entries only. With a list
                            // such as ",12,15,", the id "1" does not match inside "12". Custom
                            // roles show their own text; all others show the role name.
                            if (General.CustomRel.contains("," + node.getString("RoleID") + ","))
                            {
                                editRelDialog.relationSelText = node.getString("CustomRoleText");
                            }
                            else
                            {
                                editRelDialog.relationSelText = node.getString("RoleName");
                            }

                            editRelDialog.relationType = node.getString("RoleGroup");
                            editRelDialog.relationTypeID = node.getString("RoleGroupID");

                            editRelDialog.memID = node.getString("MemID");
                            editRelDialog.memName = node.getString("Mem_Name");
                            editRelDialog.memPhotoPath = General.imageProfileTransformation(node.getString("mem_PhotoPath"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        FragmentManager fm = BabyRelationListFamilyFragment.this.getFragmentManager();
                        // show only commits a fragment transaction, so the save listener set right
                        // after it is in place before the user can press save.
                        editRelDialog.show(fm, "");

                        editRelDialog.OnDialogSaveClickListener(new RelationEditDialogFragment.OnDialogSaveClickListener() {
                            @Override
                            public void onDialogSaveClick(String resultTxt)
                            {
                                // After a save, the list is reloaded from the server to show the
                                // changed role.
                                BabyRelationListFamilyFragment.this.LoadRelationshipData();
                            }
                        });

                    }
                });


                // Asks for confirmation first. Only a confirmed choice shows the deleting progress
                // and calls RelationshipRemove with the member id taken from the tag.
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String toRemoveMemID = v.getTag().toString();
                        final String msg = BabyRelationListFamilyFragment.this.getResources().getString(R.string.CustomDialog_Confirm_Delete);
                        String title = BabyRelationListFamilyFragment.this.getResources().getString(R.string.AlertDialog_Title_Confirmation);

                        CustomConfirm conf = new CustomConfirm(BabyRelationListFamilyFragment.this.getActivity(), msg);
                        conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
                            @Override
                            public void onDialogConfirmClick(String resultTxt) {
                                BabyRelationListFamilyFragment.this.Progress_Show(BabyRelationListFamilyFragment.this.getActivity().getResources().getString(R.string.Deleting));
                                RelationshipRemove(toRemoveMemID);
                            }
                        });
                        conf.show();
                    }
                });

            }catch(Exception e){
                e.printStackTrace();
                rowView = new View(context);
            }


            return rowView;
        }

        public void onItemClick(AdapterView<?> l, View v, int position, long id)
        {
        }

        /**
         * Caches a row's subviews so findViewById runs only once for each inflated row.
         */
        class ViewHolder
        {
            public TextView lblRelateName;
            public TextView lblRelateRemark;
            public com.facebook.drawee.view.SimpleDraweeView imgRelate;
            public ImageButton btnDelete;
            public ImageButton btnEdit;
        }
    }
    
}
