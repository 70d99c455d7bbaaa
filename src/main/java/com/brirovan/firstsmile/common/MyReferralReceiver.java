/*
 * Forwards each received broadcast to the Google Tag Manager install-referrer receiver, which
 * handles the referrer data.
 */
package com.brirovan.firstsmile.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tagmanager.InstallReferrerReceiver;

public class MyReferralReceiver extends BroadcastReceiver {

    //Receiver for google install receiver
    @Override
    public void onReceive(Context context, Intent intent) {
        // A new receiver object is made for every broadcast, so nothing is kept between calls.
        InstallReferrerReceiver googleReferralReceiver = new InstallReferrerReceiver();
        googleReferralReceiver.onReceive(context, intent);
    }
}
