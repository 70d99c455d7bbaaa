/*
 * Shows the friends linked to one baby, fetched from the server, and lets the user invite, edit or
 * remove them. bbData (from newInstance or saved state) supplies the baby ID, name and the
 * CanInvite flag; onViewCreated takes bbID from it before onResume starts the first load. Each
 * load splits the rows by role group: friend rows feed RelationshipAdapter, and the first two
 * other rows fill the host activity's father and mother panels. Row buttons open an edit dialog or
 * a delete confirmation, and both end by reloading the list. Inviting goes through the contacts
 * permission flow before opening InviteRelationshipActivity with bbID.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class BabyRelationListFriendsFragment extends BaseFragment{
	/**
	 * Comes from newInstance, or from onAttach after recreation; used for session lookups, the
	 * permission check, dialogs and starting the invite activity.
	 */
	private Context parentContext;
	/**
	 * Replaced by a new adapter on every load that returns rows; the edit click handler reads its
	 * row data through this field.
	 */
	RelationshipAdapter uAdapter;
	ListView listRelationship;
	TextView lblEmptyRelList;
	RelativeLayout rlAddRel;
	
	List<String> countryIDList;
	//Default Invitation Variables
	public String bbID;
	/**
	 * JSON for the current baby; its keys BBID, BBName, CanInvite, BBAge and BBPhotoPath are read
	 * across this class.
	 */
	JSONObject bbData;
	ProgressDialog pdLoad;
	/**
	 * Same code is passed to requestPermissions and checked in onRequestPermissionsResult, so the
	 * result is matched to this request.
	 */
	private static final int REQUEST_CONTACTS = 1001;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu,inflater);    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The home item returns true without further work, which consumes the event here; every
		// other item goes to the superclass.
		boolean ret = true;
		switch(item.getItemId()){
			
			case android.R.id.home:

				
			break;		   		
	 	default:
	 		ret = super.onOptionsItemSelected(item);
	 		break;
		}
	
		return ret;
	}
	
	//Refresh
	public void Refresh()
	{
		//Refresh
		LoadRelationshipData();
    }
	
	@Override
    public void onResume() {
        // The list is fetched again on every resume, including the return from the invite activity
        // or the settings page.
        super.onResume();
        //Refresh
     	LoadRelationshipData();
    }
	
	/**
	 * parentContext and bbData are set here as plain fields. A recreated fragment gets them back
	 * from onAttach and the saved instance state.
	 */
	public static Fragment newInstance(Context context,JSONObject BBdata) {
		 BabyRelationListFriendsFragment myFragment = new BabyRelationListFriendsFragment();
		 myFragment.parentContext = context;
		 myFragment.bbData = BBdata;
		 return myFragment;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A recreated fragment is built with the no-argument constructor, so parentContext is null
		// and the attach context takes its place; a context from newInstance is kept.
		if(parentContext == null) parentContext = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			// Values already set take priority; saved state only fills fields that are still null.
			if(bbID == null) bbID = savedInstanceState.getString("bbID");
			String strBBData = savedInstanceState.getString("bbData");
			if(bbData == null && strBBData != null)
			{
				try { bbData = new JSONObject(strBBData); } catch(JSONException e){ e.printStackTrace(); }
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A Bundle cannot hold a JSONObject, so bbData is saved as its JSON text and parsed again
		// in onCreate.
		outState.putString("bbID", bbID);
		if(bbData != null) outState.putString("bbData", bbData.toString());
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.fragment_babyrelationfamily, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	    // setup layout here
		try{

			// All setup runs inside one try; its empty catch means a throw at any step skips the
			// steps after it.
			ActionBar ab = getActivity().getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
			ab.setTitle(this.getActivity().getResources().getString(R.string.ActionBarTitle_BabyRelationship));
			listRelationship = (ListView) view.findViewById(R.id.listRelationship);
			lblEmptyRelList  = (TextView) view.findViewById(R.id.lblEmptyRelList);
			rlAddRel		  = (RelativeLayout) view.findViewById(R.id.rlAddRel);

			// Start state: invite panel shown, list hidden; LoadRelationshipData switches them
			// once rows arrive.
			rlAddRel.setVisibility(RelativeLayout.VISIBLE);
			listRelationship.setVisibility(ListView.GONE);
			
			//Invitation
			if(bbData != null)
			{
				try
				{
					// The click handler is only attached when CanInvite is "1"; otherwise the
					// panel still shows the message but ignores taps.
					if(bbData.getString("CanInvite").equals("1"))
					{
						rlAddRel.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								requestPermissionContacts();
							}
						});
					}
					//Get Baby ID
					bbID = bbData.getString("BBID");
					// Html.fromHtml decodes entities in the name before it is joined into the
					// text, so "A &amp; B" shows as "A & B".
					lblEmptyRelList.setText(getResources().getString(R.string.Text_InviteMsg1) + " " + Html.fromHtml(bbData.getString("BBName")) + " " + getResources().getString(R.string.Text_InviteMsg2));
				}
				catch(JSONException e){ e.printStackTrace(); }
			}
		}
		catch(Exception ex){}
	}
	
	///Request Contacts Permission
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results for any other request code are ignored.
		if(requestCode == REQUEST_CONTACTS){
			// grantResults can be empty when the request is interrupted, so its length is checked
			// first; on a grant the same method runs again, now passes the check and opens the
			// invite screen.
			if(grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED){
				//Permission granted
				requestPermissionContacts();
			}else{
				//Permission denied
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					// shouldShowRequestPermissionRationale is true after a plain denial and false
					// after "never ask again", which picks between re-asking and sending the user
					// to settings.
					boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
					if(showRationale){
						//Permission denied
						final CustomAlert ca = new CustomAlert(parentContext,parentContext.getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle),parentContext.getResources().getString(R.string.CustomDialog_requestContactsPermission));
						ca.setCancelable(false);
						ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener(){
							@Override
							public void OnOkAlertClick() {
								// Pressing OK shows the system permission prompt again.
								requestPermissionContacts();
							}
						});
						ca.show();
					}else{
						//Permission denied with "never ask again"
						final CustomAlert ca = new CustomAlert(parentContext, 
								parentContext.getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle),
								parentContext.getResources().getString(R.string.CustomDialog_navigatePermissionSetting), 
								parentContext.getResources().getString(R.string.CustomDialog_goToSettingNow),
								parentContext.getResources().getString(R.string.Btn_GotIt));
						ca.setCancelable(false);
						ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener(){
							@Override
							public void OnOkAlertClick() {
								//Open Application setting page
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The "package:" URI selects this app's own details page in system
								// settings.
								i.setData(Uri.parse("package:" + getActivity().getPackageName()));
								// These flags start settings in its own task and keep it out of
								// history and recents, so it does not remain on the back stack.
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
	 * When READ_CONTACTS is denied this only asks for it and the rest happens in
	 * onRequestPermissionsResult; when granted it opens InviteRelationshipActivity with the baby
	 * ID.
	 */
	private void requestPermissionContacts(){
		//Request the permission if it is not granted yet
		if(ContextCompat.checkSelfPermission(this.parentContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED){
			// The fragment's own requestPermissions is used so the result is delivered to this
			// fragment's onRequestPermissionsResult.
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},REQUEST_CONTACTS);
		}else{
			//Permission granted and continue to contact
			try {
				// bbID is re-read from bbData when that object has keys; otherwise the earlier or
				// restored bbID is kept.
				if(bbData != null && bbData.length() > 0){
					bbID = bbData.getString("BBID");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent newIntent = new Intent(this.parentContext,InviteRelationshipActivity.class);
			// The invite screen receives the baby ID under the key "bbID".
			newIntent.putExtra("bbID", bbID);
			startActivity(newIntent);
		}
	}
	
	/**
	 * Shows progress, asks the server for an invite message for the given baby, and on success
	 * offers it through the system share chooser.
	 */
	private void GetInvatationCode(String bbID)
	{
		Progress_Show(getResources().getString(R.string.Loading));
		APICaller.VacBaby_InviteCodeGen(bbID, parentContext,new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String error) {
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
			}
			
			@Override
			public void onSuccess(String response) { 
				try{
					// The reply is XML turned into a JSON array; its first row carries the message
					// in "Msg".
					JSONArray json = APICaller.XMLtoJsonArray(response);
					JSONObject node = json.getJSONObject(0);
					Progress_Hide();
					
					String strHTML = Html.fromHtml(node.getString("Msg")).toString();
			        // Html.fromHtml runs twice. The first pass decodes escaped markup and the
			        // second strips the tags, so "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and
			        // then "Hi".
			        String strShareTxt = Html.fromHtml(strHTML).toString();
			        String strTitle = getActivity().getResources().getString(R.string.SendTo);
			        
			        // The chooser only opens when the decoded text is non-empty.
			        if(!strShareTxt.isEmpty()){
				        Intent sendIntent = new Intent();
				        sendIntent.setAction(Intent.ACTION_SEND);
				        sendIntent.setType("text/plain");
				        sendIntent.putExtra(Intent.EXTRA_TEXT, strShareTxt);
				        startActivity(Intent.createChooser(sendIntent, strTitle));
			        }
				} catch (Exception ex) {ex.printStackTrace();}
			}
		});
	}
	
	/**
	 * Load Relationship Data
	 */
	private void LoadRelationshipData()
	{
		// Session values and GPS position are sent with the request alongside the baby ID.
		String memid = SessionCenter.getMemID(parentContext);
		String appkey = SessionCenter.getAppKey(parentContext);
		String mac    = SessionCenter.getMAC(parentContext);
		String ip     = SessionCenter.getPublicIP(parentContext);
		String lang     = SessionCenter.getLanguageCode(parentContext);
		// Concatenating with "" turns the numeric coordinates into strings for the API call.
		String pLat = "" + GPSCenter.getLatitude(parentContext);
		String pLong = "" + GPSCenter.getLongitude(parentContext);
		
		// With no app key no request is made and the views keep their current state.
		if(appkey.length() > 0)
		{
			APICaller.App_VacBabyUser_ListGet(mac,appkey, bbID, memid,lang,pLat,pLong,ip,
					new AsyncHttpResponseHandler(){
						@Override
						public void onFailure(Throwable arg0, String error) {
							// On failure only the progress dialog is hidden; the list and invite
							// panel are left as they were.
							Progress_Hide();
						}
						
						@Override
						public void onSuccess(String response) {
							try{
								Progress_Hide();
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);

								// An empty reply keeps the list hidden and shows the invite panel
								// only when CanInvite is "1".
								if(json_Response.length() > 0)
								{
									JSONArray tempData 	= new JSONArray();
									JSONArray tempData2 = new JSONArray();
									for(int i=0;i<json_Response.length();i++)
									{
										// Rows are split by RoleGroupID: a match with
										// General.RoleGroupFriends goes to the list, any other row
										// to the parent panels. For three rows with groups
										// friends, other, other the list gets one row and the
										// panels get two.
										if(json_Response.getJSONObject(i).getString("RoleGroupID").equals(General.RoleGroupFriends)) tempData.put(json_Response.getJSONObject(i));
										else tempData2.put(json_Response.getJSONObject(i));
									}
									
									//Show List
									listRelationship.setVisibility(ListView.VISIBLE);
									// The list is shown first, then hidden again when no friend
									// rows came back; the invite panel reappears only if CanInvite
									// is "1".
									rlAddRel.setVisibility(RelativeLayout.GONE);
									if(tempData.length() <= 0) 
									{
										listRelationship.setVisibility(ListView.GONE);
										if(bbData.getString("CanInvite").equals("1")) rlAddRel.setVisibility(RelativeLayout.VISIBLE);
									}
									
									//Set Adapter to Friends Data
									uAdapter = new RelationshipAdapter(getActivity(),tempData);
									listRelationship.setAdapter(uAdapter);
									
									//Others : Load Parent Data
									LoadMainFatherMotherInfo(tempData2);
								}
								else
								{
									listRelationship.setVisibility(ListView.GONE);
									if(bbData.getString("CanInvite").equals("1")) rlAddRel.setVisibility(RelativeLayout.VISIBLE);
								}
							} catch (Exception ex) {ex.printStackTrace();Progress_Hide();}
						}
					}
			);
		}
	}
	
	/**
	 * Load Main Father + Mother Profile
	 */
	private void LoadMainFatherMotherInfo(JSONArray data)
	{
		try
		{
			// Slots not filled by a row stay empty strings, so with a single row the mother panel
			// receives empty photo, name and role.
			String 
				pDadPhotoPath = "",pMomPhotoPath = "",
				pMomName="",pDadName="",
				pDadRole="",pMomRole="";
			// Only the first two rows are used, by server order: row 0 fills the father slot and
			// row 1 the mother slot, with no role check. The host activity must be
			// BabyRelationListMainActivity for the calls below.
			for(int i=0;i < data.length() && i <= 1;i++)
			{
				JSONObject tempObj = data.getJSONObject(i);
				if(i == 0)
				{
					pDadPhotoPath = General.imageProfileTransformation(tempObj.getString("mem_PhotoPath"));
					pDadName      = tempObj.getString("Mem_Name");
					pDadRole      = tempObj.getString("RoleName");
				}
				if(i == 1)
				{
					pMomPhotoPath = General.imageProfileTransformation(tempObj.getString("mem_PhotoPath"));
					pMomName      = tempObj.getString("Mem_Name");
					pMomRole      = tempObj.getString("RoleName");
				}
			}
		
			((BabyRelationListMainActivity) getActivity()).LoadFatherRel(pDadPhotoPath,pDadName,pDadRole);
			((BabyRelationListMainActivity) getActivity()).LoadMotherRel(pMomPhotoPath,pMomName,pMomRole);
		}
		catch (JSONException e) {e.printStackTrace();}
	}
	
	//Friend Relation Delete
	private void RelationshipRemove(String memIDToRemove)
	{
		// Session values here come from getActivity rather than parentContext.
		String memid   = SessionCenter.getMemID(getActivity());
		String appkey  = SessionCenter.getAppKey(getActivity());
		String pgAddr = SessionCenter.getPublicIP(getActivity());
		String mac    = SessionCenter.getMAC(getActivity());
		String lang     = SessionCenter.getLanguageCode(getActivity());
		String pLat = "" + GPSCenter.getLatitude(getActivity());
		String pLong = "" + GPSCenter.getLongitude(getActivity());
		
		// Removes memIDToRemove from the baby; the progress dialog was shown by the delete
		// confirmation before this call.
		APICaller.App_VacBaby_Remove(mac, appkey, memid, memIDToRemove, bbID,lang,pLat,pLong,pgAddr, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(Throwable arg0, String error) { 
				// Failure hides that progress dialog and shows a generic error alert.
				Progress_Hide();
				showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
			}
			
			@Override
			public void onSuccess(String response) {
				try{
					JSONArray json = APICaller.XMLtoJsonArray(response);
					// The "result" field of the first row decides the outcome through
					// APICaller.resultIsError.
					String result = json.getJSONObject(0).getString("result");
					//Response Msg
					if(APICaller.resultIsError(result)){ 
						// On an error result the trimmed server message is shown to the user.
						Progress_Hide();
						String err = APICaller.trimError(result);
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
					}else{
						//If Deleted Mem is me, Go to Home page
						if(memid.equals(memIDToRemove))
						{
							//Go to MainPage
							Intent i = new Intent(getActivity(),MainActivity.class);
							// Removing one's own link clears the task so MainActivity becomes the
							// only screen, and the activity hosting this fragment is finished.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
							getActivity().finish();
						}
						else
						{
							// The reload's callbacks hide the progress dialog shown before the
							// removal.
							LoadRelationshipData();
						}
					}
				} catch (Exception ex) { 
					Progress_Hide();
					showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
				}
			}
		});
		
	}

	
	/********************************************
	*  Relationship List Adapter  
	*  
	********************************************/
	private final class RelationshipAdapter extends BaseAdapter implements OnItemClickListener{
		/**
		 * Used to reach the layout inflater for new rows.
		 */
		private final Context context;
		/**
		 * Friend rows only, as split out by LoadRelationshipData.
		 */
		private JSONArray data;
	 
		public RelationshipAdapter(Context context, JSONArray values) {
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
			// Returns null when the position holds no JSON object; getView then throws while
			// binding and falls back to a blank view.
			JSONObject object = null;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {}
			return object;
		}
	 
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are found by position, not by id.
			return 0;
		}
	 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A recycled view without a holder tag, such as the blank fallback view below, is
			// inflated again instead of reused.
			if(rowView == null || rowView.getTag() == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_babyrelation, parent, false);	
				
				//View Holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.lblRelateName	= (TextView) rowView.findViewById(R.id.lblRelateName);
				viewHolder.lblRelateRemark	= (TextView) rowView.findViewById(R.id.lblRelateRemark);
				viewHolder.imgRelate 	    = (SimpleDraweeView) rowView.findViewById(R.id.imgRelate);				
				viewHolder.btnDelete 	    = (ImageButton) rowView.findViewById(R.id.btnDelete);
				viewHolder.btnEdit 	        = (ImageButton) rowView.findViewById(R.id.btnEdit);
				
				rowView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder)rowView.getTag();
			try{
				JSONObject node = (JSONObject)getItem(position);
								
				holder.lblRelateName.setText(Html.fromHtml(node.getString("Mem_Name")));
				holder.lblRelateRemark.setText(node.getString("RoleName"));
				String pImageURL = General.imageProfileTransformation(node.getString("mem_PhotoPath"));
				// The delete button's tag holds the member ID and the edit button's tag holds the
				// row position; the click handlers read them back.
				holder.btnDelete.setTag(node.getString("MemID"));
				holder.btnEdit.setTag(position);
				
				// An empty photo path falls back to the bundled avatar, given to Fresco as a
				// resource URI.
				if(pImageURL.length() > 0) holder.imgRelate.setImageURI(Uri.parse(pImageURL));
				else holder.imgRelate.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				
				//Visibility
				//1.Delete
				if(node.getString("canDelete").equals("1")) {
					holder.btnDelete.setVisibility(ImageButton.VISIBLE);
					holder.btnEdit.setVisibility(ImageButton.VISIBLE);
				}
				else {
					holder.btnDelete.setVisibility(ImageButton.INVISIBLE);
					holder.btnEdit.setVisibility(ImageButton.INVISIBLE);
				}
				//2.Edit
				if(node.getString("canEdit").equals("1")) holder.btnEdit.setVisibility(ImageButton.VISIBLE);
				else holder.btnEdit.setVisibility(ImageButton.INVISIBLE);
				
				// Non-focusable buttons let the ListView still receive row clicks.
				holder.btnDelete.setFocusable(false);
				holder.btnEdit.setFocusable(false);
				
				
				//Edit Action
				holder.btnEdit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						RelationEditDialogFragment editRelDialog = new RelationEditDialogFragment();
						
						try {
							//Send Parent BabyData
							editRelDialog.bbAge   			= bbData.getString("BBAge");
							editRelDialog.bbName   			= bbData.getString("BBName");
							editRelDialog.bbPhotoPath   	= General.imageProfileTransformation(bbData.getString("BBPhotoPath"));
							editRelDialog.bbID   			= bbID;

							// The position stored in the tag indexes the current adapter to find
							// the clicked row.
							JSONObject node = (JSONObject)uAdapter.getItem(Integer.parseInt(v.getTag().toString()));

							editRelDialog.relationSelID = node.getString("RoleID");
							// Wrapping the RoleID in commas matches it only as a whole entry of
							// General.CustomRel; such roles take their custom text instead of the
							// role name.
							if(General.CustomRel.contains("," + node.getString("RoleID") + ","))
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
						FragmentManager fm = getFragmentManager();
						editRelDialog.show(fm, "");
						
						//Reload the list after saving
						editRelDialog.OnDialogSaveClickListener(new RelationEditDialogFragment.OnDialogSaveClickListener(){
							@Override
							public void onDialogSaveClick(String resultTxt) {
								LoadRelationshipData();
							}
						});
					}	
				});
				
				//Delete Action
				//Add onClick
				holder.btnDelete.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The member ID is read from the tag set in getView.
						final String toRemoveMemID = v.getTag().toString();
						//Confirm Dialog
						final String msg = getResources().getString(R.string.CustomDialog_Confirm_Delete);
						final String conf_title = getResources().getString(R.string.AlertDialog_Title_Confirmation);
						final CustomConfirm conf = new CustomConfirm(getActivity(),msg);
						conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
				            @Override
				            public void onDialogConfirmClick(String resultTxt) {
				            	// Progress is hidden by RelationshipRemove's callbacks or by the
				            	// reload that follows it.
				            	Progress_Show(getActivity().getResources().getString(R.string.Deleting));
				            	RelationshipRemove(toRemoveMemID);
				            }
				        });
						conf.show();
					}	
				});
			}catch(Exception e)
			{
				// Any binding failure gives a blank row view instead of a crash.
				rowView = new View(context);
			}
			
			return rowView;
		}
		
		/**
		 * Holds the row's views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public TextView lblRelateName;
			public TextView lblRelateRemark;
			public SimpleDraweeView imgRelate;
			public ImageButton btnDelete;
			public ImageButton btnEdit;
		}
	 
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			
		}
	}
}
