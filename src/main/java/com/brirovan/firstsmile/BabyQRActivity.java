/*
 * Shows a baby account's reference ID as a label and as a QR image, and lets the user copy the ID
 * or open a screen that customizes it. The baby's name, ID and photo path arrive as intent extras
 * and are read once in initControl. loadBBData fills in the name and photo and then calls LoadQR,
 * which asks the API for the account ID. The first row of the reply is kept in dataQRNode.
 * updateQR draws a QR image from that row's "QRString" field, and LoadQR then fetches one for its
 * "result" field; both images are decoded through Fresco and placed in imgQR on the UI thread.
 * Every alert shown here closes the activity when its OK button is tapped.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.General;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reloads the name, photo and QR whenever the customize screen returns RESULT_OK, so a changed ID
 * shows without reopening this screen.
 */
public class BabyQRActivity extends BaseActivity {

    private SimpleDraweeView imgBB;
    private TextView lblBBName,lblQRCode;
    private ImageView imgQR;
    private TextView lblGuide;
    private TextView lbl_RefID;
    private TextView lbl_RefIDNo;
    private RelativeLayout pnlQR;
    private Button btnSend;
    /**
     * Holds the most recent decoded QR bitmap. It is written on the image pipeline's callback
     * thread and read inside the UI-thread runnable that displays it.
     */
    Bitmap tempQR;
    private LinearLayout btn_customizedID;
    private ImageView imgCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyqr);
        initControl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadBBData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * These are set once from the intent extras in initControl and reused by loadBBData on every
     * reload.
     */
    String bbName,bbID,bbPhotoPath;
    /**
     * Any exception in here ends the activity before it shows anything. Examples are missing
     * extras, where getExtras() returns null, a missing action bar, or a failure in the first
     * loadBBData call.
     */
    private void initControl(){
        try{
            ActionBar ab =  getActionBar();

            // The BBName extra may contain HTML markup or entities; Html.fromHtml followed by
            // toString leaves plain text for the label.
            bbName = Html.fromHtml(getIntent().getExtras().getString("BBName")).toString();
            bbID = getIntent().getExtras().getString("BBID");
            // The raw photo path goes through General.imageTransformation. loadBBData only checks
            // whether the result is non-empty before using it as a URI.
            bbPhotoPath = General.imageTransformation(getIntent().getExtras().getString("BBPhotoPath"));

            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(false);
            ab.setTitle(getResources().getString(R.string.ActionBarTitle_BabyAccount));
            imgBB = (SimpleDraweeView) findViewById(R.id.imgBB_QR);
            imgQR = (ImageView) findViewById(R.id.imgQR);
            lblBBName = (TextView) findViewById(R.id.lblbbName);
            lblQRCode = (TextView) findViewById(R.id.lblQRCode_Text);
            lblGuide = (TextView) findViewById(R.id.lblGuide1);
            lbl_RefID = (TextView) findViewById(R.id.lbl_RefID);
            lbl_RefIDNo = (TextView) findViewById(R.id.lbl_RefIDNo);
            lbl_RefID.setText(getResources().getString(R.string.Text_lbl_RefID));
            // Stays empty until the account ID reply arrives; the copy icon copies whatever text
            // is here at the moment it is tapped.
            lbl_RefIDNo.setText("");
            pnlQR = (RelativeLayout) findViewById(R.id.pnlQR);
            imgCopy = (ImageView) findViewById(R.id.imgCopy);

            imgCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Copy
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Reads the label at click time, so a tap before the reply copies an empty
                    // string.
                    ClipData clip =  ClipData.newPlainText("label", lbl_RefIDNo.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_CopyText),Toast.LENGTH_SHORT).show();

                }
            });

            lblGuide.setText(getResources().getString(R.string.Msg_InviteIns));
            loadBBData();

            //For create Baby ID
            btn_customizedID = (LinearLayout) findViewById(R.id.btn_customizedID);

            btn_customizedID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CustomizeAccIDActivity.class);
                    intent.putExtra("BBID", bbID);
                    // Uses request code 1, although onActivityResult reacts to RESULT_OK without
                    // checking the code.
                    startActivityForResult(intent, 1);
                }
            });

        }
        catch (Exception e){
            finish();
        }

    }
    /**
     * If the photo path is empty, setImageURI is skipped, so on a reload any previously shown
     * photo stays. This method always ends by starting a new account-ID request.
     */
    private void loadBBData(){
        lblBBName.setText(bbName);
        String pImageBB = bbPhotoPath;
        if (pImageBB.length() > 0)
            imgBB.setImageURI(Uri.parse(pImageBB));
        LoadQR();

    }
    JSONObject dataBBNode;
    JSONObject dataQRNode;

    /**
     * Shows the loading indicator, then requests the account ID for bbID. A network failure shows
     * an error alert that closes the screen. On success the XML reply is converted to a JSON
     * array, and only element 0 is used.
     */
    private void LoadQR(){
        try {
            Progress_Show(getResources().getString(R.string.Loading));
            APICaller.App_VacBaby_AccountIDGet(bbID, getApplicationContext(), new AsyncHttpResponseHandler(){
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                            getResources().getString(R.string.ShowAlert));
                }
                @Override
                public void onSuccess(String response) {

                    try{
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        // An empty array means no account row came back. The alert shown then
                        // closes the activity when dismissed.
                        if (json_Response.length() > 0) {
                            dataQRNode = json_Response.getJSONObject(0);
                            // updateQR draws from "QRString" only if that field is present and
                            // non-empty. The block below then starts a second fetch built from
                            // "result".
                            updateQR();

                            if (dataQRNode != null) {
                                // getString throws JSONException if "result" is absent. The catch
                                // below then closes the activity.
                                String QRString = (dataQRNode.getString("result"));

                                ImageRequest imageRequest = ImageRequestBuilder
                                        .newBuilderWithSource(Uri
                                                .parse(System.getProperty("QR_CHART_URL", "http://chart.apis.google.com/chart") + "?cht=qr&chs=500x500&chld=H|0&chl=" + QRString))
                                        .build();
                                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                                DataSource<CloseableReference<CloseableImage>> dataSource =
                                        imagePipeline.fetchDecodedImage(imageRequest, getApplicationContext());
                                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                                         @Override
                                                         public void onNewResultImpl(Bitmap bitmap) {

                                                             // The decoded bitmap is scaled to its own width and
                                                             // height and stored in tempQR, where the UI-thread
                                                             // runnable picks it up.
                                                             tempQR = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                                                             runOnUiThread(new Runnable() {

                                                                 @Override
                                                                 public void run() {
                                                                     imgQR.setImageBitmap(tempQR);
                                                                     Progress_Hide();
                                                                 }
                                                             });
                                                         }

                                                         @Override
                                                         public void onFailureImpl(DataSource dataSource) {
                                                             runOnUiThread(new Runnable() {

                                                                 @Override
                                                                 public void run() {
                                                                     updateQR();
                                                                 }
                                                             });
                                                         }
                                                     }, CallerThreadExecutor.getInstance()
                                );
                                // This is set after updateQR has written the label, so the
                                // "result" value is what the label and clipboard end up holding.
                                lbl_RefIDNo.setText(QRString);
                            }
                        }
                        else {
                            //show Alert
                            showAlert(getResources().getString(R.string.ShowAlert_Alert),
                                    getResources().getString(R.string.ShowAlert_CreatorAccess));
                        }
                        // Runs as soon as the reply is parsed, before either image fetch has
                        // finished; the image callbacks call Progress_Hide again when a bitmap
                        // arrives.
                        Progress_Hide();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                        // Any parsing or JSON error here closes the screen rather than leaving it
                        // half filled.
                        finish();
                    }

                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
            finish();


        }
    }

    /**
     * Does nothing unless dataQRNode has a non-empty "QRString". When it does, the label is set
     * before the image request starts, so the ID can be copied even if the image never loads.
     * Exceptions are printed and swallowed, leaving the label and image as they were.
     */
    private void updateQR(){
        try {
            if (dataQRNode != null) {

                if(dataQRNode.has("QRString")) {
                    if (dataQRNode.getString("QRString").length() > 0) {

                        String QRString = dataQRNode.getString("QRString");
                        lbl_RefIDNo.setText(QRString);

                        ImageRequest imageRequest = ImageRequestBuilder
                                .newBuilderWithSource(Uri
                                        .parse(System.getProperty("QR_CHART_URL", "http://chart.apis.google.com/chart") + "?cht=qr&chs=500x500&chld=H|0&chl=" +  QRString))
                                .setProgressiveRenderingEnabled(true)
                                .build();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        DataSource<CloseableReference<CloseableImage>> dataSource =
                                imagePipeline.fetchDecodedImage(imageRequest, getApplicationContext());
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                                 @Override
                                                 public void onNewResultImpl(@Nullable Bitmap bitmap) {

                                                     tempQR = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                                                     runOnUiThread(new Runnable() {

                                                         @Override
                                                         public void run() {
                                                             imgQR.setImageBitmap(tempQR);
                                                             Progress_Hide();
                                                         }
                                                     });
                                                 }

                                                 @Override
                                                 public void onFailureImpl(DataSource dataSource) {
                                                     updateQR();
                                                 }
                                             }, CallerThreadExecutor.getInstance()
                        );
                    }
                }


            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    Date ClockEndDate =null;
    CountDownTimer theClock  = null;
    private TextView lblCountDown,lblCountDownTitle,lblExpiredDate;
    private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy hh:mm:ss a ZZZZZ");
    private static final DateFormat DATE_FORMAT_EXPIRED = new SimpleDateFormat("dd MMM y hh:mm:ss a");
    private void runClock(){
        long different = ClockEndDate.getTime()- new Date().getTime();
        long clocklife = different;
        different = different - 1000;
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        lblCountDown.setText(String.format("%02d", elapsedDays)+":"+String.format("%02d", elapsedHours) + ":" + String.format("%02d", elapsedMinutes)  + ":" + String.format("%02d", elapsedSeconds) );
        if (theClock == null){
            theClock = new CountDownTimer(clocklife, 1000)        {
                @Override
                public void onTick(long millisUntilFinished)            {
                    runClock();
                }
                @Override
                public void onFinish()            {
                    lblCountDown.setText("00:00:00:00");
                    lblCountDownTitle.setText(getResources().getString(R.string.Text_lblCountDownTitle));
                    lblCountDownTitle.setTextColor(getResources().getColor(R.color.GreyMedium));
                }
            };
            theClock.start();
        }
    }
    /**
     * Renders a view into a new ARGB_8888 bitmap at the view's current size. The view must already
     * be laid out, because Bitmap.createBitmap throws IllegalArgumentException when the width or
     * height is 0.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
    @Override
    protected void showAlert(String title,String msg){
        CustomAlert alert = new CustomAlert(this, title, msg);
        alert.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
            @Override
            public void OnOkAlertClick() {
                finish();
            }
        });
    }
}
