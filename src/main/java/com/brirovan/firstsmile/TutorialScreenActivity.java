/*
 * Runs a five-page animated tutorial in which a horizontal, snapping RecyclerView of empty,
 * full-width pages serves only as a scroll source. Each onScrolled event stores the horizontal
 * offset, the page it falls in and the last dx in fields. Those fields drive continuous effects:
 * the cross-fade between two stacked background images, the phone mockup and bottom panel sliding
 * in on page 0, and six pictures flying along parabolas into the phone grid on pages 0 and 1. When
 * the pager comes to rest, onScrollStateChanged ends running animator sets, sets visibility
 * through adjustViews and starts the page's own sequences, such as the comment demo on page 3 and
 * the shield on page 4. These sequences share pic[0], the comment bar and the chat bubbles, so
 * each starter ends its previous AnimatorSet first, and a background task blocks touch from the
 * moment a scroll leaves a non-idle state until the shared scroll-state field is back to idle.
 */
package com.brirovan.firstsmile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.TypeWriter;
import com.brirovan.firstsmile.widget.snappy_recycler_view.SnappyLinearLayoutManager;
import com.brirovan.firstsmile.widget.snappy_recycler_view.SnappyRecyclerView;

/**
 * All screen geometry lives in fields that initLayout computes once and the scroll callbacks read;
 * the upper-case floats are pixel values and the rotations are degrees.
 */
public class TutorialScreenActivity extends BaseActivity
{
    //View configurations
    float SHIELD_HEIGHT;
    float SHIELD_WIDTH;
    float SHIELD_Y;
    float SHIELD_X;
    float LY_WELCOME_LOGO_Y;
    float PIC_LARGE_HEIGHT_WITH_BOX;
    float PIC_SCALED_X;
    float PIC_SCALED_Y_1;
    float PIC_SCALED_Y_2;
    float PHONE_CONTENT_WIDTH;
    float PIC_LARGE_WIDTH;
    float PIC_LARGE_HEIGHT;
    /**
     * Starting edge lengths of the six pictures, as fractions of PIC_FINAL_WIDTH from 0.6 to 1.1;
     * PICTURES_ORI_HEIGHT is assigned this same array, so the pictures stay square and a change to
     * one array changes both.
     */
    float[] PICTURES_ORI_WIDTH;
    float[] PICTURES_ORI_HEIGHT;
    float[] PIC_DECO_SIZE;
    float[] PIC_DECO_X;
    float[] PIC_DECO_Y;
    float[] PICTURES_ORI_ROTATION;
    float PIC_FINAL_WIDTH;
    float PIC_FINAL_HEIGHT;
    float FIRST_PICTURES_FINAL_X;
    float FIRST_PICTURES_FINAL_Y;
    /**
     * Per-picture target left and top margins inside the phone grid, filled in initLayout's loop;
     * index i sits in column i % COLUMNS and row i / COLUMNS.
     */
    float[] PICTURES_FINAL_X;
    float[] PICTURES_FINAL_Y;
    /**
     * Per-picture rate derived from each picture's start rotation and its vertical travel; the
     * formula is in initLayout's loop.
     */
    float[] PICTURES_ROTATION_RATE;
    float[] PICTURES_ORIGIN_X;
    float[] PICTURES_ORIGIN_Y;
    float PICTURES_HORIZONTAL_SPACING;
    float[] PICTURES_ORI_PIVOT_X;
    float[] PICTURES_ORI_PIVOT_Y;
    /**
     * Milliseconds to wait before the bottom text fades in, indexed by page number and used only
     * when the page was reached by a forward scroll.
     */
    int[] BOTTOM_FADE_IN_DELAY;
    int SCREEN_WIDTH;
    int SCREEN_HEIGHT;
    final int ROWS = 2;
    final int COLUMNS = 3;
    /**
     * Evaluates to 5, the number of pager items and page nodes, so the last page index is
     * TOTAL_PAGES - 1 = 4.
     */
    final int TOTAL_PAGES = ROWS * COLUMNS - 1;

    final int ANIMATION_DURATION_1 = 500;
    final int ANIMATION_DURATION_2 = 1000;
    RelativeLayout ly_phone;
    RelativeLayout mainLayout;
    RelativeLayout ly_commentBar;
    RelativeLayout ly_phone_header1;
    RelativeLayout ly_phone_header2;
    RelativeLayout ly_bottom_description;
    LinearLayout ly_page_nodes;
    LinearLayout ly_get_started;
    LinearLayout ly_welcome_logo;
    LinearLayout ly_phone_content;
    LinearLayout ly_phone_body1;
    LinearLayout ly_phone_body2;
    LinearLayout bottom_contents;
    LinearLayout bottom_content_1;
    LinearLayout ly_chatBubble;
    ImageView iv_phone;
    ImageView firstSmile_logo;
    ImageView iv_shield;
    ImageView iv_headerIcon1;
    ImageView iv_headerLabel1;
    ImageView iv_headerLabel2;
    ImageView iv_icon;
    ImageView commentSendIcon;
    ImageView commentSendIcon_base;
    ToggleButton[] page_nodes;
    ImageView[] pic;
    ImageView[] pic_deco;
    LinearLayout[] chatBubble;
    TextView tv_bottom;
    TextView ly_phone_header_text1;
    TextView ly_phone_header_text2;
    TypeWriter writer;

    /**
     * Drawable ids indexed by page number, loaded into the two background views by
     * setBackgroundTransition.
     */
    int[] BACKGROUND_IMAGES;

    SnappyRecyclerView recList;
    ImageView iv_background_1;
    ImageView iv_background_2;

    /**
     * At most one touch-blocking task is live at a time; a new one is created only when this is
     * null or already cancelled, and every run cancels itself on exit.
     */
    AsyncCheckScrollState asyncCheckScrollState;
    AnimatorSet bottomFadeInAnimationSet;
    AnimatorSet headerTextsAnimatorSet;
    AnimatorSet commentDemoAnimatorSet;
    AnimatorSet commentAnimatorSet;
    AnimatorSet privacyAnimatorSet;
    AnimatorSet tagAnimationSet;
    /**
     * Two-layer cross-fade shown in pic[0]; it starts on forward arrival at page 3 and is reset
     * when the pager returns below page 3 after the demo.
     */
    TransitionDrawable transitionDrawable;

    ObjectAnimator chatBubblePopUp1;
    ObjectAnimator chatBubblePopUp2;
    ObjectAnimator chatBubblePopUp3;

    /**
     * offset_X, pageNumber and movement are rewritten on every onScrolled call and read by the
     * idle handler and the transform methods, so at rest they hold the settled offset, its page
     * and the last dx.
     */
    int offset_X = 0;
    int pageNumber = 0;
    int movement = 0;
    /**
     * Written on the UI thread and polled by AsyncCheckScrollState on a worker thread, which is
     * why it is volatile.
     */
    volatile int previousScrollState = 0;

    /**
     * Set once the last page's sequence has run and cleared by any non-idle scroll state reported
     * while the current page is not the last, so the sequence replays only after the pager has
     * left the last page.
     */
    boolean isLastScroll = false;
    boolean isCommentDemoOn = false;
    /**
     * isSharingPrivacyOn is raised when the comment demo runs forward and tells the idle handler
     * to shrink pic[0] back below page 3; isCommentDemoOn and isPrivacyAnimationOn record the
     * direction of the last demo and privacy runs.
     */
    boolean isSharingPrivacyOn = false;
    boolean isPrivacyAnimationOn = false;
    /**
     * Guards the one-time capture of every picture's pivot, made on the first offset-driven update
     * before the demos move pic[0]'s pivot to its corner.
     */
    boolean hasOriPivotSaved = false;

