/*
 * Draws a pull-to-refresh header with a background, falling snow, a penguin and a tree strip, all
 * shifted vertically by mTop, which follows the parent's drag offset. While the user pulls,
 * setPercent stores the pull fraction, which moves the background and trees by parallax and tilts
 * a standing penguin upright. start() sets the refreshing flag and runs an endless two-second
 * linear Animation on the parent. Each frame of it feeds setSlideDistance, which slides the
 * penguin across the screen and reverses its direction after each pass. stop() clears that
 * animation and resets the percent, the distance and the snow. The constructor must run
 * initiateDimens before createBitmaps, because the bitmap sizes depend on mScreenWidth and
 * mSkyHeight.
 */
package com.yalantis.pulltorefresh.library.refresh_view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.yalantis.pulltorefresh.library.PullToRefreshView;
import com.yalantis.pulltorefresh.library.R;
import com.yalantis.pulltorefresh.library.util.Utils;

import java.util.ArrayList;
import java.util.Random;

public class PenguinRefreshView extends BaseRefreshView implements Animatable {
	/**
	 * The scale of the view in the resting position
	 */
	private static final float TOWN_INITIAL_SCALE = 0.9f;

	/**
	 * The scale of the view at the peak of its animation
	 */
	private static final float TOWN_FINAL_SCALE = 1.0f;

	/**
	 * Starting scale for the sky
	 */
	private static final float SKY_INITIAL_SCALE = 1.05f;

	/**
	 * Sky height
	 */
	private static final float SKY_RATIO = 0.65f;

	/**
	 * Town image height
	 */
	private static final float TOWN_RATIO = 0.35f;

	/**
	 * Height of the sliding penguin as a fraction of the parent's total drag distance.
	 */
	private static final float PENGUIN_RATIO = 0.30f;

	/**
	 * Starting point in screen percent to start scaling the view.
	 */
	private static final float SCALE_START_PERCENT = 0.5f;

	/** Transformation values for the sky in the initial stage */
	private float mSkyTopOffset;
	private float mSkyMoveOffset;

	/** Transformation values for the town in the initial stage */
	private float mTownInitialTopOffset;
	private float mTownFinalTopOffset;
	private float mTownMoveOffset;

    /**
     * Horizontal path of the sliding penguin: it starts at the right screen edge and ends one
     * penguin width past the left edge.
     */
    private float mPenguinStartX;
    private float mPenguinEndX;
    private float mPenguinNowX;
    /**
     * Screen width plus penguin width, so at distance 1 the image is fully off screen; with a 1080
     * px screen and a 120 px penguin this is 1200, and distance 0.5 puts x at 1080 - 600 = 480.
     */
    private float mPenguinTotalJourney;

	/** Current height of the image being displayed */
	private int mSkyHeight;
	private int mTownHeight;

	private int mScreenWidth;
	/**
	 * mPercent is the pull fraction from setPercent; mDistance is animation progress, from 0 to 1.
	 */
	private float mPercent;
	private float mDistance;

	/**
	 * Starts at minus the drag distance so the header sits above the visible area; each drag delta
	 * is added in offsetTopAndBottom.
	 */
	private int mTop;
	private Bitmap mBack, mTown, mPenguinSlide, mPenguinStand;
	private Matrix mMatrix;
	private PullToRefreshView mParent;   

	/** Interpolator for the refresh animation. */
	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

	private static final int ANIMATION_DURATION = 2000; // ms

	private Animation mAnimation;

	public PenguinRefreshView(Context context, PullToRefreshView parent) {
		super(context, parent);
		mParent = parent;
		mMatrix = new Matrix();
		initiateDimens();
		createBitmaps();
		setupAnimations();
	}

