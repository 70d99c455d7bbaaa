/*
 * Fetches one push message by id from the server, then shows it either as a system notification or
 * in an in-app list screen. onStartCommand stores the start id and message id and calls
 * getMsgFromDB. Its response handler stores the record in data and listMsgId, then checks whether
 * the app is visible and the main action is 17 or 18. On that in-app branch it opens
 * GN_Notif_RecyclerView or appends to a list kept in shared preferences; otherwise it queues image
 * URLs and posts through activateNotification, directly or after LoadImageTask rounds. theEND
 * stops the service and is called when a message has been handled or its fetch fails.
 */
package com.brirovan.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.util.Log;
import android.webkit.URLUtil;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.GN_Notif_RecyclerView;
import com.brirovan.firstsmile.MsgRedirectActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.MyLifecycleHandler;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvMsgService extends Service{
    /**
     * Notification body after double decoding; written by the response handler and again by
     * activateNotification, so it holds the text of the latest record read.
     */
    String MsgAndroid;
    /**
     * Main action id of the latest response; activateNotification compares it with 17 and 18 to
     * decide whether the app's visibility suppresses the system notification.
     */
    String pActionId;
    /**
     * NtfDirect of the latest record; the value "1" makes activateNotification post the
     * notification even while the app is visible.
     */
    String forceNotification;
    /**
     * Replaced with a new builder for each notification built, bound to the GCM channel on Android
     * O and later.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Starts as the NOTI_INT extra (default 1) and is overwritten with the numeric message id
     * before a notification is posted. The posted notification id is therefore the message id, and
     * a repeat of the same id replaces the earlier notification.
     */
    private int  NotificationCode;
    /**
     * Message id of the latest start request; getMsgFromDB copies it into a final local so each
     * asynchronous response keeps its own id even if another start arrives.
     */
    private String MsgID;
    /**
     * Latest start id from onStartCommand, passed to stopSelf by theEND.
     */
    private int StartID;
    /**
     * Initial NOTI_INT value of each stored record, appended alongside listMsgId.
     */
    private ArrayList<Integer> listNotifCode = new ArrayList<>();
    /**
     * Message ids in arrival order, index-aligned with data. Duplicates are allowed; indexOf
     * returns the first, so activateNotification reads the earliest record stored for that id.
     */
    private ArrayList<String> listMsgId = new ArrayList<>();
    /**
     * Raw JSON records returned by the server, one per handled response; the shown code adds to it
     * and never removes entries.
     */
    private JSONArray data = new JSONArray();
    /**
     * Image URLs waiting to be loaded, cleared for each message; its size sets how many
     * LoadImageTask rounds run before the notification is posted.
     */
    private ArrayList<String> listToLoad_URL = new ArrayList<>();
    private ArrayList<Bitmap> listToLoad_IMG = new ArrayList<>();
    /**
     * Kind of each queued URL, BIGPHOTO or MAINICON, parallel to listToLoad_URL.
     */
    private ArrayList<String> listToLoad_TYPE = new ArrayList<>();
    /**
     * Position in listToLoad_URL of the current round; reset to 0 for each message and advanced by
     * onPostExecute.
     */
    private int nowLoading = 0;
    /**
     * Channel id used both when building the notification and when creating the channel on Android
     * O and later; on those versions a notification is shown only on an existing channel, so the
     * two uses must match.
     */
    private static final String NOTIFICATION_CHANNEL_ID_GCM = "NOTIFICATION_CHANNEL_ID_GCM";
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Test GCM", "Service Start");
        // Each start reads one message id and begins an asynchronous fetch; this method returns
        // before the fetch completes.
        try {
            this.StartID = startId;
            // NOTI_INT defaults to 1 when absent. With START_STICKY the system may restart the
            // service with a null intent; the resulting exception lands in the catch and stops the
            // service.
            int notiINT = intent.getIntExtra("NOTI_INT", 1);
            String pMsgID = intent.getStringExtra("MSG_ID");
            Log.d("test","MsgId:"+pMsgID);
            this.NotificationCode = notiINT;
            this.MsgID = pMsgID;
            getMsgFromDB();
        } catch (Exception ex) {
            ex.printStackTrace();
            theEND();
        }
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }
    public void getMsgFromDB() {
        // A final local is needed so the anonymous handler keeps this request's id; the MsgID
        // field can change if another start arrives before the response.
        final String pMsgID = this.MsgID;
        General g = new General();
        String pDeviceID = g.getDEVICE_ID(getApplicationContext());
        String pAppkey = SessionCenter.getAppKey(getApplicationContext());
        String pMemID = SessionCenter.getMemID(getApplicationContext());
        String pLang = SessionCenter.getLanguageCode(getApplicationContext());
        String pLat = String.valueOf(GPSCenter.getLatitude(getApplicationContext()));
        String pLong = String.valueOf(GPSCenter.getLongitude(getApplicationContext()));
        // Device, session and location values go with the request; the address argument is always
        // sent empty.
        String pgAddr = "";
        // The request runs asynchronously. onFailure stops the service; onSuccess converts the XML
        // reply to a JSON array and uses only its first element.
        APICaller.App_Member_NotifGet2(getApplicationContext(), pDeviceID, pAppkey, this.MsgID, pMemID, pLang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg0, String error) {
                theEND();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    if (json_Response.length() > 0) {
                        JSONObject jsonObj = json_Response.getJSONObject(0);
                        // data and listMsgId must stay index-aligned, one entry each per record.
                        // activateNotification finds the record with listMsgId.indexOf(msgId) and
                        // reads data at that index.
                        // getString throws when a key is missing, so one absent field drops the
                        // whole record and stops the service.
                        String HeaderMsg = Html.fromHtml(jsonObj.getString("AndMainHeaderText")).toString();
                        // NtfText is decoded twice so double-escaped markup ends up as plain text.
                        // For example, "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" and then "<b>".
                        MsgAndroid = Html.fromHtml(Html.fromHtml(jsonObj.getString("NtfText")).toString()).toString();
                        forceNotification = jsonObj.getString("NtfDirect");
                        String MainParam = Html.fromHtml(jsonObj.getString("AndMainParam")).toString();
                        String BigPhoto = Html.fromHtml(jsonObj.getString("AndMainPhotoPath")).toString();
                        String MainActionID = Html.fromHtml(jsonObj.getString("AndMainActionID")).toString();
                        String MainIcon = Html.fromHtml(jsonObj.getString("AndMainIconPath")).toString();
                        String ActionText1 = Html.fromHtml(jsonObj.getString("AndButtonText1")).toString();
                        String ActionActionID1 = Html.fromHtml(jsonObj.getString("AndButtonActionID1")).toString();
                        String ActionParam1 = Html.fromHtml(jsonObj.getString("AndButtonParam1")).toString();
                        String ActionText2 = Html.fromHtml(jsonObj.getString("AndButtonText2")).toString();
                        String ActionActionID2 = Html.fromHtml(jsonObj.getString("AndButtonActionID2")).toString();
                        String ActionParam2 = Html.fromHtml(jsonObj.getString("AndButtonParam2")).toString();
                        String ActionText3 = Html.fromHtml(jsonObj.getString("AndButtonText3")).toString();
                        String ActionActionID3 = Html.fromHtml(jsonObj.getString("AndButtonActionID3")).toString();
                        String ActionParam3 = Html.fromHtml(jsonObj.getString("AndButtonParam3")).toString();
                        String NtfSourceID = Html.fromHtml(jsonObj.getString("NtfSourceID")).toString();
                        String pParam1 = Html.fromHtml(jsonObj.getString("ExtraParam1")).toString();
                        String pParam2 = Html.fromHtml(jsonObj.getString("ExtraParam2")).toString();
                        String pParam3 = Html.fromHtml(jsonObj.getString("ExtraParam3")).toString();
                        data.put(jsonObj);
                        listMsgId.add(pMsgID);
                        listNotifCode.add(NotificationCode);

                        //check for GN
                        pActionId = MainActionID;
                        // While the app is in the foreground, main actions 17 and 18 go to the
                        // in-app list instead of a system notification; every other case takes the
                        // system notification path.
                        Boolean isAble = true;
                        if (MyLifecycleHandler.isApplicationVisible()) {
                            if (MainActionID.equals("17") || MainActionID.equals("18")) {
                                isAble = false;
                            }
                        }
                        if (isAble == false) {
                            //checking show dialog
                            boolean isExpired = false;
                            // openGNDialog holds count_open, set to 1 when the list screen is
                            // opened, and "time open", the moment it was opened, stored as
                            // dd-MM-yyyy HH:mm:ss.
                            SharedPreferences pref = getApplicationContext().getSharedPreferences("openGNDialog", Context.MODE_PRIVATE);
                            int isOpenDialog = pref.getInt("count_open", 0);
                            String pPrevCreateTime = pref.getString("time open", "");
                            if (!pPrevCreateTime.equals("") && isOpenDialog == 1) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                // The stored time is parsed with the same pattern it was written
                                // with; a parse failure reaches the outer catch and stops the
                                // service.
                                double prevMiliSec = dateFormat.parse(pPrevCreateTime).getTime();
                                double curMiliSec = System.currentTimeMillis();
                                double diff = curMiliSec - prevMiliSec;
                                // The open flag counts only for 60 seconds. Example: opened at
                                // 12:00:00, a new message at 12:00:45 gives 45 seconds, not over
                                // 60, so it is appended to the stored list; one at 12:01:05 gives
                                // 65 seconds, the count resets and the list screen opens again.
                                if (TimeUnit.MILLISECONDS.toSeconds((long) diff) > 60) {
                                    isExpired = true;
                                }
                                if (isOpenDialog > 0 && isExpired) {
                                    //expired remove count
                                    isOpenDialog = 0;
                                }
                            }
                            // A count of 0, either never set or reset by expiry, opens the list
                            // screen with this message as its first entry; any other count appends
                            // the message to GN_Data instead.
                            if (isOpenDialog == 0) {
                                Log.d("test","open listview dialog");
                                Intent newsIntent = new Intent(getApplicationContext(), GN_Notif_RecyclerView.class);
                                newsIntent.putExtra("pImgMain", MainIcon);
                                newsIntent.putExtra("pTitle", HeaderMsg);
                                newsIntent.putExtra("pDesc", MsgAndroid);
                                newsIntent.putExtra("pActId", MainParam);
                                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity
                                // from a service context.
                                newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                //save record
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("count_open", 1);
                                Calendar c = Calendar.getInstance();
                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                String formattedDate = df.format(c.getTime());
                                editor.putString("time open", formattedDate);
                                editor.commit();

                                // clear key GN_Data
                                SharedPreferences.Editor gnEditor = getApplicationContext().getSharedPreferences("GN_Data", Context.MODE_PRIVATE).edit();
                                gnEditor.putString("notif_data", "[]");
                                gnEditor.commit();

                                if (newsIntent != null) {
                                    startActivity(newsIntent);
                                }
                            } else {
                                // dialog already open: append this notification to the stored list
                                SharedPreferences gnPref = getApplicationContext().getSharedPreferences("GN_Data", Context.MODE_PRIVATE);
                                // Copies the stored array and appends one row; if the stored text
                                // cannot be parsed the error is logged and the list restarts with
                                // only this row.
                                JSONArray jsonArray_new = new JSONArray();
                                try {
                                    JSONArray jsonArray_prev = new JSONArray(gnPref.getString("notif_data", "[]"));
                                    if (jsonArray_prev.toString().equals("") || jsonArray_prev.toString().equals("[]")) {
                                    } else {
                                        for (int i = 0; i < jsonArray_prev.length(); i++) {
                                            JSONObject row = new JSONObject();
                                            row = jsonArray_prev.getJSONObject(i);
                                            jsonArray_new.put(row);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Keys img_main, title, desc and actId carry the same values as
                                // the pImgMain, pTitle, pDesc and pActId extras used when the
                                // screen is opened.
                                JSONObject row = new JSONObject();
                                row.put("img_main", MainIcon);
                                row.put("title", HeaderMsg);
                                row.put("desc", MsgAndroid);
                                row.put("actId", MainParam);

                                jsonArray_new.put(row);
                                SharedPreferences.Editor gnPrefEditor = gnPref.edit();
                                gnPrefEditor.putString("notif_data", jsonArray_new.toString());
                                gnPrefEditor.commit();
                            }
                            // The in-app path posts no system notification and stops the service
                            // here.
                            theEND();
                        } else {
                            Log.d("test","display notification");
                            Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // On Android O and later the builder is tied to the GCM channel, and
                            // setOnlyAlertOnce keeps an update of an existing notification from
                            // alerting again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                notificationBuilder = new NotificationCompat.Builder(AdvMsgService.this , NOTIFICATION_CHANNEL_ID_GCM);
                                notificationBuilder.setOnlyAlertOnce(true);
                            }else{
                                notificationBuilder = new NotificationCompat.Builder(AdvMsgService.this);
                            }

                            // Message ids must be numeric; a non-numeric id throws here and the
                            // outer catch stops the service.
                            NotificationCode = Integer.parseInt(pMsgID);
                            Log.d("test","Load Notification with:"+pMsgID+";"+MsgAndroid);
                            notificationBuilder = notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(HeaderMsg)
                                    .setContentText(MsgAndroid)
                                    .setAutoCancel(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .extend(new NotificationCompat.WearableExtender())
                                    .setSound(alertSound);
                            // makeIntent uses the message id as both the intent action and the
                            // request code.
                            PendingIntent goToIntent = makeIntent(MainActionID, MainParam, pMsgID, pParam1, pParam2, pParam3);
                            if (goToIntent != null) {
                                notificationBuilder.setContentIntent(goToIntent);
                            }
                            // A button is added only when its text is non-empty, so empty button
                            // slots in the record are skipped.
                            if (ActionText1.length() > 0) {
                                notificationBuilder.addAction(makeNewAction(ActionText1, ActionActionID1, ActionParam1, "", pMsgID, pParam1, pParam2, pParam3, 0));
                            }
                            if (ActionText2.length() > 0) {
                                notificationBuilder.addAction(makeNewAction(ActionText2, ActionActionID2, ActionParam2, "", pMsgID, pParam1, pParam2, pParam3, 0));
                            }
                            if (ActionText3.length() > 0) {
                                notificationBuilder.addAction(makeNewAction(ActionText3, ActionActionID3, ActionParam3, "", pMsgID, pParam1, pParam2, pParam3, 0));
                            }

                            // Non-empty values that aren't valid URLs go through
                            // SkyzImage.ImageTransformation first; only values that are valid URLs
                            // after that step are queued below, so an empty path queues nothing.
                            if (!URLUtil.isValidUrl(BigPhoto) && BigPhoto.length() > 0) {
                                BigPhoto = SkyzImage.ImageTransformation(BigPhoto, HeightCenter.RESIZE_WITH_EXPLORE, -1);
                            }
                            if (!URLUtil.isValidUrl(MainIcon) && MainIcon.length() > 0) {
                                MainIcon = SkyzImage.ImageTransformation(MainIcon, HeightCenter.RESIZE_WIDTH, -1);
                            }
                            listToLoad_URL.clear();
                            listToLoad_TYPE.clear();
                            nowLoading = 0;
                            //check if there are some img need to be loaded
                            //big photo is queued before main icon
                            if (URLUtil.isValidUrl(BigPhoto)) {
                                listToLoad_URL.add(BigPhoto);
                                listToLoad_TYPE.add("BIGPHOTO");
                            }
                            if (URLUtil.isValidUrl(MainIcon)) {
                                listToLoad_URL.add(MainIcon);
                                listToLoad_TYPE.add("MAINICON");
                            }

                            //update launcher badge with unread count
                            try{
                                // Badge errors are caught here so they don't stop the
                                // notification; an empty NewNotifCount leaves the badge unchanged.
                                String UnReadCount = General.JSON_getValue(jsonObj,"NewNotifCount");
                                Log.d("Test",jsonObj.toString()+"unread:"+UnReadCount);
                                if(UnReadCount.isEmpty() == false){
                                    int unread = Integer.parseInt(UnReadCount);
                                    AdvMsgService.setBadge(getApplicationContext(),unread);
                                    Log.d("Test","unread:"+unread);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // With no image to load, the notification is posted at once without
                            // bitmaps; otherwise the first LoadImageTask round starts, and the
                            // last round posts it.
                            if (listToLoad_URL.size() == 0) {
                                Log.d("test","listToLoad_URL 0");
                                activateNotification(null, pMsgID, null);
                            } else {
                                Log.d("test","photo"+MainIcon+" "+BigPhoto);
                                loadPhotosSequence(MainIcon, pMsgID, BigPhoto);
                            }
                        }
                    } else {
                        // An empty reply array means there is nothing to show, so the service
                        // stops.
                        theEND();
                    }
                } catch (Exception e) {
                    Log.d("Test",e.toString());
                    theEND();
                }
            }
        });
    }

    public void loadPhotosSequence(final String pImg, final String pCurMsgId, final String pBigIconUrl){
        // Reading the queue entry at nowLoading acts as a bounds check: past the end it throws,
        // the exception is logged and no task starts. The task receives the icon and big photo
        // passed in, not the queue entry, so each round downloads both and the queue only decides
        // how many rounds run.
        try{
            String s = listToLoad_URL.get(nowLoading);
            LoadImageTask myTask = new LoadImageTask();
            myTask.execute(pImg,pCurMsgId,pBigIconUrl);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private NotificationCompat.Action makeNewAction(String text, String actionType, String param, String icon, String pNotifID, String pParam1, String pParam2, String pParam3, int pNotificationCode) {
        PendingIntent goToIntent = makeIntent(actionType, param, pNotifID, pParam1, pParam2, pParam3);
        // Buttons get a transparent color resource as icon, so only their text shows; each opens
        // the redirect screen with its own action id and parameter.
        int selectedICON = android.R.color.transparent;
        NotificationCompat.Action act;
        act = new NotificationCompat.Action(selectedICON, text, goToIntent);
        return act;
    }
    private PendingIntent makeIntent(String pActionID, String pParam, String pNotifID, String pParam1, String pParam2, String pParam3) {
        // Every tap goes to MsgRedirectActivity, which receives the action id, its parameter, the
        // message id and the three extra parameters as extras.
        Intent gotoIntent = new Intent(getApplicationContext(), MsgRedirectActivity.class);
        // Using the message id as action keeps intents of different messages distinct, so
        // FLAG_UPDATE_CURRENT below updates only the pending intent of the same message.
        gotoIntent.setAction(pNotifID);
        gotoIntent.putExtra("ActionID", pActionID);
        gotoIntent.putExtra("ActionParam", pParam);
        gotoIntent.putExtra("NotifID", pNotifID);
        gotoIntent.putExtra("ExtraParam1", pParam1);
        gotoIntent.putExtra("ExtraParam2", pParam2);
        gotoIntent.putExtra("ExtraParam3", pParam3);
        // Request code is the numeric message id, or 0 for an empty id; a non-numeric id throws
        // NumberFormatException to the caller.
        int pReqCode = 0;
        if (pNotifID.equals("") == false) {
            pReqCode = Integer.parseInt(pNotifID);
        }
        return PendingIntent.getActivity(getApplicationContext(), pReqCode, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setBadge(Context context, int count) {
        // Without a launcher activity for this package there is nothing to badge, so no broadcast
        // is sent.
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // The count goes out as a BADGE_COUNT_UPDATE broadcast naming this package and its
        // launcher activity; only launchers that handle this broadcast show it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Helper method to get the launcher activity class name
     */
    public static String getLauncherClassName(Context context) {
        // Queries every activity that answers MAIN with LAUNCHER and returns the first one in this
        // package, compared case-insensitively; returns null when none matches.
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }
    public void theEND() {
        // stopSelf(int) stops the service only if this id is still the newest start id; StartID is
        // set only in onStartCommand and holds the latest one.
        this.stopSelf(this.StartID);
    }
    public void activateNotification(Bitmap pBitmap, String pMsgId, Bitmap pBigIcon) {
        // Rebuilds the notification from the stored record rather than the caller's locals, so it
        // works both straight from the response handler and later from LoadImageTask.
        try {
            Boolean isAble = true;
            // for GN
            if (forceNotification.equals("1")) {
                isAble = true;
                Log.d("test","isAble:"+isAble);
            } else {
                Log.d("test","isAble:"+isAble);
                if (MyLifecycleHandler.isApplicationVisible()) {
                    if (pActionId.equals("17") || pActionId.equals("18")) {
                        isAble = false;
                    }
                }
            }
            if (isAble) {
                // An empty message id posts nothing but still stops the service.
                if (pMsgId.equals("") == false) {
                    //get index of msgid
                    int posittionOfList = listMsgId.indexOf(pMsgId);
                    JSONObject jObj = new JSONObject();
                    jObj = data.getJSONObject(posittionOfList);
                    String HeaderMsg = Html.fromHtml(jObj.getString("AndMainHeaderText")).toString();
                    MsgAndroid = Html.fromHtml(Html.fromHtml(jObj.getString("NtfText")).toString()).toString();
                    forceNotification = jObj.getString("NtfDirect");
                    String MainParam = Html.fromHtml(jObj.getString("AndMainParam")).toString();
                    String BigPhoto = Html.fromHtml(jObj.getString("AndMainPhotoPath")).toString();
                    String MainActionID = Html.fromHtml(jObj.getString("AndMainActionID")).toString();
                    String MainIcon = Html.fromHtml(jObj.getString("AndMainIconPath")).toString();
                    String ActionText1 = Html.fromHtml(jObj.getString("AndButtonText1")).toString();
                    String ActionActionID1 = Html.fromHtml(jObj.getString("AndButtonActionID1")).toString();
                    String ActionParam1 = Html.fromHtml(jObj.getString("AndButtonParam1")).toString();
                    String ActionText2 = Html.fromHtml(jObj.getString("AndButtonText2")).toString();
                    String ActionActionID2 = Html.fromHtml(jObj.getString("AndButtonActionID2")).toString();
                    String ActionParam2 = Html.fromHtml(jObj.getString("AndButtonParam2")).toString();
                    String ActionText3 = Html.fromHtml(jObj.getString("AndButtonText3")).toString();
                    String ActionActionID3 = Html.fromHtml(jObj.getString("AndButtonActionID3")).toString();
                    String ActionParam3 = Html.fromHtml(jObj.getString("AndButtonParam3")).toString();
                    String NtfSourceID = Html.fromHtml(jObj.getString("NtfSourceID")).toString();
                    String pParam1 = Html.fromHtml(jObj.getString("ExtraParam1")).toString();
                    String pParam2 = Html.fromHtml(jObj.getString("ExtraParam2")).toString();
                    String pParam3 = Html.fromHtml(jObj.getString("ExtraParam3")).toString();
                    NotificationCode = Integer.parseInt(pMsgId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder = new NotificationCompat.Builder(AdvMsgService.this , NOTIFICATION_CHANNEL_ID_GCM);
                        notificationBuilder.setOnlyAlertOnce(true);
                    }else{
                        notificationBuilder = new NotificationCompat.Builder(AdvMsgService.this);
                    }
                    // Lollipop and later use the tourguide library's launcher drawable as small
                    // icon; older versions use the app's launcher icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notificationBuilder = notificationBuilder.setSmallIcon(tourguide.tourguide.R.drawable.ic_launcher1)
                                .setContentTitle(HeaderMsg)
                                .setContentText(MsgAndroid)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .extend(new NotificationCompat.WearableExtender());

                    } else {

                        notificationBuilder = notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(HeaderMsg)
                                .setContentText(MsgAndroid)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .extend(new NotificationCompat.WearableExtender());
                    }
                    PendingIntent goToIntent = makeIntent(MainActionID, MainParam, pMsgId, pParam1, pParam2, pParam3);
                    if (goToIntent != null) {
                        notificationBuilder.setContentIntent(goToIntent);
                    }
                    if (ActionText1.length() > 0) {
                        notificationBuilder.addAction(makeNewAction(ActionText1, ActionActionID1, ActionParam1, "", pMsgId, pParam1, pParam2, pParam3, NotificationCode));
                    }
                    if (ActionText2.length() > 0) {
                        notificationBuilder.addAction(makeNewAction(ActionText2, ActionActionID2, ActionParam2, "", pMsgId, pParam1, pParam2, pParam3, NotificationCode));
                    }
                    if (ActionText3.length() > 0) {
                        notificationBuilder.addAction(makeNewAction(ActionText3, ActionActionID3, ActionParam3, "", pMsgId, pParam1, pParam2, pParam3, NotificationCode));
                    }
                    // Images are applied only when the icon bitmap is present; with a null icon
                    // the notification gets neither large icon nor big picture, even if a big
                    // photo bitmap was passed.
                    if (pBitmap != null) {
                        // Paths are transformed the same way as in the response handler, so the
                        // URL checks below match the ones used to queue downloads.
                        if (URLUtil.isValidUrl(BigPhoto) == false && BigPhoto.length() > 0) {
                            BigPhoto = SkyzImage.ImageTransformation(BigPhoto, HeightCenter.RESIZE_WITH_EXPLORE, -1);
                        }
                        if (URLUtil.isValidUrl(MainIcon) == false && MainIcon.length() > 0) {
                            MainIcon = SkyzImage.ImageTransformation(MainIcon, HeightCenter.RESIZE_WIDTH, -1);
                        }
                        if (URLUtil.isValidUrl(BigPhoto)) {
                            // The big picture style replaces the text layout when expanded, so the
                            // message text is repeated as its summary.
                            if (pBigIcon != null) {
                                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pBigIcon).setSummaryText(MsgAndroid));
                            }
                        }
                        if (URLUtil.isValidUrl(MainIcon)) {
                            notificationBuilder.setLargeIcon(pBitmap);
                        }
                    }
                    NotificationCode = Integer.parseInt(pMsgId);
                    final Notification not = notificationBuilder.build();

                    // Creating the channel on every post is allowed: once a channel exists,
                    // Android keeps its user-visible importance and vibration settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_GCM, "First Smile Notifications", NotificationManager.IMPORTANCE_HIGH);
                        notificationChannel.setDescription("FirstSmile Notification");
                        // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                        notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        notificationChannel.enableVibration(true);
                        notificationManager.createNotificationChannel(notificationChannel);

                        notificationManager.notify(NotificationCode, not);

                    }else{
                        // Before Android O no channel is needed, and NotificationManagerCompat
                        // posts directly.
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
                        notificationManager.notify(NotificationCode, not);
                    }

                }
            }
            // Stops the service whether or not a notification was posted; an exception before this
            // point is only logged.
            theEND();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public class LoadImageTask extends AsyncTask<String,Void,Bitmap> {
        /**
         * The task keeps the URLs and message id of its round so onPostExecute can start the next
         * round with the same arguments.
         */
        private String bUrl;
        private String bMsg_id;
        private Bitmap mBigIcon = null;
        private String  bBigIconUrl;
        private boolean isThrownException = false;
        protected Bitmap doInBackground(String... urls) {
            // Arguments are, in order, the main icon URL, the message id and the big photo URL, as
            // passed by loadPhotosSequence.
            String urldisplay = urls[0];
            String pMsgId = urls[1];
            String pBigIconUrl = urls[2];
            Bitmap mIcon = null;
            try {
                bMsg_id = pMsgId;
                // An empty icon URL skips its download and leaves the result null.
                if (urldisplay.isEmpty() == false) {
                    // Network reads run here on the background thread; a failed open or read sets
                    // isThrownException and skips the rest of the round.
                    InputStream in = new URL(urldisplay).openStream();
                    mIcon = BitmapFactory.decodeStream(in);
                    in.close();
                }
                if(pBigIconUrl.isEmpty() == false && pBigIconUrl.equals("") == false) {
                    InputStream inBig = new URL(pBigIconUrl).openStream();
                    // The big photo is kept in a field rather than returned, since the task's
                    // result is the icon.
                    mBigIcon = BitmapFactory.decodeStream(inBig);
                    inBig.close();
                }
                Log.d("test","photo"+urldisplay+"   "+pBigIconUrl);
                // These are set only after both downloads succeed, and the next round reuses them.
                bUrl = urldisplay;
                bBigIconUrl = pBigIconUrl;
            } catch (Exception e) {
                e.printStackTrace();
                isThrownException = true;
            }
            return mIcon;
        }
        /**
         * Runs on the main thread after the downloads and decides whether to post or to start
         * another round.
         */
        protected void onPostExecute(Bitmap result) {
            try{
                // After a download exception no further round runs, and the notification is posted
                // without images.
                if(isThrownException == false) {
                    Log.d("test","image loaded");
                    // A null bitmap without an exception posts the notification without the icon.
                    if (result == null) {
                        activateNotification(null, bMsg_id, mBigIcon);
                    } else {
                        // At the last queue position the notification is posted. Otherwise the
                        // index advances and the next round starts.
                        // ">=" also covers a queue that a newer message has cleared meanwhile.
                        if (nowLoading >= listToLoad_URL.size() - 1) {
                            // last image loaded: show the notification, otherwise load the next one
                            Log.d("test","current bMsgId:"+bMsg_id+";"+bUrl);
                            activateNotification(result, bMsg_id, mBigIcon);
                        } else {
                            nowLoading++;
                            loadPhotosSequence(bUrl, bMsg_id, bBigIconUrl);
                        }
                    }
                } else {
                    activateNotification(null, bMsg_id, null);
                }
            }catch(Exception ex){
                // Errors while posting or chaining are logged, and the task ends without starting
                // another round.
                Log.d("test",ex.getLocalizedMessage().toString());
                ex.printStackTrace();
            }
        }
    }
}
