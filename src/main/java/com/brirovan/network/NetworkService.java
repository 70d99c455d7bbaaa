/*
 * Started by NetworkBroadcastReceiver once a network is connected. onStartCommand runs two passes
 * on the main thread, and each reads stored rows from DatabaseHandler as a JSON array and
 * dispatches every row by type to one of four posters. Each poster marks the row id in a static
 * in-flight set and sends the request through APICaller with current session and GPS values;
 * onFinish clears the mark. A comment that succeeds is also broadcast under the action
 * "mNetworkBroadcast" before its row is deleted.
 */
package com.brirovan.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Re-sends offline love-bits and comments on every start, skipping entries whose earlier request
 * is still awaiting a reply. An entry is deleted only after the
 * server replies without an error, so failed entries stay for the next start.
 */
public class NetworkService extends Service {
	
	// Ids of entries whose request has been sent and whose reply has not arrived yet.
	private static final Set<String> inFlightLoveBits = new HashSet<String>();
	/**
	 * Static, so a new instance of the service still sees ids marked by an earlier one for as long
	 * as the process lives.
	 */
	private static final Set<String> inFlightComments = new HashSet<String>();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Both passes only queue asynchronous requests, so this returns before any reply arrives;
		// the later replies decide which rows are deleted.
		repostAllOfflineLoveBits(this.getApplicationContext());
		repostAllOfflineComments(this.getApplicationContext());
		
		// The class never calls stopSelf, so the service stays started after both passes.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound; a bind attempt throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}	
	
	///////////////////////
	// Handle all kind of offline photo tasks
	
