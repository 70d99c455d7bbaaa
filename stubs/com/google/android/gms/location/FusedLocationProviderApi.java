package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi from Play services Location,
 * which is not served at 8.x. It is the type of LocationServices.FusedLocationApi.
 */
public interface FusedLocationProviderApi {

    /** The most recent fix known to the device, or null when there is none. */
    Location getLastLocation(GoogleApiClient client);
}
