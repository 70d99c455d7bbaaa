/*
 * Shows the signed-in member's babies from a server call and lets the member open, edit, delete,
 * leave or add a baby. loadData fetches the list, and BabyListAdapter flattens it into item rows
 * with a separator row before each run of entries that share the same canDelete value; onCreate
 * and onRestart both start it, and a successful delete or remove reloads it. Linking to an
 * existing baby takes a code from the camera scanner, from a gallery image decoded with ZXing, or
 * from typed text, stores it in scannedResult, and then askRelationship fetches the roles and
 * hands the code and the chosen role ID to loadQRData. The add menu and the long-press menu are
 * built as JSON arrays of menu_id and menu_name entries for GenMenuDialogFragment, whose listener
 * dispatches on the chosen id string.
 */
package com.brirovan.firstsmile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.fragment.GenMenuDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BabyListActivity extends BaseFragmentActivity {
	public static int position;
	TextView txt1;
	LinearLayout noContent;
	JSONObject dataNode;
	TextView lblSIP;
	private ListView mListView;
	/**
	 * Role IDs in the same order as the role names shown by askRelationship, so the index picked
	 * in the dialog maps straight to an ID; rebuilt on each role fetch.
	 */
	ArrayList<String> relationshipIDList;
	LinearLayout panelSIP;
	/**
	 * dialogSelection holds the dialog made by showSelection2; the selection listeners dismiss it
	 * before acting.
	 */
	Dialog dialogSelection,dialogSelection2;

	/**
	 * Header view of the list holding the no-content message; it sits at list position 0 whether
	 * it is shown or hidden.
	 */
	View noContentView;
	/**
	 * Replaced by a new adapter on every successful loadData.
	 */
	BabyListAdapter uAdapter;

	/**
	 * Code text to link with, set by the camera scan, the gallery decode or the typed entry just
	 * before askRelationship runs, and read when a role is picked.
	 */
	String scannedResult="";
	/**
	 * Request codes that onActivityResult uses to tell a scanner reply from a gallery reply.
	 */
	private final int SCAN_QR=12345;
	private final int GALLERY_SELECT=12346;

	private int listCommentSelectedPosition=-1;
	private JSONObject listCommentLongSelectionNode;
	int cmSelectedPosition=0;
	Dialog dialogCommSelection;
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onRestart() {
		// Reloads the list when the user comes back from another screen, such as the add, edit or
		// profile activities started here, so changes made there show up.
		super.onRestart();
		loadData();
	}

	/**
	 * Handles both results started from selectionListen2. Either path ends in askRelationship with
	 * scannedResult set, or in an error alert; a result other than RESULT_OK does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode==SCAN_QR){
			// The scanner's Result is read from the static CameraActivity.finalResult rather than
			// from the returned intent; a null there is ignored without a message.
			Result theResult=CameraActivity.finalResult;
			if (theResult!=null){
				try{
					scannedResult=theResult.getText();
				
					askRelationship();
				}catch(Exception ex){
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_qR_Error));
				}
			}
		}
		
		if (resultCode == RESULT_OK && requestCode==GALLERY_SELECT){
			try {
				// The picked image's Uri is resolved to a file path through the MediaStore DATA
				// column, and the image is then decoded from that path. A null intent, null cursor
				// or missing path throws and falls to the outer catch, which shows the generic QR
				// error.
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				String filePath;
				try {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					filePath = cursor.getString(columnIndex);
				} finally {
					// Closed in finally so the cursor is released even when reading the column
					// throws.
					if (cursor != null) cursor.close();
				}


				Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);
				
				// decode returns null both when no code is found and when decoding fails, so both
				// cases show the not-found alert.
				Result r=decode(yourSelectedImage);
				if (r==null){
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_qR_ErrorNotFound));
				}
				else{
					scannedResult=r.getText();
					askRelationship();
				}
			}catch(Exception ex){
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_qR_Error));
			}
		}

	}

	/**
	 * Fetches the relationship roles and shows them in a single-choice dialog; picking one passes
	 * scannedResult and that role's ID to loadQRData. If the server returns no roles, no dialog
	 * appears and the code is dropped without a message.
	 */
	private void askRelationship(){
		try{
		String pLangCode=SessionCenter.getLanguageCode(getApplicationContext());
		APICaller.App_VacBabyUserRole_ListGet("",pLangCode, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String error)
			{
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
			}
			@Override
			public void onSuccess(String response) {
				try {

					// Each row supplies RoleName for the dialog list and ID for relationshipIDList
					// at the same index; for rows {RoleName A, ID 7} and {RoleName B, ID 9},
					// tapping B gives which = 1 and passes ID 9.
					JSONArray json_Response =  APICaller.XMLtoJsonArray(response);
					List<String> list=new ArrayList<String>();
					JSONObject obj;
					relationshipIDList=new ArrayList<String>();
					if (json_Response.length()>0){
						for (int i = 0; i < json_Response.length(); i++) {
							obj=json_Response.getJSONObject(i);
							list.add(obj.getString("RoleName"));
							relationshipIDList.add(obj.getString("ID"));
						}

						ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_single_item,list);
						dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
						
						//ask dlg
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(BabyListActivity.this);
						builderSingle.setTitle(getResources().getString(R.string.AlertDialog_Title_SelectRelation));
						builderSingle.setAdapter( dataAdapter,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										// The 'which' argument contains the index position
										// of the selected item
										loadQRData(scannedResult,relationshipIDList.get(which));
										dialog.dismiss();
									}
								});
						builderSingle.create().show();
						
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_qR_Error));
				}
			}
		});
		}catch(Exception ex){
			ex.printStackTrace();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_qR_Error));
		}
	}

	/**
	 * Looks for a barcode in a bitmap with ZXing and returns its Result, or null when nothing is
	 * found or anything throws, including on a null bitmap.
	 */
	private Result decode(Bitmap yourSelectedImage){
		Result rawResult=null;
		int width = 0;
		int height = 0;
		try{
			width = yourSelectedImage.getWidth();
			height = yourSelectedImage.getHeight();
			// One int per pixel, so a 1000 by 800 image needs 800,000 ints, about 3.2 MB, on top
			// of the bitmap itself.
			int[] intArray = new int[width*height];
			//Copy pixel data from the Bitmap into the 'intArray' array
			yourSelectedImage.getPixels(intArray, 0, width, 0, 0, width, height);
			// RGBLuminanceSource turns the packed ARGB ints into greyscale values, and
			// HybridBinarizer turns those into the black and white matrix that the reader scans.
			LuminanceSource source = new RGBLuminanceSource(yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), intArray);
			MultiFormatReader multiFormatReader= new MultiFormatReader();
			
			if (source!=null){
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					// decodeWithState tries the reader's formats; a ReaderException means no
					// readable code was found and leaves rawResult null.
					rawResult=multiFormatReader.decodeWithState(bitmap);
				}catch(ReaderException e){
					
				}finally{
					// reset clears the reader's state whether or not decoding succeeded.
					multiFormatReader.reset();
				}
			}
		}catch(Exception ex){
			rawResult=null;
		}

		return rawResult;
	}


	/**
	 * Inflates the action bar items, which include the add entry handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_actions, menu);
		return true;
	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the two items handled here, and otherwise whatever the base class
		// returns for the item.
		boolean returnResult=true;
		switch (item.getItemId()) {

		// home is the action bar's up arrow, enabled in onCreate.
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.add:
			ShowSelection();
			break;
		default:
			returnResult= super.onOptionsItemSelected(item);
		}
		return returnResult;
	}

	/**
	 * Shows the add menu. Each entry is a JSON object with menu_icon, menu_id and menu_name, the
	 * shape handed to GenMenuDialogFragment; the chosen menu_id string comes back to the listener,
	 * where 1 opens the new-baby form and 2 the connect-to-existing screen. A JSON failure while
	 * building the entries is only printed, leaving menuArray with the entries added so far.
	 */
	private void ShowSelection(){
		JSONArray menuArray=new JSONArray();
		JSONObject Oject = new JSONObject();
		try {
			Oject = new JSONObject();
			Oject.put("menu_icon", R.drawable.add);
			Oject.put("menu_id", "1");
			Oject.put("menu_name", getResources().getString(R.string.create_new_baby));
			menuArray.put(Oject);
			
			Oject = new JSONObject();
			Oject.put("menu_icon", R.drawable.connect_exist_baby);
			Oject.put("menu_id", "2");
			Oject.put("menu_name", getResources().getString(R.string.connect_to_exist_baby));
			menuArray.put(Oject);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// showing list value
		GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
		menuDialog.show(getSupportFragmentManager(), "");
		menuDialog.menulist = menuArray;
		menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
			@Override
			public void onDialogSelect(String menuID) {
				if (menuID.equals("1")){// add
					Intent newIntent = new Intent(getApplicationContext(),BabyAddActivity.class);
					startActivity(newIntent);
				}else{
					if (menuID.equals("2")){// connect to existing baby
						Intent newIntent = new Intent(getApplicationContext(),BabyAddConnActivity.class);
						startActivity(newIntent);
					}
				}
			}
		});

	}

	/**
	 * Position-based handler for a two-choice list: 0 opens the new-baby form and 1 opens the code
	 * source choice in showSelection2.
	 */
	AdapterView.OnItemClickListener selectionListen=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int pos, long id) {
			// dialogSelection must already hold a dialog here, since this listener dismisses it
			// before acting.
			dialogSelection.dismiss();
			if (pos==0){// add
				Intent newIntent = new Intent(getApplicationContext(),BabyAddActivity.class);
				startActivity(newIntent);
			}else{
				if (pos==1){// connect to existing baby
					showSelection2();
				}
			}
		}
	};

	/**
	 * Handles a tap in the list built by showSelection2, whose positions are scan, gallery and
	 * typed entry in that order; changing that array's order changes what each tap does.
	 */
	AdapterView.OnItemClickListener selectionListen2=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int pos, long id) {
			dialogSelection.dismiss();
			if (pos==0){// scan qr
				Intent newIntent = new Intent(getApplicationContext(),CameraActivity.class);
				// The scan result comes back through onActivityResult with SCAN_QR.
				startActivityForResult(newIntent,SCAN_QR);
			}else{
				if (pos==1){// gallery
					openGallery();
				}else{
					if (pos==2){// enter code
						askCode();
					}
				}
			}
		}
	};

	/**
	 * Sets up the list, its no-content header and the long-press menu, then shows progress and
	 * starts the first load; loadData's callbacks hide the progress.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_babylist);
		mListView=(ListView) findViewById(R.id.list_baby);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		noContentView= inflater.inflate(R.layout.no_content, null);
		noContent=(LinearLayout)noContentView.findViewById(R.id.nocontent1);
		txt1=(TextView)noContentView.findViewById(R.id.txt1);
		txt1.setText(getResources().getString(R.string.nocontent_nobaby));
		// The header is added once here, before any adapter is set, which older platform versions
		// require; it shifts every adapter row down by one list position.
		mListView.addHeaderView(noContentView);
		// Hidden until loadData gets an empty list.
		noContent.setVisibility(View.GONE);


		getActionBar().setTitle( getResources().getString(R.string.ActionBarTitle_MyBaby));

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		// A long press builds a per-baby menu from the row's CanEdit and canDelete flags and
		// dispatches on the chosen menu_id.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				JSONArray notificationOn=new JSONArray();
				JSONObject Oject = new JSONObject();
				// getItemAtPosition goes through the list's header-aware adapter, so position
				// already counts the header and needs no shift, unlike the adapter's onItemClick.
				final JSONObject node=(JSONObject)mListView.getItemAtPosition(position);
				try {
					final String bbID=node.getString("BBID");
					// BBName may hold HTML markup or entities, so it is converted to plain text
					// before it goes into the delete confirmation.
					final String bbName=Html.fromHtml(node.getString("BBName")).toString();

					// Edit and Delete are offered only when the server flags allow them; without
					// Delete, Remove (id 4) lets the member leave the baby. Cancel (id 3) is always
					// added and has no handler, so picking it just closes the menu.
					if (node.getString("CanEdit").equals("1")){
						Oject = new JSONObject();
						Oject.put("menu_icon", "");
						Oject.put("menu_id", "1");
						Oject.put("menu_name", getResources().getString(R.string.Edit));
						notificationOn.put(Oject);
					}
					if (node.getString("canDelete").equals("1")){
						Oject = new JSONObject();
						Oject.put("menu_icon", "");
						Oject.put("menu_id", "2");
						Oject.put("menu_name", getResources().getString(R.string.Delete));
						notificationOn.put(Oject);
					} else {
						Oject = new JSONObject();
						Oject.put("menu_icon", "");
						Oject.put("menu_id", "4");
						Oject.put("menu_name", getResources().getString(R.string.Menu_Item_REMOVE));
						notificationOn.put(Oject);
					}
					Oject = new JSONObject();
					Oject.put("menu_icon", "");
					Oject.put("menu_id", "3");
					Oject.put("menu_name", getResources().getString(R.string.Cancel_small));
					notificationOn.put(Oject);

					GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
					menuDialog.menulist = notificationOn;

					menuDialog.show(getSupportFragmentManager(), "");
					menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
						@Override
						public void onDialogSelect(String menuID) {
							if (menuID.equals("1")) {
								Intent newIntent = new Intent(getApplicationContext(), BabyEditActivity.class);
								// The whole row is passed to the edit screen as a JSON string
								// under the data extra.
								newIntent.putExtra("data", node.toString());
								startActivity(newIntent);
							} else {
								if (menuID.equals("2")) {
									DeleteBaby(bbID,bbName);
								} else if (menuID.equals("4")) {
									RemoveBaby(bbID);
								}
							}


						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning true consumes the long press, so no ordinary click is sent for it.
				return true;
			}
		});

		Progress_Show( getResources().getString(R.string.Loading));
		loadData();

	}





	/**
	 * Requests the member's baby list, sending session, location and language values, and rebuilds
	 * the adapter from the reply. Every path hides the progress dialog, which is why callers show
	 * it first; errors, including any failure while building the request, show the generic alert.
	 */
	private void loadData(){
		try {
			String pByMemID=SessionCenter.getMemID(getApplicationContext());
			String pLatitude=""+GPSCenter.getLatitude(getApplicationContext());
			String pLongitude=""+GPSCenter.getLongitude(getApplicationContext());
			String pgAddr=SessionCenter.getPublicIP(getApplicationContext());
			String pAppKey=SessionCenter.getAppKey(getApplicationContext());
			String pMacAddr=SessionCenter.getMAC(getApplicationContext());
			String pLangCode=SessionCenter.getLanguageCode(getApplicationContext());
			APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID,pLangCode,pLatitude,pLongitude,pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String error)
				{
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
				}
				@Override
				public void onSuccess(String response) {
					try {
						// Progress is hidden before parsing, and the catch hides it again, so a
						// parse error still leaves it closed.
						Progress_Hide();

						JSONArray json_Response =  APICaller.XMLtoJsonArray(response);

						JSONObject obj=new JSONObject();
						String sectionHeader="";
						// A fresh adapter is built each time and set on the list even when empty,
						// so rows from an earlier load disappear.
						uAdapter= new BabyListAdapter(getApplicationContext());
						if (json_Response.length()>0){
							mListView.setBackgroundColor(getResources().getColor( R.color.White));
							noContent.setVisibility(View.GONE);
							for (int i = 0; i < json_Response.length(); i++) {
								obj=json_Response.getJSONObject(i);
								// A separator row is inserted whenever canDelete differs from the
								// previous row's, so the server's order decides the grouping. For
								// canDelete values 1, 1, 0 the adapter holds separator, row0,
								// row1, separator, row2, with separators at indices 0 and 3; each
								// separator reuses the JSON object of the row after it, and values
								// alternating 1, 0, 1 would give three separators.
								if (!obj.getString("canDelete").toString().trim().equals(sectionHeader)){
									uAdapter.addSectionHeaderItem(obj);
								}
								uAdapter.addItem(obj);
								sectionHeader=obj.getString("canDelete").toString();
							}
							mListView.setAdapter(uAdapter);
							// The adapter also serves as the click listener; it is only attached
							// when there are rows.
							mListView.setOnItemClickListener(uAdapter);
						}else{
							mListView.setAdapter(uAdapter);
							noContent.setVisibility(View.VISIBLE);
							mListView.setBackgroundColor(getResources().getColor( R.color.transparent));

						}

					}catch(Exception e){
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
					}
				}
			});

		}catch(Exception e){
			Progress_Hide();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
		}


	}

	protected void loadQRData(final String pQRString,final String pRoleID){
		Progress_Show(getResources().getString(R.string.Loading_Wait));
		String pByMemID=SessionCenter.getMemID(getApplicationContext());
		String latitude=""+GPSCenter.getLatitude(this);
		String longitude=""+GPSCenter.getLongitude(this);
		String pgAddr=SessionCenter.getPublicIP(getApplicationContext());
		String pAppKey=SessionCenter.getAppKey(getApplicationContext());
		String pMacAddr=SessionCenter.getMAC(getApplicationContext());
		String pLangCode=SessionCenter.getLanguageCode(getApplicationContext());
		
		
	}


	/**
	 * Shows the code source choices in a plain dialog and keeps that dialog in dialogSelection so
	 * selectionListen2 can close it after a tap.
	 */
	private void showSelection2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString( R.string.CustomDialog_Title_AddBaby));

		ListView modeList = new ListView(this);
		// This order must match the positions checked in selectionListen2.
		String[] stringArray = { getResources().getString( R.string.ScanQRCode),getResources().getString( R.string.QR_Gallery),getResources().getString( R.string.QR_Enter) };

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.row_simpletext,R.id.lblContent, stringArray);
		modeList.setAdapter(modeAdapter);
		modeList.setOnItemClickListener(selectionListen2);
		builder.setView(modeList);

		builder.setNegativeButton(getResources().getString( R.string.Btn_CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogSelection = builder.create();
		dialogSelection.show();
	}

	/**
	 * Lets the user pick any image; the reply comes to onActivityResult with GALLERY_SELECT.
	 */
	private void openGallery(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, GALLERY_SELECT);
	}

	/**
	 * Asks for a code by hand; OK stores the text as scannedResult and continues through
	 * askRelationship, the same path a scanned code takes. The text is not checked, so an empty
	 * entry is passed on as it is.
	 */
	private void askCode(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString( R.string.AlertDialog_Title_EnterCode));
		alert.setMessage(getResources().getString( R.string.AlertDialog_Enter_BabyCode));

		// Set an EditText view to get user input
		final EditText input = new EditText(getApplicationContext());
		alert.setView(input);

		alert.setPositiveButton(
				getResources().getString( R.string.Btn_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						scannedResult=value;

						// ask relationship
						askRelationship();

						dialog.dismiss();
					}
				});

		alert.setNegativeButton(getResources().getString( R.string.Btn_CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}


	/**
	 * Confirms, then deletes the baby through the server. On success the list reloads and that
	 * reload hides the progress dialog; on a server error the text from APICaller.trimError is
	 * shown.
	 */
	private void DeleteBaby(String pBBID,String pBBName){
		final String passBBID=pBBID;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.AlertDialog_Title_Confirmation));
		
		String confirmationMsg=getResources().getString( R.string.CustomDialog_Confirm_Delete_Baby);
		// The string resource carries a #BABY_NAME# placeholder that is replaced with the baby's
		// name.
		confirmationMsg=confirmationMsg.replace("#BABY_NAME#",pBBName);
	
		// set dialog message
		alertDialogBuilder
		.setMessage(confirmationMsg).setCancelable(true)
		.setPositiveButton(getResources().getString(R.string.Btn_OK),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
				String pByMemID=SessionCenter.getMemID(getApplicationContext());
				String pLat=""+GPSCenter.getLatitude(getApplicationContext());
				String pLong=""+GPSCenter.getLongitude(getApplicationContext());
				String pgAddr=SessionCenter.getPublicIP(getApplicationContext());
				String pAppKey=SessionCenter.getAppKey(getApplicationContext());
				String pMacAddr=SessionCenter.getMAC(getApplicationContext());
				String pLangCode=SessionCenter.getLanguageCode(getApplicationContext());

				// Progress shows before the request and, on success, stays up across the reload.
				Progress_Show(getResources().getString(R.string.Loading));
				APICaller.App_VacBaby_Delete(pMacAddr, pAppKey, pByMemID, passBBID,pLangCode,pLat,pLong,pgAddr,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String error)
					{
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
					}
					@Override
					public void onSuccess(String response) {
						try {
							
							JSONArray json_Response =  APICaller.XMLtoJsonArray(response);
							if (json_Response.length()>0){
								// Only the first row's result field is checked. An empty response
								// only hides the progress dialog.
								String result=json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(result)){
									Progress_Hide();
									String err=APICaller.trimError(result);
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
								}else{


									// Progress_Hide is not called here because loadData's own
									// callbacks hide it once the refreshed list arrives.
									loadData();

									Toast.makeText(getApplicationContext(), getResources().getString( R.string.toast_Delete), Toast.LENGTH_SHORT).show();
								}
							}else{
								Progress_Hide();
							}

						}catch(Exception e){
							Progress_Hide();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
						}
					}
				});

			}
		})
		.setNegativeButton(getResources().getString(R.string.Btn_CANCEL),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});

		AlertDialog ab = alertDialogBuilder.create();
		ab.show();
	}

	/**
	 * Confirms, then calls the server's remove action for this baby with the session member ID;
	 * progress, error handling and reload follow the same pattern as DeleteBaby.
	 */
	private void RemoveBaby(String pBBID){
		final String passBBID=pBBID;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.AlertDialog_Title_Confirmation));

		// set dialog message
		alertDialogBuilder
		.setMessage(getResources().getString( R.string.CustomDialog_Confirm_Remove))
		.setCancelable(true)
		.setPositiveButton(getResources().getString(R.string.Btn_OK),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
				String pByMemID=SessionCenter.getMemID(getApplicationContext());
				String pLatitude=""+GPSCenter.getLatitude(getApplicationContext());
				String pLongitude=""+GPSCenter.getLongitude(getApplicationContext());
				String pgAddr=SessionCenter.getPublicIP(getApplicationContext());
				String pAppKey=SessionCenter.getAppKey(getApplicationContext());
				String pMacAddr=SessionCenter.getMAC(getApplicationContext());
				String pLangCode=SessionCenter.getLanguageCode(getApplicationContext());

				Progress_Show(getResources().getString(R.string.Loading));
				// The session member ID fills both of the first two member arguments.
				APICaller.App_VacBaby_Remove(pMacAddr, pAppKey, pByMemID, pByMemID, passBBID,pLangCode,pLatitude,pLongitude,pgAddr, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String error)
					{
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
					}
					@Override
					public void onSuccess(String response) {
						try {
						
							JSONArray json_Response =  APICaller.XMLtoJsonArray(response);
							if (json_Response.length()>0){
								// As in DeleteBaby, only the first row's result is checked, and an
								// empty reply only hides the progress.
								String result=json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(result)){
									Progress_Hide();
									String err=APICaller.trimError(result);
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
								}else{

									loadData();
									
									Toast.makeText(getApplicationContext(), getResources().getString( R.string.toast_Remove), Toast.LENGTH_SHORT).show();
								}
							}else{
								Progress_Hide();
							}

						}catch(Exception e){
							Progress_Hide();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
						}
					}
				});

			}
		})
		.setNegativeButton(getResources().getString( R.string.Btn_CANCEL),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});

		AlertDialog ab = alertDialogBuilder.create();
		ab.show();
	}



	/**
	 * Row view cache stored as each row view's tag. Separator rows fill only lblBabyName, with
	 * their section title; the other fields stay null for them.
	 */
	public static class ViewHolder {
		public TextView lblBabyName,lblBabyAges,lblRelationship,lblTitle;
		public SimpleDraweeView imgBaby;
	}

	/**
	 * Flattens the baby rows and their section separators into one JSONArray and draws each row
	 * with a layout chosen by view type.
	 */
	private final class BabyListAdapter extends BaseAdapter implements  AdapterView.OnItemClickListener {
		private final Context context;
		/**
		 * Holds both item rows and separator rows in display order.
		 */
		private JSONArray data;
		private LayoutInflater mInflater;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		/**
		 * Indices in data that are separator rows; getItemViewType looks positions up here.
		 */
		private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

		public BabyListAdapter (Context context){

			this.context=context;
			data=new JSONArray();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public void addItem(final JSONObject item) {
			data.put(item);
		}
		public void addSectionHeaderItem(final JSONObject item) {
			data.put(item);
			// The index is read after put, so it is the new last index.
			sectionHeader.add(data.length()-1);
		}
		
		
		
		
		@Override
		public int getItemViewType(int position) {
			// Positions here are adapter indices, which do not count the list header.
			return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// With two types the list only hands back a recycled view of the same type as the row
			// being drawn.
			return 2;
		}


		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an index outside data, since getJSONObject throws and the exception
			// is dropped.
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
			final JSONObject node;
			View view=null;
			final int rowType = getItemViewType(position);

			try{
				node=(JSONObject) getItem(position);

				ViewHolder holder;

				// A recycled view without a holder tag is not reused; a new view is inflated for
				// the row's type and tagged.
				if (convertView == null || convertView.getTag() == null) {
					holder = new ViewHolder();
					switch (rowType) {
					case TYPE_ITEM:
						convertView = mInflater.inflate(R.layout.row_babylist, parent,false);
						holder.lblBabyName = (TextView) convertView.findViewById(R.id.lblBabyName);
						holder.lblBabyAges = (TextView) convertView.findViewById(R.id.lblBabyAges);
						holder.lblRelationship = (TextView) convertView.findViewById(R.id.lblRelationship);
						
						holder.imgBaby = (SimpleDraweeView) convertView.findViewById(R.id.imgBaby);
						break;
					case TYPE_SEPARATOR:
						convertView = mInflater.inflate(R.layout.separator_menu, parent,false);
						holder.lblBabyName = (TextView) convertView.findViewById(R.id.textSeparator);
						break;
					}

					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}

				// Values are bound on every call, for fresh and recycled views alike.
				switch (rowType) {
				case TYPE_ITEM:

					holder.lblBabyName.setText(Html.fromHtml(node.getString("BBName")).toString());
					holder.lblBabyAges.setText(node.getString("BBAge"));

					holder.lblRelationship.setText(node.getString("RoleName"));
					
					// An empty transformed URL falls back to a bundled placeholder image loaded
					// through a resource Uri.
					String pImageURL=General.imageProfileTransformation(node.getString("BBPhotoPath"));
					if (pImageURL.length()>0){
						
						holder.imgBaby.setImageURI(Uri.parse(pImageURL));
						
					}else{
						
						
						holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
					}

					break;
				case TYPE_SEPARATOR:
					// Reads the same holder again; its lblBabyName is the separator's title view.
					holder = (ViewHolder) convertView.getTag();
					
					// A canDelete of 0 gives the other-baby title; any other value gives the
					// my-baby title.
					if (node.getString("canDelete").equals("0")){
						holder.lblBabyName.setText(getResources().getString(R.string.Title_holderOtherBaby));
					}else{
						holder.lblBabyName.setText(getResources().getString(R.string.Title_holderMyBaby));
					}
					
					break;
				}

				view=convertView;
			}catch(Exception ex){
				ex.printStackTrace();
				// Any binding error, such as a missing JSON key, yields an empty View in place of
				// the row.
				view=new View(context);
			}
			return view;
		}

		/**
		 * Separator rows report themselves disabled so they can't be clicked or selected; other
		 * rows use the base class default.
		 */
		@Override
		public boolean isEnabled(final int position) {
			boolean result;
			try{
				int rowType = getItemViewType(position);
				if (rowType==TYPE_SEPARATOR) {
					result=false;
				}else{
					result=super.isEnabled(position);
				}
			}catch(Exception e){
				result=super.isEnabled(position);
			}
			return result;

		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// the list has a header view, so shift back by one
			int pos=arg2-1;
			try{
				// For item rows this gives the row at pos; a failure, such as a null node, is only
				// printed.
				JSONObject node = (JSONObject) getItem(pos);
				Intent newIntent = new Intent(context,BabyProfileMainActivity.class);
				newIntent.putExtra("BBID", node.getString("BBID"));
				startActivity(newIntent);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

	}



	/**
	 * Reads setting code 1003 and compares its Set_Value with the installed versionCode; if the
	 * installed code is lower, notifyUpdate offers an update. For versionCode 12 and Set_Value 14
	 * the prompt shows; for 14 and 14 it does not. A failed request, an empty reply or a
	 * non-numeric value ends without any message.
	 */
	protected void checkVersion(){

		APICaller.App_Setting_ByCode("1003", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try	{
					JSONArray result = APICaller.XMLtoJsonArray(response);
					if (result.length()>0){
						JSONObject setting=result.getJSONObject(0);

						int versionNow=getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
						int versionOfDB=Integer.parseInt(setting.getString("Set_Value"));
						String versionName=setting.getString("Set_Desc");
						if (versionNow<versionOfDB){
							//show notice
							notifyUpdate(versionName);
						}

					}

				}catch(Exception ex){

				}
			}

		});
	}


	/**
	 * Offers to open the app's store page; the message is two resource strings with versionName
	 * between them.
	 */
	protected void notifyUpdate(String versionName){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.AlertDialog_Title_Update_Available));
		alertDialogBuilder.setMessage(getResources().getString(R.string.AlertDialog_updateMsg)+versionName+getResources().getString(R.string.AlertDialog_updateMsgCon)).setPositiveButton(getResources().getString(R.string.Btn_UpdateNow),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final String appPackageName = getApplicationContext().getPackageName();
				try {
					// The market scheme opens the store app; when no activity handles it,
					// ActivityNotFoundException leads to the store's web page in a browser.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		}).setNegativeButton(getResources().getString(R.string.Btn_UpdateLater),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		alertDialogBuilder.create().show();
	}
	
	/**
	 * Shows a bitmap in a dialog that only its OK button closes, since cancelling by back press or
	 * outside tap is turned off. Any failure while building the dialog is only printed.
	 */
	private void showAlert(String title,Bitmap example){
		try{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		ImageView im=new ImageView(this);
		im.setImageBitmap(example);
		alertDialogBuilder.setView(im);
		
		alertDialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.Btn_OK)
				,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});


		alertDialogBuilder.create().show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
