/*
 * Plays the fifth animated scene as a pager fragment: it decodes a backdrop, a frame, seven animal
 * markers and one shared shadow bitmap, sizes them from a width passed in, places them as
 * ImageViews and pops the animals in one after another. newInstance stores the context and width,
 * and onCreate restores the width from the arguments. onCreateView inflates the container and
 * calls initBitmap, which fills the bitmap fields and mMiddleHeight. On the first
 * setUserVisibleHint call while the fragment is visible, RunScene_Five reads those fields, so it
 * depends on initBitmap having run, and the loaded flag limits it to one run per instance.
 * onResume and onPause also report activation to AppEventsLogger.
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
import com.nineoldandroids.animation.ObjectAnimator;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

public class AnimationFragment5 extends ScrollTabHolderFragment {

    Matrix mMatrix;
    /**
     * mMiddleWidth comes from newInstance or, after recreation, from the arguments in onCreate.
     * mMiddleHeight stays 0 until initBitmap derives it from the background bitmap. Every bitmap
     * size and view margin below is computed from these two values.
     */
    int mMiddleWidth, mMiddleHeight;
    int mScreenWidth, mScreenHeight;
    /**
     * Boxed flag that starts false and is set true just before the first RunScene_Five call. This
     * makes the entrance play at most once per instance, even though setUserVisibleHint can fire
     * many times.
     */
    Boolean loaded = false;

    /**
     * Used to create every ImageView in RunScene_Five. newInstance sets it, or onCreate takes it
     * from the activity when the instance was created without it.
     */
    private Context context;
    private int mPosition;
    /**
     * Not final: newInstance overwrites this static key with the position's decimal text, so every
     * instance uses whatever key the most recent newInstance call wrote.
     */
    private static String ARG_POSITION = "position";
    private static final String ARG_MIDDLE_WIDTH = "middleWidth";

    /**
     * Container from R.layout.fragment_animation; RunScene_Five clears it and stacks the scene
     * layers into it in draw order.
     */
    RelativeLayout sceneHolder;

    // SCENE 5
    Bitmap imgBackground_Day_Scene1_2, imgFrame_Scene5, imgBackgroud_Scene5, imgStag_Scene5, imgShadow_Scene5, imgDolphin_Scene5, imgKangaroo_Scene5, imgGiraffe_Scene5, imgPenguin_Scene5, imgPolar_Scene5, imgStork_Scene5;

    /**
     * Logs activation to AppEventsLogger while resumed, paired with deactivateApp in onPause, and
     * asks the activity to rebuild its options menu.
     */
    @Override
    public void onResume(){
        super.onResume();
        AppEventsLogger.activateApp(getActivity());
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Closes the activation logged in onResume.
     */
    @Override
    public void onPause(){
        super.onPause();
        AppEventsLogger.deactivateApp(getActivity());
    }

    /**
     * Empty, so this fragment adds nothing to the menu when called.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

    /**
     * Left empty: scroll offsets pushed from the tab holder do not move this fragment's content.
     */
    @Override
    public void adjustScroll(int scrollHeight) {}

    /**
     * Restores mMiddleWidth from the arguments, falling back to the field's current value when the
     * key is absent. This keeps the width when the system recreates the fragment as a fresh
     * instance whose fields are zero.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMiddleWidth = getArguments().getInt(ARG_MIDDLE_WIDTH, mMiddleWidth);
        }
        // A recreated instance gets no context from newInstance, so the hosting activity is used
        // instead; the views built later need it non-null.
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the position back with the current static key. A key missing from the bundle
        // yields 0, and a null arguments bundle throws, is swallowed and leaves mPosition
        // unchanged (0 on a new instance).
        try{
            mPosition = getArguments().getInt(ARG_POSITION);
        }catch(Exception e){}
    }

    /**
     * Decodes and scales every scene bitmap into the fields RunScene_Five reads, so it must run
     * before that method. The background comes first because its decoded size sets mMiddleHeight,
     * which every later size uses.
     */
    public void initBitmap(){

        mMatrix = new Matrix();
        //------------------------------------------initial scene 5 bitmap------------------------------------------//

        BitmapFactory.Options options1 = new BitmapFactory.Options();
        // Both option sets prefer the 16-bit RGB_565 format, which takes half the memory per pixel
        // of 32-bit ARGB_8888 for these full-scene images.
        options1.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inPreferredConfig = Bitmap.Config.RGB_565;

        imgBackground_Day_Scene1_2 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_1_background_day, options1);

        // HeightCenter.findRatioHeight computes mMiddleHeight from the background's decoded width
        // and height and the target width. The backdrop and frame are then scaled to exactly
        // mMiddleWidth by mMiddleHeight, so the layers line up over each other.
        mMiddleHeight = HeightCenter.findRatioHeight(imgBackground_Day_Scene1_2.getWidth(), imgBackground_Day_Scene1_2.getHeight(), mMiddleWidth);

        imgBackground_Day_Scene1_2 = Bitmap.createScaledBitmap(imgBackground_Day_Scene1_2, mMiddleWidth, mMiddleHeight, true);

        imgBackgroud_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_background, options2);
        imgBackgroud_Scene5 = Bitmap.createScaledBitmap(imgBackgroud_Scene5, mMiddleWidth, mMiddleHeight, true);

        imgFrame_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_frame_03, options2);
        imgFrame_Scene5 = Bitmap.createScaledBitmap(imgFrame_Scene5, mMiddleWidth, mMiddleHeight, true);

        //------------character--------------//
        imgPenguin_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_marker_penguin, options1);

        // Each character size starts from a target height that is a fraction of the scene height,
        // and HeightCenter.findRatioWidth supplies the width from that bitmap's own size. For
        // example, a 1000 px high scene gives the penguin 220 px, the stag 170 and the kangaroo
        // 140.
        int imgPenguinHeight = (int) (mMiddleHeight * 0.22);
        int imgPenguinWidth = HeightCenter.findRatioWidth(imgPenguin_Scene5.getWidth(), imgPenguin_Scene5.getHeight(), imgPenguinHeight);

        imgPenguin_Scene5 = Bitmap.createScaledBitmap(imgPenguin_Scene5, imgPenguinWidth, imgPenguinHeight, true);

        imgShadow_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_marker_shadow, options1);

        // The shared shadow bitmap is sized once, from half the penguin's width, with its height
        // from findRatioHeight. The same bitmap is later shown under every animal, and
        // RunScene_Five sets each shadow view's width separately.
        int imgShadowWidth = (int) (imgPenguinWidth * 0.5);
        int imgShadoHeight = HeightCenter.findRatioHeight(imgShadow_Scene5.getWidth(), imgShadow_Scene5.getHeight(), imgShadowWidth);

        imgShadow_Scene5 = Bitmap.createScaledBitmap(imgShadow_Scene5, imgShadowWidth, imgShadoHeight, true);

        imgStag_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_marker_stag, options1);

        // imgPenguinHeight and imgPenguinWidth are reused as scratch values for the stag and
        // kangaroo. From here on they no longer hold the penguin's size.
        imgPenguinHeight = (int) (mMiddleHeight * 0.17);
        imgPenguinWidth = HeightCenter.findRatioWidth(imgStag_Scene5.getWidth(), imgStag_Scene5.getHeight(), imgPenguinHeight);

        imgStag_Scene5 = Bitmap.createScaledBitmap(imgStag_Scene5, imgPenguinWidth, imgPenguinHeight, true);

        imgKangaroo_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_marker_kangaroo, options1);

        imgPenguinHeight = (int) (mMiddleHeight * 0.14);
        imgPenguinWidth = HeightCenter.findRatioWidth(imgKangaroo_Scene5.getWidth(), imgKangaroo_Scene5.getHeight(), imgPenguinHeight);

        imgKangaroo_Scene5 = Bitmap.createScaledBitmap(imgKangaroo_Scene5, imgPenguinWidth, imgPenguinHeight, true);

        imgGiraffe_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_marker_giraffe, options1);

        // The giraffe gets no size calculation of its own: it is scaled into the box computed from
        // the kangaroo bitmap at 14% of the scene height, so its proportions follow the kangaroo's
        // rather than its own.
        imgGiraffe_Scene5 = Bitmap.createScaledBitmap(imgGiraffe_Scene5, imgPenguinWidth, imgPenguinHeight, true);

        imgDolphin_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_marker_dolphin, options1);

        // The same scratch reuse covers the last three animals: the dolphin and stork at 12% of
        // the scene height and the polar at 10%. Each width comes from that animal's own bitmap.
        int imgBoatHeight = (int) (mMiddleHeight * 0.12);
        int imgBoatWidth = HeightCenter.findRatioWidth(imgDolphin_Scene5.getWidth(), imgDolphin_Scene5.getHeight(), imgBoatHeight);

        imgDolphin_Scene5 = Bitmap.createScaledBitmap(imgDolphin_Scene5, imgBoatWidth, imgBoatHeight, true);

        imgPolar_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_marker_polar, options1);

        imgBoatHeight = (int) (mMiddleHeight * 0.10);
        imgBoatWidth = HeightCenter.findRatioWidth(imgPolar_Scene5.getWidth(), imgPolar_Scene5.getHeight(), imgBoatHeight);

        imgPolar_Scene5 = Bitmap.createScaledBitmap(imgPolar_Scene5, imgBoatWidth, imgBoatHeight, true);

        imgStork_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_5_marker_stork, options1);

        imgBoatHeight = (int) (mMiddleHeight * 0.12);
        imgBoatWidth = HeightCenter.findRatioWidth(imgStork_Scene5.getWidth(), imgStork_Scene5.getHeight(), imgBoatHeight);

        imgStork_Scene5 = Bitmap.createScaledBitmap(imgStork_Scene5, imgBoatWidth, imgBoatHeight, true);

    }

    /**
     * Only the container and the bitmaps are built here. The ImageViews and animations are created
     * later in RunScene_Five, once the fragment is visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_animation, container, false);

        // Uses the context set in newInstance, or the activity when the system recreated the
        // fragment.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must be set before RunScene_Five runs, since that method clears and fills this holder.
        sceneHolder = (RelativeLayout) v.findViewById(R.id.sceneHolder);

        // Decoding runs on each view creation, so a recreated view gets fresh bitmaps sized from
        // the current mMiddleWidth.
        initBitmap();

        return v;
    }

    /**
     * Starts the scene the first time this callback runs while the fragment is visible. isVisible
     * is false before the view exists, so a hint delivered before onCreateView does nothing and
     * the scene waits for a later call. The loaded flag then blocks replays when the user swipes
     * back.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isVisible()) {
            if (!loaded) {
                loaded = true;
                RunScene_Five();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets context and mMiddleWidth; the width is also kept in the arguments so a recreated
     * instance can restore it in onCreate.
     */
    public static AnimationFragment5 newInstance(Context context, int position, int middleWidth) {
        // Fields set here last only as long as this instance. The width is also placed in the
        // arguments so onCreate can restore it; the context is not, and must be taken again from
        // the activity.
        AnimationFragment5 myFragment = new AnimationFragment5();
        myFragment.context = context;
        myFragment.mMiddleWidth = middleWidth;

        // Overwrites the shared static key: with position 2 the key becomes "2". The position is
        // stored under that same key below and read back in onViewCreated with whatever key is
        // current then.
        ARG_POSITION = Integer.toString(position);

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_MIDDLE_WIDTH, middleWidth);
        myFragment.setArguments(b);

        return myFragment;
    }


    /**
     * Rebuilds the whole scene from the bitmaps made by initBitmap and plays the entrance. Layers
     * go in back to front: the background, then each animal's shadow followed by the animal, then
     * the frame on top, since a RelativeLayout draws children in the order added. Animals and
     * shadows start INVISIBLE and are shown by their own animation's start listener.
     */
    public void RunScene_Five() {

        // Clears layers from any earlier run so a repeated call does not stack duplicate views.
        sceneHolder.removeAllViews();

        RelativeLayout.LayoutParams bgImgLayoutParams;

        ImageView layerBack = new ImageView(context);
        layerBack.setImageBitmap(imgBackgroud_Scene5);
        // addView with an explicit width and height gives each child RelativeLayout.LayoutParams
        // with no alignment rules. Positions therefore come only from the top and left margins set
        // afterwards, measured from the holder's top-left corner.
        sceneHolder.addView(layerBack, imgBackgroud_Scene5.getWidth(), imgBackgroud_Scene5.getHeight());

        ImageView layerPenguin = new ImageView(context);
        layerPenguin.setImageBitmap(imgPenguin_Scene5);
        layerPenguin.setVisibility(View.INVISIBLE);

        ImageView layerPenguin_Shadow = new ImageView(context);
        layerPenguin_Shadow.setImageBitmap(imgShadow_Scene5);
        layerPenguin_Shadow.setVisibility(View.INVISIBLE);

        // The shadow view is added before its animal so it draws beneath it. The penguin's shadow
        // view takes the full penguin width, while the later shadows take half of their animal's
        // width; every shadow wraps its height to the bitmap.
        sceneHolder.addView(layerPenguin_Shadow, imgPenguin_Scene5.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        sceneHolder.addView(layerPenguin, imgPenguin_Scene5.getWidth(), imgPenguin_Scene5.getHeight());

        // Animal anchors are fractions of the scene: the penguin sits 27% down and 37% across.
        int layer_Top = (int) (mMiddleHeight * 0.27);
        int layerLeft = (int) (mMiddleWidth * 0.37);

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerPenguin.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerPenguin.setLayoutParams(bgImgLayoutParams);

        // Each shadow is placed just above the animal's bottom edge; here it moves up by 8% of the
        // animal's height and left by 3% of its width. With a 600 px scene height, a penguin 132
        // high at top 162 puts the shadow at 162 + 132 − 10.56 = 283.44, truncated to 283.
        layer_Top = (int) (layer_Top + imgPenguin_Scene5.getHeight() - (imgPenguin_Scene5.getHeight() * 0.08));
        layerLeft = (int) (layerLeft - (imgPenguin_Scene5.getWidth() * 0.03));

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerPenguin_Shadow.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerPenguin_Shadow.setLayoutParams(bgImgLayoutParams);


        ImageView layerStag = new ImageView(context);
        layerStag.setImageBitmap(imgStag_Scene5);
        layerStag.setVisibility(View.INVISIBLE);

        ImageView layerStag_Shadow = new ImageView(context);
        layerStag_Shadow.setImageBitmap(imgShadow_Scene5);
        layerStag_Shadow.setVisibility(View.INVISIBLE);

        // Half-width shadow view for the stag; every later animal repeats this pattern with its
        // own anchor and shadow offsets.
        sceneHolder.addView(layerStag_Shadow, (int)(imgStag_Scene5.getWidth() * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        sceneHolder.addView(layerStag, imgStag_Scene5.getWidth(), imgStag_Scene5.getHeight());

        layer_Top = (int) (mMiddleHeight * 0.395);
        layerLeft = (int) (mMiddleWidth * 0.175);

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerStag.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerStag.setLayoutParams(bgImgLayoutParams);

        // The stag's shadow shifts right by 30% of the stag's width instead of left like the
        // penguin's.
        layer_Top = (int) (layer_Top + imgStag_Scene5.getHeight() - (imgStag_Scene5.getHeight() * 0.08));
        layerLeft = (int) (layerLeft + (imgStag_Scene5.getWidth() * 0.3));

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerStag_Shadow.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerStag_Shadow.setLayoutParams(bgImgLayoutParams);


        ImageView layerKangaroo = new ImageView(context);
        layerKangaroo.setImageBitmap(imgKangaroo_Scene5);
        layerKangaroo.setVisibility(View.INVISIBLE);

        ImageView layerKangaroo_Shadow = new ImageView(context);
        layerKangaroo_Shadow.setImageBitmap(imgShadow_Scene5);
        layerKangaroo_Shadow.setVisibility(View.INVISIBLE);

        sceneHolder.addView(layerKangaroo_Shadow, (int)(imgKangaroo_Scene5.getWidth() * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        sceneHolder.addView(layerKangaroo, imgKangaroo_Scene5.getWidth(), imgKangaroo_Scene5.getHeight());

        layer_Top = (int) (mMiddleHeight * 0.58);
        layerLeft = (int) (mMiddleWidth * 0.65);

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerKangaroo.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerKangaroo.setLayoutParams(bgImgLayoutParams);

        layer_Top = (int) (layer_Top + imgKangaroo_Scene5.getHeight() - (imgKangaroo_Scene5.getHeight() * 0.08));
        layerLeft = (int) (layerLeft + (imgKangaroo_Scene5.getWidth() * 0.1));

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerKangaroo_Shadow.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerKangaroo_Shadow.setLayoutParams(bgImgLayoutParams);


        ImageView layerGiraffe = new ImageView(context);
        layerGiraffe.setImageBitmap(imgGiraffe_Scene5);
        layerGiraffe.setVisibility(View.INVISIBLE);

        ImageView layerGiraffe_Shadow = new ImageView(context);
        layerGiraffe_Shadow.setImageBitmap(imgShadow_Scene5);
        layerGiraffe_Shadow.setVisibility(View.INVISIBLE);

        sceneHolder.addView(layerGiraffe_Shadow, (int)(imgGiraffe_Scene5.getWidth() * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        sceneHolder.addView(layerGiraffe, imgGiraffe_Scene5.getWidth(), imgGiraffe_Scene5.getHeight());

        layer_Top = (int) (mMiddleHeight * 0.45);
        layerLeft = (int) (mMiddleWidth * 0.7);

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerGiraffe.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerGiraffe.setLayoutParams(bgImgLayoutParams);

        // The giraffe lifts its shadow by 15% of its height rather than 8%, so the shadow sits
        // higher under that bitmap.
        layer_Top = (int) (layer_Top + imgGiraffe_Scene5.getHeight() - (imgGiraffe_Scene5.getHeight() * 0.15));
        layerLeft = (int) (layerLeft + (imgGiraffe_Scene5.getWidth() * 0.35));

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerGiraffe_Shadow.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerGiraffe_Shadow.setLayoutParams(bgImgLayoutParams);


        ImageView layerDolphin = new ImageView(context);
        layerDolphin.setImageBitmap(imgDolphin_Scene5);
        layerDolphin.setVisibility(View.INVISIBLE);

        ImageView layerDolphin_Shadow = new ImageView(context);
        layerDolphin_Shadow.setImageBitmap(imgShadow_Scene5);
        layerDolphin_Shadow.setVisibility(View.INVISIBLE);

        sceneHolder.addView(layerDolphin_Shadow, (int)(imgDolphin_Scene5.getWidth() * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        sceneHolder.addView(layerDolphin, imgDolphin_Scene5.getWidth(), imgDolphin_Scene5.getHeight());

        layer_Top = (int) (mMiddleHeight * 0.66);
        layerLeft = (int) (mMiddleWidth * 0.37);

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerDolphin.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerDolphin.setLayoutParams(bgImgLayoutParams);

        // The dolphin's shadow is lifted by 10% of its height and shifted right by a third of its
        // width.
        layer_Top = (int) (layer_Top + imgDolphin_Scene5.getHeight() - (imgDolphin_Scene5.getHeight() * 0.10));
        layerLeft = (int) (layerLeft + (imgDolphin_Scene5.getWidth() * 0.33));

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerDolphin_Shadow.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerDolphin_Shadow.setLayoutParams(bgImgLayoutParams);

        ImageView layerPolar = new ImageView(context);
        layerPolar.setImageBitmap(imgPolar_Scene5);
        layerPolar.setVisibility(View.INVISIBLE);

        ImageView layerPolar_Shadow = new ImageView(context);
        layerPolar_Shadow.setImageBitmap(imgShadow_Scene5);
        layerPolar_Shadow.setVisibility(View.INVISIBLE);

        sceneHolder.addView(layerPolar_Shadow, (int)(imgPolar_Scene5.getWidth() * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        sceneHolder.addView(layerPolar, imgPolar_Scene5.getWidth(), imgPolar_Scene5.getHeight());

        layer_Top = (int) (mMiddleHeight * 0.31);
        layerLeft = (int) (mMiddleWidth * 0.555);

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerPolar.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerPolar.setLayoutParams(bgImgLayoutParams);

        layer_Top = (int) (layer_Top + imgPolar_Scene5.getHeight() - (imgPolar_Scene5.getHeight() * 0.08));
        layerLeft = (int) (layerLeft + (imgPolar_Scene5.getWidth() * 0.33));

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerPolar_Shadow.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerPolar_Shadow.setLayoutParams(bgImgLayoutParams);

        ImageView layerStork = new ImageView(context);
        layerStork.setImageBitmap(imgStork_Scene5);
        layerStork.setVisibility(View.INVISIBLE);

        ImageView layerStork_Shadow = new ImageView(context);
        layerStork_Shadow.setImageBitmap(imgShadow_Scene5);
        layerStork_Shadow.setVisibility(View.INVISIBLE);

        sceneHolder.addView(layerStork_Shadow, (int)(imgStork_Scene5.getWidth() * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
        sceneHolder.addView(layerStork, imgStork_Scene5.getWidth(), imgStork_Scene5.getHeight());

        layer_Top = (int) (mMiddleHeight * 0.60);
        layerLeft = (int) (mMiddleWidth * 0.25);

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerStork.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerStork.setLayoutParams(bgImgLayoutParams);

        // Like the giraffe, the stork lifts its shadow by 15% of its height.
        layer_Top = (int) (layer_Top + imgStork_Scene5.getHeight() - (imgStork_Scene5.getHeight() * 0.15));
        layerLeft = (int) (layerLeft + (imgStork_Scene5.getWidth() * 0.16));

        bgImgLayoutParams = (RelativeLayout.LayoutParams) layerStork_Shadow.getLayoutParams();
        bgImgLayoutParams.topMargin = layer_Top;
        bgImgLayoutParams.leftMargin = layerLeft;
        layerStork_Shadow.setLayoutParams(bgImgLayoutParams);

        // The frame is scaled to the full scene size and added last, so it draws over the
        // background and every animal.
        ImageView layerFrame = new ImageView(context);
        layerFrame.setImageBitmap(imgFrame_Scene5);
        sceneHolder.addView(layerFrame, imgFrame_Scene5.getWidth(), imgFrame_Scene5.getHeight());


        // Each animal's set runs four animators together. The alpha keyframes 0, 1, 1, 1 reach
        // full opacity in the first third of the progress and hold there. Scale goes 0.3, 1.05,
        // 0.9, 1 to pop past full size and settle, while the shadow fades from 0 to 1 over the
        // same span.
        AnimatorSet Scene_5_Penguin = new AnimatorSet();
        Scene_5_Penguin.playTogether(ObjectAnimator.ofFloat(layerPenguin, "alpha", 0, 1f, 1f, 1f)
        ,ObjectAnimator.ofFloat(layerPenguin, "scaleX", 0.3f, 1.05f, 0.9f, 1)
        ,ObjectAnimator.ofFloat(layerPenguin, "scaleY", 0.3f, 1.05f, 0.9f, 1)
        ,ObjectAnimator.ofFloat(layerPenguin_Shadow, "alpha", 0, 1f));
        // Needed because these views start INVISIBLE and animating alpha does not change
        // visibility; without this, the animal and its shadow would never appear.
        Scene_5_Penguin.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                layerPenguin.setVisibility(View.VISIBLE);
                layerPenguin_Shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

        });


        // Same pop-in as the penguin's, for the polar layer; the sets below differ only in the
        // views they target.
        AnimatorSet Scene_5_Polar = new AnimatorSet();
        Scene_5_Polar.playTogether(ObjectAnimator.ofFloat(layerPolar, "alpha", 0, 1f, 1f, 1f)
        , ObjectAnimator.ofFloat(layerPolar, "scaleX", 0.3f, 1.05f, 0.9f, 1)
        , ObjectAnimator.ofFloat(layerPolar, "scaleY", 0.3f, 1.05f, 0.9f, 1)
        , ObjectAnimator.ofFloat(layerPolar_Shadow, "alpha", 0, 1f));
        Scene_5_Polar.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                layerPolar.setVisibility(View.VISIBLE);
                layerPolar_Shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

        });


        AnimatorSet Scene_5_Giraffe = new AnimatorSet();
        Scene_5_Giraffe.playTogether(ObjectAnimator.ofFloat(layerGiraffe, "alpha", 0, 1f, 1f, 1f)
        , ObjectAnimator.ofFloat(layerGiraffe, "scaleX", 0.3f, 1.05f, 0.9f, 1)
        , ObjectAnimator.ofFloat(layerGiraffe, "scaleY", 0.3f, 1.05f, 0.9f, 1)
        , ObjectAnimator.ofFloat(layerGiraffe_Shadow, "alpha", 0, 1f));
        Scene_5_Giraffe.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                layerGiraffe.setVisibility(View.VISIBLE);
                layerGiraffe_Shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });


        AnimatorSet Scene_5_Stork = new AnimatorSet();
        Scene_5_Stork.playTogether(ObjectAnimator.ofFloat(layerStork, "alpha", 0, 1f, 1f, 1f)
                ,ObjectAnimator.ofFloat(layerStork, "scaleX", 0.3f, 1.05f, 0.9f, 1)
                ,ObjectAnimator.ofFloat(layerStork, "scaleY", 0.3f, 1.05f, 0.9f, 1)
                ,ObjectAnimator.ofFloat(layerStork_Shadow, "alpha", 0, 1f));
        Scene_5_Stork.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                layerStork.setVisibility(View.VISIBLE);
                layerStork_Shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });


        AnimatorSet Scene_5_Dolphin = new AnimatorSet();
        Scene_5_Dolphin.playTogether(ObjectAnimator.ofFloat(layerDolphin, "alpha", 0, 1f, 1f, 1f)
                ,ObjectAnimator.ofFloat(layerDolphin, "scaleX", 0.3f, 1.05f, 0.9f, 1)
                ,ObjectAnimator.ofFloat(layerDolphin, "scaleY", 0.3f, 1.05f, 0.9f, 1)
                ,ObjectAnimator.ofFloat(layerDolphin_Shadow, "alpha", 0, 1f));
        Scene_5_Dolphin.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                layerDolphin.setVisibility(View.VISIBLE);
                layerDolphin_Shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });


        AnimatorSet Scene_5_Stag = new AnimatorSet();
        Scene_5_Stag.playTogether(ObjectAnimator.ofFloat(layerStag, "alpha", 0, 1f, 1f, 1f)
                ,ObjectAnimator.ofFloat(layerStag, "scaleX", 0.3f, 1.05f, 0.9f, 1)
                ,ObjectAnimator.ofFloat(layerStag, "scaleY", 0.3f, 1.05f, 0.9f, 1)
                ,ObjectAnimator.ofFloat(layerStag_Shadow, "alpha", 0, 1f));
        Scene_5_Stag.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                layerStag.setVisibility(View.VISIBLE);
                layerStag_Shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });


        AnimatorSet Scene_5_Kangaroo = new AnimatorSet();
        Scene_5_Kangaroo.playTogether(ObjectAnimator.ofFloat(layerKangaroo, "alpha", 0, 1f, 1f, 1f)
                ,ObjectAnimator.ofFloat(layerKangaroo, "scaleX", 0.3f, 1.05f, 0.9f, 1)
                ,ObjectAnimator.ofFloat(layerKangaroo, "scaleY", 0.3f, 1.05f, 0.9f, 1)
                ,ObjectAnimator.ofFloat(layerKangaroo_Shadow, "alpha", 0, 1f));
        Scene_5_Kangaroo.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                layerKangaroo.setVisibility(View.VISIBLE);
                layerKangaroo_Shadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });


        // playSequentially starts each set only after the previous one ends, so the animals appear
        // one at a time in this order: penguin, polar, giraffe, stork, dolphin, stag, kangaroo.
        // This differs from the order their views were added.
        AnimatorSet animation_Scene_5_Entrance = new AnimatorSet();
        animation_Scene_5_Entrance.playSequentially(Scene_5_Penguin, Scene_5_Polar, Scene_5_Giraffe,Scene_5_Stork,Scene_5_Dolphin,Scene_5_Stag,Scene_5_Kangaroo);
        animation_Scene_5_Entrance.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

        });

        // start returns immediately. The sets then run one after another, each revealing its
        // animal as it begins.
        animation_Scene_5_Entrance.start();
    }
}
