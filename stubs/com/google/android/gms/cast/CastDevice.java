package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * Stand-in for com.google.android.gms.cast.CastDevice from Play services Cast, which is not served at
 * 8.x. A cast device as the stand-in MediaRouter (android.support.v7.media.MediaRouter) describes it
 * in its TV route's extras.
 */
public class CastDevice {

    /** Stand-in only: the extras keys that the stand-in MediaRouter's cast route fills in. */
    public static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";
    public static final String EXTRA_FRIENDLY_NAME = "com.google.android.gms.cast.EXTRA_CAST_FRIENDLY_NAME";

    private final String deviceId;
    private final String friendlyName;

    private CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /** The device a route's extras describe, or null when the route is not a cast device. */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString(EXTRA_DEVICE_ID) == null) {
            return null;
        }
        return new CastDevice(extras.getString(EXTRA_DEVICE_ID), extras.getString(EXTRA_FRIENDLY_NAME));
    }

    @Override
    public String toString() {
        return "CastDevice{" + friendlyName + " (" + deviceId + ")}";
    }
}
