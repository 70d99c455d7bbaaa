package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Extra jobs: rate the app / the review prompt, offline replay, a deep link, sharing a photo into the app. */
public class ExtraJobsTest extends MediaTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rateUsOpensTheStoreListingOfTheApp() throws Exception {
        signedIn();
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("Rate Us"));
        Intent store = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void theReviewPromptAfterALoveTakesAnUnhappyParentsFeedback() throws Exception {
        postPhotoFromGallery("Mia");
        pullDown("pull_to_refresh");
        assertTrue(phone.tap("imgLove"));
        assertOn(AppReviewActivity.class);
        assertTrue(phone.tap("Unhappy"));
        assertTrue(phone.tap("Send feedback"));
        assertNotNull(phone.dialog());
        assertTrue(phone.screen(), phone.type("txtEditFlex", "The upload took long."));
        phone.tap("btnFlex");
        assertEquals(app.getString(R.string.toast_Sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoveGivenWithoutNetworkReachesTheServerWhenTheNetworkReturns() throws Exception {
        postPhotoFromGallery("Mia");
        pullUntil("Like");
        phone.network(false);
        try {
            assertTrue(phone.tap("imgLove"));
            for (int i = 0; i < 40; i++) {
                Thread.sleep(250); // the app tries a few times before it gives up and keeps the love for later
                phone.settle();
            }
            if (phone.top() instanceof AppReviewActivity) {
                phone.back(); // the review prompt the first love brings up
            }
            assertOn(MainActivity.class);
        } finally {
            phone.network(true);
        }
        waitSeconds(2);
        assertTrue(phone.log.toString(), phone.log.contains("ran service NetworkService"));
        // the app opened afresh shows what the server holds
        phone.closeAll();
        phone.launch(LandActivity.class);
        assertOn(MainActivity.class);
        if (phone.dialog() != null) {
            phone.back();
        }
        pullUntil("1 Like");
    }

    @Test
    public void aDeepLinkOpensItsScreen() throws Exception {
        signedIn();
        phone.closeAll();
        phone.openLink("firstsmile://MainMemoryLane");
        assertOn(MainActivity.class);
        phone.openLink("firstsmile://AddNewBaby"); // with the main screen open, the link's own screen
        assertOn(BabyAddActivity.class);
    }

    @Test
    public void aPhotoSharedFromAnotherAppOpensNewMemoryWithIt() throws Exception {
        signedIn();
        cameraPhoto();
        phone.closeAll();
        assertEquals("shared 1", phone.share());
        assertOn(PhotoAddActivity.class);
        android.widget.ListView photos = (android.widget.ListView) phone.find("listPhotos");
        assertEquals(1, ((android.widget.HeaderViewListAdapter) photos.getAdapter()).getWrappedAdapter().getCount());
    }
}
