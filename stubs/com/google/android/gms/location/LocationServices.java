package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import standin.gms.GmsStandIns;

/**
 * Stand-in for com.google.android.gms.location.LocationServices from Play services Location, which is
 * not served at 8.x. API is a real base 8.4.0 Api for GoogleApiClient.Builder.addApi.
 * FusedLocationApi.getLastLocation hands on to Android's LocationManager: of the last known
 * locations of the enabled providers, it returns the newest. It does not need the client to be
 * connected (see standin.gms.GmsStandIns), only its context. It returns null when there is no fix
 * or no location permission.
 */
public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = GmsStandIns.api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            if (client == null) {
                return null;
            }
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location newest = null;
            try {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException noPermission) {
                return null;
            }
            return newest;
        }
    };

    private LocationServices() {
    }
}