	// repost all offline loveBit entries
	private void repostAllOfflineLoveBits(Context context)
	{
		DatabaseHandler db = new DatabaseHandler(context);
		// The count check skips reading the list when the table is empty.
		if(db != null && db.getCountOfflineLoveBit() > 0) {
			
			try {
				JSONArray jArray = db.getListOfflineLoveBits();
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jsonObj = jArray.getJSONObject(i);
					
					String LB_ID = jsonObj.getString("LB_ID");
					String LB_Type = jsonObj.getString("LB_Type");
					String LB_TypeID = jsonObj.getString("LB_TypeID");
					String LB_LoveBit = jsonObj.getString("LB_LoveBit");
					
					// If row 7 was sent by an earlier start and has no reply yet, this start skips
					// it instead of posting it twice.
					if(inFlightLoveBits.contains(LB_ID)) continue;
					
					// Rows of any other type are neither sent nor deleted.
					if(LB_Type.equals(General.LoveAlbum)) {
						postLoveBit_Album(context, LB_ID, LB_TypeID, LB_LoveBit);
					} else if(LB_Type.equals(General.LovePublic)) {
						postLoveBit_Public(context, LB_ID, LB_TypeID, LB_LoveBit);
					}
				}
			}
			catch (JSONException e) {
				// A row missing any of the four keys throws and ends the loop, so rows after it
				// wait for the next start.
				e.printStackTrace();
			}
		}
	}
	
	private void postLoveBit_Album(final Context c, final String loveBitID, String albumID, String loveBit) {
		
		String memid = SessionCenter.getMemID(c);
		String appkey = SessionCenter.getAppKey(c);
		String mac = SessionCenter.getMAC(c);
		String ip = SessionCenter.getPublicIP(c);
		String lang = SessionCenter.getLanguageCode(c);
		// Coordinates are turned into text by concatenation with an empty string.
		String pLat = "" + GPSCenter.getLatitude(c);
		String pLong = "" + GPSCenter.getLongitude(c);
		
		// Marked before the call, so a start that arrives before the reply skips this row.
		inFlightLoveBits.add(loveBitID);
		APICaller.App_PhotoAlbum_Love(mac, appkey, albumID, loveBit, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
			// The library calls onFinish after success or failure, so the mark is cleared either
			// way and a failed row is retried on a later start.
			@Override
			public void onFinish() {
				inFlightLoveBits.remove(loveBitID);
			}
			// The XML reply is converted to a JSON array, and the first element's "result" decides
			// success. An empty array, an error result or a parse exception returns early and
			// keeps the row.
			@Override
			public void onSuccess(String response) {
				
				JSONArray json_Response;
				try {
					json_Response = APICaller.XMLtoJsonArray(response);
					if(json_Response.length() > 0) {
						String result = json_Response.getJSONObject(0).getString("result");
						if(APICaller.resultIsError(result)){
							return;
						}
					} else {
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
				
				// Posted successfully, remove the offline entry
				try {
					// A failure here is swallowed and the row remains, so it is posted again on a
					// later start.
					DatabaseHandler db = new DatabaseHandler(c);			
					db.deleteOfflineLoveBitEntry(loveBitID);
				}
				catch(Exception ex)
				{
				}
			}
			// A failed request keeps the row, and onFinish still clears its mark.
			@Override
			public void onFailure(Throwable throwable, String error) {}
		});
	}
	
	/**
	 * Same flow as postLoveBit_Album, but posts to App_VacBaby_Love with a photo id.
	 */
	private void postLoveBit_Public(final Context c, final String loveBitID, String photoID, String loveBit) {
		
		String memid = SessionCenter.getMemID(c);
		String appkey = SessionCenter.getAppKey(c);
		String mac = SessionCenter.getMAC(c);
		String ip = SessionCenter.getPublicIP(c);
		String lang = SessionCenter.getLanguageCode(c);
		String pLat = "" + GPSCenter.getLatitude(c);
		String pLong = "" + GPSCenter.getLongitude(c);
		
		inFlightLoveBits.add(loveBitID);
		APICaller.App_VacBaby_Love(mac, appkey, photoID, loveBit, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				inFlightLoveBits.remove(loveBitID);
			}
			@Override
			public void onSuccess(String response) {
				
				JSONArray json_Response;
				try {
					json_Response = APICaller.XMLtoJsonArray(response);
					if(json_Response.length() > 0) {
						String result = json_Response.getJSONObject(0).getString("result");
						if(APICaller.resultIsError(result)){
							return;
						}
					} else {
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
				
				// Posted successfully, remove the offline entry
				try {
					DatabaseHandler db = new DatabaseHandler(c);
					db.deleteOfflineLoveBitEntry(loveBitID);
				}
				catch(Exception ex)
				{
				}
			}
			@Override
			public void onFailure(Throwable throwable, String error) {}
		});
	}
	
	// repost all offline comment entries
	private void repostAllOfflineComments(Context context)
	{
		DatabaseHandler db = new DatabaseHandler(context);
		// As with love-bits, an empty table skips the list read.
		if(db != null && db.getCountOfflineComment() > 0) {
			
			try {
				JSONArray jArray = db.getListOfflineComments();
				for (int i = 0; i < jArray.length(); i++)
				{
					JSONObject jsonObj = jArray.getJSONObject(i);
					
					String CMT_ID = jsonObj.getString("CMT_ID");
					String CMT_Type = jsonObj.getString("CMT_Type");
					String CMT_TypeID = jsonObj.getString("CMT_TypeID");
					String CMT_CommentStr = jsonObj.getString("CMT_CommentStr");
					
					// Same in-flight skip as for love-bits, keyed by CMT_ID.
					if(inFlightComments.contains(CMT_ID)) continue;
					
					// Rows of other types stay in the table untouched.
					if(CMT_Type.equals(General.ComtAlbum)) {
						postComment_Album(context, CMT_ID, CMT_TypeID, CMT_CommentStr);
					} else if(CMT_Type.equals(General.ComtPublic)) {
						postComment_Public(context, CMT_ID, CMT_TypeID, CMT_CommentStr);
					}
				}
			}
			catch (JSONException e) {
				// A row missing any of the four keys ends the loop, and later rows wait for the
				// next start.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts a public photo comment; on success it announces the comment with its stored date and
	 * then deletes the row.
	 */
	private void postComment_Public(final Context c, final String commentID, String photoID, String commentStr) {
		
		String memid = SessionCenter.getMemID(c);
		String appkey = SessionCenter.getAppKey(c);
		String mac = SessionCenter.getMAC(c);
		String ip = SessionCenter.getPublicIP(c);
		String lang = SessionCenter.getLanguageCode(c);
		String pLat = "" + GPSCenter.getLatitude(c);
		String pLong = "" + GPSCenter.getLongitude(c);
		
		inFlightComments.add(commentID);
		APICaller.App_Photo_CommentAdd(mac, appkey, photoID, commentStr, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				inFlightComments.remove(commentID);
			}
			@Override
			public void onSuccess(String response) {
				
				JSONArray json_Response;
				try {
					json_Response = APICaller.XMLtoJsonArray(response);
					if(json_Response.length() > 0) {
						String result = json_Response.getJSONObject(0).getString("result");
						if(APICaller.resultIsError(result)){
							return;
						}
					} else {
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
				
				// Posted successfully, notify listeners and remove the offline entry
				try {
					DatabaseHandler db = new DatabaseHandler(c);
					// The list is read again after the reply because the broadcast needs CMT_Date,
					// which this poster was not given.
					JSONArray jList = db.getListOfflineComments();
					// If no row matches, targetObj stays empty, its getString throws, and the
					// empty catch skips both the broadcast and the delete.
					JSONObject targetObj = new JSONObject();
					// If the id appears more than once, the last match wins.
					for(int i = 0; i < jList.length(); i++) {
						JSONObject o = jList.getJSONObject(i);
						if(o.getString("CMT_ID").equals(commentID)) {
							targetObj = o;
						}
					}
					
					if(targetObj != null) {
						// Receivers get the id, type, type id and date, but not the comment text.
						Intent intent = new Intent("mNetworkBroadcast");
						Bundle extras = new Bundle();
						extras.putString("CMT_ID", targetObj.getString("CMT_ID"));
						extras.putString("CMT_Type", targetObj.getString("CMT_Type"));
						extras.putString("CMT_TypeID", targetObj.getString("CMT_TypeID"));
						extras.putString("CMT_Date", targetObj.getString("CMT_Date"));						
						intent.putExtras(extras);
						c.sendBroadcast(intent);
					}
					
					// Deleted only after the broadcast, so a broadcast step that throws leaves the
					// row for a later start.
					db.deleteOfflineCommentEntry(commentID);
				}
				catch(Exception ex)
				{
				}
			}
			@Override
			public void onFailure(Throwable throwable, String error) {}
		});
	}
	
	/**
	 * Same flow as postComment_Public, but posts to App_PhotoAlbum_CommentAdd with an album id.
	 */
	private void postComment_Album(final Context c, final String commentID, String albumID, String commentStr) {
		
		String memid = SessionCenter.getMemID(c);
		String appkey = SessionCenter.getAppKey(c);
		String mac = SessionCenter.getMAC(c);
		String ip = SessionCenter.getPublicIP(c);
		String lang = SessionCenter.getLanguageCode(c);
		String pLat = "" + GPSCenter.getLatitude(c);
		String pLong = "" + GPSCenter.getLongitude(c);
		
		inFlightComments.add(commentID);
		APICaller.App_PhotoAlbum_CommentAdd(mac, appkey, albumID, commentStr, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				inFlightComments.remove(commentID);
			}
			@Override
			public void onSuccess(String response) {
				
				JSONArray json_Response;
				try {
					json_Response = APICaller.XMLtoJsonArray(response);
					if(json_Response.length() > 0) {
						String result = json_Response.getJSONObject(0).getString("result");
						if(APICaller.resultIsError(result)){
							return;
						}
					} else {
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return;
				}
				
				// Posted successfully, notify listeners and remove the offline entry
				try {
					DatabaseHandler db = new DatabaseHandler(c);
					JSONArray jList = db.getListOfflineComments();
					JSONObject targetObj = new JSONObject();
					for(int i = 0; i < jList.length(); i++) {
						JSONObject o = jList.getJSONObject(i);
						if(o.getString("CMT_ID").equals(commentID)) {
							targetObj = o;
						}
					}
					
					if(targetObj != null) {
						Intent intent = new Intent("mNetworkBroadcast");
						Bundle extras = new Bundle();
						extras.putString("CMT_ID", targetObj.getString("CMT_ID"));
						extras.putString("CMT_Type", targetObj.getString("CMT_Type"));
						extras.putString("CMT_TypeID", targetObj.getString("CMT_TypeID"));
						extras.putString("CMT_Date", targetObj.getString("CMT_Date"));						
						intent.putExtras(extras);
						c.sendBroadcast(intent);
					}
					
					db.deleteOfflineCommentEntry(commentID);
				}
				catch(Exception ex)
				{
				}
			}
			// A failed request keeps the row for a later start.
			@Override
			public void onFailure(Throwable throwable, String error) {}
		});
	}

}
