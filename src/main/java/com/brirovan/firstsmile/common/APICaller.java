/*
 * Sends the app's server calls as URL-encoded form posts and gives callers a few helpers for
 * reading the answers. Each asynchronous builder creates its own RequestParams and fills it from
 * its arguments or, when it takes a Context, from SessionCenter and GPSCenter at that moment. It
 * then passes the request to post, which configures the single shared AsyncHttpClient and fires
 * it, so results reach the caller only through its handler. One settings lookup instead blocks on
 * a throwaway DefaultHttpClient and returns the body as text. The static parsing helpers detect
 * and strip error prefixes and remove XML string wrappers so the body can be parsed as a JSON
 * array.
 */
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
 * <p>
 * Builds one form request per server method under BASE_URL and hands it to post together with the
 * caller's handler. Every method returns void, so the result reaches the caller only through that
 * handler. Each call creates its own RequestParams, so no request state is shared between calls.
 */
public class APICaller {
	/**
	 * Sent as pSourceID on almost every call so the server can tell which client sent it. The
	 * field is static but not final, so any class in this package can change it for all later
	 * requests.
	 */
	static String SOURCE_ID = "2";
	/**
	 * Sent as pSourceStr next to SOURCE_ID. Keep the two in step, since the server receives both.
	 */
	static String SOURCE_DESC = "ANDROID";

	/**
	 * Handed to setTimeout on the shared client at the start of every post, where the library
	 * reads it as milliseconds, so 60000 allows 60 seconds. The field is static and not final, so
	 * a change made elsewhere in the package takes effect from the next post. Because the client
	 * is shared, it also covers any get sent after that post.
	 */
	static int DEFAULT_TIMEOUT = 60000;
	/**
	 * Resolved once, when the class is initialised, from the system property of the same name,
	 * with the literal as the fallback; setting the property later changes nothing. Only
	 * App_SocialAuthInfoGet posts to this value, and it passes post's scheme check because it
	 * contains https:.
	 */
	private static String JANRAIN_URL = System.getProperty("JANRAIN_URL", "https://APP_NAME.rpxnow.com/api/v2/auth_info");
	/**
	 * Template read once from the ImageHandler system property when the class loads.
	 * ImageHandler_URL fills its [LINK] token. A property value without that token comes back
	 * unchanged apart from the size suffixes, because replace then finds nothing to swap.
	 */
	private static String ImageHandler = System.getProperty("ImageHandler", "http://api.app-host.example/img.ashx?l=[LINK]");
	/**
	 * Each endpoint name is appended straight onto this value, so it must keep its trailing slash.
	 * For example, BASE_URL + "SIP_Call" gives ".../API.asmx/SIP_Call".
	 */
	private static String BASE_URL = System.getProperty("BASE_URL", "https://api.app-host.example/API.asmx/");

	/**
	 * The single client behind both get and post. The header and timeout that post sets are stored
	 * on this instance, not on one request, so they persist for every later call from any builder.
	 * Requests from different builders all share this one configuration.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Forwards straight to the shared client. It does no scheme check and sets no header or
	 * timeout of its own, so it runs with whatever post last configured, and a get made before any
	 * post uses the client as it was constructed.
	 */
	public static void get(String url,RequestParams params,AsyncHttpResponseHandler responseHandler) {
	    client.get(url, params, responseHandler);
	}
	
	/**
	 * Every asynchronous builder in this class ends here. The header and timeout are applied
	 * before the scheme test, so they reach the shared client even when the URL is then refused
	 * and nothing is sent.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// addHeader stores the header on the client itself, so once any post has run, every later
		// request through this client carries the bbvaccine header with the value android,
		// including requests sent through get.
		client.addHeader("bbvaccine","android");
		client.setTimeout(DEFAULT_TIMEOUT);
		// Only absolute http/https URLs are sent; with no handler the answer is ignored
		if ((url.contains("http:") || url.contains("https:"))) {
    		// client.post returns at once and the answer reaches the handler later, so code after
    		// this call cannot rely on the result. When url holds neither scheme the if is
    		// skipped, no request is made, and the caller's handler is never invoked, neither for
    		// success nor for failure.
    		client.post(url, params, responseHandler != null ? responseHandler : new AsyncHttpResponseHandler());	
    	}
	}
	
	/**
	 * Builds an image URL from the ImageHandler template, with optional size hints. Each size is
	 * appended only when it is greater than zero. For example, pURL "a.jpg" with width 200 and
	 * height 0 gives the template with [LINK] replaced by "a.jpg", followed by "&w=200". Width 0
	 * and height 150 end in "&h=150", and both zero append nothing.
	 */
	public static String ImageHandler_URL(String pURL, int pWidth, int pHeight) {
		// replace swaps every occurrence of [LINK] and inserts pURL exactly as passed, without URL
		// encoding, so characters such as & or # inside it become part of the outer query string
		// unless the caller has encoded them. A null pURL throws NullPointerException here.
		String final_URL = ImageHandler.replace("[LINK]", pURL);
		// The "&" separator relies on the template already having a query string, as the default
		// does with its l= parameter. A negative width is treated like zero and adds nothing.
		if (pWidth > 0)
			final_URL += "&w=" + String.valueOf(pWidth);
		if (pHeight > 0)
			final_URL += "&h=" + String.valueOf(pHeight);
		return final_URL;
	}
	
