/*
 * Shows one month of a baby's photos and videos in a paged grid, with headers keyed by each item's
 * TotalDay value and labelled with its BBAgeStr. onCreate reads the intent extras, sets up a
 * scroll listener and loads page 1 through LoadPhotos. Near the end of the grid, the scroll
 * listener increments pages and calls LoadPhotos again. The response handler either builds a new
 * StickyGridAdapter on page 1 or appends items to that adapter's JSONArray. The fields pages,
 * firstload, loadmore and loading are shared by the scroll listener and the request callbacks, and
 * they decide whether another request may start.
 */
package com.brirovan.firstsmile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one baby (BBID) and one month (MonthNo), filtered by the PhotoType extra; Memory
 * Lane items open a gallery and other types open a comment screen.
 */
public class MyBabyActivityGV_Day extends BaseActivity {
    private StickyGridHeadersGridView mGridView;
    private StickyGridAdapter uAdapter;
    private RelativeLayout llFooterLoading;

    private String photoType;
    private String bbID, bbName, bbPhotoPath, MonthNo;
    /**
     * firstload stays true until the first response is parsed, so scroll paging waits for it;
     * loadmore turns false after an empty page; loading is true while a request is in flight.
     */
    Boolean firstload = true, loadmore = true, loading = false;
    /**
     * 1-based page number sent to the API; scrolling increments it before a request, and a failed
     * request rolls it back.
     */
    int pages = 1;
    String sectionHeaderValue = "";
    /**
     * builder is reused on every cell bind to produce each image's hierarchy.
     */
    private GenericDraweeHierarchyBuilder builder, roundBuilder;
    ProgressBar footerLoading;
    private JSONArray TestArray;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home/up button acts like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here, so the action bar shows no menu items.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Expects the launching intent to carry extras, including a non-null PhotoType, because
        // equals is called on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybaby_gv_day);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        builder = new GenericDraweeHierarchyBuilder(getResources());
        roundBuilder = new GenericDraweeHierarchyBuilder(getResources());

        // For MemLane
        photoType = getIntent().getExtras().getString("PhotoType");
        if (photoType.equals(General.SectionTypeMemoryLane)){
            getActionBar().setTitle(getResources().getString(R.string.MLGridView));
        }
        else{
            getActionBar().setTitle(getResources().getString(R.string.PPGridView));
        }

        mGridView = (StickyGridHeadersGridView) findViewById(R.id.asset_grid);
        mGridView.setAreHeadersSticky(false);

