package com.brirovan.firstsmile.common;

import android.content.Context;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class APICaller {
    static String SOURCE_ID = "2";
    static String SOURCE_DESC = "ANDROID";

    private static String BASE_URL = "http://api.app.example/API.asmx/";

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
        params.put("pVideoLink", pVideoLink);
        params.put("pVideoPrivate", pVideoPrivate);
        params.put("pVideoDesc", pVideoDesc);
        params.put("pVideoLatitude", pVideoLatitude);
        params.put("pVideoLongitude", pVideoLongitude);
        params.put("pVideoCoverWidth", pVideoCoverWidth);
        params.put("pVideoCoverHeight", pVideoCoverHeight);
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

        String url = BASE_URL + "VacBaby_CoverUpdate";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pBBID", pBBID);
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

    public static void App_VacBaby_Remove(String pMacAddr, String pAppKey, String pMemID, String pMemIDToRemove, String pBBID, String pLangCode
            , String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler) {

        String url = BASE_URL + "VacBabyUser_Remove";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
        params.put("pMemIDToRemove", pMemIDToRemove);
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
        params.put("pBBPendingID", pBBPendingID);
        params.put("pLangCode", pLangCode);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", pLatitude);
        params.put("pLongitude", pLongitude);
        params.put("pgAddr", pgAddr);

        post(url, params, responseHandler);
    }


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
        params.put("pBBIDs", pBBIDs);
        params.put("pSourceID", SOURCE_ID);
        params.put("pSourceStr", SOURCE_DESC);
        params.put("pLatitude", GPSCenter.getLatitude(context)+"");
        params.put("pLongitude", GPSCenter.getLongitude(context)+"");
        params.put("pgAddr", "");

        post(url, params, responseHandler);
    }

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
        params.put("pActCatID", CatID);

        post(url, params, responseHandler);
    }

    public static void App_Game_LevelListGet(Context context, AsyncHttpResponseHandler responseHandler) {
        String url = BASE_URL + "Game_LevelListGet";
        RequestParams params = new RequestParams();
        params.put("pLangCode", SessionCenter.getLanguageCode(context));

        post(url, params, responseHandler);
    }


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

        String url = BASE_URL + "VacBaby_InfoGetByQRStr";
        RequestParams params = new RequestParams();
        params.put("pMacAddr", pMacAddr);
        params.put("pAppKey", pAppKey);
        params.put("pByMemID", pMemID);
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

}
