package com.brirovan.firstsmile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.MyBabyDetailsActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list shows posts as rows of one to three cover images, 'others' rows, and a horizontal strip
 * of cards. Tapping a cover opens MyBabyDetailsActivity.
 */
public class MyBabyFragment extends BaseFragment {

    private Context c;
	/**
	 * One scratch list shared by all rows. getView clears and refills it on each call, so it holds
	 * only the covers of the row being bound.
	 */
	ArrayList<String> imgArray;
    private float resizedCardHeight;
    /**
     * Keyed by view type. A value of "1" makes the next bound row of that type drop its padding
     * and shift up once.
     */
    private HashMap inflateList;
    /**
     * One builder shared by every cover view. Each use resets the placeholder and progress image
     * before build.
     */
    private GenericDraweeHierarchyBuilder builder;
    public int ORI_IMAGE_SIZE;
    public int FACE_DETECTION_IMAGE_SIZE;
    /**
     * Position of the post last opened in the details page.
     */
    private  int currentProgress;
    private int customScaleFactor;
    View.OnClickListener TagBBList;
    View.OnClickListener ReportClick;
    View.OnClickListener loveOnClick;
    View.OnClickListener loveDialog;
    View.OnClickListener CaptionOnClick;
    View.OnClickListener shareLinkOnClick;

    /**
     * Binds each item's JSON to seven row types: 0 to 4 are cover layouts, 5 is 'others' posts and
     * 6 is a horizontal card strip.
     */
    private final class MyBabyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private JSONArray data;
        private final Context context;

