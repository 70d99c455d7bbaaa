/*
 * Shows the fifth static scene image sized from a width given to newInstance, as a page of the
 * host's scroll-tab setup. onCreateView inflates the layout, updates the host
 * SplashScreenActivity's button and indicator, and calls initBitmap. initBitmap reads the
 * requested width, derives the height from the shared day background, scales the scene image to
 * that height and places it alone in sceneHolder. Facebook app events start on resume and stop on
 * pause. The host must be a SplashScreenActivity, since it is cast without a check.
 */
package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.SplashScreenActivity;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

public class DrawableFragment5 extends ScrollTabHolderFragment{

    Bitmap imgBackgroud_Scene5;
    Bitmap imgBackground_Day_Scene1_2;
    private int mPosition;
    /**
     * Static and shared by all instances; newInstance replaces it with the position text, and
     * onViewCreated looks the position up under its value at that time.
     */
    private static String ARG_POSITION = "position";
    private static final String ARG_MIDDLE_WIDTH = "middleWidth";
    int mMiddleWidth, mMiddleHeight;
    RelativeLayout sceneHolder;
    private Context c;


    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getActivity());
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
        try {
            // A missing argument bundle throws here and is ignored, leaving mPosition at 0.
            mPosition = getArguments().getInt(ARG_POSITION);
        }
        catch (Exception ex){
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_animation, container, false);
        // c is set by newInstance; when the system recreates this fragment it falls back to the
        // host activity.
        if (c == null) {
            c = getActivity();
        }
        LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // sceneHolder must be found before initBitmap, which clears and fills it.
        sceneHolder = (RelativeLayout) v.findViewById(R.id.sceneHolder);

        ((SplashScreenActivity) getActivity()).updateButtonAndIndicator(true, 0);


        initBitmap();

        return v;
    }

    public void initBitmap(){
        BitmapFactory.Options bop = new BitmapFactory.Options();
        // RGB_565 keeps 2 bytes per pixel with no alpha; both option sets use the same config.
        bop.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.Options bop565 = new BitmapFactory.Options();
        bop565.inPreferredConfig = Bitmap.Config.RGB_565;

        if (getArguments() != null) {
            // The argument value overrides the field from newInstance; the field is only the
            // fallback when the key is missing.
            mMiddleWidth = getArguments().getInt(ARG_MIDDLE_WIDTH, mMiddleWidth);
        }

        imgBackground_Day_Scene1_2 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_1_background_day, bop);
        // The height follows from the background's own size and the requested width, so this scene
        // matches the height of every other scene sized from the same background and width.
        mMiddleHeight = HeightCenter.findRatioHeight(imgBackground_Day_Scene1_2.getWidth(), imgBackground_Day_Scene1_2.getHeight(), mMiddleWidth);
        imgBackground_Day_Scene1_2 = Bitmap.createScaledBitmap(imgBackground_Day_Scene1_2, mMiddleWidth, mMiddleHeight, true);

        //Preload static image 5
        imgBackgroud_Scene5 = BitmapFactory.decodeResource(getResources(), R.drawable.scene_05_static, bop565);
        // mMiddleWidth is overwritten here; each initBitmap call first restores the requested
        // width from the arguments.
        mMiddleWidth = HeightCenter.findRatioWidth(imgBackgroud_Scene5.getWidth(), imgBackgroud_Scene5.getHeight(), mMiddleHeight);
        imgBackgroud_Scene5 = Bitmap.createScaledBitmap(imgBackgroud_Scene5, mMiddleWidth, mMiddleHeight, true);

        // Clearing first means a repeat call replaces the scene rather than adding a second image.
        sceneHolder.removeAllViews();

        ImageView layerBack = new ImageView(c);
        layerBack.setImageBitmap(imgBackgroud_Scene5);

        // The ImageView is laid out at the scaled bitmap's pixel size.
        sceneHolder.addView(layerBack, imgBackgroud_Scene5.getWidth(), imgBackgroud_Scene5.getHeight());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The context is held only in a field, so after the system recreates the fragment,
     * onCreateView falls back to the activity; width and position are also kept in the arguments.
     */
    public static DrawableFragment5 newInstance(Context parent_context, int position, int mMiddleWidth){
        DrawableFragment5 myFragment = new DrawableFragment5();
        myFragment.c = parent_context;
        myFragment.mMiddleWidth = mMiddleWidth;
        ARG_POSITION = Integer.toString(position);
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_MIDDLE_WIDTH, mMiddleWidth);
        myFragment.setArguments(b);
        return myFragment;
    }
}
