package standin.gms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in plumbing, not a stand-in for any one class: what the Cast stand-in
 * (com.google.android.gms.cast.*) and the Location stand-in (com.google.android.gms.location.*) share.
 * Both build on the real play-services-base/basement 8.4.0 types.
 *
 * api(name) makes a real {@link Api} through its public constructor. GoogleApiClient.Builder.addApi
 * takes it like any other API. Its client reports "connected" as soon as GoogleApiClient asks it to
 * connect.
 *
 * GoogleApiClient 8.4.0 never gets that far on a device without Google Play services, and that
 * includes every Robolectric run. Before it asks any client to connect, connect() checks on a worker
 * thread that package com.google.android.gms is installed and signed by Google. Without it, connect()
 * ends in onConnectionFailed(SERVICE_MISSING). The stand-ins reach their device directly (the TV, or
 * Android's LocationManager), so their calls succeed whatever the client's state.
 *
 * {@link StandInResult} hands its result to the caller's ResultCallback on the main thread, but only
 * after the client's connection attempt has been reported. The caller's own failure listener therefore
 * runs before the result, which is the order the callers rely on.
 */
public final class GmsStandIns {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private GmsStandIns() {
    }

    /** A real Api whose client connects at once when asked. */
    public static <O extends Api.ApiOptions> Api<O> api(String name) {
        return new Api<O>(name, new Api.zza<Client, O>() {
            @Override
            public Client zza(Context context, Looper looper, zzf settings, O options,
                              GoogleApiClient.ConnectionCallbacks callbacks,
                              GoogleApiClient.OnConnectionFailedListener failedListener) {
                return new Client();
            }
        }, new Api.zzc<Client>());
    }

    /** The client behind api(): the Api.zzb interface of base 8.4.0 (names as obfuscated there). */
    private static final class Client implements Api.zzb {
        private volatile boolean connected;

        /** connect(progressCallbacks) */
        @Override
        public void zza(GoogleApiClient.zza progress) {
            connected = true;
            progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        /** getRemoteService(accountAccessor, scopes): no remote service. */
        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        /** requiresSignIn */
        @Override
        public boolean zzmE() {
            return false;
        }

        /** providesSignIn */
        @Override
        public boolean zznb() {
            return false;
        }

        /** getSignInIntent */
        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        /** getServiceBrokerBinder */
        @Override
        public IBinder zzoT() {
            return null;
        }
    }

    /**
     * A real PendingResult holding a result that is already known. The callback gets it on the main
     * thread, once the client is no longer connecting.
     */
    public static final class StandInResult<R extends Result> extends PendingResult<R> {
        private final GoogleApiClient client;
        private final R result;
        private volatile boolean canceled;

        public StandInResult(GoogleApiClient client, R result) {
            this.client = client;
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            final Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        callback.onResult(result);
                    }
                }
            };
            if (client == null || !client.isConnecting()) {
                MAIN.post(deliver);
            } else {
                new AfterConnectionAttempt(client, deliver).register();
            }
        }
    }

    /** Runs its task once the client reports the outcome of its connection attempt. */
    private static final class AfterConnectionAttempt
            implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        private final GoogleApiClient client;
        private final Runnable task;
        private boolean done;

        AfterConnectionAttempt(GoogleApiClient client, Runnable task) {
            this.client = client;
            this.task = task;
        }

        void register() {
            // Registered after the caller's own listeners, so those are told first.
            client.registerConnectionCallbacks(this);
            client.registerConnectionFailedListener(this);
            if (!client.isConnecting()) {
                settle();
            }
        }

        private synchronized void settle() {
            if (done) {
                return;
            }
            done = true;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    client.unregisterConnectionCallbacks(AfterConnectionAttempt.this);
                    client.unregisterConnectionFailedListener(AfterConnectionAttempt.this);
                    task.run();
                }
            });
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            settle();
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            settle();
        }
    }
}
