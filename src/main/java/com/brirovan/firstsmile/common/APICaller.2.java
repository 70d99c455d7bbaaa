package com.brirovan.firstsmile.common;

import android.content.Context;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/*
 * Static helpers that build request parameters for each remote API endpoint
 * and send them through post.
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
	 * Each endpoint name is appended straight onto this value, so it must keep its trailing slash.
	 * For example, BASE_URL + "SIP_Call" gives ".../API.asmx/SIP_Call".
	 */
	private static String BASE_URL = "https://api.service.example/API.asmx/";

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
		 
		 
		 public static void App_Member_Register( 
					String pLangCode, String pMemName, String pMemPwdEnc,
					String pMemEmail, 
					String pLatitude, String pLongitude,	String pgAddr,
					AsyncHttpResponseHandler responseHandler)
			{
				String url = BASE_URL + "Member_Register";

				RequestParams params = new RequestParams();
				params.put("pLangCode", pLangCode);
				params.put("pMemName", pMemName);
				// The value of pMemPwdEnc goes out under the key pMemPwdRaw. The server reads the
				// key, not the Java parameter name.
				params.put("pMemPwdRaw", pMemPwdEnc);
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
				params.put("pMemID", pMemID);
				params.put("pLangCode", pLangCode);
				params.put("pMemName", pMemName);
				params.put("pMemNRIC", pMemNRIC);
				params.put("pMemDOBStr", pMemDOB);
				params.put("pMemGenderCode", pMemGender);
				// Only pMemAddr1 goes into the full-address key.
				params.put("pMemFullAddr", pMemAddr1);
				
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
}
