/*
 * Lets the user pick photos and videos from the device media store. It shows two ViewPager pages,
 * Photos and Videos, and each page is a sticky-header grid grouped by day. Each selection is a
 * "path|date" string in picSelected, and VideoIsImport holds one flag per entry at the same index.
 * The video lists (paths, trim times, sizes, dates) come from the caller's intent and go back to
 * it unchanged in kind. An album spinner filters the current grid by media bucket, and one extra
 * photo entry opens the PhotoSelectGooglePhoto screen after a READ_CONTACTS permission check. The
 * pager builds each page on demand and posts a delayed loader for its albums and grid. A long
 * press on a photo turns on drag-to-select with edge auto-scroll, and returnBack packs everything
 * into the result intent.
 */
package com.brirovan.firstsmile;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;
import com.brirovan.firstsmile.widget.StickyGridHeadersGridView;
import com.brirovan.firstsmile.widget.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

/**
 * Extends BaseActivity, whose showAlert(String, String) is overridden below. All state lives in
 * instance fields shared by the inner adapters, the touch listeners and the activity-result
 * handling.
 */
public class PhotoMultiSelectActivity extends BaseActivity{

    /**
     * Bound to viewPager in onCreate, so the tab titles come from ViewPagerAdapter.getPageTitle.
     */
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager viewPager;

    // format of the section header dates
    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");

    /**
     * The Preview button is visible only when PhotoAddType is General.PhotoAddStoryBook, at least
     * one item is selected and the photo page is showing; changeUI and onPageSelected both enforce
     * this.
     */
    TextView lblPreview;
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMM y");

    /**
     * pnlButton is read only by ShowGuide, which uses its measured width to place the guide arrow.
     */
    Spinner spAlbum;
    RelativeLayout pnlButton;

    /**
     * Created in bindAlbum once the photo albums are loaded. Its rows depend on the pager's
     * current page, so it must be refreshed whenever the page changes.
     */
    AlbumAdapter albumAdapter;

    /**
     * Each array holds album objects with the keys busket_name, busket_id, busket_date,
     * busket_preview and busket_count. Index 0 is the aggregate "all" entry. The photo array also
     * ends with the OTHERS_ALBUM_GOOGLEPHOTOS entry.
     */
    private JSONArray busket_Album,busket_Video;

    /**
     * An index into the album array of the current page, used as the spinner position on both
     * pages. It is restored from the "busket_selected" extra and sent back by returnBack.
     */
    private int busket_selected=0;
    private int scrollProgress = 0;
    /**
     * Stays false until the spinner is first touched, so onItemSelected ignores selections made
     * through setSelection during setup. Nothing in this class sets it back to false.
     */
    private boolean userSelect=false;
    private TourGuide mTutorialHandler;
    /**
     * mGridView shows photos and mGridView2 shows videos. Both are assigned only in
     * ViewPagerAdapter.instantiateItem, so code using them needs its page to have been created.
     */
    StickyGridHeadersGridView mGridView2,mGridView;
    /**
     * The lists are index-aligned: entry i of arrPath, arrPath_Date and arrPath_Bucket describe
     * the same media row. The date is the DATE_TAKEN string, read elsewhere as epoch milliseconds.
     */
    private ArrayList<String> arrPath,arrPath_Date,arrPath_Bucket;
    private ArrayList<String> arrVidPath,arrVidPath_Date,arrVidPath_Bucket,arrVidPath_Duration;
    /**
     * Static and set from the "PhotoAddType" extra. changeUI compares it with
     * General.PhotoAddStoryBook to decide whether the Preview button can appear.
     */
    public static int PhotoAddType = 0;

    /**
     * mAdapter backs the photo grid and mAdapter2 the video grid. Both are replaced by a new
     * instance on every gallery load.
     */
    StickyGridAdapter mAdapter,mAdapter2;

    /**
     * Entries look like "file:/x/a.jpg|1234" on the photo page. Video taps store the path without
     * the file: prefix. Every add or remove is paired with one on VideoIsImport at the same index,
     * so the two lists keep equal length.
     */
    private ArrayList<String> picSelected;

    private boolean mSelecting;
    private int mPosition;
    /**
     * The holder of the last tapped cell. onActivityResult uses it to clear the tick when the
     * video crop screen returns nothing.
     */
    private StickyGridAdapter.ViewHolder tempViewHolder;
    /**
     * Header holders are kept separately per page because getHeaderView picks which one to write
     * from the pager's current item.
     */
    private StickyGridAdapter.HeaderViewHolder mHeaderHolder, mHeaderHolder2;
    String sectionHeaderValue = "";
    /**
     * Passed to General.FormatBabyBirthate for each section header. It stays "" unless the
     * "BBBirthdate" extra is present.
     */
    String bbBirthDate="";
    /**
     * While this is "0", onCreate skips loadBanner.
     */
    String bbID="0";
    /**
     * HTML banner text shown above the first section of a grid. It starts from the SessionCenter
     * cache and is replaced when loadBanner succeeds.
     */
    String webNoticeStr = "";
    /**
     * The busket_id value that marks the extra album entry. Choosing that entry starts the
     * permission flow and the PhotoSelectGooglePhoto screen instead of filtering the grid.
     */
    private static final String OTHERS_ALBUM_GOOGLEPHOTOS = "#1001#";

    DatabaseHandler db;

    /**
     * Request code for the READ_CONTACTS permission dialog, checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_CONTACTS = 1001;
    /**
     * Request code for PhotoMultiSelectPreviewActivity. Its result replaces picSelected and
     * VideoIsImport.
     */
    private static final int ACTIVITY_CODE_PREVIEW = 10001;

    private Boolean isImportVideo = false;

    /**
     * Request code for VideoCropActivity. The result either completes a video selection or rolls
     * back the one that was started.
     */
    private static final int REQUEST_CODE_CROP_VIDEO = 1893;

    /**
     * vidPath, sTime, eTime, vidSize, vidCompressedPath and vidThumbnail grow together in the crop
     * result. Deselecting a video removes entry i from all of them together with vidDate.
     */
    private ArrayList vidCompressedPath, vidThumbnail;
    private ArrayList<String> vidSelected;
    private ArrayList vidPath, sTime, eTime;
    /**
     * vidDate gets its entry when a video is tapped, before cropping starts. A cancelled crop
     * removes it again.
     */
    private ArrayList vidSize,vidDate;
    /**
     * One Boolean per picSelected entry: true for a video sent to cropping, false for any photo.
     */
    private ArrayList VideoIsImport;

    /**
     * Updated in onPageSelected. The photo cell touch listener only tracks long presses while this
     * is PAGE_PHOTO.
     */
    private int currentPageType = 0;
    private final int PAGE_PHOTO = 0, PAGE_VIDEO = 1;

    // paths of the images this member has already uploaded
    private HashMap<String,String> allImagePath;

    private static final int IMAGE_PICK_OTHERS_MUTIPLE = 10010;
    public static final int SELECT_PICTURE = 0;
    public static final int REQUEST_CODE_GOOGLEPHOTO = 10011;

    /**
     * Raw positions are StickyGridHeadersGridView positions, which can also land on header slots.
     * The drag code works out selection ranges from firstRawPos, previousRawPos and currentRawPos.
     */
    int firstRawPos = -1;
    int currentRawPos = -1;
    int previousRawPos = -1;

    /**
     * Touched positions are data indices into the adapter's lists, taken from a cell tag or from
     * the grid's item id.
     */
    int firstTouchedPos = -1;
    int currentTouchedPos = -1;
    int previousTouchedPos = -1;

    /**
     * Screen coordinates at ACTION_DOWN. ACTION_MOVE compares against them to decide whether the
     * finger moved too far for a long press.
     */
    int preX = 0, preY = 0;

    /**
     * isCountDownRunning is true while a long press is pending. isGestureMode runs from the end of
     * the timer until the next ACTION_UP.
     */
    private boolean isCountDownRunning = false;
    private boolean isGestureMode = false;

    /**
     * Computed once when the class loads, as a third of HeightCenter.DEVICE_WIDTH; a width of 1080
     * gives 360 px. It is used as the height of the top and bottom auto-scroll bands.
     */
    private static int AUTO_SCROLL_AREA = HeightCenter.DEVICE_WIDTH / 3;
    /**
     * Pixels of finger travel along either axis allowed before a pending long press is cancelled.
     */
    private final int SCROLL_OFFSET = 50;
    /**
     * Created lazily on the first drag into an edge band and reused afterwards. Each animator
     * repeats forever until it is cancelled.
     */
    private ValueAnimator slowScrollUpAnimator, slowScrollDownAnimator;

    // a long press on a photo switches the grid into drag-to-select mode
    private CountDownTimer longPressTimer = new CountDownTimer(500, 250) {

        // With a 500 ms timer and 250 ms interval, this marks the press as pending. The MOVE,
        // CANCEL and UP handlers cancel the timer only while this flag is set.
        public void onTick(long millisUntilFinished) {
            isCountDownRunning = true;
        }

        // Runs when 500 ms pass without a cancel. It turns on drag-to-select and clears the
        // pending flag.
        public void onFinish() {
            // Stops the ViewPager from intercepting the rest of this gesture, so a sideways drag
            // selects cells instead of swiping pages. The framework clears this request on the
            // next ACTION_DOWN.
            viewPager.requestDisallowInterceptTouchEvent(true);
            Toast.makeText(PhotoMultiSelectActivity.this,"Drag to select",Toast.LENGTH_SHORT).show();
            isGestureMode = true;
            isCountDownRunning = false;
            Log.i("countdown","Gesture mode ON");
        }
    };

