/*
 * Drives the album detail screen. It fetches the album record from the server, keeps it in the
 * JSON object bbData, and redraws the screen from it through LoadInterfaceData, which starts
 * separate requests for comments, the short photo grid and the share-link state. User actions such
 * as love, comment, caption, rename, convert, date change, notification toggle and delete each
 * post one API call; most write the new value into bbData on success, set hasEdited and redraw the
 * affected part, and onBackPressed hands bbData back to the caller. Love and comment posts that
 * fail on the network are kept in the local database, and failed comments are shown as offline
 * rows until a broadcast marks them sent. App-review prompts are gated by local settings rows and
 * a server check.
 */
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

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.brirovan.firstsmile.common.ChromeCastConnector;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;
import org.json.JSONException;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.brirovan.firstsmile.widget.prelollipop.circular_reveal.animation.SupportAnimator;
import com.brirovan.firstsmile.widget.prelollipop.circular_reveal.animation.ViewAnimationUtils;
import android.app.Dialog;
import android.view.WindowManager;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomEditDialog;
import java.util.Date;
import tourguide.tourguide.Overlay;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.brirovan.firstsmile.common.DialogBabyTagList;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import java.util.ArrayList;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.fragment.CommentsDialogFragment;
import android.content.res.Resources;
import android.widget.ProgressBar;
import com.brirovan.firstsmile.common.Badge;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import com.brirovan.firstsmile.common.CustomAppReviewDialog;
import com.brirovan.firstsmile.database.General_Settings;
import java.text.ParseException;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Screen for one album: the rotating cover images, baby name and ages, caption, loves, comments,
 * the public share link card, a short photo grid and a cast button with its volume dialog. Cast
 * discovery runs from onStart to onStop, and the comment broadcast receiver is live from onResume
 * to onPause. While casting, the hardware volume keys control the cast volume.
 * <p>
 * The user can rename the album, convert it, change its date or delete it. Changes are written
 * back into bbData and returned to the caller through setResult.
 */
