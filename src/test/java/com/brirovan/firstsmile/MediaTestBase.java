package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What the tests of posted photos share: the phone's gallery, a new user with a baby, posting a photo, pulling a list. */
public abstract class MediaTestBase extends AppTestBase {
    /** A photo taken with the phone's camera: a real JPEG in the camera folder, listed in the media store. */
    static File cameraPhoto() throws Exception {
        return PhoneHost.putMedia(null, false);
    }

    /** A clip as a camera records it (an MP4 with one video track), put on the phone. */
    static File cameraVideo(int seconds) throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        PhoneHost.writeClip(clip, seconds * 1000L);
        return PhoneHost.putMedia(clip, true);
    }

    /** A new user adds a baby and posts a video of the phone from the gallery, through the trim screen. */
    void postVideoFromGallery(int seconds) throws Exception {
        cameraPhoto();
        File onPhone = cameraVideo(seconds);
        newUserWithBaby("Mia");
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true));
        phone.tap("lblTxtGotIt"); // the gallery's first-use guide
        assertTrue(phone.screen() + phone.log, phone.tap("VIDEOS"));
        assertNotNull(phone.screen(), phone.find("0 min " + seconds + " sec")); // its length, from the media store
        assertTrue(phone.screen(), phone.tap("imgSelection"));
        assertOn(VideoCropActivity.class);
        assertEquals(onPhone.getPath(), phone.top().getIntent().getStringExtra("vid_link"));
        assertTrue(phone.pickMenu("NEXT"));
        assertTrue(phone.tap("Done"));
        postAndWaitForUpload();
        closeSideMenu();
    }

    /** A new user creates a first baby from the "add your baby" chooser and lands on "New Memory". */
    void newUserWithBaby(String baby) throws Exception {
        newUserCreatesBaby(baby);
        phone.tap("NEXT");
        assertOn(PhotoAddActivity.class);
    }

    /** A finger pulls the list down from its top and lets go (pull-to-refresh). */
    void pullDown() {
        assertTrue(phone.screen(), phone.swipe("down"));
        waitSeconds(2); // the list reloads a second after the pull
    }

    /** The user pulls the list down (again, if it is still loading) until the text shows. */
    void pullUntil(String what) throws InterruptedException {
        for (int i = 0; i < 3 && phone.find(what) == null; i++) {
            pullDown();
            for (int w = 0; w < 20 && phone.find(what) == null; w++) {
                Thread.sleep(250);
                waitSeconds(1); // the list comes from the server; on a slow start the user waits for it
            }
        }
        assertNotNull(phone.screen() + phone.log, phone.find(what));
    }

    /** The user waits while the screen loads its list from the network. */
    void waitFor(String what) throws InterruptedException {
        waitUntil(40, () -> phone.find(what) != null);
        assertNotNull(phone.screen() + phone.log, phone.find(what));
    }

    /** The user waits a little, as for work the app has put off. */
    void waitSeconds(int s) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(s));
        phone.settle();
    }

    /** In the open gallery, the user taps n photos (scrolling on through the grid for more). */
    void pickPhotos(int n) {
        android.widget.AbsListView grid = (android.widget.AbsListView) phone.find("gdPhotos");
        java.util.Set<Object> picked = new java.util.HashSet<>();
        for (int k = 0; k < 400 && picked.size() < n; k++) {
            android.view.View tile = null;
            for (int i = 0; i < grid.getChildCount() && tile == null; i++) {
                tile = grid.getChildAt(i).findViewById(R.id.imgSelection);
                tile = tile != null && !picked.contains(tile.getTag()) ? tile : null;
            }
            if (tile == null) {
                grid.scrollListBy(Math.max(1, grid.getHeight() / 2)); // a finger scrolls on to the next photo
            } else {
                picked.add(tile.getTag());
                tile.performClick();
                phone.settle();
            }
        }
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
        waitUntil(240, () -> done[0]); // the upload runs on the transfer service's threads
        assertTrue("the upload did not finish\n" + phone.log, done[0]);
        assertOn(MainActivity.class);
    }

    /** A new user adds a baby and posts one photo from the phone's gallery to the baby's Memory Lane. */
    void postPhotoFromGallery(String baby) throws Exception {
        cameraPhoto();
        newUserWithBaby(baby);
        postNewestPhoto();
    }

    /** From New Memory: the phone's gallery, its newest photo, Post, and the wait for the upload. */
    void postNewestPhoto() throws Exception {
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true)); // the app may read the phone's photos
        phone.tap("lblTxtGotIt"); // the gallery's first-use guide
        assertTrue(phone.screen(), phone.tap("imgSelection"));
        assertTrue(phone.tap("Done"));
        assertOn(PhotoAddActivity.class);
        for (String control : new String[] {"txtCaption", "btnDate", "btnTag"}) {
            assertNotNull(phone.screen(), phone.find(control)); // the picked photo's row
        }
        postAndWaitForUpload();
        closeSideMenu();
    }
}
