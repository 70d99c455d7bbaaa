/*
 * Keeps one cast session to a chosen receiver device for the whole process. A caller stores a
 * Context with setContext and then picks a device with setDevice. Those calls build and connect a
 * GoogleApiClient and launch the receiver app named by a string resource. When the launch
 * succeeds, a local broadcast reports the connection, a custom text channel and a media channel
 * are registered, and the device volume is cached in castVolume. Static helpers then send strings
 * over the custom channel and change the volume. Receiver disconnects, failed connections and
 * resumes whose hint says the app stopped call teardown, which stops the app and clears the client
 * and device.
 */
package com.brirovan.firstsmile.common;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.brirovan.firstsmile.R;

import java.io.IOException;

/**
 * Most state is static, while a few flags are instance fields reached through getInstance(), so
 * both kinds describe the same single session.
 */
public class ChromeCastConnector {

    /**
     * Set once the receiver app launch succeeds. setDevice skips setUpConnection while it is true,
     * and teardown clears it.
     */
    private boolean mApplicationStarted;
    private static ChromeCastConnector instance;
    /**
     * The API client builder, getNamespace and the launch broadcast all read this, so setContext
     * must run before setDevice.
     */
    private static Context context;
    private static CastDevice mSelectedDevice;
    /**
     * True from a successful launch until teardown. teardown does nothing while it is false.
     */
    public  boolean chromeCastRunning = false;
    private String mSessionId;
    private static Cast.Listener mCastListener;
    private static GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = null;
    private static ConnectionFailedListener mConnectionFailedListener = null;
    private static HelloWorldChannel mHelloWorldChannel;
    private static GoogleApiClient mApiClient = null;
    private static RemoteMediaPlayer mRemoteMediaPlayer = null;
    /**
     * Set when the connection is suspended, so the next onConnected re-registers the custom
     * channel instead of launching the app again.
     */
    private boolean mWaitingForReconnect;
    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter.Callback mMediaRouterCallback;
    private MediaRouteButton mMediaRouteButton;
    private PendingIntent mMediaPendingIntent;
    private AudioManager mAudioManager;
    /**
     * Holds the last volume that was requested or read from the device, on the 0.0–1.0 cast scale.
     */
    public static double castVolume;
    private ComponentName mEventReceiver;

    private String TAG = "cast log";

