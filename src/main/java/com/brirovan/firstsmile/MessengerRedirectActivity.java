/*
 * Sends a Messenger pick request into the app and then gets out of the way. The thread metadata, a
 * JSON object, selects the destination. If MainActivity is listed as active by MyLifecycleHandler,
 * General.Notification_Goto builds the target intent. Otherwise MainActivity is started with the
 * action passed as extras. With no metadata, LandActivity opens. Starting any activity pauses this
 * one, and onPause then finishes it.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.MyLifecycleHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerRedirectActivity extends Activity {

	/**
	 * Set to true once the launch intent is a pick request.
	 */
	boolean mPicking;
	/**
	 * Names read by gotoMain; created empty there when still null.
	 */
	ArrayList<String> allActive;

	/**
	 * Every startActivity in onCreate pauses this activity, so this call is what closes it after a
	 * redirect.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getActionBar();
		ab.hide();

		Intent intent = getIntent();
		// Only pick intents are routed; any other action closes the activity at once.
		if (Intent.ACTION_PICK.equals(intent.getAction())) {
			mPicking = true;
			final MessengerThreadParams mThreadParams = MessengerUtils
					.getMessengerThreadParamsForIntent(intent);

			String metadata = mThreadParams.metadata;
			List<String> participants = mThreadParams.participants;

			try {

				String mainActivityName = MainActivity.class
						.getSimpleName();

				ArrayList<String> allActivity = MyLifecycleHandler
						.getActiveActivity();
				// A running MainActivity gets the intent built by Notification_Goto; otherwise
				// MainActivity is launched with the action carried as extras.
				if (allActivity.contains(mainActivityName)) {
					if (metadata == null) {
						Intent newIntent = new Intent(getApplicationContext(),
								LandActivity.class);
						startActivity(newIntent);
					} else {
						// getString throws JSONException for any missing key, which lands in the
						// catch and closes the activity without redirecting.
						JSONObject obj = new JSONObject(metadata);
						String pActionID = obj.getString("ActionID");
						String pActionParam = obj.getString("Param");
						String pParam1 = obj.getString("ExtraParam1");
						String pParam2 = obj.getString("ExtraParam2");
						String pParam3 = obj.getString("ExtraParam3");

						Intent gotoIntent = General.Notification_Goto(
								getApplicationContext(), pActionID,
								pActionParam, pParam1, pParam2, pParam3);
						// Notification_Goto may return null, in which case nothing is started
						// here.
						if (gotoIntent != null) {
							startActivity(gotoIntent);
						}
					}
				} else {
					if (metadata == null) {
						Intent newIntent = new Intent(getApplicationContext(),
								LandActivity.class);
						startActivity(newIntent);
					} else {
						JSONObject obj = new JSONObject(metadata);
						String pActionID = obj.getString("ActionID");
						String pActionParam = obj.getString("Param");

						// In this branch the three extra params come from the launching intent's
						// extras, not from the metadata JSON.
						String pParam1 = getIntent().getExtras().getString(
								"ExtraParam1");
						String pParam2 = getIntent().getExtras().getString(
								"ExtraParam2");
						String pParam3 = getIntent().getExtras().getString(
								"ExtraParam3");

						Log.d("test", "pActionID:" + pActionID + ";pActionParam:"
								+ pActionParam + ";pParam1:" + pParam1
								+ ";pParam2:" + pParam2 + ";pParam3:" + pParam3);
						
						Intent gotoIntent = new Intent(getApplicationContext(),
								MainActivity.class);
						gotoIntent.putExtra("ActionID", pActionID);
						gotoIntent.putExtra("ActionParam", pActionParam);
						gotoIntent.putExtra("ExtraParam1", pParam1);
						gotoIntent.putExtra("ExtraParam2", pParam2);
						gotoIntent.putExtra("ExtraParam3", pParam3);
		
						startActivity(gotoIntent);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();

				finish();
			}

		} else {
			finish();
		}
	}

	/**
	 * With more than one name in allActive it only closes. Otherwise it opens LandActivity,
	 * including when allActive was null and is created empty (size 0).
	 */
	private void gotoMain() {
		if (allActive == null) {
			allActive = new ArrayList<String>();
		}
		if (allActive.size() > 1) {
			finish();
		} else {
			Intent newIntent = new Intent(getApplicationContext(),
					LandActivity.class);
			startActivity(newIntent);
		}
	}
}
