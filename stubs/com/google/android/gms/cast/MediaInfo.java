package com.google.android.gms.cast;

/**
 * Stand-in for com.google.android.gms.cast.MediaInfo from Play services Cast, which is not served at
 * 8.x. The stand-in RemoteMediaPlayer never loads media, so none is ever made; the type exists for the
 * app's metadata listener.
 */
public class MediaInfo {

    private final MediaMetadata metadata;

    MediaInfo(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }
}
