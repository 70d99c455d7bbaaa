package com.brirovan.firstsmile.common;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

// Builds request parameters for the photo, album, baby and notification endpoints
// and sends them through the shared posting method.
public class APICaller {
    /**
     * Sent as pSourceID on every request. The field is static and neither final nor private, so
     * any class in this package can reassign it, and every later request from every method here
     * then carries the new value.
     */
    static String SOURCE_ID = "2";
    /**
     * Sent with SOURCE_ID as pSourceStr on every request. It can be reassigned from within the
     * package in the same way.
     */
    static String SOURCE_DESC = "ANDROID";

    /**
     * Each endpoint name is appended by plain concatenation, so this value has to keep its
     * trailing slash. With it, BASE_URL + "Photo_InfoGet" ends in "API.asmx/Photo_InfoGet".
     * Without it, the result ends in "API.asmxPhoto_InfoGet".
     */
    private static String BASE_URL = "https://api.babyphotos.example/API.asmx/";

    /**
     * Every method here follows one pattern. It builds the URL from an endpoint name, fills a
     * fresh RequestParams and hands both to post. Nothing is returned, so the caller learns the
     * outcome only through responseHandler.
     */
    public static void App_Photo_TaggedBBGet(String pMacAddr, String pAppKey, String pPhotoID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "Photo_TaggedBBGet";
        String url = BASE_URL +  tmpMethod;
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

    public static void App_PhotoAlbum_InfoGet(String pMacAddr, String pAppKey, String pAlbumID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "PhotoAlbum_InfoGet";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_ListGetByBBIDPhotoDate";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_TotalPhotosByBBIDs";
        String url = BASE_URL +  tmpMethod;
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

    public static void App_Photo_ListGetByBBIDPhotoDate(String pMacAddr, String pAppKey, String pBBIDs, String pPhotoDateStr, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "Photo_ListGetByBBIDPhotoDate";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_ListGetByAlbumID";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_ListGetByAlbumID_Short";
        String url = BASE_URL +  tmpMethod;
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

    public static void App_Photo_ListMonthYearGet(String pMacAddr, String pAppKey, String pBBID, String pPhotoPublic, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "Photo_ListMonthYearGet";
        String url = BASE_URL +  tmpMethod;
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

    public static void App_Photo_ListMonthGet(String pMacAddr, String pAppKey, String pBBID, String pPhotoPublic, String pYearNo, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "Photo_ListMonthGet";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_ListDayGet";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Vacbaby_ListGetByBBName";
        String url = BASE_URL +  tmpMethod;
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

    public static void App_Photo_InfoGet(String pMacAddr, String pAppKey, String pPhotoID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "Photo_InfoGet";
        String url = BASE_URL +  tmpMethod;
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

    public static void App_Photo_ListGetByPhotoID(String pMacAddr, String pAppKey, String pPhotoID, String pPageNo, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "Photo_ListGetByPhotoID";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_DescUpdate";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_DateUpdate";
        String url = BASE_URL +  tmpMethod;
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

    public static void App_Photo_Delete(String pMacAddr, String pAppKey, String pPhotoID, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "Photo_Delete";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_ReportInappropriate";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_Edit";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "VacBaby_RelationshipCheck";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "VacBabyUser_NotifSettingGet";
        String url = BASE_URL +  tmpMethod;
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


    public static void PhotoAlbum_NotifTrigger(String pMacAddr, String pAppKey, String pAlbumID, String pOnOff, String pByMemID, String pLangCode, String pLatitude, String pLongitude, String pgAddr, AsyncHttpResponseHandler responseHandler)
    {
        String tmpMethod = "PhotoAlbum_NotifTrigger";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "Photo_NotifTrigger";
        String url = BASE_URL +  tmpMethod;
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
        String tmpMethod = "VacBabyUser_NotifSet2";
        String url = BASE_URL +  tmpMethod;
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

}
