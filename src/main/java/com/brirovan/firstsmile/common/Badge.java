/*
 * Groups static helpers for game badges: setting the launcher icon badge count by broadcast,
 * reloading a local badge table from the server, and reporting a game point. AddGamePoint gathers
 * session and GPS values for APICaller and, when the server result is not an error, calls
 * GetBadgeData with the same type so the matching table is refreshed. GetBadgeData converts the
 * XML response to JSON and replaces the album, badge or special-tag table chosen by the type
 * string. Network failures are ignored in both callbacks.
 */
package com.brirovan.firstsmile.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.database.DatabaseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Badge
{
	/**
	 * Returns early when this package has no launcher activity; otherwise it broadcasts the count
	 * with the package and launcher class names. Whether an icon changes depends on the launcher
	 * handling that broadcast.
	 */
	public static void setBadge(Context context, int count)
	{
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null)
		{
			return;
		}

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	/**
	 * Scans every activity that answers MAIN with the LAUNCHER category and returns the first
	 * whose package matches this app, ignoring case.
	 */
	private static String getLauncherClassName(Context context)
	{
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos)
		{
				String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
				if (pkgName.equalsIgnoreCase(context.getPackageName()))
				{
					return resolveInfo.activityInfo.name;
				}
		}
		return null;
	}
	
	
	// Reloads the local table for the given game type from the server
	public static void GetBadgeData( final String pType, final Context context)
	{
		try
		{
			// Created before the request and captured as a final local, so the response callback
			// can write to it.
			final DatabaseHandler  db = new DatabaseHandler(context);
			APICaller.App_Game_GetBadgeList_ByMemID(pType,
					context,
					new AsyncHttpResponseHandler(){
						public void onFailure(Throwable arg0, String arg1)
						{
						}
						
						public void onSuccess(String response)
						{
							try {
								
								
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);
								Log.d("test", "json_Response" + json_Response);
								// An empty response leaves the existing table untouched instead of
								// clearing it.
								if (json_Response.length() > 0) {
									
									
									// Every row is read once before the table is cleared, so a bad
									// row leaves the previous rows in place.
									for (int i = 0; i < json_Response.length(); i++) {
										JSONObject node = json_Response.getJSONObject(i);
										// The parsed values are thrown away; for example, an
										// ActStatus of "x" throws NumberFormatException here, and
										// the catch below skips both the clearing and the inserts.
										Integer.parseInt(node.getString("ActID"));
										node.getString("ActName");
										Integer.parseInt(node.getString("ActType"));
										Integer.parseInt(node.getString("ActStatus"));
									}
									
									// A type that matches none of the three constants clears no
									// table, and the loop below then inserts nothing.
									if(pType.equals(General.GAME_FIRST_ALBUM))
										db.CleanFirstAlbumTable();
									else if(pType.equals(General.GAME_FIRST_BADGE))
										db.CleanFirstBadgeTable();
									else 
										if(pType.equals(General.GAME_SPECIAL_TAG))
											db.CleanSpecialTagTable();
									
									for (int i = 0; i < json_Response.length(); i++) {
										JSONObject node = json_Response.getJSONObject(i);
										
										if(pType.equals(General.GAME_FIRST_ALBUM))
										{
											// Fields arrive as strings and were read once above,
											// before the table was cleared.
											int pActID = Integer.parseInt(node.getString("ActID"));
											String pName =  node.getString("ActName");
											int pActType = Integer.parseInt(node.getString("ActType"));
											int pStatus =  Integer.parseInt(node.getString("ActStatus"));
											db.INSERT_FIRST_ALBUM(pActID, pName, pActType, pStatus);
										}
										else if(pType.equals(General.GAME_FIRST_BADGE))
										{
											int pActID = Integer.parseInt(node.getString("ActID"));
											String pName =  node.getString("ActName");
											int pActType = Integer.parseInt(node.getString("ActType"));
											int pStatus =  Integer.parseInt(node.getString("ActStatus"));
											db.INSERT_FIRST_BADGE(pActID, pName, pActType, pStatus);
										}
										else if(pType.equals(General.GAME_SPECIAL_TAG))
										{
											int pActID = Integer.parseInt(node.getString("ActID"));
											String pName =  node.getString("ActName");
											int pActType = Integer.parseInt(node.getString("ActType"));
											int pStatus =  Integer.parseInt(node.getString("ActStatus"));
											db.INSERT_SPECIAL_TAG(pActID, pName, pActType, pStatus);								
										}
										
										
									}
								}
								
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}

					});
		}
		catch (Exception ex)
		{
		}
		
		
	
	}
	
	
	public static void AddGamePoint(String pActId, String pBBID, final Context context, final String pType)
	{
		
		try
		{
		String memid = SessionCenter.getMemID(context);
		String appkey = SessionCenter.getAppKey(context);
		String mac = SessionCenter.getMAC(context);
		String ip = SessionCenter.getPublicIP(context);
		String lang = SessionCenter.getLanguageCode(context);
		// Both coordinates become strings by concatenation, so the server receives their default
		// decimal text.
		String pLat = GPSCenter.getLatitude(context) +"";
		String pLong = GPSCenter.getLongitude(context) +"";
		
			APICaller.App_Game_Point_add(
					mac, 
					appkey,
					pActId,
					pBBID  , 
					memid,  
					lang, 
					pLat, 
					pLong, 
					ip,  
					new AsyncHttpResponseHandler() {
						public void onFailure(Throwable arg0, String arg1) {}

						public void onSuccess(String response) {
							try {
								
								// Expects the first converted row to carry a "result" field; a
								// missing row or field throws and is swallowed below.
								String result = APICaller.XMLtoJsonArray(response).getJSONObject(0).getString("result");
								
								// Only a non-error result triggers the table refresh; an error
								// result is trimmed and nothing else follows.
								if (APICaller.resultIsError(result)) {
									result = APICaller.trimError(result);
								} else {
									GetBadgeData(pType, context);
									
								}
							} catch (Exception ex) {
							}
						}

					});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	
	
		}

}
