/*
 * Wraps the app's default SharedPreferences as static getter and setter pairs, each pair bound to
 * one fixed key, so session, login, messaging, language and UI flags survive restarts. Setters
 * commit what they write synchronously, and every getter catches any exception and hands back a
 * default instead of failing. Logout clears the whole default store in one step and then signs out
 * of the social login providers. After it, every getter that reads only the default store returns
 * its default, while the device key can still be found in a separate preferences file.
 */
package com.brirovan.firstsmile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.brirovan.firstsmile.LandActivity;

import org.json.JSONObject;

/**
 * Holds no instance state; every call fetches the default preferences for the given Context
 * afresh, so callers passing any Context of the app see the same values.
 */
public class SessionCenter {
	
	/**
	 * Name of a separate private preferences file that getDeviceKey reads as a fallback; Logout
	 * clears only the default store, so a key kept in this file outlives a logout.
	 */
	public static final String DEVICE_ID_PREF = "DEVICE_ID_PREF";
	
	/**
	 * Default that getLanguageCode returns when no language code has been stored.
	 */
	public final static String ENGB ="en-GB";
	
	/**
	 * Clears the default store first, then signs out of Facebook and calls the static logout on
	 * LandActivity; all three share one try block, so an exception in an earlier step skips the
	 * later ones and is only printed.
	 */
	public static void Logout(Context context){
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// clear() removes every key in the default store, including first-run, messaging,
			// language and version values, not just login data; commit() writes this synchronously
			// before the sign-outs start.
			prefs.edit().clear().commit();
			callFacebookLogout(context);
			LandActivity.googlePlusLogout();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void callFacebookLogout(Context context) {
	    
		// Initialises the Facebook SDK with this Context before LoginManager is used, so the
		// logout can run from a path that did not set the SDK up first.
		FacebookSdk.sdkInitialize(context);
		LoginManager.getInstance().logOut();
	}

	public static int getIsFirst(Context context){
		int ip = 1;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing key gives 1, so a fresh install or a store just cleared by Logout reads as
			// first run; a stored non-int value makes getInt throw, and the catch also leaves 1.
			ip = prefs.getInt("SPLASH", 1);
		}catch(Exception e){}
		return ip;
	}
	/**
	 * Any int is stored as given, with no range check.
	 */
	public static void setIsFirst(Context context, int ip){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("SPLASH", ip).commit();;
	}
	
