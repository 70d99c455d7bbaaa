/*
 * Handles the worker side of the push path. GCMBroadcastReceiver starts it with a wake lock, and
 * onHandleIntent runs on the IntentService worker thread, one intent at a time. Only non-empty
 * data messages are acted on; messages with an "ll" extra go whole to AdvMsgService, while others
 * are deduplicated by msgID and forwarded only for the signed-in member.
 */
package com.brirovan.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.Calendar;

public class GcmService extends IntentService {

	public GcmService() {
		super("GcmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		try 
		{
			Bundle extras = intent.getExtras(); 						// From Server		

			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);
			if (!extras.isEmpty()) 
			{
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					
			        if(intent.getExtras().containsKey("ll"))
					{
			        	sendNotificationLocalytics(intent);
					}
					else
					{
						// Compares only with the single ID returned by getPreviousGCMMsgID, so an
						// immediate redelivery of the same msgID is dropped. The new ID is stored
						// before forwarding.
						if(!SessionCenter.getPreviousGCMMsgID(this).equals(extras.getString("msgID"))) {
							SessionCenter.setPreviousGCMMsgID(this, extras.getString("msgID"));
							sendNotification(extras);
						}
					}
					
				}
			}
			// Releases the wake lock taken by startWakefulService in the receiver.
			GCMBroadcastReceiver.completeWakefulIntent(intent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	private void sendNotification(Bundle msg) {	
		
		try
		{
			Calendar CALENDAR = Calendar.getInstance();
			String mMinute = String.valueOf(CALENDAR.get(Calendar.MINUTE));
			String mSecond = String.valueOf(CALENDAR.get(Calendar.SECOND));
			// Digits are joined, not added. Minute 5 and second 7 give "57" + "898" = 57898, and
			// 59:59 gives 5959898.
			int notificationInt = Integer.parseInt(mMinute + mSecond + "898");

			String memID = msg.getString("memID");
			String msgID = msg.getString("msgID");
			String memID_now = SessionCenter.getMemID(getApplicationContext());

			// A null memID throws here, and the exception is only printed.
			if(memID.equals(memID_now))
			{
				Intent newService = new Intent(this, AdvMsgService.class); 
				newService.putExtra("NOTI_INT", notificationInt);
				newService.putExtra("MSG_ID", msgID);
				startService(newService);
			}
		} catch (Exception ex)  {
			ex.printStackTrace();
	    }
	}
	
	private void sendNotificationLocalytics(Intent intent) {	
		
		try
		{
			Calendar CALENDAR = Calendar.getInstance();
			String mMinute = String.valueOf(CALENDAR.get(Calendar.MINUTE));
			String mSecond = String.valueOf(CALENDAR.get(Calendar.SECOND));
			int notificationInt = Integer.parseInt(mMinute + mSecond + "898");
			
			Log.d("test", "notiflocalytics actionID:"+intent.getExtras().toString());
			String actionID = intent.getStringExtra("ActionID");
			String actionParam = intent.getStringExtra("ActionParam");
			Intent newService = new Intent(this, AdvMsgService.class); 
			// NOTI_INT is written onto the received intent so the bulk copy below carries it along
			// with the push extras.
			intent.putExtra("NOTI_INT", notificationInt);
			newService.putExtras(intent);
			startService(newService);
			
		} catch (Exception ex)  {
			ex.printStackTrace();
	    }
	}
}
