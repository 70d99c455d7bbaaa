/*
 * Links the user to an existing baby account by an account code that is typed in, scanned with the
 * in-app camera, or decoded with ZXing from a gallery image. All three sources put the code into
 * txtBabyCode and call GetBabyInfoByBarCode, which queries the server. On a non-empty answer it
 * opens BabyAddConnRelActivity with the first record and closes this screen. Camera and storage
 * access go through runtime permission requests, and the answers come back through
 * onRequestPermissionsResult. One reserved code toggles a debug mode instead, which is kept in the
 * settings database and backed by a log file and a timeout alarm.
 */
package com.brirovan.firstsmile;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConnectBBIntroDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.fragment.GenMenuDialogFragment;
import com.brirovan.firstsmile.timer.AlarmManagerReceiver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyAddConnActivity extends BaseFragmentActivity {
	
	private EditText txtBabyCode;
	private ImageButton imgQRScan;
	private TextView txtDesc,btn_accIDRequest;
	
	/**
	 * Activity request codes; onActivityResult tells the camera result from the gallery result by
	 * these two values, so they must stay distinct.
	 */
	private final int SCAN_QR = 12345;
	private final int GALLERY_SELECT = 12346;
	
	/**
	 * Permission request codes, matched in onRequestPermissionsResult; the camera and storage
	 * paths each need their own value.
	 */
	private static final int REQUEST_CAMERA = 1001;
	private static final int REQUEST_STORAGE = 1002;
	
	/**
	 * Set only when a code is decoded from a gallery image; the camera path writes straight into
	 * txtBabyCode.
	 */
	String scannedResult="";
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Each request asks for a single permission, so only index 0 is checked. On a grant the
	 * pending action (gallery or camera) runs. On a denial, a rationale-capable state shows an
	 * alert whose OK restarts the scan flow. Otherwise the user is sent to the app's system
	 * settings page, since the system will no longer show the prompt.
	 */
	@Override
	public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(reqCode == REQUEST_STORAGE){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchGallery();
			}
			else{
                // shouldShowRequestPermissionRationale exists only from API 23. Empty arrays
                // arrive when the permission dialog is interrupted, so that case is skipped
                // instead of reading permissions[0].
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
                    if(showRationale == true){
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission2));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                // Re-clicking the scan button reopens the source menu, and picking
                                // an option requests the permission again.
                                imgQRScan.performClick();
                            }
                        });
                        ca.show();
                    }
                    else{
                        // A false rationale after a denial means "don't ask again" was chosen or
                        // policy blocks the permission, so only the settings screen can grant it
                        // now.
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                // Opens this app's details page in system settings; NO_HISTORY and
                                // EXCLUDE_FROM_RECENTS keep that page off the back stack and out
                                // of the recents list.
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + BabyAddConnActivity.this.getPackageName());
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
                        ca.show();
                    }
                }
			}
		}
		
		// Same flow as the storage branch above, but on a grant it launches the camera.
		if(reqCode == REQUEST_CAMERA){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera();
			}
			else{
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
                    if(showRationale == true){
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestCameraPermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission2));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                imgQRScan.performClick();
                            }
                        });
                        ca.show();
                    }
                    else{
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestCameraPermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                // Same settings-page intent as the storage branch.
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + BabyAddConnActivity.this.getPackageName());
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
                        ca.show();
                    }
                }
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        // Item id 1 is the value onOptionsItemSelected matches to start the lookup;
        // SHOW_AS_ACTION_ALWAYS keeps it in the action bar instead of the overflow menu.
        item = menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.Menu_Item_SEARCH) );
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch(item.getItemId()){
        case 1: //Search
        	GetBabyInfoByBarCode();
        	b = true;
        	break;
        // The home id comes from the up arrow enabled in onCreate with setDisplayHomeAsUpEnabled.
        case android.R.id.home: //Back
        	onBackPressed();
            b = true;
            break;
        default:
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyadd_conn);
		
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle(getResources().getString(R.string.connect_to_exist_baby));
		mActionBar.setDisplayShowTitleEnabled(true);
		// Turns on the up arrow that onOptionsItemSelected handles as Back.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		txtBabyCode = (EditText) findViewById(R.id.txtBabyCode);
		txtBabyCode.setHint(getResources().getString(R.string.Hint_BabyAccountID));
		
		txtBabyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Either of these two IME action codes starts the lookup; any other action returns
                // false and keeps the default editor behaviour.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_NONE)) {
                    GetBabyInfoByBarCode();
                    handled = true;
                }
                return handled;
            }
        });
		
        imgQRScan = (ImageButton) findViewById(R.id.imgQRScan);
        txtDesc = (TextView)findViewById(R.id.txtDesc);
        btn_accIDRequest = (TextView)findViewById(R.id.btn_accIDRequest);
        txtDesc.setText(getResources().getString(R.string.Msg_ConnectBaby));
        
        imgQRScan.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Each entry's menu_id string ("1" camera, "2" gallery) is the value
                // onDialogSelect receives and compares below.
                JSONArray menulist = new JSONArray();
                JSONObject menuitem = new JSONObject();

                try {
                        menuitem = new JSONObject();
                        menuitem.put("menu_icon",R.drawable.camera);
                        menuitem.put("menu_id","1");
                        menuitem.put("menu_name",getResources().getString(R.string.ScanFromCamera));
                        menulist.put(menuitem);

                        menuitem = new JSONObject();
                        menuitem.put("menu_icon",R.drawable.insert_photo);
                        menuitem.put("menu_id","2");
                        menuitem.put("menu_name",getResources().getString(R.string.ScanFromGallery));
                        menulist.put(menuitem);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                GenMenuDialogFragment ioDialog = new GenMenuDialogFragment();
                FragmentManager fm = getSupportFragmentManager();
                ioDialog.show(fm, "");
                ioDialog.menulist = menulist;
                ioDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
                @Override
                public void onDialogSelect(String IOSelect) {
                    if(IOSelect.equals("1")){
                    	// With the permission already held, the camera starts at once. Otherwise
                    	// the request result goes to onRequestPermissionsResult, which starts it
                    	// on a grant.
                    	int result = ContextCompat.checkSelfPermission(BabyAddConnActivity.this, Manifest.permission.CAMERA);
						if(result == PackageManager.PERMISSION_DENIED){
							ActivityCompat.requestPermissions(BabyAddConnActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
						}
						else{
							launchCamera();
						}
                    }
                    else if(IOSelect.equals("2")){                    	
                    	// Write access to external storage also grants read access, which the
                    	// gallery path needs to decode the chosen file by its path.
                    	int result = ContextCompat.checkSelfPermission(BabyAddConnActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if(result == PackageManager.PERMISSION_DENIED){
							ActivityCompat.requestPermissions(BabyAddConnActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
						}
						else{
							launchGallery();
						}
                    }
                    }
                });
            }
        });
        
        btn_accIDRequest.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View arg0) {
				requestBBID();
			}
		});
        
        // The intro dialog shows only while no first-time setting exists. The flag is written
        // before the dialog is shown, so a recreated activity does not show it again even if the
        // dialog is never confirmed.
        DatabaseHandler db = new DatabaseHandler(this);
        General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblFirstTimeConnectBaby);
        if(dbSetting == null){      	
        	db.updateGenSetings(General.DBGenTblFirstTimeConnectBaby, "1", "");
        	CustomConnectBBIntroDialog cd = new CustomConnectBBIntroDialog(BabyAddConnActivity.this);
        	cd.setCanceledOnTouchOutside(false);
        	cd.OnDialogConfirmClickListener(new CustomConnectBBIntroDialog.OnDialogConfirmClickListener() {      
        		@Override
        		public void onDialogConfirmClick(String returnValue) {
        			// Confirming the intro goes straight to the share chooser for requesting an
        			// account ID.
        			requestBBID();
        		}
        	});
        	cd.show();
        }
    }
	
	private void launchGallery(){
		// The picked image's content URI comes back in onActivityResult under GALLERY_SELECT.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_SELECT);
	}
	
	/**
	 * CameraActivity does not return the decoded code in its result intent; onActivityResult reads
	 * the static CameraActivity.finalResult instead.
	 */
	private void launchCamera(){
		Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
        startActivityForResult(intent, SCAN_QR);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if(resultCode == RESULT_OK && requestCode == SCAN_QR){
        	// A null static result, for example when nothing was decoded, leaves the screen
        	// unchanged with no alert.
        	Result r = CameraActivity.finalResult;
            if(r != null){
	            try{
		            txtBabyCode.setText(r.getText());
		            GetBabyInfoByBarCode();
	            }
	            catch(Exception e){
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_qR_Error));
	            }
            }
        }

        // The content URI is resolved to a file path through the MediaStore DATA column, then the
        // file is decoded to a bitmap and scanned for a code. A null bitmap makes decode return
        // null, which shows the not-found alert. A null intent or cursor throws and is caught
        // below with the generic QR error.
        if(resultCode == RESULT_OK && requestCode == GALLERY_SELECT){
        	try{
				Uri selectedImage = intent.getData();
		        String[] filePathColumn = { MediaStore.Images.Media.DATA };
		        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		        String filePath;
		        // The finally closes the cursor even when reading the column throws; the exception
		        // then reaches the outer catch.
		        try{
		        	cursor.moveToFirst();
		        	int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        	filePath = cursor.getString(columnIndex);
		        }
		        finally{
		        	cursor.close();
		        }
		        Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);

		        Result r = decode(yourSelectedImage);
		        if(r == null){
	        		showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_qR_ErrorNotFound));
		        }
		        else{
		        	scannedResult = r.getText();
		        	txtBabyCode.setText(r.getText());
		        	GetBabyInfoByBarCode();
		        }
        	}
        	catch(Exception e){
        		showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_qR_Error));
        	}
        }
    }
	
	/**
	 * Copies the bitmap's ARGB pixels into an int array of width*height entries (an 800x600 image
	 * gives 480000 ints). The array is wrapped in a luminance source and binarized with
	 * HybridBinarizer, then passed to MultiFormatReader, which tries every format it supports by
	 * default. The method returns null when no code is found and when any other exception occurs,
	 * including a null bitmap.
	 */
	private Result decode(Bitmap yourSelectedImage){
		Result rawResult = null;
		try{
			
        	int width = yourSelectedImage.getWidth(), height = yourSelectedImage.getHeight();
        	int[] pixels = new int[width * height];
        	yourSelectedImage.getPixels(pixels, 0, width, 0, 0, width, height);
        	LuminanceSource source = new RGBLuminanceSource(yourSelectedImage.getWidth(), yourSelectedImage.getHeight(),pixels);

        	MultiFormatReader reader = new MultiFormatReader();
        	if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					// decodeWithState reuses the reader's hints and state; reset in finally clears
					// them whether decoding succeeds or fails.
					rawResult = reader.decodeWithState(bitmap);
					return rawResult;
				} catch (ReaderException re) {
					// no code found in the image
				} finally {
					reader.reset();
				}
			}
		}
		catch(Exception e){
			rawResult = null;
        }
    	return rawResult;
	}
	
	private void GetBabyInfoByBarCode() {
		final String qrString = txtBabyCode.getText().toString();	
		// An empty field stops the lookup with an alert, so no request is sent.
		if(qrString.equals(""))
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_BB_AccountID));
		else if(qrString.equals(General.DEBUG_MODE_CODE)){
			try {
				switchDebugMode();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// The progress dialog opened here is hidden in each callback path, on failure and on
			// success.
			Progress_Show(getResources().getString(R.string.GetBabyInfo));
		
			// Session identity, language, GPS position and public IP are sent with the code. The
			// coordinates are turned into strings by concatenation with an empty string.
			String memid = SessionCenter.getMemID(this);
			String appkey = SessionCenter.getAppKey(this);
			String mac = SessionCenter.getMAC(this);
			String lang = SessionCenter.getLanguageCode(this);
			String pLat = "" + GPSCenter.getLatitude(this);
			String pLong = "" + GPSCenter.getLongitude(this);
			String ip = SessionCenter.getPublicIP(this);
		
			APICaller.App_VacBaby_InfoGet_ByQR(mac, appkey, memid, qrString, lang, pLat, pLong, ip, 
			new AsyncHttpResponseHandler() {
				
				@Override
				public void onFailure(Throwable err, String responseBody) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
				
				@Override
			    public void onSuccess(String responseBody) {
					Progress_Hide();
					try {
						// The XML reply is converted to a JSON array, and only element 0 is passed
						// on. With two records, the second is ignored.
						JSONArray json_Response = APICaller.XMLtoJsonArray(responseBody);
						if ( json_Response.length() > 0 ) {
							Intent newIntent = new Intent(getApplicationContext(), BabyAddConnRelActivity.class);
							newIntent.putExtra("data", json_Response.getJSONObject(0).toString());
							newIntent.putExtra("barcode", txtBabyCode.getText().toString());
							startActivity(newIntent);
							// Finishing here means Back from the relation screen does not come
							// back to this lookup screen.
							finish();
						}
						else{
							Progress_Hide();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_BB_NotFound));
						}
					}
					catch(Exception e){
						Progress_Hide();
						e.printStackTrace();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
				}
			});
		}
	}
	
	/**
	 * Shares a fixed plain-text request message through the system chooser, so the user can ask
	 * someone for a baby's account ID by any installed messaging app.
	 */
	private void requestBBID(){
		String accIDRequestMsg = getResources().getString(R.string.Msg_requestBBAccountID);
		
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, accIDRequestMsg);
		startActivity(Intent.createChooser(i, getResources().getString(R.string.SendTo)));
	}
	
	/**
	 * A missing setting or the value "0" turns debug mode on, and "1" turns it off. Any other
	 * stored value leaves everything unchanged.
	 */
	private void switchDebugMode(){
		DatabaseHandler db = new DatabaseHandler(this);
		General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblDebugModeStatus);

		if (dbSetting == null || dbSetting.getGenValue().equals("0")){
			turnOnDebugMode(db, true);
		}
		else if(dbSetting.getGenValue().equals("1")){
			turnOnDebugMode(db, false);
		}
	}
	
	/**
	 * Turning on stores status "1", schedules the timeout alarm, and appends a device header to
	 * the log file named DEBUG_MODE_FILE_NAME + member ID + ".txt". Turning off stores "0",
	 * cancels the alarm and deletes that same file. Both directions must build the file name the
	 * same way or the delete will miss the file.
	 */
	private void turnOnDebugMode(DatabaseHandler db, boolean turnON){
		if(turnON) {
    		db.updateGenSetings(General.DBGenTblDebugModeStatus, "1", "0");
    		setTimeOutTimer(true);
    		    		
    		try{
    			String logFileName = General.DEBUG_MODE_FILE_NAME + SessionCenter.getMemID(this) + ".txt";
    			File logFile = General.Storage_OpenExternal(getApplicationContext(), logFileName, false);

    			String pDevice = Build.DEVICE;
    			String pBrand = Build.BRAND;
    			String pProduct = Build.PRODUCT;
    			String pSDK = String.valueOf(Build.VERSION.SDK_INT);
    			String pVersion = Build.VERSION.RELEASE;
    			String pModel = Build.MODEL;
    			String SoftwareVersion = "";
    		    try {
    		        // Produces versionName(versionCode), for example "2.1(21)". If the package
    		        // lookup fails, the version field stays empty and the header is still written.
    		        SoftwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName + "(" + getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode + ")";
    		    } catch (PackageManager.NameNotFoundException e) {
    		        e.printStackTrace();
    		    }
    			
    			// The second FileWriter argument opens the file in append mode, so the header is
    			// added after any existing log lines instead of replacing them.
    			BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
    			writer.append("-First Smile Debug Mode-");
    			writer.newLine();
    			writer.append("Device:"+pDevice+",Brand:"+pBrand+",Product:"+pProduct);
    			writer.newLine();
    			writer.append("SDK:"+pSDK+",SystemVersion:"+pVersion+",Model:"+pModel+",SoftwareVersion:"+SoftwareVersion);
    			writer.newLine();
    			writer.newLine();
    			writer.close();
    		}catch(IOException e){
    			e.printStackTrace();
			}
        }
        else{
        	db.updateGenSetings(General.DBGenTblDebugModeStatus, "0", "0");
        	setTimeOutTimer(false);
        	
        	String logFileName = General.DEBUG_MODE_FILE_NAME + SessionCenter.getMemID(this) + ".txt";
			File logFile = General.Storage_OpenExternal(getApplicationContext(), logFileName, false);
			logFile.delete();
        }
	}
	
	/**
	 * Turning on sets a one-shot RTC alarm, which does not wake the device, for DEBUG_MODE_TIMEOUT
	 * days from now; a value of 3 fires three days ahead at the same time of day. Request code
	 * 1001 and the same receiver intent identify the PendingIntent in both branches.
	 * FLAG_UPDATE_CURRENT therefore replaces an earlier alarm instead of adding a second one.
	 */
	private void setTimeOutTimer(boolean turnON){
		if(turnON){
			Toast.makeText(getApplication(), "Debug mode is ON", Toast.LENGTH_SHORT).show();

			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, General.DEBUG_MODE_TIMEOUT);
	        Intent myIntent = new Intent(this, AlarmManagerReceiver.class);
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1001, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		}
		else{
			Toast.makeText(getApplication(), "Debug mode is OFF", Toast.LENGTH_SHORT).show();
			
			Intent myIntent = new Intent(this, AlarmManagerReceiver.class);
	        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancel runs
	        // only if an alarm was scheduled.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1001, myIntent, PendingIntent.FLAG_NO_CREATE);

	        if(pendingIntent != null){
		        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		        alarmManager.cancel(pendingIntent);
		        // Cancelling the PendingIntent itself as well makes later FLAG_NO_CREATE lookups
		        // return null.
		        pendingIntent.cancel();
	        }
		}
	}
}
