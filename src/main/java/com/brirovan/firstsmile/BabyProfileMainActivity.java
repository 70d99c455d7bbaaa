/*
 * Loads one baby's info from the API, fills the header and the action bar with the name, age and
 * photos, and only then attaches the three-tab pager. Each tab fragment gets this activity as its
 * scroll holder, and onScroll slides the header up to a limit while fading in the action bar's
 * background, picture and title together. On a tab change, onPageSelected passes the header's
 * visible height to the new tab's adjustScroll. dataNode holds the loaded info, and both the pager
 * adapter and the Baby Account item read it.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.fragment.MyBabyProfileAchievementFragment;
import com.brirovan.firstsmile.fragment.MyBabyProfileMLFragment;
import com.brirovan.firstsmile.fragment.MyBabyProfileSumFragment;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;
import com.brirovan.firstsmile.widget.ScrollTabHolder;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile of one of the member's babies (extra "BBID"; BabyListFragment passes it as "data"):
 * a cover header over three tabs (summary, memory lane, achievements) that scroll it away, as
 * BabyProfilePublicMainActivity does for the public profile.
 */
public class BabyProfileMainActivity extends BaseFragmentActivity implements ScrollTabHolder, ViewPager.OnPageChangeListener {

    private View mHeader;
    /**
     * The full header height in pixels; it is also the scroll distance over which the action bar
     * fades in.
     */
    private int mHeaderHeight;
    /**
     * The most negative translation the header may reach, at or below zero.
     */
    private int mMinHeaderTranslation;
    /**
     * One drawable backs both the custom bar layout and the action bar, so one alpha change fades
     * both.
     */
    private Drawable mActionBarBackgroundDrawable;

    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    private SimpleDraweeView mHeaderPicture;
    private SimpleDraweeView mHeaderLogo;
    private SimpleDraweeView ab_bbImg;
    private TextView ab_txtTitle;
    private RelativeLayout ablayout;
    private TextView lblBBName;
    private TextView lblBBAge;

