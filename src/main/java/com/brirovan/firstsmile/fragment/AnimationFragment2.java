/*
 * Builds a layered day-and-night picture inside the layout's sceneHolder and loops a cross-fade
 * between the two. newInstance stores the context, an entrance animator and the middle width, and
 * onCreate re-reads the width from the arguments. onCreateView finds the holder and calls
 * initBitmap, which decodes and scales every bitmap to that width and stacks the layers.
 * setUserVisibleHint then runs RunScene_Two once per view, and onDestroyView stops its loop.
 * initBitmap needs sceneHolder and context set first, and RunScene_Two needs the layers initBitmap
 * creates.
 */
package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

public class AnimationFragment2 extends ScrollTabHolderFragment {

	/**
	 * Bundle key shared by newInstance and onViewCreated for the page position.
	 */
	private static String ARG_POSITION = "position";
	private static final String ARG_MIDDLE_WIDTH = "middleWidth";

	private int mPosition;

	/**
	 * Target width every full-size layer is scaled to. mMiddleHeight is derived from it in
	 * initBitmap and drives all other sizes and offsets.
	 */
	int mMiddleWidth;
	int mMiddleHeight;
	int mScreenHeight;
	int mScreenWidth;
	Matrix mMatrix;
	RelativeLayout sceneHolder;

	Bitmap imgBackground_Day_Scene1_2;
	Bitmap imgFrame_Scene1_2;
	Bitmap imgSun_Scene1_2;
	Bitmap imgMoon_Scene2;
	Bitmap imgBackground_Night_Scene_2;
	Bitmap imgPapa_Scene2;

