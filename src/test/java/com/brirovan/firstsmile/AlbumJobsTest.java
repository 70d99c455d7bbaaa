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

/** Albums: comments and loves on an album, the full-screen viewer, the album's own menu, storybooks. */
public class AlbumJobsTest extends MediaTestBase {

    /** The app's review prompt, which the first love or comment brings up: the user closes it. */
    void closeReviewPrompt() {
        if (phone.top() instanceof AppReviewActivity) {
            phone.back();
        }
    }

    /** The texts a view shows, as the user reads them. */
    static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void commentOnAnAlbumFromItsCardAndSeeWhoLovedIt() throws Exception {
        postPhotoFromGallery("Mia");
        pullUntil("llComment");
        assertTrue(phone.tap("llComment"));
        android.app.Dialog comments = phone.dialog();
        assertNotNull(phone.screen(), comments);
        phone.type("txtComment", "So sweet");
        assertTrue(phone.tap("imgBtnSend"));
        // the comment dialog stays open under the closed "Loading" box, which is the phone's latest dialog
        assertTrue(texts(comments.getWindow().getDecorView()), texts(comments.getWindow().getDecorView()).contains("So sweet"));
        comments.findViewById(R.id.imgBtnClose).performClick();
        phone.settle();
        closeReviewPrompt();
        assertOn(MainActivity.class);
        assertNotNull(phone.screen(), phone.find("1 Comment"));
        assertTrue(phone.tap("imgLove"));
        closeReviewPrompt();
        pullUntil("1 Like");
        assertTrue(phone.tap("1 Like"));
        assertNotNull(phone.screen(), phone.find("Ann Parent"));
    }

    /** Memory Lane → the album's card → the album screen (MyBabyDetailsActivity), its first-use guide closed. */
    void openAlbum() throws InterruptedException {
        pullUntil("imgCover1");
        assertTrue(phone.tap("imgCover1"));
        assertOn(MyBabyDetailsActivity.class);
        if (phone.dialog() != null) {
            phone.back(); // the album screen's first-use guide
        }
    }

    /** A finger taps the grid's tile at this place. */
    void tapTile(String grid, int place) {
        android.widget.GridView g = (android.widget.GridView) phone.find(grid);
        assertNotNull(phone.screen(), g);
        g.performItemClick(g.getChildAt(place), place, g.getItemIdAtPosition(place));
        phone.settle();
    }

    /** A finger taps the photo of the grid tile that shows this "more" count. */
    void tapMoreTile(String count) {
        android.view.View more = phone.find(count);
        assertNotNull(phone.screen(), more);
        ((android.view.View) more.getParent()).findViewById(R.id.imgPreview).performClick();
        phone.settle();
    }

