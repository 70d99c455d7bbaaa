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

/** Memories: add photos to a baby, the Memory Lane timeline, albums, the viewer, loves and comments, storybooks. */
public class MemoryJobsTest extends MediaTestBase {

    @Test
    public void addAPhotoFromTheGalleryAndAPullShowsItsAlbumInMemoryLane() throws Exception {
        postPhotoFromGallery("Mia");
        pullDown("pull_to_refresh");
        assertNotNull(phone.screen(), phone.find("lblAlbumTitle"));
        assertNotNull(phone.screen(), phone.find("Mia"));
    }

    @Test
    public void openTheAlbumFromItsCardAndDeleteIt() throws Exception {
        postPhotoFromGallery("Mia");
        pullDown("pull_to_refresh");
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
        pullDown("pull_to_refresh");
        assertNull(phone.screen(), phone.find("imgCover1"));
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
}
