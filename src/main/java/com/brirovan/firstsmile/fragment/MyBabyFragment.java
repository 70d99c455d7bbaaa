/*
 * Drives the Memory Lane album list. OnRefreshData fetches banner data first, then refreshData
 * loads page 1 of albums, and getAdvData merges an ad card in at advPosition before building
 * MyBabyListAdapter; scrolling near the end increments pages and calls refreshData again to append
 * rows. A request counter, requestSeq, together with the loadmore and firstload flags, decides
 * which replies count and when paging may fire. Row actions (love, comment, caption, date, rename,
 * convert, delete, notification toggle, share) call APICaller and then patch the row's JSONObject
 * in mAdapter.data before notifyDataSetChanged. Local broadcasts from the upload service drive
 * list headers for upload progress and failed uploads. A baby filter dialog fills bbFilterList,
 * which is sent as a pipe-joined id list.
 */
package com.brirovan.firstsmile.fragment;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.PhotoAddActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.UploadPhotoService2;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomShareLinkDialog;
import com.brirovan.firstsmile.common.DialogBabyTagList;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.brirovan.firstsmile.BabyAddActivity;
import com.brirovan.firstsmile.BabyAddConnActivity;
import com.brirovan.firstsmile.common.CustomUploadFailView;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.widget.OnVerticalScrollDirectionListener;
import com.yalantis.pulltorefresh.library.PullToRefreshView;
import org.json.JSONException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import com.brirovan.firstsmile.UploadQueueActivity;
import com.brirovan.firstsmile.common.CustomDatePicker;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.CustomUploadProgressView;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import android.widget.Toast;
import com.brirovan.firstsmile.common.CustomConfirm;
import android.app.AlertDialog;
import com.brirovan.firstsmile.AppReviewActivity;
import com.brirovan.firstsmile.BabyProfileMainActivity;
import com.brirovan.firstsmile.BabyProfilePublicMainActivity;
import com.brirovan.firstsmile.common.CustomAppReviewDialog;
import java.text.ParseException;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.common.SkyzImage;
import java.lang.reflect.Field;
import java.util.List;
import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.webkit.URLUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.brirovan.firstsmile.MyBabyDetailsActivity;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

/**
 * Memory Lane screen: a list of albums with pull-to-refresh, paged loading on scroll, a baby
 * filter dialog, and header panels for upload progress and failed uploads.
 * <p>
 * Shows the member's albums with an optional ad card, and handles renaming, converting, sharing,
 * opening baby profiles and app review prompts.
 * <p>
 * The list shows posts as rows of one to three cover images, 'others' rows, and a horizontal strip
 * of cards. Tapping a cover opens MyBabyDetailsActivity.
 */
public class MyBabyFragment extends BaseFragment {
    /**
     * Request code passed to startActivityForResult when a cover opens MyBabyDetailsActivity;
     * onActivityResult only acts on results carrying this code, then replaces or removes the
     * returned album row.
     */
    public final int REQUEST_IS_ALBUM_CHANGED = 100;
    /**
     * Target width handed to SkyzImage.ImageTransformation for the single-cover layout "1"; the
     * multi-cover layouts use FACE_DETECTION_IMAGE_SIZE with General.FrescoFaceDetection instead.
     */
    public int ORI_IMAGE_SIZE = 500;
    public int FACE_DETECTION_IMAGE_SIZE = 600;
    public int ORI_IMAGE_SIZE_HALF = 250;
    public int FACE_DETECTION_IMAGE_SIZE_HALF = 400;
    /**
     * Adapter over the merged album array. Its data JSONArray is the one place row state lives, so
     * every action edits a JSONObject in it and then calls notifyDataSetChanged. It is replaced on
     * each page-1 load and appended to on later pages.
     */
    private MyBabyListAdapter mAdapter;
    /**
     * Adapter for the filter dialog's baby checklist, rebuilt each time GetBabiesList succeeds
     * with at least one baby.
     */
    private BabyTag1ListAdapter bbAdapter;
    /**
     * Babies from the last GetBabiesList reply. The select-all box copies every BBID from it into
     * bbFilterList, and bbFilterCheckSel compares the selection size with its length. Being
     * static, it is shared by every instance of this fragment.
     */
    public static JSONArray bbList;
    JSONArray bbTagList;
    /**
     * Cleared by the scroll listener whenever the top item is not reached, and set again by the
     * delayed jump to row 0; scrollToTop only scrolls while it is false.
     */
    private Boolean isAtTop = true;
    /**
     * Raised by scrollToTop after a smooth scroll starts; the scroll-state listener consumes it
     * once scrolling stops.
     */
    private Boolean backToTop = false;
    /**
     * True from OnRefreshData until a page reply has been handled. While it is true the scroll
     * listener does not page, and only then does an empty page-1 reply build the empty adapter and
     * the empty-state view.
     */
    boolean firstload = true;
    /**
     * Gate for infinite scroll: refreshData clears it before sending, a reply sets it back, and an
     * empty reply leaves it false so no further pages are requested until the next OnRefreshData.
     */
    private boolean loadmore = true;
    boolean onrefresh = true;
    /**
     * 1-based page number sent to App_Photo_MemoryLaneGet. The scroll listener increments it
     * before calling refreshData, and a failure of the newest request steps it back so the same
     * page is asked for again.
     */
    private int pages = 1;
    /**
     * Counter identifying the newest list request. OnRefreshData and refreshData both increment
     * it, and each reply compares the number it captured with the current value, so a reply
     * overtaken by a newer request is ignored.
     */
    private int requestSeq = 0;
    private int previousItem = 0;
    boolean filterFlag = false;
    int bbprofile = 0;
    /**
     * BBIDs chosen in the filter dialog. Empty means no filter: refreshData then sends an empty id
     * string and the menu item fetches the baby list. Non-empty means the menu item reopens the
     * dialog as it was. It is static, so it outlives a single instance, but onCreateView resets
     * it.
     */
    private static ArrayList<String> bbFilterList;
    /**
     * Decides how BabyTag1ListAdapter checks its rows: true means every row copies the select-all
     * box, false means each row is checked only if its BBID is in bbFilterList. Select-all clicks
     * set it; any single checkbox change clears it.
     */
    boolean chckAllReset = true;
    CheckBox fdChkAll;

    /**
     * Scale argument passed to CircleBarDrawable only for the two-stacked-covers layout "3".
     */
    private int customScaleFactor = 10;
    private Tracker tracker;
    /**
     * Once true, LoadImage returns the cached webBitmap for every web request instead of
     * downloading again, so the first banner URL decoded is reused for later ones whatever URL
     * they pass.
     */
    private Boolean loadedWebBanner = false;
    /**
     * Mode flag passed as the first LoadImage argument: IMG_WEB means the second argument is a
     * URL; any other value means it is a drawable resource id.
     */
    public String IMG_WEB = "1";
    public String IMG_LOCAL = "2";
    private Boolean showBanner = false;
    /**
     * Per-view-type counter keyed by the Integer types 0 to 5. onCreateOptionsMenu resets all six
     * to 0. getView applies the padding reset and upward shift to a row only when its type's value
     * reads "1", then decrements it, so a value of 1 affects a single bind.
     */
    private HashMap inflateList = new HashMap();
    AppEventsLogger logger;
    /**
     * Integer tags used with findViewWithTag to find the upload-progress and failed-upload header
     * panels among the list's views. findViewWithTag compares tags with equals, so the boxed
     * values match.
     */
    int UPLOAD_PROGRESS = 999;
    int UPLOAD_FAIL = 998;

    /**
     * Index at which getAdvData inserts the ad card into the merged list. DeleteAlbum also uses
     * it: deleting a row before this index triggers a full reload instead of a local removal.
     */
    private int advPosition = 1;
    /**
     * Gate for checkAndShowAppReview: the first call while it is 0 sets it to 1 and proceeds, and
     * every later call returns at once. Each trigger site (love, comment, photo add) sets it back
     * to 0 just before asking, so one user action yields at most one check.
     */
    private int appReviewFlag = 0;

    /**
     * Context used for database handlers and API calls. newInstance sets it; onCreateView falls
     * back to the activity when it is null, as happens after the system re-creates the fragment
     * through the empty constructor.
     */
    private Context c;
    /**
     * Result of checkHasBaby; inflateNoContent uses it to choose between the add-baby empty view
     * and the plain one.
     */
    private boolean hasBaby = false;
    private boolean initedView = false;
    private boolean addedNoItemView = false;
    private boolean isMemoryLaneEmpty = false;

