/*
 * Shows a baby's public profile. onCreate wires the custom action bar, the header views and a
 * two-tab pager, then LoadData fetches the profile from the API. On success it fills the header
 * and the follow button, and only then attaches the pager adapter, so the tab fragments are
 * created with the loaded name. Each tab fragment reports its scroll through onScroll, which
 * slides the shared header up to a minimum translation and fades in the action bar background,
 * image and title as the page scrolls. The follow button toggles the follow state through
 * FollowUpdate, asking for confirmation before an unfollow, and every error alert closes the
 * activity once it is dismissed.
 */
package com.brirovan.firstsmile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.fragment.PublicProfileFragment;
import com.brirovan.firstsmile.fragment.PublicProfileGVFragment;
import com.brirovan.firstsmile.widget.AlphaForegroundColorSpan;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;
import com.brirovan.firstsmile.widget.ScrollTabHolder;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyProfilePublicMainActivity extends BaseFragmentActivity implements ScrollTabHolder, ViewPager.OnPageChangeListener {

	/**
	 * Header block that onScroll moves up as the current tab scrolls; its height plus its current
	 * translation is handed to a newly selected tab.
	 */
	private View mHeader;
	private int mMinHeaderHeight;
	private int mHeaderHeight;
	/**
	 * Most negative Y translation the header may take, set in onCreate as minus the minimum header
	 * height plus the action bar height.
	 */
	private int mMinHeaderTranslation;
    Drawable mActionBarBackgroundDrawable;

	/**
	 * Scratch rectangles reused by interpolate, so each call allocates nothing.
	 */
	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();

    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

	private SimpleDraweeView mHeaderPicture;
	private SimpleDraweeView mHeaderLogo;
	private SimpleDraweeView ab_bbImg;

	private RelativeLayout ablayout;
	
	private TextView lblBBName;
    private TextView lblBBAge;
	private TextView lblFollowersText;
    private TextView lblFollowersCount;
    private TextView lblFamilyFriendsText;
    private TextView lblFamilyFriendsCount;
	private LinearLayout llHeaderPicture;
	
	private SpannableString mSpannableString;
    private AlphaForegroundColorSpan mAlphaForegroundColorSpan;

    private TextView ab_txtTitle;
    private RelativeLayout ab_imgMenu;
    private RelativeLayout ab_backicon;
    private RelativeLayout btnFollow;
	private ImageView imgPlus;
    private TextView lblInvite;
    private String bbID;
    private String bbName;
    /**
     * First object of the profile response, kept after a successful load.
     */
    private JSONObject dataNode;
    /**
     * Cached action bar height in pixels; 0 means it has not been resolved yet.
     */
    private int mActionBarHeight;
    private TypedValue mTypedValue = new TypedValue();
    AppEventsLogger logger;
    private Tracker tracker;
	private static AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();
	
	@Override
	protected void onResume() {
		super.onResume();
		tracker.setScreenName("Baby Profile Public");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Overlay mode lets the header lie under the action bar; the feature must be requested
		// before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_babyprofilepublic_main);
        
        ActionBar actionbar = getActionBar();
		actionbar.setCustomView(R.layout.actionbar_bbprofile);
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        logger = AppEventsLogger.newLogger(this);
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
 		tracker.send(new HitBuilders.EventBuilder().setCategory("Baby Account").setAction("Baby Profile View").setLabel("Public View").build());
    	logger.logEvent("Baby Profile Public View");
    	
        mMinHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // Example: a 300 px minimum header and a 56 px action bar give -244, so the header can
        // rise until only the action bar height of it stays below the bar.
        mMinHeaderTranslation = -mMinHeaderHeight + getActionBarHeight();
        // One drawable serves both the custom layout and the action bar background; onScroll
        // changes its alpha.
        mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.GreenMedium));

        mHeaderPicture = (SimpleDraweeView) findViewById(R.id.header_picture);
		mHeaderPicture.setColorFilter(getResources().getColor(R.color.BlackTrans));
		
		llHeaderPicture = (LinearLayout) findViewById(R.id.llHeaderPicture);
		
        mHeaderLogo = (SimpleDraweeView) findViewById(R.id.header_logo);
        mHeader = findViewById(R.id.header);
        
        lblBBName = (TextView) findViewById(R.id.lblBBName);
        lblBBAge = (TextView) findViewById(R.id.lblBBAge);

		lblFollowersCount = (TextView) findViewById(R.id.lblFollowersCount);
        lblFollowersText = (TextView) findViewById(R.id.lblFollowersText);
        lblFollowersText.setText(getResources().getString(R.string.Text_Followers));
		
        lblFamilyFriendsCount = (TextView) findViewById(R.id.lblFamilyFriendsCount);
        lblFamilyFriendsText = (TextView) findViewById(R.id.lblFamilyFriendsText);
        lblFamilyFriendsText.setText(getResources().getString(R.string.PublicPosts));
        
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With two tabs, a limit of 2 keeps both pages' fragments alive, so both stay registered
        // as scroll holders.
        mViewPager.setOffscreenPageLimit(2);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());

        // Passes this activity to the adapter, which hands it to each fragment so that their
        // scrolls reach onScroll.
        mPagerAdapter.setTabHolderScrollingContent(BabyProfilePublicMainActivity.this);

        mPagerSlidingTabStrip.setOnPageChangeListener(this);
        
        
        // Title string and span used only by setTitleAlpha.
        mSpannableString = new SpannableString(getResources().getString(R.string.ActionBarTitle_BabyProfile));
        mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(0xffffffff);
        
        ab_backicon = (RelativeLayout) actionbar.getCustomView().findViewById(R.id.backicon);
        ab_bbImg = (SimpleDraweeView) actionbar.getCustomView().findViewById(R.id.bbImg);
		ab_txtTitle = (TextView) actionbar.getCustomView().findViewById(R.id.txtTitle);
		ablayout = (RelativeLayout) actionbar.getCustomView().findViewById(R.id.ablayout);
		
		ab_txtTitle.setText(getResources().getString(R.string.ActionBarTitle_BabyProfile));

		ab_backicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                BabyProfilePublicMainActivity.this.onBackPressed();
			}
        });

        imgPlus = (ImageView) findViewById(R.id.imgPlus);
        lblInvite = (TextView) findViewById(R.id.lblInvite);
        btnFollow = (RelativeLayout) findViewById(R.id.btnFollow);
        // Stays hidden until LoadData succeeds, so the button can't be tapped before
        // SetFollowButton has given it a tag.
        btnFollow.setVisibility(View.INVISIBLE);
        
        btnFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
               // The tag is an Integer after SetFollowButton and a String after FollowUpdate, so
               // both are compared through toString; "1" means followed, and only an unfollow asks
               // for confirmation.
               if(btnFollow.getTag().toString().equals("1")) {
                     CustomConfirm confirmBox = new CustomConfirm(BabyProfilePublicMainActivity.this, getResources().getString(R.string.CustomDialog_Confirm_Unfollow) + "<b>"+ lblBBName.getText().toString() +  "</b> ?");
                     confirmBox.show();
                     confirmBox.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
						@Override
						public void onDialogConfirmClick(String resultTxt) {
		                    FollowUpdate();
						}
					 });
               } else {
            	   FollowUpdate();
               }
							
			}
		});
        
        // The launching intent must carry a "BBID" extra; the profile request and both tab
        // fragments use it.
        bbID = getIntent().getExtras().getString("BBID");
        
        LoadData();
        
    }
    
    /**
     * Stores the follow state as the button tag and switches the label, icon and background; any
     * value other than 1 shows the not-followed look.
     */
    private void SetFollowButton(int followed) {
        btnFollow.setTag(followed);
        
        if(followed == 1) {
            lblInvite.setText(getResources().getString(R.string.Text_lblInvite));
            imgPlus.setImageResource(R.drawable.ic_tick);
            imgPlus.setColorFilter(Color.argb(255, 255, 255, 255));
            btnFollow.setBackgroundResource(R.drawable.btn_round_green);
        } else {
            lblInvite.setText(getResources().getString(R.string.Text_lblInvite1));
    		imgPlus.setImageResource(R.drawable.ic_plus_white);
            btnFollow.setBackgroundResource(R.drawable.btn_round_trans);
        }
        
    }

    /**
     * Reads the session and GPS values and requests the profile; the request is sent only when an
     * app key exists, and an exception while gathering the values closes the activity.
     */
    private void LoadData() {
    	
        String memid = "";
        String appkey = "";
        String mac = "";
        String ip = "";
        String lang = "";
        String pLat = "";
        String pLong = "";
        
        
    	try {
    		 memid = SessionCenter.getMemID(this);
             appkey = SessionCenter.getAppKey(this);
             mac = SessionCenter.getMAC(this);
             ip = SessionCenter.getPublicIP(this);
             lang = SessionCenter.getLanguageCode(this);
             pLat = "" + GPSCenter.getLatitude(this);
             pLong = "" + GPSCenter.getLongitude(this);
        
        if(appkey.length() > 0) {
        	
        	
        	APICaller.App_VacBaby_InfoGet(mac, appkey, memid, bbID, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override  
                public void onFailure(Throwable arg0, String response) {  
                	// Network failure shows an alert whose OK button finishes the activity.
                	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
                }  

                @Override
                public void onSuccess(String response) {
                	
					try {
	                     // The response is converted from XML into a JSON array, and only its
	                     // first object is used.
	                     JSONArray json_Response = APICaller.XMLtoJsonArray(response);
	                     
	                     if(json_Response.length() > 0) {
	                    	
	                         // Made visible here, just before SetFollowButton gives it its tag
	                         // from the "Followed" field.
	                         btnFollow.setVisibility(View.VISIBLE);
	                    	 dataNode = json_Response.getJSONObject(0);
	                    	 lblBBName.setText(dataNode.getString("BBName"));
	                    	 lblBBAge.setText(dataNode.getString("BBAge"));

	                    	 String proPhotoPath = General.imageProfileTransformation(dataNode.getString("BBPhotoPath"));
	                    	 String coverPhotoPath = General.imageTransformation(dataNode.getString("BBCoverPath"));
	                    	 
	                    	 lblFollowersCount.setText(dataNode.getString("TotalFollowers"));
	                    	 lblFamilyFriendsCount.setText(dataNode.getString("TotalPhotosPublicCount"));
	                    	 bbName = dataNode.getString("BBName");
	                    	 ab_txtTitle.setText(bbName);
	                    	 
	                    	 // Set Follow Button
	                    	 SetFollowButton(Integer.parseInt(dataNode.getString("Followed")));
	                    		
	                    	 // The adapter is attached only after bbName is set, because getItem
	                    	 // passes bbName to each fragment it creates.
	                    	 mViewPager.setAdapter(mPagerAdapter);
	                         mPagerSlidingTabStrip.setViewPager(mViewPager);
	                    	 
	                    	 if(proPhotoPath.length() > 0) {
	                    		mHeaderLogo.setImageURI(Uri.parse(proPhotoPath));
	                    		ab_bbImg.setImageURI(Uri.parse(proPhotoPath));
	                    	 }
	                    	
	                    	 if(coverPhotoPath.length() > 0) {
	                    		mHeaderPicture.setImageURI(Uri.parse(coverPhotoPath));
	                    	 } else {
	                    		 // Without a cover path, a bundled drawable converted to a Fresco
	                    		 // URI is shown instead.
	                    		 mHeaderPicture.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.babycoverimg)));
	                    	 }
	                    		
	                     } else {
	                    	 showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_BB_InfoNotFound));
	                     }
	                     
                     } catch (Exception ex) { ex.printStackTrace();  }
                        
                }

    		});

        }
    	} catch(Exception e) {
    		finish();
    	}
    }
   
    /**
     * Sends the opposite of the current follow state to the API and, on a non-error result, logs
     * the matching analytics event and redraws the button.
     */
    private void FollowUpdate() {
    	
        String memid = "";
        String appkey = "";
        String mac = "";
        String ip = "";
        String lang = "";
        String pLat = "";
        String pLong = "";
        
        
	    try {
    		 memid = SessionCenter.getMemID(this);
             appkey = SessionCenter.getAppKey(this);
             mac = SessionCenter.getMAC(this);
             ip = SessionCenter.getPublicIP(this);
             lang = SessionCenter.getLanguageCode(this);
             pLat = "" + GPSCenter.getLatitude(this);
             pLong = "" + GPSCenter.getLongitude(this);

	    	// Tag "0" (not followed) sends "1"; any other tag, "1" included, sends "0".
	    	final String followBit = btnFollow.getTag().toString().equals("0") ? "1" : "0" ;

			APICaller.App_VacBaby_Follow(mac, appkey, bbID, followBit, "", memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler()  {
            @Override  
            public void onFailure(Throwable arg0, String arg1) {  
            	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
            }  

            @Override
            public void onSuccess(String response) {
            	try {
            		JSONArray json_Response = APICaller.XMLtoJsonArray(response);
            		if(json_Response.length() > 0) {
            			String result = json_Response.getJSONObject(0).getString("result");
		 		        
            			// An error result string is trimmed and shown; that alert also closes the
            			// activity when dismissed.
            			if(APICaller.resultIsError(result)) {
	 		        		showAlert(getResources().getString(R.string.ShowAlertTitle_Error), APICaller.trimError(result));
	 		        	 } else {
	 		        		 
		 	        		if(followBit.equals("1")) {
		 	       			 	tracker.send(new HitBuilders.EventBuilder().setCategory("Public Interaction").setAction("Followed Baby").setLabel("Baby Follow").build());
		 					 	logger.logEvent("Baby Followed");
		 	        		} else {
		 	       			 	tracker.send(new HitBuilders.EventBuilder().setCategory("Public Interaction").setAction("Unfollowed Baby").setLabel("Baby Unfollow").build());
		 					 	logger.logEvent("Baby Unfollowed");
		 	        		}
		 					
		 	        		// The string tag is replaced again right away by SetFollowButton's
		 	        		// Integer tag; both forms compare the same through toString.
		 	        		btnFollow.setTag(followBit);
		 		        	SetFollowButton(Integer.parseInt(followBit));
	 		        	 }   	 
            		}
	 		     } catch(Exception e) {
	 		    	showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
	 		     }
            }

	     });
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
    }
    
    /**
     * Two-tab adapter: position 0 is the feed fragment and position 1 the grid fragment, titled
     * from TITLES.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        /**
         * The array length is the page count, so adding a title adds a tab, and getItem falls back
         * to the feed fragment for positions past 1.
         */
        private final String[] TITLES = { getResources().getString(R.string.Title_FeedsView), getResources().getString(R.string.Title_GridView) };
        private ScrollTabHolder mListener;
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
        }

        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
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
        	// Each new fragment is put into the sparse array under its position and, when a
        	// listener is set, is given this activity as its scroll holder.
        	ScrollTabHolderFragment fragment = null;
			
        	if(position == 0) {
        		fragment = (ScrollTabHolderFragment) PublicProfileFragment.newInstance(getApplicationContext(), bbID,  bbName, position);
        	} else if(position == 1) {
				fragment = (ScrollTabHolderFragment) PublicProfileGVFragment.newInstance(getApplicationContext(), bbID,  bbName, position);
			} else {
				fragment = (ScrollTabHolderFragment) PublicProfileFragment.newInstance(getApplicationContext(), bbID,  bbName, position);
			}

            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }

            return fragment;
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }

    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // valueAt takes an index into the sparse array; it matches the position here because
        // positions 0 and 1 are both stored.
        SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter.getScrollTabHolders();
        ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);

        // The visible bottom of the header (its height plus its negative translation) is given to
        // the new tab, so its content starts just under the header.
        currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper.getTranslationY(mHeader)));
    }

    /**
     * Alpha from 0 to 255 that onScroll last applied to the action bar background.
     */
    int transparentRate = 0;
    
    @SuppressLint("NewApi") @Override
    public void onScroll(Object view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
        // Only the page now shown may move the header; scroll reports from the page off screen are
        // ignored.
        if (mViewPager.getCurrentItem() == pagePosition) {
        	
        	int scrollY;
        	
        	if (view instanceof AbsListView) 
    			scrollY = getScrollY((AbsListView) view);
    		else
    			scrollY = Integer.parseInt(view.toString());
        	
            // Example with a limit of -244: scrollY 100 gives -100, scrollY 400 is capped at -244.
            int headerTranslationY = Math.max(-scrollY, mMinHeaderTranslation);
            
            ViewHelper.setTranslationY(mHeader, headerTranslationY);
			// Both values are negative, so ratio runs from 0 (header at rest) to 1 (header fully
			// raised).
			final float ratio = clamp(ViewHelper.getTranslationY(mHeader) / mMinHeaderTranslation, 0.0f, 1.0f);
			// 5*ratio - 4 reaches 1 only when ratio is 1; at 0.9 it is 0.5, which truncates to 0,
			// so num is 1 only when the header is fully raised.
			final int num = (int) clamp(5.0f * ratio - 4.0f, 0.0f, 1.0f);

			int headerHeight = HeightCenter.COVER_HEIGHT + HeightCenter.dpToPx(45, this);
			int topPoint = scrollY;
			
			if(topPoint < 0) {
				topPoint = topPoint * -1;
			}
			
			// Alpha grows linearly over the header height; for a 510 px header, difference is 0.5,
			// so a scroll of 200 px gives alpha 100.
			float difference = 255f / (float) headerHeight;
			transparentRate = (int) (topPoint * difference);

			if(transparentRate < 0) transparentRate = transparentRate * -1;
			if(transparentRate > 255) transparentRate = 255;
			// Once the header is pinned, the bar is forced fully opaque whatever the scroll
			// distance.
			if(num == 1) transparentRate = 255;

			// Views take alpha as a 0 to 1 float, while the drawable takes 0 to 255.
			float transparentRatef = (float) transparentRate / 255f;
			
			ab_bbImg.setAlpha(transparentRatef);
			ab_txtTitle.setAlpha(transparentRatef);
			mActionBarBackgroundDrawable.setAlpha(transparentRate);
			
			// setBackground exists only from Jelly Bean on; older versions use the deprecated
			// setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            	ablayout.setBackgroundDrawable(mActionBarBackgroundDrawable);
            else
            	ablayout.setBackground(mActionBarBackgroundDrawable);
    	
			getActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
        }
    }
    
    /**
     * Looks up the platform's action bar title view by its resource name; if the lookup throws, a
     * new TextView not attached to any layout is returned instead.
     */
    private TextView getActionBarTitleView() {
    	TextView actionBarTitle = null;
        try {
            int id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            actionBarTitle = (TextView) findViewById(id);
        } catch(Exception ignored) {
        			actionBarTitle = new TextView(this);
        }
        return actionBarTitle;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }
    
	/**
	 * Estimates the list's scroll offset, assuming all rows share the first visible child's
	 * height. Example: first visible position 3, child height 100, top -20 and a header height of
	 * 300 give 20 + 300 + 300 = 620. An empty list returns 0.
	 */
	public int getScrollY(AbsListView view) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}

		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}
                   
	/**
	 * clamp(1.5f, 0f, 1f) returns 1.
	 */
	public static float clamp(float value, float min, float max) {
		// If min exceeds max, the result is min, because the upper bound is applied first.
		return Math.max(Math.min(value, max), min);
	}

	/**
	 * Scales and moves view1 toward view2's bounds by the given fraction; example: widths 100 and
	 * 50 at fraction 0.5 give scaleX 1 + 0.5*(0.5-1) = 0.75, and the X shift is half the fraction
	 * times the difference of the two centres' doubled x.
	 */
	private void interpolate(View view1, View view2, float interpolation) {

		getOnScreenRect(mRect1, view1);
		getOnScreenRect(mRect2, view2);

		float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
		float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
		float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
		float translationY = 0.5F * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

        ViewHelper.setTranslationX(view1, translationX);
        ViewHelper.setTranslationY(view1, translationY - ViewHelper.getTranslationY(mHeader));
        ViewHelper.setScaleX(view1, scaleX);
        ViewHelper.setScaleY(view1, scaleY);
	}

	/**
	 * Fills the given rectangle with the view's layout bounds relative to its parent, without any
	 * translation or scale, and returns the same instance.
	 */
	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		return rect;
	}

	
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    public int getActionBarHeight() {
	        // Resolved once and cached; onCreate calls this before layout to compute
	        // mMinHeaderTranslation.
	        if (mActionBarHeight != 0) {
	            return mActionBarHeight;
	        }
	        
	        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
	            getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
	        } else {
	            getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
	        }
	        
	        // Converts the theme's complex dimension to pixels for the current display.
	        mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data, getResources().getDisplayMetrics());
	        return mActionBarHeight;
	    }
	
	/**
	 * Stores the alpha in the span, reattaches the span over the whole title and sets that string
	 * as the action bar title.
	 */
	private void setTitleAlpha(float alpha) {
        mAlphaForegroundColorSpan.setAlpha(alpha);
        mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(), 0);
        getActionBar().setTitle(mSpannableString);
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private ImageView getActionBarIconView() {
	    
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        return (ImageView)findViewById(android.R.id.home);
	    }
	    
		return (ImageView)findViewById(android.R.id.home);
	}
	
	@Override
	protected void showAlert(String title, String msg) {
		CustomAlert alert = new CustomAlert(BabyProfilePublicMainActivity.this,title,msg);
		alert.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
			@Override
			public void OnOkAlertClick() {
				BabyProfilePublicMainActivity.this.finish();
				
			}
		});
		alert.show();
	}
	
}
