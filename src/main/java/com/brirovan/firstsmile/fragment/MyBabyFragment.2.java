package com.brirovan.firstsmile.fragment;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brirovan.firstsmile.BabyAddActivity;
import com.brirovan.firstsmile.BabyAddConnActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.PhotoAddActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.UploadPhotoService2;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomUploadFailView;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.widget.OnVerticalScrollDirectionListener;
import com.yalantis.pulltorefresh.library.PullToRefreshView;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Memory Lane screen: a list of albums with pull-to-refresh, paged loading on scroll, a baby
 * filter dialog, and header panels for upload progress and failed uploads.
 */
public class MyBabyFragment extends BaseFragment {

    private MyBabyListAdapter mAdapter;
    private BabyTag1ListAdapter bbAdapter;
    private PullToRefreshView mPullToRefreshView;
    private View view;
    public static JSONArray bbList;
    /**
     * Static, so the selected baby IDs are shared by every instance of this fragment; onCreateView
     * starts it again as an empty list.
     */
    private static ArrayList<String> bbFilterList;  // id list
    private Context c;
    private Boolean isAtTop;
    private Boolean backToTop;
    private ListView listMyBB;

    private float resizedCardWidth;
    private float resizedCardHeight;
    private float resizedCardWidthOneItem;
    private float itemWidth;
    private float itemWidthOneItem;
    private float firstItemWidth;
    private float padding;
    private float paddingOneItem;

    private GenericDraweeHierarchyBuilder builder;
    private GenericDraweeHierarchyBuilder roundBuilder;
    private int bannerHeight;
    private int bannerWidth;
    private TextView txtNoBabyDesc;
    View noitemView;
    private Tracker tracker;
    boolean firstload;
    private boolean loadmore;
    private int pages;

    RelativeLayout testrl;
    LinearLayout llBottomAction;
    LinearLayout noContent;
    TextView txt1;
    ProgressBar footerLoading;

    RelativeLayout fdRLMainBtn,fdRLCancelBtn;
    Button btnOk, btnCancel,btnCancel1;
    ListView fdLV; // filter list view
    Dialog filterDialog;
    CheckBox fdChkAll;
    boolean chckAllReset;
    RelativeLayout rlMain;
    RelativeLayout rl_dialogBabyFilter;
    RelativeLayout fdRLAddBaby;
    ImageView imgAddBaby;
    JSONArray bbTagList;
    TextView txtAdd;

    private HashMap inflateList;
    MenuItem itemSearch;

    private LinearLayout llMemory;
    /**
     * Tags used with findViewWithTag to find the progress and failed-upload header panels in
     * listMyBB.
     */
    int UPLOAD_PROGRESS;
    int UPLOAD_FAIL;

    AppEventsLogger logger;

    private int appReviewFlag;
    private BroadcastReceiver mMessageReceiver;
    private BroadcastReceiver mMessageReceiverStop;
    private BroadcastReceiver mAppReviewReceiver;




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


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

