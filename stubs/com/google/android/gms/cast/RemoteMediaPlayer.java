package com.google.android.gms.cast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import standin.gms.GmsStandIns;

/**
 * Stand-in for com.google.android.gms.cast.RemoteMediaPlayer from Play services Cast, which is not
 * served at 8.x. It is the media channel of the stand-in TV (see Cast). The app sends photos over its
 * own channel and never loads media here, so no status or metadata update ever arrives: getMediaStatus
 * and getMediaInfo return null, and the listeners are never called.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface OnMetadataUpdatedListener {
        void onMetadataUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    public RemoteMediaPlayer() {
    }

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
    }

    public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
    }

    public MediaStatus getMediaStatus() {
        return null;
    }

    public MediaInfo getMediaInfo() {
        return null;
    }

    public String getNamespace() {
        return "urn:x-cast:com.google.cast.media";
    }

    public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
        return new GmsStandIns.StandInResult<MediaChannelResult>(client, new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }
        });
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }
}
