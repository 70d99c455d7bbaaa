package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.stickercamera.CropPhotoActivity;
import com.brirovan.stickercamera.PhotoEditCompleteActivity;
import com.brirovan.stickercamera.PhotoProcessActivity;
import com.brirovan.stickercamera.SkrBrowseCategoryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Gamification, the stand-alone photo editor, and a push opened from its notification: each as a user takes it. */
public class MiscJobsTest extends AppTestBase {
    private String text(int id) {
        return String.valueOf(((TextView) phone.top().findViewById(id)).getText());
    }

    @Test
    public void myLevelAndPointsThenAwardsAndTheLevelList() throws Exception {
        signedIn();
        assertTrue(phone.tap("More"));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"0  Points\"") && screen.contains("\"Newcomer\""));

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

    /** The newest notification the service holds for the signed-in member, as its push sender knows it. */
    private String newestNotifID() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        String body = "pAppKey=" + SessionCenter.getAppKey(c) + "&pByMemID=" + SessionCenter.getMemID(c)
                + "&pMacAddr=" + SessionCenter.getMAC(c);
        HttpURLConnection h = (HttpURLConnection) new URL(System.getProperty("BASE_URL") + "Member_NotifListGet")
                .openConnection();
        h.setDoOutput(true);
        h.getOutputStream().write(body.getBytes("UTF-8"));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        java.io.InputStream in = h.getInputStream();
        for (int b; (b = in.read()) >= 0; ) {
            got.write(b);
        }
        String xml = got.toString("UTF-8");
        Matcher m = Pattern.compile("\"NotifID\":\"(\\d+)\"").matcher(xml);
        assertTrue(xml, m.find());
        return m.group(1);
    }

    private static Intent push(String msgID, String memID) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("msgID", msgID).putExtra("memID", memID).putExtra("from", "sender");
    }

    @Test
    public void aPushBecomesANotificationThatOpensItsScreen() throws Exception {
        newUserCreatesBaby("Mia"); // the first baby earns the "Hello baby" award
        android.content.Context c = RuntimeEnvironment.getApplication();
        String msgID = newestNotifID();
        phone.closeAll();

        NotificationManager nm = (NotificationManager) c.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // Google Play services hands the message to the app's receiver; one meant for another member shows nothing.
        c.sendBroadcast(push("1", "999999"));
        phone.settle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        c.sendBroadcast(push(msgID, SessionCenter.getMemID(c)));
        phone.settle();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("You earned the Hello baby award: Hello baby!",
                String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The user taps it.
        shown.get(0).contentIntent.send();
        phone.settle();
        assertOn(GamificationMainActivity.class);
        assertEquals("20", text(R.id.tv_achieved_points));
    }
}