            // Request 100 returns the changed album as JSON in the "data" extra. A missing extra
            // or bad JSON throws, and the catch below swallows it, so the list is left as it was.
            try {
                if (requestCode == 100 && isAdded()) {

                    if (null != mAdapter) {

                        JSONObject newAlbumData = new JSONObject(data.getExtras().getString("data"));
                        String targetAlbumID = newAlbumData.getString("AlbumID");

                        // When delete is flagged, only the first row with a matching AlbumID is
                        // removed. The loop must stop after remove(i) because the indexes shift.
                        if (data.hasExtra("isActiondelete") && data.getExtras().getBoolean("isActiondelete")) {
                            for (int i = 0; i < mAdapter.getCount(); i++) {
                                JSONObject tmp = (JSONObject) mAdapter.getItem(i);
                                // The text check skips rows that have no AlbumID, because get()
                                // would throw JSONException for them.
                                if (tmp.toString().contains("AlbumID") && tmp.get("AlbumID").equals(targetAlbumID)) {
                                    mAdapter.remove(i);
                                    // The empty-state panel follows the adapter, so deleting the
                                    // last album shows it.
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
        getActivity().invalidateOptionsMenu();
        // register google analytic
        tracker.setScreenName("Memory Lane");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // This flag is cleared before the reload, so a request from elsewhere triggers only one
        // refresh.
        if (LoadIndicator.loadMyBBFragment) {
            LoadIndicator.loadMyBBFragment = false;
            OnRefreshData();

        }

        // The two upload receivers are unregistered in onPause, so upload broadcasts only reach
        // this screen while it is resumed.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(UploadPhotoService2.BROADCAST_UPLOAD));

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mMessageReceiverStop,
                new IntentFilter(UploadPhotoService2.BROADCAST_UPLOAD_DONE));

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mAppReviewReceiver,
                new IntentFilter("mAppReview"));

        // show or hide the failed upload header according to the stored setting
        try {
            // The stored setting "0" means the failed-upload header is hidden. Any other value
            // rebuilds the header with the count of items still queued for this member.
            DatabaseHandler db = new DatabaseHandler(c.getApplicationContext());
            General_Settings faildUpload = db.getSingleGenSettings(General.DBGenTblFailUploadMemoryLaneView);
            if (faildUpload != null) {


                CustomUploadFailView panelFail = (CustomUploadFailView) listMyBB.findViewWithTag(UPLOAD_FAIL);

                if (faildUpload.getGenValue().equals("0")) {
                    if (null != panelFail) {
                        listMyBB.removeHeaderView(panelFail);
                    }

                } else {
                    // The old panel is dropped before a new one is added, so repeated resumes
                    // never stack failed-upload headers.
                    listMyBB.removeHeaderView(panelFail);

                    int remain = db.getRemainingQueueInPrivate(SessionCenter.getMemID(getActivity())).length();


                    CustomUploadFailView panelFail1 = new CustomUploadFailView(getActivity(), "Memory");
                    panelFail1.setTag(UPLOAD_FAIL);
                    panelFail1.setNumber(remain);


                    // ListView shows headers in the order they were added. Removing and re-adding
                    // noitemView keeps the failure panel above it.
                    listMyBB.removeHeaderView(noitemView);
                    listMyBB.addHeaderView(panelFail1);
                    listMyBB.addHeaderView(noitemView);


                }


            }
        } catch (Exception e) {

        }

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

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so the Filter item is not added again each time the menu is
        // rebuilt.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setTitle(getActivity().getResources().getString(R.string.ActionBarTitle_MemoryLand));
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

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
                // With babies already selected, the dialog opens as it is. Otherwise "select all"
                // is ticked before the baby list is fetched.
                if (bbFilterList.size() > 0) {
                    filterDialog.show();
                } else {
                    fdChkAll.setChecked(true);
                    GetBabiesList();
                }

                // Returning false means the click is not marked as consumed here.
                return false;
            }
        });

        // Keys 0 to 5 are reset to 0 every time the options menu is built.
        inflateList.put(0,0);
        inflateList.put(1,0);
        inflateList.put(2,0);
        inflateList.put(3,0);
        inflateList.put(4,0);
        inflateList.put(5,0);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {


        View innerview = inflater.inflate(R.layout.fragment_mybaby, viewgroup, false);
        setHasOptionsMenu(true);
        getActivity().getActionBar().setTitle(General.APPS_NAME);


        /*calculate the card width*/
        resizedCardWidth = (float) (HeightCenter.DEVICE_WIDTH * 0.85);
        resizedCardWidthOneItem = (float) (HeightCenter.DEVICE_WIDTH);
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

        // noitemView is the first header. Later header changes re-add it so it stays the last
        // header.
        listMyBB.addHeaderView(noitemView);
        listMyBB.addFooterView(footerView);

        footerLoading.setVisibility(View.GONE);
        noContent.setVisibility(View.GONE);

        testrl = (RelativeLayout) innerview.findViewById(R.id.testrl);
        testrl.setBackgroundColor(getResources().getColor(R.color.GreyLight));

        llMemory = (LinearLayout) innerview.findViewById(R.id.llMemory);

        llBottomAction = (LinearLayout) innerview.findViewById(R.id.llBottomAction);


        // A new view always starts with no filter, an empty baby list and page 1.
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

        // A transparent button drawable hides the checkbox's default box, so only the layout's own
        // look shows.
        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.transparent));
        fdChkAll.setButtonDrawable(drawable);

        chckAllReset = true;
        btnOk.setText(getResources().getString(R.string.Btn_OK));
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The menu is rebuilt so the Filter item reflects the new selection. Closing with
                // nothing selected is refused with an alert.
                getActivity().invalidateOptionsMenu();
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


        fdRLAddBaby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterDialog.dismiss();
                // The menu_id values "1" and "2" must match the strResult branches in
                // onDialogSelect below.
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
                // show() commits the transaction asynchronously, so the list set on the next line
                // is in place before the dialog builds its view.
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
                // The reload starts 1 second after the pull gesture.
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
                chckAllReset = true;


                try{
                    // The selection is rebuilt from scratch. Checked selects every BBID in bbList,
                    // unchecked leaves the list empty.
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
                // Adding photos is blocked while UploadPhotoService2 is running.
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
                // The bottom bar slides out when scrolling down and slides back in when scrolling
                // up or at the top. The visibility checks stop the animation from replaying on
                // every scroll event.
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

                OnRefreshEnable();


                if (!firstload) {
                    // The next page loads only when the last visible position is exactly the
                    // threshold short of the total, and only while loadmore is set. Example: first
                    // 5, visible 5, total 15, threshold 5 gives 10 == 10, so page 2 loads.
                    int lastpos = args.firstVisibleItem + args.visibleItemCount;
                    if (lastpos == args.totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD && loadmore) {
                        pages++;
                        refreshData();
                    }


                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is SCROLL_STATE_IDLE. A pending back-to-top request jumps to the first row 500
                // ms after scrolling stops.
                if (scrollState == 0) {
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

        llBottomAction.setVisibility(View.VISIBLE);
        /*START roundbuilder and builder*/
        builder = new GenericDraweeHierarchyBuilder(getResources());
        roundBuilder = new GenericDraweeHierarchyBuilder(getResources());
        // One fifth of the screen size. Example: 1920 x 1080 gives a banner of 384 high by 216
        // wide.
        bannerHeight = getResources().getDisplayMetrics().heightPixels / 5; // 1/5 of the height of the screen
        bannerWidth = getResources().getDisplayMetrics().widthPixels / 5; // 1/5 of the width of the screen
        /*END roundbuilder and builder*/

        /*set noitemView for no content*/
        noitemView.setVisibility(View.INVISIBLE);
        OnRefreshData();
        /*start for display upload progress*/
        refreshUploadStatusHeader(50, "", 0, 0, false);
        /*end for display upload progress*/

        return innerview;
    }
}
