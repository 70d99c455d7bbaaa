/*
 * Shows a swipeable full-screen viewer for a list of photos and videos. From it the user can like,
 * comment on, caption, re-date, tag, untag, delete, make private or shared, save, share or edit
 * the current item, and the viewer mirrors the shown item to a cast receiver. The list arrives
 * either serialized in the launching intent or from one of two server lookups and is stored in
 * allData; loadPhotoBrowser then builds the pager adapter and calls UpdatePanel, which fills the
 * labels and buttons for the selected index and sends that item's info through
 * ChromeCastConnector. pagePosition follows the selected page, and most handlers read and write
 * allData at that index, so the list and the index must stay in step with the pager. Save, share
 * and edit first pass a storage-permission check, which leads to one of three AsyncTask downloads
 * into the FirstSmile folder on external storage.
 */
package com.brirovan.firstsmile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.ChromeCastConnector;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomConnectBBIntroDialog;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.DialogBabyTagList;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.MessageType;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.PhotoGalleryItem;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.fragment.CommentsDialogFragment;
import com.brirovan.firstsmile.fragment.EditPhotoDialogFragment;
import com.brirovan.firstsmile.fragment.LoveDialogFragment;
import com.brirovan.firstsmile.widget.CustomViewPager;
import com.brirovan.firstsmile.widget.FullScreenImageAdapter;
import com.brirovan.stickercamera.CropPhotoActivity;
import com.brirovan.stickercamera.PhotoProcessActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.FileHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * showAlert, Progress_Show and Progress_Hide are called throughout but not defined here, so they
 * come from BaseFragmentActivity; the rest of the screen state lives in the fields below, shared
 * by all listeners and callbacks.
 */
public class PhotoGalleryFullActivity extends BaseFragmentActivity {

    /**
     * Log tag for the cast-related debug lines in onActivityResult, onDestroy, the route callback
     * and the message channel.
     */
    private static final String TAG = "cast";
    /**
     * Request code whose result is read as RecognizerIntent matches; only the first match is
     * logged, and a splash message is then sent to the cast receiver.
     */
    private static final int REQUEST_CODE = 1234;
    /**
     * Request code used when downloadImage starts CropPhotoActivity; its OK result carries the
     * cropped file's Uri, which onActivityResult passes on to PhotoProcessActivity.
     */
    private static final int REQUEST_CODE_CROP = 1235;
    /**
     * Permission request code for the edit flow (getPermission1 and proceedPermission1), matched
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_1 = 1001;
    /**
     * Permission request code for the save and share flow (getPermission2 and proceedPermission2),
     * matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_2 = 1002;

    /**
     * Set in onStart when the launching intent has a "ChromeCast" extra. While it is true, the
     * first layout pass or route event clicks the route button, then clears the flag so the
     * chooser opens only once.
     */
    private boolean chromeCast = false;
    /**
     * Local casting flag, set only by onRouteSelected; onRouteChanged checks it together with the
     * connector's own chromeCastRunning before showing the route button again.
     */
    private boolean chromeCastRunning = false;
    /**
     * Kept as a field so closeDatePicker can dismiss the same dialog that OpenDatePicker created.
     */
    DatePickerDialog DPD;
    /**
     * Baby IDs joined by "|" and sent to the tag add or remove call. showMoreMenu clears it, and
     * each checkbox change in the tag dialog rebuilds it.
     */
    String taglist;

    /**
     * Index of the page the user is on. onPageSelected and loadPhotoBrowser set it, and the like,
     * comment, caption and date handlers read allData at this index.
     */
    int pagePosition = 0;
    /**
     * Plain-text uploader name of the current item. UpdatePanel sets it, and UpdateAlbumCaption
     * and the cast messages reuse it without decoding it again.
     */
    String strPhotoUploader = "";
    /**
     * Items shown by the pager. The same list object is handed to FullScreenImageAdapter and
     * edited in place by the update, edit and delete handlers.
     */
    ArrayList<PhotoGalleryItem> allData;
    /**
     * Loading dialog shown at the start of loadPhotoBrowser and cancelled once the pager is set
     * up.
     */
    ProgressDialog progress;
    /**
     * Dialog for editing or removing tags, rebuilt on every request so its layout matches the
     * mode.
     */
    Dialog TagDialog;
    /**
     * Adapter of the open tag dialog; its checkbox listener reads the JSONArray through this
     * field, not through the adapter instance that bound the row.
     */
    BabyTagListAdapter tagAdapter;
    /**
     * Last tag list returned by the server. The adapter writes each row's "Tagged" value into this
     * same array.
     */
    JSONArray bbList;
    JSONArray bbTagList;
    /**
     * Baby IDs gathered while the tag dialog binds rows. If no checkbox has been touched (done is
     * false), the save and remove calls send this instead of taglist.
     */
    String temp_taglist = "";
    General gCls = new General();

    private ImageButton btnClose;
    private Button btnNext;
    private ImageButton btnMore, imgComment, imgShare, imgHeart;
    private AlertDialog popDialog;
    private AlertDialog.Builder popDialogBuilder;
    private RelativeLayout panelTop, rlBtnLove, rlBtnComment, rlBtnShare;
    private RelativeLayout panelBottom;
    private RelativeLayout panelWhole;
    private RelativeLayout panelControl;
    private LinearLayout ll_txtCaption;
    private TextView txtTitle, txtUploader, txtAlbumTitle, txtCaptions, txtHeart,
            txtComment, txtShare, lblTag, lblBBName, lblViews, lblTimes;
    private SimpleDraweeView imgBB;
    private SimpleDraweeView imgToggle;
    private ScrollView scrollCaption;
    private FileHandler fileHandler;
    private CustomViewPager viewPager;
    private FullScreenImageAdapter adapter;
    private ImageButton ibEditPhoto;
    private GenericDraweeHierarchyBuilder builder, roundBuilder;

    /**
     * Index to open first. It comes from the "nowSelect" extra or from the matching PhotoID in
     * GetListPhotoInfo; loadPhotoBrowser uses it only while pagePosition is 0.
     */
    int selectedNow = 0;
    /**
     * Transformed avatar URL; while it stays empty, LoadInterfaceData keeps the default avatar set
     * in initControl.
     */
    String bbPhotoPath = "";
    String bbName = "";
    String albumTitle = "";
    /**
     * Photo ID used by the tag actions and DialogBabyTagList. showMoreMenu sets it to the shown
     * item before any menu action runs.
     */
    String pPhotoID = "";
    /**
     * True while the edit-tag dialog is open and false for the remove dialog; the checkbox
     * listener uses it to pick which "Tagged" value goes into taglist.
     */
    boolean flag = true;
    /**
     * Cleared when the more menu opens and set by any checkbox change, so the save and remove
     * calls can tell whether the user changed the pre-bound selection.
     */
    boolean done = false;
    private SeekBar seek;
    /**
     * Target file name for save and share downloads, taken from the last URL segment by savePhoto
     * and sharePhoto.
     */
    private String fileNameToSave = "temp.jpg";
    /**
     * "SHARE" makes a finished download open the share chooser; any other value shows a saved
     * toast.
     */
    private String afterSaveAction = "NONE";
    /**
     * Tracks video play state for the cast receiver. Each play/pause tap flips it, and UpdatePanel
     * resets it to false on every page change.
     */
    private boolean videoPlaying = false;
    private General myGen = new General();
    /**
     * The name is fixed when the activity is built, so every edit download in one activity writes
     * to and overwrites the same file.
     */
    private String downloadedFileName = "temp" + System.currentTimeMillis() + ".jpg";

    /**
     * URL for the save or share download, stored before the permission check so proceedPermission2
     * can use it after the permission result comes back.
     */
    private String shareImgPath = "";
    /**
     * Chooses between LoadImageTask and downloadVideo in proceedPermission2.
     */
    private boolean shareImgIsVideo = false;
    /**
     * Non-cancelable dialog for the edit download. downloadImage closes it, onDestroy closes it,
     * and so does any route-added or route-changed event.
     */
    ProgressDialog pdLoad;
    /**
     * Cleared while casting. It keeps UpdatePanel from showing the edit button.
     */
    private boolean showPhotoEdit = true;

