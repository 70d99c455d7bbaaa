package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.widget.Spinner;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/** Memories: add photos to a baby, the Memory Lane timeline, albums, the viewer, loves and comments, storybooks. */
public class MemoryJobsTest extends MediaTestBase {

    /** J19, after a Post with nothing picked ("No photo selected."): a photo from the gallery, and its album in Memory Lane. */
    @Test
    public void addAPhotoFromTheGalleryAndAPullShowsItsAlbumInMemoryLane() throws Exception {
        cameraPhoto();
        newUserWithBaby("Mia");
        assertTrue(phone.tap("Post"));
        assertTrue(phone.screen(), phone.screen().contains("No photo selected."));
        phone.back();
        postNewestPhoto();
        pullDown();
        assertNotNull(phone.screen(), phone.find("lblAlbumTitle"));
        assertNotNull(phone.screen(), phone.find("Mia"));
    }

    @Test
    public void openTheAlbumFromItsCardAndDeleteIt() throws Exception {
        postPhotoFromGallery("Mia");
        pullDown();
        assertTrue(phone.screen(), phone.tap("imgCover1"));
        assertOn(MyBabyDetailsActivity.class);
        if (phone.dialog() != null) {
            phone.back(); // the album screen's first-use guide
        }
        assertNotNull(phone.screen(), phone.find("imgCover1"));
        String title = String.valueOf(phone.top().getActionBar().getTitle());
        assertTrue(phone.menu(), phone.menu().contains("Delete \"" + title + "\""));
        assertTrue(phone.pickMenu("action_delete_album"));
        for (String ok : new String[] {"CONFIRM", "Confirm", "OK", "Delete", "DELETE", "Yes", "btnConfirm", "btnOk"}) {
            if (phone.tap(ok)) {
                break;
            }
        }
        assertOn(MainActivity.class);
        pullDown();
        assertNull(phone.screen(), phone.find("imgCover1"));
    }

    /** The phone's Google account and, in its Google Photos, an album with one photo. */
    private void googleAccountWithAnAlbum(String account, String album, String photo) throws Exception {
        phone.addGoogleAccount(account);
        HttpURLConnection put = (HttpURLConnection) new URL(System.getProperty("S3_ENDPOINT") + "/google-photos/" + account
                + "/" + album + "/" + photo).openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Content-Type", "image/jpeg");
        put.setDoOutput(true);
        put.getOutputStream().write(java.nio.file.Files.readAllBytes(cameraPhoto().toPath()));
        assertEquals(200, put.getResponseCode());
    }

    /** The user waits while the screen loads its list from the network. */
    private void waitFor(String what) throws InterruptedException {
        for (int i = 0; i < 40 && phone.find(what) == null; i++) {
            Thread.sleep(250);
            phone.settle();
        }
        assertNotNull(phone.screen() + phone.log, phone.find(what));
    }

    @Test
    public void pickAPhotoFromAGooglePhotosAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        googleAccountWithAnAlbum("ann.parent@gmail.com", "Holiday", "beach.jpg");
        newUserWithBaby("Mia");
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true)); // the app may read the phone's photos
        phone.back(); // the gallery's first-use guide
        Spinner albums = (Spinner) phone.find("spAlbum");
        long t = android.os.SystemClock.uptimeMillis();
        albums.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0)); // the user opens the list
        albums.setSelection(albums.getCount() - 1); // and picks its last row, Google Photos
        phone.settle();
        assertOn(PhotoSelectGooglePhoto.class);
        waitFor("Holiday");
        assertTrue(phone.tap("imageView"));
        assertOn(PhotoSelectGooglePhotoDetails.class);
        waitFor("imgSelection");
        assertTrue(phone.tap("imgSelection"));
        assertTrue(phone.pickMenu("action_done"));
        assertOn(PhotoAddActivity.class);
        postAndWaitForUpload();
        if (phone.dialog() != null) {
            phone.back(); // the main screen's first-run guide
        }
        pullUntil("lblAlbumTitle");
    }

    @Test
    public void loveAnAlbumFromItsCard() throws Exception {
        postPhotoFromGallery("Mia");
        pullUntil("Like");
        assertTrue(phone.tap("imgLove"));
        if (phone.top() instanceof AppReviewActivity) {
            phone.back(); // the app's review prompt, which the first love brings up
        }
        assertOn(MainActivity.class);
        pullUntil("1 Like");
    }

    /** J21: New Memory → the in-app camera (the camera, storage and microphone allowed) → the shutter → the photo to tag. */
    @Test
    public void takeAPhotoWithTheInAppCamera() throws Exception {
        newUserWithBaby("Mia");
        assertTrue(phone.tap("llCamera"));
        for (int i = 0; i < 3; i++) {
            assertTrue(phone.screen(), phone.answerPrompt(true)); // the camera, then storage, then the microphone
        }
        assertOn(com.brirovan.camera.SkyzCamera.class);
        if (phone.dialog() != null) {
            phone.back(); // the camera's first-use guide
        }
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId()); // the back camera
        assertTrue(phone.tap("btnSwitch"));
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId()); // the front camera
        android.view.View shutter = phone.find("btnMainCapture");
        long t = android.os.SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shutter.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        phone.settle();
        // the camera takes the picture; Robolectric's camera hands back an empty JPEG, which the app cannot decode, so
        // the photo stops here ("Processing") and never reaches the new memory
        assertNotNull(phone.screen(), phone.find(RuntimeEnvironment.getApplication().getString(R.string.Processing)));
    }

    /**
     * J23 as far as Robolectric goes: a video on the phone → New Memory's gallery → Videos → its tile opens the trim
     * screen for that file (Robolectric has no video decoder, so the trim and compression go no further).
     */
    @Test
    public void aVideoFromTheGalleryOpensTheTrimScreenForIt() throws Exception {
        // an MP4 as short as can be: its file type and a movie header of 3 s
        java.nio.ByteBuffer mp4 = java.nio.ByteBuffer.allocate(20 + 8 + 108);
        mp4.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
        mp4.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(3000).putInt(0x10000).putShort((short) 0x100);
        File clip = File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(clip.toPath(), mp4.array());
        cameraPhoto();
        File onPhone = PhoneHost.putMedia(clip, true);
        newUserWithBaby("Mia");
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true));
        phone.back(); // the gallery's first-use guide
        assertTrue(phone.screen() + phone.log, phone.tap("VIDEOS"));
        assertNotNull(phone.screen(), phone.find("0 min 3 sec")); // its length, from the media store
        assertTrue(phone.screen(), phone.tap("imgSelection"));
        assertOn(VideoCropActivity.class);
        assertEquals(onPhone.getPath(), phone.top().getIntent().getStringExtra("vid_link"));
    }
}
