/*
 * Lists the image entries of one album in a grid, lets the user pick one, downloads that image to
 * external storage and hands it to a crop screen and then a processing screen. onCreate reads the
 * album and baby IDs from the intent and calls GetAlbumInfo. When the album info reports photo or
 * video totals, LoadPhotos fetches the photo list and binds only the image entries to
 * PhotoGridAdapter. A tap stores the full-size URL in imgUrl and calls getPermission1, which
 * either asks for storage permission or goes straight to proceedPermission1; that starts
 * downloadImage, whose result opens CropPhotoActivity, and onActivityResult forwards the cropped
 * file to PhotoProcessActivity. The progress dialog pdLoad is created once in GetAlbumInfo and
 * reused by the download steps.
 */
package com.brirovan.firstsmile;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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
import android.widget.Toast;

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
import com.brirovan.stickercamera.CropPhotoActivity;
import com.brirovan.stickercamera.PhotoProcessActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing one album photo to edit; it registers as a touch listener, but onTouch never
 * consumes an event.
 */
public class SelectPhotoEditActivity extends BaseFragmentActivity implements View.OnTouchListener {

    /**
     * Receives its adapter and click listener only after LoadPhotos gets a non-empty list.
     */
    GridView gvPhotos;

    ActionBar ab;

    /**
     * Album ID, baby ID and album type come from the launching intent and are forwarded as extras
     * to PhotoProcessActivity.
     */
    String albumID, bbID, albumType, photoID;
    /**
     * First node of the album info response, kept only when its photo or video total is non-empty.
     */
    JSONObject albumData;
    /**
     * Created in GetAlbumInfo, shown again in proceedPermission1 and dismissed by the download
     * callbacks; onDestroy sets it to null, and later callbacks check for null before dismissing.
     */
    ProgressDialog pdLoad;
    PhotoGridAdapter pgAdapter;

    /**
     * Facebook event logger, created in onCreate.
     */
    private AppEventsLogger logger;
    private static final String SCREEN_NAME = "Edit Photo: Select";
    /**
     * Analytics tracker that receives the screen view for SCREEN_NAME in onCreate.
     */
    private Tracker tracker;

    /**
     * Fixed once per activity instance, so each download from this screen reuses the same file;
     * with a clock value of 1000 it is "temp1000.jpg" under the FirstSmile folder.
     */
    private String downloadedFileName = "temp" + System.currentTimeMillis() + ".jpg";
    /**
     * Set by onItemClick before the permission check and read by proceedPermission1, which may run
     * only after the permission dialog returns.
     */
    private String imgUrl = "";

    /**
     * Request code passed to requestPermissions and matched here to route the storage result.
     */
    private static final int REQUEST_STORAGE = 1001;

    /**
     * A grant resumes the pending download. A denial on API 23 and later shows one of two dialogs:
     * when the system says a rationale should be shown, the OK button asks again through
     * getPermission1; otherwise the OK button opens this app's settings page so the user can grant
     * the permission there. An empty grantResults array also takes the denial path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedPermission1();
            } else {
                // Guards permissions[0] against an empty array before asking for the rationale
                // flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRationale) {
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_requestStoragePermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                getPermission1();
                            }
                        });
                        ca.show();
                    } else {
                        // This constructor also takes the texts of two buttons, one leading to the
                        // settings screen and one only closing the dialog.
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), getResources().getString(R.string.CustomDialog_navigatePermissionSetting), getResources().getString(R.string.CustomDialog_goToSettingNow), getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" scheme with this app's package name selects this
                                // app's details page.
                                i.setData(Uri.parse("package:" + getPackageName()));
                                // Opens settings in its own task, kept out of the back history and
                                // the recents list.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(i);
                            }
                        });
                        ca.show();
                    }
                }
            }
        }
    }

    /**
     * Acts on any RESULT_OK without checking requestCode; the only activity started for a result
     * here is the crop screen, with code 1. Any other result code is ignored and the grid stays
     * open. The cropped file's path is read from the returned data URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, PhotoProcessActivity.class);

            intent.putExtra("FILEURL", data.getData().getPath());
            // Each launch gets a fresh destination; with a clock value of 1000 this is the
            // external storage root plus "/FirstSmile/temp1000.jpg".
            intent.putExtra("FILEDEST", Environment.getExternalStorageDirectory().getPath() + "/FirstSmile/temp" + System.currentTimeMillis() + ".jpg");
            intent.putExtra("PHOTOID", photoID);
            intent.putExtra("ISLOCALFILE", true);

            intent.putExtra("BABYID", bbID);
            intent.putExtra("ALBUMID", albumID);
            intent.putExtra("SOURCE", "SOURCE_ALBUM");

            intent.putExtra("ALBUM_TYPE", albumType);

            startActivity(intent);
        }
    }

    /**
     * Dismissing before super keeps the dialog window from outliving the activity, and nulling it
     * makes the download callbacks skip their dismiss.
     */
    @Override
    public void onDestroy() {
        if (pdLoad != null) {
            pdLoad.dismiss();
            pdLoad = null;
        }
        super.onDestroy();
    }

