/*
 * Shows one child's photos in a grid with section headers. The photos are grouped by the age month
 * each belongs to. onCreate reads the intent extras "PhotoType", "BBID", "BBName" and
 * "BBPhotoPath", sets the title and shows a progress dialog, then calls LoadPhotos. LoadPhotos
 * asks APICaller for the month/year photo list, converts the XML reply to a JSONArray, and hands
 * it to StickyGridAdapter. The adapter draws each cell, including like/comment counts, a video
 * marker and an "N+" overlay on a section's last tile. Its click handler reads the activity's
 * photoType, bbID, bbName and bbPhotoPath fields to choose the next screen: a month view, a day
 * view, the full-screen gallery or the comment screen.
 */
package com.brirovan.firstsmile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;
import com.brirovan.firstsmile.widget.StickyGridHeadersGridView;
import com.brirovan.firstsmile.widget.StickyGridHeadersSimpleAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyActivityGV extends BaseActivity {


    /**
     * Shared by every grid cell: getView reconfigures this one builder and builds a fresh
     * hierarchy from it for each bound image.
     */
    private GenericDraweeHierarchyBuilder builder;
    private GenericDraweeHierarchyBuilder roundBuilder;

    private StickyGridHeadersGridView mGridView;
    /**
     * Set from the "PhotoType" extra. It chooses the action bar title, is sent to the photo list
     * API, picks the click behaviour in the adapter, and is forwarded to the month and day
     * screens.
     */
    private String photoType;
    private String bbID;
    private String bbName;
    private String bbPhotoPath;
    /**
     * Overwritten by getView with the year of the most recently bound photo; kept as is when that
     * photo's date does not parse.
     */
    String year = "";
    String sectionHeaderValue = "";

    private JSONArray TestArray;

    /**
     * The action bar home/up button acts like the back button; every other item goes to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * Returning true without inflating anything keeps the menu enabled but with no items of its
     * own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybaby_gv);

        // Shows the up arrow while hiding the home icon, so the arrow leads to
        // onOptionsItemSelected's home case.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        builder = new GenericDraweeHierarchyBuilder(getResources());
        roundBuilder = new GenericDraweeHierarchyBuilder(getResources());

        // Precondition: the starting intent must carry extras and a non-null "PhotoType", or the
        // equals call below throws and onCreate fails.
        photoType = getIntent().getExtras().getString("PhotoType");

        if (photoType.equals(General.SectionTypeMemoryLane)) {
            getActionBar().setTitle(getResources().getString(R.string.MLGridView));
        } else {
            getActionBar().setTitle(getResources().getString(R.string.PPGridView));
        }


        mGridView = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);
        mGridView.setAreHeadersSticky(false);

        bbID = getIntent().getExtras().getString("BBID");
        bbName = getIntent().getExtras().getString("BBName");
        // The stored path is already passed through imageTransformation here, and it is passed
        // through it again each time it is forwarded to another screen.
        bbPhotoPath = General.imageTransformation(getIntent().getExtras().getString("BBPhotoPath"));

        // Both scroll callbacks are empty; the listener reacts to nothing.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The last call wins, so section headers stay pinned while the grid scrolls.
        mGridView.setAreHeadersSticky(true);
        // The dialog shown here is closed by LoadPhotos on each of its outcomes, except when
        // LoadPhotos finishes the activity instead.
        Progress_Show(getResources().getString(R.string.Loading_Wait));
        LoadPhotos();

    }

    /**
     * Sends the session, device and location values with the child id and photo type to the
     * month/year list call. The grid is filled asynchronously once the reply arrives.
     */
    private void LoadPhotos(){
        try{
            String memid = SessionCenter.getMemID(MyBabyActivityGV.this);
            String appkey= SessionCenter.getAppKey(MyBabyActivityGV.this);
            String mac	 = SessionCenter.getMAC(MyBabyActivityGV.this);
            String ip    = SessionCenter.getPublicIP(MyBabyActivityGV.this);
            String lang  = SessionCenter.getLanguageCode(MyBabyActivityGV.this);
            // Latitude and longitude are turned into strings by concatenating them with an empty
            // string, because the API call takes text values.
            String pLat  = GPSCenter.getLatitude(MyBabyActivityGV.this)+"";
            String pLong = GPSCenter.getLongitude(MyBabyActivityGV.this)+"";

            // An empty app key skips the request completely: the progress dialog is hidden and the
            // grid stays without an adapter.
            if(appkey.length()>0)
            {
                APICaller.App_Photo_ListMonthYearGet(mac, appkey , bbID, photoType, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        // Network failure only logs the message and hides the dialog; the grid is
                        // left empty and no retry is made.
                        Log.d("test", String.valueOf(arg1));
                        Progress_Hide();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            Log.d("test", response);

                            // The reply is XML text; APICaller turns it into an array with one
                            // JSON object per photo tile.
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            // A reply with no items sets no adapter, so the grid stays blank
                            // rather than showing an empty adapter.
                            if(json_Response.length()>0)
                            {
                                mGridView.setAdapter(new StickyGridAdapter(getApplicationContext(), json_Response));
                            }
                            Progress_Hide();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                        }
                    }
                });
            }
            else
            {
                Progress_Hide();
            }
        }catch (Exception e1){
            finish();
        }
    }

    /**
     * Binds the photo array to the grid: one cell per JSON object, with a header for each distinct
     * "TotalMonth" value. It also holds the tap logic for each tile.
     */
    public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        private JSONArray data;

        private LayoutInflater mInflater;
        private final Context context;


        /**
         * Keeps a reference to the passed array. The comment screen click later adds a "BBID"
         * field to objects held in it.
         */
        public StickyGridAdapter(Context context, JSONArray data) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        /**
         * Returns null when the index has no JSON object. The callers here dereference the result
         * at once, so a null would surface as a NullPointerException.
         */
        @Override
        public JSONObject getItem(int position) {
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position itself as the id; the adapter never assigns its own ids.
            return position;
        }

        /**
         * Uses the ViewHolder pattern: views are looked up once when a row layout is inflated and
         * kept in its tag. Every visible state is reset on each bind because recycled cells carry
         * the previous item's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.row_photogrid_item, parent, false);

                mViewHolder.imgGrid = (SimpleDraweeView) convertView.findViewById(R.id.imgPreview);
                mViewHolder.imgGrid_Vid = (ImageView) convertView.findViewById(R.id.imgPreview_Video);
                mViewHolder.txtCount = (TextView) convertView.findViewById(R.id.txtCount);
                mViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                // Each preview is forced to the same square size, HeightCenter.PHOTO_MINI_By3 on
                // both sides.
                mViewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));

                mViewHolder.lblCommentCount = (TextView) convertView.findViewById(R.id.lblCommentCount);
                mViewHolder.lblLikeCount = (TextView) convertView.findViewById(R.id.lblLikeCount);
                mViewHolder.llLikeComment = (LinearLayout) convertView.findViewById(R.id.llLikeComment);
                mViewHolder.llLikeComment = (LinearLayout) convertView.findViewById(R.id.llLikeComment);
                mViewHolder.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
                mViewHolder.imgComment = (ImageView) convertView.findViewById(R.id.imgComment);
                // The like/comment bar is always shown; only its icons and labels are switched per
                // item below.
                mViewHolder.llLikeComment.setVisibility(View.VISIBLE);


                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // The video marker defaults to hidden and is shown only when the item's type
                // equals General.PhotoTypeVideo.
                int viewstate = View.INVISIBLE;
                // Hidden on every bind, since a recycled cell may still show another item's "N+"
                // label.
                mViewHolder.txtCount.setVisibility(View.INVISIBLE);

                String pImageURL = getItem(position).getString("PhotoPath");
                String pPhotoType = getItem(position).getString("PhotoType");
                String lastPhoto = getItem(position).getString("LastPhoto");

                // The count arrives as a string. A non-numeric value throws NumberFormatException,
                // which this method's JSONException catch does not handle. A count of 0 hides both
                // the label and the heart.
                if (Integer.parseInt(getItem(position).getString("PhotoLoveCount"))>0){
                    mViewHolder.lblLikeCount.setVisibility(View.VISIBLE);
                    mViewHolder.imgLike.setVisibility(View.VISIBLE);
                    mViewHolder.lblLikeCount.setText(getItem(position).getString("PhotoLoveCount"));

                    // "1" marks a photo the viewer has already liked; any other value shows the
                    // plain white heart.
                    if (getItem(position).getString("Loved").equals("1")){
                        mViewHolder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.liked));
                    }else{
                        mViewHolder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.likes_white));
                    }
                }else{
                    mViewHolder.lblLikeCount.setVisibility(View.GONE);
                    mViewHolder.imgLike.setVisibility(View.GONE);
                }

                if (Integer.parseInt(getItem(position).getString("PhotoCommentCount"))>0){
                    mViewHolder.lblCommentCount.setVisibility(View.VISIBLE);
                    mViewHolder.imgComment.setVisibility(View.VISIBLE);
                    mViewHolder.lblCommentCount.setText(getItem(position).getString("PhotoCommentCount"));
                }else{
                    mViewHolder.lblCommentCount.setVisibility(View.GONE);
                    mViewHolder.imgComment.setVisibility(View.GONE);
                }


                Date photoDate = General.DBDateToDateTime(getItem(position).getString("PhotoDate"));
                // The "y" pattern yields the calendar year, e.g. a 2019 date gives "2019".
                DateFormat getYear = new SimpleDateFormat("y");
                if(photoDate!=null) {
                    year = getYear.format(photoDate).toString();
                }

                if(!pPhotoType.equals("")) {
                    if (pPhotoType.equals(General.PhotoTypeVideo)) {
                        viewstate = View.VISIBLE;
                    }
                }
                mViewHolder.imgGrid_Vid.setVisibility(viewstate);
                // The position is stored on the image so the click handler can find the item
                // again, since one listener object is not tied to a fixed row.
                mViewHolder.imgGrid.setTag(position);
                // Clears the darkening filter a recycled cell may still have from an "N+" tile.
                mViewHolder.imgGrid.setColorFilter(null);

                GenericDraweeHierarchy hierarchy = builder
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setPlaceholderImage(getResources().getDrawable(R.color.transparent))
                        .setProgressBarImage(new CircleBarDrawable())
                        .build();

                mViewHolder.imgGrid.setHierarchy(hierarchy);
                // Requests a 150x150 version of the photo through SkyzImage.ImageTransformation.
                mViewHolder.imgGrid.setImageURI(Uri.parse(SkyzImage.ImageTransformation(pImageURL, 150, 150)));

                // The last tile of a section with more photos turns into a "see more" tile. For
                // example, ViewMoreCount "12" shows "12+" in large text over a darkened image and
                // hides the video marker.
                if (lastPhoto.equals("1")){
                    if (Integer.parseInt(getItem(position).getString("ViewMoreCount"))>0) {
                        mViewHolder.txtCount.setText(getItem(position).getString("ViewMoreCount") + "+");
                        mViewHolder.imgGrid.setColorFilter(getResources().getColor(R.color.BlackPhotoTrans));

                        mViewHolder.txtCount.setVisibility(View.VISIBLE);
                        mViewHolder.txtCount.setTextSize(32);

                        mViewHolder.imgGrid_Vid.setVisibility(View.INVISIBLE);
                    }
                }

                // A new listener is attached on every bind, replacing the one the recycled view
                // had before.
                mViewHolder.imgGrid.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The row is read back from the tag set during binding; this local
                        // variable hides the outer position parameter.
                        int position = Integer.parseInt(v.getTag().toString());

                        JSONObject node = getItem(position);

                        try {
                            // Same test as the "N+" overlay, so only see-more tiles open the
                            // drill-down screens.
                            if (node.getString("LastPhoto").equals("1") && Integer.parseInt(getItem(position).getString("ViewMoreCount"))>0) {

                                String month = node.getString("TotalMonth");

                                // "1" opens the month screen with yearNo = TotalMonth / 12 using
                                // integer division, e.g. "30" gives "2". "0" opens the day screen
                                // with the raw month. Any other value does nothing.
                                if (node.getString("isYear").equals("1")) {
                                    Intent newIntent = new Intent(getApplicationContext(), MyBabyActivityGV_Month.class);
                                    newIntent.putExtra("PhotoType", photoType);
                                    newIntent.putExtra("data", node.toString());
                                    newIntent.putExtra("yearNo", Integer.toString(Integer.parseInt(month)/12));
                                    newIntent.putExtra("BBID", bbID);
                                    newIntent.putExtra("BBName", bbName);
                                    newIntent.putExtra("BBPhotoPath", General.imageTransformation(bbPhotoPath));
                                    startActivity(newIntent);
                                } else if (node.getString("isYear").equals("0")) {
                                    Intent newIntent = new Intent(getApplicationContext(), MyBabyActivityGV_Day.class);
                                    newIntent.putExtra("PhotoType", photoType);
                                    newIntent.putExtra("data", node.toString());
                                    newIntent.putExtra("MonthNo", month);
                                    newIntent.putExtra("BBID", bbID);
                                    newIntent.putExtra("BBName", bbName);
                                    newIntent.putExtra("BBPhotoPath", General.imageTransformation(bbPhotoPath));
                                    startActivity(newIntent);
                                }
                            }
                            else {

                                // For Memory Lane, the gallery gets every item whose "BBAgeStr"
                                // matches the tapped one, in array order. The counter stops at the
                                // first path equal to the tapped photo. Example: section A, B, C
                                // with B tapped counts A=1, B=2, so nowSelect is 1. Duplicate
                                // paths select the first copy.
                                if (photoType.equals(General.SectionTypeMemoryLane)) {
                                    // 1-based index of the clicked photo within its age section
                                    int passClickPhoto = 0;
                                    String currentPhoto = node.getString("PhotoPath");

                                    boolean addFlag = true;
                                    PhotoGalleryItemCreator pgi = new PhotoGalleryItemCreator();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject dataChild = data.getJSONObject(i);
                                        // Compares with the raw value returned by get; equals only
                                        // matches when that value is a String holding the same
                                        // text.
                                        if (dataChild.getString("BBAgeStr").equals(node.get("BBAgeStr"))){
                                            String pG = dataChild.getString("PhotoPath");
                                            if (addFlag){
                                                passClickPhoto++;
                                            }
                                            if (currentPhoto.equals(pG)){
                                                addFlag = false;
                                            }
                                            pgi.addItem(
                                                    dataChild.getString("PhotoID"),
                                                    dataChild.getString("PhotoPath"),
                                                    dataChild.getString("PhotoDesc"),
                                                    dataChild.getString("PhotoDate"),
                                                    dataChild.getString("PhotoLoveCount"),
                                                    dataChild.getString("PhotoCommentCount"),
                                                    dataChild.getString("CanEdit"),
                                                    dataChild.getString("CanDelete"),
                                                    dataChild.getString("CanPublic"),
                                                    dataChild.getString("CanShareToApps"),
                                                    dataChild.getString("CanSetPrivate"),
                                                    dataChild.getString("PhotoPrivate"),
                                                    dataChild.getString("BBNamesStr"),
                                                    dataChild.getString("Loved"),
                                                    dataChild.getString("PhotoType"),
                                                    dataChild.getString("VideoLink"),
                                                    dataChild.getString("AlbumName"),
                                                    dataChild.getString("CanDownload"),
                                                    dataChild.getString("CanUpdateDate"),
                                                    dataChild.getString("CanRemoveTag"),
                                                    dataChild.getString("CanEditTag"),
                                                    dataChild.getString("UploadedByStr"));

                                        }
                                    }

                                    // Started from the adapter's context, which is the application
                                    // context passed in LoadPhotos.
                                    Intent newIntent = new Intent(context, PhotoGalleryFullActivity.class);
                                    newIntent.putExtra("nowSelect", passClickPhoto-1);
                                    newIntent.putExtra("BBName", bbName);
                                    newIntent.putExtra("BBPhotoPath", General.imageTransformation(bbPhotoPath));
                                    newIntent.putExtra("AlbumName", "");
                                    Bundle bundleObject = new Bundle();
                                    // The list built above goes to the full-screen gallery as a
                                    // serializable extra named "data".
                                    bundleObject.putSerializable("data", pgi.getItemList());
                                    newIntent.putExtras(bundleObject);

                                    startActivity(newIntent);

                                } else {
                                    // For the other photo type, the tapped item goes to the
                                    // comment screen. The put writes "BBID" into the object stored
                                    // in data, so the change stays in the adapter's array.
                                    Intent newIntent = new Intent(getApplicationContext(), PublicCommentActivity.class);
                                    node.put("BBID", bbID);
                                    newIntent.putExtra("data", node.toString());
                                    startActivity(newIntent);

                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder mHeaderHolder;
            if (convertView == null) {
                mHeaderHolder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.row_line_section_photo_profile_grid, parent, false);

                mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.txtTitle);

                convertView.setTag(mHeaderHolder);
            } else {
                mHeaderHolder = (HeaderViewHolder) convertView.getTag();
            }

            try {
                mHeaderHolder.mTextView.setText(getItem(position).getString("BBAgeStr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // items are grouped under headers by their total month
            long headerId = 0;
            try {
                headerId = getItem(position).getLong("TotalMonth");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return headerId;
        }

        /**
         * Holds the header's title view so a recycled header skips findViewById.
         */
        public class HeaderViewHolder {
            public TextView mTextView;
        }

        /**
         * Cached child views of one grid cell, stored in the cell's tag by getView.
         */
        public class ViewHolder {
            public SimpleDraweeView imgGrid;
            public ImageView imgGrid_Vid;
            public TextView txtCount;

            public ProgressBar progressBar;
            public LinearLayout llLikeComment;
            public TextView lblLikeCount, lblTitle, lblCommentCount;

            public ImageView imgLike, imgComment;
        }

        /**
         * Left empty: taps are handled by the listener that getView sets on each image.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        }

    }


}
