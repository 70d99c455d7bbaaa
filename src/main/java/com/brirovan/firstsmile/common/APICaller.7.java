package com.brirovan.firstsmile.common;

import android.content.Context;
import android.util.Log;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/*
 * This class is to call to API.asmx
 */
public class APICaller {
    /**
     * Sent as pSourceID, with SOURCE_DESC as pSourceStr. Wherever one of the two is sent here the
     * other is too, so change them as a pair.
     */
    static String SOURCE_ID = "2";
    static String SOURCE_DESC = "ANDROID";

    /**
     * Each endpoint name is appended directly, so the trailing slash must stay. For example,
     * BASE_URL + "Member_Logout" gives ".../API.asmx/Member_Logout".
     */
    private static String BASE_URL = "https://api.firstsmile.mobi/API.asmx/";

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
    public static void App_VacBaby_ScheInfoGet(String position, Context applicationContext, AsyncHttpResponseHandler asyncHttpResponseHandler) {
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
        // The position argument is sent as pScheID.
        params.put("pScheID", position);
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
            // Each item is split on every "=", but only the first two parts are used. For example,
            // "pOnOff=1" sends pOnOff=1, while "a=b=c" sends a=b and drops c. An item without "=",
            // an item with an empty value such as "a=", an empty middle item, or an empty
            // postParam all leave subItem with one element, so subItem[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] subItem = s.split("\\=");
            // These pairs are put after the shared fields. A pair with the same key as one of
            // them, such as "pLangCode=en", therefore replaces that field's value.
            params.put(subItem[0], subItem[1]);
            Log.d("test", subItem[0]+","+subItem[1]);
        }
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

}
