/*
 * Collects the photos and videos for one post, either a storybook memory or a public explore post,
 * and queues them for upload. Each entry is a JSONObject in PhotoPreviewAdapter.dataPhoto. The
 * static PhotosEXIF list is kept at the same index, and PicSelected plus the video lists travel to
 * and from the multi-select gallery. Camera, gallery picker and share intents pass permission
 * checks and land in onActivityResult or addPhotoAfterPermission, which append entries. For public
 * image posts they also chain the crop, filter and tag activities, each of which rewrites the
 * newest entry. Posting writes every entry into the local queue through DatabaseHandler, starts
 * UploadPhotoService2, then finishes after a short delay.
 */
package com.brirovan.firstsmile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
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
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.camera.SkyzCamera;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConnectBBIntroDialog;
import com.brirovan.firstsmile.common.CustomDatePicker;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.MyLifecycleHandler;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.fragment.BabyList1DialogFragment;
import com.brirovan.firstsmile.fragment.GenMenuDialogFragment;
import com.brirovan.stickercamera.CropPhotoActivity;
import com.brirovan.stickercamera.PhotoProcessActivity;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

/**
 * Much of the post state is static, so it outlives a single instance. onCreate resets it through
 * clearStaticData and explicit assignments, and the delayed runnable after a successful queue
 * clears it again. The adapter reads PhotoAddType statically when it inflates rows.
 */
public class PhotoAddActivity extends BaseFragmentActivity {

    private ListView listPhotos;

    private PhotoPreviewAdapter pAdapter;

    /**
     * Matches the EXIF DateTime tag layout, where the date part uses colons. getExifDate parses
     * the tag with it, and any other layout makes the parse throw, so the fallback date is used.
     */
    public static final DateFormat DATE_FORMAT_EXIF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    /**
     * Formats the date part of the queued date string in uploadPhotoToService. openDatePicker uses
     * it only to test whether the button text parsed.
     */
    public static final DateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final DateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("dd MMM yyyy");
    /**
     * The "Z" pattern yields a bare offset such as +0800. uploadPhotoToService inserts a colon
     * before the last two digits.
     */
    public static final DateFormat DATE_TIMEZONE = new SimpleDateFormat("Z");
    public static ArrayList<Uri> PhotosToUpload;
    /**
     * Holds one ExifInterface per entry, possibly null, in the same order as the adapter's
     * dataPhoto. addPhotosEntry appends to it and deleteEntry removes the same position, so
     * uploadPhotoToService can read the EXIF for row i with PhotosEXIF.get(i).
     */
    public static ArrayList<ExifInterface> PhotosEXIF;
    public static ArrayList<String> PhotosTag, PhotosCaption, PhotosUploadStatus;
    public static ArrayList<Date> PhotosDates;
    public static ArrayList<Integer> PhotosTypes;
    public static ArrayList<Uri> PhotosThumbnail;
    /**
     * The audience of the post: General.PhotoShare, PhotoPrivate or PhotoPublic. The privacy menu
     * sets it, and explore posts and shared images force it to PhotoPublic. It decides whether
     * images go through crop, filter and tag, and it is passed to the camera, the picker and each
     * queued row.
     */
    public static int SectionSelection = 3;
    /**
     * The value "0" for SelectedBabyID means no baby is chosen yet. CheckEntryData refuses camera
     * and gallery while it holds "0", and selectBBFromList replaces it.
     */
    public static String PhotoPrivacy = "0", SelectedBabyID = "0";
    /**
     * Read from the "PhotoAddType" intent extra and defaults to General.PhotoAddExplore. It picks
     * the action bar title, the visible header parts, the row layout and whether entries keep
     * their own dates.
     */
    public static int PhotoAddType = 0;
    // Video
    public static ArrayList<Boolean> VideoIsImport;
    /**
     * The seven video lists (paths, thumbnails, compressed paths, start and end times, sizes and
     * dates) are parallel and indexed together. deleteEntry removes the same index from all seven,
     * and openGalleryAfterGetPermission and processGallery pass them to the picker and back as
     * intent extras.
     */
    public static ArrayList<String> vidPath, vidThumbnail, vidCompressedPath;
    public static ArrayList<Long> sTime, eTime;
    public static ArrayList<Double> vidSize;
    public static ArrayList<Date> vidDate;

    private int videoPivot = 0;
    /**
     * Index of the current imported video inside vidPath. processGallery finds it by matching the
     * selection's path.
     */
    private int videoPivot2 = 0;

    /**
     * Permission request codes. onRequestPermissionsResult maps each one back to the action that
     * asked: STORAGE opens the picker, STORAGE2 resumes the camera, and STORAGE3 to STORAGE5
     * import images handed over by other screens.
     */
    private static final int REQUEST_STORAGE = 1001;
    private static final int REQUEST_RECORD_AUDIO = 1002;
    private static final int REQUEST_CAMERA = 1003;
    private static final int REQUEST_STORAGE2 = 1004;
    private static final int REQUEST_STORAGE3 = 1005;
    private static final int REQUEST_STORAGE4 = 1006;
    private static final int REQUEST_STORAGE5 = 1007;
    private LinearLayout llCamera, llGallery;
    private LinearLayout llPhotoSelection;
    private RelativeLayout rlAlbum;
    private RelativeLayout rlShare;
    private RelativeLayout panelBottom;

    private RelativeLayout rlChooseBB;
    private TextView txtChooseBB;

    private TextView txtShare;

    private TextView txtAlbumTitle;

    private ImageView imgShare;

    /**
     * Activity result codes handled in onActivityResult. The crop, filter and tag codes work on
     * the newest entry in dataPhoto.
     */
    private static final int REQUEST_TAKE_PICTURE = 1888;
    private static final int REQUEST_GALLERY = 1887;
    private static final int REQUEST_CODE_CROP_IMAGE = 1889;
    private static final int REQUEST_CODE_AlBUM = 1890;
    private static final int REQUEST_CODE_FILTER = 1891;
    private static final int REQUEST_CODE_TAG = 1892;
    private static final int REQUEST_CODE_CROP_VIDEO = 1893;
    private static final int IMAGE_PICK_OTHERS_MUTIPLE = 10010;
    /**
     * mFileTemp is the crop target, recreated by setLocation before each crop and read back when
     * the crop returns. mDestTemp is the filter output from setDestLocation. Both are static, so a
     * failed re-creation leaves the previous file in place.
     */
    static File mFileTemp;
    static File mDestTemp;
    /**
     * Upload quality flag, either General.PhotoUploadOriginal or PhotoUploadOptimize. It is stored
     * in every queued row, and onSelectionChanged_Original persists changes through SessionCenter.
     */
    public static int PicUploadOriginal = 0;
    /**
     * The baby list from the last successful API call. It stays null until that call returns, so
     * code that reads it before then throws inside its try blocks.
     */
    JSONArray bbList;
    BabyList1DialogFragment bbListDialog;
    private Button btnUpload;

    public static ArrayList<String> imagesEncodedList;
    /**
     * Each element has the form "path|milliseconds", with an optional third "|Google" part for
     * remote photos. It is sent to the picker as the current selection, replaced by the picker's
     * result, and trimmed by deleteEntry.
     */
    public static ArrayList<String> PicSelected, PicSelectedPre;


    /**
     * Millisecond timestamp shared by every row queued in one post. uploadPhotoToService sets it
     * again just before queuing.
     */
    public long PhotoBatch;
    BabyTagListAdapter aTag;
    /**
     * bbList without the currently selected baby. It feeds the tag dialog in showBBList, so the
     * main baby is never offered as an extra tag.
     */
    JSONArray bbTagList;
    Dialog TagDialog;
    CheckBox chbApplyAll;
    private TextView txtStorybookHint;
    private String resultType = SkyzCamera.IMAGE;

    String BBName;
    /**
     * Maps a camera-recorded video path to its thumbnail path. processGallery can then still
     * recognise that file as a video when it comes back from the picker without the video flags.
     */
    private HashMap<String, String> cameraVideoThumbnailMap;

    /**
     * Picker scroll position, basket position and section, echoed back to the picker on the next
     * open so it reopens where the user left it.
     */
    private String photoSelectScrollBarProgress = "0";
    private String busketSelectScrollBarProgress = "0";
    private String photoSelectSection = "0";

    public static String SelectedAlbumID = "0";
    private String SelectedBabyBirthdate = "";

    CustomDatePicker DPD;
    /**
     * Set to 1 inside the delayed runnable once the rows are queued.
     */
    int DONE_UPLOAD = 0;

    private float llCameraWidth, llCameraHeight;
    private boolean debugModeEnabled = false;
    /**
     * Lines collected during uploadPhotoToService. appendLogsToFile writes them only when the
     * debug setting in the database is "1".
     */
    private ArrayList<String> DEBUG_LOGS = new ArrayList<String>();
    /**
     * Created once, so every debug line formatted from it carries the same instant.
     */
    private Calendar time = Calendar.getInstance();
    AppEventsLogger logger;

    /**
     * Shared static calendar. Explore entries take its current time as their date, and
     * mDateSetListener overwrites its year, month and day, so a date picked for one row also
     * changes what later explore entries receive.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    private Boolean isAddedPhotoEntry = false;
    /**
     * Set to false for imports that arrive with URIFromOthers or URIFromOthers2. When the baby
     * list arrives, GetBabiesList clears the newest entry's tags once and sets it back to true.
     */
    private Boolean isSetTag = true;
    private int[] llCameraXandY = new int[2];
    /**
     * Ensures updateSizeInfo runs only on the first focus change, when llCamera has been laid out
     * and has real sizes.
     */
    private boolean windowFocusChangedOnce = false;
    /**
     * Guards the Post menu item against repeated taps. It is reset on cancel, on missing network
     * and when there is nothing to post, and stays set after a successful queue because the
     * activity then finishes.
     */
    private boolean isClickedUpload = false;
    private CheckBox chbOriginal;

    private TourGuide mTutorialHandler;
    RelativeLayout relativeLayout1;
    RelativeLayout relativeLayout2;
    RelativeLayout relativeLayout3;
    RelativeLayout relativeLayout4;
    TextView lbltxt1;
    TextView lbltxt2;
    TextView lbltxt3;
    TextView lbltxt4;

    String TEMP_PHOTO_FILE_NAME = "";
    /**
     * deleteLocalFile deletes only files whose path contains this directory fragment.
     */
    String TEMP_DIRECTORY = "/FirstSmile/";
    String TEMP_DEST_FILE_NAME = "";


    /**
     * Each request code retries the action that asked once access is granted. When it is denied on
     * Android M or later, a false rationale flag means the system will not show its prompt again,
     * so the alert offers the app's settings page. Otherwise an explanation alert is shown, whose
     * OK re-enters the same request path and asks again.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGalleryAfterGetPermission();
            } else {
                // A cancelled request can arrive with empty arrays, and both checks keep
                // permissions[0] from being read when there is nothing there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                // Opens this package's details screen in system settings.
                                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen
                                // out of this app's back stack and the recents list.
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
                    } else {
                        // user did NOT check "never ask again", explain and ask again
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                // openGallery checks access again and, still denied, asks the
                                // system with the same code, which brings control back into this
                                // method.
                                openGallery(REQUEST_STORAGE);
                            }
                        });
                        ca.show();
                    }
                }
            }
        } else if (requestCode == REQUEST_STORAGE2) {
            // Write access was asked for from takePicture. Granting it calls takePicture again,
            // which then goes on to the microphone check.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Restarts the full camera, storage and microphone check chain rather than opening
                // the camera directly.
                takePicture(); //call this again after permission
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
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
                    } else {
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                takePicture();
                            }
                        });
                        ca.show();
                    }
                }
            }
        } else if (requestCode == REQUEST_STORAGE3) {
            // Storage request for a single image shared from another app. Granting it imports the
            // image as a public post.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addPhotoAfterPermission(REQUEST_STORAGE3);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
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
                    } else {
                        // user did NOT check "never ask again", explain and ask again
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                openGallery(REQUEST_STORAGE3);
                            }
                        });
                        ca.show();
                    }
                }
            }
        } else if (requestCode == REQUEST_STORAGE4) {
            // Storage request for one file passed in the URIFromOthers extra.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addPhotoAfterPermission(REQUEST_STORAGE4);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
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
                    } else {
                        // user did NOT check "never ask again", explain and ask again
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                openGallery(REQUEST_STORAGE4);
                            }
                        });
                        ca.show();
                    }
                }
            }
        } else if (requestCode == REQUEST_STORAGE5) {
            // Storage request for the list of files passed in the URIFromOthers2 extra.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addPhotoAfterPermission(REQUEST_STORAGE5);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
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
                    } else {
                        // user did NOT check "never ask again", explain and ask again
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                openGallery(REQUEST_STORAGE5);
                            }
                        });
                        ca.show();
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // Camera is the first of the three checks in takePicture. Granting it moves on to the
            // storage and microphone checks.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture(); //call this again after permission
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestCameraPermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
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
                    } else {
                        // user did NOT check "never ask again", explain and ask again
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestCameraPermissionTitle), getResources().getString(R.string.CustomDialog_requestCameraPermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                takePicture(); //Request again
                            }
                        });
                        ca.show();

                    }
                }
            }
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            // The microphone is checked last in takePicture, so granting it normally leads
            // straight to the camera screen.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture(); //call this again after permission
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestMicrophonePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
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
                    } else {
                        // user did NOT check "never ask again", explain and ask again
                        CustomAlert ca = new CustomAlert(PhotoAddActivity.this, getResources().getString(R.string.CustomDialog_requestMicrophonePermissionTitle), getResources().getString(R.string.CustomDialog_requestMicrophonePermission));
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                takePicture(); // Request again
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
        // Adds one action item with id 1, always shown in the action bar. onOptionsItemSelected
        // matches the same id.
        menu.add(0, 1, 0, getResources().getString(R.string.Post)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 1:
                // Only the first tap starts checkCanUpload. Every path that does not queue the
                // post clears the flag again.
                if (!isClickedUpload) {
                    isClickedUpload = true;
                    checkCanUpload(); //checkInternet and show continue alert
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Replaces every static list and the thumbnail map with new empty instances instead of
     * clearing them, so a list object obtained earlier keeps its old content. onCreate calls it
     * before anything is added, and the delayed runnable calls it after queuing.
     */
    private void clearStaticData() {
        cameraVideoThumbnailMap = new HashMap<>();
        PhotosToUpload = new ArrayList<Uri>();
        PhotosThumbnail = new ArrayList<Uri>();
        PhotosEXIF = new ArrayList<ExifInterface>();
        PhotosTag = new ArrayList<String>();
        PhotosDates = new ArrayList<Date>();
        PhotosCaption = new ArrayList<String>();
        PhotosTypes = new ArrayList<Integer>();
        PhotosUploadStatus = new ArrayList<String>();
        PicSelected = new ArrayList<String>();
        PicSelectedPre = new ArrayList<String>();

        VideoIsImport = new ArrayList<Boolean>();
        vidPath = new ArrayList<String>();
        vidDate = new ArrayList<Date>();
        sTime = new ArrayList<Long>();
        eTime = new ArrayList<Long>();
        vidSize = new ArrayList<Double>();
        vidCompressedPath = new ArrayList<String>();
        vidThumbnail = new ArrayList<String>();
    }

