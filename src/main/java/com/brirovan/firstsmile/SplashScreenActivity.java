/*
 * Shows a five-page intro pager with a dot indicator, a subtitle and a Next/Done button, and
 * closes itself after the last page. onCreate sets up the window and sizes the text and dots from
 * the screen height. It starts the subtitle, button and indicator at alpha 0 and attaches
 * PagerAdapter last. The adapter creates one fragment per position and records each in a map keyed
 * by position. Each page selection calls updateButtonAndIndicator, which moves the highlighted
 * dot, swaps in the subtitle from arrSubTitle and fades the controls in. TOTAL_SCENE, the length
 * of arrSubTitle, the five dot views and the five branches of getItem have to agree.
 */
package com.brirovan.firstsmile;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.brirovan.firstsmile.fragment.AnimationFragment3;
import com.brirovan.firstsmile.fragment.AnimationFragment4;
import com.brirovan.firstsmile.fragment.AnimationFragment5;
import com.brirovan.firstsmile.fragment.DrawableFragment1;
import com.brirovan.firstsmile.fragment.DrawableFragment5;
import com.brirovan.firstsmile.widget.ScrollTabHolder;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

public class SplashScreenActivity extends BaseFragmentActivity implements ScrollTabHolder {
	
	ViewPager mViewPager;
	PagerAdapter mPagerAdapter;
	
	RelativeLayout mainHolder;  
	RelativeLayout sceneHolder;
	TextView lblSubTitle; 
	ImageView imgDot1; ImageView imgDot2; ImageView imgDot3; ImageView imgDot4; ImageView imgDot5; 
	LinearLayout panelIndicator;	
	Button btnNext;
	
	Matrix mMatrix;
	int mScreenWidth; int mScreenHeight;
	int mMiddleWidth; int mMiddleHeight;
	private float x1,x2;	
	static final int MIN_DISTANCE = 150;	
	int CURRENT_SCENE = 1;
	/**
	 * Page count returned by getCount and the upper bound the Next button checks.
	 */
	int TOTAL_SCENE = 5;
	
