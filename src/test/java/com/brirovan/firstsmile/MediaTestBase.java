package com.brirovan.firstsmile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** What the tests of posted photos share: the phone's gallery, a new user with a baby, posting a photo, pulling a list. */
public abstract class MediaTestBase extends AppTestBase {
    /** The phone's media store: the photos on the phone, as the system's media provider lists them. */
    public static class PhoneMediaStore extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, duration INTEGER, media_type INTEGER, _display_name TEXT, mime_type TEXT,"
                    + " date_added INTEGER, date_modified INTEGER, is_pending INTEGER)");
            return true;
        }

        static String table(Uri uri) {
            boolean video = uri.getPathSegments().contains("video");
            String id = uri.getLastPathSegment();
            return "(SELECT * FROM files WHERE media_type=" + (video ? 3 : 1) + (id.matches("\\d+") ? " AND _id=" + id : "") + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            SQLiteQueryBuilder q = new SQLiteQueryBuilder();
            q.setTables(table(uri));
            return q.query(db, projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put("media_type", uri.getPathSegments().contains("video") ? 3 : 1);
            long id = db.insert("files", null, values);
            if (!values.containsKey("_data")) { // a picture the app saves (insertImage): a new file in Pictures
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        values.getAsString("_display_name") + "-" + id + ".jpg");
                f.getParentFile().mkdirs();
                db.execSQL("UPDATE files SET _data=? WHERE _id=?", new Object[] {f.getPath(), id});
            }
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new java.io.FileNotFoundException(uri.toString());
                }
                return android.os.ParcelFileDescriptor.open(new File(c.getString(0)),
                        android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo taken with the phone's camera: a real JPEG in the camera folder, listed in the media store. */
    static File cameraPhoto(String name) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x80);
            }
        }
        ImageIO.write(img, "jpg", f);
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("datetaken", System.currentTimeMillis());
        v.put("bucket_id", dir.getPath().hashCode());
        v.put("bucket_display_name", "Camera");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    /** The phone as the user has set it up: photos in its media store, and the app allowed to read them. */
    void phoneWithPhotos() throws Exception {
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A new user creates a first baby from the "add your baby" chooser (J10's path) and lands on "New Memory". */
    void newUserWithBaby(String baby) throws Exception {
        newUserCreatesBaby(baby);
        phone.tap("NEXT");
        assertOn(PhotoAddActivity.class);
    }

    /** A finger pulls the view down from its top and lets go (pull-to-refresh). */
    void pullDown(String what) {
        android.view.View v = phone.find(what);
        assertTrue(phone.screen(), v != null);
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 5; y <= v.getHeight(); y += 20) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 999, android.view.MotionEvent.ACTION_UP, x, v.getHeight(), 0));
        phone.settle();
        waitSeconds(2); // the list reloads a second after the pull
    }

    /** The user pulls Memory Lane down (again, if the list is still loading) until the text shows. */
    void pullUntil(String what) throws InterruptedException {
        for (int i = 0; i < 3 && phone.find(what) == null; i++) {
            pullDown("pull_to_refresh");
            for (int w = 0; w < 20 && phone.find(what) == null; w++) {
                Thread.sleep(250);
                waitSeconds(1); // the list comes from the server; on a slow start the user waits for it
            }
        }
        assertNotNull(phone.screen() + phone.log, phone.find(what));
    }

    /** The user waits a little, as for work the app has put off. */
    void waitSeconds(int s) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(s));
        phone.settle();
    }

    /** Taps Post on the new-memory screen and waits, as the user does, until the upload is done; back on the main screen. */
    void postAndWaitForUpload() throws Exception {
        final boolean[] done = {false};
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context c, android.content.Intent i) {
                        done[0] = true;
                    }
                }, new android.content.IntentFilter(UploadPhotoService2.BROADCAST_UPLOAD_DONE));
        assertTrue(phone.tap("Post"));
        for (int i = 0; i < 60 && !done[0]; i++) {
            Thread.sleep(250); // the upload runs on the transfer service's threads; the user waits for it to finish
            phone.settle();
        }
        assertTrue("the upload did not finish\n" + phone.log, done[0]);
        assertOn(MainActivity.class);
    }

    /** A new user adds a baby and posts one photo from the phone's gallery to the baby's Memory Lane. */
    void postPhotoFromGallery(String baby) throws Exception {
        phoneWithPhotos();
        cameraPhoto("IMG_0001.jpg");
        newUserWithBaby(baby);
        phone.tap("llGallery");
        phone.back(); // the gallery's first-use guide
        assertTrue(phone.screen(), phone.tap("imgSelection"));
        assertTrue(phone.tap("Done"));
        assertOn(PhotoAddActivity.class);
        for (String control : new String[] {"txtCaption", "btnDate", "btnTag"}) {
            assertNotNull(phone.screen(), phone.find(control)); // the picked photo's row
        }
        postAndWaitForUpload();
        if (phone.dialog() != null) {
            phone.back(); // the main screen's first-run guide
        }
    }
}