    /**
     * Inflates the layout, sizes everything through initLayout and then wires the pager scroll
     * listener, which is the only thing that drives the tutorial's animations; the get-started
     * button closes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_screen);

        initLayout();

        recList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Start control the touch event immediately after the last scroll finished.
                if (previousScrollState != RecyclerView.SCROLL_STATE_IDLE && (asyncCheckScrollState == null || asyncCheckScrollState.isCancelled()))
                {
                    // Runs when the state being left is not idle (for example dragging to
                    // settling) and no task is live; the task then blocks touch until this
                    // callback records IDLE at its end.
                    asyncCheckScrollState = new AsyncCheckScrollState();
                    asyncCheckScrollState.execute();
                }

                // movement is the dx of the last onScrolled call, so at rest it tells which way
                // the pager travelled; a dx of zero counts as forward.
                boolean movingForward = (movement >= 0);

                switch (newState)
                {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Forcing the privacy and demo sets to their final frames first means no
                        // set still waiting on a delay can change the views after adjustViews and
                        // the new page's animations have set them.
                        endAllAnimations(); //Avoid ghost elements due to delay
                        adjustViews(pageNumber);

                        // Runs before the page switch, so on the first arrival at the last page
                        // isLastScroll is still false and the bottom text fades in; later idles on
                        // that page skip it.
                        if (pageNumber != 0 && !isLastScroll)
                        {
                            bottomFadeIn(true);
                        }

                        // Page 0 has no case of its own; its state comes from adjustViews and the
                        // offset-driven transforms.
                        switch (pageNumber)
                        {
                            case 1:
                                tv_bottom.setText(getResources().getString(R.string.tutorial_txt_1));
                                iv_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon01));

                                // The header labels are only popped in on page 2, so returning to
                                // page 1 from there shrinks them away.
                                if (iv_headerLabel1.getVisibility() == View.VISIBLE)
                                {
                                    zoomInWithBounce(false, iv_headerLabel1, iv_headerLabel2);
                                }

                                // Forward arrival at page 1 comes from page 0, where adjustViews
                                // has just hidden the header texts, so they fade back in one after
                                // the other.
                                if (movingForward)
                                {
                                    headerTextsFadeIn(true);
                                }
                                break;
                            case 2:
                                tv_bottom.setText(getResources().getString(R.string.tutorial_txt_2));
                                iv_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon02));
                                // Pops iv_headerLabel1 in first, then iv_headerLabel2.
                                zoomInWithBounce(true, iv_headerLabel1, iv_headerLabel2);
                                break;
                            case 3:
                                tv_bottom.setText(getResources().getString(R.string.tutorial_txt_3));
                                iv_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon03));

                                if (iv_headerLabel1.getVisibility() == View.VISIBLE)
                                {
                                    zoomInWithBounce(false, iv_headerLabel1, iv_headerLabel2);
                                }
                                break;
                            case 4:
                                // The last page's text, icon and privacy sequence run once per
                                // visit; isLastScroll stays true until a scroll state is reported
                                // from another page.
                                if (!isLastScroll)
                                {
                                    tv_bottom.setText(getResources().getString(R.string.tutorial_txt_4));
                                    iv_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon04));
                                    privacyAnimation(movingForward);
                                    isPrivacyAnimationOn = movingForward;
                                    isLastScroll = true;
                                }
                                break;
                        }
                        // Page 3 hosts the comment demo: a forward arrival cross-fades pic[0] to
                        // its second layer in 500 ms and enlarges it, while a backward arrival
                        // from page 4 restores the demo's end state.
                        if (pageNumber == 3)
                        {
                            if (movingForward)
                            {
                                transitionDrawable.startTransition(ANIMATION_DURATION_1);
                            }
                            commentDemoAnimation(movingForward);

                            // isSharingPrivacyOn is only raised here, so the shrink below page 3
                            // happens only after the demo has run forward.
                            isCommentDemoOn = movingForward;
                            if (movingForward)
                            {
                                isSharingPrivacyOn = movingForward;
                            }
                        }
                        // Leaving the demo area returns pic[0] to its first layer;
                        // sharingPrivacyAnimation only animates when movingForward is false, and
                        // the flag stays set only when movingForward is true.
                        if (pageNumber < 3 && isSharingPrivacyOn)
                        {
                            transitionDrawable.resetTransition();
                            sharingPrivacyAnimation(movingForward);
                            isSharingPrivacyOn = movingForward;
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    default:
                        // Dragging, settling and any other non-idle state share this branch.
                        if (pageNumber != TOTAL_PAGES - 1)
                        {
                            isLastScroll = false;
                        }
                        // Slides the bottom text out while the pager moves; page 0 has no bottom
                        // text yet and the last page keeps its text and the get-started button.
                        if (pageNumber != 0 && pageNumber != TOTAL_PAGES - 1)
                        {
                            bottomFadeIn(false);
                        }
                        break;
                }
                // Stored last so the test at the top of the next call sees the state being left;
                // storing IDLE here is also what ends AsyncCheckScrollState's wait.
                previousScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Absolute scroll distance; since every pager item is SCREEN_WIDTH wide, integer
                // division gives the page whose left edge has been passed, e.g. width 1080 and
                // offset 2700 give page 2 with half a page scrolled.
                offset_X = recyclerView.computeHorizontalScrollOffset();
                pageNumber = offset_X / SCREEN_WIDTH;
                movement = dx;

                // Both are recomputed from the offset on every scroll event, so dragging back and
                // forth moves the backgrounds and pictures in both directions.
                setBackgroundTransition(pageNumber, offset_X);
                setPicturesMovementByOffset(pageNumber, offset_X);
            }
        });

        // The button only becomes visible on the last page, when bottomFadeIn plays its fade.
        ly_get_started.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Binds the views and derives every size and position once from the display size, then applies
     * them as layout params; it must finish before any scroll callback, since those read these
     * fields.
     */
    private void initLayout()
    {
        //Bind views
        ly_phone = (RelativeLayout) findViewById(R.id.ly_phone);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        ly_commentBar = (RelativeLayout) findViewById(R.id.ly_commentBar);
        ly_phone_header1 = (RelativeLayout) findViewById(R.id.ly_phone_header1);
        ly_phone_header2 = (RelativeLayout) findViewById(R.id.ly_phone_header2);
        ly_bottom_description = (RelativeLayout) findViewById(R.id.ly_bottom_description);
        ly_chatBubble = (LinearLayout) findViewById(R.id.ly_chatBubble);
        ly_page_nodes = (LinearLayout) findViewById(R.id.ly_page_nodes);
        ly_get_started = (LinearLayout) findViewById(R.id.ly_get_started);
        ly_welcome_logo = (LinearLayout) findViewById(R.id.ly_welcome_logo);
        ly_phone_content = (LinearLayout) findViewById(R.id.ly_phone_content);
        ly_phone_body1 = (LinearLayout) findViewById(R.id.ly_phone_body1);
        ly_phone_body2 = (LinearLayout) findViewById(R.id.ly_phone_body2);
        bottom_contents = (LinearLayout) findViewById(R.id.bottom_contents);
        bottom_content_1 = (LinearLayout) findViewById(R.id.bottom_content_1);

        recList = (SnappyRecyclerView) findViewById(R.id.recList);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_shield = (ImageView) findViewById(R.id.iv_shield);
        iv_headerIcon1 = (ImageView) findViewById(R.id.iv_headerIcon1);
        iv_headerLabel1 = (ImageView) findViewById(R.id.iv_headerLabel1);
        iv_headerLabel2 = (ImageView) findViewById(R.id.iv_headerLabel2);
        iv_background_1 = (ImageView) findViewById(R.id.iv_background_1);
        iv_background_2 = (ImageView) findViewById(R.id.iv_background_2);
        firstSmile_logo = (ImageView) findViewById(R.id.firstSmile_logo);
        commentSendIcon = (ImageView) findViewById(R.id.commentSendIcon);
        commentSendIcon_base = (ImageView) findViewById(R.id.commentSendIcon_base);

        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        ly_phone_header_text1 = (TextView) findViewById(R.id.ly_phone_header_text1);
        ly_phone_header_text2 = (TextView) findViewById(R.id.ly_phone_header_text2);

        writer = (TypeWriter) findViewById(R.id.writer);

        // Five nodes, one per page, indexed by pageNumber in bottomFadeIn.
        page_nodes = new ToggleButton[]{
                (ToggleButton) findViewById(R.id.page_node1),
                (ToggleButton) findViewById(R.id.page_node2),
                (ToggleButton) findViewById(R.id.page_node3),
                (ToggleButton) findViewById(R.id.page_node4),
                (ToggleButton) findViewById(R.id.page_node5)};

        // Six pictures for the 2 x 3 grid; pic[0] alone also serves as the enlarged photo in the
        // page 3 and page 4 sequences.
        pic = new ImageView[]{
                (ImageView) findViewById(R.id.pic01),
                (ImageView) findViewById(R.id.pic02),
                (ImageView) findViewById(R.id.pic03),
                (ImageView) findViewById(R.id.pic04),
                (ImageView) findViewById(R.id.pic05),
                (ImageView) findViewById(R.id.pic06)};

        // Seven decorations, each sized and placed from the PIC_DECO_* arrays at the same index.
        pic_deco = new ImageView[]{
                (ImageView) findViewById(R.id.heart_1),
                (ImageView) findViewById(R.id.blink_1),
                (ImageView) findViewById(R.id.heart_2),
                (ImageView) findViewById(R.id.blink_2),
                (ImageView) findViewById(R.id.heart_3),
                (ImageView) findViewById(R.id.heart_4),
                (ImageView) findViewById(R.id.blink_3)};

        chatBubble = new LinearLayout[]{
                (LinearLayout) findViewById(R.id.chatBubble_1),
                (LinearLayout) findViewById(R.id.chatBubble_2),
                (LinearLayout) findViewById(R.id.chatBubble_3)};

        // Five backgrounds, one per page, indexed by page number.
        BACKGROUND_IMAGES = new int[] {
                R.drawable.tutorial_bg_welcome,
                R.drawable.bg01,
                R.drawable.bg02,
                R.drawable.bg03,
                R.drawable.bg04};

        // The phone bitmap is decoded only to read its width and height for PHONE_HEIGHT; RGB_565
        // uses two bytes per pixel instead of the four of ARGB_8888.
        BitmapFactory.Options bitmapConfig = new BitmapFactory.Options();
        bitmapConfig.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp_iv_phone = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_bg_phone, bitmapConfig);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Raw display size in pixels; every later size and position scales from these two numbers.
        SCREEN_WIDTH = windowManager.getDefaultDisplay().getWidth();
        SCREEN_HEIGHT = windowManager.getDefaultDisplay().getHeight();
        LY_WELCOME_LOGO_Y = SCREEN_HEIGHT * 0.1f;
        // Worked example for a 1080 x 1920 display: PHONE_WIDTH is 756, the side margin 756 x
        // 0.086 = 65.0, the content width 756 - 130.0 = 626.0, and with a 12 px horizontal spacing
        // each grid cell is (626.0 - 24) / 3 = 200.7 px.
        float PHONE_WIDTH = (float) (SCREEN_WIDTH * 0.7);
        // PHONE_HEIGHT comes from HeightCenter.findRatioHeight given the phone bitmap's own width
        // and height and the target PHONE_WIDTH.
        float PHONE_HEIGHT = HeightCenter.findRatioHeight(bmp_iv_phone.getWidth(), bmp_iv_phone.getHeight(), (int) PHONE_WIDTH);
        float PHONE_MARGIN_TOP = SCREEN_HEIGHT * 0.1f;
        float PHONE_CONTENT_LY_MARGIN_SIDE = (float) (PHONE_WIDTH * 0.086);
        // The content's top margin already includes the phone's top margin, plus 14% of the phone
        // height.
        float PHONE_CONTENT_LY_MARGIN_TOP = PHONE_MARGIN_TOP + (0.14f * PHONE_HEIGHT);
        PHONE_CONTENT_WIDTH = PHONE_WIDTH - (2 * PHONE_CONTENT_LY_MARGIN_SIDE);
        PICTURES_HORIZONTAL_SPACING = getResources().getDimension(R.dimen.horizontalSpacing_pics);
        // Two spacings for three columns, so one cell is a third of what remains; this single
        // value is the row height and the final picture edge.
        float PHONE_CONTENT_BODY_HEIGHT = (PHONE_CONTENT_WIDTH - ((2 * PICTURES_HORIZONTAL_SPACING))) / COLUMNS;

