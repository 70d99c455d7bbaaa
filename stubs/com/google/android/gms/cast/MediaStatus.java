package com.google.android.gms.cast;

/**
 * Stand-in for com.google.android.gms.cast.MediaStatus from Play services Cast, which is not served at
 * 8.x. The stand-in RemoteMediaPlayer never reports a status, so none is ever made; the type exists for
 * the app's status listener.
 */
public class MediaStatus {

    private final int playerState;

    MediaStatus(int playerState) {
        this.playerState = playerState;
    }

    public int getPlayerState() {
        return playerState;
    }
}
