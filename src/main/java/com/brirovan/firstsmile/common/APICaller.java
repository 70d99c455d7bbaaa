package com.brirovan.firstsmile.common;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Holds the shared endpoint constants, the generic GET and POST helpers,
 * the MAC address and response-parsing utilities, and request builders
 * for the server API.
 */
public class APICaller {
	static String SOURCE_ID = "2";
	static String SOURCE_DESC = "ANDROID";

	static int DEFAULT_TIMEOUT = 60000;
	private static String JANRAIN_URL = "https://APP_NAME.rpxnow.com/api/v2/auth_info";
	private static String ImageHandler = "http://api.app-host.example/img.ashx?l=[LINK]";
	private static String BASE_URL = "http://api.app-host.example/API.asmx/";

	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static void get(String url,RequestParams params,AsyncHttpResponseHandler responseHandler) {
	    client.get(url, params, responseHandler);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.addHeader("bbvaccine","android");
		client.setTimeout(DEFAULT_TIMEOUT);
		// Only absolute http/https URLs are sent
		if ((url.contains("http:") || url.contains("https:"))) {
    		client.post(url, params, responseHandler);	
    	}
	}
	
	public static String ImageHandler_URL(String pURL, int pWidth, int pHeight) {
		String final_URL = ImageHandler.replace("[LINK]", pURL);
		if (pWidth > 0)
			final_URL += "&w=" + String.valueOf(pWidth);
		if (pHeight > 0)
			final_URL += "&h=" + String.valueOf(pHeight);
		return final_URL;
	}
	