        bbID = getIntent().getExtras().getString("BBID");
        bbName = getIntent().getExtras().getString("BBName");
        // The photo path is transformed here and transformed again when it is passed on to the
        // gallery.
        bbPhotoPath = General.imageTransformation(getIntent().getExtras().getString("BBPhotoPath"));
        MonthNo = getIntent().getExtras().getString("MonthNo");
        llFooterLoading = (RelativeLayout) findViewById(R.id.llFooterLoading);
        // The footer spinner is only shown for requests after the first page; the first load uses
        // the progress dialog instead.
        llFooterLoading.setVisibility(View.GONE);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Scroll events are ignored until the first page has been parsed, so the grid
                // cannot request page 2 before page 1 has arrived.
                if (!firstload) {
                    int ifinilooptest = firstVisibleItem + visibleItemCount;
                    // Paging fires once this sum reaches or passes the total minus twice the
                    // threshold. With a threshold of 3 and 30 loaded items, it fires from
                    // firstVisibleItem + visibleItemCount 24.
                    if (ifinilooptest >= (totalItemCount - (General.SETTINGS_IFINILOOP_THRESHOLD * 2))) {
                        // loading stops a second request while one is pending, and loadmore stops
                        // requests once the server has returned an empty page.
                        if (loadmore && !loading) {
                            pages++;
                            // Load the next page of photos
                            LoadPhotos();
                        }
                    }
                }
            }
        });

        mGridView.setAreHeadersSticky(true);
        // The dialog shown here is hidden on every callback path and when there is no app key.
        Progress_Show(getResources().getString(R.string.Loading_Wait));
        LoadPhotos();

    }

    /**
     * Requests page `pages` of the day list, using session credentials, the public IP, the
     * language and the GPS position, and then fills or extends the grid from the reply. Any
     * exception while preparing the request closes the activity.
     */
    private void LoadPhotos() {
        try {
            String memid = SessionCenter.getMemID(MyBabyActivityGV_Day.this);
            String appkey = SessionCenter.getAppKey(MyBabyActivityGV_Day.this);
            String mac = SessionCenter.getMAC(MyBabyActivityGV_Day.this);
            String ip = SessionCenter.getPublicIP(MyBabyActivityGV_Day.this);
            String lang = SessionCenter.getLanguageCode(MyBabyActivityGV_Day.this);
            // Concatenating with "" turns the numeric coordinate into its string form for the
            // request.
            String pLat =  "" + GPSCenter.getLatitude(MyBabyActivityGV_Day.this);
            String pLong =  "" + GPSCenter.getLongitude(MyBabyActivityGV_Day.this);
            if (pages > 1)
                llFooterLoading.setVisibility(View.VISIBLE);

            // Without an app key no request is sent; only the loading indicators are hidden.
            if (appkey.length() > 0) {
                // loadmore is set to true again on each request; only an empty reply sets it back
                // to false.
                loadmore = true;
                loading = true;
                APICaller.App_Photo_ListDayGet(mac, appkey, bbID, photoType, MonthNo, String.valueOf(pages), memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        // Rolls the page back so the next scroll asks for the same page again. For
                        // example, a failed page 3 leaves pages at 2, and the next scroll makes it
                        // 3 again. Page 1 is never decremented.
                        if (pages > 1)
                            pages--;
                        loading = false;
                        llFooterLoading.setVisibility(View.GONE);
                        Progress_Hide();
                    }


                    @Override
                    public void onSuccess(String arg0) {
                        loading = false;
                        try {
                            // The reply body is XML, which is converted into a JSON array of photo
                            // objects.
                            JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);

                            if (json_Response.length() > 0) {

                                // The first page replaces the grid's adapter with a new one over
                                // the returned array.
                                if (pages == 1) {

                                    uAdapter = new StickyGridAdapter(getApplicationContext(), json_Response);
                                    mGridView.setAdapter(uAdapter);

                                } else {

                                    for (int i = 0; i < json_Response.length(); i++) {

                                        // Later pages are appended to the existing adapter's
                                        // array, which the outer class can reach because the
                                        // adapter is an inner class.
                                        uAdapter.data.put(json_Response.getJSONObject(i));
                                        uAdapter.notifyDataSetChanged();

                                    }
                                    llFooterLoading.setVisibility(View.GONE);
                                }

                            } else {
                                // An empty page ends paging: the scroll listener checks loadmore,
                                // so no further request starts from scrolling.
                                loadmore = false;
                                if (pages == 1 && firstload) {
                                }
                                llFooterLoading.setVisibility(View.GONE);
                            }
                            // Set after any successfully parsed reply, including an empty one,
                            // which enables scroll paging from then on.
                            firstload = false;
                            Progress_Hide();
                        } catch (Exception ex) {
                            llFooterLoading.setVisibility(View.GONE);
                            ex.printStackTrace();
                            Progress_Hide();
                        }
                    }
                });

            } else {
                llFooterLoading.setVisibility(View.GONE);
                Progress_Hide();
            }
        } catch (Exception e) {
            finish();
        }
    }



    /**
     * Adapts the shared JSONArray to grid cells, with one cell per JSON object. getHeaderId and
     * getHeaderView supply the section headers.
     */
    public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        private final Context context;
        private JSONArray data;
        private LayoutInflater mInflater;

        public StickyGridAdapter(final Context context, JSONArray data) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            // The array is kept by reference, and LoadPhotos appends later pages to it directly.
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null when the position holds no JSON object, because the JSONException is
            // swallowed.
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            }catch (JSONException ex){

            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position in the array.
            return position;
        }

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
                // Thumbnails are square, using the same size constant for width and height.
                mViewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));
                mViewHolder.lblCommentCount = (TextView) convertView.findViewById(R.id.lblCommentCount);
                mViewHolder.lblLikeCount = (TextView) convertView.findViewById(R.id.lblLikeCount);
                mViewHolder.llLikeComment = (LinearLayout) convertView.findViewById(R.id.llLikeComment);
                mViewHolder.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
                mViewHolder.imgComment = (ImageView) convertView.findViewById(R.id.imgComment);

                // The like/comment row is always visible; its icons and counts are shown or hidden
                // one by one below.
                mViewHolder.llLikeComment.setVisibility(View.VISIBLE);

                convertView.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // The count label is hidden on every bind, including recycled cells.
                mViewHolder.txtCount.setVisibility(View.INVISIBLE);
                final String pImageURL = getItem(position).getString("PhotoPath");
                String pPhotoType = getItem(position).getString("PhotoType");

                // The like icon and count appear only when PhotoLoveCount parses to more than
                // zero; a Loved value of "1" chooses the filled icon.
                if ((Integer.parseInt(getItem(position).getString("PhotoLoveCount"))) > 0) {
                    mViewHolder.lblLikeCount.setVisibility(View.VISIBLE);
                    mViewHolder.imgLike.setVisibility(View.VISIBLE);
                    if (getItem(position).getString("Loved").equals("1")) {
                        mViewHolder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.liked));
                    } else {
                        mViewHolder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.likes_white));
                    }
                    mViewHolder.lblLikeCount.setText(getItem(position).getString("PhotoLoveCount"));
                } else {
                    mViewHolder.lblLikeCount.setVisibility(View.GONE);
                    mViewHolder.imgLike.setVisibility(View.GONE);
                }

                // The comment icon and count appear only when PhotoCommentCount parses to more
                // than zero.
                if ((Integer.parseInt(getItem(position).getString("PhotoCommentCount"))) > 0) {
                    mViewHolder.lblCommentCount.setVisibility(View.VISIBLE);
                    mViewHolder.imgComment.setVisibility(View.VISIBLE);
                    mViewHolder.lblCommentCount.setText(getItem(position).getString("PhotoCommentCount"));
                } else {
                    mViewHolder.lblCommentCount.setVisibility(View.GONE);
                    mViewHolder.imgComment.setVisibility(View.GONE);
                }

                // Video marker is shown only for photo type "2"
                int viewstate = View.INVISIBLE;
                if (!pPhotoType.equals("") && pPhotoType.equals("2")) { viewstate = View.VISIBLE; }
                mViewHolder.imgGrid_Vid.setVisibility(viewstate);

                // The position is stored on the image, so the tap handler reads this cell's
                // current position even after the view has been recycled.
                mViewHolder.imgGrid.setTag(position);
                mViewHolder.imgGrid.setColorFilter(null);

                // The shared builder gets the same scale type, placeholder and a new progress
                // drawable each time, and build() makes a fresh hierarchy for this cell.
                GenericDraweeHierarchy hierarchy = builder
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setPlaceholderImage(getResources().getDrawable(R.color.transparent))
                        .setProgressBarImage(new CircleBarDrawable()).build();

                mViewHolder.imgGrid.setHierarchy(hierarchy);
                // Requests a 150x150 transformed version of the photo path for the thumbnail.
                mViewHolder.imgGrid.setImageURI(Uri.parse(SkyzImage.ImageTransformation(pImageURL, 150, 150)));

                mViewHolder.imgGrid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = Integer.parseInt(v.getTag().toString());
                        JSONObject node = getItem(position);
                        try {

                            // For Memory Lane, the gallery holds every loaded item whose BBAgeStr
                            // equals the tapped item's, in array order.
                            if (photoType.equals(General.SectionTypeMemoryLane)) {


                                String current = node.getString("PhotoPath");
                                int selectedIndex = 0;
                                boolean addFlag = true;

                                PhotoGalleryItemCreator creator = new PhotoGalleryItemCreator();

                                for (int i = 0; i <data.length();i++){
                                    JSONObject dataChild = data.getJSONObject(i);
                                    if (dataChild.getString("BBAgeStr").equals(node.get("BBAgeStr"))){
                                        String p = dataChild.getString("PhotoPath");
                                        // selectedIndex counts matching items up to and including
                                        // the first one whose PhotoPath equals the tapped path.
                                        // With a group A, B, C and B tapped, A gives 1 and B gives
                                        // 2, and C is not counted.
                                        if (addFlag){
                                            selectedIndex++;
                                        }
                                        if (current.equals(p)){
                                            addFlag = false;
                                        }
                                        creator.addItem(dataChild.getString("PhotoID"), dataChild.getString("PhotoPath"),
                                                dataChild.getString("PhotoDesc"), dataChild.getString("PhotoDate"),
                                                dataChild.getString("PhotoLoveCount"), dataChild.getString("PhotoCommentCount"),
                                                dataChild.getString("CanEdit"), dataChild.getString("CanDelete"), dataChild.getString("CanPublic"),
                                                dataChild.getString("CanShareToApps"), dataChild.getString("CanSetPrivate"), dataChild.getString("PhotoPrivate"),
                                                dataChild.getString("BBNamesStr"), dataChild.getString("Loved"), dataChild.getString("PhotoType"), dataChild.getString("VideoLink"),
                                                dataChild.getString("AlbumName"), dataChild.getString("CanDownload"),
                                                dataChild.getString("CanUpdateDate"), dataChild.getString("CanRemoveTag"), dataChild.getString("CanEditTag"),
                                                dataChild.getString("UploadedByStr")
                                        );
                                    }
                                }

                                Intent newIntent = new Intent(context, PhotoGalleryFullActivity.class);
                                // The count is 1-based, so subtracting one gives the tapped item's
                                // 0-based place in the gallery list; in the A, B, C example this
                                // is 1.
                                newIntent.putExtra("nowSelect", selectedIndex - 1);
                                newIntent.putExtra("BBName", bbName);
                                newIntent.putExtra("BBPhotoPath", General.imageTransformation(bbPhotoPath));
                                newIntent.putExtra("AlbumName", "");
                                Bundle bundleObject = new Bundle();
                                // The gallery receives the whole matching list as a serializable
                                // extra.
                                bundleObject.putSerializable("data", creator.getItemList());
                                newIntent.putExtras(bundleObject);
                                startActivity(newIntent);
                            } else {
                                Intent newIntent = new Intent(getApplicationContext(), PublicCommentActivity.class);
                                // Adds BBID to the item object itself, which is the same object
                                // held in the adapter's array, and then sends it as a JSON string.
                                node.put("BBID", bbID);
                                newIntent.putExtra("data", node.toString());
                                startActivity(newIntent);
                            }
                        }catch (JSONException e){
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


        /**
         * Left empty; taps are handled by the click listener set on each thumbnail in getView.
         */
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {

        }

        /**
         * Holds the looked-up child views of one grid cell, so a recycled cell skips findViewById.
         */
        public class ViewHolder {
            public TextView txtCount, lblTitle, lblLikeCount, lblCommentCount;
            public SimpleDraweeView imgGrid;
            public ImageView imgGrid_Vid, imgLike, imgComment;
            public ProgressBar progressBar;
            public LinearLayout llLikeComment;
            public View viewLine;
        }


        @Override
        public long getHeaderId(int position) {
            long headerId = 0;
            try {
                // Items share a header when their TotalDay values match; an item without a
                // readable TotalDay gets header id 0.
                headerId = getItem(position).getLong("TotalDay");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return headerId;
        }

        /**
         * Holds the title view of a recycled header row.
         */
        public class HeaderViewHolder {
            public TextView mTextView;
        }

    }


}