	/**
	 * Set up the initial values
	 */
	private void initiateDimens() {
		// The sky height is 65% of the width, so a 1080 px screen gives 702 px.
		mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		mSkyHeight = (int) (mScreenWidth * SKY_RATIO);
		mSkyTopOffset = (0.38f) * mSkyHeight;

		mSkyMoveOffset = Utils.convertDpToPixel(getContext(), 15);
		mTownMoveOffset = Utils.convertDpToPixel(getContext(), 0);
		mTop = -mParent.getTotalDragDistance();
	}

	/**
	 * Set up the source images
	 */
	private void createBitmaps() {
		// RGB_565 decodes at two bytes per pixel with no alpha channel.
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
		mBack = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.ref_background, options);
		// The background is stretched to the screen width by the sky height.
		mBack = Bitmap.createScaledBitmap(mBack, mScreenWidth, mSkyHeight,
				true);     
		mTown = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.ref_trees, options);
		// The height-to-width ratio keeps its fraction, so a 1000x300 source makes the town
		// screenWidth * 0.3 tall.
		mTownHeight = (int) (mScreenWidth * mTown.getHeight() / (float) mTown.getWidth());
		mTownInitialTopOffset = mParent.getTotalDragDistance()
				- (mTownHeight * TOWN_INITIAL_SCALE);
		mTownFinalTopOffset = mParent.getTotalDragDistance()
				- (mTownHeight * TOWN_FINAL_SCALE);
		mTown = Bitmap.createScaledBitmap(mTown, mScreenWidth, mTownHeight, true);
        mPenguinSlide = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ref_penguin, options);
        // With a drag distance of 400, the penguin is 120 tall; a 200x100 source has a ratio of 2,
        // which makes it 240 wide.
        int mPenguinHeight = (int) (
                mParent.getTotalDragDistance() * PENGUIN_RATIO);
        float mPenguinRatio = mPenguinSlide.getWidth() / (mPenguinSlide.getHeight() * 1.0f);
        int mPenguinWidth = (int) (mPenguinHeight * mPenguinRatio);
        mPenguinSlide = Bitmap.createScaledBitmap(mPenguinSlide, mPenguinWidth, mPenguinHeight, true);

        mPenguinStartX = mScreenWidth;
        mPenguinEndX = mPenguinWidth * -1;
        mPenguinNowX = mPenguinStartX;
        mPenguinTotalJourney = mPenguinStartX + mPenguinWidth;

        mPenguinStand = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.ref_penguin_standing, options);
        // The standing penguin is 0.9 of the sliding penguin's width tall, and it keeps its own
        // aspect ratio.
        int mStandHeight = (int) (mPenguinWidth * 0.9);
        float mStandRatio = mPenguinStand.getWidth() / (mPenguinStand.getHeight() * 1.0f);
        int mStandWidth = (int) (mStandHeight * mStandRatio);
        mPenguinStand = Bitmap.createScaledBitmap(mPenguinStand, mStandWidth, mStandHeight, true);
	}

	@Override
	public void setPercent(float percent, boolean invalidate) {
		// The percent is always stored, but the slide distance is updated and redrawn only when
		// invalidate is true.
		setPercent(percent);
		if (invalidate) {
			setSlideDistance(percent);
		}
	}

	@Override
	public void offsetTopAndBottom(int y) {
		mTop += y;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas c) {
		// Layers are drawn back to front, and save/restore keeps the mTop translation from leaking
		// to later drawing on the canvas.
		final int saveCount = c.save();
		c.translate(0, mTop);
        drawBackround(c);
        drawSnow(c);
        drawPenguinSlide(c);
        drawTree(c);
		c.restoreToCount(saveCount);
	}

	private void drawBackround(Canvas c) {
		final Matrix matrix = mMatrix;
		matrix.reset();
		// Upward and downward pulls act alike, capped at 1.
		float targetPercent = Math.min(1f, Math.abs(mPercent));
		int backgroundParallaxOffset = Utils.convertDpToPixel(getContext(), 50);
		// This offset aligns the bitmap's bottom with the drag line: a height of 702 and a drag of
		// 400 give -302. The 50dp parallax then slides it from -302 + 50dp at no pull to -302 at
		// full pull.
		float topOffset = (mBack.getHeight() - mParent.getTotalDragDistance())*-1;
		float move = backgroundParallaxOffset
				+ topOffset - (backgroundParallaxOffset * targetPercent);
		matrix.postTranslate(0, move);
		c.drawBitmap(mBack, matrix, null);
	}

    /**
     * Each snow flake is a ContentValues holding X, Y and speed; snow_now is the target flake
     * count, which grows one per frame up to SNOW_AMOUNT.
     */
    ArrayList<ContentValues> snows = null;
    int snow_now = 1;
    final private int SNOW_AMOUNT = 100;
    /** Falling snow flakes, drawn only while refreshing. */
    private void drawSnow(Canvas c){
        // Any exception prints a stack trace and ends this frame's snow early; the remaining
        // layers still draw.
        try {
            if(isRefreshing){
                // Flakes are dropped once they reach 80% of the drag distance.
                float max_snow_distance = mParent.getTotalDragDistance() * 0.8f;
                boolean over_max = false;
                // A null list marks the first frame of a refresh, including after resetOriginals;
                // flakes made in that frame start at y -30 instead of -1.
                if(snows == null){
                    snows = new ArrayList<>();
                    over_max = true;
                    snow_now = 1;
                }
                // Refills the list up to snow_now, which also replaces flakes removed on the
                // previous frame.
                while(snows.size() < snow_now) {
                    ContentValues snow1 = new ContentValues();
                    float min1 = 1;
                    float max1 = mScreenWidth;
                    Random rand = new Random();
                    // x is uniform in [1, screenWidth); speed is uniform in [0.5, 1.5) pixels per
                    // frame.
                    float x = rand.nextFloat() * (max1 - min1) + min1;
                    min1 = 0.5f;
                    max1 = 1.5f;
                    float speed = rand.nextFloat() * (max1 - min1) + min1;
                    if(over_max) snow1.put("Y", -30f);
                    else snow1.put("Y", -1f);
                    snow1.put("X",x);
                    snow1.put("speed",speed);
                    snows.add(snow1);
                }
                if(snow_now < SNOW_AMOUNT) snow_now ++;
                for(int i=0;i<snows.size();i++) {
                    Paint paint1 = new Paint();
                    paint1.setColor(Color.parseColor("#FFFFFF"));
                    paint1.setStrokeWidth(Utils.convertDpToPixel(getContext(), 2));
                    paint1.setAlpha(150);
                    ContentValues val = snows.get(i);
                    float x = val.getAsFloat("X");
                    float y = val.getAsFloat("Y");
                    c.drawPoint(x, y, paint1);
                    // Decrementing i after a removal keeps the element that shifted into slot i
                    // from being skipped.
                    if(y >= max_snow_distance) {
                        snows.remove(i);
                        i--;
                    }else {
                        // Y advances by speed on each draw call, so y 10 at speed 1.2 becomes
                        // 11.2.
                        val.put("Y", val.getAsFloat("speed") + y);
                        snows.set(i, val);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

	private void drawTree(Canvas c) {
		final Matrix matrix = mMatrix;
		matrix.reset();
		float targetPercent = Math.min(1f, Math.abs(mPercent));
		// Same parallax as the background, with a 15dp travel instead of 50dp.
		int townParallaxOffset = Utils.convertDpToPixel(getContext(), 15);
		float topOffset = (mTown.getHeight() - mParent.getTotalDragDistance())*-1;
		float move = townParallaxOffset
				+ topOffset - (townParallaxOffset * targetPercent);
		matrix.postTranslate(0, move);
		c.drawBitmap(mTown, matrix, null);
	}

    /**
     * Toggles between "R_TO_L" and "L_TO_R" after each full pass.
     */
    private String PENGUIN_DIRECTION = "R_TO_L";
    private boolean isRefreshing = false;
	private void drawPenguinSlide(Canvas c) {
		final Matrix matrix = mMatrix;
		matrix.reset();

        if(isRefreshing){
            // Puts the penguin's bottom on the drag line.
            float skyTopOffset = (mPenguinSlide.getHeight() - mParent.getTotalDragDistance())*-1;
            float move;
            float startX;
            if(PENGUIN_DIRECTION.equals("R_TO_L")){
                startX = mPenguinStartX - ( mPenguinTotalJourney * mDistance);
            }else{
                // Mirroring with preScale(-1, 1) before translating makes the image span [x -
                // width, x]: at 0 it is just past the left edge, and at 1 it is just past the
                // right edge.
                startX = mPenguinTotalJourney * mDistance;
                matrix.preScale(-1, 1);
            }
            mPenguinNowX = startX;
            // Once progress reaches 1, the next pass runs the other way.
            if(mDistance >= 1.0f){
                if(PENGUIN_DIRECTION.equals("R_TO_L")){
                    PENGUIN_DIRECTION = "L_TO_R";
                }else{
                    PENGUIN_DIRECTION = "R_TO_L";
                }
            }
            move = startX;
            matrix.postTranslate(move, skyTopOffset);
            c.drawBitmap(mPenguinSlide, matrix, null);
        }else{
            // The standing penguin is anchored with its left edge at the screen width.
            float startX = mScreenWidth;
            float skyTopOffset = (mPenguinStand.getHeight() - mParent.getTotalDragDistance())*-1;
            float targetPercent = Math.min(1f, Math.abs(mPercent));
            // Tilting starts only after half the pull, so targetPercent becomes 0 to 0.5.
            if(targetPercent < SCALE_START_PERCENT){
                targetPercent = 0;
            }else{
                targetPercent = targetPercent - SCALE_START_PERCENT;
            }
            // Rotates about the bottom-left corner: -45 degrees at rest, plus up to 45 degrees
            // back, so it is upright at full pull. A pull of 0.8 gives 27 degrees back, a net -18.
            matrix.preRotate(-45, 0, mPenguinStand.getHeight());
            matrix.postRotate(90 * targetPercent, 0, mPenguinStand.getHeight());
            matrix.postTranslate(startX, skyTopOffset);
            c.drawBitmap(mPenguinStand, matrix, null);

        }
	}

	public void setPercent(float percent) {
		this.mPercent = percent;
	}

	public void setSlideDistance(float offset) {
        // Redraws on each change, because the animation drives this every frame.
        this.mDistance = offset;
		invalidateSelf();
	}

	public void resetOriginals() { 
		setPercent(0);
		setSlideDistance(0);
        // Dropping the list makes the next refresh restart the snow from one flake.
        snows = null;
	} 

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Only the top edge comes from the caller; the height is always the sky height.
		super.setBounds(left, top, right, top + mSkyHeight);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void start() {
		// Resetting the animation restarts progress at 0. The flag is set before starting so the
		// first frame already draws the sliding penguin.
		mAnimation.reset();
        isRefreshing = true;
		mParent.startAnimation(mAnimation);
	}

	@Override
	public void stop() {
		// Clearing the animation stops setSlideDistance calls before resetOriginals zeroes the
		// distance.
		mParent.clearAnimation();
		isRefreshing = false;
		resetOriginals();
	}

	/**
	 * Sets up the animation that runs while the PullToRefreshView is refreshing.
	 */
	private void setupAnimations() { 
		
		mAnimation = new Animation() { 
			@Override
			public void applyTransformation(float interpolatedTime, Transformation t) {  
				// interpolatedTime runs linearly from 0 to 1 over each two-second repeat.
				setSlideDistance(interpolatedTime);
			} 
		};
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.RESTART); 
		mAnimation.setInterpolator(LINEAR_INTERPOLATOR);
		mAnimation.setDuration(ANIMATION_DURATION);
	} 

    @Override
    public void setIsRefresh(boolean isRefesh){
        // Sets the flag only; it neither starts nor stops the animation.
        isRefreshing = isRefesh;
    }

}
