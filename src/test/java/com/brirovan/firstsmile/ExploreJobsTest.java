package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.SessionCenter;

import org.junit.Test;

/** Explore: public posts, the Explore feed, public baby profiles, following babies, search. */
public class ExploreJobsTest extends MediaTestBase {

    @Override
    void newUserWithBaby(String baby) throws Exception {
        super.newUserWithBaby(baby);
        phone.back();
    }

    /** Post one photo from the gallery publicly, from the Explore tab's "post" button; back on Explore. */
    void postPublicly() throws Exception {
        toTagging();
        assertTrue(phone.tap("NEXT"));
        assertOn(PhotoAddActivity.class);
        postAndWaitForUpload();
    }

    /** From the Explore tab's "post" button, one photo of the gallery cropped and filtered, to the photo's tags. */
    void toTagging() {
        assertTrue(phone.tap("Explore"));
        if (phone.dialog() != null) {
            phone.back(); // the Explore tab's first-use guide
        }
        assertTrue(phone.tap("llPhoto"));
        assertOn(PhotoAddActivity.class);
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true)); // the app may read the phone's photos
        phone.tap("lblTxtGotIt"); // the gallery's first-use guide
        assertTrue(phone.screen(), phone.tap("imgSelection")); // a public post takes one photo, straight to the crop
        assertOn(com.brirovan.stickercamera.CropPhotoActivity.class);
        phone.back(); // the crop screen's first-use guide
        assertTrue(phone.menu(), phone.pickMenu("Next"));
        assertOn(com.brirovan.stickercamera.PhotoProcessActivity.class);
        assertTrue(phone.tap("btnNext"));
        assertOn(PhotoTagActivity.class);
    }

    /** A new parent with a baby posts a photo publicly and pulls the Explore feed; returns the baby's name. */
    String parentPostsPublicly() throws Exception {
        cameraPhoto();
        String baby = "Zoe" + users + "x" + System.nanoTime() % 1000;
        newUserWithBaby(baby);
        closeSideMenu();
        postPublicly();
        pullUntil(baby);
        return baby;
    }

    /** A finger touches a point of the photo to be posted, tags the baby there, and the post shows the tag there;
     *  a text tag made at another point opens the search for its text, which finds the post. */
    @Test
    public void touchAPointOfThePhotoToPlaceATagThere() throws Exception {
        cameraPhoto();
        newUserWithBaby("Mia");
        closeSideMenu();
        toTagging();
        assertTrue(phone.touch("imgEdit", 0.25f, 0.5f));
        assertTrue(phone.screen(), phone.tap("itemBaby")); // the panel at the point: tag a baby
        assertTrue(phone.screen(), phone.tap("Mia")); // the babies' list under the photo
        assertEquals("Mia", ((android.widget.TextView) phone.find("tagText")).getText().toString()); // the tag, on the photo
        String text = "Picnic" + System.nanoTime() % 1000;
        assertTrue(phone.touch("imgEdit", 0.25f, 0.85f));
        assertTrue(phone.screen(), phone.tap("itemOther")); // a text tag
        assertTrue(phone.type("searchfield", text));
        assertTrue(phone.screen(), phone.tap("Create Tag \"" + text + "\""));
        assertTrue(phone.tap("NEXT"));
        assertOn(PhotoAddActivity.class);
        postAndWaitForUpload();
        pullUntil("tagText");
        assertEquals("Mia", ((android.widget.TextView) phone.find("tagText")).getText().toString()); // the post in the feed, its tag
        assertTrue(phone.screen(), phone.tap(text));
        assertOn(ExplorerSearchActivity.class);
        waitFor("lblBBName"); // the search runs as the screen opens
        assertEquals(text, ((android.widget.TextView) phone.find("searchfield")).getText().toString());
        assertEquals("Mia", ((android.widget.TextView) phone.find("lblBBName")).getText().toString());
    }

    /** A public post from Explore's post button shows in the feed; loving it counts one like. */
    @Test
    public void postAPhotoPubliclyAndLoveItInTheExploreFeed() throws Exception {
        String baby = parentPostsPublicly();
        assertNotNull(phone.screen(), phone.find(baby));
        assertNull(phone.screen(), phone.find("No public posts yet."));
        assertNotNull(phone.screen(), phone.find("Like"));
        assertTrue(phone.tap("imgBtnLove"));
        if (phone.top() instanceof AppReviewActivity) {
            phone.back(); // the app's review prompt, which the first love brings up
        }
        assertOn(MainActivity.class);
        pullDown();
        assertNotNull(phone.screen(), phone.find("1 Like"));
    }

    /** A post's menu in the Explore feed → "Share to…" → "Others": the share sheet gets the photo as a file. */
    @Test
    public void sharingAPublicPostToOtherAppsHandsThePhotoToTheShareSheet() throws Exception {
        parentPostsPublicly();
        assertTrue(phone.tap("imgBtnOthers"));
        assertTrue(phone.screen(), phone.tap("Share to…"));
        assertTrue(phone.screen(), phone.tap("Others"));
        waitUntil(40, () -> !phone.outside.isEmpty()); // the app fetches the photo, then hands it on
        assertEquals(phone.log.toString(), 1, phone.outside.size());
        android.content.Intent send = phone.outside.get(0).getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        android.net.Uri photo = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        assertTrue(photo.toString(), new java.io.File(photo.getPath()).length() > 0);
    }

    /** Another user follows the baby from its public profile, sees it under
     *  "Following", finds it in More → Followed Babies and unfollows it there. */
    @Test
    public void aSecondUserFollowsTheBabyFromItsPublicProfileThenUnfollowsItInFollowedBabies() throws Exception {
        String baby = parentPostsPublicly();
        signOut();
        phone.closeAll();
        signedIn();
        assertTrue(phone.tap("Explore"));
        if (phone.dialog() != null) {
            phone.back(); // the Explore tab's first-use guide
        }
        pullDown();
        assertTrue(phone.screen(), phone.tap(baby));
        assertOn(BabyProfilePublicMainActivity.class);
        assertNotNull(phone.screen(), phone.find("imgCover1")); // the baby's public post, in the list
        assertTrue(phone.screen(), phone.tap("Grid View"));
        assertNotNull(phone.screen(), phone.find("imgView1")); // and in the grid
        assertNotNull(phone.screen(), phone.find("Follow"));
        assertTrue(phone.tap("btnFollow"));
        assertNotNull(phone.screen(), phone.find("Following"));
        phone.back();
        // "Following": the user opens the action bar's Trending/Following drop-down and picks its second entry
        assertTrue(phone.tap("Public Posts"));
        assertTrue(phone.screen(), phone.tap("Followed"));
        pullDown();
        waitFor("lblBBName");
        android.widget.TextView name = (android.widget.TextView) phone.find("lblBBName");
        assertTrue(phone.screen(), name.getText().toString().equals(baby));
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("Followed Babies"));
        assertOn(FollowerList.class);
        assertNotNull(phone.screen(), phone.find(baby));
        assertNotNull(phone.screen(), phone.find("Following"));
        assertTrue(phone.tap("btnFollow"));
        assertTrue(phone.screen(), phone.screen().contains("Unfollow " + baby + " ?"));
        assertTrue(phone.screen(), phone.tap("btnConfirm"));
        assertNull(phone.screen(), phone.find(baby));
        assertNotNull(phone.screen(), phone.find("You are not following any babies yet."));
        phone.back();
        assertTrue(phone.tap("Explore")); // still on "Following": no followed baby, no posts
        pullDown();
        assertNull(phone.screen(), phone.find("lblBBName"));
    }

    /** Explore's search icon → ExplorerSearchActivity; the baby's name finds its public post, an unknown word nothing. */
    @Test
    public void searchPublicPostsFindsTheBabysPostAndAnUnknownWordFindsNothing() throws Exception {
        String baby = parentPostsPublicly();
        assertTrue(phone.screen(), phone.tap("Search")); // the search icon on the action bar
        assertOn(ExplorerSearchActivity.class);
        assertTrue(phone.type("searchfield", baby));
        assertTrue(phone.tap("imgSearch"));
        android.widget.TextView name = (android.widget.TextView) phone.find("lblBBName");
        assertNotNull(phone.screen(), name);
        assertTrue(phone.screen(), name.getText().toString().equals(baby));
        assertTrue(phone.type("searchfield", "nosuchword" + System.nanoTime()));
        assertTrue(phone.tap("imgSearch"));
        waitFor("No results found."); // the user waits while it searches
        assertNull(phone.screen(), phone.find("lblBBName"));
        phone.network(false); // a search that can't reach the server says so, and its spinner goes
        try {
            assertTrue(phone.tap("imgSearch")); // the search's close button empties the field
            assertTrue(phone.type("searchfield", baby));
            assertTrue(phone.tap("imgSearch"));
            waitUntil(40, () -> phone.screen().contains("Something went wrong."));
            phone.back(); // the alert
            assertOn(ExplorerSearchActivity.class);
            assertNull(phone.screen(), phone.find("pbLoading"));
        } finally {
            phone.network(true);
        }
    }

    /** A baby with more public posts than the service sends in one page: the Explore feed and the baby's public
     *  profile, as a list and as a grid, page on and show them all, though all of a page's rows fit on screen. */
    @Test
    public void publicPostsPastTheFirstPageShowInExploreAndTheBabysPublicProfile() throws Exception {
        String baby = parentPostsPublicly();
        org.json.JSONObject post = APICaller.XMLtoJsonArray(AccountJobsTest.http(System.getProperty("BASE_URL")
                + "Photo_PublicListGet", "pByMemID=" + SessionCenter.getMemID(phone.top()) + "&pBBID=-1&pBBName=" + baby)).getJSONObject(0);
        for (int i = 0; i < 12; i++) { // twelve more public posts of the baby; the service's page holds 10
            addPhoto(post.getString("BBID"), "&pPhotoPrivate=2&pPhotoPath=" + java.net.URLEncoder.encode(post.getString("PhotoPath"), "UTF-8"));
        }
        signOut();
        phone.closeAll();
        signedIn(); // another user
        assertTrue(phone.tap("Explore"));
        if (phone.dialog() != null) {
            phone.back(); // the Explore tab's first-use guide
        }
        pullDown();
        assertTrue(rows("listPublic") + phone.screen(), rows("listPublic") >= 13);
        assertTrue(phone.screen(), phone.tap(baby));
        assertOn(BabyProfilePublicMainActivity.class);
        waitFor("imgCover1");
        assertEquals(13, rows("listPublic"));
        assertTrue(phone.tap("Grid View"));
        waitFor("imgView1");
        assertEquals(5, rows("listPublic")); // three to a row
    }
}
