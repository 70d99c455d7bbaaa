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

public class MyBabyFragment extends BaseFragment {
    public final int REQUEST_IS_ALBUM_CHANGED = 100;
    public int ORI_IMAGE_SIZE = 500;
    public int FACE_DETECTION_IMAGE_SIZE = 600;
    public int ORI_IMAGE_SIZE_HALF = 250;
    public int FACE_DETECTION_IMAGE_SIZE_HALF = 400;
    private MyBabyListAdapter mAdapter;
    private BabyTag1ListAdapter bbAdapter;
    /**
     * Static, so the baby list is shared by every instance of this fragment.
     */
    public static JSONArray bbList;
    JSONArray bbTagList;
    private Boolean isAtTop = true;
    private Boolean backToTop = false;
    boolean firstload = true;
    private boolean loadmore = true;
    boolean onrefresh = true;
    private int pages = 1;
    private int previousItem = 0;
    boolean filterFlag = false;
    int bbprofile = 0;
    /**
     * Static, so the filter selection is shared by every instance of this fragment.
     */
    private static ArrayList<String> bbFilterList;
    boolean chckAllReset = true;
    CheckBox fdChkAll;

    private int customScaleFactor = 10;
    private Tracker tracker;
    private Boolean loadedWebBanner = false;
    public String IMG_WEB = "1";
    public String IMG_LOCAL = "2";
    private Boolean showBanner = false;
    private HashMap inflateList = new HashMap();
    AppEventsLogger logger;
    int UPLOAD_PROGRESS = 999;
    int UPLOAD_FAIL = 998;

    private int advPosition = 1;
    private int appReviewFlag = 0;

    private Context c;
    private boolean hasBaby = false;
    private boolean initedView = false;
    private boolean addedNoItemView = false;
    private boolean isMemoryLaneEmpty = false;

    private int currentProgress = 0;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int progress = intent.getIntExtra("progress", 0);
            String type = intent.getStringExtra("type");
            int now = intent.getIntExtra("now", 0);
            int total = intent.getIntExtra("total", 0);

