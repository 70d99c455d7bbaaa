/*
 * Builds an animated scene from layered bitmaps and pans a wide photo strip sideways behind a
 * frame. The layers are a background, the photo strip and a frame, stacked in that order inside
 * sceneHolder. onCreateView must call initBitmap before RunScene_Four, because the scene reads the
 * scaled bitmaps and mMiddleHeight that initBitmap fills in. The pan is driven by a CountDownTimer
 * that restarts itself; onResume starts it over and onPause cancels it. Any entrance AnimatorSet
 * handed to newInstance is wrapped in a new set and started along with the scene.
 */
package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

public class AnimationFragment4 extends ScrollTabHolderFragment {
    private int mPosition;
    private static String ARG_POSITION = "position";
    private static final String ARG_MIDDLE_WIDTH = "middleWidth";
    private Context c;
    Bitmap imgBackground_Day_Scene1_2;
    Bitmap imgBackground_Scene4;
    Bitmap imgPhoto_Scene_4;
    Bitmap imgFrame_Scene_4;
    ImageView layerPhotos,layerPhotos2;
    CountDownTimer layerPhotos_Timer;
    Matrix matrix_Photos,matrix_Photos2;
    AnimatorSet animation_Scene_Entrance;
    RelativeLayout sceneHolder;
    int mMiddleWidth,mMiddleHeight;
    Matrix mMatrix;
    int mScreenWidth ,mScreenHeight;
    /**
     * Length of one pan cycle in milliseconds; RunScene_Four sets it before building the timer
     * that reads it.
     */
    int Duration;
    Boolean loaded = false;
    /**
     * Photo bitmap width plus its left margin. The timer moves the strip by up to half of this
     * value in each cycle.
     */
    int panWidth;


