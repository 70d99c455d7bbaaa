/*
 * Builds and plays an animated scene inside a RelativeLayout, logging app activation with the
 * Facebook SDK on resume and pause. onCreate reads the scene width from the arguments.
 * onCreateView inflates the layout and calls initBitmap, which decodes the images and scales them
 * from that width. RunScene_Three stacks the images as layers and starts an entrance sequence,
 * followed by looping effects. The loaded flag makes RunScene_Three run once per view, started
 * from whichever of onViewCreated or setUserVisibleHint sees the fragment visible first.
 * onDestroyView cancels the animators and clears the flag.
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
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

public class AnimationFragment3 extends ScrollTabHolderFragment {

	/**
	 * Static and not final, so each newInstance call replaces this key with the position as text:
	 * position 2 makes the key "2". onViewCreated reads with whatever key is current at that
	 * moment.
	 */
	private static String ARG_POSITION = "position";
	private static final String ARG_MIDDLE_WIDTH = "middleWidth";
	/**
	 * Used to build every layer view and to fetch the inflater service.
	 */
	private Context context;
	private int mPosition;

	RelativeLayout sceneHolder;

	/**
	 * Filled by initBitmap. The Scene1 images give the sun, background, frame and the widths
	 * behind the off-screen start offsets; the Scene_3 images give the figures that appear.
	 */
	Bitmap imgSun_Scene1_2;
	Bitmap imgBackground_Day_Scene1_2;
	Bitmap imgFrame_Scene1_2;
	Bitmap imgParents_Scene1;
	Bitmap imgEgg_Scene_1;

	Bitmap imgParents_Scene_3;
	Bitmap imgBaby_Scene_3;
	Bitmap imgLove_Scene_3;

	/**
	 * Set just before RunScene_Three is called and cleared in onDestroyView.
	 */
	Boolean loaded = false;
	Matrix mMatrix;

	ImageView layerSun;
	ImageView layerCharacter_Baby;
	ImageView layerCharacter_Parent;

	ImageView layerLove;
	/**
	 * Kept as fields so onDestroyView can cancel them; each stays null until RunScene_Three has
	 * run.
	 */
	AnimatorSet layerLove_Animation;
	ObjectAnimator layerEgg_Animation;
	AnimatorSet animation_Scene_3_Entrance;

	/**
	 * mMiddleWidth comes from the arguments and initBitmap derives mMiddleHeight from it; every
	 * size and offset in the scene is a fraction of one of the two.
	 */
	int mMiddleWidth;
	int mMiddleHeight;
	int mScreenHeight;
	int mScreenWidth;

	// ======================================= LIFE CYCLE
	@Override
	public void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause.
		AppEventsLogger.activateApp(getActivity());
		// Makes the activity rebuild its menu; onCreateOptionsMenu here adds no items.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(getActivity());
	}

	@Override
	public void onDestroyView() {
		// Cancelling stops the baby hop, whose listener then skips its restart, and the love loop,
		// which never ends on its own. Clearing loaded lets a recreated view run the scene again.
		if (animation_Scene_3_Entrance != null) {
			animation_Scene_3_Entrance.cancel();
		}
		if (layerLove_Animation != null) {
			layerLove_Animation.cancel();
		}
		if (layerEgg_Animation != null) {
			layerEgg_Animation.cancel();
		}
		loaded = false;
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	/**
	 * Overrides the base class hook; this scene ignores the scroll height.
	 */
	@Override
	public void adjustScroll(int scrollHeight) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Falls back to the width newInstance already stored if the key is missing.
			mMiddleWidth = getArguments().getInt(ARG_MIDDLE_WIDTH, mMiddleWidth);
		}
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// With no arguments, getInt fails on the null bundle; the catch leaves mPosition
		// unchanged.
		try {
			mPosition = getArguments().getInt(ARG_POSITION);
		} catch (Exception e) {
		}

		// Covers a visibility hint that arrived before the view existed.
		if (getUserVisibleHint() && !loaded) {
			loaded = true;
			RunScene_Three();
		}
	}

	/**
	 * Decodes each drawable and scales it. The background's size sets mMiddleHeight, and the other
	 * heights are fractions of it, with widths from HeightCenter.findRatioWidth.
	 */
	public void initBitmap() {
		mMatrix = new Matrix();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Requests 2-byte RGB_565 pixels instead of the default 4-byte ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		BitmapFactory.Options opts2 = new BitmapFactory.Options();
		opts2.inPreferredConfig = Bitmap.Config.RGB_565;

		// Scene 1 background image
		imgBackground_Day_Scene1_2 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_1_background_day, opts);
		// mMiddleHeight is the result of HeightCenter.findRatioHeight for the decoded background
		// size and mMiddleWidth; the background and frame are both scaled to mMiddleWidth by
		// mMiddleHeight.
		mMiddleHeight = HeightCenter.findRatioHeight(imgBackground_Day_Scene1_2.getWidth(), imgBackground_Day_Scene1_2.getHeight(), mMiddleWidth);
		imgBackground_Day_Scene1_2 = Bitmap.createScaledBitmap(imgBackground_Day_Scene1_2, mMiddleWidth, mMiddleHeight, true);

		imgFrame_Scene1_2 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_1_frame_01, opts2);
		imgFrame_Scene1_2 = Bitmap.createScaledBitmap(imgFrame_Scene1_2, mMiddleWidth, mMiddleHeight, true);

		imgSun_Scene1_2 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_1_sun, opts);
		// Example: with mMiddleHeight 1000 the sun is 230 tall.
		int sunHeight = (int) (mMiddleHeight * 0.23);
		int sunWidth = HeightCenter.findRatioWidth(imgSun_Scene1_2.getWidth(), imgSun_Scene1_2.getHeight(), sunHeight);
		imgSun_Scene1_2 = Bitmap.createScaledBitmap(imgSun_Scene1_2, sunWidth, sunHeight, true);

		imgParents_Scene1 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_1_penguin_parents_1, opts);
		// With mMiddleHeight 1000 the parents are 315 tall, and the egg is 0.25 of that: 78.75,
		// truncated to 78.
		int charHeight = (int) (mMiddleHeight * 0.315);
		int chatWidth = HeightCenter.findRatioWidth(imgParents_Scene1.getWidth(), imgParents_Scene1.getHeight(), charHeight);
		imgParents_Scene1 = Bitmap.createScaledBitmap(imgParents_Scene1, chatWidth, charHeight, true);

		imgEgg_Scene_1 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_1_egg, opts);
		int eggHeight = (int) (charHeight * 0.25);
		int eggWidth = HeightCenter.findRatioWidth(imgEgg_Scene_1.getWidth(), imgEgg_Scene_1.getHeight(), eggHeight);
		imgEgg_Scene_1 = Bitmap.createScaledBitmap(imgEgg_Scene_1, eggWidth, eggHeight, true);

		//================================================ Init Image For Scene3
		// Parents Image
		imgParents_Scene_3 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_3_penguin_parents_2, opts);
		// charHeight, eggHeight and eggWidth are reused as scratch. With mMiddleHeight 1000:
		// parents 360 tall, baby 0.46 × 360 = 165.6 → 165, love 0.25 × 360 = 90.
		charHeight = (int) (mMiddleHeight * 0.36);
		chatWidth = HeightCenter.findRatioWidth(imgParents_Scene_3.getWidth(), imgParents_Scene_3.getHeight(), charHeight);
		imgParents_Scene_3 = Bitmap.createScaledBitmap(imgParents_Scene_3, chatWidth, charHeight, true);

		// Baby Image
		imgBaby_Scene_3 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_3_penguin_baby, opts);
		eggHeight = (int) (charHeight * 0.46);
		eggWidth = HeightCenter.findRatioWidth(imgBaby_Scene_3.getWidth(), imgBaby_Scene_3.getHeight(), eggHeight);
		imgBaby_Scene_3 = Bitmap.createScaledBitmap(imgBaby_Scene_3, eggWidth, eggHeight, true);

		// Love Image
		imgLove_Scene_3 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_3_love, opts);
		eggHeight = (int) (charHeight * 0.25);
		eggWidth = HeightCenter.findRatioWidth(imgLove_Scene_3.getWidth(), imgLove_Scene_3.getHeight(), eggHeight);
		imgLove_Scene_3 = Bitmap.createScaledBitmap(imgLove_Scene_3, eggWidth, eggHeight, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_animation, container, false);
		// context is set by newInstance; a fragment built any other way takes its activity here.
		if (context == null) {
			context = getActivity();
		}
		LayoutInflater inflater_animate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// RunScene_Three fills this holder with all layers.
		sceneHolder = (RelativeLayout) v.findViewById(R.id.sceneHolder);

		// Must run before RunScene_Three, which reads every bitmap and mMiddleHeight; mMiddleWidth
		// must already be set from the arguments.
		initBitmap();

		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isVisible() is false until the view is attached, so an early hint leaves loaded false
		// and onViewCreated runs the scene. The scene runs at most once per view.
		if (isVisibleToUser && isVisible() && !loaded) {
			loaded = true;
			//=============================================== Std Logic Code
			RunScene_Three();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Stores the context and width on the instance and in the arguments bundle; onCreate reads the
	 * width back from the bundle.
	 */
	public static AnimationFragment3 newInstance(Context context, int position, int mMiddleWidth) {

		AnimationFragment3 f = new AnimationFragment3();
		f.context = context;
		f.mMiddleWidth = mMiddleWidth;

		ARG_POSITION = Integer.toString(position);
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(ARG_MIDDLE_WIDTH, mMiddleWidth);
		f.setArguments(b);

		return f;
	}

	/**
	 * Needs initBitmap to have run and sceneHolder to be set. Adds the layers, then starts the
	 * baby hop at once and the entrance chain, which starts the love loop when it ends.
	 */
	public void RunScene_Three() {

		// Clearing first keeps a rerun from stacking a second copy of each layer.
		sceneHolder.removeAllViews();

		// BASE COLOR
		View layer_color = new View(context);
		layer_color.setBackgroundColor(getResources().getColor(R.color.BlueSplash));
		// Child order sets drawing order: colour, sun, background, parents, baby, love, then the
		// frame on top. Each layer is sized to its bitmap's pixels.
		sceneHolder.addView(layer_color, imgBackground_Day_Scene1_2.getWidth(), imgBackground_Day_Scene1_2.getHeight());

		//Sun
		layerSun = new ImageView(context);
		layerSun.setImageBitmap(imgSun_Scene1_2);
		sceneHolder.addView(layerSun, imgSun_Scene1_2.getWidth(), imgSun_Scene1_2.getHeight());

		// With mMiddleHeight 1000 and mMiddleWidth 600 the sun sits 70 down and 222 in.
		int sun_distance_from_top = (int) (mMiddleHeight * 0.07);
		int sun_distance_from_left = (int) (mMiddleWidth * 0.37);

		// addView with width and height gives the child RelativeLayout.LayoutParams, so this cast
		// holds. The rule pins the sun to the top edge and the margins offset it.
		RelativeLayout.LayoutParams layerSunParam = (RelativeLayout.LayoutParams) layerSun.getLayoutParams();
		layerSunParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layerSunParam.leftMargin = sun_distance_from_left;
		layerSunParam.topMargin = sun_distance_from_top;
		layerSun.setLayoutParams(layerSunParam);
		// INVISIBLE keeps the layout slot, so the entrance can move the layer before it is shown.
		layerSun.setVisibility(View.INVISIBLE);

		// BASE BACKGROUND
		ImageView layerBack = new ImageView(context);
		layerBack.setImageBitmap(imgBackground_Day_Scene1_2);
		sceneHolder.addView(layerBack, imgBackground_Day_Scene1_2.getWidth(), imgBackground_Day_Scene1_2.getHeight());


		//Parent
		layerCharacter_Parent = new ImageView(context);
		layerCharacter_Parent.setImageBitmap(imgParents_Scene_3);
		sceneHolder.addView(layerCharacter_Parent, imgParents_Scene_3.getWidth(), imgParents_Scene_3.getHeight());

		// Centred horizontally and, in the example, 540 down.
		int parent_distance_from_top = (int) (mMiddleHeight * 0.54);

		RelativeLayout.LayoutParams layerParentParams = (RelativeLayout.LayoutParams) layerCharacter_Parent.getLayoutParams();
		layerParentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layerParentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layerParentParams.topMargin = parent_distance_from_top;
		layerCharacter_Parent.setLayoutParams(layerParentParams);
		layerCharacter_Parent.setVisibility(View.INVISIBLE);

		// Baby
		layerCharacter_Baby = new ImageView(context);
		layerCharacter_Baby.setImageBitmap(imgBaby_Scene_3);
		sceneHolder.addView(layerCharacter_Baby, imgBaby_Scene_3.getWidth(), imgBaby_Scene_3.getHeight());

		// Example: 730 down and 264 in.
		int egg_distance_from_top = (int) (mMiddleHeight * 0.73);
		int egg_distance_from_left = (int) (mMiddleWidth * 0.44);

		RelativeLayout.LayoutParams layerEggParams = (RelativeLayout.LayoutParams) layerCharacter_Baby.getLayoutParams();
		layerEggParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layerEggParams.topMargin = egg_distance_from_top;
		layerEggParams.leftMargin = egg_distance_from_left;
		layerCharacter_Baby.setLayoutParams(layerEggParams);
		layerCharacter_Baby.setVisibility(View.INVISIBLE);

		// Love
		layerLove = new ImageView(context);
		layerLove.setImageBitmap(imgLove_Scene_3);
		sceneHolder.addView(layerLove, imgLove_Scene_3.getWidth(), imgLove_Scene_3.getHeight());

		// Example: 500 down and 300 in.
		int love_distance_from_top = (int) (mMiddleHeight * 0.5);
		int love_distance_from_left = (int) (mMiddleWidth * 0.5);

		RelativeLayout.LayoutParams layerLoveParams = (RelativeLayout.LayoutParams) layerLove.getLayoutParams();
		layerLoveParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layerLoveParams.topMargin = love_distance_from_top;
		layerLoveParams.leftMargin = love_distance_from_left;
		layerLove.setLayoutParams(layerLoveParams);
		layerLove.setVisibility(View.INVISIBLE);

		// TOP LAYER FRAME
		ImageView layerFrame = new ImageView(context);
		layerFrame.setImageBitmap(imgFrame_Scene1_2);
		sceneHolder.addView(layerFrame, imgFrame_Scene1_2.getWidth(), imgFrame_Scene1_2.getHeight());

		// =================================== Baby Animation
		layerEgg_Animation = ObjectAnimator.ofFloat(layerCharacter_Baby, "translationY", 0f, 0f, -15f, 0f, -10f, 0f, 0f).setDuration(1000);
		layerEgg_Animation.addListener(new Animator.AnimatorListener() {
			// Per-listener flag that onAnimationEnd checks before restarting.
			boolean cancelled;

			@Override
			public void onAnimationStart(Animator anima) {}

			@Override
			public void onAnimationRepeat(Animator anima) {}

			@Override
			public void onAnimationEnd(Animator anima) {
				// restart after a pause
				if (cancelled) {
					return;
				}
				anima.setStartDelay(2000);
				anima.start();
			}

			@Override
			public void onAnimationCancel(Animator anima) {
				cancelled = true;
			}
		});
		layerEgg_Animation.start();

		// =================================== Love Animation
		layerLove_Animation = new AnimatorSet();

		// Over each loop the heart drifts 100 px up, jiggles sideways and shrinks from full size
		// to nothing.
		ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(layerLove, "translationX",0f,5f,0f,-1f,0f,5f,0f,-5f,0f);
		ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(layerLove, "translationY", 0f,-100f);
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(layerLove, "scaleX", 1f,0f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(layerLove, "scaleY", 1f,0f);

		// All four children repeat without end. The set's 2000 ms duration applies to each child,
		// so they loop in step until onDestroyView cancels them.
		translationXAnimator.setRepeatCount(Animation.INFINITE);
		translationYAnimator.setRepeatCount(Animation.INFINITE);
		scaleXAnimator.setRepeatCount(Animation.INFINITE);
		scaleYAnimator.setRepeatCount(Animation.INFINITE);

		layerLove_Animation.playTogether(translationXAnimator, translationYAnimator, scaleXAnimator, scaleYAnimator);
		layerLove_Animation.setDuration(2000);

		// Let's Start Animation
		layerSun.setPivotX(mMiddleWidth);
		layerSun.setPivotY(mMiddleHeight);

		// Example: mMiddleWidth 600 with a scene 1 parents width of 200 gives −500; an egg width
		// of 60 with left 264 gives −324. Either offset puts the figure fully left of its slot.
		int charInitPosition = (int) -((mMiddleWidth / 2f) + imgParents_Scene1.getWidth());
		int eggInitPosition = (imgEgg_Scene_1.getWidth() + egg_distance_from_left) * -1;
		AnimatorSet Scene_3_Entrance_Seq1 = new AnimatorSet();

		ObjectAnimator mSun_Effect_1 = ObjectAnimator.ofFloat(layerSun, "rotation", 45f);
		ObjectAnimator mCharacterEntrance_Init_1 = ObjectAnimator.ofFloat(layerCharacter_Parent, "translationX", charInitPosition);
		ObjectAnimator mEggEntrance_Init_1 = ObjectAnimator.ofFloat(layerCharacter_Baby, "translationX", eggInitPosition);

		ObjectAnimator mLove_Effect_Init_1 = ObjectAnimator.ofFloat(layerLove, "scaleX", 0f);
		ObjectAnimator mLove_Effect_Init_2 = ObjectAnimator.ofFloat(layerLove, "scaleY", 0f);

		Scene_3_Entrance_Seq1.playTogether(mSun_Effect_1, mCharacterEntrance_Init_1, mEggEntrance_Init_1, mLove_Effect_Init_1, mLove_Effect_Init_2);
		// This 100 ms step snaps the sun to 45°, the figures to their offsets and the heart to
		// zero scale while they are invisible. Its listener then reveals the sun, parents and
		// baby, but not the heart.
		Scene_3_Entrance_Seq1.setDuration(100);

		Scene_3_Entrance_Seq1.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				layerSun.setVisibility(View.VISIBLE);
				layerCharacter_Parent.setVisibility(View.VISIBLE);
				layerCharacter_Baby.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		// The sun swings back from 45° to 0° over 1000 ms.
		Animator Scene_3_Entrance_Seq2 = ObjectAnimator.ofFloat(layerSun, "rotation", 45f, 0f).setDuration(1000);

		AnimatorSet Scene_3_Entrance_Seq3 = new AnimatorSet();
		Scene_3_Entrance_Seq3.playTogether(
				ObjectAnimator.ofFloat(layerCharacter_Parent, "translationX", charInitPosition, 0),
				ObjectAnimator.ofFloat(layerCharacter_Baby, "translationX", eggInitPosition, 0)
		);
		// The parents and baby slide from their offsets into their slots over 1500 ms.
		Scene_3_Entrance_Seq3.setDuration(1500);

		animation_Scene_3_Entrance = new AnimatorSet();
		// The three steps run one after another, about 2600 ms in all.
		animation_Scene_3_Entrance.playSequentially(Scene_3_Entrance_Seq1, Scene_3_Entrance_Seq2, Scene_3_Entrance_Seq3);
		animation_Scene_3_Entrance.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				// The heart appears only once the entrance ends. Its loop starts from scale 1,
				// overriding the zero scale set by the first step.
				layerLove.setVisibility(View.VISIBLE);
				layerLove_Animation.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) { }
		});
		animation_Scene_3_Entrance.start();
	}
}