    /**
     * Created in onCreate, which always runs before onResume, so onResume can use it without a
     * null check.
     */
    Tracker tracker;
    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view under a fixed name every time the activity comes to the
        // foreground.
        tracker.setScreenName("Add Photo");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


    }

    /**
     * The order matters. The views are found before makePrivacyMenuArray writes txtShare, and the
     * static lists are reset before any import path can add to them. Share intents are handled at
     * the end, after the adapter exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoaddtag);

        ActionBar ab = getActionBar();


        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);

        logger = AppEventsLogger.newLogger(this);
        // The extra is read through toString and parsed, so an Integer extra and a numeric String
        // extra both work.
        if (getIntent().hasExtra("PhotoAddType")) {
            PhotoAddType = Integer.parseInt(getIntent().getExtras().get("PhotoAddType").toString());
        } else {
            PhotoAddType = General.PhotoAddExplore;
        }
        ab.setDisplayHomeAsUpEnabled(true);


        listPhotos = (ListView) findViewById(R.id.listPhotos);

        rlShare = (RelativeLayout) findViewById(R.id.rlShare);
        txtShare = (TextView) findViewById(R.id.txtShare);

        chbOriginal = (CheckBox) findViewById(R.id.chbOriginal);
        panelBottom = (RelativeLayout) findViewById(R.id.panelBottom);

        imgShare = (ImageView) findViewById(R.id.imgIconShare);

        // The header holds the baby, album and privacy choosers plus the camera and gallery
        // buttons. It is added to listPhotos before the adapter is set.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.activity_photoaddtag_header, null);

        // A role of 3 gets only menu entry 1. selectBBFromList rebuilds the menu later from the
        // chosen baby's RoleAccessID.
        makePrivacyMenuArray(3); // Show only the Family & Friends privacy entry
        clearStaticData();
        PhotosList = new JSONArray();
        SelectedBabyID = "0";
        PhotoPrivacy = "0";
        SelectedAlbumID = "0";
        // A provisional batch id. uploadPhotoToService overwrites it with the time the post is
        // actually queued.
        PhotoBatch = new Date().getTime();

        PhotoBatch = new Date().getTime();
        llCamera = (LinearLayout) headerView.findViewById(R.id.llCamera);
        llGallery = (LinearLayout) headerView.findViewById(R.id.llGallery);
        llPhotoSelection = (LinearLayout) headerView.findViewById(R.id.llPhotoSelection);
        rlAlbum = (RelativeLayout) headerView.findViewById(R.id.rlAlbum);

        rlChooseBB = (RelativeLayout) headerView.findViewById(R.id.rlChooseBB);
        txtChooseBB = (TextView) headerView.findViewById(R.id.txtChooseBB);

        txtAlbumTitle = (TextView) headerView.findViewById(R.id.txtAlbumTitle);
        txtStorybookHint = (TextView) headerView.findViewById(R.id.lblNote);

        txtChooseBB.setHint(getResources().getString(R.string.Text_txtChooseBB));
        txtAlbumTitle.setHint(getResources().getString(R.string.Hint_SelectStorybook));

        // The default audience is menu entry "1", which matches SectionSelection set to
        // PhotoShare.
        txtShare.setText(getItemFromPrivacy("1"));
        SectionSelection = General.PhotoShare;

        // These text views act as buttons. Making them non-focusable lets a tap go straight to
        // their click listeners.
        txtShare.setFocusable(false);
        txtChooseBB.setFocusable(false);
        txtAlbumTitle.setFocusable(false);

        // Storybook posts show the album chooser. Explore posts hide the album, privacy and bottom
        // panel (which holds the original-quality checkbox) and fix the section to public.
        if (PhotoAddType == General.PhotoAddStoryBook) {
            ab.setTitle(getResources().getString(R.string.ActionBarTitle_NewMemory));
            rlAlbum.setVisibility(View.VISIBLE);
        } else if (PhotoAddType == General.PhotoAddExplore) {
            ab.setTitle(getResources().getString(R.string.ActionBarTitle_NewPost));
            rlAlbum.setVisibility(View.GONE);
            rlShare.setVisibility(View.GONE);
            panelBottom.setVisibility(View.GONE);
            SectionSelection = General.PhotoPublic;
        }

        // A preselected baby id. The baby list callback later looks it up in bbList and calls
        // selectBBFromList with the full record.
        if (getIntent().hasExtra("BBID")) {
            SelectedBabyID = getIntent().getExtras().getString("BBID");
        }

        bbListDialog = new BabyList1DialogFragment();
        if (PhotoAddType == General.PhotoAddExplore) {
            // Marks the dialog as listing public babies for explore posts.
            bbListDialog.isPublic = "1";
        }
        bbListDialog.setOnDialogSelectListener(new BabyList1DialogFragment.OnDialogSelectListener() {
            @Override
            public void onDialogSelect(JSONObject bbInfo) {
                selectBBFromList(bbInfo);
            }
        });

        txtChooseBB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bbListDialog.show(getSupportFragmentManager(), "");
            }
        });

        txtAlbumTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing an album needs a baby, because PhotoAlbumActivity lists albums for the
                // given BBID. The result returns under REQUEST_CODE_AlBUM.
                if (SelectedBabyID != "0") {
                    Intent newIntent = new Intent(getApplicationContext(), PhotoAlbumActivity.class);
                    newIntent.putExtra("BBName", txtChooseBB.getText().toString());
                    newIntent.putExtra("BBID", SelectedBabyID);
                    newIntent.putExtra("IsChooseAlbum", "1");
                    startActivityForResult(newIntent, REQUEST_CODE_AlBUM);
                } else {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Choose_baby));
                }
            }
        });


        txtShare.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
                menuDialog.show(getSupportFragmentManager(), "");
                // Menu entries come from aMenuPrivacy, which holds entry 1 only, or entries 1 and
                // 2 when the baby's role allows a private post.
                menuDialog.menulist = aMenuPrivacy;
                menuDialog.showSelDesc = true;
                menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
                    @Override
                    public void onDialogSelect(String menuID) {
                        // Id 1 selects the shared audience with the unlock icon, and id 2 selects
                        // private with the lock icon. Any other id leaves the label, icon and
                        // section unchanged.
                        int id = Integer.parseInt(menuID);
                        if (id == 1) {
                            txtShare.setText(getItemFromPrivacy(menuID));
                            imgShare.setImageResource(R.drawable.privacy_unlock);
                            SectionSelection = General.PhotoShare;
                        } else if (id == 2) {
                            txtShare.setText(getItemFromPrivacy(menuID));
                            imgShare.setImageResource(R.drawable.privacy_lock);
                            SectionSelection = General.PhotoPrivate;
                        }
                    }
                });
            }
        });


        llCamera.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // CheckEntryData returns an empty string when a post may start, or an error
                // message otherwise.
                String err = CheckEntryData();
                if (err.isEmpty()) {
                    takePicture();
                } else {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                }
            }
        });

        llGallery.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The gallery always starts in image mode, whatever the camera last reported.
                resultType = SkyzCamera.IMAGE;
                String err = CheckEntryData();
                if (err.isEmpty()) {
                    openGallery(REQUEST_STORAGE);
                } else {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                }
            }
        });

        // The header is added before the adapter is set, so it scrolls with the preview rows.
        listPhotos.addHeaderView(headerView);


        JSONArray tempPhotos = new JSONArray();
        pAdapter = new PhotoPreviewAdapter(this, tempPhotos);
        listPhotos.setAdapter(pAdapter);
        // With no entries yet, this enables the baby chooser and, for explore posts, shows the
        // photo selection buttons.
        EnableEntryData();



        listPhotos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        //Upload original image
        PicUploadOriginal = SessionCenter.getDefaultIsUploadOriginal(getApplicationContext());
        // Explore posts always upload originals and keep the checkbox hidden. Other posts show the
        // saved preference in the checkbox.
        if (SectionSelection == General.PhotoPublic) {
            PicUploadOriginal = General.PhotoUploadOriginal;
        } else if (PicUploadOriginal == General.PhotoUploadOptimize) {
            chbOriginal.setChecked(false);
        } else {
            chbOriginal.setChecked(true);
        }


        chbOriginal.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // canOriginal is filled in asynchronously by checkCanOriginal after a baby is
                // chosen. Until then it is false, so a tap takes the error branch.
                if (canOriginal) {
                    if (chbOriginal.isChecked()) {
                        onSelectionChanged_Original(General.PhotoUploadOriginal);
                    } else {
                        onSelectionChanged_Original(General.PhotoUploadOptimize);
                    }
                } else {
                    //Throw Error
                    if (errOriginal.length() > 0) {
                        onSelectionChanged_Original(General.PhotoUploadOptimize);
                        chbOriginal.setChecked(false);
                        final Dialog d = new Dialog(PhotoAddActivity.this);
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        d.setContentView(R.layout.custom_newalert);

                        Button Btn_Invite = (Button) d.findViewById(R.id.btnCancel);
                        Btn_Invite.setText(getResources().getString(R.string.Btn_Invite));
                        Btn_Invite.setTextColor(getResources().getColor(R.color.GreenMedium));

                        // Only when IsBBParent is "1" does the invite button appear.
                        if (IsBBParent.contentEquals("1")) {
                            Btn_Invite.setVisibility(View.VISIBLE);
                        } else {
                            Btn_Invite.setVisibility(View.INVISIBLE);
                        }


                        Button Btn_OK = (Button) d.findViewById(R.id.btnFlex);
                        Btn_OK.setText(getResources().getString(R.string.Btn_GotIt));

                        TextView lblAlertMsg = (TextView) d.findViewById(R.id.alertMsg1);
                        lblAlertMsg.setText(Html.fromHtml(errOriginal));

                        Btn_Invite.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!SelectedBabyID.isEmpty()) {
                                    // Requests an invitation message for the selected baby and
                                    // opens the system share chooser with it.
                                    GetInvatationCode(SelectedBabyID);
                                }
                            }
                        });
                        Btn_OK.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                            }
                        });
                        d.show();
                    }
                }

            }
        });

        // Explore posts list public babies and other posts list the member's own. Either callback
        // may select a baby and rebuild the tag list.
        if (PhotoAddType == General.PhotoAddExplore) {
            GetBabiesList_Public();
        } else {
            GetBabiesList();
        }

        debugModeEnabled = SessionCenter.isDebugModeEnabled(this).equalsIgnoreCase("1");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // An image sent with ACTION_SEND becomes a single public post through STORAGE3. The
        // URIFromOthers extra imports one private file and URIFromOthers2 imports a list. These
        // imports start while the baby list request is still pending.
        if (Intent.ACTION_SEND.equals(action) && type != null&&!getIntent().hasExtra("URIFromOthers")) {
            if (type.startsWith("image/")) {
                openGallery(REQUEST_STORAGE3);
            }
        } else if (getIntent().hasExtra("URIFromOthers")) {

            openGallery(REQUEST_STORAGE4);
        } else if (getIntent().hasExtra("URIFromOthers2")) {
            openGallery(REQUEST_STORAGE5);
        }


    }

    /**
     * Decodes the content stream into a bitmap and stores it again as a new MediaStore image,
     * returning that copy's URI as a string. It returns null when the URI has no authority or any
     * step fails. The stream is closed in every case.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                return writeToTempImageAndGetPathUri(context, bmp).toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // MediaStore.Images.Media.insertImage saves the bitmap as a new gallery image titled
        // "Title" and returns its content URI string.
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Rebuilds the privacy menu from scratch. Entry 1 is always present, and entry 2 is added only
     * for RoleAccessID 1 or 2. The txtShare label is reset to entry 1, while SectionSelection and
     * the icon keep their current values.
     */
    private void makePrivacyMenuArray(int RoleAccessID) {
        aMenuPrivacy = new JSONArray();
        oItemPrivacy = new JSONObject();

        try {
            oItemPrivacy = new JSONObject();
            oItemPrivacy.put("menu_icon", R.drawable.privacy_unlock);
            oItemPrivacy.put("menu_id", "1");
            oItemPrivacy.put("menu_name", getResources().getString(R.string.View_FamilyandFriends));
            oItemPrivacy.put("menu_desc", getResources().getString(R.string.Text_View_Public));
            aMenuPrivacy.put(oItemPrivacy);

            if (RoleAccessID == 1 || RoleAccessID == 2) {
                oItemPrivacy = new JSONObject();
                oItemPrivacy.put("menu_icon", R.drawable.privacy_lock);
                oItemPrivacy.put("menu_id", "2");
                oItemPrivacy.put("menu_name", getResources().getString(R.string.View_FamilyOnly));
                oItemPrivacy.put("menu_desc", getResources().getString(R.string.Text_View_Privacy));
                aMenuPrivacy.put(oItemPrivacy);
            }

            txtShare.setText(getItemFromPrivacy("1"));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scans the menu for the id and returns the name of the last match. It returns an empty string
     * when no entry matches or the array cannot be read.
     */
    private String getItemFromPrivacy(String menuID) {
        String finalResult = "";
        try {
            for (int i = 0; i < aMenuPrivacy.length(); i++) {
                JSONObject item = aMenuPrivacy.getJSONObject(i);
                if (item.get("menu_id").equals(menuID)) {
                    finalResult = item.getString("menu_name");
                }
            }
        } catch (Exception e) {
            finalResult = "";
        }

        return finalResult;
    }

    /**
     * Switching baby resets the post's context. Storybook posts rebuild the privacy menu from the
     * baby's role and drop the chosen album, unless the intent carries both AlbumID and AlbumName.
     * The original-quality check runs again, and the new main baby is stripped from every entry's
     * tags.
     */
    private void selectBBFromList(JSONObject bbInfo) {
        try {
            txtChooseBB.setText(Html.fromHtml(bbInfo.getString("BBName")));
            SelectedBabyID = bbInfo.getString("BBID");
            SelectedBabyBirthdate = bbInfo.getString("BBBirthdate");
            if (PhotoAddType == General.PhotoAddStoryBook) {
                int access = Integer.parseInt(General.JSON_getValue(bbInfo, "RoleAccessID"));
                makePrivacyMenuArray(access);
                txtAlbumTitle.setText("");
                SelectedAlbumID = "0";
                if (getIntent().hasExtra("AlbumID") && getIntent().hasExtra("AlbumName")) {
                    SelectedAlbumID = getIntent().getStringExtra("AlbumID");
                    txtAlbumTitle.setText(Html.fromHtml(getIntent().getStringExtra("AlbumName")));
                }
            }

            // RoleAccessID is sent to checkCanOriginal, which stores it as IsBBParent for the
            // invite button.
            String pAcc = General.JSON_getValue(bbInfo, "RoleAccessID");

            checkCanOriginal(pAcc);

            //Update Tag List Remove current Baby
            makeTagList();
            //Update the tag of all photo
            for (int i = 0; i < pAdapter.dataPhoto.length(); i++) {
                // Tags are "|"-separated baby ids. The main baby is implied by SelectedBabyID, so
                // it is removed from each entry's extra tags.
                JSONObject tempObj = pAdapter.dataPhoto.getJSONObject(i);
                tempObj.get("PhotosTag");
                String tempTag = tempObj.get("PhotosTag").toString();
                tempTag = removeTagId(tempTag, SelectedBabyID);
                this.saveTagList(i, tempTag);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits on "|", drops empty pieces and every piece equal to id, and joins the rest. With
     * "12|34|12" and id "12" the result is "34". With "|34||" and id "7" the result is also "34".
     */
    private String removeTagId(String tags, String id) {
        String kept = "";
        for (String item : tags.split("\\|", -1)) {
            if (!item.isEmpty() && !item.equals(id)) {
                kept += (kept.isEmpty() ? item : "|" + item);
            }
        }
        return kept;
    }

    /**
     * Fetches the decoded bitmap through the Fresco pipeline with a callback on the pipeline's own
     * thread. On the UI thread it saves a copy in the FirstSmile folder, adds it as an image entry
     * and starts the crop. A failed fetch only hides the progress indicator.
     */
    private void frescoSetBitmap(Uri uri) {
        try {

            ImageRequest imageRequest =
                    ImageRequestBuilder.newBuilderWithSource(uri)
                            .setProgressiveRenderingEnabled(true)
                            .build();


            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            final DataSource<CloseableReference<CloseableImage>>
                    dataSource = imagePipeline.fetchDecodedImage(imageRequest, getApplicationContext());

            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                    PhotoAddActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root + "/FirstSmile");
                            myDir.mkdirs();
                            // The millisecond timestamp gives each copy its own name. Any existing
                            // file with that name is removed first.
                            String fname = "share_image_" + System.currentTimeMillis() + ".png";
                            File file = new File(myDir, fname);
                            if (file.exists())
                                file.delete();
                            try {
                                General.saveJpeg(bitmap, file);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Progress_Hide();
                                return;
                            }
                            Uri imgfile = Uri.fromFile(file);
                            ExifInterface exif = null;
                            try {
                                exif = new ExifInterface(imgfile.getPath());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // An empty fallback string means a copy without a readable EXIF date
                            // gets the current time.
                            Date photoDate = getExifDate(exif, "");
                            addPhotosEntry(imgfile, null, exif, photoDate, false, Integer.parseInt(General.PhotoTypeImage), 0, 0);
                            startCropImage();
                        }
                    });
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    PhotoAddActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Progress_Hide();
                        }
                    });
                }
            }, CallerThreadExecutor.getInstance());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the static flag used by the next queue and saves it as the default for later
     * sessions.
     */
    private void onSelectionChanged_Original(int selection) {
        try {
            PicUploadOriginal = selection;
            SessionCenter.setDefaultIsUploadOriginal(getApplicationContext(), PicUploadOriginal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns "" when the post may proceed, and the first matching branch wins. A missing baby is
     * an error, a storybook post without an album is allowed, and PhotoAddType 0 asks for a
     * privacy choice.
     */
    private String CheckEntryData() {
        String res = "";

        if (SelectedBabyID.equals("0")) {
            res = getResources().getString(R.string.ShowAlert_Choose_baby) + "!";
        } else if (SelectedAlbumID == "0" && PhotoAddType == General.PhotoAddStoryBook) {
            // no storybook selected yet is allowed
        } else if (PhotoAddType == 0) {
            res = getResources().getString(R.string.Text_SetPhotoPrivacy) + "!";
        }

        return res;
    }

    /**
     * Runs after every change to the entries. With an empty list it enables the baby chooser, the
     * storybook privacy chooser and the explore photo buttons. Once an explore post has an entry,
     * its photo buttons are hidden. Nothing here disables a control again.
     */
    private void EnableEntryData() {

        if (pAdapter.getCount() <= 0) {
            txtChooseBB.setEnabled(true);
            if (PhotoAddType == General.PhotoAddStoryBook) {
                txtShare.setEnabled(true);
            }
            if (PhotoAddType == General.PhotoAddExplore) {
                llPhotoSelection.setVisibility(View.VISIBLE);
            }
        } else {
            if (PhotoAddType == General.PhotoAddStoryBook) {
            }
            if (PhotoAddType == General.PhotoAddExplore) {
                llPhotoSelection.setVisibility(View.GONE);
            }
        }


    }


    /**
     * Appends one entry with the keys the adapter, the crop chain and the queue read, and appends
     * its EXIF to PhotosEXIF at the same time. PhotosDates holds a Date object, later cast back
     * from the JSON. Explore entries take the shared CALENDAR time instead of the photo's own
     * date. It does not refresh the list; callers do that.
     */
    private void addPhotosEntry(Uri photo, Uri thumb, ExifInterface ex, Date photoDate, Boolean refresh, int type, int isGallery, int needDelete) {
        isAddedPhotoEntry = true;
        try {
            JSONObject newPhoto = new JSONObject();
            newPhoto.put("PhotosToUpload", photo.toString());
            PhotosEXIF.add(ex);
            if (thumb == null) {
                newPhoto.put("PhotosThumbnail", "");
            } else {
                newPhoto.put("PhotosThumbnail", thumb.toString());
            }
            newPhoto.put("PhotosNeedDelete", needDelete);
            newPhoto.put("PhotosTag", "");
            newPhoto.put("PhotosDates", PhotoAddType == General.PhotoAddExplore ? CALENDAR.getTime() : photoDate);
            newPhoto.put("PhotosCaption", "");
            newPhoto.put("PhotosTypes", type);
            newPhoto.put("PhotosUploadStatus", "wait");
            // PhotosSelTypes records the source: 1 for picker selections and 0 for camera, shares
            // and downloads.
            newPhoto.put("PhotosSelTypes", isGallery);
            newPhoto.put("VidIsImport", false);

            pAdapter.dataPhoto.put(newPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The video form also stores the picker's video fields. uploadPhotoToService reads
     * VidIsImport, VidPath, STime, ETime, VidSize, CompressPath and Thumbnail to add a matching
     * video queue row.
     */
    private void addPhotosEntry(Uri photo, Uri thumb, ExifInterface ex, Date photoDate, Boolean refresh, int type, int isGallery, int needDelete, boolean videoIsImport, String vidPath, long sTime, long eTime, double vidSize, String compressPath, String thumbnail) {
        isAddedPhotoEntry = true;
        try {
            JSONObject newPhoto = new JSONObject();
            newPhoto.put("PhotosToUpload", photo.toString());
            PhotosEXIF.add(ex);
            if (thumb == null) {
                newPhoto.put("PhotosThumbnail", "");
            } else {
                newPhoto.put("PhotosThumbnail", thumb.toString());
            }
            newPhoto.put("PhotosNeedDelete", needDelete);
            newPhoto.put("PhotosTag", "");
            newPhoto.put("PhotosDates", PhotoAddType == General.PhotoAddExplore ? CALENDAR.getTime() : photoDate);
            newPhoto.put("PhotosCaption", "");
            newPhoto.put("PhotosTypes", type);
            newPhoto.put("PhotosUploadStatus", "wait");
            newPhoto.put("PhotosSelTypes", isGallery);
            newPhoto.put("VidIsImport", videoIsImport);
            newPhoto.put("VidPath", vidPath);
            newPhoto.put("STime", sTime);
            newPhoto.put("ETime", eTime);
            newPhoto.put("VidSize", vidSize);
            newPhoto.put("CompressPath", compressPath);
            newPhoto.put("Thumbnail", thumbnail);

            pAdapter.dataPhoto.put(newPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress indicator stays up until frescoSetBitmap's failure path or a later step hides
     * it.
     */
    private void ShareImageFromOthers(Intent intent) {
        Progress_Show(getResources().getString(R.string.Loading));
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        frescoSetBitmap(imageUri);

    }

    /**
     * Queries the MediaStore DATA column for the URI. It returns the file path from the first row,
     * or null when the column or row is missing.
     */
    public String getPathFromMediaUri(Context context, Uri uri) {
        String result = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        int col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (col >= 0 && cursor.moveToFirst()) {
            result = cursor.getString(col);
        }
        cursor.close();
        return result;
    }

    /**
     * Drops the milliseconds by dividing by 1000 and multiplying back. A time of 1234567 ms
     * becomes 1234000.
     */
    private long dateToTimestamp(Date date) {
        long output = date.getTime() / 1000L;
        String str = Long.toString(output);
        return Long.parseLong(str) * 1000;
    }


    /**
     * Results refer to the newest entry where relevant. A cancelled crop, filter or tag removes
     * the entry that was added just before that screen opened, and other cancelled results change
     * nothing. Every exception is caught, so a malformed result leaves the list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (resultCode != RESULT_OK) {

                if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                    deleteEntry(pAdapter.dataPhoto.length() - 1);
                }
                if (requestCode == REQUEST_CODE_FILTER) {
                    deleteEntry(pAdapter.dataPhoto.length() - 1);
                }
                if (requestCode == REQUEST_CODE_TAG) {
                    deleteEntry(pAdapter.dataPhoto.length() - 1);
                }

            } else {

                // The picker returns its scroll, basket and section state with each result, and
                // they are stored for the next open.
                if (intent != null && intent.hasExtra("scrollProgress") && intent.getStringExtra("scrollProgress").length() > 0) {
                    photoSelectScrollBarProgress = intent.getStringExtra("scrollProgress");
                }

                if (intent != null && intent.hasExtra("busket_selected") && intent.getStringExtra("busket_selected").length() > 0) {
                    busketSelectScrollBarProgress = intent.getStringExtra("busket_selected");
                }

                if (intent != null && intent.hasExtra("section") && intent.getStringExtra("section").length() > 0) {
                    photoSelectSection = intent.getStringExtra("section");
                }

                if (requestCode == REQUEST_TAKE_PICTURE) {
                    if (intent != null && intent.hasExtra("resultType") && intent.getStringExtra("resultType").length() > 0) {
                        resultType = intent.getStringExtra("resultType");
                    }

                    // The camera reports the file path, or the word "Gallery" when the user
                    // switched to the picker from inside the camera.
                    String path = intent.getStringExtra("result_path");
                    if (path.equals("Gallery")) {
                        openGallery(REQUEST_STORAGE);
                    } else {
                        // Appending false keeps VideoIsImport in step with the PicSelected element
                        // added below, since processGallery reads both by position.
                        VideoIsImport.add(false);

                        // cameraType 1 is a still image; any other value is a recorded video with
                        // a thumbnail file.
                        int type = intent.getIntExtra("cameraType", 1);
                        String thumb_path = intent.getStringExtra("thumb_path");

                        if (type == 1) {
                            ExifInterface exif = null;
                            try {
                                exif = new ExifInterface(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Date photoDate = getExifDate(exif, "");

                            Uri pathUri = Uri.fromFile(new File(path));
                            //Add photo data to preview listener
                            PicSelected.add("file:" + path + "|" + dateToTimestamp(photoDate));
                            addPhotosEntry(pathUri, null, exif, photoDate, false, Integer.parseInt(General.PhotoTypeImage), 0, 0);
                            gotoTagingOrEdit(type, "CAMERA");

                        } else {
                            // video recorded by the camera, with its thumbnail file
                            Date photoDate = new Date();
                            Uri pathUri = Uri.fromFile(new File(path));
                            Uri thumbUri = Uri.fromFile(new File(thumb_path));
                            // Remembering the thumbnail lets processGallery rebuild this entry as
                            // a video after a round trip through the picker.
                            cameraVideoThumbnailMap.put(path, thumb_path);

                            //Add photo data to preview listener
                            PicSelected.add("file:" + path + "|" + dateToTimestamp(photoDate));
                            addPhotosEntry(pathUri, thumbUri, null, photoDate, true, Integer.parseInt(General.PhotoTypeVideo), 0, 0);
                            gotoTagingOrEdit(type, "CAMERA");


                        }
                    }

                }//process galleryPhoto/Video
                else if (requestCode == REQUEST_GALLERY) {
                    processGallery(intent);

                } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                    // The crop wrote into mFileTemp, so the newest entry is pointed at that file.
                    // Public posts first remove a downloaded Google photo copy and then go on to
                    // filtering. Other posts just refresh. The media scan makes the cropped file
                    // visible to the gallery.
                    JSONObject tempObj = pAdapter.dataPhoto.getJSONObject(pAdapter.dataPhoto.length() - 1);
                    //Remove the downloaded Google photo once cropped
                    if (SectionSelection == General.PhotoPublic) {
                        if (tempObj.getString("PhotosTypes").equals(General.PhotoTypeGoogleImage)) {
                            DeleteGooglePhotoFile(tempObj.getString("PhotosToUpload"));
                        }
                    }
                    tempObj.put("PhotosToUpload", Uri.fromFile(mFileTemp).toString());
                    if (SectionSelection == General.PhotoPublic) {
                        gotoFiltering(mFileTemp.getPath());
                    } else {
                        pAdapter.notifyDataSetChanged();
                        EnableEntryData();
                    }
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mFileTemp.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });

                } else if (requestCode == REQUEST_CODE_AlBUM) {
                    // The album screen returns the chosen album's name and id.
                    txtAlbumTitle.setText(Html.fromHtml(intent.getStringExtra("AlbumName")));
                    SelectedAlbumID = intent.getStringExtra("AlbumID");

                } else if (requestCode == REQUEST_CODE_FILTER) {
                    // The filter wrote into mDestTemp. Public posts then open the tagging screen
                    // on that file, and other posts refresh.
                    JSONObject tempObj = pAdapter.dataPhoto.getJSONObject(pAdapter.dataPhoto.length() - 1);
                    tempObj.put("PhotosToUpload", Uri.fromFile(mDestTemp).toString());
                    if (SectionSelection == General.PhotoPublic) {
                        gotoTagging(mDestTemp.getPath());
                    } else {
                        pAdapter.notifyDataSetChanged();
                        EnableEntryData();
                    }
                } else if (requestCode == REQUEST_CODE_TAG) {
                    // Joins the returned ids with "|", so ["12","34"] becomes "12|34". The result
                    // is stored on entry 0.
                    ArrayList<String> tagList = (ArrayList<String>) intent.getSerializableExtra("result");
                    tempTagList = "";
                    for (String item : tagList) {
                        tempTagList += item;
                        if (tagList.indexOf(item) != tagList.size() - 1) {
                            tempTagList += "|";
                        }
                    }
                    saveTagList(0, tempTagList);
                    pAdapter.notifyDataSetChanged();
                    EnableEntryData();

                } else if (requestCode == REQUEST_CODE_CROP_VIDEO) {
                    // Appends the trimmed video's values to the parallel video lists, with empty
                    // compressed path and thumbnail. The date is the vidDate element
                    // processGallery appended before opening VideoCropActivity.
                    vidPath.add(intent.getStringExtra("vid_path"));
                    sTime.add(intent.getLongExtra("s_time", 0));
                    eTime.add(intent.getLongExtra("e_time", 0));
                    vidSize.add(intent.getDoubleExtra("vid_size", 0));
                    vidCompressedPath.add("");
                    vidThumbnail.add("");

                    // The cropper may return a bare path. A "file:" prefix is added so Uri.parse
                    // yields a file URI.
                    if (!(intent.getStringExtra("vid_path").startsWith("file:"))) {
                        addPhotosEntry(Uri.parse("file:" + intent.getStringExtra("vid_path")), Uri.parse("file:" + intent.getStringExtra("vid_path")), null, vidDate.get(vidDate.size() - 1), true, Integer.parseInt(General.PhotoTypeVideo), 1, 0, true, intent.getStringExtra("vid_path"), intent.getLongExtra("s_time", 0), intent.getLongExtra("e_time", 0), intent.getDoubleExtra("vid_size", 0), "", "");
                    } else {
                        addPhotosEntry(Uri.parse(intent.getStringExtra("vid_path")), Uri.parse(intent.getStringExtra("vid_path")), null, vidDate.get(vidDate.size() - 1), true, Integer.parseInt(General.PhotoTypeVideo), 1, 0, true, intent.getStringExtra("vid_path"), intent.getLongExtra("s_time", 0), intent.getLongExtra("e_time", 0), intent.getDoubleExtra("vid_size", 0), "", "");
                    }

                    // Type 2 is not the image type, so gotoTagingOrEdit only refreshes the list.
                    gotoTagingOrEdit(2, "CAMERA");
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void hideUploadOriginal() {
        chbOriginal.setVisibility(View.INVISIBLE);
    }

    private void showUploadOriginal() {
        chbOriginal.setVisibility(View.VISIBLE);
    }


    /**
     * An imported video is marked, dated and sent to VideoCropActivity, and its entry is added
     * when the crop returns. Otherwise the picker returns the whole selection, so every current
     * entry is deleted and the list is rebuilt from PicSelected and the returned video lists.
     */
    private void processGallery(Intent intent) {
        if (intent.hasExtra("isVideo") && intent.getStringExtra("isVideo").equals("1")) {
            VideoIsImport.add(true);
            // vid_date is a millisecond count, and the Timestamp only converts it to a Date.
            Timestamp stamp = new Timestamp(Long.parseLong(intent.getStringExtra("vid_date")));
            vidDate.add(new Date(stamp.getTime()));
            Intent compressVideo = new Intent(this, VideoCropActivity.class);
            compressVideo.putExtra("vid_link", intent.getStringExtra("vid_link"));
            startActivityForResult(compressVideo, REQUEST_CODE_CROP_VIDEO);
        } else {
            // The count is read once, and position 0 is deleted that many times because each call
            // shifts the array down.
            int dataPhotoCount = pAdapter.dataPhoto.length();
            for (int i = 0; i < dataPhotoCount; i++) {
                deleteEntry(0);
            }
            PicSelectedPre.clear();
            PicSelected = (ArrayList<String>) intent.getSerializableExtra("result");
            VideoIsImport = (ArrayList<Boolean>) intent.getSerializableExtra("VideoIsImport");
            vidPath = (ArrayList<String>) intent.getSerializableExtra("vidPath");
            vidThumbnail = (ArrayList<String>) intent.getSerializableExtra("vidThumbnail");
            vidCompressedPath = (ArrayList<String>) intent.getSerializableExtra("vidCompressedPath");
            sTime = (ArrayList<Long>) intent.getSerializableExtra("sTime");
            eTime = (ArrayList<Long>) intent.getSerializableExtra("eTime");
            vidSize = (ArrayList<Double>) intent.getSerializableExtra("vidSize");
            vidDate = (ArrayList<Date>) intent.getSerializableExtra("vidDate");
            // After the loop above this is 0, so positionInMain walks VideoIsImport alongside
            // PicSelected.
            int positionInMain = pAdapter.dataPhoto.length();
            if (PicSelected.size() > 0) {
                boolean firstData = true;
                for (int i = 0; i < PicSelected.size(); i++) {

                    if (!VideoIsImport.get(positionInMain).equals(false)) {
                        String temp = PicSelected.get(i);
                        String[] parts = temp.split("\\|", -1);
                        String path = parts[0];
                        String s = parts[1];
                        // Imported videos are looked up by their path, because the video lists
                        // keep their own order, which can differ from the selection order.
                        videoPivot2 = vidPath.indexOf(path);
                        String thumbnail = vidThumbnail.get(videoPivot2);
                        // Without a stored thumbnail the video file itself is used as the preview
                        // source. A "file:" prefix is added when missing.
                        if (thumbnail.length() < 1) {
                            thumbnail = "file:" + vidPath.get(videoPivot2);
                        }
                        if (!(thumbnail.contains("file:"))) {
                            thumbnail = "file:" + thumbnail;
                        }
                        addPhotosEntry(Uri.parse(vidPath.get(videoPivot2)), Uri.parse(thumbnail), null, vidDate.get(videoPivot2), true, Integer.parseInt(General.PhotoTypeVideo), 1, 0, true, vidPath.get(videoPivot2), sTime.get(videoPivot2), eTime.get(videoPivot2), vidSize.get(videoPivot2), "", "");
                    } else {
                        String temp = PicSelected.get(i);
                        String[] parts = temp.split("\\|", -1);
                        String picURL = parts[0];
                        String picCreatedDate = parts[1];
                        String photoType = "";
                        // A third part of "Google" marks a remote photo. Its URL is left without
                        // the "file:" prefix.
                        if (parts.length > 2) {
                            photoType = parts[2];
                        }

                        if (!(picURL.startsWith("file:")) && !photoType.equals("Google")) {
                            picURL = "file:" + picURL;
                        }

                        Uri u = Uri.parse(picURL);
                        ExifInterface exif = null;

                        try {
                            exif = new ExifInterface(u.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Date photoDate = getExifDate(exif, picCreatedDate);
                        Uri tempUri = null;
                        // A public post needs the Google photo as a local file. The download
                        // starts here, and the return stops this pass, so
                        // DownloadGooglePhoto.onPostExecute continues the crop chain.
                        if (photoType.equals("Google")) {
                            addPhotosEntry(u, tempUri, exif, photoDate, firstData, Integer.parseInt(General.PhotoTypeGoogleImage), 1, 0);

                            // Public posts need the Google photo downloaded to a local file first
                            if (SectionSelection == General.PhotoPublic) {
                                Progress_Show(getResources().getString(R.string.Loading));
                                new DownloadGooglePhoto().execute(picURL);
                                return;
                            }

                        } else if (cameraVideoThumbnailMap.get(picURL.replace("file:", "")) != null && cameraVideoThumbnailMap.get(picURL.replace("file:", "")).length() > 0) {
                            addPhotosEntry(u, Uri.parse("file:" + cameraVideoThumbnailMap.get(picURL.replace("file:", ""))), exif, photoDate, firstData, Integer.parseInt(General.PhotoTypeVideo), 1, 0);
                        } else {
                            addPhotosEntry(u, tempUri, exif, photoDate, firstData, Integer.parseInt(General.PhotoTypeImage), 1, 0);
                        }
                    }
                    firstData = false;
                    positionInMain++;
                }

                // Passes type 1 with the whole selection added. gotoTagingOrEdit compares it with
                // General.PhotoTypeImage to decide between cropping and a plain refresh.
                gotoTagingOrEdit(1, "GALLERY");

            }
        }
    }

    /**
     * Picks the photo date in priority order: the EXIF DateTime tag, then CreatedDate as
     * milliseconds, then the current time. A missing or malformed EXIF tag makes the parse throw,
     * which falls through to CreatedDate. CreatedDate must be empty or numeric, otherwise
     * Long.parseLong throws out of this method.
     */
    private Date getExifDate(ExifInterface exif, String CreatedDate) {
        Date photoDate = new Date();
        if (exif != null) {

            try {
                String pPhotoDateStr = getTagString(ExifInterface.TAG_DATETIME, exif);
                photoDate = DATE_FORMAT_EXIF.parse(pPhotoDateStr);
            } catch (Exception e) {
                if (!CreatedDate.equals("")) {
                    long milliSeconds = Long.parseLong(CreatedDate);
                    photoDate.setTime(milliSeconds);
                }
            }
        } else {
            if (!CreatedDate.equals("")) {
                long milliSeconds = Long.parseLong(CreatedDate);
                photoDate.setTime(milliSeconds);
            }
        }

        return photoDate;
    }

    /**
     * Returns the trimmed tag value, or "" when reading fails. That includes a null ExifInterface
     * or a missing tag, whose trim throws inside the try.
     */
    private String getTagString(String tag, ExifInterface exif) {
        String s = "";
        try {
            s = (exif.getAttribute(tag) != "null") ? exif.getAttribute(tag).trim() : "";
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Only a public image goes on to cropping, which then leads to filtering and tagging. Any
     * other case just refreshes the list and the header state.
     */
    private void gotoTagingOrEdit(int type, String fromWhere) {
        if (SectionSelection == General.PhotoPublic && type == Integer.parseInt(General.PhotoTypeImage)) {
            //Request Crop Image
            startCropImage();
        } else {
            pAdapter.notifyDataSetChanged();
            EnableEntryData();
        }

    }


    /**
     * A fresh mDestTemp is made first, because the filter screen writes to the path passed as
     * FILEDEST and the result handler reads mDestTemp.
     */
    private void gotoFiltering(String filePath) {
        setDestLocation();

        Intent newIntent = new Intent(this, PhotoProcessActivity.class);
        newIntent.putExtra("FILEURL", filePath);
        newIntent.putExtra("FILEDEST", mDestTemp.getPath());
        newIntent.putExtra("ISLOCALFILE", true);
        newIntent.putExtra("ISPUBLICPOST", true);
        newIntent.putExtra("SOURCE", "SOURCE_PUBLIC");
        startActivityForResult(newIntent, REQUEST_CODE_FILTER);
    }

    private void gotoTagging(String filePath) {

        Intent newIntent = new Intent(this, PhotoTagActivity.class);
        newIntent.putExtra("filepath", filePath);
        startActivityForResult(newIntent, REQUEST_CODE_TAG);
    }

    /**
     * The extra taglist carries the entry's current tag string, so the tagging screen can start
     * with them.
     */
    private void gotoTagging(String filePath, String pTag) {

        Intent newIntent = new Intent(this, PhotoTagActivity.class);
        newIntent.putExtra("filepath", filePath);
        newIntent.putExtra("taglist", pTag);
        startActivityForResult(newIntent, REQUEST_CODE_TAG);
    }

    /**
     * Resolves a content URI to its file path through the MediaStore DATA column. Any other
     * string, a failed query or an empty column returns the input parsed unchanged. The cursor is
     * closed in every case.
     */
    private Uri contentToFile(String content) {
        String temp = content;
        if (content != null && content.toLowerCase().startsWith("content")) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(Uri.parse(content), new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    temp = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return Uri.parse(temp);
    }


    /**
     * Names the crop target from the current time in milliseconds, so each crop writes a new file.
     */
    private void setLocation() {
        try {
            TEMP_PHOTO_FILE_NAME = "capture_" + new Date().getTime() + ".jpg";
            mFileTemp = General.Storage_OpenExternal(getApplicationContext(), TEMP_PHOTO_FILE_NAME, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDestLocation() {
        try {
            //DEST CAPTURE FILE FOR FILTER
            TEMP_DEST_FILE_NAME = "filter_" + new Date().getTime() + ".jpg";
            mDestTemp = General.Storage_OpenExternal(getApplicationContext(), TEMP_DEST_FILE_NAME, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePictureAfterGetPermission() {
        Intent intent = new Intent(PhotoAddActivity.this, SkyzCamera.class);
        intent.putExtra("Selection", SectionSelection);
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);

    }

    /**
     * Checks camera, then storage, then microphone access, and asks for the first one missing.
     * Each grant calls this method again, so a first use can show up to three prompts in a row
     * before the camera opens.
     */
    private void takePicture() {
        int result = ContextCompat.checkSelfPermission(PhotoAddActivity.this,
                Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(PhotoAddActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(PhotoAddActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE2);
            } else {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(PhotoAddActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                } else {
                    takePictureAfterGetPermission();
                }
            }
        }


    }

    /**
     * The crop always acts on the newest entry. If it cannot be read, doCrop receives a null
     * source.
     */
    private void startCropImage() {
        Uri tempURI = null;
        try {
            tempURI = Uri.parse(pAdapter.dataPhoto.getJSONObject(pAdapter.dataPhoto.length() - 1).getString("PhotosToUpload"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        doCrop(tempURI);
    }

    /**
     * setLocation has to run first. The intent carries mFileTemp's path as the target, and the
     * result handler reads the same static file.
     */
    private void doCrop(Uri sourcePath) {
        setLocation();

        Intent intent = new Intent(this, CropPhotoActivity.class);
        intent.putExtra("isPhotoEdit", "1");
        intent.putExtra("maxSize", General.PhotoPublicSize);
        intent.putExtra("target", mFileTemp.getPath());
        intent.putExtra("isPublic", "true");
        intent.setData(sourcePath);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);


    }


    // Crops the captured image to a square taken from its center
    public void performNoCrop() {

        try {
            if (mFileTemp.exists()) {
                Bitmap oriB = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());
                float width = oriB.getWidth();
                float height = oriB.getHeight();
                float x = 0, y = 0;
                int size = 0;
                // Takes the largest centred square and overwrites mFileTemp with it. For a 4000 by
                // 3000 image, size is 3000, x is 2000 minus 1500, which is 500, and y stays 0.
                if (width > height) {
                    size = (int) height;
                    x = (width / 2) - (height / 2);
                } else {
                    size = (int) width;
                    y = (height / 2) - (width / 2);
                }
                Bitmap resizedBitmap = Bitmap.createBitmap(oriB, (int) x, (int) y, size, size);
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(mFileTemp));
                oriB.recycle();
                resizedBitmap.recycle();

                if (SectionSelection == General.PhotoPublic) {
                    gotoFiltering(mFileTemp.getPath());
                } else {
                    pAdapter.notifyDataSetChanged();
                    EnableEntryData();
                }


            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies in 1 KB chunks. Any failure is swallowed, so the caller cannot tell a partial copy
     * from a full one.
     */
    public void copy(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {

        }
    }

    /**
     * Imports images handed to this activity once storage access is granted. STORAGE3 is one image
     * sent by another app, posted publicly and cropped. STORAGE4 and STORAGE5 are files passed by
     * other screens, posted privately without cropping.
     */
    private void addPhotoAfterPermission(int permissionCode) {
        if(permissionCode==REQUEST_STORAGE3) {
            String mainActivityName =  MainActivity.class.getSimpleName();
            ArrayList<String> allActivity = MyLifecycleHandler.getActiveActivity();

            // MyLifecycleHandler lists running activities by name. Without the main activity,
            // Fresco and the device width used by the preview rows would not be set up, so they
            // are initialised here.
            if (!allActivity.contains(mainActivityName)) {
                // Main activity is not running, so initialise Fresco and the height center here
                Fresco.initialize(this);
                HeightCenter.initHeight(this);
            }

            SectionSelection = General.PhotoPublic;

            Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            Boolean needParseFromFile = false;
            String result = imageUri.toString();
            // A URI from the Google Photos provider is first copied into the MediaStore. When that
            // copy fails, the import stops quietly.
            boolean isGooglePhoto = imageUri.toString().toLowerCase().contains("com.google.android.apps.photos.contentprovider");
            if (isGooglePhoto) {
                result = getImageUrlWithAuthority(this, imageUri);
                if (result == null) {
                    return;
                }
            }
            if (result.toLowerCase().startsWith("content")) {
                result = contentToFile(result).toString();
                needParseFromFile = true;
            }
            if (needParseFromFile) {
                imageUri = Uri.fromFile(new File(result));
            } else {
                imageUri = Uri.parse(result);
            }
            // Files inside this app's own data directory are refused and nothing is added.
            if (isAppPrivateFile(imageUri)) {
                return;
            }
            try {
                Progress_Show(getResources().getString(R.string.com_facebook_loading));
                // The decode runs off the UI thread. LoadImageTask hides the progress indicator
                // and moves on to cropping.
                new LoadImageTask().execute(imageUri.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (permissionCode == REQUEST_STORAGE4) {
            // Clearing isSetTag makes the baby list callback clear this entry's tags once it has
            // loaded.
            isSetTag = false;
            Boolean needParseFromFile = false;
            SectionSelection = General.PhotoPrivate;
            String file = getIntent().getStringExtra("URIFromOthers");
            boolean isGooglePhoto = getIntent().getBooleanExtra("isGooglePhoto", false);
            if (file.toLowerCase().startsWith("content")) {
                file = contentToFile(file).toString();
                needParseFromFile = true;
            }
            // A "file:" string is parsed as given. A bare path is wrapped with Uri.fromFile before
            // the private-directory check.
            if (isAppPrivateFile(file.startsWith("file:") ? Uri.parse(file) : Uri.fromFile(new File(file)))) {
                return;
            }
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(file);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            int photoType = Integer.parseInt(General.PhotoTypeImage);
            if (isGooglePhoto) {
                photoType = Integer.parseInt(General.PhotoTypeImage);
            }
            // needDelete is 1 for Google photos and is queued as PhotosNeedDelete.
            int needDelete = 0;
            if (isGooglePhoto) {
                //Google Photo will be delete
                needDelete = 1;
            }

            Date photoDate = getExifDate(exif, "");
            Uri pathUri;
            if (needParseFromFile) {
                pathUri = Uri.fromFile(new File(file));
            } else {
                pathUri = Uri.parse(file);
            }

            //Add photo data to preview listener
            VideoIsImport.add(false);
            if (!file.startsWith("file:"))
                file = "file:" + file;
            PicSelected.add(file + "|" + dateToTimestamp(photoDate));
            addPhotosEntry(pathUri, null, exif, photoDate, false, photoType, 0, needDelete);
            gotoTagingOrEdit(1, "CAMERA");
        } else if (permissionCode == REQUEST_STORAGE5) {
            isSetTag = false;

            SectionSelection = General.PhotoPrivate;
            // isGooglePhotoList is read at the same index as imageUris, so both extras must have
            // the same length.
            ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra("URIFromOthers2");
            boolean[] isGooglePhotoList = getIntent().getBooleanArrayExtra("isGooglePhotoList");

            for (int i = 0; i < imageUris.size(); i++) {

                String file = imageUris.get(i).toString();
                // A file URI is reduced to its path so the later checks and ExifInterface get a
                // plain path.
                if ("file".equalsIgnoreCase(imageUris.get(i).getScheme())) {
                    file = imageUris.get(i).getPath();
                }

                if (file.toLowerCase().startsWith("content")) {
                    file = contentToFile(file).toString();
                }
                if (isAppPrivateFile(Uri.fromFile(new File(file)))) {
                    continue;
                }
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(file);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                int photoType = Integer.parseInt(General.PhotoTypeImage);
                if (isGooglePhotoList[i]) {
                    photoType = Integer.parseInt(General.PhotoTypeImage);
                } else {
                    photoType = Integer.parseInt(General.PhotoTypeImage);
                }
                int needDelete = 0;
                if (isGooglePhotoList[i]) {
                    //Google Photo will be delete
                    needDelete = 1;
                }

                Date photoDate = getExifDate(exif, "");
                Uri pathUri = Uri.fromFile(new File(file));

                //Add photo data to preview listener
                VideoIsImport.add(false);
                if (!file.startsWith("file:"))
                    file = "file:" + file;
                PicSelected.add(file + "|" + dateToTimestamp(photoDate));
                addPhotosEntry(pathUri, null, exif, photoDate, false, photoType, 0, needDelete);
                // The section is private here, so each call only refreshes the list.
                gotoTagingOrEdit(1, "CAMERA");

            }

            // The sending screen sets hasVideo when its selection held videos, which this import
            // path does not add. The user is then told they were left out.
            if (getIntent().hasExtra("hasVideo")) {
                if (getIntent().getBooleanExtra("hasVideo", false)) {
                    showVideoNotSupport();
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, which collapses ".." and links, and then compares them.
     * With a data directory of /data/data/app, the path /data/data/app/files/a.jpg is private,
     * while /data/data/appX/a.jpg is not, because of the separator. Non-file URIs count as not
     * private, and a failed resolve counts as private.
     */
    private boolean isAppPrivateFile(Uri uri) {
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Hands the picker the current selection and all video lists so it opens with them
     * preselected. The picker returns the complete new selection, which processGallery uses to
     * rebuild every entry.
     */
    private void openGalleryAfterGetPermission() {
        Intent newIntent = new Intent(PhotoAddActivity.this, PhotoMultiSelectActivity.class);
        newIntent.putExtra("Selection", SectionSelection);
        if (SectionSelection == General.PhotoPublic) {
            PicSelectedPre.clear();
        }
        newIntent.putExtra("BBID", SelectedBabyID);
        newIntent.putExtra("SelectedPics", PicSelected);
        newIntent.putExtra("BBBirthdate", SelectedBabyBirthdate);
        newIntent.putExtra("ScrollProgress", photoSelectScrollBarProgress);
        newIntent.putExtra("busket_selected", busketSelectScrollBarProgress);
        newIntent.putExtra("PhotoAddType", PhotoAddType);
        newIntent.putExtra("Section", photoSelectSection);

        newIntent.putExtra("vidPath", vidPath);
        newIntent.putExtra("sTime", sTime);
        newIntent.putExtra("eTime", eTime);
        newIntent.putExtra("vidSize", vidSize);
        newIntent.putExtra("vidCompressedPath", vidCompressedPath);
        newIntent.putExtra("vidThumbnail", vidThumbnail);
        newIntent.putExtra("vidDate", vidDate);
        newIntent.putExtra("VideoIsImport", VideoIsImport);

        startActivityForResult(newIntent, REQUEST_GALLERY);
    }

    /**
     * When write access is missing the request reuses permissionCode, so
     * onRequestPermissionsResult continues the same action. With access, REQUEST_STORAGE opens the
     * picker and any other code imports passed files.
     */
    private void openGallery(int permissionCode) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(PhotoAddActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);
        }
        else if (permissionCode == REQUEST_STORAGE) {
            openGalleryAfterGetPermission();
        } else {
            addPhotoAfterPermission(permissionCode);
        }

    }


    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // getColumnIndexOrThrow throws when the provider has no DATA column.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Starts from bbList and removes the selected baby through RemoveJSONArray, which builds a new
     * array. bbList itself keeps every baby for the baby dialog and the row labels.
     */
    private void makeTagList() {
        //Remove Baby from list
        bbTagList = bbList;
        try {
            for (int i = 0; i < bbTagList.length(); i++) {
                String BBID = bbTagList.getJSONObject(i).getString("BBID");
                if (SelectedBabyID.equals(BBID)) {
                    bbTagList = RemoveJSONArray(bbTagList, i);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Returns a copy of the array without the item at the given position
    public JSONArray RemoveJSONArray(JSONArray jarray, int pos) {
        // Position 1 of [a, b, c] gives [a, c]. A position outside the array gives a full copy.
        JSONArray Njarray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos)
                    Njarray.put(jarray.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Njarray;
    }

    /**
     * Queues right away on Wi-Fi, asks first on mobile data, and reports an error with no
     * connection. Every path that does not queue clears isClickedUpload so Post can be tapped
     * again.
     */
    private void checkCanUpload() {
        String net_info = General.checkInternetInformation(this);
        if (net_info.equals("WIFI")) {
            uploadPhotoToService();
        } else if (net_info.equals("MOBILE")) {
            AlertDialog.Builder ab = new AlertDialog.Builder(PhotoAddActivity.this);
            ab.setMessage(getResources().getString(R.string.ActionMsg));
            ab.setPositiveButton(getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    uploadPhotoToService();
                    dialog.dismiss();
                }
            });
            ab.setNegativeButton(getResources().getString(R.string.Cancel_small), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    isClickedUpload = false;
                    dialog.dismiss();
                }
            });
            ab.create().show();
        } else {
            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_ConnectTry));
            isClickedUpload = false;
        }
    }


    /**
     * Appends the collected debug logs to the member's debug log file when debug mode is on.
     */
    public void appendLogsToFile() {
        // Writes only when the debug status setting in the database is "1". Lines are appended to
        // a per-member file named from DEBUG_MODE_FILE_NAME and the member id.
        try {
            DatabaseHandler db = new DatabaseHandler(this);
            General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblDebugModeStatus);
            if (dbSetting!=null && dbSetting.getGenValue().equals("1")) {
                String fileName = General.DEBUG_MODE_FILE_NAME + SessionCenter.getMemID(this) + ".txt";
                File logFile = General.Storage_OpenExternal(this, fileName, false);
                //Write logs
                BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
                for (String log : DEBUG_LOGS) {
                    writer.append(log);
                    writer.newLine();
                }
                writer.close();
                db.updateGenSetings(General.DBGenTblDebugModeStatus, dbSetting.getGenValue(), "1");
            }
        } catch (IOException e) {
            // An I/O failure is only added to DEBUG_LOGS, which is not written again afterwards.
            DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " Add Photo Task:appendLogsToFile() Exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Turns each entry into one row in the local upload queue, plus a video row for imported
     * videos. A failing entry is logged and skipped while the others are still queued. The upload
     * service then starts and the activity closes after 350 ms.
     */
    private void uploadPhotoToService() {
        if (pAdapter.getCount() <= 0) {
            showAlert(getResources().getString(R.string.ShowAlert_Alert), getResources().getString(R.string.ShowAlert_NoPhoto));
            isClickedUpload = false;
        } else {
            //Queue the entries for the upload service
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            PhotoBatch = new Date().getTime();
            String Section;

            int totalPhotos=0;
            int totalVideos=0;
            for (int i = 0; i < pAdapter.dataPhoto.length(); i++) {
                try {
                    JSONObject tempObj = (JSONObject) pAdapter.getItem(i);
                    String pPhotosToUpload = tempObj.getString("PhotosToUpload");
                    int pPhotosNeedDelete = tempObj.getInt("PhotosNeedDelete");
                    String pPhotosThumbnail = "";
                    String pPhotosTag = tempObj.getString("PhotosTag");
                    // PhotosDates holds a Date object placed there by addPhotosEntry or the date
                    // picker, so the cast reads it back directly.
                    Date pPhotosDates = (Date) tempObj.get("PhotosDates");
                    String pPhotosCaption = tempObj.getString("PhotosCaption");
                    int pPhotosTypes = tempObj.getInt("PhotosTypes");
                    if(pPhotosTypes==Integer.parseInt(General.PhotoTypeVideo)) {
                        totalVideos++;
                    } else {
                        totalPhotos++;
                    }
                    // In a public post the Google photo has already been downloaded and cropped
                    // into a local file, so it is queued as a plain image.
                    if (pPhotosTypes == Integer.parseInt(General.PhotoTypeGoogleImage) && SectionSelection == General.PhotoPublic) {
                        pPhotosTypes = Integer.parseInt(General.PhotoTypeImage);
                    }
                    if (!tempObj.getString("PhotosThumbnail").isEmpty()) {
                        pPhotosThumbnail = tempObj.getString("PhotosThumbnail");
                    }

                    // PhotosEXIF shares dataPhoto's order, so index i is this entry's EXIF,
                    // possibly null.
                    ExifInterface exif = PhotosEXIF.get(i);

                    String pPhotoDate_Ori = getTagString(ExifInterface.TAG_DATETIME, exif);


                    // timezone offset formatted as +hh:mm
                    Date d = new Date();
                    // The offset comes from the current time. An offset of +0800 becomes +08:00 by
                    // inserting a colon two characters from the end.
                    String temp = PhotoAddActivity.DATE_TIMEZONE.format(d).toString();
                    temp = new StringBuilder(temp).insert(temp.length() - 2, ":").toString();

                    String pPhotoDateStr = PhotoAddActivity.DATE_FORMAT_DB.format(pPhotosDates) + ' ' + temp;

                    // Missing GPS tags default to "0.0".
                    String pPhotoLatitude = getTagString(ExifInterface.TAG_GPS_LATITUDE, exif);
                    if(pPhotoLatitude.equals("")){
                        pPhotoLatitude = "0.0";
                    }
                    String pPhotoLongitude = getTagString(ExifInterface.TAG_GPS_LONGITUDE, exif);
                    if(pPhotoLongitude.equals("")){
                        pPhotoLongitude = "0.0";
                    }
                    String pPhotoLatitude_REF = getTagString(ExifInterface.TAG_GPS_LATITUDE_REF, exif);
                    String pPhotoLongitude_REF = getTagString(ExifInterface.TAG_GPS_LONGITUDE_REF, exif);
                    String pModel = getTagString(ExifInterface.TAG_MODEL, exif);


                    if (pPhotoLatitude != null && pPhotoLatitude != "0.0" && pPhotoLatitude_REF != null && pPhotoLongitude != null && pPhotoLongitude != "0.0" && pPhotoLongitude_REF != null) {
                        if (pPhotoLatitude_REF.equals("N")) {
                            // EXIF stores latitude and longitude as unsigned degree, minute,
                            // second values. A reference of S or W makes the decimal value
                            // negative.
                            pPhotoLatitude = String.valueOf(convertToDegree(pPhotoLatitude));
                        } else {
                            pPhotoLatitude = String.valueOf(0 - convertToDegree(pPhotoLatitude));
                        }
                        if (pPhotoLongitude_REF.equals("E")) {
                            pPhotoLongitude = String.valueOf(convertToDegree(pPhotoLongitude));
                        } else {
                            pPhotoLongitude = String.valueOf(0 - convertToDegree(pPhotoLongitude));
                        }
                    }

                    // The member id is parsed as a long when the row is inserted. A non-numeric id
                    // throws, which skips this entry.
                    String pMemID = SessionCenter.getMemID(this.getApplicationContext());
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + "=== Add Photo Start ===");
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pPhotosToUpload :" + pPhotosToUpload);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pPhotoDateStr :" + pPhotoDateStr);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pPhotoDate_Ori :" + pPhotoDate_Ori);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " PhotoBatch :" + PhotoBatch);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " PicUploadOriginal :" + PicUploadOriginal);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pPhotosTypes :" + pPhotosTypes);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " SelectedBabyID :" + SelectedBabyID);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pPhotosThumbnail :" + pPhotosThumbnail);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pPhotosTag :" + pPhotosTag);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pPhotosCaption :" + pPhotosCaption);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " SelectedAlbumID :" + SelectedAlbumID);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " SectionSelection :" + SectionSelection);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pMemID :" + pMemID);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " pPhotosNeedDelete :" + pPhotosNeedDelete);
                    // The returned row id links the optional video row to this queue row.
                    int id = db.insertQueue(pPhotosToUpload, pPhotoDateStr, pPhotoDate_Ori, pPhotoLatitude, pPhotoLongitude, "0", "0", "0", pModel, new Date().getTime(), PhotoBatch, PicUploadOriginal, pPhotosTypes, SelectedBabyID, pPhotosThumbnail, pPhotosTag, pPhotosCaption, String.valueOf(SelectedAlbumID), SectionSelection, Long.parseLong(pMemID), pPhotosNeedDelete);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " inserted to db :" + id);
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + "=== Add Photo End ===");

                    if (tempObj.getBoolean("VidIsImport") == true) {
                        // A video with a compressed file is queued with its thumbnail and
                        // compressed path and a false flag. Without one it is queued with empty
                        // strings and a true flag.
                        if (tempObj.getString("CompressPath") != null && tempObj.getString("CompressPath").length() > 0) {
                            try {
                                db.insertVideoQueue(String.valueOf(id), pMemID, tempObj.getString("VidPath"), tempObj.getLong("STime"), tempObj.getLong("ETime"), tempObj.getDouble("VidSize"), tempObj.getString("Thumbnail"), tempObj.getString("CompressPath"), false);
                            } catch (Exception e) {
                                DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " 1. Add Photo Task:Exception:" + e.toString());
                                if (debugModeEnabled) {
                                    APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_ADD, "1. Add Photo Task:Exception:" + e.toString(), null);
                                }
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                db.insertVideoQueue(String.valueOf(id), pMemID, tempObj.getString("VidPath"), tempObj.getLong("STime"), tempObj.getLong("ETime"), tempObj.getDouble("VidSize"), "", "", true);
                            } catch (Exception e) {
                                DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " 2. Add Photo Task:Exception:" + e.toString());
                                if (debugModeEnabled) {
                                    APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_ADD, "2. Add Photo Task:Exception:" + e.toString(), null);
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {
                    DEBUG_LOGS.add(UploadPhotoService2.DATE_DEBUG_MODE.format(time.getTime()) + " 3. Add Photo Task:Exception:" + ex.toString());
                    if (debugModeEnabled) {
                        APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_ADD, "3. Add Photo Task:Exception:" + ex.toString(), null);
                    }
                    ex.printStackTrace();
                }
            } // for
            // Written once, after every entry has been tried.
            appendLogsToFile();
            Section = "Memory";
            // The service receives "Public" for public posts and "Memory" for every other section.
            if (SectionSelection == General.PhotoPublic) {
                Section = "Public";
            }

            Intent newService = new Intent(this, UploadPhotoService2.class);
            newService.putExtra("Section", Section);
            startService(newService);
            Handler mHandler = new Handler();

            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    clearStaticData();
                    DONE_UPLOAD = 1;
                    if (getIntent().hasExtra("gotoQueuePage") && getIntent().getExtras().getInt("gotoQueuePage") == 1) {
                        gotoQueuePage();
                    }

                    PhotoAddActivity.this.finish();
                }
            };
            // After 350 ms the runnable clears the static state, marks the upload done, opens the
            // queue screen when the intent asked for it with gotoQueuePage equal to 1, and
            // finishes.
            mHandler.postDelayed(mRunnable, 350);
        }
    }

    /**
     * Converts an EXIF degree, minute, second string of three rationals into decimal degrees.
     * "22/1,30/1,1800/100" gives 22 + 30/60 + 18/3600, which is 22.505. A string with fewer than
     * three parts or a bad number throws, and the caller's catch then skips that entry.
     */
    @SuppressLint("UseValueOf")
    private Float convertToDegree(String stringDMS) {

        String[] DMS = stringDMS.split(",", 3);

        String[] stringD = DMS[0].split("/", 2);
        Double D0 = new Double(stringD[0]);
        Double D1 = new Double(stringD[1]);
        Double FloatD = D0 / D1;

        String[] stringM = DMS[1].split("/", 2);
        Double M0 = new Double(stringM[0]);
        Double M1 = new Double(stringM[1]);
        Double FloatM = M0 / M1;

        String[] stringS = DMS[2].split("/", 2);
        Double S0 = new Double(stringS[0]);
        Double S1 = new Double(stringS[1]);
        Double FloatS = S0 / S1;

        return new Float(FloatD + (FloatM / 60) + (FloatS / 3600));
    }


    private void gotoQueuePage() {
        Intent newIntent = new Intent(this, UploadQueueActivity.class);
        startActivity(newIntent);
    }

    /**
     * captionToEdit supplies the position, and the caption is written onto that entry's
     * JSONObject.
     */
    private void storeCaption(int position, String pCaption) {
        try {
            JSONObject tempObj = pAdapter.dataPhoto.getJSONObject(position);
            tempObj.put("PhotosCaption", pCaption);
            pAdapter.dataPhoto.put(position, tempObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds dataPhoto without the position and removes the matching EXIF, video list elements
     * and PicSelected element. For public posts it also deletes a downloaded Google photo copy.
     * The video lists are matched by path ignoring case, and only the first match is removed.
     */
    private void deleteEntry(int pos) {
        JSONArray tempNew = new JSONArray();
        JSONObject tempObj = (JSONObject) pAdapter.getItem(pos);
        String targetFile = "";
        //DEL LOCAL GOOGLE PHOTO
        try {
            if (SectionSelection == General.PhotoPublic) {
                if (tempObj.getString("PhotosTypes").equals(General.PhotoTypeGoogleImage)) {
                    DeleteGooglePhotoFile(tempObj.getString("PhotosToUpload"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i <= pAdapter.dataPhoto.length() - 1; i++) {
            try {
                if (i != pos) {
                    tempNew.put(pAdapter.dataPhoto.getJSONObject(i));
                } else {
                    targetFile = pAdapter.dataPhoto.getJSONObject(i).getString("PhotosToUpload");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        for (int i = 0; i <= vidPath.size() - 1; i++) {
            try {
                if (vidPath.get(i).equalsIgnoreCase(targetFile)) {
                    vidPath.remove(i);
                    vidCompressedPath.remove(i);
                    vidThumbnail.remove(i);
                    vidDate.remove(i);
                    vidSize.remove(i);
                    sTime.remove(i);
                    eTime.remove(i);
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        for (int x = 0; x < PicSelected.size(); x++) {

            //Remove Selected in PicSelected
            String temp = PicSelected.get(x);
            String[] parts = temp.split("\\|", -1);
            String picURL = parts[0];
            try {
                // The contains test also matches a selection stored as a bare path against an
                // entry stored with the "file:" prefix.
                if (picURL.equals(tempObj.getString("PhotosToUpload")) || tempObj.getString("PhotosToUpload").contains(picURL)) {
                    PicSelected.remove(x);
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // Removing the same index keeps PhotosEXIF aligned with the rebuilt dataPhoto.
        PhotosEXIF.remove(pos);

        pAdapter.dataPhoto = tempNew;
        pAdapter.notifyDataSetChanged();
        EnableEntryData();
    }

    /**
     * URI.create requires a full file URI string. The file is deleted only when it exists and its
     * path contains the FirstSmile directory fragment.
     */
    private void deleteLocalFile(String path) {
        File localFile = new File(URI.create(path));
        if (localFile.exists() && path.contains(TEMP_DIRECTORY)) {
            localFile.delete();
            Log.d("Test", "Delete " + path);
        }
    }

    /**
     * Same result as makeTagList: bbTagList becomes bbList without the selected baby.
     */
    private void removeSelectedBabyFromTags() {
        //Remove Baby from list
        bbTagList = bbList;
        try {
            for (int i = 0; i < bbTagList.length(); i++) {
                String BBID = bbTagList.getJSONObject(i).getString("BBID");
                if (SelectedBabyID.equals(BBID)) {
                    bbTagList = RemoveJSONArray(bbTagList, i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Opens the given URL string, usually a file URL after the earlier conversions, and decodes it
     * off the UI thread. On the UI thread the image is saved into the FirstSmile folder, added as
     * an entry and sent to cropping. A null bitmap only hides the progress indicator.
     */
    public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            InputStream in = null;
            try {
                in = new java.net.URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } finally {
                General.closeStream(in);
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                Progress_Hide();
                return;
            }
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/FirstSmile");
            myDir.mkdirs();
            String fname = "share_image_" + System.currentTimeMillis() + ".png";
            File file = new File(myDir, fname);
            if (file.exists())
                file.delete();
            try {
                General.saveJpeg(bitmap, file);
            } catch (Exception e) {
                e.printStackTrace();
                Progress_Hide();
                return;
            }
            Uri imgfile = Uri.fromFile(file);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imgfile.getPath());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Date photoDate = getExifDate(exif, "");
            addPhotosEntry(imgfile, null, exif, photoDate, false, Integer.parseInt(General.PhotoTypeImage), 0, 0);
            Progress_Hide();
            startCropImage();

        }
    }

    /**
     * Opens the picker at the date shown on the row's button, or at the shared CALENDAR's date
     * when the text does not parse. toEditPos records which entry mDateSetListener updates. The
     * dialog title shows the date and the baby's age on that date.
     */
    protected void openDatePicker(String strDate, int position) {
        toEditPos = position;
        int mYear = CALENDAR.get(Calendar.YEAR);
        int mMonth = CALENDAR.get(Calendar.MONTH);
        int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);
        Date b = null;
        String result = "";
        try {
            // DateFormat.parse(String) reads a leading date and ignores what follows. A button
            // text of the form "dd MMM yyyy (age)" therefore still parses.
            b = DATE_FORMAT_DISPLAY.parse(strDate);
            result = DATE_FORMAT_DB.format(b);
        } catch (Exception ex) {
        }
        if (!result.equals("")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(b);
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);

        }
        DPD = new CustomDatePicker(this, mDateSetListener, mYear, mMonth, mDay);
        DPD.selectedBabyDate = this.SelectedBabyBirthdate;
        String bbAge = General.FormatBabyBirthate(SelectedBabyBirthdate, b);

        try {
            b = DATE_FORMAT_DISPLAY.parse(strDate);
            result = DATE_FORMAT_DISPLAY.format(b);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DPD.setTitle(result + " (" + bbAge + ")");
        DPD.setCancelable(true);
        DPD.show();
    }

    protected void closeDatePicker() {
        DPD.dismiss();
    }

    /**
     * Sets only the year, month and day on the shared CALENDAR, so the time of day stays as it
     * was. The resulting date is stored on the entry at toEditPos and the list is refreshed.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            CALENDAR.set(Calendar.YEAR, year);
            CALENDAR.set(Calendar.MONTH, monthOfYear);
            CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            try {
                JSONObject tempObj = pAdapter.dataPhoto.getJSONObject(toEditPos);
                tempObj.put("PhotosDates", CALENDAR.getTime());
                pAdapter.dataPhoto.put(toEditPos, tempObj);
                pAdapter.notifyDataSetChanged();
                EnableEntryData();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            closeDatePicker();
        }
    };

    private void showVideoNotSupport() {
        String dialogTitle = getResources().getString(R.string.AlertDialog_videoNotSupported);
        String dialogContent = getResources().getString(R.string.AlertDialog_videoNotSupported_desc);
        String btnCancelText = getResources().getString(R.string.AlertDialog_keep);
        String btnConfirmText = getResources().getString(R.string.Btn_OK);
        // Only the confirm button is kept, because hideNegativeButton runs right after show.
        final CustomEditDialog dialog = new CustomEditDialog(this, dialogTitle, dialogContent, "", btnCancelText, btnConfirmText, false);
        dialog.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String resultTxt) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.hideNegativeButton();
    }

    /**
     * Built at field initialisation, so the array exists before onCreate calls
     * makePrivacyMenuArray. That method replaces it.
     */
    JSONArray aMenuPrivacy = new JSONArray();
    JSONObject oItemPrivacy = new JSONObject();


    /**
     * Rebuilds the name DownloadGooglePhoto saved under, the tempstorage folder plus GetFileName
     * of the URL plus ".jpg", and deletes that file if it exists.
     */
    private void DeleteGooglePhotoFile(String path) {
        boolean deleted = false;
        try {
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/tempstorage/" + GetFileName(path) + ".jpg");
            Log.d("test", "file delete" + tempFile.getAbsolutePath());
            if (tempFile.exists()) {
                deleted = tempFile.delete();
            }

            Log.d("test", "file delete" + deleted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads a Google photo URL with "?imgmax=0" appended. The file is saved under tempstorage
     * on external storage with the name GetFileName builds. It returns the saved path, or "" when
     * there is no authority or the download fails.
     */
    private class DownloadGooglePhoto extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... f_url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                Uri uri = Uri.parse(f_url[0] + "?imgmax=0");
                if (uri.getAuthority() != null) {

                    int count;
                    URL url = new URL(uri.toString());
                    URLConnection conection = url.openConnection();
                    conection.connect();

                    conection.getContentLength();

                    // Input stream to read file - with 10k buffer
                    input = new BufferedInputStream(url.openStream(), 10 * 1024);

                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/tempstorage");
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    // GetFileName sees the URL with its query, so ".../photo.jpg?imgmax=0" gives
                    // the last segment "photo.jpg?imgmax=0" and then "photo".
                    String filePath = Environment.getExternalStorageDirectory().getPath() + "/tempstorage/" + GetFileName(uri.toString()) + ".jpg";

                    // Output stream to write file
                    output = new FileOutputStream(filePath);

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    return filePath;
                }
            } catch (Exception e) {
                Progress_Hide();
                e.printStackTrace();
            } finally {
                General.closeStream(output);
                General.closeStream(input);
            }


            return "";
        }


        /**
         * Points the first entry at the downloaded file and continues to cropping.
         **/
        @Override
        protected void onPostExecute(String message) {
            // An empty result means the download failed. Otherwise entry 0 is pointed at the local
            // file and the crop chain starts as for an image.
            if (!message.isEmpty()) {
                if (!message.equals("")) {
                    try {
                        String path = message;
                        if (!path.startsWith("file:")) {
                            path = "file:" + path;
                        }

                        JSONObject tempObj = pAdapter.dataPhoto.getJSONObject(0); // Since it must be single photo
                        tempObj.put("PhotosToUpload", path);
                        pAdapter.dataPhoto.put(0, tempObj);
                        Progress_Hide();
                        gotoTagingOrEdit(Integer.parseInt(General.PhotoTypeImage), "GALLERY");
                    } catch (Exception ex) {
                        Progress_Hide();
                        ex.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Keeps the last "/" segment up to its first dot, so "a.b.jpg" gives "a". A segment with no
     * dot makes substring throw.
     */
    private String GetFileName(String fileUri) {
        String[] filename = fileUri.split("/");
        String filename2 = filename[filename.length - 1];
        filename2 = filename2.substring(0, filename2.indexOf("."));
        return filename2;
    }

    private JSONArray PhotosList;

    /**
     * Shows one preview row per entry in dataPhoto. deleteEntry replaces dataPhoto with a new
     * array, and every other change edits its objects in place. getItem returns null for a
     * position it cannot read.
     */
    private final class PhotoPreviewAdapter extends BaseAdapter {
        private final Context context;
        private JSONArray dataPhoto;

        public PhotoPreviewAdapter(Context context, JSONArray values) {
            this.context = context;
            this.dataPhoto = values;
        }

        @Override
        public int getCount() {
            return dataPhoto.length();
        }

        @Override
        public Object getItem(int position) {
            Object o = null;
            try {
                o = dataPhoto.get(position);
            } catch (Exception ex) {
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewHolder viewHolder = new ViewHolder();
                if (PhotoAddActivity.PhotoAddType == General.PhotoAddExplore) {
                    rowView = inflater.inflate(R.layout.row_photopreview_public, parent, false);
                    viewHolder.imgPreview = (SimpleDraweeView) rowView.findViewById(R.id.imgPreview);
                    viewHolder.btnTag = (Button) rowView.findViewById(R.id.btnTag);
                    viewHolder.imgBB = (SimpleDraweeView) rowView.findViewById(R.id.imgTag);
                    viewHolder.txtCaption = (EditText) rowView.findViewById(R.id.txtCaption);
                    viewHolder.imgBtnDel = (ImageButton) rowView.findViewById(R.id.imgBtnDel);
                    viewHolder.imgPlay = (android.widget.ImageView) rowView.findViewById(R.id.imgPlay);

                    // Public previews are square, sized to the device width from HeightCenter.
                    viewHolder.imgPreview.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_WIDTH));

                    viewHolder.txtCaption.addTextChangedListener(new TextWatcher() {

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            // The watcher writes to captionToEdit rather than a fixed row. The
                            // focus listener and getView keep that index pointing at the row being
                            // edited.
                            storeCaption(captionToEdit, s.toString());
                        }

                        public void afterTextChanged(Editable s) {
                        }
                    });
                } else {
                    rowView = inflater.inflate(R.layout.row_photopreview, parent, false);
                    viewHolder.imgPreview = (SimpleDraweeView) rowView.findViewById(R.id.imgPreview);
                    viewHolder.btnDate = (Button) rowView.findViewById(R.id.btnDate);
                    viewHolder.btnTag = (Button) rowView.findViewById(R.id.btnTag);
                    viewHolder.imgBB = (SimpleDraweeView) rowView.findViewById(R.id.imgBB);
                    viewHolder.txtCaption = (EditText) rowView.findViewById(R.id.txtCaption);
                    viewHolder.imgBtnDel = (ImageButton) rowView.findViewById(R.id.imgBtnDel);
                    viewHolder.imgPlay = (android.widget.ImageView) rowView.findViewById(R.id.imgPlay);
                    viewHolder.txtCaption.addTextChangedListener(new TextWatcher() {

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            storeCaption(captionToEdit, s.toString());
                        }

                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();

            try {
                // setText below fires the row's watcher, so captionToEdit is pointed at this
                // position while binding. The entry's own caption is then written back to itself,
                // and the previous value is restored afterwards.
                int editingCaption = captionToEdit;
                captionToEdit = position;

                JSONObject objNode = (JSONObject) getItem(position);
                Uri PhotoURI = Uri.parse(objNode.getString("PhotosToUpload"));
                int type = objNode.getInt("PhotosTypes");

                if (type == Integer.parseInt(General.PhotoTypeVideo)) {
                    holder.imgPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.imgPlay.setVisibility(View.INVISIBLE);
                }

                // Storybook rows load a 200 by 200 resized preview through
                // General.FrescoImageResize. Public rows load the full image. Videos use their
                // thumbnail URI in both cases.
                if (PhotoAddType != General.PhotoAddExplore) { //Storybook
                    if (type == Integer.parseInt(General.PhotoTypeVideo)) {
                        Uri myUPhotoThumbnailURI = Uri.parse(objNode.getString("PhotosThumbnail"));
                        holder.imgPreview.setController(General.FrescoImageResize(myUPhotoThumbnailURI.toString(), holder.imgPreview, 200, 200));
                    } else {
                        holder.imgPreview.setController(General.FrescoImageResize(PhotoURI.toString(), holder.imgPreview, 200, 200));
                    }
                } else { //Public
                    if (type == Integer.parseInt(General.PhotoTypeVideo)) {
                        Uri myUPhotoThumbnailURI = Uri.parse(objNode.getString("PhotosThumbnail"));
                        holder.imgPreview.setImageURI(myUPhotoThumbnailURI);
                    } else {
                        holder.imgPreview.setImageURI(PhotoURI);
                    }
                }


                // Looks up the selected baby's name in bbList for the tag button label. If bbList
                // is not loaded yet, the name stays empty.
                String BBName = "";
                String BBPhotoPath = "";
                try {
                    for (int i = 0; i < bbList.length(); i++) {
                        JSONObject node = bbList.getJSONObject(i);
                        String BBID = node.getString("BBID");
                        if (SelectedBabyID.equals(BBID)) {
                            BBName = node.getString("BBName");
                            BBPhotoPath = General.imageTransformation(node.getString("BBPhotoPath"));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                holder.btnTag.setTag(position);
                if (PhotoAddType != General.PhotoAddExplore) {
                    // Extra tags exclude the main baby, so "12|34" splits into 2 and the label
                    // reads "3 babies". Without tags the label is the main baby's name.
                    String tags = objNode.getString("PhotosTag");
                    String[] tags_split = tags.split("\\|", -1);
                    if (tags.length() > 0) {
                        holder.btnTag.setText((tags_split.length + 1) + " babies");
                    } else {
                        holder.btnTag.setText(Html.fromHtml(BBName));
                    }
                    try {

                        // A row whose date cannot be read keeps whatever text the recycled button
                        // had.
                        Date photoDate = (Date) objNode.get("PhotosDates");
                        String pPhotoDateStr = DATE_FORMAT_DISPLAY.format(photoDate);
                        String bbAge = General.FormatBabyBirthate(SelectedBabyBirthdate, photoDate);

                        holder.btnDate.setText(pPhotoDateStr + " (" + bbAge + ")");
                        holder.btnDate.setTag(position);
                    } catch (Exception ex) {
                    }
                    holder.btnDate.setOnClickListener(
                            new OnClickListener() {
                                public void onClick(View v) {

                                    try {
                                        int pos = Integer.parseInt(v.getTag().toString());

                                        Button control = (Button) v;
                                        String strDate = control.getText().toString();

                                        // The button text, including the age suffix, is passed to
                                        // openDatePicker, which parses its leading date.
                                        openDatePicker(strDate, pos);
                                    } catch (Exception ex) {
                                    }

                                }
                            }
                    );


                } else {
                    String tags = objNode.getString("PhotosTag");
                    String[] tags_split = tags.split("\\|", -1);
                    holder.btnTag.setText((tags_split.length) + " tags");
                }

                String Caption = objNode.getString("PhotosCaption");
                holder.txtCaption.setText(Caption);
                captionToEdit = editingCaption;
                holder.txtCaption.setTag(position);


                // The entry's tags are copied into tempTagList before any tagging UI opens.
                // Storybook rows open the baby checklist dialog. Explore rows open the tagging
                // screen on mFileTemp, the last crop output, only when such a file path exists.
                holder.btnTag.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                int i = Integer.parseInt(v.getTag().toString());

                                try {
                                    if (pAdapter.dataPhoto.getJSONObject(i).getString("PhotosTypes").equalsIgnoreCase(General.PhotoTypeImage) || pAdapter.dataPhoto.getJSONObject(i).getString("PhotosTypes").equalsIgnoreCase(General.PhotoTypeGoogleImage) || pAdapter.dataPhoto.getJSONObject(i).getString("PhotosTypes").equalsIgnoreCase(General.PhotoTypeVideo)) {
                                        tempTagList = pAdapter.dataPhoto.getJSONObject(i).getString("PhotosTag");
                                        if (PhotoAddType != General.PhotoAddExplore) {
                                            showBBList(i);
                                        } else {
                                            if (mFileTemp != null && mFileTemp.getPath() != null && mFileTemp.getPath().length() > 0) {
                                                gotoTagging(mFileTemp.getPath(), tempTagList);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                );

                holder.txtCaption.setOnFocusChangeListener(
                        new OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus == true) {
                                    // Focusing a caption field makes its row the target of the
                                    // shared caption watcher.
                                    captionToEdit = Integer.parseInt(v.getTag().toString());
                                }
                            }
                        }
                );


                holder.imgBtnDel.setTag(position);
                holder.imgBtnDel.setOnClickListener(
                        new OnClickListener() {
                            public void onClick(View v) {
                                int pos = (Integer) v.getTag();
                                // The tag holds the row position set during binding, and
                                // deleteEntry refreshes the list itself.
                                deleteEntry(pos);
                            }
                        }
                );

            } catch (Exception e) {
                e.printStackTrace();
                // A row that fails to bind is replaced by an empty View, so one bad entry does not
                // break the list.
                rowView = new View(context);
            }
            return rowView;
        }

        class ViewHolder {
            public SimpleDraweeView imgPreview;
            public ImageView imgPlay;
            public Button btnDate;
            public SimpleDraweeView imgBB;
            public Button btnTag;
            public ImageButton imgBtnDel;
            public EditText txtCaption;
        }
    }

    int toEditPos = -1; //position of the photo whose date is being edited
    int captionToEdit = 0; //position of the caption being edited, updated on focus changes

    /**
     * The working tag string, made of "|"-separated baby ids, for the entry being tagged. The
     * checklist edits it through saveTempTagList, and the tag dialog and tag result copy it into
     * the entry.
     */
    String tempTagList = "";

    /**
     * With other babies available, this shows a checklist whose ticks start from tempTagList. OK
     * saves the list to the entry and, when the apply-all box is ticked, copies it to every entry.
     * With no other babies, an intro dialog is shown instead.
     */
    private void showBBList(int position) {
        if (bbTagList.length() > 0) {
            TagDialog = new Dialog(this);
            TagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            TagDialog.setContentView(R.layout.tag_dialog);


            ListView Babylist = (ListView) TagDialog.findViewById(R.id.listBaby);
            aTag = new BabyTagListAdapter(PhotoAddActivity.this, bbTagList, position);
            Babylist.setOnItemClickListener(aTag);
            Babylist.setAdapter(aTag);

            Button btnCancel1 = (Button) TagDialog.findViewById(R.id.btnCancel1);
            btnCancel1.setText(getResources().getString(R.string.Btn_CANCEL));
            Button btnOK1 = (Button) TagDialog.findViewById(R.id.btnOK1);
            btnOK1.setText(getResources().getString(R.string.Btn_OK));


            chbApplyAll = (CheckBox) TagDialog.findViewById(R.id.chbApplyAll);
            chbApplyAll.setText(getResources().getString(R.string.Text_chbApplyAll));
            // Public posts hide apply-to-all, so tags stay on the single entry.
            if (SectionSelection == General.PhotoPublic) {
                chbApplyAll.setVisibility(View.GONE);
            }

            btnOK1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Remove current baby
                    tempTagList.replace(SelectedBabyID, "");
                    saveTagList(aTag.getDataPosition(), tempTagList);
                    if (chbApplyAll.isChecked()) {
                        applyTagToAll(aTag.getDataPosition());
                    }
                    TagDialog.dismiss();
                }
            });

            btnCancel1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TagDialog.dismiss();
                }
            });
            TagDialog.show();


        } else {
            //Connect your BB for tagging them
            CustomConnectBBIntroDialog connectionBBIntroDialog = new CustomConnectBBIntroDialog(this, R.drawable.tagphoto_header, getString(R.string.CustomDialog_CanConnectHint), "", getString(R.string.Guide_GotIt));
            connectionBBIntroDialog.setCanceledOnTouchOutside(false);
            connectionBBIntroDialog.OnDialogConfirmClickListener(new CustomConnectBBIntroDialog.OnDialogConfirmClickListener() {
                @Override
                public void onDialogConfirmClick(String resultTxt) {

                }
            });
            connectionBBIntroDialog.show();
        }
    }


    // Tagging Adapter (Baby List)
    private final class BabyTagListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final Context context;

        private JSONArray data;

        private int parentPosition;

        public BabyTagListAdapter(Context context, JSONArray values, int pos) {
            this.context = context;
            this.data = values;
            this.parentPosition = pos;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        public int getDataPosition() {
            return parentPosition;
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;

        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled row is reused only when it already carries a holder.
            if (rowView == null || rowView.getTag() == null) {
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
                JSONObject node = (JSONObject) getItem(position);
                holder.lblBabyName.setText(Html.fromHtml(node.getString("BBName")));
                holder.lblBabyAges.setText(node.getString("BBAge"));
                holder.lblRelationship.setText(Html.fromHtml(node.getString("RoleName")));

                String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
                if (pImageURL.length() > 0) {
                    holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                } else {
                    holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
                }

                String BBID = node.getString("BBID");
                // The listener is removed before setChecked, so binding a row does not run
                // saveTempTagList and change the tags.
                holder.chSelect.setOnCheckedChangeListener(null);
                // Wrapping both sides in pipes matches whole ids only. "|12|345|" does not contain
                // "|34|".
                String currenttags = "|" + tempTagList + "|";
                if (currenttags.contains("|" + BBID + "|")) {
                    holder.chSelect.setChecked(true);
                } else {
                    holder.chSelect.setChecked(false);
                }
                holder.chSelect.setTag(BBID + "|" + String.valueOf(parentPosition));
                holder.chSelect.setOnCheckedChangeListener(tagCheckListener);

                holder.chSelect.setFocusable(false);
                holder.imgBaby.setFocusable(false);
                holder.imgArrow.setFocusable(false);

            } catch (Exception e) {
                e.printStackTrace();
                rowView = new View(context);
            }
            return rowView;
        }

        /**
         * Tapping a row toggles its checkbox, which fires tagCheckListener just as a direct tick
         * does.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            try {
                ViewHolder holder = (ViewHolder) arg1.getTag();
                if (holder.chSelect.isChecked()) {
                    holder.chSelect.setChecked(false);
                } else {
                    holder.chSelect.setChecked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        class ViewHolder {
            public TextView lblBabyName, lblBabyAges, lblRelationship;
            public SimpleDraweeView imgArrow, imgBaby;
            public CheckBox chSelect;
        }
    }

    CompoundButton.OnCheckedChangeListener tagCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveTempTagList(buttonView.getTag().toString(), isChecked);
        }
    };


    /**
     * Copies the tag string of the entry at pos onto every entry, including itself, then
     * refreshes.
     */
    private void applyTagToAll(int pos) {
        try {
            String original = pAdapter.dataPhoto.getJSONObject(pos).getString("PhotosTag");
            JSONObject item;
            for (int i = 0; i < pAdapter.dataPhoto.length(); i++) {
                item = pAdapter.dataPhoto.getJSONObject(i);
                item.put("PhotosTag", original);
                pAdapter.dataPhoto.put(i, item);
            }

            pAdapter.notifyDataSetChanged();
            EnableEntryData();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    String imageEncoded;


    // Only my baby
    private void GetBabiesList() {
        try {
            // Sends the member id, position, network address, app key, device address and language
            // with the request, all read from SessionCenter and GPSCenter.
            String pByMemID = SessionCenter.getMemID(this);
            String pLatitude = "" + GPSCenter.getLatitude(this);
            String pLongitude = "" + GPSCenter.getLongitude(this);
            String pgAddr = SessionCenter.getPublicIP(this);
            String pAppKey = SessionCenter.getAppKey(this);
            String pMacAddr = SessionCenter.getMAC(this);
            String pLangCode = SessionCenter.getLanguageCode(this);

            APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable arg0, String error) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));

                }

                @Override
                public void onSuccess(String response) {

                    // Parses the XML response into a JSON array and gives it to the baby dialog.
                    // It then selects the baby named by the BBID extra, or the first baby when
                    // none is selected yet. If the extra's id is not in the list, nothing is
                    // selected.
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        bbList = json_Response;
                        bbListDialog.setListContent(bbList);
                        if (bbList.length() > 0) {
                            if(getIntent().hasExtra("BBID")){
                                for(int i =0;i<bbList.length();i++) {

                                    String bbID =getIntent().getExtras().getString("BBID");
                                    if(bbList.getJSONObject(i).getString("BBID").equals(bbID)){
                                        selectBBFromList(bbList.getJSONObject(i));
                                        break;
                                    }
                                }
                            }
                            else if(SelectedBabyID.equals("0")){
                                selectBBFromList(bbList.getJSONObject(0));
                            }

                            // For STORAGE4 and STORAGE5 imports this clears the newest entry's
                            // tags once. With no entries, saveTagList swallows the failed lookup.
                            if (!isSetTag) {
                                isSetTag = true;
                                saveTagList(pAdapter.dataPhoto.length() - 1, "");
                            }
                        }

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

    // Public baby list
    private void GetBabiesList_Public() {
        try {
            APICaller.VacBaby_ListPublicGet(getApplicationContext(), new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable arg0, String error) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));

                }

                @Override
                public void onSuccess(String response) {

                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        bbList = json_Response;
                        bbListDialog.setListContent(bbList);
                        if (bbList.length() > 0) {
                            if(getIntent().hasExtra("BBID")){
                                for(int i =0;i<bbList.length();i++) {

                                    String bbID =getIntent().getExtras().getString("BBID");
                                    if(bbList.getJSONObject(i).getString("BBID").equals(bbID)){
                                        selectBBFromList(bbList.getJSONObject(i));
                                        break;
                                    }
                                }
                            }else{
                                selectBBFromList(bbList.getJSONObject(0));
                            }

                        }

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


    /**
     * param is "BBID|row". Adds or removes the id in tempTagList and joins the pieces again with
     * "|". With "12|34", checking "56" gives "12|34|56" and unchecking "12" gives "34". Starting
     * from "", the split leaves one empty piece and checking "56" gives "56".
     */
    private void saveTempTagList(String param, boolean isChecked) {
        try {
            String[] paramSplit = param.split("\\|", -1);
            String BBID = paramSplit[0];
            int parentPosition = Integer.parseInt(paramSplit[1]);
            String[] current_Tag_split = tempTagList.split("\\|", -1);
            ArrayList<String> item_Tag = new ArrayList<String>();
            item_Tag.addAll(Arrays.asList(current_Tag_split));

            // add / remove
            if (isChecked) {
                if (!item_Tag.contains(BBID)) {
                    item_Tag.add(BBID);
                }
            } else {
                if (item_Tag.contains(BBID)) {
                    item_Tag.remove(BBID);
                }
            }

            tempTagList = "";
            // add to tempTag
            for (int i = 0; i <= item_Tag.size() - 1; i++) {
                if (!tempTagList.equals("")) {
                    tempTagList += "|";
                }
                tempTagList += item_Tag.get(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the tag string onto the entry and refreshes. Any failure, such as a position of -1 on
     * an empty list, is silently ignored.
     */
    private void saveTagList(int position, String tag) {
        try {
            JSONObject tempObj = pAdapter.dataPhoto.getJSONObject(position);
            tempObj.put("PhotosTag", tag);
            pAdapter.dataPhoto.put(position, tempObj);
            pAdapter.notifyDataSetChanged();
            EnableEntryData();
        } catch (Exception e) {
        }
    }

    /**
     * canOriginal stays false until the server check for the current baby succeeds; explore posts
     * set it directly. errOriginal keeps the server's refusal text for the checkbox dialog.
     */
    private boolean canOriginal = false;
    private String IsBBParent = "";
    String errOriginal = "";

    /**
     * Explore posts may always upload originals. Otherwise it asks the server whether originals
     * are allowed for the selected baby. A refusal stores the message, unticks the box and turns
     * canOriginal off, and the explanation dialog appears only if the box was ticked. A failed
     * request leaves the previous baby's answer in place.
     */
    private void checkCanOriginal(String IsP) {
        try {
            if (PhotoAddType == General.PhotoAddExplore) {
                this.canOriginal = true;
                this.PicUploadOriginal = General.PhotoUploadOriginal;
            } else {
                IsBBParent = IsP;
                String pByMemID = SessionCenter.getMemID(this);
                String pLatitude = "" + GPSCenter.getLatitude(this);
                String pLongitude = "" + GPSCenter.getLongitude(this);
                String pgAddr = SessionCenter.getPublicIP(this);
                String pAppKey = SessionCenter.getAppKey(this);
                String pMacAddr = SessionCenter.getMAC(this);
                String pLangCode = SessionCenter.getLanguageCode(this);

                APICaller.App_Photo_OriBitChecking(pMacAddr, pAppKey, SelectedBabyID, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable arg0, String error) {
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            // The first record's "result" field carries either an error,
                            // recognised by APICaller.resultIsError, or a plain success.
                            if (json_Response.length() > 0) {
                                String result = json_Response.getJSONObject(0).getString("result");
                                if (APICaller.resultIsError(result)) {
                                    errOriginal = APICaller.trimError(result);
                                    if (chbOriginal.isChecked() && errOriginal.length() > 0) {
                                        //Throw Error

                                        onSelectionChanged_Original(General.PhotoUploadOptimize);
                                        chbOriginal.setChecked(false);
                                        final Dialog d = new Dialog(PhotoAddActivity.this);
                                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                        d.setContentView(R.layout.custom_newalert);

                                        Button Btn_Invite = (Button) d.findViewById(R.id.btnCancel);
                                        Btn_Invite.setText(getResources().getString(R.string.Btn_Invite));
                                        Btn_Invite.setTextColor(getResources().getColor(R.color.GreenMedium));

                                        if (IsBBParent.contentEquals("1")) {
                                            Btn_Invite.setVisibility(View.VISIBLE);
                                        } else {
                                            Btn_Invite.setVisibility(View.INVISIBLE);
                                        }


                                        Button Btn_OK = (Button) d.findViewById(R.id.btnFlex);
                                        Btn_OK.setText(getResources().getString(R.string.Btn_GotIt));

                                        TextView lblAlertMsg = (TextView) d.findViewById(R.id.alertMsg1);
                                        lblAlertMsg.setText(Html.fromHtml(errOriginal));

                                        Btn_Invite.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!SelectedBabyID.isEmpty()) {
                                                    GetInvatationCode(SelectedBabyID);
                                                }
                                            }
                                        });
                                        Btn_OK.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                d.dismiss();
                                            }
                                        });
                                        d.show();
                                    }
                                    canOriginal = false;
                                    chbOriginal.setChecked(false);
                                } else {
                                    canOriginal = true;
                                }

                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Requests an invitation for the baby and shares the returned message as plain text through
     * the system chooser. The progress indicator is hidden on every path.
     */
    private void GetInvatationCode(String bbID) {
        Progress_Show(getResources().getString(R.string.Loading));
        APICaller.VacBaby_InviteCodeGen(bbID, getApplicationContext(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String error) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    JSONObject node = json_Response.getJSONObject(0);


                    Progress_Hide();
                    String Msg = node.getString("Msg");
                    // The message is decoded twice so doubly escaped markup turns into plain text.
                    // "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" and then "<b>".
                    String share = Html.fromHtml(Html.fromHtml(Msg).toString()).toString();
                    if (!share.isEmpty()) {

                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_SEND);
                        intent2.setType("text/plain");
                        intent2.putExtra(Intent.EXTRA_TEXT, share);
                        startActivity(Intent.createChooser(intent2, getResources().getString(R.string.SendTo)));

                    }

                } catch (Exception ex) {
                    Progress_Hide();
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus change comes after layout, so llCamera then has its screen position and
        // size.
        if (!windowFocusChangedOnce) {
            updateSizeInfo();
            windowFocusChangedOnce = true;
        }
    }

    private void updateSizeInfo() {
        llCamera.getLocationOnScreen(llCameraXandY);
        llCameraWidth = llCamera.getWidth();
        llCameraHeight = llCamera.getHeight();
        // The guide runs once per install for storybook posts. The database flag is written before
        // it is shown, so it is not shown again.
        if (PhotoAddType == General.PhotoAddStoryBook) {
            // Show the guide only the first time a memory is added
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            General_Settings firstAddMemory = db.getSingleGenSettings(General.DBGenTblFirstTimeAddMemory);
            if (firstAddMemory == null) {
                db.updateGenSetings(General.DBGenTblFirstTimeAddMemory, "1", "");
                ShowGuide();
            }
        }
    }


    /**
     * Darkens the action bar, then walks TourGuide highlights across the baby chooser, album,
     * photo selection and privacy rows. Each label in the guide dialog moves on to the next
     * layout. The final label closes the dialog and restores the action bar colour.
     */
    private void ShowGuide() {

        Overlay overlay = new Overlay()
                .setBackgroundColor(Color.parseColor("#D9000000"))
                .disableClick(true)
                .disableClickThroughHole(true)
                .setStyle(Overlay.Style.Rectangle)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTutorialHandler.cleanUp();
                    }
                });

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guide_addmemory_1);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.0f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        lbltxt4 = (TextView) dialog.findViewById(R.id.lbltxt4);
        TextView lbltxt4_2 = (TextView) dialog.findViewById(R.id.lbltxt4_2);
        TextView lbltxt4_3 = (TextView) dialog.findViewById(R.id.lbltxt4_3);
        TextView lbltxt4_4 = (TextView) dialog.findViewById(R.id.lbltxt4_4);

        relativeLayout1 = (RelativeLayout) dialog.findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout) dialog.findViewById(R.id.relativeLayout2);
        relativeLayout3 = (RelativeLayout) dialog.findViewById(R.id.relativeLayout3);
        relativeLayout4 = (RelativeLayout) dialog.findViewById(R.id.relativeLayout4);

        relativeLayout1.setVisibility(View.VISIBLE);
        dialog.show();

        lbltxt4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                relativeLayout1.setVisibility(View.GONE);
                relativeLayout2.setVisibility(View.VISIBLE);
                mTutorialHandler.cleanUp();
                mTutorialHandler.playOn(rlAlbum);
            }
        });
        lbltxt4_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                relativeLayout2.setVisibility(View.GONE);
                relativeLayout3.setVisibility(View.VISIBLE);
                mTutorialHandler.cleanUp();
                mTutorialHandler.playOn(llPhotoSelection);
            }
        });

        lbltxt4_3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                relativeLayout3.setVisibility(View.GONE);
                relativeLayout4.setVisibility(View.VISIBLE);
                mTutorialHandler.cleanUp();
                mTutorialHandler.playOn(rlShare);
            }
        });
        lbltxt4_4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                mTutorialHandler.cleanUp();
                getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.GreenMedium)));
            }
        });

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D9000000")));
        // mTutorialHandler is assigned only here, after the dialog and its listeners are set up.
        // The listeners read it only when tapped, which is later.
        mTutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click).setOverlay(overlay).playOn(rlChooseBB);

    }

    @Override
    public void onBackPressed() {
        // With entries in the list, leaving asks for confirmation and finishes only on discard. An
        // empty list goes back normally.
        if (pAdapter != null && pAdapter.getCount() > 0) {
            String dialogTitle = getResources().getString(R.string.AlertDialog_cancelUpload);
            String dialogContent = getResources().getString(R.string.AlertDialog_cancelUpload_desc);
            String btnCancelText = getResources().getString(R.string.AlertDialog_keep);
            String btnConfirmText = getResources().getString(R.string.AlertDialog_discard);
            boolean showEditField = false;

            final CustomEditDialog dialog = new CustomEditDialog(this, dialogTitle, dialogContent, "", btnCancelText, btnConfirmText, showEditField);

            dialog.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
                @Override
                public void onDialogConfirmClick(String resultTxt) {
                    dialog.dismiss();
                    PhotoAddActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

}