    public AnimationFragment4() {
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this.getActivity());
        getActivity().invalidateOptionsMenu();
        // Cancelling first clears any pending tick, so the pan starts again from offset zero
        // rather than running two countdowns.
        if (layerPhotos_Timer != null) { layerPhotos_Timer.cancel(); layerPhotos_Timer.start(); }
    }
    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this.getActivity());
        if (layerPhotos_Timer != null) { layerPhotos_Timer.cancel(); }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    @Override
    public void adjustScroll(int scrollHeight) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Any exception, such as missing arguments, is swallowed and leaves mPosition at 0.
            // The key used is whatever the static ARG_POSITION holds at this moment.
            mPosition = getArguments().getInt(ARG_POSITION);
        }catch (Exception e){}


    }
    public void initBitmap(){
        mMatrix = new Matrix();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel and drops alpha, so large scene bitmaps take half the
        // memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.Options option565 = new BitmapFactory.Options();
        option565.inPreferredConfig = Bitmap.Config.RGB_565;
        imgBackground_Day_Scene1_2 = BitmapFactory.decodeResource(getResources(),R.drawable.scene_1_background_day, options);
        // The scene height comes from the day background's aspect ratio at mMiddleWidth. The
        // evening background and the frame reuse this height, so all three layers line up.
        mMiddleHeight = HeightCenter.findRatioHeight(imgBackground_Day_Scene1_2.getWidth(), imgBackground_Day_Scene1_2.getHeight(), mMiddleWidth);
        // The decoded bitmap is replaced by its scaled copy, so only the resized version is kept
        // in the field.
        imgBackground_Day_Scene1_2 = Bitmap.createScaledBitmap(imgBackground_Day_Scene1_2, mMiddleWidth,mMiddleHeight, true);

        imgBackground_Scene4 = BitmapFactory.decodeResource(getResources(),R.drawable.scene_4_background_evening, options);
        imgBackground_Scene4 = Bitmap.createScaledBitmap(imgBackground_Scene4, mMiddleWidth,mMiddleHeight, true);


        imgPhoto_Scene_4 = BitmapFactory.decodeResource(getResources(),R.drawable.scene_4_photos2, options);
        // The strip's base width is 1.8 times the middle width; for example, 600 gives 1080.
        int photo_Width = (int)(mMiddleWidth * 2 * 0.9);
        int photo_Height = HeightCenter.findRatioHeight(imgPhoto_Scene_4.getWidth(), imgPhoto_Scene_4.getHeight(), photo_Width);

        // Enlarging by 1.7 makes the strip much wider than the scene; for example, 1080 becomes
        // 1836. This gives it room to slide.
        imgPhoto_Scene_4 = Bitmap.createScaledBitmap(imgPhoto_Scene_4, (int)(photo_Width * 1.7), (int)(photo_Height * 1.7), true);

        // Decoded with the same RGB_565 settings as the other layers.
        imgFrame_Scene_4 = BitmapFactory.decodeResource(getResources(),R.drawable.scene_4_frame_02, option565);
        imgFrame_Scene_4 = Bitmap.createScaledBitmap(imgFrame_Scene_4, mMiddleWidth,mMiddleHeight, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater1;
        final View v = inflater.inflate(R.layout.fragment_animation, container, false);
        // When newInstance did not supply a context, the hosting activity is used for building
        // views.
        if (c == null) { c = getActivity(); }
        // Zero means newInstance did not set the width, so it is recovered from the arguments
        // bundle.
        if (mMiddleWidth == 0 && getArguments() != null) { mMiddleWidth = getArguments().getInt(ARG_MIDDLE_WIDTH); }
        inflater1 = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        sceneHolder = (RelativeLayout)v.findViewById(R.id.sceneHolder);

        // The bitmaps must be ready before the scene is built, because RunScene_Four sizes every
        // layer from them.
        initBitmap();
        RunScene_Four();
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Context, entrance animation and middle width go straight into fields; the middle width is
     * also kept in the arguments bundle. onCreateView reads c and mMiddleWidth from these fields.
     */
    public static AnimationFragment4 newInstance(Context parent_context, int position, AnimatorSet animation_Scene_Entrance, int mMiddleWidth) {
        AnimationFragment4 myFragment = new AnimationFragment4();
        myFragment.c = parent_context;
        myFragment.animation_Scene_Entrance = animation_Scene_Entrance;
        myFragment.mMiddleWidth = mMiddleWidth;
        ARG_POSITION = Integer.toString(position);
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_MIDDLE_WIDTH, mMiddleWidth);
        myFragment.setArguments(b);
        return myFragment;
    }
    public void RunScene_Four(){
        // Clearing old views and cancelling the old timer lets the scene be rebuilt without
        // stacking layers or running two pans.
        sceneHolder.removeAllViews();
        if(layerPhotos_Timer != null){layerPhotos_Timer.cancel();}

        //Set Background
        ImageView layerBack = new ImageView(c);
        layerBack.setImageBitmap(imgBackground_Scene4);
        // Each layer is sized to its bitmap. Later children of the RelativeLayout draw on top, so
        // the frame added last covers the photos.
        sceneHolder.addView(layerBack, imgBackground_Scene4.getWidth(), imgBackground_Scene4.getHeight());
        //Photos
        layerPhotos = new ImageView(c);
        layerPhotos.setImageBitmap(imgPhoto_Scene_4);
        // MATRIX scale type is needed for the translations passed to setImageMatrix to take
        // effect.
        layerPhotos.setScaleType(ImageView.ScaleType.MATRIX);
        sceneHolder.addView(layerPhotos, imgPhoto_Scene_4.getWidth(), imgPhoto_Scene_4.getHeight());
        // This one matrix is reset, rebuilt and applied again on every tick.
        matrix_Photos = layerPhotos.getImageMatrix();
        int photo_distance_from_top = (int) (mMiddleHeight * 0.23);
        int photo_distance_from_left = (int) (mMiddleWidth * 0.13);
        RelativeLayout.LayoutParams layerEggParams = (RelativeLayout.LayoutParams)layerPhotos.getLayoutParams();
        layerEggParams.topMargin = photo_distance_from_top;
        layerEggParams.leftMargin = photo_distance_from_left;
        layerPhotos.setLayoutParams(layerEggParams);
        // For example, a 1836-pixel strip with a 78-pixel margin gives 1914, so each cycle pans
        // 957 pixels.
        panWidth = (imgPhoto_Scene_4.getWidth() + photo_distance_from_left);

        ImageView layerFrame = new ImageView(c);
        layerFrame.setImageBitmap(imgFrame_Scene_4);
        sceneHolder.addView(layerFrame, imgFrame_Scene_4.getWidth(), imgFrame_Scene_4.getHeight());


        Duration = 8000;
        // The timer ticks every 10 ms for 8 s. onFinish restarts it, so the pan loops until
        // RunScene_Four or onPause cancels it.
        layerPhotos_Timer = new CountDownTimer(Duration, 10) {
            int type = 1;
            public void onTick(long millisUntilFinished) {
                try{
                    matrix_Photos.reset();
                    // Dividing by 99% of Duration lets percent run from 0 to just over 1. For
                    // example, with 4000 ms left, percent is 4000 / 7920, about 0.505. Note that
                    // panWidth / 2 is integer division.
                    float percent = (Duration - (float) millisUntilFinished) / (Duration * 0.99f);
                    float dx = percent * (panWidth / 2);
                    // With type 1 the offset is negative, so the strip slides left as the cycle
                    // goes on.
                    if (type == 1) { dx = -1 * dx;
                    } else { float pre_dx = -1f * (panWidth / 2f);
                        matrix_Photos.preTranslate(pre_dx, 0);
                    }
                    matrix_Photos.postTranslate(dx, 0);
                    layerPhotos.setImageMatrix(matrix_Photos);
                    layerPhotos.invalidate();
                } catch (Exception e){
                    // Any failure during a tick stops the timer for good.
                    cancel();
                }
            }

            public void onFinish() {
                try{
                    // Restarting here makes the pan loop. Each new cycle jumps back to offset
                    // zero.
                    layerPhotos_Timer.start();
                }catch(Exception e){
                    cancel();
                }

            }
        }.start();

        final AnimatorSet animation_Scene_4_Entrance = new AnimatorSet();
        // If no entrance animation was passed, an empty set is started.
        if (animation_Scene_Entrance != null) { animation_Scene_4_Entrance.playSequentially(animation_Scene_Entrance); }
        animation_Scene_4_Entrance.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) { }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animation_Scene_4_Entrance.start();
    }
}