    /** J29: seven photos of one age posted; the baby's profile → its photos by age → that year's months → the month's days. */
    @Test
    public void browseABabysPhotosByAgeThenMonthThenDay() throws Exception {
        for (int i = 0; i < 7; i++) {
            cameraPhoto();
        }
        newUserWithBaby("Mia");
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true));
        phone.back(); // the gallery's first-use guide
        android.widget.AbsListView grid = (android.widget.AbsListView) phone.find("gdPhotos");
        java.util.Set<Object> picked = new java.util.HashSet<>();
        for (int n = 0; n < 400 && picked.size() < 7; n++) {
            android.view.View tile = null;
            for (int i = 0; i < grid.getChildCount() && tile == null; i++) {
                tile = grid.getChildAt(i).findViewById(R.id.imgSelection);
                tile = tile != null && !picked.contains(tile.getTag()) ? tile : null;
            }
            if (tile == null) {
                grid.scrollListBy(Math.max(1, grid.getHeight() / 2)); // a finger scrolls on to the next photo
            } else {
                picked.add(tile.getTag());
                tile.performClick(); // the user taps seven photos of the day
                phone.settle();
            }
        }
        assertTrue(phone.tap("Done"));
        postAndWaitForUpload();
        if (phone.dialog() != null) {
            phone.back(); // the main screen's first-run guide
        }
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("My Babies"));
        assertTrue(phone.tap("Mia"));
        assertOn(BabyProfileMainActivity.class);
        assertTrue(phone.screen(), phone.tap("imgBBPhoto1"));
        assertOn(MyBabyActivityGV.class);
        // the baby (born 1 Jan 2025) is over a year old: six photos of "1 year" show, the seventh behind "1+"
        tapMoreTile("1+");
        assertOn(MyBabyActivityGV_Month.class);
        tapMoreTile("+1");
        assertOn(MyBabyActivityGV_Day.class);
        // the photos under the day they were taken
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US);
        day.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        assertNotNull(phone.screen(), phone.find(day.format(new java.util.Date())));
    }

    /** A finger scrolls the open dialog to its end, where its text field is. */
    void scrollDialogDown() {
        android.view.View v = phone.dialog().findViewById(R.id.txtEditFlex);
        while (!(v instanceof android.widget.ScrollView)) {
            v = (android.view.View) v.getParent();
        }
        ((android.widget.ScrollView) v).fullScroll(android.view.View.FOCUS_DOWN);
        phone.settle();
    }

    /** The user picks this item of the popup menu that is open. */
    void pickPopup(String title) {
        android.widget.PopupMenu pop = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(phone.screen(), pop);
        android.view.Menu m = pop.getMenu();
        for (int i = 0; i < m.size(); i++) {
            if (String.valueOf(m.getItem(i).getTitle()).equals(title)) {
                m.performIdentifierAction(m.getItem(i).getItemId(), 0);
                phone.settle();
                return;
            }
        }
        throw new AssertionError("no \"" + title + "\" in the popup menu");
    }

    /** A long press on the list row that shows this text, as a finger does. */
    void longPress(String text) {
        android.view.View row = phone.find(text);
        assertNotNull(phone.screen(), row);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (android.view.View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
        phone.settle();
    }

    @Test
    public void editAPhotoCaptionInTheViewerThenDeleteThePhoto() throws Exception {
        postPhotoFromGallery("Mia");
        openAlbum();
        tapTile("gvPhotos", 1); // the first tile opens the photo editor, the second is the photo
        assertOn(PhotoGalleryFullActivity.class);
        assertTrue(phone.screen(), phone.tap("btnMore"));
        pickPopup("Edit Caption");
        scrollDialogDown();
        assertTrue(phone.screen(), phone.type("txtEditFlex", "Sunny day"));
        assertTrue(phone.tap("btnFlex"));
        phone.back();
        assertOn(MyBabyDetailsActivity.class);
        tapTile("gvPhotos", 1);
        assertTrue(phone.screen(), texts(phone.find("txtCaption")).startsWith("Sunny day"));
        assertTrue(phone.screen(), phone.tap("btnMore"));
        pickPopup("Delete Photo");
        assertTrue(phone.screen(), phone.tap("CONFIRM"));
        assertOn(MyBabyDetailsActivity.class); // the viewer closes with its last photo gone
        phone.back();
        openAlbum();
        assertNull(phone.screen(), phone.find("gvPhotos")); // the album opens again from the server with no photo
    }

    @Test
    public void editTheAlbumCaptionFromItsMenu() throws Exception {
        postPhotoFromGallery("Mia");
        openAlbum();
        assertTrue(phone.pickMenu("action_edit_caption"));
        scrollDialogDown();
        assertTrue(phone.screen(), phone.type("txtEditFlex", "Our first walk"));
        assertTrue(phone.tap("btnFlex"));
        phone.back();
        assertOn(MainActivity.class);
        openAlbum();
        assertTrue(phone.screen(), texts(phone.top().getWindow().getDecorView()).contains("Our first walk"));
    }

    @Test
    public void createRenameAndDeleteAStorybookFromTheBabyProfile() throws Exception {
        postPhotoFromGallery("Mia");
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("My Babies"));
        assertTrue(phone.tap("Mia"));
        assertOn(BabyProfileMainActivity.class);
        assertTrue(phone.tap("lblSecStroyBookViewMore"));
        assertOn(PhotoAlbumActivity.class);
        assertTrue(phone.pickMenu("Add"));
        assertOn(CreateStoryBookActivity.class);
        assertTrue(phone.type("searchfield", "Beach trip"));
        assertTrue(phone.tap("imgSave"));
        assertOn(PhotoAlbumActivity.class);
        longPress("Beach trip");
        assertTrue(phone.tap("Edit"));
        scrollDialogDown();
        assertTrue(phone.screen(), phone.type("txtEditFlex", "Seaside"));
        assertTrue(phone.tap("btnFlex"));
        assertNull(phone.screen(), phone.find("Beach trip"));
        longPress("Seaside");
        assertTrue(phone.tap("Delete"));
        assertTrue(phone.screen(), phone.tap("btnConfirm"));
        assertNull(phone.screen(), phone.find("Seaside"));
        phone.back();
        assertTrue(phone.tap("lblSecStroyBookViewMore")); // the list comes again from the server
        assertNotNull(phone.screen(), phone.find("list_album"));
        assertNull(phone.screen(), phone.find("Seaside"));
    }

    @Test
    public void aStorybookWithoutANameIsRefusedWithTheServersMessage() throws Exception {
        postPhotoFromGallery("Mia");
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("My Babies"));
        assertTrue(phone.tap("Mia"));
        assertTrue(phone.tap("lblSecStroyBookViewMore"));
        assertTrue(phone.pickMenu("Add"));
        assertTrue(phone.tap("imgSave"));
        assertOn(CreateStoryBookActivity.class);
        assertTrue(phone.screen(), phone.screen().contains("Please enter a name for the storybook."));
    }
}
