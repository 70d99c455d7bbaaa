/*
 * Lets the user pick up to three cover photos for an album shown in a grid, saves them, and
 * returns the result to the calling activity. onCreate reads the AlbumID extra and calls
 * GetAlbumInfo(true), which records the current covers and only then calls LoadPhotos, because the
 * grid adapter's constructor marks photos whose path matches those covers. The selection lives in
 * the adapter's three photoID/photoURI slots, where "0" marks an empty slot, and the adapter
 * updates the action bar counter whenever a slot changes. Tapping Done copies the filled slots
 * into the activity and posts them with App_PhotoAlbum_CoverChange. On success it calls
 * GetAlbumInfo(false), which reads the saved covers back and finishes through returnBack.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCoverActivity extends BaseFragmentActivity  implements View.OnTouchListener{

    GridView gvPhotos;
    PhotoGridAdapter pgAdapter;
    /**
     * Album info node from the last successful info request; returnBack serializes it, so it must
     * be set before returnBack runs.
     */
    JSONObject albumData;
    /**
     * Cover paths as the server reported them on the first load, compared case-insensitively with
     * each photo's PhotoPath to preselect photos; removeSelected blanks one when the user
     * deselects that photo so redrawing the row does not select it again.
     */
    String oriPhotoURI1,oriPhotoURI2,oriPhotoURI3;

    /**
     * Progress dialog shown by GetAlbumInfo; each call replaces this reference with a new dialog.
     */
    ProgressDialog pdLoad;
    ActionBar ab;

    /**
     * Number of filled slots, recomputed by updateAlbumCover; kept apart from the adapter's own
     * counter that drives the title.
     */
    int selectedCount = 0;
    /**
     * Slot values sent to the server, "0" meaning the slot is not set; a slot the adapter leaves
     * empty keeps whatever value it already held here.
     */
    String photoID1 = "0";
    String photoID2 = "0";
    String photoID3 = "0";
    /**
     * Cover URLs returned to the caller; after a save they are replaced with the covers the server
     * reports.
     */
    String photoURI1 = "";
    String photoURI2 = "";
    String photoURI3 = "";
    String albumID, albumType;

    /**
     * Dismissing here keeps a dialog that is still showing from outliving the activity's window.
     */
    public void onDestroy() {
        super.onDestroy();
        if(pdLoad != null){
            pdLoad.dismiss();
            pdLoad = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done saves the selection, while the home button acts as back and leaves without saving;
        // both return true to mark the item as handled.
        switch (item.getItemId()) {

            case R.id.action_done:
                updateAlbumCover();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public  void returnBack() {
        Intent returnIntent = new Intent();
        // updateAlbumCover counts the filled slots; when it counted none, the caller receives 3
        // rather than 0.
        if(selectedCount == 0)
            selectedCount = 3;

        returnIntent.putExtra("selectedCount", selectedCount);
        returnIntent.putExtra("pCover1", photoURI1);
        returnIntent.putExtra("pCover2", photoURI2);
        returnIntent.putExtra("pCover3", photoURI3);
        // albumData comes from the info request that led here, so after a save it describes the
        // album as the server now reports it.
        returnIntent.putExtra("albumData", albumData.toString());

        // The caller reads selectedCount, pCover1 to pCover3 and albumData from this intent.
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Fetches the album's info using the session and location values. isInit chooses between the
     * first load, which records the current covers and loads the grid, and the reload after a
     * save, which hands the saved covers back to the caller.
     */
    private void GetAlbumInfo(final boolean isInit) {
        pdLoad = new ProgressDialog(this);
        pdLoad.setMessage(getResources().getString(R.string.Processing));
        pdLoad.show();

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);
        // Coordinates are sent in their string form; for example a latitude of 3.15 becomes
        // "3.15".
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);

        // Without an app key no request is sent.
        if (appkey.length() > 0) {
            APICaller.App_PhotoAlbum_InfoGet(mac, appkey, albumID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg0, String error) {
                    Progress_Hide();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject node;
                        JSONArray json_Response;
                        // The response is XML converted into a JSON array, and only its first
                        // object is read.
                        json_Response = APICaller.XMLtoJsonArray(response);
                        if(json_Response.length()>0) {
                            node = json_Response.getJSONObject(0);

                            // getString throws when TotalPhoto or TotalVideo is missing, which
                            // lands in the catch below; when both are empty strings the error
                            // alert is shown, and its OK button finishes the activity.
                            if(node.getString("TotalPhoto").isEmpty() && node.getString("TotalVideo").isEmpty()){
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                            }else {
                                albumData = node;
                                albumType = node.getString("AlbumType");
                                // The original covers must be stored before LoadPhotos runs, since
                                // the adapter built from the photo list reads them in its
                                // constructor to preselect those photos.
                                if(isInit) {
                                    oriPhotoURI1 = node.getString("PhotoCover1");
                                    oriPhotoURI2 = node.getString("PhotoCover2");
                                    oriPhotoURI3 = node.getString("PhotoCover3");

                                    LoadPhotos();
                                } else {
                                    // Cover paths are converted to the same resized form that the
                                    // adapter stores in its slots.
                                    photoURI1 = SkyzImage.ImageTransformation(node.getString("PhotoCover1"), HeightCenter.RESIZE_WITH_EXPLORE, -1);
                                    photoURI2 = SkyzImage.ImageTransformation(node.getString("PhotoCover2"), HeightCenter.RESIZE_WITH_EXPLORE, -1);
                                    photoURI3 = SkyzImage.ImageTransformation(node.getString("PhotoCover3"), HeightCenter.RESIZE_WITH_EXPLORE, -1);

                                    returnBack();
                                }
                            }
                        } else {
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                        }
                        // Runs for every parsed response, including after returnBack has already
                        // called finish.
                        Progress_Hide();
                    } catch (Exception ex) {
                        // Any JSON error, such as a missing key, is only logged and the progress
                        // is hidden; the screen stays as it is.
                        ex.printStackTrace();
                        Progress_Hide();
                    }
                }
            });
        }
    }

    /**
     * Runs from the Done action and does nothing until the photo list has loaded and built the
     * adapter.
     */
    public void updateAlbumCover(){
        if(pgAdapter == null)
            return;
        // The count restarts at zero and rises once for each adapter slot holding a real ID (not
        // empty and not "0"); for example, slots "15", "0" and "22" give a count of 2 and copy
        // slots 1 and 3.
        selectedCount = 0;

        if(pgAdapter.photoID1.length() > 0  && !pgAdapter.photoID1.equals("0")) {
            selectedCount++;
            photoID1 = pgAdapter.photoID1;
            photoURI1 = pgAdapter.photoURI1;
        }
        if(pgAdapter.photoID2.length() > 0  && !pgAdapter.photoID2.equals("0")) {
            selectedCount++;
            photoID2 = pgAdapter.photoID2;
            photoURI2 = pgAdapter.photoURI2;
        }
        if(pgAdapter.photoID3.length() > 0  && !pgAdapter.photoID3.equals("0")) {
            selectedCount++;
            photoID3 = pgAdapter.photoID3;
            photoURI3 = pgAdapter.photoURI3;
        }

        try {
            // The three IDs are sent in slot order, with "0" for any slot that was never filled.
            APICaller.App_PhotoAlbum_CoverChange(this, albumID, photoID1, photoID2, photoID3, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable arg0, String error) {
                    // A failed save shows the error alert, and confirming it finishes the
                    // activity.
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));

                }

                @Override
                public void onSuccess(String response) {
                    try {
                        // Success does not return directly: the album info is fetched again with
                        // isInit false, so the returned covers are the ones the server reports.
                        GetAlbumInfo(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            // If starting the request throws, the activity just finishes.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_photo_multiple, menu);

        return super.onCreateOptionsMenu(menu);
    }


    private final Handler handler = new Handler();

    private void doTheAutoRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                onResume();

                doTheAutoRefresh();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybaby_photogrid);
        ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        // The title starts at (0/3); the adapter rewrites the count once it finds the preselected
        // covers.
        ab.setTitle(getResources().getString(R.string.title_activity_change_cover) + "(0/3)");

        gvPhotos = (GridView)findViewById(R.id.gvPhotos);

        try {
            // With no extras bundle this line throws and the catch absorbs it, so no request is
            // sent and the grid stays empty.
            albumID = getIntent().getExtras().getString("AlbumID");
            GetAlbumInfo(true);
        } catch (Exception ex){ex.printStackTrace();}

        //Google Analytics
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);
        logger = AppEventsLogger.newLogger(this);
        tagScreen(SCREEN_NAME, SCREEN_NAME);
    }

    private Tracker tracker;
    private static final String SCREEN_NAME = "Cover Photo Change";
    private AppEventsLogger logger;
    /**
     * Sends a screen view for gScreen to the Analytics tracker created in onCreate.
     */
    private void tagScreen(String gScreen, String lScreen){
        tracker.setScreenName(gScreen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Requests the album's photo list and, when the result is not empty, builds the adapter and
     * attaches it to the grid; a failure shows the error alert.
     */
    private void LoadPhotos() {
        try {
            String memid = SessionCenter.getMemID(this);
            String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            if (appkey.length() > 0){

                APICaller.App_Photo_ListGetByAlbumID(mac, appkey, albumID, "1", memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable arg0, String error) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response;
                            json_Response = APICaller.XMLtoJsonArray(response);
                            if(json_Response.length()>0) {
                                // The adapter constructor reads oriPhotoURI1 to oriPhotoURI3, so
                                // this relies on GetAlbumInfo having set them first; its
                                // preselection also updates the title.
                                pgAdapter = new PhotoGridAdapter(getApplicationContext(), json_Response);
                                gvPhotos.setAdapter(pgAdapter);
                                // The adapter is also registered as the item click listener, but
                                // its onItemClick does nothing; selection comes from the click
                                // listener set on each image.
                                gvPhotos.setOnItemClickListener(pgAdapter);

                                // The loading dialog is closed here only when there are photos to
                                // show.
                                if(pdLoad != null && pdLoad.isShowing()) {
                                    pdLoad.dismiss();
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e1) {
            finish();
        }
    }

    //Show Alert
    protected void showAlert(String title, String msg)
    {
        // Skips the alert when the activity is already finishing; confirming the alert finishes
        // the activity, so every error shown through here ends the screen.
        if(!isFinishing()){
            CustomAlert alert = new CustomAlert(this, title, msg);
            alert.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                @Override
                public void OnOkAlertClick() {
                    finish();
                }
            });
            alert.show();
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false never consumes the touch, so normal view handling goes on.
        return false;
    }

    /**
     * Grid adapter that shows each photo of the album and keeps the selection in three ordered
     * slots. Slots fill from the lowest free one, and each change updates the action bar counter.
     */
    private final class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final Context context;
        private JSONArray data;
        public String photoID1 = "0";
        public String photoID2 = "0";
        public String photoID3 = "0";
        public String photoURI1 = "";
        public String photoURI2 = "";
        public String photoURI3 = "";

        /**
         * Filled-slot count used for the title; removeSelected lowers it on every call.
         */
        private int selectedCount = 0;

        public PhotoGridAdapter(Context context, JSONArray  data) {

            this.context = context;
            this.data = new JSONArray();
            this.data = data;

            // Preselects photos whose PhotoPath equals an original cover (ignoring case), taking
            // slots in list order; entries that are not objects and empty paths are skipped. For
            // example, if covers A and C sit at list positions 4 and 1, C takes slot 1 and A takes
            // slot 2.
            for (int i = 0; i < data.length(); i++) {
                JSONObject node = data.optJSONObject(i);
                if (node == null)
                    continue;
                String pImageURL = node.optString("PhotoPath");
                if (pImageURL.length() > 0 && (oriPhotoURI1.equalsIgnoreCase(pImageURL) || oriPhotoURI2.equalsIgnoreCase(pImageURL) || oriPhotoURI3.equalsIgnoreCase(pImageURL)))
                    addSelected(node.optString("PhotoID"), SkyzImage.ImageTransformation(pImageURL, HeightCenter.RESIZE_WITH_EXPLORE, -1));
            }
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {

            // A missing or non-object entry returns null; getView then falls into its catch and
            // shows a blank view.
            JSONObject object = null;

            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {

            }

            return object;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as IDs, so an ID does not follow a photo if the data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            getItemViewType(position);

            final ViewHolder viewHolder;

            // A new row is inflated when there is nothing to recycle or the recycled view carries
            // no holder, such as the blank View made in the catch below.
            if (rowView == null || rowView.getTag() == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.row_photogrid_item, parent, false);
                viewHolder.imgGrid = (SimpleDraweeView) rowView.findViewById(R.id.imgPreview);
                viewHolder.imgGrid_Vid = (ImageView) rowView.findViewById(R.id.imgPreview_Video);
                viewHolder.txtCount = (TextView)rowView.findViewById(R.id.txtCount);
                viewHolder.progressBar = (ProgressBar)rowView.findViewById(R.id.progressBar);
                // The image and the selection border get the same square size so that the border
                // frames the image.
                viewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));

                viewHolder.lblLikeCount = (TextView) rowView.findViewById(R.id.lblLikeCount);
                viewHolder.lblCommentCount = (TextView) rowView.findViewById(R.id.lblCommentCount);

                viewHolder.imgLike = (ImageView) rowView.findViewById(R.id.imgLike);
                viewHolder.imgComment = (ImageView) rowView.findViewById(R.id.imgComment);

                viewHolder.imgSelect = (ImageView) rowView.findViewById(R.id.imgSelected);
                viewHolder.borderSelected = rowView.findViewById(R.id.viewSelected);
                viewHolder.borderSelected.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));

                // The count, like and comment widgets stay hidden on this screen; INVISIBLE still
                // keeps their space in the layout.
                viewHolder.txtCount.setVisibility(View.GONE);
                viewHolder.lblLikeCount.setVisibility(View.INVISIBLE);
                viewHolder.lblCommentCount.setVisibility(View.INVISIBLE);
                viewHolder.imgLike.setVisibility(View.INVISIBLE);
                viewHolder.imgComment.setVisibility(View.INVISIBLE);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            try{
                JSONObject node =  (JSONObject)getItem(position);
                String photoID,pImageURL;
                pImageURL = node.getString("PhotoPath");

                // Video entries show the video overlay on top of their thumbnail.
                if(node.getString("PhotoType").equalsIgnoreCase(General.PhotoTypeVideo)) {
                    viewHolder.imgGrid_Vid.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgGrid_Vid.setVisibility(View.INVISIBLE);
                }

                if (pImageURL.isEmpty()== false) {
                    // Thumbnails load at 150 by 150, while the slots store the RESIZE_WITH_EXPLORE
                    // form built below.
                    String thePhoto = SkyzImage.ImageTransformation(pImageURL, 150, 150);
                    Uri uri = Uri.parse(thePhoto);

                    GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());

                    // Fresco hierarchy: a 300 ms fade, a transparent placeholder and a circular
                    // progress indicator while the image loads.
                    GenericDraweeHierarchy hierarchy = builder
                            .setFadeDuration(300)
                            .setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
                            .setProgressBarImage(new CircleBarDrawable())
                            .build();

                    viewHolder.imgGrid.setHierarchy(hierarchy);
                    viewHolder.imgGrid.setImageURI(uri);
                    viewHolder.uri = thePhoto;
                }

                photoID = node.getString("PhotoID");
                final String finalThePhoto = SkyzImage.ImageTransformation(pImageURL, HeightCenter.RESIZE_WITH_EXPLORE, -1);

                // The holder is stored on the image view so the click handler can get it back
                // through v.getTag().
                viewHolder.imgGrid.setTag(viewHolder);

                // A row counts as selected when its path equals an original cover or is contained
                // in a slot URI, since the slots hold the transformed form of the path.
                if(oriPhotoURI1.equalsIgnoreCase(pImageURL) || oriPhotoURI2.equalsIgnoreCase(pImageURL) || oriPhotoURI3.equalsIgnoreCase(pImageURL)
                        || photoURI1.contains(pImageURL) || photoURI2.contains(pImageURL) || photoURI3.contains(pImageURL)) {
                    // addSelected returns 1 for a photo already in a slot, so redrawing a row
                    // never takes a second slot. Original covers are placed in slots when the
                    // adapter is created.
                    if (addSelected(photoID, finalThePhoto) > 0) {
                        viewHolder.imgSelect.setVisibility(View.VISIBLE);
                        setSelected(viewHolder, true);
                    } else {
                        // When all three slots are taken, the photo is drawn unselected.
                        viewHolder.imgSelect.setVisibility(View.INVISIBLE);
                        setSelected(viewHolder, false);
                    }

                } else {
                    viewHolder.imgSelect.setVisibility(View.INVISIBLE);
                    setSelected(viewHolder, false);
                }

                viewHolder.imgGrid.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The selection mark is found among the image's siblings in the row, and
                        // its visibility tells whether this photo is currently selected.
                        ViewGroup row = (ViewGroup) v.getParent();

                        for (int x = 0; x < row.getChildCount(); x++)
                        {
                            View view = row.getChildAt(x);

                            if(view.getId() == R.id.imgSelected)
                            {
                                if(view.getVisibility() == View.INVISIBLE)
                                {
                                    // With all slots full, addSelected returns 0 and the tap
                                    // changes nothing.
                                    if(addSelected(photoID, finalThePhoto)>0) {
                                        view.setVisibility(View.VISIBLE);
                                        setSelected((ViewHolder) v.getTag(), true);
                                    }
                                }
                                else{
                                    removeSelected(photoID, finalThePhoto);
                                    view.setVisibility(View.INVISIBLE);
                                    setSelected((ViewHolder) v.getTag(), false);
                                }
                                break;
                            }
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while binding, such as a missing key, replaces the row with an empty
                // View.
                rowView = new View(context);
            }
            return rowView;
        }

        /**
         * Shows or hides the check mark and swaps the border between the selected drawable and no
         * background.
         */
        private  void setSelected(ViewHolder viewHolder, boolean needHighlight) {
            if(needHighlight) {
                viewHolder.imgSelect.setVisibility(View.VISIBLE);
                viewHolder.borderSelected.setBackgroundResource(R.drawable.pic_selected);
            }
            else{
                viewHolder.imgSelect.setVisibility(View.INVISIBLE);
                // "#00000000" is fully transparent, so the border disappears.
                viewHolder.borderSelected.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }

        /**
         * Puts the photo into the first empty slot, where empty means null, "" or "0", and returns
         * that slot's number from 1 to 3, or 0 when all three are full. For example, with slots
         * "12", "0", "0", photo "40" goes into slot 2, the count goes from 1 to 2, the title shows
         * (2/3) and 2 is returned.
         */
        private int addSelected(String photoID, String photoUri) {
            int selectedOrder = 0;

            // already selected: report it as selected without taking another slot
            if(photoID1.equals(photoID) || photoID2.equals(photoID) || photoID3.equals(photoID))
                return 1;

            if(photoID1 != null && photoID1.length() >= 1 && !photoID1.equals("0")) {
                if(photoID2 != null && photoID2.length() >=1 && !photoID2.equals("0")) {
                    if(photoID3 != null && photoID3.length() >=1 && !photoID3.equals("0")) {
                        // all three slots are taken
                    } else {
                        photoID3 = photoID;
                        photoURI3 = photoUri;
                        selectedCount++;
                        updateTitle();
                        selectedOrder = 3;
                    }
                } else {
                    photoID2 = photoID;
                    photoURI2 = photoUri;
                    selectedCount++;
                    updateTitle();
                    selectedOrder = 2;
                }
            } else {
                photoID1 = photoID;
                photoURI1 = photoUri;
                selectedCount++;
                updateTitle();
                selectedOrder = 1;
            }

            return selectedOrder;
        }

        /**
         * Shows the adapter's count in the title, for example "(2/3)" after a second slot fills.
         */
        private void updateTitle(){
            ab.setTitle(getResources().getString(R.string.title_activity_change_cover) + "(" + selectedCount + "/3)");
        }

        /**
         * Frees the slot holding photoID and clears the original cover that photoUri contains, so
         * getView's original-cover check stops selecting the row again when it is redrawn. Only
         * the first matching original and the first matching slot are cleared.
         */
        private void removeSelected(String photoID, String photoUri) {
            selectedCount--;
            updateTitle();

            if(oriPhotoURI1.length() > 0 && photoUri.contains(oriPhotoURI1))
                oriPhotoURI1 = "";
            else if(oriPhotoURI2.length() > 0 && photoUri.contains(oriPhotoURI2))
                oriPhotoURI2 = "";
            else if(oriPhotoURI3.length() > 0 && photoUri.contains(oriPhotoURI3))
                oriPhotoURI3 = "";

            if(photoID1 != null && photoID1.equalsIgnoreCase(photoID)){
                photoID1 = "0";
                photoURI1 = "";
            } else if(photoID2 != null && photoID2.equalsIgnoreCase(photoID)){
                photoID2 = "0";
                photoURI2 = "";
            } else if(photoID3 != null && photoID3.equalsIgnoreCase(photoID)){
                photoID3 = "0";
                photoURI3 = "";
            }

        }

        /**
         * Selection is handled by the click listener each image gets in getView, so this does
         * nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        /**
         * Cached child views of one row, stored as the row's tag and on its image view.
         */
        class ViewHolder {
            public SimpleDraweeView imgGrid;
            public ImageView imgGrid_Vid;
            public TextView txtCount;
            public String uri;
            public ProgressBar progressBar;
            public ImageView imgLike, imgComment;
            public TextView lblLikeCount, lblCommentCount;
            public TextView lblTitle;
            public View viewLine;
            public ImageView imgSelect;
            public View borderSelected;
        }
    }
}