	private Context context;
	ImageView layerSun;
	ImageView layerMoon;
	View layer_color;
	ImageView layerBackDay;
	AnimatorSet animation_Scene_Entrance;
	AnimatorSet layerBack_Animation;
	AnimatorSet layerBack_Animation_Reverse;
	/**
	 * Guards RunScene_Two so one view gets one animation loop; reset in onDestroyView.
	 */
	Boolean loaded = false;

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getActivity());
		// Makes the activity rebuild its menu; the empty onCreateOptionsMenu below adds no items
		// for this page.
		getActivity().invalidateOptionsMenu();
	
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void adjustScroll(int scrollHeight) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The default is the current field, so a width set by newInstance survives when the
			// key is absent.
			mMiddleWidth = getArguments().getInt(ARG_MIDDLE_WIDTH, mMiddleWidth);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Any exception, such as missing arguments, is swallowed and mPosition stays 0.
		try {
			mPosition = this.getArguments().getInt(ARG_POSITION);
		} catch (Exception e) {

		}

	}

	public void initBitmap() {
		mMatrix = new Matrix();

		BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
		// Requests the 16-bit RGB_565 config, two bytes per pixel instead of four, to cut memory
		// for these full-screen images.
		bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		BitmapFactory.Options bitmapFatoryOptions2 = new BitmapFactory.Options();
		bitmapFatoryOptions2.inPreferredConfig = Bitmap.Config.RGB_565;
		imgBackground_Day_Scene1_2 = BitmapFactory.decodeResource(
				getResources(), R.drawable.scene_1_background_day,
				bitmapFatoryOptions);
		// The day background fixes mMiddleHeight from its own width and height and mMiddleWidth.
		// The night background, frame and colour layer reuse that size so they overlap exactly.
		mMiddleHeight = HeightCenter.findRatioHeight(
				imgBackground_Day_Scene1_2.getWidth(),
				imgBackground_Day_Scene1_2.getHeight(), mMiddleWidth);
		imgBackground_Day_Scene1_2 = Bitmap.createScaledBitmap(
				imgBackground_Day_Scene1_2, mMiddleWidth, mMiddleHeight, true);

		imgFrame_Scene1_2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.scene_1_frame_01, bitmapFatoryOptions2);
		imgFrame_Scene1_2 = Bitmap.createScaledBitmap(imgFrame_Scene1_2,
				mMiddleWidth, mMiddleHeight, true);

		imgSun_Scene1_2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.scene_1_sun, bitmapFatoryOptions);
		// Sun and moon are 23% of the scene height, with the width following the sun's
		// proportions; for mMiddleHeight 1000 that is 230 pixels. The cast truncates.
		int createHeight = (int) (mMiddleHeight * 0.23);
		int createWidth = HeightCenter.findRatioWidth(
				imgSun_Scene1_2.getWidth(), imgSun_Scene1_2.getHeight(),
				createHeight);
		imgSun_Scene1_2 = Bitmap.createScaledBitmap(imgSun_Scene1_2,
				createWidth, createHeight, true);
		imgBackground_Night_Scene_2 = BitmapFactory.decodeResource(
				getResources(), R.drawable.scene_2_background_night,
				bitmapFatoryOptions);
		imgBackground_Night_Scene_2 = Bitmap.createScaledBitmap(
				imgBackground_Night_Scene_2, mMiddleWidth, mMiddleHeight, true);
		imgPapa_Scene2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.scene_2_penguin_dad_w_egg, bitmapFatoryOptions);
		// The character is 31.5% of the scene height, 315 pixels for a 1000-pixel scene.
		int parent_height = (int) (mMiddleHeight * 0.315);
		int parent_width = HeightCenter.findRatioWidth(
				imgPapa_Scene2.getWidth(), imgPapa_Scene2.getHeight(),
				parent_height);
		imgPapa_Scene2 = Bitmap.createScaledBitmap(imgPapa_Scene2,
				parent_width, parent_height, true);
		
		imgMoon_Scene2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.scene_2_moon, bitmapFatoryOptions);
		imgMoon_Scene2 = Bitmap.createScaledBitmap(imgMoon_Scene2, createWidth,
				createHeight, true);
		// Children are drawn in the order added, so what follows sets the z-order: colour, moon,
		// sun, night background, day background, character, frame on top.
		sceneHolder.removeAllViews(); //Remove old views


		layer_color = new View(context);
		layer_color.setBackgroundColor(getResources().getColor(
				R.color.PurpleSplash));
		sceneHolder.addView(layer_color, imgBackground_Night_Scene_2.getWidth(),
				imgBackground_Night_Scene_2.getHeight());

		layerMoon = new ImageView(context);
		layerMoon.setImageBitmap(imgMoon_Scene2);
		sceneHolder.addView(layerMoon, imgMoon_Scene2.getWidth(),
				imgMoon_Scene2.getHeight());
		// For a 600 by 1000 scene the moon sits 70 pixels from the top and 222 from the left.
		int sun_distance_from_top = (int) (mMiddleHeight * 0.07);
		int sun_distance_from_left = (int) (mMiddleWidth * 0.37);
		RelativeLayout.LayoutParams layerSunParam = (RelativeLayout.LayoutParams) layerMoon
				.getLayoutParams();
		layerSunParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layerSunParam.leftMargin = sun_distance_from_left;
		layerSunParam.topMargin = sun_distance_from_top;
		layerMoon.setLayoutParams(layerSunParam);

		layerSun = new ImageView(context);
		layerSun.setImageBitmap(imgSun_Scene1_2);
		sceneHolder.addView(layerSun, layerSun.getWidth(), layerSun.getHeight());
		// The sun is given the moon's own LayoutParams object, so both share one position and
		// margins.
		layerSun.setLayoutParams(layerMoon.getLayoutParams());

		ImageView layerBackNight = new ImageView(context);
		layerBackNight.setImageBitmap(imgBackground_Night_Scene_2);
		sceneHolder.addView(layerBackNight,
				imgBackground_Night_Scene_2.getWidth(),
				imgBackground_Night_Scene_2.getHeight());

		layerBackDay = new ImageView(context);
		layerBackDay.setImageBitmap(imgBackground_Day_Scene1_2);
		sceneHolder.addView(layerBackDay, imgBackground_Day_Scene1_2.getWidth(),
				imgBackground_Day_Scene1_2.getHeight());
		// The day background starts fully transparent; RunScene_Two fades it in and out over the
		// night one.
		layerBackDay.setAlpha(0);

		ImageView layerCharacter_Parent = new ImageView(context);
		layerCharacter_Parent.setImageBitmap(imgPapa_Scene2);
		sceneHolder.addView(layerCharacter_Parent, imgPapa_Scene2.getWidth(),
				imgPapa_Scene2.getHeight());
		// Centred horizontally and 54% down, 540 pixels in a 1000-pixel scene.
		int parent_distance_from_top = (int) (mMiddleHeight * 0.54);
		RelativeLayout.LayoutParams layerParentParams = (RelativeLayout.LayoutParams) layerCharacter_Parent
				.getLayoutParams();
		layerParentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layerParentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layerParentParams.topMargin = parent_distance_from_top;
		layerCharacter_Parent.setLayoutParams(layerParentParams);

		ImageView layerFrame = new ImageView(context);
		layerFrame.setImageBitmap(imgFrame_Scene1_2);
		sceneHolder.addView(layerFrame, imgFrame_Scene1_2.getWidth(),
				imgFrame_Scene1_2.getHeight());

		// Pivots are in each view's own coordinates, so the full scene size puts the rotation
		// point far below and right of the small bitmap. Rotation then swings the sun and moon
		// along an arc instead of spinning them in place.
		layerSun.setPivotX(mMiddleWidth);
		layerSun.setPivotY(mMiddleHeight);
		layerMoon.setPivotX(mMiddleWidth);
		layerMoon.setPivotY(mMiddleHeight);

		// Starts the sun tilted 15 degrees, matching the first value of its forward animation.
		layerSun.setRotation(15);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_animation,
				container, false); // Defines the xml file for the fragment
		// context is set by newInstance; a fragment built any other way takes its activity here.
		if (context == null) {
			context = getActivity();
		}
		LayoutInflater inflater1 = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sceneHolder = (RelativeLayout) rootView.findViewById(R.id.sceneHolder);
		// Must run after sceneHolder is found, since initBitmap clears and fills it.
		initBitmap();

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The loaded flag lets the scene loop start only once per view. isVisible() is false
		// until the view is attached.
		if (isVisible() && !loaded) {
			loaded = true;
			RunScene_Two();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (layerBack_Animation != null) {
			// Listeners are removed before cancel because cancelling fires onAnimationEnd, which
			// would otherwise start the other set again.
			layerBack_Animation.removeAllListeners();
			layerBack_Animation.cancel();
			layerBack_Animation_Reverse.removeAllListeners();
			layerBack_Animation_Reverse.cancel();
		}
		loaded = false;
	}

	/**
	 * Sets fields directly as well as arguments; context and animation_Scene_Entrance live only in
	 * fields.
	 */
	public static AnimationFragment2 newInstance(Context context1,
			int position, AnimatorSet animation_Scene_Entrance,
			int mScreenMiddleWidth) {
		AnimationFragment2 f = new AnimationFragment2();
		f.context = context1;
		f.animation_Scene_Entrance = animation_Scene_Entrance;
		f.mMiddleWidth = mScreenMiddleWidth;
		// The bundle key is this shared static field, and onViewCreated reads with the same key.
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(ARG_MIDDLE_WIDTH, mScreenMiddleWidth);
		f.setArguments(b);
		return f;
	}

	/**
	 * Builds forward and reverse sets over the same four properties: day alpha, colour, moon
	 * rotation and sun rotation. Each end value of one is the start value of the other, so the
	 * loop never jumps.
	 */
	public void RunScene_Two() {

		ValueAnimator colorAnim = ObjectAnimator.ofInt(layer_color,
				"backgroundColor",
				getResources().getColor(R.color.PurpleSplash),
				getResources().getColor(R.color.BlueSplash));
		// ArgbEvaluator blends per channel; without it ofInt would interpolate the packed colour
		// integer and pass through unrelated colours.
		colorAnim.setEvaluator(new ArgbEvaluator());

		ValueAnimator colorAnim_Reverse = ObjectAnimator.ofInt(layer_color,
				"backgroundColor",
				getResources().getColor(R.color.BlueSplash),
				getResources().getColor(R.color.PurpleSplash));
		colorAnim_Reverse.setEvaluator(new ArgbEvaluator());

		layerBack_Animation = new AnimatorSet();
		layerBack_Animation.playTogether(ObjectAnimator.ofFloat(layerBackDay,
				"alpha", 0, 1), colorAnim, ObjectAnimator.ofFloat(layerMoon,
				"rotation", 0, -15), ObjectAnimator.ofFloat(layerSun,
				"rotation", 15, 0));
		// Each half of the cycle is a 2000 ms delay plus a 2000 ms transition, so one full
		// day-night cycle takes 8 seconds.
		layerBack_Animation.setDuration(2000);
		
		layerBack_Animation_Reverse = new AnimatorSet();
		layerBack_Animation_Reverse.playTogether(ObjectAnimator.ofFloat(layerBackDay,
				"alpha", 1, 0), colorAnim_Reverse, ObjectAnimator.ofFloat(layerMoon,
				"rotation", -15, 0), ObjectAnimator.ofFloat(layerSun,
				"rotation", 0, 15));
		layerBack_Animation_Reverse.setDuration(2000);
		
		// Alternates between the day and night animations, each after a delay
		Animator.AnimatorListener complete_listenner = new Animator.AnimatorListener() {
			// One listener instance is shared by both sets, so this counter records which set just
			// finished: 1 after forward, 2 after reverse.
			int now = 1;
			@Override
			public void onAnimationStart(Animator anima) {

			}

			@Override
			public void onAnimationRepeat(Animator anima) {

			}

			@Override
			public void onAnimationEnd(Animator anima) {
				if(now == 1){
					now = 2;
					// The start delay is set again before each start so every transition waits
					// 2000 ms.
					layerBack_Animation_Reverse.setStartDelay(2000);
					layerBack_Animation_Reverse.start();
				}else{
					now = 1;
					layerBack_Animation.setStartDelay(2000);
					layerBack_Animation.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator anima) {
			
			}
			
		};

		layerBack_Animation.addListener(complete_listenner);
		layerBack_Animation_Reverse.addListener(complete_listenner);
		
		layerBack_Animation.setStartDelay(2000);
		layerBack_Animation.start();

		AnimatorSet animation_Scene_2_Entrance = new AnimatorSet();
		// Wraps the animator passed to newInstance in a new set and starts it alongside the loop.
		animation_Scene_2_Entrance.playSequentially(animation_Scene_Entrance);
		animation_Scene_2_Entrance.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

		animation_Scene_2_Entrance.start();
	}

}