    /**
     * Toggles the like of the current photo, updates the count right away
     * and stores the change offline when the request fails
     */
    View.OnClickListener loveOnClick = new View.OnClickListener() {
        // Any exception, including allData not yet loaded or an index out of range, is caught here
        // and only printed.
        @Override
        public void onClick(View v) {
            try {
                PhotoGalleryItem dataInfo = allData.get(pagePosition);
                String memid = SessionCenter.getMemID(getApplicationContext());
                String appkey = SessionCenter.getAppKey(getApplicationContext());
                String mac = SessionCenter.getMAC(getApplicationContext());
                String ip = SessionCenter.getPublicIP(getApplicationContext());
                String lang = SessionCenter.getLanguageCode(getApplicationContext());
                String pLat = "" + GPSCenter.getLatitude(getApplicationContext());
                String pLong = "" + GPSCenter.getLongitude(getApplicationContext());
                // The like bit flips: "0" becomes "1", and any other value, such as "1" or an
                // empty string, becomes "0".
                String loveBit = dataInfo.Loved();
                if (loveBit.equals("0")) {
                    loveBit = "1";
                } else {
                    loveBit = "0";
                }
                // Final copies are needed because the anonymous response handler captures them;
                // fPhotoID also keeps the photo ID for the offline record.
                final String fLoveBit = loveBit;
                final String fPhotoID = dataInfo.PhotoID();
                // Analytics hit and app event are sent before the request. tracker and logger are
                // the ones created in LoadInterfaceData.
                tracker.send(new HitBuilders.EventBuilder().setCategory("Closed Interaction").setAction("Liked").setLabel("Closed Like").build());
                logger.logEvent("Private Liked");
                APICaller.App_VacBaby_Love(mac, appkey, dataInfo.PhotoID(), fLoveBit, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    // The count changes as the request starts, not when it succeeds. With
                    // PhotoLoveCount "4" and fLoveBit "1" the item becomes 5 and loved; with "0"
                    // it becomes 3.
                    @Override
                    public void onStart() {
                        super.onStart();
                        try {
                            PhotoGalleryItem dataInfo = allData.get(pagePosition);
                            int previousLoveCount = Integer.parseInt(dataInfo.PhotoLoveCount());
                            int newLoveCount;
                            if (fLoveBit.equals("1")) {
                                newLoveCount = previousLoveCount + 1;
                            } else {
                                newLoveCount = previousLoveCount - 1;
                            }
                            // The item is changed in place and then stored back at pagePosition as
                            // read at start time; a count that does not parse as an integer skips
                            // the whole update silently.
                            dataInfo.setLoved(fLoveBit);
                            dataInfo.setPhotoLoveCount(Integer.toString(newLoveCount));
                            UpdateLoveText(newLoveCount, fLoveBit);
                            allData.set(pagePosition, dataInfo);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String s) {
                        try {
                            // On a network failure the like change is queued in the local database
                            // with General.LovePublic and a "yyyy-MM-dd HH:mm:ss" timestamp. The
                            // on-screen count is left as changed in onStart.
                            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                            if (db != null) {
                                Calendar c = Calendar.getInstance();
                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                db.insertOfflineLoveBitEntry(fPhotoID, General.LovePublic, strDate, fLoveBit);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            // A successful reply does nothing further unless the first result is
                            // flagged as an error; the count was already updated in onStart and is
                            // not rolled back here.
                            JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                            if (json_Response.length() > 0) {
                                String result = json_Response.getJSONObject(0).getString("result");
                                if (APICaller.resultIsError(result)) {
                                    String err = APICaller.trimError(result);
                                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed shows the generic error alert.
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shows the list of users who liked the current photo
     */
    View.OnClickListener loveDialog = new View.OnClickListener() {
        // Opens the likers list for the current photo as ComtPublic; the dismiss listener is
        // empty, so closing it changes nothing on this screen.
        @Override
        public void onClick(View v) {
            try {
                PhotoGalleryItem dataInfo = allData.get(pagePosition);
                LoveDialogFragment dialog = new LoveDialogFragment();
                dialog.photoID = dataInfo.PhotoID();
                dialog.loveType = General.ComtPublic;
                dialog.show(getSupportFragmentManager(), "");
                dialog.setOnDialogDismissListener(new LoveDialogFragment.OnDialogDismissListener() {
                    @Override
                    public void onDialogDismiss(boolean edited, int commentsCount) {
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Handles two results: speech recognition, which triggers a splash message to the cast
     * receiver, and the crop step of the edit flow, which continues into PhotoProcessActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches.size() > 0) {
                Log.d(TAG, matches.get(0));
                // Only the first match is logged; its content does not change the message, which
                // is always splash with value "1".
                ChromeCastConnector.getInstance().sendToChromeCast(General.createJsonMessage(MessageType.splash, "1"));
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            // The cropped file comes back as the result Uri. Its path becomes FILEURL and a new
            // timestamped path under FirstSmile becomes FILEDEST for the processed output.
            Intent intent = new Intent(PhotoGalleryFullActivity.this, PhotoProcessActivity.class);
            Uri finalUri = data.getData();
            // The photo ID is read from the page shown when the crop returns.
            int position = viewPager.getCurrentItem();
            PhotoGalleryItem item = allData.get(position);
            intent.putExtra("FILEURL", finalUri.getPath());
            intent.putExtra("FILEDEST", Environment.getExternalStorageDirectory().getPath() + "/FirstSmile/" + "temp" + System.currentTimeMillis() + ".jpg");
            intent.putExtra("PHOTOID", item.PhotoID());
            intent.putExtra("ISLOCALFILE", true);
            // Baby and album IDs are sent empty, with SOURCE_PHOTO and ISLOCALFILE true, so the
            // next screen works on the local cropped file of an existing photo.
            intent.putExtra("BABYID", "");
            intent.putExtra("ALBUMID", "");
            intent.putExtra("SOURCE", "SOURCE_PHOTO");
            startActivity(intent);
        }
        // super runs after both branches and also for codes this method does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouteButton mMediaRouteButton;
    private MediaRouter.Callback mMediaRouterCallback;
    private CastDevice mSelectedDevice;

    /*
    Tracker of Google Analytics
     */
    private Tracker tracker;
    AppEventsLogger logger;


    /**
     * onStart and onStop pair up: route discovery and the broadcast receiver are registered here
     * and removed in onStop. mMediaRouter must already be set by onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Only routes that can run the receiver app whose id is in app_id_cast are discovered.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(
                        CastMediaControlIntent
                                .categoryForCast(getResources().getString(R.string.app_id_cast))).build();
        mMediaRouterCallback = new MyMediaRouterCallback();
        mMediaRouter.addCallback(mMediaRouteSelector,
                mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

        // register receiver for messages
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(General.CHROME_CAST_PHOTO_GALLERY));
        // The route button is looked up here rather than in initControl, so onCreate and
        // initControl see it as null.
        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        mMediaRouteButton.setRouteSelector(mMediaRouteSelector);
        chromeCast = getIntent().hasExtra("ChromeCast");
        // A layout pass comes right after the button is attached; clicking there opens the route
        // chooser automatically for launches with the ChromeCast extra, and clearing the flag
        // stops it on later passes.
        mMediaRouteButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom
            ) {
                if (chromeCast) {
                    mMediaRouteButton.performClick();
                    chromeCast = false;

                }
            }
        });
    }

    @Override
    protected void onStop() {
        // End media router discovery
        mMediaRouter.removeCallback(mMediaRouterCallback);
        // The receiver is unregistered here, so cast "connected" messages are not handled while
        // the screen is stopped.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        // Selecting the default route moves output off any cast device whenever this screen stops.
        mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The edit-download dialog is closed before destruction so its window is not left attached
        // to a finished activity.
        if (pdLoad != null) {
            pdLoad.dismiss();
            pdLoad = null;
        }
        Log.d(TAG, "onDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new tracker is made on every resume and replaces the one from LoadInterfaceData.
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
        tracker.setScreenName("Add Photo");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The same callback is added again, now with forced discovery, to refresh the route list
        // on each resume.
        mMediaRouter.addCallback(mMediaRouteSelector,
                mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_FORCE_DISCOVERY);
        // While casting, the route and edit buttons stay hidden. showPhotoEdit set to false keeps
        // UpdatePanel from showing the edit button again, and nothing in this class sets it back
        // to true.
        if (ChromeCastConnector.getInstance().chromeCastRunning) {
            if (mMediaRouteButton != null && ibEditPhoto != null) {
                mMediaRouteButton.setVisibility(View.INVISIBLE);
                ibEditPhoto.setVisibility(View.INVISIBLE);
                // Both views must exist before the flag is cleared; with either still null the
                // flag stays true.
                showPhotoEdit = false;
            }
        }
    }

    /**
     * Listens for local broadcasts with the CHROME_CAST_PHOTO_GALLERY action; only the "connected"
     * message is acted on.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            String extra = intent.getStringExtra("data");
            if (message.equalsIgnoreCase(MessageType.connected.toString())) {
                // The album-wide init message is sent first, so the receiver has the whole list
                // before the info for the current item.
                initFSCast();
                // The title uses 1-based numbering: current item 2 of a 7-item list gives "3 Of
                // 7".
                String title = viewPager.getCurrentItem() + 1 + " Of " + allData.size();
                // An item counts as a video when VideoLink is longer than one character. The video
                // payload is the link and the fullscreen image URL joined by ";" and then passed
                // through VideoTransformation.
                if (allData.get(viewPager.getCurrentItem()).VideoLink() != null && allData.get(viewPager.getCurrentItem()).VideoLink().length() > 1) {
                    sendMessageForPicInfo(MessageType.video,
                            SkyzImage.VideoTransformation(allData.get(viewPager.getCurrentItem()).VideoLink() + ";" + SkyzImage.ImageTransformation(allData.get(viewPager.getCurrentItem()).PhotoPath(), HeightCenter.RESIZE_WIDTH_FULLSCREEN, -1)), Html.fromHtml(String.valueOf(Html.fromHtml(allData.get(viewPager.getCurrentItem()).AlbumName()))).toString(), title, Html.fromHtml(allData.get(viewPager.getCurrentItem()).PhotoCaption()).toString(), strPhotoUploader, allData.get(viewPager.getCurrentItem()).PhotoLoveCount());
                } else {
                    sendMessageForPicInfo(MessageType.image, SkyzImage.ImageTransformation(allData.get(viewPager.getCurrentItem()).PhotoPath(), HeightCenter.RESIZE_WIDTH_FULLSCREEN, -1), Html.fromHtml(String.valueOf(Html.fromHtml(allData.get(viewPager.getCurrentItem()).AlbumName()))).toString(), title, Html.fromHtml(allData.get(viewPager.getCurrentItem()).PhotoCaption()).toString(), strPhotoUploader, allData.get(viewPager.getCurrentItem()).PhotoLoveCount());
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Make sure it's one of our storage permission requests
        if (requestCode == REQUEST_STORAGE_1) {
            // An empty grantResults array, which the platform can send when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedPermission1();
            } else {
                // The edit button was disabled on click; a denial re-enables it so the user can
                // try again.
                ibEditPhoto.setEnabled(true);
                // The rationale check is true after a plain denial. The user then sees an
                // explanation whose OK runs getPermission1 again; a false result leads to the
                // settings prompt below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
                    if (showRationale) {
                        CustomAlert ca = new CustomAlert(PhotoGalleryFullActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                getPermission1();
                            }
                        });
                        ca.show();
                    } else {
                        // user also checked "never ask again",
                        // direct the user to the app settings

                        CustomAlert ca = new CustomAlert(PhotoGalleryFullActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                // Opens this app's details page in system settings; NO_HISTORY and
                                // EXCLUDE_FROM_RECENTS keep that screen out of the back stack and
                                // recents.
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + getPackageName()));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(i);
                            }
                        });
                        ca.show();
                    }
                }
            }
        } else if (requestCode == REQUEST_STORAGE_2) {
            // Same handling as the edit flow, but a grant resumes the pending save or share, and
            // no button needs re-enabling.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedPermission2();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
                    if (showRationale) {
                        CustomAlert ca = new CustomAlert(PhotoGalleryFullActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                // A retry from the rationale dialog goes through getPermission2,
                                // so shareImgPath and shareImgIsVideo must still hold the pending
                                // download.
                                getPermission2();
                            }
                        });
                        ca.show();
                    } else {
                        // user also checked "never ask again",
                        // direct the user to the app settings
                        CustomAlert ca = new CustomAlert(PhotoGalleryFullActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + getPackageName()));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(i);
                            }
                        });
                        ca.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup finishes the activity instead of leaving a half-built screen.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_fullscreen_view);
            // The router must exist before onStart, which registers a callback on it.
            mMediaRouter = MediaRouter.getInstance(this);
            // The connector gets the application context, not the activity, so it does not hold
            // this screen after it closes.
            ChromeCastConnector.setContext(getApplicationContext());

            initControl();
            // pdLoad is created after initControl, so a download started during initControl would
            // find it null; in practice downloads start only from clicks.
            pdLoad = new ProgressDialog(this);
            pdLoad.setCancelable(false);
            pdLoad.setMessage(getResources().getString(R.string.Processing));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    protected void initControl() {
        // Two Fresco hierarchy builders bound to this activity's resources.
        builder = new GenericDraweeHierarchyBuilder(this.getResources());
        roundBuilder = new GenericDraweeHierarchyBuilder(this.getResources());

        // The pager and every panel view are looked up before any listener or data load uses them.
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnMore = (ImageButton) findViewById(R.id.btnMore);
        ibEditPhoto = (ImageButton) findViewById(R.id.ib_edit_photo);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        panelTop = (RelativeLayout) findViewById(R.id.panelTop);
        panelBottom = (RelativeLayout) findViewById(R.id.panelBottom);
        panelWhole = (RelativeLayout) findViewById(R.id.panelWhole);
        panelControl = (RelativeLayout) findViewById(R.id.panelControl);
        ll_txtCaption = (LinearLayout) findViewById(R.id.ll_txtCaption);
        txtCaptions = (TextView) findViewById(R.id.txtCaption);
        lblViews = (TextView) findViewById(R.id.lblViews);
        lblTimes = (TextView) findViewById(R.id.lblTime);
        imgHeart = (ImageButton) findViewById(R.id.imgBtnLove);
        imgComment = (ImageButton) findViewById(R.id.imgBtnComment);
        imgShare = (ImageButton) findViewById(R.id.imgBtnShare);
        txtAlbumTitle = (TextView) findViewById(R.id.txtAlbumTitle);
        rlBtnLove = (RelativeLayout) findViewById(R.id.rlBtnLove);
        rlBtnComment = (RelativeLayout) findViewById(R.id.rlBtnComment);
        rlBtnShare = (RelativeLayout) findViewById(R.id.rlBtnShare);
        txtHeart = (TextView) findViewById(R.id.txtLoveCount);
        txtComment = (TextView) findViewById(R.id.txtCommentCount);
        txtShare = (TextView) findViewById(R.id.txtShare);
        lblBBName = (TextView) findViewById(R.id.lblBBName);
        imgBB = (SimpleDraweeView) findViewById(R.id.imgBB);
        lblTag = (TextView) findViewById(R.id.lblTag);

        // Keeps up to five pages on each side of the current one alive, so nearby images and
        // videos are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPagingEnabled(true);

        // The tag label stays hidden until UpdateTagCaption gets a non-empty tag string.
        lblTag.setVisibility(View.GONE);
        // Default avatar shown until LoadInterfaceData has a non-empty baby photo path.
        imgBB.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totalPages is the last index, not the count: with 4 items it is 3.
                int totalPages = viewPager.getAdapter().getCount() - 1;
                if (totalPages == viewPager.getCurrentItem()) {
                    onBackPressed();
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // The like count label opens the likers list, while the heart icon toggles the like.
        txtHeart.setOnClickListener(loveDialog);

        imgHeart.setOnClickListener(loveOnClick);

        // Opens the tagged-babies view for pPhotoID in photo mode, not album mode.
        lblTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBabyTagList bbTagList = new DialogBabyTagList(PhotoGalleryFullActivity.this, pPhotoID);
                bbTagList.isAlbumTag = false;
                bbTagList.show();
            }
        });

        // The whole comment area opens the comments dialog, which updates the count when it
        // closes.
        rlBtnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDialog();
            }
        });

        // The next button starts hidden; onPageSelected still updates its text for the last page.
        btnNext.setVisibility(View.GONE);

        // on change
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // pagePosition is updated before UpdatePanel so handlers fired from the refreshed
                // panel read the new index.
                pagePosition = position;
                UpdatePanel(position);
                int totalPages = viewPager.getAdapter().getCount() - 1;
                // On the last page the button reads "start browsing"; on any other page it reads
                // "next".
                if (totalPages == position) {
                    btnNext.setText(getResources().getString(R.string.Btn_StartBrowsing));
                } else {
                    btnNext.setText(getResources().getString(R.string.Btn_Next));
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // click on more Menu
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing done means a tag dialog opened from this menu starts with the selection
                // bound from the server list.
                done = false;
                showMoreMenu();
            }
        });

        // Three ways to load. PhotoID with loadAll fetches a page of photos and opens the matching
        // one; PhotoID alone fetches that single photo; otherwise the list is taken from the
        // intent. The network paths build the screen later in their callbacks.
        if (getIntent().hasExtra("PhotoID") && getIntent().hasExtra("loadAll")) {
            GetListPhotoInfo(getIntent().getExtras().getString("PhotoID"));
        } else if (getIntent().hasExtra("PhotoID")) {
            GetPhotoInfo(getIntent().getExtras().getString("PhotoID"));
        } else {
            try {
                // The list must be a serialized ArrayList of PhotoGalleryItem under "data"; a
                // missing extra throws, and the catch leaves an empty screen.
                allData = (ArrayList<PhotoGalleryItem>) getIntent().getExtras().getSerializable("data");
                selectedNow = getIntent().getExtras().getInt("nowSelect");
                bbPhotoPath = General.imageTransformation(getIntent().getExtras().getString("BBPhotoPath"));
                bbName = getIntent().getExtras().getString("BBName");
                // The pager has no adapter yet, so getCurrentItem is 0 and pPhotoID starts as the
                // first item's ID; showMoreMenu sets it again for the item actually shown.
                pPhotoID = allData.get(viewPager.getCurrentItem()).PhotoID();

                LoadInterfaceData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Chrome cast volume
        popDialogBuilder = new AlertDialog.Builder(PhotoGalleryFullActivity.this);
        // The volume dialog is built once here and reused; initVolumeSlider only shows it.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View Viewlayout = inflater.inflate(R.layout.chrome_cast_dialog,
                (ViewGroup) findViewById(R.id.layout_dialog));
        popDialogBuilder.setTitle(getResources().getString(R.string.volume_slider));
        popDialogBuilder.setView(Viewlayout);
        seek = (SeekBar) Viewlayout.findViewById(R.id.seekVolume);
        // The cast volume is multiplied by 100 and rounded up for the slider, so 0.456 gives 46.
        double temp = Math.ceil(ChromeCastConnector.getInstance().castVolume * 100);
        seek.setProgress(((int) temp));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so slider moves made by updateVolumeSlider are also
                // passed to sliderVolChromeCast.
                ChromeCastConnector.getInstance().sliderVolChromeCast(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        popDialogBuilder.setPositiveButton(getResources().getString(R.string.stop_casting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stop casting ends the connection through the connector and closes the
                        // dialog.
                        ChromeCastConnector.getInstance().tearDownConnection();
                        dialog.dismiss();
                    }

                });
        popDialogBuilder.setCancelable(true);
        popDialog = popDialogBuilder.create();
        popDialog.setCancelable(true);
        popDialog.setCanceledOnTouchOutside(true);
        popDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // While the dialog has focus, key events go to it instead of the activity. This
                // listener repeats the volume handling of dispatchKeyEvent and passes every other
                // key to it.
                int action = event.getAction();
                boolean consumed = true;
                switch (keyCode) {

                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (action == KeyEvent.ACTION_DOWN) {
                            ChromeCastConnector.getInstance().turnUpVolChromeCast();
                            // The dialog is already showing here, so in practice this path moves
                            // the slider by 10 per key press.
                            if (!popDialog.isShowing()) {
                                initVolumeSlider();
                            } else {
                                updateVolumeSlider(1);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (action == KeyEvent.ACTION_DOWN) {
                            ChromeCastConnector.getInstance().turnDownVolChromeCast();
                            if (!popDialog.isShowing()) {
                                initVolumeSlider();
                            } else {
                                updateVolumeSlider(-1);
                            }
                        }
                        break;
                    default:
                        consumed = dispatchKeyEvent(event);
                        break;
                }
                return consumed;
            }
        });

        // If a cast session is already running when the screen opens, the route button is hidden,
        // as in onResume.
        if (ChromeCastConnector.getInstance().chromeCastRunning) {
            if (mMediaRouteButton != null) {
                mMediaRouteButton.setVisibility(View.INVISIBLE);
            }
        }

        ibEditPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled after the request so repeated taps cannot start a second
                // download. It is enabled again on denial or when downloadImage finishes.
                getPermission1();
                ibEditPhoto.setEnabled(false);
            }
        });
    }

    /**
     * Asks only when the permission is currently denied; otherwise it goes straight to the
     * download. The answer returns through onRequestPermissionsResult with REQUEST_STORAGE_1.
     */
    private void getPermission1() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_1);
        } else {
            proceedPermission1();
        }
    }

    /**
     * Downloads the current photo at full size (-1, -1) into downloadedFileName while pdLoad is
     * showing. downloadImage then opens the crop screen.
     */
    private void proceedPermission1() {
        int position = viewPager.getCurrentItem();
        PhotoGalleryItem item = allData.get(position);
        String photoUrl = SkyzImage.ImageTransformation(item.PhotoPath(), -1, -1);
        pdLoad.show();
        new downloadImage().execute(photoUrl);
    }

    /**
     * Same check as getPermission1, but the answer returns with REQUEST_STORAGE_2 and leads to the
     * save or share download.
     */
    private void getPermission2() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_2);
        } else {
            proceedPermission2();
        }
    }

    private void proceedPermission2() {

        // Reads the pending target set by savePhoto or sharePhoto. Images go through LoadImageTask
        // and videos through downloadVideo, and both use fileNameToSave and afterSaveAction.
        try {
            Progress_Show(getResources().getString(R.string.com_facebook_loading));
            if (!shareImgIsVideo) {
                new LoadImageTask().execute(shareImgPath);
            } else {
                new downloadVideo().execute(shareImgPath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While the connector reports a running cast, volume keys control the cast volume instead of
     * the phone. The first key-down opens the slider dialog, and later ones move it by 10.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = true;
        // Without casting, every key follows the normal path.
        if (ChromeCastConnector.getInstance().chromeCastRunning) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            switch (keyCode) {

                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Only key-down changes the volume. Key-up of a volume key is also consumed,
                    // because consumed stays true, so the phone's own volume does not change.
                    if (action == KeyEvent.ACTION_DOWN) {
                        ChromeCastConnector.getInstance().turnUpVolChromeCast();
                        if (!popDialog.isShowing()) {
                            initVolumeSlider();
                        } else {
                            updateVolumeSlider(1);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        ChromeCastConnector.getInstance().turnDownVolChromeCast();
                        if (!popDialog.isShowing()) {
                            initVolumeSlider();
                        } else {
                            updateVolumeSlider(-1);
                        }

                    }
                    break;
                default:
                    consumed = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    /**
     * Moves the chrome cast volume slider by ten steps per increment
     *
     * @param value
     */
    public void updateVolumeSlider(double value) {
        // Each unit of value moves the slider 10 steps: progress 40 with -1 gives 30. SeekBar
        // limits the result to its own range.
        double temp = seek.getProgress() + (value * 10);
        seek.setProgress((int) temp);
    }

    public void initVolumeSlider() {
        // Only shows the prebuilt volume dialog; its slider keeps the last position set on it.
        popDialog.show();
    }

    /**
     * Load the baby photo and name, then the photo browser
     */
    private void LoadInterfaceData() {
        // The tracker and app event logger are created here, so the like action depends on this
        // having run after the data loaded.
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
        tracker.setScreenName("Photo Gallery");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        logger = AppEventsLogger.newLogger(this);

        // An empty path leaves the default avatar from initControl.
        if (!bbPhotoPath.isEmpty())
            imgBB.setImageURI(Uri.parse(bbPhotoPath));
        // The baby name is HTML-decoded before display, so entities such as "&amp;" show as plain
        // characters.
        lblBBName.setText(Html.fromHtml(bbName));

        // Builds the pager from allData, which each caller fills before calling this method.
        loadPhotoBrowser();
    }

    /**
     * Loads one photo by ID and shows it as a one-item gallery. Nothing is requested when the app
     * key is empty, so the screen stays blank in that case.
     */
    private void GetPhotoInfo(String photoID) {
        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);
        if (appkey.length() > 0) {
            // Call the API
            APICaller.App_Photo_InfoGet(mac, appkey, photoID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String msg) {
                    // A failed request only hides the progress dialog; the viewer stays empty.
                    Progress_Hide();
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {
                            JSONObject node = json_Response.getJSONObject(0);

                            PhotoGalleryItemCreator creator = new PhotoGalleryItemCreator();
                            // The fields are passed by position, so this order must match the
                            // parameter order of PhotoGalleryItemCreator.addItem. A missing field
                            // makes getString throw, and the catch below leaves the screen empty.
                            creator.addItem(node.getString("PhotoID"), node.getString("PhotoPath"), node.getString("PhotoDesc"), node.getString("PhotoDate"), node.getString("PhotoLoveCount"), node.getString("PhotoCommentCount"), node.getString("CanEdit"), node.getString("CanDelete"), node.getString("CanPublic"), node.getString("CanShareToApps"), node.getString("CanSetPrivate"), node.getString("PhotoPrivate"), node.getString("BBNamesStr"), node.getString("Loved"), node.getString("PhotoType"), node.getString("VideoLink"), node.getString("AlbumName"), node.getString("CanDownload"), node.getString("CanUpdateDate"), node.getString("CanRemoveTag"), node.getString("CanEditTag"), node.getString("UploadedByStr"));
                            allData = creator.getItemList();

                            // A single item always opens at index 0.
                            selectedNow = 0;
                            bbPhotoPath = General.imageTransformation(node.getString("BBPhotoPath"));
                            bbName = node.getString("BBName");
                            pPhotoID = node.getString("PhotoID");

                            LoadInterfaceData();
                        } else {
                            // An empty reply means the photo was not found, and the blocking alert
                            // then closes the screen.
                            showNoPhotos();
                        }
                        Progress_Hide();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Progress_Hide();
                    }
                }
            });
        }
    }

    /**
     * Loads the first page of photos related to photoID and opens the page of the requested photo.
     * The request needs a non-empty app key.
     */
    private void GetListPhotoInfo(String photoID) {
        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);
        String pageNo = "1";
        if (appkey.length() > 0) {
            // Call the API
            APICaller.App_Photo_ListGetByPhotoID(mac, appkey, photoID, pageNo, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String msg) {
                    Progress_Hide();
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        PhotoGalleryItemCreator creator = new PhotoGalleryItemCreator();
                        if (json_Response.length() > 0) {
                            for (int i = 0; i < json_Response.length(); i++) {
                                JSONObject node = json_Response.getJSONObject(i);

                                creator.addItem(node.getString("PhotoID"), node.getString("PhotoPath"), node.getString("PhotoDesc"), node.getString("PhotoDate"), node.getString("PhotoLoveCount"), node.getString("PhotoCommentCount"), node.getString("CanEdit"), node.getString("CanDelete"), node.getString("CanPublic"), node.getString("CanShareToApps"), node.getString("CanSetPrivate"), node.getString("PhotoPrivate"), node.getString("BBNamesStr"), node.getString("Loved"), node.getString("PhotoType"), node.getString("VideoLink"), node.getString("AlbumName"), node.getString("CanDownload"), node.getString("CanUpdateDate"), node.getString("CanRemoveTag"), node.getString("CanEditTag"), node.getString("UploadedByStr"));
                                // The match ignores case, and the last match wins. With IDs 5, 9
                                // and 12 and a request for 9, selectedNow is 1; with no match it
                                // stays 0.
                                if (node.getString("PhotoID").equalsIgnoreCase(getIntent().getExtras().getString("PhotoID"))) {
                                    selectedNow = i;
                                }
                            }
                            // Baby photo, name and pPhotoID come from the first row, not from the
                            // matched one.
                            JSONObject node = json_Response.getJSONObject(0);
                            allData = creator.getItemList();

                            bbPhotoPath = General.imageTransformation(node.getString("BBPhotoPath"));
                            bbName = node.getString("BBName");
                            pPhotoID = node.getString("PhotoID");

                            LoadInterfaceData();
                        } else {
                            showNoPhotos();
                        }
                        Progress_Hide();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Progress_Hide();
                    }
                }
            });
        }
    }

    /**
     * Called after a tag change. It fetches the photo again but copies only its tag string into
     * the item at pagePosition and redraws the tag label.
     */
    private void GetPhotoInfoUpate(String photoID) {
        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);
        if (appkey.length() > 0) {
            APICaller.App_Photo_InfoGet(mac, appkey, photoID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String msg) {
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {
                            JSONObject node = json_Response.getJSONObject(0);
                            PhotoGalleryItem dataInfo = allData.get(pagePosition);
                            dataInfo.setPhotoTag(node.getString("BBNamesStr"));
                            allData.set(pagePosition, dataInfo);
                            UpdateTagCaption(dataInfo.PhotoTag().toString());
                        } else {
                            // An empty reply means the photo no longer exists, so it is removed
                            // from the list as after a delete.
                            refreshLocalData_Delete();
                        }
                        Progress_Hide();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Progress_Hide();
                    }
                }
            });
        }
    }

    /**
     * Shows alert dialog if nothing found
     */
    private void showNoPhotos() {
        // A translucent overlay covers the whole screen and consumes every touch, and it asks its
        // parent not to intercept, so the pager cannot be swiped behind the alert.
        RelativeLayout blockMsg = new RelativeLayout(getApplicationContext());
        panelWhole.addView(blockMsg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        blockMsg.setBackgroundColor(getResources().getColor(R.color.BlackTransBackground));
        blockMsg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });

        CustomAlert alertDelete = new CustomAlert(this, getResources().getString(R.string.CustomAlert_EmptyPhoto), getResources().getString(R.string.CustomAlert_PhotoMsg));
        // OK is the only way out; it finishes the activity.
        alertDelete.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
            @Override
            public void OnOkAlertClick() {
                finish();
            }
        });
        alertDelete.show();
    }

