package com.google.android.gms.cast;

/**
 * Stand-in for com.google.android.gms.cast.MediaMetadata from Play services Cast, which is not served
 * at 8.x. Only the type is needed: the app reads MediaInfo.getMetadata() and ignores the result.
 */
public class MediaMetadata {
}
