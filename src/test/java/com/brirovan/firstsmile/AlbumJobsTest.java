package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.cast.Cast;

import org.junit.Test;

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
        assertNotNull(phone.screen(), phone.dialog());
        phone.type("txtComment", "So sweet");
        assertTrue(phone.tap("imgBtnSend"));
        // the comment dialog shows again once the "Loading" box over it closes
        assertTrue(phone.screen(), phone.screen().contains("So sweet"));
        assertTrue(phone.tap("imgBtnClose"));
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

    /** An album of two photos, whose covers cross-fade for ever on its screen, opens and its screen answers. */
    @Test
    public void anAlbumOfTwoPhotosOpensAndItsCoverCanBeChanged() throws Exception {
        cameraPhoto();
        cameraPhoto();
        newUserWithBaby("Mia");
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true));
        phone.tap("lblTxtGotIt"); // the gallery's first-use guide
        pickPhotos(2);
        assertTrue(phone.screen(), phone.tap("ImgPreview#1")); // the full-screen preview from the first tile
        assertOn(PhotoMultiSelectPreviewActivity.class);
        android.app.Activity preview = phone.top();
        assertTrue(phone.swipe("left"));
        phone.back(); // the picker is told the page that was showing
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra("position", -1));
        assertTrue(phone.tap("Done"));
        phone.back(); // leaving the picked photos asks first; its other button keeps them
        assertTrue(phone.screen(), phone.tap("Keep"));
        assertOn(PhotoAddActivity.class);
        postAndWaitForUpload();
        closeSideMenu();
        openAlbum();
        assertTrue(phone.screen(), phone.tap("imgChgCover"));
        assertOn(SelectCoverActivity.class);
    }

    /** A finger taps the photo of the grid tile that shows this "more" count. */
    void tapMoreTile(String count) {
        android.view.View more = phone.find(count);
        assertNotNull(phone.screen(), more);
        ((android.view.View) more.getParent()).findViewById(R.id.imgPreview).performClick();
        phone.settle();
    }

    /** Seven photos of one age posted; the baby's profile → its photos by age → that year's months → the month's days. */
    @Test
    public void browseABabysPhotosByAgeThenMonthThenDay() throws Exception {
        for (int i = 0; i < 7; i++) {
            cameraPhoto();
        }
        newUserWithBaby("Mia");
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true));
        phone.tap("lblTxtGotIt"); // the gallery's first-use guide
        pickPhotos(7); // seven photos of the day
        assertTrue(phone.tap("Done"));
        postAndWaitForUpload();
        closeSideMenu();
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("My Babies"));
        assertTrue(phone.tap("Mia"));
        assertOn(BabyProfileMainActivity.class);
        String bbId = phone.top().getIntent().getStringExtra("BBID");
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
        // 24 more photos of the day: the day's grid pages on past the service's page of 30
        for (int i = 0; i < 24; i++) {
            addPhoto(bbId, "&pPhotoPrivate=1&pPhotoPath=photo.jpg");
        }
        phone.back();
        tapMoreTile("+1");
        assertOn(MyBabyActivityGV_Day.class);
        waitUntil(40, () -> dayPhotos() >= 31);
        assertEquals(31, dayPhotos());
    }

    /** The photos that the day's grid holds. */
    int dayPhotos() {
        Object adapter = org.robolectric.util.ReflectionHelpers.getField(phone.top(), "uAdapter");
        return adapter == null ? 0 : ((org.json.JSONArray) org.robolectric.util.ReflectionHelpers.getField(adapter, "data")).length();
    }

    @Test
    public void editAPhotoCaptionInTheViewerThenDeleteThePhoto() throws Exception {
        postPhotoFromGallery("Mia");
        openAlbum();
        assertTrue(phone.screen(), phone.tap("imgPreview#2")); // the first tile opens the photo editor, the second is the photo
        assertOn(PhotoGalleryFullActivity.class);
        assertTrue(phone.tap("imgBtnComment"));
        assertNotNull(phone.screen(), phone.find("txtComment")); // the photo's comments
        phone.back();
        assertTrue(phone.screen(), phone.tap("btnMore"));
        assertTrue(phone.screen(), phone.tap("Edit Caption"));
        assertTrue(phone.screen(), phone.type("txtEditFlex", "Sunny day"));
        assertTrue(phone.tap("btnFlex"));
        phone.back();
        assertOn(MyBabyDetailsActivity.class);
        assertTrue(phone.screen(), phone.tap("imgPreview#2"));
        assertTrue(phone.screen(), texts(phone.find("txtCaption")).startsWith("Sunny day"));
        assertTrue(phone.screen(), phone.tap("btnMore"));
        assertTrue(phone.screen(), phone.tap("Delete Photo"));
        assertTrue(phone.screen(), phone.tap("CONFIRM"));
        assertOn(MyBabyDetailsActivity.class); // the viewer closes with its last photo gone
        phone.back();
        openAlbum();
        assertNull(phone.screen(), phone.find("gvPhotos")); // the album opens again from the server with no photo
    }

    /** The posted video's tile → the viewer → its play button: it plays, pauses at a tap, goes on, and ends. */
    @Test
    public void playAPostedVideo() throws Exception {
        postVideoFromGallery(20);
        openAlbum();
        waitFor("imgPreview_Video"); // the album's tiles come from the server
        assertTrue(phone.screen(), phone.tap("imgPreview_Video"));
        assertOn(PhotoGalleryFullActivity.class);
        assertTrue(phone.screen(), phone.tap("imgDisplay_Video"));
        assertOn(com.brirovan.exoplayer.ExoPlayerActivity.class);
        assertTrue(phone.screen(), phone.screen().contains("player: STARTED"));
        assertTrue(phone.tap("surface_view"));
        assertTrue(phone.screen(), phone.screen().contains("player: PAUSED"));
        assertTrue(phone.tap("surface_view"));
        assertTrue(phone.screen(), phone.screen().contains("player: STARTED"));
        waitSeconds(20);
        assertTrue(phone.screen(), phone.screen().contains("player: PLAYBACK_COMPLETED at 20000 of 20000 ms"));
    }

    /** The album's first tile (Edit Photo) → the album's photo → the crop screen opens with it, downloaded. */
    @Test
    public void editAPhotoOfTheAlbumOpensItInTheCropScreen() throws Exception {
        postPhotoFromGallery("Mia");
        openAlbum();
        assertTrue(phone.screen(), phone.tap("imgPreview#1"));
        assertOn(SelectPhotoEditActivity.class);
        assertTrue(phone.screen(), phone.tap("imgPreview"));
        phone.answerPrompt(true); // the app may write to storage, if it asks
        assertOn(com.brirovan.stickercamera.CropPhotoActivity.class);
        assertTrue(new java.io.File(phone.top().getIntent().getStringExtra("target")).length() > 0);
    }

    @Test
    public void castThePhotoFromTheViewerToTheTv() throws Exception {
        postPhotoFromGallery("Mia");
        openAlbum();
        assertTrue(phone.screen(), phone.tap("imgPreview#2"));
        assertOn(PhotoGalleryFullActivity.class);
        Cast.sentMessages.clear();
        assertTrue(phone.screen(), phone.tap("media_route_button")); // the cast button: the user picks the TV
        // the receiver is launched and gets the album, then the photo on screen
        String sent = Cast.sentMessages.toString();
        assertTrue(sent, sent.matches(".*\\{\"type\":\"image\", \"data\":\"http://127\\.0\\.0\\.1:\\d+/img/\\S+\\.jpg\".*"));
        phone.back();
        assertTrue(phone.pickMenu("Cast"));
        assertTrue(phone.screen(), phone.tap("Stop Casting"));
        assertFalse(com.brirovan.firstsmile.common.ChromeCastConnector.getInstance().chromeCastRunning);
    }

    @Test
    public void editTheAlbumCaptionFromItsMenu() throws Exception {
        postPhotoFromGallery("Mia");
        openAlbum();
        assertTrue(phone.pickMenu("action_edit_caption"));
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
        assertTrue(phone.screen(), phone.hold("Beach trip"));
        assertTrue(phone.tap("Edit"));
        assertTrue(phone.screen(), phone.type("txtEditFlex", "Seaside"));
        assertTrue(phone.tap("btnFlex"));
        assertNull(phone.screen(), phone.find("Beach trip"));
        assertTrue(phone.screen(), phone.hold("Seaside"));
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