        @Override
        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View rowView = convertView;
            try {
                View.OnClickListener Action_toSelectedPhoto=null;
                ViewHolder holder;
                ViewHolderOthers holdOthers;
                // This local data is the row's JSONObject and hides the adapter's data array for
                // the rest of getView.
                JSONObject data =(JSONObject)getItem(position);
                // Images are chosen by PhotoLayout (layout1), but the views were inflated and
                // sized by viewType, so the two must agree. Layouts "2" to "5" need imgCover2,
                // which only types 1 to 4 have. Layouts "4" and "5" need imgCover3, which only
                // types 3 and 4 have. imgArray must also hold as many covers as the layout loads,
                // or get(n) throws and the row becomes a blank View.
                String layout1 = data.getString("PhotoLayout");
                int viewType = getItemViewType(position);
                // Type 6 rows carry cardData instead of cover fields, so PhotoCover1 to 3 are read
                // only for other types. getString throws when a key is absent.
                if(viewType != 6) {
                    String pCover1 = data.getString("PhotoCover1");
                    String pCover2 = data.getString("PhotoCover2");
                    String pCover3 = data.getString("PhotoCover3");
                /*
                    Collect the non-empty cover images of this post
                */
                    imgArray.clear();
                    // Empty covers are skipped, so indexes shift. With PhotoCover1 empty and
                    // PhotoCover2 and PhotoCover3 set, imgArray.get(0) is PhotoCover2 and get(1)
                    // is PhotoCover3.
                    if (!pCover1.isEmpty())
                        imgArray.add(pCover1);
                    if (!pCover2.isEmpty())
                        imgArray.add(pCover2);
                    if (!pCover3.isEmpty())
                        imgArray.add(pCover3);
                }
                // A row is inflated and sized only when the list passes no recycled view. A
                // recycled convertView keeps the layout params and holder from its first
                // inflation, so size changes here reach new rows only.
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    holder = new ViewHolder();
                    holdOthers= new ViewHolderOthers();
                    ViewHolderAdv holdAdv = new  ViewHolderAdv();
                    if (viewType == 0) {
                    /*
                        Background:MyBabyFragment
                        Layout for a single photo.
                        Reason: To inflate different layout depending on total photos in each post
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock2, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        // Sizes are pixels from integer division. On a 1080 x 1920 screen the
                        // single cover is 1080 x 960.
                        holder.imgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 2));
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                    } else if (viewType == 1) {
                    /*
                        Background:MyBabyFragment
                        Layout for two photos side by side
                        Reason: To inflate different layout depending on total photos in each post
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock1, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
                        holder.progressBar2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
                        holder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
                        holder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);
                        // Each half is DEVICE_WIDTH / 2 wide and half the height, for example 540
                        // x 960 on 1080 x 1920.
                        holder.rlImgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2));
                        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2);
                        // RIGHT_OF resolves its anchor by id, so rlImgCover1 must carry an id in
                        // the layout. Margins here are raw pixels, not dp.
                        paramsRight.addRule(RelativeLayout.RIGHT_OF, holder.rlImgCover1.getId());
                        paramsRight.setMargins(5, 0, 0, 0);
                        holder.rlImgCover2.setLayoutParams(paramsRight);
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                        holder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
                    } else if (viewType == 2) {
                    /*
                        Background:MyBabyFragment
                        Layout for two photos stacked vertically
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock1, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
                        holder.progressBar2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
                        holder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
                        holder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);
                        // Both cells are full width and a quarter of the height, 1080 x 480 each
                        // on 1080 x 1920. The second sits BELOW the first with a 5 pixel gap.
                        holder.rlImgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 4));
                        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 4);
                        paramsRight.addRule(RelativeLayout.BELOW, holder.rlImgCover1.getId());
                        paramsRight.setMargins(0, 5, 0, 0);
                        holder.rlImgCover2.setLayoutParams(paramsRight);
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                        holder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
                    } else if (viewType == 3) {
                    /*
                        Background:MyBabyFragment
                        Layout for one wide photo above two smaller photos
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
                        holder.progressBar2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
                        holder.imgCover3 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover3);
                        holder.progressBar3=(ProgressBar)rowView.findViewById(R.id.progressBar3);
                        holder.rlImgCover3 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover3);
                        holder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
                        holder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);
                        // On 1080 x 1920, the top cell is 1080 x 640 and the two lower cells are
                        // 540 x 480 each.
                        holder.rlImgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 3));
                        RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 4);
                        paramsLeft.addRule(RelativeLayout.BELOW, holder.rlImgCover1.getId());
                        paramsLeft.setMargins(0, 5, 5, 0);
                        holder.rlImgCover2.setLayoutParams(paramsLeft);
                        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 4);
                        paramsRight.setMargins(0, 5, 0, 0);
                        paramsRight.addRule(RelativeLayout.BELOW, holder.rlImgCover1.getId());
                        // The right lower cell needs both BELOW and RIGHT_OF, since RIGHT_OF alone
                        // would align it with the top of the parent.
                        paramsRight.addRule(RelativeLayout.RIGHT_OF, holder.rlImgCover2.getId());
                        holder.rlImgCover3.setLayoutParams(paramsRight);
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                        holder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
                        holder.imgCover3_Vid = (ImageView) rowView.findViewById(R.id.imgCover3_Video);
                    } else if (viewType == 4) {
                    /*
                        Background:MyBabyFragment
                        Layout for one tall photo on the left and two stacked photos on the right
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holder.imgCover1 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover1);
                        holder.progressBar1=(ProgressBar)rowView.findViewById(R.id.progressBar1);
                        holder.imgCover2 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover2);
                        holder.progressBar2=(ProgressBar)rowView.findViewById(R.id.progressBar2);
                        holder.imgCover3 = (SimpleDraweeView) rowView.findViewById(R.id.imgCover3);
                        holder.progressBar3=(ProgressBar)rowView.findViewById(R.id.progressBar3);
                        holder.rlImgCover3 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover3);
                        holder.rlImgCover2 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover2);
                        holder.rlImgCover1 = (RelativeLayout) rowView.findViewById(R.id.rlImgCover1);
                        // The left cell is half width and half height, 540 x 960 on 1080 x 1920.
                        // The two right cells are each a quarter of the height, 480, so together
                        // they match the left cell apart from the 5 pixel gap.
                        RelativeLayout.LayoutParams paramsleft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2);
                        paramsleft.setMargins(0, 0, 0, 0);
                        holder.rlImgCover1.setLayoutParams(paramsleft);
                        RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, (HeightCenter.DEVICE_HEIGHT / 2) / 2);//width,height
                        paramsUp.addRule(RelativeLayout.RIGHT_OF, holder.rlImgCover1.getId());
                        paramsUp.setMargins(5, 0, 0, 0);
                        holder.rlImgCover2.setLayoutParams(paramsUp);
                        RelativeLayout.LayoutParams paramsDown = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, (HeightCenter.DEVICE_HEIGHT / 2) / 2);
                        paramsDown.setMargins(5, 5, 0, 0);
                        paramsDown.addRule(RelativeLayout.RIGHT_OF, holder.rlImgCover1.getId());
                        paramsDown.addRule(RelativeLayout.BELOW, holder.rlImgCover2.getId());
                        holder.rlImgCover3.setLayoutParams(paramsDown);
                        holder.imgCover1_Vid = (ImageView) rowView.findViewById(R.id.imgCover1_Video);
                        holder.imgCover2_Vid = (ImageView) rowView.findViewById(R.id.imgCover2_Video);
                        holder.imgCover3_Vid = (ImageView) rowView.findViewById(R.id.imgCover3_Video);
                    } else if (viewType == 5) {
                    /*
                        Background:MyBabyFragment
                        Special case layout for 'others' posts
                    */
                        rowView = inflater.inflate(R.layout.row_photoblock_others, parent, false);
                        holder.baseRelLayout = (RelativeLayout)rowView.findViewById(R.id.BaseRelLayout);
                        holdOthers.imgOthers = (SimpleDraweeView) rowView.findViewById(R.id.imgOthers);
                    }else if(viewType == 6){
                        // Cards scroll sideways in their own RecyclerView inside this list row.
                        rowView = inflater.inflate(R.layout.adv_horizontal_list, parent, false);
                        holdAdv.advRecyclerView = (RecyclerView)rowView.findViewById(R.id.advRecyclerView);
                        LinearLayoutManager itemslayoutManager = new LinearLayoutManager(context);
                        itemslayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        holdAdv.advRecyclerView.setLayoutManager(itemslayoutManager);
                    }

                    if (viewType != 5 &&viewType != 6) {
                    /*
                        Background:MyBabyFragment
                        Insert all Holdervariables for common elements inside the feed.
                        This only applies to regular posts, not that of 'others' posts.
                    */
                        holder.imgOther = (com.facebook.drawee.view.SimpleDraweeView) rowView.findViewById(R.id.imgOther);
                        holder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBBName);
                        holder.lblBBTag = (TextView) rowView.findViewById(R.id.lblBBTag);
                        holder.llbbTag = (LinearLayout) rowView.findViewById(R.id.llbbTag);
                        holder.lblAlbumTitle = (TextView) rowView.findViewById(R.id.lblAlbumTitle);
                        holder.lblAlbumDesc = (TextView) rowView.findViewById(R.id.lblAlbumDesc);
                        holder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBB);
                        holder.imgBaby2 = (SimpleDraweeView) rowView.findViewById(R.id.imgBB2);
                        holder.pnlBanner = (RelativeLayout) rowView.findViewById(R.id.pnlBanner);
                        holder.imgBanner = (com.facebook.drawee.view.SimpleDraweeView) rowView.findViewById(R.id.imgBanner);
                        holder.pnlMain = (LinearLayout) rowView.findViewById(R.id.pnlMain);
                        holder.rlvImg = (RelativeLayout) rowView.findViewById(R.id.relativeLayoutImg);
                        holder.rlvCommnt = (RelativeLayout) rowView.findViewById(R.id.rlComment);
                        holder.imgComtProfile = (SimpleDraweeView) rowView.findViewById(R.id.imgComtProfile);
                        holder.lblComtProfileName = (TextView) rowView.findViewById(R.id.lblComtProfileName);
                        holder.lblComt = (TextView) rowView.findViewById(R.id.lblComt);
                        holder.llComment = (LinearLayout) rowView.findViewById(R.id.llComment);
                        holder.imgComment = (SimpleDraweeView) rowView.findViewById(R.id.imgComment);
                        holder.txtCommentCount = (TextView) rowView.findViewById(R.id.txtCommentCount);
                        holder.llLove = (LinearLayout) rowView.findViewById(R.id.llLove);
                        holder.imgLove = (SimpleDraweeView) rowView.findViewById(R.id.imgLove);
                        holder.txtLoveCount = (TextView) rowView.findViewById(R.id.txtLoveCount);
                        holder.llShareLink = (LinearLayout) rowView.findViewById(R.id.llShareLink);
                        holder.imgShareLink = (SimpleDraweeView) rowView.findViewById(R.id.imgShareLink);
                        holder.btnCaption = (Button) rowView.findViewById(R.id.btnCaption);
                        holder.llCaption = (LinearLayout) rowView.findViewById(R.id.llCaption);
                        holder.txtImgCaption = (TextView) rowView.findViewById(R.id.txtImgCaption);
                        holder.txtViewMore = (TextView) rowView.findViewById(R.id.txtViewMore);
                    }
                    // The tag type is the contract for the casts below: ViewHolder for types 0 to
                    // 5, ViewHolderAdv for type 6. A type 5 row gets a ViewHolder with only
                    // baseRelLayout set.
                    if(viewType != 6){
                        rowView.setTag(holder);
                    }else{
                        rowView.setTag(holdAdv);
                    }
                }
                // Binding for every type except 6, including type 5.
                if(viewType != 6){
                    if (viewType != 6) {
                        holder = (ViewHolder) rowView.getTag();
                        // A new listener is built on every bind. It reads the position from the
                        // clicked view's tag, not from this call, so every cover must get
                        // setTag(position) on each bind; otherwise a recycled view would open its
                        // old item. It writes AlbumBBID into BBID on the item object before
                        // sending that object as text. It records the position in currentProgress
                        // before starting the details page with request code 100. Any exception,
                        // such as a missing AlbumBBID, leaves the click without effect.
                        Action_toSelectedPhoto = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    int position = Integer.parseInt(v.getTag().toString());
                                    JSONObject data = (JSONObject) getItem(position);
                                    String bbIDs = data.getString("AlbumBBID");
                                    data.put("BBID", bbIDs);
                                    Intent newIntent = new Intent(context, MyBabyDetailsActivity.class);
                                    newIntent.putExtra("data", data.toString());
                                    currentProgress=position;
                                    startActivityForResult(newIntent, 100);
                                }catch (Exception e){

                                }

                            }
                        };
                    /*
                        Background:MyBabyFragment
                        PhotoType "2" marks a video
                    */
                        String pPhotoType1 = data.getString("PhotoType1");
                        String pPhotoType2 = data.getString("PhotoType2");
                        String pPhotoType3 = data.getString("PhotoType3");

                    /*
                    Background:MyBabyFragment
                    Load the cover images of the selected layout and open the details page on click.
                    */
                        if (layout1.equals("1")) {
                            // builder is shared by every row. Each call sets the placeholder and
                            // progress image again before build, so these two settings never carry
                            // over from an earlier row. Each cover gets its own built hierarchy,
                            // since a Fresco hierarchy is attached to a single view.
                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover1.setHierarchy(hierarchy);
                            // Only the single cover skips face detection and loads at
                            // ORI_IMAGE_SIZE. The multi-cover layouts go through
                            // General.FrescoFaceDetection at FACE_DETECTION_IMAGE_SIZE.
                            holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgArray.get(0).toString(), ORI_IMAGE_SIZE, -1)));
                            holder.imgCover1.setTag(position);
                        /*
                            Background:MyBabyFragment
                            OnClick Listener to DetailPage in activity MyBabyDetails
                        */
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);


                        } else if (layout1.equals("2")) {
                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setController(General.FrescoFaceDetection(holder.imgCover1,imgArray.get(0).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover1.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy2=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover2.setHierarchy(hierarchy2);
                            holder.imgCover2.setController(General.FrescoFaceDetection(holder.imgCover2,imgArray.get(1).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover2.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

                        } else if (layout1.equals("3")) {
                            // Layout "3" alone passes customScaleFactor to CircleBarDrawable.
                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable(customScaleFactor)).build();
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setController(General.FrescoFaceDetection(holder.imgCover1,imgArray.get(0).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover1.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy2=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable(customScaleFactor)).build();
                            holder.imgCover2.setHierarchy(hierarchy2);
                            holder.imgCover2.setController(General.FrescoFaceDetection(holder.imgCover2,imgArray.get(1).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover2.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

                        } else if (layout1.equals("4")) {

                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover1.setController(General.FrescoFaceDetection(holder.imgCover1,imgArray.get(0).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy2=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover2.setHierarchy(hierarchy2);
                            holder.imgCover2.setController(General.FrescoFaceDetection(holder.imgCover2,imgArray.get(1).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover2.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy3=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover3.setHierarchy(hierarchy3);
                            holder.imgCover3.setController(General.FrescoFaceDetection(holder.imgCover3,imgArray.get(2).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover3.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover3.setOnClickListener(Action_toSelectedPhoto);

                        } else if (layout1.equals("5")) {
                            GenericDraweeHierarchy hierarchy=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover1.setHierarchy(hierarchy);
                            holder.imgCover1.setController(General.FrescoFaceDetection(holder.imgCover1,imgArray.get(0).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover1.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);

                            GenericDraweeHierarchy hierarchy2=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover2.setHierarchy(hierarchy2);
                            holder.imgCover2.setController(General.FrescoFaceDetection(holder.imgCover2,imgArray.get(1).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover2.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);

                           GenericDraweeHierarchy hierarchy3=builder.setPlaceholderImage(
                                    c.getResources().getDrawable(R.color.transparent)).setProgressBarImage(
                                    new CircleBarDrawable()).build();
                            holder.imgCover3.setHierarchy(hierarchy3);
                            holder.imgCover3.setController(General.FrescoFaceDetection(holder.imgCover3,imgArray.get(2).toString(),FACE_DETECTION_IMAGE_SIZE));
                            holder.imgCover3.setTag(position);
                            // Background:MyBabyFragment
                            //OnClick Listener to DetailPage in activity MyBabyDetails
                            holder.imgCover3.setOnClickListener(Action_toSelectedPhoto);

                        }
                        // A video badge shows only for PhotoType "2". An empty or any other type
                        // keeps it INVISIBLE, which still holds its space. Badges 2 and 3 are set
                        // only for layouts that load those covers, because imgCover2_Vid and
                        // imgCover3_Vid stay null in view types without them.
                        int viewstate1 = View.INVISIBLE;
                        if (!pPhotoType1.equals(""))
                            viewstate1 = (pPhotoType1.equals("2")) ? View.VISIBLE : View.INVISIBLE;
                        holder.imgCover1_Vid.setVisibility(viewstate1);
                        if (layout1.equals("2") || layout1.equals("3") || layout1.equals("4") || layout1.equals("5")) {
                            int viewstate2 = View.INVISIBLE;
                            if (!pPhotoType2.equals(""))
                                viewstate2 = (pPhotoType2.equals("2")) ? View.VISIBLE : View.INVISIBLE;
                            holder.imgCover2_Vid.setVisibility(viewstate2);
                        }
                        if (layout1.equals("4") || layout1.equals("5")) {
                            int viewstate3 = View.INVISIBLE;
                            if (!pPhotoType3.equals(""))
                                viewstate3 = (pPhotoType3.equals("2")) ? View.VISIBLE : View.INVISIBLE;
                            holder.imgCover3_Vid.setVisibility(viewstate3);
                        }

                        // The banner is hidden on every bind.
                        holder.pnlBanner.setVisibility(View.GONE);

                        data.getString("TotalPhoto");
                        String pBBNames = data.getString("BBName");
                        // BBName is pipe-separated: "A|B" shows as "A , B".
                        pBBNames = pBBNames.replace("|", " , ");
                        holder.lblBabyName.setText(Html.fromHtml(pBBNames));
                        // A TextView runs a marquee ellipsize only while selected.
                        holder.lblBabyName.setSelected(true);
                        // An empty BBNamesStr hides the whole tag row.
                        if (data.getString("BBNamesStr").isEmpty()){
                            holder.llbbTag.setVisibility(View.GONE);
                        }
                        else {
                            holder.llbbTag.setVisibility(View.VISIBLE);
                            // Html.fromHtml runs twice. The first pass decodes entities and the
                            // second renders what they decoded to, so stored text
                            // "&lt;b&gt;x&lt;/b&gt;" shows as a bold x. The tag line is prefixed
                            // with "-".
                            holder.lblBBTag.setText(Html.fromHtml(Html.fromHtml("-"+data.getString("BBNamesStr")).toString()));
                        }
                        holder.lblAlbumTitle.setText(Html.fromHtml(Html.fromHtml(data.getString("AlbumName")).toString()));
                        String pAlbumSubDesc = "";
                        // Only General.AlbumTypeNormal albums omit the age. Other types read
                        // AlbumSubName, a newline, the date, then BBAgeStr in parentheses.
                        if (data.getString("AlbumType").equals(General.AlbumTypeNormal)) {

                            pAlbumSubDesc = data.getString("AlbumSubName") + "\n" + General.DBDateToGeneralDateFormatNoTimeZone(data.getString("AlbumDate"));
                        } else {
                            pAlbumSubDesc = data.getString("AlbumSubName") + "\n" + General.DBDateToGeneralDateFormatNoTimeZone(data.getString("AlbumDate")) + " (" + data.getString("BBAgeStr") + ")";
                        }
                        holder.lblAlbumDesc.setText(pAlbumSubDesc);

                       // The last-comment block shows only when LastCmtText is non-empty after
                       // HTML is stripped, so markup with no text hides it. An empty transformed
                       // photo path falls back to the avatar_user drawable.
                       String pLastComtText = Html.fromHtml(data.getString("LastCmtText")).toString();
                        if (!pLastComtText.isEmpty()) {
                            holder.rlvCommnt.setVisibility(View.VISIBLE);
                            holder.lblComtProfileName.setText(Html.fromHtml(data.getString("LastCmtMemName")));
                            holder.lblComt.setText(pLastComtText);
                            String pLastComtPhotoPath = General.imageProfileTransformation(data.getString("LastCmtMemPhotoPath"));
                            if (!pLastComtPhotoPath.isEmpty())
                                holder.imgComtProfile.setImageURI(Uri.parse(pLastComtPhotoPath));
                            else
                                holder.imgComtProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
                        }
                        else{
                            holder.rlvCommnt.setVisibility(View.GONE);
                        }
                        holder.imgOther.setTag(position);
                        holder.imgOther.setOnClickListener(ReportClick);

                    /*
                        Background:MyBabyFragment
                        Make sure initial load it display correct 'love' or 'like' image
                    */
                        holder.imgLove.setTag(position);
                        holder.imgLove.setOnClickListener(loveOnClick);
                        // Loved must be exactly "1" for the liked drawable. Any other value shows
                        // the likes drawable.
                        if (data.getString("Loved").equals("1"))//=="1:loved"
                            holder.imgLove.setImageDrawable(getResources().getDrawable(R.drawable.liked));
                        else
                            holder.imgLove.setImageDrawable(getResources().getDrawable(R.drawable.likes));
                        // LoveCount and CommentCount are parsed as int, and a non-numeric value
                        // replaces the whole row with a blank View. Above zero, the text is the
                        // raw count, a space, the label and the suffix from General.GetS, for
                        // example "3 " + Like + suffix. At zero only the label shows and
                        // loveDialog is not attached here.
                        int loveCount = Integer.parseInt(data.getString("LoveCount"));
                        holder.txtLoveCount.setTag(position);
                        if (loveCount > 0) {
                            holder.txtLoveCount.setText(data.getString("LoveCount") + " " + getResources().getString(R.string.Like)
                                    + General.GetS(loveCount, SessionCenter.getLanguageCode(c)));
                            holder.txtLoveCount.setOnClickListener(loveDialog);
                        } else
                            holder.txtLoveCount.setText(getResources().getString(R.string.Like));
                        // Both comment views carry the position, but only llComment gets a click
                        // listener here. CommentDialog reads the position back from the tag.
                        holder.llComment.setTag(position);
                        holder.rlvCommnt.setTag(position);
                        int comtCount = Integer.parseInt(data.getString("CommentCount"));
                        if (comtCount > 0) {
                            holder.txtCommentCount.setText(data.getString("CommentCount") + " " + getResources().getString(R.string.Comment)
                                    + General.GetS(comtCount, SessionCenter.getLanguageCode(c)));
                        } else
                            holder.txtCommentCount.setText(getResources().getString(R.string.Comment));
                        holder.llComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentDialog(Integer.parseInt(v.getTag().toString()));
                            }
                        });
                    /*
                        Background:MyBabyFragment
                        Share link and caption button are shown only when the album description can be edited.
                    */
                        if (data.getString("CanEditAlbumDesc").equals("1")) {
                            holder.llShareLink.setVisibility(View.VISIBLE);
                            holder.llShareLink.setTag(position);
                            holder.llShareLink.setOnClickListener(shareLinkOnClick);
                        } else
                            holder.llShareLink.setVisibility(View.GONE);
                        // A recycled row keeps the previous row's visibility, so the caption area
                        // is reset first: the row visible, the text and button hidden. The
                        // branches below then reveal one part. A non-empty caption shows the text.
                        // An empty, editable caption shows the button and hides txtViewMore. An
                        // empty caption that cannot be edited hides the whole caption row.
                        holder.llCaption.setVisibility(View.VISIBLE);
                        holder.btnCaption.setTag(position);
                        holder.txtImgCaption.setTag(position);
                        holder.txtImgCaption.setVisibility(View.GONE);
                        holder.btnCaption.setVisibility(View.GONE);
                        String caption = Html.fromHtml(data.getString("AlbumDesc")).toString();
                        if (!caption.isEmpty()) {
                            holder.txtImgCaption.setVisibility(View.VISIBLE);
                            holder.txtImgCaption.setText(caption);
                            if (data.getString("CanEditAlbumDesc").equals("1")) {
                            }
                        } else {
                            if (data.getString("CanEditAlbumDesc").equals("1")) {
                                holder.btnCaption.setVisibility(View.VISIBLE);
                                holder.txtViewMore.setVisibility(View.GONE);
                            } else
                                holder.llCaption.setVisibility(View.GONE);
                        }
                        holder.btnCaption.setOnClickListener(CaptionOnClick);
                    /*
                        Background:MyBabyFragment
                        Baby profile photo, with the default avatar when the URL is not valid
                    */
                        String pImageURL = General.imageProfileTransformation(data.getString("BBPhotoPath"));
                        if(URLUtil.isValidUrl(pImageURL))
                            holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                        else
                            holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
                        holder.imgBaby2.setVisibility(View.GONE);
                        holder.imgBaby.setTag(position);
                        // The same listener objects serve every row and receive only the clicked
                        // view. The position tag set beside each listener is the only per-row
                        // value they get.
                        holder.imgBaby.setOnClickListener(openBBInfor);
                        holder.lblBabyName.setTag(position);
                        holder.lblBabyName.setOnClickListener(openBBInfor);
                        holder.lblBBTag.setTag(position);
                        holder.lblBBTag.setOnClickListener(TagBBList);
                    /*
                        Background:MyBabyFragment
                        When inflateList marks this view type with "1", reset its padding,
                        shift it up and count the mark down.
                    */
                    try {
                        // inflateList maps a view type (a boxed Integer key) to a mark, and only
                        // the exact text "1" triggers this block. The first row bound with that
                        // type loses its padding and is drawn 48 pixels higher. The mark then
                        // drops to 0, so later rows of that type are left alone. For example, {3:
                        // "1"} becomes {3: 0} after the first type 3 row. A missing key makes get
                        // return null, and the resulting NullPointerException is caught below, so
                        // the rest of the row, already bound, still shows.
                        if (inflateList.get(viewType).toString().equals("1")) {
                            holder.baseRelLayout.setPadding(0, 0, 0, 0);
                            // Translation moves only where the row is drawn, not the slot it was
                            // measured into.
                            holder.baseRelLayout.setTranslationY(-48);
                            holder.baseRelLayout.invalidate();
                            inflateList.put(viewType, Integer.parseInt(inflateList.get(viewType).toString()) - 1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    }
                }
                else if (viewType == 6) {
                    // resizedCardHeight is truncated to whole pixels.
                    final ViewHolderAdv holdAdv = (ViewHolderAdv) rowView.getTag();
                    holdAdv.advRecyclerView.getLayoutParams().height = (int) resizedCardHeight;
                    final JSONArray cardData = data.getJSONArray("cardData");
                    final InviteRelationshipCardAdapter adapter  = new InviteRelationshipCardAdapter(context,cardData);
                    // A new card adapter is built on every bind. swapAdapter with false keeps the
                    // existing card views for reuse instead of removing them first.
                    holdAdv.advRecyclerView.swapAdapter(adapter,false);
                    holdAdv.advRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                            super.onScrolled(recyclerView, dx, dy);
                            final float position = holdAdv.advRecyclerView.computeHorizontalScrollOffset();

                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Once scrolling settles, calculatePositionAndScroll runs on the
                            // strip.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                calculatePositionAndScroll(recyclerView);
                            }
                        }
                    });
                    adapter.setOnItemClickListener(new MyBabyFragment.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onRecyclerViewItemClicked(int position, int id) {
                            try {
                                // The card adapter reports positions one above its getItem index,
                                // so a click reported as 3 reads item 2. removeCard below is given
                                // the unshifted position.
                                JSONObject innerData = ((InviteRelationshipCardAdapter) holdAdv.advRecyclerView.getAdapter()).getItem(position - 1);
                                // A click with no view id is handled as a click on the card body.
                                // It calls App_Photo_MemoryLaneAdsClose, removes the card unless
                                // CellTypeID is "3", then opens the card's target through
                                // General.Notification_Goto. A failure in the close step is caught
                                // so the redirect still runs, and a null intent starts nothing.
                                if (id == View.NO_ID ) {
                                    String pAdsID = innerData.getString("ID");
                                    String pActionParam = innerData.getString("ActionParam");
                                    String pExtParam = innerData.getString("ExtParam");
                                    try {
                                        APICaller.App_Photo_MemoryLaneAdsClose(c, pAdsID, pActionParam,  pExtParam, null);
                                        if(!innerData.getString("CellTypeID").equals("3")){
                                            adapter.removeCard(position, adapter.data);
                                            calculatePositionAndScroll(holdAdv.advRecyclerView);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    //Redirect user to goto ads url.
                                    String actionTypeID = innerData.getString("ActionTypeID");
                                    Log.i("ads clicked", "position:" + position + ",actionTypeID:" + actionTypeID + ",actionParam:" + pActionParam);
                                    Intent intent = General.Notification_Goto(c, actionTypeID, pActionParam, "", "", "");
                                    if (intent != null)
                                        startActivity(intent);

                                } else {
                                    // btn_close only closes. It makes the same call and removal,
                                    // with no CellTypeID check and no redirect.
                                    if (id == R.id.btn_close) {
                                        String pAdsID = innerData.getString("ID");
                                        String pActionParam = innerData.getString("ActionParam");
                                        String pExtParam = innerData.getString("ExtParam");
                                        try {
                                            APICaller.App_Photo_MemoryLaneAdsClose(c, pAdsID, pActionParam, pExtParam, null);
                                            adapter.removeCard(position, adapter.data);
                                            calculatePositionAndScroll(holdAdv.advRecyclerView);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else{
                    holdOthers = (ViewHolderOthers)rowView.getTag();
                }
            }catch (Exception e){
                e.printStackTrace();
                rowView=new View(context);
            }
            return rowView;
        }
    }

    /**
     * Tag of type 6 rows, holding the card strip.
     */
    static class ViewHolderAdv{
        RecyclerView advRecyclerView;
    }
    /**
     * Holds the single image of a type 5 row.
     */
    static class ViewHolderOthers {
         public SimpleDraweeView imgOthers;
     }

    /**
     * Callback from InviteRelationshipCardAdapter with the reported position and the clicked
     * view's id. View.NO_ID and R.id.btn_close are the ids handled in this file.
     */
    public interface OnRecyclerViewItemClickListener {
        public void onRecyclerViewItemClicked(int position, int id);
    }
}
