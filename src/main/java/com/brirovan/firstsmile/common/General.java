/*
 * Collects app-wide constants and static helpers for a photo-sharing app: converting dates between
 * server strings and display text, locating files in external or private storage, looking up a
 * device key, checking the network, routing notification action codes to screens, and building
 * Fresco image requests. Most members are static and share the fixed DateFormat fields and the
 * storage folder name. The instance methods manage the device key: getDEVICE_ID reads a key file
 * on external storage and then the SessionCenter value. Only when both are empty does it call
 * initDEVICE_ID, which asks the server through APICaller and stores the reply via setDEVICE_ID, so
 * that first call returns an empty string.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.webkit.URLUtil;

import com.amazonaws.util.IOUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.zoomable.ZoomableDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.AddBabyAccount;
import com.brirovan.firstsmile.BabyAddConnActivity;
import com.brirovan.firstsmile.BabyApmtSetActivity;
import com.brirovan.firstsmile.BabyProfileMainActivity;
import com.brirovan.firstsmile.BabyRelationListMainActivity;
import com.brirovan.firstsmile.GamificationAwardListActivity;
import com.brirovan.firstsmile.GamificationMainActivity;
import com.brirovan.firstsmile.LandActivity;
import com.brirovan.firstsmile.MainActivity;
import com.brirovan.firstsmile.MyBabyDetailsActivity;
import com.brirovan.firstsmile.PhotoAddActivity;
import com.brirovan.firstsmile.PhotoGalleryFullActivity;
import com.brirovan.firstsmile.PublicCommentActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.UploadCompleteActivity;
import com.brirovan.firstsmile.UploadQueueActivity;
import com.brirovan.firstsmile.WebViewActivity;
import com.brirovan.firstsmile.dal.PhotoGalleryItem;
import com.brirovan.firstsmile.database.DatabaseHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only instance state is parentContext, used by the asynchronous callback in initDEVICE_ID;
 * every other field is static, and those not marked final are public and can be reassigned from
 * anywhere.
 */
public class General {
    /**
     * Joined onto parentFolder by readDeviceKeyExternal, giving parentFolder +
     * /.device_data/device.dkey.
     */
    private String HIDDEN_DEVICEFOLDER = "/.device_data/";
    private String HIDDEN_DEVICEFILE = "device.dkey";

    public static ArrayList<String> DataPhotoList;
    public static ArrayList<String> DataPhotoDateList;

