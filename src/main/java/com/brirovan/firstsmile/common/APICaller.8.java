package com.brirovan.firstsmile.common;

import android.content.Context;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Builds one form request per server method under BASE_URL and hands it to post together with the
 * caller's handler. Every method returns void, so the result reaches the caller only through that
 * handler. Each call creates its own RequestParams, so no request state is shared between calls.
 */
public class APICaller {

    /**
     * SOURCE_ID and SOURCE_DESC are package-visible and not final. Any reassignment changes the
     * pSourceID/pSourceStr pair on every later request from every method here.
     */
    static String SOURCE_ID = "2";
    static String SOURCE_DESC = "ANDROID";
    /**
     * The trailing slash is required because each method appends the bare method name, e.g.
     * BASE_URL + "Sticker_ListGet". Without it the name would merge into the "API.asmx" path
     * segment.
     */
    private static String BASE_URL = "https://api.photoapp.example/API.asmx/";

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
