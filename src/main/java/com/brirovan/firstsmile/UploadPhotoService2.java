/*
 * Uploads a member's queued photos and videos one item at a time and registers each with the app's
 * server. It runs as a foreground service, so the queue keeps moving while the app is in the
 * background. initDB_StartUpload rereads the queue and takes its first row into UploadingITEM. An
 * imported video that still needs it goes through compressVideo first. startUpload prepares the
 * file and pushes it to S3, and UploadListener chains the thumbnail upload and then savePicture
 * and successSave. successUpload or failUpload records the outcome and calls initDB_StartUpload
 * again. Per-item fields such as newFileName, thumbName, imgWidth, imgHeight and photo_KB are
 * shared along that path, so only one item may be in flight. theEND posts the batch summary and
 * stops the service.
 */
package com.brirovan.firstsmile;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.Badge;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.s3_lib.Util;
import com.brirovan.vidcompress.CompressManager;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseValueOf")
public class UploadPhotoService2 extends Service {

    /**
     * Start id of the latest onStartCommand. It is the id of the foreground progress notification,
     * and theEND passes it to stopSelf.
     */
    private int StartID;
    /**
     * Fixed id for the batch summary notification. onStartCommand cancels it, so a new run first
     * clears the previous run's summary.
     */
    private int notification_id = 2014121899;

    /**
     * Channel id created on Android O and above in onStartCommand; updateNotification builds the
     * progress notification on it.
     */
    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.brirovan.firstsmile.uploadservice";
    /**
     * Set by resizePhoto to "resize_" plus the current millis plus ".jpg", and opened under
     * TEMP_DIRECTORY in internal storage.
     */
    String TEMP_PHOTO_FILE_NAME = "";
    String TEMP_DIRECTORY = "/FirstSmile/";

    NotificationCompat.Builder notificationBuilder;
    NotificationManagerCompat notificationManager;
    NotificationManager platformNotificationManager;
    DatabaseHandler dbHelper;

    DatabaseHandler.ImportVideoDB importDB;

    /**
     * Set by the stop broadcast. Once true, the loop steps, failure and success handlers,
     * savePicture, successSave and monitorFileSize all do nothing, so the queue stops advancing.
     */
    boolean wantStop;
    /**
     * count_AllQueue is the queue length at the latest reread and shrinks as items finish.
     * TotalinQueue keeps the first length read in this service instance (-1 means not yet read),
     * so the broadcast total stays fixed.
     */
    int count_AllQueue, TotalinQueue = -1;
    /**
     * Position of the current item, shown as "now" in progress broadcasts. It is raised once per
     * item, in initDB_StartUpload before compression or in startUpload when needToAddProcess is
     * set.
     */
    int count_Process = 0;

    /**
     * "Public" selects the public queue and per-item summaries. Any other value selects the
     * private queue and the batch summary in theEND.
     */
    String Section;
    TransferUtility transferUtility;
    /**
     * Resized copy written by resizePhoto for the current image; clearTempFile deletes it when the
     * item ends either way.
     */
    File mResizeTemp;
    String MemID;
    /**
     * batch_date of the latest item taken from the queue. theEND counts successes for this batch
     * and passes it to the redirect screen.
     */
    String BatchIDFromDB;
    /**
     * Size of the uploaded file in whole KB by integer division, e.g. 2,500,000 bytes gives 2441.
     * It is sent to the server and stored with the queue row.
     */
    String photo_KB;
    /**
     * Guards theEND, so the summary, the done broadcast and stopSelf run at most once per
     * instance, even when both the stop receiver and an empty queue reach it.
     */
    boolean processFinished = false;
    Tracker tracker;
    /**
     * Server result of the last successful save, used as the target of the public "Upload
     * Completed" notification.
     */
    String PhotoIDForPublic;
    /**
     * Image or thumbnail dimensions as strings. startUpload resets them to "0" for each item and
     * fills them from a bounds-only decode before savePicture sends them.
     */
    String imgWidth = "0",imgHeight = "0";
    /**
     * S3 keys of the current item's media file and, for videos, of its thumbnail. They are built
     * in startUpload and read later by UploadListener, awsS3ChangePermission and savePicture.
     */
    String newFileName = "";
    String thumbName = "";
    /**
     * First row of the upload queue. The JSON keys it holds (id, upload_type, photo_path, bb_id,
     * SECTION and others) drive every later step for this item.
     */
    JSONObject UploadingITEM;
    DatabaseHandler.QueueDB queueDB;
    /**
     * DATE_FORMAT_DB and DATE_TIMEZONE together build a fallback date for videos that have none;
     * DATE_DEBUG_MODE stamps debug log lines.
     */
    public static final DateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final DateFormat DATE_TIMEZONE = new SimpleDateFormat("Z");
    public static final DateFormat DATE_DEBUG_MODE = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * In-memory debug lines, written out by appendLogsToFile at the end of theEND when the
     * debug-mode setting is "1".
     */
    ArrayList<String> DEBUG_LOGS = new ArrayList<String>();
    private checkFileExistInS3 myFileChecker = new checkFileExistInS3();
    private CompressManager compressManager;
    private long convertedSize;
    private long totalVidSize;
    private boolean isImportVideo = false;
    /**
     * False while a compression runs. It stops monitorFileSize from polling once set, and tells
     * the stop receiver whether the file in currentFile is only partly written.
     */
    private boolean compressDone = false;
    private boolean readyToUploadVideo = false;
    /**
     * Rows of the import-video table for this member. They are matched to queue items by id and
     * reread after each compression, so the loop sees the stored compressed path.
     */
    private JSONArray importVideoQueue;
    /**
     * Taken once per start; every debug line carries this moment rather than the time of its own
     * event.
     */
    private Calendar timeNow;
    private int pivot;

    /**
     * True while the current upload follows a compression. Upload progress is then mapped to 50 to
     * 100, because monitorFileSize reported 0 to 50 for the compression.
     */
    private boolean currentIsImportVideo = false;
    /**
     * Whether startUpload should raise count_Process. It is false when initDB_StartUpload already
     * counted the item before compressing it.
     */
    private boolean needToAddProcess = false;
    /**
     * video_path of the last video sent to compression. When the compressed result comes back
     * through the loop for the same path, the item is not counted twice.
     */
    private String previousCompressedFilePath;
    /**
     * Output path of the running compression, deleted by the stop receiver if compressDone is
     * still false.
     */
    private String currentFile;

    /**
     * Read from the session at each start. When true, errors are also sent with full stack traces
     * through APICaller.DebugLog_Add.
     */
    private boolean debugModeEnabled = false;

    public UploadPhotoService2() {
        this.convertedSize = 0;
        this.previousCompressedFilePath = "";
        this.pivot = 0;
    }

    /**
     * Returns null, so clients can't bind. The service is driven through start intents and the
     * local broadcasts below.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Removes the stop receiver that onStartCommand registered, so a destroyed instance no longer
     * receives stop requests.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopUploadReceiver);
        super.onDestroy();
    }

    /**
     * Sent by theEND once the run is over, whether by finishing or by stopping.
     */
    public static String BROADCAST_UPLOAD_DONE = "com.brirovan.firstsmile.UPLOAD_DONE";
    /**
     * Carries progress, "type" (Public or Memory), "now" and "total" for each progress update.
     */
    public static String BROADCAST_UPLOAD = "com.brirovan.firstsmile.UPLOAD_CHANGE";

    /**
     * Listened for by mStopUploadReceiver; any local sender of this action cancels the whole run.
     */
    public static String BROADCAST_UPLOAD_STOP = "com.brirovan.firstsmile.UPLOAD_STOP";

    /**
     * Stops everything in flight: it ends any compression and deletes its unfinished output, sets
     * wantStop, cancels all S3 uploads and calls theEND. Setting wantStop before the cancel means
     * the CANCELED callbacks that follow reach failUpload with the flag already set, so they don't
     * restart the queue.
     */
    private BroadcastReceiver mStopUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (compressManager != null) {
                    compressManager.stopCompress();
                }
                // Only a compression that has not finished leaves a partial file. A finished one
                // has been recorded in the import table and is deleted after upload by
                // updateLocalDB.
                if (!compressDone && currentFile != null && !currentFile.isEmpty()) {
                    File cache = new File(currentFile);
                    if (cache != null && cache.exists()) {
                        cache.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cancel uploads
            wantStop = true;
            // Both branches end the run; a transferUtility exists only after onStartCommand got
            // past the Section check.
            if (transferUtility != null) {
                transferUtility.cancelAllWithType(TransferType.UPLOAD);
                theEND();
            } else {
                theEND();
            }

        }
    };