    /**
     * Prefixed by imageTransformation to image paths that are not full URLs; a JVM system property
     * of the same name overrides the default when the class loads.
     */
    static final String IMAGE_HANDLER_URL = System.getProperty("IMAGE_HANDLER_URL", "http://img.example/");
    static final String VIDEO_HANDLER_URL = "http://video.example/vid.ashx";
    public static String SHORTCUT_NAME = "com.brirovan.firstsmile.ShortCutActivity";
    public static String APPS_NAME = "First Smile";
    public static String GOOGLE_ANALYTICS_CODE = "YOUR_GA_TRACKING_ID";
    public static String GCM_SENDERID = "YOUR_GCM_SENDER_ID";
    public static int SETTINGS_IFINILOOP_THRESHOLD = 15;
    public static String VAC_STATUS_LIST = "VACSTAT";
    public static String GLBSET_NOTF = "GLOBALNOTIFICATION";
    /**
     * Same pattern as DATE_FORMAT_FROM_DB1; the single-letter d, h, m and s fields accept one- or
     * two-digit values when parsing.
     */
    public static String DATE_FROMAT_FROM_DB = "MM/d/yyyy h:m:s a";
    /**
     * Z writes a numeric zone such as +0800; DateToDBDateFormat and GenDateToDBDateFormat insert a
     * colon two characters from the end to make +08:00. Locale.US keeps month names and AM/PM the
     * same on every device.
     */
    public static final DateFormat DATE_FORMAT_TO_DB = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US);
    /**
     * Same as DATE_FORMAT_TO_DB without the zone; used by GenDateToDBDateFormatNoTimezone.
     */
    public static final DateFormat DATE_FORMAT_TO_DB2 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    public static final DateFormat DATE_FORMAT_FROM_DB1 = new SimpleDateFormat(
            "MM/d/yyyy h:m:s a", Locale.US);
    /**
     * A JVM system property of the same name replaces this default when the class loads.
     */
    public static String UPLOAD_SERVER_URL = System.getProperty("UPLOAD_SERVER_URL", "http://api.example/upload.ashx");
    public static String GEN_SERVERLOCATION = "1001";
    public static String MemCategory_Facebook = "1";
    public static String MemCategory_Gmail = "9";
    public static int ACTIVITY_REQUEST_COUNTRY = 2001;
    public static int ACTIVITY_REQUEST_CREATESTORYBOOK = 2002;
    /**
     * Parses full server timestamps of the form MM/d/yyyy hh:mm:ss AM/PM followed by a zone name;
     * it backs DBDateToGeneralDateFormat, DBDateToGeneralDateTimeFormat, DBDateToDateTime and
     * ServerDateToUserViewDate.
     */
    public static final DateFormat FULL_DATE_FORMAT_FROM_DB = new SimpleDateFormat(
            "MM/d/yyyy hh:mm:ss a z", Locale.US);
    /**
     * DBDateNoTimeZone feeds this only the text before the first space, so the time and zone of a
     * server timestamp are dropped and the date is read as midnight in the device's default zone.
     */
    public static final DateFormat FULL_DATE_FORMAT_FROM_DB_NO_TIMEZONE = new SimpleDateFormat(
            "MM/d/yyyy", Locale.US);
    /**
     * Display format of two-digit day, abbreviated English month and year; it is also the input
     * format that the GenDate helpers parse.
     */
    public static final DateFormat GENERAL_DATE_FORMAT = new SimpleDateFormat(
            "dd MMM y", Locale.US);
    public static final DateFormat GENERAL_DATETIME_FORMAT = new SimpleDateFormat(
            "dd MMM y hh:mm a", Locale.US);

    /**
     * OpenFacebookApp uses this page for the en-GB language code and the next one for every other
     * language.
     */
    public static String FacebookPageURL = "https://www.facebook.com/examplepage";
    public static String FacebookPageChineseURL = "https://www.facebook.com/examplepage.cn";
    public static String AlbumTypeStorybook_localytics = "1";
    public static String AlbumTypeNormal_localytics = "2";
    /**
     * These album codes are the reverse of the _localytics pair above, so the two pairs are not
     * interchangeable.
     */
    public static String AlbumTypeStorybook = "2";
    public static String AlbumTypeNormal = "1";
    public static String PhotoTypeVideo = "2";
    public static String PhotoTypeImage = "1";
    public static String PhotoTypeGoogleImage = "10";
    public static int ContentTypeStorybook = 1;
    public static int ContentTypeSmartAlbum = 2;
    public static int ContentTypeVideo = 3;
    public static int ContentTypePhoto = 4;
    public static String RoleGroupFamily = "1";
    public static String RoleGroupFriends = "2";
    public static String SectionTypeMemoryLane = "0";
    public static String SectionTypePublic = "1";
    public static String GenderBabyMale = "1";
    public static String GenderBabyFemale = "2";
    public static String GenderOthers = "3";
    public static String GenderMale = "1";
    public static String GenderFemale = "2";


    public static String Localytics_AppStartID = "organic";
    public static String ComtPublic = "1";
    public static String ComtAlbum = "2";
    public static String LovePublic = "1";
    public static String LoveAlbum = "2";
    public static int CaptionMaxChars = 100;
    //relationship
    public static String CustomRel = ",12,13,";
    public static String RelFather = "1";
    public static String RelMother = "2";
    //4 image transformation
    public static String serverImgCloudinary = "1";
    public static String serverImgOthers = "2";
    public static int PhotoPrivate = 1;
    public static int PhotoPublic = 2;
    public static int PhotoShare = 3;
    /**
     * Passed as the PhotoAddType extra by Notification_Goto for action codes 14 and 15.
     */
    public static int PhotoAddStoryBook = 2;
    public static int PhotoAddExplore = 3;
    public static int PhotoUploadOriginal = 1;
    public static int PhotoUploadOptimize = 0;

    public static String AppReviewMemoryUpload = "1";
    public static String AppReviewExitAlbum = "2";
    public static String AppReviewAlbumLike = "3";
    public static String AppReviewAlbumComment = "4";

    // DB Flag definition
    public static String DBGenTblNotification = "1001";
    public static String DBGenTblNotificationCount = "1002";
    public static String DBGenTblLoginTimes = "1003";
    public static String DBGenTblAppReviewPrompt = "1004";
    public static String DBGenTblDebugModeStatus = "1005";
    public static String DBGenTblNextReviewCount = "1006";

    public static String DBGenTblFirstTimeLogin = "2001";
    public static String DBGenTblFirstTimeLoginBabyCreate = "2002";
    public static String DBGenTblFirstTimeSwipeRight = "2003";
    public static String DBGenTblFirstTimePublic = "2004";
    public static String DBGenTblFirstTimeAddMemory = "2005";
    public static String DBGenTblFirstTimeOpenBabyProfile = "2006";
    public static String DBGenTblFirstTimeSideMenuAdd = "2007";
    public static String DBGenTblFirstTimeCamera = "2008";
    public static String DBGenTblFirstAddBaby = "2009";
    public static String DBGenTblRating = "2010";
    public static String DBGenTblFirstTimeShareAlbum = "2011";
    public static String DBGenTblDialogLastPromptVerison = "2012";
    public static String DBGenTblFirstTimeConnectBaby = "2013";
    public static String DBGenTblFirstTimeAppReview = "2014";
    public static String DBGenTblFirstTimeMultiPhoto = "2015";
    public static String DBGenTblFirstTimeBabyDetails = "2016";
    public static String DBGenTblFirstTimeCrop = "2017";
    public static String DBGenTblFirstTimeEdit = "2018";

    public static String DBGenTblRecommendFriendsRedDot = "3001";
    public static String DBGenTblRatingRedDot = "3002";
    public static String DBGenTblNewBabyInviteRedDot = "3003";
    public static String DBGenTblNewBabyInviteRedDotProfile = "3004";
    public static String DBGenTblCheckForUpdatesRedDot = "3005";

    public static String DBGenTblFailUploadMemoryLaneView = "4001";
    public static String DBGenTblFailUploadPublicView = "4002";

    public static int PhotoPublicSize = 800;
    public static int DefaultPhotoSize = 500;

    public static String S3BUCKET_URL = "https://s3.amazonaws.com/example-bucket/";
    public static String BABY = "baby";
    public static String USER = "user";

    public static long FRESCO_MAX_CACHE_INTERNAL = 36;
    public static long FRESCO_MAX_CACHE_EXTERNAL = 36;
    
    public static String CHROME_CAST_PHOTO_GALLERY = "CHROME_CAST_PHOTO_GALLERY";
    public static String EXOPLAYER_PLAY = "EXOPLAYER_PLAY";
    public static String EXOPLAYER_PAUSE = "EXOPLAYER_PAUSE";
    public static String EXOPLAYER_SEEK = "EXOPLAYER_SEEK";

    public static String MEMBER_FROM_EMAIL = "9";
    public static String MEMBER_FROM_FB = "1";

    // Gamification //
    public static String GAME_FIRST_BADGE = "1";
    public static String GAME_SPECIAL_TAG = "2";
    public static String GAME_FIRST_ALBUM = "3";

    public static String GAME_BADGE_WELCOME = "1";
    public static String GAME_BADGE_SOCIAL = "2";
    public static String GAME_BADGE_HELLO = "3";
    public static String GAME_BADGE_FIRST_MEMORY = "4";
    public static String GAME_BADGE_FIRST_MOMENT = "5";
    public static String GAME_BADGE_COMMENTOR = "6";
    public static String GAME_BADGE_GUARDIAN = "7";
    public static String GAME_BADGE_FIRST_TAG = "14";


    // Debug mode //
    public static String DEBUG_MODE_CODE = "#55699#";
    public static int DEBUG_MODE_TIMEOUT = 3;
    public static String DEBUG_MODE_FILE_NAME = "FirstSmileDebugMode_";

    // App Review Prompt //
    public static int APP_REVIEW_INCREMENT = 10;

    public static String BITMAP_SAVED = "com.brirovan.firstsmile.savedbitmap";
    public static String THUMBNAIL_SAVED = "com.brirovan.firstsmile.savedthumb";
    public static String GL_ERROR = "com.brirovan.firstsmile.gl_error";
    private static int FRESCO_FACE_DETECTION_SIZE = 600;

    public static String DEBUG_MODE_ERROR_TYPE_UPLOAD = "1";
    public static String DEBUG_MODE_ERROR_TYPE_ADD = "2";

    /**
     * Sends a semicolon-separated summary of Build fields to the server. When the first element of
     * the parsed reply holds a result that APICaller does not flag as an error, that result is
     * stored as the device key. The request is asynchronous, so the key is not yet available when
     * this returns. Any failure while reading the reply is swallowed and leaves the key unset, so
     * a later getDEVICE_ID sends the request again.
     */
    public void initDEVICE_ID(Context context) {
        // Kept in a field because the anonymous handler runs later and needs a context for
        // setDEVICE_ID; a second call on the same instance before the reply replaces it.
        parentContext = context;
        String pBrand = Build.BRAND;
        String pModel = Build.MODEL;
        String pDevice = Build.DEVICE;
        String pVersion = Build.VERSION.RELEASE;
        String pSDK = String.valueOf(Build.VERSION.SDK_INT);
        String pProduct = Build.PRODUCT;

        // The text looks like Brd:<brand>;Mdl:<model>;Device:<device>;Vr:<release>;SDK:<sdk
        // int>;Prod:<product>.
        String pDeviceInfo = "Brd:" + pBrand + ";Mdl:" + pModel + ";Device:" + pDevice + ";Vr:" + pVersion + ";SDK:" + pSDK + ";Prod:" + pProduct;

        APICaller.App_DeviceIDGet(pDeviceInfo, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The reply arrives as XML and is converted to a JSONArray; an empty array
                    // stores nothing.
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                    if (json_Response.length() > 0) {
                        String result = json_Response.getJSONObject(0).getString("result");
                        if (!APICaller.resultIsError(result)) {
                            setDEVICE_ID(parentContext, result);
                        }
                    }

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Set by initDEVICE_ID and read only by its response callback.
     */
    private Context parentContext;

    /**
     * Subfolder that Storage_OpenExternal creates under the storage base.
     */
    private static String FOLDER = "FirstSmile";

    /**
     * Names the six keys of the JSONObject built by readTagToJSON; toString on a constant gives
     * its name, for example TYPE.
     */
    public enum TagSection {

        TYPE,
        ID,
        TEXT,
        X,
        Y,
        DIRECTION
    }

    /**
     * Prefers the external key file, then the SessionCenter key, treating null or empty as
     * missing. When both are missing it starts the asynchronous server request and returns an
     * empty string, so callers must cope with an empty key on first use. Only the SessionCenter
     * copy is written by setDEVICE_ID.
     */
    public String getDEVICE_ID(Context context) {
        String dKey = readDeviceKeyExternal(context);
        String dKey2 = readDeviceKeyInternal(context);

        if(dKey == null || dKey.length()<=0) {
            if(dKey2 != null && dKey2.length() > 0){
                dKey = dKey2;
            }
            else{
                initDEVICE_ID(context);
                dKey = "";
            }
        }
        return dKey;
    }

    /**
     * Reads the whole key file as text and returns an empty string when the file is absent or when
     * any exception occurs while reading.
     */
    public String readDeviceKeyExternal(Context context) {
        String s = "";

        try {
            File deviceFile = new File(parentFolder(context)
                    + HIDDEN_DEVICEFOLDER + HIDDEN_DEVICEFILE);

            if (!deviceFile.exists()) {
                s = "";
            } else {
                FileInputStream fInput = new FileInputStream(deviceFile);
                // IOUtils.toString reads the stream to its end, so the whole file content,
                // including any trailing newline, becomes the key.
                s = IOUtils.toString(fInput);
                fInput.close();
            }

        } catch (Exception e) {
            Log.d("TestDevice", "getDEVICE_ID:"+e.toString());
            s = "";
        }

        return s;
    }

    public String readDeviceKeyInternal(Context context) {
        return SessionCenter.getDeviceKey(context);
    }

    /**
     * Persists the key through SessionCenter, where readDeviceKeyInternal finds it on the next
     * getDEVICE_ID.
     */
    public void setDEVICE_ID(Context context, String device_id) {
        try {
            SessionCenter.setDeviceKey(context, device_id);
        } catch (Exception e) {
            SessionCenter.setDeviceKey(context, device_id);
            Log.d("TestDevice", "setDEVICE_ID:"+e.toString());
        }
    }

    /**
     * Returns WIFI, MOBILE or NO based on availability rather than an active connection, so WIFI
     * can be returned while no link is up. Wi-Fi takes priority when both networks are available.
     * isNetworkStatusAvailable is the stricter check that requires a connected network.
     */
    public static String checkInternetInformation(Context context) {
        String result = null;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi.isAvailable()) {
            result = "WIFI";
        } else if (mobile != null && mobile.isAvailable()) {
            result = "MOBILE";
        } else {
            result = "NO";
        }
        return result;
    }

    /**
     * Returns the shared external storage root when it is mounted, otherwise the app's private
     * files directory; because the key file path is built on this, its location changes with the
     * storage state.
     */
    public File parentFolder(Context context) {
        File rst;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            rst = Environment.getExternalStorageDirectory();
        } else {
            rst = context.getFilesDir();
        }
        return rst;
    }

    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Days 11 to 13 are handled before the last-digit rule, so 11 gives th rather than st, while
     * 21 gives st, 22 nd and 23 rd.
     */
    public static String getDayNumberSuffix(int day) {
        String s;
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                s = "st";
                break;
            case 2:
                s = "nd";
                break;
            case 3:
                s = "rd";
                break;
            default:
                s = "th";
                break;
        }
        return s;
    }

    /**
     * Parses display text in GENERAL_DATE_FORMAT as local midnight and returns it in
     * DATE_FORMAT_TO_DB with a colon added to the zone. Any parse failure returns an empty string.
     */
    public static String GenDateToDBDateFormat(String pGenDate) {
        String s = "";
        try {
            Date date = GENERAL_DATE_FORMAT.parse(pGenDate);
            String bday = DATE_FORMAT_TO_DB.format(date);
            // Turns the trailing +0800 into +08:00 by inserting a colon before the last two
            // characters.
            s = new StringBuilder(bday).insert(bday.length() - 2, ":")
                    .toString();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Same as GenDateToDBDateFormat but with no zone, so the server receives local midnight
     * without an offset; failure gives an empty string.
     */
    public static String GenDateToDBDateFormatNoTimezone(String pGenDate) {
        String s = "";
        try {
            Date date = GENERAL_DATE_FORMAT.parse(pGenDate);
            s = DATE_FORMAT_TO_DB2.format(date);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Formats a Date as DATE_FORMAT_TO_DB with the zone written as +hh:mm; any exception gives an
     * empty string.
     */
    public static String DateToDBDateFormat(Date pDate) {
        String s = "";
        try {
            String bday = DATE_FORMAT_TO_DB.format(pDate);
            s = new StringBuilder(bday).insert(bday.length() - 2, ":")
                    .toString();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Keeps only the date part of a server timestamp through DBDateNoTimeZone and shows it in
     * GENERAL_DATE_FORMAT; any failure gives an empty string.
     */
    public static String DBDateToGeneralDateFormatNoTimeZone(String pDBDate) {
        String s;
        try {
            Date date = DBDateNoTimeZone(pDBDate);
            s = GENERAL_DATE_FORMAT.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Unlike the NoTimeZone variant, this parses the full timestamp with its zone, so the
     * displayed day is the day in the device's zone and can differ from the server's date near
     * midnight.
     */
    public static String DBDateToGeneralDateFormat(String pDBDate) {
        String s;
        try {
            Date date = FULL_DATE_FORMAT_FROM_DB.parse(pDBDate);
            s = GENERAL_DATE_FORMAT.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Takes the text before the first space and parses it as MM/d/yyyy. It returns null on
     * failure, so callers must check for null.
     */
    public static Date DBDateNoTimeZone(String pDBDate) {
        Date date;
        try {
            String dateOnly = pDBDate.split(" ")[0];
            date = FULL_DATE_FORMAT_FROM_DB_NO_TIMEZONE.parse(dateOnly);
        } catch (Exception ex) {
            ex.printStackTrace();
            date = null;
        }
        return date;
    }

    public static String DBDateToGeneralDateTimeFormat(String pDBDate) {
        String s;
        try {
            Date date = FULL_DATE_FORMAT_FROM_DB.parse(pDBDate);
            s = GENERAL_DATETIME_FORMAT.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Returns null when the string does not match FULL_DATE_FORMAT_FROM_DB.
     */
    public static Date DBDateToDateTime(String pDBDate) {
        Date date = null;
        try {
            date = FULL_DATE_FORMAT_FROM_DB.parse(pDBDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Only the codes in GenderMale and GenderFemale map to localized text; any other value,
     * including GenderOthers, gives an empty string. A null genderID throws.
     */
    public static String GetGenderString(Context context, String genderID) {
        return genderID.equals(GenderMale) ? context.getResources().getString(
                R.string.Gender_Male) : genderID.equals(GenderFemale) ? context
                .getResources().getString(R.string.Gender_Female) : "";
    }

    /**
     * Describes a baby's age at compareDate from a server birth-date string. The same day gives At
     * Birth, a birth date after compareDate gives Pre Birth, and otherwise the result is a compact
     * text of years, months and days. For example 1 year, 2 months and 10 days gives 1Y 2M 10D,
     * and exactly 1 year gives 1Y because zero parts are left out. Only ParseException is caught,
     * giving an empty string.
     */
    public static String FormatBabyBirthate(String pDate, Date compareDate) {
        String s;
        try {
            Date bbBirthdate = DBDateNoTimeZone(pDate);

            // This local format hides the class field of the same name; formatting and parsing
            // back its own output drops the time of day, leaving midnight in the default zone for
            // both dates.
            DateFormat GENERAL_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");
            String bbBirthdate1 = GENERAL_DATE_FORMAT.format(bbBirthdate);
            bbBirthdate = GENERAL_DATE_FORMAT.parse(bbBirthdate1);

            String compareDate1 = GENERAL_DATE_FORMAT.format(compareDate);
            Date date = GENERAL_DATE_FORMAT.parse(compareDate1);
            // Both values are midnights, so zero means the same calendar day and a positive value
            // means the birth date is later.
            Long timeCompare = bbBirthdate.getTime() - date.getTime();
            if (timeCompare == 0) {
                s = "At Birth";
            } else if (timeCompare > 0) {
                s = "Pre Birth";
            } else {
                DateTimeFormatter formatter = DateTimeFormat
                        .forPattern("dd-MM-yyyy");
                DateTime dtBirthday = formatter.parseDateTime(bbBirthdate1);
                DateTime dtCompare = formatter.parseDateTime(compareDate1);
                Period period = new Period(dtBirthday, dtCompare);
                int mYear = period.getYears();
                int mMonth = period.getMonths();
                // The standard Joda Period splits days into weeks and days, so weeks are folded
                // back; 10 days arrive as 1 week and 3 days and give 7 + 3 = 10.
                int mDay = period.getWeeks() * 7 + period.getDays();
                String bbAgeStr = "";
                if (mYear > 0) {
                    bbAgeStr = mYear + "Y ";
                }
                if (mMonth > 0) {
                    bbAgeStr = bbAgeStr + mMonth + "M ";
                }
                if (mDay > 0) {
                    bbAgeStr = bbAgeStr + mDay + "D";
                }
                s = bbAgeStr.trim();

            }
        } catch (ParseException e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Turns a server timestamp into relative text using integer division at each step. 150 seconds
     * gives 2 minutes ago, 90 minutes gives 1 hour ago, and 3 days gives 3 days ago at HH:mm.
     * Seven days or more gives an absolute date and time. Parse failures give an empty string.
     */
    public static String ServerDateToUserViewDate(String pDate) {
        String s = "";
        try {
            Date commentDate = FULL_DATE_FORMAT_FROM_DB.parse(pDate);
            Date curDate = new Date();
            Long timeCompare = curDate.getTime() - commentDate.getTime();
            Long secondsComment = (timeCompare / 1000);
            // A timestamp ahead of the device clock gives a negative count and also lands here.
            if (secondsComment < 10) {
                s = "few seconds ago";
            } else if (secondsComment < 60) {
                s = secondsComment.toString() + " second"
                        + GetTimeS(secondsComment) + " ago";
            } else {
                Long minComment = secondsComment / 60;
                if (minComment < 60) {
                    s = minComment.toString() + " minute"
                            + GetTimeS(minComment) + " ago";
                } else {
                    Long hourComment = minComment / 60;
                    if (hourComment < 24) {
                        s = hourComment.toString() + " hour"
                                + GetTimeS(hourComment) + "  ago";
                    } else {
                        Long daysComment = hourComment / 24;
                        if (daysComment < 7) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            String commentTime = sdf.format(commentDate);
                            s = daysComment.toString() + " day"
                                    + GetTimeS(daysComment) + " ago at "
                                    + commentTime;
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "dd MMM y HH:mm");
                            s = sdf.format(commentDate);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Adds the plural s only above 1, so both 0 and 1 stay singular.
     */
    private static String GetTimeS(Long time) {
        return time > 1 ? "s" : "";
    }

    /**
     * Pluralizes only for the en-GB language code; other languages get no suffix at any count.
     */
    public static String GetS(int number, String langCode) {
        return number > 1 && langCode.equalsIgnoreCase("en-GB") ? "s" : "";
    }

    /**
     * Ensures the local table exists and notifies the server with no response handler. It then
     * clears the session even if those steps threw, sets the logout flag, and cancels this app's
     * notifications. Finally it starts LandActivity as a new, cleared task so Back cannot return
     * to signed-in screens. NEW_TASK also lets a non-Activity context start the activity.
     */
    public static void Logout(Context context) {
        DatabaseHandler myDbHelper = new DatabaseHandler(context);
        try {
            myDbHelper.CreateTable();
            new General();
            APICaller.App_Member_Logout(context, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SessionCenter.Logout(context);
        SessionCenter.setIsLogout(context, 1);

        NotificationManagerCompat notificationManager = NotificationManagerCompat
                .from(context);
        notificationManager.cancelAll();

        Intent newIntent = new Intent(context, LandActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);

    }

    /**
     * Maps a notification action code to an Intent for the matching screen, with pParam as the
     * main extra. Codes 0, 7, 8 and 99 return null, and 7, 8 and 99 start an external view
     * directly instead. Unknown codes open MainActivity with pParam as MSGPARAM. pActionID must
     * not be null because equals is called on it.
     */
    public static Intent Notification_Goto(Context context, String pActionID,
                                           String pParam, String pParam1, String pParam2, String pParam3) {
        Intent newsIntent;
        if (pActionID.equals("1")) {
            newsIntent = new Intent(context, MyBabyDetailsActivity.class);
            newsIntent.putExtra("AlbumID", pParam);
        } else if (pActionID.equals("2")) {
            newsIntent = new Intent(context, PhotoGalleryFullActivity.class);
            newsIntent.putExtra("PhotoID", pParam);

            // The flag is the string true, not a boolean, so the receiver must read it as a String
            // extra.
            newsIntent.putExtra("loadAll", "true");
        } else if (pActionID.equals("3")) {
            newsIntent = new Intent(context, PublicCommentActivity.class);
            newsIntent.putExtra("PhotoID", pParam);
        } else if (pActionID.equals("4")) {
            newsIntent = new Intent(context, BabyApmtSetActivity.class);
            newsIntent.putExtra("data", pParam);
            newsIntent.putExtra("fromNotf", "true");
        } else if (pActionID.equals("5")) {
            newsIntent = new Intent(context, BabyRelationListMainActivity.class);
            newsIntent.putExtra("BBID", pParam);
        } else if (pActionID.equals("6")) {
            newsIntent = new Intent(context, WebViewActivity.class);
            newsIntent.putExtra("WebURL", pParam);
        } else if (pActionID.equals("11")) {
            newsIntent = new Intent(context, AddBabyAccount.class);
        } else if (pActionID.equals("12")) {
            newsIntent = new Intent(context, BabyAddConnActivity.class);
        } else if (pActionID.equals("13")) {
            newsIntent = new Intent(context, BabyProfileMainActivity.class);
            newsIntent.putExtra("BBID", pParam);
        } else if (pActionID.equals("14")) {
            newsIntent = new Intent(context, PhotoAddActivity.class);
            newsIntent.putExtra("BBID", pParam);
            newsIntent.putExtra("PhotoAddType", (General.PhotoAddStoryBook));
        } else if (pActionID.equals("15")) {
            newsIntent = new Intent(context, PhotoAddActivity.class);
            newsIntent.putExtra("BBID", pParam);
            newsIntent.putExtra("PhotoAddType", (General.PhotoAddExplore));
        } else if (pActionID.equals("16")) {
            newsIntent = new Intent(context, UploadCompleteActivity.class);
            newsIntent.putExtra("Param", pParam);
        } else if (pActionID.equals("17")) {

            Log.d("test", "notification go to ");

            // pParam1 is a 1-based category number turned into a 0-based position, so 4 becomes 3;
            // an empty value keeps 0. Non-numeric text throws NumberFormatException out of this
            // method. Category 4 also passes pParam3 as bbID.
            int catId = 0;
            Log.d("test", "pParam1:" + pParam1);
            if (!pParam1.equals("")) {
                catId = Integer.parseInt(pParam1) - 1;
            }
            if (pParam1.equals("4")) {
                Log.d("test", "baby activity" + pParam3);
                newsIntent = new Intent(context,
                        GamificationAwardListActivity.class);
                newsIntent.putExtra("itemClickedPosition", catId);
                newsIntent
                        .putExtra("bbID", pParam3);
                newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                Log.d("test", "GamificationAwardListActivity:" + catId);
                newsIntent = new Intent(context,
                        GamificationAwardListActivity.class);
                newsIntent.putExtra("itemClickedPosition", catId);
                newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            }
        } else if (pActionID.equals("18")) {
            newsIntent = new Intent(context, GamificationMainActivity.class);
        }
        // For upload queue failed
        else if (pActionID.equals("-99")) {
            newsIntent = new Intent(context, UploadQueueActivity.class);
            newsIntent.putExtra("Param", pParam);
        } else if (pActionID.equals("0")) {
            newsIntent = null;
        } else if (pActionID.equals("99")) {
            // Opens this package's store listing through the market scheme, falling back to a web
            // URL when no app handles that scheme.
            String appPackageName = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appPackageName)));
            }
            newsIntent = null;
        } else if (pActionID.equals("7")) {
            // Opens pParam as a URI in whatever app handles it; any failure is only logged.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(pParam)));
            } catch(Exception e){
                e.printStackTrace();
            }
            newsIntent = null;
        } else if (pActionID.equals("8")) {
            try {
                // Only the text before the first pipe is used as the URL.
                // ActivityNotFoundException is ignored, but other exceptions propagate.
                String[] mainParams = pParam.split("\\|");
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(mainParams[0])));
            } catch (ActivityNotFoundException e) {
            }
            newsIntent = null;
        } else {
            newsIntent = new Intent(context, MainActivity.class);
            newsIntent.putExtra("MSGPARAM", pParam);
        }
        return newsIntent;
    }

    /**
     * Parses a tag string of the form type,id,text;;x,y,direction into a JSONObject keyed by
     * TagSection names. For example 1,42,Hi;;0.3,0.6,L gives TYPE 1, ID 42, TEXT Hi, X 0.3, Y 0.6
     * and DIRECTION L, all as strings. The limit of -1 keeps empty trailing fields. Any missing
     * piece throws and yields an empty object rather than a partial one. A comma inside the text
     * shifts the fields, and any extras are ignored.
     */
    public static JSONObject readTagToJSON(String pParam) {
        JSONObject item;
        try {
            String pSplit[] = pParam.trim().split(";;", -1);
            String pFront = pSplit[0];
            String pBack = pSplit[1];

            item = new JSONObject();
            item.put(TagSection.TYPE.toString(), pFront.split(",", -1)[0]);
            item.put(TagSection.ID.toString(), pFront.split(",", -1)[1]);
            item.put(TagSection.TEXT.toString(), pFront.split(",", -1)[2]);
            item.put(TagSection.X.toString(), pBack.split(",", -1)[0]);
            item.put(TagSection.Y.toString(), pBack.split(",", -1)[1]);
            item.put(TagSection.DIRECTION.toString(), pBack.split(",", -1)[2]);

        } catch (Exception e) {
            item = new JSONObject();
        }

        return item;
    }

    /**
     * Returns a file inside the FirstSmile folder at the external storage root, or in the private
     * files directory when storage is not mounted. It creates the folder and the file if they are
     * absent. With needDelete an existing file is removed first, so createNewFile leaves an empty
     * one; without it, the existing contents are kept. Creation errors are only logged, so the
     * returned File may not exist.
     */
    public static File Storage_OpenExternal(Context context, String pFileName, boolean needDelete) {
        File mFileTemp;

        File folder;

        String state;
        String pBase;

        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            pBase = Environment.getExternalStorageDirectory().getPath();
        } else {
            pBase = context.getFilesDir().getPath();
        }

        // Adds a trailing slash so the folder name is not glued onto the base path.
        if (!pBase.substring(pBase.length() - 1).equals("/")) {
            pBase = pBase + "/";
        }
        folder = new File(pBase + FOLDER);

        if (!folder.exists()) {
            // mkdir creates only the last level; this relies on the base directory already
            // existing.
            folder.mkdir();
        }

        mFileTemp = new File(folder, pFileName);

        if (mFileTemp.exists()) {
            if(needDelete) mFileTemp.delete();
        }

        try {
            mFileTemp.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mFileTemp;
    }

    /** Closes a stream that may be null, as a finally block does; a failure to close is only logged. */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Writes a bitmap to a file as a JPEG of quality 100. Throws when it can't be written; the file is closed either way. */
    public static void saveJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) throw new IOException("JPEG compress failed");
            out.flush();
            // Closing here lets a close error surface as an IOException on success; the finally
            // call repeats it harmlessly because closing an already-closed Closeable has no
            // effect, and it covers the failure paths.
            out.close();
        } finally {
            closeStream(out);
        }
    }

    /**
     * Uses the app-specific directory from getExternalFilesDir(null). mkdirs creates every missing
     * parent, so pFileName may include subfolders. needDelete and error handling behave as in
     * Storage_OpenExternal.
     */
    public static File Storage_OpenInternal(Context context, String pFileName, boolean needDelete) {
        File mFileTemp = new File(context.getExternalFilesDir(null), pFileName);
        mFileTemp.getParentFile().mkdirs();

        if (mFileTemp.exists()) {
            if(needDelete) mFileTemp.delete();
        }

        try {
            mFileTemp.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mFileTemp;
    }

    /**
     * Returns the value for key as a string, or an empty string when it is absent; a JSON null
     * comes back as the text null. When get fails, the key walk retries the same lookup, and the
     * last matching key wins.
     */
    public static String JSON_getValue(JSONObject obj, String key) {
        String result = "";

        try {
            result = obj.get(key).toString();
        } catch (Exception e) {

            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                try {
                    String keyitem = keys.next();
                    if (keyitem.equals(key)) {
                        result = String.valueOf(obj.get(keyitem));
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * Null or empty input gives an empty string. A string that URLUtil accepts as a URL is
     * returned unchanged, and anything else is treated as a server path and prefixed with
     * IMAGE_HANDLER_URL, so a/b.jpg becomes that base followed by a/b.jpg.
     */
    public static String imageTransformation(String url){
        if(url != null && url.length()>0) {
            if (!URLUtil.isValidUrl(url)) {
                url = IMAGE_HANDLER_URL + url;
            }
        }
        else url = "";
        return url;
    }

    /**
     * Same null, empty and full-URL handling as imageTransformation, but relative paths go through
     * SkyzImage.ImageTransformation at the profile resize width.
     */
    public static String imageProfileTransformation(String url){
        if(url != null && url.length()>0) {
            if (!URLUtil.isValidUrl(url)) {
                url = SkyzImage.ImageTransformation(url, HeightCenter.RESIZE_WIDTH_PROFILE, -1);
            }
        }
        else url = "";
        return url;
    }

    /**
     * Builds a Fresco res URI from a resource id; the package segment is fixed text and is not
     * read from the context.
     */
    public static String resourceToUriFresco(int resourceId) {
        return "res://com.brirovan.firstsmile/"
                + resourceId;
    }

    /**
     * Matches the fully qualified class name against every service entry that ActivityManager
     * returns.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a request that asks Fresco to decode near width by height and to rotate by EXIF
     * orientation, and reuses the view's current controller. The controller is only returned; the
     * caller must set it on the view.
     */
    public static DraweeController FrescoImageResize(String photoURL, SimpleDraweeView imgView, int width, int height) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoURL))
                .setResizeOptions(new ResizeOptions(width, height))
                .setAutoRotateEnabled(true)
                .build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(imgView.getController()) //If previously used, clear the old drawee controller from memory
                .setAutoPlayAnimations(true)
                .build();
        return draweeController;
    }

    /**
     * Same as FrescoImageResize for a ZoomableDraweeView.
     */
    public static DraweeController FrescoImageResizeZoomable(String photoURL, ZoomableDraweeView imgView, int width, int height) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoURL))
                .setResizeOptions(new ResizeOptions(width, height))
                .setAutoRotateEnabled(true)
                .build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(imgView.getController()) //If previously used, clear the old drawee controller from memory
                .setAutoPlayAnimations(true)
                .build();
        return draweeController;
    }

    /**
     * Requests the image at the given size through SkyzImage.ImageTransformation, with no resize
     * hint, rotation or animation settings, and casts the built controller to
     * PipelineDraweeController; the caller sets it on the view.
     */
    public static PipelineDraweeController FrescoFaceDetection(SimpleDraweeView img, String uri, int size) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(SkyzImage.ImageTransformation(uri,size,-1)))
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                        // If previously used, clear the old drawee controller from memory
                .setOldController(img.getController())
                .build();
        return controller;
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    public static boolean isNetworkStatusAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null)
                if (netInfos.isConnected())
                    return true;
        }
        return false;
    }

    /**
     * Chooses the page by language and then tries the Facebook app. For an installed app at or
     * above a fixed version code it opens the page through the app's web-modal URI. Otherwise it
     * opens the profile URI built from the app_id string, or the plain page URL if that string is
     * empty. If the app is missing, getPackageInfo throws and the page URL opens in any viewer; an
     * exception from that fallback is not caught.
     */
    public static void OpenFacebookApp(Activity activity) {

        String lang = SessionCenter.getLanguageCode(activity.getApplicationContext());
        String facebookUrl;
        if("en-GB".equals(lang)){
            facebookUrl = FacebookPageURL;
        } else{
            facebookUrl = FacebookPageChineseURL;
        }
        String facebookID = activity.getResources().getString(R.string.app_id);

        try {
            int versionCode = activity.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850 && !facebookUrl.isEmpty()) {
                //Trys to make intent with FB's URI
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else if(!facebookID.isEmpty()) {
                Uri uri = Uri.parse("fb://profile/" + facebookID);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                Uri uri = Uri.parse(facebookUrl);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            //catches and opens a url to the desired page
        } catch (Exception e) {
            Uri uri = Uri.parse(facebookUrl);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static String getVersionName(Context context) {

        String versionName = null;
        try {
            versionName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The message is inserted as-is, so it must not contain double quotes, backslashes or control
     * characters if the result is to be valid JSON.
     */
    public static String createJsonMessage(MessageType type, String message) {
        return String.format("{\"type\":\"%s\", \"data\":\"%s\"}", type.toString(), message);
    }

    /**
     * Every field, including position and likes, is written as a quoted string and inserted
     * unescaped, under the same rule as createJsonMessage.
     */
    public static String createJsonMessageForPicInfo(MessageType type, String message, String title, String position, String caption, String uploader, String likes) {
        return String.format("{\"type\":\"%s\", \"data\":\"%s\", \"title\":\"%s\", \"position\":\"%s\", \"caption\":\"%s\", \"uploader\":\"%s\", \"likes\":\"%s\"}",
                type.toString(), message, title, position, caption, uploader, likes);
    }

    /**
     * Returns comma-joined objects with no surrounding brackets; two items give {...},{...}, and a
     * null or empty list gives an empty string.
     */
    public static String createInitAlbumJsonMessage(MessageType type, ArrayList<PhotoGalleryItem> message)
    {
        StringBuilder builder = new StringBuilder();
        String s = "";
        if(message != null) {
            for (int i = 0; i < message.size(); i++) {
                if (i > 0){
                    builder.append(",");
                }
                // Each photo path is converted to a full-screen-width image URL before it is
                // inserted.
                builder.append(String.format("{\"type\":\"%s\", \"data\":\"%s\"}", type.toString(), SkyzImage.ImageTransformation(message.get(i).PhotoPath(), HeightCenter.RESIZE_WIDTH_FULLSCREEN, -1)));
            }
            s = builder.toString();
        }
        return s;
    }

    /**
     * Looks up the MediaStore image id for an absolute file path and returns its micro thumbnail.
     * It returns null when the path is not indexed. The cursor is closed on both branches before
     * any thumbnail work.
     */
    public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception {
        Bitmap bitmap = null;
        Cursor ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
                new String[] { path }, null);
        if (ca != null && ca.moveToFirst()) {
            // The id column was the only one requested, so its index is found by name; the id is
            // read as an int.
            int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
            ca.close();
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        } else if (ca != null) {
            ca.close();
        }
        return bitmap;
    }

    public static void LocalyticsSetUserInfo(Context context) {
    }

    /**
     * True only for text that Integer.parseInt accepts: an optional sign and digits within int
     * range. For example 2147483648, " 1" and null all give false.
     */
    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        try {
            Integer.parseInt(s);

            // s is a valid integer

            isValidInteger = true;
        } catch (NumberFormatException | NullPointerException ex) {
            // s is not an integer
        }

        return isValidInteger;
    }

    public static void addErrorLog(Context context) {
    }
}
