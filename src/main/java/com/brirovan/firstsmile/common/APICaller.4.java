package com.brirovan.firstsmile.common;

import android.content.Context;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/*
 * Static helpers that each build the request parameters for one API endpoint
 * and send them with post.
 */
public class APICaller {
	/**
	 * SOURCE_ID and SOURCE_DESC are added to every request except App_State_ListGet. Changing them
	 * changes how the server sees the origin of all those calls. Both fields are non-final, so any
	 * class in this package can reassign them.
	 */
	static String SOURCE_ID = "2";
	static String SOURCE_DESC = "ANDROID";
	
	/**
	 * Endpoint names are appended directly to this value, so it must keep its trailing slash. For
	 * example, BASE_URL + "State_ListGet" must produce ".../API.asmx/State_ListGet".
	 */
	private static String BASE_URL = "https://api.vaccine-app.example/API.asmx/"; 	
	
	/**
	 * Each method builds a fresh RequestParams, so no parameters carry over from one call to the
	 * next. The request is handed to post together with responseHandler.
	 */
	public static void App_VacBaby_ReminderGetList(String pScheID,String pMacAddr,String pAppKey,
			String pMemID,String pLangCode,String pLatitude,String pLongitude,String pgAddr,AsyncHttpResponseHandler responseHandler){
		String url = BASE_URL + "VacBabyRdr_ListGet";
		RequestParams params = new RequestParams();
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
		params.put("pgAddr", SessionCenter.getPublicIP(context));
		
		post(url, params, responseHandler);
	}
	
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
	
}