    /**
     * Broadcasts progress to local listeners. The type is "Public" when the item's SECTION equals
     * General.PhotoPublic and "Memory" otherwise. If UploadingITEM is missing or has no SECTION,
     * the exception is logged and "Memory" is sent.
     */
    public void sendBroadcast_Upload(int progress) {
        String pType = "Memory";
        try {
            queueDB.getClass();
            int SelectionType = UploadingITEM.getInt("SECTION");
            if (SelectionType == General.PhotoPublic) pType = "Public";
        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "1. Upload Task:" + "Exception:" + exceptionStacktraceToString(ex), null);
        }
        Intent sendBroadCast = new Intent(BROADCAST_UPLOAD);
        sendBroadCast.putExtra("progress", progress);
        sendBroadCast.putExtra("type", pType);
        sendBroadCast.putExtra("now", count_Process);
        sendBroadCast.putExtra("total", TotalinQueue);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendBroadCast);
    }

    /**
     * Sets up one run. It reads the Section extra, sets the progress flags, registers the stop
     * receiver and creates the database, analytics and S3 helpers. It creates the notification
     * channel, loads the import queue, starts the loop and then makes the service foreground. A
     * missing Section ends the run at once, and any exception during setup also goes to theEND.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // The session value must be the string "1"; any other value leaves debug reporting
            // off.
            debugModeEnabled = SessionCenter.isDebugModeEnabled(this).equalsIgnoreCase("1");

            timeNow = Calendar.getInstance();
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "initialize variables");
            // A null Section extra ends the run before any helper is created, so theEND runs with
            // dbHelper still unset.
            if (intent.getExtras().getString("Section") == null) {
                theEND();
            } else {

                Section = intent.getExtras().getString("Section");
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Section=" + Section);

                // Only "Public" shows the public progress; every other value is treated as the
                // private section and also asks for the app review prompt.
                if (Section.equals("Public")) {
                    LoadIndicator.ShowPublicUploadProgress = true;
                    LoadIndicator.ShowMemoryLaneUploadProgress = false;
                } else {
                    LoadIndicator.ShowMemoryLaneUploadProgress = true;
                    LoadIndicator.ShowPublicUploadProgress = false;

                    checkAndShowAppReview();
                }

                // Unregistering first keeps a single registration when the service receives
                // another start command while it is running.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopUploadReceiver);
                LocalBroadcastManager.getInstance(this).
                        registerReceiver(mStopUploadReceiver, new IntentFilter(BROADCAST_UPLOAD_STOP));


                // Clears the flags left by an earlier stop in this instance, so the new run can
                // advance.
                wantStop = false;
                StartID = startId;
                dbHelper = new DatabaseHandler(this.getApplicationContext());
                tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
                this.queueDB = dbHelper.new QueueDB();
                this.importDB = dbHelper.new ImportVideoDB();
                processFinished = false;
                transferUtility = Util.getTransferUtility(this);

                notificationManager = NotificationManagerCompat.from(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    platformNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    CharSequence name = "Photo Upload Notifications";
                    String description = "FirstSmile Notification";
                    // IMPORTANCE_MIN keeps the channel's notifications quiet and low in the shade.
                    int importance = NotificationManager.IMPORTANCE_MIN;
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, name, importance);
                    mChannel.setDescription(description);
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                    platformNotificationManager.createNotificationChannel(mChannel);
                }

                // Removes the summary a previous run posted under the fixed notification_id.
                notificationManager.cancel(notification_id);

                //Get all import queue
                importVideoQueue = dbHelper.getAllQueueForVideoUpload_Private(SessionCenter.getMemID(getApplicationContext()));
                // The import queue must be loaded first, because the loop compares queue items
                // against it by id.
                initDB_StartUpload();
                // Goes foreground with the progress notification after the first item has been
                // started; later calls do nothing while notificationBuilder is set.
                updateNotification();
            }
        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "2. Upload Task:" + "Exception:" + exceptionStacktraceToString(ex), null);
            ex.printStackTrace();
            theEND();
        }

        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if it
        // is killed, so Section is available again.
        return START_REDELIVER_INTENT;

    }

    /**
     * Trims and compresses an imported video into the compress folder, reporting 0 to 50 percent
     * through monitorFileSize. On a non-empty finish path it saves the compressed and thumbnail
     * paths with COMPRESSED, reads the import queue again and resumes the loop. The loop then
     * finds a compressed path for this item.
     */
    public void compressVideo(final String vidPath,
                              final long vidStart, final long vidEnd, double vidSize) throws JSONException {
        compressManager = new CompressManager(vidPath);
        compressManager.setTrim(vidStart, vidEnd);

        // Index of the import row whose video_path matches vidPath, ignoring case. If none
        // matches, row 0 is used.
        int pivot = 0;

        for (int i = 0; i < importVideoQueue.length(); i++) {
            JSONObject jsonObject = importVideoQueue.getJSONObject(i);
            importDB.getClass();
            if (jsonObject.getString("video_path")
                    .equalsIgnoreCase(vidPath)) {
                pivot = i;
                break;
            }
        }

        // Output goes to FirstSmile/compress on external storage, named VIDEO_ plus a
        // yyyyMMdd_HHmmss stamp in US locale. The "/compress/" folder name is what updateLocalDB
        // later checks before deleting files.
        File cache = new File(Environment.getExternalStorageDirectory()
                + File.separator + "FirstSmile/compress/", "VIDEO_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date()) + ".mp4");
        JSONObject jsonObject = importVideoQueue
                .getJSONObject(pivot);
        importDB.getClass();
        // The path is stored only in the in-memory row here; onFinish reads it back and writes it
        // to the database.
        jsonObject.put("video_compressed_path",
                cache.getPath());

        final int finalI = pivot;

        // Reset before monitorFileSize is called, otherwise the poller would see a finished flag
        // and never schedule itself.
        compressDone = false;
        // Polls the output size every 1000 ms, scaled against the estimated size in KB.
        monitorFileSize(cache.getPath(), 1000, vidSize);
        currentFile = cache.getPath();
        compressManager.compressVideo(cache, new CompressManager.CompressListener() {
            @Override
            public void onStart() {

                Bitmap thumb = null;
                File thumbnail = new File(Environment.getExternalStorageDirectory() + File.separator + "FirstSmile/compress/", "thumb" + finalI + ".jpg");
                try {
                    JSONObject jsonObject = importVideoQueue
                            .getJSONObject(finalI);
                    importDB.getClass();
                    thumb = ThumbnailUtils.createVideoThumbnail(jsonObject.getString("video_path"), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    JSONObject jsonObject2 = importVideoQueue
                            .getJSONObject(finalI);
                    importDB.getClass();
                    jsonObject2.put("video_thumbnail", thumbnail.getPath());
                } catch (JSONException e) {
                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                    if (debugModeEnabled)
                        APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "3. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                    e.printStackTrace();
                }
                if (thumb == null) return;
                FileOutputStream fo;
                try {
                    fo = new FileOutputStream(thumbnail);
                    thumb.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                    fo.flush();
                    fo.close();
                } catch (FileNotFoundException e) {
                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                    if (debugModeEnabled)
                        APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "4. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                    e.printStackTrace();
                } catch (IOException e) {
                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                    if (debugModeEnabled)
                        APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "5. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onUpdate() {

            }

            @Override
            public void onFinish(String finishPath) {
                // A non-empty finish path records the result and resumes the queue; an empty one
                // fails the item.
                if (!finishPath.equals("")) {
                    // Stores COMPRESSED with both file paths, then rereads the import queue. On
                    // the next pass initDB_StartUpload finds the compressed path and uploads that
                    // file instead of compressing again.
                    try { // update URI with new trimmed file path
                        dbHelper.updateVideoQueueStatus(
                                Integer.parseInt(importVideoQueue
                                        .getJSONObject(finalI)
                                        .getString("id")),
                                DatabaseHandler.ImportVideoDB.COMPRESSED,
                                importVideoQueue.getJSONObject(
                                        finalI).getString(
                                        "video_compressed_path"),
                                importVideoQueue.getJSONObject(
                                        finalI).getString(
                                        "video_thumbnail"));
                        importVideoQueue = dbHelper
                                .getAllQueueForVideoUpload_Private(SessionCenter
                                        .getMemID(getApplicationContext()));
                        // Set before the loop resumes so the size poller stops rescheduling; its
                        // last tick can still report one final progress value.
                        compressDone = true;
                        initDB_StartUpload();
                    } catch (JSONException e) {
                        DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                        if (debugModeEnabled)
                            APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "6. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                        e.printStackTrace();
                    }
                } else {
                    // An empty finish path means no output. The queue is reread and the item is
                    // failed, which moves the loop on to the next item.
                    compressDone = true;
                    importVideoQueue = dbHelper
                            .getAllQueueForVideoUpload_Private(SessionCenter
                                    .getMemID(getApplicationContext()));
                    failUpload();
                }
            }
        });
    }


    /**
     * Looks up the file path in the MediaStore DATA column for a content URI and returns the first
     * row's value. The cursor is closed in the finally block on both the return and the exception
     * path.
     */
    public static String getPath(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null,
                null, null);
        try {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }


    /**
     * Builds the progress notification once and calls startForeground with StartID. Later calls
     * see a non-null builder and do nothing. Tapping the notification opens the upload queue
     * screen.
     */
    public void updateNotification() {
        if (notificationBuilder == null) {
            notificationManager = NotificationManagerCompat.from(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this);
            }

            // Android 5.0 and above uses ic_launcher1 as the small icon; older versions use
            // ic_launcher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 or above
                notificationBuilder.setContentTitle(getResources().getString(R.string.Uploading))
                        .setContentText(getResources().getString(R.string.Upload_msg))
                        .setSmallIcon(R.drawable.ic_launcher1);
            } else {
                notificationBuilder.setContentTitle(getResources().getString(R.string.Uploading))
                        .setContentText(getResources().getString(R.string.Upload_msg))
                        .setSmallIcon(R.drawable.ic_launcher);
            }

            Intent notificationIntent = new Intent(getApplicationContext(), UploadQueueActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing upload queue screen to the front
            // instead of stacking a second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pintent = PendingIntent.getActivity(
                    getApplicationContext(), 0, notificationIntent, 0);
            notificationBuilder.setContentIntent(pintent);

            // StartID is also the id that onProgressChanged notifies with, so progress updates
            // replace this notification, and theEND cancels it by the same id.
            startForeground(StartID, notificationBuilder.build());

        }
    }

    /**
     * Ends the run once, guarded by processFinished. For the private section, null or empty
     * Section included, it reports successes and leftovers for the batch. Both paths send the done
     * broadcast, cancel uploads and stop the service. It also posts notifications and reports the
     * batch count through savePrivateToDB. The public section gets no summary here because
     * successUpload posts one per item. Even when an exception occurs, the service is still
     * stopped and marked finished, and the debug log is always appended.
     */
    public void theEND() {
        DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "theEND()");
        try {
            if (!processFinished) {

                // A zero-progress broadcast resets listeners' bars, but only when an item was
                // taken; otherwise the broadcast would log an exception.
                if (UploadingITEM != null) {
                    sendBroadcast_Upload(0);
                }

                // A missing Section is handled exactly like the private section below.
                if (Section == null || Section.length() < 1) {
                    int remain_Private = dbHelper.getRemainingQueueInPrivate(SessionCenter.getMemID(getApplicationContext())).length();
                    int successUpoadCount = dbHelper.getSucessPrivateShareCount(SessionCenter.getMemID(getApplicationContext()), BatchIDFromDB).length();

                    Intent gotoIntent = new Intent(
                            getApplicationContext(),
                            MsgRedirectActivity.class);

                    String title;
                    String Message;
                    int notificationID = 0;

                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "success count:" + successUpoadCount + "," + "faild count:" + remain_Private);
                    Log.d("Test", "success count:" + successUpoadCount + "  faild count:" + remain_Private);
                    // With successes, the batch count goes to the server and "Upload Completed" is
                    // posted under notification_id, opening the batch through ActionID 16.
                    if (successUpoadCount > 0) {
                        savePrivateToDB();
                        title = "Upload Completed";
                        Message = getResources().getString(R.string.UploadSuccessMessage);
                        // The #Numbers# placeholder in the string resource receives the count,
                        // e.g. 3 successes give the message with 3 in it.
                        Message = Message.replace("#Numbers#",
                                String.valueOf(successUpoadCount));
                        gotoIntent
                                .putExtra("ActionID", "16");
                        gotoIntent
                                .putExtra("ActionParam", BatchIDFromDB);

                        notificationManager = NotificationManagerCompat.from(this);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 or above

                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext()).setSmallIcon(R.drawable.ic_launcher1)
                                    .setContentTitle(title)
                                    .setContentText(Message)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender());
                        } else {
                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(title)
                                    .setContentText(Message)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender());
                        }

                        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent
                        // with the same request code, so the tap opens this batch.
                        PendingIntent pintent = PendingIntent.getActivity(this, notification_id, gotoIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        notificationBuilder.setContentIntent(pintent);

                        // On Android O and above the platform manager created in onStartCommand
                        // posts the notification; older versions use the compat manager.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            platformNotificationManager.notify(notification_id, notificationBuilder.build());
                        } else {
                            notificationManager.notify(notification_id, notificationBuilder.build());
                        }

                        notificationID = 1;

                    }

                    // If "completed" was posted under notification_id, the "interrupted" notice
                    // takes the separate id 2014121999, so both stay visible. Otherwise it reuses
                    // notification_id. For example, 3 done and 2 left gives two notifications,
                    // while 0 done and 2 left gives one.
                    if (notificationID == 1) {
                        notificationID = 2014121999;
                    } else {
                        notificationID = notification_id;
                    }

                    // Leftover rows produce "Upload Interrupted", which opens the private section
                    // through ActionID -99 and sets the DBGenTblFailUploadMemoryLaneView setting
                    // to "1".
                    if (remain_Private > 0) {
                        title = "Upload Interrupted";
                        Message = getResources().getString(R.string.UploadFailMessage);
                        Message = Message.replace("#Numbers#", String
                                .valueOf(remain_Private));
                        gotoIntent
                                .putExtra("ActionID", "-99");
                        gotoIntent
                                .putExtra("ActionParam", "Memory");

                        notificationManager = NotificationManagerCompat.from(this);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 or above

                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext()).setSmallIcon(R.drawable.ic_launcher1)
                                    .setContentTitle(title)
                                    .setContentText(Message)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender());
                        } else {
                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(title)
                                    .setContentText(Message)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender());
                        }

                        PendingIntent pintent = PendingIntent
                                .getActivity(
                                        getApplicationContext(),
                                        notificationID,
                                        gotoIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(pintent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            platformNotificationManager.notify(notificationID, notificationBuilder.build());
                        } else {
                            notificationManager.notify(notificationID, notificationBuilder.build());
                        }

                        DatabaseHandler db = new DatabaseHandler(this.getApplicationContext());
                        db.updateGenSetings(General.DBGenTblFailUploadMemoryLaneView, "1", "");
                    }
                    LoadIndicator.ShowMemoryLaneUploadProgress = false;
                } else if (!Section.equals("Public")) {
                    int remain_Private = dbHelper.getRemainingQueueInPrivate(SessionCenter.getMemID(getApplicationContext())).length();
                    int successUpoadCount = dbHelper.getSucessPrivateShareCount(SessionCenter.getMemID(getApplicationContext()), BatchIDFromDB).length();

                    Intent gotoIntent = new Intent(
                            getApplicationContext(),
                            MsgRedirectActivity.class);

                    String title;
                    String Message;
                    int notificationID = 0;

                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "success count:" + successUpoadCount + "," + "faild count:" + remain_Private);
                    Log.d("Test", "success count:" + successUpoadCount + "  faild count:" + remain_Private);

                    if (successUpoadCount > 0) {
                        savePrivateToDB();
                        title = "Upload Completed";
                        Message = getResources().getString(R.string.UploadSuccessMessage);
                        Message = Message.replace("#Numbers#", String.valueOf(successUpoadCount));

                        gotoIntent.putExtra("ActionID", "16");
                        gotoIntent.putExtra("ActionParam",
                                BatchIDFromDB);

                        notificationManager = NotificationManagerCompat.from(this);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 or above

                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext()).setSmallIcon(R.drawable.ic_launcher1)
                                    .setContentTitle(title)
                                    .setContentText(Message)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender());
                        } else {
                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(title)
                                    .setContentText(Message)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender());
                        }

                        PendingIntent pintent = PendingIntent
                                .getActivity(this, notification_id,
                                        gotoIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(pintent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            platformNotificationManager.notify(notification_id, notificationBuilder.build());
                        } else {
                            notificationManager.notify(notification_id, notificationBuilder.build());
                        }
                        notificationID = 1;

                    }

                    if (notificationID == 1) {
                        notificationID = 2014121999;
                    } else {
                        notificationID = notification_id;
                    }

                    if (remain_Private > 0) {
                        title = "Upload Interrupted";
                        Message = getResources().getString(
                                R.string.UploadFailMessage);
                        Message = Message.replace("#Numbers#", String
                                .valueOf(remain_Private));
                        gotoIntent
                                .putExtra("ActionID", "-99");
                        gotoIntent
                                .putExtra("ActionParam", "Memory");

                        notificationManager = NotificationManagerCompat.from(this);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 or above

                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext()).setSmallIcon(R.drawable.ic_launcher1)
                                    .setContentTitle(title)
                                    .setContentText(Message)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender());
                        } else {
                            notificationBuilder = new NotificationCompat.Builder(
                                    getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(title)
                                    .setContentText(Message)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender());
                        }

                        PendingIntent pintent = PendingIntent
                                .getActivity(
                                        getApplicationContext(),
                                        notificationID,
                                        gotoIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(pintent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            platformNotificationManager.notify(notificationID, notificationBuilder.build());
                        } else {
                            notificationManager.notify(notificationID, notificationBuilder.build());
                        }


                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        db.updateGenSetings(General.DBGenTblFailUploadMemoryLaneView, "1", "");
                    }
                    LoadIndicator.ShowMemoryLaneUploadProgress = false;
                }

                // Tells listeners the run is over, whether it finished or was stopped.
                Intent sendBroadCast = new Intent(BROADCAST_UPLOAD_DONE);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendBroadCast);

                if (transferUtility != null) {
                    transferUtility.cancelAllWithType(TransferType.UPLOAD);
                }
                // stopSelf with a start id stops the service only if no newer start command has
                // arrived since.
                stopSelf(StartID);
                stopForeground(true);

                if (notificationManager == null) {
                    notificationManager = NotificationManagerCompat.from(this);
                }

                // Removes the progress notification posted under StartID by updateNotification and
                // onProgressChanged.
                notificationManager.cancel(StartID);
                processFinished = true;

            }
        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "theEnd() Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "7. Upload Task:" + "theEnd() Exception:" + exceptionStacktraceToString(ex), null);
            ex.printStackTrace();
            // Even after an exception, the service is stopped and marked finished, so no later
            // callback repeats the summary.
            stopSelf(StartID);
            stopForeground(true);

            try {
                if (notificationManager == null) {
                    notificationManager = NotificationManagerCompat.from(this);
                }
                notificationManager.cancel(StartID);
            } catch (Exception nex) {
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "theEnd() Exception:" + nex.toString());
                if (debugModeEnabled)
                    APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "8. Upload Task:" + "theEnd() Exception:" + exceptionStacktraceToString(nex), null);
            }

            processFinished = true;
        }
        // Runs on every path, so the debug log is written even when theEND was skipped because
        // processFinished was already set.
        appendLogsToFile();

    }


    /**
     * Deletes the file at the path part of the string parsed as a URI, so both plain paths and
     * file: URIs work. An empty string is skipped.
     */
    private void deleteTempFile(final String path_imp) {
        if (!path_imp.isEmpty()) {
            Uri uFile = Uri.parse(path_imp);
            File file = new File(uFile.getPath());
            file.delete();
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries.
     */
    private void deleteCacheFolder(File f) {
        if (f.isDirectory())
            for (File c : f.listFiles())
                deleteCacheFolder(c);
        f.delete();
    }

    /**
     * One step of the loop. It rereads the section's queue and takes its first row, ending the run
     * when the queue is empty. An imported video matched by id that has no compressed file yet is
     * counted, marked COMPRESSING and compressed, and the loop resumes from compressVideo's
     * onFinish. Every other item goes straight to startUpload. Any error fails the item, or ends
     * the run if even the first row can't be read.
     */
    private void initDB_StartUpload() {
        DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Get Media From Asset");
        if (!wantStop) {
            MemID = SessionCenter.getMemID(this.getApplicationContext());
            JSONArray uploadList;
            if (Section.equals("Public")) {
                uploadList = this.dbHelper.getAllQueueForUpload_Public(MemID);
            } else {
                uploadList = this.dbHelper.getAllQueueForUpload_Private(MemID);
            }

            count_AllQueue = uploadList.length();
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "upload list length=" + count_AllQueue);
            // Captured only on the first pass of this instance, so "total" stays at the starting
            // queue length.
            if (TotalinQueue == -1) TotalinQueue = count_AllQueue;
            int photo_id;
            if (count_AllQueue > 0) {
                try {
                    UploadingITEM = uploadList.getJSONObject(0);
                    queueDB.getClass();
                    BatchIDFromDB = UploadingITEM.getString("batch_date");

                    // With an empty import queue, no item can be an imported video, so the item is
                    // uploaded as is and counted in startUpload.
                    if (importVideoQueue.length() >= 1) {
                        int i = 0;
                        try {
                            for (; i < importVideoQueue.length(); i++) {
                                queueDB.getClass();
                                photo_id = UploadingITEM.getInt("id");
                                if (photo_id == Integer
                                        .parseInt(importVideoQueue
                                                .getJSONObject(
                                                        i)
                                                .getString("id"))) {
                                    // A non-empty compressed path means compression already
                                    // finished for this item, so the compressed file and its
                                    // thumbnail replace photo_path and photo_thumb.
                                    if (importVideoQueue.getJSONObject(i)
                                            .getString("video_compressed_path") != null
                                            && importVideoQueue.getJSONObject(i)
                                            .getString(
                                                    "video_compressed_path")
                                            .length() >= 1) {
                                        // already compressed: upload the compressed file
                                        UploadingITEM.put("photo_path",
                                                importVideoQueue
                                                        .getJSONObject(i)
                                                        .getString(
                                                                "video_compressed_path"));
                                        UploadingITEM.put("photo_thumb",
                                                importVideoQueue
                                                        .getJSONObject(i)
                                                        .getString("video_thumbnail"));

                                        String videoStatus = importVideoQueue.getJSONObject(i).getString("video_status");

                                        // An entry with NO_NEED_COMPRESSED is handled like a normal
                                        // item: progress over the full 0 to 100 and counted in
                                        // startUpload.
                                        if (videoStatus.equals(String.valueOf(DatabaseHandler.ImportVideoDB.NO_NEED_COMPRESSED))) {
                                            // NO_NEED_COMPRESSED videos skipped compression, so
                                            // they use the full 0 to 100 progress and are counted
                                            // now.
                                            currentIsImportVideo = false;
                                            needToAddProcess = true;
                                        } else {
                                            currentIsImportVideo = true;
                                            // Trace: for item id 7 the first pass counts it
                                            // (count_Process 0 to 1), stores its video_path here
                                            // and compresses. After compression the loop sees the
                                            // same path, so needToAddProcess is false and
                                            // count_Process stays 1.
                                            if (previousCompressedFilePath.equalsIgnoreCase(importVideoQueue
                                                    .getJSONObject(i).getString("video_path"))) {
                                                needToAddProcess = false;
                                            } else {
                                                needToAddProcess = true;
                                            }
                                        }
                                        startUpload();
                                        return;
                                    }

                                    // Counted here because the upload that follows compression
                                    // will not count it again.
                                    count_Process++;
                                    needToAddProcess = false;
                                    // COMPRESSING is written while compressing; COMPRESSED
                                    // replaces it when compression finishes.
                                    dbHelper.updateVideoQueueStatus2(UploadingITEM.getInt("id"), DatabaseHandler.ImportVideoDB.COMPRESSING);
                                    // The upload for this item starts only from the compression
                                    // callback, so this step returns without calling startUpload.
                                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "compressing video");
                                    compressVideo(
                                            importVideoQueue
                                                    .getJSONObject(
                                                            i)
                                                    .getString(
                                                            "video_path"),
                                            importVideoQueue
                                                    .getJSONObject(
                                                            i)
                                                    .getLong(
                                                            "video_trim_start"),
                                            importVideoQueue
                                                    .getJSONObject(
                                                            i)
                                                    .getLong(
                                                            "video_trim_end"),
                                            importVideoQueue.getJSONObject(i).getDouble("video_estimated_size_in_kb"));
                                    // Progress for the upload that follows is mapped into the
                                    // upper half.
                                    currentIsImportVideo = true;

                                    // Recorded so the pass after compression recognises this video
                                    // and doesn't count it again.
                                    previousCompressedFilePath = importVideoQueue.getJSONObject(i).getString("video_path");
                                    return;
                                }
                            }

                            // not an imported video: upload as is
                            currentIsImportVideo = false;
                            // No import row has this id, so it is a plain upload and gets counted
                            // in startUpload.
                            needToAddProcess = true;
                            startUpload();
                        } catch (Exception e) {
                            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                            if (debugModeEnabled)
                                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "9. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                            e.printStackTrace();
                            // Any failure while matching or compressing fails the item, and
                            // failUpload moves the loop on.
                            failUpload();
                        }

                    } else {
                        needToAddProcess = true;
                        startUpload();
                    }

                } catch (Exception ex) {
                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + ex.toString());
                    if (debugModeEnabled)
                        APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "10. Upload Task:" + "Exception:" + exceptionStacktraceToString(ex), null);
                    // If the first row itself can't be read, the run ends instead of retrying.
                    theEND();
                }
            } else {
                theEND();
            }
        }
    }

    /**
     * Prepares and pushes the current item to S3. It resolves the local file, downloading Google
     * images to a cache if needed. It builds the S3 key, resizes optimised photos and reads image
     * or thumbnail dimensions. Then it starts the upload with an UploadListener that carries on
     * from there. Any exception fails the item.
     */
    private void startUpload() {
        try {
            if (!wantStop) {
                // needToAddProcess decides whether this call or initDB_StartUpload counted the
                // item, so each item raises count_Process once.
                if (needToAddProcess) count_Process++;

                queueDB.getClass();
                int photo_id = UploadingITEM.getInt("id");
                queueDB.getClass();
                int photo_isOriginal = UploadingITEM.getInt("is_original");
                queueDB.getClass();
                String photo_type = UploadingITEM.getString("upload_type");
                queueDB.getClass();
                String photo_BBID = UploadingITEM.getString("bb_id");

                File asset;
                File thumbFile = null;

                // Cleared per item so values from the previous item are never sent with this one.
                newFileName = "";
                thumbName = "";
                imgWidth = "0";
                imgHeight = "0";

                if (photo_type.equals(General.PhotoTypeGoogleImage)) {
                    // Google images get a key under <bb_id>/photo/ named by the current millis.
                    newFileName = photo_BBID + "/photo/" + new Date().getTime() + ".jpg";
                    String photoResize = "?imgmax=0";

                    // The imgmax query asks for full size ("0") or, for optimised uploads,
                    // General.PhotoPublicSize.
                    if (photo_isOriginal == General.PhotoUploadOptimize) {
                        photoResize =  "?imgmax=" + General.PhotoPublicSize;
                    }

                    // A cached download of this image is looked up under tempstorage by the file
                    // name without extension, which is the same name GetImageUrlWithAuthority
                    // saves under.
                    File tempFile = new File(Environment.getExternalStorageDirectory()+"/tempstorage/"+ GetFileImageName(UploadingITEM.getString("photo_path")) +".jpg");


                    if (tempFile.exists())
                    {
                        Log.d("test", "file exist" + tempFile.getAbsolutePath());
                        asset = tempFile;
                    }
                    else
                    {
                        final Uri uFile = Uri.parse(UploadingITEM.getString("photo_path") + photoResize);
                        // Downloads the image into the cache and uses that path. A null result (no
                        // authority or a failed download) makes Uri.parse throw, and the catch
                        // below fails the item.
                        Uri ufile = Uri.parse(GetImageUrlWithAuthority(getApplicationContext(), uFile));
                        Log.d("test", "file not exist" + ufile.getPath());
                        asset = new File(ufile.getPath());
                    }

                    // Integer division in KB; a missing file has length 0 and gives "0".
                    photo_KB = String.valueOf(asset.length() / 1024);
                }
                else
                {
                    final Uri uFile = Uri.parse(UploadingITEM.getString("photo_path"));
                    asset = new File(uFile.getPath());
                    photo_KB = String.valueOf(asset.length() / 1024);
                }

                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Start Upload");
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "photo_type=" + photo_type + "," + "photo_KB=" + photo_KB);

                // Plain photos get a <bb_id>/photo/<millis>.jpg key and are resized when the item
                // asks for the optimised upload.
                if (photo_type.equals(General.PhotoTypeImage)) {
                    newFileName = photo_BBID + "/photo/" + new Date().getTime() + ".jpg";

                    // resizePhoto returns its input file when no resize is needed or when resizing
                    // fails, so asset is always a file to upload.
                    if (photo_isOriginal == General.PhotoUploadOptimize)
                        asset = resizePhoto(asset);

                    try {
                        DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "photo_KB after resize = " + String.valueOf(asset.length() / 1024));
                    } catch (Exception e) {
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 3;
                    options.inJustDecodeBounds = true;
                    // Decodes only the header, so no pixels are loaded, and the dimensions come
                    // from the file actually uploaded (the resized copy when optimised).
                    BitmapFactory.decodeFile(asset.getAbsolutePath(), options); // read image bounds only
                    imgHeight = Integer.toString(options.outHeight);
                    imgWidth = Integer.toString(options.outWidth);

                } else if (photo_type.equals(General.PhotoTypeVideo)) {
                    // Videos get two keys: <bb_id>/video/<millis>.mp4 for the clip and
                    // <bb_id>/photo/<millis>.jpg for its thumbnail.
                    newFileName = photo_BBID + "/video/"
                            + new Date().getTime() + ".mp4";
                    thumbName = photo_BBID + "/photo/"
                            + new Date().getTime() + ".jpg";

                    queueDB.getClass();
                    final Uri tFile = Uri.parse(UploadingITEM
                            .getString("photo_thumb"));
                    thumbFile = new File(tFile.getPath());
                    // If the queued thumbnail file is missing, a full-screen frame of the video is
                    // written there at JPEG quality 100 before the upload.
                    if (!thumbFile.exists()) {
                        Bitmap thumb = null;
                        try {
                            queueDB.getClass();
                            thumb = ThumbnailUtils.createVideoThumbnail(UploadingITEM.getString("photo_path"), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        } catch (JSONException e) {
                            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                            if (debugModeEnabled)
                                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "11. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                            e.printStackTrace();
                        }
                        FileOutputStream out;
                        try {
                            out = new FileOutputStream(thumbFile);
                            thumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                            if (debugModeEnabled)
                                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "12. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                            e.printStackTrace();
                        } catch (IOException e) {
                            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                            if (debugModeEnabled)
                                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "13. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                            e.printStackTrace();
                        }
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // The dimensions sent for a video are those of its thumbnail image.
                    BitmapFactory.decodeFile(tFile.getPath(), options); // read image bounds only
                    imgHeight = Integer.toString(options.outHeight);
                    imgWidth = Integer.toString(options.outWidth);
                } else if (photo_type.equals(General.PhotoTypeGoogleImage)) {
                    // Google images read their dimensions from the cached download.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 3;
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(asset.getAbsolutePath(), options); // read image bounds only
                    imgHeight = Integer.toString(options.outHeight);
                    imgWidth = Integer.toString(options.outWidth);
                }

                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Start Push To Amazon S3:");
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + asset);

                // Starts the asynchronous upload of the media file; UploadListener receives its
                // progress and state changes.
                TransferObserver observer = transferUtility.upload(
                        "brirovan-firstsmile", newFileName, asset);
                UploadListener uploadListener = new UploadListener();

                // Only videos set thumbFile, so only their listener uploads a thumbnail after the
                // clip completes.
                if (thumbFile != null) {
                    uploadListener.setThumbnailPath(thumbFile.getPath());
                }

                observer.setTransferListener(uploadListener);
            }
        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "14. Upload Task:" + "Exception:" + exceptionStacktraceToString(ex), null);

            failUpload();
        }
    }

    /**
     * Prints the stack trace into an in-memory buffer and returns it as a string in the platform
     * default charset.
     */
    public static String exceptionStacktraceToString(Exception e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        e.printStackTrace(ps);
        ps.close();

        return baos.toString();
    }

    /**
     * Checks whether an S3 key exists by requesting its metadata. A 404 gives false and any other
     * S3 error is rethrown. On the main thread, an existing key goes to savePicture and a missing
     * one fails the item.
     */
    private class checkFileExistInS3 extends AsyncTask<String, Integer, Boolean> {

        private String fileName = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isValidFile = true;
            try {
                fileName = params[0];

                AmazonS3Client s3Client = Util
                        .getS3Client(getApplicationContext());
                s3Client.getObjectMetadata(
                        "brirovan-firstsmile", fileName);

            } catch (AmazonS3Exception s3e) {
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "AmazonS3 Exception:" + s3e.getStatusCode());
                if (debugModeEnabled)
                    APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "15. Upload Task:" + "AmazonS3 Exception:" + s3e.getStatusCode(), null);
                if (s3e.getStatusCode() == 404) {
                    isValidFile = false;
                } else
                    throw s3e;

            }

            return isValidFile;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // An AsyncTask instance can run only once, so a fresh one is stored for the next
            // check.
            myFileChecker = new checkFileExistInS3();

            if (result) {
                savePicture(fileName);
            } else {
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "checkFileExistInS3 : onPostExecute : " + result);
                if (debugModeEnabled)
                    APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "16. Upload Task:" + "checkFileExistInS3 : onPostExecute : " + result, null);

                failUpload();

            }

        }
    }

    /**
     * Makes the uploaded video publicly readable by setting the PublicRead ACL on newFileName. The
     * network call runs on a new thread, and errors are logged by posting back to the main looper.
     */
    private void awsS3ChangePermission() {
        try {

            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        AmazonS3Client s3Client = Util
                                .getS3Client(getApplicationContext());
                        s3Client.setObjectAcl("brirovan-firstsmile", newFileName,
                                CannedAccessControlList.PublicRead);

                    } catch (final Exception e) {
                        // Errors go through the main thread so DEBUG_LOGS is appended there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + e.toString());
                                if (debugModeEnabled)
                                    APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "18. Upload Task:" + "Exception:" + exceptionStacktraceToString(e), null);
                            }
                        });
                        e.printStackTrace();
                    }

                }
            });

            t.start();

        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "19. Upload Task:" + "Exception:" + exceptionStacktraceToString(ex), null);
            Log.d("Test", ex.toString());
        }
    }

    /**
     * Receives callbacks for one S3 transfer. The clip's listener starts the thumbnail upload with
     * a second listener flagged as the thumbnail, and only that one saves the video.
     * failureReported makes sure one transfer fails its item only once, even if both onError and a
     * FAILED state arrive.
     */
    private class UploadListener implements TransferListener {
        private String thumbnailLocalPath = "";
        private Boolean isVideoThumbNail = false;
        private boolean failureReported = false;

        /**
         * The first failure calls failUpload and later ones are ignored, so one broken transfer
         * can't skip extra queue items.
         */
        private void reportFailure() {
            if (!failureReported) {
                failureReported = true;
                failUpload();
            }
        }

        private void setIsVideoThumbNail(Boolean flag) {
            isVideoThumbNail = flag;
        }

        public void setThumbnailPath(String filepathThumbNail) {
            thumbnailLocalPath = filepathThumbNail;
        }

        /**
         * Logs the error and reports the failure once through reportFailure.
         */
        @Override
        public void onError(int id, Exception e) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Result:" + "failed:" + e.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "Upload Result:failed:" + exceptionStacktraceToString(e), null);
            reportFailure();
        }

        /**
         * Maps bytes to a percent and broadcasts it. It also updates the progress notification and
         * stores UPLOADING with the percent.
         */
        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            readyToUploadVideo = true;
            // Example: 3,000,000 of 4,000,000 bytes gives 75. After a compression it becomes 75/2
            // + 50 = 87 with integer division, keeping the upload in 50 to 100.
            int percent = (int) (((float) bytesCurrent / bytesTotal) * 100.0);
            if (currentIsImportVideo) {
                percent = (percent / 2) + 50;
            }
            sendBroadcast_Upload(percent);

            notificationBuilder.setProgress(100, percent, false);
            // count_AllQueue is the queue length at the last reread, so the text shrinks as items
            // finish.
            notificationBuilder.setContentText(count_AllQueue + " item(s) to be uploaded");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                platformNotificationManager.notify(StartID, notificationBuilder.build());
            } else {
                notificationManager.notify(StartID, notificationBuilder.build());
            }

            // UPLOADING and the percentage are written on every progress callback.
            updateLocalDB(DatabaseHandler.QueueDB.UPLOADING, percent);
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            // Only COMPLETED moves the item forward. FAILED, CANCELED and UNKNOWN cancel the
            // transfer and mark the item failed; waiting and paused states are left to resume.
            if (newState == TransferState.IN_PROGRESS) {

            } else if (newState == TransferState.COMPLETED) {
                // For images and Google images the single S3 key goes to savePicture. For videos
                // the first completion starts the thumbnail upload, and the thumbnail's completion
                // sets the ACL and saves both keys as "video|thumb".
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Result:" + "Success Upload to S3");
                try {
                    queueDB.getClass();
                    String photo_type = UploadingITEM.getString("upload_type");
                    if (photo_type.equals(General.PhotoTypeImage) || photo_type.equals(General.PhotoTypeGoogleImage)) {
                        savePicture(newFileName);
                    } else if (photo_type.equals(General.PhotoTypeVideo)) {
                        // The clip's own listener only starts the thumbnail upload; the item is
                        // saved once the thumbnail completes.
                        if (!isVideoThumbNail) {
                            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Start Push To Amazon S3:");
                            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + thumbnailLocalPath);

                            TransferObserver observerThumb = transferUtility.upload("brirovan-firstsmile", thumbName, new File(
                                    thumbnailLocalPath));
                            UploadListener thumbnailUploadListener = new UploadListener();
                            thumbnailUploadListener.setIsVideoThumbNail(true);
                            observerThumb.setTransferListener(thumbnailUploadListener);
                        } else {
                            awsS3ChangePermission();
                            // savePicture splits this value on "|": part 0 is the video key and
                            // part 1 the thumbnail key, which sends it down the video path.
                            savePicture(newFileName + "|" + thumbName);
                        }

                    }

                } catch (Exception ex) {
                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "Exception:" + ex.toString());
                    if (debugModeEnabled)
                        APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "17. Upload Task:" + "Exception:" + exceptionStacktraceToString(ex), null);
                    failUpload();
                }
            } else if (newState == TransferState.FAILED || newState == TransferState.CANCELED
                    || newState == TransferState.UNKNOWN) {
                // Cancels this transfer id so it won't resume, then fails the item once.
                if (transferUtility != null) transferUtility.cancel(id);
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "TransferState:" + newState);
                reportFailure();
            }
        }

    }

    /**
     * Marks the current item failed (FAIL, 0 percent), removes the resized copy and goes on
     * with the queue. Does nothing once a stop was requested.
     */
    private void failUpload() {
        if (!wantStop) {
            // The resized copy is removed before the loop moves on, so the next item's resize
            // doesn't leave it behind.
            clearTempFile();
            updateLocalDB(DatabaseHandler.QueueDB.FAIL, 0);
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Result:" + "failed:retry");
            // The loop rereads the queue and takes whatever row now comes first.
            initDB_StartUpload();
        }
    }

    /**
     * Marks the item done with SUCCESS, which also removes the files this service wrote for an
     * imported video and its import entry. In the public section it then posts one notification
     * per item: "completed" when nothing remains, otherwise "interrupted".
     */
    private void successUpload() {
        if (!wantStop) {
            updateLocalDB(DatabaseHandler.QueueDB.SUCCESS, 0);
            try {

                queueDB.getClass();
                // Only Google images have a cached download under tempstorage to remove.
                if(UploadingITEM.getString("upload_type").equals(General.PhotoTypeGoogleImage)) {
                    DeleteCurrentTempFileItem();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Public uploads post one summary per item rather than one in theEND.
            if (Section.equals("Public")) {
                int remain_Public = dbHelper.getRemainingQueueInPublic(SessionCenter.getMemID(getApplicationContext())).length();
                // The summary uses its own builder; the field keeps the progress notification.
                NotificationCompat.Builder notificationBuilder;

                Intent gotoIntent = new Intent(
                        getApplicationContext(),
                        MsgRedirectActivity.class);

                String title;
                String Message;
                // No public rows left gives "Upload Completed", which opens the saved item via
                // ActionID 3. Otherwise "Upload Interrupted" is posted with ActionID -1 and the
                // DBGenTblFailUploadPublicView setting is set to "1". Both messages show
                // count_Process.
                if (remain_Public == 0) {
                    title = "Upload Completed";
                    Message = getResources().getString(R.string.UploadSuccessMessage_Public);
                    Message = Message.replace("#Numbers#",
                            String.valueOf(count_Process));

                    gotoIntent
                            .putExtra("ActionID", "3");
                    gotoIntent
                            .putExtra("ActionParam", PhotoIDForPublic);
                } else {
                    title = "Upload Interrupted";
                    Message = getResources().getString(R.string.UploadFailMessage_Public);
                    Message = Message.replace("#Numbers#",
                            String.valueOf(count_Process));

                    gotoIntent
                            .putExtra("ActionID", "-1");
                    gotoIntent
                            .putExtra("ActionParam", "Public");

                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    db.updateGenSetings(General.DBGenTblFailUploadPublicView, "1", "");
                }

                notificationManager = NotificationManagerCompat.from(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 or above

                    notificationBuilder = new NotificationCompat.Builder(
                            getApplicationContext()).setSmallIcon(R.drawable.ic_launcher1)
                            .setContentTitle(title)
                            .setContentText(Message)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .extend(new NotificationCompat.WearableExtender());
                } else {
                    notificationBuilder = new NotificationCompat.Builder(
                            getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(Message)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .extend(new NotificationCompat.WearableExtender());
                }

                // The current millis cast to int give each notification and its pending intent a
                // distinct id, so earlier item notices aren't replaced.
                int notiID = (int) (new Date().getTime());

                PendingIntent pintent = PendingIntent.getActivity(getApplicationContext(), notiID, gotoIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder.setContentIntent(pintent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    platformNotificationManager.notify(notiID, notificationBuilder.build());
                } else {
                    notificationManager.notify(notiID, notificationBuilder.build());
                }

                LoadIndicator.ShowPublicUploadProgress = false;
            }

            clearTempFile();
            // Runs after the summary so the next item starts from a reread queue.
            initDB_StartUpload();
        }
    }

    /**
     * Resets pivot and deletes the resized copy, if any, of the item just finished.
     */
    private void clearTempFile() {
        pivot = 0;
        if (mResizeTemp != null && mResizeTemp.exists()) {
            boolean isDelete = mResizeTemp.delete();
        }
    }

    /**
     * Writes the status and percent to the queue row. Status 1 also deletes the import row and its
     * compressed video and thumbnail, but only when their paths contain "/compress/", i.e. files
     * this service wrote and not the source video. Errors are only logged.
     */
    public void updateLocalDB(int pStatus, int percentUploaded) {
        try {
            queueDB.getClass();
            int photo_id = UploadingITEM.getInt("id");
            dbHelper.updateQueueStatus(photo_id, pStatus, String.valueOf(percentUploaded));

            switch (pStatus) {
                case 1:
                    if (dbHelper.getVideoCompressedPath(UploadingITEM.getInt("id"))
                            .contains("/compress/")) {
                        deleteTempFile(dbHelper.getVideoCompressedPath(UploadingITEM.getInt("id")));
                    }

                    if (dbHelper.getVideoThumbnailPath(UploadingITEM.getInt("id"))
                            .contains("/compress/")) {
                        deleteTempFile(dbHelper.getVideoThumbnailPath(UploadingITEM.getInt("id")));
                    }

                    dbHelper.deleteVideoQueueEntry(String.valueOf(UploadingITEM.getInt("id")));
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "updateLocalDB() Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "20. Upload Task:" + "updateLocalDB() Exception:" + exceptionStacktraceToString(ex), null);

        }

    }

    /**
     * Updates only the percent and leaves the status as it is; compression polling uses this.
     */
    public void updateLocalDB(int percentUploaded) {
        try {
            queueDB.getClass();
            int photo_id = UploadingITEM.getInt("id");
            dbHelper.updateQueueStatus(photo_id, String.valueOf(percentUploaded));
        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "updateLocalDB() Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "21. Upload Task:" + "updateLocalDB() Exception:" + exceptionStacktraceToString(ex), null);

        }

    }

    /**
     * Returns a resized copy when the image is wider than General.PhotoPublicSize, and the input
     * file otherwise. The copy's shorter side is set to that size while the aspect ratio is kept,
     * and the EXIF orientation is copied over. If anything throws, the input file is returned, so
     * the upload still goes ahead.
     */
    private File resizePhoto(File originalPath) {
        try {
            // START RESIZE PHOTO
            TEMP_PHOTO_FILE_NAME = "resize_" + new Date().getTime();
            TEMP_PHOTO_FILE_NAME = TEMP_PHOTO_FILE_NAME + ".jpg";

            mResizeTemp = General.Storage_OpenInternal(
                    getApplicationContext(),
                    (TEMP_DIRECTORY + TEMP_PHOTO_FILE_NAME),
                    true);

            BitmapFactory.Options oriOption = new BitmapFactory.Options();
            // Decodes the whole image at full size so it can be scaled.
            Bitmap oriImage = BitmapFactory.decodeFile(originalPath.getAbsolutePath(), oriOption);

            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "resizePhoto()" + " : " + "resizing path -> " + originalPath.getAbsolutePath());

            float imageWidth, imageHeight, ratio, toWidth, toHeight;

            // gather image width and height as floats
            imageWidth = (float) oriImage.getWidth();
            imageHeight = (float) oriImage.getHeight();
            // Only the width is compared with this size; a portrait image as tall as any size but
            // no wider than it is left alone.
            int toSize = General.PhotoPublicSize;

            // only resize when the width is greater than the resize value
            if (imageWidth > toSize) {

                // Example with a size of 1000: 4000x3000 has ratio 1.333 and becomes 1333x1000,
                // and 3000x4000 has ratio 0.75 and becomes 1000x1333.
                ratio = imageWidth / imageHeight;

                if (imageWidth > imageHeight) {
                    // width is greater, so set the height to the resize
                    // value and scale the width by the ratio
                    toHeight = toSize;
                    toWidth = toHeight * ratio;
                } else if (imageHeight > imageWidth) {
                    // height is greater, so set the width to the resize
                    // value and scale the height by the ratio
                    toWidth = toSize;
                    toHeight = toWidth / ratio;
                } else {
                    // A square image becomes exactly size by size.
                    toWidth = toSize;
                    toHeight = toSize;
                }
            } else {
                // no need to resize, the image is small enough
                if (oriImage != null && !oriImage.isRecycled()) {
                    oriImage.recycle();
                }

                // Nothing to resize, so the source file is uploaded as is and mResizeTemp is left
                // unwritten.
                return originalPath;
            }

            // Create a resized version from the this
            Bitmap resizedImage = Bitmap.createScaledBitmap(oriImage, (int) toWidth,
                    (int) toHeight, false);

            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "resizePhoto()" + " : " + "resizing width = " + toWidth + ", height = " + toHeight);

            FileOutputStream fOut = new FileOutputStream(mResizeTemp);

            resizedImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            // Scaling a bitmap drops metadata, so the orientation tag is copied from the source to
            // keep the resized copy displayed the same way.
            ExifInterface exif_Original = new ExifInterface(
                    originalPath.getCanonicalPath());
            ExifInterface exif_Resized = new ExifInterface(
                    mResizeTemp.getCanonicalPath());
            String exifOrientation = exif_Original
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            if (exifOrientation != null) {
                exif_Resized.setAttribute(ExifInterface.TAG_ORIENTATION,
                        exifOrientation);
            }

            exif_Resized.saveAttributes();

            fOut.flush();
            fOut.close();

            /* Release resized Bitmaps */
            if (oriImage != null && !oriImage.isRecycled()) {
                oriImage.recycle();
            }
            if (resizedImage != null && !resizedImage.isRecycled()) {
                resizedImage.recycle();
            }

            // Reached only after the copy was written, so any earlier exception leaves the source
            // file as the result.
            originalPath = mResizeTemp;
        } catch (Exception e) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "resizePhoto() Exception:" + e.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "22. Upload Task:" + "resizePhoto() Exception:" + exceptionStacktraceToString(e), null);
            e.printStackTrace();
        }

        return originalPath;
    }

    /**
     * Returns the largest power of two by which the image can be subsampled while both halved
     * sides stay above the request. Example: 4000x3000 with a request of 1000x750 gives halves of
     * 2000x1500. 1 passes (2000>1000, 1500>750), and 2 fails (1000 is not greater than 1000), so
     * the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Registers the uploaded S3 key(s) with the server. It collects session, GPS and item fields
     * and stores the dimensions and size on the queue row. It builds the tag lists, then calls the
     * photo API for a single key or the video API for "video|thumb". The server reply goes to
     * successSave, and a request failure fails the item.
     */
    private void savePicture(String pic) {
        if (!wantStop) {
            String memid = SessionCenter.getMemID(this);
            String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = GPSCenter.getLatitude(this) + "";
            String pLong = GPSCenter.getLongitude(this) + "";

            String pPhotoDateStr = "";
            String pPhotoLatitude = "0.0";
            String pPhotoLongitude = "0.0";
            String pModel = "";
            String pPhotoSizeKB = photo_KB;
            String PhotoBBID = "";
            String pTags = "";
            String pCaption = "";
            String PhotoAlbumID = "";
            String pOri = "";
            String pBatchID = "";

            String BBTag_List = "";
            String OtherTag_List = "";
            boolean gotMainBB = false;
            int SelectionType = 0;

            String pPhotoLength = imgHeight;
            String pPhotoWidth = imgWidth;

            // The -1 limit keeps empty parts: a photo key gives one element and "video|thumb"
            // gives two.
            String[] item = pic.split("\\|", -1);

            try {
                int id;
                queueDB.getClass();
                id = UploadingITEM.getInt("id");

                queueDB.getClass();
                PhotoBBID = UploadingITEM.getString("bb_id");

                queueDB.getClass();
                pTags = UploadingITEM.getString("photo_tag");

                queueDB.getClass();
                pCaption = UploadingITEM.getString("photo_caption");

                queueDB.getClass();
                PhotoAlbumID = UploadingITEM.getString("album_id");

                queueDB.getClass();
                SelectionType = UploadingITEM.getInt("SECTION");

                queueDB.getClass();
                pPhotoDateStr = UploadingITEM.getString("photo_date");

                queueDB.getClass();
                pPhotoLatitude = UploadingITEM.getString("photo_lat");

                queueDB.getClass();
                pPhotoLongitude = UploadingITEM.getString("photo_long");

                queueDB.getClass();
                pOri = UploadingITEM.getString("is_original");

                queueDB.getClass();
                pBatchID = UploadingITEM.getString("batch_date");

                // Dimensions and size are stored before tag parsing, so they are saved even if
                // parsing throws.
                dbHelper.updateQueueInfor(id, pPhotoWidth, pPhotoLength,
                        pPhotoSizeKB);

                if (SelectionType == General.PhotoPublic) {
                    // Public tags are "|"-separated entries of the form
                    // type,id,desc;;x,y,direction. Type "B" entries become "id;x,y,direction" in
                    // BBTag_List, and all others become "desc;x,y,direction" in OtherTag_List.
                    // Example: "B,12,a;;0.3,0.4,L|T,0,cake;;0.5,0.5,R" gives "12;0.3,0.4,L" and
                    // "cake;0.5,0.5,R".
                    String[] spiltList = pTags.split("\\|", -1);
                    if (spiltList != null) {
                        for (String listItem : spiltList) {

                            // An empty tag string yields one empty entry with no ";;" part, so
                            // part[1] throws and the catch below adds the self tag.
                            String[] part = listItem.split(";;");
                            String[] front = part[0].split(",");
                            String[] back = part[1].split(",");
                            String pType = front[0];
                            String pID = front[1];
                            String pDesc = front[2];
                            String pX = back[0];
                            String pY = back[1];
                            String pDirection = back[2];
                            if (pType.equals("B")) {
                                if (BBTag_List.length() > 0)
                                    BBTag_List = BBTag_List + "|";
                                BBTag_List = BBTag_List + pID + ";" + pX + ","
                                        + pY + "," + pDirection;

                                if (pID.equals(PhotoBBID)) {
                                    gotMainBB = true;
                                }

                            } else {
                                if (OtherTag_List.length() > 0)
                                    OtherTag_List = OtherTag_List + "|";
                                OtherTag_List = OtherTag_List + pDesc + ";" + pX
                                        + "," + pY + "," + pDirection;

                            }
                        }
                    }
                    /*
                     * MUST!!!tag self BB 必需加入
                     */
                    if (!gotMainBB) {
                        // The item's own bb_id must always be tagged; if no entry named it, it is
                        // added at -1,-1 with direction L.
                        if (BBTag_List.length() > 0) BBTag_List = BBTag_List + "|";
                        BBTag_List = BBTag_List + PhotoBBID + ";-1,-1,L";
                    }
                    if (BBTag_List.length() == 0) {
                        BBTag_List = BBTag_List + PhotoBBID + ";-1,-1,L";
                    }
                } else {
                    // Outside the public section the tag string is sent untouched, prefixed by the
                    // item's bb_id and "|".
                    BBTag_List = PhotoBBID + "|" + pTags;
                }

            } catch (Exception ex) {
                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "savePicture() Exception:" + ex.toString());
                if (debugModeEnabled)
                    APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "23. Upload Task:" + "savePicture() Exception:" + exceptionStacktraceToString(ex), null);
                /*
                 * MUST!!!tag self BB 必需加入
                 */
                if (SelectionType == General.PhotoPublic) {
                    // The catch still guarantees a non-empty BB list, in the same formats as the
                    // normal path.
                    if (BBTag_List.length() == 0) {
                        BBTag_List = BBTag_List + PhotoBBID + ";-1,-1,L";
                    }
                } else {
                    if (BBTag_List.length() == 0) {
                        BBTag_List = PhotoBBID + "|" + pTags;
                    }
                }
            }

            // successSave compares the section code with General.PhotoPublic.
            final int section = SelectionType;
            // Copies for the anonymous response handlers, which need final values.
            final String pTagList = OtherTag_List;

            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Result:" + "Send To Server");

            // One element means a photo key; the key itself goes to the photo API.
            if (item.length == 1) {
                final String tempPhotoAlbumID = PhotoAlbumID;
                final String temppOri = pOri;
                final String pBBId = PhotoBBID;
                try {
                    APICaller.App_Photo_Add(mac, appkey,
                            PhotoBBID, PhotoAlbumID, pPhotoDateStr, pic,
                            String.valueOf(SelectionType), pCaption,
                            pPhotoLatitude, pPhotoLongitude, pModel,
                            pBatchID, pPhotoSizeKB, BBTag_List,
                            OtherTag_List, pPhotoLength, pPhotoWidth,
                            memid, lang, pLat, pLong, "",pOri, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable arg0, String arg1) {
                                    failUpload();
                                }

                                @Override
                                public void onSuccess(String arg0) {
                                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Result:" + "Successfully sent to server");
                                    try {
                                        queueDB.getClass();
                                        // Both plain and Google images are tracked as
                                        // PhotoTypeImage; tracker errors are ignored so they can't
                                        // block the save.
                                        postGoogleTracker(UploadingITEM.getInt("SECTION"), General.PhotoTypeImage, tempPhotoAlbumID, temppOri);
                                    } catch (Exception ex) {

                                    }
                                    // The first-memory badge is checked after a photo save and the
                                    // first-moment badge after a video save.
                                    successSave(arg0, section, pTagList, pBBId, General.GAME_BADGE_FIRST_MEMORY);

                                }

                            });

                } catch (Exception ex) {
                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "savePicture() Exception:" + ex.toString());
                    if (debugModeEnabled)
                        APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "24. Upload Task:" + "savePicture() Exception:" + exceptionStacktraceToString(ex), null);
                    ex.printStackTrace();
                    failUpload();
                }

            } else {
                try {
                    // A video without a date gets the current time as "yyyy-MM-dd HH:mm:ss" plus
                    // the offset with a colon inserted, e.g. "+0800" becomes "+08:00".
                    if (pPhotoDateStr == null || pPhotoDateStr.length() < 1) {
                        Date d = new Date();
                        String TZ = DATE_TIMEZONE.format(d).toString();
                        TZ = new StringBuilder(TZ).insert(TZ.length() - 2, ":")
                                .toString();
                        pPhotoDateStr = DATE_FORMAT_DB.format(d) + " " + TZ;
                    }
                    final String pBBId = PhotoBBID;
                    final String tempPhotoAlbumID = PhotoAlbumID;
                    // The video API gets the thumbnail key (item[1]) before the video key
                    // (item[0]).
                    APICaller.App_Video_Add(mac, appkey,
                            PhotoBBID, PhotoAlbumID, pPhotoDateStr,
                            item[1], item[0],
                            String.valueOf(SelectionType), pCaption,
                            pPhotoLatitude, pPhotoLongitude,
                            pModel, pBatchID, pPhotoSizeKB,
                            BBTag_List, pPhotoLength,
                            pPhotoWidth, memid, lang, pLat,
                            pLong, "", new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable arg0, String arg1) {
                                    failUpload();
                                }

                                @Override
                                public void onSuccess(String arg0) {
                                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Result:" + "Successfully sent to server");
                                    try {
                                        queueDB.getClass();
                                        // Videos are always tracked with the optimised format.
                                        postGoogleTracker(UploadingITEM.getInt("SECTION"), General.PhotoTypeVideo, tempPhotoAlbumID, String.valueOf(General.PhotoUploadOptimize));
                                    } catch (Exception ex) {

                                    }
                                    successSave(arg0, section, pTagList, pBBId, General.GAME_BADGE_FIRST_MOMENT);

                                }

                            });

                } catch (Exception ex) {
                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "savePicture() Exception:" + ex.toString());
                    if (debugModeEnabled)
                        APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "25. Upload Task:" + "savePicture() Exception:" + exceptionStacktraceToString(ex), null);
                    ex.printStackTrace();
                    failUpload();
                }

            }
        }
    }

    /**
     * Handles the server reply to a save. The XML is converted to JSON and the "result" field of
     * the first row is read. An error result or any exception fails the item. Otherwise the result
     * is kept as PhotoIDForPublic, first-time badges are awarded where missing and successUpload
     * moves the queue on.
     */
    private void successSave(String json, int pSection, String pTagList, String pBBId, String pType) {
        try {
            if (!wantStop) {
                JSONArray result__ = APICaller.XMLtoJsonArray(json);
                String result = result__.getJSONObject(0).getString("result");

                if (APICaller.resultIsError(result)) {
                    APICaller.trimError(result);
                    DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "successSave() resultIsError:" + result);
                    if (debugModeEnabled)
                        APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "26. Upload Task:" + "successSave() resultIsError:" + result, null);
                    failUpload();
                } else {
                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                    PhotoIDForPublic = result;

                    // An empty badge type skips the first-badge check.
                    if (!pType.equals("")) {
                        try {
                            if (db.checkFirstBadgeExist(pType) == 0) {
                                Badge.AddGamePoint(pType, pBBId, getApplicationContext(), General.GAME_FIRST_BADGE);
                            }
                        } catch (Exception ex) {
                            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "successSave() Exception:" + ex.toString());
                            if (debugModeEnabled)
                                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "27. Upload Task:" + "successSave() Exception:" + exceptionStacktraceToString(ex), null);
                            ex.printStackTrace();
                        }
                    }
                    // Only public items with non-B tags can earn the first-tag and special-tag
                    // points.
                    if (pSection == General.PhotoPublic && !pTagList.equals("")) {
                        try {
                            if (db.checkFirstBadgeExist(General.GAME_BADGE_FIRST_TAG) == 0) {
                                Badge.AddGamePoint(General.GAME_BADGE_FIRST_TAG, "0", getApplicationContext(), General.GAME_FIRST_BADGE);
                            }
                        } catch (Exception ex) {
                            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "successSave() Exception:" + ex.toString());
                            if (debugModeEnabled)
                                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "29. Upload Task:" + "successSave() Exception:" + exceptionStacktraceToString(ex), null);
                            ex.printStackTrace();
                        }
                        String pTagDesc;
                        // Text before the first ";" of OtherTag_List is the first non-B tag's
                        // description, e.g. "cake;0.5,0.5,R|…" gives "cake". It is checked against
                        // the special tag table.
                        String[] headTagList = pTagList.split(";");
                        pTagDesc = headTagList[0];
                        if (!pTagDesc.equals("")) {
                            try {
                                JSONArray specialTag = new JSONArray();
                                specialTag = db.checkSpecialTagExist(pTagDesc);
                                if (specialTag != null && specialTag.length() > 0) {
                                    String pActID = specialTag.getJSONObject(0).getString("ActID");
                                    Badge.AddGamePoint(pActID, "0", getApplicationContext(), General.GAME_SPECIAL_TAG);
                                }
                            } catch (Exception ex) {
                                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "successSave() Exception:" + ex.toString());
                                if (debugModeEnabled)
                                    APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "30. Upload Task:" + "successSave() Exception:" + exceptionStacktraceToString(ex), null);
                                ex.printStackTrace();

                            }
                        }

                    }
                    // Called only after a non-error result, so failed saves never mark the item
                    // SUCCESS.
                    successUpload();
                }
            }
        } catch (Exception e) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "successSave() Exception:" + e.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "31. Upload Task:" + "successSave() Exception:" + exceptionStacktraceToString(e), null);

            e.printStackTrace();
            failUpload();
        }
    }

    /**
     * Reports the batch's success count to the server, using the batch of the item last taken from
     * the queue. If the request fails, the call is stored as a post queue entry
     * "pBatchID=…||pPhotoCount=…" under Photo_UploadBatchAdd. On success with an album id other
     * than empty or "0", the album lookup follows.
     */
    private void savePrivateToDB() {
        try {

            queueDB.getClass();
            final String BatchID = UploadingITEM.getString("batch_date");

            queueDB.getClass();
            final String pAlbumId = UploadingITEM.getString("album_id");

            queueDB.getClass();
            final String pBBId = UploadingITEM.getString("bb_id");


            int successUpoadCount = dbHelper.getSucessPrivateShareCount(SessionCenter.getMemID(getApplicationContext()), BatchID).length();
            APICaller.App_Photo_UploadBatchAdd(BatchID,
                    String.valueOf(successUpoadCount),
                    getApplicationContext(),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable arg0, String arg1) {
                            // The count is read again when the failure arrives, so the stored
                            // entry reflects the database at that moment.
                            int successUpoadCount = dbHelper.getSucessPrivateShareCount(SessionCenter.getMemID(getApplicationContext()), BatchID).length();
                            String postParam = "pBatchID=" + BatchID + "||pPhotoCount=" + String.valueOf(successUpoadCount);
                            dbHelper.PostQueueInsert("Photo_UploadBatchAdd", postParam);
                        }

                        @Override
                        public void onSuccess(String arg0) {
                            Log.d("test", "albumid" + pAlbumId);
                            if (!pAlbumId.isEmpty() && !pAlbumId.equals("") && !pAlbumId.equals("0")) {
                                successPrivateToDB(arg0, pBBId, pAlbumId);
                            }
                        }

                    });

        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "savePrivateToDB() Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "32. Upload Task:" + "savePrivateToDB() Exception:" + exceptionStacktraceToString(ex), null);
        }

    }

    /**
     * After the batch is accepted, it fetches the album's info. If the album name matches an entry
     * in the first-album table, the first-album points are awarded. An error result or a failed
     * lookup awards nothing.
     */
    private void successPrivateToDB(String json, final String pBBId, final String pAlbumId) {
        try {
            if (!wantStop) {
                JSONArray result__ = APICaller.XMLtoJsonArray(json);
                String result = result__.getJSONObject(0).getString("result");

                if (APICaller.resultIsError(result)) {
                    APICaller.trimError(result);

                } else {
                    /** Private Get Album Info */
                    String memid = SessionCenter.getMemID(this);
                    String appkey = SessionCenter.getAppKey(this);
                    String mac = SessionCenter.getMAC(this);
                    String lang = SessionCenter.getLanguageCode(this);
                    String pLat = GPSCenter.getLatitude(this) + "";
                    String pLong = GPSCenter.getLongitude(this) + "";

                    APICaller.App_PhotoAlbum_InfoGet(mac, appkey, pAlbumId,
                            memid, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable arg0, String arg1) {

                        }

                        @Override
                        public void onSuccess(String arg0) {
                            try {
                                JSONArray result__ = APICaller.XMLtoJsonArray(arg0);
                                String pAlbumName = result__.getJSONObject(0).getString("AlbumName");

                                if (!pAlbumName.equals("")) {
                                    DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                                    try {
                                        JSONArray firstAlbum = new JSONArray();
                                        firstAlbum = db.checkFirstAlbumExist(pAlbumName);
                                        if (firstAlbum != null && firstAlbum.length() > 0) {
                                            String pActID = firstAlbum.getJSONObject(0).getString("ActID");
                                            Badge.AddGamePoint(pActID, pBBId, getApplicationContext(), General.GAME_FIRST_ALBUM);
                                        }

                                    } catch (Exception ex) {
                                        DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "successPrivateToDB() Exception:" + ex.toString());
                                        if (debugModeEnabled)
                                            APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "33. Upload Task:" + "successPrivateToDB() Exception:" + exceptionStacktraceToString(ex), null);
                                        ex.printStackTrace();
                                    }

                                }
                            } catch (Exception ex) {
                                DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "successPrivateToDB() Exception:" + ex.toString());
                                if (debugModeEnabled)
                                    APICaller.DebugLog_Add(UploadPhotoService2.this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "34. Upload Task:" + "successPrivateToDB() Exception:" + exceptionStacktraceToString(ex), null);
                                ex.printStackTrace();
                            }
                        }

                    });

                }
            }
        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "successPrivateToDB() Exception:" + ex.toString());
                if (debugModeEnabled)
                    APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "35. Upload Task:" + "successPrivateToDB() Exception:" + ex.toString(), null);

            ex.printStackTrace();
            // This reply can arrive after theEND has finished, and processFinished keeps it from
            // restarting the queue then.
            if (!processFinished) failUpload();
        }

    }

    /**
     * Sends one analytics event by section and type: public photo or video, or closed post for the
     * private and shared sections. Private and shared items send nothing for types other than
     * image and video. An album id of "0" counts as a smart album and any other as a storybook.
     */
    private void postGoogleTracker(int SectionSelection, String photoType, String albumID, String oriType) {

        Map<String, String> values = new HashMap<String, String>();
        String albumType;
        if (albumID.equals("0")) {
            albumType = "smart album";
        } else {
            albumType = "storybook";
        }

        String oriPhoto;
        if (oriType.equals(General.PhotoUploadOriginal)) {
            oriPhoto = "original";
        } else {
            oriPhoto = "compressed";
        }

        if (SectionSelection == General.PhotoPublic) {
            if (photoType.equals(General.PhotoTypeVideo)) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Public Post").setAction("Video Uploaded")
                        .setLabel("Public Video").setValue(1L).build());

                values.put("Post Type", "video");
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Public Post").setAction("Photo Uploaded")
                        .setLabel("Public Photo").setValue(1L).build());

                values.put("Post Type", "photo");
            }

        } else if (SectionSelection == General.PhotoPrivate) {
            if (photoType.equals(General.PhotoTypeImage)) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Closed Post").setAction("Photo Uploaded")
                        .setLabel("Closed Photo_Private").setValue(1L).build());

                values.put("Post Type", "photo");

            } else if (photoType.equals(General.PhotoTypeVideo)) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Closed Post").setAction("Video Uploaded")
                        .setLabel("Closed Video_Private").setValue(1L).build());
                values.put("Post Type", "video");
            }

            values.put("Privacy", "family only");
            values.put("Post Format", oriPhoto);
            values.put("Album Type", albumType);

        } else if (SectionSelection == General.PhotoShare) {
            if (photoType.equals(General.PhotoTypeImage)) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Closed Post").setAction("Photo Uploaded")
                        .setLabel("Closed Photo_Shared").setValue(1L).build());
                values.put("Post Type", "photo");

            } else if (photoType.equals(General.PhotoTypeVideo)) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Closed Post").setAction("Video Uploaded")
                        .setLabel("Closed Video_Shared").setValue(1L).build());
                values.put("Post Type", "video");
            }

            values.put("Privacy", "family & friends");
            values.put("Post Format", oriPhoto);
            values.put("Album Type", albumType);

        }

    }

    /**
     * Asks a local listener to show the app review prompt via the "mAppReview" action;
     * onStartCommand sends it for non-public runs.
     */
    public void checkAndShowAppReview() {
        try {
            Intent sendBroadCast = new Intent("mAppReview");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(sendBroadCast);

        } catch (Exception ex) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "checkAndShowAppReview() Exception:" + ex.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "36. Upload Task:" + "checkAndShowAppReview() Exception:" + ex.toString(), null);
            ex.printStackTrace();
        }
    }

    /**
     * Polls the compression output while compression runs and no stop was asked. Each tick
     * schedules the next one first, then reports output size against the estimate as 0 to 50
     * percent by broadcast and in the queue row. Example: an estimate of 20,000 KB and 10,240,000
     * bytes written gives 0.5 × 100 / 2 = 25. The Handler binds to the calling thread's looper, so
     * the first call must come from a looper thread.
     */
    public void monitorFileSize(final String path, final int time_ms, final double vidSize) {
        try {
            final File cache = new File(path);
            if (!compressDone && !wantStop) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monitorFileSize(path, time_ms, vidSize);
                        // The ratio isn't capped, so output larger than the estimate reports more
                        // than 50.
                        double progress = ((cache.length() / (vidSize * 1024.0)) * 100) / 2;
                        sendBroadcast_Upload((int) progress);
                        updateLocalDB((int) progress);
                    }
                }, time_ms);
            }
        } catch (Exception e) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "monitorFileSize() Exception:" + e.toString());
            if (debugModeEnabled)
                APICaller.DebugLog_Add(this, General.DEBUG_MODE_ERROR_TYPE_UPLOAD, "37. Upload Task:" + "monitorFileSize() Exception:" + exceptionStacktraceToString(e), null);
            e.printStackTrace();

        }
    }

    /**
     * Appends all collected debug lines to an external file named by DEBUG_MODE_FILE_NAME plus the
     * member id, but only when the debug-mode setting's value is "1". It then writes "1" as the
     * setting's second field. Only IOException is caught here.
     */
    public void appendLogsToFile() {
        try {
            DatabaseHandler db = new DatabaseHandler(this);
            General_Settings tempSettings;
            tempSettings = db.getSingleGenSettings(General.DBGenTblDebugModeStatus);
            if (tempSettings != null && tempSettings.getGenValue().equals("1")) {
                String fileName = General.DEBUG_MODE_FILE_NAME + SessionCenter.getMemID(this) + ".txt";
                File logFile = General.Storage_OpenExternal(this, fileName, false);
                BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
                for (String s : DEBUG_LOGS) {
                    writer.append(s);
                    writer.newLine();
                }
                writer.close();
                db.updateGenSetings(General.DBGenTblDebugModeStatus, tempSettings.getGenValue(), "1");
            }
        } catch (IOException e) {
            DEBUG_LOGS.add(DATE_DEBUG_MODE.format(timeNow.getTime()) + " Upload Task:" + "appendLogsToFile() Exception:" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Downloads an image URL into tempstorage/<name>.jpg and returns that path, or null when the
     * URI has no authority or the download throws. The thread policy is relaxed to permit all, so
     * network access is allowed on the calling thread. The streams are closed in finally whether
     * or not the copy finished.
     */
    public  String GetImageUrlWithAuthority(Context context, Uri uri) {
        if (uri.getAuthority() != null) {
            InputStream input = null;
            OutputStream output = null;
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); StrictMode.setThreadPolicy(policy);
                URL url = new URL(uri.toString());
                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 10 * 1024);

                File tempFile = new File(Environment.getExternalStorageDirectory()+"/tempstorage");

                if(!tempFile.exists())
                {
                    tempFile.mkdirs();
                }

                // The name comes from the full URI including any query, e.g.
                // "…/IMG_1.jpg?imgmax=0" gives "IMG_1". That matches the name startUpload derives
                // from photo_path without the query.
                String tempFilePath = Environment.getExternalStorageDirectory().getPath()+"/tempstorage/"+ GetFileImageName(uri.toString()) +".jpg";

                output = new FileOutputStream(tempFilePath);

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                // Copies in 1024-byte chunks until read returns -1.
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
                return tempFilePath;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                General.closeStream(output);
                General.closeStream(input);
            }
        }

        return null;
    }

    /**
     * Writes a bitmap as JPEG at quality 100 to tempstorage/<name>.jpg and returns its path, or ""
     * if anything throws. A false mkdirs result, as when the folder already exists, doesn't stop
     * it.
     */
    public String WriteToTempImageAndGetPathUri(Context inContext, Bitmap inImage, Uri uri) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = "";
        try {
            File tempFile = new File(Environment.getExternalStorageDirectory()+"/tempstorage");

            boolean isSuccess = tempFile.mkdirs();
            File tempFileMedia = new File(tempFile, GetFileImageName(uri.toString())+".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(tempFileMedia);
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            if(fileOutputStream != null)
            {
                fileOutputStream.close();
            }

            path = tempFileMedia.getPath();
            return path;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return path;
    }

    /**
     * Deletes the cached download for the current item, found by the same name rule startUpload
     * uses for its lookup.
     */
    private void DeleteCurrentTempFileItem() {
        try {

            String tempFilePath = Environment.getExternalStorageDirectory()+"/tempstorage/" + GetFileImageName(UploadingITEM.getString("photo_path"))+".jpg";
            File tempFile = new File(tempFilePath);
            tempFile.delete();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the last "/" segment of the string up to its first ".", e.g.
     * ".../photos/abc.def.jpg" gives "abc". A segment with no "." makes indexOf return -1, and
     * substring then throws.
     */
    private String GetFileImageName(String fileUri)
    {
        String[] filename = fileUri.split("/");

        String filename2 = filename[filename.length-1];
        int index = filename2.indexOf(".");

        return filename2.substring(0, index);
    }

}
