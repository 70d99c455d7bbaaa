/*
 * Shows a baby's photos, fetched from the server by the BBID passed in the launching intent, as a
 * grid grouped under month headers. LoadPhotos calls the photo-list API and, on success, builds a
 * PhotoListAdapter whose rows mix header rows and photo rows in one array. It also keeps the raw
 * response in originalFullData. Tapping a photo rebuilds the full photo list from that raw
 * response and opens PhotoGalleryFullActivity at the tapped photo. onResume reloads the grid when
 * LoadIndicator.loadPhotoGridAll has been set to 1, but only on resumes after the first one.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Date;
import java.util.TreeSet;
import java.util.logging.FileHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyPhotoAllActivity extends BaseActivity{
    String BBID;

    /**
     * Raw response array with photos only and no header rows; onItemClick indexes into it, so its
     * positions differ from adapter positions once headers are inserted.
     */
    JSONArray originalFullData;
    GridView gdPhotos;

    PhotoListAdapter uAdapter;
    /**
     * Locale.US keeps the AM/PM marker parseable whatever the device language is; the two formats
     * below use the default locale, so month names follow the device.
     */
    private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy h:m:s a", Locale.US);
    private static final DateFormat DATE_FORMAT_DAYS = new SimpleDateFormat("d");

    private static final DateFormat DATE_FORMAT_HEADER = new SimpleDateFormat("MMMM yyyy");


    /**
     * Counts resumes so that the first onResume, which follows onCreate's own load, does not fetch
     * the photos a second time.
     */
    int openCount = 1;

    private FileHandler fileHandler;

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume openCount is 1, so the reload is skipped; from then on a flag value
        // of 1 triggers a fresh fetch.
        if(LoadIndicator.loadPhotoGridAll == 1 && openCount > 1)
        {
            LoadPhotos();
        }

        // The flag is cleared on every resume, so one request from elsewhere causes at most one
        // reload.
        LoadIndicator.loadPhotoGridAll = 0;
        openCount++;

    }


    public boolean onOptionsItemSelected(MenuItem item){
        boolean success=false;
        switch(item.getItemId()){
            case android.R.id.home:
                // The action-bar up arrow behaves exactly like the back button.
                onBackPressed();
                success=true;
                break;
            default:
                success=super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure here, such as an intent with no extras making bObjekt null, closes the
        // activity instead of showing an empty screen.
        try {
            setContentView(R.layout.activity_photogrid);

            Bundle bObjekt = this.getIntent().getExtras();
            BBID = bObjekt.getString("BBID");

            ActionBar ab = getActionBar();
            ab.setTitle(getResources().getString(R.string.ActionBarTitle_Photos));
            ab.setDisplayHomeAsUpEnabled(true);

            gdPhotos = (GridView) findViewById(R.id.gdPhotos);

            LoadPhotos();

        }

        catch (Exception ex)
        {

            this.finish();
        }

    }

    /**
     * View-type ids returned by getItemViewType; they must stay within 0..getViewTypeCount()-1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * Reads session and GPS values and requests the photo list for BBID. Nothing is requested when
     * the stored app key is empty.
     */
    private void LoadPhotos()
    {
        try
        {
            String memid = SessionCenter.getMemID(this);
            final String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            String pLat = GPSCenter.getLatitude(this) + "";
            String pLong = GPSCenter.getLongitude(this) + "";

            if (appkey.length() > 0) {
                APICaller.App_Photo_ListGetByBBID(mac, appkey, this.BBID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable e, String response) {
                        // A network failure only shows an alert; the grid keeps whatever adapter
                        // it already had.
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            if (json_Response.length() > 0) {
                                // A new adapter is built on every successful load, so a reload
                                // replaces the old rows instead of adding to them.
                                uAdapter = new PhotoListAdapter(getApplicationContext());

                                String sectionHeader = "";

                                // A header row is inserted before the first photo of each month
                                for (int i = 0; i < json_Response.length(); i++)
                                {
                                    JSONObject obj = json_Response.getJSONObject(i);

                                    // Only the first 22 characters are parsed, which drops
                                    // anything after the seconds and AM/PM part; a shorter string
                                    // throws and is silently caught below, leaving the grid
                                    // unchanged.
                                    String sectionHeaderValue = obj.getString("PhotoDate").substring(0,22);

                                    Date photoDate = DATE_FORMAT_FROM_DB.parse(sectionHeaderValue);
                                    sectionHeaderValue = DATE_FORMAT_HEADER.format(photoDate);

                                    // Headers are compared only with the previous photo, so the
                                    // response must already be ordered by month. For example,
                                    // photos dated March, March, February give five rows: header
                                    // March, photo, photo, header February, photo. If months are
                                    // interleaved, a month gets more than one header.
                                    if(!sectionHeaderValue.equals(sectionHeader))
                                    {
                                        // The header row reuses the same photo object; getView
                                        // later derives the month text from its PhotoDate.
                                        uAdapter.addSectionHeaderItem(obj);
                                    }

                                    uAdapter.addItem(obj);


                                    sectionHeader = sectionHeaderValue;
                                }

                                gdPhotos.setAdapter(uAdapter);
                                gdPhotos.setOnItemClickListener(uAdapter);

                                // Stored only after the adapter is in place, so onItemClick sees
                                // the data behind the rows on screen.
                                originalFullData = json_Response;

                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
        catch (Exception exp)
        {
            this.finish();
        }
    }


    /**
     * Holds header and photo rows in one JSONArray. It records header positions in sectionHeader
     * so getView and onItemClick can tell the two row types apart. It is also the grid's click
     * listener.
     */
    private final class PhotoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final Context context;
        private JSONArray data;

        /**
         * Positions in data that are header rows; a row is a photo row exactly when its index is
         * absent here.
         */
        private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();


        public PhotoListAdapter(Context context) {
            this.context = context;
            this.data = new JSONArray();
        }

        public void addItem(final JSONObject item) {
            this.data.put(item);
            notifyDataSetChanged();
        }

        public void addSectionHeaderItem(final JSONObject item) {
            this.data.put(item);
            // The header was just appended, so its index is the last one, length()-1.
            sectionHeader.add(this.data.length()-1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the grid recycle header views and photo views separately, so a
            // convertView always matches its position's layout.
            return 2;
        }

        @Override
        public int getCount() {
            return this.data.length();
        }

        @Override
        public Object getItem(final int position) {
            JSONObject object = null;
            try {
                // Returns null if the position is out of range; getView and onItemClick then hit a
                // NullPointerException inside their own catch blocks.
                object = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View __convertView,
                            final ViewGroup parent) {
            View rowView = __convertView;

            final int rowType = getItemViewType(position);

            ViewHolder viewHolder;
            // A recycled view without a tag, such as the blank fallback view created in the catch
            // below, is inflated anew rather than reused.
            if (rowView == null || rowView.getTag() == null) {
                viewHolder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                switch (rowType) {
                    case TYPE_ITEM:
                        rowView = inflater.inflate(
                                R.layout.row_photogrid_item, parent, false);
                        viewHolder.imgGrid = (SimpleDraweeView) rowView.findViewById(R.id.imgPreview);
                        // Both row types get the same square size, so headers occupy one grid cell
                        // like a photo.
                        viewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By4,HeightCenter.PHOTO_MINI_By4));
                        break;
                    case TYPE_SEPARATOR:
                        rowView = inflater.inflate(
                                R.layout.activity_babyinfo_separator, parent, false);
                        rowView.setBackgroundColor(Color.parseColor(SessionCenter.getSkinColor(getApplicationContext())));
                        viewHolder.lblTitle = (TextView) rowView.findViewById(R.id.textSeparator);
                        viewHolder.lblTitle.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By4,HeightCenter.PHOTO_MINI_By4));
                        break;
                }
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            try
            {
                JSONObject node = (JSONObject) getItem(position);

                // Parses the date the same way LoadPhotos does, so a row that passed there also
                // parses here.
                final String PhotoDate = node.getString("PhotoDate").substring(0,22);

                final Date phtDate = DATE_FORMAT_FROM_DB.parse(PhotoDate);

                String Days = DATE_FORMAT_DAYS.format(phtDate);

                switch (rowType) {
                    case TYPE_ITEM:

                        final String pImageURL = node.getString("PhotoPath");
                        node.getString("MemID");


                        if (!pImageURL.isEmpty())
                        {
                            // Requests a 100x100 transformed image URL; an empty path falls back
                            // to the app icon.
                            final String thePhoto = SkyzImage.ImageTransformation(pImageURL,100,100);
                            viewHolder.imgGrid.setImageURI(Uri.parse(thePhoto));

                        }
                        else
                        {
                            viewHolder.imgGrid.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.ic_launcher)));
                        }


                        if (viewHolder.lblDays != null)
                            viewHolder.lblDays.setText(Days);

                        break;
                    case TYPE_SEPARATOR:

                        String headerText = DATE_FORMAT_HEADER.format(phtDate);

                        viewHolder.lblTitle.setText(headerText);


                        break;
                }
            }
            catch (Exception exp)
            {
                Log.d("test", exp.toString());
                // On any binding error the row is replaced by an empty view, so the grid still
                // shows a cell instead of crashing.
                rowView = new View(context);

            }


            return rowView;
        }

        class ViewHolder {
            public TextView lblTitle;
            public TextView lblDays;
            public SimpleDraweeView imgGrid;
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try
            {
                final int rowType = getItemViewType(position);

                // Taps on header rows are ignored.
                if (rowType == TYPE_ITEM) {
                    final JSONObject node = (JSONObject) getItem(position);
                    final String current = node.getString("PhotoPath");

                    int selectedIndex = 0;
                    final PhotoGalleryItemCreator creator = new PhotoGalleryItemCreator();



                    // Walks originalFullData, which has no headers, to find the tapped photo's
                    // index there. For rows [header, P0, P1, header, P2], tapping position 4 gives
                    // P2 and selectedIndex 2. If two photos share a path, the last match wins.
                    for(int i = 0; i < originalFullData.length(); i++)
                    {
                        JSONObject dataChild = originalFullData.getJSONObject(i);

                        String  p = dataChild.getString("PhotoPath");

                        if(current.equals(p))
                            selectedIndex = i;

                        // Every photo is passed to the gallery, not just the tapped one; several
                        // fields are sent as empty strings, and any missing key aborts the click
                        // via the catch.
                        creator.addItem(dataChild.getString("PhotoID"),dataChild.getString("PhotoPath"),dataChild.getString("PhotoDesc"),dataChild.getString("PhotoDate"),
                                        dataChild.getString("PhotoLoveCount"),dataChild.getString("PhotoCommentCount"),dataChild.getString("CanEdit"),dataChild.getString("CanDelete"),
                                        dataChild.getString("CanPublic"),dataChild.getString("PhotoPrivate"),"","","","",dataChild.getString("PhotoType"),
                                        dataChild.getString("VideoLink"),"",dataChild.getString("CanDownload"),dataChild.getString("CanUpdateDate"),dataChild.getString("CanRemoveTag"),
                                        dataChild.getString("CanEditTag"),"");
                    }

                    final Intent newIntent = new Intent(context,
                            PhotoGalleryFullActivity.class);

                    // The gallery opens at nowSelect within the "data" list, so the index must
                    // come from the same array the list was built from.
                    newIntent.putExtra("nowSelect", selectedIndex);

                    Bundle bundleObject = new Bundle();
                    bundleObject.putSerializable("data", creator.getItemList());
                    newIntent.putExtras(bundleObject);


                    startActivity(newIntent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




}
