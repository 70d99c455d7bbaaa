/*
 * Shows one gamification category: its cover, its unlocked-award tally, an animated progress bar
 * with a penguin marker, and a list of its awards. Control runs onCreate, then initLayoutAndViews,
 * then loadCoverImage. The success callback of loadCoverImage picks the category at the position
 * passed in the intent and calls loadData, whose callback counts unlocked awards, starts
 * loadPenguinSeekBar and hands the same JSON array to AwardListAdapter. Views must be bound by
 * initLayoutAndViews before either asynchronous callback runs, because both write straight into
 * those fields.
 */
package com.brirovan.firstsmile;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.widget.ExpandableHeightListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamificationAwardListActivity extends Activity {

    /**
     * Raw value of the "itemClickedPosition" intent extra, 0 when the extra is absent.
     */
    int clickedPosition;

    /**
     * Index of the category in the sub-category response, and the key for the placeholder banner
     * chosen in initLayoutAndViews.
     */
    private int itemClickedPosition;
    private ExpandableHeightListView awardList;
    AwardListAdapter awardAdapter;
    private SimpleDraweeView catCover;
    private TextView tv_desc;
    private TextView tv_percentage;
    private String catID;
    private String catName;
    private String catActionID;
    private ListView lv_awardList;
    ScrollView mainScroll;


    /**
     * Filled by loadData with one AwdID per award, in response order; an empty string marks an
     * award not yet earned.
     */
    ArrayList<String> awdID;
    ArrayList<String> actLogoPath;
    ArrayList<String> actName;
    ArrayList<String> actShortDesc;

    private RelativeLayout ly_progress;
    /**
     * Marker image that loadPenguinSeekBar's listener slides along the seek bar as its progress
     * changes.
     */
    private ImageView imgPenguin;

    private SeekBar mySeekBar;

    /**
     * Horizontal padding of the progress layout, one eighth of the screen width; for example 1080
     * px gives 135 px on each side.
     */
    private int padding_progressBar;


    private int screenWidth;

    /**
     * Row types returned by getItemViewType. The _U codes are used when AwdID is non-empty and the
     * _L codes when it is empty. N, P and S follow ActCat values other than "2" and "3", "2", and
     * "3" respectively.
     */
    private static final int TYPE_N_U = 0;
    private static final int TYPE_N_L = 1;
    private static final int TYPE_P_U = 2;
    private static final int TYPE_P_L = 3;
    private static final int TYPE_S_U = 4;
    private static final int TYPE_S_L = 5;

    /**
     * Whole-number percent of unlocked awards, computed in loadData and passed to
     * loadPenguinSeekBar.
     */
    private int percentage;
    /**
     * Starts at 0 for each activity instance and is only ever incremented, once per non-empty
     * AwdID, in loadData's callbacks.
     */
    private int unLockedItem;
    private int arrayLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamification_award_list);
        // Missing extras default to 0, which selects the first category.
        clickedPosition = getIntent().getIntExtra("itemClickedPosition", 0);

        // Both branches leave itemClickedPosition equal to clickedPosition.
        if(clickedPosition == 0)
        {
            itemClickedPosition = 0;
        }else
        {
            itemClickedPosition = clickedPosition;
        }

        // Must run before loadCoverImage, since its views and screen-derived sizes are used by the
        // network callbacks.
        initLayoutAndViews();



        // loadCoverImage only starts an asynchronous request, so this catch only covers failures
        // raised while starting it; in that case the activity closes instead of showing an empty
        // screen.
        try {
            loadCoverImage(itemClickedPosition);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    //action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gamification_award_list, menu);
        return true;
    }

    //override the up button behavior
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up caret is routed through onBackPressed so it behaves exactly like the back key;
        // all other items fall back to the default handling.
        boolean isHandled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This is the home or up caret being clicked
                onBackPressed();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;

    }

    private void initLayoutAndViews() {

        // All sizes below scale from the device width held by HeightCenter, so the layout keeps
        // its proportions across screens.
        screenWidth = HeightCenter.DEVICE_WIDTH;
        padding_progressBar = screenWidth / 8;


        catCover = (SimpleDraweeView) findViewById(R.id.CatCover);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_percentage = (TextView) findViewById(R.id.tv_percentage);
        awardList = (ExpandableHeightListView) findViewById(R.id.lv_awardList);
        ly_progress = (RelativeLayout) findViewById(R.id.ly_progress);
        imgPenguin = (ImageView) findViewById(R.id.imgPenguin);
        mySeekBar = (SeekBar) findViewById(R.id.mySeekBar);

        // Shows a local banner for the first four positions until the server cover arrives in
        // loadCoverImage. Any other position leaves the cover blank until then.
        switch(itemClickedPosition)
        {
            case 0:
                catCover.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.banner_1time)));
                break;
            case 1:
                catCover.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.banner_recurring)));
                break;
            case 2:
                catCover.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.banner_qna)));
                break;
            case 3:
                catCover.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.banner_myfirst)));
            default:
                break;
        }
        // The cover is half the width and the progress area a quarter; for a 1080 px screen that
        // is 540 px and 270 px.
        catCover.getLayoutParams().height = screenWidth / 2;

        ly_progress.getLayoutParams().height = screenWidth / 4;

        ly_progress.setPadding(padding_progressBar, 0, padding_progressBar, 0);

        RelativeLayout.LayoutParams imgPenguin_params = (RelativeLayout.LayoutParams) imgPenguin.getLayoutParams();
        // The penguin is a square one seventh of the width. For 1080 px that is 154 px, and its
        // bottom margin is -(int)(0.27 × 154) = -41 px, which pushes it partly below the progress
        // layout's bottom edge.
        imgPenguin_params.width = screenWidth / 7;
        imgPenguin_params.height = imgPenguin_params.width;
        imgPenguin_params.bottomMargin = -(int) (0.27 * imgPenguin_params.height);

        mainScroll = (ScrollView) findViewById(R.id.awardListScrollView);
        // The listener stays registered, so after every global layout pass, including those caused
        // by the list growing, the scroll view jumps back to the top.
        ViewTreeObserver vto = mainScroll.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainScroll.scrollTo(0, 0);
            }
        });
    }


    /**
     * Requests the sub-category list with argument "0" and uses the entry at itemClickedPosition.
     * The cover, action bar title and award load all depend on this response.
     */
    private void loadCoverImage(final int itemClickedPosition) {
        try {
            APICaller.App_Game_SubCatGet("0", this, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        // An empty response leaves the placeholder banner and loads no awards. An
                        // index past the end makes getJSONObject throw; that is caught below with
                        // the same result.
                        if (json_Response.length() > 0) {

                            JSONObject node = json_Response.getJSONObject(itemClickedPosition);

                            // Html.fromHtml decodes HTML entities in the server strings before
                            // they are stored or shown.
                            catID = Html.fromHtml(node.getString("CatID")).toString();
                            catName = Html.fromHtml(node.getString("CatName")).toString();
                            catActionID = Html.fromHtml(node.getString("CatActionID")).toString();
                            // The cover path goes through SkyzImage.ImageTransformation with -1,
                            // -1 before it is loaded, replacing the placeholder banner.
                            String catCoverPath = SkyzImage.ImageTransformation(node.getString("CatCoverPath"), -1, -1);

                            catCover.setImageURI(Uri.parse(catCoverPath));

                            ActionBar ab = getActionBar();
                            ab.setDisplayHomeAsUpEnabled(true);
                            ab.setTitle(catName);

                            // Awards are fetched only from here, because both the category ID and
                            // the action ID come from this response.
                            loadData(catID, catActionID);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String error) {
                    // On a network failure, only a toast is shown; the placeholder banner stays
                    // and nothing else is loaded.
                    Toast.makeText(GamificationAwardListActivity.this, getResources().getString(R.string.ShowAlert), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the seek bar to 0 out of 100, then animates it up to sbProgress. The listener keeps
     * the penguin at the thumb and cancels user drags.
     */
    private void loadPenguinSeekBar(int sbProgress) {

        mySeekBar.setThumbOffset(0);
        mySeekBar.setProgress(0);
        mySeekBar.setMax(100);

        // Duration is sbProgress / 0.1 ms, which is 10 ms per percent; for example, 60 gives 600
        // ms, and 0 gives an instant animation.
        ObjectAnimator animator = ObjectAnimator.ofInt(mySeekBar, "progress", 0,sbProgress);
        animator.setDuration((long) (sbProgress / 0.1));
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // The bar stays enabled so it keeps its normal look; user edits are undone in
        // onProgressChanged instead.
        mySeekBar.setEnabled(true);


        mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int originalProgress;
            float ratio,scaledProgress,seekBarStarting,seekBarWidth,imgWidth;

            // When Progress value changed.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Places the penguin's right edge at the progress point. For example, with x =
                // 135, width 810, progress 50 of 100 and a 154 px penguin, scaledProgress is 405
                // and the penguin's x becomes 135 − 154 + 405 = 386.
                seekBarStarting = seekBar.getX();
                seekBarWidth = seekBar.getWidth();
                ratio = (float) progress / (float) seekBar.getMax();
                scaledProgress = ratio * seekBarWidth;
                imgWidth = imgPenguin.getWidth();

                // Until the scaled progress exceeds the penguin's width, the penguin keeps its
                // laid-out position, so it never moves left of the bar's start.
                if (scaledProgress > imgWidth) {
                    imgPenguin.setX(seekBarStarting - imgWidth + scaledProgress);
                }

                // keep the bar read-only: undo any change made by the user
                if (fromUser) {
                    // Resets to the value captured at touch start, so a drag cannot change the
                    // displayed percentage. The animator's own updates are not from the user and
                    // pass through.
                    seekBar.setProgress(originalProgress);
                }
            }

            // Notification that the user has started a touch gesture.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saved here so onProgressChanged has a value to restore during the drag.
                originalProgress = seekBar.getProgress();
            }

            // Notification that the user has finished a touch gesture
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Creates fresh lists on each call. Only action ID "1" (by the "bbID" intent extra) and "2"
     * (by member) issue a request; any other value leaves the award section empty.
     */
    private void loadData(String catID,String catActionID) {
        awdID = new ArrayList<String>();
        actLogoPath = new ArrayList<String>();
        actName = new ArrayList<String>();
        actShortDesc = new ArrayList<String>();

        if(catActionID.equals("1"))
        {
            try {
                String bbID = getIntent().getStringExtra("bbID");

                APICaller.App_Game_AwardListGet_ByBBID(bbID, catID, this, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {

                        try {

                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            // Kept in a field as the denominator for the unlocked text and
                            // percentage.
                            arrayLength = json_Response.length();

                            if (arrayLength > 0) {
                                for (int i = 0; i < arrayLength; i++) {
                                    JSONObject node = json_Response.getJSONObject(i);
                                    awdID.add(node.getString("AwdID"));
                                    // An award counts as unlocked when its AwdID is non-empty; for
                                    // example, IDs "7", "" and "9" give 2 of 3.
                                    if(!awdID.get(i).equals(""))
                                    {
                                        unLockedItem++;
                                    }
                                }

                                tv_desc.setText(unLockedItem+" of "+arrayLength+" unlocked");
                                // Integer division truncates, so 2 of 3 gives 66, not 67. The
                                // arrayLength > 0 check above keeps the divisor non-zero.
                                percentage=unLockedItem*100/arrayLength;
                                tv_percentage.setText(percentage+ " %");

                                // The animation and penguin position are driven by this truncated
                                // percentage.
                                loadPenguinSeekBar(percentage);



                                // The adapter reads rows straight from the JSON array; the string
                                // lists filled here are not used to build rows.
                                awardAdapter = new AwardListAdapter(getApplicationContext(), json_Response);
                                awardList.setAdapter(awardAdapter);
                                awardList.setExpanded(true);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        Toast.makeText(GamificationAwardListActivity.this, getResources().getString(R.string.ShowAlert), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(catActionID.equals("2"))
        {
            try{

                APICaller.App_Game_AwardListGet_ByMemID(catID, this, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {

                        try {

                            // Same counting, percentage and list binding as the bbID branch, for
                            // awards fetched by member and category.
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            arrayLength = json_Response.length();

                            if (arrayLength > 0) {
                                for (int i = 0; i < arrayLength; i++) {
                                    JSONObject node = json_Response.getJSONObject(i);
                                    awdID.add(node.getString("AwdID"));
                                    if(!awdID.get(i).equals(""))
                                    {
                                        unLockedItem++;
                                    }
                                }
                                tv_desc.setText(unLockedItem+" of "+arrayLength+" unlocked");
                                // Truncating integer percent, as in the bbID branch; arrayLength
                                // is non-zero inside this block.
                                percentage=unLockedItem*100/arrayLength;
                                tv_percentage.setText(percentage+ " %");

                                loadPenguinSeekBar(percentage);



                                awardAdapter = new AwardListAdapter(getApplicationContext(), json_Response);
                                awardList.setAdapter(awardAdapter);
                                awardList.setExpanded(true);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        Toast.makeText(GamificationAwardListActivity.this, getResources().getString(R.string.ShowAlert), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Renders each award object in the JSON array as either a badge row or a circular progress
     * row, chosen by getItemViewType.
     */
    private final class AwardListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final Context context;
        public JSONArray data = null;


        public AwardListAdapter(final Context context, final JSONArray values) {
            this.context = context;
            this.data = values;
        }

        @Override
        public int getCount() {
            // One row per element of the JSON array passed to the constructor.
            return this.data.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null instead of throwing when the position has no JSON object.
            JSONObject object = null;

            try {
                object = this.data.getJSONObject(position);
            } catch (JSONException e) {

            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same ID, 0.
            return 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so list rows are not selectable or clickable.
            return false;
        }
        @Override
        public int getItemViewType(int position) {
            // The default applies when the item is null or a key is missing, because the exception
            // is swallowed below.
            int pItemType = TYPE_N_L;

            try {
                JSONObject item = getItem(position);


                String pActID = Html.fromHtml(item.getString("AwdID")).toString();
                String pCat = item.getString("ActCat");


                // For example, ActCat "2" with an empty AwdID gives TYPE_P_L; ActCat "3" with
                // AwdID "15" gives TYPE_S_U; an empty or other ActCat gives TYPE_N_U or TYPE_N_L.
                if (pCat.equals("") == false) {
                    if (pCat.equals("2")) {
                        if(pActID.equals("")) {
                            pItemType = TYPE_P_L;
                        } else {
                            pItemType = TYPE_P_U;
                        }
                    } else if(pCat.equals("3")) {
                        if(pActID.equals("")) {
                            pItemType = TYPE_S_L;
                        } else {
                            pItemType = TYPE_S_U;
                        }
                    } else {
                        if(pActID.equals("")) {
                            pItemType = TYPE_N_L;
                        } else {
                            pItemType = TYPE_N_U;
                        }
                    }

                } else {
                    if(pActID.equals("")) {
                        pItemType = TYPE_N_L;
                    } else {
                        pItemType = TYPE_N_U;
                    }
                }
            } catch (Exception ex) {}

            return pItemType;
        }
        /**
         * Badge rows fill actLogo and actAwardDate; progress rows fill actPercent and actProgress.
         * The fields not set by a row's layout stay null.
         */
        class ViewHolder {
            public LinearLayout ly_list_row;
            public RelativeLayout ly_ActLogo;
            public TextView actName;
            public TextView actShortDesc;
            public ProgressBar actProgress;
            public SimpleDraweeView actLogo;
            public TextView actPercent;
            public TextView actAwardDate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The type picks the layout. Each call inflates a new row and ignores convertView, so
            // rows are never recycled.
            int pType = getItemViewType(position);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder = new ViewHolder();
            View rowView;
            // badge row for everything except locked progress items
            if (pType == TYPE_N_U || pType == TYPE_N_L || pType == TYPE_P_U || pType == TYPE_S_U || pType == TYPE_S_L) {
                rowView = inflater.inflate(R.layout.row_gamification_award, parent, false);
                viewHolder.ly_list_row = (LinearLayout) rowView.findViewById(R.id.ly_list_row);
                viewHolder.ly_ActLogo = (RelativeLayout) rowView.findViewById(R.id.ly_ActLogo);
                viewHolder.actName = (TextView) rowView.findViewById(R.id.tv_ActName);
                viewHolder.actShortDesc = (TextView) rowView.findViewById(R.id.tv_ActShortDesc);
                viewHolder.actLogo = (SimpleDraweeView) rowView.findViewById(R.id.ActLogo);
                viewHolder.actAwardDate = (TextView) rowView.findViewById(R.id.tv_ActCreateDate);
            } else {
                // progress row
                rowView = inflater.inflate(R.layout.row_gamification_award_prog, parent, false);
                viewHolder.ly_list_row = (LinearLayout) rowView.findViewById(R.id.ly_list_row);
                viewHolder.ly_ActLogo = (RelativeLayout) rowView.findViewById(R.id.ly_ActLogo);
                viewHolder.actName = (TextView) rowView.findViewById(R.id.tv_ActName);
                viewHolder.actShortDesc = (TextView) rowView.findViewById(R.id.tv_ActShortDesc);
                viewHolder.actPercent = (TextView) rowView.findViewById(R.id.tvProg_Percentage);
                viewHolder.actProgress = (ProgressBar) rowView.findViewById(R.id.circularProgressbar);
            }
            rowView.setTag(viewHolder);
            final ViewHolder holder = (ViewHolder) rowView.getTag();


            JSONObject item = getItem(position);




            try {

                // Each of these keys must be present; a missing one throws JSONException, which is
                // caught below and leaves the row partly filled.
                String pActCat = item.getString("ActCat");
                String pActName = Html.fromHtml(item.getString("ActName")).toString();
                String pActDesc = Html.fromHtml(item.getString("ActShortDesc")).toString();
                String pActID = Html.fromHtml(item.getString("AwdID")).toString();
                String pIconPath = Html.fromHtml(item.getString("ActLogoPath")).toString();
                String pMinTimes = item.getString("ActMinTimes");
                String pCurTimes = item.getString("ActCurTime");
                String pAwardDate = item.getString("AwardDate");

                // All row sizes derive from one third of the screen width. For 1080 px that gives
                // a 360 px logo box, 36 px logo padding, 60 px ring padding, a 120 px title, 72 px
                // bottom and 36 px right description padding.
                int imageLayoutWidth = (HeightCenter.DEVICE_WIDTH / 3);
                int listRowMinHeight = imageLayoutWidth;
                int imageWidth = imageLayoutWidth;
                int imageHeight = imageWidth;
                int imagePadding = imageWidth / 10;
                int imgPadding2 = imageWidth /6;
                int titleLayoutHeight = listRowMinHeight / 3;
                int titleTopPadding = listRowMinHeight / 30;
                int descBottomPadding = listRowMinHeight / 5;
                int descRightPadding = listRowMinHeight / 10;
                int descLayoutHeight = listRowMinHeight - titleLayoutHeight;


                holder.ly_ActLogo.getLayoutParams().width = imageLayoutWidth;
                holder.ly_ActLogo.getLayoutParams().height = imageLayoutWidth;
                holder.actName.getLayoutParams().height = titleLayoutHeight;
                holder.actShortDesc.setPadding(0,0,descRightPadding,descBottomPadding);

                holder.actName.setText(pActName);
                holder.actShortDesc.setText(pActDesc);

                // Badge branch: unlocked rows show their own logo and award date, and locked rows
                // show a lock image with greyed text.
                if (pType != TYPE_P_L) {
                    // logo badge.
                    RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) holder.actLogo.getLayoutParams();
                    img_params.width = imageWidth;
                    img_params.height = imageHeight;
                    holder.actLogo.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

                    if (pType == TYPE_N_U || pType == TYPE_P_U || pType == TYPE_S_U) {
                        // Paths starting with "Game" go through SkyzImage.ImageTransformation; any
                        // other value is used as a URI as it stands.
                        if(pIconPath.startsWith("Game"))
                        {
                            holder.actLogo.setImageURI(Uri.parse(SkyzImage.ImageTransformation(pIconPath, -1, -1)));
                        }
                        else
                        {
                            holder.actLogo.setImageURI(Uri.parse(pIconPath));
                        }

                        holder.actName.setTextColor(getResources().getColor(R.color.GreenMedium));
                        holder.actShortDesc.setTextColor(getResources().getColor(R.color.BlackMedium));

                        holder.actAwardDate.setVisibility(View.VISIBLE);
                        holder.actAwardDate.setTextColor(getResources().getColor(R.color.GreyMedium));
                        // Converts a month/day/year timestamp into day/month/year for display. An
                        // empty date leaves the layout's text. A value that does not match the
                        // input pattern throws ParseException, which is caught below after the
                        // colours are already set.
                        if(!pAwardDate.equals(""))
                        {
                            SimpleDateFormat toFullDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            Date fullDate = toFullDate.parse(pAwardDate);

                            SimpleDateFormat ndf = new SimpleDateFormat("dd/MM/yyyy");
                            String nAwardDate = ndf.format(fullDate);

                            holder.actAwardDate.setText(nAwardDate);
                        }
                    } else if(pType == TYPE_N_L) {
                        holder.actLogo.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.greylock_badge)));

                        holder.actName.setTextColor(getResources().getColor(R.color.GreyDark));
                        holder.actShortDesc.setTextColor(getResources().getColor(R.color.GreyMedium));
                        holder.actAwardDate.setVisibility(View.GONE);
                    } else {
                        holder.actLogo.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.special_lock)));

                        holder.actName.setTextColor(getResources().getColor(R.color.GreyDark));
                        holder.actShortDesc.setTextColor(getResources().getColor(R.color.GreyMedium));
                        holder.actAwardDate.setVisibility(View.GONE);
                    }
                } else {
                    // individual progress.
                    Double pPercent = 0.0;
                    // Percent is current count over minimum count times 100, left at 0 when either
                    // value is empty.
                    if (pMinTimes.equals("") == false && pCurTimes.equals("") == false) {
                        pPercent = ((Double.parseDouble(pCurTimes) / Double.parseDouble(pMinTimes)) * 100.0);
                    }

                    // Rounds half up; for example, 2 of 3 gives 66.67, and floor(67.17) gives 67.
                    int pResult = (int) Math.floor(pPercent + 0.5);

                    holder.actPercent.setText(String.valueOf(pResult) + "%");
                    holder.actPercent.setTextColor(getResources().getColor(R.color.GreenDark));

                    holder.actName.setTextColor(getResources().getColor(R.color.GreyDark));
                    holder.actShortDesc.setTextColor(getResources().getColor(R.color.GreyMedium));

                    int maxLevelProgress = 100;

                    RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams) holder.actProgress.getLayoutParams();
                    img_params.width = imageWidth;
                    img_params.height = imageHeight;
                    holder.actProgress.setPadding(imgPadding2, imgPadding2,imgPadding2,imgPadding2);

                    // Filling the secondary progress to the maximum draws the complete secondary
                    // ring behind the animated primary arc.
                    holder.actProgress.setSecondaryProgress(maxLevelProgress);
                    holder.actProgress.setMax(maxLevelProgress);
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(holder.actProgress, "progress", 0, pResult);
                    // Duration is pResult / 0.02 ms, which is 50 ms per percent; for example, 67
                    // gives 3350 ms.
                    progressAnimator.setDuration((long) (pResult / 0.02));
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.start();

                }
            } catch (JSONException jex) {
                jex.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The row is returned even after a caught exception, so it may show only the fields
            // set before the failure.
            return rowView;
        }

    }
}
