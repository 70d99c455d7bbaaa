package com.brirovan.firstsmile;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.MyLifecycleHandler;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.stickercamera.DisplayParams;

/**
 * Sets up what every screen uses before the first one starts: Fresco, the image loader of the
 * photo editor, the location client and the lifecycle tracking that the redirect screens and push
 * read. Also registers the device for push once a member is signed in.
 */
public class MainApplication extends Application {

    private boolean gcmRegistering = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        DisplayParams.initDisplayParams(this);
        GPSCenter.buildGoogleApiClient(this);
        new DatabaseHandler(this).CreateTable();

        MyLifecycleHandler lifecycleHandler = new MyLifecycleHandler();
        registerActivityLifecycleCallbacks(lifecycleHandler);
        registerComponentCallbacks(lifecycleHandler);
    }

    /**
     * Registers with GCM and sends the id to the server. It runs again only when no id is stored
     * for this app version; Logout clears the stored id, so the next member registers anew. The id
     * is stored only after the server accepted it, so a failed send is retried on the next call.
     */
    public void InitGCMClient() {
        if (gcmRegistering || SessionCenter.getMemID(this).length() == 0
                || (SessionCenter.getGCMID(this).length() > 0 && SessionCenter.getAppVersion(this) == getAppVersionCode())) {
            return;
        }
        gcmRegistering = true;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(MainApplication.this).register(General.GCM_SENDERID);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "";
                }
            }

            @Override
            protected void onPostExecute(final String regID) {
                if (regID == null || regID.length() == 0) {
                    gcmRegistering = false;
                    return;
                }
                APICaller.App_GCM_Register2(MainApplication.this, SessionCenter.getMemID(MainApplication.this), regID,
                        SessionCenter.getMAC(MainApplication.this), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        gcmRegistering = false;
                        if (response != null && !APICaller.resultIsError(response)) {
                            SessionCenter.setGCMID(MainApplication.this, regID);
                            SessionCenter.setAppVersion(MainApplication.this, getAppVersionCode());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        gcmRegistering = false;
                    }
                });
            }
        }.execute();
    }

    private int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