    /**
     * Handles only REQUEST_CONTACTS. If the permission was granted, the PhotoSelectGooglePhoto
     * screen opens. If it was denied, one of two alerts is shown depending on whether the system
     * still allows a rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CONTACTS) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                proceedPermission1();

            } else {

                // shouldShowRequestPermissionRationale exists only from API 23. On older systems a
                // denial is silently ignored.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {

                    // This is false when the user has chosen not to be asked again. Requesting
                    // again would then fail at once, so the else branch sends the user to the
                    // settings screen.
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRationale) {

                        // The alert cannot be cancelled. OK asks for the permission again through
                        // getPermission1, which comes back into this method.
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle), getResources().getString(R.string.CustomDialog_requestContactsPermission2));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {

                                getPermission1();

                            }
                        });
                        ca.show();

                    } else {

                        // Offers the app's system settings page, since only there can the user
                        // grant the permission after declining for good.
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {

                                // Opens this package's details page. NO_HISTORY and
                                // EXCLUDE_FROM_RECENTS keep that settings page out of the back
                                // stack and the recents list.
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + getPackageName()));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(i);


                            }
                        });
                        ca.show();

                    }
                }

            }


        }
    }

    /**
     * Asks for READ_CONTACTS only if it is denied; otherwise it goes straight on. Either way, a
     * grant ends in proceedPermission1.
     */
    private void getPermission1() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);

        } else {

            proceedPermission1();

        }
    }

    /**
     * Puts the spinner back on busket_selected, because onItemSelected leaves that index unchanged
     * when the extra entry is chosen. It then starts the PhotoSelectGooglePhoto screen, whose
     * result arrives under REQUEST_CODE_GOOGLEPHOTO.
     */
    private void proceedPermission1() {

        spAlbum.setSelection(busket_selected);
        Intent intent = new Intent(getApplicationContext(), PhotoSelectGooglePhoto.class);
        intent.putExtra("isSingleSelect", "0");
        // Single-select is asked for only in PhotoPublic mode on the photo page. Everywhere else
        // the picker may return several items.
        if ((Selection == General.PhotoPublic) && (viewPager.getCurrentItem() == PAGE_PHOTO))
        {
            intent.putExtra("isSingleSelect", "1");
        }
        startActivityForResult(intent, REQUEST_CODE_GOOGLEPHOTO);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The inflated menu supplies R.id.action_done, which onOptionsItemSelected turns into
     * returnBack.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_photo_multiple, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles three request codes. The crop branch returns early on both of its outcomes. The
     * PhotoSelectGooglePhoto branch calls returnBack itself. In PhotoPublic mode, any other result
     * that reaches the end of the method also returns at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode==REQUEST_CODE_CROP_VIDEO) {

            try {
                // A non-empty "vid_path" means the crop was accepted. The matching picSelected,
                // VideoIsImport and vidDate entries were already added by the cell click handler.
                if (intent != null && intent.getStringExtra("vid_path") != null && intent.getStringExtra("vid_path").length() > 0) {

                    vidPath.add(intent.getStringExtra("vid_path"));
                    sTime.add(intent.getLongExtra("s_time", 0));
                    eTime.add(intent.getLongExtra("e_time", 0));
                    vidSize.add(intent.getDoubleExtra("vid_size", 0));
                    // Empty strings keep vidCompressedPath and vidThumbnail the same length as
                    // vidPath, so one index still addresses the same video in every list.
                    vidCompressedPath.add("");
                    vidThumbnail.add("");
                    return;

                } else {
                    // cropping was cancelled, undo the pending selection
                    picSelected.remove(picSelected.size() - 1);
                    // Drops the VideoIsImport and vidDate entries appended just before the crop
                    // started, so all lists stay aligned with picSelected.
                    VideoIsImport.remove(VideoIsImport.size() - 1);
                    vidDate.remove(vidDate.size() - 1);
                    // Only the tick of the tapped cell is cleared. The adapter is not rebuilt.
                    mAdapter2.deselectUI(tempViewHolder);
                    setActionBar();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if(requestCode == REQUEST_CODE_GOOGLEPHOTO){

            try {

                // The picked strings are appended to the current selection, and the activity
                // closes straight away with everything selected.
                if(intent.hasExtra("result")) {

                    ArrayList<String> tempPicSelected = (ArrayList<String>) intent.getSerializableExtra("result");
                    picSelected.addAll(tempPicSelected);
                    // Adds one false flag per picked item so VideoIsImport grows by exactly as
                    // many entries as picSelected.
                    for (int i = 0; i < tempPicSelected.size(); i++) {

                        // picked items are photos, never imported videos
                        VideoIsImport.add(false);
                    }

                    returnBack();

                }

            } catch (Exception ex){
                ex.printStackTrace();
            }

        // result of the preview screen
        }else if (requestCode == ACTIVITY_CODE_PREVIEW) {
        try {

            // The preview screen sends back the full edited selection and its flags, which replace
            // the local lists rather than merging with them.
            picSelected = (ArrayList<String>) intent.getSerializableExtra("selectedData");
            VideoIsImport =  (ArrayList<String>) intent.getSerializableExtra("videoIsImport");
            picSelected = (ArrayList<String>) intent.getSerializableExtra("selectedData");
            // Only the photo adapter is refreshed, which redraws ticks for entries removed in the
            // preview.
            mAdapter.notifyDataSetChanged();
            setActionBar();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        // In PhotoPublic mode the screen closes after a preview or other result instead of staying
        // open for more picks.
        if(Selection == General.PhotoPublic){
            returnBack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button and the done action both end in returnBack. onBackPressed does the same,
        // so leaving this screen by either path delivers RESULT_OK with the current selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_done:

                returnBack();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The picking mode from the "Selection" extra. When it equals General.PhotoPublic, a photo tap
     * returns at once, a video tap returns that video directly, and long-press dragging is turned
     * off.
     */
    int Selection = 1;

    /**
     * Views and extras are read here. The pager creates its pages later and their loaders are
     * posted 350 ms after that, so the fields set below are in place before any gallery query
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photomulti);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Setting the adapter does not build the pages at once; instantiateItem runs when the
        // pager lays them out.
        viewPager.setAdapter(new ViewPagerAdapter(this));
        mPagerSlidingTabStrip.setViewPager(viewPager);

        // Extras are required: getExtras() must not be null, and the lists read below are the
        // caller's, mutated in place and sent back by returnBack.
        Selection = getIntent().getExtras().getInt("Selection");
        picSelected = getIntent().getExtras().getStringArrayList("SelectedPics");
        vidPath = getIntent().getExtras().getStringArrayList("vidPath");
        vidCompressedPath = getIntent().getExtras().getStringArrayList("vidCompressedPath");
        vidThumbnail = getIntent().getExtras().getStringArrayList("vidThumbnail");
        vidSize = getIntent().getExtras().getParcelableArrayList("vidSize");
        sTime = getIntent().getExtras().getParcelableArrayList("sTime");
        eTime = getIntent().getExtras().getParcelableArrayList("eTime");
        vidDate = getIntent().getExtras().getParcelableArrayList("vidDate");
        VideoIsImport = getIntent().getExtras().getParcelableArrayList("VideoIsImport");
        bbID = getIntent().getExtras().getString("BBID");
        // Going through toString lets the extra be either an Integer or a numeric String. For
        // example, 2 and "2" both parse to 2.
        PhotoAddType = Integer.parseInt(getIntent().getExtras().get("PhotoAddType").toString());

        // Shows the cached banner text at once. loadBanner may replace it later for headers bound
        // after its reply arrives.
        webNoticeStr = SessionCenter.getMultiSelectHeaderText(this.getApplicationContext());
        if(!bbID.equals("0")){
            loadBanner();
        }

        // Also used right below to look up the uploaded-image map for the current member.
        db = new DatabaseHandler(getApplicationContext());

        // The birth date extra is optional. Without it the headers get the age string that
        // General.FormatBabyBirthate produces for "".
        if(getIntent().hasExtra("BBBirthdate")) {
            try {
                bbBirthDate = getIntent().getExtras().getString("BBBirthdate");
            } catch (Exception ex) {
                bbBirthDate = null;
                ex.printStackTrace();
            }
        }

        spAlbum = (Spinner) findViewById(R.id.spAlbum);

        pnlButton = (RelativeLayout) findViewById(R.id.pnlButton);

        lblPreview = (TextView) findViewById(R.id.lblPreview);

        // getActionBar() must not be null here. setActionBar also relies on it for the selection
        // count title.
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // The Preview button opens the preview screen on the current selection only, starting at
        // its first item. It does nothing while nothing is selected.
        lblPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if((picSelected.size() > 0)){

                    Intent previewIntent = new Intent(getApplicationContext(), PhotoMultiSelectPreviewActivity.class);
                    ArrayList<String> dataPhoto = new ArrayList<String>();
                    ArrayList<String> dataPhotoDate = new ArrayList<String>();

                    for(String Picture : picSelected){

                        // The -1 limit keeps trailing empty fields, so "file:/x/a.jpg|" still
                        // yields two parts and returnData[1] is "" rather than out of range.
                        // "file:/x/a.jpg|1234" gives the URL "file:/x/a.jpg" and the date "1234".
                        String[] returnData = Picture.split("\\|",-1);

                        String picURL = returnData[0];
                        String picDate = returnData[1];
                        dataPhoto.add(picURL);
                        dataPhotoDate.add(picDate);
                    }

                    // The URL and date lists go through static General fields rather than the
                    // intent. Only the selection itself and its flags are put in the extras.
                    General.DataPhotoList = dataPhoto;
                    General.DataPhotoDateList = dataPhotoDate;

                    previewIntent.putExtra("current", 0);
                    previewIntent.putExtra("selected", picSelected);
                    previewIntent.putExtra("isUpload",true);
                    previewIntent.putExtra("showTick",false);
                    previewIntent.putExtra("videoIsImport",VideoIsImport);

                    startActivityForResult(previewIntent, ACTIVITY_CODE_PREVIEW);
                }

            }
        });

        // Maps the paths this member has already uploaded. getView looks up each cell path both
        // with and without the file: prefix to show the uploaded marker.
        allImagePath = db.getAllUploadedImages(SessionCenter.getMemID(getApplicationContext()));

        // On a page change the spinner must redraw, because AlbumAdapter chooses busket_Album or
        // busket_Video from the current page. The Preview button is also hidden on the video page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                if(albumAdapter!=null) {
                    albumAdapter.notifyDataSetChanged();
                }

                if(i==1){
                    lblPreview.setVisibility(View.INVISIBLE);
                    currentPageType = PAGE_VIDEO;

                }else{
                    lblPreview.setVisibility(View.VISIBLE);
                    currentPageType = PAGE_PHOTO;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // A "Section" extra of "1" opens the video page first. Any other number stays on photos,
        // and a non-numeric value throws.
        if(getIntent().getExtras().getString("Section") != null){
            if(Integer.parseInt(getIntent().getExtras().getString("Section")) == 1){
                viewPager.setCurrentItem(PAGE_VIDEO);
            }
        }

    }

    /**
     * Builds the RESULT_OK intent from the selection, all the video lists, the current page, the
     * album index and the photo grid's first visible position, then finishes. mGridView must exist
     * already, or reading its position fails.
     */
    private void returnBack(){

        Intent returnIntent = new Intent();

        returnIntent.putExtra("result", picSelected);

        // The scroll position always comes from the photo grid, even when the video page is
        // showing.
        int temp = mGridView.getFirstVisiblePosition();

        returnIntent.putExtra("section", String.valueOf(viewPager.getCurrentItem()));
        returnIntent.putExtra("scrollProgress", String.valueOf(temp));

        returnIntent.putExtra("vidPath", vidPath);
        returnIntent.putExtra("sTime", sTime);
        returnIntent.putExtra("eTime", eTime);
        returnIntent.putExtra("vidThumbnail", vidThumbnail);
        returnIntent.putExtra("vidSize", vidSize);
        returnIntent.putExtra("vidCompressedPath", vidCompressedPath);
        returnIntent.putExtra("vidDate", vidDate);
        returnIntent.putExtra("VideoIsImport",VideoIsImport);

        // Numbers are sent as strings because the reloading code parses "busket_selected",
        // "Section" and "ScrollProgress" with Integer.parseInt.
        returnIntent.putExtra("busket_selected",String.valueOf(busket_selected));

        setResult(RESULT_OK, returnIntent);
        finish();

    }

    /**
     * Sets the action bar title from the selection count. 1 gives "1 " plus the singular string, 3
     * gives "3 " plus the plural string, and 0 gives the plain "select media" title.
     */
    private void setActionBar() {

        int size = picSelected.size();
        ActionBar ab = getActionBar();

        if (size == 1) {
            ab.setTitle(size + " " + getResources().getString(R.string.ActionBarTitle_MemorySelected));
        } else if (size > 1) {
            ab.setTitle(size + " " + getResources().getString(R.string.ActionBarTitle_MemoriesSelected));
        } else {
            ab.setTitle(getResources().getString(R.string.ActionBarTitle_SelectMedia));
        }

    }

    /**
     * Builds busket_Album: the aggregate entry at index 0, one entry per image bucket, then the
     * extra entry at the end. It finishes by calling bindAlbum, which attaches the spinner.
     * Exceptions are printed and leave whatever was built so far.
     */
    private void loadAlbumList() {

        Cursor cur = null;
        try {

            // The count(...) aggregate gives each bucket's size. DATA and DATE_TAKEN are not
            // aggregated, so they come from one row of the group and serve as its preview.
            final String[] PROJECTION_BUCKET = {
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATA,
                    "count(" + MediaStore.Images.ImageColumns.DATA + ") AS count"
            };

            // GROUP BY is smuggled in through the selection clause; it is not part of the
            // content provider API, so not every Android system will respect it.

            final String BUCKET_GROUP_BY =   "1) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_ID;

            // Ordering by the newest DATE_TAKEN in each group puts the album with the most recent
            // photo first.
            final String BUCKET_ORDER_BY = "MAX(" + MediaStore.Images.ImageColumns.DATE_TAKEN + ") DESC";

            final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // The content resolver puts the selection in parentheses, so the WHERE clause becomes
            // "(1) GROUP BY (bucket_id)". That is what turns the row query into one row per
            // bucket.
            cur = getContentResolver().query(images,PROJECTION_BUCKET,BUCKET_GROUP_BY, null,BUCKET_ORDER_BY);

            // Index 0 holds an empty object so the bucket rows append after it. It is swapped for
            // the aggregate entry only if the cursor had rows; with no photos the empty object
            // stays, putData fails on it, and that spinner row renders as a blank View.
            busket_Album = new JSONArray();

            // placeholder for the "all photos" entry
            JSONObject dummyObj = new JSONObject();

            busket_Album.put(0,dummyObj);

            int totalcount = 0;
            String firstPreview = "";

            if(cur.moveToFirst()){

                int bucketColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int dateColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int idColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                // The "count" column exists because of the alias in the projection. getColumnIndex
                // would return -1 without it.
                int countColumn = cur.getColumnIndex("count");

                do{

                    String bucket = cur.getString(bucketColumn);
                    String date = cur.getString(dateColumn);
                    String data = cur.getString(dataColumn);
                    String id = cur.getString(idColumn);
                    String count = cur.getString(countColumn);
                    // Bucket counts are summed for the aggregate entry. Buckets of 12 and 30
                    // images give an "all photos" count of 42.
                    totalcount += Integer.parseInt(count);

                    // The first row belongs to the album with the newest photo, so its preview
                    // also becomes the aggregate entry's preview.
                    if(firstPreview.equals("")) {
                        firstPreview = data;
                    }

                    JSONObject newObject = new JSONObject();
                    newObject.put("busket_name",bucket);
                    newObject.put("busket_id",id);
                    newObject.put("busket_date",date);
                    newObject.put("busket_preview", data);
                    newObject.put("busket_count",count);
                    busket_Album.put(newObject);

                }while (cur.moveToNext());

                cur.close();

                JSONObject firstObject = new JSONObject();
                firstObject.put("busket_name",getResources().getString(R.string.all_photos));
                firstObject.put("busket_id","");
                firstObject.put("busket_date","");
                firstObject.put("busket_preview",firstPreview);
                firstObject.put("busket_count",totalcount);
                // put(0, ...) replaces the placeholder, leaving the bucket entries at indices 1
                // and up.
                busket_Album.put(0,firstObject);
            }

            // This entry is appended whether or not any buckets were found, so it is always the
            // last element. The photo loader in instantiateItem relies on that when it restores a
            // saved index.
            JSONObject firstObject = new JSONObject();
            firstObject.put("busket_name",getResources().getString(R.string.google_photos));
            firstObject.put("busket_id",OTHERS_ALBUM_GOOGLEPHOTOS);
            firstObject.put("busket_date","");
            // A res: URI instead of a file path. putData leaves it unprefixed because it skips the
            // file: step for this busket_id.
            firstObject.put("busket_preview","res:/2130837967");
            firstObject.put("busket_count","");
            busket_Album.put(firstObject);

            // The spinner adapter is created only here. The video loader just fills busket_Video
            // and relies on this adapter switching arrays by page.
            bindAlbum();

        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if(cur != null) {
                cur.close();
            }
        }

    }

    /**
     * Builds busket_Video the same way as loadAlbumList, but only from rows with a positive
     * DURATION, and without an extra entry or a bindAlbum call.
     */
    private void loadAlbumListVideo() {

        Cursor cur = null;
        try {

            // The Images column constants resolve to the same column names on the video table, so
            // this projection works against the video URI.
            final String[] PROJECTION_BUCKET = {
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Images.ImageColumns.DATA,
                    "count(" + MediaStore.Images.ImageColumns.DATA + ") AS count"
            };

            // GROUP BY is smuggled in through the selection clause; it is not part of the
            // content provider API, so not every Android system will respect it.

            final String BUCKET_GROUP_BY =   MediaStore.Video.Media.DURATION + ">0 ) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_ID;

            // Unlike the photo query, groups are ordered by the DATE_TAKEN of their chosen row
            // rather than by MAX.
            final String BUCKET_ORDER_BY = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
            final Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // With the provider's wrapping the clause reads "(duration>0 ) GROUP BY (bucket_id)",
            // so zero-length videos are dropped before grouping.
            cur = getContentResolver().query(videos,PROJECTION_BUCKET,BUCKET_GROUP_BY, null,BUCKET_ORDER_BY);

            busket_Video = new JSONArray();

            // placeholder for the "all videos" entry
            JSONObject dummyObj = new JSONObject();

            busket_Video.put(0,dummyObj);

            int totalcount = 0;
            String firstPreview = "";

            // With no video rows the empty placeholder stays at index 0 and nothing else is added.
            if(cur.moveToFirst()){

                int bucketColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int dateColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int idColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                int countColumn = cur.getColumnIndex("count");

                do{

                    String bucket = cur.getString(bucketColumn);
                    String date = cur.getString(dateColumn);
                    String data = cur.getString(dataColumn);
                    String id = cur.getString(idColumn);
                    String count = cur.getString(countColumn);
                    totalcount += Integer.parseInt(count);

                    if(firstPreview.equals("")) {
                        firstPreview = data;
                    }

                    JSONObject newObject = new JSONObject();
                    newObject.put("busket_name",bucket);
                    newObject.put("busket_id",id);
                    newObject.put("busket_date",date);
                    newObject.put("busket_preview", data);
                    newObject.put("busket_count",count);
                    busket_Video.put(newObject);

                }while (cur.moveToNext());

                cur.close();

                JSONObject firstObject = new JSONObject();
                // The aggregate video entry is named with a fixed English string, not a string
                // resource.
                firstObject.put("busket_name","All Videos");
                firstObject.put("busket_id","");
                firstObject.put("busket_date","");
                firstObject.put("busket_preview",firstPreview);
                firstObject.put("busket_count",totalcount);
                busket_Video.put(0,firstObject);

            }


        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if(cur != null) {
                cur.close();
            }
        }

    }

    /**
     * Feeds the album spinner and listens for its selections. The collapsed spinner shows
     * getMiniView (title only). The drop-down shows getCustomView with preview, count, tick and an
     * SD-card marker. Every method reads the array of the pager's current page.
     */
    private class AlbumAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

        String[] sdPath ;
        Context context;

        /**
         * Keeps the context for inflating rows. Both rows and selections are driven by the outer
         * activity's fields.
         */
        public AlbumAdapter(Context c){
            context = c;

            Log.d("done","done");
        }

        @Override
        public int getCount() {
            // The row count follows whichever page is visible, which is why the page listener
            // calls notifyDataSetChanged.
            return (viewPager.getCurrentItem()==PAGE_PHOTO)? busket_Album.length(): busket_Video.length();
        }

        @Override
        public Object getItem(int pos) {

            JSONObject object = null;

            try {
                // A JSONException, for example an index past the end, is swallowed and null is
                // returned. putData then fails and the row becomes a blank View.
                object = (viewPager.getCurrentItem()==PAGE_PHOTO)? busket_Album.getJSONObject(pos): busket_Video.getJSONObject(pos);
            } catch (JSONException e) {

            }

            return object;
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0. Selection handling works only with positions.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            return getMiniView(pos, convertView, parent);
        }

        /**
         * Reuses a recycled row only if it carries a ViewHolder tag. The blank View returned on
         * failure has no tag, so it is inflated again when it comes back.
         */
        public View getCustomView(int pos, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder viewHolder;

            if (view == null || view.getTag() == null){
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_photomulti, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imgPreview = (SimpleDraweeView) view.findViewById(R.id.imgPreview);
                viewHolder.imgTick = (ImageView) view.findViewById(R.id.imgTick);
                viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                viewHolder.txtDesc = (TextView) view.findViewById(R.id.txtDesc);
                viewHolder.sdCard = (ImageView) view.findViewById(R.id.sdCard);
                view.setTag(viewHolder);
            }

            viewHolder = (ViewHolder)view.getTag();

            if(putData(pos,viewHolder,false)){
                // Stretches the drop-down row to the full device width.
                view.setMinimumWidth(HeightCenter.DEVICE_WIDTH);
            } else{
                // A failed bind shows an empty View instead of a half-filled row.
                view = new View(context);
            }

            return view;
        }

        /**
         * Collapsed spinner view: only the title is bound, so the other ViewHolder fields stay
         * null for this layout.
         */
        public View getMiniView(int pos, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            View view = convertView;

            if(view == null){
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_photomulti_selection, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                view.setTag(viewHolder);
            }

            viewHolder = (ViewHolder)view.getTag();

            // If binding fails, for instance on a null item, an empty View is shown instead.
            if(!putData(pos,viewHolder,true)){
                view = new View(context);
            }

            return view;

        }

        /**
         * Fills a holder from the album at pos and returns false if any JSON read or view access
         * throws. With isMini only the title is set.
         */
        private boolean putData(int pos, ViewHolder holder,boolean isMini){

            boolean bound = false;

            try {
                JSONObject item = (JSONObject)getItem(pos);

                holder.txtTitle.setText(item.getString("busket_name"));
                // The count suffix follows the current page: "42 photo(s)" on photos, "7 video(s)"
                // on videos.
                if(!isMini) {

                    if(viewPager.getCurrentItem()==PAGE_PHOTO) {
                        holder.txtDesc.setText(item.getString("busket_count") + " photo(s)");
                    } else{
                        holder.txtDesc.setText(item.getString("busket_count") + " video(s)");
                    }

                    String PhotoURI = item.getString("busket_preview");

                    holder.sdCard.setVisibility(View.INVISIBLE);
                    // For normal albums the SD marker is based on the third "/" part of the URI.
                    // "file:/storage/sdcard1/DCIM/a.jpg" splits into "file:", "storage",
                    // "sdcard1", so "sdcard1" contains "sd" and shows the marker. The aggregate
                    // entry has an empty busket_id and never shows it.
                    if(!item.getString("busket_id").equals(OTHERS_ALBUM_GOOGLEPHOTOS)) {

                        if (!PhotoURI.startsWith("file:")) {
                            PhotoURI = "file:" + PhotoURI;
                        }

                        // albums stored on an SD card get a marker
                        if (PhotoURI.split("/")[2].toLowerCase().contains("sd") && (item.getString("busket_id").length() > 0)) {

                            holder.sdCard.setVisibility(View.VISIBLE);

                        }

                    }

                    // The preview is always loaded through General.FrescoImageResize with 150 by
                    // 150, whether the URI is a file or the resource URI of the extra entry.
                    holder.imgPreview.setController(General.FrescoImageResize(PhotoURI,holder.imgPreview, 150, 150));

                    // The tick marks the row at busket_selected, using the same index on both
                    // pages.
                    if (pos == busket_selected) {
                        holder.imgTick.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgTick.setVisibility(View.INVISIBLE);
                    }

                }

                bound = true;
            } catch (Exception e) {

                e.printStackTrace();

            }

            return bound;

        }


        /**
         * Runs for every spinner selection but acts only after the user has touched the spinner.
         * The extra entry starts the permission flow. Any other entry becomes busket_selected and
         * reloads the grid of the current page.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            if(userSelect) {

                try {

                    JSONObject busketObj = (JSONObject) getItem(pos);
                    String bucket = busketObj.getString("busket_id");

                    // busket_selected is not updated for the extra entry, so proceedPermission1
                    // can move the spinner back to the album shown before.
                    if(bucket.equals(OTHERS_ALBUM_GOOGLEPHOTOS)){

                        getPermission1();

                    } else {
                        busket_selected = pos;
                        if(viewPager.getCurrentItem()==PAGE_PHOTO){
                            loadFromGallery();
                        }
                        else{
                            loadFromGalleryVideo();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Holder for both row layouts. In the collapsed layout only txtTitle is set.
         */
        class ViewHolder{

            public SimpleDraweeView imgPreview;
            public ImageView imgTick;
            public TextView txtTitle, txtDesc;
            public ImageView sdCard;

        }

    }

    /**
     * Loads every image in the selected photo album, newest first, into arrPath, arrPath_Date and
     * arrPath_Bucket. It then replaces the photo grid's adapter and refreshes the title.
     */
    private void loadFromGallery(){

        final String[] projection = { MediaStore.Images.Media._ID,MediaStore.Images.ImageColumns.DATE_TAKEN,MediaStore.Images.Media.DATA,MediaStore.Images.ImageColumns.BUCKET_ID,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // If reading the album fails, the id stays "" and every image is loaded.
        String busketID = "";

        try {
            JSONObject busketObj = busket_Album.getJSONObject(busket_selected);
            busketID = busketObj.getString("busket_id");
        } catch (Exception e) {

        }

        String whereCondition = null;
        // An empty id, as on the aggregate entry, leaves the selection null so no filter is
        // applied. Otherwise the clause is, for example, "bucket_id=123".
        if(!busketID.equals("")){
            whereCondition = MediaStore.Images.ImageColumns.BUCKET_ID +"="+busketID;
        }

        // Sorting newest first keeps each day's items together in descending order, which the
        // day-based header ids rely on for contiguous sections.
        final Cursor cur = getContentResolver().query(images,projection,whereCondition,null,"datetaken DESC");
        arrPath = new ArrayList<String>();
        arrPath_Date = new ArrayList<String>();
        arrPath_Bucket = new ArrayList<String>();

        if(cur!=null){
            if(cur.moveToFirst()){
                int dateColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

                do{
                    String date = cur.getString(dateColumn);
                    String data = cur.getString(dataColumn);
                    String bucket = cur.getString(bucketColumn);

                    arrPath.add(data);
                    arrPath_Date.add(date);
                    arrPath_Bucket.add(bucket);

                }while (cur.moveToNext());

            }
        }

        if(cur!=null) {
            cur.close();
        }

        // A new adapter each time resets the grid. The earlier lists are dropped rather than
        // cleared.
        mAdapter = new StickyGridAdapter(PhotoMultiSelectActivity.this, arrPath, arrPath_Date, true);
        mGridView.setAdapter(mAdapter);

        setActionBar();

    }

    /**
     * Loads videos with a positive duration from the selected video album, newest first, into the
     * arrVidPath lists, then replaces the video grid's adapter.
     */
    private void loadFromGalleryVideo(){

        final String[] projection = { MediaStore.Video.Media._ID,MediaStore.Video.Media.DATE_TAKEN,MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_ID,MediaStore.Video.Media.DURATION,MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        final Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String busketID = "";

        try {
            JSONObject busketObj = busket_Video.getJSONObject(busket_selected);
            busketID = busketObj.getString("busket_id");
        } catch (Exception e) {

        }

        // With an album chosen the clause becomes "duration>0  AND bucket_id=123". Without one
        // only the duration filter applies.
        String whereCondition = MediaStore.Video.Media.DURATION+">0 ";
        if(!busketID.equals("")){
            whereCondition += " AND "+MediaStore.Video.Media.BUCKET_ID +"="+busketID;
        }

        final Cursor cur = getContentResolver().query(videos,projection,whereCondition,null,MediaStore.Images.ImageColumns.DATE_TAKEN +" DESC");
        arrVidPath = new ArrayList<String>();
        arrVidPath_Date = new ArrayList<String>();
        arrVidPath_Bucket = new ArrayList<String>();
        arrVidPath_Duration = new ArrayList<String>();

        if(cur!=null){
            if(cur.moveToFirst()){
                int dateColumn = cur.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                int bucketColumn = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int durationColumn = cur.getColumnIndex(MediaStore.Video.Media.DURATION);

                do{
                    String date = cur.getString(dateColumn);
                    String data = cur.getString(dataColumn);
                    String bucket = cur.getString(bucketColumn);
                    String duration = cur.getString(durationColumn);

                    Log.d("test duration",duration);

                    arrVidPath.add(data);
                    arrVidPath_Date.add(date);
                    arrVidPath_Bucket.add(bucket);
                    arrVidPath_Duration.add(duration);

                }while (cur.moveToNext());

            }
        }

        if(cur!=null) {
            cur.close();
        }

        // The five-argument constructor also stores the duration list, which getView reads for
        // video cells.
        mAdapter2 = new StickyGridAdapter(PhotoMultiSelectActivity.this, arrVidPath, arrVidPath_Date, arrVidPath_Duration, false);
        mGridView2.setAdapter(mAdapter2);

        setActionBar();

    }

    /**
     * Ignores its title and msg arguments and always shows the unsupported-format texts. Both
     * confirming and dismissing the dialog finish the activity, so any result set before the call
     * is what the caller receives.
     */
    @Override
    protected void showAlert(String title, String msg){

        try {
            String dialogTitle = this.getResources().getString(R.string.ShowAlert_FormatNotSupported);
            String dialogContent = this.getResources().getString(R.string.ShowAlert_FormatNotSupportedDesc);
            String btnConfirmText = this.getResources().getString(R.string.Btn_OKGOTIT);

            boolean showEditField = false;

            final CustomEditDialog dialog = new CustomEditDialog(this,dialogTitle,dialogContent,"","",btnConfirmText,showEditField,false);
            dialog.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
                @Override
                public void onDialogConfirmClick(String resultTxt) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.setOnDialogDismissListener(new CustomEditDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss(String resultTxt) {
                    finish();
                }
            });
            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Backs both grids. Its item positions index dataPhoto and dataPhoto_Date. getHeaderId groups
     * items into day sections, getHeaderView labels them, and getView binds each cell with its
     * selection state and its tap, long-press and preview listeners.
     */
    public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        /**
         * Public so the drag-to-select handler in ViewPagerAdapter can read paths by data index
         * through mAdapter.
         */
        public ArrayList<String> dataPhoto;
        /**
         * Set only by the video constructor. Video cells read it by position, so it must be as
         * long as dataPhoto.
         */
        private ArrayList<String> dataPhoto_Duration;
        private ArrayList<String> dataPhoto_Date;
        private final Context context;
        private LayoutInflater mInflater;
        /**
         * false marks the video grid: play icon and duration are shown and the preview button is
         * hidden.
         */
        private Boolean isPhoto;

        /**
         * Photo constructor, which leaves the duration list null.
         */
        public StickyGridAdapter(Context context, ArrayList<String> values,ArrayList<String> values_date, Boolean isPhoto) {
            this.context = context;
            this.dataPhoto = values;
            this.dataPhoto_Date = values_date;
            this.isPhoto = isPhoto;
        }

        /**
         * Video constructor. The three lists must be index-aligned.
         */
        public StickyGridAdapter(Context context, ArrayList<String> values,ArrayList<String> values_date, ArrayList<String> values_duration, Boolean isPhoto) {
            this.context = context;
            this.dataPhoto = values;
            this.dataPhoto_Date = values_date;
            this.isPhoto = isPhoto;
            this.dataPhoto_Duration = values_duration;
        }

        /**
         * Turns milliseconds into "M min S sec", showing anything under one second as one second.
         * 125000 gives 2 minutes and 125 - 120 = 5 seconds, so "2 min 5 sec"; 400 shows as "0 min
         * 1 sec".
         */
        public String formatDuration(long duration) {

            int tempDuration = (int)duration;
            // Clamping is applied to the int copy. The check itself uses the original long.
            if(duration<1000){
                tempDuration = 1000;
            }

            String s = "";
            try {
                // The seconds field is the total seconds minus the whole minutes in seconds, so it
                // stays between 0 and 59.
                s = String.format("%d min %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(tempDuration),
                        TimeUnit.MILLISECONDS.toSeconds(tempDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tempDuration))
                );

            } catch (Exception ex){
                ex.printStackTrace();
            }
            return s;
        }

        @Override
        public int getCount() {
            // Counts media items only. The header slots between sections come from the grid view,
            // which is why the touch code maps raw positions back through item ids.
            return dataPhoto.size();
        }

        @Override
        public Object getItem(int position) {

            // An out-of-range position returns null instead of throwing.
            Object o = null;

            try {
                o = dataPhoto.get(position);

            } catch (Exception ex){

            }

            return  o;
        }

        @Override
        public long getItemId(int position) {
            // The item id equals the data index. The drag code depends on this to turn a raw grid
            // position into an index into dataPhoto.
            return position;
        }

        /**
         * Inflates or reuses a cell, sets its image, tick and uploaded marker, and attaches fresh
         * listeners that read the position from the image tag. Any exception yields an empty View
         * instead of a broken cell.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder mViewHolder;

            // A tagless convertView, such as an empty fallback View, is treated like no view and
            // inflated again.
            if (convertView == null || convertView.getTag() == null) {
                mViewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_photo_layout_selection, parent, false);
                mViewHolder.borderSelected = convertView.findViewById(R.id.viewSelected);
                mViewHolder.imgGrid = (SimpleDraweeView) convertView.findViewById(R.id.imgSelection);
                mViewHolder.imgSelect = (ImageView) convertView.findViewById(R.id.ImgSelect);
                mViewHolder.imgUploaded = (ImageView) convertView.findViewById(R.id.imgUploaded);
                mViewHolder.imgPlay = (ImageView) convertView.findViewById(R.id.ImgPlay);
                mViewHolder.lblDuration = (TextView) convertView.findViewById(R.id.lbl_duration);
                mViewHolder.preview = (ImageView) convertView.findViewById(R.id.ImgPreview);
                // Video cells hide the preview button and show a play icon. The duration label
                // appears only when the stored value is an integer string.
                if(!isPhoto) {
                    mViewHolder.preview.setVisibility(View.GONE);
                    mViewHolder.imgPlay.setVisibility(View.VISIBLE);
                    String duration = dataPhoto_Duration.get(position);
                    if(General.isInteger(duration)) {
                        mViewHolder.lblDuration.setText(formatDuration(Long.parseLong(duration)));
                        mViewHolder.lblDuration.setVisibility(View.VISIBLE);
                    }
                }
                // Image and selection border are both sized to HeightCenter.PHOTO_MINI_By3 square,
                // so the border lines up exactly with the image.
                mViewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));
                mViewHolder.borderSelected.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));
                convertView.setTag(mViewHolder);
            } else {

                try {

                    mViewHolder = (ViewHolder)convertView.getTag();
                    // Preview visibility is set again first, and video cells then hide it, so
                    // recycled cells get the right state for this adapter.
                    mViewHolder.preview.setVisibility(View.VISIBLE);

                    if(!isPhoto) {
                        mViewHolder.preview.setVisibility(View.GONE);
                        mViewHolder.imgPlay.setVisibility(View.VISIBLE);
                        String duration = dataPhoto_Duration.get(position);
                        if(General.isInteger(duration)) {
                            mViewHolder.lblDuration.setText(formatDuration(Long.parseLong(dataPhoto_Duration.get(position))));
                            mViewHolder.lblDuration.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception ex) {
                    // If the recycled view cannot be reused, an empty View is shown for this
                    // position.
                    return new View(context);
                }

            }

            try {

            // Hidden first and set again below from the uploaded map, so a recycled cell does not
            // keep an old marker.
            mViewHolder.imgUploaded.setVisibility(View.GONE);

            String PhotoURI = dataPhoto.get(position);
            String PhotoCreatedDate = dataPhoto_Date.get(position);

            // Paths are normalised to file: URIs for image loading and for the selection key.
            if(!PhotoURI.startsWith("file:")){
                PhotoURI = "file:" + PhotoURI;
            }

            // Same "uri|date" key that the click and drag code build, so checking picSelected
            // against it shows the right tick.
            final String joinData = PhotoURI + "|" + PhotoCreatedDate;

            mViewHolder.imgGrid.setController(General.FrescoImageResize(PhotoURI, mViewHolder.imgGrid,120, 120));
            // The tag carries the data position to the touch and click listeners, which are
            // recreated on each bind and so always read the current row.
            mViewHolder.imgGrid.setTag(position);

            changeUI(mViewHolder,joinData);

            // Detects a long press on photo cells outside PhotoPublic mode. It always returns
            // false, so the cell's click listener and the grid's own touch handling still get the
            // events.
            mViewHolder.imgGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View pView, MotionEvent event) {
                    if (currentPageType == PAGE_PHOTO && (Selection != General.PhotoPublic)) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The raw grid position, which counts header slots, starts the
                                // drag range. The tag gives the matching data index.
                                firstRawPos = mGridView.getPositionForView(pView);
                                previousRawPos = firstRawPos;

                                firstTouchedPos = Integer.parseInt(pView.getTag().toString());
                                previousTouchedPos = firstTouchedPos;

                                // Raw coordinates are used because the cell may move under the
                                // finger while the grid scrolls.
                                preX = (int) event.getRawX();
                                preY = (int) event.getRawY();
                                // Starts the 500 ms countdown. If it is not cancelled, onFinish
                                // turns on gesture mode.
                                longPressTimer.start();
                                break;

                            case MotionEvent.ACTION_MOVE:

                                // moving too far cancels the pending long press
                                int movingOffsetX = Math.abs((int) event.getRawX() - preX);
                                int movingOffsetY = Math.abs((int) event.getRawY() - preY);
                                // With SCROLL_OFFSET at 50, moving 60 px sideways or down before
                                // the timer ends cancels the long press and lets a normal scroll
                                // go on.
                                if (isCountDownRunning && (movingOffsetX > SCROLL_OFFSET || movingOffsetY > SCROLL_OFFSET)) {
                                    longPressTimer.cancel();
                                    isCountDownRunning = false;
                                }
                                break;

                            case MotionEvent.ACTION_CANCEL:
                                // A cancelled gesture, such as the grid taking over for a scroll,
                                // also drops a pending long press.
                                if (isCountDownRunning) {
                                    longPressTimer.cancel();
                                    isCountDownRunning = false;
                                }
                                break;

                            case MotionEvent.ACTION_UP:

                                // Lifting the finger before 500 ms cancels the timer, so only the
                                // click is handled.
                                if (isCountDownRunning) {
                                    longPressTimer.cancel();
                                    isCountDownRunning = false;
                                }

                                // Ends drag-to-select when the finger lifts over a cell. The
                                // grid's own ACTION_UP handler also stops auto-scroll.
                                if (isGestureMode) {
                                    isGestureMode = false;
                                    Log.i("countdown","Gesture mode OFF");
                                }

                                break;
                        }

                        return false;

                    } else {
                        return false;
                    }


                }
            });

            // Toggles the tapped item. Deselecting removes the entry and its aligned flags and
            // video data. Selecting a photo adds it with a false flag, while selecting a video
            // sends it to cropping or, in PhotoPublic mode, returns it directly.
            mViewHolder.imgGrid.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = Integer.parseInt(v.getTag().toString());
                    // The cell's ViewHolder sits on the image's grandparent, the cell root
                    // inflated in getView. This lookup depends on that layout's nesting.
                    ViewHolder holder = (ViewHolder) ((View) v.getParent().getParent()).getTag();
                    tempViewHolder = holder;
                    String selectedPic = dataPhoto.get(position);
                    String selectedPic_Date = dataPhoto_Date.get(position);

                    // Only photo paths get the file: prefix, so video keys in picSelected hold the
                    // bare path.
                    if(!selectedPic.startsWith("file:") && viewPager.getCurrentItem()==PAGE_PHOTO){
                        selectedPic = "file:" + selectedPic;
                    }

                    String joinData = selectedPic + "|" + selectedPic_Date;

                    // Deselect path. The VideoIsImport flag at the same index is removed before
                    // the entry itself so both lists shrink together.
                    if(picSelected.contains(joinData)){

                        int selectedPicSize = picSelected.size();
                        int pos = picSelected.indexOf(joinData);

                        VideoIsImport.remove(pos);

                        // Removes every video-list entry whose path matches, at the same index in
                        // all seven lists, so a deselected video leaves no trim or size data
                        // behind.
                        if(vidPath.indexOf(selectedPic)>=0){
                            for(int i=0;i<vidPath.size();i++){
                                if(vidPath.get(i).equals(selectedPic)){
                                    vidPath.remove(i);
                                    vidThumbnail.remove(i);
                                    vidCompressedPath.remove(i);
                                    vidSize.remove(i);
                                    vidDate.remove(i);
                                    sTime.remove(i);
                                    eTime.remove(i);
                                }
                            }
                        }

                        picSelected.remove(joinData);

                    } else{

                        // Select path. The entry is added first, and the page and mode then decide
                        // what else happens.
                        picSelected.add(joinData);
                        // In PhotoPublic mode a video tap puts the link, date, scroll position and
                        // page in the result and finishes. For .avi or .mov names it shows the
                        // unsupported-format dialog instead, which finishes when closed.
                        if ((Selection == General.PhotoPublic) && (viewPager.getCurrentItem() == PAGE_VIDEO))
                        {

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("isVideo", "1");
                            returnIntent.putExtra("vid_link",selectedPic);
                            returnIntent.putExtra("vid_date",selectedPic_Date);
                            returnIntent.putExtra("scrollProgress", String.valueOf(mGridView2.getFirstVisiblePosition()));
                            returnIntent.putExtra("section", String.valueOf(viewPager.getCurrentItem()));
                            setResult(RESULT_OK, returnIntent);

                            // Lower-casing makes "clip.MOV" match ".mov" as well.
                            if (selectedPic.toLowerCase().endsWith(".avi") || selectedPic.toLowerCase().endsWith(".mov")) {
                                showAlert(PhotoMultiSelectActivity.this.getResources().getString(R.string.ShowAlert_FormatNotSupported), PhotoMultiSelectActivity.this.getResources().getString(R.string.ShowAlert_FormatNotSupportedDesc));
                            } else {
                                finish();
                            }

                        } else if(viewPager.getCurrentItem()==PAGE_VIDEO) {
                            // Video tap in multi-select mode: the flag is true and the date is
                            // appended now. The crop result later adds the rest of the video data,
                            // or rolls these entries back if the crop returns nothing.
                            VideoIsImport.add(true);

                            // selectedPic_Date is epoch milliseconds from DATE_TAKEN;
                            // when it is null or not numeric, the file's last-modified time is used.
                            Date takenDate;
                            try {
                                Timestamp stamp = new Timestamp(Long.parseLong(selectedPic_Date));
                                takenDate = new Date(stamp.getTime());
                            } catch (NumberFormatException e) {
                                // The fallback covers a null or non-numeric DATE_TAKEN by using
                                // the file's modification time instead.
                                takenDate = new Date(new File(selectedPic).lastModified());
                            }
                            vidDate.add(takenDate);

                            File originalFile = new File(selectedPic);

                            Intent cropIntent = new Intent(context, VideoCropActivity.class);
                            cropIntent.putExtra("vid_link", selectedPic);
                            // For .avi and .mov the crop screen is not started. The
                            // unsupported-format dialog appears and closes the activity.
                            if(selectedPic.toLowerCase().endsWith(".avi") || selectedPic.toLowerCase().endsWith(".mov")) {
                                showAlert(PhotoMultiSelectActivity.this.getResources().getString(R.string.ShowAlert_FormatNotSupported), PhotoMultiSelectActivity.this.getResources().getString(R.string.ShowAlert_FormatNotSupportedDesc));
                            } else {
                                startActivityForResult(cropIntent, REQUEST_CODE_CROP_VIDEO);
                            }

                        } else {
                            // A photo selection adds a false flag to match the new picSelected
                            // entry.
                            VideoIsImport.add(false);
                        }

                    }

                    // Redraws the tapped cell and the title. In PhotoPublic mode any tap ends the
                    // screen at once through returnBack.
                    changeUI(holder,joinData);
                    setActionBar();

                    if (Selection == General.PhotoPublic) {
                        returnBack();
                    }

                }
            });

            // The preview button carries the same data position as a string. phtoPreviewClikck
            // opens the preview at that index.
            mViewHolder.preview.setTag(String.valueOf(position));
            mViewHolder.preview.setOnClickListener(phtoPreviewClikck);

            // Uploaded paths may be stored with or without the scheme, so "file:/x/a.jpg" and
            // "/x/a.jpg" are both looked up.
            if( (allImagePath.get(PhotoURI) != null) || (allImagePath.get(PhotoURI.replace("file:","")) != null)){

                mViewHolder.imgUploaded.setVisibility(View.VISIBLE);

            } else{
                mViewHolder.imgUploaded.setVisibility(View.GONE);
            }

            return convertView;

            } catch (Exception ex) {
                ex.printStackTrace();
                return new View(context);
            }

        }

        /**
         * Labels a day section with the formatted date followed by the General.FormatBabyBirthate
         * text in parentheses. The banner appears only in the header for position 0. The page
         * decides which holder field is written.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            // A new header view gets a holder for the current page. Reused header views bring
            // their holder back from the tag.
            if(convertView == null){

                if(viewPager.getCurrentItem() == PAGE_PHOTO){
                    mHeaderHolder = new HeaderViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.row_line_section_photo,parent, false);
                    mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.txtTitle);
                    mHeaderHolder.rl_banner = (RelativeLayout) convertView.findViewById(R.id.rl_banner);
                    mHeaderHolder.tv_banner = (TextView)convertView.findViewById(R.id.tv_banner);

                    convertView.setTag(mHeaderHolder);
                } else{
                    mHeaderHolder2 = new HeaderViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.row_line_section_photo,parent, false);
                    mHeaderHolder2.mTextView = (TextView) convertView.findViewById(R.id.txtTitle);
                    mHeaderHolder2.rl_banner = (RelativeLayout) convertView.findViewById(R.id.rl_banner);
                    mHeaderHolder2.tv_banner = (TextView)convertView.findViewById(R.id.tv_banner);

                    convertView.setTag(mHeaderHolder2);
                }

            } else{

                if(viewPager.getCurrentItem() == PAGE_PHOTO){
                    mHeaderHolder = (HeaderViewHolder) convertView.getTag();
                } else{
                    mHeaderHolder2 = (HeaderViewHolder) convertView.getTag();
                }

            }

            // header text is the date and the baby's age at that date
            try {

                // A non-numeric date throws here and is caught below, so the header keeps the text
                // its view already had.
                String PhotoCreatedDate = dataPhoto_Date.get(position);

                // PhotoCreatedDate holds epoch milliseconds
                long date = Long.parseLong(PhotoCreatedDate);

                Date nodeDate = new Date(date);

                Log.d("test","photodate " + PhotoCreatedDate);

                String bbAgeStr = General.FormatBabyBirthate(bbBirthDate, nodeDate);

                String dateStr = sdf.format(nodeDate);
                dateStr = dateStr + " (" + bbAgeStr + ")";

                if(viewPager.getCurrentItem() == PAGE_PHOTO){
                    mHeaderHolder.mTextView.setText(dateStr);
                } else{
                    mHeaderHolder2.mTextView.setText(dateStr);
                }

                // The banner is shown only on the first section and only when webNoticeStr is
                // non-empty. Other headers hide it, because recycled header views may still have
                // it visible.
                if(position==0){
                    if(!webNoticeStr.equals("")){

                        if(viewPager.getCurrentItem() == PAGE_PHOTO) {
                            // The text is passed through Html.fromHtml twice. The first pass
                            // decodes entities, so "&lt;b&gt;hi&lt;/b&gt;" becomes "<b>hi</b>",
                            // and the second pass renders those tags as formatting.
                            mHeaderHolder.tv_banner.setText(Html.fromHtml(Html.fromHtml(webNoticeStr).toString()), TextView.BufferType.SPANNABLE);
                            mHeaderHolder.rl_banner.setVisibility(View.VISIBLE);
                        } else {
                            mHeaderHolder2.tv_banner.setText(Html.fromHtml(Html.fromHtml(webNoticeStr).toString()), TextView.BufferType.SPANNABLE);
                            mHeaderHolder2.rl_banner.setVisibility(View.VISIBLE);
                        }

                    }
                } else{

                    if(viewPager.getCurrentItem() == PAGE_PHOTO) {
                        mHeaderHolder.rl_banner.setVisibility(View.GONE);
                    } else {
                        mHeaderHolder2.rl_banner.setVisibility(View.GONE);
                    }

                }

            } catch(Exception ex){

                ex.printStackTrace();
            }
            //return the view to be shown as header
            return convertView;
        }

        /**
         * Reports whether Double.parseDouble accepts the string: "12.5" gives true, "abc" gives
         * false.
         */
        public boolean isNumeric(String str)
        {
            try
            {
                double d = Double.parseDouble(str);
            }
            catch(NumberFormatException nfe)
            {
                return false;
            }
            return true;
        }


        /**
         * this is to get the section ids
         */
        @Override
        public long getHeaderId(int position) {

            // Gives each item the start of its day as the section id, so items taken on the same
            // day share one header. If the date string is not a number, 0 is returned, and all
            // such items fall into one section.
            long date = 0;

            try {

                String PhotoCreatedDate = dataPhoto_Date.get(position);
                //the header id is the start of the day the item was taken
                date = Long.parseLong(PhotoCreatedDate);

                Date oriDate = new Date(date);
                String oriDateString = sdf.format(oriDate);

                // Formatting with "MMM dd yyyy" and parsing back drops the time. Items taken at
                // 09:00 and at 14:30 on the same day both map to that day's midnight in the
                // default time zone.
                Date convertDate = sdf.parse(oriDateString);
                date = convertDate.getTime();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return date;
        }

        public class HeaderViewHolder {
            public TextView mTextView;
            public RelativeLayout rl_banner;
            public TextView tv_banner;
        }

        /**
         * Clears a cell's tick and border without checking picSelected. It is used when a crop
         * result rolls back a video selection.
         */
        public void deselectUI(ViewHolder holder){
            holder.imgSelect.setVisibility(View.INVISIBLE);
            holder.borderSelected.setBackgroundColor(Color.parseColor("#00000000"));
        }

        /**
         * Shows a cell as selected when any picSelected entry's path part contains this item's
         * path without the file: prefix. That way "/x/a.jpg" matches both "file:/x/a.jpg|1234" and
         * the unprefixed video form "/x/a.jpg|1234". It also updates the Preview button's
         * visibility.
         */
        public void changeUI(ViewHolder holder, String pNowPic){

            boolean picSelectedContains = false;

            String s = pNowPic.split("\\|")[0].replace("file:","");

            for(int i =0;i<picSelected.size();i++)
            {

                if(picSelected.get(i).split("\\|")[0].contains(s))
                {
                    picSelectedContains = true;
                    break;
                }

            }

            if(picSelectedContains) {

                holder.imgSelect.setVisibility(View.VISIBLE);
                holder.borderSelected.setBackgroundResource(R.drawable.pic_selected);

            }else{

                holder.imgSelect.setVisibility(View.INVISIBLE);
                holder.borderSelected.setBackgroundColor(Color.parseColor("#00000000"));

            }

            // The Preview button shows only in storybook mode with a non-empty selection, and it
            // is always hidden on the video page.
            if(PhotoAddType == General.PhotoAddStoryBook && picSelected.size() > 0)
            {
                lblPreview.setVisibility(View.VISIBLE);
            }else
            {
                lblPreview.setVisibility(View.INVISIBLE);
            }

            if(viewPager.getCurrentItem() == PAGE_VIDEO ){
                lblPreview.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        /**
         * Returns the ViewHolder of the visible cell, or for an off-screen row builds a new cell
         * through mAdapter.getView. A change on such a detached holder is not drawn until the grid
         * binds that row again. It returns null if anything throws.
         */
        public ViewHolder getHolderForView(View childView, int dataPos, int rawPos)
        {
            ViewHolder holder = null;

            try
            {

                // getChildAt returns null when the position is not on screen, which is when a new
                // cell is built.
                if (childView == null)
                childView = mAdapter.getView(dataPos, null, mGridView);
                holder = (ViewHolder) childView.getTag();

            }
            catch (Exception e)
            {

            }

            return holder;
        }

        /**
         * Holder for one grid cell. borderSelected and imgSelect show the selection, and imgPlay
         * and lblDuration are used only by the video grid.
         */
        public class ViewHolder
        {
            public View borderSelected;
            public SimpleDraweeView imgGrid;
            public ImageView imgSelect;
            public ImageView imgUploaded;
            public ImageView imgPlay;
            public TextView lblDuration;
            public ImageView preview;
        }

    }

    /**
     * Opens the preview screen over the whole current photo list at the tapped index, with ticks
     * shown so items can be toggled there. The result returns under ACTIVITY_CODE_PREVIEW.
     */
    View.OnClickListener phtoPreviewClikck = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {

                int position = Integer.parseInt(view.getTag().toString());

                Intent previewIntent = new Intent(getApplicationContext(), PhotoMultiSelectPreviewActivity.class);
                // Unlike the Preview button, this passes every photo of the loaded album, not just
                // the selected ones.
                General.DataPhotoList = mAdapter.dataPhoto;
                General.DataPhotoDateList = mAdapter.dataPhoto_Date;

                previewIntent.putExtra("current", position);
                previewIntent.putExtra("selected", picSelected);
                previewIntent.putExtra("isUpload",true);
                previewIntent.putExtra("showTick",true);
                previewIntent.putExtra("videoIsImport",VideoIsImport);
                startActivityForResult(previewIntent, ACTIVITY_CODE_PREVIEW);

            } catch (Exception ex){
                ex.printStackTrace();
            }

        }
    };

    /**
     * Attaches the spinner adapter and listener, queues the scroll restore for the page named in
     * "Section", and shows the guide the first time. It runs inside loadAlbumList's try block, so
     * a missing or non-numeric extra here is caught and printed there.
     */
    private void bindAlbum() {

        albumAdapter = new AlbumAdapter(this);

        spAlbum.setAdapter(albumAdapter);
        // A touch only records that the user is using the spinner. Returning false lets the
        // spinner open normally.
        spAlbum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userSelect=true;
                return false;
            }
        });
        spAlbum.setOnItemSelectedListener(albumAdapter);

        // "Section" must be a numeric string here. "0" restores the photo grid's scroll and "1"
        // the video grid's.
        if(Integer.parseInt(getIntent().getExtras().getString("Section")) == 0){

            // Posting waits until the grid has been laid out, so setSelection and the smooth
            // scroll act on real rows.
            mGridView.post(new Runnable() {
                @Override
                public void run() {

                    int temp = Integer.parseInt(getIntent().getExtras().getString("ScrollProgress"));
                    viewPager.setCurrentItem(PAGE_PHOTO);
                    mGridView.setSelection(temp);
                    mGridView.smoothScrollToPosition(temp);

                }
            });

        } else if ((Integer.parseInt(getIntent().getExtras().getString("Section")) == 1)){

            mGridView2.post(new Runnable() {
                @Override
                public void run() {

                    int temp = Integer.parseInt(getIntent().getExtras().getString("ScrollProgress"));
                    viewPager.setCurrentItem(PAGE_VIDEO);
                    mGridView2.setSelection(temp);
                    mGridView2.smoothScrollToPosition(temp);

                }
            });

        }

        // show the guide only the first time this screen is opened
        final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        // A missing settings row means the guide has never been shown.
        General_Settings firstEnterMultiSelect = db.getSingleGenSettings(General.DBGenTblFirstTimeMultiPhoto);

        if(firstEnterMultiSelect == null){

            // The flag is written before the guide appears, so it shows at most once even if the
            // guide is left early.
            db.updateGenSetings(General.DBGenTblFirstTimeMultiPhoto,"1","");
            ShowGuide();

        }

    }

    /**
     * Fetches the banner text for bbID in the background. On success it stores the text in
     * webNoticeStr and in the SessionCenter cache. On failure nothing changes and the cached text
     * from onCreate stays in use.
     */
    private void loadBanner(){
       APICaller.App_Photo_PhotoSelectWebLinkStrGet(getApplicationContext(),this.bbID,new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable throwable, String error) {
            }

            @Override
            public void onSuccess(String response) {
                try
                {
                    // The XML response is turned into a JSON array, and the "result" field of its
                    // first object is the banner text.
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    if (json_Response != null)
                    {
                        JSONObject node = json_Response.getJSONObject(0);
                        try {

                            webNoticeStr = node.getString("result");
                            SessionCenter.setMultiSelectHeaderText(getApplicationContext(), webNoticeStr);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows a transparent full-screen dialog with an arrow pointing at the album spinner, plus a
     * TourGuide overlay on spAlbum. "Got it" closes both and resets the action bar colour; tapping
     * the overlay only clears the TourGuide part.
     */
    private void ShowGuide(){

        final Overlay overlay = new Overlay()
                .setBackgroundColor(Color.parseColor("#D9000000"))
                .disableClick(true)
                .disableClickThroughHole(true)
                .setStyle(Overlay.Style.Rectangle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mTutorialHandler.cleanUp();

                    }
                });

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guide_multiphoto_1);

        Window window = dialog.getWindow();
        // The dialog fills the screen, and a dim amount of 0 keeps what is behind it fully
        // visible.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.0f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        TextView tv_GotIt = (TextView)dialog.findViewById(R.id.lblTxtGotIt);

        ImageView iv_Arrow = (ImageView)dialog.findViewById(R.id.imgArrow4);

        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) iv_Arrow.getLayoutParams();

        // point the arrow at the album spinner
        int arrrowMarginBottom = (int)(spAlbum.getMeasuredHeight()*1.5);
        // The margins come from measured sizes: a spinner 100 px tall gives a 150 px bottom
        // margin, and a panel 1000 px wide gives a 400 px left margin. Measured sizes are zero
        // until layout has run.
        int arrrowMarginLeft = (int)(pnlButton.getMeasuredWidth()*0.4);
        arrowParams.setMargins(arrrowMarginLeft,0,0,arrrowMarginBottom);

        relativeLayout1 = (RelativeLayout)dialog.findViewById(R.id.relativeLayout1);

        dialog.show();

        tv_GotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mTutorialHandler.cleanUp();
                getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.GreenMedium)));
            }
        });

        // mTutorialHandler is assigned only here, and both click handlers above call cleanUp on
        // it.
        mTutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                .setOverlay(overlay)
                .playOn(spAlbum);

    }

    RelativeLayout relativeLayout1;

    /**
     * Provides the two pages. Creating a page assigns its grid field and posts that page's album
     * and gallery load 350 ms later, reading "busket_selected" and "ScrollProgress" from the
     * launch intent. Only the photo page gets drag-to-select.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private Context mContext;

        public ViewPagerAdapter(final Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, final int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout;

            // The grid fields are assigned here, so code using mGridView or mGridView2 assumes its
            // page has been created.
            if(position == PAGE_PHOTO){
                // Photo page: it gets a scroll listener, a delayed loader and the drag-to-select
                // touch handler.
                layout = (ViewGroup) inflater.inflate(R.layout.grid_multi_photo, collection, false);

                mGridView = (StickyGridHeadersGridView) layout.findViewById(R.id.gdPhotos);

                // Every scroll callback turns sticky headers off, so the true set just below lasts
                // only until the first callback.
                mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        mGridView.setAreHeadersSticky(false);

                    }
                });

                mGridView.setAreHeadersSticky(true);

                Handler mHandler = new Handler();

                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The album list and spinner must exist before the saved index is applied,
                        // so loadAlbumList runs first.
                        loadAlbumList();

                        // With busket_Album holding five entries, a saved index of 4 points at the
                        // extra entry. That index is not restored, and all photos are loaded with
                        // the spinner where it was.
                        int temp = Integer.parseInt(getIntent().getExtras().getString("busket_selected"));

                        // the last album entry is Google Photos, which is not restored
                        if(busket_Album != null && temp != busket_Album.length()-1) {
                            busket_selected = temp;
                            spAlbum.setSelection(busket_selected);
                            loadFromGallery();

                            scrollProgress = Integer.parseInt(getIntent().getExtras().getString("ScrollProgress"));
                            mGridView.setSelection(scrollProgress);

                        } else {
                            loadFromGallery();
                        }

                    }
                };

                // The 350 ms delay lets onCreate finish and the page lay out before the queries
                // and the spinner setup run.
                mHandler.postDelayed(mRunnable, 350);

                // drag-to-select, active once a long press has enabled gesture mode
                mGridView.setOnTouchListener(new View.OnTouchListener() {

                    // Drives drag-to-select. On each move in gesture mode it auto-scrolls near the
                    // edges and selects or deselects the cells crossed since the last move. It
                    // returns true then, so the grid does not scroll itself. Other events fall
                    // through with false.
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Any movement seen by the grid cancels a pending long press.
                                if (isCountDownRunning) {
                                    longPressTimer.cancel();
                                    isCountDownRunning = false;
                                }

                                if (isGestureMode) {

                                    // The bands are measured from the grid's edges. With a bottom
                                    // of 1800 and an area of 360, a y above 1440 scrolls down;
                                    // with a top of 0, a y below 560 (360 + 200) scrolls up.
                                    if (event.getY() > mGridView.getBottom() - AUTO_SCROLL_AREA) {

                                        if (slowScrollDownAnimator == null) {

                                            // A 10 ms animator repeating forever calls
                                            // smoothScrollBy(30, 0) on each update, so the grid
                                            // keeps moving while the finger stays in the band.
                                            slowScrollDownAnimator = ValueAnimator.ofInt(0, 1);
                                            slowScrollDownAnimator.setDuration(10);
                                            slowScrollDownAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                            slowScrollDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    mGridView.smoothScrollBy(30, 0);//30,0
                                                }
                                            });

                                        }

                                        // A running animator is not restarted, so each move event
                                        // does not reset it.
                                        if (!slowScrollDownAnimator.isRunning()) {
                                            slowScrollDownAnimator.start();
                                        }

                                    } else if (event.getY() < mGridView.getTop() + AUTO_SCROLL_AREA + 200) {

                                        // The upward animator works like the downward one but
                                        // scrolls by -30.
                                        if (slowScrollUpAnimator == null) {

                                            slowScrollUpAnimator = ValueAnimator.ofInt(0, 1);
                                            slowScrollUpAnimator.setDuration(10);
                                            slowScrollUpAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                            slowScrollUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    mGridView.smoothScrollBy(-30, 0);//-30,0
                                                }
                                            });

                                        }

                                        if (!slowScrollUpAnimator.isRunning()) {
                                            slowScrollUpAnimator.start();
                                        }

                                    } else {

                                        // Outside both bands the animators stop and the grid stays
                                        // still.
                                        if (slowScrollDownAnimator != null && slowScrollDownAnimator.isRunning()) {
                                            slowScrollDownAnimator.cancel();
                                        }

                                        if (slowScrollUpAnimator != null && slowScrollUpAnimator.isRunning()) {
                                            slowScrollUpAnimator.cancel();
                                        }

                                    }

                                    // Maps the finger to a raw position and, through the item id,
                                    // to a data index. Ids of -1 (INVALID_POSITION) and -3 are
                                    // skipped, as are negative raw positions, so moves over gaps
                                    // and headers change nothing.
                                    currentRawPos = mGridView.pointToPosition((int) event.getX(), (int) event.getY());
                                    long id = mGridView.getItemIdAtPosition(currentRawPos);
                                    currentTouchedPos = (int) id;

                                    if (currentTouchedPos != AdapterView.INVALID_POSITION && currentTouchedPos != -3 && (currentRawPos >= 0)) {

                                        // At or above the start cell, moving further up (current
                                        // below previous) selects from previous down to current.
                                        // Moving back down deselects from previous up to current -
                                        // 1. Starting at 10 and dragging to 7 selects 10, 9, 8 and
                                        // 7; coming back to 8 deselects 7.
                                        if ((firstRawPos > currentRawPos) || (firstRawPos == currentRawPos && previousRawPos <= firstRawPos)) {

                                            if ((currentRawPos < firstRawPos) || (firstRawPos == currentRawPos && previousRawPos < firstRawPos)) {

                                                if (currentRawPos < previousRawPos) {

                                                    for (int i = previousRawPos; i >= currentRawPos; i--) {

                                                        if (mGridView.getItemIdAtPosition(i) >= 0) { // the id in the adapter is the position => avoid some cases!

                                                            // Child indices count from the first visible row.
                                                            // Off-screen rows give null, and getHolderForView
                                                            // then builds a cell for them.
                                                            View childView = mGridView.getChildAt(i - mGridView.getFirstVisiblePosition());
                                                            PhotoMultiSelectActivity.StickyGridAdapter.ViewHolder holder = mAdapter.getHolderForView(childView, (int) mGridView.getItemIdAtPosition(i), i);

                                                            if (holder != null) {

                                                                String selectedPic = mAdapter.dataPhoto.get((int)mGridView.getItemIdAtPosition(i));
                                                                String selectedPic_Date = mAdapter.dataPhoto_Date.get((int)mGridView.getItemIdAtPosition(i));

                                                                if (!selectedPic.startsWith("file:")) {
                                                                    selectedPic = "file:" + selectedPic;
                                                                }

                                                                String joinData = selectedPic + "|" + selectedPic_Date;

                                                                // Only unselected items are added, each with a false
                                                                // flag, so crossing a cell twice never adds it
                                                                // twice.
                                                                if (!picSelected.contains(joinData)) {

                                                                    picSelected.add(joinData);
                                                                    VideoIsImport.add(false);

                                                                    mAdapter.changeUI(holder,joinData);

                                                                    setActionBar();

                                                                }

                                                            }

                                                        }

                                                    }

                                                } else if (previousRawPos < currentRawPos) {

                                                    // The upper bound is exclusive, so the cell now
                                                    // under the finger stays selected.
                                                    for (int i = previousRawPos; i < currentRawPos; i++) {

                                                        if (mGridView.getItemIdAtPosition(i) >= 0) { // the id in the adapter is the position => avoid some cases!

                                                            View childView = mGridView.getChildAt(i - mGridView.getFirstVisiblePosition());
                                                            PhotoMultiSelectActivity.StickyGridAdapter.ViewHolder holder = mAdapter.getHolderForView(childView, (int) mGridView.getItemIdAtPosition(i), i);

                                                            if (holder != null) {

                                                                String selectedPic = mAdapter.dataPhoto.get((int)mGridView.getItemIdAtPosition(i));
                                                                String selectedPic_Date = mAdapter.dataPhoto_Date.get((int)mGridView.getItemIdAtPosition(i));

                                                                if (!selectedPic.startsWith("file:")) {
                                                                    selectedPic = "file:" + selectedPic;
                                                                }

                                                                final String joinData = selectedPic + "|" + selectedPic_Date;

                                                                if (picSelected.contains(joinData)) {

                                                                    int selectedPicSize = picSelected.size();
                                                                    int pos = picSelected.indexOf(joinData);
                                                                    // The flag is removed at the entry's index before
                                                                    // the entry itself, keeping both lists aligned.
                                                                    VideoIsImport.remove(pos);
                                                                    picSelected.remove(joinData);

                                                                    mAdapter.changeUI(holder,joinData);
                                                                    setActionBar();

                                                                }

                                                            }

                                                        }
                                                    }

                                                }

                                            }

                                        } else {

                                            // Below the start cell the roles swap: moving down
                                            // selects from previous through current inclusive, and
                                            // moving back up deselects from previous down to
                                            // current + 1. From 10 via 12 to 14 this selects 12,
                                            // 13 and 14; returning to 13 deselects 14.
                                            if (previousRawPos < currentRawPos) {

                                                for (int i = previousRawPos; i <= currentRawPos; i++) {

                                                    if (mGridView.getItemIdAtPosition(i) >= 0) { // the id in the adapter is the position => avoid some cases!

                                                        View childView = mGridView.getChildAt(i - mGridView.getFirstVisiblePosition());
                                                        PhotoMultiSelectActivity.StickyGridAdapter.ViewHolder holder = mAdapter.getHolderForView(childView, (int) mGridView.getItemIdAtPosition(i), i);

                                                        if (holder != null) {

                                                            String selectedPic = mAdapter.dataPhoto.get((int)mGridView.getItemIdAtPosition(i));
                                                            String selectedPic_Date = mAdapter.dataPhoto_Date.get((int)mGridView.getItemIdAtPosition(i));

                                                            if (!selectedPic.startsWith("file:")) {
                                                                selectedPic = "file:" + selectedPic;
                                                            }

                                                            String joinData = selectedPic + "|" + selectedPic_Date;

                                                            if (!picSelected.contains(joinData)) {
                                                                picSelected.add(joinData);
                                                                VideoIsImport.add(false);

                                                                mAdapter.changeUI(holder,joinData);

                                                                setActionBar();

                                                            }

                                                        }

                                                    }

                                                }

                                            } else if (previousRawPos > currentRawPos) {

                                                for (int i = previousRawPos; i > currentRawPos; i--) {

                                                    if (mGridView.getItemIdAtPosition(i) >= 0) { // the id in the adapter is the position => avoid some cases!

                                                        View childView = mGridView.getChildAt(i - mGridView.getFirstVisiblePosition());
                                                        PhotoMultiSelectActivity.StickyGridAdapter.ViewHolder holder = mAdapter.getHolderForView(childView, (int) mGridView.getItemIdAtPosition(i), i);

                                                        if (holder != null) {

                                                            String selectedPic = mAdapter.dataPhoto.get((int)mGridView.getItemIdAtPosition(i));
                                                            String selectedPic_Date = mAdapter.dataPhoto_Date.get((int)mGridView.getItemIdAtPosition(i));

                                                            if (!selectedPic.startsWith("file:")) {
                                                                selectedPic = "file:" + selectedPic;
                                                            }

                                                            String joinData = selectedPic + "|" + selectedPic_Date;

                                                            if (picSelected.contains(joinData)) {

                                                                int selectedPicSize = picSelected.size();
                                                                int pos = picSelected.indexOf(joinData);
                                                                VideoIsImport.remove(pos);
                                                                picSelected.remove(joinData);

                                                                mAdapter.changeUI(holder, joinData);
                                                                setActionBar();

                                                            }

                                                        }

                                                    }

                                                }

                                            }
                                        }

                                        // Previous positions move forward only on valid cells, so
                                        // a pass over a header does not break the range.
                                        previousTouchedPos = currentTouchedPos;
                                        previousRawPos = currentRawPos;
                                    }

                                    // Consuming the move in gesture mode keeps the grid from
                                    // scrolling with the finger; only the animators scroll.
                                    return true;
                                }

                                break;
                            case MotionEvent.ACTION_CANCEL:
                                if (isCountDownRunning) {
                                    longPressTimer.cancel();
                                    isCountDownRunning = false;
                                }

                                break;
                            // Lifting the finger ends gesture mode and stops both auto-scroll
                            // animators.
                            case MotionEvent.ACTION_UP:
                                if (isCountDownRunning) {
                                    longPressTimer.cancel();
                                    isCountDownRunning = false;
                                }

                                if (isGestureMode) {
                                    isGestureMode = false;
                                    Log.i("countdown","Gesture mode OFF");
                                    if (slowScrollDownAnimator != null && slowScrollDownAnimator.isRunning()) {
                                        slowScrollDownAnimator.cancel();
                                    }

                                    if (slowScrollUpAnimator != null && slowScrollUpAnimator.isRunning()) {
                                        slowScrollUpAnimator.cancel();
                                    }

                                }

                                break;
                        }

                        return false;
                    }
                });

            } else{
                // Video page: there is no drag-to-select. Its delayed loader restores the album
                // index and scroll position and loads the videos.
                layout = (ViewGroup) inflater.inflate(R.layout.grid_multi_video, collection, false);

                mGridView2 = (StickyGridHeadersGridView) layout.findViewById(R.id.gdVideos);

                mGridView2.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        mGridView2.setAreHeadersSticky(false);

                    }
                });

                mGridView2.setAreHeadersSticky(true);

                Handler mHandler = new Handler();

                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The saved index is applied without the last-entry check used on the
                        // photo page, since the video list has no extra entry.
                        busket_selected = Integer.parseInt(getIntent().getExtras().getString("busket_selected"));
                        scrollProgress = Integer.parseInt(getIntent().getExtras().getString("ScrollProgress"));

                        loadAlbumListVideo();

                        spAlbum.setSelection(busket_selected);
                        loadFromGalleryVideo();

                        mGridView2.setSelection(scrollProgress);

                    }
                };

                mHandler.postDelayed(mRunnable, 350);

            }

            // The page must be added to the container here, as PagerAdapter requires. destroyItem
            // removes it again.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(final ViewGroup collection, final int position, final Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Exactly two pages, so positions 0 and 1 are PAGE_PHOTO and PAGE_VIDEO.
            return 2;
        }

        /**
         * Pages are keyed by their root view, which instantiateItem returns.
         */
        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from R.string.Photos and R.string.Videos, upper-cased.
            return ((position == 0) ? getResources().getString(R.string.Photos).toUpperCase() : getResources().getString(R.string.Videos).toUpperCase());
        }
    }

    /**
     * Returns an EXIF attribute trimmed, or "" if reading it throws. An absent tag makes
     * getAttribute return null, trim throws, and the catch leaves "".
     */
    private String getTagString(String tag, ExifInterface exif) {

        String s = "";

        try {

            s = (exif.getAttribute(tag) != "null")? exif.getAttribute(tag).trim():"";

        } catch(Exception ex){

        }

        return s;
    }

    /**
     * The back key returns the current selection with RESULT_OK through returnBack instead of
     * closing with no result.
     */
    @Override
    public void onBackPressed()
    {
       returnBack();
    }

    /**
     * The pattern matches EXIF date-time values such as "2000:01:02 03:04:05".
     */
    private static final DateFormat DATE_FORMAT_EXIF = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

}