    /**
     * Read from "BBID", or from "data" when that extra is absent.
     */
    private String bbID;
    /**
     * Null until the info request succeeds.
     */
    private JSONObject dataNode;
    private Tracker tracker;

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, so each return to this screen counts again.
        tracker.setScreenName("Baby Profile");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before setContentView: the header runs under the action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_babyprofile_main);

        ActionBar actionbar = getActionBar();
        actionbar.setCustomView(R.layout.actionbar_bbprofile);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);

        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        // The limit is the action bar height minus min_header_height. For example, 200 px and a 56
        // px bar give -144, so the header stops with 56 px still showing.
        mMinHeaderTranslation = -getResources().getDimensionPixelSize(R.dimen.min_header_height)
                + TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.GreenMedium));
        // The bar starts fully transparent; onScroll raises its alpha.
        mActionBarBackgroundDrawable.setAlpha(0);

        mHeader = findViewById(R.id.header);
        mHeaderPicture = (SimpleDraweeView) findViewById(R.id.header_picture);
        mHeaderPicture.setColorFilter(getResources().getColor(R.color.BlackTrans));
        mHeaderLogo = (SimpleDraweeView) findViewById(R.id.header_logo);
        lblBBName = (TextView) findViewById(R.id.lblBBName);
        lblBBAge = (TextView) findViewById(R.id.lblBBAge);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps all three tabs alive, so each keeps its own scroll position while
        // away.
        mViewPager.setOffscreenPageLimit(2);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mPagerSlidingTabStrip.setOnPageChangeListener(this);

        View abView = actionbar.getCustomView();
        ab_bbImg = (SimpleDraweeView) abView.findViewById(R.id.bbImg);
        ab_txtTitle = (TextView) abView.findViewById(R.id.txtTitle);
        ablayout = (RelativeLayout) abView.findViewById(R.id.ablayout);
        ab_txtTitle.setText(getResources().getString(R.string.ActionBarTitle_BabyProfile));
        // The bar's picture and title stay hidden until the header scrolls away.
        ab_bbImg.setAlpha(0f);
        ab_txtTitle.setAlpha(0f);
        ablayout.setBackground(mActionBarBackgroundDrawable);
        abView.findViewById(R.id.backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bbID = getIntent().getStringExtra("BBID");
        if (bbID == null) {
            bbID = getIntent().getStringExtra("data");
        }

        // The pager stays empty until LoadData succeeds.
        LoadData();
    }

    /** "Baby Account": the baby's account ID and QR code (BabyQRActivity reads BBID, BBName and BBPhotoPath). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 is what onOptionsItemSelected matches.
        menu.add(0, 1, 0, getResources().getString(R.string.ActionBarTitle_BabyAccount))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item does nothing until the info has loaded, since its name and photo extras come
        // from dataNode.
        if (item.getItemId() == 1 && dataNode != null) {
            Intent intent = new Intent(this, BabyQRActivity.class);
            intent.putExtra("BBID", bbID);
            intent.putExtra("BBName", dataNode.optString("BBName"));
            intent.putExtra("BBPhotoPath", dataNode.optString("BBPhotoPath"));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tabs are attached only once the baby's info is in, because the summary tab is built
     * from it and the other two need the name and birth date.
     */
    private void LoadData() {
        String appkey = SessionCenter.getAppKey(this);
        // Without an app key the screen closes at once, before any request.
        if (appkey.length() == 0) {
            finish();
            return;
        }
        Progress_Show(getResources().getString(R.string.Loading_Profile));
        APICaller.App_VacBaby_InfoGet(SessionCenter.getMAC(this), appkey, SessionCenter.getMemID(this), bbID,
                SessionCenter.getLanguageCode(this), "" + GPSCenter.getLatitude(this), "" + GPSCenter.getLongitude(this),
                SessionCenter.getPublicIP(this), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String response) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert), true);
            }

            @Override
            public void onSuccess(String response) {
                Progress_Hide();
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    // An empty or unreadable reply shows the not-found alert and leaves the pager
                    // empty.
                    if (json_Response == null || json_Response.length() == 0) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_BB_InfoNotFound), true);
                        return;
                    }
                    dataNode = json_Response.getJSONObject(0);
                    // getString throws when BBName is missing, and the catch below only prints it,
                    // so the pager is never attached. BBAge uses optString, so a missing age shows
                    // as empty.
                    lblBBName.setText(dataNode.getString("BBName"));
                    lblBBAge.setText(dataNode.optString("BBAge"));
                    ab_txtTitle.setText(dataNode.getString("BBName"));

                    String proPhotoPath = General.imageProfileTransformation(dataNode.optString("BBPhotoPath"));
                    String coverPhotoPath = General.imageTransformation(dataNode.optString("BBCoverPath"));
                    // Without a profile photo, the logo and the bar image are left as they are.
                    // The cover falls back to the bundled babycoverimg drawable.
                    if (proPhotoPath.length() > 0) {
                        mHeaderLogo.setImageURI(Uri.parse(proPhotoPath));
                        ab_bbImg.setImageURI(Uri.parse(proPhotoPath));
                    }
                    mHeaderPicture.setImageURI(Uri.parse(coverPhotoPath.length() > 0 ? coverPhotoPath
                            : General.resourceToUriFresco(R.drawable.babycoverimg)));

                    // Attaching the adapter leads to getItem, which reads dataNode, so dataNode
                    // must be set first.
                    mViewPager.setAdapter(mPagerAdapter);
                    mPagerSlidingTabStrip.setViewPager(mViewPager);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Summary, memory lane and achievements. Each created fragment is kept by position so the
     * header scroll can be synced when the tab changes.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Title order matches positions 0 to 2 in getItem.
         */
        private final String[] TITLES = {getResources().getString(R.string.Title_Profile),
                getResources().getString(R.string.Title_MemoryLand), getResources().getString(R.string.Title_Achievement)};
        /**
         * Maps each page position to the fragment created for it, for onPageSelected.
         */
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // optString gives empty strings for a missing name or birth date.
            String bbName = dataNode.optString("BBName");
            String bbBirthdate = dataNode.optString("BBBirthdate");
            ScrollTabHolderFragment fragment;
            if (position == 0) {
                fragment = (ScrollTabHolderFragment) MyBabyProfileSumFragment.newInstance(bbID, dataNode, position);
            } else if (position == 1) {
                fragment = (ScrollTabHolderFragment) MyBabyProfileMLFragment.newInstance(getApplicationContext(), bbID, bbName, bbBirthdate, position);
            } else {
                fragment = (ScrollTabHolderFragment) MyBabyProfileAchievementFragment.newInstance(getApplicationContext(), bbID, bbName, bbBirthdate, position);
            }
            mScrollTabHolders.put(position, fragment);
            // The fragment reports its scrolling back to this activity's onScroll.
            fragment.setScrollTabHolder(BabyProfileMainActivity.this);
            return fragment;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Null when the adapter has not created the fragment for this position.
        ScrollTabHolder currentHolder = mPagerAdapter.mScrollTabHolders.get(position);
        if (currentHolder != null) {
            // The visible header height is its height plus its non-positive translation, e.g. a
            // 300 px header moved up 100 gives 200.
            currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
        }
    }

    /**
     * Moves the header with the visible tab's list, down to one action bar height, and fades the
     * action bar in as it goes.
     */
    @Override
    public void onScroll(Object view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the visible tab moves the header; scroll reports from the other tabs are ignored.
        if (mViewPager.getCurrentItem() != pagePosition) {
            return;
        }
        // A view that is not a list must pass an object whose toString is the integer offset;
        // anything else makes parseInt throw NumberFormatException.
        int scrollY = view instanceof AbsListView ? getScrollY((AbsListView) view) : Integer.parseInt(view.toString());
        // The header follows the scroll up but stops at the limit. For example, scrollY 50 gives
        // -50, and scrollY 500 with a limit of -144 gives -144.
        ViewHelper.setTranslationY(mHeader, Math.max(-scrollY, mMinHeaderTranslation));

        // Alpha grows linearly over the header's height, e.g. 150 px of a 300 px header gives 127.
        // max(1, …) avoids dividing by a zero height.
        int alpha = Math.min(255, Math.abs(scrollY) * 255 / Math.max(1, mHeaderHeight));
        if (ViewHelper.getTranslationY(mHeader) <= mMinHeaderTranslation) {
            // Once the header reaches its limit the bar is fully opaque, even if less than a
            // header height has scrolled.
            alpha = 255;
        }
        ab_bbImg.setAlpha(alpha / 255f);
        ab_txtTitle.setAlpha(alpha / 255f);
        mActionBarBackgroundDrawable.setAlpha(alpha);
        // The drawable is set again after each alpha change.
        getActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    /**
     * Estimates the scroll offset from the first visible row, as the public profile does.
     */
    private int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        // Takes every row above as tall as the first visible one, and adds mHeaderHeight once row
        // 0 is scrolled past. For example, position 3 with 100 px rows, top -20 and a 300 px
        // header gives 20 + 300 + 300 = 620.
        return -c.getTop() + firstVisiblePosition * c.getHeight() + (firstVisiblePosition >= 1 ? mHeaderHeight : 0);
    }
}