	public static String App_GenSetting_ByCode(String pMacAddr, String pAppKey, String pGenSetCode
			, String pIPAddr, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			) {
		String result = "";
		String url = BASE_URL + "GeneralSetting_ValueGet";
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    try {
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("pMacAddr", pMacAddr));
	        nameValuePairs.add(new BasicNameValuePair("pAppKey", pAppKey));
	        nameValuePairs.add(new BasicNameValuePair("pGenSettingCode", pGenSetCode));
	        nameValuePairs.add(new BasicNameValuePair("pLangCode", pLangCode));
	        nameValuePairs.add(new BasicNameValuePair("pSourceID", SOURCE_ID));
	        nameValuePairs.add(new BasicNameValuePair("pSourceStr", SOURCE_DESC));
	        nameValuePairs.add(new BasicNameValuePair("pLatitude", pLatitude));
	        nameValuePairs.add(new BasicNameValuePair("pLongitude", pLongitude));
	        nameValuePairs.add(new BasicNameValuePair("pgAddr", pgAddr));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        result = EntityUtils.toString(response.getEntity());
	    } catch (Exception e) {
	    	e.printStackTrace();
	        result = "";
	    }
	    return result;
	}
	
	/**
	 * App Information Get Setting
	 */
	public static void App_Setting_ByCode(String pCode
									, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "App_Setting_ByCode";
		RequestParams params = new RequestParams();
		params.put("pCode", pCode);
		post(url, params, responseHandler);
	}
	
	/**
	 * App Information Getting the latest App information
	 */
	public static void AppsVer_LatestGet(Context applicationContext
									, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "AppsVer_LatestGet";
		RequestParams params = new RequestParams();
		params.put("pAppSourceID", SOURCE_ID);
		params.put("pLangCode", SessionCenter.getLanguageCode(applicationContext));
		post(url, params, responseHandler);
	}
	
	/**
	 * SIP Setting Get
	 */
	public static void App_SIPSetting(
			AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "SIP_Setting";
		RequestParams params = new RequestParams();
		post(url, params, responseHandler);
	}
	
	/**
	 * Aquire Device ID for push notification
	 */
	public static void App_DeviceIDGet(
			String pDeviceInfo
			, AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "DeviceIDGet";
		RequestParams params = new RequestParams();
		params.put("pDeviceInfo", pDeviceInfo);
		post(url, params, responseHandler);
	}
	
	public static void App_getPublicIP(
			AsyncHttpResponseHandler responseHandler) {
		String url = "http://ip2country.sourceforge.net/ip2c.php?format=JSON";
		RequestParams params = new RequestParams();
		post(url, params, responseHandler);
	}
	
	public static void App_IPandContry(
			AsyncHttpResponseHandler responseHandler) {
		String url = "http://iplocate.app-host.example/ip.asmx/IPandContry";
		RequestParams params = new RequestParams();
		post(url, params, responseHandler);
	}
	
	public static String getMACAddress() { 
		String result = "";
		try {
			result = getMACAddress("dummy0");
			if (result.equals(""))
				result = getMACAddress("wlan0");
		}
		catch (Exception ex) {
			result = "";
		}
	    return result;
	}
	
	public static String getMACAddress(String interfaceName) {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            if (interfaceName != null) {
	                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
	            }
	            byte[] mac = intf.getHardwareAddress();
	            if (mac==null) return "";
	            StringBuilder buf = new StringBuilder();
	            for (int idx=0; idx<mac.length; idx++)
	                buf.append(String.format("%02X:", mac[idx]));       
	            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	            return buf.toString();
	        }
	    } catch (Exception ex) { } // exceptions are ignored
	    return "";
	}
	
	public static boolean resultIsError(String result) {
		boolean rtResult = false;
		if((result.contains("ERRDISPLAY"))
			|| (result.contains("ERRLOGOUT"))
			)
			rtResult = true;
		return rtResult;
	}
	
	public static boolean isLogout(String result) {
		boolean rtResult = false;
		if(result.contains("ERRLOGOUT"))
			rtResult = true;
		return rtResult;
	}
	
	public static String trimError(String result) {
		String rtResult = result;
		rtResult = rtResult.replace("ERRDISPLAY|", "");
		rtResult = rtResult.replace("ERRLOGOUT|", "");
		rtResult = Html.fromHtml(rtResult).toString();
		return rtResult;
	}
	
	public static JSONArray XMLtoJsonArray(String result) {
		JSONArray rt = null;
		try {
			result = result.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			result = result.replace("<string xmlns=\"http://tempuri.org/\">", "");
			result = result.replace("</string>", "");
			result = result.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			result = result.replace("<anyType xmlns:q1=\"http://www.w3.org/2001/XMLSchema\" d1p1:type=\"q1:string\" xmlns:d1p1=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://tempuri.org/\">", "");
			result = result.replace("</anyType>", "");
			rt = new JSONArray(result);
		}
		catch(Exception ex) {
			Log.e("XML To JSON Error", ex.getMessage());
		}
		return rt;
	}
	
	/**
	 * Login Member
	 */
	public static void App_MemberLoginByEmail(String pUsername, String pEncPwd1
			, String pMacAddr, String pIPAddr, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_Login";
		RequestParams params = new RequestParams();
		params.put("pUsername", pUsername);
		params.put("pPwdRaw", pEncPwd1);
		params.put("pMacAddr", pMacAddr);
		params.put("pIPAddr", pIPAddr);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Regenerate verify code for member
	 */
	public static void App_Member_EmailVerCodeRegen(String pUsername
			, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_EmailVerCodeRegen";
		RequestParams params = new RequestParams();
		params.put("pMemEmail", pUsername);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	
	/**
	 * Member Email Verify
	 */
	public static void App_Member_EmailVerify(String pMemEmail, String pMemPwdRaw
			, String pVerCode
			, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_EmailVerify";
		RequestParams params = new RequestParams();
		params.put("pMemEmail", pMemEmail);
		params.put("pMemPwdRaw", pMemPwdRaw);
		params.put("pVerCode", pVerCode);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	
	/**
	 * Request Reset Password
	 */
	public static void App_Member_ForgotPassword(String pMemEmail 
			, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_EmailPwdForgot";
		RequestParams params = new RequestParams();
		params.put("pMemEmail", pMemEmail);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Get Member Information
	 */
	public static void App_Member_InfoGet(String pMacAddr ,String pAppKey
								,String pMemID
								,String pIPAddr ,String pLangCode 
								,String pLatitude, String pLongitude, String pgAddr
								,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_InfoGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pMemID", pMemID);
		params.put("pIPAddr", pIPAddr);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		params.put("pType", "1");
		post(url, params, responseHandler);
	}
	
	/**
	 * Member UTC Offset Update
	 */
	public static void Member_UTCOffsetUpdate(String pUTCOffset
										, Context context
										,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_UTCOffsetUpdate";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", SessionCenter.getMAC(context));
		params.put("pAppKey", SessionCenter.getAppKey(context));		
		params.put("pUTCOffset", pUTCOffset);		
		params.put("pByMemID", SessionCenter.getMemID(context));
		
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", "" + GPSCenter.getLatitude(context));
		params.put("pLongitude", "" + GPSCenter.getLongitude(context));
		params.put("pgAddr", "");
		post(url, params, responseHandler);
	}
	
	/**
	 * Update Profile Picture
	 */
	public static void App_Member_ProfilePicUpdate(String pMacAddr ,String pAppKey
								, String pMemID, String pMemPhotoPath
								,String pLangCode ,String pLatitude, String pLongitude, String pgAddr
								,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_ProfilePicUpdate";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pMemID", pMemID);
		params.put("pMemPhotoPath", pMemPhotoPath);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Get Member Setting Value Get
	 */
	public static void App_MemberSetting_ValueGet(String pSetID, String pMacAddr ,String pAppKey
								,String pMemID
								,String pLangCode ,String pLatitude, String pLongitude, String pgAddr
								,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "MemberSetting_ValueGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pSetID", pSetID);
		params.put("pByMemID", pMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	
	/**
	 * Change Password
	 */
	public static void App_Member_PwdChange(String pOldRawPwd, String pNewRawPwd, String pAppKey
								,String pMemID
								,String pMemEmail
								,String pMacAddr ,String pLangCode ,String pLatitude, String pLongitude, String pgAddr
								,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_PwdChange";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);		
		params.put("pMemEmail", pMemEmail);
		params.put("pOldRawPwd", pOldRawPwd);
		params.put("pNewRawPwd", pNewRawPwd);
		params.put("pByMemID", pMemID);
		params.put("pMemID", pMemID);
		params.put("pByAdmID", pMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Update Member Setting Value
	 */
	public static void App_MemberSetting_ValueSet(String pSetID
								, String pNewSetValue
								, String pMacAddr
								, String pAppKey
								,String pMemID
								,String pLangCode ,String pLatitude, String pLongitude, String pgAddr
								,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "MemberSetting_ValueSet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pSetID", pSetID);
		params.put("pNewSetValue", pNewSetValue);
		params.put("pByMemID", pMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Get Member Notification List
	 */
	public static void App_MemberNotifListGet(String pMacAddr ,String pAppKey ,String pPageNo
			, String pMemID
			,String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_NotifListGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pPageNo", pPageNo);
		params.put("pByMemID", pMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Get Member Notification Count
	 */
	public static void App_MemberNotifCountGet(String pMacAddr ,String pAppKey ,String pLatestNotifID
			, String pMemID
			,String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_NotifNewCountGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pLatestNotifID", pLatestNotifID);
		params.put("pByMemID", pMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Get Member Notification read update
	 */
	public static void App_MemberNotifReadUpdate(String pMacAddr ,String pAppKey ,String pNotifID
			, String pMemID
			,String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			,AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "Member_NotifReadUpdate";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pNotifID", pNotifID);
		params.put("pByMemID", pMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Baby User List Get
	 */
	public static void App_VacBabyUser_ListGet(String pMacAddr, String pAppKey
			,String pBBID
			, String pByMemID
			, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "VacBabyUser_ListGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pBBID", pBBID);
		params.put("pByMemID", pByMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Baby Pending User List Get
	 */
	public static void App_VacBabyUser_PendingListGet(String pBBID
			, Context context
			, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "VacBabyUser_PendingListGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", SessionCenter.getMAC(context));
		params.put("pAppKey", SessionCenter.getAppKey(context));		
		params.put("pByMemID", SessionCenter.getMemID(context));
		params.put("pBBID", pBBID);
		
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", "" + GPSCenter.getLatitude(context));
		params.put("pLongitude", "" + GPSCenter.getLongitude(context));
		params.put("pgAddr", "");
		post(url, params, responseHandler);
	}
	
	/**
	 * QR Code Generator
	 */
	public static void App_VacBaby_QRGen(String pMacAddr, String pAppKey
			,String pBBID
			, String pByMemID
			, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "VacBaby_QRGen";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pBBID", pBBID);
		params.put("pByMemID", pByMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		post(url, params, responseHandler);
	}
	
	/**
	 * Baby Account ID Get
	 */
	public static void App_VacBaby_AccountIDGet(String pBBID, Context context, AsyncHttpResponseHandler responseHandler) {
		String url = BASE_URL + "VacBaby_AccountIDGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", SessionCenter.getMAC(context));
		params.put("pAppKey", SessionCenter.getAppKey(context));		
		params.put("pByMemID", SessionCenter.getMemID(context));
		params.put("pBBID", pBBID);
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", "" + GPSCenter.getLatitude(context));
		params.put("pLongitude", "" + GPSCenter.getLongitude(context));
		params.put("pgAddr", "");
		post(url, params, responseHandler);
	}
	
}
