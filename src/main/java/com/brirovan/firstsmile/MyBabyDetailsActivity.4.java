package com.brirovan.firstsmile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.ChromeCastConnector;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomDatePicker;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

/**
 * Detail screen for one album. It lets the user rename it, convert it, change its date or delete
 * it. Changes are written back into bbData and returned to the caller through setResult. While
 * casting, it also turns the hardware volume keys into cast volume control.
 */
public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener {

    /**
     * Created once when the class loads and shared by every instance. EditDate falls back to its
     * year, month and day, and UpdateAlbumDate sends its current time as the new album date.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    private boolean hasEdited = false;

	CustomDatePicker DPD;

    private ImageView imgChgCover;
    int clickCounter = 0;
    LinearLayout llInner;
    private TourGuide mTutorialHandler;
    private View vhEditPhoto;

    RelativeLayout relativeLayout1;
    RelativeLayout relativeLayout2;

    private AlertDialog popDialog;
    private SeekBar seek;
    private SimpleDraweeView imgBB;
    private int deviceHeight;
    private JSONObject bbData;
    String albumName, albumID;

    /**
     * Two-step overlay guide that points first at the change-cover button and then at the
     * edit-photo view. It reads measured sizes and screen positions, so it must run after layout.
     */
    private void ShowGuide(){
        //*********** GUIDE *****************
        final int test1[] = new int[2];

        // Fills test1 with the image's on-screen x and y. These are only meaningful after the view
        // has been laid out.
        imgBB.getLocationOnScreen(test1);

        final Overlay overlay = new Overlay()
                .setBackgroundColor(Color.parseColor("#D968C2CE"))
                .setStyle(Overlay.Style.Circle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the overlay removes only the highlight. The guide dialog stays
                        // open until its button is used.
                        mTutorialHandler.cleanUp();

                    }
                });

        final Dialog dialog = new Dialog(MyBabyDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guide_changecover_1);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Net effect of these steps: the dim flag is set with an amount of 0, so nothing behind
        // the transparent full-screen dialog is darkened and the TourGuide overlay shows through.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        final TextView tv_GotIt = (TextView) dialog.findViewById(R.id.lblTxtGotIt);

        final ImageView iv_Arrow = (ImageView) dialog.findViewById(R.id.imgArrow4);

        RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) iv_Arrow.getLayoutParams();
        // The arrow sits 45% of the device height from the top, e.g. 864 on a 1920 high screen.
        // Its right margin is 80% of the cover button's measured width, which is 0 until that
        // button has been measured.
        int arrrowMarginTop =(int)(deviceHeight*0.45);
        int arrrowMarginRight =(int)(imgChgCover.getMeasuredWidth()*0.8);
        llParams.setMargins(0, arrrowMarginTop, arrrowMarginRight, 0);

        llInner= (LinearLayout) dialog.findViewById(R.id.rltxt1_4);

        relativeLayout1= (RelativeLayout) dialog.findViewById(R.id.relativeLayout1);
        relativeLayout2= (RelativeLayout) dialog.findViewById(R.id.relativeLayout2);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) relativeLayout2.getLayoutParams();
        // Places the second hint block at the horizontal centre of the baby image, level with its
        // top edge. For example, an image at screen x=100 that is 300 wide gives a left margin of
        // 250.
        params2.setMargins((int) (test1[0]+ (imgBB.getMeasuredWidth()*1./2.)), test1[1], 0, 0);// left, top, right, bottom
        relativeLayout2.setLayoutParams(params2);

        mTutorialHandler = TourGuide.init(MyBabyDetailsActivity.this).with(TourGuide.Technique.Click)
                .setOverlay(overlay)
                .playOn(imgChgCover);



        dialog.show();
        tv_GotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide has two steps. The first tap moves the highlight from the cover button
                // to the edit-photo view and swaps the hint texts. The second tap closes
                // everything. clickCounter is not reset here, so a later ShowGuide in the same
                // activity closes on its first tap.
                if(clickCounter==0) {
                    clickCounter++;
                    mTutorialHandler.cleanUp();
                    llInner.setVisibility(View.INVISIBLE);
                    iv_Arrow.setVisibility(View.INVISIBLE);

                    relativeLayout2.setVisibility(View.VISIBLE);
                    mTutorialHandler.playOn(vhEditPhoto);

                    tv_GotIt.setText(getResources().getString(R.string.Guide_GotIt));
                }else {
                    dialog.dismiss();
                    mTutorialHandler.cleanUp();
                }
            }
        });



    }


	public void updateVolumeSlider(double increment) {

		// Each key press moves the slider by 10. For example, progress 50 with increment 1 becomes
		// 60, and with -1 becomes 40. SeekBar clamps the result to its own range.
		double temp = seek.getProgress() + 10 * increment;
		seek.setProgress((int)temp);
	}
	public void initVolumeSlider() {
		popDialog.show();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Volume keys are intercepted only while a cast session runs. Otherwise every key goes to
		// the default handling.
		if (ChromeCastConnector.getInstance().chromeCastRunning)	{

			int action = event.getAction();
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Both ACTION_DOWN and ACTION_UP are consumed, so the phone's own volume never
				// changes while casting. Only ACTION_DOWN acts, so one press changes the cast
				// volume once.
				if (action == KeyEvent.ACTION_DOWN)		{
					ChromeCastConnector.getInstance().turnUpVolChromeCast();
					// The first press only reveals the slider without moving it. Later presses
					// while it is showing move it.
					if (!popDialog.isShowing()) {
						initVolumeSlider();
					} else {
						updateVolumeSlider(1);
					}
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_DOWN)		{
					ChromeCastConnector.getInstance().turnDownVolChromeCast();
					if (!popDialog.isShowing()) {
						initVolumeSlider();
					} else {
						updateVolumeSlider(-1);
					}
				}

				return true;
			default:
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

    private void ConvertAlbumDialog() {
        String editText = "";
        String editTextHint = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);
        String dialogTitle = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);

        String btnCancelText = "";
        String btnSaveText = "";

        Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit);

        CustomEditDialog conf = new CustomEditDialog(MyBabyDetailsActivity.this, "", editText, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
            public void onDialogConfirmClick(String resultTxt) {

                // The name goes to the server exactly as typed, with no empty check.
                ConvertAlbum(resultTxt);

            }
        });
        conf.show();
    }

    /**
     * Sends the convert request for albumID with the new name. On success the name is stored in
     * bbData, returned to the caller and the screen is reloaded.
     */
    private void ConvertAlbum(final String pNewAlbumName) {
        Progress_Show(getResources().getString(R.string.Update));

        try {

            //Call API Convert Album
            AsyncHttpResponseHandler httpResponse = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // Set before the response is parsed, so it is true even when the server
                    // reports an error.
                    hasEdited = true;
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                        // An empty response array shows nothing, but the progress indicator is
                        // still hidden below.
                        if (json_Response.length() > 0) {
                            JSONObject j = json_Response.getJSONObject(0);
                            String result = j.getString("result");

                            if (APICaller.resultIsError(result)) {
                                String err = APICaller.trimError(result);
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                            } else {
                                //Refresh the Album within Activity
                                bbData.put("AlbumName", pNewAlbumName);
                                //Refresh the Album within Fragment Timeline
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("AlbumName", pNewAlbumName);
                                // Hands the new name back to the calling screen so it can refresh
                                // without reloading.
                                setResult(RESULT_OK, returnIntent);

                                LoadInterfaceData();
                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.toast_strSuccessUpdate),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        Progress_Hide();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Progress_Hide();
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String error) {
                    Progress_Hide();
                }
            };
            APICaller.App_PhotoAlbum_Convert(albumID, pNewAlbumName, getApplicationContext(), httpResponse);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showEditNameDialog() {

        String dialogTitle = getResources()
                .getString(R.string.CustomDialog_Title_WriteNewName);
        String btnCancelText = "";
        String btnSaveText = "";

        Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit_grey);

        String editText = albumName;
        String editTextHint = getResources().getString(R.string.CustomDialog_WriteNewStorybook_Name);

        CustomEditDialog conf = new CustomEditDialog(
                this, "", editText, editTextHint, dialogTitle, btnCancelText,
                btnSaveText, dialogIcon1);

        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
            public void onDialogConfirmClick(String resultTxt) {

                // Only an exact empty string is rejected. Whitespace-only names are sent.
                if (resultTxt.equals("")) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Fill));
                } else {
                    // Shown here and hidden by the callbacks in saveNewAlbumName.
                    Progress_Show(getResources().getString(R.string.Update));
                    saveNewAlbumName(resultTxt);
                }

            }
        });
        conf.show();
    }

    private void saveNewAlbumName(final String AlbumNewName) {

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String lang = SessionCenter.getLanguageCode(this);
        String pgAddr = SessionCenter.getPublicIP(this);

        // Coordinates are sent as the decimal text of the numbers.
        String pLat = ""+GPSCenter.getLatitude(this);
        String pLong = ""+GPSCenter.getLongitude(this);

        AsyncHttpResponseHandler httpResponse = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // Set on any successful HTTP response, before the result is checked.
                hasEdited = true;
                try {

                    // Hidden before parsing, so a parse failure below hides it a second time.
                    Progress_Hide();

                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    //****** result ***********
                    if (json_Response.length() > 0) {
                        JSONObject j = json_Response.getJSONObject(0);
                        String result = j.getString("result");

                        if (APICaller.resultIsError(result)) {
                            APICaller.trimError(result);
                        } else {

                            //Refresh the Album within Activity
                            bbData.put("AlbumName", AlbumNewName);
                            LoadInterfaceData();

                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.toast_strSuccessUpdate),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }
            }

            @Override
            public void onFailure(Throwable arg0, String msg) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }
        };

        APICaller.App_PhotoAlbum_NameUpdate(mac, appkey, albumID, AlbumNewName, memid, lang, pLat, pLong, pgAddr, httpResponse);
    }

    @SuppressWarnings("deprecation")
    private void EditDate() {
        getApplicationContext().getResources().getString(R.string.CustomDialog_EditStoryHint);
        getApplicationContext().getResources().getString(
                R.string.CustomDialog_EditStorybookDate_Title);

        getApplicationContext().getResources().getDrawable(R.drawable.date);

        int mYear = CALENDAR.get(Calendar.YEAR);
        int mMonth = CALENDAR.get(Calendar.MONTH);
        int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);

        try {

            Date b = null;
            // A missing AlbumDate key throws and is caught below, so no picker appears. An empty
            // or unparsable date keeps the shared calendar's values as the starting date.
            if (!bbData.getString("AlbumDate").isEmpty()) {
                Log.d("test", "Album date:" + bbData.getString("AlbumDate"));
                try{
                    b = General.DBDateNoTimeZone(bbData.getString("AlbumDate"));
                }catch (Exception ex){

                }
            }
            Log.d("test", "b:" + b);
            if (b != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(b);
                mYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, e.g. March gives 2, and is passed on unchanged.
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
            Log.d("test", "Y:" + mYear + "; M:" + mMonth + "; D:" + mDay);

            DPD = new CustomDatePicker(this, mDateSetListener, mYear, mMonth, mDay);

            // Gives the picker the stored date text as well as the split fields.
            DPD.selectedBabyDate = bbData.getString("AlbumDate");
            DPD.setCancelable(true);
            DPD.show();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closeDatePicker() {
        DPD.dismiss();
    }

    /**
     * Sends the shared calendar's date as the album's new date. On success it updates bbData and
     * the caller's result the same way a rename does.
     */
    private void UpdateAlbumDate() {

        try {

            String memid = SessionCenter.getMemID(getApplicationContext());
            String appkey = SessionCenter.getAppKey(getApplicationContext());
            String mac = SessionCenter.getMAC(getApplicationContext());
            String ip = SessionCenter.getPublicIP(getApplicationContext());
            String lang = SessionCenter.getLanguageCode(getApplicationContext());

            String pLat = ""+GPSCenter.getLatitude(getApplicationContext());
            String pLong = ""+GPSCenter.getLongitude(getApplicationContext());



            CALENDAR.get(Calendar.YEAR);
            CALENDAR.get(Calendar.MONTH);
            CALENDAR.get(Calendar.DAY_OF_MONTH);

            // Two formats are built from the same time. dbDate is what the server receives.
            // dateFromDB is the form kept in bbData and returned to the caller.
            String dbDate = General.DateToDBDateFormat(CALENDAR.getTime());
            String dateFromDB = General.DATE_FORMAT_FROM_DB1.format(CALENDAR.getTime());
            Log.d("Tag", "dbDate:" + dbDate);
            Log.d("test","albumID:"+albumID);

            // The request is sent only when an app key is stored. Otherwise nothing is sent and no
            // callback runs.
            if (appkey.length() > 0) {
                AsyncHttpResponseHandler httpResponse = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        hasEdited = true;
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            if (json_Response.length() > 0) {
                                JSONObject j = json_Response.getJSONObject(0);
                                String result = j.getString("result");
                                Log.d("test","result:"+result);

                                if (APICaller.resultIsError(result)) {
                                    String err = APICaller.trimError(result);
                                    showAlert(getApplicationContext().getResources().getString(R.string.ShowAlertTitle_Error), err);
                                } else {
                                    //Refresh the Album within Activity
                                    bbData.put("AlbumDate", dateFromDB);
                                    //Refresh the Album within Fragment Timeline
                                    Intent returnIntent = new Intent();
                                    // Returns the new date to the calling screen, matching what is
                                    // stored in bbData.
                                    returnIntent.putExtra("AlbumDate", dateFromDB);
                                    setResult(RESULT_OK, returnIntent);

                                    LoadInterfaceData();

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
                                }
                            }

                            Progress_Hide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String error) {
                        Progress_Hide();
                    }
                };
                APICaller.App_PhotoAlbum_DateUpdate(mac, appkey, albumID, dbDate, memid, lang, pLat, pLong, ip, httpResponse);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void DeleteStorybook() {

        getApplicationContext().getResources().getString(R.string.CustomDialog_DeleteStorybook_Title);
        String btnSaveText = getApplicationContext().getResources().getString(R.string.Menu_Item_DELETE);

        getApplicationContext().getResources().getDrawable(R.drawable.delete_red);


        String dialogContent = getApplicationContext().getResources().getString(R.string.CustomDialog_DeleteStorybook_msg);

        try{

            // For album type "1", the literal phrase "this Storybook" in the message is swapped
            // for the quoted album name. For example, "Delete this Storybook?" becomes "Delete
            // "Trip"?". Translations without that exact phrase stay unchanged.
            if (bbData.getString("AlbumType").equals("1"))
            {
                dialogContent = dialogContent.replace("this Storybook", "\"" + albumName + "\"");

            }
            if (!bbData.getString("AlbumDate").isEmpty()) {

                bbData.getString("AlbumDate");
            }



        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the bbData lookups above throw, the dialog still shows the unmodified message.
        CustomConfirm conf = new CustomConfirm(this, dialogContent, btnSaveText);


        conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
            public void onDialogConfirmClick(String resultTxt) {

                DeleteAlbum();


            }
        });
        conf.show();
    }
}