	/**
	 * Synchronous settings lookup. It posts nine form fields to GeneralSetting_ValueGet and
	 * returns the response body as text, or an empty string on any failure. It waits for the
	 * server on the calling thread, so it has to be called from a background thread; if it runs on
	 * the main thread anyway, the resulting exception is caught below and the method returns an
	 * empty string.
	 */
	public static String App_GenSetting_ByCode(String pMacAddr, String pAppKey, String pGenSetCode
			, String pIPAddr, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			) {
		// The result starts empty and is reset to empty in the catch, so the method never returns
		// null. An empty return therefore covers a failed request and a genuinely empty body
		// alike.
		String result = "";
		String url = BASE_URL + "GeneralSetting_ValueGet";
	    // A fresh blocking client for this one call, separate from the shared AsyncHttpClient.
	    // Neither the bbvaccine header nor DEFAULT_TIMEOUT is applied to it, so this request runs
	    // with that client's default settings.
	    HttpClient httpclient = new DefaultHttpClient();
	    // The URL is BASE_URL plus the endpoint name, as in the asynchronous builders, so the same
	    // system property controls both paths.
	    HttpPost httppost = new HttpPost(url);
	    try {
	        // The 2 is only the list's starting capacity. ArrayList grows as the nine pairs are
	        // added, so the number does not limit anything.
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("pMacAddr", pMacAddr));
	        nameValuePairs.add(new BasicNameValuePair("pAppKey", pAppKey));
	        nameValuePairs.add(new BasicNameValuePair("pGenSettingCode", pGenSetCode));
	        nameValuePairs.add(new BasicNameValuePair("pLangCode", pLangCode));
	        // The source fields are read when the call runs, so a reassignment of SOURCE_ID or
	        // SOURCE_DESC elsewhere in the package shows up here as well as in the asynchronous
	        // builders.
	        nameValuePairs.add(new BasicNameValuePair("pSourceID", SOURCE_ID));
	        nameValuePairs.add(new BasicNameValuePair("pSourceStr", SOURCE_DESC));
	        nameValuePairs.add(new BasicNameValuePair("pLatitude", pLatitude));
	        nameValuePairs.add(new BasicNameValuePair("pLongitude", pLongitude));
	        nameValuePairs.add(new BasicNameValuePair("pgAddr", pgAddr));
	        // UrlEncodedFormEntity turns the pairs into an application/x-www-form-urlencoded body,
	        // in the order they were added. The server matches the fields by name, so each key
	        // string here must be spelled exactly as the server expects.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        // The whole body is read into a String before finally runs, because the shutdown in
	        // finally closes the connection the entity streams from. Reading the entity after that
	        // point would no longer work.
	        result = EntityUtils.toString(response.getEntity());
	    } catch (Exception e) {
	    	// Any exception, whether from building the entity, from the network or from reading
	    	// the body, is printed and swallowed, so this method never throws to its caller.
	    	e.printStackTrace();
	        result = "";
	    } finally {
	    	// Runs after success and failure alike and releases the connections held by this
	    	// one-off client. Each call builds and discards its own client, so nothing carries
	    	// over between calls.
	    	httpclient.getConnectionManager().shutdown();
	    }
	    return result;
	}
	
	/**
	 * App Information Get Setting
	 */
	public static void App_Setting_ByCode(String pCode
									, AsyncHttpResponseHandler responseHandler) {
		// Sends only pCode, with none of the source, session, language or location fields most
		// builders add, so this call does not depend on SessionCenter or GPSCenter.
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
		// The source value goes out under pAppSourceID here, not pSourceID, and no pSourceStr is
		// sent. A server change to these key names has to be matched in this method separately.
		String url = BASE_URL + "AppsVer_LatestGet";
		RequestParams params = new RequestParams();
		params.put("pAppSourceID", SOURCE_ID);
		// The language code is read from SessionCenter through applicationContext at the moment of
		// the call; it is not an argument.
		params.put("pLangCode", SessionCenter.getLanguageCode(applicationContext));
		post(url, params, responseHandler);
	}
	
	/**
	 * SIP Setting Get
	 */
	public static void App_SIPSetting(
			AsyncHttpResponseHandler responseHandler) {
		
		// Nothing is put into params, so the request body is empty and only the endpoint name says
		// what is asked. The shared header and timeout are still applied by post.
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
		// pDeviceInfo is the only field and is forwarded unchanged; no session, source or location
		// fields go with it, so its content and format are entirely the caller's.
		params.put("pDeviceInfo", pDeviceInfo);
		post(url, params, responseHandler);
	}
	
	public static void App_getPublicIP(
			AsyncHttpResponseHandler responseHandler) {
		// This absolute address is fixed in code, outside BASE_URL and the system properties, so
		// changing BASE_URL does not move it. It uses http:, which passes post's scheme check. The
		// empty params mean the request carries no fields at all.
		String url = "http://ip2country.sourceforge.net/ip2c.php?format=JSON";
		RequestParams params = new RequestParams();
		post(url, params, responseHandler);
	}
	
	public static void App_IPandContry(
			AsyncHttpResponseHandler responseHandler) {
		// Another fixed absolute address, independent of BASE_URL. Like App_getPublicIP, it sends
		// an empty parameter set and its answer arrives only through responseHandler.
		String url = "http://iplocate.app-host.example/ip.asmx/IPandContry";
		RequestParams params = new RequestParams();
		post(url, params, responseHandler);
	}
	
	/**
	 * Returns the colon-separated hardware address of dummy0, or of wlan0 when dummy0 gives
	 * nothing, or an empty string when neither gives an address.
	 */
	public static String getMACAddress() { 
		String result = "";
		try {
			// dummy0 is tried first, so when both interfaces exist and both report an address, the
			// dummy0 address is the one returned.
			result = getMACAddress("dummy0");
			// An empty answer triggers the wlan0 attempt, whether it came from a missing
			// interface, a missing address or a swallowed exception. A non-empty dummy0 answer is
			// returned without looking at wlan0.
			if (result.equals(""))
				result = getMACAddress("wlan0");
		}
		catch (Exception ex) {
			result = "";
		}
	    return result;
	}
	
	/**
	 * Finds the first network interface whose name equals interfaceName, ignoring case, and
	 * formats its hardware address as upper-case hex pairs joined by colons. A null interfaceName
	 * accepts the first interface enumerated. A miss or any failure yields an empty string, never
	 * null.
	 */
	public static String getMACAddress(String interfaceName) {
	    try {
	        // Collections.list copies the enumeration into a List so the enhanced for loop can
	        // walk it. An exception from here or from the loop is swallowed by the empty catch at
	        // the end.
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            if (interfaceName != null) {
	                // equalsIgnoreCase means "WLAN0" and "wlan0" select the same interface.
	                // Interfaces whose names differ are skipped and the loop moves on.
	                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
	            }
	            // getHardwareAddress returns the raw address bytes, or null when the interface has
	            // no hardware address or it cannot be read.
	            byte[] mac = intf.getHardwareAddress();
	            // The first matching interface decides the answer. A null address returns an empty
	            // string at once, without looking at later interfaces, even when interfaceName is
	            // null and another interface might have an address.
	            if (mac==null) return "";
	            StringBuilder buf = new StringBuilder();
	            for (int idx=0; idx<mac.length; idx++)
	                buf.append(String.format("%02X:", mac[idx]));       
	            // Drops the trailing colon. A zero-length address leaves buf empty, the guard
	            // skips the delete, and the method returns an empty string.
	            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	            return buf.toString();
	        }
	    } catch (Exception ex) { } // exceptions are ignored
	    // Reached when no interface matched or when an exception was swallowed. The caller gets
	    // the same empty string as for a matching interface without an address.
	    return "";
	}
	
	/**
	 * True when the body contains ERRDISPLAY or ERRLOGOUT anywhere. Every string isLogout accepts
	 * is also accepted here, so after resultIsError returns true, isLogout separates the logout
	 * case from a plain display error. A null result throws NullPointerException.
	 */
	public static boolean resultIsError(String result) {
		boolean rtResult = false;
		// The match is case-sensitive and ignores position: "xxERRDISPLAY" counts and "errdisplay"
		// does not. The "|" that trimError removes along with the marker is not required here.
		if((result.contains("ERRDISPLAY"))
			|| (result.contains("ERRLOGOUT"))
			)
			rtResult = true;
		return rtResult;
	}
	
	/**
	 * The narrower check for the logout case. "ERRLOGOUT|Session ended" gives true, while
	 * "ERRDISPLAY|Bad input" gives false here and true from resultIsError. A null result throws
	 * NullPointerException.
	 */
	public static boolean isLogout(String result) {
		boolean rtResult = false;
		if(result.contains("ERRLOGOUT"))
			rtResult = true;
		return rtResult;
	}
	
	/**
	 * Turns an error body into display text. Each marker prefix is removed, then Html.fromHtml
	 * renders the rest as plain text. For example, "ERRLOGOUT|Please sign in &amp; retry" becomes
	 * "Please sign in & retry". A null result throws NullPointerException at the first replace.
	 */
	public static String trimError(String result) {
		String rtResult = result;
		// Only a marker directly followed by "|" is removed, wherever it appears in the text, not
		// only at the start. A bare "ERRDISPLAY" without the bar stays in the output.
		rtResult = rtResult.replace("ERRDISPLAY|", "");
		rtResult = rtResult.replace("ERRLOGOUT|", "");
		// fromHtml parses the text as HTML, so entities are decoded, tags are dropped or turned
		// into line breaks, and runs of whitespace can collapse. toString then discards the
		// styling spans and keeps only the characters.
		rtResult = Html.fromHtml(rtResult).toString();
		return rtResult;
	}
	
	/**
	 * Turns an XML-wrapped response body into a JSONArray. The known declaration and wrapper
	 * elements are removed as exact strings and the rest is parsed. Parsing failures return null
	 * instead of throwing, so a caller has to check for null before using the array.
	 */
	public static JSONArray XMLtoJsonArray(String result) {
		JSONArray rt = null;
		try {
			// Each replace removes only this exact text. A wrapper with other attributes, spacing
			// or quoting is left in place, and it then makes the JSON parse fail and land in the
			// catch.
			result = result.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			result = result.replace("<string xmlns=\"http://tempuri.org/\">", "");
			result = result.replace("</string>", "");
			result = result.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
			// Removes the opening anyType element together with all its namespace attributes; it
			// too must match character for character to be removed.
			result = result.replace("<anyType xmlns:q1=\"http://www.w3.org/2001/XMLSchema\" d1p1:type=\"q1:string\" xmlns:d1p1=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://tempuri.org/\">", "");
			result = result.replace("</anyType>", "");
			// JSONArray needs the remaining text to be a JSON array. An object, an empty string or
			// a plain error message such as an ERRDISPLAY body throws and lands in the catch,
			// which leaves rt null.
			rt = new JSONArray(result);
		}
		catch(Exception ex) {
			// On failure only a log line is written; rt stays null and is returned as such.
			Log.e("XML To JSON Error", ex.getMessage());
		}
		return rt;
	}
	
	/**
	 * Login Member
	 */
	public static void App_MemberLoginByEmail(String pUsername, String pPwdRaw
			, String pMacAddr, String pIPAddr, String pLangCode
			, String pLatitude, String pLongitude, String pgAddr
			, AsyncHttpResponseHandler responseHandler) {
		// Logs in with an e-mail and a password. The password goes out as typed under pPwdRaw.
		// Device, IP, language and location all come from the arguments rather than SessionCenter,
		// so this call does not depend on stored session values.
		String url = BASE_URL + "Member_Login";
		RequestParams params = new RequestParams();
		params.put("pUsername", pUsername);
		params.put("pPwdRaw", pPwdRaw);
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
		// The account is named only by its e-mail. No MAC, app key or member ID is sent, so the
		// request does not depend on a signed-in session.
		String url = BASE_URL + "Member_EmailVerCodeRegen";
		RequestParams params = new RequestParams();
		// The pUsername argument is sent under the key pMemEmail, so callers must pass the e-mail
		// address here and not some other user name.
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
		// Sends the e-mail, the raw password and the verification code in one request, with
		// language, source and location. There is no MAC or app key, so no session values are
		// needed.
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
		// Posts to Member_EmailPwdForgot, a name that differs from the method's. Only the e-mail
		// names the account, with no MAC, app key or member ID.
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
		// Fetches member details with identity taken entirely from the arguments. pIPAddr is
		// forwarded here, which only a few builders in this class do.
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
		// pType is always "1"; this method has no argument that could change it.
		params.put("pType", "1");
		post(url, params, responseHandler);
	}
	
	/**
	 * Member UTC Offset Update
	 */
	public static void Member_UTCOffsetUpdate(String pUTCOffset
										, Context context
										,AsyncHttpResponseHandler responseHandler) {
		// Only pUTCOffset comes from the caller. Device, app key, member and language come from
		// SessionCenter, and the coordinates from GPSCenter, all read at the moment this runs.
		String url = BASE_URL + "Member_UTCOffsetUpdate";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", SessionCenter.getMAC(context));
		params.put("pAppKey", SessionCenter.getAppKey(context));		
		params.put("pUTCOffset", pUTCOffset);		
		// The session member goes out under pByMemID; no separate pMemID is sent, so the server
		// takes the acting member as the one to update.
		params.put("pByMemID", SessionCenter.getMemID(context));
		
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		// Prefixing an empty string turns the GPS value into its text form, since every form field
		// here is a string.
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
		// Sends the new photo path for pMemID as text; this call uploads no image bytes, only the
		// path string.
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
		// pMemID is sent under pByMemID, and pSetID names the setting whose value is requested;
		// both are forwarded unchanged.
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
		// Changes the password. The old and new raw passwords are both sent as typed, together
		// with the e-mail, MAC and app key.
		String url = BASE_URL + "Member_PwdChange";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);		
		params.put("pMemEmail", pMemEmail);
		params.put("pOldRawPwd", pOldRawPwd);
		params.put("pNewRawPwd", pNewRawPwd);
		// The one pMemID argument is sent under three keys, so pByMemID, pMemID and pByAdmID all
		// carry the same value.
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
		// Writes pNewSetValue for the setting named by pSetID, while pMemID goes out as pByMemID.
		// Neither value is checked or converted here.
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
		// pPageNo picks which page of notifications comes back. It is a string, so any page
		// arithmetic has to happen before this call.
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
		// pLatestNotifID is forwarded unchanged to Member_NotifNewCountGet, a name that differs
		// from the method's.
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
		// pNotifID names the notification to mark as read, and pMemID goes out as pByMemID.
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
		// Posts pBBID to VacBabyUser_ListGet with the caller's device, member, language and
		// location values; nothing is read from SessionCenter.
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
		// Only pBBID is the caller's. Device, app key, member and language come from SessionCenter
		// and the coordinates from GPSCenter when this runs.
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
		// Identity and location come from the arguments. pBBID and pByMemID are forwarded to
		// VacBaby_QRGen unchanged.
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
		// Only pBBID comes from the caller. The session and GPS values are read through context at
		// call time, and pgAddr is sent empty.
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
	

	 /**
	  * Builds the request for a cover photo update. pType is set here rather than by the caller.
	  */
	 public static void App_PropertyUnit_CoverPhotoUpdate( 
				String pMacAddr, String pAppKey,				
				String pPropUnitID, String pCoverPhotoPath, 
				String pByMemID, String pLangCode, String pLatitude, String pLongitude,	String pgAddr,
				AsyncHttpResponseHandler responseHandler)
		{
			String url = BASE_URL + "Member_ProfilePicUpdate";

			RequestParams params = new RequestParams();
			params.put("pMacAddr", pMacAddr);
			params.put("pAppKey", pAppKey);
			// pPropUnitID and pCoverPhotoPath are forwarded as given; only the path text travels,
			// not the image itself.
			params.put("pPropUnitID", pPropUnitID);
			params.put("pCoverPhotoPath", pCoverPhotoPath);
			params.put("pByMemID", pByMemID);
			params.put("pLangCode", pLangCode);
			params.put("pSourceID", SOURCE_ID);
			params.put("pSourceStr", SOURCE_DESC);
			params.put("pLatitude", pLatitude);
			params.put("pLongitude", pLongitude);
			params.put("pgAddr", pgAddr);
			// pType is fixed at "1" for every call from this method. Callers cannot choose it.
			params.put("pType", "1");
			  

			post(url, params, responseHandler);
		}
	 /**
	  * Asks the social sign-in service (JANRAIN_URL, its auth_info) for the profile behind a sign-in
	  * token. The answer is JSON, not XML: {"stat":"ok","profile":{...}}.
	  */
	 public static void App_SocialAuthInfoGet(String pToken, AsyncHttpResponseHandler responseHandler) {
			RequestParams params = new RequestParams();
			// Only token and format are sent. None of the usual source, session or location fields
			// are added for this service, so it does not depend on SessionCenter.
			params.put("token", pToken);
			params.put("format", "json");
			// Posts to JANRAIN_URL instead of a BASE_URL endpoint, so the target comes from the
			// system property read at class load. post still applies the shared header and
			// timeout.
			post(JANRAIN_URL, params, responseHandler);
		}
	 /**
	  * Builds the Member_SocialLogin request from the social provider's profile fields and the
	  * device's location. All values are passed through as given.
	  */
	 public static void App_MemberLoginBySocial( 
				String pProviderName, String pProviderSpecifier, 
				String pSocialIdentifier, String pSocialID, 
				String pSocialDisplayName,	String pSocialUserName, String pSocialDOB,
				String pSocialVerifiedEmail,
				String pSocialEmail,String pSocialURL,String pSocialProfilePic,
				String pSocialAddress,String pSocialAddrType,String pSocialGender,
				String pLatitude, String pLongitude, String pgAddr,
				String pMacAddr, String pLangCode, 
				AsyncHttpResponseHandler responseHandler)
		{
			// Each social profile field is forwarded under a key that matches its parameter name,
			// followed by source, location, MAC and language. No app key or member ID is sent.
			String url = BASE_URL + "Member_SocialLogin";

			RequestParams params = new RequestParams();
			params.put("pProviderName", pProviderName);
			params.put("pProviderSpecifier", pProviderSpecifier);
			params.put("pSocialIdentifier", pSocialIdentifier);
			params.put("pSocialID", pSocialID);
			params.put("pSocialDisplayName", pSocialDisplayName);
			params.put("pSocialUserName", pSocialUserName);
			params.put("pSocialDOB", pSocialDOB);
			params.put("pSocialVerifiedEmail", pSocialVerifiedEmail);
			params.put("pSocialEmail", pSocialEmail);
			params.put("pSocialURL", pSocialURL);
			params.put("pSocialProfilePic", pSocialProfilePic);
			params.put("pSocialAddress", pSocialAddress);
			params.put("pSocialAddrType", pSocialAddrType);
			params.put("pSocialGender", pSocialGender);
			
			params.put("pSourceID", SOURCE_ID);
			params.put("pSourceStr", SOURCE_DESC);
			params.put("pLatitude", pLatitude);
			params.put("pLongitude", pLongitude);
			params.put("pgAddr", pgAddr);
			params.put("pMacAddr", pMacAddr);
			params.put("pLangCode", pLangCode);
			post(url, params, responseHandler);
		}
	 /**
	  * Builds the SIP_Call request. The caller's fields and the destination's fields are separate
	  * parameters of the same String type, so keep the argument order exact.
	  */
	 public static void App_SIP_Call( 
				String pMacAddr, String pAppKey, 
				String pCallerMemID, String pCallerPropUnitID, 
				String pCallerMemName,	String pCallerUnitName, String pCallerRoleName,
				String pDestMemID,String pDestPropUnitID,
				String pDestMemName,String pDestUnitName,String pDestRoleName,
				String pSIPRemark,String pLangCode,
				String pLatitude, String pLongitude, String pgAddr,
				AsyncHttpResponseHandler responseHandler)
		{
			// Sends both parties' member IDs, unit IDs, names and role names, plus the remark, to
			// SIP_Call; nothing is read from SessionCenter.
			String url = BASE_URL + "SIP_Call";

			RequestParams params = new RequestParams();
			params.put("pMacAddr", pMacAddr);
			params.put("pAppKey", pAppKey);
			params.put("pCallerMemID", pCallerMemID);
			params.put("pCallerPropUnitID", pCallerPropUnitID);
			params.put("pCallerMemName", pCallerMemName);
			params.put("pCallerUnitName", pCallerUnitName);
			params.put("pCallerRoleName", pCallerRoleName);
			params.put("pDestMemID", pDestMemID);
			params.put("pDestPropUnitID", pDestPropUnitID);
			params.put("pDestMemName", pDestMemName);
			params.put("pDestUnitName", pDestUnitName);
			params.put("pDestRoleName", pDestRoleName);
			params.put("pSIPRemark", pSIPRemark);
			params.put("pLangCode", pLangCode);
			params.put("pSourceID", SOURCE_ID);
			params.put("pSourceStr", SOURCE_DESC);
			params.put("pLatitude", pLatitude);
			params.put("pLongitude", pLongitude);
			params.put("pgAddr", pgAddr);
			post(url, params, responseHandler);
		}
	 /**
	  * Builds the SIP_Answer request, naming both the caller and the destination member.
	  */
	 public static void App_SIP_Answer( 
				String pMacAddr, String pAppKey, 
				String pCallerMemID, String pDestMemID,
				String pLangCode,
				String pLatitude, String pLongitude, String pgAddr,
				AsyncHttpResponseHandler responseHandler)
		{
			// Only the two member IDs identify the call being answered. No unit IDs, names or
			// remark are sent, unlike App_SIP_Call.
			String url = BASE_URL + "SIP_Answer";

			RequestParams params = new RequestParams();
			params.put("pMacAddr", pMacAddr);
			params.put("pAppKey", pAppKey);
			params.put("pCallerMemID", pCallerMemID);
			params.put("pDestMemID", pDestMemID);
			params.put("pLangCode", pLangCode);
			params.put("pSourceID", SOURCE_ID);
			params.put("pSourceStr", SOURCE_DESC);
			params.put("pLatitude", pLatitude);
			params.put("pLongitude", pLongitude);
			params.put("pgAddr", pgAddr);
			post(url, params, responseHandler);
		}
	 /**
	  * Builds the PropertyUnitGuest_Add request. The validity dates and the guest count are passed
	  * as strings, exactly as the caller formats them.
	  */
	 public static void App_PropertyUnitGuest_Add( 
				String pMacAddr, String pAppKey, 
				String pPropUnitID, String pGuestMemID, 
				String pGuestName,	String pGuestHPNum, String pGuestSocialID,
				String pGuestNRIC,String pGuestPhoto,
				String pNumGuestAlong,String pValidFrom,String pValidTo,String pGuestRemark,
				String pByMemID,String pLangCode,
				String pLatitude, String pLongitude, String pgAddr,
				AsyncHttpResponseHandler responseHandler)
		{
			String url = BASE_URL + "PropertyUnitGuest_Add";

			RequestParams params = new RequestParams();
			params.put("pMacAddr", pMacAddr);
			params.put("pAppKey", pAppKey);
			params.put("pPropUnitID", pPropUnitID);
			params.put("pGuestMemID", pGuestMemID);
			params.put("pGuestName", pGuestName);
			params.put("pGuestHPNum", pGuestHPNum);
			params.put("pGuestSocialID", pGuestSocialID);
			params.put("pGuestNRIC", pGuestNRIC);
			params.put("pGuestPhoto", pGuestPhoto);
			params.put("pNumGuestAlong", pNumGuestAlong);
			params.put("pValidFrom", pValidFrom);
			params.put("pValidTo", pValidTo);
			params.put("pGuestRemark", pGuestRemark);
			// pByMemID names the member making the request and is separate from pGuestMemID, the
			// guest's own member ID; both go out as given.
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
		  * Builds the guest-list request for one property unit. pCurrentBit is passed through
		  * unchanged.
		  */
		 public static void App_PropertyUnit_GuestListGet( 
					String pMacAddr, String pAppKey,				
					String pPropUnitID, String pCurrentBit, 
					String pByMemID, String pLangCode, String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "PropertyUnit_GuestListGet";

				RequestParams params = new RequestParams();
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
				// pPropUnitID selects the unit for PropertyUnit_GuestListGet.
				params.put("pPropUnitID", pPropUnitID);
				params.put("pCurrentBit", pCurrentBit);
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
		  * The request carries the country, member, language, source and location values. The
		  * pMacAddr and pAppKey arguments are not put into it.
		  */
		 public static void App_VaccineListGet( 
				String pMacAddr, String pAppKey,				
				String pCountryID, String pByMemID, String pLangCode, String pLatitude, String pLongitude,	String pgAddr,
				AsyncHttpResponseHandler responseHandler)
		{
			String url = BASE_URL + "Vac_ListGetByCountry";

			RequestParams params = new RequestParams();
			// pCountryID chooses the country for Vac_ListGetByCountry, an endpoint whose name
			// differs from the method's. The remaining fields are member, language, source and
			// location.
			params.put("pCountryID", pCountryID);
			params.put("pByMemID", pByMemID);
			params.put("pLangCode", pLangCode);
			params.put("pSourceID", SOURCE_ID);
			params.put("pSourceStr", SOURCE_DESC);
			params.put("pLatitude", pLatitude);
			params.put("pLongitude", pLongitude);
			params.put("pgAddr", pgAddr);
			post(url, params, responseHandler);
		}
		 
		 
		 public static void App_CountryList(
					AsyncHttpResponseHandler responseHandler)
			{
				// Sends no parameters at all, not even the source tags.
				String url = BASE_URL + "Country_ListGet";
				RequestParams params = new RequestParams();
				// Even with empty params the request goes through post, so the shared header and
				// timeout still apply.
				post(url, params, responseHandler);
			}
		 
		 /**
		  * Builds the Property_UserListGet request for one property unit.
		  */
		 public static void App_Property_UserListGet( 
					String pMacAddr, String pAppKey,				
					String pPropUnitID, String pByMemID, String pLangCode, String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				// pPropUnitID is forwarded to Property_UserListGet along with the caller's
				// identity and location values.
				String url = BASE_URL + "Property_UserListGet";

				RequestParams params = new RequestParams();
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
				params.put("pPropUnitID", pPropUnitID);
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
		  * Registers a member from name, e-mail and raw password. No MAC, app key or member ID is
		  * sent, so nothing here depends on an existing session.
		  */
		 public static void App_Member_Register( 
					String pLangCode, String pMemName, String pMemPwdRaw,
					String pMemEmail, 
					String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "Member_Register";

				RequestParams params = new RequestParams();
				params.put("pLangCode", pLangCode);
				params.put("pMemName", pMemName);
				params.put("pMemPwdRaw", pMemPwdRaw);
				params.put("pMemEmail", pMemEmail);
				// Registration always sends empty photo and cover paths.
				params.put("pMemPhotoPath", "");
				params.put("pMemCoverPath", "");
				params.put("pSourceID", SOURCE_ID);
				params.put("pSourceStr", SOURCE_DESC);
				params.put("pLatitude", pLatitude);
				params.put("pLongitude", pLongitude);
				params.put("pgAddr", pgAddr);
				post(url, params, responseHandler);
			}
		 
		 /**
		  * Builds the PhotoAlbum_NameUpdate request, which renames an album.
		  */
		 public static void App_PhotoAlbum_NameUpdate( 
					String pMacAddr, String pAppKey,				
					String pAlbumID, String pNewAlbumName,
					String pByMemID, String pLangCode, String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "PhotoAlbum_NameUpdate";

				RequestParams params = new RequestParams();
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
				// pAlbumID names the album and pNewAlbumName its new name; the name is sent
				// exactly as typed, with no trimming.
				params.put("pAlbumID", pAlbumID);
				params.put("pNewAlbumName", pNewAlbumName);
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
		  * Builds the PhotoAlbum_DateUpdate request. The new date goes as the caller's
		  * preformatted string.
		  */
		 public static void App_PhotoAlbum_DateUpdate( 
					String pMacAddr, String pAppKey,				
					String pAlbumID, String pNewAlbumDateStr,
					String pByMemID, String pLangCode, String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "PhotoAlbum_DateUpdate";

				RequestParams params = new RequestParams();
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
				// pAlbumID selects the album whose date changes.
				params.put("pAlbumID", pAlbumID);
				params.put("pNewAlbumDateStr", pNewAlbumDateStr);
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
		  * Builds the PhotoAlbum_Delete request, naming the album by pAlbumID.
		  */
		 public static void App_PhotoAlbum_Delete( 
					String pMacAddr, String pAppKey,				
					String pAlbumID, 
					String pByMemID, String pLangCode, String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				// The album is named only by pAlbumID. No confirmation happens in this class, and
				// the outcome reaches the caller only through responseHandler.
				String url = BASE_URL + "PhotoAlbum_Delete";

				RequestParams params = new RequestParams();
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
				params.put("pAlbumID", pAlbumID);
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
		  * Builds the Member_InfoUpdate request. Some keys differ from the parameter names: DOB
		  * goes as pMemDOBStr, gender as pMemGenderCode, and pMemAddr1 as pMemFullAddr.
		  */
		 public static void App_Member_InfoUpdate( 
					String pMacAddr, String pAppKey, String pMemID,				
					String pLangCode, String pMemName, String pMemHalal, 
					String pMemNRIC, String pMemDOB, String pMemGender,
					String pMemAddr1, String pMemAddr2, String pMemAddr3, String pMemAddr4, String pMemPostcode,
				String pMemCountryID, String pMemStateID, String pMemEmail,
				String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "Member_InfoUpdate";

				RequestParams params = new RequestParams();
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
				// pMemID names the member being updated. Unlike most builders, no pByMemID is
				// sent.
				params.put("pMemID", pMemID);
				params.put("pLangCode", pLangCode);
				params.put("pMemName", pMemName);
				params.put("pMemNRIC", pMemNRIC);
				params.put("pMemDOBStr", pMemDOB);
				params.put("pMemGenderCode", pMemGender);
				// Only pMemAddr1 goes into the full-address key.
				params.put("pMemFullAddr", pMemAddr1);
				
				// The state and country IDs are forwarded as given. This class does not check that
				// the state belongs to the country.
				params.put("pMemStateID", pMemStateID);
				params.put("pMemCountryID", pMemCountryID);
				params.put("pMemEmail", pMemEmail);
				
				params.put("pSourceID", SOURCE_ID);
				params.put("pSourceStr", SOURCE_DESC);
				params.put("pLatitude", pLatitude);
				params.put("pLongitude", pLongitude);
				params.put("pgAddr", pgAddr);
				post(url, params, responseHandler);
			}
		 
		 public static void App_Country_ListGet(
					AsyncHttpResponseHandler responseHandler)
			{
				// Posts to the same Country_ListGet endpoint with empty parameters, exactly like
				// App_CountryList.
				String url = BASE_URL + "Country_ListGet";
				RequestParams params = new RequestParams();
				post(url, params, responseHandler);
			}
		 
		 /**
		  * Builds the PhotoAlbum_NameSuggest request. Only the search text comes from the caller,
		  * and the rest is read from the Context.
		  */
		 public static void App_PhotoAlbum_NameSuggest(
				 String pSearchStr, Context a,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "PhotoAlbum_NameSuggest";

				RequestParams params = new RequestParams();
				// The session and location values come from SessionCenter and GPSCenter through
				// the given Context, not from the caller, so this works only where that state is
				// already set.
				params.put("pMacAddr", SessionCenter.getMAC(a));
				params.put("pAppKey", SessionCenter.getAppKey(a));
				params.put("pByMemID", SessionCenter.getMemID(a));
				params.put("pLangCode", SessionCenter.getLanguageCode(a));
				params.put("pSearchStr", pSearchStr);
				params.put("pSourceID", SOURCE_ID);
				params.put("pSourceStr", SOURCE_DESC);
				// Concatenating with "" turns whatever GPSCenter returns into its text form,
				// because every request value here is a string.
				params.put("pLatitude", ""+GPSCenter.getLatitude(a));
				params.put("pLongitude", ""+GPSCenter.getLongitude(a));
				// The address is always sent empty from this method.
				params.put("pgAddr", "");
				
				post(url, params, responseHandler);
			}
		 
		 public static void App_VacCountry_ListGet(
					AsyncHttpResponseHandler responseHandler)
			{
				// Sends no parameters at all, not even the source tags.
				String url = BASE_URL + "Vac_CountryListGet";
				RequestParams params = new RequestParams();
				post(url, params, responseHandler);
			}
		 
		 /**
		  * Sends only the group and language code, with no source tags or location.
		  */
		 public static void App_SettingMultiLang_ListGet(
				 String pSetGroup, String pLangCode,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "SettingMultiLang_ListGet";
				RequestParams params = new RequestParams();
				params.put("pSetGroup", pSetGroup);
				params.put("pLangCode", pLangCode);
				post(url, params, responseHandler);
			}
		 
		 /**
		  * Sends only the baby ID and language code, with no source tags or location.
		  */
		 public static void App_VacBabyUserRole_ListGet(
				 String pBBID, String pLangCode,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "VacBabyUserRole_ListGet";
				RequestParams params = new RequestParams();
				params.put("pBBID", pBBID);
				params.put("pLangCode", pLangCode);
				post(url, params, responseHandler);
			}
		 
		 /**
		  * Builds the VacBaby_Add request. pMemID is sent as pByMemID, and pRelationshipID is sent
		  * as pUserRoleID.
		  */
		 public static void App_VacBaby_Add( 
				 String pBabyName, String pBabyDOB, String pCountryID,
				 String pRelationshipID, String pBabyGender,
					String pMacAddr, String pAppKey, String pMemID,				
					String pLangCode, 
					String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "VacBaby_Add";

				RequestParams params = new RequestParams();
				params.put("pBBName", pBabyName);
				params.put("pBBGender", pBabyGender);
				// pBabyDOB goes out as pBBBirthdate and pBabyGender as pBBGender, both in whatever
				// format the caller produced.
				params.put("pBBBirthdate", pBabyDOB);
				// Photo path, cover path and remark are always empty strings when a baby is added.
				params.put("pBBPhotoPath", "");
				params.put("pBBCoverPath", "");
				params.put("pCountryID", pCountryID);
				params.put("pBBRemark", "");
				params.put("pUserRoleID", pRelationshipID);//relationship
				
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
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
		  * Builds the VacBaby_InfoUpdate request. pBBID names the record, and pMemID goes out as
		  * pByMemID.
		  */
		 public static void App_VacBaby_InfoUpdate(
				 String pBBID,String pBabyName, String pBBBirthdate, String pBBGender,
					String pMacAddr, String pAppKey, String pMemID,				
					String pLangCode, 
					String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "VacBaby_InfoUpdate";

				RequestParams params = new RequestParams();
				params.put("pBBName", pBabyName);
				params.put("pBBID", pBBID);
				// The birthdate and gender keep the caller's format; nothing is parsed or
				// converted here.
				params.put("pBBBirthdate", pBBBirthdate);
				params.put("pBBGender", pBBGender);
				// The remark is always sent empty from this method.
				params.put("pBBRemark", "");
								
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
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
		  * Every argument is a String, so the compiler cannot catch two arguments swapped by
		  * position. The keys are put in a different order from the parameter list, so check each
		  * argument against its key, not against its neighbour.
		  */
		 public static void App_Photo_Add( 
					String pMacAddr, String pAppKey,				
					String pBBID,				
					String pAlbumID,				
					String pPhotoDateStr,				
					String pPhotoPath,				
					String pPhotoPrivate,				
					String pPhotoDesc,			
					String pPhotoLatitude,				
					String pPhotoLongitude,				
					String pPhotoSource,				
					String pPhotoRemark,				
					String pPhotoSizeKB,				
					String pBBTagIDs,				
					String pOtherTag,				
					String pPhotoWidth,				
					String pPhotoHeigth,				
					String pByMemID,				
					String pLangCode,				
					String pLatitude, 
					String pLongitude,	String pgAddr,
					String pOriBit,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "Photo_Add";

				RequestParams params = new RequestParams();
				params.put("pMacAddr", pMacAddr);
				params.put("pAppKey", pAppKey);
				params.put("pBBID", pBBID);
				params.put("pAlbumID", pAlbumID);
				params.put("pPhotoDateStr", pPhotoDateStr);
				params.put("pPhotoPath", pPhotoPath);
				params.put("pPhotoPrivate", pPhotoPrivate);
				params.put("pPhotoDesc", pPhotoDesc);
				// pPhotoLatitude and pPhotoLongitude are sent separately from pLatitude and
				// pLongitude, which carry the position given further down. Swapping the two pairs
				// at a call site still compiles.
				params.put("pPhotoLatitude", pPhotoLatitude);
				params.put("pPhotoLongitude", pPhotoLongitude);
				params.put("pPhotoWidth", pPhotoWidth);
				// The request key is spelled pPhotoHeight. The parameter is spelled differently,
				// so renaming the parameter does not change what the server receives.
				params.put("pPhotoHeight", pPhotoHeigth);
				// Effects and stickers are always sent as empty strings from this method.
				params.put("pEffectStr", "");
				params.put("pStickerIDs", "");
				// pOtherTag is sent under the key pTags.
				params.put("pTags", pOtherTag);
				params.put("pPhotoSource", pPhotoSource);
				params.put("pPhotoRemark", pPhotoRemark);
				params.put("pPhotoSizeKB", pPhotoSizeKB);
				params.put("pBBTagIDs", pBBTagIDs);
				params.put("pByMemID", pByMemID);
				params.put("pLangCode", pLangCode);
				params.put("pSourceID", SOURCE_ID);
				params.put("pSourceStr", SOURCE_DESC);
				params.put("pLatitude", pLatitude);
				params.put("pLongitude", pLongitude);
				params.put("pgAddr", pgAddr);
				// pOriBit is passed through unchanged as the last request value.
				params.put("pOriBit", pOriBit);
				post(url, params, responseHandler);
			}

    /**
     * Builds the Video_Add request. Like App_Photo_Add, it sends the item's own coordinates
     * separately from the position fields, but it takes no tag text or pOriBit and sends no effect
     * or sticker fields. Every argument is a String, so check each one against its key.
     */
    public static void App_Video_Add(String pMacAddr, String pAppKey, String pBBID, String pAlbumID, String pVideoDateStr, String pVideoCoverPath, String pVideoLink
            , String pVideoPrivate, String pVideoDesc, String pVideoLatitude, String pVideoLongitude, String pVideoSource, String pVideoRemark,
                                     String pVideoSizeKB, String pBBTagIDs, String pVideoCoverWidth, String pVideoCoverHeight, String pByMemID, String pLangCode,
                                     String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {

        String url = BASE_URL + "Video_Add";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pBBID", pBBID);
        params.put("pAlbumID", pAlbumID);
        params.put("pVideoDateStr", pVideoDateStr);
        params.put("pVideoCoverPath", pVideoCoverPath);
        // pVideoLink goes out exactly as given; no URL check or encoding happens in this method.
        params.put("pVideoLink", pVideoLink);
        params.put("pVideoPrivate", pVideoPrivate);
        params.put("pVideoDesc", pVideoDesc);
        params.put("pVideoLatitude", pVideoLatitude);
        params.put("pVideoLongitude", pVideoLongitude);
        params.put("pVideoCoverWidth", pVideoCoverWidth);
        params.put("pVideoCoverHeight", pVideoCoverHeight);
        // pTags is always sent empty for videos, and this method has no argument for tag text.
        params.put("pTags", "");
        params.put("pVideoSource", pVideoSource);
        params.put("pVideoRemark", pVideoRemark);
        params.put("pVideoSizeKB", pVideoSizeKB);
        params.put("pBBTagIDs", pBBTagIDs);
        params.put("pByMemID", pByMemID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);


        post(url, params, responseHandler);
    }

    public static void App_VacBaby_ProPhotoUpdate(String pMacAddr, String pAppKey, String pMemID, String pBBID, String pBBPhotoPath, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {

        // Sends the new photo path for pBBID to VacBaby_PhotoUpdate. pMemID goes out as pByMemID
        // and the path as pBBPhotoPath.
        String url = BASE_URL + "VacBaby_PhotoUpdate";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pBBID", pBBID);
        params.put("pBBPhotoPath", pBBPhotoPath);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }

    public static void App_VacBaby_CoverUpdate(String pMacAddr, String pAppKey, String pMemID, String pBBID, String pBBPhotoPath, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {

        // Takes the same arguments as App_VacBaby_ProPhotoUpdate but posts to VacBaby_CoverUpdate.
        String url = BASE_URL + "VacBaby_CoverUpdate";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pBBID", pBBID);
        // The argument is named pBBPhotoPath, yet it is sent under pBBCoverPath.
        params.put("pBBCoverPath", pBBPhotoPath);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }

    public static void App_VacBaby_Delete(String pMacAddr, String pAppKey, String pMemID, String pBBID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {

        // Asks VacBaby_Delete to delete pBBID, with pMemID as the acting member under pByMemID.
        String url = BASE_URL + "VacBaby_Delete";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pBBID", pBBID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }

    /**
     * Removes a member from pBBID. pMemIDToRemove names that member, while pMemID, sent as
     * pByMemID, is the member making the request.
     */
    public static void App_VacBaby_Remove(String pMacAddr, String pAppKey, String pMemID, String pMemIDToRemove, String pBBID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {

        String url = BASE_URL + "VacBabyUser_Remove";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pMemIDToRemove", pMemIDToRemove);
        // pRemoveReason is always an empty string; this method has no argument for a reason.
        params.put("pRemoveReason", "");
        params.put("pBBID", pBBID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }

    public static void App_VacBaby_Reject(String pMacAddr, String pAppKey, String pMemID, String pBBPendingID, String pBBID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {

        String url = BASE_URL + "VacBabyUser_PendingReject";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        // The pending entry is named by pBBPendingID and posted to VacBabyUser_PendingReject.
        params.put("pBBPendingID", pBBPendingID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }


    /**
     * Changes the role of pMemID on pBBID. pMemID names the member whose role changes and pByMemID
     * the member acting, so the two may differ. pNewUserRoleID and pCustomRoleText go out
     * unchanged.
     */
    public static void App_VacBabyUser_RelEdit(String pMacAddr, String pAppKey, String pBBID, String pMemID, String pNewUserRoleID, String pCustomRoleText
            , String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "VacBabyUser_RelEdit";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pBBID", pBBID);
        params.put("pMemID", pMemID);
        params.put("pNewUserRoleID", pNewUserRoleID);
        params.put("pCustomRoleText", pCustomRoleText);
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
     * Approves a pending entry. pNewUserRoleID is sent under pUserRoleID, and device, member,
     * language and location come from SessionCenter and GPSCenter through context.
     */
    public static void App_VacBaby_Accept(String pBBPendingID, String pNewUserRoleID, String pCustomRoleText, Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "VacBabyUser_PendingApprove";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pBBPendingID", pBBPendingID);
        params.put("pUserRoleID", pNewUserRoleID);
        params.put("pCustomRoleText", pCustomRoleText);
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }

    /**
     * Posts to VacBaby_ListGet for the member given as pMemID, which is sent under pByMemID.
     */
    public static void App_VacBaby_ListGet(String pMacAddr, String pAppKey, String pMemID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "VacBaby_ListGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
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
     * Takes no ID of its own. Everything except the endpoint name comes from the session and GPS,
     * read at call time.
     */
    public static void VacBaby_ListPublicGet(Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "VacBaby_ListPublicGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, responseHandler);

    }

    /**
     * Sends pAlbumID and pNewAlbumName to PhotoAlbum_Convert. The rest comes from the session and
     * GPS through context.
     */
    public static void App_PhotoAlbum_Convert(String pAlbumID, String pNewAlbumName, Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "PhotoAlbum_Convert";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pAlbumID", pAlbumID);
        params.put("pNewAlbumName", pNewAlbumName);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }

    /**
     * Sends pPhotoID to Photo_TagEditListGet, with session and GPS values read through context.
     */
    public static void App_Photo_TagEditListGet(String pPhotoID, Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Photo_TagEditListGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pPhotoID", pPhotoID);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }

    /**
     * Sends the same fields as App_Photo_TagEditListGet but posts to Photo_TagRemoveListGet.
     */
    public static void App_Photo_TagRemoveListGet(String pPhotoID, Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Photo_TagRemoveListGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pPhotoID", pPhotoID);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }

    public static void App_Photo_TagAdd(String pPhotoID, String pBBIDs, Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Photo_TagAdd";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pPhotoID", pPhotoID);
        // pBBIDs can carry several IDs in one string. This class neither splits nor checks it, so
        // the separator is whatever the caller uses.
        params.put("pBBIDs", pBBIDs);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }

    /**
     * Sends the same fields as App_Photo_TagAdd but posts to Photo_TagRemove.
     */
    public static void App_Photo_TagRemove(String pPhotoID, String pBBIDs, Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Photo_TagRemove";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pPhotoID", pPhotoID);
        params.put("pBBIDs", pBBIDs);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }

    /**
     * Only session and GPS values go out; the method has no argument besides the Context and the
     * handler.
     */
    public static void App_Game_InfoGet_ByMemID(Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Game_InfoGet_ByMemID";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }

    /**
     * Sends only pParentCatID and the session language. There are no MAC, app key, member, source
     * or location fields.
     */
    public static void App_Game_SubCatGet(String pParentCatID, Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Game_SubCatGet";
        RequestParams params = new RequestParams();
        params.put("pParentCatID", pParentCatID);
        params.put("pLangCode", SessionCenter.getLanguageCode(context));

        post(url, params, responseHandler);
    }

    public static void App_Game_AwardListGet_ByMemID(String CatID, Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Game_AwardListGet_ByMemID";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");
        // The CatID argument goes out under the key pActCatID, after the shared fields.
        params.put("pActCatID", CatID);

        post(url, params, responseHandler);
    }

    /**
     * Sends only the session language code, read through context.
     */
    public static void App_Game_LevelListGet(Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Game_LevelListGet";
        RequestParams params = new RequestParams();
        params.put("pLangCode", SessionCenter.getLanguageCode(context));

        post(url, params, responseHandler);
    }


    /**
     * Posts pBBID to VacBaby_InfoGet with the caller's identity and location, and pMemID is sent
     * as pByMemID.
     */
    public static void App_VacBaby_InfoGet(String pMacAddr, String pAppKey, String pMemID, String pBBID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {


        String url = BASE_URL + "VacBaby_InfoGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pBBID", pBBID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);

    }


    public static void App_VacBaby_InfoGet_ByQR(String pMacAddr, String pAppKey, String pMemID, String pQRSring, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {

        // The endpoint is VacBaby_InfoGetByQRStr, not the method's name. Only the QR text
        // identifies the record; no pBBID is sent.
        String url = BASE_URL + "VacBaby_InfoGetByQRStr";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        // The argument is spelled pQRSring, but the key sent is pQRString.
        params.put("pQRString", pQRSring);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }

    public static void App_VacBaby_ScheGet(String pMacAddr, String pAppKey, String pMemID, String pBBID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {


        // Sends the same fields as App_VacBaby_InfoGet but posts to VacBaby_ScheGet.
        String url = BASE_URL + "VacBaby_ScheGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pBBID", pBBID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }


    public static void App_VacBaby_ScheStatusSet(String pScheID, String pStatus, String pMacAddr, String pAppKey, String pMemID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {


        String url = BASE_URL + "VacBaby_ScheStatusSet";
        RequestParams params = new RequestParams();
        params.put("pScheID", pScheID);
        // pStatus goes out under pNewVacStatus. No pBBID is sent, so pScheID alone names the
        // entry.
        params.put("pNewVacStatus", pStatus);
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }


    public static void App_VacBaby_ScheVacDateUpdate(String pScheID, String pNewDate, String pMacAddr, String pAppKey, String pMemID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {


        String url = BASE_URL + "VacBaby_ScheVacDateUpdate";
        RequestParams params = new RequestParams();
        params.put("pScheID", pScheID);
        // pNewDate goes out under pNewVacDateStr, in the caller's format.
        params.put("pNewVacDateStr", pNewDate);
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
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
	 * Each method builds a fresh RequestParams, so no parameters carry over from one call to the
	 * next. The request is handed to post together with responseHandler.
	 */
	public static void App_VacBaby_ReminderGetList(String pScheID,String pMacAddr,String pAppKey,
			String pMemID,String pLangCode,String pLatitude,String pLongitude,String pgAddr,AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "VacBabyRdr_ListGet";
		RequestParams params = new RequestParams();
		// pScheID is the only item key in this request.
		params.put("pScheID", pScheID);
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		// The member id argument is always sent under the key pByMemID, whatever the Java
		// parameter is called.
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
	 * Reminder adds are keyed by pScheID, while edits and removes are keyed by pRdrID. Day, hour
	 * and minute are passed through as strings without any checking here.
	 */
	public static void App_VacBaby_ReminderAdd(String pScheID,
			String pTitle,
			String pDays,
			String pHours,
			String pMins,
			String pMacAddr,String pAppKey,String pMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,AsyncHttpResponseHandler responseHandler){
		
		String url = BASE_URL + "VacBabyRdr_Add";
		
		RequestParams params = new RequestParams();
		params.put("pScheID", pScheID);
		params.put("pRdrTitle", pTitle);
		// pDays, pHours and pMins go out as plain strings under pRdrDay, pRdrHour and pRdrMin.
		params.put("pRdrDay", pDays);
		params.put("pRdrHour", pHours);
		params.put("pRdrMin", pMins);		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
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
	 * Sends the same fields as App_VacBaby_ReminderAdd, except that pRdrID replaces pScheID, so
	 * the edit names one existing reminder.
	 */
	public static void App_VacBaby_ReminderEdit(String pRdrID,
			String pTitle,
			String pDays,
			String pHours,
			String pMins,
			String pMacAddr,String pAppKey,String pMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,AsyncHttpResponseHandler responseHandler){
		
		String url = BASE_URL + "VacBabyRdr_Edit";
		
		RequestParams params = new RequestParams();
		params.put("pRdrID", pRdrID);
		params.put("pRdrTitle", pTitle);
		params.put("pRdrDay", pDays);
		params.put("pRdrHour", pHours);
		params.put("pRdrMin", pMins);		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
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
	 * Removes the reminder named by pRdrID; no other item key is sent.
	 */
	public static void App_VacBaby_ReminderRemove(String pRdrID,String pMacAddr,String pAppKey,String pMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,AsyncHttpResponseHandler responseHandler){
		
		String url = BASE_URL + "VacBabyRdr_Remove";
		
		RequestParams params = new RequestParams();
		params.put("pRdrID", pRdrID);		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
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
	 * The GenReminder methods work per baby through pBBID on the VacBabyRdrSet_ endpoints. Edit
	 * and remove address a single set entry by pRdrSetID instead.
	 */
	public static void App_VacBaby_GenReminderGetList(String pBBID,String pMacAddr,String pAppKey,String pMemID,
			String pLangCode,String pLatitude,String pLongitude,String pgAddr,AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "VacBabyRdrSet_ListGet";
		RequestParams params = new RequestParams();
		// pBBID is the only item key in the VacBabyRdrSet_ListGet request.
		params.put("pBBID", pBBID);
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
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
	 * Works like App_VacBaby_ReminderAdd, but is keyed by pBBID and posts to VacBabyRdrSet_Add.
	 */
	public static void App_VacBaby_GenReminderAdd(String pBBID,String pTitle,String pDays,String pHours,String pMins,
			String pMacAddr,String pAppKey,String pMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "VacBabyRdrSet_Add";
		RequestParams params = new RequestParams();
		
		params.put("pBBID", pBBID);
		params.put("pRdrTitle", pTitle);
		params.put("pRdrDay", pDays);
		params.put("pRdrHour", pHours);
		params.put("pRdrMin", pMins);
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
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
	 * The identity, language and location fields are read from SessionCenter and GPSCenter through
	 * context instead of being passed in. The results therefore reflect whatever the session and
	 * GPS hold at the moment of the call.
	 */
	public static void App_SuggestReport_Add(String pTypeID,String pDesc,Context context,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "SuggestReport_Add";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", SessionCenter.getMAC(context));		
		params.put("pAppKey", SessionCenter.getAppKey(context));
		params.put("pByMemID", SessionCenter.getMemID(context));
		
		params.put("pDesc", pDesc);
		params.put("pTypeID", pTypeID);		
		
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		// Concatenating with "" turns the coordinate into its text form before it is put into the
		// parameters.
		params.put("pLatitude", ""+GPSCenter.getLatitude(context));
		params.put("pLongitude", ""+GPSCenter.getLongitude(context));
		// pgAddr is filled from SessionCenter.getPublicIP here, while most Context-based builders
		// send it empty.
		params.put("pgAddr", SessionCenter.getPublicIP(context));
		
		post(url, params, responseHandler);
	}
	
	/**
	 * This is the same as App_SuggestReport_Add, plus pDeviceInfo, and it posts to a separate
	 * endpoint, SuggestReport_Add2.
	 */
	public static void App_SuggestReport_Add2(String pTypeID,String pDesc,String pDeviceInfo,Context context,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "SuggestReport_Add2";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", SessionCenter.getMAC(context));		
		params.put("pAppKey", SessionCenter.getAppKey(context));
		params.put("pByMemID", SessionCenter.getMemID(context));
		
		params.put("pDesc", pDesc);
		params.put("pTypeID", pTypeID);
		params.put("pDeviceInfo", pDeviceInfo);
		
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", ""+GPSCenter.getLatitude(context));
		params.put("pLongitude", ""+GPSCenter.getLongitude(context));
		params.put("pgAddr", SessionCenter.getPublicIP(context));
		
		post(url, params, responseHandler);
	}
	
	/**
	 * pRating is forwarded as a string with no range check on this side.
	 */
	public static void App_Member_RatingAdd(String pRating,Context context,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "Member_RatingAdd";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", SessionCenter.getMAC(context));		
		params.put("pAppKey", SessionCenter.getAppKey(context));
		params.put("pByMemID", SessionCenter.getMemID(context));
		
		params.put("pRating", pRating);
		
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", ""+GPSCenter.getLatitude(context));
		params.put("pLongitude", ""+GPSCenter.getLongitude(context));
		// As in the SuggestReport builders, pgAddr carries the public IP read from SessionCenter.
		params.put("pgAddr", SessionCenter.getPublicIP(context));
		
		post(url, params, responseHandler);
	}
	
	/**
	 * Edits the set entry named by pRdrSetID. Title, day, hour and minute go out as strings under
	 * the same pRdr keys the add uses.
	 */
	public static void App_VacBaby_GenReminderEdit(
			String pRdrSetID,
			String pTitle,String pDays,String pHours,String pMins,
			String pMacAddr,String pAppKey,String pMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		
			String url = BASE_URL + "VacBabyRdrSet_Edit";
			RequestParams params = new RequestParams();
			
			params.put("pRdrSetID", pRdrSetID);
			
			params.put("pRdrTitle", pTitle);
			params.put("pRdrDay", pDays);
			params.put("pRdrHour", pHours);
			params.put("pRdrMin", pMins);
			
			params.put("pMacAddr", pMacAddr);
			params.put("pAppKey", pAppKey);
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
	 * Removes the set entry named by pRdrSetID; no pBBID is sent.
	 */
	public static void App_VacBaby_GenReminderRemove(
			String pRdrSetID,
			String pMacAddr,String pAppKey,String pMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		
			String url = BASE_URL + "VacBabyRdrSet_Remove";
			RequestParams params = new RequestParams();
			
			params.put("pRdrSetID", pRdrSetID);
			
			params.put("pMacAddr", pMacAddr);
			params.put("pAppKey", pAppKey);
			params.put("pByMemID", pMemID);
			params.put("pLangCode", pLangCode);
			params.put("pSourceID", SOURCE_ID);
			params.put("pSourceStr", SOURCE_DESC);
			params.put("pLatitude", pLatitude);
			params.put("pLongitude", pLongitude);
			params.put("pgAddr", pgAddr);
				
			post(url, params, responseHandler);
	}
	
	public static void App_VacBaby_GenReminderResetAll(
			String pBBID,
			String pMacAddr,String pAppKey,String pMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		
		// This method posts to the VacBabyRdr_ family of endpoints, while the other GenReminder
		// methods post to VacBabyRdrSet_. It is keyed by pBBID rather than by a reminder or set
		// id.
		String url = BASE_URL + "VacBabyRdr_ResetAll";
		RequestParams params = new RequestParams();		
		
		params.put("pBBID", pBBID);
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pByMemID", pMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);		
			
		post(url, params, responseHandler);
		
	}
	
	public static void App_State_ListGet(String pCountryID,
			AsyncHttpResponseHandler responseHandler){
		
		// This request carries only pCountryID. No session, device, source or location fields are
		// added, so it does not depend on a signed-in member.
		String url = BASE_URL + "State_ListGet";
		RequestParams params = new RequestParams();		
		
		params.put("pCountryID", pCountryID);
		
		
		post(url, params, responseHandler);
	}
	
	/**
	 * Sends the scanned text under pQRString, with pUserRoleID and pCustomRoleText as given.
	 */
	public static void App_VacBaby_QRScan(String pMacAddr,String pAppKey,
			String pQRString,String pCustomRoleText,String pUserRoleID,String pByMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "VacBaby_QRScan";
		RequestParams params = new RequestParams();
		
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pQRString", pQRString);
		params.put("pCustomRoleText", pCustomRoleText);
		params.put("pUserRoleID", pUserRoleID);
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
	 * Apart from the pAccountID key and the endpoint, the fields sent match App_VacBaby_QRScan one
	 * for one.
	 */
	public static void App_VacBabyUser_PendingAdd(String pMacAddr,String pAppKey,
			String pQRString,String pCustomRoleText,String pUserRoleID,String pByMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "VacBabyUser_PendingAdd";
		RequestParams params = new RequestParams();
		
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		// The value of pQRString is sent under the key pAccountID here, while App_VacBaby_QRScan
		// sends the same argument under pQRString. Callers pass the same kind of value to both
		// methods, but the server sees different field names.
		params.put("pAccountID", pQRString);
		params.put("pCustomRoleText", pCustomRoleText);
		params.put("pUserRoleID", pUserRoleID);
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
	 * This posts to a VacBabyUser_ endpoint, not a VacBaby_ one. pNewSendNotif is forwarded as
	 * given.
	 */
	public static void App_VacBaby_NotifSet(String pBBID,String pNewSendNotif,
			String pMacAddr,String pAppKey,String pMemID,String pLangCode,
			String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "VacBabyUser_NotifSet";
		RequestParams params = new RequestParams();
		
		params.put("pBBID", pBBID);
		params.put("pNewSendNotif", pNewSendNotif);
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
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
	 * pBBIDs is forwarded exactly as the caller formats it. This method sends pIPAddr, which the
	 * other photo list calls do not.
	 */
	public static void App_Photo_MyBabiesListGet(String pMacAddr,String pAppKey,String pBBIDs,String pMemID,String pIPAddr,
			String pLangCode,String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "Photo_MyBabiesListGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pBBIDs", pBBIDs);
		
		
		params.put("pByMemID", pMemID);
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
	 * Paging is driven by pPageNo, and pBBIDs is forwarded as given.
	 */
	public static void App_Photo_MemoryLaneGet(String pMacAddr,String pAppKey,String pBBIDs,String pMemID,String pPageNo,
			String pIPAddr,String pLangCode,String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "Photo_MemoryLaneGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pBBIDs", pBBIDs);
		params.put("pPageNo", pPageNo);
		
		params.put("pByMemID", pMemID);
		// pAlbumType is always sent as "-1" from this method, and callers have no way to choose
		// another value.
		params.put("pAlbumType", "-1");
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		
		post(url, params, responseHandler);
	}
	
	/**
	 * All identity and location fields come from the session and GPS through context, so this
	 * method takes no arguments besides the handler.
	 */
	public static void Photo_MemoryLaneBannersGet(Context context,AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "Photo_MemoryLaneBannersGet";
		RequestParams params = new RequestParams();
		
		params.put("pMacAddr", SessionCenter.getMAC(context));		
		params.put("pAppKey", SessionCenter.getAppKey(context));
		params.put("pByMemID", SessionCenter.getMemID(context));
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", ""+GPSCenter.getLatitude(context));
		params.put("pLongitude", ""+GPSCenter.getLongitude(context));
		// pgAddr is always sent as an empty string here, unlike the SuggestReport and rating
		// calls, which send SessionCenter.getPublicIP.
		params.put("pgAddr", "");
		
		post(url, params, responseHandler);
	}
	
	/**
	 * Sends the same session-only fields as Photo_MemoryLaneBannersGet but posts to
	 * Photo_MemoryLaneAdsGet.
	 */
	public static void Photo_MemoryLaneAdsGet(Context context,AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "Photo_MemoryLaneAdsGet";
		RequestParams params = new RequestParams();
		
		params.put("pMacAddr", SessionCenter.getMAC(context));		
		params.put("pAppKey", SessionCenter.getAppKey(context));
		params.put("pByMemID", SessionCenter.getMemID(context));
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", ""+GPSCenter.getLatitude(context));
		params.put("pLongitude", ""+GPSCenter.getLongitude(context));
		// As with the banners call, pgAddr is sent empty rather than filled from the session.
		params.put("pgAddr", "");
		
		post(url, params, responseHandler);
	}
	
	/**
	 * pBBID, pCountryID and pKeyword are forwarded as given, alongside the page number.
	 */
	public static void App_Photo_PublicListGet(String pMacAddr,String pAppKey,String pBBID,String pCountryID,String pKeyword,String pMemID,String pPagesNo,
			String pIPAddr,String pLangCode,String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "Photo_PublicListGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		

		params.put("pBBID", pBBID);	
				
		params.put("pCountryID", pCountryID);	
		params.put("pKeyword", pKeyword);
		
		
		
		// The Java parameter is pPagesNo, but the key sent is pPageNo, the same key used by the
		// memory lane and followed list calls.
		params.put("pPageNo", pPagesNo);
		
		
		params.put("pByMemID", pMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		
		post(url, params, responseHandler);
	}
	
	public static void App_Photo_PublicInfoGet(String pMacAddr,String pAppKey,String pPhotoID,String pMemID,String pIPAddr,
			String pLangCode,String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "Photo_PublicInfoGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		

		// The photo id goes out under pSearchPhotoID. A server-side rename has to be matched on
		// this key, not on the Java parameter name.
		params.put("pSearchPhotoID", pPhotoID);	
				
		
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
	 * pCountryID and pBBName are forwarded unchanged; no pBBID is sent.
	 */
	public static void App_Photo_FollowedListGet(String pMacAddr,String pAppKey,String pCountryID,String pBBName,String pMemID,String pPagesNo,
			String pIPAddr,String pLangCode,String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "Photo_FollowedListGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		
		
		params.put("pCountryID", pCountryID);	
		
		
		params.put("pBBName", pBBName);
		
		params.put("pByMemID", pMemID);
		params.put("pPageNo", pPagesNo);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		
		post(url, params, responseHandler);
	}
	
	public static void App_Photo_CountryListGet(String pMacAddr,String pAppKey,String pMemID,String pIPAddr,
			String pLangCode,String pLatitude,String pLongitude,String pgAddr,
			AsyncHttpResponseHandler responseHandler){
		// The endpoint is Photo_PublicCountryListGet even though the method name omits "Public".
		String url = BASE_URL + "Photo_PublicCountryListGet";
		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		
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
	 * Method names do not always match the operation they call: this one posts to
	 * Summary_VaccineGet. Keep the URL string when renaming a method. All arguments are positional
	 * Strings, so swapping two of them still compiles and sends each value under the wrong key.
	 */
	public static void App_VacBaby_SumVaccineGet(
			String pMacAddr,
			String pAppKey,
			String pBBID,
			String pByMemID,
			String pLangCode,
			String pLatitude, 
			String pLongitude,
			String pgAddr,
			AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "Summary_VaccineGet";
		
		// RequestParams holds values by key, so the order of the puts does not shape the request.
		// What matters is that each key string matches the server's parameter name exactly.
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
	 * Unlike the other summary calls, this one takes no pBBID and sends none.
	 */
	public static void App_VacBaby_SumStorageGet(String pMacAddr,
			String pAppKey, String pByMemID, String pLangCode,
			String pLatitude, String pLongitude, String pgAddr,
			AsyncHttpResponseHandler responseHandler) {

		String url = BASE_URL + "Summary_StorageGet";

		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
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
	 * Sends the same fields as App_VacBaby_SumVaccineGet but posts to Summary_PhotosGet.
	 */
	public static void App_VacBaby_SumPhotosGet(
			String pMacAddr, 
			String pAppKey, 
			String pBBID, 
			String pByMemID,
			String pLangCode,
			String pLatitude, 
			String pLongitude,
			String pgAddr,
			AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "Summary_PhotosGet";
		
		RequestParams params = new RequestParams();
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pByMemID", pByMemID);
		params.put("pBBID", pBBID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		
		post(url, params, responseHandler);
	
	}

	/**
	 * Sends the same fields again, posted to Summary_PhotoPublicGet.
	 */
	public static void App_VacBaby_SumPhotoPublicGet(String pMacAddr,
			String pAppKey, String pBBID, String pByMemID, String pLangCode,
			String pLatitude, String pLongitude,
			String pgAddr, AsyncHttpResponseHandler responseHandler) {

		String url = BASE_URL + "Summary_PhotoPublicGet";

		RequestParams params = new RequestParams();
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pByMemID", pByMemID);
		params.put("pBBID", pBBID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);

		post(url, params, responseHandler);

	}
	
	// accepts bbid
	public static void App_Photo_ListGetByBBID(
				String pMacAddr, 
				String pAppKey, 
				String pBBID, 
				String pByMemID,
				String pLangCode,
				String pLatitude, 
				String pLongitude,
				String pgAddr,
				AsyncHttpResponseHandler responseHandler
			) {
		
		// Posts pBBID to Photo_ListGetByBBID with no page number, unlike the paged photo lists.
		String url = BASE_URL + "Photo_ListGetByBBID";
		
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
	 * pFollowBit and pFollowRemark go out unchanged as strings. Nothing here checks their values.
	 */
	public static void App_VacBaby_Follow(
				String pMacAddr, 
				String pAppKey, 
				String pBBID, 
				String pFollowBit,
				String pFollowRemark,
				String pByMemID,
				String pLangCode,
				String pLatitude, 
				String pLongitude,
				String pgAddr,
				AsyncHttpResponseHandler responseHandler
		) {
		
		String url = BASE_URL + "VacBaby_Follow";
		
		RequestParams params = new RequestParams();
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pBBID", pBBID);
		params.put("pFollowBit", pFollowBit);
		params.put("pFollowRemark", pFollowRemark);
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
	 * Posts to Photo_Love, not a VacBaby operation. pLoveBit is sent exactly as given.
	 */
	public static void App_VacBaby_Love(
					String pMacAddr, 
					String pAppKey, 
					String pPhotoID, 
					String pLoveBit,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "Photo_Love";
		
		RequestParams params = new RequestParams();
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pPhotoID", pPhotoID);
		params.put("pLoveBit", pLoveBit); 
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
	 * Posts to Photo_LoveListGet. In this signature pPhotoID comes before pPageNo, so check the
	 * order at call sites.
	 */
	public static void App_VacBaby_LoveList(
					String pMacAddr, 
					String pAppKey, 
					String pPhotoID, 
					String pPageNo,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler
			) {
		
		String url = BASE_URL + "Photo_LoveListGet";
		
		RequestParams params = new RequestParams();
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pPageNo", pPageNo);
		params.put("pPhotoID", pPhotoID);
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
	 * Unlike the others, this reads MAC, app key, member id and language from SessionCenter, and
	 * location from GPSCenter, through context. Callers pass only pBBID and pPageNo, and context
	 * must be usable by both helpers.
	 */
	public static void VacBaby_BabyFollowerListGet(
			String pBBID, 
			String pPageNo, 
			Context context,
			AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "VacBaby_FollowerListGet";
		
		RequestParams params = new RequestParams();
		
		params.put("pMacAddr", SessionCenter.getMAC(context));
		params.put("pAppKey", SessionCenter.getAppKey(context));
		params.put("pByMemID", SessionCenter.getMemID(context));
		
		// Input
		params.put("pBBID", pBBID); 
		params.put("pPageNo", pPageNo);
		
		params.put("pLangCode", SessionCenter.getLanguageCode(context));
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		// Concatenating with "" turns each coordinate into its decimal text. Whatever GPSCenter
		// returns is sent that way, with no check here.
		params.put("pLatitude", GPSCenter.getLatitude(context)+"");
		params.put("pLongitude", GPSCenter.getLongitude(context)+"");
		// pgAddr is always empty here, while the other calls forward the caller's value.
		params.put("pgAddr", "");
		
		post(url, params, responseHandler);
		
	}	
	
	/**
	 * pPageNo sits after pByMemID in this signature but after pPhotoID in App_VacBaby_LoveList.
	 * Both are Strings, so a misplaced argument is not caught by the compiler.
	 */
	public static void App_Photo_CommentListGet(
					String pMacAddr, 
					String pAppKey, 
					String pPhotoID, 
					String pByMemID,
					String pPageNo,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "Photo_CommentListGet";

		RequestParams params = new RequestParams(); 
		
		params.put("pPageNo", pPageNo);
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pPhotoID", pPhotoID);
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
	 * Adds a top-level comment on pPhotoID; the text goes out as typed under pPhotoComment.
	 */
	public static void App_Photo_CommentAdd(
					String pMacAddr, 
					String pAppKey, 
					String pPhotoID, 
					String pPhotoComment,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "Photo_CommentAdd";

		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pPhotoID", pPhotoID);
		// pParentCmtID is fixed at "0" and cannot be set by callers.
		params.put("pParentCmtID", "0");
		params.put("pPhotoComment", pPhotoComment);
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
	 * Deletes the comment named by pCmtID; no photo ID is sent with it.
	 */
	public static void App_Photo_CommentDelete(
					String pMacAddr, 
					String pAppKey, 
					String pCmtID, 
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "Photo_CommentDelete";

		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pCmtID", pCmtID);
		params.put("pByMemID", pByMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		
		post(url, params, responseHandler);
		
	}
	
	public static void App_Photo_CommentEdit(
					String pMacAddr, 
					String pAppKey, 
					String pCmtID, 
					String pPhotoComment,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "Photo_CommentEdit";

		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pCmtID", pCmtID);
		// The text goes out under pNewPhotoComment, not pPhotoComment. The key must match the
		// server's name, not the Java parameter name.
		params.put("pNewPhotoComment", pPhotoComment);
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
	 * The album counterpart of App_Photo_CommentListGet, with the same argument order, pByMemID
	 * before pPageNo.
	 */
	public static void App_PhotoAlbum_CommentListGet(
					String pMacAddr, 
					String pAppKey, 
					String pAlbumID, 
					String pByMemID,
					String pPageNo,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "PhotoAlbum_CommentListGet";

		RequestParams params = new RequestParams(); 
		
		params.put("pPageNo", pPageNo);
		params.put("pAlbumID", pAlbumID);
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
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
	 * Sends only pByMemID, taken from the session. There is no app key, MAC, language, source or
	 * location, unlike every other call here.
	 */
	public static void App_Game_Enabled(
			Context context,
			AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "Game_Enabled";

		RequestParams params = new RequestParams(); 
		
		params.put("pByMemID", SessionCenter.getMemID(context));
		
		Log.d("Testing", params.toString());
				
		post(url, params, responseHandler);
		
	}
	
	/**
	 * The album counterpart of App_Photo_CommentAdd; the text goes under pAlbumComment.
	 */
	public static void App_PhotoAlbum_CommentAdd(
					String pMacAddr, 
					String pAppKey, 
					String pAlbumID, 
					String pAlbumComment,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "PhotoAlbum_CommentAdd";

		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pAlbumID", pAlbumID);
		// As with photo comments, pParentCmtID is always "0".
		params.put("pParentCmtID", "0");
		params.put("pAlbumComment", pAlbumComment);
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
	 * Deletes the album comment named by pCmtID; no album ID is sent.
	 */
	public static void App_PhotoAlbum_CommentDelete(
					String pMacAddr, 
					String pAppKey, 
					String pCmtID, 
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "PhotoAlbum_CommentDelete";

		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pCmtID", pCmtID);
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
	 * Edits the album comment named by pCmtID.
	 */
	public static void PhotoAlbum_CommentEdit(
					String pMacAddr, 
					String pAppKey, 
					String pCmtID, 
					String pAlbumComment,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {
		
		String url = BASE_URL + "PhotoAlbum_CommentEdit";

		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pCmtID", pCmtID);
		// The edited text is sent as pNewAlbumComment, mirroring the photo edit call's
		// pNewPhotoComment.
		params.put("pNewAlbumComment", pAlbumComment);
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
	 * The album counterpart of App_VacBaby_Love; pLoveBit goes out as given.
	 */
	public static void App_PhotoAlbum_Love(
					String pMacAddr, 
					String pAppKey, 
					String pAlbumID, 
					String pLoveBit,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {

		String url = BASE_URL + "PhotoAlbum_Love";

		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pAlbumID", pAlbumID);
		params.put("pLoveBit", pLoveBit); 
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
	 * Here pAlbumID comes before pPageNo, the same order App_VacBaby_LoveList uses for photos.
	 */
	public static void App_PhotoAlbum_LoveListGet(
					String pMacAddr, 
					String pAppKey, 
					String pAlbumID, 
					String pPageNo,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {

		String url = BASE_URL + "PhotoAlbum_LoveListGet";

		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pAlbumID", pAlbumID);
		params.put("pPageNo", pPageNo);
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
	 * Replaces the description of pAlbumID with pNewAlbumDesc, which is sent as given.
	 */
	public static void App_PhotoAlbum_DescUpdate(
					String pMacAddr, 
					String pAppKey, 
					String pAlbumID, 
					String pNewAlbumDesc,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {

		String url = BASE_URL + "PhotoAlbum_DescUpdate";

		RequestParams params = new RequestParams(); 

		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pAlbumID", pAlbumID);
		params.put("pNewAlbumDesc", pNewAlbumDesc);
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
	 * This is the only call carrying an album name, description, remark and pActID. All of them
	 * are sent as given, with no trimming or checks.
	 */
	public static void App_PhotoAlbum_StorybookAdd(
					String pMacAddr, 
					String pAppKey, 
					String pBBID, 
					String pAlbumName,
					String pAlbumDesc,
					String pAlbumRemark,
					String pActID,
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {

		String url = BASE_URL + "PhotoAlbum_StorybookAdd";

		RequestParams params = new RequestParams(); 

		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pBBID", pBBID);
		params.put("pAlbumName", pAlbumName);
		params.put("pAlbumDesc",pAlbumDesc);
		params.put("pAlbumRemark", pAlbumRemark);
		params.put("pActID", pActID);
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
	 * In this signature pPageNo comes before pBBID. Both are Strings, so swapping them compiles
	 * and sends each under the other's key.
	 */
	public static void App_PhotoAlbum_ListGetByBBID_Paging(
					String pMacAddr, 
					String pAppKey, 
					String pPageNo, 
					String pBBID, 
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler
			) {
		
		String url = BASE_URL + "PhotoAlbum_ListGetByBBID_Paging";
		
		RequestParams params = new RequestParams(); 
		
		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pPageNo", pPageNo);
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
	 * This sends the same fields as the paging variant minus pPageNo, to a different operation.
	 */
	public static void App_PhotoAlbum_ListGetByBBID(
			String pMacAddr, 
			String pAppKey, 
			String pBBID, 
			String pByMemID,
			String pLangCode,
			String pLatitude, 
			String pLongitude,
			String pgAddr,
			AsyncHttpResponseHandler responseHandler) {

		String url = BASE_URL + "PhotoAlbum_ListGetByBBID";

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
	 * Sends pAlbumID to PhotoAlbum_TaggedBBGet with the caller's identity and location.
	 */
	public static void App_PhotoAlbum_TaggedBBGet(
					String pMacAddr, 
					String pAppKey, 
					String pAlbumID, 
					String pByMemID,
					String pLangCode,
					String pLatitude, 
					String pLongitude,
					String pgAddr,
					AsyncHttpResponseHandler responseHandler) {

		String url = BASE_URL + "PhotoAlbum_TaggedBBGet";

		RequestParams params = new RequestParams(); 

		params.put("pMacAddr", pMacAddr);
		params.put("pAppKey", pAppKey);
		params.put("pAlbumID", pAlbumID);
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
     * Every method here follows one pattern. It builds the URL from an endpoint name, fills a
     * fresh RequestParams and hands both to post. Nothing is returned, so the caller learns the
     * outcome only through responseHandler.
     */
    public static void App_Photo_TaggedBBGet(String pMacAddr, String pAppKey, String pPhotoID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_TaggedBBGet";
        // A new RequestParams per call means two calls share no request state except the static
        // source fields.
        RequestParams params = new RequestParams();

        // Keys go out exactly as spelled here. A misspelled or renamed key changes what the
        // endpoint receives even when the value is right.
        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        // The source pair is read when the method runs, not when the class loads, so a
        // reassignment takes effect on the next call.
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        // Latitude, longitude and pgAddr are forwarded as strings with no parsing or range check.
        // Their format is whatever the caller produces.
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);

        post(url,params,responseHandler);
    }

    /**
     * Posts pAlbumID to PhotoAlbum_InfoGet.
     */
    public static void App_PhotoAlbum_InfoGet(String pMacAddr, String pAppKey, String pAlbumID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "PhotoAlbum_InfoGet";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pAlbumID",pAlbumID);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    public static void App_Photo_ReportTypesGet(String pMacAddr, String pAppKey, String pBBIDs, String pPhotoDateStr, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ListGetByBBIDPhotoDate";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        // Several baby IDs travel in this one string. This class never splits, joins or checks it,
        // so the separator and order are set by the caller.
        params.put("pBBIDs",pBBIDs);
        // The date goes out as the caller formatted it. No parsing or conversion happens here.
        params.put("pPhotoDateStr",pPhotoDateStr);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);

        // Log the endpoint only; the parameters carry the app key
        Log.d("Test",url);

        post(url,params,responseHandler);
    }

    public static void App_Photo_TotalPhotosByBBIDs(String pMacAddr, String pAppKey, String pBBIDs, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_TotalPhotosByBBIDs";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        // Same single-string form of several IDs as in the photo-date query.
        params.put("pBBIDs",pBBIDs);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);

        post(url,params,responseHandler);
    }

    /**
     * Posts the ID string and the date string to Photo_ListGetByBBIDPhotoDate, both without
     * parsing.
     */
    public static void App_Photo_ListGetByBBIDPhotoDate(String pMacAddr, String pAppKey, String pBBIDs, String pPhotoDateStr, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ListGetByBBIDPhotoDate";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pBBIDs",pBBIDs);
        params.put("pPhotoDateStr",pPhotoDateStr);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);

        post(url,params,responseHandler);
    }

    /**
     * Pages through an album's photos. The page number is a string, so any paging arithmetic
     * happens before this call.
     */
    public static void App_Photo_ListGetByAlbumID(String pMacAddr, String pAppKey, String pAlbumID, String pPageNo, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ListGetByAlbumID";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pAlbumID",pAlbumID);
        params.put("pPageNo",pPageNo);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    /**
     * Sends exactly the same keys as App_Photo_ListGetByAlbumID. Only the endpoint name differs.
     */
    public static void App_Photo_ListGetByAlbumIDShort(String pMacAddr, String pAppKey, String pAlbumID, String pPageNo, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ListGetByAlbumID_Short";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pAlbumID",pAlbumID);
        params.put("pPageNo",pPageNo);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);


        Log.d("test",url);
        post(url,params,responseHandler);
    }

    /**
     * Posts pBBID and pPhotoPublic to Photo_ListMonthYearGet.
     */
    public static void App_Photo_ListMonthYearGet(String pMacAddr, String pAppKey, String pBBID, String pPhotoPublic, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ListMonthYearGet";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pBBID",pBBID);
        // pPhotoPublic is forwarded unchanged. This class accepts any string for it.
        params.put("pPhotoPublic",pPhotoPublic);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);

        Log.d("test",url);
        post(url,params,responseHandler);
    }

    /**
     * Adds pYearNo to the fields of App_Photo_ListMonthYearGet and posts to Photo_ListMonthGet.
     */
    public static void App_Photo_ListMonthGet(String pMacAddr, String pAppKey, String pBBID, String pPhotoPublic, String pYearNo, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ListMonthGet";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pBBID",pBBID);
        // The year is sent as a string, so a value like "2019" reaches the endpoint as typed, with
        // no numeric check.
        params.put("pYearNo",pYearNo);
        params.put("pPhotoPublic",pPhotoPublic);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);

        Log.d("test",url);
        post(url,params,responseHandler);
    }

    public static void App_Photo_ListDayGet(String pMacAddr, String pAppKey, String pBBID, String pPhotoPublic, String pMonthNo, String pPageNo, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ListDayGet";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pBBID",pBBID);
        // The month and page number are both forwarded as given strings. No year key is part of
        // this request.
        params.put("pMonthNo",pMonthNo);
        params.put("pPageNo",pPageNo);
        params.put("pPhotoPublic",pPhotoPublic);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);

        post(url,params,responseHandler);
    }


    public static void App_Vacbaby_ListGetByBBName(String pMacAddr, String pAppKey, String pBBName, String pPageNo, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Vacbaby_ListGetByBBName";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        // The name is sent as given. Any trimming or case handling must happen before this call.
        params.put("pBBName",pBBName);
        params.put("pPageNo",pPageNo);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);

        post(url,params,responseHandler);
    }

    /**
     * Posts pPhotoID to Photo_InfoGet with the caller's identity and location.
     */
    public static void App_Photo_InfoGet(String pMacAddr, String pAppKey, String pPhotoID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_InfoGet";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    /**
     * pPageNo pages the Photo_ListGetByPhotoID result, and pPhotoID comes before it in the
     * argument list.
     */
    public static void App_Photo_ListGetByPhotoID(String pMacAddr, String pAppKey, String pPhotoID, String pPageNo, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ListGetByPhotoID";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        params.put("pPageNo",pPageNo);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    /**
     * Changes only the description. App_Photo_Edit sends the date and the description together in
     * one request.
     */
    public static void App_Photo_DescUpdate(String pMacAddr, String pAppKey, String pPhotoID, String pNewPhotoDesc, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_DescUpdate";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        params.put("pNewPhotoDesc",pNewPhotoDesc);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    /**
     * Changes only the date. The string is forwarded without parsing.
     */
    public static void App_Photo_DateUpdate(String pMacAddr, String pAppKey, String pPhotoID, String pNewPhotoDateStr, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_DateUpdate";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        params.put("pNewPhotoDateStr",pNewPhotoDateStr);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    /**
     * Deletes pPhotoID; the outcome reaches the caller only through responseHandler.
     */
    public static void App_Photo_Delete(String pMacAddr, String pAppKey, String pPhotoID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_Delete";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }


    public static void App_Photo_ReportInappropriate(String pMacAddr, String pAppKey, String pPhotoID, String pTypeID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_ReportInappropriate";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        params.put("pTypeID",pTypeID);
        // pDesc is always present and always empty. A report made through this method carries only
        // pTypeID, and callers have no way to add text.
        params.put("pDesc","");
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);

    }

    /**
     * Sends both new values in a single request. An empty or unchanged field is still sent as
     * given, so the caller decides what each field holds.
     */
    public static void App_Photo_Edit(String pMacAddr, String pAppKey, String pPhotoID, String pNewPhotoDateStr, String pNewPhotoDesc, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_Edit";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        params.put("pNewPhotoDateStr",pNewPhotoDateStr);
        params.put("pNewPhotoDesc",pNewPhotoDesc);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    /**
     * Same parameter set as the other per-baby calls, with the single ID in pBBID.
     */
    public static void VacBaby_RelationshipCheck(String pMacAddr,
                                                 String pAppKey,
                                                 String pBBID,
                                                 String pByMemID,
                                                 String pLangCode,
                                                 String pLatitude,
                                                 String pLongitude,
                                                 String pgAddr,
                                                 AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "VacBaby_RelationshipCheck";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pBBID",pBBID);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
       post(url,params,responseHandler);
    }

    /**
     * No target ID is sent. The settings requested are those of pByMemID alone.
     */
    public static void App_VacBabyUser_NotifSettingGet(String pMacAddr, String pAppKey, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "VacBabyUser_NotifSettingGet";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }


    /**
     * Posts pAlbumID and pOnOff to PhotoAlbum_NotifTrigger.
     */
    public static void PhotoAlbum_NotifTrigger(String pMacAddr, String pAppKey, String pAlbumID, String pOnOff, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "PhotoAlbum_NotifTrigger";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pAlbumID",pAlbumID);
        // pOnOff is forwarded unchanged. This class accepts any string for it.
        params.put("pOnOff",pOnOff);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    public static void Photo_NotifTrigger(String pMacAddr, String pAppKey, String pPhotoID, String pOnOff, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "Photo_NotifTrigger";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        params.put("pPhotoID",pPhotoID);
        // Same on/off handling as the album trigger, applied to a single photo.
        params.put("pOnOff",pOnOff);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }


    /**
     * Each of the three channel flags is forwarded independently and unchanged. This class accepts
     * any combination, including all three off.
     */
    public static void VacBabyUser_NotifSet2(String pMacAddr, String pAppKey, String pRoleGroupID, String pNotifSourceID, String pNewSendNotifApps, String pNewSendNotifSMS, String pNewSendNotifEmail, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String url = BASE_URL + "VacBabyUser_NotifSet2";
        RequestParams params = new RequestParams();

        params.put("pMacAddr",pMacAddr);
        params.put("pAppKey",pAppKey);
        // The role group and notification source IDs together select which setting is changed.
        // Both are sent as given.
        params.put("pRoleGroupID",pRoleGroupID);
        params.put("pNotifSourceID",pNotifSourceID);
        params.put("pNewSendNotifApps",pNewSendNotifApps);
        params.put("pNewSendNotifSMS",pNewSendNotifSMS);
        params.put("pNewSendNotifEmail",pNewSendNotifEmail);
        params.put("pByMemID",pByMemID);
        params.put("pLangCode",pLangCode);
        params.put("pSourceID",SOURCE_ID);
        params.put("pSourceStr",SOURCE_DESC);
        params.put("pLatitude",pLatitude);
        params.put("pLongitude",pLongitude);
        params.put("pgAddr",pgAddr);
        post(url,params,responseHandler);
    }

    /**
     * Most methods here send one shared field set: MAC, app key and member ID from SessionCenter,
     * the language code, both source fields, the current GPS position and an empty pgAddr. The map
     * keys are the server's parameter names and must match them exactly.
     */
    public static void VacBaby_ListFollowedGet(Context cx, AsyncHttpResponseHandler handler) {
        String url = BASE_URL + "VacBaby_ListFollowedGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(cx));
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pByMemID", SessionCenter.getMemID(cx));
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        // Appending "" turns the GPS value into text whatever its type.
        params.put("pLatitude", GPSCenter.getLatitude(cx)+"");
        params.put("pLongitude", GPSCenter.getLongitude(cx)+"");
        // The SessionCenter-based methods always send pgAddr empty. Only App_Member_NotifGet2 and
        // App_Photo_OriBitChecking pass a caller value.
        params.put("pgAddr", "");

        post(url, params, handler);
    }

    public static void Photo_SetPrivateShared(String pPhotoID, String isPrivate , Context cx, AsyncHttpResponseHandler handler) {
        String url ;
        // Only the exact text "0" selects Photo_SetShared. Any other value, including "1" or "",
        // selects Photo_SetPrivate. A null isPrivate throws NullPointerException here. Both
        // endpoints get the same fields.
        if (isPrivate.equals("0")){
            url = BASE_URL + "Photo_SetShared";
        }
        else {
            url = BASE_URL + "Photo_SetPrivate";
        }

        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(cx));
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pByMemID", SessionCenter.getMemID(cx));
        params.put("pPhotoID", pPhotoID);
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(cx)+"");
        params.put("pLongitude", GPSCenter.getLongitude(cx)+"");
        params.put("pgAddr", "");

        post(url, params, handler);
    }

    public static void VacBaby_CheckCanAddAlbumGet(String pBBID, Context cx, AsyncHttpResponseHandler handler) {
        // The endpoint called is PhotoAlbum_AddCheck, which does not match this method's name, so
        // trace server calls by the endpoint string.
        String url = BASE_URL + "PhotoAlbum_AddCheck";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(cx));
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pByMemID", SessionCenter.getMemID(cx));
        params.put("pBBID", pBBID);
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(cx)+"");
        params.put("pLongitude", GPSCenter.getLongitude(cx)+"");
        params.put("pgAddr", "");

        post(url, params, handler);
    }

    /**
     * Sends the session fields plus pBBID to VacBaby_DadMomInviteMsgGet.
     */
    public static void VacBaby_DadMomInviteMsgGet(String pBBID, Context cx, AsyncHttpResponseHandler handler) {
        String url = BASE_URL + "VacBaby_DadMomInviteMsgGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(cx));
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pByMemID", SessionCenter.getMemID(cx));
        params.put("pBBID", pBBID);
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(cx)+"");
        params.put("pLongitude", GPSCenter.getLongitude(cx)+"");
        params.put("pgAddr", "");

        post(url, params, handler);
    }

    /**
     * Sends the same fields as VacBaby_DadMomInviteMsgGet but posts to VacBaby_InviteCodeGen.
     */
    public static void VacBaby_InviteCodeGen(String pBBID, Context cx, AsyncHttpResponseHandler handler) {
        String url = BASE_URL + "VacBaby_InviteCodeGen";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(cx));
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pByMemID", SessionCenter.getMemID(cx));
        params.put("pBBID", pBBID);
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(cx)+"");
        params.put("pLongitude", GPSCenter.getLongitude(cx)+"");
        params.put("pgAddr", "");

        post(url, params, handler);
    }

    public static void VacBaby_InviteCodeDetGet(String pInviteCode, Context cx, AsyncHttpResponseHandler handler) {
        String url = BASE_URL + "VacBaby_InviteCodeDetGet";
        // Unlike the methods above, this sends no pMacAddr or pByMemID. Only the app key, invite
        // code, language, source and location fields go out.
        RequestParams params = new RequestParams();
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pInviteCode", pInviteCode);
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(cx)+"");
        params.put("pLongitude", GPSCenter.getLongitude(cx)+"");
        params.put("pgAddr", "");

        post(url, params, handler);
    }


    /**
     * Sends the invite code with pUserRoleID and pCustomRoleText, plus session and GPS values read
     * through the Context.
     */
    public static void VacBaby_InviteCodeScan(String pInviteCode, String pUserRoleID, String pCustomRoleText, Context cx, AsyncHttpResponseHandler handler) {
        String url = BASE_URL + "VacBaby_InviteCodeScan";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(cx));
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pByMemID", SessionCenter.getMemID(cx));
        params.put("pInviteCode", pInviteCode);
        params.put("pUserRoleID", pUserRoleID);
        params.put("pCustomRoleText", pCustomRoleText);
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(cx) + "");
        params.put("pLongitude", GPSCenter.getLongitude(cx) + "");
        params.put("pgAddr", "");

        post(url, params, handler);
    }


    /**
     * Sends the invitation details with the session member as pMemID. Unlike most session-based
     * builders, it sends no source, location or pgAddr fields.
     */
    public static void Email_SendInvitation(String pBBID, String pUserFullName, String pEmailAddress, String pInviteURL, String pNeedSub, Context cx, AsyncHttpResponseHandler handler) {
        String url = BASE_URL + "Email_SendInvitation";
        RequestParams params = new RequestParams();

        params.put("pMemID", SessionCenter.getMemID(cx));
        params.put("pBBID", pBBID);
        params.put("pMacAddr", SessionCenter.getMAC(cx));
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pUserFullName", pUserFullName);
        params.put("pEmailAddress", pEmailAddress);
        params.put("pInviteURL", pInviteURL);
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        // pNeedSub is forwarded as given.
        params.put("pNeedSub", pNeedSub);
        post(url, params, handler);
    }

    public static void App_Photo_ReportTypesGet(String pLangCode, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Photo_ReportTypesGet";
        RequestParams params = new RequestParams();
        // The language code comes from the caller rather than SessionCenter, and no session fields
        // are sent.
        params.put("pLangCode", pLangCode);
        post(url, params, responseHandler);
    }

    public static void App_Member_SIPCheckOnline(String pMemID, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Member_SIPCheckOnline";
        RequestParams params = new RequestParams();
        // Only the given member ID is sent, with no app key or MAC.
        params.put("pMemID", pMemID);
        post(url, params, responseHandler);
    }

    public static void App_GCM_Register2(Context cx, String pMemID, String pGCMID, String pMacAddr, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "GCM_Register2";
        RequestParams params = new RequestParams();
        // The keys here are pGCM and pMac, not pMacAddr, and the MAC comes from the caller instead
        // of SessionCenter.
        params.put("pMemID", pMemID);
        params.put("pGCM", pGCMID);
        // pAppVersion is sent only here and in App_Member_NotifGet2.
        params.put("pAppVersion", General.getVersionName(cx));
        params.put("pMac", pMacAddr);

        Log.d("test", params.toString());
        post(url, params, responseHandler);
    }

    /**
     * Sends the standard session fields. This method only sends the request; it changes no local
     * session state.
     */
    public static void App_Member_Logout(Context cx, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Member_Logout";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(cx));
        params.put("pAppKey", SessionCenter.getAppKey(cx));
        params.put("pByMemID", SessionCenter.getMemID(cx));
        params.put("pLangCode", SessionCenter.getLanguageCode(cx));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(cx)+"");
        params.put("pLongitude", GPSCenter.getLongitude(cx)+"");
        params.put("pgAddr", "");
        post(url, params, responseHandler);
    }

    public static void App_GCM_getMsgByID(String pMsgID, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "GCM_getMsgByID";
        RequestParams params = new RequestParams();
        // Only the message ID is sent, with no session fields.
        params.put("pMsgID", pMsgID);
        post(url, params, responseHandler);
    }

    public static void App_Member_NotifGet2(Context cx, String pMacAddr, String pAppkey,
                                            String pNotifID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {
        // Every identity, language and location value here is passed in by the caller, so it can
        // differ from what SessionCenter holds.
        String url = BASE_URL + "Member_NotifGet2";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        // The key is spelled "pAppkey" with a lower-case k, unlike "pAppKey" elsewhere. The server
        // reads the exact name, so keep the spelling as it is.
        params.put("pAppkey", pAppkey);
        params.put("pNotifID", pNotifID);
        params.put("pAppVersion", General.getVersionName(cx));
        params.put("pByMemID", pByMemID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);
        post(url, params, responseHandler);
    }

    public static void App_Photo_OriBitChecking(String pMacAddr, String pAppKey,
                                                String pBBID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {
        // As in App_Member_NotifGet2, all identity and location values come from the caller, and
        // only the source fields are fixed.
        String url = BASE_URL + "Photo_OriBitChecking";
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


    //!-----------Photo_TagStrDBListGet ---------//
    public static void Photo_TagStrDBListGet(Context context, AsyncHttpResponseHandler responseHandler) {
        // A session-only request to Photo_TagStrDBListGet.
        String url = BASE_URL + "Photo_TagStrDBListGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }
    /**
     * Adds pPhotoID to the session fields; here the Context comes first in the signature.
     */
    public static void Photo_TagStrGet_ByPhotoID(Context context,String pPhotoID,  AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Photo_TagStrGet_ByPhotoID";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pPhotoID", pPhotoID);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }
    //!-------End of Photo_TagStrDBListGet -----------!//
    //!-----------Game_AwardListGet_ByBBID ---------//
    public static void App_Game_AwardListGet_ByBBID(String bbID,String catID,Context applicationContext, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = BASE_URL + "Game_AwardListGet_ByBBID";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(applicationContext));
        params.put("pAppKey", SessionCenter.getAppKey(applicationContext));
        params.put("pByMemID", SessionCenter.getMemID(applicationContext));
        params.put("pLangCode", SessionCenter.getLanguageCode(applicationContext));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(applicationContext)+"");
        params.put("pLongitude", GPSCenter.getLongitude(applicationContext)+"");
        params.put("pgAddr", "");
        // pBBID and pActCatID are added after the shared fields. Their order in the map has no
        // effect on which value is sent.
        params.put("pBBID", bbID);
        params.put("pActCatID", catID);
        post(url, params, asyncHttpResponseHandler);
    }

    //! ----------- End Of App_Game_AwardListGet_ByBBID--------#/
    //!-----------App_VacBaby_ScheInfoGet---------//
    public static void App_VacBaby_ScheInfoGet(String pScheID, Context applicationContext, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // pScheID is put after the shared fields.
        String url = BASE_URL + "VacBaby_ScheInfoGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(applicationContext));
        params.put("pAppKey", SessionCenter.getAppKey(applicationContext));
        params.put("pByMemID", SessionCenter.getMemID(applicationContext));
        params.put("pLangCode", SessionCenter.getLanguageCode(applicationContext));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(applicationContext)+"");
        params.put("pLongitude", GPSCenter.getLongitude(applicationContext)+"");
        params.put("pgAddr", "");
        params.put("pScheID", pScheID);
        Log.d("Testing", params.toString());
        post(url, params, asyncHttpResponseHandler);
    }

    //! ----------- End Of App_VacBaby_ScheInfoGet--------#/

    public static void App_Photo_UploadBatchAdd(String pBatchID,String pPhotoCount,Context applicationContext, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = BASE_URL + "Photo_UploadBatchAdd";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(applicationContext));
        params.put("pAppKey", SessionCenter.getAppKey(applicationContext));
        params.put("pBatchID", pBatchID);
        // pPhotoCount is passed through as text exactly as given, with no numeric check here.
        params.put("pPhotoCount", pPhotoCount);

        params.put("pByMemID", SessionCenter.getMemID(applicationContext));
        params.put("pLangCode", SessionCenter.getLanguageCode(applicationContext));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(applicationContext)+"");
        params.put("pLongitude", GPSCenter.getLongitude(applicationContext)+"");
        params.put("pgAddr", "");
        Log.d("Testing", params.toString());
        post(url, params, asyncHttpResponseHandler);
    }

    public static void App_Photo_UploadBatchDetGet(String pUploadID,Context applicationContext, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = BASE_URL + "Photo_UploadBatchDetGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(applicationContext));
        params.put("pAppKey", SessionCenter.getAppKey(applicationContext));
        // pUploadID is sent under the key pBatchID, the same key App_Photo_UploadBatchAdd uses for
        // its batch ID.
        params.put("pBatchID", pUploadID);
        params.put("pByMemID", SessionCenter.getMemID(applicationContext));
        params.put("pLangCode", SessionCenter.getLanguageCode(applicationContext));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(applicationContext)+"");
        params.put("pLongitude", GPSCenter.getLongitude(applicationContext)+"");
        params.put("pgAddr", "");
        Log.d("Testing", params.toString());
        post(url, params, asyncHttpResponseHandler);
    }

    //! ----------- End Of App_Photo_UploadBatchDetGet-----#/

    public static void GeneralPost(String postName,String postParam,Context applicationContext, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // postName is appended as the endpoint, so it must be a bare method name such as
        // "Member_BBRelGet", with no leading slash.
        String url = BASE_URL+postName   ;
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(applicationContext));
        params.put("pAppKey", SessionCenter.getAppKey(applicationContext));

        params.put("pByMemID", SessionCenter.getMemID(applicationContext));
        params.put("pLangCode", SessionCenter.getLanguageCode(applicationContext));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(applicationContext)+"");
        params.put("pLongitude", GPSCenter.getLongitude(applicationContext)+"");
        params.put("pgAddr", "");
        // postParam holds "key=value" pairs separated by "||"
        String[] items = postParam.split("\\|\\|");
        // Splitting drops trailing empty items, so "a=1||" yields one item. An empty item in the
        // middle, as in "a=1||||b=2", is still looped over.
        for (String s:items){
            // Each item is split on its first "=" only. For example, "pOnOff=1" sends pOnOff=1,
            // "a=b=c" sends a with the value "b=c", and "a=" sends a with an empty value. An item
            // without "=", an empty middle item, or an empty postParam all leave subItem with one
            // element, so subItem[1] throws ArrayIndexOutOfBoundsException.
            String[] subItem = s.split("\\=", 2);
            // These pairs are put after the shared fields. A pair with the same key as one of
            // them, such as "pLangCode=en", therefore replaces that field's value.
            params.put(subItem[0], subItem[1]);
            Log.d("test", subItem[0]+","+subItem[1]);
        }
            // post runs once, after every pair is added. If a malformed item throws inside the
            // loop, no request is sent and the handler is never called.
            post(url, params, asyncHttpResponseHandler);
    }

    //! ----------- App_Member_BBRel Start--------#/
    public static void App_Member_BBRelGet(Context context , String pBBID , AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Member_BBRelGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        // pBBID comes from the argument, while every other field is taken from the session or GPS.
        params.put("pBBID", pBBID);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");
        post(url, params, responseHandler);
    }

    public static void Member_BBRelAutoAdd(Context context ,String pBBID, String pMemID , String pUserRoleID  , String pCustomRoleText, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Member_BBRelAutoAdd";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pBBID", pBBID);
        // pMemID comes from the argument and pByMemID from the session, so the two can name
        // different members.
        params.put("pMemID", pMemID);
        params.put("pUserRoleID", pUserRoleID);
        params.put("pCustomRoleText", pCustomRoleText);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");
        post(url, params, responseHandler);
    }

    //!------- ----------- App_VacBaby_RelInviteCheck Start--------#/
    public static void App_VacBaby_RelInviteCheck(Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "VacBaby_RelInviteCheck";
        RequestParams params = new RequestParams();
        // Only the session member ID is sent, with no app key, MAC, language or location.
        params.put("pMemID", SessionCenter.getMemID(context));
        post(url, params, responseHandler);
    }

    /**
     * Sends pAlbumID with the session and GPS values to PhotoAlbum_SharedLinkGet.
     */
    public static void App_PhotoAlbum_SharedLinkGet(Context context,String pAlbumID, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "PhotoAlbum_SharedLinkGet";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pAlbumID", pAlbumID);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
       params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");
        post(url, params, responseHandler);
    }

    public static void App_PhotoAlbum_SharedLinkOnOff(Context context,String pAlbumID,String pOnOff,AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "PhotoAlbum_SharedLinkOnOff";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pAlbumID", pAlbumID);
        // pOnOff is passed through as given, and this method does not limit it to any set of
        // values.
        params.put("pOnOff", pOnOff);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");
        post(url, params, responseHandler);
    }

    /**
     * Sends only the common session, language, source and location fields, with no item id.
     * Session and location values are read from SessionCenter and GPSCenter at call time, so each
     * request carries the values current at that moment.
     */
    public static void App_Photo_MemoryLaneAdsGet2(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Photo_MemoryLaneAdsGet2";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));

        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        // Appending "" turns the value returned by GPSCenter into its text form, because the form
        // fields are sent as strings. The same conversion is used for every pLatitude/pLongitude
        // below.
        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        // pgAddr is always sent as an empty string by the Context-based methods; only
        // App_Game_Point_add lets the caller supply it.
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }


    /**
     * Unlike the other methods, this takes no Context and reads nothing from SessionCenter or
     * GPSCenter. The caller must supply the session, language and location values itself, already
     * as strings. Only pSourceID and pSourceStr are filled in here.
     */
    public static void App_Game_Point_add(String pMacAddr, String pAppKey,
                                          String pActID, String pBBID, String pByMemID, String pLangCode,
                                          String pLatitude, String pLongitude,String pgAddr,
                                          AsyncHttpResponseHandler asyncHttpResponseHandler) {

        String url = BASE_URL + "Game_PointAdd";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);

        params.put("pActID", pActID);
        params.put("pBBID", pBBID);
        params.put("pByMemID", pByMemID);

        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * The method name differs from the server method it calls: the request goes to
     * Game_CheckBadgeByType. pType is passed through unchanged, and the member id comes from the
     * session.
     */
    public static void App_Game_GetBadgeList_ByMemID(String pType, Context context,
                                                     AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Game_CheckBadgeByType";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pType", pType);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);

    }
    /**
     * Sends the common fields plus the caller's pBBID to Photo_PhotoSelectWebLinkStrGet.
     */
    public static void App_Photo_PhotoSelectWebLinkStrGet(Context context, String pBBID,
                                                          AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = BASE_URL + "Photo_PhotoSelectWebLinkStrGet";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pBBID", pBBID);

        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * pAdsID, pActionParam and pExtParam are passed through unchanged. The remaining fields are
     * filled from the session and location as in the other calls.
     */
    public static void App_Photo_MemoryLaneAdsClose(Context context, String pAdsID, String pActionParam, String pExtParam,
                                                    AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Photo_MemoryLaneAdsClose";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pAdsID", pAdsID);
        params.put("pActionParam", pActionParam);
        params.put("pExtParam", pExtParam);


        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * Sends the caller's pCountryCode along with the session's member id to
     * Member_CountryUpdateByCode.
     */
    public static void App_Member_CountryUpdateByCode(Context context, String pCountryCode,
                                                AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Member_CountryUpdateByCode";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pCountryCode", pCountryCode);
        params.put("pByMemID", SessionCenter.getMemID(context));

        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * This and App_Member_AppStoreRateClick send only two fields. They carry no MAC, app key,
     * language, source or location fields.
     */
    public static void App_Member_AppStoreRateGet(Context context, String pTriggerPoint,
                                                  AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Member_AppStoreRateGet";

        RequestParams params = new RequestParams();

        // The member id goes under pMemID here, not pByMemID as in most calls, so the key must
        // match what this server method expects.
        params.put("pMemID", SessionCenter.getMemID(context));
        params.put("pTriggerPoint",pTriggerPoint);

        post(url, params, asyncHttpResponseHandler);
    }

    public static void App_Member_AppStoreRateClick(Context context, String pButtonID,
                                                    AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Member_AppStoreRateClick";

        RequestParams params = new RequestParams();

        params.put("pMemID", SessionCenter.getMemID(context));
        params.put("pButtonID",pButtonID);

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * pEmail and pBBID are passed through unchanged to Backup_PhotoLinkGet.
     */
    public static void App_Backup_PhotoLinkGet(Context context, String pBBID, String pEmail,
                                                    AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Backup_PhotoLinkGet";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pBBID", pBBID);
        params.put("pEmail", pEmail);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }
    /**
     * Sends exactly the same fields as App_VacBaby_AccountIDCheck and differs only in the server
     * method. The same pBBID and pNewAccountID can therefore be passed to both.
     */
    public static void App_VacBaby_AccountIDChange(Context context, String pBBID, String pNewAccountID,
                                                   AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "VacBaby_AccountIDChange";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pBBID", pBBID);
        params.put("pNewAccountID", pNewAccountID);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * Same parameter set as App_VacBaby_AccountIDChange, posted to VacBaby_AccountIDCheck.
     */
    public static void App_VacBaby_AccountIDCheck(Context context, String pBBID, String pNewAccountID,
                                                  AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "VacBaby_AccountIDCheck";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pBBID", pBBID);
        params.put("pNewAccountID", pNewAccountID);
        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * All three cover photo ids are always sent as separate fields, pCoverPhotoID1 to
     * pCoverPhotoID3, in the order given.
     */
    public static void App_PhotoAlbum_CoverChange(Context context, String pAlbumID, String pCoverPhotoID1, String pCoverPhotoID2,
                                                  String pCoverPhotoID3,  AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "PhotoAlbum_CoverChange";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));

        params.put("pAlbumID", pAlbumID);
        params.put("pCoverPhotoID1", pCoverPhotoID1);
        params.put("pCoverPhotoID2", pCoverPhotoID2);
        params.put("pCoverPhotoID3", pCoverPhotoID3);

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * pParentCatID is passed through unchanged; it selects which categories Sticker_CatListGet
     * returns.
     */
    public static void Sticker_CatListGet(Context context, String pParentCatID,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_CatListGet";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pParentCatID", pParentCatID);

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * Lists stickers for the category given as pSkrCatID.
     */
    public static void Sticker_ListGet(Context context, String pSkrCatID,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_ListGet";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pSkrCatID", pSkrCatID);

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }


    /**
     * Takes no item id; only the common session, language, source and location fields are sent.
     */
    public static void Sticker_ColorListGet(Context context,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_ColorListGet";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * Selection and use are counted through separate server methods. This one posts to
     * Sticker_SelectCountAdd and Sticker_UsedCountAdd is a separate call. The parameter is named
     * skrID here but is sent under the key pSkrID.
     */
    public static void Sticker_SelectCountAdd(Context context, String skrID,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_SelectCountAdd";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pSkrID", skrID);
        // pTxnRemark is always sent empty by every *CountAdd method in this class.
        params.put("pTxnRemark", "");

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * Same fields as Sticker_SelectCountAdd, posted to Sticker_UsedCountAdd instead.
     */
    public static void Sticker_UsedCountAdd(Context context, String skrID,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_UsedCountAdd";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pSkrID", skrID);
        params.put("pTxnRemark", "");

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * The color counters mirror the sticker counters, keyed by pSkrColorID instead of pSkrID.
     */
    public static void Sticker_ColorSelectCountAdd(Context context, String skrColorID,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_ColorSelectCountAdd";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pSkrColorID", skrColorID);
        params.put("pTxnRemark", "");

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * The used-count counterpart of Sticker_ColorSelectCountAdd.
     */
    public static void Sticker_ColorUsedCountAdd(Context context, String skrColorID,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_ColorUsedCountAdd";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pSkrColorID", skrColorID);
        params.put("pTxnRemark", "");

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * Like Sticker_ColorListGet, this takes no id beyond the session fields.
     */
    public static void Sticker_FontListGet(Context context,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_FontListGet";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * The font counters follow the same select/used split, keyed by pSkrFontID.
     */
    public static void Sticker_FontSelectCountAdd(Context context, String skrFontID,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_FontSelectCountAdd";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pSkrFontID", skrFontID);
        params.put("pTxnRemark", "");

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * The used-count counterpart of Sticker_FontSelectCountAdd, with the same fields.
     */
    public static void Sticker_FontUsedCountAdd(Context context, String skrFontID,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Sticker_FontUsedCountAdd";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pSkrFontID", skrFontID);
        params.put("pTxnRemark", "");

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * Sends an empty parameter set and needs no Context, so it reads nothing from the session or
     * location.
     */
    public static void DebugLog_Enable(AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "DebugLog_Enable";

        RequestParams params = new RequestParams();

        post(url, params, asyncHttpResponseHandler);
    }
    /**
     * Sends the caller's type and log text together with a device summary and the app version
     * name. Both type and log are sent as given.
     */
    public static void DebugLog_Add(Context context,String type, String log,AsyncHttpResponseHandler asyncHttpResponseHandler){

        String url = BASE_URL + "DebugLog_Add";

        RequestParams params = new RequestParams();

        // The Build fields are read fresh on every call and are joined into a single pDeviceInfo
        // string below.
        String pBrand = android.os.Build.BRAND;
        String pModel = android.os.Build.MODEL;
        String pDevice = android.os.Build.DEVICE;
        String pVersion = android.os.Build.VERSION.RELEASE;
        // SDK_INT is an int, so String.valueOf turns it into text. The other Build values are
        // already strings.
        String pSDK = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String pProduct = android.os.Build.PRODUCT;
        // The values are joined as labelled pairs separated by ';'. For example, on a device whose
        // RELEASE is "9" and whose SDK_INT is 28, the string contains ";Vr:9;SDK:28;".
        String pDeviceInfo = "Brd:"+pBrand+";Mdl:"+pModel+";Device:"+pDevice+";Vr:"+pVersion+";SDK:"+pSDK+";Prod:"+pProduct;


        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));

        params.put("pDebugType", type);
        params.put("pDebugMsg", log);

        params.put("pByMemID", SessionCenter.getMemID(context));
        params.put("pDeviceInfo", pDeviceInfo);
        // The version name comes from General.getVersionName and is sent under pAppVersion.
        params.put("pAppVersion", General.getVersionName(context));

        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }

    /**
     * Like the AppStoreRate calls, this sends the member id under pMemID rather than pByMemID.
     */
    public static void Member_LanguageListGet(Context context,AsyncHttpResponseHandler asyncHttpResponseHandler){
        String url = BASE_URL + "Member_LanguageListGet";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pMemID", SessionCenter.getMemID(context));

        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }


    /**
     * The method name differs from the server method it calls: the request goes to Baby_AgeGet.
     * pBBID is passed through unchanged.
     */
    public static void App_Photo_AgeGet(Context context, String pBBID, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        String url = BASE_URL + "Baby_AgeGet";

        RequestParams params = new RequestParams();

        params.put("pMacAddr", SessionCenter.getMAC(context));
        params.put("pAppKey", SessionCenter.getAppKey(context));
        params.put("pBBID", pBBID);
        params.put("pByMemID", SessionCenter.getMemID(context));

        params.put("pLangCode", SessionCenter.getLanguageCode(context));
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);

        params.put("pLatitude", GPSCenter.getLatitude(context) + "");
        params.put("pLongitude", GPSCenter.getLongitude(context) + "");
        params.put("pgAddr", "");

        post(url, params, asyncHttpResponseHandler);
    }
}
