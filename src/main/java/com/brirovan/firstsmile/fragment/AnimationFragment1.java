/*
 * Builds and plays the first animated splash scene in a RelativeLayout: a sky colour, sun,
 * background, parents, egg and a frame stacked as layers. newInstance stores the context and scene
 * width in fields and in the argument bundle, so onCreateView can recover them after the fragment
 * is recreated. onCreateView then calls initBitmap, which decodes and scales every image from
 * mMiddleWidth and places each layer. Only after that does it call RunScene_One, which reads the
 * views and sizes initBitmap stored in fields and starts a one-time entrance sequence plus an egg
 * wobble that repeats until onDestroyView stops it.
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
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.SplashScreenActivity;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

public class AnimationFragment1 extends ScrollTabHolderFragment {

    private static String ARG_POSITION = "position";
    private static final String ARG_MIDDLE_WIDTH = "middle_width";
    /**
     * Holds the looping egg wobble so onDestroyView can stop it; otherwise its end listener keeps
     * restarting it.
     */
    private ObjectAnimator mEggAnimation;

    RelativeLayout sceneHolder ;
    /**
     * Context used to build every view; newInstance sets it, and onCreateView takes it from the
     * host activity when it is null after recreation.
     */
    private Context c;
    Bitmap imgBackground_Day_Scene1_2;
    Bitmap imgFrame_Scene1_2;
    Bitmap imgParents_Scene1;
    Bitmap imgEgg_Scene_1;
    Bitmap imgSun_Scene1_2;

    ImageView layerCharacter_Parent;
    ImageView layerCharacter_Egg;
    ImageView layerSun;
    /**
     * Egg left margin in pixels, kept in a field because RunScene_One derives the egg's off-screen
     * start offset from it.
     */
    int egg_distance_from_left;

    Matrix mMatrix;

    int mScreenWidth;
    int mScreenHeight;
    /**
     * Scene width in pixels that drives every size and margin; initBitmap derives mMiddleHeight
     * from it.
     */
    int mMiddleWidth;
    int mMiddleHeight;

    private int mPosition;

    @Override
    public void onResume() {
        super.onResume();
        // Reports activation to the Facebook SDK event logger; onPause reports the matching
        // deactivation.
        AppEventsLogger.activateApp(getActivity());
        // Asks the activity to rebuild its options menu; onCreateOptionsMenu below adds nothing,
        // so this fragment contributes no items.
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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, getArguments() returns null and the resulting exception is swallowed,
        // leaving mPosition at 0.
        try {
            mPosition = getArguments().getInt(ARG_POSITION);
        } catch (Exception ex) {

        }
    }

    public void initBitmap(){

        mMatrix = new Matrix();

        // Decode the scene images, then scale them to the scene size
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, which lowers memory for the decoded
        // images.
        bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.Options bmpOptions565 = new BitmapFactory.Options();
        bmpOptions565.inPreferredConfig = Bitmap.Config.RGB_565;

        imgBackground_Day_Scene1_2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.scene_1_background_day, bmpOptions);

        // The scene height comes from HeightCenter.findRatioHeight, given the background's decoded
        // width and height and mMiddleWidth. The frame below is scaled to the same width and
        // height so the two layers line up exactly.
        mMiddleHeight = HeightCenter.findRatioHeight(imgBackground_Day_Scene1_2.getWidth(),imgBackground_Day_Scene1_2.getHeight(), mMiddleWidth);
        imgBackground_Day_Scene1_2 = Bitmap.createScaledBitmap(imgBackground_Day_Scene1_2, mMiddleWidth, mMiddleHeight, true);

        imgFrame_Scene1_2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.scene_1_frame_01, bmpOptions565);

        imgFrame_Scene1_2  = Bitmap.createScaledBitmap(imgFrame_Scene1_2, mMiddleWidth, mMiddleHeight, true);

        imgParents_Scene1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.scene_1_penguin_parents_1, bmpOptions);


        // Parents are sized to 31.5% of the scene height and the egg to a quarter of that, each
        // width following from findRatioWidth. With mMiddleHeight 600 they are 189 and (int)(189 ×
        // 0.25) = 47 px high, and the sun is (int)(600 × 0.23) = 138 px.
        int chatHeight = (int) (mMiddleHeight * 0.315);
        int chatWidth = HeightCenter.findRatioWidth(imgParents_Scene1.getWidth(), imgParents_Scene1.getHeight(), chatHeight);

        imgParents_Scene1 = Bitmap.createScaledBitmap(imgParents_Scene1, chatWidth, chatHeight, true);

        imgEgg_Scene_1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.scene_1_egg, bmpOptions);
        int eggHeight = (int) (chatHeight * 0.25);
        int eggWidth = HeightCenter.findRatioWidth(imgEgg_Scene_1.getWidth(), imgEgg_Scene_1.getHeight(), eggHeight);

        imgEgg_Scene_1 = Bitmap.createScaledBitmap(imgEgg_Scene_1, eggWidth, eggHeight, true);

        imgSun_Scene1_2 = BitmapFactory.decodeResource(getResources(),
                R.drawable.scene_1_sun, bmpOptions);
        int sunHeight = (int) (mMiddleHeight * 0.23);
        int sunWidth = HeightCenter.findRatioWidth(imgSun_Scene1_2.getWidth(), imgSun_Scene1_2.getHeight(), sunHeight);

        imgSun_Scene1_2 = Bitmap.createScaledBitmap(imgSun_Scene1_2, sunWidth, sunHeight, true);
        //Clear all views must clear every time when re-scene
        sceneHolder.removeAllViews();


        // Children draw in the order they are added, so the stack is sky colour, sun, background,
        // parents, egg and then the frame. The sun therefore sits behind the background image.
        View layer_color = new View(c);
        layer_color.setBackgroundColor(getResources().getColor(R.color.BlueSplash));
        // Solid colour layer sized to the scaled background.
        sceneHolder.addView(layer_color, imgBackground_Day_Scene1_2.getWidth(), imgBackground_Day_Scene1_2.getHeight());


        layerSun = new ImageView(c);
        layerSun.setImageBitmap(imgSun_Scene1_2);
        sceneHolder.addView(layerSun, imgSun_Scene1_2.getWidth(), imgSun_Scene1_2.getHeight());

        // For a 1000 × 600 scene the sun gets a top margin of 42 px and a left margin of 370 px.
        int sun_distance_from_top = (int) (mMiddleHeight * 0.07);
        int sun_distance_from_left = (int) (mMiddleWidth * 0.37);
        RelativeLayout.LayoutParams layerSunParam = (RelativeLayout.LayoutParams) layerSun
                .getLayoutParams();
        layerSunParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layerSunParam.leftMargin = sun_distance_from_left;
        layerSunParam.topMargin = sun_distance_from_top;
        layerSun.setLayoutParams(layerSunParam);
        // Hidden until the start listener of the second entrance step shows it.
        layerSun.setVisibility(View.INVISIBLE);

        //DRAW Background
        ImageView layerBack = new ImageView(c);
        layerBack.setImageBitmap(imgBackground_Day_Scene1_2);
        sceneHolder.addView(layerBack, imgBackground_Day_Scene1_2.getWidth(), imgBackground_Day_Scene1_2.getHeight());

        layerCharacter_Parent = new ImageView(c);
        layerCharacter_Parent.setImageBitmap(imgParents_Scene1);
        sceneHolder.addView(layerCharacter_Parent, imgParents_Scene1.getWidth(), imgParents_Scene1.getHeight());

        // Parents are centred horizontally and pushed down 54% of the height, for example 324 px
        // when the height is 600.
        int parent_distance_from_top = (int)(mMiddleHeight * 0.54);
        RelativeLayout.LayoutParams layerParentParams = (RelativeLayout.LayoutParams) layerCharacter_Parent
                .getLayoutParams();

        layerParentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layerParentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layerParentParams.topMargin = parent_distance_from_top;

        layerCharacter_Parent.setLayoutParams(layerParentParams);
        layerCharacter_Parent.setVisibility(View.INVISIBLE);


        layerCharacter_Egg = new ImageView(c);
        layerCharacter_Egg.setImageBitmap(imgEgg_Scene_1);
        sceneHolder.addView(layerCharacter_Egg, imgEgg_Scene_1.getWidth(), imgEgg_Scene_1.getHeight());

        int egg_distance_from_top = (int)(mMiddleHeight * 0.76);
        // For a 1000 × 600 scene the egg sits 470 px from the left and 456 px from the top.
        egg_distance_from_left = (int)(mMiddleWidth * 0.47);//child from left side  (SAVE into variable)
        RelativeLayout.LayoutParams layerEggParams = (RelativeLayout.LayoutParams) layerCharacter_Egg
                .getLayoutParams();
        layerEggParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layerEggParams.topMargin = egg_distance_from_top;
        layerEggParams.leftMargin = egg_distance_from_left;


        layerCharacter_Egg.setLayoutParams(layerEggParams);
        // Hidden until the sliding step starts.
        layerCharacter_Egg.setVisibility(View.INVISIBLE);


        //DRAW Frame Overlay
        ImageView layerFrame = new ImageView(c);
        layerFrame.setImageBitmap(imgFrame_Scene1_2);
        // Added last so the frame draws over every other layer.
        sceneHolder.addView(layerFrame, imgFrame_Scene1_2.getWidth(), imgFrame_Scene1_2.getHeight());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_animation, container, false);


        // Fields set by newInstance are lost when the system recreates the fragment through its
        // no-argument constructor. The context therefore falls back to the activity, and the width
        // falls back to the argument bundle.
        if (c == null) {
            c = getActivity();
        }
        if (mMiddleWidth == 0 && getArguments() != null) {
            mMiddleWidth = getArguments().getInt(ARG_MIDDLE_WIDTH);
        }
        LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sceneHolder = (RelativeLayout)v.findViewById(R.id.sceneHolder);

        //Update activity button of layout
        ((SplashScreenActivity)getActivity()).updateButtonAndIndicator(true, 0);

        // initBitmap must run before RunScene_One, which reads the views, bitmaps and
        // mMiddleHeight it sets.
        initBitmap();

        RunScene_One();


        return  v;
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before cancel because cancelling fires onAnimationEnd, whose
        // handler would otherwise start the wobble again.
        if (mEggAnimation != null) {
            mEggAnimation.removeAllListeners();
            mEggAnimation.cancel();
            mEggAnimation = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Sets both fields directly and also saves position and width in the arguments. Only the
     * bundled values survive recreation; the context is taken again from the activity.
     */
    public static AnimationFragment1 newInstance(Context parent_context, int position,int mMiddleWidth) {
        AnimationFragment1 myFragment = new AnimationFragment1();
        myFragment.c = parent_context ;
        myFragment.mMiddleWidth = mMiddleWidth;
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_MIDDLE_WIDTH, mMiddleWidth);
        myFragment.setArguments(b);

        return myFragment;
    }


    public void RunScene_One()
    {

        // Seven keyframes spread over 1000 ms, six steps of about 167 ms each. The egg hops up 15
        // px, drops back, hops 10 px and settles. Only translationY is animated, so the wobble
        // runs alongside the entrance's translationX moves.
        ObjectAnimator layerEgg_Animation = ObjectAnimator.ofFloat(layerCharacter_Egg, "translationY", 0, 0, -15, 0, -10, 0,0).setDuration(1000);
        // Restart the egg wobble after a pause each time it ends
        layerEgg_Animation.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animator)
            {
                // Each end restarts the same animator after a 2000 ms delay, giving a 3 s cycle
                // that repeats until onDestroyView removes this listener.
                animator.setStartDelay(2000);
                animator.start();
            }
        });
        mEggAnimation = layerEgg_Animation;
        layerEgg_Animation.start();

        // The pivot is in the sun view's own coordinates, so (mMiddleWidth, mMiddleHeight) lies
        // far to its lower right. The 45° to 0° rotation therefore swings the sun along an arc
        // into place rather than spinning it on the spot.
        layerSun.setPivotX(mMiddleWidth);
        layerSun.setPivotY(mMiddleHeight);


        // Worked example: width 1000 and parents 300 px wide give -(500 + 300) = -800. The centred
        // parents start at x 350, so they move to -450 and end up fully left of the holder.
        int charInitPosition = (int) (-1.0f * (mMiddleWidth/2.0f + imgParents_Scene1.getWidth()));
        // With a left margin of 470 and an egg 40 px wide, the offset is -510, which puts the
        // egg's right edge at x 0.
        int eggInitPosition = (egg_distance_from_left + imgEgg_Scene_1.getWidth()) * -1;

        AnimatorSet Scene_1_Entrance_Seq1 = new AnimatorSet();

        // First step: within 100 ms, while the characters are still invisible, tilt the sun 45°
        // and move the parents and egg to their off-screen start offsets.
        Scene_1_Entrance_Seq1.playTogether(
                ObjectAnimator.ofFloat(layerSun, "rotation", 45)
                        .setDuration(100),
                ObjectAnimator.ofFloat(layerCharacter_Parent, "translationX", charInitPosition)
                        .setDuration(100),
                ObjectAnimator.ofFloat(layerCharacter_Egg, "translationX", eggInitPosition)
                        .setDuration(100));

        // Second step shows the sun as it starts and rotates it back to 0° over 1 s around the
        // distant pivot.
        Animator Scene_1_Entrance_Seq2 =  ObjectAnimator.ofFloat(layerSun, "rotation", 45, 0).setDuration(1000);
        Scene_1_Entrance_Seq2.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animator) {
                layerSun.setVisibility(View.VISIBLE);

            }
            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });



        // Third step makes the parents and egg visible and slides both from their offsets to their
        // layout positions. setDuration on the set applies the 1.5 s to both child animators.
        AnimatorSet Scene_1_Entrance_Seq3 = new AnimatorSet();
        Scene_1_Entrance_Seq3.playTogether(
                ObjectAnimator.ofFloat(layerCharacter_Parent, "translationX", charInitPosition, 0),
                ObjectAnimator.ofFloat(layerCharacter_Egg, "translationX", eggInitPosition, 0)
        );
        Scene_1_Entrance_Seq3.setDuration(1500);
        Scene_1_Entrance_Seq3.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animator) {
                layerCharacter_Egg.setVisibility(View.VISIBLE);
                layerCharacter_Parent.setVisibility(View.VISIBLE);

            }
            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet animation_Scene_1_Entrance = new AnimatorSet();
        // The steps run one after another after a 500 ms delay, so the entrance finishes about 3.1
        // s after start: 500 + 100 + 1000 + 1500 ms.
        animation_Scene_1_Entrance.playSequentially(
                Scene_1_Entrance_Seq1,
                Scene_1_Entrance_Seq2,
                Scene_1_Entrance_Seq3
        );
        animation_Scene_1_Entrance.setStartDelay(500);
        animation_Scene_1_Entrance.addListener(new Animator.AnimatorListener(){
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation_Scene_1_Entrance.start();

    }






}
