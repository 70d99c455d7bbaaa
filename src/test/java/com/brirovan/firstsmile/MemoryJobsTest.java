package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/** Memories: add photos to a baby, the Memory Lane timeline, albums, the viewer, loves and comments, storybooks. */
public class MemoryJobsTest extends MediaTestBase {

    /** After a Post with nothing picked ("No photo selected."): a photo from the gallery, and its album in Memory Lane. */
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

    @Test
    public void pickAPhotoFromAGooglePhotosAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        googleAccountWithAnAlbum("ann.parent@gmail.com", "Holiday", "beach.jpg");
        newUserWithBaby("Mia");
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true)); // the app may read the phone's photos
        assertTrue(phone.tap("lblTxtGotIt")); // the gallery's first-use guide
        assertTrue(phone.tap("spAlbum")); // the user opens the album drop-down
        assertTrue(phone.screen(), phone.tap("Google Photos")); // and picks Google Photos
        assertOn(PhotoSelectGooglePhoto.class);
        waitFor("Holiday");
        assertTrue(phone.tap("imageView"));
        assertOn(PhotoSelectGooglePhotoDetails.class);
        waitFor("imgSelection");
        assertTrue(phone.tap("imgSelection"));
        assertTrue(phone.pickMenu("action_done"));
        assertOn(PhotoAddActivity.class);
        postAndWaitForUpload();
        closeSideMenu();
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

    /** New Memory → the in-app camera (the camera, storage and microphone allowed) → the shutter → a photo, then held → a video; posted. */
    @Test
    public void takeAPhotoWithTheInAppCamera() throws Exception {
        newUserWithBaby("Mia");
        assertTrue(phone.tap("llCamera"));
        for (int i = 0; i < 3; i++) {
            assertTrue(phone.screen(), phone.answerPrompt(true)); // the camera, then storage, then the microphone
        }
        assertOn(com.brirovan.camera.SkyzCamera.class);
        if (phone.dialog() != null) { // the camera's first-use guide: its next tip, then its close, which lift its veil
            assertTrue(phone.tap("lbltxt3"));
            assertTrue(phone.tap("lbltxt2"));
        }
        assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId()); // the back camera
        assertTrue(phone.tap("btnSwitch"));
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId()); // the front camera
        assertTrue(phone.tap("btnMainCapture"));
        assertOn(PhotoAddActivity.class); // the photo's row, to caption and tag
        assertNotNull(phone.screen(), phone.find("txtCaption"));
        assertTrue(phone.tap("llCamera")); // then a video: in video mode the shutter records while it is held
        assertTrue(phone.tap("btnRight"));
        for (int i = 0; i < 3; i++) {
            assertTrue(phone.hold("btnMainCapture")); // three takes, together over the second that a clip needs
        }
        android.app.Activity camera = phone.top();
        assertTrue(phone.tap("btnDone"));
        assertOn(PhotoAddActivity.class);
        assertNotNull(phone.screen(), phone.find("imgPlay")); // the clip's row
        java.io.File clip = org.robolectric.util.ReflectionHelpers.getField(camera, "mFileTemp");
        assertTrue(PhoneHost.mp4Duration(java.nio.file.Files.readAllBytes(clip.toPath())) >= 1000); // the takes, joined
        postAndWaitForUpload();
        closeSideMenu();
        pullUntil("btnCaption"); // its album's card, under the photo's cover
    }

    /** A video on the phone → New Memory's gallery → Videos → the trim screen → posted; its album shows. */
    @Test
    public void aVideoFromTheGalleryIsTrimmedAndPosted() throws Exception {
        postVideoFromGallery(3);
        pullUntil("lblAlbumTitle");
    }
}