    /**
     * Only logs focus changes; it does not pause or lower playback.
     */
    private final AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.d(TAG, "onAudioFocusChange: LOSS_TRANSIENT");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.d(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
            }
        }
    };

    private ChromeCastConnector(){
    }

    /**
     * Creates the instance lazily. The second null check inside the lock keeps two racing threads
     * from each creating one.
     */
    public static ChromeCastConnector getInstance(){

        if(instance == null){
            synchronized(ChromeCastConnector.class){
                if(instance == null){
                    instance = new ChromeCastConnector();
                }
            }
        }
        return instance;
    }

    public static void setContext(Context ctx) {

        // Writes the static field through the instance, so every caller shares the last Context
        // passed in.
        getInstance().context = ctx;
    }

    /**
     * Each call replaces the device, the disconnect listener and the custom channel. The listener
     * tears the session down when the receiver app disconnects. The connection is set up only
     * while no app is started, with a null hint, so setUpConnection takes its launch branch unless
     * a reconnect is pending.
     */
    public static void setDevice(CastDevice device){
        mSelectedDevice = device;

        mCastListener = new Cast.Listener() {
            @Override
            public void onApplicationDisconnected(int code) {
                ChromeCastConnector.getInstance().teardown(true);
            }
        };

        // The inner class needs an enclosing instance, hence the qualified new.
        mHelloWorldChannel = getInstance().new HelloWorldChannel();

        if (!getInstance().mApplicationStarted)
        {
            getInstance().setUpConnection(null);
        }
    }


    public static void tearDownConnection(){
        getInstance().teardown(true);
    }

    /**
     * Does nothing until a device is selected and the channel exists, because
     * getGoogleApiClientInstance returns null without a device. A failed send is only logged, and
     * exceptions are printed.
     */
    public static void sendToChromeCast(String data){

        if(mHelloWorldChannel != null && getGoogleApiClientInstance() != null) {
            try {

                Cast.CastApi.sendMessage(getGoogleApiClientInstance(), mHelloWorldChannel.getNamespace(), data)
                        .setResultCallback(
                                new ResultCallback<Status>() {
                                    @Override
                                    public void onResult(Status result) {
                                        if (!result.isSuccess()) {
                                            Log.d("Cast", "failed");

                                        }
                                    }
                                });
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Raises the volume by 0.1 on the 0.0–1.0 scale, for example 0.6 to 0.7. castVolume records
     * the requested value, not a value read back from the device. getVolume is inside the try
     * block, so its exceptions are swallowed here too.
     */
    public static void turnUpVolChromeCast() {
        if (ChromeCastConnector.getRemoteMediaPlayerInstance() != null) {
            try {
                double curVolume = Cast.CastApi.getVolume(getGoogleApiClientInstance());
                if (curVolume < 1.0) {

                    Cast.CastApi.setVolume(getGoogleApiClientInstance(), curVolume + 0.1);
                    castVolume = curVolume + 0.1;
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Lowers the volume by 0.1 and clamps at 0.0, so 0.6 becomes 0.5 and 0.05 becomes 0.0.
     * Exceptions from reading or setting the volume are swallowed.
     */
    public static void turnDownVolChromeCast() {
        if (ChromeCastConnector.getRemoteMediaPlayerInstance() != null) {
            try {
                double curVolume = Cast.CastApi.getVolume(getGoogleApiClientInstance());
                if(curVolume >= 0) {

                    double newVolume = Math.max(0.0, curVolume - 0.1);
                    Cast.CastApi.setVolume(getGoogleApiClientInstance(), newVolume);
                    castVolume = newVolume;

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Maps a 0–100 slider value onto the 0.0–1.0 cast scale, so 75 becomes 0.75. The value is not
     * clamped here.
     */
    public static void sliderVolChromeCast(float data) {

        if(ChromeCastConnector.getRemoteMediaPlayerInstance() != null) {
            try {
                Double temp = (data/100.0);
                Cast.CastApi.setVolume(getGoogleApiClientInstance(), temp);
                castVolume = temp;
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns null until a device is selected. Otherwise it builds the client once from the
     * device, the cast listener and the shared callbacks, and starts connecting. The outcome
     * arrives later through onConnected or onConnectionFailed. teardown nulls the field, so a
     * later call builds a fresh client.
     */
    public static synchronized GoogleApiClient getGoogleApiClientInstance(){
        if(mSelectedDevice == null){
            return null;
        }
        if(mApiClient == null){

            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastListener);

            mApiClient =
                     new GoogleApiClient.Builder(context)
                                    .addApi(Cast.API, apiOptionsBuilder.build())
                                    .addConnectionCallbacks(ChromeCastConnector.getConnectionCallbackInstance())
                                    .addOnConnectionFailedListener(ChromeCastConnector.getConnectionFailedListenerInstance())
                                    .build();
                    mApiClient.connect();
        }
        return mApiClient;
    }

    /**
     * Creates the media player once and attaches its status and metadata listeners.
     * setUpConnection registers it on the client as a message channel after launch.
     */
    public static synchronized RemoteMediaPlayer getRemoteMediaPlayerInstance(){
        if (mRemoteMediaPlayer == null) {
            mRemoteMediaPlayer = new RemoteMediaPlayer();
            mRemoteMediaPlayer.setOnStatusUpdatedListener(
                    new RemoteMediaPlayer.OnStatusUpdatedListener() {
                        @Override
                        public void onStatusUpdated() {
                            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();

                            if (mediaStatus != null && mediaStatus.getPlayerState() == 2) {
                            }

                        }
                    });

            mRemoteMediaPlayer.setOnMetadataUpdatedListener(
                    new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                        @Override
                        public void onMetadataUpdated() {
                            MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
                            if (mediaInfo != null) {
                                mediaInfo.getMetadata();
                            }

                        }
                    });

        }
        return mRemoteMediaPlayer;

    }

    /**
     * Created once and reused by every client that is built.
     */
    public static synchronized ConnectionFailedListener getConnectionFailedListenerInstance(){
        if(mConnectionFailedListener == null){
            mConnectionFailedListener = new ConnectionFailedListener();
        }
        return mConnectionFailedListener;
    }

    public static synchronized GoogleApiClient.ConnectionCallbacks getConnectionCallbackInstance(){
        if(mConnectionCallbacks == null){
            mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle connectionHint) {
                    // Every connect, including one after a suspension, goes through
                    // setUpConnection, which picks its branch from mWaitingForReconnect.
                    getInstance().setUpConnection(connectionHint);
                }
                @Override
                public void onConnectionSuspended(int cause) {
                    getInstance().mWaitingForReconnect = true;
                }
            };
        }
        return mConnectionCallbacks;
    }

    /**
     * The custom message channel takes its namespace from a string resource, so the context must
     * be set before it is used. Incoming messages are only logged.
     */
    class HelloWorldChannel implements Cast.MessageReceivedCallback {

        /**
         * @return custom namespace
         */
        public String getNamespace() {
            return context.getString(R.string.namespace_cast);
        }

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace,
                                      String message) {
            Log.d(TAG, "onMessageReceived: " + message);
        }

    }

    private static class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            boolean selectDefaultRout = false;

            // Passes false so teardown does not switch the media route back to the default.
            getInstance().teardown(selectDefaultRout);
        }
    }


/**
 * Either resumes after a suspension or launches the receiver app. After a suspension it tears down
 * if the hint says the app stopped, and otherwise re-registers the custom channel on the same
 * client. In every other case it launches the app by its resource id and finishes the setup in the
 * result callback.
 */
private void setUpConnection(Bundle connectionHint) {
    try {


        // Cleared at once, so only the first connect after a suspension takes this branch.
        if (mWaitingForReconnect) {
            mWaitingForReconnect = false;

            //Check if the receiver app is still running
            if ((connectionHint != null)
                    && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                teardown(true);
            } else {
                //Re-create the custom message channel
                try {
                    Cast.CastApi.setMessageReceivedCallbacks(getGoogleApiClientInstance(),
                            mHelloWorldChannel.getNamespace(),
                            mHelloWorldChannel);
                } catch (IOException e) {
                    Log.e(TAG, "Exception while creating channel", e);
                }
            }
        }
        else {
            try {
            // The false argument asks the device not to relaunch the app if it is already running.
            Cast.CastApi.launchApplication(getGoogleApiClientInstance(), context
                    .getString(R.string.app_id_cast), false)
                    .setResultCallback(
                            new ResultCallback<Cast.ApplicationConnectionResult>() {
                                @Override
                                public void onResult(Cast.ApplicationConnectionResult result) {
                                    Status status = result.getStatus();

                                    if (status.isSuccess()) {
                                        chromeCastRunning = true;
                                        // Tells local receivers of CHROME_CAST_PHOTO_GALLERY that
                                        // the cast connection is up, with data "1".
                                        Intent intent = new Intent(General.CHROME_CAST_PHOTO_GALLERY);

                                        intent.putExtra("message", MessageType.connected.toString());
                                        intent.putExtra("data", "1");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                        mApplicationStarted = true;


                                        // Create the custom message
                                        // channel
                                        mHelloWorldChannel = new HelloWorldChannel();
                                        // A fresh channel replaces the one made in setDevice
                                        // before it is registered under the namespace.
                                        try {
                                            Cast.CastApi.setMessageReceivedCallbacks(
                                                    getGoogleApiClientInstance(),
                                                    mHelloWorldChannel.getNamespace(),
                                                    mHelloWorldChannel);
                                        } catch (IOException e) {
                                            Log.e(TAG, "Exception while creating channel", e);
                                        }
                                        try {
                                            // Registers the media player on the same client so
                                            // that requestStatus below has a channel to use.
                                            Cast.CastApi.setMessageReceivedCallbacks(
                                                    getGoogleApiClientInstance(),
                                                    getRemoteMediaPlayerInstance().getNamespace(),
                                                    getRemoteMediaPlayerInstance());
                                        } catch (IOException e) {
                                            Log.e(TAG, "Exception while creating media channel", e);
                                        }
                                        // mRemoteMediaPlayer is non-null here because the
                                        // registration above created it through
                                        // getRemoteMediaPlayerInstance.
                                        mRemoteMediaPlayer
                                                .requestStatus(mApiClient)
                                                .setResultCallback(
                                                        new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                                            @Override
                                                            public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                                                                if (!result.getStatus().isSuccess()) {
                                                                    Log.e(TAG, "Failed to request status.");
                                                                }
                                                            }
                                                        });
                                        // Seeds castVolume with the device level at launch, before
                                        // any volume helper changes it.
                                        castVolume = Cast.CastApi.getVolume(getGoogleApiClientInstance());
                                        Log.d("1", "done");
                                    } else {

                                        Log.e(TAG, "application could not launch");
                                        teardown(true);
                                    }
                                }
                            }
                    );
            } catch (Exception e1) {
                Log.e(TAG, "Failed to launch application", e1);
            }


        } }catch (Exception e) {
        Log.e(TAG, "Failed to launch application", e);
    }
}
    /**
     * Acts only while chromeCastRunning is true and clears that flag first, so a second call does
     * nothing. If the app was started and the client is connected or connecting, it stops the app
     * and removes the custom channel. Then it disconnects and drops the client. Clearing
     * mSelectedDevice makes getGoogleApiClientInstance return null until setDevice runs again.
     */
    private void teardown(boolean selectDefaultRoute) {
        try {
            if (chromeCastRunning) {
                chromeCastRunning = false;
                Log.d(TAG, "teardown");
                if (mApiClient != null) {
                    if (mApplicationStarted) {
                        if (mApiClient.isConnected()
                                || mApiClient.isConnecting()) {
                            try {
                                Cast.CastApi.stopApplication(mApiClient,
                                        mSessionId);
                                if (mHelloWorldChannel != null) {
                                    Cast.CastApi.removeMessageReceivedCallbacks(
                                            mApiClient,
                                            mHelloWorldChannel.getNamespace());
                                    mHelloWorldChannel = null;
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "Exception while removing channel", e);
                            }
                            mApiClient.disconnect();
                        }
                        mApplicationStarted = false;
                    }
                    mApiClient.disconnect();
                    mApiClient = null;
                }




                // Every caller except the connection-failed listener passes true here.
                if (selectDefaultRoute && mMediaRouter != null) {
                    mMediaRouter.selectRoute(mMediaRouter
                            .getDefaultRoute());
                }
                mSelectedDevice = null;
                mWaitingForReconnect = false;
                mSessionId = null;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


     /**
      * Casting the 0.0–1.0 volume to int truncates it, so 0.7 gives 0 and only 1.0 gives 1. Any
      * exception also yields 0.
      */
     public static int getCastVolume() {
         int volume = 0;
         try {
              volume = (int) Cast.CastApi.getVolume(getGoogleApiClientInstance());
         }
         catch(Exception ex){
         }
         return volume;
    }


}
