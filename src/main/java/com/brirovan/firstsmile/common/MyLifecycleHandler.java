package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.s3_lib.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Tracks app visibility by counting lifecycle events across all activities.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks,ComponentCallbacks2 {

    // I use four separate variables here. You can, of course, just use two and
    // increment/decrement them instead of using four and incrementing them all.

    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;
    private static boolean isInBackground = false;

    private static ArrayList<String> list_of_activity;
    /**
     * Per instance, while the counters are static.
     */
    private boolean isSubmitFBFlag = false;
    private static Activity activityOnPaused;
    private static Activity currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        // Uses the simple class name, so two instances of one activity share a single entry.
        addActivity(activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        removeActivity(activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        if (isInBackground) {
            isInBackground = false;
        }


        currentActivity = activity;


        // Activation and queue replay run once per visible stretch; the flag is cleared only when
        // nothing is visible any more.
        if (isApplicationVisible() && !isSubmitFBFlag) {
            isSubmitFBFlag = true;

            //Activate FB
            AppEventsLogger.activateApp(activity);

            //Check Post Queue is Avaliable
            PostQueueHandle(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;

        // Kept for the debug upload in onTrimMemory.
        activityOnPaused = activity;

    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {


    }

    @Override
    public void onActivityStarted(Activity activity) {

        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {

        ++stopped;

        if (!isApplicationVisible()&& isSubmitFBFlag)
        {
            isSubmitFBFlag = false;
            AppEventsLogger.deactivateApp(activity);
        }


    }

    private void addActivity(String className) {

        //If it's empty, init new array list
        if(list_of_activity == null)
            list_of_activity = new ArrayList<String>();


        //If not found, then add it
        if(list_of_activity.indexOf(className) == -1)
            list_of_activity.add(className);

    }

    private void removeActivity(String className)
    {
        //If it's empty, init new array list
        if(list_of_activity == null)
            list_of_activity = new ArrayList<String>();
        else
        {
            //Find the index by name, -1 is returned if it's not there
            int targetIndex = list_of_activity.indexOf(className);
            if(targetIndex != -1)
                list_of_activity.remove(targetIndex);
        }
    }


    //Check if any activity of the app is started and not yet stopped
    public static boolean isApplicationVisible() {
        // When switching activities, the next start comes before the previous stop, so the count
        // stays above zero.
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    public static ArrayList<String> getActiveActivity() {
        if(list_of_activity == null)
            list_of_activity = new ArrayList<String>();

        return list_of_activity;
    }

    //Function to automatically resubmit once more to Server
    private void PostQueueHandle(final Activity activity)
    {
        try {

            final DatabaseHandler db = new DatabaseHandler(activity);
            final JSONArray postQueueList = db.PostQueueGetList();
            DatabaseHandler.PostQueueDB psqTbl;
            // Each queued post is sent again, and the sends run at the same time. A row is deleted
            // only on success, so failed posts stay queued for next time.
            for (int i = 0; i < postQueueList.length(); i++) {
                psqTbl = db.new PostQueueDB();

                final String postName = postQueueList.getJSONObject(i).getString("PSQ_PostName");
                final String postParam = postQueueList.getJSONObject(i).getString("PSQ_DictParam");
                final String postID = postQueueList.getJSONObject(i).getString("PSQ_ID");

                APICaller.GeneralPost(postName, postParam, activity, new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(String httpResponse) {

                        //If success, remove from Post Queue Database
                        db.PostQueueDelete(postID);

                    }
                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                    }
                });
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void onTrimMemory(int level) {
        //The app's UI is no longer visible
        if(level == TRIM_MEMORY_UI_HIDDEN) {

            isInBackground = true;
            Log.i("isInBackground", "onTrimMemory - Background");
            uploadDebugLogFile(activityOnPaused);


        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }


    private void uploadDebugLogFile(Activity context)
    {
        try {
            final Activity currentContext = context;
            final DatabaseHandler db = new DatabaseHandler(currentContext);

            //Check status of debug mode
            General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblDebugModeStatus);

            if(dbSetting != null)
            {
                //1 = is enable, 0 is disabled
                if(dbSetting.getGenDesc().equals("1"))
                {
                    // The file name includes the member id, so each member uploads to a separate
                    // key.
                    String fileName = General.DEBUG_MODE_FILE_NAME + SessionCenter.getMemID(currentContext) + ".txt";
                    File target = General.Storage_OpenExternal(currentContext,fileName,false);

                    Util.getTransferUtility(currentContext).upload("example-debug-bucket",fileName,target);

                    //Update this to 0 so that it won't be uploaded in nextime before the debug mode been enable again
                    db.updateGenSetings(General.DBGenTblDebugModeStatus,dbSetting.getGenValue(),"0");
                }

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void AppReviewCheck() {
    }

}
