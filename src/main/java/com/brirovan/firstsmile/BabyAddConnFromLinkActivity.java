/*
 * Lets the signed-in user join an existing baby account using an invite code passed in the
 * "ConnCode" intent extra. On create it loads the code's details (baby name, age, photo, ID),
 * shows the user's own name and photo from the session, then fetches the baby's role list and
 * opens a menu of role groups. Picking a group opens a second menu of the roles in that group, and
 * roles listed in General.CustomRel also prompt for free text. The connect button validates these
 * choices, submits the code with the role ID and any custom text, records analytics and a
 * first-time badge, and opens the baby's profile.
 */
package com.brirovan.firstsmile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.Badge;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.fragment.GenMenuNoIconDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyAddConnFromLinkActivity extends BaseFragmentActivity {

	private TextView txtUserName;
	private TextView txtBabyName;
	private TextView txtBabyAge;
	private Button btnConn;
	private ImageView close;
	private SimpleDraweeView imgUserProfile,imgBaby;
	/**
	 * txtRel keeps the chosen role ID in its tag and the role name or custom text in its text,
	 * while txtRelType shows the chosen role group; AddBabyConn reads both.
	 */
	private EditText txtBabyCode,txtRel,txtRelType;
	private String bbID,bbName;
	private JSONObject bbData;
	Dialog dialogRelType;
	/**
	 * Selected RoleGroup value; empty means no group chosen yet, which keeps the role field inert
	 * and makes CheckEntry report a missing type.
	 */
	private String relationType = "";
	private String relationTypeID = "0";
	private String relationSelID;
    AppEventsLogger logger;
    
    /**
     * Returns true without inflating any items, so the action bar shows only the up arrow handled
     * below.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean returnVal;
		switch (item.getItemId()) {	
        	// The up arrow behaves exactly like the back button.
        	case android.R.id.home:
	            onBackPressed();
	            returnVal = true;
	            break;  
           default:
	         returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
   }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // tracker is assigned in onCreate, which always runs before onResume, so it is non-null
	    // here.
	    tracker.setScreenName("Baby Connection From Link");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private Tracker tracker;
	
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyadd_conn_link);
        
        getActionBar().setTitle(getResources().getString(R.string.connect_to_exist_baby));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        //Analytic
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
        logger = AppEventsLogger.newLogger(this);
        
        try {
	        // finish() only schedules closing; the setup below still runs, with connCode left as
	        // "" when the extra is absent.
	        if (getIntent().hasExtra("ConnCode")){
		    	connCode = getIntent().getExtras().getString("ConnCode");
		    }else{
				finish();
		    }
        }catch(Exception ex){
        	ex.printStackTrace();
        	finish();
        }
 
		btnConn = (Button) findViewById(R.id.btnConn);
		btnConn.setTextColor(getResources().getColor(R.color.White));
		btnConn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddBabyConn();
			}
		}); 

		
		txtBabyCode = (EditText) findViewById(R.id.txtBabyCode);
		// The code comes from the link, so it is shown read-only.
		txtBabyCode.setEnabled(false);
		txtBabyCode.setText(connCode);

		
		txtRelType = (EditText) findViewById(R.id.txtRelType);
		// Not focusable so a tap opens the group menu instead of the keyboard; each tap fetches
		// the role list again.
		txtRelType.setFocusable(false);
		txtRelType.setHint(getResources().getString(R.string.Hint_txtRelType));
		txtRelType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetRelationship();
			}
		}); 
		
		txtRel = (EditText) findViewById(R.id.txtRel);
		txtRel.setFocusable(false);
		txtRel.setHint(getResources().getString(R.string.Text_lblSecRelationships));
		// An empty tag keeps getTag().toString() in AddBabyConn from failing before any role is
		// chosen, and makes CheckEntry report a missing relationship.
		txtRel.setTag("");
		txtRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Roles can only be listed once a group is chosen.
				if (!relationType.isEmpty()){
					RelationshipSelect();
				}
			}
		}); 
		
		
		imgBaby = (SimpleDraweeView) findViewById(R.id.imgBaby);
		imgUserProfile = (SimpleDraweeView) findViewById(R.id.imgUserProfile);
		txtBabyName = (TextView) findViewById(R.id.txtBabyName);
		txtBabyAge = (TextView) findViewById(R.id.txtBabyAge);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		
		// Starts the load chain: invite details, then the role list, then the group menu.
		VacBaby_InviteCodeDetGet(connCode);

	}
	
	
	/**
	 * Filters the cached relationList to rows whose RoleGroup equals relationType and shows them
	 * as a menu keyed by role ID. relationType is only set after relationList has been assigned,
	 * so the list is loaded whenever this runs.
	 */
	private void RelationshipSelect(){
		JSONArray menuList  =  new JSONArray();
    	JSONObject o  = new JSONObject();;

    	try{
			for(int i=0;i< relationList.length();i++){
				JSONObject obj = relationList.getJSONObject(i);
				if(obj.getString("RoleGroup").equals(relationType)){
		    		o = new JSONObject();
		    		o.put("menu_name", obj.getString("RoleName"));
		    		o.put("menu_id", obj.getString("ID"));
		    		menuList.put(o);
				}
	    	}
	    	
	        GenMenuNoIconDialogFragment menuDialog = new GenMenuNoIconDialogFragment();
	        FragmentManager fm = getSupportFragmentManager();
	        menuDialog.menulist = menuList;
	    	// Pre-selects the current role; after a custom entry the name passed is the typed
	    	// text, not the role name.
	    	if(!txtRel.getText().toString().equals("")){
	    		menuDialog.menuID = txtRel.getTag().toString();
	    		menuDialog.menuName = txtRel.getText().toString();
	    	}

	        menuDialog.show(fm, "");
	        menuDialog.setOnDialogSelectListener(new GenMenuNoIconDialogFragment.OnDialogSelectListener(){

				@Override
				public void onDialogSelect(String menuID, String menuName) {
					
			    	txtRel.setTag(menuID);
			    	txtRel.setText(menuName);
			    	String relID = txtRel.getTag().toString(); 
					// Wrapping the ID in commas matches a whole comma-delimited entry, so ID 1
					// does not match inside a listed 12.
					if (General.CustomRel.contains(","+relID+",")){
						showConfirm();
					}
				}
	        });
	        
    	}catch(Exception e){
			e.printStackTrace();
		}
	     
	}
	
	

	/**
	 * Opens an edit dialog for a role that needs free text; the button texts and extra hints are
	 * passed as empty strings.
	 */
	protected void showConfirm(){
		String dialogTitle ="";
		
		try{
			dialogTitle = getResources().getString(R.string.RelationTo);
		}catch(Exception ex){
			dialogTitle = getResources().getString(R.string.RelationTo);
			ex.printStackTrace();
		}
		String editTextHint = getResources().getString(R.string.Hint_txtRel);
		String hintBelowText = "";
		String editTextOrgHint = "";
		String btnCancelText = "";
		String btnSaveText = "";
		Drawable dialogIcon1 = getResources().getDrawable(R.drawable.relationship);
		CustomEditDialog conf = new CustomEditDialog(this,hintBelowText,editTextOrgHint,editTextHint,dialogTitle,btnCancelText,btnSaveText,dialogIcon1);
		
		conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
			@Override
			public void onDialogConfirmClick(String resultTxt){
				// Replaces only the visible text; the tag keeps the role ID, so AddBabyConn sends
				// the ID plus this text.
				txtRel.setText(resultTxt);
			}
		});
		conf.show();
	}
	
	/**
	 * Full role list from the last non-empty response, shared with RelationshipSelect for
	 * filtering.
	 */
	private JSONArray relationList;
	ArrayList<String> relationshipIDList;
	/**
	 * Fetches roles for bbID in the session language, builds one menu entry per role group and
	 * shows it. bbID must already be set by the invite-details load.
	 */
	private void GetRelationship(){
		
		try{
			final String pLangCode = SessionCenter.getLanguageCode(this);
			
			APICaller.App_VacBabyUserRole_ListGet(bbID,pLangCode,new AsyncHttpResponseHandler() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
			}
	
			@Override
			public void onSuccess(String response) {
		        try {				
		    		JSONArray json_Response = APICaller.XMLtoJsonArray(response);
		    		relationshipIDList = new ArrayList<String>(); 
		    		
			    	JSONArray menuList  =  new JSONArray();
			    	JSONObject o  = new JSONObject();;

			    	String roleGroup = "";
			    	
			    	// An empty response shows no menu and leaves relationList unchanged.
			    	if (json_Response.length()>0){
			    		relationList = json_Response;
			    		
				    	// one menu entry per distinct consecutive role group
				    	for(int i=0;i< json_Response.length();i++){
				    		JSONObject obj = json_Response.getJSONObject(i);

				    		// Groups are only merged when adjacent: rows Family, Family, Friends
				    		// give two entries, while a Family row after Friends would add a
				    		// third.
				    		if(!obj.getString("RoleGroup").equals(roleGroup)){
					    		o = new JSONObject();
					    		o.put("menu_name", obj.getString("RoleGroup"));
					    		o.put("menu_id", obj.getString("RoleGroup"));
					    		menuList.put(o);
			    				roleGroup = obj.getString("RoleGroup");
				    		}
				    	}
				    	
				        GenMenuNoIconDialogFragment menuDialog = new GenMenuNoIconDialogFragment();
				        FragmentManager fm = getSupportFragmentManager();
				        menuDialog.menulist = menuList;
		    	    	// The group ID and display name are the same string, so relationType
		    	    	// serves as both.
		    	    	if(!relationType.equals("")){
		    	    		menuDialog.menuID = relationType;
		    	    		menuDialog.menuName = relationType;
		    	    	}
	
				        menuDialog.show(fm, "");
				        menuDialog.setOnDialogSelectListener(new GenMenuNoIconDialogFragment.OnDialogSelectListener(){
	
							@Override
							public void onDialogSelect(String menuID, String menuName) {
								// Re-picking the current group or an empty ID does nothing;
								// otherwise the old role is cleared, since it may belong to
								// another group, and the role menu opens at once.
								if (!relationType.equals(menuID)&&!menuID.isEmpty()){
							    	txtRel.setTag("");
							    	txtRel.setText("");
							    	relationType="";
							    	
							    	txtRelType.setTag(menuID);
							    	txtRelType.setText(menuName);
							    	relationType = menuID;
							    	
							    	RelationshipSelect();
								}
							}
				        });
			    	}
				        
		        } catch (Exception ex) {
		        	ex.printStackTrace();
		        	showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		        }
        
			}});

		}catch(Exception ex){
			ex.printStackTrace();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		}        
	}
	
		
	/**
	 * Sends the invite code with the chosen role. Only roles in General.CustomRel carry their
	 * typed text; for others the visible role name is not sent.
	 */
	protected void AddBabyConn() {
        String pRoleID = txtRel.getTag().toString();
        
        String relCustom = "";
        if (General.CustomRel.contains(","+pRoleID+",")){
        	relCustom = txtRel.getText().toString();
        }else{
        	relCustom = "";
        }

		// Validation happens before any request, so an invalid form shows an alert and never shows
		// the progress indicator.
		String relError =  CheckEntry(txtRelType.getText().toString(),pRoleID,relCustom); 
		if (relError.equals("")){
		
	        Progress_Show(getResources().getString(R.string.Loading_Wait));
	        
			APICaller.VacBaby_InviteCodeScan(connCode,pRoleID,relCustom,getApplicationContext(),
				new AsyncHttpResponseHandler() {
		
				@SuppressWarnings("deprecation")
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Check_Connection));
				}
		
				@Override
				public void onSuccess(String response) {
			        try {
			    		Progress_Hide();
			    		
			    		JSONArray json_Response = APICaller.XMLtoJsonArray(response);
			    		if (json_Response.length()>0){
			    			// Only the first row's "result" is read; an error result is shown
			    			// trimmed and the screen stays open.
			    			String result = json_Response.getJSONObject(0).getString("result");
			    			if(APICaller.resultIsError(result)){
			    				String err = APICaller.trimError(result);
			    				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);	
			    			}else{
			    				Map<String,String> values = new HashMap<String,String>();

								values.put("Invitation Method", "link");
								// Father and mother are matched by role ID before the group
								// checks, so a parent role in the family group is logged as a
								// parent, not as family; a role matching none of the four branches
								// sends no event.
								if (pRoleID.equals(General.RelFather)) {
									tracker.send(new HitBuilders.EventBuilder()
				                	.setCategory("Baby Account")
				                	.setAction("New Relationship")
				                	.setLabel("New Dad")
				                	.build());
									logger.logEvent("New Dad");
									
									values.put("Relationship Type","father");
								}else if (pRoleID.equals(General.RelMother)) {
									tracker.send(new HitBuilders.EventBuilder()
				                	.setCategory("Baby Account")
				                	.setAction("New Relationship")
				                	.setLabel("New Mom")
				                	.build());
									logger.logEvent("New Mom");

									values.put("Relationship Type","mother");
								}else if (relationType.equals(General.RoleGroupFamily)) {
									tracker.send(new HitBuilders.EventBuilder()
				                	.setCategory("Baby Account")
				                	.setAction("New Relationship")
				                	.setLabel("New Family")
				                	.build());
									logger.logEvent("New Family");

									values.put("Relationship Type","family");
								}else if (relationType.equals(General.RoleGroupFriends)) {
									tracker.send(new HitBuilders.EventBuilder()
				                	.setCategory("Baby Account")
				                	.setAction("New Relationship")
				                	.setLabel("New Friend")
				                	.build());
									logger.logEvent("New Friend");
									
									values.put("Relationship Type","friends");
								}
								
				                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
				                // The guardian badge is awarded only when checkFirstBadgeExist
				                // reports 0 for it.
				                try{
									//--> Add 'Guardian' badge
									if (db.checkFirstBadgeExist(General.GAME_BADGE_GUARDIAN)==0)
										Badge.AddGamePoint(General.GAME_BADGE_GUARDIAN,"0",getApplicationContext(),General.GAME_FIRST_BADGE);
									
				                }catch (Exception ex) {
				                	ex.printStackTrace();
				                	db.close();
				                }
			    				
			    				// Sets the shared static flag before opening the baby's profile by
			    				// bbID; this screen then closes, so back does not return here.
			    				LoadIndicator.loadBBSideMenuList =1;
								Intent newIntent = new Intent(getApplicationContext(),BabyProfileMainActivity.class);
								newIntent.putExtra("BBID",bbID);
								startActivity(newIntent);
					            finish();
			    			}
			    			
			    		}
			        } catch (Exception e) {
			        	e.printStackTrace();
			        	Progress_Hide();
			            // Any failure while parsing the success response is shown as a connection
			            // error.
			            showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Check_Connection));
			        }			
				}});
		}else{
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),relError);
		}
	}
	
	/**
	 * Returns "" when valid, otherwise the message for the first failing check in this order:
	 * group, role, custom text. For example, a custom role with text "  " trims to empty and
	 * yields the CheckEntry_RelationshipChecking message.
	 */
	private String CheckEntry(String relType,String rel,String relCustom){
		String errMsg = "";
		
		if (relType.equals("")){
			errMsg = getResources().getString(R.string.CheckEntry_RelationshipType);
		}else if (rel.isEmpty()){
			errMsg = getResources().getString(R.string.CheckEntry_Relationship);
		}else if (General.CustomRel.contains(","+rel+",")){
			if (relCustom.trim().isEmpty()){
				errMsg = getResources().getString(R.string.CheckEntry_RelationshipChecking);
			}
		}
		return errMsg;
	}
	
	/**
	 * Builds an alert whose OK button finishes the activity.
	 */
	protected void showAlert1(String title, String msg) {
		CustomAlert customAlert = new CustomAlert(this,title,msg);
		customAlert.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
			@Override
			public void OnOkAlertClick(){
				finish();
			}
		});
	}
	
	/**
	 * Invite code from the intent extra; shown in txtBabyCode and sent again by AddBabyConn.
	 */
	String connCode = "";
	
	/**
	 * Loads the invite's baby details, fills the header views and stores bbID, then chains into
	 * GetRelationship.
	 */
	private void VacBaby_InviteCodeDetGet(String inviteCode) {
        Progress_Show(getResources().getString(R.string.Loading));
        APICaller.VacBaby_InviteCodeDetGet(inviteCode,getApplicationContext(),new AsyncHttpResponseHandler() {

		@SuppressWarnings("deprecation")
		@Override
		public void onFailure(Throwable arg0, String arg1) {
	        // A failed request closes the screen and shows the generic error alert.
	        finish();
		    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		}

		@Override
		public void onSuccess(String response) {
	        try {
			    Progress_Hide();
	    		// Only the first row is used; an empty response throws and is handled by the catch
	    		// below, which closes the screen.
	    		JSONObject node = APICaller.XMLtoJsonArray(response).getJSONObject(0);
	        
		        JSONObject jsonObj;
						jsonObj = SessionCenter.getUserInfo(getApplicationContext());
		
		        // The user's name and photo come from the stored session, not from the invite
		        // response; Html.fromHtml renders markup or entities in the name.
		        txtUserName.setText(Html.fromHtml(jsonObj.getString("mem_Name")));
				String profilePic = General.imageTransformation(jsonObj.getString("mem_PhotoPath").toString());
		
				if(!profilePic.equals("")){
					imgUserProfile.setImageURI(Uri.parse(profilePic));
				}
		        
	            txtBabyName.setText(Html.fromHtml(node.getString("BBName")));
	            bbName=node.getString("BBName");
	    	    txtBabyAge.setText(node.getString("BBAgeStr"));
		        // bbID must be stored before GetRelationship, which passes it to the role-list
		        // request, and later to the profile screen.
		        bbID = node.getString("BBID");
	            if(!node.getString("BBPhotoPath").equals("")){
	                imgBaby.setImageURI(Uri.parse(General.imageTransformation(node.getString("BBPhotoPath"))));
	            }
	            
	            GetRelationship();
	            
	        }catch (Exception ex) {
	        	// Any parse or missing-field error closes the screen without an alert.
	        	finish();
	        	ex.printStackTrace();
		    }
	    }});
	}
}