        PIC_FINAL_WIDTH = PHONE_CONTENT_BODY_HEIGHT;
        PIC_FINAL_HEIGHT = PIC_FINAL_WIDTH;
        PICTURES_ORI_WIDTH = new float[]{
                PIC_FINAL_WIDTH * 0.6f, PIC_FINAL_WIDTH * 0.7f, PIC_FINAL_WIDTH * 0.8f, PIC_FINAL_WIDTH * 0.9f, PIC_FINAL_WIDTH * 1.1f, PIC_FINAL_WIDTH * 1.0f};
        PICTURES_ORI_HEIGHT = PICTURES_ORI_WIDTH;

        // Start positions scattered over the lower part of the screen as fractions of its size;
        // getImageTransY uses each one as the vertex of that picture's parabola.
        PICTURES_ORIGIN_X = new float[]{SCREEN_WIDTH * 0.8f, SCREEN_WIDTH * 0.6f, SCREEN_WIDTH * 0.25f, SCREEN_WIDTH * 0.05f, SCREEN_WIDTH * 0.15f, SCREEN_WIDTH * 0.35f};
        PICTURES_ORIGIN_Y = new float[]{SCREEN_HEIGHT * 0.7f, SCREEN_HEIGHT * 0.7f, SCREEN_HEIGHT * 0.65f, SCREEN_HEIGHT * 0.75f, SCREEN_HEIGHT * 0.83f, SCREEN_HEIGHT * 0.87f};

        PIC_DECO_SIZE = new float[]{
                PIC_FINAL_WIDTH * 0.3f, PIC_FINAL_WIDTH * 0.1f, PIC_FINAL_WIDTH * 0.6f, PIC_FINAL_WIDTH * 0.15f, PIC_FINAL_WIDTH * 0.25f, PIC_FINAL_WIDTH * 0.2f, PIC_FINAL_WIDTH * 0.2f};
        PIC_DECO_X = new float[]{
                SCREEN_WIDTH * 0.1f, SCREEN_WIDTH * 0.17f, SCREEN_WIDTH * 0.3f, SCREEN_WIDTH * 0.6f, SCREEN_WIDTH * 0.65f, SCREEN_WIDTH * 0.68f, SCREEN_WIDTH * 0.9f};
        PIC_DECO_Y = new float[]{
                SCREEN_HEIGHT * 0.73f, SCREEN_HEIGHT * 0.71f, SCREEN_HEIGHT * 0.94f, SCREEN_HEIGHT * 0.9f, SCREEN_HEIGHT * 0.92f, SCREEN_HEIGHT * 0.67f, SCREEN_HEIGHT * 0.64f};

        // Starting tilt in degrees, brought down to 0 as each picture reaches its grid cell.
        PICTURES_ORI_ROTATION = new float[]{30f, -50f, -30f, 40f, -20f, 40f};

        // Left edge of the grid: the phone's centred left edge plus the content side margin, e.g.
        // (1080 - 756) / 2 + 65.0 = 227.0.
        FIRST_PICTURES_FINAL_X = (((SCREEN_WIDTH - PHONE_WIDTH) / 2) + PHONE_CONTENT_LY_MARGIN_SIDE);
        FIRST_PICTURES_FINAL_Y = PHONE_MARGIN_TOP + PHONE_CONTENT_LY_MARGIN_TOP + getResources().getDimension(R.dimen.headerHeight_1);
        PICTURES_FINAL_X = new float[6];
        PICTURES_FINAL_Y = new float[6];
        PICTURES_ROTATION_RATE = new float[6];
        // Column i % COLUMNS steps right by one picture width and row i / COLUMNS steps down by a
        // picture height plus headerHeight_2; e.g. i = 4 is column 1, row 1.
        for (int i = 0; i < PICTURES_FINAL_X.length; i++)
        {
            PICTURES_FINAL_X[i] = FIRST_PICTURES_FINAL_X + (i % COLUMNS) * PIC_FINAL_WIDTH;
            PICTURES_FINAL_Y[i] = FIRST_PICTURES_FINAL_Y + (i/COLUMNS) * (PIC_FINAL_HEIGHT + getResources().getDimension(R.dimen.headerHeight_2));
            // Rate is start rotation x 10 divided by the vertical travel; picture 0 with 30
            // degrees and, say, an 844 px rise gets 300 / 844 = 0.36.
            PICTURES_ROTATION_RATE[i] = PICTURES_ORI_ROTATION[i]*10/ (PICTURES_ORIGIN_Y[i] - PICTURES_FINAL_Y[i]);
        }

        PICTURES_ORI_PIVOT_X = new float[6];
        PICTURES_ORI_PIVOT_Y = new float[6];

        // The enlarged photo fills the content width; with the comment box below it, it is 90% as
        // tall.
        PIC_LARGE_WIDTH = PHONE_CONTENT_WIDTH;
        PIC_LARGE_HEIGHT = PIC_LARGE_WIDTH;
        PIC_LARGE_HEIGHT_WITH_BOX = PHONE_CONTENT_WIDTH* 0.9f;

        float COMMENT_BOX_MARGIN_TOP = getResources().getDimension(R.dimen.headerHeight_1) + PHONE_CONTENT_LY_MARGIN_TOP + PIC_LARGE_HEIGHT_WITH_BOX - (PIC_LARGE_HEIGHT_WITH_BOX*0.05f);

        // Scale factors that turn one grid cell into the enlarged photo, e.g. 626.0 / 200.7 = 3.12
        // across, and 0.9 x 3.12 = 2.81 down when the comment box is shown.
        PIC_SCALED_X = PIC_LARGE_WIDTH / PIC_FINAL_WIDTH;
        PIC_SCALED_Y_1 = PIC_LARGE_HEIGHT_WITH_BOX / PIC_FINAL_WIDTH;
        PIC_SCALED_Y_2 = PIC_LARGE_HEIGHT / PIC_FINAL_WIDTH;

        // The shield is a quarter of the enlarged photo, placed 60% across and halfway down from
        // the grid's top-left corner.
        SHIELD_WIDTH = PIC_LARGE_WIDTH * 0.25f;
        SHIELD_HEIGHT = PIC_LARGE_HEIGHT * 0.25f;
        SHIELD_X = FIRST_PICTURES_FINAL_X + PIC_LARGE_WIDTH * 0.6f;
        SHIELD_Y = FIRST_PICTURES_FINAL_Y + PIC_LARGE_HEIGHT * 0.5f;

        float BOTTOM_BG_HEIGHT = SCREEN_HEIGHT * 0.34f;
        float BOTTOM_CONTENT_MARGIN_TOP = BOTTOM_BG_HEIGHT * 0.3f;

