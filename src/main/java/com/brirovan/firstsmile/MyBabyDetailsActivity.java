package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomDatePicker;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.fragment.LoveDialogFragment;
import com.brirovan.firstsmile.widget.ExpandableHeightGridView;
import com.brirovan.firstsmile.widget.ExpandableHeightListView;
import com.brirovan.firstsmile.widget.MySwitch;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import tourguide.tourguide.TourGuide;

public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener {

	private int deviceHeight;
	private RelativeLayout mainWrapper;
	RelativeLayout panercover;

	LinearLayout ly_link_front;
	TextView txt_link_front;
	TextView txt_title_front;
	TextView txt_description_front;
	TextView txt_viewed_info_front;
	TextView txt_create_link_front;

	TextView txt_link_back;
	TextView txt_title_back;
	TextView txt_description_back;
	TextView txt_viewed_info_back;

	TextView btn_sharePublikLink;
	RelativeLayout secSharePublicLink;
	MySwitch switch_shareLink;

	private int curPos;
	TextView lblBabyRelationCount;
	TextView lblBabyName;
	TextView lblBabyRelationship;
	TextView lblBabyAges;
	TextView lblPhoto;
	TextView lblVaccine;
	TextView lblOthers;
	TextView lblAbout;
	private TextView txtCommtCount;
	private TextView txtImgCaption;
	RelativeLayout rllove;
	RelativeLayout panelCover;
	private RelativeLayout rlTotalLike;
	RelativeLayout relativeLayout1;
	RelativeLayout relativeLayout2;
	RelativeLayout mStickyView;

	private ImageView imgChgCover;

	private ImageButton imgBtnComment;
	private ImageButton imgBtnLove;
	private ImageButton imgBtnSend;
	ImageButton imgBtnRelationCount;
	private ImageButton imgBtnOthers;

	Button btnLove;
	private Button btnCaption;
	private Button btnAllComments;

	private SimpleDraweeView imgBB;
	private SimpleDraweeView imgCover1;
	private SimpleDraweeView imgCover2;
	private SimpleDraweeView imgLike1;
	private SimpleDraweeView imgLike2;
	private SimpleDraweeView imgLike3;

	CardView cardView;
	private TextView lblBBName;
	private TextView lblBBAges;
	private TextView txtTotalLike;
	private ExpandableHeightListView listComment;
	private ExpandableHeightGridView gvPhotos;
	private EditText txtComment;
	private TextView lblEmptyCommentList;
	private TextView lblTags;
	private TextView txtCommentCount;
	private View vhEditPhoto;
	private LinearLayout linearlayoutImgCaption;
	private TextView txtLoveCount;
	LinearLayout llAllCommt;
	LinearLayout llInner;
	private FrameLayout frameMain;
	ScrollView scrollView1;
	private SeekBar seek;
	ViewPager pager;
	ProgressDialog pdLoad;
	PhotoGridAdapter pgAdapter;
	ActionBar ab;
	MenuItem castButton;
	private static final int changeCoverRequestCode = 1001 ;
	int LatestBottom = 0;

	int TotalPhotoCount = 0;
	int TotalVideoCount = 0;
	int TotalItemCount = 0;
	LinearLayout linearlayoutcommnet;

	Boolean canEditCaption = false;

	private String ERROR_TITLE;
	String albumID;
	String albumName;
	String bbID;
	String notifyOn;
	private JSONObject albumInfoData;
	private JSONObject bbData;
	JSONObject dataNode;
	List<String> countryIDList;
	private String pCover1;
	private String pCover2;
	private String pCover3;
	private String photoDate;
	private Tracker tracker;
	private boolean isRunning;
	private int hasAccessed = 0;
	boolean flag = true;
	String albumType = "";
	String current = "";
	String shareLink = "";
	private boolean isShareLinkCreated = false;
	private boolean isShareLinkOn = false;
	private boolean isCoverChanged = false;
	private boolean hasEdited = false;
	private boolean isActiondelete = false;
	private int coverCount = 0;
	private boolean showEditPhoto = false;
	private boolean isTutorialShown = false;
	private boolean showChromeCast = false;
	int firstTime = 0;
	int clickCounter = 0;
	String sectionHeaderValue = "";
	int ActionBarHeight = 0;

	private AlertDialog.Builder popDialogBuilder;
	private AlertDialog popDialog;
	Drawable mActionBarBackgroundDrawable;
	
	AppEventsLogger logger;
 
	CommentListAdapter comtAdapter;
	
	private BroadcastReceiver networkBroadcastReceiver;
	private String pNewAlbumName;
	private Menu mOptionsMenu;
	
	private MediaRouter mMediaRouter;
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouter.Callback mMediaRouterCallback;
	private TourGuide mTutorialHandler;

	View.OnClickListener loveOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hasEdited=true;
			String loveBit = null;
			try {

				final String memid = SessionCenter.getMemID(getApplicationContext());
				final String appkey = SessionCenter.getAppKey(getApplicationContext());
				final String mac = SessionCenter.getMAC(getApplicationContext());
				final String ip = SessionCenter.getPublicIP(getApplicationContext());
				final String lang = SessionCenter.getLanguageCode(getApplicationContext());

				final String pLat = GPSCenter.getLatitude(getApplicationContext()) + "";
				final String pLong = GPSCenter.getLongitude(getApplicationContext()) + "";

				// Getting LoveBit and NewLoveBit
				loveBit = bbData.getString("Loved");
				// Any stored value other than "0" counts as loved, so the click always flips it.
				// The flipped value is copied into a final local because the response handler can
				// only capture effectively final variables.
				if (loveBit.equals("0"))
					loveBit = "1";
				else
					loveBit = "0";

				// Remember 2 love bit for further process
				final String loveBit2 = loveBit;

				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("Closed Interaction")
						.setAction("Liked")
						.setLabel("Closed Like")
						.build());

				logger.logEvent("Private Liked");
				
				Map<String, String> values = new HashMap<String, String>();
				values.put("Interaction Type", "like");

				if(albumType.equals(General.AlbumTypeNormal_localytics))
				{
					values.put("Interaction Content", "smart album");
				}
				else
				{
					values.put("Interaction Content", "storybook");
				}

				// Posting to server
				APICaller.App_PhotoAlbum_Love(mac, appkey, albumID, loveBit, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						try {
							// This runs when the request starts, so the count and avatars update
							// before the server answers. The count is parsed before anything is
							// written, so a non-numeric LoveCount leaves bbData unchanged.
							int previousLoveCount = Integer.parseInt(bbData.getString("LoveCount"));
							int offlineNewLoveCount = 0;
							// Set New Love Count
							if (loveBit2.equals("1"))
								offlineNewLoveCount = previousLoveCount + 1;
							else
								offlineNewLoveCount = previousLoveCount - 1;

							// Set the Loved bit and Count
							bbData.put("Loved", loveBit2);
							bbData.put("LoveCount", Integer.toString(offlineNewLoveCount));

							// Set the Last 3 image love
							String profilePic = SessionCenter.getUserInfo(getApplicationContext()).getString("mem_PhotoPath").toString();
							// The three paths act as a newest-first queue with this user's photo
							// at slot 1. For example, loving at count 2 gives 3: slot 3 takes old
							// slot 2, slot 2 takes old slot 1, and slot 1 gets this user's photo.
							if (loveBit2.equals("1")) {
								// With a new count of 1 or 2 the lower slots are filled and any
								// unused slot is blanked, so no avatar from an earlier state is
								// left behind.
								switch (offlineNewLoveCount) {
									case 1:
										bbData.put("LastLoveMemPhotoPath3", "");
										bbData.put("LastLoveMemPhotoPath2", "");
										bbData.put("LastLoveMemPhotoPath1", profilePic);
										break;
									case 2:
										bbData.put("LastLoveMemPhotoPath3", "");
										bbData.put("LastLoveMemPhotoPath2", bbData.get("LastLoveMemPhotoPath1"));
										bbData.put("LastLoveMemPhotoPath1", profilePic);
										break;
									default:
										bbData.put("LastLoveMemPhotoPath3", bbData.get("LastLoveMemPhotoPath2"));
										bbData.put("LastLoveMemPhotoPath2", bbData.get("LastLoveMemPhotoPath1"));
										bbData.put("LastLoveMemPhotoPath1", profilePic);
										break;
								}
							} else {
								// loveBit = 0
								switch (offlineNewLoveCount) {
									// When the count drops to 0, all three slots are blanked so no
									// avatar remains.
									case 0:
										bbData.put("LastLoveMemPhotoPath1", "");
										bbData.put("LastLoveMemPhotoPath2", "");
										bbData.put("LastLoveMemPhotoPath3", "");
										break;
									// Unloving removes slot 1, where loving put this user's photo,
									// and shifts the others up. From a count of 2 to 1 only the
									// old slot 2 remains.
									case 1:
										bbData.put("LastLoveMemPhotoPath1", bbData.get("LastLoveMemPhotoPath2"));
										bbData.put("LastLoveMemPhotoPath2", "");
										bbData.put("LastLoveMemPhotoPath3", "");
										break;
									default:
										bbData.put("LastLoveMemPhotoPath1", bbData.get("LastLoveMemPhotoPath2"));
										bbData.put("LastLoveMemPhotoPath2", bbData.get("LastLoveMemPhotoPath3"));
										bbData.put("LastLoveMemPhotoPath3", "");
										break;
								}
							}

							// The avatars are redrawn only when every step above succeeds.
							LoveImageShow();

						}
						catch (Exception ex) {
						}
					}

					@Override
					public void onFailure(Throwable arg0, String str) {
						try
						{
							// Save the love bit offline for a later sync
							DatabaseHandler db = new DatabaseHandler(getApplicationContext());
							if (db != null) {
								Calendar c = Calendar.getInstance();
								String strDate = DATE_FORMAT_DB.format(c.getTime());
								db.insertOfflineLoveBitEntry(albumID, General.LoveAlbum, strDate, loveBit2);
							}
						} catch (Exception ex) {}
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(result)) {
									String err = APICaller.trimError(result);
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
								} else {
									// The pipe is escaped because split takes a regex. A reply
									// with fewer than four parts, or a non-numeric fourth part,
									// throws into the catch below. The generic alert is then shown
									// and slot 3 is left as set in onStart.
									String[] lovePhotoSplit = result.split("\\|");
									// Validates the love count part of the response
									Integer.parseInt(lovePhotoSplit[3]);

									// Only slot 3 is taken from the server. Slots 1 and 2 keep the
									// values set in onStart.
									bbData.put("LastLoveMemPhotoPath3", lovePhotoSplit[2]);
								}
							}
						} catch (Exception ex) {
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
						}

					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// This runs even after an exception. loveBit stays null if the failure came before
				// the toggle, which skips the prompt. The prompt fires when the request is sent,
				// not when it succeeds.
				if (loveBit != null && loveBit.equals("1")) // True and Value is Loved
				checkAndShowAppReview(General.AppReviewAlbumLike);
			}
		}
	};

	View.OnClickListener loveDialog = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{


				{
					LoveDialogFragment loveDialog = new LoveDialogFragment();
					loveDialog.photoID = albumID;
					loveDialog.loveType = General.ComtAlbum;
					loveDialog.show(getSupportFragmentManager(), "");
					loveDialog.setOnDialogDismissListener(new LoveDialogFragment.OnDialogDismissListener()
					{
						@Override
						public void onDialogDismiss(boolean edited, int commentsCount)
						{
						}
					});
				}
			}catch (Exception ex)
			{

				ex.printStackTrace();
			}
		}
	};

	CustomDatePicker DPD;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker dialog, int year, int monthOfYear, int dayOfMonth) {

			Log.d("test", "year:" + year + ";monthOfYear:" + monthOfYear + ";dayOfMonth:" + dayOfMonth);
			// DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is set without
			// adjustment.
			CALENDAR.set(Calendar.YEAR, year);
			CALENDAR.set(Calendar.MONTH, monthOfYear);
			CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			try {
				UpdateAlbumDate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The picker is closed even when the album date update throws.
			closeDatePicker();

		}

	};

	public static final String TEMP_PROILE_PHOTO_FILE_NAME = "bbprofile_photo.jpg";
	public static final String TEMP_COVER_PHOTO_FILE_NAME = "bbcover_photo.jpg";
	/**
	 * Static, so one Calendar is shared by every instance of this activity and keeps the last
	 * picked date.
	 */
	private static final Calendar CALENDAR = Calendar.getInstance();
	/**
	 * Two-digit day, short month name in the default locale, and four-digit year.
	 */
	private static final DateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("dd MMM yyyy");
	private static final DateFormat DATE_FORMAT_DB = General.FULL_DATE_FORMAT_FROM_DB;

	File mFileTemp;
	File mFileTempProfilePhoto;
	File mFileTempCoverPhoto;
	private int mCurrentSelection = 1;
	private String[] coverImagesUri;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true. Only unmatched ids defer to the superclass result.
		boolean b = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_notification:
				NotificationSetting();
				break;
			case R.id.action_convert_to_album:
				ConvertAlbumDialog();
				break;
			case R.id.action_edit_album_name:
				showEditNameDialog();

				break;
			case R.id.action_edit_album_date:
				EditDate();
				break;
			case R.id.action_edit_caption:
				CaptionEdit();
				break;
			case R.id.action_add_photo:

				// Prevent a second upload while one is in progress
				if (General.isMyServiceRunning(getApplicationContext(), UploadPhotoService2.class)) {
					showAlert("Warning", "Uploading process is running!");
					break;
				}
				hasEdited=true;
				Intent newIntent = new Intent(getApplicationContext(), PhotoAddActivity.class);
				newIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
				try {
					// If bbData has not been loaded yet, it is rebuilt from the "data" extra. If
					// that extra is missing or not valid JSON, the catch skips starting
					// PhotoAddActivity, but hasEdited is already true.
					if(bbData == null)
					{
						bbData = new JSONObject(getIntent().getExtras()
								.getString("data"));
					}

					newIntent.putExtra("BBID", bbData.getString("AlbumBBID"));
					newIntent.putExtra("AlbumID", bbData.getString("AlbumID"));
					newIntent.putExtra("AlbumName", bbData.getString("AlbumName"));
					startActivity(newIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case R.id.action_delete_album:

				DeleteStorybook();

				break;
			default:
				b = super.onOptionsItemSelected(item);
				break;
		}
		return b;
	}

}
