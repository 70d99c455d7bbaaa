package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.brirovan.stickercamera.CropPhotoActivity;
import com.brirovan.stickercamera.PhotoEditCompleteActivity;
import com.brirovan.stickercamera.PhotoProcessActivity;
import com.brirovan.stickercamera.SkrBrowseCategoryActivity;

import org.junit.Test;

/** Gamification, the stand-alone photo editor, and a push opened from its notification: each as a user takes it. */
public class MiscJobsTest extends AppTestBase {
    private String text(int id) {
        return String.valueOf(((TextView) phone.top().findViewById(id)).getText());
    }

    @Test
    public void myLevelAndPointsThenAwardsAndTheLevelList() throws Exception {
        signedIn();
        assertTrue(phone.tap("More"));
        waitUntil(120, () -> phone.screen().contains("  Points\"")); // the level that the server sends, slow on a cold start
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"0  Points\"") && screen.contains("\"Newcomer\""));

        assertTrue(phone.tap("Open navigation drawer")); // the side menu
        assertTrue(phone.tap("genMenuProfile"));
        assertOn(GamificationMainActivity.class);
        assertEquals("0", text(R.id.tv_achieved_points));
        assertEquals("Level 1", text(R.id.tv_achievement));

        assertTrue(phone.tap("One Time Scoring"));
        assertOn(GamificationAwardListActivity.class);
        assertEquals("0 of 8 unlocked", text(R.id.tv_desc));
        assertNotNull(phone.screen(), phone.find("Welcome"));
        phone.back();

        assertTrue(phone.pickMenu("About rankings"));
        assertOn(GamificationLevelListActivity.class);
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"Newcomer\"") && screen.contains("\"0 - 99 Points\""));
    }

    @Test
    public void photoEditorCropsFiltersAddsAStickerAndEndsOnTheShareScreen() throws Exception {
        PhoneHost.putMedia(null, false);
        signedIn();
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("Photo Editor")); // the system's picker hands back the phone's newest photo
        assertOn(CropPhotoActivity.class);
        phone.back(); // the crop guide
        assertTrue(phone.pickMenu("Next"));
        assertOn(PhotoProcessActivity.class);
        phone.network(false); // the stickers can't load: the screen says so, and closing the alert closes it
        try {
            assertTrue(phone.tap("btnSticker"));
            waitUntil(40, () -> phone.screen().contains("Something went wrong."));
            phone.back();
            assertOn(PhotoProcessActivity.class);
        } finally {
            phone.network(true);
        }
        assertTrue(phone.tap("btnSticker"));
        assertOn(SkrBrowseCategoryActivity.class);
        assertTrue(phone.tap("sdv_logo")); // the first category, Cute
        assertTrue(phone.tap("sdv_logo")); // its first sticker
        assertOn(PhotoProcessActivity.class);
        assertEquals(null, phone.dialog());
        assertTrue(phone.tap("B & W"));
        assertTrue(phone.tap("btnNext"));
        assertOn(PhotoEditCompleteActivity.class);
        assertNotNull(phone.find("INSTAGRAM"));

        // The edited photo is saved at the cropped photo's size (pixels are not drawn under Robolectric's legacy graphics).
        Bitmap edited = BitmapFactory.decodeFile(phone.top().getIntent().getStringExtra("fileName"));
        assertEquals(200, edited.getWidth());
        assertEquals(150, edited.getHeight());
    }

    @Test
    public void aPushBecomesANotificationThatOpensItsScreen() throws Exception {
        newUserCreatesBaby("Mia"); // the first baby earns the "Hello baby" award, and the service pushes it
        phone.closeAll();

        phone.push();
        assertTrue(phone.notifications(), phone.notifications().contains(": You earned the Hello baby award: Hello baby!\""));

        assertTrue(phone.tapNotification("You earned the Hello baby award: Hello baby!"));
        assertOn(GamificationMainActivity.class);
        assertEquals("20", text(R.id.tv_achieved_points));
        assertEquals("", phone.notifications());
    }
}