	/**
	 * Built in onCreate and handed to the fragment at position 2; this class does not start it
	 * itself.
	 */
	AnimatorSet animation_Scene_Entrance; 


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_splashscreen);
		
		// The loading panel stays up until the adapter creates or restores the page at position 0.
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

		mViewPager = (ViewPager) this.findViewById(R.id.pager);
		// A limit of 5 with five pages keeps every page's fragment alive while swiping across the
		// whole set.
		mViewPager.setOffscreenPageLimit(5);
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // pass the current listener for the fragments
        mPagerAdapter.setTabHolderScrollingContent(this);
        mViewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Every selection passes wantButton as true, so the button label and fade always
				// follow the page.
				updateButtonAndIndicator(true, position);				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
        });
		
		mainHolder = (RelativeLayout) findViewById(R.id.mainHolder);
		sceneHolder = (RelativeLayout) findViewById(R.id.sceneHolder);
		lblSubTitle = (TextView) findViewById(R.id.lblSubTitle);
		imgDot1 = (ImageView) findViewById(R.id.imgDot1);
		imgDot2 = (ImageView) findViewById(R.id.imgDot2);
		imgDot3 = (ImageView) findViewById(R.id.imgDot3);
		imgDot4 = (ImageView) findViewById(R.id.imgDot4);
		imgDot5 = (ImageView) findViewById(R.id.imgDot5);
		panelIndicator = (LinearLayout) findViewById(R.id.panelIndicator);
		btnNext = (Button) findViewById(R.id.btnNext);

		mainHolder.setBackgroundColor(getResources().getColor(R.color.GreenSplashBack));
		
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;

		// The full screen width is what each fragment receives as its width.
		mMiddleWidth = mScreenWidth; 

		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Next image
				int currentScene = mViewPager.getCurrentItem() + 1;
				if (currentScene < TOTAL_SCENE){
					
					mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
					
				}else if (currentScene == TOTAL_SCENE){
				
					finish();
				}
			}			
			});
		
		// Starting transparent lets viewMakeVisible's 0 to 1 fade run, since it skips views that
		// are already opaque.
		sceneHolder.setAlpha(0F);
		lblSubTitle.setAlpha(0F);
		
		// Sizes are in pixels from the screen height: a 1920 px height gives 76 for big_text_size,
		// 57 for the subtitle and 40 for each dot.
		int big_text_size = (int)(mScreenHeight * 0.04);
		int small_text_size = (int)(big_text_size * 0.75);
		lblSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, small_text_size);

		int dot_size = (int)(mScreenHeight * 0.021);
		// One LayoutParams object, cast to the LinearLayout type, is sized once and set on all
		// five dots.
		LayoutParams dotParams = (LayoutParams) imgDot1.getLayoutParams();
		dotParams.width = dot_size;
		dotParams.height = dot_size;
		imgDot1.setLayoutParams(dotParams);
		imgDot2.setLayoutParams(dotParams);
		imgDot3.setLayoutParams(dotParams);
		imgDot4.setLayoutParams(dotParams);
		imgDot5.setLayoutParams(dotParams);

		btnNext.setAlpha(0F);
		panelIndicator.setAlpha(0F);
		
		animation_Scene_Entrance = new AnimatorSet();
		 
        // Rotates the scene from 90 degrees to upright while fading it in, both over 2 seconds.
        animation_Scene_Entrance.playTogether(
        		ObjectAnimator.ofFloat(sceneHolder, "rotation", 90, 0).setDuration(2000), 
        		ObjectAnimator.ofFloat(sceneHolder, "alpha", 0, 1).setDuration(2000));
        					
		// The adapter is attached last so that mMiddleWidth and animation_Scene_Entrance, which
		// getItem reads, are already set.
		mViewPager.setAdapter(mPagerAdapter);
	}
	
	
    /**
     * page must be 0 to 4 because it indexes arrSubTitle directly. Every dot is reset before one
     * is highlighted. With wantButton false the button is left as it is.
     */
    public void updateButtonAndIndicator(boolean wantButton, int page){
    	int dot_id = R.drawable.scene_dot;  
    	int current_dot_id = R.drawable.scene_current_dot;
    	imgDot1.setImageResource(dot_id);
    	imgDot2.setImageResource(dot_id);    
    	imgDot3.setImageResource(dot_id);
    	imgDot4.setImageResource(dot_id);
    	imgDot5.setImageResource(dot_id);

		if (page == 0){
			imgDot1.setImageResource(current_dot_id);
		}else if (page == 1){	
			imgDot2.setImageResource(current_dot_id);
		}else if (page == 2){	
			imgDot3.setImageResource(current_dot_id);
		}else if (page == 3){	
			imgDot4.setImageResource(current_dot_id);
		}else if (page == 4){	
			imgDot5.setImageResource(current_dot_id);
		}
		
		lblSubTitle.setText(arrSubTitle[page]);
		viewMakeVisible(lblSubTitle, true);
		
		if (wantButton){
			// Pages 0 to 3 show Next; page 4, the last, shows Done.
			if (page < 4){
				makeDoneButton(false);
			}else{
				makeDoneButton(true);
			}
			viewMakeVisible(btnNext, true);
		}
		
		viewMakeVisible(panelIndicator, true);
	}
	
	
	/**
	 * Done drops all compound drawables; Next puts the next_button drawable on the right.
	 */
	private void makeDoneButton(boolean isDone){
		if (isDone){
			btnNext.setText(getResources().getString(R.string.Btn_Done));
			btnNext.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
		}else{
			btnNext.setText(getResources().getString(R.string.Btn_Next));
			btnNext.setCompoundDrawablesWithIntrinsicBounds(
					null, null,
					getResources().getDrawable(R.drawable.next_button), null); //left,top,right,bottom
		}
	}
	
	/**
	 * Fades over one second and sets enabled at the start of the fade. It does nothing when the
	 * view is already at full or zero alpha, so repeated page changes do not restart a finished
	 * fade.
	 */
	private void viewMakeVisible(View control, boolean toVisible){
		if (toVisible){
			if (control.getAlpha() != 1F){            
	            ObjectAnimator.ofFloat(control, "alpha", 0, 1).setDuration(1000).start();
				control.setEnabled(true);
			}
		}else{
			if (control.getAlpha() != 0F){
				  ObjectAnimator.ofFloat(control, "alpha", 1, 0).setDuration(1000).start();
				  control.setEnabled(false);
			}
		}
	}
	
	
	/**
	 * One subtitle per page, indexed by page position.
	 */
	String[] arrSubTitle = {
			"Easily group & organize your child's photos by age.",
			"Privately share your child's growth with the ones you care.",
			"Easier for family to stay updated with the happenings of your child.",
			"Preserve every precious moment of your child for eternity.",
			"All your precious memories are safely stored & backup. Your privacy is our priority."};

	/**
	 * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
	 * for a position that has no fragment yet.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = { 
        	getResources().getString(R.string.Title_MemoryLand), 
        	getResources().getString(R.string.Title_Profile) };
        private ScrollTabHolder mListener;
        /**
         * Maps each page position to its fragment; filled by both getItem and instantiateItem.
         */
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
			// Must stay in step with arrSubTitle and the five dots.
			return TOTAL_SCENE;
		}
				

		@Override
        public Fragment getItem(int position) {

            ScrollTabHolderFragment fragment = null;

            if (position == 0){
				// Creating the first page hides the loading panel shown in onCreate.
				findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
				
                fragment = DrawableFragment1.newInstance(getApplicationContext(), position, mMiddleWidth);
            }
            else if (position == 1){
                fragment = AnimationFragment3.newInstance(getApplicationContext(), position, mMiddleWidth);
            }
            else if (position == 2){
                fragment = AnimationFragment4.newInstance(getApplicationContext(), position, animation_Scene_Entrance, mMiddleWidth);
            }
            else if (position == 3){
                fragment = AnimationFragment5.newInstance(getApplicationContext(), position, mMiddleWidth);
            }
            else if (position == 4){
                fragment = DrawableFragment5.newInstance(getApplicationContext(), position, mMiddleWidth);
            }

            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments skip getItem, so register them and hide the panel here too.
            Object item = super.instantiateItem(container, position);
            // The cast requires every page fragment to implement ScrollTabHolder.
            mScrollTabHolders.put(position, (ScrollTabHolder) item);
            if (position == 0) {
                findViewById(R.id.loadingPanel).setVisibility(View.INVISIBLE);
            }
            return item;
        }

        /**
         * Exposes the position-to-fragment map built while pages are created.
         */
        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }
		
	}
	
	
    /**
     * The ScrollTabHolder callbacks do nothing in this activity.
     */
    @Override
    public void onScroll(Object view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
    
    @Override
    public void adjustScroll(int scrollHeight) {
         
    }

}