    private void showMoreMenu() {
        // Does nothing until a list has loaded. It also hides any progress dialog left showing
        // before the menu opens.
        if (allData != null) {
            Progress_Hide();
            // taglist and temp_taglist are cleared so a tag action starts without an earlier selection.
            taglist = "";
            temp_taglist = "";
            int position = viewPager.getCurrentItem();
            final PhotoGalleryItem photoItem = allData.get(position);

            PopupMenu newPop = new PopupMenu(PhotoGalleryFullActivity.this, btnMore);
            // pPhotoID is set here, so the tag actions below send the photo currently shown.
            pPhotoID = photoItem.PhotoID();

            // Each item is added only when its access flag is exactly "1". Item id, group and
            // order are all the same number, 1 to 7, which the switch below relies on.
            if (photoItem.HasAccessEdit().equals("1"))
                newPop.getMenu().add(1, 1, 1, getResources().getString(R.string.Menu_Item_EditCaption));
            if (photoItem.HasAccessEditDate().equals("1"))
                newPop.getMenu().add(2, 2, 2, getResources().getString(R.string.Menu_Item_EditDate));
            if (photoItem.HasAccessEditTag().equals("1"))
                newPop.getMenu().add(3, 3, 3, getResources().getString(R.string.Menu_Item_EditTag));
            if (photoItem.HasAccessRemoveTag().equals("1"))
                newPop.getMenu().add(4, 4, 4, getResources().getString(R.string.Menu_Item_RemoveTag));
            if (photoItem.HasAccessDelete().equals("1")) {
                String strMnuItem5 = "";
                // Video items get the video wording for delete, drawn in a colored span.
                if (photoItem.PhotoType().equals(General.PhotoTypeVideo)) {
                    strMnuItem5 = getResources().getString(R.string.Menu_Item_Delete_Video);
                } else {
                    strMnuItem5 = getResources().getString(R.string.Menu_Item_Delete_Photo);
                }
                SpannableString s = new SpannableString(strMnuItem5);
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#EE7C67")), 0, s.length(), 0); // Changing the text to some red color.
                newPop.getMenu().add(5, 5, 5, s);
            }


            // The else pairs with the inner if. Item 6 is added only when HasAccessPrivate is "1",
            // and its label offers the opposite of the current state: "shared" for a private
            // photo, "private" otherwise.
            if (photoItem.HasAccessPrivate().equals("1"))
                if (photoItem.isPrivate().equals("1"))
                    newPop.getMenu().add(6, 6, 6, getResources().getString(R.string.Menu_Item_Shared));
                else
                    newPop.getMenu().add(6, 6, 6, getResources().getString(R.string.Menu_Item_Private));


            if (photoItem.HasAccessDownload().equals("1")) {
                String strMnuItem7 = getResources().getString(R.string.Menu_Item_Download);
                // For videos every "photo" in the label becomes "Video", ignoring case, so
                // "Download Photo" reads "Download Video".
                if (photoItem.PhotoType().equals(General.PhotoTypeVideo)) {
                    strMnuItem7 = strMnuItem7.replaceAll("(?i)photo", "Video");
                }
                newPop.getMenu().add(7, 7, 7, strMnuItem7);
            }

            newPop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 1:
                            CaptionClick();
                            break;
                        case 2:
                            OpenDatePicker();
                            break;
                        case 3:
                            EditTaggedBabiesList();
                            break;
                        case 4:
                            RemoveTaggedBabiesList();
                            break;
                        case 5:
                            askDelete();
                            break;
                        case 6:
                            SetPrivateSharedPhoto();
                            break;
                        case 7:
                            savePhoto();
                            break;
                    }
                    // Returning false leaves the click open to other handlers; the popup still
                    // closes after a selection.
                    return false;
                }
            });
            newPop.show();
        }
    }


    /**
     * Edit the caption, photo date with a view plugin
     */
    private void editPhoto() {
        // Opens the edit dialog with the current item's caption, date and ID; the new values come
        // back through the dismiss listener.
        int position = viewPager.getCurrentItem();
        PhotoGalleryItem item = allData.get(position);

        EditPhotoDialogFragment dialog = new EditPhotoDialogFragment();
        dialog.param_Caption = item.PhotoCaption();
        dialog.param_Date = item.PhotoDate();
        dialog.param_PhotoID = item.PhotoID();
        dialog.show(getSupportFragmentManager(), "fragment_edit_photo_name");
        dialog.setOnDialogDismissListener(new EditPhotoDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss(String pDate, String pDesc) {
                refreshLocalData_Edit(pDate, pDesc);
            }
        });
    }

    /**
     * After editing the caption, photo date
     * update the local item and reload the panel
     * @param pDate
     * @param pDesc
     */
    public void refreshLocalData_Edit(final String pDate, final  String pDesc) {
        // Runs on the UI thread, so it can be called from a non-UI callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both LoadIndicator flags are set to 1 after any local change to a photo.
                LoadIndicator.loadPhotoGridSelected = 1;
                LoadIndicator.loadPhotoGridAll = 1;

                int position = viewPager.getCurrentItem();
                PhotoGalleryItem item = allData.get(position);
                item.setPhotoDate(pDate);
                item.setPhotoCaption(pDesc);
                allData.remove(position);
                allData.add(item);
                adapter.notifyDataSetChanged();
                viewPager.invalidate();

                UpdatePanel(position);
            }
        });
    }

    /**
     * Save or share the photo
     */
    private void savePhoto() {
        // Works out the download URL and target name for the current item, then goes through the
        // storage-permission check. It differs from sharePhoto only in afterSaveAction.
        int position = viewPager.getCurrentItem();
        PhotoGalleryItem item = allData.get(position);
        boolean isVideo = item.PhotoType().equals(General.PhotoTypeVideo);
        String originalPhotoPath = "";
        if (!isVideo) {
            originalPhotoPath = item.PhotoPath();
        } else {
            originalPhotoPath = item.VideoLink();
        }
        // The file name is the last path segment: ".../a/b/pic.jpg" gives "pic.jpg". A path that
        // ends with "/" gives an empty name.
        String[] fileNameSplit = originalPhotoPath.split("/");
        String fileName = fileNameSplit[fileNameSplit.length - 1];
        String resizedPhotoPath = "";
        if (!isVideo) {
            // Images are fetched at full size (-1, -1); videos use the video transformation of
            // VideoLink.
            resizedPhotoPath = SkyzImage.ImageTransformation(originalPhotoPath, -1, -1);
        } else {
            resizedPhotoPath = SkyzImage.VideoTransformation(originalPhotoPath);
        }
        fileNameToSave = fileName;
        afterSaveAction = "NONE";
        shareImgIsVideo = isVideo;
        shareImgPath = resizedPhotoPath;
        getPermission2();
    }

    private void sharePhoto() {
        // Same preparation as savePhoto, but the finished download opens the share chooser.
        // UpdatePrivate attaches this only to shared photos.
        int position = viewPager.getCurrentItem();
        PhotoGalleryItem item = allData.get(position);
        boolean isVideo = item.PhotoType().equals(General.PhotoTypeVideo);
        String originalPhotoPath = "";
        if (!isVideo) {
            originalPhotoPath = item.PhotoPath();
        } else {
            originalPhotoPath = item.VideoLink();
        }
        String[] fileNameSplit = originalPhotoPath.split("/");
        String fileName = fileNameSplit[fileNameSplit.length - 1];
        String resizedPhotoPath = "";
        if (!isVideo) {
            resizedPhotoPath = SkyzImage.ImageTransformation(originalPhotoPath, -1, -1);
        } else {
            resizedPhotoPath = SkyzImage.VideoTransformation(originalPhotoPath);
        }
        fileNameToSave = fileName;
        afterSaveAction = "SHARE";
        shareImgIsVideo = isVideo;
        shareImgPath = resizedPhotoPath;
        getPermission2();
    }

    /**
     * Delete the photo confirm dialog
     */
    private void askDelete() {
        // Deletion runs only after the user confirms in this dialog.
        CustomConfirm confirm = new CustomConfirm(PhotoGalleryFullActivity.this, getResources().getString(R.string.CustomDialog_Sure_Delete));
        confirm.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String resultTxt) {
                deletePhoto();
            }
        });
        confirm.show();
    }

    private void deletePhoto() {
        // Deletes the current photo on the server and, on a non-error reply, removes it from the
        // local list. The request needs a non-empty app key.
        try {
            final String memid = SessionCenter.getMemID(this);
            final String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            int position = viewPager.getCurrentItem();
            final PhotoGalleryItem item = allData.get(position);
            if (appkey.length() > 0) {
                // Call the API
                APICaller.App_Photo_Delete(mac, appkey, item.PhotoID(), memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable t, String s) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(s);

                            if (json_Response.length() > 0) {
                                JSONObject node = json_Response.getJSONObject(0);
                                String result = node.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    String err = APICaller.trimError(result);
                                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                                } else {
                                    // The local removal is done only after the server accepts it;
                                    // a failure or error reply leaves the list as it is.
                                    refreshLocalData_Delete();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggle the private / shared state of the current photo
     * - update the local item and the share button state
     * - toast message to user
     */
    private void SetPrivateSharedPhoto() {
        // Sends the opposite privacy state: "1" becomes "0", and any other value becomes "1". The
        // local item changes only after a non-error reply.
        try {
            int position = viewPager.getCurrentItem();
            final PhotoGalleryItem item = allData.get(position);
            String isPrivate = "1";

            if (item.isPrivate().equals("1")) {
                isPrivate = "0";
            }
            final String fIsPrivate = isPrivate;

            APICaller.Photo_SetPrivateShared(item.PhotoID(), fIsPrivate, getApplicationContext(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable t, String s) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);

                        if (json_Response.length() > 0) {
                            JSONObject node = json_Response.getJSONObject(0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result)) {
                                String err = APICaller.trimError(result);
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                            } else {
                                // position is the index when the menu action ran, captured by the
                                // callback, so the update goes to that item even if the user
                                // swiped meanwhile.
                                allData.get(position).setIsPrivate(fIsPrivate);
                                UpdatePrivate(fIsPrivate);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_PhotoPrivacyUpdate), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void doTheAutoRefresh() {
        // Posts a run one second later that removes the current item again and schedules itself
        // again.
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshLocalData_Delete();
                doTheAutoRefresh();
            }
        }, 1000);
    }

    /**
     * Remove the delete photo
     * Load the new photo after delete the photo
     */
    public void refreshLocalData_Delete() {
        // Removes the item on the current page and rebuilds the pager on a neighbor. Runs on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadIndicator.loadPhotoGridSelected = 1;
                LoadIndicator.loadPhotoGridAll = 1;

                int position = viewPager.getCurrentItem();
                int newSelect = position;
                allData.remove(position);
                int newSize = allData.size();

                // The new index is clamped to the shorter list. With 5 items, deleting index 4
                // leaves 4 items and moves to 3, while deleting index 2 stays at 2; an empty list
                // gives -1.
                while (newSelect >= newSize) {
                    newSelect--;
                }
                // When the list empties, the activity finishes and all WebView cookies are
                // cleared. The rebuild below still runs on the empty list.
                if (newSize == 0) {
                    finish();
                    CookieSyncManager.createInstance(PhotoGalleryFullActivity.this.getApplicationContext());
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                }
                // loadPhotoBrowser picks a page from pagePosition. The explicit setCurrentItem and
                // UpdatePanel that follow then move to newSelect in any case.
                loadPhotoBrowser();
                viewPager.setCurrentItem(newSelect, true);
                UpdatePanel(newSelect);
            }
        });
    }

    /**
     * Each animation frame sets the height straight to targtetHeight, so the view takes its final
     * height on the first frame instead of growing step by step.
     */
    public void expand(final View v, final int targtetHeight) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = targtetHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        v.startAnimation(a);
    }

    /**
     * Height in pixels that collapse sets; it is recalculated from 80dp on every call.
     */
    int initialHeight = 0;
    int checkToggle = 0;
    /**
     * Created when the activity is built on the main thread, so posted runnables run there.
     */
    private final Handler handler = new Handler();
    /**
     * Sets the view to a fixed 80dp on each animation frame, the counterpart of expand.
     */
    public void collapse(final View v) {

        initialHeight = HeightCenter.dpToPx(80, PhotoGalleryFullActivity.this);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = initialHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        v.startAnimation(a);
    }

    /**
     * Update the panel texts and buttons for the photo or video at the position
     * and send its info to the ChromeCast
     * @param position
     */
    protected void UpdatePanel(int position) {
        // Everything sits in one try, so an error such as a count that does not parse stops the
        // later steps and leaves the privacy state from the previous page.
        try {
            // The title numbers pages from 1: position 2 of 10 items reads "3 Of 10".
            String title = (position + 1) + " Of " + allData.size();
            txtTitle.setText(title);

            final PhotoGalleryItem dataInfo = allData.get(position);
            // The name is decoded twice, so doubly escaped entities come out plain: "&amp;amp;"
            // becomes "&amp;", then "&".
            txtAlbumTitle.setText(Html.fromHtml(String.valueOf(Html.fromHtml(dataInfo.AlbumName()))));
            // The uploader is decoded once and kept in strPhotoUploader for the caption line and
            // the cast messages.
            strPhotoUploader = Html.fromHtml(dataInfo.PhotoUploader()).toString();
            UpdateCaption2(Html.fromHtml(dataInfo.PhotoCaption()).toString(), strPhotoUploader);

            // The tag string is shown with a leading "-", or hidden when empty.
            UpdateTagCaption(dataInfo.PhotoTag().toString());

            // ChromeCast: When the UI load to new slider current item, send the photo of photo gallery to CC by resize the photo
            String resizePath = SkyzImage.ImageTransformation(dataInfo.PhotoPath(), HeightCenter.RESIZE_WIDTH_FULLSCREEN, -1);

            // As in the broadcast receiver, a VideoLink longer than one character marks a video.
            // Here the video transformation takes the link plus ";", and the image URL is appended
            // after it.
            if (dataInfo.VideoLink() != null && dataInfo.VideoLink().length() > 1) {
                sendMessageForPicInfo(MessageType.video, SkyzImage.VideoTransformation(dataInfo.VideoLink() + ";") + resizePath, Html.fromHtml(String.valueOf(Html.fromHtml(dataInfo.AlbumName()))).toString(), title, Html.fromHtml(dataInfo.PhotoCaption()).toString(), strPhotoUploader, dataInfo.PhotoLoveCount());
            } else {
                sendMessageForPicInfo(MessageType.image, resizePath, Html.fromHtml(String.valueOf(Html.fromHtml(dataInfo.AlbumName()))).toString(), title, Html.fromHtml(dataInfo.PhotoCaption()).toString(), strPhotoUploader, dataInfo.PhotoLoveCount());
            }
            // A new page always starts as not playing, so the next play/pause tap sends play.
            videoPlaying = false;
            // The more button shows if any of the seven access flags is "1". The edit button also
            // needs an image with edit access and showPhotoEdit still true, which is cleared while
            // casting.
            if (dataInfo.HasAccessDelete().equals("1") || dataInfo.HasAccessDownload().equals("1") || dataInfo.HasAccessEditDate().equals("1") || dataInfo.HasAccessPrivate().equals("1") || dataInfo.HasAccessEdit().equals("1")  || dataInfo.HasAccessEditTag().equals("1") || dataInfo.HasAccessRemoveTag().equals("1")) {
                if (dataInfo.PhotoType().equals(General.PhotoTypeImage) && dataInfo.HasAccessEdit().equals("1") && showPhotoEdit) {
                    ibEditPhoto.setVisibility(View.VISIBLE);
                } else {
                    ibEditPhoto.setVisibility(View.INVISIBLE);
                }
                btnMore.setVisibility(View.VISIBLE);
            } else {
                ibEditPhoto.setVisibility(View.INVISIBLE);
                btnMore.setVisibility(View.INVISIBLE);
            }

            // Counts are stored as strings and parsed here; each update method formats the label
            // and, for likes, picks the heart icon.
            UpdateCommentText(Integer.parseInt(dataInfo.PhotoCommentCount()));
            UpdateLoveText(Integer.parseInt(dataInfo.PhotoLoveCount()), dataInfo.Loved());

            UpdatePrivate(dataInfo.isPrivate());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void sharer_Promo(String promoImage, boolean isVideo) {
        // An empty URL does nothing. Otherwise the same download tasks as save and share are used,
        // driven by fileNameToSave and afterSaveAction.
        if (promoImage.length() > 0) {
            try {
                Progress_Show(getResources().getString(R.string.com_facebook_loading));
                if (!isVideo) {
                    new LoadImageTask().execute(promoImage);
                } else {
                    new downloadVideo().execute(promoImage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void frescoSetBitmap(Uri uri) {
        // Fetches a decoded bitmap through the Fresco pipeline with progressive rendering enabled.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true) // for progressive image loading
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, getApplicationContext());

        // CallerThreadExecutor delivers the result on the pipeline's own thread, so file writing
        // and UI work hop to the UI thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The JPEG is written to FirstSmile under fileNameToSave; an existing file
                        // with that name is written over.
                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/FirstSmile");
                        myDir.mkdirs();
                        String fname = fileNameToSave;
                        File file = new File(myDir, fname);
                        if (file.exists()) {
                        }
                        try {
                            // If saving fails, the method returns before sharing or the saved
                            // toast.
                            General.saveJpeg(bitmap, file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // afterSaveAction picks sharing through the chooser or a toast, as in
                        // LoadImageTask.
                        if (afterSaveAction.equals("SHARE")) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            Uri uri = Uri.fromFile(file);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(share, getResources().getString(R.string.ShareImage)));
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_PhotoSaved), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // A failed fetch does nothing visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Set the video and photo view pipeline to page view
     * Set the play pause for video play
     * Set the ChromeCast
     */
    protected void loadPhotoBrowser() {
        // The loading dialog is not cancelable by touch and is cancelled once the pager is set up.
        progress = ProgressDialog.show(this, "", getResources().getString(R.string.Loading_Photo), true);

        try {
            // Screen size is measured first if HeightCenter has not been set up yet, since the
            // adapter sizes its pages from it.
            if (HeightCenter.DEVICE_HEIGHT < 1 || HeightCenter.DEVICE_WIDTH < 1) {
                HeightCenter.initHeight(PhotoGalleryFullActivity.this);
            }
            // A new adapter over the same allData list is made on every call, including after a
            // delete.
            adapter = new FullScreenImageAdapter(PhotoGalleryFullActivity.this, allData, PhotoGalleryFullActivity.this);
            adapter.setOnPlayPauseToggleListener(new FullScreenImageAdapter.OnPlayPauseToggleListener() {
                @Override
                public void onPlayPauseToggle() {
                    // Each tap flips videoPlaying and sends the matching command: pause when it
                    // was playing, play otherwise.
                    if (videoPlaying) {   // if on a video and pause
                        ChromeCastConnector.getInstance().sendToChromeCast(General.createJsonMessage(MessageType.pause, "1"));
                        videoPlaying = false;
                    } else {    // when resume play at pause
                        ChromeCastConnector.getInstance().sendToChromeCast(General.createJsonMessage(MessageType.play, "1"));
                        videoPlaying = true;
                    }
                }
            });


            adapter.setOnToggleControlPanelListener(new FullScreenImageAdapter.OnToggleControlPanelListener() {
                @Override
                public void onToggleControlPanelListener(String result) {
                    // The adapter's string result goes to the receiver as the fullscreen value
                    // without any change.
                    ChromeCastConnector.getInstance().sendToChromeCast(General.createJsonMessage(MessageType.fullscreen, result));
                }
            });

            viewPager.setAdapter(adapter);

            // displaying selected image first
            if (pagePosition > 0) {
                // The starting page is chosen in this order: a nonzero pagePosition, then a
                // nonzero selectedNow, then 0. Opening with nowSelect 4 and pagePosition 0 sets
                // pagePosition to 4 and shows page 4.
                viewPager.setCurrentItem(pagePosition);
                UpdatePanel(pagePosition);
            } else if (selectedNow > 0) {
                pagePosition = selectedNow;
                viewPager.setCurrentItem(selectedNow);
                UpdatePanel(selectedNow);
            } else {
                pagePosition = 0;
                viewPager.setCurrentItem(0);
                UpdatePanel(0);
            }

            progress.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Refresh the data of photo view
     */
    private void refreshLocalData_Publish() {
        // Flips the current item's privacy locally ("1" becomes "0", any other value becomes "1")
        // and redraws the panel on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadIndicator.loadPhotoGridSelected = 1;
                LoadIndicator.loadPhotoGridAll = 1;

                int position = viewPager.getCurrentItem();
                PhotoGalleryItem item = allData.get(position);

                String newPublicStatus = "";
                if (item.isPrivate().equals("1")) {
                    newPublicStatus = "0";
                } else {
                    newPublicStatus = "1";
                }
                item.setIsPrivate(newPublicStatus);
                allData.remove(position);
                allData.add(item);
                adapter.notifyDataSetChanged();
                viewPager.invalidate();

                UpdatePanel(position);
            }
        });
    }

    /**
     * Click the comment button at the bottom of photo view and display the comment fragment dialog
     * On dismiss, update the comment count of the photo
     */
    private void CommentDialog() {
        // Opens the comments for the current photo as ComtPublic, with the content type set to
        // photo or video from PhotoType.
        try {
            final PhotoGalleryItem dataInfo = allData.get(pagePosition);
            CommentsDialogFragment commentsDialog = new CommentsDialogFragment();
            commentsDialog.photoID = dataInfo.PhotoID();
            commentsDialog.comtType = General.ComtPublic;
            commentsDialog.show(getSupportFragmentManager(), "");

            if (dataInfo.PhotoType().equals(General.PhotoTypeImage)) {
                commentsDialog.contentType = General.ContentTypePhoto;
            } else {
                commentsDialog.contentType = General.ContentTypeVideo;
            }

            commentsDialog.setOnDialogDismissListener(new CommentsDialogFragment.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss(boolean edited, int commentsCount, JSONObject commtObj) {
                    // The count changes only when the dialog reports an edit; the returned count
                    // replaces both the label and the stored PhotoCommentCount.
                    if (edited) {
                        try {
                            UpdateCommentText(commentsCount);

                            PhotoGalleryItem dataInfo = allData.get(pagePosition);
                            dataInfo.setPhotoCommentCount(String.valueOf(commentsCount));
                            allData.set(pagePosition, dataInfo);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Edit the tag list click event at photo menu
     * Open the new window to display the babies with added the checkbox
     * Tagged babies start checked
     * @param bbTagList
     */
    private void EditBabyTagList(JSONArray bbTagList) {
        // A non-empty list opens the edit dialog in edit mode (flag true, adapter check true),
        // with tagged babies checked. An empty list opens the intro dialog instead, which leads to
        // BabyAddConnActivity.
        if (bbTagList.length() > 0) {
            TagDialog = new Dialog(this);
            TagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            TagDialog.setContentView(R.layout.edit_tag_dialog);
            flag = true;

            ListView Babylist = (ListView) TagDialog.findViewById(R.id.listBaby);
            tagAdapter = new BabyTagListAdapter(PhotoGalleryFullActivity.this, bbTagList, true);
            Babylist.setOnItemClickListener(tagAdapter);
            Babylist.setAdapter(tagAdapter);

            final Button btnCancel1 = (Button) TagDialog.findViewById(R.id.btnCancel1);
            btnCancel1.setText(getResources().getString(R.string.Btn_CANCEL));
            Button btnOK1 = (Button) TagDialog.findViewById(R.id.btnOK1);
            btnOK1.setText(getResources().getString(R.string.Btn_OK));
            btnOK1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK sends the selection and closes the dialog at once; the result comes back
                    // as a toast or an alert.
                    SaveTaggedBabyList();
                    TagDialog.dismiss();
                }
            });
            btnCancel1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagDialog.dismiss();
                }
            });
            TagDialog.show();
        } else {
            CustomConnectBBIntroDialog connectionBBIntroDialog = new CustomConnectBBIntroDialog(PhotoGalleryFullActivity.this, R.drawable.tagphoto_header, getString(R.string.CustomDialog_CanConnectHint), getString(R.string.CustomDialog_CanConnectHint2), getString(R.string.CustomDialog_CanConnectButton));
            connectionBBIntroDialog.setCanceledOnTouchOutside(false);
            connectionBBIntroDialog.OnDialogConfirmClickListener(new CustomConnectBBIntroDialog.OnDialogConfirmClickListener() {
                @Override
                public void onDialogConfirmClick(String resultTxt) {
                    Intent newIntent = new Intent(getApplicationContext(), BabyAddConnActivity.class);
                    startActivity(newIntent);
                }
            });
            connectionBBIntroDialog.show();
        }
    }

    /**
     * Remove the tag list click event at photo menu
     * Open the new window to display the babies with added the checkbox
     * Tagged babies start checked
     * @param bbTagList
     */
    private void RemoveBabyTagList(JSONArray bbTagList) {
        // A non-empty list opens the remove dialog in remove mode (flag false, adapter check
        // false); an empty list shows nothing.
        if (bbTagList.length() > 0) {
            TagDialog = new Dialog(this);
            TagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            TagDialog.setContentView(R.layout.remove_tag_dialog);
            flag = false;

            ListView Babylist = (ListView) TagDialog.findViewById(R.id.listBaby);
            tagAdapter = new BabyTagListAdapter(PhotoGalleryFullActivity.this, bbTagList, false);
            Babylist.setOnItemClickListener(tagAdapter);
            Babylist.setAdapter(tagAdapter);

            final Button btnCancel1 = (Button) TagDialog.findViewById(R.id.btnCancel1);
            btnCancel1.setText(getResources().getString(R.string.Btn_CANCEL));
            Button btnOK1 = (Button) TagDialog.findViewById(R.id.btnOK1);
            btnOK1.setText(getResources().getString(R.string.Btn_OK));
            btnOK1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RemoveTaggedBabyList();
                    TagDialog.dismiss();
                }
            });
            btnCancel1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagDialog.dismiss();
                }
            });
            TagDialog.show();
        }

    }

    private void EditTaggedBabiesList() {
        // Shows progress, fetches the list of babies that can be tagged on pPhotoID, and opens the
        // edit dialog with it.
        try {
            Progress_Show(getResources().getString(R.string.Update));

            APICaller.App_Photo_TagEditListGet(pPhotoID, getApplicationContext(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable t, String s) {
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        // Progress is hidden before parsing, so a parse error shows the alert with
                        // no spinner behind it.
                        Progress_Hide();
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        bbList = json_Response;
                        EditBabyTagList(bbList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
        }
    }

    private void RemoveTaggedBabiesList() {
        // Same as EditTaggedBabiesList but fetches the removable tags and opens the remove dialog.
        try {
            Progress_Show(getResources().getString(R.string.Update));

            APICaller.App_Photo_TagRemoveListGet(pPhotoID, getApplicationContext(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable t, String s) {
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        Progress_Hide();
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        bbList = json_Response;
                        RemoveBabyTagList(bbList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
        }
    }

    private void RemoveTaggedBabyList() {
        // Sends the remove request for pPhotoID. If no checkbox was touched (done still false),
        // temp_taglist, built while the rows were bound, is sent instead of taglist.
        Progress_Show(getResources().getString(R.string.Update));
        try {
            if (done == false) {
                taglist = temp_taglist;
            }
            APICaller.App_Photo_TagRemove(pPhotoID, taglist, getApplicationContext(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable t, String msg) {
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        Progress_Hide();
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {
                            JSONObject node = json_Response.getJSONObject(0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result)) {
                                String err = APICaller.trimError(result);
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                            } else {
                                // On success only the tag string is fetched again, through
                                // GetPhotoInfoUpate, which also hides progress.
                                GetPhotoInfoUpate(pPhotoID);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Progress_Hide();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
        }
    }

    private void SaveTaggedBabyList() {
        // Sends the tag-add request for pPhotoID, using the same rule as RemoveTaggedBabyList for
        // choosing between taglist and temp_taglist.
        Progress_Show(getResources().getString(R.string.Update));
        try {
            if (done == false) {
                taglist = temp_taglist;
            }
            APICaller.App_Photo_TagAdd(pPhotoID, taglist, getApplicationContext(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable t, String msg) {
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        Progress_Hide();
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {
                            JSONObject node = json_Response.getJSONObject(0);
                            String result = node.getString("result");
                            if (APICaller.resultIsError(result)) {
                                String err = APICaller.trimError(result);
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                            } else {
                                GetPhotoInfoUpate(pPhotoID);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Progress_Hide();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
        }
    }

    private void CaptionClick() {
        // Works only once the list has at least one item; the current caption is HTML-decoded and
        // placed in the edit field.
        if (allData != null && allData.size() >= 1) {
            final PhotoGalleryItem dataInfo = allData.get(pagePosition);

            String editTextHint = getResources().getString(R.string.CustomDialog_WriteStory);
            String dialogTitle = getResources().getString(R.string.CustomDialog_WriteStory_Title);
            // Empty button texts are passed on as they are.
            String btnCancelText = "";
            String btnSaveText = "";
            String editText = "";
            Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit_title);
            if (!dataInfo.PhotoCaption().isEmpty()) {
                editText = Html.fromHtml(dataInfo.PhotoCaption().toString()).toString();
            }

            final CustomEditDialog conf = new CustomEditDialog(this, "", editText, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
            conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
                @Override
                public void onDialogConfirmClick(String resultTxt) {
                    // The photo ID must parse as an integer here. The new caption is sent to the
                    // cast receiver at once, before the server confirms it.
                    UpdateAlbumCaption(resultTxt, Integer.parseInt(dataInfo.PhotoID()));
                    ChromeCastConnector.getInstance().sendToChromeCast(General.createJsonMessage(MessageType.caption, resultTxt));
                    conf.dismiss();
                }
            });
            conf.getWindow().setBackgroundDrawableResource(R.color.White);
            conf.show();
        }
    }

    private void UpdateTagCaption(String caption) {
        // The caption is decoded, prefixed with "-", and decoded again: "X &amp; Y" is shown as
        // "-X & Y". An empty string hides the label.
        if (caption.isEmpty() == false) {
            lblTag.setVisibility(View.VISIBLE);
            String htmlPromoRemark = Html.fromHtml("-" + Html.fromHtml(caption).toString()).toString();
            lblTag.setText(htmlPromoRemark);

        } else {
            lblTag.setText("");
            lblTag.setVisibility(View.GONE);
        }
    }

    private void UpdateLoveText(int loveCount, String lovebit) {
        // A positive count reads as the number, the like word and the suffix from General.GetS for
        // the session language; zero or a negative count shows only the word.
        if (loveCount > 0) {
            txtHeart.setText(loveCount + " " + getResources().getString(R.string.Like) + General.GetS(loveCount, SessionCenter.getLanguageCode(this)));
        } else {
            txtHeart.setText(getResources().getString(R.string.Like));
        }

        // "1" shows the filled heart and sends like with the count to the receiver; any other
        // value shows the outline heart and sends dislike.
        if (lovebit.equals("1")) {
            imgHeart.setImageDrawable(getResources().getDrawable(R.drawable.liked));
            ChromeCastConnector.getInstance().sendToChromeCast(General.createJsonMessage(MessageType.like, String.valueOf(loveCount)));
        } else {
            imgHeart.setImageDrawable(getResources().getDrawable(R.drawable.likes_white));
            ChromeCastConnector.getInstance().sendToChromeCast(General.createJsonMessage(MessageType.dislike, String.valueOf(loveCount)));
        }
    }

    private void UpdateCommentText(int commtCount) {
        // Same format as the like label: a positive count with the suffix from General.GetS,
        // otherwise just the word.
        if (commtCount > 0) {
            txtComment.setText(commtCount + " " + getResources().getString(R.string.Comment) + General.GetS(commtCount, SessionCenter.getLanguageCode(this)));
        } else {
            txtComment.setText(getResources().getString(R.string.Comment));
        }
    }

    private void UpdatePrivate(String isPrivate) {
        // A private photo makes the share area unclickable, which stops taps even if a listener
        // set on an earlier shared photo is still attached; it shows a tinted lock and the private
        // label.
        if (isPrivate.equals("1")) {
            rlBtnShare.setClickable(false);
            Drawable lockDrawable = getResources().getDrawable(R.drawable.privacy_lock);
            int color = this.getResources().getColor(R.color.card_white);
            imgShare.setColorFilter(color);
            imgShare.setImageDrawable(lockDrawable);
            txtShare.setText(getResources().getString(R.string.Private));

        } else {
            // A shared photo gets a fresh listener each time, opening sharePhoto for whatever page
            // is current when tapped.
            rlBtnShare.setClickable(true);
            imgShare.setImageDrawable(getResources().getDrawable(R.drawable.share_white));
            txtShare.setText(getResources().getString(R.string.Btn_Share));
            rlBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePhoto();
                }
            });
        }
    }

    /**
     * Update the photo caption on the server, then in the local data and the caption view
     * @param txtCaption
     * @param photoID
     */
    private void UpdateAlbumCaption(String txtCaption, int photoID) {
        // Sends the caption to the server, then on a non-error reply stores it at pagePosition and
        // redraws the caption line. The request needs a non-empty app key.
        Progress_Show(getResources().getString(R.string.Update));
        try {
            final String memid = SessionCenter.getMemID(this);
            final String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            if (appkey.length() > 0) {
                // Call the API
                APICaller.App_Photo_DescUpdate(mac, appkey, String.valueOf(photoID), txtCaption, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable t, String s) {
                        // A failed request only hides progress; the caption on screen stays as it
                        // was.
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                            if (json_Response.length() > 0) {
                                JSONObject node = json_Response.getJSONObject(0);
                                String result = node.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    String err = APICaller.trimError(result);
                                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                                } else {
                                    PhotoGalleryItem dataInfo = allData.get(pagePosition);
                                    // The raw text is stored as the user typed it, while
                                    // UpdatePanel decodes stored captions as HTML when showing
                                    // them.
                                    dataInfo.setPhotoCaption(txtCaption);
                                    allData.set(pagePosition, dataInfo);
                                    UpdateCaption2(txtCaption, strPhotoUploader);
                                }
                            }
                            Progress_Hide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void UpdateCaption2(String caption, String UploadedByStr) {
        // The caption is followed by the "uploaded by" text and the uploader name; with an empty
        // caption the line starts with the "uploaded by" text.
        txtCaptions.setVisibility(View.VISIBLE);
        String finalString;
        if (!caption.isEmpty()) {
            finalString = caption + getResources().getString(R.string.Text_Uploaded_by) + UploadedByStr;
        } else {

            finalString = getResources().getString(R.string.Text_Uploaded_by) + UploadedByStr;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(finalString);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Bold runs from the first place the uploader name appears to the end. An empty name gives
        // index 0, so the whole line is bold.
        sb.setSpan(boldSpan, finalString.indexOf(UploadedByStr), finalString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // A scrolling movement method lets long captions scroll inside the text view, and it is
        // kept unfocusable.
        txtCaptions.setMovementMethod(new ScrollingMovementMethod());
        txtCaptions.setText(sb);
        txtCaptions.setFocusable(false);
    }

    protected void OpenDatePicker() {
        // The defaults come from the static CALENDAR, which keeps the last picked date. They are
        // replaced by the photo's own date when that parses.
        int mYear = CALENDAR.get(Calendar.YEAR);
        int mMonth = CALENDAR.get(Calendar.MONTH);
        int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);

        PhotoGalleryItem dataInfo = allData.get(pagePosition);
        Date date = null;
        try {
            // If the stored date cannot be parsed, date stays null and the defaults are used.
            date = General.DBDateNoTimeZone(dataInfo.PhotoDate());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            mYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, which is also what DatePickerDialog expects, so no
            // adjustment is needed.
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DPD = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        DPD.setCancelable(true);
        DPD.show();
    }

    protected void closeDatePicker() {
        // Dismisses the dialog that OpenDatePicker created; it is called from the date-set
        // listener.
        DPD.dismiss();
    }

    /**
     * One Calendar for the whole process, shared by every instance of this screen. onDateSet
     * writes the picked day into it and leaves its time-of-day fields as they were.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    private static final DateFormat DATE_FORMAT_HEADER = new SimpleDateFormat("d MMMM yyyy");
    /**
     * Format of the timestamp stored with offline like entries.
     */
    private static final DateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // The picked day is written into the shared CALENDAR and formatted for the server,
            // then the dialog closes while the request runs.
            CALENDAR.set(Calendar.YEAR, year);
            CALENDAR.set(Calendar.MONTH, monthOfYear);
            CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String dbDate = General.DateToDBDateFormat(CALENDAR.getTime());
            // The date goes to the item at pagePosition when the date is picked, not to the one
            // shown when the picker opened.
            final PhotoGalleryItem dataInfo = allData.get(pagePosition);
            UpdatePhotoDate(dataInfo.PhotoID(), dbDate);
            closeDatePicker();
        }
    };

    private void UpdatePhotoDate(String photoID, final String photoDate) {
        // Sends the new date to the server and, on a non-error reply, stores it on the item at
        // pagePosition and shows a toast. The request needs a non-empty app key.
        Progress_Show(getResources().getString(R.string.Update));
        try {
            final String memid = SessionCenter.getMemID(this);
            final String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            if (appkey.length() > 0) {
                // Call the API
                APICaller.App_Photo_DateUpdate(mac, appkey, photoID, photoDate, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable t, String s) {
                        // A failed request only hides progress; the stored date stays as it was.
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            Progress_Hide();
                            JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                            if (json_Response.length() > 0) {
                                JSONObject node = json_Response.getJSONObject(0);
                                String result = node.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    String err = APICaller.trimError(result);
                                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                                } else {
                                    PhotoGalleryItem dataInfo = allData.get(pagePosition);
                                    dataInfo.setPhotoDate(photoDate);
                                    allData.set(pagePosition, dataInfo);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_PhotoDateUpdated), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initFSCast() {
        // Sends the receiver an init message built from the whole allData list.
        String message = General.createInitAlbumJsonMessage(MessageType.init, allData);
        ChromeCastConnector.getInstance().sendToChromeCast(message);
    }

    public void sendMessageForPicInfo(MessageType type, String photoPath, String albumName, String navBar,
                                      String caption, String taker, String likes) {
        String s = General.createJsonMessageForPicInfo(type, photoPath, albumName, navBar,
                caption, taker, likes);
        ChromeCastConnector.getInstance().sendToChromeCast(s);
    }

    class HelloWorldChannel implements Cast.MessageReceivedCallback {
        /**
         * The message namespace comes from the namespace_cast string resource; incoming messages
         * are only logged.
         */
        public String getNamespace() {
            return getApplicationContext().getString(R.string.namespace_cast);
        }

        /*
         * Receive message from the receiver app
         */
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace,
                                      String message) {
            Log.d(TAG, "onMessageReceived: " + message);
        }
    }


    private class ConnectionCallbacks implements
            GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle connectionHint) {

        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    }


    /**
     * Reacts to cast routes: selecting a route hands its device to the connector, and added or
     * changed routes decide when the route button is shown and when to auto-click it.
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected");
            // The device is taken from the route's extras and handed to the connector. The route
            // and edit buttons are hidden, but showPhotoEdit is not changed here.
            chromeCastRunning = true;
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
            ChromeCastConnector.getInstance().setDevice(mSelectedDevice);
            mMediaRouteButton.setVisibility(View.INVISIBLE);
            ibEditPhoto.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            // The automatic click for a ChromeCast launch happens on the first added route only
            // while the connector is not already casting; the flag stays set otherwise.
            if (chromeCast) {
                if(!ChromeCastConnector.getInstance().chromeCastRunning) {
                    mMediaRouteButton.performClick();
                    chromeCast = false;
                }
            }
            // Any route added also closes pdLoad if it is showing.
            if (pdLoad != null) {
                if (pdLoad.isShowing()) {
                    pdLoad.dismiss();
                }
            }
            // The route button shows while the connector is not casting, with its padding removed
            // when the more button is also visible.
            if (!ChromeCastConnector.getInstance().chromeCastRunning) {
                mMediaRouteButton.setVisibility(View.VISIBLE);
                if (btnMore.getVisibility() == View.VISIBLE) {
                    mMediaRouteButton.setPadding(0, 0, 0, 0);
                }
            }
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            // Unlike onRouteAdded, the automatic click here does not check the connector's casting
            // flag.
            if (chromeCast) {
                mMediaRouteButton.performClick();
                chromeCast = false;
            }
            if (pdLoad != null) {
                if (pdLoad.isShowing()) {
                    pdLoad.dismiss();
                }
            }
            // Both the local flag and the connector's flag must be false before the route button
            // shows again.
            if (!chromeCastRunning && !ChromeCastConnector.getInstance().chromeCastRunning) {
                mMediaRouteButton.setVisibility(View.VISIBLE);
                if (btnMore.getVisibility() == View.VISIBLE) {
                    mMediaRouteButton.setPadding(0, 0, 0, 0);
                }
            }
        }
    }


    /**
     * Create new adapter of baby list display in popup dialog
     */
    private final class BabyTagListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Backs both tag dialogs over a JSONArray of baby rows. check is true in edit mode and
         * false in remove mode, and the checkbox listener writes each row's "Tagged" value back
         * into that same array.
         */
        private final Context context;
        private JSONArray data;
        boolean check;

        public BabyTagListAdapter(Context context, JSONArray values, boolean check) {
            this.context = context;
            this.data = values;
            this.check = check;
        }

        @Override
        public int getCount() {
            // The row count is the length of the JSON array passed in.
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the row at position cannot be read as a JSON object; getView then
            // fails and shows a blank row.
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
            // Rows are recycled through a ViewHolder. New rows hide the arrow and show the
            // checkbox, since this list is used only for selection.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_babylist, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBabyName);
                viewHolder.lblBabyAges = (TextView) rowView.findViewById(R.id.lblBabyAges);
                viewHolder.lblRelationship = (TextView) rowView.findViewById(R.id.lblRelationship);
                viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
                viewHolder.imgArrow = (SimpleDraweeView) rowView.findViewById(R.id.imgArrow);
                viewHolder.chSelect = (CheckBox) rowView.findViewById(R.id.chSelect);

                viewHolder.imgArrow.setVisibility(View.INVISIBLE);
                viewHolder.chSelect.setVisibility(View.VISIBLE);
                rowView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) rowView.getTag();

            try {
                // Names and role are HTML-decoded; a missing BBPhotoPath makes getString throw,
                // which also sends the row to the catch below.
                JSONObject node = (JSONObject) getItem(position);

                holder.lblBabyName.setText(Html.fromHtml(node.getString("BBName")));
                holder.lblBabyAges.setText(node.getString("BBAge"));
                holder.lblRelationship.setText(Html.fromHtml(node.getString("RoleName")));

                String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
                // An empty transformed URL falls back to the default baby avatar.
                if (pImageURL.length() > 0) {
                    holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                } else {
                    holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
                }

                // The value is discarded, but getString throws when BBID is missing, so such a row
                // ends up as a blank view.
                node.getString("BBID");
                CompoundButton.OnCheckedChangeListener checklist = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Any change marks the selection as user-edited, so save and remove send
                        // taglist instead of temp_taglist.
                        done = true;
                        String taggedValue = "";

                        // Edit mode collects rows tagged "1"; remove mode collects rows tagged
                        // "0", which are the unchecked ones.
                        if (flag) {
                            taggedValue = "1";
                        } else if (!(flag)) {
                            taggedValue = "0";
                        }

                        if (isChecked) {

                            // The row index comes from the checkbox tag set during binding; the
                            // new state is written into the shared array so redrawn rows keep it.
                            int position = Integer.parseInt(button.getTag().toString());
                            try {
                                tagAdapter.data.getJSONObject(position).put("Tagged", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (!isChecked) {
                            int position = Integer.parseInt(button.getTag().toString());
                            try {
                                tagAdapter.data.getJSONObject(position).put("Tagged", "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Notifying the list rebinds the rows, and the listener is cleared first
                        // on each rebind so the redraw does not fire this callback again.
                        tagAdapter.notifyDataSetChanged();

                        // The list is rebuilt from every row on each change, with BBIDs joined by
                        // "|". Rows 12 and 15 matching taggedValue give "12|15", and no match gives an
                        // empty string.
                        taglist = "";
                        for (int i = 0; i < tagAdapter.data.length(); i++) {
                            try {
                                if (tagAdapter.data.getJSONObject(i).getString("Tagged").equals(taggedValue)) {
                                    if (taglist.equals("")) {
                                        taglist = tagAdapter.data.getJSONObject(i).getString("BBID");
                                    } else {
                                        taglist = taglist + "|" + tagAdapter.data.getJSONObject(i).getString("BBID");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // temp_taglist follows taglist, so both hold the same list after any
                        // change.
                        temp_taglist = taglist;
                    }
                };

                // Clearing the listener before setChecked stops a recycled checkbox from firing
                // the previous row's listener and rewriting taglist and done during binding.
                holder.chSelect.setOnCheckedChangeListener(null);

                // The checkbox starts from the row's stored "Tagged" value, which is the server
                // value or the user's last change.
                if (node.getString("Tagged").equals("1"))
                    holder.chSelect.setChecked(true);
                else
                    holder.chSelect.setChecked(false);


                // While binding, rows are collected into temp_taglist by the same rule as taggedValue:
                // tagged rows in edit mode, untagged rows in remove mode. contains() keeps a BBID
                // from being appended again when the same row is bound again on scroll.
                if (check) {
                    Log.d("check", "hi");
                    if (node.getString("Tagged").equals("1")) {
                        // The first ID starts the list. After that, wrapping both sides in "|"
                        // makes the check match whole IDs only, so with list "3|12" ID 1 is still
                        // added, while 12 is not added twice.
                        if (temp_taglist.equals("") && !temp_taglist.contains(node.getString("BBID"))) {
                            temp_taglist = node.getString("BBID");
                        } else if (!("|" + temp_taglist + "|").contains("|" + node.getString("BBID") + "|")) {
                            temp_taglist = temp_taglist + "|" + node.getString("BBID");
                        }
                    }
                    Log.d("check", temp_taglist);
                } else if (!check) {
                    if (node.getString("Tagged").equals("0")) {
                        if (temp_taglist.equals("") && !temp_taglist.contains(node.getString("BBID"))) {
                            temp_taglist = node.getString("BBID");
                        } else if (!("|" + temp_taglist + "|").contains("|" + node.getString("BBID") + "|")) {
                            temp_taglist = temp_taglist + "|" + node.getString("BBID");
                        }
                    }
                }
                // The position is stored in the tag so the shared listener knows which row
                // changed.
                holder.chSelect.setTag(position);
                holder.chSelect.setOnCheckedChangeListener(checklist);
                // The checkbox and images are kept unfocusable so a tap on the row reaches
                // onItemClick.
                holder.chSelect.setFocusable(false);
                holder.imgBaby.setFocusable(false);
                holder.imgArrow.setFocusable(false);
            } catch (Exception ex) {
                ex.printStackTrace();
                rowView = new View(context);
            }

            return rowView;
        }

        class ViewHolder {
            public TextView lblBabyName;
            public TextView lblBabyAges;
            public TextView lblRelationship;
            public SimpleDraweeView imgBaby;
            public SimpleDraweeView imgArrow;
            public CheckBox chSelect;
        }

        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            try {
                // Flipping the checkbox fires the same listener as tapping it directly, so taglist
                // is rebuilt. A blank row has no holder, and the resulting exception is caught.
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder.chSelect.isChecked()) {
                    holder.chSelect.setChecked(false);
                } else {
                    holder.chSelect.setChecked(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Downloads an image URL to FirstSmile under fileNameToSave. It finishes with the saved toast
     * or the share chooser, depending on afterSaveAction.
     */
    public class LoadImageTask extends AsyncTask<String, Void, String> {
        String photoUrl = "";
        String filePath = "";

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // The target folder is created if needed, and filePath is recorded before
                // connecting so onPostExecute can check the file even when the download fails.
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/FirstSmile");
                myDir.mkdirs();

                String fname = fileNameToSave;
                File file = new File(myDir, fname);
                URL url = new URL(params[0]);
                photoUrl = String.valueOf(url);
                filePath = file.getPath();
                URLConnection conection = url.openConnection();
                conection.connect();
                // Reads through a 10 KB buffer in 1 KB chunks until the stream ends; any error is
                // only logged, and the file size tells the outcome.
                input = new BufferedInputStream(url.openStream(), 10 * 1024);
                output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                // close streams
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } finally {
                // The finally block closes both streams again through General.closeStream, which
                // also covers the error path where the close calls above were skipped.
                General.closeStream(input);
                General.closeStream(output);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            File file = new File(filePath);
            // File.length() is also 0 for a missing file, so a failed download closes the
            // progress dialog and shows an error.
            if (file.length() == 0) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            } else {
                try {
                    // A media-scanner broadcast for the saved file adds it to the device's media
                    // library.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Progress_Hide();
                } catch (Exception e) {
                    e.printStackTrace();
                    Progress_Hide();
                }
                // Sharing sends the file as a file Uri with image/jpeg type through a chooser.
                if (afterSaveAction.equals("SHARE")) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    Uri uri = Uri.fromFile(file);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.ShareImage)));
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_PhotoSaved), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Downloading file in background thread
     */
    class downloadVideo extends AsyncTask<String, String, String> {
        /**
         * Set when the download throws, so onPostExecute shows the error instead of scanning and
         * sharing.
         */
        boolean failed = false;

        /**
         * Downloads a video URL to FirstSmile under fileNameToSave, creating the folder first; the
         * copy loop matches LoadImageTask.
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();
                // download the file
                input = new BufferedInputStream(url.openStream(), 10 * 1024);

                // Output stream
                new File(Environment.getExternalStorageDirectory().getPath() + "/FirstSmile").mkdirs();
                output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/FirstSmile/" + fileNameToSave);
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                failed = true;
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } finally {
                General.closeStream(input);
                General.closeStream(output);
            }
            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Only a thrown exception counts as failure here, so an empty download would still be
            // scanned and shared.
            if (failed) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                return;
            }
            String root = Environment.getExternalStorageDirectory().getPath();
            String path = root + "/FirstSmile/" + fileNameToSave;
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path)));
            Progress_Hide();
            // Sharing sends the file as video/mp4; otherwise the video-saved toast is shown.
            if (afterSaveAction.equals("SHARE")) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                Uri uri = Uri.fromFile(new File(path));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.ShareVideo)));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_VideoSaved), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Downloads the full-size photo for the edit flow into downloadedFileName, then opens
     * CropPhotoActivity with that file.
     */
    class downloadImage extends AsyncTask<String, String, String> {
        String photoUrl = "";

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                photoUrl = String.valueOf(url);
                URLConnection conection = url.openConnection();
                conection.connect();
                input = new BufferedInputStream(url.openStream(), 10 * 1024);
                new File(Environment.getExternalStorageDirectory().getPath() + "/FirstSmile").mkdirs();
                // The file name is fixed per activity, so each edit download overwrites the
                // previous one.
                output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/FirstSmile/" + downloadedFileName);
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                // close streams
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } finally {
                General.closeStream(input);
                General.closeStream(output);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            String root = Environment.getExternalStorageDirectory().getPath();
            String path = root + "/FirstSmile/" + downloadedFileName;
            File file = new File(path);
            // Same rule as LoadImageTask: an empty or missing file closes pdLoad, re-enables the
            // edit button and shows an error.
            if (file.length() == 0) {
                if (pdLoad != null) {
                    pdLoad.dismiss();
                }
                ibEditPhoto.setEnabled(true);
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            } else {
                // On success pdLoad closes, the edit button is enabled again, and the crop screen
                // opens with isPhotoEdit "1", the public size limit and the file as both target
                // and data.
                if (pdLoad != null) {
                    pdLoad.dismiss();
                }
                Intent intent = new Intent(PhotoGalleryFullActivity.this, CropPhotoActivity.class);
                intent.putExtra("isPhotoEdit", "1");
                intent.putExtra("maxSize", General.PhotoPublicSize);
                intent.putExtra("target", path);
                intent.setData(Uri.parse(path));
                ibEditPhoto.setEnabled(true);
                // The crop result comes back through onActivityResult with REQUEST_CODE_CROP.
                startActivityForResult(intent, REQUEST_CODE_CROP);
            }

        }

    }
}
