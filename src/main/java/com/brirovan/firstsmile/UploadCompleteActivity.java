/*
 * Shows the result of one upload batch. The activity reads a batch id from the launching intent,
 * shows a progress dialog and asks APICaller for the batch rows. Those rows arrive as XML and are
 * turned into a JSON array. When the array has rows, the first row's BatchPhotoCount fills a
 * header above the list, and an inner adapter draws each row as a caption with three photo tiles.
 * The same adapter handles clicks, opening MyBabyDetailsActivity with the row's AlbumID.
 * initHeader runs before setAdapter, and that one header makes list positions one larger than
 * adapter positions, which the click handler accounts for.
 */
package com.brirovan.firstsmile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovan.firstsmile.common.General;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SkyzImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadCompleteActivity extends BaseActivity {

    /**
     * Batch id taken from the "Param" intent extra and passed unchanged to the API request.
     */
    String BatchID;
    ListView listComplete;
    /**
     * A single dialog is reused: it is shown in loadPhotoComplete and dismissed by either response
     * callback.
     */
    ProgressDialog pdLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploadcomplete);

        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a "Param" extra there is no batch to show, so the activity asks to finish.
        if (getIntent().hasExtra("Param")) {
            BatchID = getIntent().getStringExtra("Param");
        } else {
            this.finish();
        }

        listComplete = (ListView) findViewById(R.id.listComplete);
        pdLoad = new ProgressDialog(UploadCompleteActivity.this);

        // Must come after listComplete and pdLoad are assigned, because the request and its
        // callbacks use both fields.
        loadPhotoComplete();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like the back key and returns to the previous screen rather than
            // starting a parent activity.
            case android.R.id.home: {
                UploadCompleteActivity.super.onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadPhotoComplete() {

        pdLoad.setMessage(getResources().getString(R.string.Processing));
        pdLoad.show();

        try {

            // The request is asynchronous, so rows are bound later in onSuccess, not in this
            // method.
            APICaller.App_Photo_UploadBatchDetGet(BatchID, getApplicationContext(), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {

                    try {

                        // The server answers in XML, and APICaller converts it into a JSON array
                        // whose objects are the list rows.
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                        // An empty array leaves the list with no header and no adapter.
                        if (json_Response.length() > 0) {

                            JSONObject obj  = json_Response.getJSONObject(0);

                            // Only the first row's BatchPhotoCount is read. A missing key throws
                            // here, so no adapter is set either.
                            initHeader(obj.getString("BatchPhotoCount"));

                            // The adapter is also registered as the item click listener.
                            UploadCompleteAdapter adapter = new UploadCompleteAdapter(getApplicationContext(), json_Response);
                            listComplete.setAdapter(adapter);
                            listComplete.setOnItemClickListener(adapter);
                        }

                    } catch (Exception ex) {
                        // Parse and key errors are only logged, and the list stays as it was.
                        Log.d("test", ex.toString());
                    } finally {
                        // The dialog is dismissed once the rows are bound, or on any other outcome.
                        if (pdLoad != null && pdLoad.isShowing()) {
                            pdLoad.dismiss();
                        }
                    }

                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // Response failed :(
                    if (pdLoad != null && pdLoad.isShowing()) {
                        pdLoad.dismiss();
                    }
                }
            });

        } catch (Exception ex) {
            // An exception thrown while starting the request closes the activity.
            this.finish();
        }
    }

    /**
     * Fills the UploadCompleteMessage string by replacing its #Numbers# placeholder with the bold
     * count, then parses the result as HTML. For example, "12" becomes <b>12</b> inside the
     * sentence. The header is added with no data object and as not selectable.
     */
    public void initHeader(String pNumbers) {

        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be handed to addHeaderView.
        View v = inflater.inflate(R.layout.activity_uploadcomplete_header, null);

        TextView lblTitle;
        lblTitle = (TextView) v.findViewById(R.id.lblTitle);

        String title = getResources().getString(R.string.UploadCompleteMessage);
        lblTitle.setText(Html.fromHtml(title.replace("#Numbers#", "<b>" +pNumbers +"</b>")));

        listComplete.addHeaderView(v, null, false);

    }

    /**
     * List positions map directly to indexes in the JSON array, one row per element, and item ids
     * are just those positions.
     */
    public class UploadCompleteAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater mInflater;
        JSONArray data;
        private final Context context;

        public UploadCompleteAdapter(Context context, JSONArray data) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.data = data;
        }

        public int getCount() {
            return data.length();
        }

        /**
         * Returns null instead of throwing when the index is out of range or the element is not an
         * object. Callers then fail with a NullPointerException inside their own try blocks.
         */
        public Object getItem(int position) {

            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;

        }

        public long getItemId(int position) {
            return position;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // the list has one header view before the adapter rows
            int itemIndex = position - 1;

            try {
                // Clicking the first data row gives position 1, so index 0 is read. A null row or
                // a row without AlbumID is only logged.
                JSONObject album = (JSONObject) getItem(itemIndex);

                String pAlbumID = album.getString("AlbumID");

                // Built on the application context but started from this activity. It carries only
                // the AlbumID extra.
                Intent newsIntent = new Intent(getApplicationContext(),
                        MyBabyDetailsActivity.class);
                newsIntent.putExtra("AlbumID", pAlbumID);
                startActivity(newsIntent);

            } catch (Exception ex) {
                Log.d("Test", ex.toString());
            }
        }


        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // A recycled view is reused only if its tag is a ViewHolder. The blank View from the
            // error path below has no holder, so a fresh row is inflated in its place.
            if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.activity_uploadcomplete_row,
                        parent, false);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.lblBBName = (TextView) rowView.findViewById(R.id.lblBBName);

                viewHolder.img1 = (SimpleDraweeView) rowView.findViewById(R.id.img1);
                viewHolder.img2 = (SimpleDraweeView) rowView.findViewById(R.id.img2);
                viewHolder.img3 = (SimpleDraweeView) rowView.findViewById(R.id.img3);

                viewHolder.imgplay1 = (ImageView) rowView.findViewById(R.id.imgplay1);
                viewHolder.imgplay2 = (ImageView) rowView.findViewById(R.id.imgplay2);
                viewHolder.imgplay3 = (ImageView) rowView.findViewById(R.id.imgplay3);

                viewHolder.rlMore = (RelativeLayout) rowView.findViewById(R.id.rlMore);
                viewHolder.rl1 = (RelativeLayout) rowView.findViewById(R.id.rl1);
                viewHolder.rl2 = (RelativeLayout) rowView.findViewById(R.id.rl2);
                viewHolder.lblMoreCount = (TextView) rowView.findViewById(R.id.lblMoreCount);

                // All three tile containers get the same square size, with
                // HeightCenter.PHOTO_MINI_By3 used for both width and height.
                LinearLayout.LayoutParams grid3photolayout = new LinearLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3);
                viewHolder.rl1.setLayoutParams(grid3photolayout);
                viewHolder.rl2.setLayoutParams(grid3photolayout);
                viewHolder.rlMore.setLayoutParams(grid3photolayout);

                rowView.setTag(viewHolder);
            }

            // fill data
            try {
                // The holder exists here whether the row was recycled or just inflated.
                ViewHolder viewH = (ViewHolder) rowView.getTag();
                JSONObject item = (JSONObject) getItem(position);

                // Names may contain HTML entities, and fromHtml(...).toString() turns them into
                // plain text. The caption reads "AlbumName - BBName".
                String AlbumName = Html.fromHtml(item.getString("AlbumName")).toString();
                String bbName = Html.fromHtml(item.getString("BBName")).toString();

                String photo1 = item.getString("PhotoPath1");
                String photo2 = item.getString("PhotoPath2");
                String photo3 = item.getString("PhotoPath3");
                String moreCount = item.getString("PhotoMoreCount");

                viewH.lblBBName.setText(AlbumName + " - " + bbName);

                // Each tile loads the URI that SkyzImage.ImageTransformation builds from the
                // stored path. A play icon marks an item whose type equals General.PhotoTypeVideo.
                viewH.img1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(photo1, 250, -1)));

                if (item.getString("PhotoType1").equals(General.PhotoTypeVideo)) {
                    viewH.imgplay1.setVisibility(View.VISIBLE);
                } else {
                    viewH.imgplay1.setVisibility(View.INVISIBLE);
                }

                viewH.img2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(photo2, 250, -1)));
                if (item.getString("PhotoType2").equals(General.PhotoTypeVideo)) {
                    viewH.imgplay2.setVisibility(View.VISIBLE);
                } else {
                    viewH.imgplay2.setVisibility(View.INVISIBLE);
                }

                viewH.img3.setImageURI(Uri.parse(SkyzImage.ImageTransformation(photo3, 250, -1)));

                // A non-empty count other than "0" turns the third tile into a "+N" overlay, so
                // "5" shows "+5" over a darkened photo. The play icon for the third photo is shown
                // only when there is no overlay.
                viewH.lblMoreCount.setText("");
                // The label is cleared just above and the filter here because a recycled row may
                // still show the "+N" and dark filter of an earlier row.
                viewH.img3.clearColorFilter();
                if (moreCount.isEmpty() == false && moreCount.length() > 0) {
                    if (moreCount.equals("0") == false) {
                        viewH.imgplay3.setVisibility(View.INVISIBLE);
                        viewH.lblMoreCount.setText("+" + moreCount);
                        viewH.img3.setColorFilter(getResources().getColor(R.color.BlackPhotoTrans));
                    } else {
                        if (item.getString("PhotoType3").equals(General.PhotoTypeVideo)) {
                            viewH.imgplay3.setVisibility(View.VISIBLE);
                        } else {
                            viewH.imgplay3.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // An empty count is treated like "0": the third photo's play icon follows its
                    // own type.
                    if (item.getString("PhotoType3").equals(General.PhotoTypeVideo)) {
                        viewH.imgplay3.setVisibility(View.VISIBLE);
                    } else {
                        viewH.imgplay3.setVisibility(View.INVISIBLE);
                    }
                }

            } catch (Exception ex) {
                // Any missing key or null row swaps in an empty plain View, so the list still gets
                // a view for that position.
                rowView = new View(context);
            }

            return rowView;
        }

        /**
         * Caches a row's child views so a recycled row skips the findViewById lookups. It is
         * stored as the row's tag, which getView checks before reuse.
         */
        class ViewHolder {
            public TextView lblBBName;
            public SimpleDraweeView img1;
            public SimpleDraweeView img2;
            public SimpleDraweeView img3;
            public RelativeLayout rlMore;
            public RelativeLayout rl1;
            public RelativeLayout rl2;
            public TextView lblMoreCount;

            public ImageView imgplay1;
            public ImageView imgplay2;
            public ImageView imgplay3;
        }

    }
}
