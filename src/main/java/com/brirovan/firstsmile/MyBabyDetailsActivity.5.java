package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.DialogBabyTagList;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.widget.ExpandableHeightGridView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one album: its covers, caption, loves, comments and a short photo grid, and lets the album
 * be deleted.
 */
public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener {

	private JSONObject bbData;
	private JSONObject albumInfoData;
	private RelativeLayout mainWrapper, rlTotalLike;
	private LinearLayout linearlayoutImgCaption;
	private TextView lblBBName, lblBBAges, lblTags, txtImgCaption, txtTotalLike, txtLoveCount;

	private SimpleDraweeView imgBB,imgCover1, imgCover2, imgLike1, imgLike2, imgLike3;
	private ExpandableHeightGridView gvPhotos;
	private ImageButton imgBtnLove;
	private Button btnCaption;
	String albumID, bbID, albumName;
	PhotoGridAdapter pgAdapter;
	int TotalPhotoCount = 0;
	int TotalVideoCount = 0;
	int TotalItemCount = 0;
	ActionBar ab;
	Boolean canEditCaption = false;
	private int deviceHeight;
	private ImageView imgChgCover;

	private String[] coverImagesUri;
	private String pCover1,pCover2,pCover3;
	
	String notifyOn;
	boolean flag = true;


	String albumType = "";

	private boolean hasEdited = false;
	private boolean isActiondelete = false;
	private String photoDate;
	RelativeLayout secSharePublicLink;
	private int coverCount = 0;


	LinearLayout llAllCommt;
	private boolean showEditPhoto = false;

	/**
	 * Deletes the album on the server; on success it returns the result to the caller and closes
	 * this screen.
	 */
	private void DeleteAlbum() {

		try {
			String memid = SessionCenter.getMemID(getApplicationContext());
			String appkey = SessionCenter.getAppKey(getApplicationContext());
			String mac = SessionCenter.getMAC(getApplicationContext());
			String ip = SessionCenter.getPublicIP(getApplicationContext());
			String lang = SessionCenter.getLanguageCode(getApplicationContext());
			String pLat = "" + GPSCenter.getLatitude(getApplicationContext());
			String pLong = "" + GPSCenter.getLongitude(getApplicationContext());

			// With no app key the request is never sent, and no callback runs to hide the progress
			// indicator.
			if (appkey.length() > 0) {
				APICaller.App_PhotoAlbum_Delete(mac, appkey, albumID,
						memid, lang, pLat, pLong, ip,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable arg0, String error) {
								Progress_Hide();
							}

							@Override
							public void onSuccess(String response) {
								// These flags are set on any successful HTTP response, before the
								// result text is checked for an error.
								hasEdited = true;
								isActiondelete = true;

								try {

									JSONArray json_Response = APICaller
											.XMLtoJsonArray(response);

									if (json_Response.length() > 0) {
										String result = json_Response
												.getJSONObject(0).getString(
														"result");

										if (APICaller.resultIsError(result)) {
											String err = APICaller
													.trimError(result);
											showAlert(
													MyBabyDetailsActivity.this
															.getApplicationContext()
															.getResources()
															.getString(
																	R.string.ShowAlertTitle_Error),
													err);

										} else {
											// The caller receives the album data and the delete
											// flag, then this screen closes.
											Intent intent = new Intent();
											intent.putExtra("data",
													bbData.toString());
											intent.putExtra("isActiondelete",
													isActiondelete);
											setResult(RESULT_OK, intent);
											finish();

										}

									}
									Progress_Hide();
								} catch (Exception ex) {
									ex.printStackTrace();
									Progress_Hide();
								}

							}

						});

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	

	/**
	 * Fills the screen from bbData; any missing key or bad number stops the remaining steps
	 * through the catch below.
	 */
	private void LoadInterfaceData() {
		try {

			bbID = bbData.getString("AlbumBBID");
			albumID = bbData.getString("AlbumID");

			// The name is decoded twice, so text that arrives entity-escaped twice still shows as
			// plain characters in the title.
			ab.setTitle(Html.fromHtml(String.valueOf(Html.fromHtml(bbData
					.getString("AlbumName")))));
			// albumName is decoded only once, unlike the title.
			albumName = Html.fromHtml(bbData.getString("AlbumName"))
					.toString();
			albumType = bbData.getString("AlbumType");
			photoDate = bbData.getString("AlbumDate");

			lblBBName.setText(Html.fromHtml(bbData.getString("BBName")
					.toString()));
			TotalPhotoCount = Integer.parseInt(bbData
					.getString("TotalPhoto"));
			TotalVideoCount = Integer.parseInt(bbData
					.getString("TotalVideo"));
			// For example, 5 photos and 2 videos give 7 items; an empty or non-numeric count
			// throws and skips the rest of this method.
			TotalItemCount = TotalPhotoCount + TotalVideoCount;

			notifyOn=bbData.getString("NotifOn");
			// Only the exact string "0" turns notifications off; any other value, including empty,
			// leaves flag true.
			if(notifyOn.equals("0")){
				flag = false;}
			else
				flag = true;



			// Tags are prefixed with "-" and decoded twice, and they become clickable only when
			// the string is non-empty.
			if (bbData.getString("BBNamesStr").isEmpty() == false) {
				lblTags.setText(Html.fromHtml(Html.fromHtml(
						"-" + bbData.getString("BBNamesStr")).toString()));
				lblTags.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogBabyTagList bbTagList = new DialogBabyTagList(
								MyBabyDetailsActivity.this, albumID);
						bbTagList.isPhotoTag = true;
						bbTagList.show();
					}
				});

			}
			
			lblBBAges.setText(bbData.getString("BBAgeStr"));

			String pImageURL = General.imageProfileTransformation(bbData.getString("BBPhotoPath"));						
			// A transformed path that is not a valid URL falls back to the default baby avatar.
			if (URLUtil.isValidUrl(pImageURL))
				imgBB.setImageURI(Uri.parse(pImageURL));
			else		
				imgBB.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));		


			pCover1 = bbData.getString("PhotoCover1");
			pCover2 = bbData.getString("PhotoCover2");
			pCover3 = bbData.getString("PhotoCover3");
			if(pCover1.isEmpty()==false){
				pCover1 = SkyzImage.ImageTransformation(pCover1, HeightCenter.RESIZE_WITH_EXPLORE, -1);
				// The cover is 60% of deviceHeight, so a height of 1920 gives 1152 pixels.
				imgCover1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.6)));
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgCover1.getLayoutParams();
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				imgCover1.setLayoutParams(layoutParams);

				GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
				GenericDraweeHierarchy hierarchy = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
						.setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
						.build();

				imgCover1.setHierarchy(hierarchy);
				imgCover1.setImageURI(Uri.parse(pCover1));
				coverImagesUri = new String[3];
				coverImagesUri[0] = pCover1;
			}

			imgCover2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (deviceHeight * 0.6)));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgCover2.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			imgCover2.setLayoutParams(layoutParams);
			GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
			GenericDraweeHierarchy hierarchy = builder
					.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
					.setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
					.build();

			imgCover2.setHierarchy(hierarchy);
			if(pCover2.isEmpty()==false){
				// coverCount counts only the second and third covers, so the animation below
				// starts only when at least one extra cover exists.
				coverCount++;
				pCover2 = SkyzImage.ImageTransformation(pCover2, HeightCenter.RESIZE_WITH_EXPLORE, -1);
				coverImagesUri[1] = pCover2;
			}
			imgCover2.setImageURI(Uri.parse(pCover1));

			if(pCover3.isEmpty()==false){
				coverCount++;
				pCover3 = SkyzImage.ImageTransformation(pCover3, HeightCenter.RESIZE_WITH_EXPLORE, -1);
				coverImagesUri[2] = pCover3;
			}

			// The caption, comments, loves and photos are all read from bbData, so they must load
			// after the fields above are set.
			AlbumCaption();

			llAllCommt.setVisibility(View.GONE);

			LoadCommentList(albumID);

			LoveImageShow();


			LoadPhotos();
			invalidateOptionsMenu();

			if (bbData.getString("CanEditAlbumDesc").equals("1")) {
				secSharePublicLink.setVisibility(View.VISIBLE);
				LoadSharePublicLink();

			}

			// The cover animation runs only when a second or third cover is present.
			if (coverCount > 0) {
				animate(imgCover1, imgCover2, 1, true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void GetAlbumInfo(String albumID) {
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String ip = SessionCenter.getPublicIP(this);
		String lang = SessionCenter.getLanguageCode(this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);

		// With no app key nothing is requested, so neither the empty-album overlay nor the
		// progress hide happens here.
		if (appkey.length() > 0) {

			APICaller.App_PhotoAlbum_InfoGet(mac, appkey, albumID,
					memid, lang, pLat, pLong, ip,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable arg0, String error) {
							Progress_Hide();
						}

						@Override
						public void onSuccess(String response) {

							try {

								JSONArray json_Response = APICaller.XMLtoJsonArray(response);

								if (json_Response.length() > 0) {
									JSONObject node = json_Response.getJSONObject(0);
									// albumInfoData is stored even when the album turns out to be
									// empty.
									albumInfoData = node;
									// Two empty counts mean an empty album; otherwise both are
									// parsed later, and a non-numeric value throws and is caught
									// below.
									if (node.getString("TotalPhoto").isEmpty() && node.getString("TotalVideo").isEmpty()) {
										showNoPhotos();
									} else {
										bbData = node;

										if (node.getString("CanEditAlbumDesc").equals("1")) {
												// showEditPhoto must be set before LoadInterfaceData
												// runs, because LoadPhotos reads it to size the
												// grid.
												if (Integer.parseInt(node.getString("TotalPhoto")) > 0)
													showEditPhoto = true;
										}
										LoadInterfaceData();
									}
								} else {
									showNoPhotos();
								}

								Progress_Hide();
							} catch (Exception ex) {
								ex.printStackTrace();
								Progress_Hide();
							}

						}

					});

		}
	}

	private void AlbumCaption() {

		try {
			if (bbData.getString("CanEditAlbumDesc").equals("1") == true) {
				canEditCaption = true;
			}
			
			// Everything is hidden first, so each branch below only needs to reveal what applies.
			linearlayoutImgCaption.setVisibility(View.GONE);
			btnCaption.setVisibility(View.GONE);
			txtImgCaption.setVisibility(View.GONE);
			

			String caption = Html.fromHtml(bbData.getString("AlbumDesc")).toString();
			if (caption.isEmpty() == false) {
				linearlayoutImgCaption.setVisibility(View.VISIBLE);
				txtImgCaption.setVisibility(View.VISIBLE);
				txtImgCaption.setText(Html.fromHtml(bbData.getString("AlbumDesc")).toString());

				if (bbData.getString("CanEditAlbumDesc").equals("1") == true) {
					txtImgCaption.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CaptionEdit();
						}
					});
				}
				
			} else {

				if (bbData.getString("CanEditAlbumDesc").equals("1") == true) {
					btnCaption.setVisibility(View.VISIBLE);
					linearlayoutImgCaption.setVisibility(View.VISIBLE);
				}	

				// The listener is attached even without edit rights, but the button stays hidden
				// in that case.
				btnCaption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CaptionEdit();
					}
				});
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}

	/**
	 * Sets the love button state and up to three lover avatars from bbData.
	 */
	private void LoveImageShow() {

		try {

			// Empty paths are skipped, so a later non-empty path moves up into an earlier avatar
			// slot.
			ArrayList<String> imgLike = new ArrayList<String>();

			String lovePhoto1 = bbData.getString("LastLoveMemPhotoPath1");
			String lovePhoto2 = bbData.getString("LastLoveMemPhotoPath2");
			String lovePhoto3 = bbData.getString("LastLoveMemPhotoPath3");
			
			if (lovePhoto1.isEmpty() == false) {
				imgLike.add(lovePhoto1);
			}

			if (lovePhoto2.isEmpty() == false) {
				imgLike.add(lovePhoto2);
			}

			if (lovePhoto3.isEmpty() == false) {
				imgLike.add(lovePhoto3);
			}

			rlTotalLike.setVisibility(View.GONE);
			imgLike1.setVisibility(View.GONE);
			imgLike2.setVisibility(View.GONE);
			imgLike3.setVisibility(View.GONE);

			imgLike1.setOnClickListener(loveDialog);
			imgLike2.setOnClickListener(loveDialog);
			imgLike3.setOnClickListener(loveDialog);
			rlTotalLike.setOnClickListener(loveDialog);
			txtLoveCount.setOnClickListener(loveDialog);

			if (bbData.getString("Loved").equals("1"))
				imgBtnLove.setImageResource(R.drawable.liked);
			else
				imgBtnLove.setImageResource(R.drawable.likes);

			// For example, 5 loves show three avatars and a count of 2 in rlTotalLike; slots
			// without a photo path fall back to the default user avatar.
			int loveCount = Integer.parseInt(bbData.getString("LoveCount"));
			if (loveCount > 0) {

				txtLoveCount.setText(String.valueOf(loveCount)
						+ " "
						+ getResources().getString(R.string.Like)
						+ General.GetS(loveCount, SessionCenter
								.getLanguageCode(this)));

				if (loveCount > 3) {
					rlTotalLike.setVisibility(View.VISIBLE);
					txtTotalLike.setText(String.valueOf(loveCount - 3));
				}
				if (loveCount >= 1) {
					imgLike1.setVisibility(View.VISIBLE);
					if (imgLike.size() >= 1){
						imgLike1.setImageURI(Uri.parse(General.imageProfileTransformation(imgLike.get(0))));
					} else {
						imgLike1.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
					}
				}
				if (loveCount >= 2) {
					imgLike2.setVisibility(View.VISIBLE);
					if (imgLike.size() >= 2) {
						imgLike2.setImageURI(Uri.parse(General.imageProfileTransformation(imgLike.get(1))));
					}  else {
						imgLike2.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
					}
				}
				if (loveCount >= 3) {
					imgLike3.setVisibility(View.VISIBLE);
					if (imgLike.size() >= 3) {
						imgLike3.setImageURI(Uri.parse(General.imageProfileTransformation(imgLike.get(2))));
					} else {
						imgLike3.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
					}
				} 

			} else {
				txtLoveCount.setText(getResources()
						.getString(R.string.Like));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Loads the short photo list for albumID into the grid.
	 */
	private void LoadPhotos() {
		try {
			String memid = SessionCenter.getMemID(this);
			String appkey = SessionCenter.getAppKey(this);
			String mac = SessionCenter.getMAC(this);
			String ip = SessionCenter.getPublicIP(this);
			String lang = SessionCenter.getLanguageCode(this);
			String pLat = "" + GPSCenter.getLatitude(this);
			String pLong = "" + GPSCenter.getLongitude(this);
		
			if (appkey.length() > 0) {
				APICaller.App_Photo_ListGetByAlbumIDShort(mac, appkey,
						albumID, "1", memid, lang, pLat, pLong, ip,
						new AsyncHttpResponseHandler() {

							// A failed request leaves the grid as it was.
							@Override
							public void onFailure(Throwable arg0, String error) {

							}

							@Override
							public void onSuccess(String response) {

								try {
									
									
									JSONArray json_Response = APICaller.XMLtoJsonArray(response);

									boolean albumHasPicture = false;

									if (json_Response.length() > 0) {
										JSONArray tempArry = new JSONArray();
										// The grid keeps at most 9 entries, or 8 when
										// showEditPhoto is set; with 12 items returned and
										// showEditPhoto true, only the first 8 are kept and
										// scanned.
										int counter = 9;

										if (showEditPhoto)
											counter--;

										// When the list is longer than the limit, only the kept
										// entries are checked for an image, so an image beyond the
										// cut does not count towards albumHasPicture.
										if (json_Response.length() > counter) {

											for (int i = 0; i < counter; i++) {
												tempArry.put(json_Response.getJSONObject(i));
												if(json_Response.getJSONObject(i).getString("PhotoType").equals(General.PhotoTypeImage))
													albumHasPicture = true;
											}
									
										}  else {
											tempArry = json_Response;
											for (int i = 0; i < json_Response.length(); i++) {
												if(json_Response.getJSONObject(i).getString("PhotoType").equals(General.PhotoTypeImage))
													albumHasPicture = true;
											}
										}

														
										// The change-cover icon appears only with at least two
										// kept items, edit rights of exactly "1", and at least one
										// image among them.
										if(tempArry.length() > 1 && bbData.getString("CanEditAlbumDesc").equals("1") && albumHasPicture)
											imgChgCover.setVisibility(View.VISIBLE);

										pgAdapter = new PhotoGridAdapter(
												getApplicationContext(), tempArry);
										gvPhotos.setAdapter(pgAdapter);
										gvPhotos.setOnItemClickListener(pgAdapter);

									}

									else {

										showNoPhotos();
									}

								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}

						});

			}

		} catch (Exception e1) {
			// Any exception while building the request closes the screen.
			finish();
		}

	}
	
	/**
	 * Covers the screen with a dimmed overlay that blocks all input and shows the empty-album
	 * alert.
	 */
	private void showNoPhotos() {

		// Overlay that swallows all touches on the empty album
		final RelativeLayout blockMsg = new RelativeLayout(getApplicationContext());
		// -1 is MATCH_PARENT for both dimensions, so the overlay covers the whole wrapper.
		mainWrapper.addView( blockMsg , new RelativeLayout.LayoutParams(-1, -1));
		blockMsg.setBackgroundColor(getResources().getColor(R.color.BlackTransBackground));
		blockMsg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This stops the parent from intercepting the gesture, and returning true consumes
				// every touch.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
		
		showAlert(getResources().getString(R.string.ShowAlert_EmptyAlbum), getResources().getString(R.string.ShowAlert_EmptyAlbum_msg));
		
		
	}

}
