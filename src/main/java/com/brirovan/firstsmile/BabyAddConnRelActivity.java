/*
 * Lets the signed-in user ask to be linked to an existing baby, described by a JSON "data" extra
 * plus a code string in the "barcode" extra. onCreate fills the user and baby views, then
 * GetRelationship fetches the baby's role list and shows a menu of role groups. Picking a group
 * opens RelationshipSelect's menu of roles in that group. Picking a role whose ID is listed in
 * General.CustomRel opens a text dialog for a custom relation name. The connect button runs
 * CheckEntry and, if it passes, posts a pending connection request; on success an alert closes the
 * activity.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.fragment.GenMenuNoIconDialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyAddConnRelActivity extends BaseFragmentActivity {
	Context c;
	private SimpleDraweeView imgUserProfile;
	private TextView txtUserName;

	private EditText txtRel;
	private EditText txtRelType;

	private ImageView close;
	private Button btnConn;

	private SimpleDraweeView imgBaby;
	private TextView txtBabyName, txtBabyAge;
	private EditText txtBabyCode;

	Dialog dialogRelType;

	/**
	 * Parsed from the "data" extra in onCreate; its BBID is kept in bbID and sent with the role
	 * list request.
	 */
	private JSONObject bbData;
	private String bbID;

	private String relationSelID;

	ArrayList<String> relationshipIDList;
	/**
	 * Every row from the last non-empty role list response, each with RoleGroup, RoleName and ID;
	 * null until that response arrives.
	 */
	private JSONArray relationList;
	/**
	 * Chosen RoleGroup, or "" when none is chosen; it is only set after relationList has been
	 * loaded.
	 */
	private String relationType = "";

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up button is handled here; other items fall through to the parent class.
		boolean returnVal=true;
		switch (item.getItemId()) {
			// When the home button is pressed, take the user back
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				returnVal=super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_babyadd_conn_rel);

		// Show the Up button in the action bar.
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(getResources().getString(R.string.connect_to_exist_baby));

		// If the extras are missing or not valid JSON, bbData stays null; the baby lookup in the
		// later try block then throws, so GetRelationship is not called.
		try {
			// Get data from intent
			Bundle b = getIntent().getExtras();
			bbData = new JSONObject(b.getString("data"));
			bbID = bbData.getString("BBID");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		btnConn = (Button) findViewById(R.id.btnConn);
		btnConn.setText(getResources().getString(R.string.Btn_SendConnReq));
		btnConn.setTextColor(getResources().getColor(R.color.White));
		btnConn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadQRData();
			}
		});

		txtBabyCode = (EditText) findViewById(R.id.txtBabyCode);
		// The code cannot be edited here; its text is sent unchanged as the QR string in
		// loadQRData.
		txtBabyCode.setEnabled(false);
		txtBabyCode.setText(getIntent().getExtras().getString("barcode"));

        txtRelType = (EditText)findViewById(R.id.txtRelType);
        // Not focusable, so a tap runs the click listener instead of raising the keyboard.
        txtRelType.setFocusable(false);
        txtRelType.setHint(getResources().getString(R.string.Hint_txtRelType));
        txtRelType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GetRelationship();
            }
        });

		txtRel = (EditText) findViewById(R.id.txtRel);
		txtRel.setFocusable(false);
		txtRel.setHint(getResources().getString(R.string.Text_txtRel));
		// The tag holds the chosen role ID and the text its display name; starting at "" lets
		// CheckEntry and loadQRData read the tag before any choice.
		txtRel.setTag("");
		txtRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Skipped until a group is chosen, which also ensures relationList has been
				// filled.
				if (!relationType.isEmpty()) {
					RelationshipSelect();
				}
			}
		});

		imgBaby = (SimpleDraweeView) findViewById(R.id.imgBaby);
		imgUserProfile = (SimpleDraweeView) findViewById(R.id.imgUserProfile);
		txtBabyName = (TextView) findViewById(R.id.txtBabyName);
		txtBabyAge = (TextView) findViewById(R.id.txtBabyAge);
		txtUserName = (TextView) findViewById(R.id.txtUserName);

		// User Info
		JSONObject jsonObj = SessionCenter.getUserInfo(getApplicationContext());
		try {
			txtUserName.setText(jsonObj.getString("mem_Name"));
			String profilePic = General.imageProfileTransformation(jsonObj.getString("mem_PhotoPath").toString());
			// The photo is set only when the transformed path is non-empty, leaving the layout's
			// default image otherwise.
			if (!profilePic.equals("")) {
				imgUserProfile.setImageURI(Uri.parse(profilePic));
			}
			// Baby Info
			txtBabyName.setText(bbData.getString("BBName"));
			txtBabyAge.setText(bbData.getString("BBAge"));

			if (!bbData.getString("BBPhotoPath").equals("")) {
				imgBaby.setImageURI(Uri.parse(General.imageProfileTransformation(bbData.getString("BBPhotoPath"))));
			}

			// Called last, so the role group menu opens as soon as the screen has loaded.
			GetRelationship();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}

	/**
	 * Builds menu entries with RoleName as menu_name and ID as menu_id from rows whose RoleGroup
	 * equals relationType, then shows them in a menu dialog.
	 */
	private void RelationshipSelect() {
		JSONArray a = new JSONArray();
		JSONObject o = new JSONObject();
		try {
			for (int i=0; i<relationList.length(); i++) {
				JSONObject obj = relationList.getJSONObject(i);
				if (obj.getString("RoleGroup").equals(relationType)) {
					o = new JSONObject();
					o.put("menu_name", obj.getString("RoleName"));
					o.put("menu_id", obj.getString("ID"));
					a.put(o);
				}
			}

			// Show dialog
			GenMenuNoIconDialogFragment menuDialog = new GenMenuNoIconDialogFragment();
			FragmentManager fm = getSupportFragmentManager();
			menuDialog.menulist = a;
			// Marks the current role as selected when the dialog reopens.
			if (!txtRel.getText().toString().equals("")) {
				menuDialog.menuID = txtRel.getTag().toString();
				menuDialog.menuName = txtRel.getText().toString();
			}
			menuDialog.show(fm, "");
			menuDialog.setOnDialogSelectListener(new GenMenuNoIconDialogFragment.OnDialogSelectListener() {
				@Override
				public void onDialogSelect(String menuID, String menuName) {
					txtRel.setTag(menuID);
					txtRel.setText(menuName);

					String relID = txtRel.getTag().toString();
					// The ID is wrapped in commas before the lookup, so an ID of 1 matches ",1,"
					// but not ",11,".
					if (General.CustomRel.contains("," + relID + ",")) {
						showConfirm();
					}
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens a text dialog; the entered text replaces txtRel's text while its tag keeps the role
	 * ID, so loadQRData sends that text as the custom relation.
	 */
	protected void showConfirm() {
		String dialogTitle = "";
		try {
			dialogTitle = getResources().getString(R.string.RelationTo);
		} catch (Exception ex) {
			dialogTitle = getResources().getString(R.string.RelationTo);
			ex.printStackTrace();
		}
		String editTextHint = getResources().getString(R.string.Hint_txtRel);
		Drawable dialogIcon1 = getResources().getDrawable(R.drawable.relationship);
		String btnSaveText = "";
		String btnCancelText = "";
		String hintBelowText = "";
		String editTextOrgHint = "";

		CustomEditDialog conf = new CustomEditDialog(this, hintBelowText, editTextOrgHint, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
		conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
			public void onDialogConfirmClick(String resultTxt) {
				txtRel.setText(resultTxt);
			}
		});

		conf.show();
	}

	// 获取关系
	private void GetRelationship() {
		try {
			final Resources res = getResources();
			String pLangCode = SessionCenter.getLanguageCode(this);

			// On success, builds a group menu from the response and shows it; on failure, or if
			// parsing throws, shows an error alert.
			AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					showAlert(res.getString(R.string.ShowAlertTitle_Error), res.getString(R.string.ShowAlert));
				}

				@Override
				public void onSuccess(String response) {

					try {
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						ArrayList relationshipNameList = new ArrayList();
						relationshipIDList = new ArrayList();
						JSONArray a = new JSONArray();
						JSONObject o = new JSONObject();
						String roleGroup="";

						// An empty response shows nothing and leaves relationList and the current
						// choices as they were.
						if (json_Response.length() > 0) {
							relationList = json_Response;

							for (int i=0; i<json_Response.length(); i++) {
								JSONObject obj = json_Response.getJSONObject(i);
								// A group entry is added only when RoleGroup differs from the
								// previous row, so only consecutive duplicates merge: groups A, A,
								// B, A give the menu A, B, A.
								if (!obj.getString("RoleGroup").equals(roleGroup)) {
									o = new JSONObject();
									o.put("menu_name", obj.getString("RoleGroup"));
									o.put("menu_id", obj.getString("RoleGroup"));
									a.put(o);
									roleGroup = obj.getString("RoleGroup");
								}
							}

							// Show dialog
							GenMenuNoIconDialogFragment menuDialog = new GenMenuNoIconDialogFragment();
							FragmentManager fm = getSupportFragmentManager();
							menuDialog.menulist = a;
							// Marks the current group as selected when the menu is shown again.
							if (!relationType.equals("")) {
								menuDialog.menuID = relationType;
								menuDialog.menuName = relationType;
							}
							menuDialog.show(fm, "");
							menuDialog.setOnDialogSelectListener(new GenMenuNoIconDialogFragment.OnDialogSelectListener() {
								@Override
								public void onDialogSelect(String menuID, String menuName) {
									// Picking the current group again, or an entry with an empty
									// ID, keeps the current role.
									if (!relationType.equals(menuID)) {
										if (!menuID.isEmpty()) {
											// Clears the previous role, since it belongs to the
											// old group.
											txtRel.setTag("");
											txtRel.setText("");
											relationType = "";

											txtRelType.setTag(menuID);
											txtRelType.setText(menuName);
											relationType = menuID;

											// Opens the role menu for the new group right away.
											RelationshipSelect();
										}
									}
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						showAlert(res.getString(R.string.ShowAlertTitle_Error), res.getString(R.string.ShowAlert));
					}
				}
			};

			// The request carries the baby ID and the session's language code.
			APICaller.App_VacBabyUserRole_ListGet(bbID, pLangCode, responseHandler);

		} catch (Exception ex) {
			ex.printStackTrace();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
		}
	}

	// Send the connection request to the server
	protected void loadQRData() {
		String pByMemID = SessionCenter.getMemID(this);
		// Appending "" turns the coordinates into strings for the request.
		String pLatitude = GPSCenter.getLatitude(this) + "";
		String pLongitude = GPSCenter.getLongitude(this) + "";
		String pgAddr = SessionCenter.getPublicIP(this);
		String pAppKey = SessionCenter.getAppKey(this);
		String pMacAddr = SessionCenter.getMAC(this);
		String pLangCode = SessionCenter.getLanguageCode(this);
		String pQRString = txtBabyCode.getText().toString();

		// relCustom stays "" unless the role is in General.CustomRel; for those roles the typed
		// text from showConfirm is sent in its place.
		String relCustom = "";
		String pRoleID = txtRel.getTag().toString();
		if (General.CustomRel.contains("," + pRoleID + ",")) {
			relCustom = txtRel.getText().toString();
		}

		// The group check uses the visible text of txtRelType, while the role check uses txtRel's
		// tag.
		String relError = CheckEntry(txtRelType.getText().toString(), pRoleID, relCustom);
		if (relError.equals("")) {
			final Resources res = getResources();

			// Every path in this handler hides the progress shown before the request is sent.
			AsyncHttpResponseHandler responseHandler_PendingAdd = new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					Progress_Hide();
					showAlert(res.getString(R.string.ShowAlertTitle_Error), res.getString(R.string.ShowAlert_Check_Connection));
				}

				@Override
				public void onSuccess(String response) {
					try {

						// Read result
						Progress_Hide();
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);

						// An empty response only hides the progress, with no alert.
						if (json_Response.length() > 0) {
							String result = json_Response.getJSONObject(0).getString("result");
							// APICaller decides whether the first row's result is an error and
							// trims it into a message to display.
							if (APICaller.resultIsError(result)) {
								String err = APICaller.trimError(result);
								showAlert(res.getString(R.string.ShowAlertTitle_Error), err);
							}
							else {
								// showAlert1 closes the activity once the user confirms.
								showAlert1("", res.getString(R.string.ShowAlert_Success_PendingApprove));
							}
						}

					} catch (Exception ex) {
						Progress_Hide();
						showAlert(res.getString(R.string.ShowAlertTitle_Error), res.getString(R.string.ShowAlert_Check_Connection));
					}
				}
			};

			// Shown before the request so the user waits until a handler hides it.
			Progress_Show(getResources().getString(R.string.Loading_Wait));
			APICaller.App_VacBabyUser_PendingAdd(pMacAddr, pAppKey, pQRString, relCustom, pRoleID, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr, responseHandler_PendingAdd);
		} else {
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), relError);
			return;
		}
	}

	/**
	 * Returns the first failing message, checking group, then role, then custom text; "" means the
	 * entry is valid. For a custom role with the text "  ", trim leaves it empty, so the custom
	 * relation message is returned.
	 */
	private String CheckEntry(String relType, String rel, String relCustom) {
		String errMsg = "";
		if (relType.equals("")) {
			errMsg = getResources().getString(R.string.CheckEntry_RelationshipType);
		}
		else {
			if(rel.isEmpty()) {
				errMsg = getResources().getString(R.string.CheckEntry_Relationship);
			} else {
				if (General.CustomRel.contains("," + rel +",")) {
					if (relCustom.trim().isEmpty()) {
						errMsg = getResources().getString(R.string.CheckEntry_RelationshipChecking);
					}
				}
			}
		}
		return errMsg;

	}

	/**
	 * Unlike showAlert, confirming this alert finishes the activity.
	 */
	protected void showAlert1(String title, String msg) {
		CustomAlert alert = new CustomAlert(this, title, msg);
		alert.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
			@Override
			public void OnOkAlertClick() {
				finish();
			}
		});
		alert.show();
	}

}
