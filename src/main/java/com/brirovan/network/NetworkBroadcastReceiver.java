/*
 * On each connectivity broadcast, checks the active network and, when one is connected, starts
 * NetworkService to resend stored offline entries.
 */
package com.brirovan.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

	private Boolean isOnline = true;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A missing active network counts as offline, and then nothing is started.
		isOnline = (activeNetInfo != null && activeNetInfo.isConnected());
		if(isOnline) {
			// If there is a network
			Intent pushIntent = new Intent(context, NetworkService.class);
			context.startService(pushIntent);
		}
	}
}