    /**
     * Adapter position of the last cover opened for details; refreshSingleAlbum restores the list
     * selection from it when the details page returns.
     */
    private int lastOpenedPosition = 0;
    /**
     * Receives progress broadcasts from UploadPhotoService2 while the fragment is resumed, since
     * onResume registers it and onPause unregisters it. Only messages whose "type" extra is
     * "Memory" update the header; progress, now and total default to 0 when absent.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int progress = intent.getIntExtra("progress", 0);
            String type = intent.getStringExtra("type");
            int now = intent.getIntExtra("now", 0);
            int total = intent.getIntExtra("total", 0);

            if (type.equals("Memory")) {
                refreshUploadStatusHeader(progress, type, now, total, false);
            }
        }
    };

    /**
     * An upload-done broadcast reloads the whole list from page 1, so newly uploaded albums
     * appear.
     */
    private BroadcastReceiver mMessageReceiverStop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OnRefreshData();
        }
    };

    /**
     * A broadcast with action "mAppReview" runs the review check with the memory-upload trigger.
     * It respects appReviewFlag, so it does nothing if a check already ran since the flag was last
     * reset.
     */
    private BroadcastReceiver mAppReviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkAndShowAppReview(General.AppReviewMemoryUpload);
        }
    };

    public MyBabyFragment() {
        super();

    }

    /**
     * Scratch list holding the current row's non-empty covers. getView clears and refills it for
     * each row, so it is only valid within a single getView call.
     */
    ArrayList<String> imgArray = new ArrayList<String>();
    ArrayList<String> imgLike = new ArrayList<String>();

    // OnClick - Baby tag list
    View.OnClickListener TagBBList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The clicked view's tag holds the row position set in getView, and the album id
                // at that position is handed to DialogBabyTagList. Parse or JSON failures only
                // print a stack trace.
                int position = Integer.parseInt(v.getTag().toString());
                String albumID = mAdapter.data.getJSONObject(position)
                        .getString("AlbumID");

                DialogBabyTagList bbTagList = new DialogBabyTagList(getActivity(), albumID);
                bbTagList.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // OnClick - Menu Option
    String notifyOn;
    /**
     * Set by ReportClick from the row whose menu was opened. NotificationSetting, UpdateAlbumDate
     * and ConvertAlbum read these fields rather than the position they receive, so they act on the
     * album of the last opened menu.
     */
    String albumID;

    /**
     * Builds the per-row action menu as JSONObjects of menu_icon, menu_id and menu_name, then maps
     * the selected menu_id back to an action. Editable albums (CanEditAlbumDesc "1") of AlbumType
     * "1" get convert, edit caption and delete. Editable AlbumType "2" storybooks get rename, edit
     * date, edit caption and delete. Every AlbumType "2" gets add photo, and NotifOn "0" or "1"
     * adds the matching toggle. Example: an editable storybook with NotifOn "0" lists ids 7, 4, 3,
     * 5, 8, 1 in that order.
     */
    View.OnClickListener ReportClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                int position = Integer.parseInt(v.getTag().toString());

                JSONObject node = (JSONObject) mAdapter.getItem(position);
                // Kept in fields so the toggle and updates launched from the menu can read them
                // after the dialog has closed.
                albumID = node.getString("AlbumID");
                notifyOn = node.getString("NotifOn");

                JSONArray editList = new JSONArray();
                JSONObject obj = new JSONObject();

                try {
                    // Edit Caption
                    if (node.getString("CanEditAlbumDesc").equals("1")) {

                        if (node.getString("AlbumType").equals("1")) {

                            obj = new JSONObject();
                            obj.put("menu_icon", R.drawable.storybook);
                            obj.put("menu_id", "6");
                            obj.put("menu_name",
                                    getResources().getString(
                                            R.string.Menu_item_Convert_to_Storybook));
                            editList.put(obj);

                            obj = new JSONObject();
                            obj.put("menu_icon", R.drawable.edit);
                            obj.put("menu_id", "3");
                            obj.put("menu_name", getResources().getString(
                                    R.string.Menu_Item_EditCaption));
                            editList.put(obj);

                            obj = new JSONObject();
                            obj.put("menu_icon", R.drawable.delete_red);
                            obj.put("menu_id", "5");
                            // The delete entry for plain albums shows the delete label followed by
                            // the album name in double quotes.
                            obj.put("menu_name", (getResources().getString(R.string.Delete) + " \"" + node
                                    .getString("AlbumName") + "\""));
                            editList.put(obj);

                        } else if (node.getString("AlbumType").equals("2")) {
                            obj = new JSONObject();
                            obj.put("menu_icon", R.drawable.edit_title);
                            obj.put("menu_id", "7");
                            obj.put("menu_name", getResources().getString(
                                    R.string.Menu_item_Edit_Storybook_Name));
                            editList.put(obj);

                            obj = new JSONObject();
                            obj.put("menu_icon", R.drawable.date);
                            obj.put("menu_id", "4");
                            obj.put("menu_name",
                                    getResources().getString(
                                            R.string.Menu_Item_EditStoryBookDate));
                            editList.put(obj);

                            obj = new JSONObject();
                            obj.put("menu_icon", R.drawable.edit);
                            obj.put("menu_id", "3");
                            obj.put("menu_name", getResources().getString(
                                    R.string.Menu_Item_EditCaption));
                            editList.put(obj);

                            obj = new JSONObject();
                            obj.put("menu_icon", R.drawable.delete_red);
                            obj.put("menu_id", "5");
                            obj.put("menu_name", getResources().getString(
                                    R.string.Menu_Item_DeleteStoryBook));
                            editList.put(obj);
                        }

                    }

                    // Add photo to Storybook
                    if (node.getString("AlbumType").equals("2")) {
                        obj = new JSONObject();
                        obj.put("menu_icon", R.drawable.camera);
                        obj.put("menu_id", "8");
                        obj.put("menu_name", getResources().getString(
                                R.string.Menu_Item_AddPhoto));
                        editList.put(obj);

                    }

                    // Notify On
                    if (notifyOn.equals("0")) {
                        obj = new JSONObject();
                        obj.put("menu_icon", R.drawable.setting_notification);
                        obj.put("menu_id", "1");
                        obj.put("menu_name", getResources().getString(
                                R.string.Notification_On));
                        editList.put(obj);
                    }

                    // Notify OFF
                    if (notifyOn.equals("1")) {
                        obj = new JSONObject();
                        obj.put("menu_icon", R.drawable.setting_notification);
                        obj.put("menu_id", "2");
                        obj.put("menu_name", getResources().getString(
                                R.string.Notification_Off));
                        editList.put(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The menu is shown even if building it failed partway, since the inner catch only
                // prints; it then holds whatever entries were added before the failure.
                GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
                menuDialog.show(getActivity().getSupportFragmentManager(), "");
                menuDialog.menulist = editList;

                menuDialog
                        .setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
                            @Override
                            public void onDialogSelect(String selection) {

                                // Set Notification On
                                if (selection.equals("1")) {
                                    NotificationSetting(position);
                                }

                                // Set Notification Off
                                else if (selection.equals("2")) {
                                    NotificationSetting(position);
                                }

                                // Edit Caption
                                else if (selection.equals("3")) {
                                    EditCaption(position);
                                }

                                // Edit Date
                                else if (selection.equals("4")) {
                                    EditDate(position);
                                }

                                // Delete Memory
                                else if (selection.equals("5")) {
                                    DeleteAlbumDialog(position);
                                }

                                // Convert to Storybook
                                else if (selection.equals("6")) {
                                    ConvertToSB(position);
                                }

                                // Edit Storybook Name
                                else if (selection.equals("7")) {
                                    showEditNameDialog(position);
                                }

                                // Add Photo to Storybook
                                else if (selection.equals("8")) {

                                    // Check Upload Photo Service running
                                    if (General
                                            .isMyServiceRunning(
                                                    getActivity(),
                                                    UploadPhotoService2.class)) {
                                        // alertBox
                                        CustomAlert alert = new CustomAlert(
                                                getActivity(),
                                                "Warning",
                                                "Uploading process is running!");
                                        alert.show();

                                    } else {

                                        // Re-arms checkAndShowAppReview before leaving for the
                                        // photo picker.
                                        appReviewFlag = 0;
                                        Intent newIntent = new Intent(
                                                getActivity(),
                                                PhotoAddActivity.class);
                                        newIntent.putExtra("PhotoAddType",
                                                General.PhotoAddStoryBook);
                                        // Row data is re-read by position when the entry is
                                        // chosen; if reading fails, the picker still opens with
                                        // only PhotoAddType set.
                                        try {
                                            JSONObject node = (JSONObject) mAdapter
                                                    .getItem(position);
                                            newIntent.putExtra("BBID",
                                                    node.getString("AlbumBBID"));
                                            newIntent.putExtra("AlbumID",
                                                    node.getString("AlbumID"));
                                            newIntent
                                                    .putExtra("AlbumName",
                                                            node.getString("AlbumName"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(newIntent);
                                    }
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // OnClick - Loving ( Love - Unlove )
    View.OnClickListener loveOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String loveBit = null;
            try {
                // Final so the async callbacks below can fetch the same row position again when
                // they run.
                final int position = Integer.parseInt(v.getTag().toString());

                JSONObject node = (JSONObject) mAdapter.getItem(position);

                String memid = SessionCenter.getMemID(getActivity());
                String appkey = SessionCenter.getAppKey(getActivity());
                String mac = SessionCenter.getMAC(getActivity());
                String ip = SessionCenter.getPublicIP(getActivity());

                // Analytics: one Google Analytics event and one Facebook app event per tap,
                // whether the tap loves or unloves.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Closed Interaction").setAction("Liked")
                        .setLabel("Closed Like").build());

                logger.logEvent("Private Liked");
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Interaction Type", "like");

                String lang = SessionCenter.getLanguageCode(getActivity());
                String pLat = GPSCenter.getLatitude(getActivity()) + "";
                String pLong = GPSCenter.getLongitude(getActivity()) + "";
                // The new state is the inverse of Loved: "0" becomes "1" and any other value
                // becomes "0". loveBit2 is a final copy the callbacks can capture.
                loveBit = node.getString("Loved");
                final String albumID = node.getString("AlbumID");

                // Toggle the love state
                if (loveBit.equals("0")) {
                    loveBit = "1";
                } else {
                    loveBit = "0";
                }
                final String loveBit2 = loveBit;


                // The request carries the new state. Its callbacks update the row optimistically
                // in onStart, queue the change locally in onFailure, and correct the third avatar
                // in onSuccess.
                APICaller.App_PhotoAlbum_Love(mac, appkey, albumID, loveBit,
                        memid, lang, pLat, pLong, ip,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {

                                super.onStart();

                                // Update the item locally before the server answers
                                try {
                                    // onStart runs before any reply, so the row shows the new
                                    // count and avatars at once. Count example: LoveCount "4"
                                    // becomes 5 when loving and 3 when unloving.
                                    JSONObject node = (JSONObject) mAdapter
                                            .getItem(position);
                                    int previousLoveCount = Integer.parseInt(node.getString("LoveCount"));
                                    int offlineNewLoveCount = ((loveBit2.equals("1")) ? previousLoveCount + 1 : previousLoveCount - 1);

                                    node.put("Loved", loveBit2);
                                    node.put("LoveCount", Integer.toString(offlineNewLoveCount));

                                    String profilePic = SessionCenter.getUserInfo(getActivity()).getString("mem_PhotoPath").toString();
                                    // Loving puts the member's photo into slot 1 and pushes the
                                    // others down. At a new count of 2, slot 3 is cleared, slot 2
                                    // takes the old slot 1 and slot 1 takes the member's photo. At
                                    // 3 or more, slot 3 also takes the old slot 2.
                                    if (loveBit2.equals("1")) {
                                        switch (offlineNewLoveCount) {
                                            case 1:
                                                node.put("LastLoveMemPhotoPath3", "");
                                                node.put("LastLoveMemPhotoPath2", "");
                                                node.put("LastLoveMemPhotoPath1", profilePic);
                                                break;
                                            case 2:
                                                node.put("LastLoveMemPhotoPath3", "");
                                                node.put("LastLoveMemPhotoPath2", node.get("LastLoveMemPhotoPath1"));
                                                node.put("LastLoveMemPhotoPath1", profilePic);
                                                break;
                                            default:
                                                node.put("LastLoveMemPhotoPath3", node.get("LastLoveMemPhotoPath2"));
                                                node.put("LastLoveMemPhotoPath2", node.get("LastLoveMemPhotoPath1"));
                                                node.put("LastLoveMemPhotoPath1", profilePic);
                                                break;
                                        }
                                    } else {
                                        // Unloving drops slot 1 and moves the rest up. At a new
                                        // count of 1, slot 1 takes the old slot 2 and slots 2 and
                                        // 3 are cleared; at 0 all three are cleared.
                                        switch (offlineNewLoveCount) {
                                            case 0:
                                                node.put("LastLoveMemPhotoPath1", "");
                                                node.put("LastLoveMemPhotoPath2", "");
                                                node.put("LastLoveMemPhotoPath3", "");
                                                break;
                                            case 1:
                                                node.put("LastLoveMemPhotoPath1", node.get("LastLoveMemPhotoPath2"));
                                                node.put("LastLoveMemPhotoPath2", "");
                                                node.put("LastLoveMemPhotoPath3", "");
                                                break;
                                            default:
                                                node.put("LastLoveMemPhotoPath1", node.get("LastLoveMemPhotoPath2"));
                                                node.put("LastLoveMemPhotoPath2", node.get("LastLoveMemPhotoPath3"));
                                                node.put("LastLoveMemPhotoPath3", "");
                                                break;
                                        }

                                    }
                                    // put stores the same object at its index, and
                                    // notifyDataSetChanged redraws the heart, count and avatars.
                                    // Exceptions in this block are swallowed.
                                    mAdapter.data.put(position, node);
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void onFailure(Throwable arg0, String arg1) {

                                try {
                                    // Save Loved to offline
                                    DatabaseHandler db = new DatabaseHandler(c);
                                    // A network failure records the album id, General.LoveAlbum, a
                                    // "yyyy-MM-dd HH:mm:ss" timestamp and the new state in the
                                    // local offline love table; the row keeps its optimistic
                                    // values.
                                    if (db != null) {
                                        Calendar c = Calendar.getInstance();

                                        String strDate = DATE_FORMAT_DB.format(c.getTime());

                                        db.insertOfflineLoveBitEntry(albumID,
                                                General.LoveAlbum, strDate, loveBit2);
                                    }

                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void onSuccess(String response) {

                                try {

                                    JSONArray json_Response = APICaller
                                            .XMLtoJsonArray(response);

                                    // An error result shows an alert, while the optimistic values
                                    // set in onStart stay in the row.
                                    if (json_Response.length() > 0) {

                                        String result = json_Response
                                                .getJSONObject(0).getString(
                                                        "result");

                                        if (APICaller.resultIsError(result)) {
                                            String err = APICaller
                                                    .trimError(result);

                                            showAlert(
                                                    getActivity()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.ShowAlertTitle_Error),
                                                    err);

                                        } else {
                                            JSONObject node = (JSONObject) mAdapter
                                                    .getItem(position);

                                            // Takes the third "|"-separated field of the result,
                                            // so a result "a|b|c" stores "c" as
                                            // LastLoveMemPhotoPath3. A result with fewer than
                                            // three fields throws and is only logged.
                                            node.put("LastLoveMemPhotoPath3", result.split("\\|")[2]);

                                            mAdapter.data.put(position, node);
                                            mAdapter.notifyDataSetChanged();


                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs as soon as the request is queued, not after it answers. "1".equals is used
                // because loveBit is still null if reading the row failed. Only a tap that loves
                // re-arms and triggers the review check.
                if ("1".equals(loveBit)) {
                    appReviewFlag = 0;
                    checkAndShowAppReview(General.AppReviewAlbumLike);
                }
            }
        }
    };

    // OnClick - Show Loving Dialog
    View.OnClickListener loveDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // Opens the list of members who loved the album at the tapped count's position;
                // the dismiss callback leaves the row untouched.
                JSONObject node = mAdapter.data.getJSONObject(Integer
                        .parseInt(v.getTag().toString()));

                LoveDialogFragment loveDialog = new LoveDialogFragment();
                loveDialog.photoID = node.getString("AlbumID");
                loveDialog.loveType = General.ComtAlbum;
                loveDialog.show(getChildFragmentManager(), "");
                loveDialog
                        .setOnDialogDismissListener(new LoveDialogFragment.OnDialogDismissListener() {
                            @Override
                            public void onDialogDismiss(boolean loved,
                                                        int lovecount) {

                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // OnClick - Caption
    View.OnClickListener CaptionOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the caption editor for the row whose position the button's tag carries.
            int position = Integer.parseInt(v.getTag().toString());
            EditCaption(position);
        }
    };

    // OnClick - share link
    View.OnClickListener shareLinkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = Integer.parseInt(v.getTag().toString());

                // Html.fromHtml strips markup and entities so the share subject and text are
                // plain.
                JSONObject node = (JSONObject) mAdapter.getItem(position);
                final String albumID = node.getString("AlbumID");
                final String albumName = Html.fromHtml(node.getString("AlbumName")).toString();
                final String bbName = Html.fromHtml(node.getString("BBName")).toString();

                // check shareLink status
                DatabaseHandler db = new DatabaseHandler(c);
                // The first-share setting records whether the explanation dialog was shown. When
                // it is missing, it is written first and the explanation is shown, and sharing
                // continues from the dialog's dismiss listener. Later shares go straight to
                // shareAlbum.
                General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblFirstTimeShareAlbum);

                if (dbSetting == null) {
                    db.updateGenSetings(General.DBGenTblFirstTimeShareAlbum,
                            "1", "");
                    CustomShareLinkDialog shareLinkDialog = new CustomShareLinkDialog(
                            getActivity());
                    shareLinkDialog.setCanceledOnTouchOutside(false);
                    shareLinkDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(
                                        DialogInterface dialog) {
                                    // Continue to Share Link
                                    shareAlbum(albumID, albumName, bbName);
                                }
                            });
                    shareLinkDialog.show();

                } else {
                    shareAlbum(albumID, albumName, bbName);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Timestamp format for offline love entries.
     */
    private final static DateFormat DATE_FORMAT_DB = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Shared calendar that carries the picked date. mDateSetListener writes year, month and day
     * into it, UpdateAlbumDate reads it, and EditDate falls back to it when an album has no
     * parsable date. It is static, so the last pick survives across instances.
     */
    private final static Calendar CALENDAR = Calendar.getInstance();

    /**
     * Row position remembered by EditDate for the date-set callback.
     */
    private int curPos;
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dialog, int year, int monthOfYear,
                              int dayOfMonth) {

            // DatePicker months are 0-based like Calendar.MONTH, so the values copy across
            // unchanged; the time-of-day fields keep whatever CALENDAR held before.
            CALENDAR.set(Calendar.YEAR, year);
            CALENDAR.set(Calendar.MONTH, monthOfYear);
            CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            try {
                // Sends the update before closing. closeDatePicker needs the DPD created by the
                // EditDate call that opened this picker.
                UpdateAlbumDate(curPos);
            } catch (Exception e) {
                e.printStackTrace();
            }

            closeDatePicker();

        }
    };

    CompoundButton.OnCheckedChangeListener bbFilterCheckSel = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The checkbox tag holds the row's BBID, set in BabyTag1ListAdapter.getView.
            filterFlag = true;
            boolean add = true;
            // Scans the list for the tag. An unchecked box removes the match, and any match
            // prevents adding, so a checked id already present is not added twice.
            for (int i = 0; i < bbFilterList.size(); i++) {
                if (bbFilterList.get(i).toString()
                        .equals(buttonView.getTag().toString())) {
                    if (!isChecked) {
                        bbFilterList.remove(i);
                        bbAdapter.notifyDataSetChanged();
                    }
                    add = false;
                }
            }
            if (add) {
                bbFilterList.add(buttonView.getTag().toString());
            }
            // From here on, rows follow bbFilterList instead of the select-all box.
            chckAllReset = false;
            // currently is select all
            if (bbFilterList.size() > 0
                    && bbFilterList.size() <= bbList.length()){
                // The select-all box shows as checked with the deselect label whenever at least
                // one baby is selected, up to the full list; for example, 1 of 3 selected still
                // shows Deselect All. An empty selection shows Select All.
                fdChkAll.setChecked(true);
                fdChkAll.setText(getActivity().getResources().getString(
                        R.string.DeselectAll));
            }
            else {
                fdChkAll.setChecked(false);
                fdChkAll.setText(getActivity().getResources().getString(
                        R.string.SelectAll));
            }

        }
    };

    /**
     * Pull-to-refresh wrapper around the list; OnRefreshEnable only enables it while the list sits
     * at its very top.
     */
    private PullToRefreshView mPullToRefreshView;
    private View view;
    /**
     * Main ListView
     */
    private ListView listMyBB;

    /**
     * Ad card sizes, set in onCreateView from the device width. Cards are 85% wide, or full width
     * when there is a single card, and their height comes from a 3:2 ratio of the card width.
     */
    private float resizedCardWidth;
    private float resizedCardHeight;
    private float resizedCardWidthOneItem;
    private float itemWidth;
    private float itemWidthOneItem;
    /**
     * firstItemWidth is the width of the leading padding view in the card strip, and padding is
     * the side margin that centres an 85%-wide card. Both feed the snapping arithmetic in
     * calculatePositionAndScroll.
     */
    private float firstItemWidth;
    private float padding;
    private float paddingOneItem;

    /**
     * Fresco hierarchy builder reused for every cover. Its setters change the shared builder, and
     * each cover gets its own build() result.
     */
    private GenericDraweeHierarchyBuilder builder;
    private GenericDraweeHierarchyBuilder roundBuilder;
    /**
     * Banner decode targets: one fifth of the screen height and one fifth of its width.
     */
    private int bannerHeight;
    private int bannerWidth;
    private TextView txtNoBabyDesc;
    /**
     * Header view for the empty state. It is added as a list header and replaced by
     * inflateNoContent; txt1 and noContent always point into the current instance.
     */
    View noitemView;

    RelativeLayout testrl;
    LinearLayout llBottomAction;
    LinearLayout noContent;
    TextView txt1;
    /**
     * Spinner in the list footer, shown only while a page after the first is loading.
     */
    ProgressBar footerLoading;

    RelativeLayout fdRLMainBtn,fdRLCancelBtn;
    Button btnOk, btnCancel,btnCancel1;
    ListView fdLV; // filter list view
    /**
     * Baby filter dialog built once in onCreateView. GetBabiesList fills it and switches between
     * the checklist and the add-baby panel.
     */
    Dialog filterDialog;
    RelativeLayout rlMain;
    RelativeLayout rl_dialogBabyFilter;
    RelativeLayout fdRLAddBaby;
    ImageView imgAddBaby;
    TextView txtAdd;
    MenuItem itemSearch;

    private LinearLayout llMemory;




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only RESULT_OK is handled; any other result leaves the list unchanged.
        if(resultCode == getActivity().RESULT_OK) {


            if (resultCode == getActivity().RESULT_CANCELED) {
                if (isAdded()) {

                    if (null != mAdapter) {
                        try {
                            if (null != data.getExtras().getString("data") && data.getExtras().getString("data").length() > 0) {

                                JSONObject newAlbumData = new JSONObject(data.getExtras().getString("data"));
                                String targetAlbumID = newAlbumData.getString("AlbumID");

                                refreshSingleAlbum(newAlbumData, targetAlbumID);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            try {
                // isAdded guards against results delivered after the fragment detached. The "data"
                // extra must hold the album JSON; a missing extra throws and is caught below.
                if (requestCode == REQUEST_IS_ALBUM_CHANGED && isAdded()) {

                    if (null != mAdapter) {

                        JSONObject newAlbumData = new JSONObject(data.getExtras().getString("data"));
                        String targetAlbumID = newAlbumData.getString("AlbumID");

                        // A delete result removes the first row with the returned AlbumID and
                        // shows the empty message when no rows remain. Otherwise the row is
                        // replaced with the returned JSON.
                        if (data.hasExtra("isActiondelete") && data.getExtras().getBoolean("isActiondelete")) {
                            for (int i = 0; i < mAdapter.getCount(); i++) {
                                JSONObject tmp = (JSONObject) mAdapter.getItem(i);
                                // The contains check skips the ad card, whose object holds only
                                // cardData and PhotoLayout, so tmp.get would throw on it.
                                if (tmp.toString().contains("AlbumID") && tmp.get("AlbumID").equals(targetAlbumID)) {
                                    mAdapter.remove(i);
                                    if (mAdapter.data.length() > 0) {
                                        noContent.setVisibility(View.GONE);

                                    } else {
                                        noContent.setVisibility(View.VISIBLE);

                                    }
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {

                            refreshSingleAlbum(newAlbumData, targetAlbumID);

                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the action bar menu so onCreateOptionsMenu adds the filter item again.
        getActivity().invalidateOptionsMenu();
        // register google analytic
        tracker.setScreenName("Memory Lane");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A one-shot flag in LoadIndicator asks for a reload when this screen resumes; it is
        // cleared before reloading.
        if (LoadIndicator.loadMyBBFragment) {
            LoadIndicator.loadMyBBFragment = false;
            OnRefreshData();

        }

        // The three receivers registered here are unregistered in onPause, so broadcasts reach
        // this fragment only while it is resumed.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(UploadPhotoService2.BROADCAST_UPLOAD));

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mMessageReceiverStop,
                new IntentFilter(UploadPhotoService2.BROADCAST_UPLOAD_DONE));

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mAppReviewReceiver,
                new IntentFilter("mAppReview"));

        // show or hide the failed upload header according to the stored setting
        try {
            // Failed-upload header: a stored value of "0" removes the panel, and any other value
            // rebuilds it with the count of queued items left for this member. With no stored
            // setting the headers stay as they are, and any failure here is ignored.
            DatabaseHandler db = new DatabaseHandler(c.getApplicationContext());
            General_Settings faildUpload = db.getSingleGenSettings(General.DBGenTblFailUploadMemoryLaneView);
            if (faildUpload != null) {


                CustomUploadFailView panelFail = (CustomUploadFailView) listMyBB.findViewWithTag(UPLOAD_FAIL);

                if (faildUpload.getGenValue().equals("0")) {
                    if (null != panelFail) {
                        listMyBB.removeHeaderView(panelFail);
                    }

                } else {
                    listMyBB.removeHeaderView(panelFail);

                    int remain = db.getRemainingQueueInPrivate(SessionCenter.getMemID(getActivity())).length();


                    CustomUploadFailView panelFail1 = new CustomUploadFailView(getActivity(), "Memory");
                    panelFail1.setTag(UPLOAD_FAIL);
                    panelFail1.setNumber(remain);


                    // noitemView is removed and added back after the new panel, so the empty-state
                    // view stays below the failure panel in header order.
                    listMyBB.removeHeaderView(noitemView);
                    listMyBB.addHeaderView(panelFail1);
                    listMyBB.addHeaderView(noitemView);


                }


            }
        } catch (Exception e) {

        }

        // When the progress flag in LoadIndicator is off, a leftover progress panel is removed.
        if (!LoadIndicator.ShowMemoryLaneUploadProgress) {
            View panelProgress = listMyBB.findViewWithTag(UPLOAD_PROGRESS);
            if (null != panelProgress) {
                listMyBB.removeHeaderView(panelProgress);
            }
        }
    }

    @Override
    public void onPause() {

        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mMessageReceiverStop);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mAppReviewReceiver);

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        // Sets the action bar to standard navigation with the Memory Lane title.
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.ActionBarTitle_MemoryLand));
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // bbFilterList is static and may not have been created yet when the menu is first built.
        if (null == bbFilterList) {
            bbFilterList = new ArrayList<String>();
        }
        if (bbFilterList.size() <= 0) {
            itemSearch = menu.add("Filter");
            itemSearch.setIcon(R.drawable.baby_white);
            itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            itemSearch = menu.add("Filter");
            itemSearch.setIcon(R.drawable.baby_white);
            itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        itemSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // With a filter already chosen, the dialog reopens as it was. Without one,
                // select-all is checked and GetBabiesList fetches the babies, selects them all and
                // shows the dialog.
                if (bbFilterList.size() > 0) {
                    filterDialog.show();
                } else {
                    fdChkAll.setChecked(true);
                    GetBabiesList();
                }

                return false;
            }
        });

        // Resets the six per-type counters read in getView. The keys are Integer 0 to 5, matching
        // the boxed view type used for the lookup there.
        inflateList.put(0,0);
        inflateList.put(1,0);
        inflateList.put(2,0);
        inflateList.put(3,0);
        inflateList.put(4,0);
        inflateList.put(5,0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {


        View innerview = inflater.inflate(R.layout.fragment_mybaby, viewgroup, false);
        // A context already supplied by newInstance is kept.
        if (c == null) {
            c = getActivity();
        }
        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle(General.APPS_NAME);


        /*calculate the card width*/
        resizedCardWidth = (float) (HeightCenter.DEVICE_WIDTH * 0.85);
        // Example for a 1080 px wide device: card width 918 px, single-card width 1080 px, padding
        // (1080 - 918) / 2 = 81 px, and single-card padding 0.
        resizedCardWidthOneItem = HeightCenter.DEVICE_WIDTH;
        resizedCardHeight = HeightCenter.findRatioHeight(3, 2, (int) resizedCardWidth);


        itemWidth = resizedCardWidth;
        itemWidthOneItem = resizedCardWidthOneItem;
        padding = (HeightCenter.DEVICE_WIDTH - itemWidth) / 2;
        paddingOneItem = (HeightCenter.DEVICE_WIDTH - itemWidthOneItem) / 2;
        firstItemWidth = getResources().getDimension(R.dimen.adv_card_margin);


        /*get google analytic*/
        tracker = GoogleAnalytics.getInstance(this.getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);


        /*facebook analytic start*/
        logger = AppEventsLogger.newLogger(getActivity());
        /*facebook analytic end*/

        /*for noContent, start*/
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Empty-state header, hidden until a load finds nothing.
        noitemView = inflater1.inflate(R.layout.no_content, null);
        txt1 = (TextView) noitemView.findViewById(R.id.txt1);
        noContent = (LinearLayout) noitemView.findViewById(R.id.nocontent1);

        /*for noContent, end*/



        /*for footer loading, start*/
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater2.inflate(R.layout.footer_loading, null);
        footerLoading = (ProgressBar) footerView.findViewById(R.id.footerLoading);

        /*for footer loading, end*/

        listMyBB = (ListView) innerview.findViewById(R.id.listBB);

        // The header is added before the footer, so the empty-state view sits above the rows and
        // the loading spinner below them.
        listMyBB.addHeaderView(noitemView);
        listMyBB.addFooterView(footerView);

        footerLoading.setVisibility(View.GONE);
        noContent.setVisibility(View.GONE);

        testrl = (RelativeLayout) innerview.findViewById(R.id.testrl);
        testrl.setBackgroundColor(getResources().getColor(R.color.GreyLight));

        llMemory = (LinearLayout) innerview.findViewById(R.id.llMemory);

        llBottomAction = (LinearLayout) innerview.findViewById(R.id.llBottomAction);


        // A new view starts unfiltered, with an empty baby list and page 1.
        bbFilterList = new ArrayList<String>();
        bbList = new JSONArray();
        bbTagList = new JSONArray();
        pages = 1;


        //START FILTER BABY DIALOG
        filterDialog = new Dialog(getActivity());
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        filterDialog.setContentView(R.layout.dialog_babyfilter);
        rl_dialogBabyFilter = (RelativeLayout) filterDialog.findViewById(R.id.rl_dialogBabyFilter);

        fdLV = (ListView) filterDialog.findViewById(R.id.listBBFilter);
        fdChkAll = (CheckBox) filterDialog.findViewById(R.id.chSelectAll);
        rlMain = (RelativeLayout) filterDialog.findViewById(R.id.rlMain);
        fdRLMainBtn = (RelativeLayout) filterDialog.findViewById(R.id.fdRLMainBtn);
        fdRLCancelBtn = (RelativeLayout) filterDialog.findViewById(R.id.fdRLCancelBtn);
        fdRLAddBaby = (RelativeLayout) filterDialog.findViewById(R.id.rlAddBaby);
        txtNoBabyDesc= (TextView) filterDialog.findViewById(R.id.txtNoBabyDesc);
        imgAddBaby = (ImageView) filterDialog.findViewById(R.id.imgAddBaby);
        txtAdd = (TextView) filterDialog.findViewById(R.id.txtAdd);

        btnCancel = (Button) filterDialog.findViewById(R.id.btnCancel);
        btnCancel1 = (Button) filterDialog.findViewById(R.id.btnCancel1);
        btnOk = (Button) filterDialog.findViewById(R.id.btnOk);

        // A transparent button drawable hides the checkbox square, so the select-all box shows
        // only its text.
        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.transparent));
        fdChkAll.setButtonDrawable(drawable);

        // Rows start out copying the select-all box state.
        chckAllReset = true;
        btnOk.setText(getResources().getString(R.string.Btn_OK));
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getActivity().invalidateOptionsMenu();
                // At least one baby must stay selected. OK with an empty selection shows an error
                // and leaves the dialog open; otherwise the list reloads with the new filter.
                if (bbFilterList.size() > 0) {
                    OnRefreshData();
                    filterDialog.dismiss();
                } else {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_MustChooseBaby));

                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });

        btnCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });


        // This panel is shown when the member has no baby. It dismisses the filter and offers
        // creating a baby (id "1") or connecting to an existing one (id "2").
        fdRLAddBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterDialog.dismiss();
                JSONArray jMenu = new JSONArray();
                JSONObject jItem = new JSONObject();
                try {

                    jItem = new JSONObject();
                    jItem.put("menu_icon", R.drawable.add);
                    jItem.put("menu_id", "1");
                    jItem.put("menu_name", getActivity().getResources().getString(R.string.create_new_baby));
                    jMenu.put(jItem);

                    jItem = new JSONObject();
                    jItem.put("menu_icon", R.drawable.connect_exist_baby);
                    jItem.put("menu_id", "2");
                    jItem.put("menu_name", getActivity().getResources().getString(R.string.connect_to_exist_baby));

                    jMenu.put(jItem);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                GenMenuDialogFragment dialog = new GenMenuDialogFragment();
                dialog.show(getActivity().getSupportFragmentManager(), "");
                dialog.menulist = jMenu;
                dialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
                    @Override
                    public void onDialogSelect(String strResult) {
                        if (strResult.equals("1")) {

                            Intent x = new Intent(getActivity().getApplicationContext(), BabyAddActivity.class);
                            startActivity(x);


                        } else if (strResult.equals("2")) {
                            Intent x = new Intent(getActivity().getApplicationContext(), BabyAddConnActivity.class);
                            startActivity(x);

                        }
                    }
                });

            }
        });

        mPullToRefreshView = (PullToRefreshView) innerview.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts one second after the pull. OnRefreshData keeps the spinner on,
                // and the reply handlers turn it off.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OnRefreshData();

                    }
                }, 1 * 1000);
            }
        });

        mPullToRefreshView.setEnabled(true);


        fdChkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the box has already toggled, so isChecked is the new
                // state. Checked copies every BBID from bbList into bbFilterList; unchecked leaves
                // the list empty. The rows then repaint to match the box.
                chckAllReset = true;


                try{
                    bbFilterList.clear();
                    if(fdChkAll.isChecked()){
                        for (int i = 0; i < bbList.length(); i++) {
                            bbFilterList.add(bbList.getJSONObject(i).getString("BBID"));
                        }

                    }
                    bbAdapter.notifyDataSetChanged();
                }catch (Exception ex){
                    ex.printStackTrace();
                }


            }
        });

        llMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the row menu: while UploadPhotoService2 runs, a warning shows
                // instead of the picker, and the review flag is re-armed only when the picker
                // opens.
                if (General.isMyServiceRunning(getActivity(), UploadPhotoService2.class)) {
                    CustomAlert ca = new CustomAlert(getActivity(), "Warning", "Uploading process is running!");
                    ca.show();

                } else {

                    appReviewFlag = 0;

                    Intent intent = new Intent(getActivity(), PhotoAddActivity.class);
                    intent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
                    startActivity(intent);
                }
            }
        });
        listMyBB.setOnScrollListener(new OnVerticalScrollDirectionListener() {
            @Override
            public void onVerticalDirectionChanged(ListenerArgs args) {
                // Bottom action bar: hidden while scrolling down away from the top, and shown when
                // scrolling up or when the top item is reached. Slide animations run only when
                // visibility actually changes.
                if (null != listMyBB && listMyBB.getChildCount() > 0) {
                    if (!args.isTopItemReached()) {

                        isAtTop = false;

                        if (args.isScrollingUp()) {
                            if (llBottomAction.getVisibility() != View.VISIBLE) {
                                llBottomAction.setVisibility(View.VISIBLE);
                                llBottomAction.startAnimation(AnimationUtils.loadAnimation(c, R.anim.slide_in_from_bottom));

                            }
                        } else {
                            if (llBottomAction.getVisibility() != View.GONE) {
                                llBottomAction.setVisibility(View.GONE);
                                llBottomAction.startAnimation(AnimationUtils.loadAnimation(c, R.anim.slide_out_to_bottom));
                            }
                        }


                    } else {
                        if (llBottomAction.getVisibility() != View.VISIBLE) {
                            llBottomAction.setVisibility(View.VISIBLE);
                            llBottomAction.startAnimation(AnimationUtils.loadAnimation(c, R.anim.slide_in_from_bottom));

                        }
                    }
                }

                // Re-evaluated on every scroll event, so pull-to-refresh is only possible at the
                // very top.
                OnRefreshEnable();


                // Paging starts only after the first reply. It fires when firstVisibleItem +
                // visibleItemCount equals exactly totalItemCount minus
                // General.SETTINGS_IFINILOOP_THRESHOLD; with 30 items and a threshold of 5, it
                // fires when that sum is 25. Because refreshData clears loadmore, a second
                // increment cannot happen while the request is out.
                if (!firstload) {
                    int lastpos = args.firstVisibleItem + args.visibleItemCount;
                    if (lastpos == args.totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD && loadmore) {
                        pages++;
                        refreshData();
                    }


                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A pending back-to-top request jumps to the first row 500 ms after scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (backToTop) {
                        backToTop = false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setSelection(0);
                                isAtTop = true;
                            }
                        }, 500);

                    }
                }
            }
        });

        // Starts visible; the scroll listener hides it afterwards.
        llBottomAction.setVisibility(View.VISIBLE);
        /*START roundbuilder and builder*/
        builder = new GenericDraweeHierarchyBuilder(getResources());
        roundBuilder = new GenericDraweeHierarchyBuilder(getResources());
        bannerHeight = getResources().getDisplayMetrics().heightPixels / 5; // 1/5 of the height of the screen
        bannerWidth = getResources().getDisplayMetrics().widthPixels / 5; // 1/5 of the width of the screen
        /*END roundbuilder and builder*/

        /*set noitemView for no content*/
        noitemView.setVisibility(View.INVISIBLE);
        // First load; the reply chain builds the adapter.
        OnRefreshData();
        /*start for display upload progress*/
        refreshUploadStatusHeader(50, "", 0, 0, false);
        /*end for display upload progress*/

        return innerview;
    }

	private JSONArray bbBannerData;
	private JSONObject advData;
	CustomDatePicker DPD;

	public void OnRefreshEnable()
	{
		if(listMyBB != null)
		{
			// The first child's top can only be checked once children are laid out.
			if(listMyBB.getChildCount() > 0)
			{
				boolean enable = false;
				// Enabled only when position 0 is visible with its top edge at 0, that is, when
				// the list is scrolled fully up.
				if(listMyBB.getFirstVisiblePosition() == 0 && listMyBB.getChildAt(0).getTop() == 0)
				{
					enable = true;
				}
				else
				{
					enable = false;
				}
				mPullToRefreshView.setEnabled(enable);
			}
		}
	}

	/**
	 * Refresh upload status to header view
	 */
	public void refreshUploadStatusHeader(int progress, String Type, int now, int total, boolean isReset)
	{
		// Both panels are looked up by their Integer tags, and only "Memory" events are handled.
		// While UploadPhotoService2 runs, the failure panel gives way to a progress panel. When it
		// stops, the progress panel goes and a failure panel shows how many items are still queued
		// for this member, or disappears when none remain.
		View panelProgress = listMyBB.findViewWithTag(UPLOAD_PROGRESS);
		View panelFail = listMyBB.findViewWithTag(UPLOAD_FAIL);
		if(Type.equals("Memory"))
		{
			if(General.isMyServiceRunning(getActivity(), UploadPhotoService2.class))
			{
				//Header view for upload progress
				if(panelFail != null)
				{
					listMyBB.removeHeaderView(panelFail);
				}

				CustomUploadProgressView progressView;
				// An existing progress panel is updated in place; a new one is added as a header
				// and the list scrolls up to reveal it.
				if(panelProgress != null)
				{
					progressView = (CustomUploadProgressView)panelProgress;
					progressView.setProgress(progress, now, total);
					progressView.setProgressText(now, total);
				}
				else
				{
					progressView = new CustomUploadProgressView(getActivity(), progress, now, total);
					progressView.setTag(UPLOAD_PROGRESS);
					// noitemView leaves the headers here; onResume, DeleteAlbum and
					// inflateNoContent are the places that add it back.
					listMyBB.removeHeaderView(noitemView);
					listMyBB.addHeaderView(progressView);
					scrollToTop();
				}
				// Tapping the progress panel opens the upload queue for the Memory section. The
				// listener is set again on every progress event.
				progressView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), UploadQueueActivity.class);
						intent.putExtra("Section", "Memory");
						startActivity(intent);
					}
				});

			}
			else
			{
				//Header view for upload failed

				if(panelProgress != null)
				{
					listMyBB.removeHeaderView(panelProgress);
				}

				DatabaseHandler db = new DatabaseHandler(getActivity());
				// Count of upload queue entries still pending for the current member.
				int remain = db.getRemainingQueueInPrivate(SessionCenter.getMemID(getActivity())).length();

				if(remain > 0)
				{
					if(panelFail != null)
					{
						CustomUploadFailView failView = (CustomUploadFailView)panelFail;
						failView.setNumber(remain);
					}
					else
					{
						CustomUploadFailView failView = new CustomUploadFailView(getActivity(), Type);
						failView.setTag(UPLOAD_FAIL);
						failView.setNumber(remain);
						listMyBB.addHeaderView(failView);
						scrollToTop();
					}
				}
				else
				{
					if(panelFail != null)
					{
						listMyBB.removeHeaderView(panelFail);
					}
				}

			}
		}
	}

	public void scrollToTop()
	{
		if(!isAtTop)
		{
			// Posted to the list's message queue. It sets backToTop, so when the smooth scroll
			// settles the idle handler jumps exactly to position 0 and marks isAtTop.
			listMyBB.post(new Runnable(){
				@Override
				public void run() {
					listMyBB.smoothScrollToPosition(0);
					backToTop = true;
				}
			});
		}
	}

	public void OnRefreshData()
	{
		// Full reload: spinner on, back to page 1, paging re-enabled and the empty message hidden.
		// Incrementing requestSeq makes any page reply still in flight stale.
		mPullToRefreshView.setRefreshing(true);
		onrefresh = false;
		pages = 1;
		requestSeq++;
		firstload = true;
		loadmore = true;
		noContent.setVisibility(View.GONE);
		testrl.setBackgroundColor(getResources().getColor(R.color.GreyLight));
		// The ads banner request comes first. On success its data is stored in bbBannerData, but
		// only when non-empty, and the album request follows. A failed banner request stops the
		// spinner and never requests the albums.
		APICaller.Photo_MemoryLaneAdsGet(c, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable arg0, String e) {
				mPullToRefreshView.setRefreshing(false);
				Log.d("alert", "no internet 13");
				NoInternetShow();
			}

			@Override
			public void onSuccess(String response) {
				try {
					Log.d("alert", "load data");
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					if (json_Response.length() > 0) {
						bbBannerData = json_Response;
					}
					refreshData();
				} catch (Exception ex) {
					mPullToRefreshView.setRefreshing(false);
					ex.printStackTrace();
					Log.d("alert", "no internet 14");
				}
			}
		});
	}

	private void GetBabiesList()
	{
		try
		{
			// Progress is shown until the reply; both the failure and the success path hide it.
			Progress_Show(getActivity().getResources().getString(R.string.Loading));
			String pByMemID = SessionCenter.getMemID(getActivity().getApplicationContext());
			String pLatitude = GPSCenter.getLatitude(getActivity().getApplicationContext()) + "";
			String pLongitude = GPSCenter.getLongitude(getActivity().getApplicationContext()) + "";
			String pgAddr = SessionCenter.getPublicIP(getActivity().getApplicationContext());
			String pAppKey = SessionCenter.getAppKey(getActivity().getApplicationContext());
			String pMacAddr = SessionCenter.getMAC(getActivity().getApplicationContext());
			String pLangCode = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
			APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onFailure(Throwable arg0, String e) {
							Progress_Hide();
							Log.d("alert", "no internet 11");
						}

						@Override
						public void onSuccess(String response) {
							try {

								Progress_Hide();
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);
								// With babies, the checklist is filled and shown and the add-baby
								// panel is hidden. Every BBID is added to bbFilterList, so the
								// dialog opens with all babies selected. This is only reached from
								// the menu when bbFilterList is empty, so no id is added twice.
								if (json_Response.length() > 0) {
									bbAdapter = new BabyTag1ListAdapter(getActivity(), json_Response);

									bbList = json_Response;

									fdLV.setAdapter(bbAdapter);
									fdLV.setVisibility(View.VISIBLE);
									fdChkAll.setVisibility(View.VISIBLE);

									rlMain.setVisibility(View.VISIBLE);
									fdRLMainBtn.setVisibility(View.VISIBLE);
									fdRLAddBaby.setVisibility(View.GONE);
									fdRLCancelBtn.setVisibility(View.GONE);

									fdLV.setOnItemClickListener(bbAdapter);

									rl_dialogBabyFilter.setBackgroundColor(getResources().getColor(R.color.card_white));
									for(int i=0; i<json_Response.length(); i++) {
										bbFilterList.add(json_Response.getJSONObject(i).getString("BBID"));
									}
								} else {
									// Without babies, the dialog switches to the add-baby panel.
									// The image height is half of the device width minus 180 dp:
									// if dpToPx(180) gives 540 px on a 1080 px screen, that is 270
									// px, and with 130 dp giving 390 px the panel becomes 660 px
									// tall.
									int deviceWidth = HeightCenter.DEVICE_WIDTH;;
									int imageHeight = ((deviceWidth - HeightCenter.dpToPx(180, getActivity()))/2);
									imgAddBaby.getLayoutParams().height = imageHeight;

									rl_dialogBabyFilter.getLayoutParams().height = HeightCenter.dpToPx(130, getActivity()) + imageHeight;
									rlMain.setVisibility(View.GONE);
									fdLV.setVisibility(View.GONE);
									fdChkAll.setVisibility(View.GONE);
									fdRLMainBtn.setVisibility(View.GONE);
									int i = Build.VERSION.SDK_INT;

									rl_dialogBabyFilter.setBackgroundColor(Color.parseColor("#71C7AA"));
									fdRLAddBaby.setVisibility(View.VISIBLE);
									fdRLCancelBtn.setVisibility(View.VISIBLE);

								}

								// Shown in both cases.
								filterDialog.show();


							} catch (Exception ex) {
								ex.printStackTrace();
								Progress_Hide();
							}

						}
					});
		}
		catch(Exception ex)
		{
			Progress_Hide();
			ex.printStackTrace();
		}
	}

	private void NoInternetShow()
	{
		// Acts only while attached to a live activity, and only when the network is really
		// unavailable; then the StoryzLineFragment in the mainact container shows its no-internet
		// state. A missing or differently typed fragment there is silently ignored.
		if(isAdded() && getActivity() != null && !getActivity().isFinishing()) {

			if (c == null) {
				c = getActivity().getApplicationContext();
			}
			if (c != null) {

				try {
					if (!General.isNetworkStatusAvailable(c)) {
						StoryzLineFragment fragment = (StoryzLineFragment) getFragmentManager().findFragmentById(R.id.mainact);
						fragment.NoInternetShow();
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	private void refreshData()
	{
		try
		{
			String memid = SessionCenter.getMemID(getActivity().getApplicationContext());
			String appkey = SessionCenter.getAppKey(getActivity().getApplicationContext());
			String mac = SessionCenter.getMAC(getActivity().getApplicationContext());
			String ip = SessionCenter.getPublicIP(getActivity().getApplicationContext());
			String lang = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
			String pLat = GPSCenter.getLatitude(getActivity().getApplicationContext()) + "";
			String pLong = GPSCenter.getLongitude(getActivity().getApplicationContext()) + "";

			// Both flags stay false while the request is in flight. The reply handlers set them
			// back.
			loadmore = false;
			onrefresh = false;
			// seq captures this request's number for the reply handlers. Example: page 3 is in
			// flight as seq 5 when the user pulls to refresh; OnRefreshData makes requestSeq 6 and
			// its refreshData call makes it 7, so the page-3 reply is dropped.
			final int seq = ++requestSeq;

			if(pages > 1)
			{
				// Footer spinner only for later pages; page 1 uses the pull-to-refresh spinner.
				footerLoading.setVisibility(View.VISIBLE);
			}


			// Empty means all babies; otherwise it holds the pipe-joined selected BBIDs.
			String pBBIDs = "";

			if(bbFilterList.size() > 0)
				pBBIDs = GetBBFilterListString();

			APICaller.App_Photo_MemoryLaneGet(mac, appkey, pBBIDs, memid, String.valueOf(pages), ip, lang, pLat, pLong, "", new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, String errorResponse) {
					// Only a failure of the newest request rolls back the page and re-enables
					// paging. Older failures leave those alone but still stop the spinners.
					if (seq == requestSeq) {
						if (pages > 1) pages--;
						loadmore = true;
					}
					mPullToRefreshView.setRefreshing(false);
					onrefresh = true;
					NoInternetShow();
					footerLoading.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(String response) {
					// Stale replies are discarded before any state is touched.
					if (seq != requestSeq) return;

					try {
						onrefresh = true;
						loadmore = true;
						mPullToRefreshView.setRefreshing(false);
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						if (json_Response.length() > 0) {
							// A non-empty page 1 goes through getAdvData, which builds a fresh
							// adapter with the ad card merged in. Later pages append their rows
							// one by one to the current adapter's data.
							if (pages == 1) {
								Boolean include_cardlist = true;
								//Load ads
								if(include_cardlist)
								{
									advData = new JSONObject();
									getAdvData(json_Response);

								} else {
									mAdapter = new MyBabyListAdapter(getActivity(), json_Response);

									listMyBB.setAdapter(mAdapter);
								}
							} else {
								for (int i = 0; i < json_Response.length();  i++) {
									mAdapter.data.put(json_Response.getJSONObject(i));
									mAdapter.notifyDataSetChanged();
								}

								footerLoading.setVisibility(View.GONE);
							}
						} else {
							// An empty reply ends paging. If it is the first page of a fresh load,
							// an empty adapter is set and checkHasBaby chooses the empty-state
							// view.
							footerLoading.setVisibility(View.GONE);
							loadmore = false;

							if (pages == 1 && firstload) {

								mAdapter = new MyBabyListAdapter(getActivity(), json_Response);

								listMyBB.setAdapter(mAdapter);

								testrl.setBackgroundColor(getResources().getColor(R.color.card_white));
								checkHasBaby();
							}

						}

						// Paging becomes possible after the first handled reply, whether it was
						// empty or not.
						firstload = false;
					}
					catch (Exception ex) {
						ex.printStackTrace();
						mPullToRefreshView.setRefreshing(false);
						footerLoading.setVisibility(View.GONE);
						onrefresh = true;
					}
				}
			});

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mPullToRefreshView.setRefreshing(false);
		}
	}

	/**
	 * Joins the selected ids with "|": ["12","34"] builds "|12|34", and dropping the leading bar
	 * gives "12|34". An empty list or any exception gives "".
	 */
	private String GetBBFilterListString() {
		String pBBIDs = "";
		try {
			if(bbFilterList.size() > 0) {
				for (int a = 0; a < bbFilterList.size(); a++) {
					pBBIDs += "|" + bbFilterList.get(a);

				}

				if(!pBBIDs.equals(""))
					pBBIDs = pBBIDs.substring(1, pBBIDs.length());
			}
		}
		catch(Exception ex)
		{
			pBBIDs = "";
		}
		return pBBIDs;
	}

	/**
	 * The context and baby-profile value are plain fields, not fragment arguments. After system
	 * re-creation through the empty constructor, bbprofile is 0 and c is refilled in onCreateView.
	 */
	public static Fragment newInstance(Context parent_context, int bbProfile)
	{
		MyBabyFragment myFragment = new MyBabyFragment();
		myFragment.c = parent_context;
		myFragment.bbprofile = bbProfile;
		return myFragment;
	}

	private Bitmap getResizedBitmap(Resources res, int drawable, int width, int height) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options= new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(res, drawable, options);

		float heightRatio = (float) options.outHeight / height;
		float widthRatio = (float) options.outWidth  / width;

		// The sample size is the larger rounded-up ratio, applied only when one of them exceeds 1.
		// A 2000x1500 source for a 400x300 target gives ratios 5 and 5, so inSampleSize is 5. A
		// 480x360 source gives 1.2, which rounds up to 2. A 300x200 source keeps the default.
		if((int)Math.ceil(heightRatio) > 1 || (int)Math.ceil(widthRatio) > 1)
		{
			if((int)Math.ceil(heightRatio) > (int)Math.ceil(widthRatio))
				options.inSampleSize = (int)Math.ceil(heightRatio);
			else
				options.inSampleSize = (int)Math.ceil(widthRatio);
		}

		options.inJustDecodeBounds = false;
		return  BitmapFactory.decodeResource(res, drawable, options);
	}

	private Bitmap getResizedBitmap(String uri, int width, int height) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			// The URL is opened twice, once for bounds and once for pixels. This network work runs
			// on the calling thread, which for LoadImage is its background thread.
			BitmapFactory.decodeStream((InputStream) new URL(uri).getContent(), null, options);
		} catch (IOException e) {
			e.printStackTrace();
		}

		float heightRatio = (float) options.outHeight / height;
		float widthRatio = (float) options.outWidth  / width;

		if((int)Math.ceil(heightRatio) > 1 || (int)Math.ceil(widthRatio) > 1)
		{
			if((int)Math.ceil(heightRatio) > (int)Math.ceil(widthRatio))
				options.inSampleSize = (int)Math.ceil(heightRatio);
			else
				options.inSampleSize = (int)Math.ceil(widthRatio);
		}

		options.inJustDecodeBounds = false;
		Bitmap image;
		// An IOException on the second read returns null.
		try {
			Rect rect = new Rect();
			image = BitmapFactory.decodeStream((InputStream) new URL(uri).getContent(), rect, options);
		} catch (IOException e) {
			image = null;
			e.printStackTrace();
		}
		return  image;
	}



	private void EditCaption(final int position)
	{
		// Empty cancel and save texts are passed on to CustomEditDialog.
		String editTextHint = getActivity().getResources().getString(R.string.CustomDialog_WriteStory);
		String dialogTitle  = getActivity().getResources().getString(R.string.CustomDialog_WriteStory_Title);
		String btnCancelText = "";
		String btnSaveText = "";
		String editText = "";

		Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.edit);

		// The current caption is shown decoded from HTML; an empty AlbumDesc leaves the field
		// empty.
		final JSONObject node = (JSONObject) mAdapter.getItem(position);
		try {
			if(!node.getString("AlbumDesc").isEmpty()){
				editText = Html.fromHtml(node.getString("AlbumDesc")).toString();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}


		final CustomEditDialog conf = new CustomEditDialog(getActivity(), "", editText, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
		conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
			@Override
			public void onDialogConfirmClick(String resultTxt) {
				// UpdateAlbumCaption sends the text, and the row changes only once the server
				// confirms; the dialog closes at once.
				UpdateAlbumCaption(resultTxt, position);
				conf.dismiss();
			}
		});
		conf.show();
	}

	private void EditDate(int position) {

		getActivity().getResources().getString(R.string.CustomDialog_EditStoryHint);
		getActivity().getResources().getString(R.string.CustomDialog_EditStorybookDate_Title);
		getActivity().getResources().getDrawable(R.drawable.date);
		JSONObject node = (JSONObject) mAdapter.getItem(position);
		Date b = null;
		// The default date is the last one picked (CALENDAR). It is replaced by the album's own
		// date when AlbumDate parses; a parse failure keeps the default.
		int mYear = CALENDAR.get(Calendar.YEAR);
		int mMonth = CALENDAR.get(Calendar.MONTH);
		int mDay = CALENDAR.get(Calendar.DAY_OF_MONTH);

		// Remembered for mDateSetListener, which passes it to UpdateAlbumDate.
		curPos = position;

		try {
			if(!node.getString("AlbumDate").isEmpty()){
				try {
					b  = General.DBDateNoTimeZone(node.getString("AlbumDate"));

				}catch (Exception ex) {

				}
			}

			if(b != null){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(b);
				mYear = calendar.get(calendar.YEAR);
				mMonth = calendar.get(calendar.MONTH);
				mDay = calendar.get(calendar.DAY_OF_MONTH);
			}
			// The picker is kept in DPD so closeDatePicker can dismiss it after a date is set;
			// selectedBabyDate receives the raw AlbumDate string.
			DPD = new CustomDatePicker(getActivity(),  mDateSetListener,  mYear, mMonth, mDay);
			DPD.selectedBabyDate  = node.getString("AlbumDate");
			DPD.setCancelable(true);
			DPD.show();


		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void closeDatePicker(){
		DPD.dismiss();
	}

    ImageView ivTapAddBaby;

    private void DeleteAlbumDialog(final int position) {
        final String Title = getActivity().getResources().getString(R.string.CustomDialog_DeleteStorybook_Title);
        String btnSaveText = getActivity().getResources().getString(R.string.Menu_Item_DELETE);
        Drawable dialogIcon1 = getActivity().getResources().getDrawable(R.drawable.delete_red);
        String dialogContent = getActivity().getResources().getString(R.string.CustomDialog_DeleteStorybook_msg);
        JSONObject node = (JSONObject) mAdapter.getItem(position);
        try {
            // For AlbumType "1", the literal "this Storybook" in the message becomes the quoted
            // album name, or "this album" when the name is empty. Texts without that phrase stay
            // unchanged.
            if (node.getString("AlbumType").equals("1")) {
                if (!node.getString("AlbumName").equals("")) {
                    dialogContent = dialogContent.replace("this Storybook", "\"" + node.getString("AlbumName") + "\"");
                } else {
                    dialogContent = dialogContent.replace("this Storybook", "this album");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CustomConfirm conf = new CustomConfirm(getActivity(), dialogContent, btnSaveText);
        conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {

            @Override
            public void onDialogConfirmClick(String resultTxt) {

                // Deletion starts only after confirmation.
                DeleteAlbum(position);
            }
        });
        conf.show();
    }

    private void NotificationSetting(int position) {
        final int pos = position;
        String pgAddr = SessionCenter.getPublicIP(getActivity());
        String pMacAddr = SessionCenter.getMAC(getActivity());
        String pLangCode = SessionCenter.getLanguageCode(getActivity());

        String pLatitude = "" + GPSCenter.getLatitude(getActivity());

        String pLongitude = "" + GPSCenter.getLongitude(getActivity());
        String pAppKey = SessionCenter.getAppKey(getActivity());
        String pMemID = SessionCenter.getMemID(getActivity());
        // The album id and current state come from the fields ReportClick set; the position is
        // used only to update the row. NotifOn "0" sends "1", "1" sends "0", and any other value
        // sends "".
        String pAlbumID = this.albumID;
        String pOnOff = "";
        if (this.notifyOn.equals("0")) {
            pOnOff = "1";
        } else if (this.notifyOn.equals("1")) {
            pOnOff = "0";
        }
        final String pOnOff1 = pOnOff;
        Progress_Show(getActivity().getResources().getString(R.string.Update));
        APICaller.PhotoAlbum_NotifTrigger(pMacAddr, pAppKey, pAlbumID, pOnOff, pMemID, pLangCode, pLatitude, pLongitude, pgAddr, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                Progress_Hide();
                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), arg1);
            }

            @Override
            public void onSuccess(String response) {
                Progress_Hide();
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    if (json_Response.length() > 0) {
                        JSONObject jresult = json_Response.getJSONObject(0);
                        String result = jresult.getString("result");
                        if (APICaller.resultIsError(result)) {
                            result = APICaller.trimError(result);
                            showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                        } else {
                            // On success the row's NotifOn takes the sent value, so the menu
                            // offers the opposite toggle next time. An error result shows an alert
                            // and leaves NotifOn unchanged.
                            if (pOnOff1.equals("1")) {
                                mAdapter.data.getJSONObject(pos).put("NotifOn", "1");
                            } else if (pOnOff1.equals("0")) {
                                mAdapter.data.getJSONObject(pos).put("NotifOn", "0");
                            }
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_NotifyUpdates), Toast.LENGTH_SHORT).show();
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Progress_Hide();
                }
            }
        });
    }

    private void CommentDialog(final int position) {
        try {
            final JSONObject node =  mAdapter.data.getJSONObject(position);
            int commentCount = node.getInt("CommentCount");

            CommentsDialogFragment commentsDialog = new CommentsDialogFragment();
            commentsDialog.photoID = node.getString("AlbumID");
            commentsDialog.comtType = General.ComtAlbum;
            // The content type given to the comments dialog depends on whether AlbumType equals
            // General.AlbumTypeNormal_localytics.
            if (node.getString("AlbumType").equals(General.AlbumTypeNormal_localytics)) {
                commentsDialog.contentType = General.ContentTypeSmartAlbum;
            } else {
                commentsDialog.contentType = General.ContentTypeStorybook;
            }
            commentsDialog.show(getChildFragmentManager(), "");

            commentsDialog.setOnDialogDismissListener(new CommentsDialogFragment.OnDialogDismissListener() {

                @Override
                public void onDialogDismiss(boolean edited, int commentsCount, JSONObject commentNode) {
                    // Nothing changes unless the dialog reports an edit.
                    if (!edited)
                        return;

                    int previousCommentCount = -1;

                    try {
                        JSONObject node = mAdapter.data.getJSONObject(position);

                        // The old count is kept for the review check; if parsing fails it stays -1
                        // and no prompt follows.
                        previousCommentCount = Integer.parseInt(node.getString("CommentCount"));

                        node.putOpt("CommentCount", String.valueOf(commentsCount));

                        // The last-comment preview fields change only when the dialog returns a
                        // comment node; otherwise the previous preview stays.
                        if (commentNode != null) {
                            node.putOpt("LastCmtText", commentNode.get("LastComment"));
                            node.putOpt("LastCmtMemName", commentNode.get("LastCommentName"));
                            node.putOpt("LastCmtMemPhotoPath", commentNode.get("LastCommentPic"));
                        }

                        mAdapter.data.put(position, node);
                        mAdapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    } finally {
                        // Ask for an app review only when the comment count did not drop
                        if (previousCommentCount != -1 && commentsCount >= previousCommentCount) {
                            // Example: 4 comments before and 5 after asks; 4 before and 3 after
                            // does not.
                            appReviewFlag = 0;
                            checkAndShowAppReview(General.AppReviewAlbumComment);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void UpdateAlbumCaption(String txtCaption, final int position) {
        try {
            final JSONObject node = mAdapter.data.getJSONObject(position);
            final String albumID = node.getString("AlbumID");
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());
            // Nothing is sent when no app key is stored.
            if (appkey.length() > 0) {
                APICaller.App_PhotoAlbum_DescUpdate(mac, appkey, albumID, txtCaption, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            if (json_Response.length() > 0) {
                                JSONObject jresult = json_Response.getJSONObject(0);
                                String result = jresult.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    result = APICaller.trimError(result);
                                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                                } else {
                                    // The row stores the text that was sent. An error result shows
                                    // an alert and leaves the caption as it was.
                                    node.putOpt("AlbumDesc", String.valueOf(txtCaption));
                                    mAdapter.data.put(position, node);
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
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

    private void UpdateAlbumDate(final int position) {
        try {
            final JSONObject node = mAdapter.data.getJSONObject(position);
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());
            CALENDAR.get(Calendar.YEAR);
            CALENDAR.get(Calendar.MONTH);
            CALENDAR.get(Calendar.DAY_OF_MONTH);
            // The date comes from CALENDAR as filled by mDateSetListener, and the album id from
            // the albumID field set by ReportClick, so both must be set before this runs.
            String dbDate = General.DateToDBDateFormat(CALENDAR.getTime());
            if (appkey.length() > 0) {
                APICaller.App_PhotoAlbum_DateUpdate(mac, appkey, albumID, dbDate, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            if (json_Response.length() > 0) {
                                JSONObject jresult = json_Response.getJSONObject(0);
                                String result = jresult.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    result = APICaller.trimError(result);
                                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                                } else {
                                    // The sent string is parsed back with
                                    // General.DATE_FORMAT_TO_DB and reformatted with
                                    // General.FULL_DATE_FORMAT_FROM_DB before being stored as the
                                    // row's AlbumDate.
                                    Date b2 = General.DATE_FORMAT_TO_DB.parse(dbDate);
                                    String b3 = General.FULL_DATE_FORMAT_FROM_DB.format(b2);
                                    node.putOpt("AlbumDate", b3);
                                    mAdapter.data.put(position, node);
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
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

    private void DeleteAlbum(final int position) {
        try {
            JSONObject node1 = mAdapter.data.getJSONObject(position);
            String albumID = node1.getString("AlbumID");
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());

            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());

            if (appkey.length() > 0) {
                APICaller.App_PhotoAlbum_Delete(mac, appkey, albumID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            if (json_Response.length() > 0) {
                                JSONObject jresult = json_Response.getJSONObject(0);
                                String result = jresult.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    result = APICaller.trimError(result);
                                    showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), result);
                                } else {
                                    // With advPosition 1, deleting row 0 reloads everything, so a
                                    // rebuilt merged list places the ad card after the new first
                                    // row. Deleting any later row removes it locally.
                                    if (position < advPosition) {
                                        OnRefreshData();
                                    } else {
                                        mAdapter.remove(position);
                                        if (mAdapter.data.length() > 0) {
                                            testrl.setBackgroundColor(getResources().getColor(R.color.GreyLight));
                                            noContent.setVisibility(View.GONE);
                                        } else {
                                            // With no rows left, the empty-state header is removed
                                            // and added again, so it is never attached twice, and
                                            // is then shown.
                                            testrl.setBackgroundColor(getResources().getColor(R.color.card_white));
                                            listMyBB.removeHeaderView(noitemView);
                                            listMyBB.addHeaderView(noitemView);
                                            noContent.setVisibility(View.VISIBLE);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_Delete), Toast.LENGTH_SHORT).show();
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

    private void checkHasBaby() {
        try {
            String pByMemID = SessionCenter.getMemID(getActivity().getApplicationContext());
            String pLatitude = "" + GPSCenter.getLatitude(getActivity().getApplicationContext());
            String pLongitude = "" + GPSCenter.getLongitude(getActivity().getApplicationContext());
            String pgAddr = SessionCenter.getPublicIP(getActivity().getApplicationContext());
            String pAppKey = SessionCenter.getAppKey(getActivity().getApplicationContext());
            String pMacAddr = SessionCenter.getMAC(getActivity().getApplicationContext());
            String pLangCode = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
            // Only the number of babies matters: any reply with at least one baby sets hasBaby,
            // and then the empty view is rebuilt. A failed request leaves the current empty view
            // in place.
            APICaller.App_VacBaby_ListGet(
                    pMacAddr,
                    pAppKey,
                    pByMemID,
                    pLangCode,
                    pLatitude,
                    pLongitude,
                    pgAddr,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable arg0, String arg1) {
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                                if (json_Response.length() > 0) {
                                    hasBaby = true;
                                }
                                else {
                                    hasBaby = false;
                                }
                                inflateNoContent();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
        }
    }

    private void inflateNoContent() {
        // The old header is removed before noitemView is reassigned; after that, only the new view
        // can be removed by reference.
        listMyBB.removeHeaderView(noitemView);
        if (!hasBaby) {
            // With no baby, the empty view offers a tap target that opens the same
            // create-or-connect menu as the filter dialog's add-baby panel.
            noitemView = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.no_content_add_baby, null);

            txt1 = (TextView) noitemView.findViewById(R.id.txt1);
            noContent = (LinearLayout) noitemView.findViewById(R.id.nocontent1);
            ivTapAddBaby = (ImageView) noitemView.findViewById(R.id.iv_tap);
            ivTapAddBaby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONArray a = new JSONArray();
                    JSONObject ones = new JSONObject();
                    try {
                        ones = new JSONObject();
                        ones.put("menu_icon", R.drawable.add);
                        ones.put("menu_id", "1");
                        ones.put("menu_name", getActivity().getResources().getString(R.string.create_new_baby));
                        a.put(ones);

                        ones = new JSONObject();
                        ones.put("menu_icon", R.drawable.connect_exist_baby);
                        ones.put("menu_id", "2");
                        ones.put("menu_name", getActivity().getResources().getString(R.string.connect_to_exist_baby));
                        a.put(ones);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
                    menuDialog.show(getActivity().getSupportFragmentManager(), "");
                    menuDialog.menulist = a;
                    menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
                        @Override
                        public void onDialogSelect(String menuID) {
                            if (menuID.equals("1"))
                            {
                                 Intent newIntent = new Intent(getActivity().getApplicationContext(), BabyAddActivity.class);
                                 startActivity(newIntent);
                            }
                            else if (menuID.equals("2"))
                            {
                                Intent newIntent = new Intent(getActivity().getApplicationContext(), BabyAddConnActivity.class);
                                startActivity(newIntent);
                            }
                        }
                    });
                }
            });

        } else {
            noitemView = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.no_content, null);

            txt1 = (TextView) noitemView.findViewById(R.id.txt1);
            noContent = (LinearLayout) noitemView.findViewById(R.id.nocontent1);
        }
        // Removing first means the add never attaches the view twice; it ends up as the last
        // header.
        listMyBB.removeHeaderView(noitemView);
        listMyBB.addHeaderView(noitemView);

        // Made visible explicitly because onCreateView set the first noitemView to INVISIBLE.
        noitemView.setVisibility(View.VISIBLE);
    }

    private void ConvertToSB(final int position) {
        String editTextHint = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);
        String dialogTitle = getResources().getString(R.string.CustomDialog_WriteNewAlbum_Name);
        String btnCancelText = "";
        String btnSaveText = "";
        String editText = "";
        Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit);
        CustomEditDialog conf = new CustomEditDialog(getActivity(), "", editText, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
        conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {

            @Override
            public void onDialogConfirmClick(String resultTxt) {
                // ConvertAlbum uses the albumID field, so the menu must have been opened on this
                // row first.
                ConvertAlbum(resultTxt, position);
            }
        });
        conf.show();
    }

	String bbID;
	BabySelectionListAdapter aTag;
	
    private void ConvertAlbum(String pNewAlbumName,int position) {
		Progress_Show(getResources().getString(R.string.Update));
        try {
			final JSONObject node1 = mAdapter.data.getJSONObject(position);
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
									// AlbumType is stored as the number 2, and
									// JSONObject.getString coerces it to "2", so the menu and
									// getView treat the row as a storybook from now on. An error
									// result shows an alert instead.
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
        	// AlbumBBID may list several ids joined by "|", and only the first is used, so "11|22"
        	// opens 11.
        	String bbIDs=node.getString("AlbumBBID");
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
		builderList.setCancelable(false);
		builderList.create().show();
	}
    private JSONArray  splitBBContentToArray(JSONObject node){
    	JSONObject clone;
		JSONArray array;
		try {
			clone = new JSONObject(node.toString());			
			array=new JSONArray();
			// Each pipe field is split with limit -1, so trailing empty entries survive and
			// indexes stay aligned: BBID "1|2" with BBName "A|" gives the names "A" and "". Each
			// item is a clone of the whole node with these fields replaced by the i-th entry. If a
			// field has fewer entries than BBID, the code throws and the whole result becomes an
			// empty array.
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
                        	 Progress_Hide();
                        	 JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                             if (json_Response.length() > 0) {
                                 String result = json_Response.getJSONObject(0).getString("result");
                                 // The relationship check picks the profile screen: an error
                                 // result opens BabyProfilePublicMainActivity, and any other
                                 // result opens BabyProfileMainActivity. An empty reply opens
                                 // nothing.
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
				// An empty name shows an alert and saves nothing. Otherwise progress is shown and
				// saveNewAlbumName hides it in its callbacks.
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
			                    // An error result is trimmed but not shown, and the row keeps its
			                    // old name. Only a success changes AlbumName and shows the toast.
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
	
    private void shareAlbum(String albumID,final String albumName,final String bbName) {
    	 // The link request goes through the stored context c. On success the share text is the
    	 // invite string with #BabyName# replaced by the baby name, or with the name appended when
    	 // the placeholder is missing, then a newline and the link. The subject is "baby name:
    	 // album name".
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

	private void getAdvData(final JSONArray oriData) {
		// Ads fetch for the card strip. Non-empty ads become one wrapper object with cardData and
		// PhotoLayout "99" (view type 6), inserted at advPosition. Empty ads build the adapter
		// from the albums alone. A failed request builds no adapter, so the list keeps what it
		// showed before.
		APICaller.App_Photo_MemoryLaneAdsGet2(c,  new AsyncHttpResponseHandler() {
             public void onFailure(Throwable arg0, String arg1) {
     			
             }

             public void onSuccess(String response) {
                 try {
                     JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                     if (json_Response.length() > 0) {    
                         advData.put("cardData", json_Response);
                         advData.put("PhotoLayout", "99");
                         
                         try {
							// insert the ad card at advPosition
							JSONArray mergedData = new JSONArray();
							// Merge example with advPosition 1 and albums A, B, C: i = 0 takes A,
							// i = 1 takes the ad, and i = 2 and 3 take B and C, giving A, ad, B,
							// C.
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
    
	private void checkAndShowAppReview(String pTriggerPoint){
		 final DateFormat DATE_FORMAT_APPREVIEW = General.FULL_DATE_FORMAT_FROM_DB;
		 
		 // The first call since the last reset proceeds and closes the gate.
		 if(appReviewFlag == 0)
		 {
			 appReviewFlag=1;
		 }else{
			 return;
		 }
		 DatabaseHandler db = new DatabaseHandler(c);
		 General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblAppReviewPrompt);
		 
		 // The login-count and next-review-count settings must both exist and hold integers;
		 // otherwise the exception propagates to the caller.
		 int launchCount = Integer.parseInt(db.getSingleGenSettings(General.DBGenTblLoginTimes).getGenValue());
		 
		 int nextPromptCount = Integer.parseInt(db.getSingleGenSettings(General.DBGenTblNextReviewCount).getGenValue());
		 
		 // With no prompt setting stored yet, the server decides. A result of "1" shows the
		 // review; any other result stores the value "0" with a prompt date 24 hours ahead.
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
			                    // The first acceptance opens AppReviewActivity once, recorded by
			                    // the first-time setting; later ones show the review dialog
			                    // instead.
			                    if(result.equals("1"))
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
			                    	// Example: a call at noon stores noon of the next day as the
			                    	// prompt date, with value "0".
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
				 
				 // An existing setting with an empty date gets the current time, and its value is
				 // kept.
				 if(dbSetting == null || dbSetting.getGenDesc().equals(""))
				 {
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
				 // The stored date must parse in the review format; a ParseException ends the
				 // check.
				 DATE_FORMAT_APPREVIEW.parse(dbSetting.getGenDesc());
				 
				 Calendar.getInstance();
 
				 // Value "2" never prompts. Otherwise prompting needs launchCount at least
				 // nextPromptCount, for example 7 launches against 5. Value "1" shows the review
				 // at once; value "0" asks the server first, as above.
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
						                    String result = json_Response.getJSONObject(0).getString("result");
						                    if(result.equals("1"))	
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
			// Only the first row whose AlbumID matches is replaced; the ad card has no AlbumID and
			// is skipped by the has check.
			for (int i = 0; i < mAdapter.data.length(); i++) {
				JSONObject o = mAdapter.data.getJSONObject(i);
				if ( o.has("AlbumID") && o.get("AlbumID").equals(_albumId)) {
					mAdapter.data.put(i, newAlbumData);
					getActivity().runOnUiThread(new Runnable(){

						@Override
						public void run() {
							mAdapter.notifyDataSetChanged();
							// A lastOpenedPosition of 0 selects row 0; any other value selects the
							// row after it, e.g. 3 selects 4.
							if(lastOpenedPosition == 0 ) {
								listMyBB.setSelection(lastOpenedPosition);
							}else {
								listMyBB.setSelection(lastOpenedPosition+1);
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

    /**
     * Listener for the card strip. position is the adapter position, and targetViewId is
     * View.NO_ID for a tap on the card body or the close button's id for a tap on that button.
     */
    public interface OnRecyclerViewItemClickListener{
        void onRecyclerViewItemClicked(int position,int targetViewId);
    }

    /**
     * Horizontal card adapter for the ad row. Cards occupy adapter positions 1 to n, and card
     * position p is data index p - 1; for example, 3 cards give 5 items, with padding at positions
     * 0 and 4.
     */
    public class InviteRelationshipCardAdapter extends RecyclerView.Adapter<InviteRelationshipCardAdapter.ViewHolder>{

        private static final int VIEW_TYPE_ITEM = 0;
        private static final int VIEW_TYPE_PADDING_FIRST = 1;
        private static final String DISPLAY_ORDER_VERTICAL = "1";
        private static final String DISPLAY_ORDER_HORIZONTAL = "2";
        private static final String DISPLAY_ORDER_FULL_IMAGE = "3";

        private JSONArray data;
        private Context c;
        private OnRecyclerViewItemClickListener listener;

        public InviteRelationshipCardAdapter(Context c,JSONArray data){
            this.c = c;
            this.data = data;
        }

        @Override
        public int getItemCount() {

            return data.length()+2;//first and last views are padding views so that the first item displays at center.
        }

        @Override
        public int getItemViewType(int position) {
            if(position==0 || position==this.getItemCount() - 1)  {
                return VIEW_TYPE_PADDING_FIRST;
            }
            return VIEW_TYPE_ITEM;
        }

        /**
         * Takes a data index, not an adapter position; callers subtract 1.
         */
        public JSONObject getItem(int position) throws JSONException {

            return this.data.getJSONObject(position);

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view by inflating a layout

            ViewHolder holder=null;
            if(viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adv_item, parent, false);
                holder=new ViewHolder(view);
                return holder;
            }else{

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adv_item_padding, parent, false);
                holder=new ViewHolder(view);
                return holder;
            }


        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {


            // Padding views only size themselves. With one card the side padding is paddingOneItem
            // (0 when the card is full width), otherwise firstItemWidth; the height always matches
            // the cards.
            if(getItemViewType(position) != VIEW_TYPE_ITEM){
                if(this.data.length()==1){
                    holder.itemFrame.getLayoutParams().width=(int)paddingOneItem;
                }else{
                    holder.itemFrame.getLayoutParams().width=(int)firstItemWidth;
                }

                holder.itemFrame.getLayoutParams().height=(int)resizedCardHeight;
                return;
            }

            try {


                JSONObject node=getItem(position-1);
                String cardType=node.getString("CellTypeID");
                // bgColor and fontColor must be colour strings that Color.parseColor accepts;
                // CloseButton "1" shows the close button.
                int fontColor=Color.parseColor(node.getString("fontColor"));

                // A single card takes the full width; several cards each take 85%.
                if(this.data.length()==1) {
                    holder.itemFrame.getLayoutParams().width=(int)resizedCardWidthOneItem;
                }else{
                    holder.itemFrame.getLayoutParams().width=(int)resizedCardWidth;
                }

                holder.itemFrame.getLayoutParams().height = (int) resizedCardHeight;

                holder.ly_card.setBackgroundColor(Color.parseColor(node.getString("bgColor")));
                holder.btn_close.setVisibility(node.getString("CloseButton").equals("1")?View.VISIBLE:View.GONE);

                // CellTypeID "2" puts the image on the left with title and description on the
                // right. "1" puts the image on top with the text below. Any other value shows the
                // image on top with no text.
                if (cardType.equals(DISPLAY_ORDER_HORIZONTAL)) {

                    holder.ly_vertical.setVisibility(View.GONE);
                    holder.ly_horizontal.setVisibility(View.VISIBLE);

                    holder.txt_title_right.setTextColor(fontColor);
                    holder.txt_title_right.setText(Html.fromHtml(node.getString("AdsTitle")));

                    holder.txt_desc_right.setTextColor(fontColor);
                    holder.txt_desc_right.setText(Html.fromHtml(node.getString("AdsDesc")));

                    holder.img_left.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("AdsImagePath"),-1,-1)));

                } else if  (cardType.equals(DISPLAY_ORDER_VERTICAL)) {

                    holder.ly_horizontal.setVisibility(View.GONE);
                    holder.ly_vertical.setVisibility(View.VISIBLE);
                    holder.ly_desc_bottom.setVisibility(View.VISIBLE);

                    holder.txt_title_bottom.setTextColor(fontColor);
                    holder.txt_title_bottom.setText(Html.fromHtml(node.getString("AdsTitle")));

                    holder.txt_desc_bottom.setTextColor(fontColor);
                    holder.txt_desc_bottom.setText(Html.fromHtml(node.getString("AdsDesc")));

                    holder.img_top.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("AdsImagePath"),-1,-1)));

                } else{
                    holder.ly_horizontal.setVisibility(View.GONE);
                    holder.ly_vertical.setVisibility(View.VISIBLE);
                    holder.ly_desc_bottom.setVisibility(View.GONE);

                    holder.img_top.setImageURI(Uri.parse(SkyzImage.ImageTransformation(node.getString("AdsImagePath"),-1,-1)));

                }

                // Both listeners capture the bind position. The card body reports it with NO_ID,
                // and the close button reports it with its own view id.
                holder.ly_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRecyclerViewItemClicked(position,View.NO_ID);
                    }
                });

                holder.btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRecyclerViewItemClicked(position,v.getId());
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.listener = listener;
        }

        public void removeCard(int removingItemPos,JSONArray targetData) throws Exception {
            // removingItemPos is an adapter position, so data index removingItemPos - 1 is removed
            // from the array's backing list; position 2 removes index 1 and animates adapter
            // position 2 away. If JSONArray has no private "values" field, this throws, and the
            // callers catch it.
            String pAdsID= getItem(removingItemPos-1).getString("ID");
            Log.i("id" ,"removeCard "+removingItemPos +" "+ "ID"+pAdsID );

            if(removingItemPos >= 0) {

                // JSONArray has no public remove on older APIs, so edit its backing list directly
                Field valuesField = JSONArray.class.getDeclaredField("values");
                valuesField.setAccessible(true);

                List<Object> values = (List<Object>) valuesField.get(targetData);
                int length = values.size();
                if (removingItemPos <= length) {
                    values.remove(removingItemPos-1);
                    notifyItemRemoved(removingItemPos);
                    // Rebinds the cards that slid into the freed slots so their click listeners
                    // capture the new positions.
                    notifyItemRangeChanged(removingItemPos, getItemCount() - removingItemPos);


                }

                // When one card is left, the leading padding view is rebound so its width switches
                // to paddingOneItem.
                if (data.length() == 1) {
                    notifyItemChanged(0);
                }
            }

        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            FrameLayout itemFrame;
            RelativeLayout ly_card;
            ImageView btn_close;
            LinearLayout ly_horizontal;
            SimpleDraweeView img_left;
            TextView txt_desc_right;
            TextView txt_title_right;
            LinearLayout ly_vertical;
            RelativeLayout ly_desc_bottom;
            SimpleDraweeView img_top;
            TextView txt_desc_bottom;
            TextView txt_title_bottom;

            public ViewHolder(View itemView){
                super(itemView);

                itemFrame=(FrameLayout)itemView.findViewById(R.id.itemFrame);
                ly_card=(RelativeLayout)itemView.findViewById(R.id.ly_card);
                btn_close=(ImageView)itemView.findViewById(R.id.btn_close);
                ly_horizontal=(LinearLayout)itemView.findViewById(R.id.ly_horizontal);
                img_left=(SimpleDraweeView)itemView.findViewById(R.id.img_left);
                txt_desc_right=(TextView)itemView.findViewById(R.id.txt_desc_right);
                txt_title_right=(TextView)itemView.findViewById(R.id.txt_title_right);
                ly_vertical=(LinearLayout)itemView.findViewById(R.id.ly_vertical);
                ly_desc_bottom=(RelativeLayout)itemView.findViewById(R.id.ly_desc_bottom);
                img_top=(SimpleDraweeView)itemView.findViewById(R.id.img_top);
                txt_desc_bottom=(TextView)itemView.findViewById(R.id.txt_desc_bottom);
                txt_title_bottom=(TextView)itemView.findViewById(R.id.txt_title_bottom);

            }
        }

    }




    /**
     * List of the babies tagged on an album, one row each with name, photo and an arrow; the
     * checkbox, age and relationship are hidden.
     */
    private final class BabySelectionListAdapter extends BaseAdapter {
        
        private JSONArray data;
        private final Context context;private int parentPosition;
        
        public BabySelectionListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }
        
        @Override
        public int getCount() {
            return this.data.length();
        }
        public int getDataPosition() {
            return this.parentPosition;
        }
        
        
        @Override
        public Object getItem(int position) {
            JSONObject o=null;
            try {
                o = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return o;
        }
        
        
        @Override
        public long getItemId(int position) {return 0;}
        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A recycled view without a holder tag is inflated again.
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_babylist, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBabyName);
                viewHolder.lblBabyAges = (TextView) rowView.findViewById(R.id.lblBabyAges);
                viewHolder.lblRelationship = (TextView) rowView.findViewById(R.id.lblRelationship);

                viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
                viewHolder.imgArrow = (SimpleDraweeView) rowView.findViewById(R.id.imgArrow);
                viewHolder.chSelect = (CheckBox) rowView.findViewById(R.id.chSelect);

                viewHolder.imgArrow.setVisibility(View.VISIBLE);
                viewHolder.chSelect.setVisibility(View.GONE);
                viewHolder.lblBabyAges.setVisibility(View.GONE);
                viewHolder.lblRelationship.setVisibility(View.GONE);

                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            try {

                JSONObject node=(JSONObject)getItem(position);

                String str=node.getString("BBName");
                Spanned spn= Html.fromHtml(str);
                holder.lblBabyName.setText(spn.toString());

                String pImageURL=General.imageProfileTransformation(node.getString("BBPhotoPath"));
                // An empty photo path falls back to the default user avatar. A failure while
                // binding returns a blank view.
                if (pImageURL.length()>0)
                    holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                else
                    holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
            
            } catch(Exception ex) {
                rowView = new View(context);
            }
            return rowView;
        }
        
        class ViewHolder {
            public TextView lblBabyName;
            public TextView lblBabyAges;
            public TextView lblRelationship;
            public SimpleDraweeView imgBaby;
            public SimpleDraweeView imgArrow;
            public CheckBox chSelect;
        }

    }

    /**
     * Checklist rows for the filter dialog. Each row's checkbox carries its BBID as tag and
     * reports changes to bbFilterCheckSel, and tapping the row toggles its checkbox.
     */
    private final class BabyTag1ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener { 
        private JSONArray data;
        private final Context context;


        public BabyTag1ListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }
        
        @Override
        public int getCount() {
            return this.data.length();
        }
        
        
        @Override
        public Object getItem(int position) {
            JSONObject o=null;
            try {
                o = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return o;
        }
        
        
        @Override
        public long getItemId(int position) {return 0;}
        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_babyfilter, parent, false);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBabyName);

                viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
                viewHolder.chSelect = (CheckBox) rowView.findViewById(R.id.chSelect);
                viewHolder.chSelect.setVisibility(View.VISIBLE);

                rowView.setTag(viewHolder);
            }


            ViewHolder holder = (ViewHolder) rowView.getTag();
            try {

                JSONObject node=(JSONObject)getItem(position);
                String str=node.getString("BBName");
                Spanned spn= Html.fromHtml(str);
                holder.lblBabyName.setText(spn.toString());

                String pImageURL=General.imageProfileTransformation(node.getString("BBPhotoPath"));
                if (pImageURL.length()>0)
                    holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                else
                    holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));

                String bbid=node.getString("BBID");
                boolean chk=false;
                // detach the listener so that restoring the checked state does not alter the filter list
                holder.chSelect.setOnCheckedChangeListener(null);

                // While chckAllReset is set, rows copy the select-all box and also relabel it.
                // Otherwise each row is checked exactly when its BBID is in bbFilterList.
                if (chckAllReset) {
                    if (fdChkAll.isChecked()) {
                        fdChkAll.setText(getActivity().getResources().getString(R.string.DeselectAll));
                        holder.chSelect.setChecked(true);
                    } else if (!(fdChkAll.isChecked())){
                        fdChkAll.setText(getActivity().getResources().getString(R.string.SelectAll));
                        holder.chSelect.setChecked(false);
                    }
                } else {
                    for(int i=0;i<bbFilterList.size();i++)
                        if (bbFilterList.get(i).toString().equals(bbid)) {
                            chk=true; break;
                        }

                    if(chk){
                        holder.chSelect.setChecked(true);
                    } else {
                        if (chckAllReset) {
                            holder.chSelect.setChecked(true);
                            fdChkAll.setText(getActivity().getResources().getString(R.string.DeselectAll));
                        } else {
                            holder.chSelect.setChecked(false);
                            fdChkAll.setText(getActivity().getResources().getString(R.string.SelectAll));
                        }
                    }
                }

                // Any selection relabels the box to Deselect All, matching bbFilterCheckSel.
                if (bbFilterList.size()>0)
                    fdChkAll.setText(getActivity().getResources().getString(R.string.DeselectAll));


                // Not focusable, so the row itself receives the list's item clicks.
                holder.chSelect.setFocusable(false);
                holder.chSelect.setTag(bbid);
                holder.chSelect.setOnCheckedChangeListener(bbFilterCheckSel);

            } catch(Exception ex) {
                ex.printStackTrace();
                rowView=new View(context);
            }
            
            return rowView;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Toggles the row's checkbox, which fires bbFilterCheckSel through the listener
                // set in getView.
                ViewHolder holder=(ViewHolder)view.getTag();
                if (holder.chSelect.isChecked()) holder.chSelect.setChecked(false); else holder.chSelect.setChecked(true);
            } catch(Exception ex) {ex.printStackTrace();}
        }
        
        class ViewHolder {
            public TextView lblBabyName;
            public SimpleDraweeView imgBaby;
            public RelativeLayout rlBaby;
            public CheckBox chSelect;
        }

    
    }

    /**
     * Album list adapter with rows chosen by PhotoLayout: "1" to "6" map to view types 0 to 5,
     * "99" (the ad strip) maps to 6, and any other or unreadable value maps to type 0.
     */
    private final class MyBabyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private static final int TYPE_1 = 0;
        private static final int TYPE_2 = 1;
        private static final int TYPE_3 = 2;
        private static final int TYPE_4 = 3;
        private static final int TYPE_5 = 4;
        private static final int TYPE_6 = 5;
        private static final int TYPE_HORIZONTAL_SCROLL_VIEW = 6;

        // opens the profile of the baby whose row position is stored in the clicked view's tag
        View.OnClickListener openBBInfor = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = Integer.parseInt(v.getTag().toString());
                    JSONObject node = (JSONObject) MyBabyListAdapter.this.getItem(position);
                    gotoBbProfile(node, MyBabyListAdapter.this.context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        
        private JSONArray data;
        private final Context context;


        public MyBabyListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }
        
       
        @Override
        public int getCount() {
            return this.data.length();
        }
        
        
        @Override
        public Object getItem(int position) {
            JSONObject o=null;
            try {
                o = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return o;
        }
        
        
        @Override
        public long getItemId(int position) {return 0;}
        
        
        @Override
        public int getViewTypeCount() {
              // Seven types, 0 through 6. ListView recycles a convertView only into a row of the
              // same type, so each holder layout stays matched to its type.
              return 7;
        }
        
        
        @Override
        public int getItemViewType(int position) {
            int res = TYPE_1;
            try {
                JSONObject o = (JSONObject)getItem(position);
                String photoLayout=o.getString("PhotoLayout");
                if(photoLayout.equals("1")){

                    res = TYPE_1;

                } else if(photoLayout.equals("2")){

                    res = TYPE_2;

                    } else if(photoLayout.equals("3")){

                    res = TYPE_3;

                    } else if(photoLayout.equals("4")) {

                    res = TYPE_4;

                    } else if(photoLayout.equals("5")){

                    res = TYPE_5;

                } else if (photoLayout.equals("6")) {

                    res = TYPE_6;

                } else if (photoLayout.equals("99")) {

                    res = TYPE_HORIZONTAL_SCROLL_VIEW;

                }
            } catch (Exception ex) {}
            
            return res;
        }

         /**
          * Rebuilds the array without the given index and swaps it in, so other references to the
          * old array no longer see this adapter's data. Returns 1 on success, or -1 when the index
          * does not exist, leaving data unchanged. The caller must call notifyDataSetChanged.
          */
         public int remove(int position){
             int result = -1;
             try{
                 JSONArray list = new JSONArray();
                 int len = this.data.length();
                 if(this.data.getJSONObject(position)!=null){
                     for (int i = 0; i < len; i++) {
                         if (i != position) {
                             list.put(this.data.get(i));
                         }
                     }
                 }
                 this.data= list;
                 result = 1;
             }catch (JSONException e){

             }
         return result;
         }


        @Override
        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View rowView = convertView;
            try {
                View.OnClickListener Action_toSelectedPhoto=null;
                ViewHolder holder;
                ViewHolderOthers holdOthers;
                JSONObject data =(JSONObject)getItem(position);
                String layout1 = data.getString("PhotoLayout");
                int viewType = getItemViewType(position);
                // Covers are gathered in order, skipping empty ones, and the layouts read imgArray
                // by index. For example, PhotoCover1 "" with PhotoCover2 "b" puts "b" first, so it
                // shows in cover slot 1.
                if(viewType != 6) {
                    String pCover1 = data.getString("PhotoCover1");
                    String pCover2 = data.getString("PhotoCover2");
                    String pCover3 = data.getString("PhotoCover3");
                /*
                    Collect the non-empty cover images of this post
                */
                    imgArray.clear();
                    if (!pCover1.isEmpty())
                        imgArray.add(pCover1);
                    if (!pCover2.isEmpty())
                        imgArray.add(pCover2);
                    if (!pCover3.isEmpty())
                        imgArray.add(pCover3);
                }
                // Views are inflated only when nothing can be recycled; the holder built here is
                // stored as the row tag, and later binds read it back.
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    holder = new ViewHolder();
                    holdOthers= new ViewHolderOthers();
                    ViewHolderAdv holdAdv = new  ViewHolderAdv();
                    // Sizes come from the device size. On 1080x1920: type 0 has one 1080x960
                    // cover; type 1 two 540x960 covers side by side with a 5 px gap; type 2 two
                    // 1080x480 covers stacked; type 3 a 1080x640 cover above two 540x480; type 4 a
                    // 540x960 cover left of two stacked 540x480 covers.
                    if (viewType == 0) {
                    /*
                        Background:MyBabyFragment
                        Layout for a single photo.
                        Reason: To inflate different layout depending on total photos in each post
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock2, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 2));
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                    } else if (viewType == 1) {
                    /*
                        Background:MyBabyFragment
                        Layout for two photos side by side
                        Reason: To inflate different layout depending on total photos in each post
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock1, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
                        holder.progressBar2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
                        holder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
                        holder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);
                        holder.rlImgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2));
                        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2);
                        paramsRight.addRule(RelativeLayout.RIGHT_OF, holder.rlImgCover1.getId());
                        paramsRight.setMargins(5, 0, 0, 0);
                        holder.rlImgCover2.setLayoutParams(paramsRight);
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                        holder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
                    } else if (viewType == 2) {
                    /*
                        Background:MyBabyFragment
                        Layout for two photos stacked vertically
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock1, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
                        holder.progressBar2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
                        holder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
                        holder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);
                        holder.rlImgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 4));
                        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 4);
                        paramsRight.addRule(RelativeLayout.BELOW, holder.rlImgCover1.getId());
                        paramsRight.setMargins(0, 5, 0, 0);
                        holder.rlImgCover2.setLayoutParams(paramsRight);
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                        holder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
                    } else if (viewType == 3) {
                    /*
                        Background:MyBabyFragment
                        Layout for one wide photo above two smaller photos
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
                        holder.progressBar2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
                        holder.imgCover3 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover3);
                        holder.progressBar3=(ProgressBar)rowView.findViewById(R.id.progressBar3);
                        holder.rlImgCover3 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover3);
                        holder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
                        holder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);
                        holder.rlImgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 3));
                        RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 4);
                        paramsLeft.addRule(RelativeLayout.BELOW, holder.rlImgCover1.getId());
                        paramsLeft.setMargins(0, 5, 5, 0);
                        holder.rlImgCover2.setLayoutParams(paramsLeft);
                        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 4);
                        paramsRight.setMargins(0, 5, 0, 0);
                        paramsRight.addRule(RelativeLayout.BELOW, holder.rlImgCover1.getId());
                        paramsRight.addRule(RelativeLayout.RIGHT_OF, holder.rlImgCover2.getId());
                        holder.rlImgCover3.setLayoutParams(paramsRight);
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                        holder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
                        holder.imgCover3_Vid = (ImageView) rowView.findViewById(R.id.imgCover3_Video);
                    } else if (viewType == 4) {
                    /*
                        Background:MyBabyFragment
                        Layout for one tall photo on the left and two stacked photos on the right
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
                        holder.progressBar2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
                        holder.imgCover3 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover3);
                        holder.progressBar3=(ProgressBar)rowView.findViewById(R.id.progressBar3);
                        holder.rlImgCover3 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover3);
                        holder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
                        holder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);
                        RelativeLayout.LayoutParams paramsleft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2);
                        paramsleft.setMargins(0, 0, 0, 0);
                        holder.rlImgCover1.setLayoutParams(paramsleft);
                        RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, (HeightCenter.DEVICE_HEIGHT / 2) / 2);//width,height
                        paramsUp.addRule(RelativeLayout.RIGHT_OF, holder.rlImgCover1.getId());
                        paramsUp.setMargins(5, 0, 0, 0);
                        holder.rlImgCover2.setLayoutParams(paramsUp);
                        RelativeLayout.LayoutParams paramsDown = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, (HeightCenter.DEVICE_HEIGHT / 2) / 2);
                        paramsDown.setMargins(5, 5, 0, 0);
                        paramsDown.addRule(RelativeLayout.RIGHT_OF, holder.rlImgCover1.getId());
                        paramsDown.addRule(RelativeLayout.BELOW, holder.rlImgCover2.getId());
                        holder.rlImgCover3.setLayoutParams(paramsDown);
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                        holder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
                        holder.imgCover3_Vid = (ImageView) rowView.findViewById(R.id.imgCover3_Video);
                    } else if (viewType == 5) {
                    /*
                        Background:MyBabyFragment
                        Special case layout for 'others' posts
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock_others, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holdOthers.imgOthers = (SimpleDraweeView) rowView.findViewById(R.id.imgOthers);
                    }else if(viewType == 6){
                        rowView = inflater.inflate(R.layout.adv_horizontal_list, parent, false);
                        holdAdv.advRecyclerView = (RecyclerView)rowView.findViewById(R.id.advRecyclerView);
                        // The ad strip scrolls horizontally in a LinearLayoutManager.
                        LinearLayoutManager itemslayoutManager = new LinearLayoutManager(context);
                        itemslayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        holdAdv.advRecyclerView.setLayoutManager(itemslayoutManager);
                    }

                    // Types 5 and 6 skip the shared post widgets.
                    if (viewType != 5 &&viewType != 6) {
                    /*
                        Background:MyBabyFragment
                        Insert all Holdervariables for common elements inside the feed.
                        This only applies to regular posts, not that of 'others' posts.
                    */
                        holder.imgOther = (com.facebook.drawee.view.SimpleDraweeView) rowView.findViewById(R.id.imgOther);
                        holder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBBName);
                        holder.lblBBTag = (TextView) rowView.findViewById(R.id.lblBBTag);
                        holder.llbbTag = (LinearLayout) rowView.findViewById(R.id.llbbTag);
                        holder.lblAlbumTitle = (TextView) rowView.findViewById(R.id.lblAlbumTitle);
                        holder.lblAlbumDesc = (TextView) rowView.findViewById(R.id.lblAlbumDesc);
                        holder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBB);
                        holder.imgBaby2 = (SimpleDraweeView) rowView.findViewById(R.id.imgBB2);
                        holder.pnlBanner = (RelativeLayout) rowView.findViewById(R.id.pnlBanner);
                        holder.imgBanner = (com.facebook.drawee.view.SimpleDraweeView) rowView.findViewById(R.id.imgBanner);
                        holder.pnlMain = (LinearLayout) rowView.findViewById(R.id.pnlMain);
                        holder.rlvImg = (RelativeLayout) rowView.findViewById(R.id.relativeLayoutImg);
                        holder.rlvCommnt = (RelativeLayout) rowView.findViewById(R.id.rlComment);
                        holder.imgComtProfile = (SimpleDraweeView) rowView.findViewById(R.id.imgComtProfile);
                        holder.lblComtProfileName = (TextView) rowView.findViewById(R.id.lblComtProfileName);
                        holder.lblComt = (TextView) rowView.findViewById(R.id.lblComt);
                        holder.llComment = (LinearLayout) rowView.findViewById(R.id.llComment);
                        holder.imgComment = (SimpleDraweeView) rowView.findViewById(R.id.imgComment);
                        holder.txtCommentCount = (TextView) rowView.findViewById(R.id.txtCommentCount);
                        holder.llLove = (LinearLayout) rowView.findViewById(R.id.llLove);
                        holder.imgLove = (SimpleDraweeView) rowView.findViewById(R.id.imgLove);
                        holder.txtLoveCount = (TextView) rowView.findViewById(R.id.txtLoveCount);
                        holder.llShareLink = (LinearLayout) rowView.findViewById(R.id.llShareLink);
                        holder.imgShareLink = (SimpleDraweeView) rowView.findViewById(R.id.imgShareLink);
                        holder.btnCaption = (Button) rowView.findViewById(R.id.btnCaption);
                        holder.llCaption = (LinearLayout) rowView.findViewById(R.id.llCaption);
                        holder.txtImgCaption = (TextView) rowView.findViewById(R.id.txtImgCaption);
                        holder.txtViewMore = (TextView) rowView.findViewById(R.id.txtViewMore);
                    }
                    if(viewType != 6){
                        rowView.setTag(holder);
                    }else{
                        rowView.setTag(holdAdv);
                    }
                }
                // Binding for types 0 to 4. Type 5 rows keep their inflated layout as it is.
                if(viewType != 6){
                    if (viewType != 5) {
                        holder = (ViewHolder) rowView.getTag();
                        // A new listener is built on every bind. It reads the position from the
                        // clicked view's tag, not from this call, so every cover must get
                        // setTag(position) on each bind; otherwise a recycled view would open its
                        // old item. It writes AlbumBBID into BBID on the item object before
                        // sending that object as text. It records the position in lastOpenedPosition
                        // before starting the details page with request code 100. Any exception,
                        // such as a missing AlbumBBID, leaves the click without effect.
                        Action_toSelectedPhoto = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    int position = Integer.parseInt(v.getTag().toString());
                                    JSONObject data = (JSONObject) getItem(position);
                                    String bbIDs = data.getString("AlbumBBID");
                                    data.put("BBID", bbIDs);
                                    Intent newIntent = new Intent(context, MyBabyDetailsActivity.class);
                                    newIntent.putExtra("data", data.toString());
                                    lastOpenedPosition=position;
                                    startActivityForResult(newIntent, REQUEST_IS_ALBUM_CHANGED);
                                }catch (Exception e){

                                }

                            }
                        };
                    /*
                        Background:MyBabyFragment
                        PhotoType "2" marks a video
                    */
                        String pPhotoType1 = data.getString("PhotoType1");
                        String pPhotoType2 = data.getString("PhotoType2");
                        String pPhotoType3 = data.getString("PhotoType3");

                    /*
                    Background:MyBabyFragment
                    Load the cover images of the selected layout and open the details page on click.
                    */
                        if (layout1.equals("1")) {
                            // Layout "1" loads its single cover through SkyzImage at
                            // ORI_IMAGE_SIZE; the other layouts load each cover through
                            // General.FrescoFaceDetection at FACE_DETECTION_IMAGE_SIZE. Each
                            // layout reads as many imgArray entries as it has covers, so a post
                            // with fewer non-empty covers than its layout needs throws, and the
                            // row becomes a blank view.
                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(0).toString(), ORI_IMAGE_SIZE, -1)));
                            holder.imgCover1.setTag(position);
                        /*
                            Background:MyBabyFragment
                            OnClick Listener to DetailPage in activity MyBabyDetails
                        */
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);


                        } else if (layout1.equals("2")) {
                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setController(General.FrescoFaceDetection(holder.imgCover1,imgArray.get(0).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover1.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy2=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover2.setHierarchy(hierarchy2);
                            holder.imgCover2.setController(General.FrescoFaceDetection(holder.imgCover2,imgArray.get(1).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover2.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

                        } else if (layout1.equals("3")) {
                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable(customScaleFactor)).build();
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setController(General.FrescoFaceDetection(holder.imgCover1,imgArray.get(0).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover1.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy2=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable(customScaleFactor)).build();
                            holder.imgCover2.setHierarchy(hierarchy2);
                            holder.imgCover2.setController(General.FrescoFaceDetection(holder.imgCover2,imgArray.get(1).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover2.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

                        } else if (layout1.equals("4")) {

                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover1.setController(General.FrescoFaceDetection(holder.imgCover1,imgArray.get(0).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy2=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover2.setHierarchy(hierarchy2);
                            holder.imgCover2.setController(General.FrescoFaceDetection(holder.imgCover2,imgArray.get(1).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover2.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy3=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover3.setHierarchy(hierarchy3);
                            holder.imgCover3.setController(General.FrescoFaceDetection(holder.imgCover3,imgArray.get(2).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover3.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover3.setOnClickListener(Action_toSelectedPhoto);

                        } else if (layout1.equals("5")) {
                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setController(General.FrescoFaceDetection(holder.imgCover1,imgArray.get(0).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover1.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy2=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover2.setHierarchy(hierarchy2);
                            holder.imgCover2.setController(General.FrescoFaceDetection(holder.imgCover2,imgArray.get(1).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover2.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

                           GenericDraweeHierarchy hierarchy3=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover3.setHierarchy(hierarchy3);
                            holder.imgCover3.setController(General.FrescoFaceDetection(holder.imgCover3,imgArray.get(2).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover3.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover3.setOnClickListener(Action_toSelectedPhoto);

                        }
                        // Video markers: a cover whose PhotoType equals General.PhotoTypeVideo
                        // shows the play overlay, while an empty or other type hides it. The
                        // markers for covers 2 and 3 are set only for layouts that have those
                        // covers.
                        int viewstate1 = View.INVISIBLE;
                        if (!pPhotoType1.equals(""))
                            viewstate1 = (pPhotoType1.equals(General.PhotoTypeVideo)) ? View.VISIBLE : View.INVISIBLE;
                        holder.imgCover1_Vid.setVisibility(viewstate1);
                        if (layout1.equals("2") || layout1.equals("3") || layout1.equals("4") || layout1.equals("5")) {
                            int viewstate2 = View.INVISIBLE;
                            if (!pPhotoType2.equals(""))
                                viewstate2 = (pPhotoType2.equals(General.PhotoTypeVideo)) ? View.VISIBLE : View.INVISIBLE;
                            holder.imgCover2_Vid.setVisibility(viewstate2);
                        }
                        if (layout1.equals("4") || layout1.equals("5")) {
                            int viewstate3 = View.INVISIBLE;
                            if (!pPhotoType3.equals(""))
                                viewstate3 = (pPhotoType3.equals(General.PhotoTypeVideo)) ? View.VISIBLE : View.INVISIBLE;
                            holder.imgCover3_Vid.setVisibility(viewstate3);
                        }

                        holder.pnlBanner.setVisibility(View.GONE);

                        data.getString("TotalPhoto");
                        // Several baby names joined by "|" are shown comma-separated, so "Ann|Ben"
                        // becomes "Ann , Ben". setSelected lets a marquee ellipsize run if the
                        // layout uses one.
                        String pBBNames = data.getString("BBName");
                        pBBNames = pBBNames.replace("|", " , ");
                        holder.lblBabyName.setText(Html.fromHtml(pBBNames));
                        holder.lblBabyName.setSelected(true);
                        // The tag line is hidden when BBNamesStr is empty.
                        if (data.getString("BBNamesStr").isEmpty()){
                            holder.llbbTag.setVisibility(View.GONE);
                        }
                        else {
                            holder.llbbTag.setVisibility(View.VISIBLE);
                            // Html.fromHtml runs twice. The first pass decodes entities and the
                            // second renders what they decoded to, so stored text
                            // "&lt;b&gt;x&lt;/b&gt;" shows as a bold x. The tag line is prefixed
                            // with "-".
                            holder.lblBBTag.setText(Html.fromHtml(Html.fromHtml("-"+data.getString("BBNamesStr")).toString()));
                        }
                        holder.lblAlbumTitle.setText(Html.fromHtml(Html.fromHtml(data.getString("AlbumName")).toString()));
                        String pAlbumSubDesc = "";
                        // Plain albums (General.AlbumTypeNormal) show the sub name and date; other
                        // types add the baby age in parentheses on the date line.
                        if (data.getString("AlbumType").equals(General.AlbumTypeNormal)) {

                            pAlbumSubDesc = data.getString("AlbumSubName") + "\n" + General.DBDateToGeneralDateFormatNoTimeZone(data.getString("AlbumDate"));
                        } else {
                            pAlbumSubDesc = data.getString("AlbumSubName") + "\n" + General.DBDateToGeneralDateFormatNoTimeZone(data.getString("AlbumDate")) + " (" + data.getString("BBAgeStr") + ")";
                        }
                        holder.lblAlbumDesc.setText(pAlbumSubDesc);

                       // The latest-comment block shows only when LastCmtText is non-empty after
                       // HTML decoding, with the default avatar when the commenter's photo path is
                       // empty.
                       String pLastComtText = Html.fromHtml(data.getString("LastCmtText")).toString();
                        if (!pLastComtText.isEmpty()) {
                            holder.rlvCommnt.setVisibility(View.VISIBLE);
                            holder.lblComtProfileName.setText(Html.fromHtml(data.getString("LastCmtMemName")));
                            holder.lblComt.setText(pLastComtText);
                            String pLastComtPhotoPath = General.imageProfileTransformation(data.getString("LastCmtMemPhotoPath"));
                            if (!pLastComtPhotoPath.isEmpty())
                                holder.imgComtProfile.setImageURI(Uri.parse(pLastComtPhotoPath));
                            else
                                holder.imgComtProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
                        }
                        else{
                            holder.rlvCommnt.setVisibility(View.GONE);
                        }
                        // The overflow icon opens the ReportClick menu for this position.
                        holder.imgOther.setTag(position);
                        holder.imgOther.setOnClickListener(ReportClick);

                    /*
                        Background:MyBabyFragment
                        Make sure initial load it display correct 'love' or 'like' image
                    */
                        holder.imgLove.setTag(position);
                        holder.imgLove.setOnClickListener(loveOnClick);
                        if (data.getString("Loved").equals("1"))//=="1:loved"
                            holder.imgLove.setImageDrawable(getResources().getDrawable(R.drawable.liked));
                        else
                            holder.imgLove.setImageDrawable(getResources().getDrawable(R.drawable.likes));
                        // Example: LoveCount "3" shows "3", then the Like label, then the plural
                        // suffix General.GetS returns for the session language, and tapping the
                        // count opens the lovers dialog. A count of 0 shows the bare label.
                        int loveCount = Integer.parseInt(data.getString("LoveCount"));
                        holder.txtLoveCount.setTag(position);
                        if (loveCount > 0) {
                            holder.txtLoveCount.setText(data.getString("LoveCount") + " " + getResources().getString(R.string.Like)
                                    + General.GetS(loveCount, SessionCenter.getLanguageCode(c)));
                            holder.txtLoveCount.setOnClickListener(loveDialog);
                        } else
                            holder.txtLoveCount.setText(getResources().getString(R.string.Like));
                        holder.llComment.setTag(position);
                        holder.rlvCommnt.setTag(position);
                        // Comments follow the same pattern, and tapping the comment area opens
                        // CommentDialog for the position in its tag.
                        int comtCount = Integer.parseInt(data.getString("CommentCount"));
                        if (comtCount > 0) {
                            holder.txtCommentCount.setText(data.getString("CommentCount") + " " + getResources().getString(R.string.Comment)
                                    + General.GetS(comtCount, SessionCenter.getLanguageCode(c)));
                        } else
                            holder.txtCommentCount.setText(getResources().getString(R.string.Comment));
                        holder.llComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentDialog(Integer.parseInt(v.getTag().toString()));
                            }
                        });
                    /*
                        Background:MyBabyFragment
                        Share link and caption button are shown only when the album description can be edited.
                    */
                        if (data.getString("CanEditAlbumDesc").equals("1")) {
                            holder.llShareLink.setVisibility(View.VISIBLE);
                            holder.llShareLink.setTag(position);
                            holder.llShareLink.setOnClickListener(shareLinkOnClick);
                        } else
                            holder.llShareLink.setVisibility(View.GONE);
                        // Caption area: a non-empty caption is shown as text. An empty caption
                        // shows the add-caption button when editable, or hides the whole area when
                        // not.
                        holder.llCaption.setVisibility(View.VISIBLE);
                        holder.btnCaption.setTag(position);
                        holder.txtImgCaption.setTag(position);
                        holder.txtImgCaption.setVisibility(View.GONE);
                        holder.btnCaption.setVisibility(View.GONE);
                        String caption = Html.fromHtml(data.getString("AlbumDesc")).toString();
                        if (!caption.isEmpty()) {
                            holder.txtImgCaption.setVisibility(View.VISIBLE);
                            holder.txtImgCaption.setText(caption);
                            if (data.getString("CanEditAlbumDesc").equals("1")) {
                            }
                        } else {
                            if (data.getString("CanEditAlbumDesc").equals("1")) {
                                holder.btnCaption.setVisibility(View.VISIBLE);
                                holder.txtViewMore.setVisibility(View.GONE);
                            } else
                                holder.llCaption.setVisibility(View.GONE);
                        }
                        holder.btnCaption.setOnClickListener(CaptionOnClick);
                    /*
                        Background:MyBabyFragment
                        Baby profile photo, with the default avatar when the URL is not valid
                    */
                        String pImageURL = General.imageProfileTransformation(data.getString("BBPhotoPath"));
                        // A baby photo URL that URLUtil rejects falls back to the generic baby
                        // avatar.
                        if(URLUtil.isValidUrl(pImageURL))
                            holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                        else
                            holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
                        holder.imgBaby2.setVisibility(View.GONE);
                        // Tapping the baby photo or name opens that baby's profile through
                        // openBBInfor; tapping the tag line opens the tagged-baby list.
                        holder.imgBaby.setTag(position);
                        holder.imgBaby.setOnClickListener(openBBInfor);
                        holder.lblBabyName.setTag(position);
                        holder.lblBabyName.setOnClickListener(openBBInfor);
                        holder.lblBBTag.setTag(position);
                        holder.lblBBTag.setOnClickListener(TagBBList);
                    /*
                        Background:MyBabyFragment
                        When inflateList marks this view type with "1", reset its padding,
                        shift it up and count the mark down.
                    */
                    try {
                        if (inflateList.get(viewType).toString().equals("1")) {
                            holder.baseRelLayout.setPadding(0, 0, 0, 0);
                            holder.baseRelLayout.setTranslationY(-48);
                            holder.baseRelLayout.invalidate();
                            inflateList.put(viewType, Integer.parseInt(inflateList.get(viewType).toString()) - 1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    }
                }
                else if (viewType == 6) {
                    // Ad strip bind: the height is set to the card height, and a new card adapter
                    // for this row's cardData replaces the strip's adapter.
                    final ViewHolderAdv holdAdv = (ViewHolderAdv) rowView.getTag();
                    holdAdv.advRecyclerView.getLayoutParams().height = (int) resizedCardHeight;
                    final JSONArray cardData = data.getJSONArray("cardData");
                    final InviteRelationshipCardAdapter adapter  = new InviteRelationshipCardAdapter(context,cardData);
                    holdAdv.advRecyclerView.swapAdapter(adapter,false);
                    // When scrolling settles, calculatePositionAndScroll snaps the strip to the
                    // nearest card.
                    holdAdv.advRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                            super.onScrolled(recyclerView, dx, dy);
                            final float position = holdAdv.advRecyclerView.computeHorizontalScrollOffset();

                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                calculatePositionAndScroll(recyclerView);
                            }
                        }
                    });
                    adapter.setOnItemClickListener(new MyBabyFragment.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onRecyclerViewItemClicked(int position, int id) {
                            try {
                                // Card taps report an adapter position, so the data item is at
                                // position - 1.
                                JSONObject innerData = ((InviteRelationshipCardAdapter) holdAdv.advRecyclerView.getAdapter()).getItem(position - 1);
                                // A body tap reports through MemoryLaneAdsClose, removes the card
                                // unless CellTypeID is "3" and snaps again. It then opens the
                                // target General.Notification_Goto builds from ActionTypeID and
                                // ActionParam, if any. A failed removal is logged, and navigation
                                // still happens.
                                if (id == View.NO_ID ) {
                                    String pAdsID = innerData.getString("ID");
                                    String pActionParam = innerData.getString("ActionParam");
                                    String pExtParam = innerData.getString("ExtParam");
                                    try {
                                        APICaller.App_Photo_MemoryLaneAdsClose(c, pAdsID, pActionParam,  pExtParam, null);
                                        if(!innerData.getString("CellTypeID").equals("3")){
                                            adapter.removeCard(position, adapter.data);
                                            calculatePositionAndScroll(holdAdv.advRecyclerView);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    //Redirect user to goto ads url.
                                    String actionTypeID = innerData.getString("ActionTypeID");
                                    Log.i("ads clicked", "position:" + position + ",actionTypeID:" + actionTypeID + ",actionParam:" + pActionParam);
                                    Intent intent = General.Notification_Goto(c, actionTypeID, pActionParam, "", "", "");
                                    if (intent != null)
                                        startActivity(intent);

                                } else {
                                    // A close tap reports the card and removes it, then snaps
                                    // again, with no navigation.
                                    if (id == R.id.btn_close) {
                                        String pAdsID = innerData.getString("ID");
                                        String pActionParam = innerData.getString("ActionParam");
                                        String pExtParam = innerData.getString("ExtParam");
                                        try {
                                            APICaller.App_Photo_MemoryLaneAdsClose(c, pAdsID, pActionParam, pExtParam, null);
                                            adapter.removeCard(position, adapter.data);
                                            calculatePositionAndScroll(holdAdv.advRecyclerView);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else{
                    holdOthers = (ViewHolderOthers)rowView.getTag();
                }
            }catch (Exception e){
                e.printStackTrace();
                rowView=new View(context);
            }
            return rowView;
        }

        /**
         * Finds the card nearest the current offset and hands it to scrollListToPosition. With
         * itemWidth 918, padding 81 and firstItemWidth taken as 40, an offset of 900 gives
         * round((81 + 900 - 40) / 918) = round(1.03) = 1. When adapter position getItemCount() - 2
         * (the last card) is fully visible, the target becomes that value, and the result is
         * clamped to 0 .. getItemCount() - 2.
         */
        private void calculatePositionAndScroll(RecyclerView recyclerView)
        {
            float horizontalScrollOffSet = recyclerView.computeHorizontalScrollOffset();
            int expectedPosition = Math.round((padding + horizontalScrollOffSet - firstItemWidth) / itemWidth);
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (llm.findFirstCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 2 && expectedPosition < recyclerView.getAdapter().getItemCount() - 2)
                expectedPosition = recyclerView.getAdapter().getItemCount() - 2;
            if (expectedPosition < 0)
                expectedPosition = 0;
            else if (expectedPosition > recyclerView.getAdapter().getItemCount() - 2)
                expectedPosition = recyclerView.getAdapter().getItemCount() - 2;
            scrollListToPosition(recyclerView, expectedPosition);
        }

        /**
         * The target offset centres card expectedPosition: 1 * 918 + 40 - 81 = 877, so from an
         * offset of 900 the strip scrolls by -23 px. No scroll happens for target 0, for the upper
         * bound, or when the strip is already aligned.
         */
        private void scrollListToPosition(RecyclerView recyclerView, int expectedPosition)
        {
            float targetScrollPos = expectedPosition * itemWidth + firstItemWidth - padding;
            float missingPx = targetScrollPos - recyclerView.computeHorizontalScrollOffset();
            if (expectedPosition < recyclerView.getAdapter().getItemCount() - 2 && missingPx != 0 && expectedPosition != 0)
            {
                recyclerView.smoothScrollBy((int) missingPx, 0);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
        {
        }

        /**
         * Same action as a cover tap: copies AlbumBBID into BBID, sends the row as JSON and opens
         * the details page with REQUEST_IS_ALBUM_CHANGED, remembering the position.
         */
        private void button1_onClick(View v)
        {
            try
            {
                int position = Integer.parseInt(v.getTag().toString());
                final JSONObject node = (JSONObject) getItem(position);

                final String bbIDs = node.getString("AlbumBBID");
                node.put("BBID", bbIDs);

                Intent newIntent = new Intent(context, MyBabyDetailsActivity.class);
                newIntent.putExtra("data", node.toString());
                lastOpenedPosition = position;
                MyBabyFragment.this.startActivityForResult(newIntent, REQUEST_IS_ALBUM_CHANGED);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Converts HTML into a spannable whose links become NonUnderlinedClickableSpans. The
         * TextView's tag must already hold an integer position; it is re-stored as an Integer, and
         * button1_onClick reads it when a "b1" link is tapped.
         */
        protected void setTextViewHTML(TextView text, String html)
        {
            CharSequence sequence = Html.fromHtml(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls)
            {
                makeLinkClickable(strBuilder, span);
            }

            int position = Integer.parseInt(text.getTag().toString());
            text.setTag(position);
            text.setText(strBuilder);
        }

        /**
         * Replaces one URLSpan with a clickable span over the same range and with the same flags.
         * Only a link whose URL is "b1" does anything; other links become inert.
         */
        protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
        {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            strBuilder.setSpan(new NonUnderlinedClickableSpan()
            {
                public void onClick(View view)
                {
                    if (span.getURL().equals("b1"))
                    {
                        button1_onClick(view);
                    }
                }
            }, start, end, flags);
            strBuilder.removeSpan(span);
        }
    }

    /**
     * Holder for the ad strip row, view type 6.
     */
    static class ViewHolderAdv{
        RecyclerView advRecyclerView;
    }
    /**
     * Holder for 'others' rows, view type 5; getView only retrieves it.
     */
    static class ViewHolderOthers {
         public SimpleDraweeView imgOthers;
     }

    /**
     * Web banner bitmap shared by all rows once loaded; also returned when a later load throws.
     */
    private Bitmap webBitmap;


    /**
     * Row holder for post types 0 to 4. Each holder owns a LoadImage, and because an AsyncTask
     * instance runs only once, onPostExecute replaces it with a fresh instance for the next
     * banner.
     */
    class ViewHolder
    {
        public LinearLayout pnlMain;
        public RelativeLayout rlvImg, rlvCommnt, rlImgCover1, rlImgCover2, rlImgCover3, pnlBanner, baseRelLayout;
        public TextView lblBabyName, lblBabyDate, lblBBTag, test, lblComtProfileName, lblComt, lblAlbumTitle, txtCommentCount, txtLoveCount, txtViewMore;
        public Button btnLove, btnComment, btnCaption, lblPhotoCount;
        public SimpleDraweeView imgBaby, imgCover1, imgCover2, imgCover3, imgComtProfile, imgComment, imgLove, imgShareLink, imgBaby2, imgBanner;
        public ProgressBar progressBar1, progressBar2, progressBar3;
        public TextView txtImgCaption, lblAlbumDesc;
        public RecyclerView advView;
        public LinearLayout llbbTag, llLove, llComment, llCaption, llShareLink;
        public ImageView imgCover1_Vid, imgCover2_Vid, imgCover3_Vid;
        public SimpleDraweeView imgOther;
        public LoadImage myLoader = new LoadImage();

        /**
         * Decodes a banner at bannerWidth by bannerHeight off the main thread. When args[0] equals
         * IMG_WEB, args[1] is a URL that is decoded once and then served from webBitmap. Any other
         * args[0] means args[1] is a drawable id to decode. Exceptions return the cached
         * webBitmap, which may be null.
         */
        public class LoadImage extends AsyncTask<String, String, Bitmap>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(String... args)
            {
                Bitmap bitmap = null;
                try
                {
                    if (args[0].equals(IMG_WEB))
                    {
                        if (loadedWebBanner)
                        {
                            bitmap = webBitmap;
                        }
                        else
                        {
                            webBitmap = getResizedBitmap(args[1],bannerWidth, bannerHeight);
                            loadedWebBanner = true;
                            bitmap = webBitmap;
                        }
                    }
                    else
                    {
                        bitmap = getResizedBitmap(getResources(), Integer.parseInt(args[1]), bannerWidth, bannerHeight);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    bitmap = webBitmap;
                }
                return bitmap;
            }

            protected void onPostExecute(Bitmap image)
            {
                // The result goes into this holder's imgBanner; a null result leaves the previous
                // image in place.
                if (image != null)
                {
                    imgBanner.setImageBitmap(image);
                }

                myLoader = new LoadImage();
            }
        }
    }
}
