package com.google.android.gms.cast;

/**
 * Stand-in for com.google.android.gms.cast.CastMediaControlIntent from Play services Cast, which is
 * not served at 8.x. It builds the route category that a cast receiver application is found by.
 */
public final class CastMediaControlIntent {

    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }
}
