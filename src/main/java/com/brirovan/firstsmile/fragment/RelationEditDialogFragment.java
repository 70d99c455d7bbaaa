/*
 * Shows a dialog in which the signed-in user picks a relationship type and a relationship between
 * a member and a baby, then saves it to the server. The caller sets the public member and baby
 * fields before the view is created, because onViewCreated reads them to fill the header and to
 * start GetRelationship. The fetched role rows in relationList feed two menus:
 * RelationshipTypeDialog lists the groups and RelationshipSelect lists the roles in the chosen
 * group. The chosen IDs live in the EditText tags. On save, EditRelation validates with
 * CheckEntry, calls one of two endpoints chosen by isRequestRel, and on success notifies
 * saveCallBack and dismisses.
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationEditDialogFragment extends DialogFragment {
	
	/**
	 * Sends the screen view on each resume, using the tracker created in onViewCreated, which runs
	 * earlier in the fragment lifecycle.
	 */
	@Override
	public void onResume() {
		super.onResume();
		tracker.setScreenName("Relationship Edit Dialog");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passes false for attachToRoot because DialogFragment adds the returned view to the
        // dialog window itself.
        View view = inflater.inflate(R.layout.dialog_edit_relation, container, false);
        
        return view;
    }
	
	private Button btnCancel,btnSave;
	private	EditText txtRelType,txtRel, txtBabyCode;
	private SimpleDraweeView imgBaby,imgUserProfile;
	private TextView txtBabyName,txtBabyAge,txtUserName;
	/**
	 * Holds the role rows returned by the server, each read for RoleGroup, RoleGroupID, RoleName
	 * and ID. It stays empty until GetRelationship succeeds, so the type menu cannot open before
	 * then.
	 */
	private JSONArray  relationList;
	ProgressDialog pdLoad;
	private Tracker tracker;
	/**
	 * The caller sets these member and baby values before the dialog is shown. Names are rendered
	 * as HTML, and an empty photo path keeps the default image.
	 */
	public String memID,memName,memPhotoPath;
	public String bbID,bbName,bbAge,bbPhotoPath;
	public String bbPendingID;
	/**
	 * These preset values fill the two fields on open. relationTypeID filters the role menu, and
	 * an isRequestRel of "1" makes Save accept the pending request bbPendingID instead of editing
	 * an existing relation.
	 */
	public String relationType = "", relationTypeID = "0", relationSelText = "", relationSelID = "0", isRequestRel = "0";	
	protected OnDialogSaveClickListener saveCallBack = null;	
    AppEventsLogger logger;

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try
		{
			// Starts with the soft keyboard hidden, since both EditTexts act as menu buttons
			// rather than typing fields.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			btnCancel=(Button)view.findViewById(R.id.btnCancel);
			btnSave=(Button)view.findViewById(R.id.btnSave);
			btnSave.setText(getResources().getString(R.string.Btn_Save));
			btnCancel.setText(getResources().getString(R.string.Btn_CANCEL));
			
			tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);
			logger = AppEventsLogger.newLogger(getActivity());
			
			relationList=new JSONArray();
			
			txtRelType=(EditText)view.findViewById(R.id.txtRelType);
	        // Making the field non-focusable means a tap goes to the click listener, which opens
	        // the group menu, instead of starting text entry.
	        txtRelType.setFocusable(false);
	        txtRelType.setHint(getResources().getString(R.string.Hint_txtRelType));
	        // The tag carries the selected group ID while the text shows its name. The role field
	        // below follows the same split, and EditRelation reads the role ID back from the tag.
	        txtRelType.setTag(relationTypeID);
	        txtRelType.setText(relationType);
	        txtRelType.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RelationshipTypeDialog();
				}
			});
	
	        txtRel=(EditText)view.findViewById(R.id.txtRel);
	        txtRel.setFocusable(false);
	        txtRel.setHint(getResources().getString(R.string.Hint_txtRel));
	        txtRel.setTag(relationSelID);
	        txtRel.setText(relationSelText);
	        txtRel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// relationTypeID starts as "0", so the role menu can open before any group is
					// picked. It then lists only roles whose RoleGroupID is "0".
					if(!relationTypeID.isEmpty()) RelationshipSelect();
				}
			});
			
			imgBaby=(SimpleDraweeView)view.findViewById(R.id.imgBaby);
			imgUserProfile=(SimpleDraweeView)view.findViewById(R.id.imgUserProfile);
			txtBabyName=(TextView)view.findViewById(R.id.txtBabyName);
			txtBabyAge=(TextView)view.findViewById(R.id.txtBabyAge);
			txtUserName=(TextView)view.findViewById(R.id.txtUserName);
			
			btnCancel.setOnClickListener(new View.OnClickListener(){
		        @Override
		        public void onClick(View v){
		        	dismiss1();
		        }}); 
	
			btnSave.setOnClickListener(new View.OnClickListener(){
		        @Override
		        public void onClick(View v){
		        	EditRelation();
		        }});   
			
			SessionCenter.getUserInfo(getActivity());
			// This inner try keeps a null name or photo path from skipping the GetRelationship
			// call that follows it.
			try {
				txtUserName.setText(Html.fromHtml(memName));
				if (!memPhotoPath.equals(""))
					imgUserProfile.setImageURI(Uri.parse(memPhotoPath));

				txtBabyName.setText(Html.fromHtml(bbName));
				txtBabyAge.setText(bbAge);
				if (!bbPhotoPath.equals(""))
					imgBaby.setImageURI(Uri.parse(bbPhotoPath));
			}catch(Exception ex){ex.printStackTrace();}
	        
	        
	        // Starts the asynchronous role-list fetch. The menus only see data once its success
	        // callback has replaced relationList.
	        GetRelationship();
		}catch(Exception ex){}
	}
    
    /**
     * Builds the role menu from the relationList rows whose RoleGroupID equals relationTypeID,
     * converting each into the menu_name/menu_id pair that GenMenuNoIconDialogFragment reads. For
     * example, with relationTypeID "2", only rows in group "2" appear.
     */
    private void RelationshipSelect(){
    	JSONArray a= new JSONArray();
		JSONObject o;
		
		try{
		
			for (int i=0; i<relationList.length(); i++) {
                  JSONObject obj=  relationList.getJSONObject(i);
                  if(obj.getString("RoleGroupID").equals(relationTypeID)){
                  	o= new JSONObject();
    				o.put("menu_name",obj.getString("RoleName"));
    				o.put("menu_id", obj.getString("ID"));
    				a.put(o);
                  }
			}
		
			GenMenuNoIconDialogFragment menuDialog = new GenMenuNoIconDialogFragment();     
	        FragmentManager fm = getFragmentManager();
		
	        menuDialog.menulist=a;
	        // Marks the current role as preselected only when the field already shows a name.
	        if(!txtRel.getText().toString().equals("")){
	        	menuDialog.menuID=txtRel.getTag().toString();
				menuDialog.menuName=txtRel.getText().toString();
			}
			menuDialog.show(fm,"");
	
			menuDialog.setOnDialogSelectListener(new GenMenuNoIconDialogFragment.OnDialogSelectListener() { 		      
				@Override
			    public void onDialogSelect(String menuID, String menuName) {
			    	txtRel.setTag(menuID);
			        txtRel.setText(menuName);
		
			        String relID = txtRel.getTag().toString();	
			        // The ID is wrapped in commas so that only a whole entry of General.CustomRel
			        // matches. For example, "5" matches ",3,5,9," but not ",15,".
			        if(General.CustomRel.contains("," + relID + ",")){
			        	
			        	String dialogTitle = "";
			        	try {
			        		dialogTitle=getResources().getString(R.string.RelationTo);
	        			}catch(Exception ex){
	        				dialogTitle=getResources().getString(R.string.RelationTo);
	        				ex.printStackTrace();
	        			}
			        	String editTextHint = getResources().getString(R.string.Hint_txtRel);	
			        	Drawable dialogIcon1 = getResources().getDrawable(R.drawable.relationship);

			        	// A custom role asks for free text. The confirmed text replaces the role
			        	// name shown in txtRel while the tag keeps the role ID, and EditRelation
			        	// later sends that text as relCustom.
			        	CustomEditDialog conf=new CustomEditDialog(getActivity(),"","", editTextHint, dialogTitle, "", "",dialogIcon1);
							        	
			        	conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener(){
			        		public void onDialogConfirmClick(String resultTxt){
			        			txtRel.setText(resultTxt);
			        			}
			        	});

					conf.show();
					 
		          }
				    
				 }	
				});		
		}catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Requests the roles for bbID in the session language. The XML reply is converted to a
     * JSONArray that replaces relationList as a whole.
     */
    private void GetRelationship(){
	    try{        		
        		String pLangCode=SessionCenter.getLanguageCode(getActivity());
            	        		
        		APICaller.App_VacBabyUserRole_ListGet(bbID, pLangCode, new AsyncHttpResponseHandler() {
        			@Override
        		    public void onFailure(Throwable error, String content) {
        				// The dialog may have been cancelled while the request was pending.
        				if (isAdded())
        					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
        		    }
        		    
        		    @Override
        		    public void onSuccess(String response) {
        		         try
        		         {
        		          	         		
        		        	JSONArray json_Response= APICaller.XMLtoJsonArray(response);
	            
	        		        	relationList=json_Response;
        		         
	    				} catch (Exception ex) {
	        		        	ex.printStackTrace();
	        		        	// A reply that cannot be converted leaves the previous
	        		        	// relationList in place and shows the generic error alert.
	        		        	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
        		        } 
		     
        		    }
				});
	         
        }catch(Exception ex){
        	ex.printStackTrace();
        	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
        }
    }
    
    /**
     * Turns the role rows into a group menu. A new entry is added only when RoleGroup differs from
     * the previous row, so only adjacent duplicates merge. Rows in groups A, A, B, A give the
     * entries A, B, A.
     */
    private void RelationshipTypeDialog(){
    	JSONArray a= new JSONArray();
		JSONObject o;
		
		try{
			String roleGroup="";
			// With no rows loaded, nothing opens and the tap has no visible effect.
			if(relationList.length()>0){
				for (int i=0; i<relationList.length(); i++) {
	    			JSONObject obj=  relationList.getJSONObject(i); 	   	         
	    			if(!obj.getString("RoleGroup").equals(roleGroup)){
	    				o= new JSONObject();
	    				o.put("menu_name",obj.getString("RoleGroup"));
	    				o.put("menu_id", obj.getString("RoleGroupID"));
	    				a.put(o); 
	    				roleGroup=obj.getString("RoleGroup");  	    				
	    			} 
				}
		
				GenMenuNoIconDialogFragment menuDialog = new GenMenuNoIconDialogFragment();     
		        FragmentManager fm = getFragmentManager();
		
		        menuDialog.menulist=a;
		        
				if(!relationType.equals("")){
					menuDialog.menuID=relationTypeID;
					menuDialog.menuName=relationType;
				}
				menuDialog.show(fm,"");
			
			    menuDialog.setOnDialogSelectListener(new GenMenuNoIconDialogFragment.OnDialogSelectListener() { 		      
					@Override
				    public void onDialogSelect(String menuID, String menuName) {
					    // Choosing a group other than the stored one clears the role selection,
					    // stores the new group ID and opens the role menu at once. Picking the
					    // same group again leaves both fields unchanged.
					    if(!relationType.equals(menuID)){
					    	if (!menuID.isEmpty()) {
						    	txtRel.setTag("");
								txtRel.setText("");
								relationType="";
								txtRelType.setTag(menuID);
						    	txtRelType.setText(menuName);
								relationType=menuID;
								relationTypeID=menuID;
								RelationshipSelect();
					    	}
					    }
					    
				}});		
			} 
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }

    /**
     * Collects the session, location and device values, the role ID from the txtRel tag, and the
     * custom text (for custom roles only). It then validates them and sends one of two requests,
     * each of which hides the progress dialog when its reply arrives.
     */
    protected void EditRelation(){
		String pByMemID=SessionCenter.getMemID(getActivity());

		String pLatitude=GPSCenter.getLatitude(getActivity()) + ""; 
       	String pLongitude=GPSCenter.getLongitude(getActivity()) + "";
       	String pgAddr=SessionCenter.getPublicIP(getActivity());
       	String pAppKey=SessionCenter.getAppKey(getActivity());
      	String pMacAddr=SessionCenter.getMAC(getActivity());
      	String pLangCode= SessionCenter.getLanguageCode(getActivity());
       	
       	String relCustom="";
       	String pRoleID = txtRel.getTag().toString();
       	// Sends the text the user typed only when the role is one of the custom roles; otherwise
       	// relCustom stays empty.
       	if(General.CustomRel.contains("," + pRoleID + ",")){
       		relCustom=txtRel.getText().toString();
       	}
       	       	
       	// An empty string means the entry is valid; any other value is the message shown in the
       	// alert at the end of this method.
       	String relError =CheckEntry(txtRelType.getText().toString(),pRoleID,relCustom);
       	if(relError.equals("")){
       		Progress_Show(getResources().getString(R.string.Saving));
       	
       		// A value of "1" accepts the pending request bbPendingID with the chosen role; any
       		// other value edits the existing relation between bbID and memID.
       		if(isRequestRel.equals("1")){	

       			// Copied into a final local so the anonymous handler can read it.
       			final String tempRoleID=pRoleID;
       			APICaller.App_VacBaby_Accept(bbPendingID, pRoleID, relCustom, getActivity().getApplicationContext(),new AsyncHttpResponseHandler() {
        			@Override
        		    public void onFailure(Throwable error, String content) {
        					Progress_Hide();	
        					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Check_Connection));
        		    }
        		    
        		    @Override
        		    public void onSuccess(String response) {
        		         try
        		         {
            		             Progress_Hide();	                 		
            		                                  	         		
            		         	 	JSONArray json_Response= APICaller.XMLtoJsonArray(response);
            		         	
                    		        // When the reply array is empty, the progress dialog is hidden
                    		        // and the dialog stays open without any message.
                    		        if(json_Response.length()>0){
            		     			
            		     			 	String result = json_Response.getJSONObject(0).getString("result");	
	                        		    // APICaller decides whether the result string marks an
	                        		    // error, and trimError extracts the text shown to the
	                        		    // user.
	                        		    if (APICaller.resultIsError(result)) {
	                        			
	                        		    	String err=APICaller.trimError(result);	                 		                              		    	
	                        		    	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);            
	                        		    	
	                        		    }else 
	                        		    {	                        		    
	                        		    		                 		    	
	                        		    	Map<String, String> values = new HashMap<>();
	                           			 	values.put("Invitation Method","baby id");
		                        		    // Role IDs "1" and "2" are logged as dad and mom. Any
		                        		    // other role is logged by its group, and only when the
		                        		    // group matches the family or friends group in
		                        		    // General.
		                        		    if(tempRoleID.equals("1")){
		                        		        tracker.send(new HitBuilders.EventBuilder().setCategory("Baby Account").setAction("New Relationship").setLabel("New Dad").build());
		                        		        logger.logEvent("New Dad");
		                        		        values.put("Relationship Type","father");
		                        		    }else if(tempRoleID.equals("2")){
		                        		        tracker.send(new HitBuilders.EventBuilder().setCategory("Baby Account").setAction("New Relationship").setLabel("New Mom").build());
		                        		        logger.logEvent("New Mom");
		                        		        values.put("Relationship Type","mother");
		                        		    }else{
		                        		    	if(relationTypeID.equals(General.RoleGroupFamily)){	
		                        		    		tracker.send(new HitBuilders.EventBuilder().setCategory("Baby Account").setAction("New Relationship").setLabel("New Family").build());
			                        		        logger.logEvent("New Family");
			                        		        values.put("Relationship Type","family");
		                        		    	}else if(relationTypeID.equals(General.RoleGroupFriends)){
		                        		    		tracker.send(new HitBuilders.EventBuilder().setCategory("Baby Account").setAction("New Relationship").setLabel("New Friend").build());
			                        		        logger.logEvent("New Friend");
			                        		        values.put("Relationship Type","friends");
		                        		    	}
		                        		    }
		                        		   
		                        		         				
		                        		    // saveCallBack is called without a null check, so a
		                        		    // listener must be registered before a save can
		                        		    // succeed. If it throws, the catch below shows the
		                        		    // connection alert.
		                        		    saveCallBack.onDialogSaveClick("");
		                        		    dismiss1();
	                        				}
                    		  
                        		    }
                        		    
        		         }catch(Exception e){
        		        	 // Any failure while parsing the reply or notifying the listener hides
        		        	 // the progress dialog and reports a connection problem.
        		        	 Progress_Hide();	     		        					        	
        					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Check_Connection));
        		    }
        		}});
       			
       		}else{
	       		// Edits the existing relation and sends the device, session and location details
	       		// along with the role and custom text.
	       		APICaller.App_VacBabyUser_RelEdit(pMacAddr,pAppKey,bbID, memID, pRoleID, relCustom, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
	        			@Override
	        		    public void onFailure(Throwable error, String content) {
	        					Progress_Hide();	
	        					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Check_Connection));
	        		    }
	        		    
	        		    @Override
	        		    public void onSuccess(String response) {
	        		         try
	        		         {
	            		             Progress_Hide();	                 		
	            		                                  	         		
	            		         		JSONArray json_Response= APICaller.XMLtoJsonArray(response);
	            		         	
	                        		        // As in the accept branch, an empty reply closes only
	                        		        // the progress dialog.
	                        		        if(json_Response.length()>0){
	            		     			
	            		     				String result = json_Response.getJSONObject(0).getString("result");	
					                        		    if (APICaller.resultIsError(result)) {
					                        			
					                        		    	String err=APICaller.trimError(result);	                 		                              		    	
					                        		    	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);            
					                        		    	
					                        		    }else {	  
					                        		    		                 		    	
					                        		    		// On success the listener is notified with an empty
					                        		    		// string and the dialog closes.
					                        		    		saveCallBack.onDialogSaveClick("");
						                        				dismiss1();
					                        				}
	                        		  
	                            		    }
	                        		    
	        		    } catch (Exception e) {  
    		        	Progress_Hide();
    		        	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Check_Connection));
	        	}
	        }});}
			
   	}else showAlert(getResources().getString(R.string.ShowAlertTitle_Error),relError);
    
    }
    
    /**
     * Checks the fields in order and returns the first failing message, or "" when all pass. The
     * default tag "0" is not empty and passes the role check, but a group change clears the tag,
     * so a role must then be chosen. A custom role with relCustom "  " trims to empty and fails
     * the last check.
     */
    private String CheckEntry(String relType, String rel, String relCustom){
    	String errMsg="";
  	  
  	  if (relType.equals("")) 
		  errMsg=getResources().getString(R.string.CheckEntry_RelationshipType);
  	  else if(rel.isEmpty()) 
		  errMsg=getResources().getString(R.string.CheckEntry_Relationship);
  	  else if(General.CustomRel.contains("," + rel + ",")){   		  
  		  if(relCustom.trim().isEmpty()) errMsg=getResources().getString(R.string.CheckEntry_RelationshipChecking);		               	 		   
  	  }
  	  
  	  return errMsg;
    }
    
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
    	
		super.onDismiss(dialog);
	

    }

    /**
     * Forwards directly to DialogFragment.onDismiss for the given dialog.
     */
    public void onSaveClick(DialogInterface dialog)
    {
	
	super.onDismiss(dialog);
	
  
   }

	/**
	 * Closes this dialog fragment; every cancel and successful save goes through here.
	 */
	private void dismiss1(){
		dismiss();
	}

    // Implement listener 
	public void OnDialogSaveClickListener(OnDialogSaveClickListener l) {
		// Stores the listener that both success paths call after the server accepts the change.
		saveCallBack = l;
	}
	
	public interface OnDialogSaveClickListener {
		public abstract void onDialogSaveClick(String result);
	}
	
	/**
	 * Builds a non-cancelable alert that only the OK button closes. It needs an attached activity,
	 * since it reads getActivity() and resources.
	 */
	protected void showAlert(String ttl, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(ttl);
		alertDialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.Btn_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Reuses one lazily created ProgressDialog and shows it only when it is not already visible.
	 * Exceptions are ignored, so a failure to display it does not stop the save request.
	 */
	private void Progress_Show(String msg) {
        try {
            if (pdLoad == null) {
                pdLoad = new ProgressDialog(getActivity());
            }
            pdLoad.setMessage(msg);
            pdLoad.setCancelable(false);
            pdLoad.setCanceledOnTouchOutside(false);
            if(!pdLoad.isShowing()){
            	pdLoad.show();
            }
        } catch (Exception e) {
        }
	 }

	/**
	 * Creates the dialog if none exists yet so that dismiss is never called on null, and ignores
	 * any exception raised while dismissing.
	 */
	private void Progress_Hide() {
        try {
            if (pdLoad == null) {
                pdLoad = new ProgressDialog(getActivity());
            }
            pdLoad.dismiss();
        } catch (Exception e) {
        }
	 }

}