        // Indexed by page number; page 3 waits 4500 ms, pages 1, 2 and 4 wait 1000 ms, and page 0
        // is never faded in this way.
        BOTTOM_FADE_IN_DELAY = new int[]{0, 1000, 1000, 4500, 1000};

        //Adjust layout
        RelativeLayout.LayoutParams ly_welcome_logoparams = (RelativeLayout.LayoutParams) ly_welcome_logo.getLayoutParams();
        ly_welcome_logoparams.topMargin = (int) LY_WELCOME_LOGO_Y;
        ly_welcome_logo.setLayoutParams(ly_welcome_logoparams);

        LinearLayout.LayoutParams firstSmile_logo_params = (LinearLayout.LayoutParams) firstSmile_logo.getLayoutParams();
        firstSmile_logo_params.width = (int) (SCREEN_WIDTH * 0.4f);
        firstSmile_logo_params.height = firstSmile_logo_params.width;
        firstSmile_logo.setLayoutParams(firstSmile_logo_params);

        RelativeLayout.LayoutParams ly_phone_params = (RelativeLayout.LayoutParams) ly_phone.getLayoutParams();
        ly_phone_params.width = (int) PHONE_WIDTH;
        ly_phone_params.topMargin = (int) PHONE_MARGIN_TOP;
        ly_phone.setLayoutParams(ly_phone_params);
        // The phone starts pushed down by SCREEN_WIDTH px and fully transparent;
        // setPicturesMovementByOffset eases both values back over the first page of scroll.
        ly_phone.setTranslationY(SCREEN_WIDTH);
        ly_phone.setAlpha(0f);

        RelativeLayout.LayoutParams iv_phone_params = (RelativeLayout.LayoutParams) iv_phone.getLayoutParams();
        iv_phone_params.height = (int) PHONE_HEIGHT;
        iv_phone.setLayoutParams(iv_phone_params);

        RelativeLayout.LayoutParams ly_phone_content_params = (RelativeLayout.LayoutParams) ly_phone_content.getLayoutParams();
        ly_phone_content_params.leftMargin = (int) PHONE_CONTENT_LY_MARGIN_SIDE;
        ly_phone_content_params.rightMargin = (int) PHONE_CONTENT_LY_MARGIN_SIDE;
        ly_phone_content_params.topMargin = (int) PHONE_CONTENT_LY_MARGIN_TOP;
        ly_phone_content.setLayoutParams(ly_phone_content_params);

        LinearLayout.LayoutParams ly_phone_content_body1_params = (LinearLayout.LayoutParams) ly_phone_body1.getLayoutParams();
        ly_phone_content_body1_params.height = (int) PHONE_CONTENT_BODY_HEIGHT;
        ly_phone_body1.setLayoutParams(ly_phone_content_body1_params);

        LinearLayout.LayoutParams ly_phone_content_body2_params = (LinearLayout.LayoutParams) ly_phone_body2.getLayoutParams();
        ly_phone_content_body2_params.height = (int) PHONE_CONTENT_BODY_HEIGHT;
        ly_phone_body2.setLayoutParams(ly_phone_content_body2_params);

        RelativeLayout.LayoutParams ly_bottom_description_params = (RelativeLayout.LayoutParams) ly_bottom_description.getLayoutParams();
        ly_bottom_description_params.height = (int) BOTTOM_BG_HEIGHT;
        ly_bottom_description.setLayoutParams(ly_bottom_description_params);
        // The bottom panel starts one screen width to the right and slides in over the same first
        // page of scroll.
        ly_bottom_description.setTranslationX(SCREEN_WIDTH);

        RelativeLayout.LayoutParams bottom_contents_params = (RelativeLayout.LayoutParams) bottom_contents.getLayoutParams();
        bottom_contents_params.topMargin = (int) BOTTOM_CONTENT_MARGIN_TOP;
        bottom_contents.setLayoutParams(bottom_contents_params);

        LinearLayout.LayoutParams iv_icon_params = (LinearLayout.LayoutParams) iv_icon.getLayoutParams();
        iv_icon_params.width = (int) (SCREEN_WIDTH * 0.15f);
        iv_icon_params.height = iv_icon_params.width;
        iv_icon.setLayoutParams(iv_icon_params);

