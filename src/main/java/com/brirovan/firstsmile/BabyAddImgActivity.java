/*
 * Lets the user give a newly added baby a profile photo and then moves on to the next screen.
 * onCreate reads the baby's ID and name from the JSON in the "data" extra, fills the two
 * description texts, and makes both image views open the same photo dialog. When the dialog
 * returns a non-empty path, the preview is updated and savePicture uploads the photo; the progress
 * shown before the upload is hidden in every callback path. The NEXT menu item calls loadList,
 * which asks the server for the baby's relationships and opens either the invite screen or the
 * photo-add screen, finishing this activity in both cases.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyAddImgActivity extends BaseFragmentActivity {
	private TextView txtImgDesc,txtImgDesc2;
	private SimpleDraweeView imgBBProfile;
	private SimpleDraweeView imgCamera;
	/**
	 * Parsed in onCreate from the JSON string passed as the "data" intent extra.
	 */
	private JSONObject babyAddData;
	/**
	 * Both are read from that JSON and stay null if parsing fails; bbID names the uploaded file
	 * and is sent with every API call here.
	 */
	private String bbID,bbName;
	/**
	 * Last path returned by the photo dialog, handed back to the next dialog as its current photo;
	 * onCreate starts it as an empty string.
	 */
	private String photoPath1;

	private static final Calendar CALENDAR = Calendar.getInstance();
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM y");
	private static final DateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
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
		// Item ID 1 is the value matched by case 1 in onOptionsItemSelected, so this NEXT button
		// runs loadList.
		menu.add(0, 1, 0, getResources().getString(R.string.NEXT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate acts like the back button.
			case android.R.id.home: {
				onBackPressed();
				break;
			}
			// The NEXT item added in onCreateOptionsMenu.
			case 1: {
				loadList();
				break;
			}
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_babyadd_profileimg);
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);

		ab.setTitle(getResources().getString(R.string.ActionBarTitle_BabyProfileImage));

		txtImgDesc = (TextView) findViewById(R.id.txtImgDesc);
		txtImgDesc2 = (TextView) findViewById(R.id.txtImgDesc2);

		imgBBProfile = (SimpleDraweeView) findViewById(R.id.imgBBProfile);
		imgBBProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.brirovan.firstsmile.fragment.TakePhotoDialogFragment takePhotoDialog = new com.brirovan.firstsmile.fragment.TakePhotoDialogFragment();
				FragmentManager fm = getSupportFragmentManager();
				takePhotoDialog.show(fm, "takephoto");

				// The dialog's fields are assigned after show() has been called; the file name is
				// "baby_pro_" plus the baby ID, so ID 42 gives "baby_pro_42".
				takePhotoDialog.photoID = SessionCenter.getMemID(getApplicationContext());
				takePhotoDialog.photoType = "profile";
				takePhotoDialog.photoFileHeaderName = "baby_pro_" + bbID.toString();
				takePhotoDialog.photoCurPath = photoPath1;
				takePhotoDialog.userType = com.brirovan.firstsmile.common.General.BABY;
				takePhotoDialog.Id = bbID;


				takePhotoDialog.setOnDialogDismissListener(new com.brirovan.firstsmile.fragment.TakePhotoDialogFragment.OnDialogDismissListener() {
					@Override
					public void onDialogDismiss(String photoPath) {
						// The path is kept even when empty, so the next dialog then receives an
						// empty current path.
						photoPath1 = photoPath;
						// An empty path means no photo was chosen, so nothing is shown or uploaded
						// and no progress appears.
						if(!photoPath.equals(""))
						{
							Progress_Show(getResources()
									.getString(R.string.Update_photo));

							// The preview updates from the local path before the upload finishes,
							// using the URI string that General.imageTransformation builds.
							imgBBProfile.setImageURI(Uri.parse(General.imageTransformation(photoPath1)));


							savePicture(photoPath);
						}
					}
				});
			}
		});

		imgCamera = (SimpleDraweeView) findViewById(R.id.imgCamera);
		photoPath1 = "";

		// Same dialog setup and dismiss handling as the profile image above, so tapping either
		// view has the same effect.
		imgCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.brirovan.firstsmile.fragment.TakePhotoDialogFragment takePhotoDialog = new com.brirovan.firstsmile.fragment.TakePhotoDialogFragment();
				FragmentManager fm = getSupportFragmentManager();
				takePhotoDialog.show(fm, "takephoto");

				takePhotoDialog.photoID = SessionCenter.getMemID(getApplicationContext());
				takePhotoDialog.photoType = "profile";
				takePhotoDialog.photoFileHeaderName = "baby_pro_" + bbID.toString();
				takePhotoDialog.photoCurPath = photoPath1;
				takePhotoDialog.userType = General.BABY;
				takePhotoDialog.Id = bbID;


				takePhotoDialog.setOnDialogDismissListener(new com.brirovan.firstsmile.fragment.TakePhotoDialogFragment.OnDialogDismissListener() {
					@Override
					public void onDialogDismiss(String photoPath) {
						photoPath1 = photoPath;
						if(!photoPath.equals(""))
						{
							Progress_Show(getResources()
									.getString(R.string.Update_photo));

							imgBBProfile.setImageURI(Uri.parse(General.imageTransformation(photoPath1)));



							savePicture(photoPath);
						}
					}
				});
			}
		});

		try {
			// A missing extra or a missing "BBID" or "name" key throws here; the catch below only
			// logs it, leaving the layout's own texts.
			babyAddData = new JSONObject(getIntent().getExtras().getString("data"));

			bbID = babyAddData.getString("BBID");
			bbName = babyAddData.getString("name");

			// Put the baby's name in place of the placeholder, or append it when the text has none
			if(getResources()
					.getString(R.string.Text_txtImgDesc).contains("#BabyName#"))
			{
				// For example, a string "Add a photo of #BabyName#" with name "Mia" becomes "Add a
				// photo of Mia".
				txtImgDesc.setText(getResources().getString(R.string.Text_txtImgDesc).replace("#BabyName#",babyAddData.getString("name")));
				txtImgDesc2.setText(getResources().getString(R.string.Text_txtImgDesc2));
			}
			else
			{
				txtImgDesc.setText(getResources().getString(R.string.Text_txtImgDesc) + " " +babyAddData.getString("name"));
				txtImgDesc2.setText(getResources().getString(R.string.Text_txtImgDesc2) + " "+ babyAddData.getString("name"));
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Requests the baby's relationship list and picks the next screen from whether it is empty.
	 */
	private void loadList()
	{
		Progress_Show(getResources()
				.getString(R.string.Loading));
		APICaller.App_Member_BBRelGet(this, bbID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {

				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
						getResources().getString(R.string.ShowAlert));

			}

			@Override
			public void onSuccess(String response1) {
				try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response1);
					// A non-empty list sends the raw response string on as "arrayList" for the
					// invite screen to read; an empty list goes straight to adding storybook
					// photos.
					if(json_Response.length()>0)
					{
						Intent newIntent1 = new Intent(getApplicationContext(),InviteRelationshipInterstitialActivity.class);
						newIntent1.putExtra("BBID",bbID);
						newIntent1.putExtra("bbName",bbName);
						newIntent1.putExtra("arrayList",response1);

						startActivity(newIntent1);
						finish();
					}
					else
					{
						Intent newIntent = new Intent(getApplicationContext(),PhotoAddActivity.class);
						newIntent.putExtra("PhotoAddType",com.brirovan.firstsmile.common.General.PhotoAddStoryBook);
						newIntent.putExtra("BBID",bbID);

						startActivity(newIntent);
						finish();
					}

					// Reached after finish() because finish() only schedules the activity's end.
					Progress_Hide();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					Progress_Hide();
				}
			}
		});
	}

	/**
	 * Uploads the chosen photo as the baby's profile picture, sending the session's member ID, app
	 * key, MAC and language with the current GPS coordinates.
	 */
	private void savePicture(String pic)
	{
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String lang = SessionCenter.getLanguageCode(this);

		// The coordinates are turned into strings by concatenation with an empty string.
		String pLat = GPSCenter.getLatitude(this) + "";
		String pLong = GPSCenter.getLongitude(this) + "";

		// The MAC value is passed in two argument positions.
		APICaller.App_VacBaby_ProPhotoUpdate(mac, appkey, memid, bbID,pic, lang,pLat, pLong, mac,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {

				Progress_Hide();
				showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
						getResources().getString(R.string.ShowAlert));

			}

			@Override
			public void onSuccess(String response1) {
				try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response1);
					// The outcome is read from the "result" field of the first element of the
					// parsed response.
					String result = json_Response.getJSONObject(0).getString("result");
					// An error result shows the server's message, as cleaned by trimError, in an
					// alert; any other result shows a success toast.
					if (APICaller.resultIsError(result)) {
						Progress_Hide();
						String err = APICaller.trimError(result);

						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
								err);
					} else {
						Progress_Hide();

						Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_Photo_infoUpdate),Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception ex)
				{
					// A response that cannot be parsed hides the progress and shows an error alert.
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
							getResources().getString(R.string.ShowAlert));
				}
			}
		});
	}
}
