package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.gms.GmsStandIns;

/**
 * Stand-in for com.google.android.gms.cast.Cast from Play services Cast. It is not served at the
 * 8.4.0 line that this app's base, basement and analytics use. It keeps only the members the app
 * calls, and it builds on the real base 8.4.0 types: API is a real Api, and results come as real
 * PendingResult and Status objects.
 *
 * The TV is a device this stand-in plays itself. Launching the receiver application always succeeds,
 * and each message sent to the receiver is appended to {@link #sentMessages}, where a run can read
 * it, and logged under the tag "Cast". The receiver never answers. The calls do not need the
 * GoogleApiClient to be connected; see standin.gms.GmsStandIns for why a client cannot connect
 * without Google Play services, and in what order the results arrive.
 */
public final class Cast {

    public static final String EXTRA_APP_NO_LONGER_RUNNING =
            "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";

    /** Pass to GoogleApiClient.Builder.addApi together with the CastOptions. */
    public static final Api<CastOptions> API = GmsStandIns.api("Cast.API");

    public static final CastApi CastApi = new TvCastApi();

    /** Message bodies sent to the receiver with CastApi.sendMessage, oldest first. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    private static final String TAG = "Cast";

    private Cast() {
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId,
                                                                     boolean relaunchIfRunning);

        PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

        PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                         MessageReceivedCallback callbacks) throws IOException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;

        /** The receiver's volume, 0.0 to 1.0. */
        double getVolume(GoogleApiClient client);

        void setVolume(GoogleApiClient client, double volume) throws IOException;
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice castDevice;
        final Listener castListener;

        private CastOptions(CastDevice castDevice, Listener castListener) {
            this.castDevice = castDevice;
            this.castListener = castListener;
        }

        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(castDevice, castListener);
        }

        public static final class Builder {
            private final CastDevice castDevice;
            private final Listener castListener;

            Builder(CastDevice castDevice, Listener castListener) {
                this.castDevice = castDevice;
                this.castListener = castListener;
            }

            public CastOptions build() {
                return new CastOptions(castDevice, castListener);
            }
        }
    }

    /** Session events. The stand-in's receiver never disconnects by itself, so none are sent. */
    public abstract static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
    }

    /** The TV: one receiver application, one volume. */
    private static final class TvCastApi implements CastApi {
        private double volume = 0.5;

        private static Status success() {
            return new Status(CommonStatusCodes.SUCCESS);
        }

        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                                                                            String applicationId,
                                                                            boolean relaunchIfRunning) {
            Log.i(TAG, "launchApplication " + applicationId);
            return new GmsStandIns.StandInResult<ApplicationConnectionResult>(client,
                    new ApplicationConnectionResult() {
                        @Override
                        public Status getStatus() {
                            return success();
                        }
                    });
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            Log.i(TAG, "stopApplication " + sessionId);
            return new GmsStandIns.StandInResult<Status>(client, success());
        }

        @Override
        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            sentMessages.add(message);
            Log.i(TAG, "sendMessage " + namespace + " " + message);
            return new GmsStandIns.StandInResult<Status>(client, success());
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                                MessageReceivedCallback callbacks) {
            // The receiver never sends anything back, so the callbacks are not kept.
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
        }

        @Override
        public synchronized double getVolume(GoogleApiClient client) {
            return volume;
        }

        @Override
        public synchronized void setVolume(GoogleApiClient client, double volume) {
            if (Double.isNaN(volume) || Double.isInfinite(volume)) {
                throw new IllegalArgumentException("Volume cannot be " + volume);
            }
            this.volume = Math.max(0.0, Math.min(1.0, volume));
        }
    }
}
