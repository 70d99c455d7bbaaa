/*
 * Routes incoming push intents. Registration broadcasts return without doing anything, and
 * payloads with an "ll" extra become a notification built here. Every other payload goes to
 * GcmService through startWakefulService, which keeps the device awake until that service releases
 * the intent. The notification opens MsgRedirectActivity with a copy of the push extras, and its
 * id and request code come from getRequestCode.
 */
package com.brirovan.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.brirovan.firstsmile.MsgRedirectActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
		if (intent != null) {
			try {
				// A null action or missing extras throws inside this try and is only printed, so
				// such an intent is dropped.
				if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) 
				{
					String registrationId = intent.getStringExtra("registration_id");		
					if (!TextUtils.isEmpty(registrationId)) 
					{
						return;
					} else {
						return;
					}
				}
				else
				{		
					if(intent.getExtras().containsKey("ll"))
					{
						ShowNotifLocalytics(intent, context);
					}
					else
					{
						// Retargets the same intent at GcmService, so all of its extras travel
						// with it.
						ComponentName comp = new ComponentName(context.getPackageName(), GcmService.class.getName());
						startWakefulService(context, (intent.setComponent(comp)));
						setResultCode(Activity.RESULT_OK);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
		
	public void ShowNotifLocalytics(Intent intent, Context c)
	{
      
      try
      {
  		String descMessage = intent.getStringExtra("message");
  		Intent gotoIntent = new Intent(c, MsgRedirectActivity.class); 
  		
  		// ExtraParam1 is set to an empty string on the received intent, and the copy below carries
  		// it to the activity.
  		intent.putExtra("ExtraParam1","");
  		intent.putExtra("ExtraParam1","");
  		intent.putExtra("ExtraParam1","");
  		gotoIntent.putExtras(intent);
  		
  		int requestCode = getRequestCode(intent.getExtras()); 
  		
  		// With FLAG_UPDATE_CURRENT, a repeated request code reuses the earlier PendingIntent and
  		// replaces its extras. notify with the same id replaces the shown notification, so two
  		// pushes whose "ca" is 5 leave a single entry.
  		PendingIntent contentIntent = PendingIntent.getActivity(c,requestCode,gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  		
  		NotificationCompat.Builder mBuilder;
      	// The two branches differ only in the small icon.
      	if (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.LOLLIPOP) 
  		{
  			mBuilder = new NotificationCompat.Builder(c).setSmallIcon(tourguide.tourguide.R.drawable.ic_launcher1)
  				.setContentTitle(c.getResources().getString(com.imagezoom.R.string.app_name)).setContentText(descMessage)
  				.setContentIntent(contentIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).extend(new NotificationCompat.WearableExtender());
  		}
  		else
  		{
  			mBuilder = new NotificationCompat.Builder(c).setSmallIcon(com.brirovan.firstsmile.R.drawable.ic_launcher)
  				.setContentTitle(c.getResources().getString(com.imagezoom.R.string.app_name)).setContentText(descMessage)
  				.setContentIntent(contentIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).extend(new NotificationCompat.WearableExtender());
  		}
      	
  		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
  		mNotificationManager.notify(requestCode, mBuilder.build());
  		
      } catch (Exception e) {
  		Log.d("Test", e.toString());
  	}
	}
	
	private int getRequestCode(Bundle extras)
	{
		// Stays 1 when extras are null, lack "ll", hold unparsable JSON or lack an integer "ca".
		// For an "ll" of {"ca":42} the result is 42.
		int requestCode = 1;
		if (extras != null && extras.containsKey("ll")) {    		
    		try 
    		{
    			JSONObject jPayload = new JSONObject(extras.getString("ll"));
    			requestCode = jPayload.getInt("ca");
        	} catch (JSONException e) {
        		
        	}
    	}
		
		return requestCode;
	}
}