	public static int getIsLogout(Context context){
		int ip = 1;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// An absent key yields 0, but if the read throws, the method returns the initial 1
			// instead, so the two fallbacks differ.
			ip = prefs.getInt("ISLOGOUT", 0);
		}catch(Exception e){}
		return ip;
	}
	public static void setIsLogout(Context context, int ip){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("ISLOGOUT", ip).commit();;
	}
	
	public static Boolean getGCM_canReceive(Context context){
		Boolean returnValue = true;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Notifications are allowed by default: both an absent key and a failed read give
			// true.
			returnValue = prefs.getBoolean("NOTI", true);
		}catch(Exception e){returnValue=true;}
		return returnValue;
	}
	
	public static void setGCM_canReceive(Context context, Boolean canReceive){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("NOTI",canReceive).commit();;
	}
	
	public static String getGCMID(Context context){
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// An empty string means no messaging registration id is stored, which is also the
			// state right after Logout.
			returnValue = prefs.getString("GCM_ID", "");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setGCMID(Context context, String gcmID){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The commit is synchronous, so a getGCMID call made right after this returns the new id.
		prefs.edit().putString("GCM_ID", gcmID).commit();
	}
	
	public static int getAppVersion(Context context){
		int ip = 0;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Returns 0 when nothing is stored or when the read fails.
			ip = prefs.getInt("APP_VERSION", 0);
		}catch(Exception e){}
		return ip;
	}
	public static void setAppVersion(Context context, int ip){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("APP_VERSION", ip).commit();;
	}
	
	public static boolean getPagerStatus(Context context){
		boolean learned = true;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			learned = prefs.getBoolean("PAGERSTATUS", true);
		}catch(Exception e){}
		return learned;
	}
	public static void setPagerStatus(Context context, boolean learned){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("PAGERSTATUS", learned).commit();;
	}
	
	public static int getDefaultIsUploadOriginal(Context context){
		int ip = 0;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// When no choice is stored, the default comes from General.PhotoUploadOptimize rather
			// than 0; the 0 set above is only returned if the read throws.
			ip = prefs.getInt("UPLOAD_ORI", General.PhotoUploadOptimize );
		}catch(Exception e){}
		return ip;
	}
	public static void setDefaultIsUploadOriginal(Context context, int ip){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("UPLOAD_ORI", ip ).commit();;
	}
	
	public static String getTempUsername(Context context){
		String learned = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			learned = prefs.getString("Temp_Username", "");
		}catch(Exception e){}
		return learned;
	}
	public static void setTempUsername(Context context, String learned){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("Temp_Username", learned).commit();;
	}
	
	public static String getTempPassword(Context context){
		String learned = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			learned = prefs.getString("Temp_Password", "");
		}catch(Exception e){}
		return learned;
	}
	public static void setTempPassword(Context context, String learned){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("Temp_Password", learned).commit();;
	}
	
	public static String getSIPPassword(Context context){
		String learned = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			learned = prefs.getString("SIPPassword", "");
		}catch(Exception e){}
		return learned;
	}
	public static void setSIPPassword(Context context, String learned){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("SIPPassword", learned).commit();;
	}
	
	public static String getSIPDomain(Context context){
		String learned = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			learned = prefs.getString("SIPDomain", "");
		}catch(Exception e){}
		return learned;
	}
	public static void setSIPDomain(Context context, String learned){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("SIPDomain", learned).commit();;
	}
	
	public static String getSIPUser(Context context){
		String learned = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			learned = prefs.getString("SIPUsername", "");
		}catch(Exception e){}
		return learned;
	}
	/**
	 * Spelled setSIPUSer, but it writes the same SIPUsername key that getSIPUser reads.
	 */
	public static void setSIPUSer(Context context, String learned){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("SIPUsername", learned).commit();;
	}
	
	public static JSONObject getAuthInfo(Context context){
		JSONObject authInfo =null;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String t = prefs.getString("AuthInfo", "");
			
			// With nothing stored, the string is empty and new JSONObject throws JSONException, as
			// it does for any text that is not a JSON object; the catch then supplies an empty
			// JSONObject, so callers never get null.
			authInfo = new JSONObject(t);
		}catch(Exception e){
			authInfo = new JSONObject();
		}
		return authInfo;
	}
	/**
	 * Stores the auth JSON text as given, without parsing it, and stores the provider under
	 * Provider, which getProvider reads back.
	 */
	public static void setAuthInfo(Context context, String json_AuthInfo, String provider){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses two separate edits and commits, so the two keys are written one after the other
		// rather than as a single change.
		prefs.edit().putString("AuthInfo", json_AuthInfo).commit();;
		prefs.edit().putString("Provider", provider).commit();;
	}
	
	public static String getAppKey(Context context){
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("UserAppKey", "");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setAppKey(Context context, String appkey){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("UserAppKey", appkey).commit();
	}
	
	public static String getMemID(Context context){
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("UserMemID", "");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setSkinColor(Context context, String skincolor){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("SkinColor", skincolor).commit();
	}
	
	public static String getSkinColor(Context context){
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			if (prefs.getString("SkinColor", "").equals("")){
			}
			
			returnValue = prefs.getString("SkinColor", "");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setMemID(Context context, String memid){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("UserMemID", memid).commit();
	}
	
	public static String getLanguageCode(Context context){
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// ENGB is the default only when the key is missing; if the read throws, the empty
			// string set above is returned instead.
			returnValue = prefs.getString("UserLangCode", ENGB);
		}catch(Exception e){
		}
		return returnValue;
	}
	
	public static void setLanguageCode(Context context, String langCode){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("UserLangCode", langCode).commit();
	}
	
	public static String getPublicIP(Context context){
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("UserPublicIP", "");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setPublicIP(Context context, String ip){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("UserPublicIP", ip).commit();
	}
	
	public static String getMAC(Context context){
		String returnValue = "";
		try{
			
			General g = new General();
			// Reads no preferences at all: the value comes from getDEVICE_ID on a new General
			// instance, so the UserMAC key written by setMAC is not what this returns; a failure
			// there gives an empty string.
			returnValue = g.getDEVICE_ID(context);
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setImageServer(Context context, String ip){
		// An empty ip is ignored and the stored server stays as it was; a null ip throws
		// NullPointerException from equals, since this setter has no catch.
		if (!ip.equals("")){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putString("ImageServer", ip).commit();
		}
	}
	
	public static String getImageServer(Context context){
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("ImageServer", "");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setMAC(Context context, String ip){
		// Same guard as setImageServer: empty input leaves the old UserMAC value in place.
		if (!ip.equals("")){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putString("UserMAC", ip).commit();
		}
	}
	
	public static JSONObject getUserInfo(Context context){
		JSONObject userInfo = null;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String t = prefs.getString("UserInfo", "");
			
			// Parses the same way as getAuthInfo: an empty or non-JSON value ends in a new empty
			// JSONObject rather than null.
			userInfo = new JSONObject(t);
		}catch(Exception e){
			userInfo = new JSONObject();
		}
		
		return userInfo;
	}
	
	public static void setUserInfo(Context context, String json_User){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("UserInfo", json_User).commit();
	}
	
	public static boolean getOpenMenu(Context context){
		boolean returnValue = false;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getBoolean("Menu", false);
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setOpenMenu(Context context, boolean openMenu){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("Menu", openMenu).commit();
	}
	
	public static String getProvider(Context context){
		String learned = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Provider is written only through setAuthInfo; no setter in this class writes it on
			// its own.
			learned = prefs.getString("Provider", "");
		}catch(Exception e){}
		return learned;
	}
	
	public static int getDatabaseVersion(Context context){
		int ip = 0;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The inner catch prints a failed read and keeps 0, while the outer catch covers
			// failure to obtain the preferences at all.
			try{
				ip = prefs.getInt("DB_VERSION", 0);
			}catch (Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){};
		return ip;
	}
	
	public static void setDatabaseVersion(Context context, int version){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("DB_VERSION", version).commit();
	}
	
	public static String getMultiSelectHeaderText(Context context) {
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("MultiSelectHeader", "");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setMultiSelectHeaderText(Context context, String headerText){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("MultiSelectHeader", headerText).commit();
	}
	public static Boolean getAppReviewFlag(Context context) {
		Boolean returnValue;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Returns a boxed Boolean; the key's default and the catch both give false.
			returnValue = prefs.getBoolean("AppReviewFlag",false);
		}catch(Exception e){
			returnValue = false;
		}
		return returnValue;
	}
	
	public static void setAppReviewFlag(Context context, Boolean flag){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("AppReviewFlag", flag).commit();
	}
	public static void setDeviceKey(Context context, String dKey){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("DeviceKey", dKey).commit();
	}
	public static String getDeviceKey(Context context) {
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A non-empty DeviceKey in the default store wins. Otherwise, for example after Logout
			// cleared that store, the value comes from the DEVICE_ID_PREF file, which setDeviceKey
			// never writes, and it is empty if that file lacks the key too.
			if(prefs.getString("DeviceKey", "").length()>0)
				returnValue = prefs.getString("DeviceKey", "");
			else
				{
				// fall back to the separate device id preferences file
				returnValue = context.getSharedPreferences(DEVICE_ID_PREF, Context.MODE_PRIVATE).getString("DeviceKey", "");
				}
		}catch(Exception e){}
		return returnValue;
	}


	
	public static void setPreviousGCMMsgID(Context context, String msgID){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("GCMMSGID", msgID).commit();
	}
	
	public static String getPreviousGCMMsgID(Context context){
		String returnValue = "";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// An empty string means no previous message id is stored.
			returnValue = prefs.getString("GCMMSGID", "");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setDebugMode(Context context, String enabled){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("DEBUG_MODE_ENABLED", enabled).commit();
	}
	
	/**
	 * Like the other is... getters below, this returns the stored text, with "0" both when the key
	 * is absent and when the read fails; setDebugMode stores whatever string it is given, so
	 * callers compare text, not booleans.
	 */
	public static String isDebugModeEnabled(Context context){
		String returnValue = "0";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("DEBUG_MODE_ENABLED", "0");
		}catch(Exception e){}
		return returnValue;
	}
	
	public static void setPhotoEditorShortcutCreated(Context context, String created){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("PHOTO_EDITOR_SHORTCUT_CREATED",created).commit();
	}

	/**
	 * Follows the same pattern as isDebugModeEnabled, using "0" as the default for an absent key
	 * or a failed read.
	 */
	public static String isPhotoEditorShortcutCreated(Context context){
		String returnValue = "0";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("PHOTO_EDITOR_SHORTCUT_CREATED","0");
		}catch(Exception e){}
		return returnValue;
	}

	public static void setLanguageEditedManually(Context context, String value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("MANUALLY_EDITED_LANGUAGE",value).commit();
	}

	public static String isLanguageEditedManually(Context context){
		String returnValue = "0";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("MANUALLY_EDITED_LANGUAGE","0");
		}catch(Exception e){}
		return returnValue;
	}

	public static void setClearedFSCache(Context context, String value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("CLEARED_FS_CACHE",value).commit();
	}

	/**
	 * Returns "0" until setClearedFSCache stores a value, and again after Logout clears the store.
	 */
	public static String isClearedFSCache(Context context){
		String returnValue = "0";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("CLEARED_FS_CACHE","0");
		}catch(Exception e){}
		return returnValue;
	}

	public static void setShownLocationRequest(Context context, String value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("SHOWN_LOCATION_REQUEST",value).commit();
	}

	public static String isShownLocationRequest(Context context){
		String returnValue = "0";
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			returnValue = prefs.getString("SHOWN_LOCATION_REQUEST","0");
		}catch(Exception e){}
		return returnValue;
	}
	
	
	
	public static int getIsFirstMemorySearch(Context context){
		int ip = 1;
		try{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// SPLASH_MEMORY is a separate key from SPLASH, so this first-use flag is tracked
			// independently; it also defaults to 1 and is reset by Logout.
			ip = prefs.getInt("SPLASH_MEMORY", 1);
		}catch(Exception e){}
		return ip;
	}
	public static void setIsFirstMemorySearch(Context context, int ip){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("SPLASH_MEMORY", ip).commit();;
	}
}
