/*
 * Acts as the entry point from a notification tap. It reads the action extras, asks the server to
 * mark the notification read when a NotifID is present, and then routes. If MainActivity is among
 * the active activities, it starts the screen that General.Notification_Goto resolves, or
 * MainActivity when that returns null; otherwise it starts MainActivity and passes the action
 * extras on. It finishes itself in onPause.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.MyLifecycleHandler;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.ArrayList;

import org.json.JSONArray;

public class MsgRedirectActivity extends Activity { 
	
	static String FROM_NOTIFICATION="com.brirovan.FROM_NOTIFICATION";

	/**
	 * Once the target screen covers this one, the activity ends, so Back does not return to this
	 * empty screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		finish();
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);

		ActionBar ab = getActionBar();
		ab.hide();
		
		// The launching intent must carry extras; getExtras() returns null otherwise, and these
		// calls then throw before any routing.
		final String pActionID = getIntent().getExtras().getString("ActionID");
		final String pActionParam = getIntent().getExtras().getString("ActionParam");
		final String pParam1 = getIntent().getExtras().getString("ExtraParam1");
		final String pParam2 = getIntent().getExtras().getString("ExtraParam2");
		final String pParam3 = getIntent().getExtras().getString("ExtraParam3");
		
		General.Localytics_AppStartID="Push";
		
		if(getIntent().hasExtra("ll"))
		{
			
		}
		
		// Mark the notification as read
		try
		{
			final String pNotifID = getIntent().getExtras().getString("NotifID");
			if(pNotifID != null && !pNotifID.isEmpty())
			{
				this.UpateRead(pNotifID);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		final String mainActivityName = MainActivity.class.getSimpleName();
		// The list is compared with the simple class name, so its entries must be in the same form
		// for the contains check to succeed.
		ArrayList<String> allActivity = MyLifecycleHandler.getActiveActivity();
		
		if(allActivity.contains(mainActivityName))
		{
			Intent gotoIntent = General.Notification_Goto(getApplicationContext(), pActionID, pActionParam, pParam1, pParam2, pParam3);
			if(gotoIntent != null) {
				
				startActivity(gotoIntent);
			} 
			else
			{
				Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(mainIntent);
			}
		} 
		else
		{
			// MainActivity is not running, so it is started with the same five action extras,
			// leaving the routing to it.
			Intent gotoIntent = new Intent(getApplicationContext(), MainActivity.class);
			gotoIntent.putExtra("ActionID", pActionID);
			gotoIntent.putExtra("ActionParam", pActionParam);
			gotoIntent.putExtra("ExtraParam1", pParam1);
			gotoIntent.putExtra("ExtraParam2", pParam2);
			gotoIntent.putExtra("ExtraParam3", pParam3);
			
			startActivity(gotoIntent);
		}
	}
	
	/**
	 * Gathers session and location values and sends the read-update request; the outcome is never
	 * shown to the user, since failures are ignored and error results are only trimmed.
	 */
	private void UpateRead(String noftID)
	{
		final String memid=SessionCenter.getMemID(getApplicationContext());
		final String appkey=SessionCenter.getAppKey(getApplicationContext());
		
		final String pMAC = SessionCenter.getMAC(getApplicationContext());
	    
	    final String pIP = SessionCenter.getPublicIP(getApplicationContext());
	    
	    final String pLangCode = SessionCenter.getLanguageCode(getApplicationContext());
	    
	    final String pLat = GPSCenter.getLatitude(getApplicationContext()) + "";
	    final String pLong = GPSCenter.getLongitude(getApplicationContext()) + ""; 
		
		APICaller.App_MemberNotifReadUpdate(
				pMAC,
				appkey, 
				noftID, 
				memid, 
				pLangCode,
				pLat,
				pLong,
				pIP,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onFailure(Throwable throwable, String error)
					{

					}
					
					@Override
					public void onSuccess(String response)
					{
						try
						{
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if(json_Response.length() > 0)
							{
								String result = json_Response.getJSONObject(0).getString("result");
								if(APICaller.resultIsError(result))
								{
									String err = APICaller.trimError(result);
								
								}
								
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
			);
	}
}
