package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.AppReviewActivity;
import com.brirovan.firstsmile.BabyProfileMainActivity;
import com.brirovan.firstsmile.BabyProfilePublicMainActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAppReviewDialog;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the member's albums with an optional ad card, and handles renaming, converting, sharing,
 * opening baby profiles and app review prompts.
 */
public class MyBabyFragment extends BaseFragment {

    private Context c;
    private ListView listMyBB;
    private MyBabyListAdapter mAdapter;
    private JSONObject advData;
    private int advPosition;
    private int appReviewFlag;
    private int currentProgress;
    String albumID;
	String bbID;
	BabySelectionListAdapter aTag;
	
    /**
     * Converts the album in albumID, which must be set before the call, and updates the row at
     * position.
     */
    private void ConvertAlbum(String pNewAlbumName,int position) {
		Progress_Show(getResources().getString(R.string.Update));
        try {
			// The node is captured now and written back to the same position on success, so
			// position must still point to this album when the response arrives.
			final JSONObject node1 = (JSONObject) mAdapter.data.getJSONObject(position);
			APICaller.App_PhotoAlbum_Convert(albumID,pNewAlbumName,getActivity(), new AsyncHttpResponseHandler() {
				 public void onFailure(Throwable arg0, String arg1) {
			            Progress_Hide();
			        }
					public void onSuccess(String response) {
						try {
			                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
			                if (json_Response.length() > 0) {
			                    String result = json_Response.getJSONObject(0).getString("result");
			                    if (APICaller.resultIsError(result)) {
			                        String err = APICaller.trimError(result);
			                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
			                    } else {					
									// Mirrors the server change in the local row so the list
									// updates without reloading.
									node1.putOpt("AlbumName", pNewAlbumName);
									node1.putOpt("AlbumType", 2);
									mAdapter.data.put(position, node1);
									mAdapter.notifyDataSetChanged();
									 Toast.makeText(getActivity(),
					                			getResources().getString(R.string.toast_strSuccessUpdate),
					                			Toast.LENGTH_SHORT).show();
			                    }
			                }
			                Progress_Hide();
			            } catch (Exception ex) {
			                ex.printStackTrace();
			                Progress_Hide();
			            }
					}
				});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void gotoBbProfile(JSONObject node, Context context) {
    	String bbID;
    	try {
        	String bbIDs=node.getString("AlbumBBID");
        	// AlbumBBID may join several baby IDs with '|'; only the first is used, e.g. "12|34"
        	// gives "12".
        	if(bbIDs.contains("|")){
        		bbID=bbIDs.split("\\|")[0].toString();
        	}else{
        		bbID=bbIDs;
        	}
        	gotoBBProfile2(bbID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    private  void showBBList(JSONObject node){
		JSONArray newArray=splitBBContentToArray(node);
		
		AlertDialog.Builder builderList = new AlertDialog.Builder(getActivity());
		aTag=new BabySelectionListAdapter(getActivity(),newArray);
	    // aTag is kept as a field so that the click listener can look up the chosen item.
	    builderList.setAdapter(aTag, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface arg0, int position) {
	        	gotoBbProfile((JSONObject)aTag.getItem(position), getActivity());
	        }
	    });
		builderList.setPositiveButton(getResources().getString(R.string.Btn_Done), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Back and outside taps do not close the list. It closes only through Done or by choosing
		// a baby.
		builderList.setCancelable(false);
		builderList.create().show();
	}
    /**
     * Turns one node holding '|'-joined baby fields into one object per baby. Any failure gives an
     * empty array.
     */
    private JSONArray  splitBBContentToArray(JSONObject node){
    	JSONObject clone;
		JSONArray array;
		try {
			// Works on a copy so that the adapter's node is never changed. Each item at 134 is a
			// further copy, so the items share no state.
			clone = new JSONObject(node.toString());			
			array=new JSONArray();
			// The limit of -1 keeps trailing empty fields, so "a||" yields three entries instead
			// of one. Every field must have at least as many entries as BBID; a shorter one
			// throws, and the whole result becomes an empty array.
			String[] BBID=clone.getString("BBID").split("\\|",-1);
			String[] BBAgeStr=clone.getString("BBAgeStr").split("\\|",-1);
			
			String[] BBGenderID=clone.getString("BBGenderID").split("\\|",-1);			
			String[] BBName=clone.getString("BBName").split("\\|",-1);
			String[] BBPhotoPath=General.imageTransformation(clone.getString("BBPhotoPath")).split("\\|",-1);			
			String[] BBCoverPath=General.imageTransformation(clone.getString("BBCoverPath")).split("\\|",-1);
			String[]  BBCountryID=clone.getString("BBCountryID").split("\\|",-1);
			String[] BBBirthdate=clone.getString("BBBirthdate").split("\\|",-1);
			for(int i=0;i<BBID.length;i++){
				JSONObject item=new JSONObject(clone.toString());
				item.put("BBID", BBID[i]);
				item.put("BBAgeStr", BBAgeStr[i]);
				item.put("BBGenderID", BBGenderID[i]);
				item.put("BBName", BBName[i]);
				item.put("BBPhotoPath", General.imageTransformation(BBPhotoPath[i]));
				item.put("BBCoverPath",General.imageTransformation(BBCoverPath[i]) );
				item.put("BBCountryID", BBCountryID[i]);
				item.put("BBBirthdate", BBBirthdate[i]);
				array.put(item);
			}		
		} catch (Exception e) {
			array=new JSONArray();
		}
		return array;
	}
	/**
	 * Checks the member's relationship to the baby before choosing which profile screen to open.
	 */
	private void gotoBBProfile2(final String bbID) {
        String memid = SessionCenter.getMemID(getActivity());
        String appkey = SessionCenter.getAppKey(getActivity());
        String mac = SessionCenter.getMAC(getActivity());
        String getPublicIP = SessionCenter.getPublicIP(getActivity());
        String getLangCode = SessionCenter.getLanguageCode(getActivity());
    	String pLat = "" + GPSCenter.getLatitude(getActivity());
		String pLong = "" + GPSCenter.getLongitude(getActivity());
    	Progress_Show(getActivity().getResources().getString(R.string.Loading));
        APICaller.VacBaby_RelationshipCheck(mac, appkey,bbID,
                 memid, getLangCode, pLat, pLong,
                 getPublicIP, new AsyncHttpResponseHandler() {
                     public void onFailure(Throwable arg0, String arg1) {
                    	 Progress_Hide();
                         Log.d("alert", "no internet 12");
                     }

                     public void onSuccess(String response) {
                         try {
                        	 // Hidden before parsing so the progress indicator is gone on every
                        	 // path.
                        	 Progress_Hide();
                        	 JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                             if (json_Response.length() > 0) {
                                 String result = json_Response.getJSONObject(0).getString("result");
                                 // An error result means no relationship, so the public profile
                                 // opens; otherwise the member's own profile opens. An empty
                                 // response opens nothing.
                                 if (APICaller.resultIsError(result)) {
                                     APICaller.trimError(result);
                                     Intent newIntent = new Intent(getActivity(), BabyProfilePublicMainActivity.class);
                                     newIntent.putExtra("BBID", bbID);
                                     startActivity(newIntent);
                                 } else {                                
                                     Intent newIntent = new Intent(getActivity(), BabyProfileMainActivity.class);
                                     newIntent.putExtra("BBID", bbID);
                                     startActivity(newIntent);
                                 }
                             }
                        } catch (Exception ex) {
                            Progress_Hide();
                            Log.d("alert", "no internet 13");
                         }
                     }
                 }
         );
	}
    /**
     * Prefills the dialog with the current name, with HTML decoded to plain text.
     */
    protected void showEditNameDialog(final int position) {
		String dialogTitle=getResources().getString(R.string.CustomDialog_Title_WriteNewName);
		String btnCancelText="";
		String btnSaveText="";
		Drawable dialogIcon=getResources().getDrawable(R.drawable.edit_title);
		String hintBelowText="";
		String editText="";
		String editTextHint=getResources().getString(R.string.CustomDialog_WriteNewStorybook_Name);
		
		JSONObject node = (JSONObject) mAdapter.getItem(position);
		try {
			if(!node.getString("AlbumName").isEmpty())
				editText=Html.fromHtml(node.getString("AlbumName")).toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		final CustomEditDialog conf=new CustomEditDialog(getActivity(), hintBelowText,editText,editTextHint,dialogTitle,btnCancelText,btnSaveText,dialogIcon);
		conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {				
			@Override
			public void onDialogConfirmClick(String resultTxt) {				
				// An empty name is rejected before any request is made. The progress shown here is
				// hidden by the callbacks in saveNewAlbumName.
				if(resultTxt.equals("")){
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Fill));			
				}else{	
					Progress_Show(getResources().getString(R.string.Update));
					saveNewAlbumName(resultTxt,position);
				}
			}
		});
		conf.show();
	}
	/**
	 * Renames the album on the server, then updates the row at position.
	 */
	private void saveNewAlbumName(String AlbumNewName,final int position) {
		try {
			final JSONObject node1 = mAdapter.data.getJSONObject(position);
			String albumID = node1.getString("AlbumID");
			String memid = SessionCenter.getMemID(getActivity());
			String appkey = SessionCenter.getAppKey(getActivity());
			String mac = SessionCenter.getMAC(getActivity());
			String lang = SessionCenter.getLanguageCode(getActivity());
			String pgAddr = SessionCenter.getPublicIP(getActivity());
			String pLat = "" + GPSCenter.getLatitude(getActivity());
			String pLong = "" + GPSCenter.getLongitude(getActivity());
			APICaller.App_PhotoAlbum_NameUpdate(mac, appkey, albumID, AlbumNewName,
			memid, lang,pLat, pLong,pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
				}
					public void onSuccess(String response) {
						try {
			                Progress_Hide();
			                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
			                if (json_Response.length() > 0) {
			                    String result = json_Response.getJSONObject(0).getString("result");
			                    if (APICaller.resultIsError(result)) {
			                        APICaller.trimError(result);
			                    } else {
									node1.putOpt("AlbumName", AlbumNewName);									
									mAdapter.data.put(position, node1);
									mAdapter.notifyDataSetChanged();
									 Toast.makeText(getActivity(),
					                			getResources().getString(R.string.toast_strSuccessUpdate),
					                			Toast.LENGTH_SHORT).show();							
			                    }
			                }
			                
			            } catch (Exception ex) {
			                ex.printStackTrace();
			                Progress_Hide();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
			            }
					}
				});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
    /**
     * Fetches the album's shared link and offers it through the system share chooser.
     */
    private void shareAlbum(String albumID,final String albumName,final String bbName) {
    	 APICaller.App_PhotoAlbum_SharedLinkGet(c, albumID,
                 new AsyncHttpResponseHandler() {
                     public void onFailure(Throwable arg0, String arg1) {
                    	 Progress_Hide();
                    	 showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
                     }

                     public void onSuccess(String response) {
                         try {
                             JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                             if (json_Response.length() > 0) {    
                            	 Progress_Hide();
                            	 String albumSharedLink = json_Response.getJSONObject(0).getString("AlbumSharedLink");
 								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
 								intent.setType("text/plain");
 								intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
 										bbName+ ": "+ albumName);
 								String inviteText = getResources().getString(R.string.check_out_baby_link);
 								// Fills the #BabyName# placeholder if the text has one; otherwise
 								// the name is appended, e.g. "Look at " + "Mia".
 								if(inviteText.contains("#BabyName#")){
 									inviteText = inviteText.replace("#BabyName#", bbName);
 								}else{
 									inviteText+=bbName;
 								}
 								intent.putExtra(
 										android.content.Intent.EXTRA_TEXT,
 										inviteText+"\n"+albumSharedLink);
 								startActivity(Intent.createChooser(intent,
 										getResources().getString(R.string.SendTo)));
                             }
                         } catch (Exception ex) {
                             ex.printStackTrace();
                             Progress_Hide();
                         }
                     }
                 }
         );
	}

	/**
	 * Loads the ad card and builds the list adapter with or without it.
	 */
	private void getAdvData(final JSONArray oriData) {
		APICaller.App_Photo_MemoryLaneAdsGet2(c,  new AsyncHttpResponseHandler() {
             // On failure the adapter is never set, so the list keeps whatever it had.
             public void onFailure(Throwable arg0, String arg1) {
     			
             }

             public void onSuccess(String response) {
                 try {
                     JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                     if (json_Response.length() > 0) {    
                         // advData must already be set; it is changed in place and becomes the
                         // single ad row.
                         advData.put("cardData", json_Response);
                         advData.put("PhotoLayout", "99");
                         
                         try {
							// insert the ad card at advPosition
							JSONArray mergedData = new JSONArray();
							// Merges the ad card into the list, so the loop runs
							// oriData.length()+1 times. Rows before advPosition are copied as they
							// are, the ad goes at advPosition, and later rows shift down by one.
							// With 3 rows and advPosition 1 the result is [r0, ad, r1, r2].
							// advPosition must lie within 0..oriData.length(); otherwise
							// getJSONObject throws, and the catch leaves the list adapter as it
							// was.
							for(int i = 0; i < oriData.length()+1; i++) {
								if(i < advPosition) {
									mergedData.put(oriData.getJSONObject(i));
								}else if (i == advPosition) {
									mergedData.put(advData);
								}else
								{
									mergedData.put(oriData.getJSONObject(i-1));
								}
							}
							mAdapter = new MyBabyListAdapter(getActivity(), mergedData);
	                        listMyBB.setAdapter(mAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
                         
                     }else {
                    	 // With no ad rows, the original data is shown unchanged.
                    	 mAdapter = new MyBabyListAdapter(getActivity(), oriData);
                         listMyBB.setAdapter(mAdapter);
                     }
                 } catch (Exception ex) {
                     ex.printStackTrace();
                 }
             }
         }
 );
	}
    
	/**
	 * Decides whether to ask for an app review, using launch counts and settings stored in
	 * DatabaseHandler.
	 */
	private void checkAndShowAppReview(String pTriggerPoint){
		 final DateFormat DATE_FORMAT_APPREVIEW = General.FULL_DATE_FORMAT_FROM_DB;
		 
		 // Only the first call per fragment instance goes on; the flag is never reset here.
		 if(appReviewFlag == 0)
		 {
			 appReviewFlag=1;
		 }else{
			 return;
		 }
		 DatabaseHandler db = new DatabaseHandler(c);
		 General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
		 
		 int launchCount = Integer.parseInt(db.getSingleGenSettings(General.DBGenTblLoginTimes).getGenValue());
		 
		 int nextPromptCount = Integer.parseInt(db.getSingleGenSettings(General.DBGenTblNextReviewCount).getGenValue());
		 
		 // With no stored prompt setting, the server decides whether to prompt.
		 if(dbSetting == null)
		 {
			 APICaller.App_Member_AppStoreRateGet(c,pTriggerPoint, new AsyncHttpResponseHandler()
				{
				 	@Override
					public void onFailure(Throwable arg0, String arg1) {
				 		
					}

					@Override
					public void onSuccess(String response) {
						try {
							
			                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
			                if (json_Response.length() > 0) 
			                {   
			                    String result = json_Response.getJSONObject(0).getString("result");
			                    if(result.equals("1"))
			                    {
			                    	// The first prompt opens AppReviewActivity and later ones show
			                    	// CustomAppReviewDialog. The FirstTimeAppReview row is written
			                    	// before starting, so every later prompt takes the dialog
			                    	// path.
			                    	if(db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview) == null)
			                    	{
			                    		// First Time Prompt
										db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
										
										Intent i = new Intent(getActivity(), AppReviewActivity.class);
										startActivity(i);
			                    	}
			                    	else 
			                    	{
			                    		CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(getActivity());
										appReviewDialog.setCanceledOnTouchOutside(false);
										appReviewDialog.show();
			                    	}
			                    }
			                    else
			                    {
			                    	// The server declined for now: store "0" with a time 24 hours
			                    	// ahead, e.g. 10:00 today becomes 10:00 tomorrow.
			                    	Calendar c = Calendar.getInstance();
			                    	int hours = 24;
									c.add(Calendar.HOUR_OF_DAY, hours); 
									String strDate = DATE_FORMAT_APPREVIEW.format(c.getTime());
									
									db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
			                    }
			                }
						} catch(Exception ex){}
					}		 	
				 	
				 });
		 }
		 else
		 {
			 try {
				 
				 if(dbSetting == null || dbSetting.getGenDesc().equals(""))
				 {
					 // An empty description is filled with the current time so that the parse
					 // below has a date to read. The stored value is kept, or "0" if there was
					 // none.
					 Calendar c = Calendar.getInstance();
					 String strDate = DATE_FORMAT_APPREVIEW.format(c.getTime());
					 
					 String genValue = "0";
					 if(dbSetting != null)
					 {
						 genValue = dbSetting.getGenValue();
					 }
					 
					 db.updateGenSetings(General.DBGenTblAppReviewPrompt, genValue, strDate);
					 dbSetting = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
				 }
				 DATE_FORMAT_APPREVIEW.parse(dbSetting.getGenDesc());
				 
				 Calendar.getInstance();
 
				 // A stored value of "2" stops every prompt here. Otherwise a prompt is due only
				 // once launchCount reaches nextPromptCount, e.g. 5 launches against a threshold
				 // of 5. A value of "1" shows the prompt directly and "0" asks the server first.
				 if(!dbSetting.getGenValue().equals("2") && launchCount >= nextPromptCount)
				 {
					 if(dbSetting.getGenValue().equals("1"))
					 {
						if(db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview) == null)
						{
							// First Time Prompt
							db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
							
							Intent i = new Intent(getActivity(), AppReviewActivity.class);
							startActivity(i);
						}
						else 
						{
							CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(getActivity());
							appReviewDialog.setCanceledOnTouchOutside(false);
							appReviewDialog.show();
						}
					 }
					 else if(dbSetting.getGenValue().equals("0"))
					 { 
						 APICaller.App_Member_AppStoreRateGet(getActivity(),pTriggerPoint, new AsyncHttpResponseHandler()
							{
							 	@Override
								public void onFailure(Throwable arg0, String arg1) {
							 		
								}

								@Override
								public void onSuccess(String response) {
									try {
										
						                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						                if (json_Response.length() > 0) 
						                {   
						                    json_Response.getJSONObject(0).getString("result");
						                    if("1".equals("1"))	
						                    {
						                    	if(db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview) == null)
						                    	{
						                    		// First Time Prompt
													db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
													
													Intent i = new Intent(getActivity(), AppReviewActivity.class);
													startActivity(i);
						                    	}
						                    	else 
						                    	{
						                    		CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(getActivity());
													appReviewDialog.setCanceledOnTouchOutside(false);
													appReviewDialog.show();
						                    	}
						                    }
						                    else
						                    {
						                    	Calendar c = Calendar.getInstance();
						                    	int hours = 24;
												c.add(Calendar.HOUR_OF_DAY, hours); 
												String strDate = DATE_FORMAT_APPREVIEW.format(c.getTime());
												
												db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
						                    }
						                }
									} catch(Exception ex){}
								}		 	
							 	
							 });
					 }
				 }
			 } catch (ParseException e) {
					e.printStackTrace();
			 }
			 
		 }
	}
	
	private void refreshSingleAlbum(JSONObject newAlbumData, String _albumId) {
		try {
			for (int i = 0; i < mAdapter.data.length(); i++) {
				JSONObject o = (JSONObject) mAdapter.data.getJSONObject(i);
				// Matching uses Object.equals against a String, so an AlbumID stored as a number
				// never matches. Only the first matching row is replaced.
				if ( o.has("AlbumID") && o.get("AlbumID").equals(_albumId)) {
					mAdapter.data.put(i, newAlbumData);
					// The adapter must be notified on the UI thread, so the notify and the
					// selection are posted there.
					getActivity().runOnUiThread(new Runnable(){

						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
							// A currentProgress of 0 selects row 0; any other value selects the
							// row after it, e.g. 3 selects 4.
							if(currentProgress == 0 ) {
								listMyBB.setSelection(currentProgress);
							}else {
								listMyBB.setSelection(currentProgress+1);
							}
						}
						
					});
					break;
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	

}