            // Only progress for memory uploads updates the header. Missing int extras default to
            // 0.
            if (type.equals("Memory")) {
                refreshUploadStatusHeader(progress, type, now, total, false);
            }
        }
    };

    private BroadcastReceiver mMessageReceiverStop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is reloaded whenever the stop broadcast arrives.
            OnRefreshData();
        }
    };

    private BroadcastReceiver mAppReviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This asks for an app review with the memory-upload trigger.
            checkAndShowAppReview(General.AppReviewMemoryUpload);
        }
    };

    public MyBabyFragment() {
        super();

    }

    ArrayList<String> imgArray = new ArrayList<String>();
    ArrayList<String> imgLike = new ArrayList<String>();

    // OnClick - Baby tag list
    View.OnClickListener TagBBList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Every row view carries its list position as a string tag, and each listener
                // parses it back with Integer.parseInt.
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
    String albumID;

    View.OnClickListener ReportClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                int position = Integer.parseInt(v.getTag().toString());

                JSONObject node = (JSONObject) mAdapter.getItem(position);
                albumID = node.getString("AlbumID");
                notifyOn = node.getString("NotifOn");

                JSONArray editList = new JSONArray();
                JSONObject obj = new JSONObject();

                // The menu is built from the album's flags. If building it throws partway, the
                // entries added so far are still shown.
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

                                        // appReviewFlag is reset before leaving for the add-photo
                                        // screen.
                                        appReviewFlag = 0;
                                        Intent newIntent = new Intent(
                                                getActivity(),
                                                PhotoAddActivity.class);
                                        newIntent.putExtra("PhotoAddType",
                                                General.PhotoAddStoryBook);
                                        try {
                                            // The node is fetched again by position when the entry
                                            // is picked. If its fields cannot be read, the
                                            // activity still starts without them.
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
                final int position = Integer.parseInt(v.getTag().toString());

                JSONObject node = (JSONObject) mAdapter.getItem(position);

                String memid = SessionCenter.getMemID(getActivity());
                String appkey = SessionCenter.getAppKey(getActivity());
                String mac = SessionCenter.getMAC(getActivity());
                String ip = SessionCenter.getPublicIP(getActivity());

                // The analytics events are sent for every tap, for likes and unlikes alike.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Closed Interaction").setAction("Liked")
                        .setLabel("Closed Like").build());

                logger.logEvent("Private Liked");
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Interaction Type", "like");

                String lang = SessionCenter.getLanguageCode(getActivity());
                String pLat = GPSCenter.getLatitude(getActivity()) + "";
                String pLong = GPSCenter.getLongitude(getActivity()) + "";
                loveBit = node.getString("Loved");
                final String albumID = node.getString("AlbumID");

                // Toggle the love state
                if (loveBit.equals("0")) {
                    loveBit = "1";
                } else {
                    loveBit = "0";
                }
                // This is a final copy so the response handler callbacks can read the toggled
                // state.
                final String loveBit2 = loveBit;


                APICaller.App_PhotoAlbum_Love(mac, appkey, albumID, loveBit,
                        memid, lang, pLat, pLong, ip,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {

                                super.onStart();

                                // Update the item locally before the server answers
                                try {
                                    JSONObject node = (JSONObject) mAdapter
                                            .getItem(position);
                                    // Optimistic update: the count and the three most recent lover
                                    // photos change as soon as the request starts. If LoveCount is
                                    // not an integer, the empty catch leaves the row untouched.
                                    int previousLoveCount = Integer.parseInt(node.getString("LoveCount"));
                                    int offlineNewLoveCount = ((loveBit2.equals("1")) ? previousLoveCount + 1 : previousLoveCount - 1);

                                    node.put("Loved", loveBit2);
                                    node.put("LoveCount", Integer.toString(offlineNewLoveCount));

                                    String profilePic = SessionCenter.getUserInfo(getActivity()).getString("mem_PhotoPath").toString();
                                    // Liking pushes this member's photo into slot 1 and shifts the
                                    // older ones down. For example, LoveCount 2 becomes 3 and
                                    // takes the default branch: slot 3 gets slot 2, slot 2 gets
                                    // slot 1, and slot 1 gets profilePic. At counts 1 and 2, the
                                    // slots with no lover behind them are blanked.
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
                                        // Unliking shifts the slots up by one and drops slot 1,
                                        // which the like path filled with this member's photo. The
                                        // last slot is blanked. At a count of 0 all three are
                                        // cleared. At a count of 1 only slot 2 moves up.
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
                                    // The node is written back at the same position and the list
                                    // is redrawn. Position is the index captured when the tap
                                    // happened.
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

                                    if (json_Response.length() > 0) {

                                        String result = json_Response
                                                .getJSONObject(0).getString(
                                                        "result");

                                        // An error result only shows an alert. The optimistic
                                        // change made in onStart is not rolled back here.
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

                                            // On success the server result is read as
                                            // "|"-separated fields, and the third one replaces
                                            // slot 3. For example, "a|b|c" stores "c". With fewer
                                            // than three fields the index exception is caught and
                                            // nothing changes.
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
                // The constant is on the left because loveBit is still null if reading the node
                // failed. By this point loveBit holds the toggled value, so the review prompt only
                // follows a like, never an unlike.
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

                JSONObject node = (JSONObject) mAdapter.getItem(position);
                final String albumID = node.getString("AlbumID");
                // Album and baby names come back as HTML, so fromHtml turns entities and markup
                // into plain text before sharing.
                final String albumName = Html.fromHtml(node.getString("AlbumName")).toString();
                final String bbName = Html.fromHtml(node.getString("BBName")).toString();

                // check shareLink status
                DatabaseHandler db = new DatabaseHandler(c);
                General_Settings dbSetting = db.getSingleGenSettings(General.DBGenTblFirstTimeShareAlbum);

                // The first share ever shows an explanation dialog. The setting is stored before
                // the dialog is shown, so it appears only once even if sharing fails. The share
                // continues when the dialog is dismissed, and touching outside cannot dismiss it.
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
     * This is the timestamp format used for offline database entries, with a 24-hour clock.
     */
    private final static DateFormat DATE_FORMAT_DB = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Shared by all instances. The date picker sets only year, month and day here, so the other
     * fields keep whatever they held before.
     */
    private final static Calendar CALENDAR = Calendar.getInstance();

    /**
     * This is the list position whose date is being edited. It has to be set before the picker
     * opens, because onDateSet passes it to UpdateAlbumDate.
     */
    private int curPos;
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dialog, int year, int monthOfYear,
                              int dayOfMonth) {

            CALENDAR.set(Calendar.YEAR, year);
            // DatePicker months are zero-based, the same as Calendar.MONTH, so the value is stored
            // unchanged.
            CALENDAR.set(Calendar.MONTH, monthOfYear);
            CALENDAR.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            try {
                UpdateAlbumDate(curPos);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The picker is closed even when the update throws.
            closeDatePicker();

        }
    };

    /**
     * bbFilterList holds the tags of the checked babies. Checking adds a tag only if it is not
     * already present, and unchecking removes it.
     */
    CompoundButton.OnCheckedChangeListener bbFilterCheckSel = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            filterFlag = true;
            boolean add = true;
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
            // This marks that the change came from a single baby checkbox rather than from the
            // select-all box.
            chckAllReset = false;
            // currently is select all
            if (bbFilterList.size() > 0
                    && bbFilterList.size() <= bbList.length()){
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
}
