package com.brirovan.firstsmile.common;

import android.content.Context;
import android.util.Log;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Static helper for the web service. Every method returns void, so any result reaches the caller
 * only through the handler passed in. Each method builds one request and hands it to post.
 */
public class APICaller {

	/**
	 * Operation names are appended by plain concatenation, so this value must keep its trailing
	 * slash. It is not final, so any change applies to every call made afterwards.
	 */
	private static String BASE_URL = "https://api.service.example/API.asmx/";
	/**
	 * Sent as pSourceID, with SOURCE_DESC as pSourceStr, on every call below except
	 * App_Game_Enabled. Both are package-visible and not final, so a change from elsewhere in the
	 * package alters every later request.
	 */
	static String SOURCE_ID = "2";
	static String SOURCE_DESC = "ANDROID";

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
	
	public static void App_PhotoAlbum_CommentAdd(
					String pMacAddr, 
					String pAppKey, 
					String pAlbumID, 
					String pPhotoComment,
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
		// The album comment arrives in a parameter named pPhotoComment but is sent under the key
		// pAlbumComment.
		params.put("pAlbumComment", pPhotoComment);
		params.put("pByMemID", pByMemID);
		params.put("pLangCode", pLangCode);
		params.put("pSourceID", SOURCE_ID);
		params.put("pSourceStr", SOURCE_DESC);
		params.put("pLatitude", pLatitude);
		params.put("pLongitude", pLongitude);
		params.put("pgAddr", pgAddr);
		
		post(url, params, responseHandler);
		
	}
	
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
}