@SuppressWarnings({"ConstantConditions", "deprecation"})
public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener {

	// Screen height in pixels, read once in onCreate. The cover panel and cover images take 60% of
	// it, the initial scroll offset and the action-bar fade threshold use 20%, and the guide
	// arrow's top margin uses 45%.
	private int deviceHeight;
	private RelativeLayout mainWrapper;
	RelativeLayout panercover;

	// Front face of the share-link card. updateShareLinkDisplay switches these views between the
	// create-link prompt and the live link with its view count.
	LinearLayout ly_link_front;
	TextView txt_link_front;
	TextView txt_title_front;
	TextView txt_description_front;
	TextView txt_viewed_info_front;
	TextView txt_create_link_front;

	// Back face of the share-link card; updateShareLinkDisplay writes the same link and view text
	// here as on the front.
	TextView txt_link_back;
	TextView txt_title_back;
	TextView txt_description_back;
	TextView txt_viewed_info_back;

	// Share button. While no link exists, a tap asks the server to create one; afterwards it opens
	// a send chooser with the link. It is disabled and greyed while the link is switched off.
	TextView btn_sharePublikLink;
	RelativeLayout secSharePublicLink;
	// Inverted switch: checked means the link is off. LoadSharePublicLink sets it to the negation
	// of isShareLinkOn, and its listener treats unchecked as on.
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
	// Label for the comment total, filled by LoadCommentList from the server count or by
	// SendComment's offline path from the local count.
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
	// Two stacked cover views that animate cross-fades between. Whichever view is fading in is
	// raised above the other, and imgChgCover is raised again after each reorder.
	private SimpleDraweeView imgCover1;
	private SimpleDraweeView imgCover2;
	private SimpleDraweeView imgLike1;
	private SimpleDraweeView imgLike2;
	private SimpleDraweeView imgLike3;

	CardView cardView;
	private TextView lblBBName;
	private TextView lblBBAges;
	private TextView txtTotalLike;
	// Preview of the album's latest comments; holds every comment when there are at most four,
	// otherwise the newest three.
	private ExpandableHeightListView listComment;
	// Preview grid of up to nine cells, filled by LoadPhotos through PhotoGridAdapter.
	private ExpandableHeightGridView gvPhotos;
	private EditText txtComment;
	private TextView lblEmptyCommentList;
	private TextView lblTags;
	private TextView txtCommentCount;
	// Set by PhotoGridAdapter to the edit tile's icon view. The guide's second step points at it,
	// so it stays null until the grid has bound that tile.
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
	// Grid adapter rebuilt by every successful LoadPhotos reply; it is also the grid's item click
	// listener.
	PhotoGridAdapter pgAdapter;
	ActionBar ab;
	// Menu item with id 1 added in code. MyMediaRouterCallback makes it visible when a cast route
	// appears, and other code finds its icon through findItem(1) to tint it.
	MenuItem castButton;
	private static final int changeCoverRequestCode = 1001 ;
	// Last bottom edge of frameMain reported by its layout listener. The wrapper's layout listener
	// subtracts the wrapper's new bottom from it to pick a scroll position.
	int LatestBottom = 0;

	// Photo and video counts parsed from bbData in LoadInterfaceData. The grid compares
	// TotalItemCount with its cell limit to decide whether the last cell shows a "+N" overlay, and
	// the gallery launchers ask for the full album when the sum exceeds 9.
	int TotalPhotoCount = 0;
	int TotalVideoCount = 0;
	int TotalItemCount = 0;
	LinearLayout linearlayoutcommnet;

	// Becomes true in AlbumCaption when CanEditAlbumDesc is "1"; onCreateOptionsMenu uses it to
	// show the caption, rename, date, convert, add-photo and delete actions.
	Boolean canEditCaption = false;

	private String ERROR_TITLE;
	// Album key for every API call on this screen; LoadInterfaceData resets it from bbData's
	// AlbumID on each redraw.
	String albumID;
	// Album name with HTML entities decoded; used in share texts, the delete confirmation and the
	// rename dialog's prefill.
	String albumName;
	String bbID;
	// "0" or "1" from bbData's NotifOn; NotificationSetting sends the opposite value to the
	// server.
	String notifyOn;
	// Raw album-info node from the last info request. GetAlbumInfo and LoadSharePublicLink both
	// overwrite it, and updateShareLinkDisplay reads SharedLink and SharedLinkViewText from it.
	private JSONObject albumInfoData;
	// Album record the screen renders and edits. GetAlbumInfo and a cover-change result replace it
	// whole, the edit handlers patch single fields, and onBackPressed or DeleteAlbum return it to
	// the caller as a string.
	private JSONObject bbData;
	JSONObject dataNode;
	List<String> countryIDList;
	// Cover paths from bbData. LoadInterfaceData rewrites each non-empty one to a resized URL, and
	// the change-cover button passes all three to SelectCoverActivity.
	private String pCover1;
	private String pCover2;
	private String pCover3;
	private String photoDate;
	// Google Analytics tracker
	private Tracker tracker;
	// True from onResume until onStop. showAlert shows nothing while it is false, so replies that
	// arrive after the screen stopped do not open dialogs.
	private boolean isRunning;
	private int hasAccessed = 0;
	// Mirrors NotifOn: true when notifications are on, which makes the menu item offer to turn
	// them off.
	boolean flag = true;
	// Album type from bbData; compared with General's album-type constants to choose the menu set
	// and the analytics content label.
	String albumType = "";
	// The first TextWatcher compares the comment text with this value and greys the send icon when
	// they are equal.
	String current = "";
	String shareLink = "";
	// Share-link state. Created means the server has a link; on means it is enabled.
	// LoadSharePublicLink reads both from album info, and the share button and switch update them.
	private boolean isShareLinkCreated = false;
	private boolean isShareLinkOn = false;
	// Set when SelectCoverActivity returns a selection; together with hasEdited it decides whether
	// onBackPressed returns bbData.
	private boolean isCoverChanged = false;
	// Set by any successful edit request and by the add-photo action; makes onBackPressed return
	// bbData so the caller can refresh.
	private boolean hasEdited = false;
	// Put into the delete result so the caller can tell a deletion from an edit.
	private boolean isActiondelete = false;
	// Number of covers after the first, from 0 to 2. The cross-fade moves to the next index while
	// the current index is below it, wraps to 0 otherwise, and stops when it is 0.
	private int coverCount = 0;
	// True for editors of an album with at least one photo. It adds an edit tile at grid position
	// 0, which shifts every photo one place and cuts the photo preview from 9 cells to 8.
	private boolean showEditPhoto = false;
	// Stops the guide from being shown twice while this screen is open.
	private boolean isTutorialShown = false;
	// Remembers that a cast route was seen, so a menu rebuilt later keeps the cast button visible.
	private boolean showChromeCast = false;
	// Counts onResume calls. The first resume skips LoadPhotos because onCreate's album-info
	// request loads the grid itself.
	int firstTime = 0;
	// Step counter for the two-step guide: 0 on the first "Got it" tap, 1 afterwards.
	int clickCounter = 0;
	String sectionHeaderValue = "";
	int ActionBarHeight = 0;

	// Volume dialog built once in onCreate and shown by the volume keys while casting.
	private AlertDialog.Builder popDialogBuilder;
	private AlertDialog popDialog;
	// Single action-bar background whose alpha onScrollChanged1 sets from 0 to 255.
	Drawable mActionBarBackgroundDrawable;
	
	AppEventsLogger logger;
 
	// Adapter of the comment preview. Its public data array is also the list that the broadcast
	// receiver and SendComment's offline path update in place.
	CommentListAdapter comtAdapter;
	
	private BroadcastReceiver networkBroadcastReceiver;
	private String pNewAlbumName;
	// Menu saved by onCreateOptionsMenu so onResume can retint the cast icon; null until the menu
	// is first built.
	private Menu mOptionsMenu;
	
	private MediaRouter mMediaRouter;
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouter.Callback mMediaRouterCallback;
	// Guide controller created by ShowGuide; its overlay moves from the change-cover button to the
	// edit tile, and cleanUp removes it.
	private TourGuide mTutorialHandler;

	// Toggles the current user's love on the album. The screen changes in the request's onStart:
	// LoveCount moves by one, Loved flips, and the three LastLoveMemPhotoPath slots shift before
	// LoveImageShow redraws. A network failure stores the new bit in the local database and leaves
	// the screen as changed.
	View.OnClickListener loveOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Set before the request is even sent, so leaving the screen returns bbData whatever
			// the outcome.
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
				// The new bit is the inverse of the stored one: "0" becomes "1" (love) and any
				// other value becomes "0" (unlove).
				if (loveBit.equals("0"))
					loveBit = "1";
				else
					loveBit = "0";

				// Remember 2 love bit for further process
				final String loveBit2 = loveBit;

				// Analytics hit and app event for a private like; both are sent before the server
				// call, whatever its outcome.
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
					// Runs when the request starts, before any reply, so the count and avatars
					// change at once.
					@Override
					public void onStart() {
						super.onStart();
						try {
							// Example: LoveCount "4" with a new bit of "1" becomes "5"; with "0"
							// it becomes "3".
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
							// On love, slot 1 gets the user's own photo and older entries move
							// down one slot. A new count of 1 clears the other two slots, 2 clears
							// only slot 3, and 3 or more moves slot 2 into slot 3, dropping the
							// oldest of three.
							if (loveBit2.equals("1")) {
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
									// On unlove the slots close up from the top, dropping whatever
									// was in slot 1: a count of 0 clears all three, 1 keeps only
									// the old slot 2, and higher counts shift slots 2 and 3 up and
									// empty slot 3.
									case 0:
										bbData.put("LastLoveMemPhotoPath1", "");
										bbData.put("LastLoveMemPhotoPath2", "");
										bbData.put("LastLoveMemPhotoPath3", "");
										break;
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

							// Redraws the heart, count label and avatars from the values just
							// written into bbData.
							LoveImageShow();

						}
						catch (Exception ex) {
						}
					}

					@Override
					public void onFailure(Throwable arg0, String str) {
						// Stores the new bit in the local offline love table with the current time
						// in DATE_FORMAT_DB, so it can be sent later; the change already on screen
						// stays.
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
									// A non-error result is split on "|". Its third part goes into
									// LastLoveMemPhotoPath3, and if the fourth part is missing or
									// not an integer the catch shows the generic error alert.
									String[] lovePhotoSplit = result.split("\\|");
									// Validates the love count part of the response
									Integer.parseInt(lovePhotoSplit[3]);

									// Only bbData changes here; the avatars show it on the next
									// LoveImageShow.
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
				// Runs in finally, so it also follows a failure to start the request: when the new
				// bit is "1", the review check for album likes runs.
				if (loveBit != null && loveBit.equals("1")) // True and Value is Loved
				checkAndShowAppReview(General.AppReviewAlbumLike);
			}
		}
	};

	// Opens LoveDialogFragment for this album; LoveImageShow attaches it to the avatars, the "+N"
	// badge and the count label. Its dismiss callback is empty, so closing the dialog does not
	// refresh the love row.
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

	// Receives the date chosen in the picker from EditDate. It writes year, month and day into the
	// shared CALENDAR, posts the update and closes the picker; the time-of-day fields keep their
	// earlier values.
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker dialog, int year, int monthOfYear, int dayOfMonth) {

			Log.d("test", "year:" + year + ";monthOfYear:" + monthOfYear + ";dayOfMonth:" + dayOfMonth);
			// monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without
			// adjustment.
			CALENDAR.set(Calendar.YEAR, year);
			CALENDAR.set(Calendar.MONTH, monthOfYear);
			CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			try {
				// UpdateAlbumDate reads CALENDAR, so the three set calls above must come first.
				UpdateAlbumDate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			closeDatePicker();

		}

	};

	public static final String TEMP_PROILE_PHOTO_FILE_NAME = "bbprofile_photo.jpg";
	public static final String TEMP_COVER_PHOTO_FILE_NAME = "bbcover_photo.jpg";
	// Static, so one Calendar is shared by every instance of this screen. EditDate takes its
	// defaults from it and the date listener writes the picked day into it.
	private static final Calendar CALENDAR = Calendar.getInstance();
	private static final DateFormat DATE_FORMAT_DISPLAY = new SimpleDateFormat("dd MMM yyyy");
	// Format for timestamps written to the local database and for the review-prompt time that
	// getDisplayAppReview and checkAndShowAppReview parse.
	private static final DateFormat DATE_FORMAT_DB = General.FULL_DATE_FORMAT_FROM_DB;

	File mFileTemp;
	File mFileTempProfilePhoto;
	File mFileTempCoverPhoto;
	private int mCurrentSelection = 1;
	// Up to three resized cover URLs at indexes 0 to 2; animate loads coverImagesUri[imageIndex]
	// into the view that fades in. LoadInterfaceData creates a new array when PhotoCover1 is
	// non-empty.
	private String[] coverImagesUri;

	// Routes action-bar and overflow choices to the album actions. It returns true for every id
	// handled here and passes the rest to the superclass.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
			// The Up arrow goes through onBackPressed, so edits are returned to the caller and the
			// review prompt can appear.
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
				// Set before the add screen opens, so leaving later returns bbData even if nothing
				// was uploaded.
				hasEdited=true;
				Intent newIntent = new Intent(getApplicationContext(), PhotoAddActivity.class);
				newIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
				try {
					// bbData is still null if the album-info request has not answered. The "data"
					// extra is parsed as a fallback; when that extra is absent the exception is
					// caught and nothing opens.
					if(bbData == null)
					{
						bbData = new JSONObject(getIntent().getExtras()
								.getString("data"));
					}

					// PhotoAddActivity gets the baby id, album id and name it adds the photos to.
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


	// Route callback for the cast selector built in onStart. An added or changed route makes the
	// cast button visible and records that in showChromeCast; nothing in this class hides the
	// button again.
	private class MyMediaRouterCallback extends MediaRouter.Callback {

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			showChromeCast = true;
			castButton.setVisible(true);
		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			showChromeCast = true;
			castButton.setVisible(true);
		}

	}

	// Runs on every invalidateOptionsMenu call (from onCreate, onResume, LoadInterfaceData and the
	// notification toggle). It adds the cast item in code, shows album actions by albumType and
	// canEditCaption, and finally labels the notification item from flag.
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_mybabydetails_actionmenu,
				menu);

		// Group 1, id 1 and order 1; the findItem(1) calls elsewhere depend on this id.
		castButton = menu.add(1, 1, 1, "Cast");
		castButton.setIcon(R.drawable.chromecast);
		castButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Kept hidden until a cast route has been seen; showChromeCast carries that state across
		// menu rebuilds.
		if (!showChromeCast) {
			castButton.setVisible(false);
			showChromeCast = false;
		}

		// While a session runs the icon gets a fixed tint. mutate gives this icon its own drawable
		// state, so the tint stays off other users of the same resource.
		if (ChromeCastConnector.getInstance().chromeCastRunning) {
			// Tint the cast icon while a cast session is running
			final Drawable drawable = menu.findItem(1).getIcon();
			if (drawable != null) {
				drawable.mutate();
				drawable.setColorFilter(Color.parseColor("#87CEFA"),
						PorterDuff.Mode.SRC_ATOP);
			}
		}

		// With no session running, a tap opens PhotoGalleryFullActivity in cast mode on the first
		// grid item. With a session, it shows a new volume dialog with a stop-casting button.
		// Exceptions, for example when the grid has no adapter yet, are swallowed.
		castButton
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (!ChromeCastConnector.getInstance().chromeCastRunning) {
							try {

								// getItem(0) is data index 0, which is the first photo even when
								// the edit tile is shown, because PhotoGridAdapter.getItem does
								// not shift positions.
								JSONObject node = (JSONObject) gvPhotos.getAdapter().getItem(
										0);

								Intent newIntent = new Intent(
										MyBabyDetailsActivity.this
												.getApplicationContext(),
										PhotoGalleryFullActivity.class);

								newIntent.putExtra("ChromeCast", "true");
								newIntent.putExtra("loadAll", "true");
								newIntent.putExtra("PhotoID", node.getString("PhotoID"));

								if (TotalPhotoCount + TotalVideoCount > 9) {
									newIntent.putExtra("loadAll", "true");
									newIntent.putExtra("PhotoID",
											node.getString("PhotoID"));
								}
								newIntent.putExtra("nowSelect", 0);
								newIntent.putExtra("BBName",
										bbData.getString("BBName"));
								newIntent.putExtra(
										"BBPhotoPath",
										General.imageTransformation(bbData
												.getString("BBPhotoPath")));
								newIntent.putExtra("AlbumName",
										bbData.getString("AlbumName"));

								// The gallery receives a one-item list holding only this first
								// photo, built by PhotoGalleryItemCreator and stored as a
								// serializable extra.
								Bundle bundleObject = new Bundle();

								PhotoGalleryItemCreator creator = new PhotoGalleryItemCreator();

								creator.addItem(node.getString("PhotoID"),
										node.getString("PhotoPath"),
										node.getString("PhotoDesc"),
										node.getString("PhotoDate"),
										node.getString("PhotoLoveCount"),
										node.getString("PhotoCommentCount"),
										node.getString("CanEdit"),
										node.getString("CanDelete"),
										node.getString("CanPublic"),
										node.getString("CanShareToApps"),
										node.getString("CanSetPrivate"),
										node.getString("PhotoPrivate"),
										node.getString("BBNamesStr"),
										node.getString("Loved"),
										node.getString("PhotoType"),
										node.getString("VideoLink"),
										bbData.getString("AlbumName"),
										node.getString("CanDownload"),
										node.getString("CanUpdateDate"),
										node.getString("CanRemoveTag"),
										node.getString("CanEditTag"),
										node.getString("UploadedByStr"));

								bundleObject.putSerializable("data",
										creator.getItemList());

								newIntent.putExtras(bundleObject);
								startActivity(newIntent);
							} catch (Exception e) {
							}

						} else {
							try {

								// Each tap builds a separate dialog with its own seek bar instead
								// of reusing popDialog from onCreate.
								final AlertDialog.Builder popDialog = new AlertDialog.Builder(
										MyBabyDetailsActivity.this);

								LayoutInflater inflater = (LayoutInflater) getApplicationContext()
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE);
								View Viewlayout = inflater.inflate(
										R.layout.chrome_cast_dialog,
										(ViewGroup) findViewById(R.id.layout_dialog));

								final TextView view = (TextView) Viewlayout
										.findViewById(R.id.lblVolume);

								popDialog
										.setTitle(getResources().getString(
												R.string.volume_slider));

								popDialog.setView(Viewlayout);

								final SeekBar seek = (SeekBar) Viewlayout
										.findViewById(R.id.seekVolume);

								// castVolume times 100, rounded up, sets the slider: a volume of
								// 0.5 puts it at 50.
								int temp = (int) Math.ceil(ChromeCastConnector
										.getInstance().castVolume * 100);
								seek.setProgress(temp);

								seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {

									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {

									}

									// Every progress change, whether from the user or from code,
									// is sent to the cast volume.
									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
										ChromeCastConnector
												.getInstance()
												.sliderVolChromeCast(progress);

									}
								});
								// Stopping the cast tears down the connection and resets the menu
								// icon's tint to white before closing the dialog.
								popDialog.setPositiveButton(
										getResources().getString(
												R.string.stop_casting),
										new DialogInterface.OnClickListener() {

											@SuppressWarnings("deprecation")
											public void onClick(DialogInterface dialog,
													int which) {
												ChromeCastConnector
														.getInstance()
														.tearDownConnection();

												// Reset the cast icon tint
												final Drawable drawable = menu
														.findItem(1).getIcon();
												if (drawable != null) {
													drawable.mutate();
													drawable.setColorFilter(Color.WHITE,
															PorterDuff.Mode.SRC_ATOP);
												}

												dialog.dismiss();
											}

										});

								popDialog.create();
								popDialog.show();
							} catch (Exception e) {
							}

						}
						// Returning false means the click is not marked handled here, so the menu
						// also passes it on to onOptionsItemSelected, which sends id 1 to the
						// superclass.
						return false;
					}
				});

		// Show or hide the album actions depending on album type and edit rights
		if (albumType.equals(General.AlbumTypeStorybook)) {

			// Storybooks with edit rights show caption, rename, date, add-photo and a red "delete
			// storybook" label; conversion stays hidden.
			if (canEditCaption) {
				menu.findItem(R.id.action_edit_caption).setVisible(true);
				menu.findItem(R.id.action_convert_to_album).setVisible(false);
				menu.findItem(R.id.action_edit_album_name).setVisible(true);
				menu.findItem(R.id.action_edit_album_date).setVisible(true);
				MenuItem item7 = menu.findItem(R.id.action_delete_album);
				// The condensed title keeps the plain text while the visible title becomes a red
				// span.
				CharSequence rawTitle = item7.getTitle();
				item7.setTitleCondensed(rawTitle);
				SpannableString s = new SpannableString(getResources().getString(
						R.string.Menu_Item_DeleteStoryBook));
				s.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.red)), 0, s.length(), 0);
				item7.setTitle(s);

				menu.findItem(R.id.action_add_photo).setVisible(true);

			} else {
				menu.findItem(R.id.action_edit_caption).setVisible(false);
				menu.findItem(R.id.action_edit_album_name).setVisible(false);
				menu.findItem(R.id.action_convert_to_album).setVisible(false);
				menu.findItem(R.id.action_edit_album_date).setVisible(false);
				menu.findItem(R.id.action_delete_album).setVisible(false);
				menu.findItem(R.id.action_add_photo).setVisible(false);

			}
		} else if (albumType.equals(General.AlbumTypeNormal)) {

			// Editable normal albums show caption editing and conversion, hide rename, date and
			// add-photo, and label delete with the album name in quotes. If albumType matches
			// neither type, the visibility set in the menu resource stays as it is.
			if (canEditCaption) {
				menu.findItem(R.id.action_edit_caption).setVisible(true);
				menu.findItem(R.id.action_convert_to_album).setVisible(true);
				menu.findItem(R.id.action_edit_album_name).setVisible(false);
				menu.findItem(R.id.action_edit_album_date).setVisible(false);

				MenuItem item7 = menu.findItem(R.id.action_delete_album);
				CharSequence rawTitle = item7.getTitle();
				item7.setTitleCondensed(rawTitle);
				SpannableString s = new SpannableString(getResources().getString(
						R.string.Delete) + " \"" + albumName + "\"");
				s.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.red)), 0, s.length(), 0);

				item7.setTitle(s);

				menu.findItem(R.id.action_add_photo).setVisible(false);
			} else {
				menu.findItem(R.id.action_edit_caption).setVisible(false);
				menu.findItem(R.id.action_edit_album_name).setVisible(false);
				menu.findItem(R.id.action_convert_to_album).setVisible(false);
				menu.findItem(R.id.action_edit_album_date).setVisible(false);
				menu.findItem(R.id.action_delete_album).setVisible(false);
				menu.findItem(R.id.action_add_photo).setVisible(false);
			}
		}

		// flag true means notifications are on, so the item offers to turn them off.
		if (flag) {
			menu.findItem(R.id.action_notification).setTitle(
					getResources().getString(R.string.Notification_Off));

		} else {
			menu.findItem(R.id.action_notification).setTitle(
					getResources().getString(R.string.Notification_On));
		}

		mOptionsMenu = menu;

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		isRunning = true;

		tracker.setScreenName("Photo Album View");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		

		// The album-info reply from onCreate already loads the grid, so only later resumes, for
		// example after adding photos, reload it.
		if (firstTime > 0) {
			LoadPhotos();
		}
		firstTime++;

		invalidateOptionsMenu(); // Hide or show some options

		// A new receiver is built and registered on every resume and removed in onPause, so one is
		// live at a time. For a broadcast holding CMT_ID, any listed album comment still marked
		// offline whose dbCMT_ID and AlbumID match is switched online and given the server date.
		networkBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle b = intent.getExtras();
					if (b.containsKey("CMT_ID")) {

						String CMT_ID = b.getString("CMT_ID");
						String CMT_Type = b.getString("CMT_Type");
						String CMT_TypeID = b.getString("CMT_TypeID");
						String CMT_Date = b.getString("CMT_Date");

						if (comtAdapter != null
								&& CMT_Type.equals(General.ComtAlbum)) {
							// getItem returns the object held in the adapter's array, so the edits
							// change the row in place; putting it back and notifying redraws its
							// time label.
							for (int i = 0; i < comtAdapter.data.length(); i++) {

								JSONObject o = (JSONObject) comtAdapter
										.getItem(i);

								if (o.has("isOfflineMode")
										&& o.getString("dbCMT_ID").equals(
												CMT_ID)
										&& o.getString("AlbumID").equals(
												CMT_TypeID)
										&& o.getString("isOfflineMode")
												.equals("1")) {
									o.put("isOfflineMode", "0");
									o.put("TxnDate", CMT_Date);
									comtAdapter.data.put(i, o);
									comtAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Register for the broadcast
		getApplicationContext().registerReceiver(
				networkBroadcastReceiver,
				new IntentFilter("mNetworkBroadcast"));
		// Retints the cast icon on return: tinted while a session runs, cleared otherwise, since
		// another screen may have started or ended the session.
		if (mOptionsMenu != null && ChromeCastConnector.getInstance().chromeCastRunning) {
			final Drawable drawable = mOptionsMenu.findItem(1).getIcon();
			if (drawable != null) {
				drawable.mutate();
				drawable.setColorFilter(Color.parseColor("#87CEFA"),
						PorterDuff.Mode.SRC_ATOP);
			}
		} else if (mOptionsMenu != null) {
			final Drawable drawable = mOptionsMenu.findItem(1).getIcon();
			if (drawable != null) {
				drawable.mutate();
				drawable.clearColorFilter();
			}

		}

	}

	@Override
	protected void onStop() {
		if (mMediaRouter != null) {
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}
		// Cleared here rather than in onPause, so alerts can still appear while the screen is
		// paused but visible.
		isRunning = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Removes the receiver registered in onResume from the same application context.
		getApplicationContext().unregisterReceiver(networkBroadcastReceiver);
		super.onPause();
	}

	// Reads SelectCoverActivity's reply. selectedCount is the number of covers chosen, 1 to 3.
	// bbData is replaced by albumData, coverImagesUri slots take any non-empty pCoverN extras, and
	// coverCount becomes selectedCount minus 1; a single cover stops the slideshow and shows
	// pCover1 alone.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == changeCoverRequestCode && data != null) {
			if (data.hasExtra("selectedCount")) {
				isCoverChanged = true;
				try {
					bbData = new JSONObject(data.getStringExtra("albumData"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (data.getIntExtra("selectedCount", 0) == 3) {
					stopAnimate();
					// An empty extra leaves the earlier URL in that slot.
					if (data.getStringExtra("pCover1").length() > 0) {
						coverImagesUri[0] = data.getStringExtra("pCover1");
					}
					if (data.getStringExtra("pCover2").length() > 0) {
						coverImagesUri[1] = data.getStringExtra("pCover2");
					}
					if (data.getStringExtra("pCover3").length() > 0) {
						coverImagesUri[2] = data.getStringExtra("pCover3");
					}

					// A new cross-fade chain starts here only when coverCount was 0, that is when
					// no slideshow was running before.
					if (coverCount == 0) {
						animate(imgCover1, imgCover2, 0, true);
					}

					// coverCount counts covers after the first, so three chosen covers give 2.
					coverCount = 2;
				} else if (data.getIntExtra("selectedCount", 0) == 2) {
					stopAnimate();
					if (data.getStringExtra("pCover1").length() > 0) {
						coverImagesUri[0] = data.getStringExtra("pCover1");
					}
					if (data.getStringExtra("pCover2").length() > 0) {
						coverImagesUri[1] = data.getStringExtra("pCover2");
					}
					if (coverCount == 0) {
						animate(imgCover1, imgCover2, 0, true);
					}
					coverCount = 1;
				} else if (data.getIntExtra("selectedCount", 0) == 1) {
					// The raw pCover1 extra is used as given, without the resizing
					// LoadInterfaceData applies.
					pCover1 = data.getStringExtra("pCover1");

					if (coverCount > 0) {
						stopAnimate();

					}
					setNoAnimation();
					coverCount = 0;
				}

			}
		}
	}

	// Builds a new selector and callback on every start, requesting active discovery for the cast
	// app id in app_id_cast. mMediaRouter was created in onCreate, which runs before this.
	@Override
	protected void onStart() {
		super.onStart();

		mMediaRouterCallback = new MyMediaRouterCallback();
		mMediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(
						CastMediaControlIntent.categoryForCast(getResources()
								.getString(R.string.app_id_cast))).build();

		mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
				MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

	}

    // Sets up the overlay action bar, binds views, wires the comment box, share-link controls,
    // cover picker and volume dialog, then requests the album record. The album id comes from an
    // "AlbumID" extra or, failing that, from the JSON in the "data" extra, which also fills bbData
    // until the server answers.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; it lets the content draw under the action bar,
        // whose background alpha then follows the scroll.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_mybaby_details);
        deviceHeight = getResources().getDisplayMetrics().heightPixels;
        ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        mMediaRouter = MediaRouter.getInstance(this);
        // The same drawable is used for the whole life of the screen; onScrollChanged1 only
        // changes its alpha.
        mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.GreenMedium));
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
        logger = AppEventsLogger.newLogger(this);
        // Both lookups return a detached TextView when the platform view cannot be found, so these
        // colour calls cannot fail on a null view.
        getActionBarSubTitleView().setTextColor(getResources().getColor(R.color.White));
        getActionBarTitleView().setTextColor(getResources().getColor(R.color.White));
        gvPhotos = (ExpandableHeightGridView) findViewById(R.id.gvPhotos);
        listComment = (ExpandableHeightListView) findViewById(R.id.listComment);
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        panercover = (RelativeLayout) findViewById(R.id.panercover);
        // The cover panel is 60% of the screen height; on a 2000-pixel screen that is 1200 pixels.
        panercover.getLayoutParams().height = (int) (deviceHeight * 0.6);
        mainWrapper = (RelativeLayout) findViewById(R.id.mainWrapper);
        linearlayoutcommnet = (LinearLayout) findViewById(R.id.linearlayoutcommnet);
        frameMain = (FrameLayout) findViewById(R.id.frameMain);
        listComment.setExpanded(true);
        gvPhotos.setExpanded(true);
        lblBBName = (TextView) findViewById(R.id.lblBBName);
        lblBBAges = (TextView) findViewById(R.id.lblBBAges);
        lblTags = (TextView) findViewById(R.id.lblTags);
        txtLoveCount = (TextView) findViewById(R.id.txtLoveCount);
        txtCommentCount = (TextView) findViewById(R.id.txtCommentCount);
        imgBB = (SimpleDraweeView) findViewById(R.id.imgBB);
        txtImgCaption = (TextView) findViewById(R.id.txtImgCaption);
        //Button
        imgBtnComment = (ImageButton) findViewById(R.id.imgBtnComment);
        imgBtnLove = (ImageButton) findViewById(R.id.imgBtnLove);
        imgBtnOthers = (ImageButton) findViewById(R.id.imgBtnOthers);
        imgCover1 = (SimpleDraweeView) findViewById(R.id.imgCover1);
        imgCover2 = (SimpleDraweeView) findViewById(R.id.imgCover2);
        imgChgCover = (ImageView) findViewById(R.id.imgChgCover);
        imgBtnLove = (ImageButton) findViewById(R.id.imgBtnLove);
        imgBtnLove.setOnClickListener(loveOnClick);
        imgBtnSend = (ImageButton) findViewById(R.id.imgBtnSend);
        txtComment = (EditText) findViewById(R.id.txtComment);
        btnCaption = (Button) findViewById(R.id.btnCaption);
        albumInfoData = new JSONObject();
        rllove = (RelativeLayout) findViewById(R.id.rllove);

        // Two watchers are added to the comment box and run in the order they were added. Because
        // the second runs last, the send icon ends up untinted when the box is empty and green
        // otherwise.
        txtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                imgBtnSend.setColorFilter(getResources()
                        .getColor(R.color.GreenMedium));

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(current)) {
                    imgBtnSend.setColorFilter(getResources()
                            .getColor(R.color.GreenMedium));
                } else {
                    imgBtnSend.setColorFilter(getResources()
                            .getColor(R.color.GreyLight));

                }
            }
        });
        lblEmptyCommentList = (TextView) findViewById(R.id.lblEmptyCommentList);
        lblEmptyCommentList.setText(getResources().getString(R.string.Text_lblEmptyCommentList));
        lblEmptyCommentList.setVisibility(View.GONE);
        btnAllComments = (Button) findViewById(R.id.btnAllComments);
        llAllCommt = (LinearLayout) findViewById(R.id.llAllCommt);
        txtCommtCount = (TextView) findViewById(R.id.txtCommtCount);
        txtTotalLike = (TextView) findViewById(R.id.txtTotalLike);
        rlTotalLike = (RelativeLayout) findViewById(R.id.rlTotalLike);
        imgLike1 = (SimpleDraweeView) findViewById(R.id.imgLike1);
        imgLike2 = (SimpleDraweeView) findViewById(R.id.imgLike2);
        imgLike3 = (SimpleDraweeView) findViewById(R.id.imgLike3);
        secSharePublicLink = (RelativeLayout) findViewById(R.id.secSharePublicLink);

        switch_shareLink = (MySwitch) findViewById(R.id.switch_shareLink);
        btn_sharePublikLink = (TextView) findViewById(R.id.btn_sharePublikLink);
        cardView = (CardView) findViewById(R.id.cardView);
        ly_link_front = (LinearLayout) findViewById(R.id.ly_link_front);
        txt_link_front = (TextView) findViewById(R.id.txt_link_front);
        txt_title_front = (TextView) findViewById(R.id.txt_title_front);
        txt_description_front = (TextView) findViewById(R.id.txt_description_front);
        txt_link_back = (TextView) findViewById(R.id.txt_link_back);
        txt_title_back = (TextView) findViewById(R.id.txt_title_back);
        txt_description_back = (TextView) findViewById(R.id.txt_description_back);
        txt_create_link_front = (TextView) findViewById(R.id.txt_create_link_front);
        txt_viewed_info_front = (TextView) findViewById(R.id.txt_viewed_info_front);
        txt_viewed_info_back = (TextView) findViewById(R.id.txt_viewed_info_back);


        // Keeps LatestBottom up to date for the wrapper's layout listener below.
        frameMain.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LatestBottom = bottom;
            }
        });

        // When the wrapper's bottom moves up, the scroll view is moved to frameMain's last bottom
        // minus the new wrapper bottom, less the share-link section's height when it is shown.
        // Example: 2400 - 1500 - 300 gives a scroll position of 600.
        mainWrapper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    //Check if button is visible, if so, then need to take care of it.
                    int relPhotoHeights = 0;
                    if (secSharePublicLink.getVisibility() != View.GONE) {
                        relPhotoHeights = secSharePublicLink.getHeight();
                    }
                    int LastBottom = LatestBottom - bottom;
                    LastBottom = LastBottom - relPhotoHeights;
                    scrollView1.setScrollY(LastBottom);
                }
            }
        });
        txtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imgBtnSend.setColorFilter(getResources()
                        .getColor(R.color.GreenMedium));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    imgBtnSend.setColorFilter(null);
                } else {
                    imgBtnSend.setColorFilter(getResources()
                            .getColor(R.color.GreenMedium));
                }
            }
        });
        // An empty box sends nothing; the text is cleared only after a successful or
        // offline-stored post.
        imgBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String strComm = txtComment.getText().toString();
                    if (!strComm.isEmpty()) {
                        SendComment(strComm);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        btnAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDialog();
            }
        });
        linearlayoutImgCaption = (LinearLayout) findViewById(R.id.linearlayoutImgCaption);
        // With an AlbumID extra the record comes only from the server; otherwise the "data" extra
        // is parsed into bbData first and its AlbumID is requested.
        if (getIntent().hasExtra("AlbumID")) {
            GetAlbumInfo(getIntent().getExtras().getString("AlbumID"));
        } else {
            try {
                bbData = new JSONObject(getIntent().getExtras().getString("data"));
                GetAlbumInfo(bbData.getString("AlbumID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Runs once after the first layout to set the initial action-bar alpha and cover
            // offset, then removes itself.
            scrollView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    onScrollChanged1();
                    ViewTreeObserver obs = scrollView1.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                }
            });
            scrollView1.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    onScrollChanged1();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //Scroll down by 20% of the screen height.
        scrollView1.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when the content height is known and the scroll
                // can take effect.
                scrollView1.scrollTo(scrollView1.getScrollX(), (int) (deviceHeight * 0.2));
            }
        });
        //Copy Text to CLip Board
        txt_link_front.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press copies the link text shown on the card's front.
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("link", txt_link_front.getText());
                cm.setPrimaryClip(clipData);
                Toast.makeText(MyBabyDetailsActivity.this, "Copied link to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        //Handle button Share Link
        btn_sharePublikLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // BBName with HTML entities decoded; used in the subject and body of the share
                    // text.
                    final String bbName = Html.fromHtml(bbData.getString("BBName")).toString();
                    // The first tap asks the server to create the link, then shows it and opens
                    // the send chooser; later taps send the known link directly.
                    if (!isShareLinkCreated) {
                        //Create Share Link.
                        try {
                            APICaller.App_PhotoAlbum_SharedLinkGet(getApplicationContext(), albumID, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable arg0, String error) {
                                    Progress_Hide();
                                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), error);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                                        if (json_Response.length() > 0) {
                                            JSONObject node = json_Response.getJSONObject(0);
                                            shareLink = node.getString("AlbumSharedLink");
                                            // Both flags become true because a newly created link
                                            // starts enabled.
                                            isShareLinkCreated = true;
                                            isShareLinkOn = true;
                                            //Show share link
                                            updateShareLinkDisplay(isShareLinkCreated, isShareLinkOn);
                                            Intent intent2 = new Intent();
                                            intent2.setAction(Intent.ACTION_SEND);
                                            intent2.setType("text/plain");
                                            intent2.putExtra(Intent.EXTRA_SUBJECT, bbName + ": " + albumName);
                                            intent2.putExtra(Intent.EXTRA_TEXT, "Check out My Baby Photos on First Smile: " + bbName + "\n" + shareLink);
                                            startActivity(Intent.createChooser(intent2, getResources().getString(R.string.SendTo)));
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
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_SEND);
                        intent2.setType("text/plain");
                        intent2.putExtra(Intent.EXTRA_SUBJECT, bbName + ": " + albumName);
                        intent2.putExtra(Intent.EXTRA_TEXT, "Check out My Baby Photos on First Smile: " + bbName + "\n" + shareLink);
                        startActivity(Intent.createChooser(intent2, getResources().getString(R.string.SendTo)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //Handle Switch Share Link
        switch_shareLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch is inverted: unchecked means on and sends "1", checked means off and
                // sends "0". State and card are updated before the server answers.
                if (!isChecked) {
                    isShareLinkOn = true;
                    updateShareLinkDisplay(isShareLinkCreated, isShareLinkOn);
                    updateShareLinkOnOff("1");
                } else {
                    isShareLinkOn = false;
                    updateShareLinkDisplay(isShareLinkCreated, isShareLinkOn);
                    updateShareLinkOnOff("0");
                }

                // The reveal is centred on the switch, measured in the card's coordinates.
                int cx = getPositionToParentLayout(cardView, switch_shareLink, 0);
                int cy = getPositionToParentLayout(cardView, switch_shareLink, 1);
                // Revealing grows the circle from 0 to the card's diagonal so it covers every
                // corner; a 300 by 400 card gives 500. Hiding shrinks it from the card's width to
                // 0 and makes the card invisible when the animation ends.
                float finalRadius = (float) Math.hypot(cardView.getWidth(), cardView.getHeight());
                float initialRadius = cardView.getWidth();
                SupportAnimator animator;
                if (isShareLinkOn) {
                    animator = ViewAnimationUtils.createCircularReveal(cardView, cx, cy, 0.0f, finalRadius);
                    cardView.setVisibility(View.VISIBLE);
                } else {
                    animator = ViewAnimationUtils.createCircularReveal(cardView, cx, cy, initialRadius, 0.0f);
                    animator.addListener(new SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            cardView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel() {

                        }

                        @Override
                        public void onAnimationRepeat() {

                        }
                    });
                }
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(1000);
                animator.start();
            }

            // Returns the target's centre relative to parentLayout: side 0 gives x, side 1 gives
            // y, any other value gives 0. Example: parent left 16, target left 216 and width 80
            // give 200 + 40 = 240.
            private int getPositionToParentLayout(ViewGroup parentLayout, View targetView, int side) {
                int frameL = parentLayout.getLeft();
                int frameT = parentLayout.getTop();
                int targetViewL = targetView.getLeft();
                int targetViewT = targetView.getTop();
                int targetViewInFrameL = Math.abs(targetViewL - frameL);
                int targetViewInFrameT = Math.abs(targetViewT - frameT);
                int centerX = targetViewInFrameL + targetView.getWidth() / 2;
                int centerY = targetViewInFrameT + targetView.getHeight() / 2;
                switch (side) {
                    case 0:
                        return centerX;
                    case 1:
                        return centerY;
                }
                return 0;
            }
        });

        invalidateOptionsMenu();
        //Dialog
        popDialogBuilder = new AlertDialog.Builder(this);
        // Builds the volume dialog once; initVolumeSlider shows it and updateVolumeSlider moves
        // its seek bar.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View Viewlayout = inflater.inflate(R.layout.chrome_cast_dialog,
                (ViewGroup) findViewById(R.id.layout_dialog));

        popDialogBuilder.setTitle(getResources().getString(R.string.volume_slider));
        popDialogBuilder.setView(Viewlayout);

        seek = (SeekBar) Viewlayout.findViewById(R.id.seekVolume);

        ChromeCastConnector.getInstance();
        // castVolume times 100, rounded up, sets the slider; a volume of 0.5 gives 50.
        int temp = (int) Math.ceil(ChromeCastConnector.castVolume * 100);
        seek.setProgress(temp);

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                ChromeCastConnector.getInstance();
                ChromeCastConnector.sliderVolChromeCast(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // set the "END CAST " Button
        popDialogBuilder.setPositiveButton(
                getResources().getString(R.string.stop_casting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ChromeCastConnector.getInstance();
                        ChromeCastConnector.tearDownConnection();
                        dialog.dismiss();
                    }

                });
        popDialog = popDialogBuilder.create();
        popDialog.setCanceledOnTouchOutside(true);
        // While this dialog has focus, keys come here instead of to the activity. Volume key-down
        // changes the cast volume and moves the slider by 10, key-up for those keys is consumed,
        // and other keys go to the activity's dispatchKeyEvent.
        popDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                int action = event.getAction();
                boolean bResult = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (action == KeyEvent.ACTION_DOWN) {
                            ChromeCastConnector.getInstance();
                            ChromeCastConnector.turnUpVolChromeCast();
                            if (!popDialog.isShowing()) {
                                initVolumeSlider();
                            } else {
                                updateVolumeSlider(1);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (action == KeyEvent.ACTION_DOWN) {
                            ChromeCastConnector.getInstance();
                            ChromeCastConnector.turnDownVolChromeCast();
                            if (!popDialog.isShowing()) {
                                initVolumeSlider();
                            } else {
                                updateVolumeSlider(-1);
                            }
                        }
                        break;
                    default:
                        bResult = dispatchKeyEvent(event);
                }
                return bResult;
            }
        });
        // Refreshes the stored review flag that onBackPressed reads later.
        getDisplayAppReview();
        imgChgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current cover paths go to the picker; its reply comes back through
                // onActivityResult.
                Intent newIntent = new Intent(getApplicationContext(), SelectCoverActivity.class);
                newIntent.putExtra("AlbumID", albumID);
                newIntent.putExtra("PhotoCover1", pCover1);
                newIntent.putExtra("PhotoCover2", pCover2);
                newIntent.putExtra("PhotoCover3", pCover3);
                // changeCoverRequestCode marks the result from SelectCoverActivity, so that its result
                // can be told apart in onActivityResult.
                startActivityForResult(newIntent, changeCoverRequestCode);
            }
        });
        // Raised above the cover views, which the cross-fade reorders.
        imgChgCover.bringToFront();

    }

    // Two-step guide. First the change-cover button is highlighted under a click overlay, with a
    // full-screen transparent dialog showing an arrow and text. The first "Got it" moves the
    // highlight to the grid's edit tile and shows the panel beside the baby photo; the second
    // closes both.
    private void ShowGuide(){
        //*********** GUIDE *****************
        final int imgBBLocation[] = new int[2];

        // Fills imgBBLocation with the image's on-screen x and y. These are only meaningful after the view
        // has been laid out.
        imgBB.getLocationOnScreen(imgBBLocation);

        // Circular highlight with a tinted backdrop; tapping the backdrop removes the highlight
        // but leaves the dialog open.
        final Overlay overlay = new Overlay()
                .setBackgroundColor(Color.parseColor("#D968C2CE"))
                .setStyle(Overlay.Style.Circle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTutorialHandler.cleanUp();

                    }
                });

        // The dialog fills the screen with a transparent background so the highlighted views stay
        // visible through it.
        final Dialog dialog = new Dialog(MyBabyDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guide_changecover_1);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // FLAG_DIM_BEHIND is cleared and then set again with a dimAmount of 0, so the window is
        // marked as dimming but nothing behind it darkens.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0f;
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        final TextView tv_GotIt = (TextView) dialog.findViewById(R.id.lblTxtGotIt);

        final ImageView iv_Arrow = (ImageView) dialog.findViewById(R.id.imgArrow4);

        RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) iv_Arrow.getLayoutParams();
        // Arrow top margin is 45% of the screen height, 900 pixels on a 2000-pixel screen; its
        // right margin is 80% of the button's width.
        int arrrowMarginTop =(int)(deviceHeight*0.45);
        int arrrowMarginRight =(int)(imgChgCover.getMeasuredWidth()*0.8);
        llParams.setMargins(0, arrrowMarginTop, arrrowMarginRight, 0);

        llInner= (LinearLayout) dialog.findViewById(R.id.rltxt1_4);

        relativeLayout1= (RelativeLayout) dialog.findViewById(R.id.relativeLayout1);
        relativeLayout2= (RelativeLayout) dialog.findViewById(R.id.relativeLayout2);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) relativeLayout2.getLayoutParams();
        // Puts the panel's left edge at imgBB's horizontal centre on screen and its top at imgBB's
        // top; imgBB at x 40 and 200 pixels wide gives a left margin of 140.
        params2.setMargins((int) (imgBBLocation[0]+ (imgBB.getMeasuredWidth()*1./2.)), imgBBLocation[1], 0, 0);// left, top, right, bottom
        relativeLayout2.setLayoutParams(params2);

        mTutorialHandler = TourGuide.init(MyBabyDetailsActivity.this).with(TourGuide.Technique.Click)
                .setOverlay(overlay)
                .playOn(imgChgCover);



        dialog.show();
        tv_GotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap moves the guide to the edit tile and relabels the button; any
                // later tap closes the guide.
                if(clickCounter==0) {
                    clickCounter++;
                    mTutorialHandler.cleanUp();
                    llInner.setVisibility(View.INVISIBLE);
                    iv_Arrow.setVisibility(View.INVISIBLE);

                    relativeLayout2.setVisibility(View.VISIBLE);
                    mTutorialHandler.playOn(vhEditPhoto);

                    tv_GotIt.setText(getResources().getString(R.string.Guide_GotIt));
                }else {
                    dialog.dismiss();
                    mTutorialHandler.cleanUp();
                }
            }
        });



    }


	// Moves the slider ten steps per unit: +1 adds 10 and -1 subtracts 10, and SeekBar clamps the
	// result to its range. The slider's listener then sends the new position to the cast volume.
	public void updateVolumeSlider(double increment) {

		double temp = seek.getProgress() + 10 * increment;
		seek.setProgress((int)temp);
	}
	// Shows the volume dialog built in onCreate.
	public void initVolumeSlider() {
		popDialog.show();
	}
	// Only while a cast session runs, volume key-down changes the cast volume and either opens the
	// volume dialog or moves its slider by 10 if it is already open. Key-up for those keys is
	// consumed as well; other keys, and all keys when no session runs, get default handling.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (ChromeCastConnector.getInstance().chromeCastRunning)	{

			int action = event.getAction();
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_DOWN)		{
					ChromeCastConnector.getInstance().turnUpVolChromeCast();
					if (!popDialog.isShowing()) {
						initVolumeSlider();
					} else {
						updateVolumeSlider(1);
					}
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_DOWN)		{
					ChromeCastConnector.getInstance().turnDownVolChromeCast();
					if (!popDialog.isShowing()) {
						initVolumeSlider();
					} else {
						updateVolumeSlider(-1);
					}
				}

				return true;
			default:
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

    // Asks for the name the album takes after conversion; the text goes straight to ConvertAlbum
    // with no empty check, unlike showEditNameDialog.
    private void ConvertAlbumDialog() {
        String editText = "";
        String editTextHint = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);
        String dialogTitle = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);

        String btnCancelText = "";
        String btnSaveText = "";

        Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit);

        CustomEditDialog conf = new CustomEditDialog(MyBabyDetailsActivity.this, "", editText, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
            public void onDialogConfirmClick(String resultTxt) {

                ConvertAlbum(resultTxt);

            }
        });
        conf.show();
    }

    // Posts the conversion under the new name. On a non-error reply the name goes into bbData and
    // the result intent, and LoadInterfaceData redraws the whole screen.
    private void ConvertAlbum(final String pNewAlbumName) {
        Progress_Show(getResources().getString(R.string.Update));

        try {

            //Call API Convert Album
            AsyncHttpResponseHandler httpResponse = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // Set on any successful HTTP reply, including one whose result is a server
                    // error.
                    hasEdited = true;
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                        if (json_Response.length() > 0) {
                            JSONObject j = json_Response.getJSONObject(0);
                            String result = j.getString("result");

                            if (APICaller.resultIsError(result)) {
                                String err = APICaller.trimError(result);
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                            } else {
                                //Refresh the Album within Activity
                                bbData.put("AlbumName", pNewAlbumName);
                                //Refresh the Album within Fragment Timeline
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("AlbumName", pNewAlbumName);
                                // Because hasEdited is also set, leaving through onBackPressed
                                // later replaces this result with one holding the whole bbData.
                                setResult(RESULT_OK, returnIntent);

                                LoadInterfaceData();
                                Toast.makeText(getApplicationContext(),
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

                @Override
                public void onFailure(Throwable arg0, String error) {
                    Progress_Hide();
                }
            };
            APICaller.App_PhotoAlbum_Convert(albumID, pNewAlbumName, getApplicationContext(), httpResponse);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Prefills the current name. An empty entry is rejected with an alert; otherwise the progress
    // dialog is shown here and saveNewAlbumName posts the name.
    protected void showEditNameDialog() {

        String dialogTitle = getResources()
                .getString(R.string.CustomDialog_Title_WriteNewName);
        String btnCancelText = "";
        String btnSaveText = "";

        Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit_grey);

        String editText = albumName;
        String editTextHint = getResources().getString(R.string.CustomDialog_WriteNewStorybook_Name);

        CustomEditDialog conf = new CustomEditDialog(
                this, "", editText, editTextHint, dialogTitle, btnCancelText,
                btnSaveText, dialogIcon1);

        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
            public void onDialogConfirmClick(String resultTxt) {

                if (resultTxt.equals("")) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Fill));
                } else {
                    Progress_Show(getResources().getString(R.string.Update));
                    saveNewAlbumName(resultTxt);
                }

            }
        });
        conf.show();
    }

    // Posts the new name; on a non-error reply it stores it in bbData and redraws the screen. It
    // does not call setResult, so the caller gets the name only through the bbData that
    // onBackPressed returns.
    private void saveNewAlbumName(final String AlbumNewName) {

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String lang = SessionCenter.getLanguageCode(this);
        String pgAddr = SessionCenter.getPublicIP(this);

        String pLat = ""+GPSCenter.getLatitude(this);
        String pLong = ""+GPSCenter.getLongitude(this);

        AsyncHttpResponseHandler httpResponse = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                hasEdited = true;
                try {

                    // The progress dialog opened by showEditNameDialog is closed before the reply
                    // is parsed.
                    Progress_Hide();

                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    //****** result ***********
                    if (json_Response.length() > 0) {
                        JSONObject j = json_Response.getJSONObject(0);
                        String result = j.getString("result");

                        if (APICaller.resultIsError(result)) {
                            String err = APICaller.trimError(result);
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                        } else {

                            //Refresh the Album within Activity
                            bbData.put("AlbumName", AlbumNewName);
                            LoadInterfaceData();

                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.toast_strSuccessUpdate),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }
            }

            @Override
            public void onFailure(Throwable arg0, String msg) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }
        };

        APICaller.App_PhotoAlbum_NameUpdate(mac, appkey, albumID, AlbumNewName, memid, lang, pLat, pLong, pgAddr, httpResponse);
    }

    // Opens CustomDatePicker at the album's date when AlbumDate parses, otherwise at the date held
    // in CALENDAR. DPD is kept in a field so the date listener can close it.
    @SuppressWarnings("deprecation")
    private void EditDate() {
        getApplicationContext().getResources().getString(R.string.CustomDialog_EditStoryHint);
        getApplicationContext().getResources().getString(
                R.string.CustomDialog_EditStorybookDate_Title);

        getApplicationContext().getResources().getDrawable(R.drawable.date);

        // Defaults come from the shared CALENDAR, which holds the last date picked or, at first
        // use, the time it was created.
        int mYear = CALENDAR.get(Calendar.YEAR);
        int mMonth = CALENDAR.get(Calendar.MONTH);
        int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);

        try {

            Date b = null;
            if (!bbData.getString("AlbumDate").isEmpty()) {
                Log.d("test", "Album date:" + bbData.getString("AlbumDate"));
                try{
                    // A parse failure leaves b null, which keeps the CALENDAR defaults.
                    b = General.DBDateNoTimeZone(bbData.getString("AlbumDate"));
                }catch (Exception ex){

                }
            }
            Log.d("test", "b:" + b);
            if (b != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(b);
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
            Log.d("test", "Y:" + mYear + "; M:" + mMonth + "; D:" + mDay);

            DPD = new CustomDatePicker(this, mDateSetListener, mYear, mMonth, mDay);

            DPD.selectedBabyDate = bbData.getString("AlbumDate");
            DPD.setCancelable(true);
            DPD.show();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Closes the picker kept in DPD; the date listener calls this after posting the update.
    private void closeDatePicker() {
        DPD.dismiss();
    }

    // Sends the date held in CALENDAR. dbDate is the value sent to the server, and dateFromDB is
    // stored in bbData's AlbumDate and put in the result intent.
    private void UpdateAlbumDate() {

        try {

            String memid = SessionCenter.getMemID(getApplicationContext());
            String appkey = SessionCenter.getAppKey(getApplicationContext());
            String mac = SessionCenter.getMAC(getApplicationContext());
            String ip = SessionCenter.getPublicIP(getApplicationContext());
            String lang = SessionCenter.getLanguageCode(getApplicationContext());

            String pLat = ""+GPSCenter.getLatitude(getApplicationContext());
            String pLong = ""+GPSCenter.getLongitude(getApplicationContext());



            CALENDAR.get(Calendar.YEAR);
            CALENDAR.get(Calendar.MONTH);
            CALENDAR.get(Calendar.DAY_OF_MONTH);

            // Both strings come from the same instant, so the server and bbData get the same day.
            String dbDate = General.DateToDBDateFormat(CALENDAR.getTime());
            String dateFromDB = General.DATE_FORMAT_FROM_DB1.format(CALENDAR.getTime());
            Log.d("Tag", "dbDate:" + dbDate);
            Log.d("test","albumID:"+albumID);

            // Nothing is sent when the stored app key is empty.
            if (appkey.length() > 0) {
                AsyncHttpResponseHandler httpResponse = new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        hasEdited = true;
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            if (json_Response.length() > 0) {
                                JSONObject j = json_Response.getJSONObject(0);
                                String result = j.getString("result");
                                Log.d("test","result:"+result);

                                if (APICaller.resultIsError(result)) {
                                    String err = APICaller.trimError(result);
                                    showAlert(getApplicationContext().getResources().getString(R.string.ShowAlertTitle_Error), err);
                                } else {
                                    //Refresh the Album within Activity
                                    bbData.put("AlbumDate", dateFromDB);
                                    //Refresh the Album within Fragment Timeline
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("AlbumDate", dateFromDB);
                                    setResult(RESULT_OK, returnIntent);

                                    LoadInterfaceData();

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
                                }
                            }

                            Progress_Hide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String error) {
                        Progress_Hide();
                    }
                };
                APICaller.App_PhotoAlbum_DateUpdate(mac, appkey, albumID, dbDate, memid, lang, pLat, pLong, ip, httpResponse);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Builds the delete confirmation. For a normal album the phrase "this Storybook" in the
    // localized message is replaced by the quoted album name, so the swap happens only where the
    // message holds that exact phrase.
    private void DeleteStorybook() {

        getApplicationContext().getResources().getString(R.string.CustomDialog_DeleteStorybook_Title);
        String btnSaveText = getApplicationContext().getResources().getString(R.string.Menu_Item_DELETE);

        getApplicationContext().getResources().getDrawable(R.drawable.delete_red);


        String dialogContent = getApplicationContext().getResources().getString(R.string.CustomDialog_DeleteStorybook_msg);

        try{

            if (bbData.getString("AlbumType").equals(General.AlbumTypeNormal))
            {
                dialogContent = dialogContent.replace("this Storybook", "\"" + albumName + "\"");

            }
            if (!bbData.getString("AlbumDate").isEmpty()) {

                bbData.getString("AlbumDate");
            }



        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CustomConfirm conf = new CustomConfirm(this, dialogContent, btnSaveText);


        conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
            public void onDialogConfirmClick(String resultTxt) {

                DeleteAlbum();


            }
        });
        conf.show();
    }

	// On a non-error reply it returns bbData with isActiondelete true and finishes directly,
	// skipping onBackPressed and its review prompt.
	private void DeleteAlbum() {

		try {
			String memid = SessionCenter.getMemID(getApplicationContext());
			String appkey = SessionCenter.getAppKey(getApplicationContext());
			String mac = SessionCenter.getMAC(getApplicationContext());
			String ip = SessionCenter.getPublicIP(getApplicationContext());
			String lang = SessionCenter.getLanguageCode(getApplicationContext());
			String pLat = "" + GPSCenter.getLatitude(getApplicationContext());
			String pLong = "" + GPSCenter.getLongitude(getApplicationContext());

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
								// Both flags are set on any successful HTTP reply, before the
								// result text is checked.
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
											Intent intent = new Intent();
											intent.putExtra("data",
													bbData.toString());
											intent.putExtra("isActiondelete",
													isActiondelete);
											setResult(RESULT_OK, intent);
											// Finishes right after setResult; the progress dialog
											// is hidden after this returns.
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

	

	// Redraws the screen from bbData: header, name, ages, tags, counts, covers, caption, loves,
	// comments, grid, menu and share link. It runs after the album info loads and after a rename,
	// conversion or date change, so each call issues new comment, photo and share-link requests. A
	// missing key throws JSONException, which stops the rest of the redraw and is only logged.
	private void LoadInterfaceData() {
		try {

			bbID = bbData.getString("AlbumBBID");
			albumID = bbData.getString("AlbumID");

			// AlbumName is HTML-decoded twice for the title, so an entity escaped twice, such as
			// "&amp;amp;", still shows as "&".
			ab.setTitle(Html.fromHtml(String.valueOf(Html.fromHtml(bbData
					.getString("AlbumName")))));
			albumName = Html.fromHtml(bbData.getString("AlbumName"))
					.toString();
			albumType = bbData.getString("AlbumType");
			photoDate = bbData.getString("AlbumDate");

			lblBBName.setText(Html.fromHtml(bbData.getString("BBName")
					.toString()));
			// A count that is empty or not numeric throws here and stops the redraw.
			TotalPhotoCount = Integer.parseInt(bbData
					.getString("TotalPhoto"));
			TotalVideoCount = Integer.parseInt(bbData
					.getString("TotalVideo"));
			TotalItemCount = TotalPhotoCount + TotalVideoCount;

			notifyOn=bbData.getString("NotifOn");
			if(notifyOn.equals("0")){
				flag = false;}
			else
				flag = true;



			// The tags row gets new text and a click handler only when BBNamesStr is non-empty;
			// otherwise its earlier content stays.
			if (bbData.getString("BBNamesStr").isEmpty() == false) {
				lblTags.setText(Html.fromHtml(Html.fromHtml(
						"-" + bbData.getString("BBNamesStr")).toString()));
				lblTags.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogBabyTagList bbTagList = new DialogBabyTagList(
								MyBabyDetailsActivity.this, albumID);
						bbTagList.isAlbumTag = true;
						bbTagList.show();
					}
				});

			}
			
			lblBBAges.setText(bbData.getString("BBAgeStr"));

			// Falls back to the bundled baby avatar when the transformed photo path is not a valid
			// URL.
			String pImageURL = General.imageProfileTransformation(bbData.getString("BBPhotoPath"));						
			if (URLUtil.isValidUrl(pImageURL))
				imgBB.setImageURI(Uri.parse(pImageURL));
			else		
				imgBB.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));		


			pCover1 = bbData.getString("PhotoCover1");
			pCover2 = bbData.getString("PhotoCover2");
			pCover3 = bbData.getString("PhotoCover3");
			if(pCover1.isEmpty()==false){
				pCover1 = SkyzImage.ImageTransformation(pCover1, HeightCenter.RESIZE_WITH_EXPLORE, -1);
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
				// A new array per redraw, so URLs from an earlier redraw or cover change are
				// dropped.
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
			// Taken before coverCount is recounted, so a redraw does not start a second cross-fade
			// chain over one that is already running.
			boolean coverWasAnimating = coverCount > 0;
			// Recounted as the number of non-empty covers 2 and 3, giving 0, 1 or 2.
			coverCount = 0;
			if(pCover2.isEmpty()==false){
				coverCount++;
				pCover2 = SkyzImage.ImageTransformation(pCover2, HeightCenter.RESIZE_WITH_EXPLORE, -1);
				coverImagesUri[1] = pCover2;
			}
			// imgCover2 starts with cover 1's image; animate loads the next cover into it before
			// fading it in.
			imgCover2.setImageURI(Uri.parse(pCover1));

			if(pCover3.isEmpty()==false){
				coverCount++;
				pCover3 = SkyzImage.ImageTransformation(pCover3, HeightCenter.RESIZE_WITH_EXPLORE, -1);
				coverImagesUri[2] = pCover3;
			}

			AlbumCaption();

			llAllCommt.setVisibility(View.GONE);

			LoadCommentList(albumID);

			LoveImageShow();


			LoadPhotos();
			invalidateOptionsMenu();

			// Only editors see the share-link section and cause its state request.
			if (bbData.getString("CanEditAlbumDesc").equals("1")) {
				secSharePublicLink.setVisibility(View.VISIBLE);
				LoadSharePublicLink();

			}

			// The cover animation starts only when a second or third cover is present and no
			// slideshow is already running.
			if (coverCount > 0 && !coverWasAnimating) {
				// The first step fades imgCover1 out and brings imgCover2 in with index 1, the
				// second cover.
				animate(imgCover1, imgCover2, 1, true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// Fetches the album record. If there are no rows, or TotalPhoto and TotalVideo are both empty,
	// the empty-album overlay shows and bbData is left alone; otherwise the node becomes bbData
	// and LoadInterfaceData draws it.
	private void GetAlbumInfo(String albumID) {
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String ip = SessionCenter.getPublicIP(this);
		String lang = SessionCenter.getLanguageCode(this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);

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
									albumInfoData = node;
									if (node.getString("TotalPhoto").isEmpty() && node.getString("TotalVideo").isEmpty()) {
										showNoPhotos();
									} else {
										bbData = node;

										// The edit tile is offered to editors only when the album
										// has at least one photo; videos do not count.
										if (node.getString("CanEditAlbumDesc").equals("1")) {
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

	// Shows the caption area in one of three states: the caption text, tappable for editors; an
	// add-caption button for editors when the caption is empty; or nothing. All three views are
	// hidden first so a redraw after an edit starts clean.
	private void AlbumCaption() {

		try {
			if (bbData.getString("CanEditAlbumDesc").equals("1") == true) {
				canEditCaption = true;
			}
			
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

				// The button's handler is set for every user, but the button is visible only to
				// editors.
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

	// Redraws the love row from bbData. The heart reflects Loved, the label shows the count with a
	// plural suffix, one to three avatar slots follow the count, and a "+N" badge holds the rest;
	// a slot with no stored photo shows the default user avatar.
	private void LoveImageShow() {

		try {

			// Non-empty paths are collected in order, so an empty slot 2 lets slot 3's photo move
			// up to the second avatar.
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

			int loveCount = Integer.parseInt(bbData.getString("LoveCount"));
			if (loveCount > 0) {

				txtLoveCount.setText(String.valueOf(loveCount)
						+ " "
						+ getResources().getString(R.string.Like)
						+ General.GetS(loveCount, SessionCenter
								.getLanguageCode(this)));

				// Example: LoveCount 7 shows all three avatars and a badge of 4.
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

	// Requests the album's short photo list and shows at most 9 cells, or 8 photos plus the edit
	// tile. The change-cover button appears for editors when the preview holds more than one item
	// and at least one is an image. A reply with no rows shows the empty-album overlay.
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
										// Example: 20 items with the edit tile give a limit of 8,
										// so rows 0 to 7 are copied; 5 items use the whole reply.
										int counter = 9;

										if (showEditPhoto)
											counter--;

										if (json_Response.length() > counter) {

											for (int i = 0; i < counter; i++) {
												tempArry.put(json_Response.getJSONObject(i));
												// Only copied rows count toward albumHasPicture, so
												// an image beyond the preview does not enable the
												// change-cover button.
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

														
										// The button is only ever made visible here; a later reply
										// does not hide it.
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
			// If the request cannot even be set up, the screen closes.
			finish();
		}

	}
	
	private void showNoPhotos() {

		// Overlay that swallows all touches on the empty album
		final RelativeLayout blockMsg = new RelativeLayout(getApplicationContext());
		// The overlay covers the whole wrapper.
		mainWrapper.addView( blockMsg , new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		blockMsg.setBackgroundColor(getResources().getColor(R.color.BlackTransBackground));
		blockMsg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parents such as the scroll view from taking the gesture; returning true
				// consumes it.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
		
		// If this runs before onResume has set isRunning, showAlert drops the message and only the
		// overlay appears.
		showAlert(getResources().getString(R.string.ShowAlert_EmptyAlbum), getResources().getString(R.string.ShowAlert_EmptyAlbum_msg));
		
		
	}

    // Shows nothing while the screen is finishing or not running, that is before the first
    // onResume and after onStop, so late replies do not open dialogs.
    @Override
    protected void showAlert(String Title, String Message) {
        if (!isFinishing() && isRunning) {
            CustomAlert alert = new CustomAlert(this, Title, Message);

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });

            alert.show();
        }
    }

    // Loads the album's comments. On success the label shows the reply's CommentCount, and with
    // more than four rows only the newest three appear, plus the all-comments link. On network
    // failure the locally stored offline comments for this album are shown the same way, counted
    // from the local list.
    private void LoadCommentList(String albumID) {
        try {
            String memid = SessionCenter.getMemID(this);
            String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            APICaller.App_PhotoAlbum_CommentListGet(mac, appkey, albumID, memid, "1", lang, pLat,
                            pLong, ip, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {

                                    try {
                                        JSONArray json_Response = APICaller
                                                        .XMLtoJsonArray(response);

                                        if (json_Response.length() > 0) {
                                            listComment.setVisibility(View.VISIBLE);
                                            lblEmptyCommentList.setVisibility(View.GONE);

                                            // Count text is the first row's CommentCount, the
                                            // localized word, and General.GetS's suffix for the
                                            // number of rows.
                                            txtCommtCount.setText(json_Response.getJSONObject(0)
                                                            .get("CommentCount")
                                                            + " "
                                                            + getResources().getString(
                                                                            R.string.Comment)
                                                            + General.GetS(json_Response.length(),
                                                                            SessionCenter
                                                                                            .getLanguageCode(MyBabyDetailsActivity.this)));

                                            //Last 3 Comment
                                            if(json_Response.length() > 4) {
                                                // Rows are taken from the end, newest first; 6 rows
                                                // put rows 5, 4 and 3 in that order. With exactly
                                                // four rows all four show.
                                                JSONArray tempArry = new JSONArray();
                                                tempArry.put(json_Response.getJSONObject(json_Response.length() - 1));
                                                tempArry.put(json_Response.getJSONObject(json_Response.length() - 2));
                                                tempArry.put(json_Response.getJSONObject(json_Response.length() - 3));
                                                comtAdapter = new CommentListAdapter(
                                                                getApplicationContext(), tempArry);
                                                listComment.setAdapter(comtAdapter);

                                                llAllCommt.setVisibility(View.VISIBLE);
                                            }
                                            else{
                                                llAllCommt.setVisibility(View.GONE);
                                                comtAdapter = new CommentListAdapter(
                                                                getApplicationContext(), json_Response);
                                                listComment.setAdapter(comtAdapter);
                                            }
                                        } else {
                                            txtCommtCount.setText("");
                                            llAllCommt.setVisibility(View.GONE);
                                            listComment.setVisibility(View.GONE);
                                            lblEmptyCommentList.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        showAlert(
                                                        getResources().getString(
                                                                        R.string.ShowAlertTitle_Error),
                                                        getResources().getString(
                                                                        R.string.ShowAlert));
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e, String response) {
                                    try {

                                        // Offline fallback: builds rows for this album's locally
                                        // stored comments, with the current user's name and photo.
                                        DatabaseHandler db = new DatabaseHandler(
                                                        MyBabyDetailsActivity.this
                                                                        .getApplicationContext());
                                        if (db != null) {

                                            JSONArray dbOfflineCommentList = db
                                                            .getListOfflineCommentsByType(
                                                                            General.ComtAlbum,
                                                                            albumID);

                                            JSONObject jUserProfile = SessionCenter
                                                            .getUserInfo(MyBabyDetailsActivity.this
                                                                            .getApplicationContext());
                                            String name = jUserProfile.getString("mem_FullName")
                                                            .toString();
                                            String profilePic = jUserProfile.getString(
                                                            "mem_PhotoPath").toString();

                                            JSONArray json_Response = new JSONArray();
                                            for (int i = 0; i < dbOfflineCommentList.length(); i++) {
                                                JSONObject o = new JSONObject();
                                                JSONObject dbObj = dbOfflineCommentList
                                                                .getJSONObject(i);

                                                // Offline rows carry the same keys as server rows
                                                // plus dbCMT_ID and isOfflineMode "1", so
                                                // CommentListAdapter and the broadcast receiver can
                                                // treat both kinds alike.
                                                o.put("dbCMT_ID", dbObj.getString("CMT_ID"));
                                                o.put("AlbumID", dbObj.getString("CMT_TypeID"));
                                                o.put("isOfflineMode", "1");
                                                o.put("TxnDate", "Will appear when online");
                                                o.put("mem_Name", name);
                                                o.put("AlbumComment",
                                                                dbObj.getString("CMT_CommentStr"));
                                                o.put("mem_PhotoPath", profilePic);

                                                json_Response.put(o);
                                            }

                                            if (json_Response.length() > 0) {
                                                listComment.setVisibility(View.VISIBLE);
                                                lblEmptyCommentList.setVisibility(View.GONE);

                                                txtCommtCount.setText(json_Response.length()
                                                                + " "
                                                                + getResources().getString(
                                                                                R.string.Comment)
                                                                + General.GetS(
                                                                                json_Response
                                                                                                .length(),
                                                                                SessionCenter
                                                                                                .getLanguageCode(MyBabyDetailsActivity.this)));

                                                //Last 3 Comment
                                                if (json_Response.length() > 4) {
                                                    JSONArray tempArry = new JSONArray();
                                                    tempArry.put(json_Response.getJSONObject(json_Response.length() - 1));
                                                    tempArry.put(json_Response.getJSONObject(json_Response.length() - 2));
                                                    tempArry.put(json_Response.getJSONObject(json_Response.length() - 3));
                                                    comtAdapter = new CommentListAdapter(
                                                                    getApplicationContext(), tempArry);
                                                    listComment.setAdapter(comtAdapter);

                                                    llAllCommt.setVisibility(View.VISIBLE);
                                                } else {
                                                    llAllCommt.setVisibility(View.GONE);
                                                    comtAdapter = new CommentListAdapter(
                                                                    getApplicationContext(), json_Response);
                                                    listComment.setAdapter(comtAdapter);
                                                }
                                            } else {
                                                txtCommtCount.setText("");
                                                llAllCommt.setVisibility(View.GONE);
                                                listComment.setVisibility(View.GONE);
                                                lblEmptyCommentList.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception ce) {
                                    }

                                }
                            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Opens the caption editor prefilled with the decoded caption; confirming posts the text and
    // closes the dialog.
    private void CaptionEdit() {
        String editTextHint = getResources().getString(R.string.CustomDialog_WriteStory);
        String dialogTitle = getResources().getString(R.string.CustomDialog_WriteStory_Title);
        String btnCancelText = "";
        String btnSaveText = "";
        String editText = "";
        Drawable dialogIcon = getResources().getDrawable(R.drawable.edit_title);
        try {
            String caption = Html.fromHtml(bbData.getString("AlbumDesc")).toString();
            if (!caption.isEmpty()) {
                editText = caption;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final CustomEditDialog conf = new CustomEditDialog(this, "", editText, editTextHint,
                        dialogTitle, btnCancelText, btnSaveText, dialogIcon);
        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String txtCaption) {
                UpdateAlbumCaption(txtCaption);
                conf.dismiss();
            }
        });
        conf.show();
    }

    // On a non-error reply the text goes into AlbumDesc and only the caption area is redrawn.
    // There is no setResult here; hasEdited makes onBackPressed return the updated bbData.
    private void UpdateAlbumCaption(final String txtCaption) {

        Progress_Show(getResources().getString(R.string.Update));

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);

        if (appkey.length() > 0) {
            APICaller.App_PhotoAlbum_DescUpdate(mac, appkey, albumID,
                            txtCaption, memid, lang, pLat, pLong, ip,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(String response) {

                                    hasEdited = true;

                                    try {
                                        JSONArray json_Response = APICaller
                                                        .XMLtoJsonArray(response);

                                        if (json_Response.length() > 0) {
                                            String result = json_Response.getJSONObject(0)
                                                            .getString("result");

                                            if (APICaller.resultIsError(result)) {
                                                String err = APICaller.trimError(result);

                                                showAlert(getResources().getString(
                                                                R.string.ShowAlertTitle_Error), err);
                                            } else {
                                                bbData.put("AlbumDesc", txtCaption);
                                                AlbumCaption();
                                            }
                                        }
                                        Progress_Hide();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Progress_Hide();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable e, String response) {
                                    Progress_Hide();
                                }
                            });
        }
    }

    // Opens the full comment dialog. When it closes with edits, the new count and last-comment
    // fields go into bbData and the preview reloads.
    private void CommentDialog() {
        try {
            CommentsDialogFragment commentsDialog = new CommentsDialogFragment();
            commentsDialog.photoID = bbData.getString("AlbumID");
            commentsDialog.comtType = General.ComtAlbum;

            commentsDialog.show(getSupportFragmentManager(), "");

            if(albumType.equals(General.AlbumTypeNormal_localytics)){
                commentsDialog.contentType = General.ContentTypeSmartAlbum;
            }else {
                commentsDialog.contentType = General.ContentTypeStorybook;
            }

            commentsDialog
                            .setOnDialogDismissListener(new CommentsDialogFragment.OnDialogDismissListener() {
                                @Override
                                public void onDialogDismiss(boolean edited, int commentsCount, JSONObject commtNode) {

                                    //--------- check the comment count
                                    int previousCommentCount = -1;
                                    if(edited) {

                                        try {
                                            previousCommentCount = Integer.parseInt(bbData.getString("CommentCount"));

                                            bbData.put("CommentCount", String.valueOf(commentsCount));

                                            if(commtNode != null) {
                                                bbData.put("LastCmtText", commtNode.get("LastComment"));
                                                bbData.put("LastCmtMemName", commtNode.get("LastCommentName"));
                                                bbData.put("LastCmtMemPhotoPath", commtNode.get("LastCommentPic"));
                                            }

                                            LoadCommentList(albumID);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {

                                            // previousCommentCount stays -1 if parsing failed,
                                            // which skips the check. From 3 to 4 comments it runs;
                                            // from 3 to 2 it does not.
                                            if(previousCommentCount != -1 && commentsCount >= previousCommentCount){
                                                    checkAndShowAppReview(General.AppReviewAlbumComment);
                                            }
                                        }

                                    }
                                }
                            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	
	// Posts a comment. Success clears the box, logs analytics, awards the first-commenter badge
	// when the local badge table has none, and reloads the preview. A network failure saves the
	// comment in the local offline table and adds it to the preview at once with the text "Will
	// appear when online".
	private void SendComment(final String comments){
		
		Progress_Show(getResources().getString(R.string.Update));
		try{
			String memid = SessionCenter.getMemID(this);
			String appkey = SessionCenter.getAppKey(this);
			String mac = SessionCenter.getMAC(this);
			String ip = SessionCenter.getPublicIP(this);
			String lang = SessionCenter.getLanguageCode(this);
			String pLat = new StringBuilder().append(GPSCenter.getLatitude(this)).toString();
		    String pLong =  new StringBuilder().append(GPSCenter.getLongitude(this)).toString();	
		    
		    APICaller.App_PhotoAlbum_CommentAdd(mac, appkey, albumID, comments, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler(){
				
				@Override
				public void onFailure(Throwable arg0, String error){
					try{				
		    			DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		    			if (db !=null){
		    				Calendar c = Calendar.getInstance();            	
		                	String strDate = DATE_FORMAT_DB.format(c.getTime());
		                	long dbCMT_ID = db.insertOfflineCommentEntry(albumID, General.ComtAlbum, strDate, comments);
		                	txtComment.setText("");
		                	
		                	JSONArray jsonWithOfflineComment;
		                	// The offline row is appended to the adapter's own array when one
		                	// exists, so it extends the preview already on screen.
		                	if(comtAdapter != null){
		                		jsonWithOfflineComment = comtAdapter.data;
		                	}else{
		                		jsonWithOfflineComment = new JSONArray();
		                	}
		                	
		                	JSONObject jUserProfile = SessionCenter.getUserInfo(getApplicationContext());
		                	String name = jUserProfile.getString("mem_FullName").toString();
			    			String profilePic = jUserProfile.getString("mem_PhotoPath").toString();
			    			
		                	JSONObject newOfflineComment = new JSONObject();
		                	newOfflineComment.put("dbCMT_ID", Long.toString(dbCMT_ID));
		                	newOfflineComment.put("AlbumID", albumID);
		                	newOfflineComment.put("isOfflineMode", "1");
		                	newOfflineComment.put("TxnDate", "Will appear when online");
		                	newOfflineComment.put("mem_Name", name);
		                	newOfflineComment.put("AlbumComment", comments);
		                	newOfflineComment.put("mem_PhotoPath", profilePic);
		                	jsonWithOfflineComment.put(newOfflineComment);
		                	
		                	if (jsonWithOfflineComment.length()>0){
								listComment.setVisibility(View.VISIBLE);
								lblEmptyCommentList.setVisibility(TextView.GONE);
								//display commt count
					            try{
					            	// Shown count is the server's CommentCount plus each offline
					            	// entry in the local list, new one included. For example,
					            	// CommentCount "10" with 1 offline entry listed shows 11. If parsing
					            	// fails, the count text is left as it was.
					            	int offlineCommentCount = Integer.parseInt(bbData.getString("CommentCount"));
					            	for (int i = 0; i < jsonWithOfflineComment.length(); i++) {
					            		if ("1".equals(jsonWithOfflineComment.getJSONObject(i).optString("isOfflineMode")))
					            			offlineCommentCount++;
					            	}
				        			txtCommtCount.setText(Integer.toString(offlineCommentCount)+ " " +  getResources().getString(R.string.Comment)+ General.GetS(offlineCommentCount, SessionCenter.getLanguageCode(MyBabyDetailsActivity.this)));
				        			}catch(Exception e){}
					            
					            // Example: a preview of 3 plus the new row makes 4, and all four
					            // show; a preview of 4 plus one makes 5, and only the newest three
					            // show.
					            if (jsonWithOfflineComment.length()>4){
			    					JSONArray tempArry = new JSONArray();
			    					tempArry.put(jsonWithOfflineComment.getJSONObject(jsonWithOfflineComment.length()-1));
			    					tempArry.put(jsonWithOfflineComment.getJSONObject(jsonWithOfflineComment.length()-2));
			    					tempArry.put(jsonWithOfflineComment.getJSONObject(jsonWithOfflineComment.length()-3));
			    					comtAdapter = new CommentListAdapter(getApplicationContext(), tempArry);
									listComment.setAdapter(comtAdapter);
									llAllCommt.setVisibility(LinearLayout.VISIBLE);
								}else{
									llAllCommt.setVisibility(LinearLayout.GONE);
									comtAdapter = new CommentListAdapter(getApplicationContext(), jsonWithOfflineComment);
									listComment.setAdapter(comtAdapter);
								}
			    					
			    			}else{
			    				txtCommtCount.setText("");	        				
			    				llAllCommt.setVisibility(LinearLayout.GONE);
			    				listComment.setVisibility(View.GONE);
			    				lblEmptyCommentList.setVisibility(TextView.VISIBLE);
			    			}	                	
		                	
			                JSONArray jTemp = db.getListOfflineComments();
			                for (int i = 0; i < jTemp.length(); i++) {
			                	JSONObject o = jTemp.getJSONObject(i);			                		
	                            o.getString("CMT_ID");
	                            o.getString("CMT_Type");
	                            o.getString("CMT_TypeID");
	                            o.getString("CMT_Date");
	                            o.getString("CMT_CommentStr");
							}
			                		               
		    			}	
		    		}catch(Exception ex){}	    	    			
	    			Progress_Hide();
				}    		
				
				@Override
				public void onSuccess(String response) {
					hasEdited = true;
					try{
						Progress_Hide();
						
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);	

						// The reply must hold at least one row; an empty one throws and ends in
						// the generic error alert.
						String result = json_Response.getJSONObject(0).getString("result");
						if (APICaller.resultIsError(result)){
							String err = APICaller.trimError(result);
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
						}else{
							
							tracker.send(new HitBuilders.EventBuilder()
							    .setCategory("Closed Interaction")
							    .setAction("Text Comment Posted")
							    .setLabel("Closed Text Comment")
							    .build());
							
							logger.logEvent("Private Text Comment Posted");
							
							Map<String, String> values = new HashMap<String, String>();
							values.put("Interaction Type", "comment");
							if(albumType.equals(General.AlbumTypeNormal_localytics)){
								values.put("Interaction Content", "smart album");
							}else{
								values.put("Interaction Content", "storybook");
							}
							
							DatabaseHandler db = new DatabaseHandler(getApplicationContext());
							try{
							// The badge is awarded only when the local table has no entry for it
							// yet.
							int count = db.checkFirstBadgeExist(General.GAME_BADGE_COMMENTOR);
				    		  
				            	if(count == 0)
				            		Badge.AddGamePoint(General.GAME_BADGE_COMMENTOR, "0", getApplicationContext(),General.GAME_FIRST_BADGE);	
			        	   }   catch(Exception ex){
			        		   ex.printStackTrace();
			        	   }
							
							txtComment.setText("");				
							LoadCommentList(albumID);
						}
					}catch(Exception ex){
						ex.printStackTrace();
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
			Progress_Hide();
		}finally{
			// Runs in finally, right after the request is queued and before any reply, whatever
			// the outcome.
			checkAndShowAppReview(General.AppReviewAlbumComment);
		}
	}
	
	// Toggles album notifications. It reads NotifOn and sends the opposite; on a non-error reply
	// it stores the new value, updates flag and rebuilds the menu so the item's label swaps.
	private void NotificationSetting(){
		String pgAddr = SessionCenter.getPublicIP(getApplicationContext());   
	    String pMacAddr = SessionCenter.getMAC(getApplicationContext()) ;
	    String pLangCode = SessionCenter.getLanguageCode(getApplicationContext());
	    String pLatitude = new StringBuilder().append(GPSCenter.getLatitude(getApplicationContext())).toString();
	    String pLongitude = new StringBuilder().append(GPSCenter.getLongitude(getApplicationContext())).toString();
	    String pAppKey = SessionCenter.getAppKey(getApplicationContext());
	    String pMemID = SessionCenter.getMemID(getApplicationContext()); 
	    String pAlbumID= albumID;   
	    
	    String pOnOff = "";
	    try {
			notifyOn = bbData.getString("NotifOn");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (notifyOn.equals("0"))
			pOnOff = "1";
		else if (notifyOn.equals("1"))
			pOnOff = "0";
		// A NotifOn other than "0" or "1" leaves pOnOff empty, and that empty value is sent.
		final String pOnOff1 = pOnOff;
	    
		Progress_Show(getResources().getString(R.string.Update));
		APICaller.PhotoAlbum_NotifTrigger(pMacAddr, pAppKey, pAlbumID, pOnOff, pMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String msg) {		
            	Progress_Hide();
            	Log.e("error", String.valueOf(msg));	        	
			}

            
            @Override
            public void onSuccess(String response) {            	
            	Progress_Hide();
            	hasEdited = true;
            	try{
            		JSONArray json_Response = APICaller.XMLtoJsonArray(response);	    			
	    			if (json_Response.length()>0){
	    				
	    				String result = json_Response.getJSONObject(0).getString("result");
	    				if (APICaller.resultIsError(result)){
	    					String err = APICaller.trimError(result);
	    					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
	    				}else{
	    					bbData.put("NotifOn", pOnOff1);
		    				if (pOnOff1.equals("0"))
		    					flag=false;
		    				else
		    					flag=true;        				
		    				
		    				invalidateOptionsMenu();
		    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_NotifyUpdates), Toast.LENGTH_SHORT).show();
	    				}
	    			}
            	}catch(Exception ex){
            		ex.printStackTrace();
            		Progress_Hide();
            	}
            }
		});
	    
	}  
	
	// Runs on every scroll and once after the first layout. The cover moves down at a third of the
	// scroll distance, and the action bar fades in once the page passes 20% of the screen height,
	// reaching full opacity after the cover height plus 45 dp more.
	private void onScrollChanged1()
	{	
		View v = scrollView1.getChildAt(0);
		
		int _scrolY = 0;
	    if (v != null) {
	         _scrolY = v.getTop();
	    }  
	    _scrolY = (scrollView1.getScrollY());	
	    // Example: on a 2000-pixel screen the threshold is 400, so a scroll of 650 counts as 250.
	    if(_scrolY <= (int) (deviceHeight*0.2)){
	    	_scrolY = 0;
	    }else{
	    	_scrolY = scrollView1.getScrollY() - (int) (deviceHeight*0.2);
	    }
	    
	    float f = (float)3.0;
		// Example: a scroll of 300 pixels moves the cover down 100 pixels.
		imgCover1.setTranslationY(scrollView1.getScrollY()/f);	
		
		ActionBar actionBar = getActionBar();
		
		if(ActionBarHeight == 0)
			ActionBarHeight = actionBar.getHeight(); //this is the way to get action bar height
		
		try{
			int headerHeight = HeightCenter.COVER_HEIGHT + HeightCenter.dpToPx(45,this);
			if(_scrolY < 0)
				_scrolY *= -1;
			// Alpha is distance times 255 over headerHeight, clamped to 255; 250 against a
			// headerHeight of 1000 gives 63.
			float x = 255f/ (float)headerHeight;
			int transparentRate = (int) (_scrolY * x);
			if(transparentRate < 0)
				transparentRate *= (-1);
			
			if(transparentRate > 255)
				transparentRate = 255;
			
			//change the transparency
			mActionBarBackgroundDrawable.setAlpha(transparentRate);
			ab.setBackgroundDrawable(mActionBarBackgroundDrawable);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	// Finds the platform action bar's title view through the system id "action_bar_title" so its
	// colour can be set. When the lookup fails, a new detached TextView is returned and the colour
	// change has no visible effect.
	private TextView getActionBarTitleView(){
	    int id;
	    TextView tv;
	    try{
	    	id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
	    	tv = (TextView) findViewById(id);
	    	if (tv == null) tv = new TextView(this); // the platform's action bar has no view with that id
	    }catch(Exception ex){
	    	tv = new TextView(this);
	    }
	    return tv;
	}
	// Same lookup as getActionBarTitleView, for the subtitle view.
	private TextView getActionBarSubTitleView(){
	    int id;
	    TextView tv;
	    try{
	    	id = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
	    	tv = (TextView) findViewById(id);
	    	if (tv == null) tv = new TextView(this); // the platform's action bar has no view with that id
	    }catch(Exception ex){
	    	tv = new TextView(this);
	    }
	    return tv;
	}
	
	// Returns false, leaving every touch to normal handling.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	// Shows a spinner and reads album info again for the share-link state: an empty SharedLink
	// means no link; otherwise SharedOn "0" means off. The display is then redrawn from both
	// flags.
	private void LoadSharePublicLink() {
		
		final ProgressBar pb_sharePublicLink = (ProgressBar)findViewById(R.id.pb_sharePublicLink);
		pb_sharePublicLink.setVisibility(View.VISIBLE);
		
		try {
			String memid = SessionCenter.getMemID(this);
			String appkey = SessionCenter.getAppKey(this);
			String mac = SessionCenter.getMAC(this);
			String ip = SessionCenter.getPublicIP(this);
			String lang = SessionCenter.getLanguageCode(this);
			String pLat = new StringBuilder().append(GPSCenter.getLatitude(this)).toString();
		    String pLong =  new StringBuilder().append(GPSCenter.getLongitude(this)).toString();	
		    
			if (appkey.length() > 0) {
				APICaller.App_PhotoAlbum_InfoGet(mac, appkey, albumID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String error) {
						pb_sharePublicLink.setVisibility(View.GONE);
					}
					
					@Override
					public void onSuccess(String response) {					    
					    try {
						    JSONArray json_Response = APICaller.XMLtoJsonArray(response);  
						    if (json_Response.length() > 0) {
						    	
						    	JSONObject node = json_Response.getJSONObject(0);
						    	albumInfoData = node;
						    	if (albumInfoData.getString("SharedLink").isEmpty()){
						    		isShareLinkCreated = false;
						    		isShareLinkOn = false;
						    	} else {
						    		isShareLinkCreated = true;
						    		if (albumInfoData.getString("SharedOn").equals("0")){
						    			isShareLinkOn = false;
						    		} else {
						    			isShareLinkOn = true;
						    		}
						    		// Switch is set to the inverse of "on". If this changes its
						    		// state, its change listener runs, sends that state to the
						    		// server and plays the reveal.
						    		switch_shareLink.setChecked(!isShareLinkOn);
						    	}	
						    	updateShareLinkDisplay(isShareLinkCreated, isShareLinkOn);
 		    		  		}
						    
						    pb_sharePublicLink.setVisibility(View.GONE);
					    }catch(Exception ex){
							ex.printStackTrace();
							pb_sharePublicLink.setVisibility(View.GONE);
						}
					}    		
				});
			}
		}catch(Exception e){
			e.printStackTrace();
			pb_sharePublicLink.setVisibility(View.GONE);
		}
	}

    // Without a link only the create-link prompt shows. With one, both card faces get the link and
    // view text, the card turns green, and the link text and share button are enabled and styled
    // white or grey according to isShareLinkOn.
    private void updateShareLinkDisplay(boolean isShareLinkCreated, boolean isShareLinkOn) {
        try {
            if (isShareLinkCreated == false) {
                ly_link_front.setVisibility(View.GONE);
                switch_shareLink.setVisibility(View.GONE);
                txt_viewed_info_front.setVisibility(View.GONE);

                txt_create_link_front.setVisibility(View.VISIBLE);
            } else {
                try {
                    btn_sharePublikLink.setText(this.getResources().getString(R.string.Menu_Item_Share));
                    // Filled from albumInfoData only when still empty, so a link just created by
                    // the share button is kept.
                    if ("".equals(shareLink)) {

                        shareLink = albumInfoData.getString("SharedLink");
                    }
                    txt_link_back.setText(shareLink);
                    txt_link_front.setText(shareLink);
                    txt_viewed_info_back.setText(albumInfoData.getString("SharedLinkViewText"));
                    txt_viewed_info_front.setText(albumInfoData.getString("SharedLinkViewText"));
                    txt_title_front.setTextColor(this.getResources().getColor(R.color.card_white));
                    txt_description_front.setTextColor(this.getResources().getColor(R.color.card_white));

                    cardView.setCardBackgroundColor(this.getResources().getColor(R.color.GreenMedium));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ly_link_front.setVisibility(View.VISIBLE);
                switch_shareLink.setVisibility(View.VISIBLE);
                txt_viewed_info_front.setVisibility(View.VISIBLE);

                txt_create_link_front.setVisibility(View.GONE);

                txt_link_front.setEnabled(isShareLinkOn);
                btn_sharePublikLink.setEnabled(isShareLinkOn);

                // setting a background drawable resets the padding, so keep it and restore it afterwards
                int p_left = btn_sharePublikLink.getPaddingLeft();
                int p_top = btn_sharePublikLink.getPaddingTop();

                // setBackground needs API 16; older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    btn_sharePublikLink.setBackgroundDrawable(isShareLinkOn ? this.getResources().getDrawable(R.drawable.btn_white_nostroke) : this.getResources().getDrawable(R.drawable.btn_grey_dark));
                } else {
                    btn_sharePublikLink.setBackground(isShareLinkOn ? this.getResources().getDrawable(R.drawable.btn_white_nostroke) : this.getResources().getDrawable(R.drawable.btn_grey_dark));
                }
                // Right and bottom padding take the saved left and top values.
                btn_sharePublikLink.setPadding(p_left, p_top, p_left, p_top);

                btn_sharePublikLink.setTextColor(isShareLinkOn ? this.getResources().getColor(R.color.GreenMedium) : this.getResources().getColor(R.color.GreyLight));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends "1" for on or "0" for off. A non-empty result is only logged, and a network failure
    // shows the error text without reverting the switch.
    private void updateShareLinkOnOff(String status) {
        try {

            APICaller.App_PhotoAlbum_SharedLinkOnOff(getApplicationContext(), albumID, status, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), response);
                }

                @Override
                public void onSuccess(String s) {

                    hasEdited = true;

                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {

                            String result = json_Response.getJSONObject(0).getString("result");
                            if (!result.equals("")) {
                                Log.d("onoff", "onSuccess " + result);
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



    // Hides both cover views, cancels their view animations and property animators, and clears
    // their images so the next cross-fade starts from empty views.
    private void stopAnimate() {
        imgCover1.setVisibility(View.INVISIBLE);
        imgCover2.setVisibility(View.INVISIBLE);
        imgCover1.clearAnimation();
        imgCover2.clearAnimation();
        imgCover1.animate().cancel();
        imgCover2.animate().cancel();
        imgCover1.setImageURI("");
        imgCover2.setImageURI("");
    }

    // Single-cover state: imgCover1 shows pCover1 on top, imgCover2 is hidden, and imgChgCover is
    // raised above both.
    private void setNoAnimation() {
        imgCover2.setVisibility(View.INVISIBLE);
        imgCover1.setVisibility(View.VISIBLE);
        imgCover1.bringToFront();
        imgCover1.getParent().bringChildToFront(imgCover1);
        imgChgCover.bringToFront();
        imgChgCover.getParent().bringChildToFront(imgChgCover);
        imgCover1.setImageURI(Uri.parse(pCover1));
    }

    // One step of the cover cross-fade. The outgoing view holds for 3 s and then fades out over 3
    // s, while the incoming view is loaded with coverImagesUri[imageIndex] at 25% alpha, raised
    // after 3 s and faded to full over 3 s. When the fade-in ends, the method calls itself with
    // the two views swapped and the next index.
    private void animate(final SimpleDraweeView imageViewFadeOut, final SimpleDraweeView imageViewFadeIn, int imageIndex, boolean forever) {
        int fadeInDuration = 3000;
        int fadeOutDuration = 3000;
        final int totalActiveTime = 3000;

        imageViewFadeIn.setAlpha(0.25f);
        imageViewFadeIn.setImageURI(Uri.parse(coverImagesUri[imageIndex]));
        Animation fadeIn = new AlphaAnimation(0.25f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The start offset holds the current cover fully visible for totalActiveTime before the
        // fade begins.
        fadeOut.setStartOffset(totalActiveTime);
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animationIn = new AnimationSet(false);
        AnimationSet animationOut = new AnimationSet(false);
        animationIn.addAnimation(fadeIn);
        animationOut.addAnimation(fadeOut);

        animationIn.setRepeatCount(1);
        animationOut.setRepeatCount(1);

        // The outgoing view is raised first so it covers the incoming one during the hold;
        // imgChgCover is raised after each reorder so it stays above both covers.
        imageViewFadeOut.bringToFront();
        imageViewFadeOut.getParent().bringChildToFront(imageViewFadeOut);
        imgChgCover.bringToFront();
        imageViewFadeOut.getParent().bringChildToFront(imgChgCover);
        imageViewFadeOut.setAnimation(animationOut);

        final int passIndex = imageIndex;

        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                imageViewFadeIn.bringToFront();
                imageViewFadeIn.getParent().bringChildToFront(imageViewFadeOut);
                imgChgCover.bringToFront();
                imageViewFadeOut.getParent().bringChildToFront(imgChgCover);
                imageViewFadeIn.setAnimation(animationIn);
                imageViewFadeIn.setAlpha(1.0f);
            }
        };

        final Handler mHandler = new Handler();

        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The swap is timed from the fade-out's start, so the incoming cover is raised and
                // starts fading in as the outgoing one begins to fade.
                mHandler.postDelayed(mRunnable, totalActiveTime);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewFadeOut.setVisibility(View.INVISIBLE);
            }
        });

        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                imageViewFadeIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The index runs from 0 up to coverCount and then wraps. With coverCount 2 the
                // order is 1, 2, 0, 1, …; with coverCount 1 it is 1, 0, 1, …; at 0 the chain
                // stops.
                if (coverCount > 0) {
                    if (coverCount > passIndex) {
                        animate(imageViewFadeIn, imageViewFadeOut, passIndex + 1, forever);
                    } else {
                        // start again from the first image
                        if (forever) {
                            animate(imageViewFadeIn, imageViewFadeOut, 0, forever);
                        }
                    }
                }
            }
        });
    }

    // Returns bbData when it was edited or the cover changed. If the session's review flag is set,
    // it opens the review screen the first time or the review dialog later; the dialog finishes
    // this screen on dismiss, while the first-time screen opens without finishing it.
    @Override
    public void onBackPressed() {

        // Without edits no result is set here, so any earlier setResult from a conversion or date
        // change stands.
        if ((hasEdited || isCoverChanged) && bbData != null) {
            try {
                Intent intent = new Intent();
                intent.putExtra("data", bbData.toString());
                setResult(Activity.RESULT_OK, intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        DatabaseHandler db = new DatabaseHandler(this.getApplicationContext());
        boolean isAppStoreRatePopUp = SessionCenter.getAppReviewFlag(this);
        if (isAppStoreRatePopUp) {
            //check if is first Time Promot App Review
            General_Settings dbhelper_FirstTime = db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview);
            // No first-time row means the review has never been shown. The flag is cleared and the
            // row stored, so later prompts use the dialog, and the full review screen opens.
            if (dbhelper_FirstTime == null) {
                SessionCenter.setAppReviewFlag(this, false);
                //GenValue =>> 1= already pass the 1st time
                db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
                Intent i = new Intent(this, AppReviewActivity.class);
                startActivity(i);
            } else {
                CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(this);
                appReviewDialog.setCanceledOnTouchOutside(false);
                final Activity activity = this;
                appReviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SessionCenter.setAppReviewFlag(activity, false);
                        finish();
                    }
                });
                appReviewDialog.show();
            }
        } else {
            finish();
        }
    }

    // Refreshes the session's review flag. With no prompt row the server decides at once. With
    // one, a missing timestamp is set to now; then, unless the value is "2" and only once logins
    // reach the next prompt count, "1" sets the flag and "0" asks the server.
    private void getDisplayAppReview() {

        DatabaseHandler db = new DatabaseHandler(this.getApplicationContext());
        General_Settings dbhelper = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
        General_Settings dbhelper2 = db.getSingleGenSettings(General.DBGenTblLoginTimes);
        // Both counts are stored as text and parsed; 12 logins against a next-prompt count of 10
        // passes the check below.
        int launchCount = Integer.parseInt(dbhelper2.getGenValue());
        General_Settings dbhelper3 = db.getSingleGenSettings(General.DBGenTblNextReviewCount);
        int nextPromptCount = Integer.parseInt(dbhelper3.getGenValue());

        //if no review
        if (dbhelper == null) {
            APICaller.App_Member_AppStoreRateGet(getApplicationContext(), General.AppReviewExitAlbum, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {
                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                SessionCenter.setAppReviewFlag(getApplicationContext(), true);
                            } else {
                                //if no active
                                SessionCenter.setAppReviewFlag(getApplicationContext(), false);
                                Calendar c = Calendar.getInstance();
                                int numberOfHoursToAdd = 24;
                                // An inactive answer stores value "0" with a time 24 hours ahead.
                                c.add(Calendar.HOUR_OF_DAY, numberOfHoursToAdd);
                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            //check and process Reivew
            try {
                //default "0 -> call get check"
                if (dbhelper == null || dbhelper.getGenDesc().equals("")) {
                    Calendar c = Calendar.getInstance();
                    String strDate = DATE_FORMAT_DB.format(c.getTime());
                    String value = "0";
                    if (dbhelper != null) {
                        value = dbhelper.getGenValue();
                    }
                    //set current date and time
                    db.updateGenSetings(General.DBGenTblAppReviewPrompt, value, strDate);
                    dbhelper = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
                }

                // Parsed only to check the stored time; a malformed value throws ParseException
                // and skips the rest.
                DATE_FORMAT_DB.parse(dbhelper.getGenDesc());
                Calendar.getInstance();
                if (!dbhelper.getGenValue().equals("2")) {
                    if (launchCount >= nextPromptCount) {
                        if (dbhelper.getGenValue().equals("1")) {
                            SessionCenter.setAppReviewFlag(getApplicationContext(), true);
                        } else if (dbhelper.getGenValue().equals("0")) {
                            //call check method
                            APICaller.App_Member_AppStoreRateGet(this, General.AppReviewExitAlbum, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable e, String response) {
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                                        if (json_Response.length() > 0) {
                                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                                SessionCenter.setAppReviewFlag(getApplicationContext(), true);
                                            } else {
                                                //if no active
                                                SessionCenter.setAppReviewFlag(getApplicationContext(), false);
                                                Calendar c = Calendar.getInstance();
                                                int numberOfHoursToAdd = 24;
                                                c.add(Calendar.HOUR_OF_DAY, numberOfHoursToAdd);
                                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                                db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    // Same gating as getDisplayAppReview for a trigger such as an album like or comment, but it
    // can also show the prompt. When one is due, the first time opens AppReviewActivity and
    // records the first-time row, and later times open CustomAppReviewDialog while the session
    // flag is set. An inactive answer stores "0" with a time 24 hours ahead.
    private void checkAndShowAppReview(final String pTriggerPoint) {

        DatabaseHandler db = new DatabaseHandler(this.getApplicationContext());
        General_Settings dbhelper = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
        General_Settings dbhelper2 = db.getSingleGenSettings(General.DBGenTblLoginTimes);
        int launchCount = Integer.parseInt(dbhelper2.getGenValue());
        General_Settings dbhelper3 = db.getSingleGenSettings(General.DBGenTblNextReviewCount);
        int nextPromptCount = Integer.parseInt(dbhelper3.getGenValue());

        //if no review
        final Activity activity = this;
        if (dbhelper == null) {
            APICaller.App_Member_AppStoreRateGet(getApplicationContext(), pTriggerPoint, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                        if (json_Response.length() > 0) {
                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                //check first time Promot App Review
                                General_Settings dbhelper_FirstTime = db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview);
                                // In this branch the first-time screen opens without checking the
                                // flag and without recording the first-time row.
                                if (dbhelper_FirstTime == null) {
                                    Intent i = new Intent(activity, AppReviewActivity.class);
                                    startActivity(i);
                                } else {
                                    //if active
                                    boolean isAppStoreRatePopUp = SessionCenter.getAppReviewFlag(activity);
                                    if (isAppStoreRatePopUp) {
                                        if (db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview) == null) {
                                            //set that is already treated as First time Promot App Review
                                            db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
                                            Intent i = new Intent(activity, AppReviewActivity.class);
                                            startActivity(i);
                                        } else {
                                            CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(activity);
                                            appReviewDialog.setCanceledOnTouchOutside(false);
                                            appReviewDialog.show();
                                        }
                                    }
                                }

                            } else {
                                //if no active
                                Calendar c = Calendar.getInstance();
                                int numberOfHoursToAdd = 24;
                                c.add(Calendar.HOUR_OF_DAY, numberOfHoursToAdd);
                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            //check and process Reivew
            try {
                //default "0 -> call get check"
                if (dbhelper == null || dbhelper.getGenDesc().equals("")) {
                    Calendar c = Calendar.getInstance();
                    String strDate = DATE_FORMAT_DB.format(c.getTime());
                    String value = "0";
                    if (dbhelper != null) {
                        value = dbhelper.getGenValue();
                    }
                    //set current date and time
                    db.updateGenSetings(General.DBGenTblAppReviewPrompt, value, strDate);
                    dbhelper = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
                }

                DATE_FORMAT_DB.parse(dbhelper.getGenDesc());
                Calendar.getInstance();

                if (!dbhelper.getGenValue().equals("2")) {
                    if (launchCount >= nextPromptCount) {

                        if (dbhelper.getGenValue().equals("1")) {
                            boolean isAppStoreRatePopUp = SessionCenter.getAppReviewFlag(activity);
                            if (isAppStoreRatePopUp) {
                                //check first time Promot App Review
                                General_Settings dbhelper_FirstTime = db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview);
                                if (dbhelper_FirstTime == null) {
                                    //set that is already treated as First time Promot App Review
                                    db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
                                    Intent i = new Intent(activity, AppReviewActivity.class);
                                    startActivity(i);
                                } else {
                                    CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(activity);
                                    appReviewDialog.setCanceledOnTouchOutside(false);
                                    appReviewDialog.show();
                                }
                            }
                        } else if (dbhelper.getGenValue().equals("0")) {
                            //call check method
                            APICaller.App_Member_AppStoreRateGet(this, pTriggerPoint, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable e, String response) {
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        JSONArray json_Response = APICaller.XMLtoJsonArray(s);
                                        if (json_Response.length() > 0) {
                                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                                //if active
                                                boolean isAppStoreRatePopUp = SessionCenter.getAppReviewFlag(activity);
                                                if (isAppStoreRatePopUp) {
                                                    //check first time Promot App Review
                                                    General_Settings dbhelper_FirstTime = db.getSingleGenSettings(General.DBGenTblFirstTimeAppReview);
                                                    if (dbhelper_FirstTime == null) {
                                                        //set that is already treated as First time Promot App Review
                                                        db.updateGenSetings(General.DBGenTblFirstTimeAppReview, "1", "");
                                                        Intent i = new Intent(activity, AppReviewActivity.class);
                                                        startActivity(i);
                                                    } else {
                                                        CustomAppReviewDialog appReviewDialog = new CustomAppReviewDialog(activity);
                                                        appReviewDialog.setCanceledOnTouchOutside(false);
                                                        appReviewDialog.show();
                                                    }

                                                }
                                            } else {
                                                //if no active
                                                Calendar c = Calendar.getInstance();
                                                int numberOfHoursToAdd = 24;
                                                c.add(Calendar.HOUR_OF_DAY, numberOfHoursToAdd);
                                                String strDate = DATE_FORMAT_DB.format(c.getTime());
                                                db.updateGenSetings(General.DBGenTblAppReviewPrompt, "0", strDate);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

	// Empty handler for Google API client connection failures.
	private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

		@Override
		public void onConnectionFailed(ConnectionResult result) {

		}
	}

	// Cast message callback whose namespace comes from the namespace_cast string; received
	// messages are ignored.
	class HelloWorldChannel implements Cast.MessageReceivedCallback {

		/**
		 * @return custom namespace
		 */
		public String getNamespace() {
			return getString(R.string.namespace_cast);
		}

		/*
		 * Receive message from the receiver app
		 */
		@Override
		public void onMessageReceived(CastDevice castDevice, String namespace, String message) {

		}

	}

	// Renders comment rows from a JSONArray. Rows with isOfflineMode "1" show TxnDate as plain
	// text, and others show the server date converted for display. data is public so the broadcast
	// receiver and SendComment can read and extend it.
	private final class CommentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context;
		public JSONArray data;

		public CommentListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
		public int getCount() {

			int pickedCount = data.length();

			return pickedCount;
		}

		@Override
		public Object getItem(int position) {
			JSONObject node = null;
			try {
				node = data.getJSONObject(position);

			} catch (JSONException e) {
			}
			return node;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			// A recycled row is reused only when it carries a ViewHolder tag. The blank View
			// returned after an error has no tag, so the next bind inflates a fresh row.
			if (rowView == null || rowView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.public_comment_dialog_row, parent, false);
				final ViewHolder viewHolder = new ViewHolder();

				viewHolder.imgProfile = (ImageView) rowView.findViewById(R.id.imgProfile);

				viewHolder.lblComment = (TextView) rowView.findViewById(R.id.lblComment);

				viewHolder.lblProfileName = (TextView) rowView.findViewById(R.id.lblProfileName);

				viewHolder.lblTime = (TextView) rowView.findViewById(R.id.lblTime);
				rowView.setTag(viewHolder);
			}

			final ViewHolder holder = (ViewHolder) rowView.getTag();
			try {
				JSONObject node = (JSONObject) getItem(position);

				try {

					// Offline rows hold display text in TxnDate, so they skip the date conversion.
					if (node.has("isOfflineMode") && node.getString("isOfflineMode").equals("1")) {
						holder.lblTime.setText(node.getString("TxnDate"));
					} else {
						holder.lblTime.setText(General.ServerDateToUserViewDate(node.getString("TxnDate")));
					}
				} catch (JSONException e) {
				}

				holder.lblProfileName.setText(Html.fromHtml(node.getString("mem_Name")));

				String separate = Html.fromHtml(node.getString("AlbumComment")) + "";

				holder.lblComment.setText(separate.toString());

				String pCover1 = General.imageProfileTransformation(node.getString("mem_PhotoPath"));

				if (!pCover1.isEmpty()) {
					holder.imgProfile.setImageURI(Uri.parse(pCover1));
				} else {

					holder.imgProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				rowView = new View(context);
			}

			return rowView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		class ViewHolder {
			public TextView lblComment;
			public TextView lblProfileName;
			public TextView lblTime;
			public ImageView imgProfile;
		}

	}

	/*
	 * Grid of the album's photos and videos, with an optional edit-photo tile
	 * in the first position
	 */
	private final class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context;
		private JSONArray data;

		public PhotoGridAdapter(Context context, JSONArray values) {
			this.context = context;
			data = new JSONArray();
			this.data = values;
		}

		@Override
		public int getCount() {

			// One extra cell for the edit tile; 8 photos with the tile make 9 cells.
			return data.length() + (showEditPhoto ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Takes raw data indexes. Callers subtract one for the edit tile before calling,
			// except the cast button's getItem(0).
			JSONObject node = null;
			try {
				node = data.getJSONObject(position);

			} catch (JSONException e) {
			}
			return node;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {

			getItemViewType(position);
			if (rowView == null || rowView.getTag() == null) {
				final ViewHolder viewHolder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_photogrid_item, parent, false);

				viewHolder.imgGrid = (SimpleDraweeView) rowView.findViewById(R.id.imgPreview);

				viewHolder.imgGrid_Vid = (ImageView) rowView.findViewById(R.id.imgPreview_Video);

				viewHolder.txtCount = (TextView) rowView.findViewById(R.id.txtCount);
				viewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));
				viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
				viewHolder.imgComment = (ImageView) rowView.findViewById(R.id.imgComment);
				viewHolder.imgLike = (ImageView) rowView.findViewById(R.id.imgLike);

				viewHolder.lblCommentCount = (TextView) rowView.findViewById(R.id.lblCommentCount);
				viewHolder.lblLikeCount = (TextView) rowView.findViewById(R.id.lblLikeCount);

				viewHolder.txtCount.setVisibility(View.GONE);

				rowView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();

			try {
				// Position 0 becomes the edit tile: an icon with a hint label on a coloured
				// background, with the like and comment badges hidden.
				if (position == 0 && showEditPhoto) {

					// Recorded so the guide's second step can point at this tile.
					vhEditPhoto = holder.imgGrid_Vid;
					holder.imgGrid_Vid.setVisibility(View.VISIBLE);
					holder.imgGrid_Vid.setImageDrawable(getResources().getDrawable(R.drawable.photoeffect_icon));

					holder.imgLike.setVisibility(View.GONE);
					holder.imgComment.setVisibility(View.GONE);
					holder.lblLikeCount.setVisibility(View.GONE);
					holder.lblCommentCount.setVisibility(View.GONE);

					holder.imgGrid.setBackgroundColor(getResources().getColor(R.color.Peach));

					RelativeLayout.LayoutParams imagePrThemeParams = (RelativeLayout.LayoutParams) holder.imgGrid.getLayoutParams();
					RelativeLayout.LayoutParams tvThemeNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					imagePrThemeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					holder.imgGrid.setLayoutParams(imagePrThemeParams);

					RelativeLayout rlroot = (RelativeLayout) holder.imgGrid.getParent();
					TextView tvHint = new TextView(MyBabyDetailsActivity.this);

					tvHint.setText(getResources().getString(R.string.photo_edit));
					tvHint.setTextColor(getResources().getColor(R.color.White));
					tvThemeNameParams.setMargins(0, (int) (HeightCenter.dpToPx(40, MyBabyDetailsActivity.this) * 1.2), 0, 0);
					tvThemeNameParams.addRule(RelativeLayout.BELOW, R.id.imgPreview_Video);
					tvThemeNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tvHint.setLayoutParams(tvThemeNameParams);

					// The label is tagged and added only when the row does not already hold one,
					// because the same row view can be bound again.
					tvHint.setTag("photoEditHint");
					if (rlroot.findViewWithTag("photoEditHint") == null) {
						rlroot.addView(tvHint);
					}

				} else {

					if (showEditPhoto) {
						// Moves back to a data index; with the tile shown, cell 1 is photo 0.
						position--;
					}

					JSONObject node = (JSONObject) getItem(position);

					String pImageURL = node.getString("PhotoPath");
					node.getString("MemID");
					String pPhotoType = node.getString("PhotoType");

					int viewstate = View.INVISIBLE;

					if (!pPhotoType.equals("")) {
						if (pPhotoType.equals(General.PhotoTypeVideo)) {
							viewstate = View.VISIBLE;
						}
					}

					holder.imgGrid_Vid.setVisibility(viewstate);
					if (!pImageURL.isEmpty()) {
						// Thumbnails are requested at 250 by 250 through SkyzImage.
						String pCover1 = SkyzImage.ImageTransformation(pImageURL, 250, 250);
						Uri uri = Uri.parse(pCover1);

						GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
						GenericDraweeHierarchy hierarchy = builder.setFadeDuration(300)
						.setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();

						holder.imgGrid.setHierarchy(hierarchy);

						holder.imgGrid.setImageURI(uri);

					} else {

						holder.imgGrid.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.ic_launcher)));
					}

					// The preview holds 8 photos when the edit tile takes one of the 9 cells.
					int for1st9Photo = 9;
					if (showEditPhoto) {
						for1st9Photo--;
					}

					// Last visible tile shows how many more items the album holds
					if (position == for1st9Photo - 1 && TotalItemCount > for1st9Photo) {

						holder.imgGrid.setColorFilter(getResources().getColor(R.color.BlackPhotoTrans));
						holder.txtCount.setVisibility(View.VISIBLE);
						holder.txtCount.setTextSize(32);

						// Example: 15 items with no tile give 15 - 9 = 6, shown as "6+"; with the
						// tile, 15 - 8 = 7.
						holder.txtCount.setText(TotalPhotoCount + TotalVideoCount - for1st9Photo + "+");
						holder.imgGrid_Vid.setVisibility(View.GONE);
					}

					if (Integer.parseInt(node.getString("PhotoLoveCount")) > 0) {
						holder.lblLikeCount.setVisibility(View.VISIBLE);
						holder.imgLike.setVisibility(View.VISIBLE);

						holder.lblLikeCount.setText(node.getString("PhotoLoveCount"));

						if (node.getString("Loved").equals("1")) {
							holder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.liked));
						} else {
							holder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.likes_white));
						}
					} else {
						holder.lblLikeCount.setVisibility(View.GONE);
						holder.imgLike.setVisibility(View.GONE);

					}

					if (Integer.parseInt(node.getString("PhotoCommentCount")) > 0) {
						holder.lblCommentCount.setVisibility(View.VISIBLE);
						holder.imgComment.setVisibility(View.VISIBLE);

						holder.lblCommentCount.setText(node.getString("PhotoCommentCount"));
					} else {
						holder.lblCommentCount.setVisibility(View.GONE);
						holder.imgComment.setVisibility(View.GONE);

					}
					// The change-cover button must already be visible because the guide's first
					// step points at it. The stored settings row prevents showings on later
					// visits, and isTutorialShown prevents repeats during this visit.
					DatabaseHandler db = new DatabaseHandler(getApplicationContext());
					// Show the change-cover guide once, the first time this screen is used
					if (db.getSingleGenSettings(General.DBGenTblFirstTimeBabyDetails) == null && !isTutorialShown) {
						if (imgChgCover.getVisibility() == View.VISIBLE) {
							isTutorialShown = true;
							db.updateGenSetings(General.DBGenTblFirstTimeBabyDetails, "1", "");
							ShowGuide();
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				rowView = new View(context);
			}

			return rowView;
		}

		/**
		 * Position 0 with the edit tile opens SelectPhotoEditActivity. The last preview cell, when
		 * more items exist, opens MyBabyPhotoActivity for the whole album. Any other cell opens
		 * PhotoGalleryFullActivity with the preview's items, starting at the tapped one.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (position == 0 && showEditPhoto) {
					Intent intent = new Intent(MyBabyDetailsActivity.this, SelectPhotoEditActivity.class);
					intent.putExtra("AlbumID", albumID);
					intent.putExtra("BabyID", bbID);

					intent.putExtra("AlbumType", albumType);

					startActivity(intent);
				} else {

					if (showEditPhoto) {
						position--;
					}

					JSONObject node = (JSONObject) getItem(position);

					node.getString("PhotoType");
					String pPhotoID = node.getString("PhotoID");

					int for1st9Photo = 9;

					if (showEditPhoto) {
						for1st9Photo--;
					}

					if (position == for1st9Photo - 1 && TotalItemCount > for1st9Photo) {
						Intent i2 = new Intent(context, MyBabyPhotoActivity.class);
						i2.putExtra("AlbumData", bbData.toString());
						i2.putExtra("AlbumID", bbData.getString("AlbumID"));
						startActivity(i2);
					} else {
						Intent i2 = null;
						String pCurrent = node.getString("PhotoPath");
						int nowSelect = 0;
						PhotoGalleryItemCreator photoGalleryItemCreator = new PhotoGalleryItemCreator();
						// nowSelect is found by matching PhotoPath, so if two items share a path
						// the later one is selected.
						for (int i = 0; i < data.length(); i++) {
							JSONObject nodeTemp = data.getJSONObject(i);

							String pOriPhotoPath = nodeTemp.getString("PhotoPath");
							if (pCurrent.equals(pOriPhotoPath)) {
								nowSelect = i;
							}
							nodeTemp.getString("PhotoType");
							photoGalleryItemCreator.addItem(nodeTemp.getString("PhotoID"), nodeTemp.getString("PhotoPath"), nodeTemp.getString("PhotoDesc"), nodeTemp.getString("PhotoDate"),
									nodeTemp.getString("PhotoLoveCount"), nodeTemp.getString("PhotoCommentCount"), nodeTemp.getString("CanEdit"), nodeTemp.getString("CanDelete"),
									nodeTemp.getString("CanPublic"), nodeTemp.getString("CanShareToApps"), nodeTemp.getString("CanSetPrivate"), nodeTemp.getString("PhotoPrivate"),
									nodeTemp.getString("BBNamesStr"), nodeTemp.getString("Loved"), nodeTemp.getString("PhotoType"), nodeTemp.getString("VideoLink"), bbData.getString("AlbumName"),
									nodeTemp.getString("CanDownload"), nodeTemp.getString("CanUpdateDate"), nodeTemp.getString("CanRemoveTag"), nodeTemp.getString("CanEditTag"),
									nodeTemp.getString("UploadedByStr"));
						}

						i2 = new Intent(context, PhotoGalleryFullActivity.class);
						
						// When the album holds more than 9 items, the gallery is told to load all
						// of them, starting from this photo's id.
						if (TotalPhotoCount + TotalVideoCount > 9) {
							i2.putExtra("loadAll", "true");
							i2.putExtra("PhotoID", pPhotoID);
						}
						i2.putExtra("nowSelect", nowSelect);

						i2.putExtra("BBName", bbData.getString("BBName"));
						i2.putExtra("BBPhotoPath", General.imageTransformation(bbData.getString("BBPhotoPath")));
						i2.putExtra("AlbumName", bbData.getString("AlbumName"));

						Bundle b = new Bundle();
						b.putSerializable("data", photoGalleryItemCreator.getItemList());
						i2.putExtras(b);

						startActivity(i2);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		class ViewHolder {
			public TextView lblTitle;
			public SimpleDraweeView imgGrid;
			public ImageView imgGrid_Vid;
			public ImageView imgComment;
			public ImageView imgLike;
			public TextView lblCommentCount;
			public TextView lblLikeCount;
			public TextView txtCount;
			public View viewLine;
			public ProgressBar progressBar;
		}

	}
}
