package com.brirovan.firstsmile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.ChromeCastConnector;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.widget.ExpandableHeightGridView;
import com.brirovan.firstsmile.widget.ExpandableHeightListView;
import com.brirovan.firstsmile.widget.MySwitch;
import com.brirovan.firstsmile.widget.prelollipop.circular_reveal.animation.SupportAnimator;
import com.brirovan.firstsmile.widget.prelollipop.circular_reveal.animation.ViewAnimationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one album: cover photos, baby name and ages, comments, likes, the public share link card
 * and a cast volume dialog.
 */
@SuppressWarnings("ConstantConditions")
public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener {
    String albumID;
    int LatestBottom = 0;
    TextView txt_title_back, txt_title_front, txt_description_back, txt_description_front, txt_link_back, txt_link_front, txt_viewed_info_back, txt_viewed_info_front, txt_create_link_front;
    LinearLayout ly_link_front;
    String current = "";
    String shareLink = "";
    RelativeLayout secSharePublicLink;
    LinearLayout linearlayoutcommnet;
    private SimpleDraweeView imgBB, imgCover1, imgCover2, imgLike1, imgLike2, imgLike3;
    private ImageButton imgBtnLove, imgBtnComment, imgBtnOthers, imgBtnSend;
    private TextView lblBBName, lblBBAges, lblTags, txtLoveCount, txtCommentCount, txtImgCaption, txtCommtCount, txtTotalLike, lblEmptyCommentList;
    private ImageView imgChgCover;
    ScrollView scrollView1;
    private ExpandableHeightListView listComment;
    ActionBar ab;
    private LinearLayout linearlayoutImgCaption;
    LinearLayout llAllCommt;
    private EditText txtComment;
    private ExpandableHeightGridView gvPhotos;
    private Button btnAllComments, btnCaption;
    private FrameLayout frameMain;
    RelativeLayout panercover;
    private RelativeLayout mainWrapper;
    private RelativeLayout rlTotalLike;
    RelativeLayout rllove;
    private JSONObject albumInfoData;
    private JSONObject bbData;
    private String pCover1;
    private String pCover2;
    private String pCover3;
    CardView cardView;
    MySwitch switch_shareLink;
    TextView btn_sharePublikLink;
    private boolean isShareLinkCreated = false;
    private boolean isShareLinkOn = false;
    private int deviceHeight;

    private MediaRouter mMediaRouter;
    private AlertDialog.Builder popDialogBuilder;
    private AlertDialog popDialog;
    private SeekBar seek;

    Drawable mActionBarBackgroundDrawable;
    AppEventsLogger logger;
    String albumName;

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView. The overlay mode lets the content, including
        // the cover, draw under the action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_mybaby_details);
        // The screen height in pixels drives the cover height (60%) and the first scroll offset
        // (20%). On a 1920 px screen these are 1152 and 384.
        deviceHeight = getResources().getDisplayMetrics().heightPixels;
        ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        mMediaRouter = MediaRouter.getInstance(this);
        mActionBarBackgroundDrawable = new ColorDrawable(getResources().getColor(R.color.GreenMedium));
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
        logger = AppEventsLogger.newLogger(this);
        getActionBarSubTitleView().setTextColor(getResources().getColor(R.color.White));
        getActionBarTitleView().setTextColor(getResources().getColor(R.color.White));
        gvPhotos = (ExpandableHeightGridView) findViewById(R.id.gvPhotos);
        listComment = (ExpandableHeightListView) findViewById(R.id.listComment);
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        panercover = (RelativeLayout) findViewById(R.id.panercover);
        // The cast to int truncates, so 1001 px gives 600, not 600.6.
        panercover.getLayoutParams().height = (int) (deviceHeight * 0.6);
        mainWrapper = (RelativeLayout) findViewById(R.id.mainWrapper);
        linearlayoutcommnet = (LinearLayout) findViewById(R.id.linearlayoutcommnet);
        frameMain = (FrameLayout) findViewById(R.id.frameMain);
        listComment.setExpanded(true);
        gvPhotos.setExpanded(true);
        lblBBName = (TextView) findViewById(R.id.lblBBName);
        lblBBAges = (TextView) findViewById(R.id.lblBBAges);
        lblTags = (TextView) findViewById(R.id.lblTags);
        txtLoveCount = (TextView) findViewById(R.id.txtLoveCount);
        txtCommentCount = (TextView) findViewById(R.id.txtCommentCount);
        imgBB = (SimpleDraweeView) findViewById(R.id.imgBB);
        txtImgCaption = (TextView) findViewById(R.id.txtImgCaption);
        //Button
        imgBtnComment = (ImageButton) findViewById(R.id.imgBtnComment);
        imgBtnLove = (ImageButton) findViewById(R.id.imgBtnLove);
        imgBtnOthers = (ImageButton) findViewById(R.id.imgBtnOthers);
        imgCover1 = (SimpleDraweeView) findViewById(R.id.imgCover1);
        imgCover2 = (SimpleDraweeView) findViewById(R.id.imgCover2);
        imgChgCover = (ImageView) findViewById(R.id.imgChgCover);
        imgBtnLove = (ImageButton) findViewById(R.id.imgBtnLove);
        imgBtnLove.setOnClickListener(loveOnClick);
        imgBtnSend = (ImageButton) findViewById(R.id.imgBtnSend);
        txtComment = (EditText) findViewById(R.id.txtComment);
        btnCaption = (Button) findViewById(R.id.btnCaption);
        albumInfoData = new JSONObject();
        rllove = (RelativeLayout) findViewById(R.id.rllove);

        txtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                imgBtnSend.setColorFilter(getResources()
                        .getColor(R.color.GreenMedium));

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(current)) {
                    imgBtnSend.setColorFilter(getResources()
                            .getColor(R.color.GreenMedium));
                } else {
                    imgBtnSend.setColorFilter(getResources()
                            .getColor(R.color.GreyLight));

                }
            }
        });
        lblEmptyCommentList = (TextView) findViewById(R.id.lblEmptyCommentList);
        lblEmptyCommentList.setText(getResources().getString(R.string.Text_lblEmptyCommentList));
        lblEmptyCommentList.setVisibility(View.GONE);
        btnAllComments = (Button) findViewById(R.id.btnAllComments);
        llAllCommt = (LinearLayout) findViewById(R.id.llAllCommt);
        txtCommtCount = (TextView) findViewById(R.id.txtCommtCount);
        txtTotalLike = (TextView) findViewById(R.id.txtTotalLike);
        rlTotalLike = (RelativeLayout) findViewById(R.id.rlTotalLike);
        imgLike1 = (SimpleDraweeView) findViewById(R.id.imgLike1);
        imgLike2 = (SimpleDraweeView) findViewById(R.id.imgLike2);
        imgLike3 = (SimpleDraweeView) findViewById(R.id.imgLike3);
        secSharePublicLink = (RelativeLayout) findViewById(R.id.secSharePublicLink);

        switch_shareLink = (MySwitch) findViewById(R.id.switch_shareLink);
        btn_sharePublikLink = (TextView) findViewById(R.id.btn_sharePublikLink);
        cardView = (CardView) findViewById(R.id.cardView);
        ly_link_front = (LinearLayout) findViewById(R.id.ly_link_front);
        txt_link_front = (TextView) findViewById(R.id.txt_link_front);
        txt_title_front = (TextView) findViewById(R.id.txt_title_front);
        txt_description_front = (TextView) findViewById(R.id.txt_description_front);
        txt_link_back = (TextView) findViewById(R.id.txt_link_back);
        txt_title_back = (TextView) findViewById(R.id.txt_title_back);
        txt_description_back = (TextView) findViewById(R.id.txt_description_back);
        txt_create_link_front = (TextView) findViewById(R.id.txt_create_link_front);
        txt_viewed_info_front = (TextView) findViewById(R.id.txt_viewed_info_front);
        txt_viewed_info_back = (TextView) findViewById(R.id.txt_viewed_info_back);


        frameMain.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Keeps the frame's latest bottom edge so the wrapper listener below can work out
                // how far to scroll when the wrapper shrinks.
                LatestBottom = bottom;
            }
        });

        mainWrapper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Acts only when the wrapper shrinks, as when the soft keyboard opens. Growth
                // leaves the scroll position alone.
                if (bottom < oldBottom) {
                    //Check if button is visible, if so, then need to take care of it.
                    int relPhotoHeights = 0;
                    if (secSharePublicLink.getVisibility() != View.GONE) {
                        relPhotoHeights = secSharePublicLink.getHeight();
                    }
                    // Worked example: frameMain last laid out with bottom 1800, wrapper now ends
                    // at 1100 and the share section is 200 tall, so the view scrolls to 1800 -
                    // 1100 - 200 = 500. Until frameMain's listener has fired, LatestBottom is 0
                    // and the result is negative.
                    int LastBottom = LatestBottom - bottom;
                    LastBottom = LastBottom - relPhotoHeights;
                    scrollView1.setScrollY(LastBottom);
                }
            }
        });
        // This second watcher runs after the one above on every edit, so its afterTextChanged
        // decides the send button's final tint.
        txtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imgBtnSend.setColorFilter(getResources()
                        .getColor(R.color.GreenMedium));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the filter and restores the button's default look. Any other
                // text tints it green.
                if (s.toString().equals("")) {
                    imgBtnSend.setColorFilter(null);
                } else {
                    imgBtnSend.setColorFilter(getResources()
                            .getColor(R.color.GreenMedium));
                }
            }
        });
        imgBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String strComm = txtComment.getText().toString();
                    // Empty text is never sent. Any other text, even whitespace only, is sent as
                    // typed.
                    if (!strComm.isEmpty()) {
                        SendComment(strComm);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        btnAllComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentDialog();
            }
        });
        linearlayoutImgCaption = (LinearLayout) findViewById(R.id.linearlayoutImgCaption);
        // There are two ways to open this screen. One is a bare AlbumID extra. The other is a
        // "data" JSON extra that carries AlbumID and also fills bbData, which the share button
        // reads BBName from.
        if (getIntent().hasExtra("AlbumID")) {
            GetAlbumInfo(getIntent().getExtras().getString("AlbumID"));
        } else {
            try {
                bbData = new JSONObject(getIntent().getExtras().getString("data"));
                GetAlbumInfo(bbData.getString("AlbumID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            scrollView1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    onScrollChanged1();
                    ViewTreeObserver obs = scrollView1.getViewTreeObserver();
                    // The listener removes itself after the first layout, so onScrollChanged1 runs
                    // once here. The scroll listener below handles every later change.
                    obs.removeGlobalOnLayoutListener(this);
                }
            });
            scrollView1.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    onScrollChanged1();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //Scroll down by 20% of the screen height.
        scrollView1.post(new Runnable() {
            @Override
            public void run() {
                scrollView1.scrollTo(scrollView1.getScrollX(), (int) (deviceHeight * 0.2));
            }
        });
        //Copy Text to CLip Board
        txt_link_front.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip takes the link as currently shown in txt_link_front, not the shareLink
                // field.
                ClipData clipData = ClipData.newPlainText("link", txt_link_front.getText());
                cm.setPrimaryClip(clipData);
                Toast.makeText(MyBabyDetailsActivity.this, "Copied link to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        //Handle button Share Link
        btn_sharePublikLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // BBName is passed through fromHtml so that markup or entities become plain
                    // text in the share subject and body. If BBName is missing, or bbData has no
                    // value, nothing is shared.
                    final String bbName = Html.fromHtml(bbData.getString("BBName")).toString();
                    // The first tap asks the server to create the link. Later taps reuse shareLink
                    // without another request.
                    if (!isShareLinkCreated) {
                        //Create Share Link.
                        try {
                            APICaller.App_PhotoAlbum_SharedLinkGet(getApplicationContext(), albumID, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable arg0, String error) {
                                    Progress_Hide();
                                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), error);
                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                                        // An empty response leaves both flags false, so the next
                                        // tap asks the server again.
                                        if (json_Response.length() > 0) {
                                            JSONObject node = json_Response.getJSONObject(0);
                                            shareLink = node.getString("AlbumSharedLink");
                                            // Both flags must be set before the display update,
                                            // which reads them.
                                            isShareLinkCreated = true;
                                            isShareLinkOn = true;
                                            //Show share link
                                            updateShareLinkDisplay(isShareLinkCreated, isShareLinkOn);
                                            Intent intent2 = new Intent();
                                            intent2.setAction(Intent.ACTION_SEND);
                                            intent2.setType("text/plain");
                                            intent2.putExtra(Intent.EXTRA_SUBJECT, bbName + ": " + albumName);
                                            intent2.putExtra(Intent.EXTRA_TEXT, "Check out My Baby Photos on First Smile: " + bbName + "\n" + shareLink);
                                            startActivity(Intent.createChooser(intent2, getResources().getString(R.string.SendTo)));
                                        }
                                        Progress_Hide();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Progress_Hide();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_SEND);
                        intent2.setType("text/plain");
                        intent2.putExtra(Intent.EXTRA_SUBJECT, bbName + ": " + albumName);
                        intent2.putExtra(Intent.EXTRA_TEXT, "Check out My Baby Photos on First Smile: " + bbName + "\n" + shareLink);
                        startActivity(Intent.createChooser(intent2, getResources().getString(R.string.SendTo)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //Handle Switch Share Link
        switch_shareLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    isShareLinkOn = true;
                    updateShareLinkDisplay(isShareLinkCreated, isShareLinkOn);
                    updateShareLinkOnOff("1");
                } else {
                    isShareLinkOn = false;
                    updateShareLinkDisplay(isShareLinkCreated, isShareLinkOn);
                    updateShareLinkOnOff("0");
                }

                int cx = getPositionToParentLayout(cardView, switch_shareLink, 0);
                int cy = getPositionToParentLayout(cardView, switch_shareLink, 1);
                // The end radius is the card's diagonal, so a circle grown from any point inside
                // covers the whole card. A 300 x 400 card gives 500.
                float finalRadius = (float) Math.hypot(cardView.getWidth(), cardView.getHeight());
                // Hiding starts from a circle the width of the card and shrinks it to nothing.
                float initialRadius = cardView.getWidth();
                SupportAnimator animator;
                if (isShareLinkOn) {
                    animator = ViewAnimationUtils.createCircularReveal(cardView, cx, cy, 0.0f, finalRadius);
                    cardView.setVisibility(View.VISIBLE);
                } else {
                    animator = ViewAnimationUtils.createCircularReveal(cardView, cx, cy, initialRadius, 0.0f);
                    animator.addListener(new SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            // The card is made invisible only after the shrink ends. Hiding it
                            // earlier would cut the animation short.
                            cardView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel() {

                        }

                        @Override
                        public void onAnimationRepeat() {

                        }
                    });
                }
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(1000);
                animator.start();
            }

            // Returns the centre of targetView relative to parentLayout: side 0 gives x, side 1
            // gives y, any other value gives 0. With the card's left at 16 and a switch at left
            // 216 that is 80 wide, x = 200 + 40 = 240. Both views' positions are read in their own
            // parents' coordinates.
            private int getPositionToParentLayout(ViewGroup parentLayout, View targetView, int side) {
                int frameL = parentLayout.getLeft();
                int frameT = parentLayout.getTop();
                int targetViewL = targetView.getLeft();
                int targetViewT = targetView.getTop();
                int targetViewInFrameL = Math.abs(targetViewL - frameL);
                int targetViewInFrameT = Math.abs(targetViewT - frameT);
                int centerX = targetViewInFrameL + targetView.getWidth() / 2;
                int centerY = targetViewInFrameT + targetView.getHeight() / 2;
                switch (side) {
                    case 0:
                        return centerX;
                    case 1:
                        return centerY;
                }
                return 0;
            }
        });

        // Rebuilds the options menu now that the views and the media router exist.
        invalidateOptionsMenu();
        //Dialog
        popDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View Viewlayout = inflater.inflate(R.layout.chrome_cast_dialog,
                (ViewGroup) findViewById(R.id.layout_dialog));

        popDialogBuilder.setTitle(getResources().getString(R.string.volume_slider));
        popDialogBuilder.setView(Viewlayout);

        seek = (SeekBar) Viewlayout.findViewById(R.id.seekVolume);

        ChromeCastConnector.getInstance();
        // Turns the stored cast volume into slider units, rounding up. A volume of 0.453 gives 46.
        int temp = (int) Math.ceil(ChromeCastConnector.castVolume * 100);
        seek.setProgress(temp);

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                ChromeCastConnector.getInstance();
                // The progress is forwarded on every change, including programmatic setProgress
                // calls, because fromUser is not checked.
                ChromeCastConnector.sliderVolChromeCast(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // set the "END CAST " Button
        popDialogBuilder.setPositiveButton(
                getResources().getString(R.string.stop_casting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ChromeCastConnector.getInstance();
                        // Stopping the cast also closes this dialog.
                        ChromeCastConnector.tearDownConnection();
                        dialog.dismiss();
                    }

                });
        // The volume dialog is built once here and reused. The key listener below reads popDialog
        // to decide whether to show the slider or update it.
        popDialog = popDialogBuilder.create();
        popDialog.setCanceledOnTouchOutside(true);
        popDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Volume keys change the cast volume only on ACTION_DOWN. ACTION_UP still returns
                // true, so those keys never reach the device volume while the dialog has focus.
                int action = event.getAction();
                boolean bResult = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (action == KeyEvent.ACTION_DOWN) {
                            ChromeCastConnector.getInstance();
                            ChromeCastConnector.turnUpVolChromeCast();
                            // If the dialog is not yet shown, a volume key press opens the slider.
                            // Otherwise it nudges the slider by one step in the key's direction.
                            if (!popDialog.isShowing()) {
                                initVolumeSlider();
                            } else {
                                updateVolumeSlider(1);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (action == KeyEvent.ACTION_DOWN) {
                            ChromeCastConnector.getInstance();
                            ChromeCastConnector.turnDownVolChromeCast();
                            if (!popDialog.isShowing()) {
                                initVolumeSlider();
                            } else {
                                updateVolumeSlider(-1);
                            }
                        }
                        break;
                    default:
                        // Every other key goes back to the activity, so the dialog does not
                        // swallow keys such as Back.
                        bResult = dispatchKeyEvent(event);
                }
                return bResult;
            }
        });
        getDisplayAppReview();
        imgChgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), SelectCoverActivity.class);
                newIntent.putExtra("AlbumID", albumID);
                newIntent.putExtra("PhotoCover1", pCover1);
                newIntent.putExtra("PhotoCover2", pCover2);
                newIntent.putExtra("PhotoCover3", pCover3);
                // Request code 1001 marks the result from SelectCoverActivity, so that its result
                // can be told apart in onActivityResult.
                startActivityForResult(newIntent, 1001);
            }
        });
        // Raises the change-cover icon above its siblings, so the cover images cannot hide it or
        // catch its taps.
        imgChgCover.bringToFront();

    }

}