    /**
     * The home item is the up arrow enabled in onCreate and behaves like the back button; other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Calls the superclass back handling directly.
     */
    public void returnBack() {
        super.onBackPressed();

    }

    /**
     * Shows the progress dialog, gathers session and GPS values and requests the album info. With
     * an empty app key no request is sent and nothing further runs.
     */
    private void GetAlbumInfo() {
        pdLoad = new ProgressDialog(this);
        pdLoad.setMessage(getResources().getString(R.string.Processing));
        pdLoad.show();

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);
        // Concatenating with an empty string turns the coordinates into request strings.
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);

        if (appkey.length() > 0) {
            APICaller.App_PhotoAlbum_InfoGet(mac, appkey, albumID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg0, String error) {
                    // Hides the progress before the alert, and the alert's OK button closes the
                    // activity.
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }

                @Override
                public void onSuccess(String response) {

                    try {
                        // The response is converted into a JSON array, and only its first node is
                        // examined.
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                        if (json_Response.length() > 0) {
                            JSONObject node = json_Response.getJSONObject(0);

                            // Both totals being empty strings is treated as a missing album;
                            // anything else stores the node and starts the photo list request.
                            if (node.getString("TotalPhoto").isEmpty() && node.getString("TotalVideo").isEmpty()) {
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                            } else {
                                albumData = node;
                                LoadPhotos();
                            }
                        } else {
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                        }

                        // Runs after either branch so the dialog closes whether the album loaded
                        // or the error alert is shown.
                        if ((pdLoad != null) && pdLoad.isShowing())
                            pdLoad.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The layout must be set before findViewById. The album request is asynchronous, so creating
     * the tracker afterwards still precedes any callback, and tagScreen needs the tracker to
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mybaby_photogrid);

        ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(getResources().getString(R.string.title_activity_edit_photo));

        gvPhotos = (GridView) findViewById(R.id.gvPhotos);

        try {
            albumID = getIntent().getStringExtra("AlbumID");
            bbID = getIntent().getStringExtra("BabyID");

            albumType = getIntent().getStringExtra("AlbumType");

            GetAlbumInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);

        logger = AppEventsLogger.newLogger(this);
        tagScreen(SCREEN_NAME, SCREEN_NAME);
    }

    /**
     * Sets the screen name on the tracker before sending the screen view hit so the hit carries
     * that name.
     */
    private void tagScreen(String gScreen, String lScreen) {
        tracker.setScreenName(gScreen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Requests the album's photo list and keeps only entries whose PhotoType equals
     * General.PhotoTypeImage; with five entries of which two are videos, the grid shows three. An
     * empty response leaves the grid without an adapter and shows no alert. An exception thrown
     * while the request is being set up closes the activity.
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

            if (appkey.length() > 0) {
                APICaller.App_Photo_ListGetByAlbumID(mac, appkey, albumID, "1", memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable arg0, String error) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            if (json_Response.length() > 0) {
                                // keep only image entries
                                JSONArray json_result = new JSONArray();

                                for (int i = 0; i < json_Response.length(); i++) {
                                    JSONObject temp = json_Response.getJSONObject(i);
                                    if (temp.getString("PhotoType").equals(General.PhotoTypeImage)) {
                                        json_result.put(temp);
                                    }

                                }
                                // The same adapter instance also handles clicks, so the click
                                // handler reads the same filtered array.
                                pgAdapter = new PhotoGridAdapter(getApplicationContext(), json_result);
                                gvPhotos.setAdapter(pgAdapter);
                                gvPhotos.setOnItemClickListener(pgAdapter);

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

    /**
     * Both paths end in proceedPermission1: directly when WRITE_EXTERNAL_STORAGE is already
     * granted, or through onRequestPermissionsResult after the asynchronous request.
     */
    private void getPermission1() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    REQUEST_STORAGE);
        } else {
            proceedPermission1();
        }
    }

    /**
     * Reuses the dialog built in GetAlbumInfo and makes it non-cancelable so it stays up until
     * downloadImage dismisses it.
     */
    private void proceedPermission1() {
        pdLoad.show();
        pdLoad.setCancelable(false);
        new downloadImage().execute(imgUrl);
    }

    /**
     * Skipped while the activity is finishing; the OK button always closes the activity, so each
     * error that uses this alert ends the screen.
     */
    @Override
    protected void showAlert(String title, String msg) {
        if (!isFinishing()) {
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

    /**
     * Returning false leaves every touch event for the views to handle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Backs the grid with the filtered JSON array and also handles taps on the cells.
     */
    private final class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private String filename;
        private JSONArray data;
        private final Context context;

        /**
         * The empty array created first is replaced at once by the given one, so the adapter reads
         * the caller's array.
         */
        public PhotoGridAdapter(Context c, JSONArray d) {
            context = c;

            data = new JSONArray();

            data = d;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        /**
         * Returns null instead of throwing when the position has no JSON object.
         */
        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Passing -1 for both sizes to ImageTransformation builds the URL for the download.
         * Storing it in imgUrl first lets the permission flow reach it after an asynchronous
         * grant.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JSONObject item = (JSONObject) getItem(position);
            try {
                String photoUrl = SkyzImage.ImageTransformation(item.getString("PhotoPath"), -1, -1);

                // ask for storage permission
                imgUrl = photoUrl;
                getPermission1();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Inflates a cell only when there is no view to reuse or the view has no holder tag.
         * Count, like and comment widgets are hidden because this screen is only for choosing a
         * photo. If binding throws, a blank View is returned instead.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            getItemViewType(position);
            ViewHolder viewHolder;

            if (view == null || view.getTag() == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.row_photogrid_item, parent, false);

                viewHolder.imgGrid = (SimpleDraweeView) view.findViewById(R.id.imgPreview);
                viewHolder.imgGrid_Vid = (ImageView) view.findViewById(R.id.imgPreview_Video);
                viewHolder.txtCount = (TextView) view.findViewById(R.id.txtCount);
                viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

                // Makes the thumbnail square, with both sides set to HeightCenter.PHOTO_MINI_By3.
                viewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));

                viewHolder.lblLikeCount = (TextView) view.findViewById(R.id.lblLikeCount);
                viewHolder.lblCommentCount = (TextView) view.findViewById(R.id.lblCommentCount);

                viewHolder.imgLike = (ImageView) view.findViewById(R.id.imgLike);
                viewHolder.imgComment = (ImageView) view.findViewById(R.id.imgComment);

                viewHolder.imgSelect = (ImageView) view.findViewById(R.id.imgSelected);
                viewHolder.borderSelected = view.findViewById(R.id.viewSelected);

                // The selection border gets the same square size so it lines up with the
                // thumbnail.
                viewHolder.borderSelected.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));

                viewHolder.txtCount.setVisibility(View.GONE);
                viewHolder.lblLikeCount.setVisibility(View.INVISIBLE);
                viewHolder.lblCommentCount.setVisibility(View.INVISIBLE);
                viewHolder.imgLike.setVisibility(View.INVISIBLE);
                viewHolder.imgComment.setVisibility(View.INVISIBLE);

                view.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) view.getTag();

            try {
                JSONObject node = (JSONObject) getItem(position);
                String pImageURL = node.getString("PhotoPath");

                // Every entry here is an image, so the video marker is hidden on each bind,
                // including on reused cells.
                viewHolder.imgGrid_Vid.setVisibility(View.INVISIBLE);

                // For a non-empty path the thumbnail is requested at 150 by 150 through
                // ImageTransformation.
                if (!pImageURL.isEmpty()) {
                    String thePhoto = SkyzImage.ImageTransformation(pImageURL, 150, 150);

                    Uri uri = Uri.parse(thePhoto);

                    // build the hierarchy and include the progress bar
                    GenericDraweeHierarchy hierarchy =
                            new GenericDraweeHierarchyBuilder(getResources())
                                    .setFadeDuration(300)
                                    .setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
                                    .setProgressBarImage(new CircleBarDrawable())
                                    .build();

                    // A new hierarchy is built on each bind: a 300 ms fade, a transparent
                    // placeholder and a circular progress drawable while the image loads.
                    viewHolder.imgGrid.setHierarchy(hierarchy);
                    viewHolder.imgGrid.setImageURI(uri);
                    // Keeps the thumbnail URL this cell last loaded.
                    viewHolder.uri = thePhoto;
                }

                node.getString("PhotoID");

                SkyzImage.ImageTransformation(pImageURL, HeightCenter.RESIZE_WITH_EXPLORE, -1);

                viewHolder.imgGrid.setTag(viewHolder);
            } catch (Exception e) {
                e.printStackTrace();
                // The blank view has no holder tag, so the next getView that reuses it inflates a
                // proper cell.
                view = new View(context);
            }

            return view;
        }

        /**
         * Decodes a bitmap from a URL off the UI thread, then writes it as a JPEG at quality 100
         * into the FirstSmile folder under filename and asks the media scanner to index the file.
         */
        public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

            @Override
            protected Bitmap doInBackground(String... urls) {
                String urldisplay = urls[0];

                Bitmap mIcon11 = null;

                try {
                    InputStream in = new java.net.URL(urldisplay).openStream();
                    // decodeStream returns null when the data is not an image; network errors are
                    // logged and also give a null result.
                    mIcon11 = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }

                return mIcon11;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the UI thread, so the folder creation and file write here
                // happen on that thread.
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/FirstSmile");
                myDir.mkdirs();


                // An existing file with this name is overwritten, because the stream below opens
                // it without append.
                File file = new File(myDir, filename);
                if (file.exists()) {
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // A null bitmap makes compress throw, and the catch below still hides the
                    // progress.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    // Tell the media scanner about the new file so that it is immediately available to the user.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Progress_Hide();

                } catch (Exception e) {
                    e.printStackTrace();
                    Progress_Hide();
                } finally {
                    General.closeStream(out);
                }
            }
        }

        /**
         * Caches a cell's child views in its tag so reused cells skip findViewById.
         */
        class ViewHolder {
            ProgressBar progressBar;

            public SimpleDraweeView imgGrid;
            public ImageView imgGrid_Vid, imgLike, imgComment, imgSelect;
            public TextView txtCount, lblTitle;
            public TextView lblLikeCount, lblCommentCount;

            public View viewLine, borderSelected;
            public String uri;
        }

    }

    /**
     * Downloads the URL in imgUrl into the file named by downloadedFileName. It always returns
     * null, so onPostExecute judges success only by the file's length.
     */
    class downloadImage extends AsyncTask<String, String, String> {
        String photoUrl = "";

        @Override
        protected String doInBackground(String... params) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Deleting the old file first keeps the previous download from counting as success
                // when this fetch fails.
                new File(Environment.getExternalStorageDirectory().getPath() + "/FirstSmile/" + downloadedFileName).delete();
                URL url = new URL(params[0]);
                // The URL is kept as the address that this task fetched.
                photoUrl = String.valueOf(url);
                URLConnection conection = url.openConnection();
                conection.connect();

                // Reads through a 10240-byte buffer.
                input = new BufferedInputStream(url.openStream(), 10240);

                // Creates the FirstSmile folder when it is missing so the output stream can be
                // opened.
                new File(Environment.getExternalStorageDirectory().getPath() + "/FirstSmile").mkdirs();
                output = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/FirstSmile/" + downloadedFileName);

                // Copies 1024 bytes at a time until read returns -1; a 2500-byte image takes
                // chunks of 1024, 1024 and 452.
                byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Errors are only logged, and the finally block closes whichever streams were
                // opened.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            } finally {
                General.closeStream(output);
                General.closeStream(input);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Rebuilds the same path that doInBackground wrote to.
            String s = Environment.getExternalStorageDirectory().getPath() + "/FirstSmile/" + downloadedFileName;

            // check file size is 0 or not
            File f = new File(s);
            if (f.length() == 0) {
                // Any download failure leaves the file missing or empty, and File.length() returns
                // 0 in both cases, so the dialog is closed and an error is shown.
                if (pdLoad != null) pdLoad.dismiss();
                Toast.makeText(SelectPhotoEditActivity.this, getResources().getString(R.string.ShowAlert), Toast.LENGTH_SHORT).show();
            } else {
                // This dismisses the dialog that was shown before the download started. It is
                // skipped when onDestroy has already set pdLoad to null.
                if (pdLoad != null) pdLoad.dismiss();
                // Opens the crop screen for a result with request code 1, passing the file path
                // both as the "target" extra and as the intent data, plus the edit flag and
                // General.PhotoPublicSize as the maximum size; the cropped result returns to
                // onActivityResult.
                Intent intent = new Intent(SelectPhotoEditActivity.this, CropPhotoActivity.class);
                intent.putExtra("isPhotoEdit", "1");
                intent.putExtra("maxSize", General.PhotoPublicSize);
                intent.putExtra("target", s);
                intent.setData(Uri.parse(s));
                startActivityForResult(intent, 1);
            }
        }
    }
}
