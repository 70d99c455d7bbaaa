/*
 * Keeps one shared Google Play services location client and the last known device location in
 * static fields. buildGoogleApiClient must run first: it builds the client and starts an
 * asynchronous connect. When the connection succeeds, the callback calls initLocation, which
 * stores the fused provider's last location, and the latitude and longitude getters read that
 * stored value. Until then the getters return 0.
 */
package com.brirovan.firstsmile.common;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class GPSCenter {

    public static GoogleApiClient mGoogleApiClient;
    public static Location mLastLocation;

    /**
     * Each call replaces the shared client, so the callbacks and initLocation always use the
     * newest one.
     */
    public synchronized static void buildGoogleApiClient(final Context context) {

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    //declare all reference objects
    static GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnectionSuspended(int i) {

            Log.d("Test", "Connect suspended: " + i);
        }

        @Override
        public void onConnected(Bundle bundle) {

            Log.d("Test", "Connected");
            // Fetching the location here means the client is already connected when
            // getLastLocation is asked.
            initLocation();
        }
    };

    static GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {


        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

            Log.d("Test", "Connect Fail: " + connectionResult.toString());
        }
    };

    //function to get latitude
    public static double getLatitude(final Context context) {

        double mLat = 0;

        try {

            // If no location has been stored yet, mLastLocation is null and the catch leaves 0, so
            // a real 0.0 reading looks the same.
            mLat = mLastLocation.getLatitude();

        } catch (Exception ex) {
            //if unable to get latitude, function will return 0 as default
        }

        return mLat;
    }

    //function to get longitude
    public static double getLongitude(final Context context) {

        double mLong = 0;

        try {

            mLong = mLastLocation.getLongitude();

        } catch (Exception ex) {
            //if unable to get longitude, function will return 0 as default
        }

        return mLong;
    }

    //store the last known location
    public static void initLocation() {

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

    }


}