        //Configure the cross-fading image of the first picture
        Drawable[] layers = new Drawable[2];
        // Layer 0 is the first picture's normal image and layer 1 the one revealed on page 3; with
        // cross-fade enabled layer 0 fades out while layer 1 fades in rather than being drawn
        // over.
        layers[0] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.pic01);
        layers[1] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.penguin_photo_600x540_bottom);

        transitionDrawable = new TransitionDrawable(layers);

        pic[0].setImageDrawable(transitionDrawable);
        transitionDrawable.setCrossFadeEnabled(true);

        //Adjust positions of pictures in phone animation
        for (int i = 0; i < pic.length; i++)
        {
            // Pictures start at their scattered origin size and position; transformPicture
            // rewrites these params on every scroll event over the first two pages.
            RelativeLayout.LayoutParams pic_params = (RelativeLayout.LayoutParams) pic[i].getLayoutParams();
            pic_params.width = (int) PICTURES_ORI_WIDTH[i];
            pic_params.height = (int) PICTURES_ORI_HEIGHT[i];
            pic_params.leftMargin = (int) PICTURES_ORIGIN_X[i];
            pic_params.topMargin = (int) PICTURES_ORIGIN_Y[i];
            pic[i].setLayoutParams(pic_params);
        }

        for (int i = 0; i < pic_deco.length; i++)
        {
            RelativeLayout.LayoutParams pic_params = (RelativeLayout.LayoutParams) pic_deco[i].getLayoutParams();
            pic_params.width = (int) PIC_DECO_SIZE[i];
            pic_params.height = (int) PIC_DECO_SIZE[i];
            pic_params.leftMargin = (int) PIC_DECO_X[i];
            pic_params.topMargin = (int) PIC_DECO_Y[i];
            pic_deco[i].setLayoutParams(pic_params);
        }

        //Configure views in comment demo
        RelativeLayout.LayoutParams ly_commentBar_params = (RelativeLayout.LayoutParams) ly_commentBar.getLayoutParams();
        // The comment bar shares the content side margins and sits near the bottom of the boxed
        // photo, overlapping it by 5% of that photo's height.
        ly_commentBar_params.setMargins((int) PHONE_CONTENT_LY_MARGIN_SIDE, (int) COMMENT_BOX_MARGIN_TOP, (int) PHONE_CONTENT_LY_MARGIN_SIDE, ly_commentBar_params.bottomMargin);
        ly_commentBar.setLayoutParams(ly_commentBar_params);

        RelativeLayout.LayoutParams ly_chatBubble_params = (RelativeLayout.LayoutParams) ly_chatBubble.getLayoutParams();
        // The bubble container is narrower than the photo by one side margin, and its top margin
        // from the XML is shifted down by the grid's top.
        ly_chatBubble_params.width = (int) PIC_LARGE_WIDTH - (int) PHONE_CONTENT_LY_MARGIN_SIDE;
        ly_chatBubble_params.height = (int) (PIC_LARGE_HEIGHT_WITH_BOX * 0.95f);
        ly_chatBubble_params.setMargins(ly_chatBubble_params.leftMargin, (int) (ly_chatBubble_params.topMargin + FIRST_PICTURES_FINAL_Y), ly_chatBubble_params.rightMargin, ly_chatBubble_params.bottomMargin);
        ly_chatBubble.setLayoutParams(ly_chatBubble_params);

        //Configure views in privacy demo
        RelativeLayout.LayoutParams iv_shield_params = (RelativeLayout.LayoutParams) iv_shield.getLayoutParams();
        iv_shield_params.width = (int) SHIELD_WIDTH;
        iv_shield_params.height = (int) SHIELD_HEIGHT;
        iv_shield_params.topMargin = (int) SHIELD_Y;
        iv_shield_params.leftMargin = (int) SHIELD_X;
        iv_shield.setLayoutParams(iv_shield_params);

        // Runs last, after SCREEN_WIDTH is known, because the adapter sizes each pager item to it.
        initBackgroundScroller();
    }

    /*
    Set up the horizontal pager whose scrolling drives the background and content
    */
    private void initBackgroundScroller()
    {
        SnappyLinearLayoutManager mLayoutManager;
        BackgroundAdapter ba;

        mLayoutManager = new SnappyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recList.setLayoutManager(mLayoutManager);
        // Item sizes never depend on content: every item is exactly SCREEN_WIDTH wide.
        recList.setHasFixedSize(true);
        // Five blank items give a scroll range of four screen widths, the distance the
        // offset-driven effects play over.
        ba = new BackgroundAdapter(this, TOTAL_PAGES);
        recList.setAdapter(ba);
    }

    /**
     * Returns the top margin on the parabola y = a(x - h)^2 + k whose vertex is the picture's
     * origin (h, k) and which passes through its grid position (x, y), so a = (y - k) / (x - h)^2.
     * Example: origin (864, 1344) and target (227, 500) give a = -844 / 405769 = -0.00208, and x =
     * 545 yields -0.00208 x 101761 + 1344 = 1132. The origin X must differ from the target X, or a
     * divides by zero.
     */
    private int getImageTransY(int itemNumber, int imgTransX)
    {
        float h = PICTURES_ORIGIN_X[itemNumber];
        float k = PICTURES_ORIGIN_Y[itemNumber];
        float x = PICTURES_FINAL_X[itemNumber];
        float y = PICTURES_FINAL_Y[itemNumber];
        float a = (float) ((y - k) / Math.pow((x - h), 2));
        return (int) (a * Math.pow((imgTransX - h), 2) + k);
    }

    // After calculating the left margin of the image, generate its top margin with a known domain
    private void transformPicture(int itemNumber)
    {
        // Maps the current offset_X linearly onto size, left margin and rotation over one screen
        // width, derives the top margin from the parabola, then clamps the pose to its two end
        // points.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) pic[itemNumber].getLayoutParams());

        // Picks the direction of horizontal travel, because deltaX below is an absolute distance.
        int sign = 1;
        if (PICTURES_FINAL_X[itemNumber] < PICTURES_ORIGIN_X[itemNumber])
        {
            sign = -1;
        }

        // Pixels of size change per pixel of scroll, so the full change is reached at offset
        // SCREEN_WIDTH; e.g. a 120.4 px start and a 200.7 px end give 0.074 per pixel and 160.5 px
        // at offset 540.
        float deltaWidth = (PIC_FINAL_WIDTH - PICTURES_ORI_WIDTH[itemNumber]) / SCREEN_WIDTH;
        float deltaHeight = (PIC_FINAL_HEIGHT - PICTURES_ORI_WIDTH[itemNumber]) / SCREEN_WIDTH;
        // Dividing by SCREEN_WIDTH - 5 brings the left margin to the grid a few pixels of scroll
        // before one full screen; e.g. 637 px of travel over 1075 is 0.593 per pixel, so at offset
        // 540 picture 0 sits at 864 - 320 = 544.
        float deltaX = Math.abs(PICTURES_FINAL_X[itemNumber] - PICTURES_ORIGIN_X[itemNumber]) / (SCREEN_WIDTH - 5);

        int imgScaledWidth = (int) (PICTURES_ORI_WIDTH[itemNumber] + (offset_X * deltaWidth));
        int imgScaledHeight = (int) (PICTURES_ORI_HEIGHT[itemNumber] + (offset_X * deltaHeight));

        int imgTransX = (int) (PICTURES_ORIGIN_X[itemNumber] + sign * (offset_X * deltaX));
        int imgTransY = getImageTransY(itemNumber, imgTransX);

        pic[0].setPivotX(PICTURES_ORI_PIVOT_X[itemNumber]);
        pic[0].setPivotY(PICTURES_ORI_PIVOT_Y[itemNumber]);

        // Tilt falls linearly from the start angle to 0 at offset SCREEN_WIDTH, e.g. 30 degrees
        // becomes 15 at half a screen.
        float nextRotation = PICTURES_ORI_ROTATION[itemNumber] - ((float) offset_X / SCREEN_WIDTH * PICTURES_ORI_ROTATION[itemNumber]);

        //Ensure the translating path is drawn correctly
        if (imgTransY < 0)
        {
            // Keeps the margin on screen if the curve overshoots above the top.
            imgTransY = 0;
        }
        // At or below the origin row, as at offset 0, the picture is pinned to its start pose and
        // tilt.
        if (imgTransY >= (int) PICTURES_ORIGIN_Y[itemNumber])
        {
            nextRotation = PICTURES_ORI_ROTATION[itemNumber];
            imgTransX = (int) PICTURES_ORIGIN_X[itemNumber];
            imgTransY = (int) PICTURES_ORIGIN_Y[itemNumber];
        }
        else if (imgTransY <= (int) PICTURES_FINAL_Y[itemNumber])
        {
            // At or above the grid row the picture is pinned in its cell with no tilt, so further
            // scrolling cannot push it past the target.
            nextRotation = 0;
            imgTransX = (int) PICTURES_FINAL_X[itemNumber];
            imgTransY = (int) PICTURES_FINAL_Y[itemNumber];
        }
        else
        {
            if (movement < 0)
            {
                pic[itemNumber].setRotation(pic[itemNumber].getRotation() + PICTURES_ROTATION_RATE[itemNumber]);
            }
            else
            {
                pic[itemNumber].setRotation(pic[itemNumber].getRotation() - PICTURES_ROTATION_RATE[itemNumber]);
            }
        }

        // Size only follows the offset during the first screen of scroll; beyond it the last size
        // set is kept.
        if (offset_X <= SCREEN_WIDTH)
        {
            layoutParams.width = imgScaledWidth;
            layoutParams.height = imgScaledHeight;
        }

        layoutParams.leftMargin = imgTransX;
        layoutParams.topMargin = imgTransY;
        pic[itemNumber].setLayoutParams(layoutParams);
        pic[itemNumber].setRotation(nextRotation);
    }

    /**
     * Fades and drifts the seven decorations over the first page: each moves 0.3 px right and 0.1
     * px up per pixel of offset, and alpha goes from 1 at 10% to 0 at 90% of a screen width.
     * Example for width 1080: the window is 108 to 972, so offset 540 gives 1 - 432 / 864 = 0.5.
     */
    private void transformPictureDeco()
    {
        float startingOffset = SCREEN_WIDTH * 0.1f;
        float endingOffset = SCREEN_WIDTH * 0.9f;
        float totalOffset = endingOffset - startingOffset;

        float alpha = 1 - ((offset_X - startingOffset) / totalOffset);

        int sign = 1;

        for (int i = 0; i < pic_deco.length; i++)
        {
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) pic_deco[i].getLayoutParams());

            int imgTransX = (int) (PIC_DECO_X[i] + offset_X * 0.3);
            int imgTransY = (int) (PIC_DECO_Y[i] - offset_X * 0.1);

            // Only true at offset 0 or below, where the decoration is put back at its start.
            if (imgTransY >= (int) PIC_DECO_Y[i])
            {
                imgTransX = (int) PIC_DECO_X[i];
                imgTransY = (int) PIC_DECO_Y[i];
            }
            // Below 10% of a screen width alpha is left as it is; from 90% on it is forced to 0.
            if (offset_X > startingOffset && offset_X < endingOffset)
            {
                pic_deco[i].setAlpha(alpha);
            }
            else if (offset_X >= endingOffset)
            {
                pic_deco[i].setAlpha(0f);
            }

            // Even indices turn 5 degrees counter-clockwise and odd ones 5 degrees clockwise on
            // every call, so the spin accumulates with each scroll event whichever way the pager
            // moves.
            if (i % 2 == 0)
            {
                sign = -1;
            }
            else
            {
                sign = 1;
            }
            pic_deco[i].setRotation(pic_deco[i].getRotation() + 5 * sign);

            layoutParams.leftMargin = imgTransX;
            layoutParams.topMargin = imgTransY;
            pic_deco[i].setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds and stores a fresh comment sequence, ending any previous one first. The steps run one
     * after another: the comment bar drops open, bubble 0 pops in, the send step types the comment
     * and flashes the send icon, then bubbles 1 and 2 pop in. The set is returned unstarted for
     * the demo or privacy sequence to chain.
     */
    private AnimatorSet getCommentAnimation()
    {
        float commentBoxScaleFrom_X = 1f;
        float commentBoxScaleFrom_Y = 0f;
        float commentBoxScaleTo = 1f;
        float commentIconScaleFrom = 1f;
        float commentIconScaleTo = 2f;
        float commentIconAlphaFrom = 1f;
        float commentIconAlphaTo = 0f;

        if (commentAnimatorSet != null)
        {
            if (commentAnimatorSet.isStarted())
            {
                commentAnimatorSet.end();
            }
            commentAnimatorSet = null;
        }
        commentAnimatorSet = new AnimatorSet();

        ObjectAnimator commentBoxScaleDown = ObjectAnimator.ofPropertyValuesHolder(
                ly_commentBar,
                PropertyValuesHolder.ofFloat("scaleX", commentBoxScaleFrom_X, commentBoxScaleTo),
                PropertyValuesHolder.ofFloat("scaleY", commentBoxScaleFrom_Y, commentBoxScaleTo));
        commentBoxScaleDown.setInterpolator(new BounceInterpolator());
        // Pivot values are in pixels, so the bar unfolds downward from its top edge as scaleY goes
        // from 0 to 1.
        ly_commentBar.setPivotX(0.5f);
        ly_commentBar.setPivotY(0f);
        commentBoxScaleDown.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // The bar is made visible only when the drop starts, since adjustViews and the
                // demos leave it GONE until then.
                ly_commentBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        commentBoxScaleDown.setDuration(ANIMATION_DURATION_2);


        ObjectAnimator commentIconZoomIn = ObjectAnimator.ofPropertyValuesHolder(
                commentSendIcon,
                PropertyValuesHolder.ofFloat("scaleX", commentIconScaleFrom, commentIconScaleTo),
                PropertyValuesHolder.ofFloat("scaleY", commentIconScaleFrom, commentIconScaleTo));
        commentIconZoomIn.setInterpolator(new DecelerateInterpolator());
        commentIconZoomIn.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // mutate() gives this icon its own drawable state, so the green MULTIPLY tint is
                // not shared with other drawables loaded from the same resource.
                commentSendIcon.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.GreenMedium), PorterDuff.Mode.MULTIPLY);
                commentSendIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        ObjectAnimator commentIconFadeOut = ObjectAnimator.ofFloat(commentSendIcon, "alpha", commentIconAlphaFrom, commentIconAlphaTo);
        commentIconFadeOut.setInterpolator(new DecelerateInterpolator());

        // Waits 800 ms after bubble 0, then plays the icon zoom from 1x to 2x and its fade-out
        // together; setDuration on the set gives both children 500 ms.
        AnimatorSet commentSend = new AnimatorSet();
        commentSend.setStartDelay(800);
        commentSend.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Starts typing the comment with a 50 ms character delay and shows the send icon's
                // base; when the step ends, animateText is called with an empty string.
                writer.setCharacterDelay(50);
                writer.animateText("She is beautiful");
                commentSendIcon_base.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                writer.animateText("");
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        commentSend.setDuration(ANIMATION_DURATION_1);
        commentSend.playTogether(commentIconZoomIn, commentIconFadeOut);

        // Order of play is fixed by playSequentially; each call creates new bubble animators
        // through getChatBubblePopUp.
        commentAnimatorSet.playSequentially(commentBoxScaleDown, getChatBubblePopUp(true, chatBubblePopUp1, 0), commentSend, getChatBubblePopUp(true, chatBubblePopUp2, 1), getChatBubblePopUp(true, chatBubblePopUp3, 2));

        return commentAnimatorSet;
    }

    /**
     * Creates a 500 ms bouncing scale animator for one chat bubble: in grows it from 0 to 1 and
     * leaves it VISIBLE, out shrinks it from 1 to 0 and leaves it INVISIBLE. The passed animator
     * is ended first if it is running, and the new one is returned unstarted for a set to play.
     */
    private ObjectAnimator getChatBubblePopUp(boolean in, ObjectAnimator chatBubblePopUp, int bubbleNum)
    {
        float scaleFrom, scaleTo;
        int end_visibility;

        end_visibility = (in) ? View.VISIBLE : View.INVISIBLE;
        scaleFrom = (in) ? 0f : 1f;
        scaleTo = (in) ? 1f : 0f;

        if (chatBubblePopUp != null)
        {
            if (chatBubblePopUp.isStarted())
            {
                chatBubblePopUp.end();
            }
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                chatBubble[bubbleNum],
                PropertyValuesHolder.ofFloat("scaleX", scaleFrom, scaleTo),
                PropertyValuesHolder.ofFloat("scaleY", scaleFrom, scaleTo));
        animator.setInterpolator(new BounceInterpolator());
        final int i = end_visibility;
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Visible at the start in both directions so the shrink can be seen; the final
                // visibility is applied only at the end.
                chatBubble[bubbleNum].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                chatBubble[bubbleNum].setVisibility(i);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        animator.setDuration(ANIMATION_DURATION_1);

        return animator;
    }

    /**
     * Applies the offset-driven layout: page 0 ties the phone, bottom panel and logo to the scroll
     * while later pages pin them, and pages 0 and 1 also move the pictures and decorations.
     */
    private void setPicturesMovementByOffset(int pageNumber, int offset_X)
    {
        if (pageNumber == 0)
        {
            // Across page 0 the panel slides in from the right and the phone rises while its alpha
            // grows, e.g. offset 540 of 1080 leaves both 540 px off, phone alpha at 0.5 and logo
            // alpha at 0.5.
            ly_bottom_description.setTranslationX(SCREEN_WIDTH - offset_X);
            ly_phone.setTranslationY(SCREEN_WIDTH - offset_X);
            float alpha = (float) offset_X / SCREEN_WIDTH;
            ly_phone.setAlpha(alpha);
            ly_welcome_logo.setAlpha(1 - alpha);
        }
        else
        {
            // From page 1 on the end state is set directly, so a fast fling that skips
            // intermediate offsets still lands fully in place.
            ly_bottom_description.setTranslationX(0);
            ly_phone.setTranslationY(0);
            ly_phone.setAlpha(1f);
            ly_welcome_logo.setAlpha(0f);
        }

        // Pictures only move within the first two pages; from page 2 on they keep the pose last
        // computed.
        if (pageNumber < 2)
        {
            //Save the pivot parameters for each pic. Base on the fact that only the first pic can be scaled
            if (!hasOriPivotSaved)
            {
                for (int i = 0; i < pic.length; i++)
                {
                    PICTURES_ORI_PIVOT_X[i] = pic[i].getPivotX();
                    PICTURES_ORI_PIVOT_Y[i] = pic[i].getPivotY();
                }
                hasOriPivotSaved = true;
            }

            // All six pictures, then the decorations, are recomputed from offset_X on each event.
            for (int i = 0; i < pic.length; i++)
            {
                transformPicture(i);
            }
            transformPictureDeco();
        }
    }

    /**
     * Undoes the comment-demo enlargement of pic[0] by scaling it from PIC_SCALED_X by
     * PIC_SCALED_Y_1 back to 1 in 500 ms around its top-left corner; passing true does nothing.
     */
    private void sharingPrivacyAnimation(boolean in)
    {
        if (!in)
        {
            float picScaleFrom_X = PIC_SCALED_X;
            float picScaleTo_X = 1f;
            float picScaleFrom_Y = PIC_SCALED_Y_1;
            float picScaleTo_Y = 1f;
            ObjectAnimator imageEnlargement = ObjectAnimator.ofPropertyValuesHolder(
                    pic[0],
                    PropertyValuesHolder.ofFloat("scaleX", picScaleFrom_X, picScaleTo_X),
                    PropertyValuesHolder.ofFloat("scaleY", picScaleFrom_Y, picScaleTo_Y));
            imageEnlargement.setInterpolator(new AccelerateInterpolator());
            pic[0].setPivotX(0);
            pic[0].setPivotY(0);
            imageEnlargement.setDuration(ANIMATION_DURATION_1);
            imageEnlargement.start();
        }
    }

    /**
     * Runs the page 3 demo on pic[0], replacing any demo set still running. Going forward it hides
     * the other pictures, enlarges pic[0] from its top-left corner and then plays the comment
     * sequence. Going back from page 4 it first returns the layout height to one grid cell, then
     * shows the bar, the full text and all three bubbles together. Exceptions while building or
     * starting are printed instead of thrown.
     */
    private void commentDemoAnimation(boolean in)
    {
        if (commentDemoAnimatorSet != null)
        {
            if (commentDemoAnimatorSet.isStarted())
            {
                commentDemoAnimatorSet.end();
            }
            commentDemoAnimatorSet = null;
        }
        commentDemoAnimatorSet = new AnimatorSet();

        if (in)
        {
            for (int i = 1; i < pic.length; i++)
            {
                pic[i].setVisibility(View.GONE);
            }
        }

        // Both directions start from a blank demo: bar gone, bubbles invisible, no text.
        ly_commentBar.setVisibility(View.GONE);
        chatBubble[0].setVisibility(View.INVISIBLE);
        chatBubble[1].setVisibility(View.INVISIBLE);
        chatBubble[2].setVisibility(View.INVISIBLE);
        writer.setText("");

        try
        {
            // Forward grows from 1 to the boxed-photo scale; backward starts and ends at that
            // scale, keeping pic[0] large while the height change plays.
            float picScaleFrom_X = (in) ? 1f : PIC_SCALED_X;
            float picScaleTo_X = PIC_SCALED_X;
            float picScaleFrom_Y = (in) ? 1f : PIC_SCALED_Y_1;
            float picScaleTo_Y = (in) ? PIC_SCALED_Y_1 : PIC_SCALED_Y_1;
            ObjectAnimator imageEnlargement = ObjectAnimator.ofPropertyValuesHolder(
                    pic[0],
                    PropertyValuesHolder.ofFloat("scaleX", picScaleFrom_X, picScaleTo_X),
                    PropertyValuesHolder.ofFloat("scaleY", picScaleFrom_Y, picScaleTo_Y));
            imageEnlargement.setInterpolator(new AccelerateInterpolator());
            pic[0].setPivotX(0);
            pic[0].setPivotY(0);
            imageEnlargement.setDuration(ANIMATION_DURATION_1);

            if (in)
            {
                commentDemoAnimatorSet.playSequentially(imageEnlargement, getCommentAnimation());
            }
            else
            {
                pic[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Animates the layout height from whatever the privacy sequence left down to one
                // grid cell; CENTER_CROP keeps the image filling the changing bounds.
                ValueAnimator resetHeight = ValueAnimator.ofFloat(pic[0].getHeight(), PIC_FINAL_HEIGHT);
                resetHeight.setInterpolator(new LinearInterpolator());
                resetHeight.setDuration(ANIMATION_DURATION_1);
                resetHeight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        float newHeight = (float) (animation.getAnimatedValue());
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pic[0].getLayoutParams();
                        lp.height = (int) newHeight;
                        pic[0].setLayoutParams(lp);
                    }
                });

                // The bar and the text appear at once; only the bubbles pop in.
                ly_commentBar.setVisibility(View.VISIBLE);
                writer.setText("She is beautiful");

                AnimatorSet as = new AnimatorSet();
                as.playTogether(imageEnlargement, getChatBubblePopUp(true, chatBubblePopUp1, 0), getChatBubblePopUp(true, chatBubblePopUp2, 1), getChatBubblePopUp(true, chatBubblePopUp3, 2));
                // The height reset finishes before the scale and the bubbles start together.
                commentDemoAnimatorSet.play(resetHeight).before(as);
            }
            commentDemoAnimatorSet.start();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the last page's privacy sequence on pic[0], replacing a running one. The layout height
     * grows to 1.1 grid cells while, with in true, the chat bubbles shrink away; with in false the
     * height change is followed by a fresh comment sequence. If pic[0] still carries the
     * PIC_SCALED_Y_1 scale from the demo, its drawn height becomes 1.1 x 0.9 = 0.99 of
     * PIC_LARGE_HEIGHT, so the photo looks nearly square.
     */
    private void privacyAnimation(boolean in)
    {
        if (privacyAnimatorSet != null)
        {
            if (privacyAnimatorSet.isStarted())
            {
                privacyAnimatorSet.end();
            }
        }
        privacyAnimatorSet = new AnimatorSet();
        // The comment bar is hidden at once rather than animated.
        ly_commentBar.setVisibility(View.GONE);

        try
        {
            ObjectAnimator shieldPop = ObjectAnimator.ofPropertyValuesHolder(
                    iv_shield,
                    PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));
            shieldPop.setInterpolator(new BounceInterpolator());
            shieldPop.setDuration(ANIMATION_DURATION_1);

            // Pivot at the top-left corner keeps the existing scale anchored to the grid corner
            // while the height grows.
            pic[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
            pic[0].setPivotX(0);
            pic[0].setPivotY(0);
            // Goes from the current layout height to 1.1 grid cells in 500 ms, writing the value
            // into the layout params on each frame.
            ValueAnimator imageEnlargement = ValueAnimator.ofFloat(pic[0].getHeight(), PIC_FINAL_HEIGHT * 1.1f);
            imageEnlargement.setInterpolator(new AccelerateInterpolator());
            imageEnlargement.setDuration(ANIMATION_DURATION_1);
            imageEnlargement.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    float newHeight = (float) (animation.getAnimatedValue());
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pic[0].getLayoutParams();
                    lp.height = (int) newHeight;
                    pic[0].setLayoutParams(lp);
                }
            });

            imageEnlargement.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // shieldPop is started from this callback instead of belonging to
                    // privacyAnimatorSet, so ending the set, as endAllAnimations does, still fires
                    // this and starts the pop.
                    iv_shield.setVisibility(View.VISIBLE);
                    shieldPop.start();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });

            if (in)
            {
                privacyAnimatorSet.playTogether(imageEnlargement, getChatBubblePopUp(false, chatBubblePopUp1, 0), getChatBubblePopUp(false, chatBubblePopUp2, 1), getChatBubblePopUp(false, chatBubblePopUp3, 2));
            }
            else
            {
                privacyAnimatorSet.playSequentially(imageEnlargement, getCommentAnimation());
            }
            privacyAnimatorSet.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forces the privacy and comment-demo sets to their final frames so the views are in a known
     * state before a page's idle handling; the demo reference is also cleared.
     */
    private void endAllAnimations()
    {
        if (privacyAnimatorSet != null)
        {
            if (privacyAnimatorSet.isStarted())
            {
                privacyAnimatorSet.end();
            }
        }

        if (commentDemoAnimatorSet != null)
        {
            if (commentDemoAnimatorSet.isStarted())
            {
                commentDemoAnimatorSet.end();
            }
            commentDemoAnimatorSet = null;
        }
    }

    /*
    1. Activate/Deactivate pictures, shield, comment bar and chat bubbles
    2. Adjust the header texts and header icon
    3. Toggle the page nodes and the get started button
     */
    private void adjustViews(int pageNumber)
    {
        // Pictures other than pic[0] show only on pages 0 to 2.
        int picsVisibility = (pageNumber > 2) ? View.INVISIBLE : View.VISIBLE;

        //Activate/Deactivate pictures
        if (pageNumber != 4)
        {
            // The shield belongs to the last page only.
            if (iv_shield.getVisibility() == View.VISIBLE)
            {
                iv_shield.setVisibility(View.GONE);
            }
        }

        for (int i = 1; i < pic.length; i++)
        {
            if (pic[i].getVisibility() != picsVisibility)
            {
                pic[i].setVisibility(picsVisibility);
            }
        }

        // Header texts are hidden on page 0 and on a forward arrival at page 1, where the idle
        // handler fades them in; on every other page they are shown at once.
        if (pageNumber == 0 || (pageNumber == 1 && movement > 0))
        {
            ly_phone_header_text1.setVisibility(View.GONE);
            ly_phone_header_text2.setVisibility(View.GONE);
        }
        else
        {
            ly_phone_header_text1.setVisibility(View.VISIBLE);
            ly_phone_header_text2.setVisibility(View.VISIBLE);
        }

        // Pages 0 to 2 never show the comment demo, so its views are reset there.
        if (pageNumber <= 2)
        {
            ly_commentBar.setVisibility(View.GONE);
            chatBubble[0].setVisibility(View.INVISIBLE);
            chatBubble[1].setVisibility(View.INVISIBLE);
            chatBubble[2].setVisibility(View.INVISIBLE);
        }

        if (pageNumber >= 3)
        {
            ly_phone_header2.setVisibility(View.INVISIBLE);
        }
        else
        {
            ly_phone_header2.setVisibility(View.VISIBLE);
        }

        // The header icon and first header text switch together: pages 0 to 2 show no icon and
        // "Hello World", pages 3 and 4 the icon and "Baby Penguin"; the text is only rewritten
        // when the icon's visibility actually changes.
        if (pageNumber <= 2)
        {
            if (iv_headerIcon1.getVisibility() == View.VISIBLE)
            {
                iv_headerIcon1.setVisibility(View.GONE);
                ly_phone_header_text1.setText("Hello World");

            }
        }
        else
        {
            if (iv_headerIcon1.getVisibility() != View.VISIBLE)
            {
                iv_headerIcon1.setVisibility(View.VISIBLE);
                ly_phone_header_text1.setText("Baby Penguin");
            }
        }

        // On the last page the page nodes give way to the get-started button; because this runs
        // before bottomFadeIn makes the button visible, the first arrival hides the nodes. On
        // other pages the nodes come back and the button is hidden.
        if (pageNumber == 4)
        {
            if (ly_get_started.getVisibility() != View.VISIBLE)
            {
                ly_page_nodes.setVisibility(View.GONE);
            }
        }
        else
        {
            if (ly_page_nodes.getVisibility() != View.VISIBLE)
            {
                ly_page_nodes.setVisibility(View.VISIBLE);
                ly_get_started.setVisibility(View.GONE);
            }
        }
    }

    /*
    1. Adjust contents at the bottom
    2. Adjust the state of the page nodes
     */
    private void bottomFadeIn(boolean fadeIn)
    {
        // Fade-in brings the bottom text to alpha 1 at translation 0; fade-out slides it one
        // screen width left while it turns transparent.
        float startAlpha = (fadeIn) ? 0f : 1f;
        float endAlpha = (fadeIn) ? 1f : 0f;
        int translationX = (fadeIn) ? 0 : -SCREEN_WIDTH;

        // A running bottom set is forced to its end so two sets never drive the same views at
        // once.
        if (bottomFadeInAnimationSet != null)
        {
            if (bottomFadeInAnimationSet.isStarted())
            {
                bottomFadeInAnimationSet.end();
            }
        }
        bottomFadeInAnimationSet = new AnimatorSet();

        //Fade out or in
        ObjectAnimator o1 = ObjectAnimator.ofFloat(bottom_content_1, "translationX", 0, translationX);
        // o1 always starts at translation 0, so a fade-in also brings back text that the previous
        // fade-out left one screen to the left.
        o1.setDuration(ANIMATION_DURATION_1);
        o1.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator o2 = ObjectAnimator.ofFloat(bottom_content_1, View.ALPHA, startAlpha, endAlpha);
        o2.setDuration(ANIMATION_DURATION_1);
        // Only added on the last page, where the shown callers only request fade-in, so this fade
        // only ever brings the button in; it becomes VISIBLE as the fade starts.
        ObjectAnimator o3 = ObjectAnimator.ofFloat(ly_get_started, View.ALPHA, startAlpha, endAlpha);
        o3.setDuration(ANIMATION_DURATION_1);
        o3.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                ly_get_started.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        //Delay when appears
        if (fadeIn && (movement > 0))
        {
            // Forward arrivals delay the text by the page's entry in BOTTOM_FADE_IN_DELAY, e.g.
            // 4500 ms on page 3; on the last page the button waits the same time.
            o2.setStartDelay(BOTTOM_FADE_IN_DELAY[pageNumber]);
            if (pageNumber == TOTAL_PAGES - 1)
            {
                o3.setStartDelay(BOTTOM_FADE_IN_DELAY[pageNumber]);
            }
        }
        else
        {
            // Backward arrivals and fade-outs play without delay.
            o2.setStartDelay(0);
        }

        //Set visibility
        o2.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                bottom_content_1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        if (pageNumber == TOTAL_PAGES - 1)
        {
            bottomFadeInAnimationSet.playTogether(o1, o2, o3);
        }
        else
        {
            bottomFadeInAnimationSet.playTogether(o1, o2);
        }

        bottomFadeInAnimationSet.start();

        if (fadeIn)
        {
            // Checks the current node and unchecks the one just left: pageNumber - 1 when moving
            // forward and pageNumber + 1 when moving back. pageNumber - 1 is never negative
            // because fade-in is never requested for page 0.
            page_nodes[pageNumber].setChecked(true);
            if (movement > 0)
            {
                page_nodes[pageNumber - 1].setChecked(false);
            }
            else if (movement < 0)
            {
                page_nodes[pageNumber + 1].setChecked(false);
            }
        }
    }

    /**
     * Scales v1 and then v2 between 0 and 1: in bounces each up over 500 ms and sets it VISIBLE as
     * it starts, out shrinks each linearly over 100 ms and sets it INVISIBLE as it starts. Any
     * previous label set is ended first, and errors are printed.
     */
    private void zoomInWithBounce(boolean in, final View v1, final View v2)
    {
        final int i;
        long duration = 100;
        float growFrom = 1f;
        float growTo = 0f;
        int visibility = View.INVISIBLE;
        Interpolator interpolator = new LinearInterpolator();

        if (in)
        {
            duration = ANIMATION_DURATION_1;
            growFrom = 0f;
            growTo = 1f;
            visibility = View.VISIBLE;
            interpolator = new BounceInterpolator();
        }

        try
        {
            if (tagAnimationSet != null)
            {
                if (tagAnimationSet.isStarted())
                {
                    tagAnimationSet.end();
                }
                tagAnimationSet = null;
            }

            tagAnimationSet = new AnimatorSet();
            ObjectAnimator popUp1 = ObjectAnimator.ofPropertyValuesHolder(v1, PropertyValuesHolder.ofFloat("scaleX", growFrom, growTo), PropertyValuesHolder.ofFloat("scaleY", growFrom, growTo));
            // Captured once in a final local so both listeners apply the same visibility.
            i = visibility;
            popUp1.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    v1.setVisibility(i);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            ObjectAnimator popUp2 = ObjectAnimator.ofPropertyValuesHolder(v2, PropertyValuesHolder.ofFloat("scaleX", growFrom, growTo), PropertyValuesHolder.ofFloat("scaleY", growFrom, growTo));
            popUp2.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    v2.setVisibility(i);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            // Interpolator and duration set on the set are applied to both children.
            tagAnimationSet.setInterpolator(interpolator);
            tagAnimationSet.setDuration(duration);
            tagAnimationSet.play(popUp1).before(popUp2);
            tagAnimationSet.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    1. Fade the header texts in or out
     */
    private void headerTextsFadeIn(Boolean isFadeIn)
    {
        // Fades ly_phone_header_text1 and then ly_phone_header_text2 over 500 ms each, setting
        // each one's visibility when its fade starts; any running header set is ended first.
        float startAlpha = (isFadeIn) ? 0f : 1f;
        float endAlpha = (isFadeIn) ? 1f : 0f;
        int visibility = (isFadeIn) ? View.VISIBLE : View.INVISIBLE;

        try
        {
            if (headerTextsAnimatorSet != null)
            {
                if (headerTextsAnimatorSet.isStarted())
                {
                    headerTextsAnimatorSet.end();
                }
                headerTextsAnimatorSet = null;
            }

            headerTextsAnimatorSet = new AnimatorSet();

            ObjectAnimator alpha_headerText1 = ObjectAnimator.ofFloat(ly_phone_header_text1, "alpha", startAlpha, endAlpha);
            alpha_headerText1.setInterpolator(new DecelerateInterpolator());
            final int i = visibility;
            alpha_headerText1.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    ly_phone_header_text1.setVisibility(i);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            alpha_headerText1.setDuration(ANIMATION_DURATION_1);

            ObjectAnimator alpha_headerText2 = ObjectAnimator.ofFloat(ly_phone_header_text2, "alpha", startAlpha, endAlpha);
            alpha_headerText2.setInterpolator(new DecelerateInterpolator());
            alpha_headerText2.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    ly_phone_header_text2.setVisibility(i);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            alpha_headerText2.setDuration(ANIMATION_DURATION_1);
            headerTextsAnimatorSet.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            // playSequentially makes the second text wait for the first to finish.
            headerTextsAnimatorSet.playSequentially(alpha_headerText1, alpha_headerText2);

            headerTextsAnimatorSet.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
    1. Set the background transition based on the page number and offset
    */
    private void setBackgroundTransition(int pageNumber, int offset_X)
    {
        // Two stacked views alternate roles: on even pages background 1 holds the current page and
        // background 2 the next, on odd pages the reverse. The fraction of the current page
        // scrolled sets their alphas, e.g. width 1080 and offset 1620 give page 1 and a fraction
        // of 0.5, so both views sit at 0.5.
        boolean isBackground1Top = (pageNumber % 2 == 0) ? true : false;
        float alphaRate = (float) (offset_X % SCREEN_WIDTH) / SCREEN_WIDTH;
        float alpha1 = (isBackground1Top) ? (1 - alphaRate) : alphaRate;
        float alpha2 = (isBackground1Top) ? (alphaRate) : (1 - alphaRate);
        // Going forward, the incoming view gets the next page's image; going back, the current
        // page's image goes into its own view, which brightens as the offset falls.
        int imgNumber = (movement > 0)? pageNumber + 1 : pageNumber;
        if (movement > 0)
        {
            // There is no next image after the last page, which also keeps imgNumber within
            // BACKGROUND_IMAGES.
            if (pageNumber < TOTAL_PAGES - 1)
            {
                if (isBackground1Top)
                {
                    iv_background_2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), BACKGROUND_IMAGES[imgNumber]));
                }
                else
                {
                    iv_background_1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), BACKGROUND_IMAGES[imgNumber]));
                }
            }
        }
        else
        {
            if (isBackground1Top)
            {
                iv_background_1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), BACKGROUND_IMAGES[imgNumber]));
            }
            else
            {
                iv_background_2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), BACKGROUND_IMAGES[imgNumber]));
            }
        }
        iv_background_1.setAlpha(alpha1);
        iv_background_2.setAlpha(alpha2);
    }

    /**
     * Supplies TOTAL_PAGES blank items so the pager has a scroll range; nothing is bound into
     * them.
     */
    class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>
    {
        private Context c;
        private int itemCount;

        public BackgroundAdapter(Context c, int itemCount)
        {
            this.c = c;
            this.itemCount = itemCount;
        }

        @Override
        public int getItemCount()
        {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(BackgroundViewHolder backgroundViewHolder, int position)
        {

        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
        {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_layout, viewGroup, false);
            // Each item is forced to SCREEN_WIDTH wide, which is what makes offset / SCREEN_WIDTH
            // a page index.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(SCREEN_WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT));
            return new BackgroundViewHolder(itemView);
        }

        class BackgroundViewHolder extends RecyclerView.ViewHolder
        {
            public BackgroundViewHolder(View v)
            {
                super(v);
            }
        }
    }

    /**
     * Blocks pager touch while a scroll finishes: touch is switched off before the task runs, a
     * worker thread spins until the UI thread records SCROLL_STATE_IDLE in previousScrollState,
     * and the task then cancels itself so onCancelled switches touch back on.
     */
    public class AsyncCheckScrollState extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            recList.setTouchEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Busy-waits on the volatile field; the idle value is written by
                // onScrollStateChanged on the UI thread.
                while (previousScrollState != RecyclerView.SCROLL_STATE_IDLE)
                {
                    if (isCancelled())
                    {
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                return null;
            }
            finally
            {
                // Cancelling itself makes AsyncTask call onCancelled instead of onPostExecute and
                // makes isCancelled() true, which lets the scroll listener create a new task next
                // time.
                this.cancel(true);
            }
            return null;
        }

        /**
         * Runs back on the UI thread, where touch is restored.
         */
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            recList.setTouchEnabled(true);
        }
    }
}
