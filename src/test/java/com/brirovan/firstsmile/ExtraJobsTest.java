package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Extra jobs: recommend the app by email, rate the app / the review prompt, offline replay, a deep link, sharing a photo into the app. */
public class ExtraJobsTest extends MediaTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** More → Recommend to Friends → the Email tab → a contact of the phone's address book → send. */
    @Test
    public void recommendTheAppToAContactByEmailHandsTheMailToTheMailApp() throws Exception {
        PhoneHost.addContact("Cara Friend", "cara@example.com");
        signedIn();
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("Recommend to Friends"));
        assertTrue(phone.screen(), phone.answerPrompt(true)); // the app may read the address book
        assertOn(InviteRelationshipActivity.class);
        phone.tap("Email");
        waitUntil(120, () -> phone.find("progressBar") == null); // the address book is read in the background
        assertTrue(phone.screen(), phone.tap("personCheckbox"));
        assertTrue(phone.screen(), phone.tap("llBottomAction"));
        // the app hands the mail to the phone's mail app (through the system chooser) and closes the invite screen
        assertOn(MainActivity.class);
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(java.util.Arrays.asList("cara@example.com"), java.util.Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_BCC)));
        assertEquals(app.getString(R.string.recommend_to_fren), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsOpensTheStoreListingOfTheApp() throws Exception {
        signedIn();
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("Rate Us"));
        Intent store = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    /** No prompt while the stand-in answers "0" (under ten photos); with ten, a love brings it up. */
    @Test
    public void theReviewPromptAfterALoveTakesAnUnhappyParentsFeedback() throws Exception {
        postPhotoFromGallery("Mia");
        pullDown();
        assertTrue(phone.tap("imgLove"));
        assertOn(MainActivity.class);
        assertNull(phone.screen(), phone.dialog());
        for (int i = 0; i < 9; i++) {
            cameraPhoto();
        }
        assertTrue(phone.tap("llMemory"));
        assertOn(PhotoAddActivity.class);
        phone.tap("llGallery");
        pickPhotos(9);
        assertTrue(phone.tap("Done"));
        postAndWaitForUpload();
        pullDown();
        assertTrue(phone.tap("imgLove")); // the album's card, loved already: the user unloves it and loves it again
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
        closeSideMenu();
        pullUntil("1 Like");
    }

    /** Post in flight mode: the app says it can't connect, and the new memory stays to be posted later. */
    @Test
    public void aPostWithoutNetworkIsRefusedWithAMessage() throws Exception {
        cameraPhoto();
        newUserWithBaby("Mia");
        phone.tap("llGallery");
        assertTrue(phone.screen(), phone.answerPrompt(true)); // the app may read the phone's photos
        phone.tap("lblTxtGotIt"); // the gallery's first-use guide
        assertTrue(phone.screen(), phone.tap("imgSelection"));
        assertTrue(phone.tap("Done"));
        phone.network(false);
        try {
            assertTrue(phone.tap("Post"));
            assertOn(PhotoAddActivity.class);
            assertTrue(phone.screen(), phone.screen().contains(app.getString(R.string.ShowAlert_ConnectTry)));
        } finally {
            phone.network(true);
        }
    }

    @Test
    public void aDeepLinkOpensItsScreen() throws Exception {
        newUserCreatesBaby("Mia");
        phone.closeAll();
        phone.openLink("firstsmile://MainMemoryLane");
        assertOn(MainActivity.class);
        phone.openLink("firstsmile://AddNewBaby"); // with the main screen open, the link's own screen
        assertOn(BabyAddActivity.class);
        phone.openLink("firstsmile://FirstBabyProfile"); // the baby's profile over the open screens
        assertOn(BabyProfileMainActivity.class);
        phone.openLink("firstsmile://Unknown"); // an unknown link leaves the open screens as they are
        assertOn(BabyProfileMainActivity.class);
    }

    @Test
    public void aPhotoSharedFromAnotherAppOpensNewMemoryWithIt() throws Exception {
        signedIn();
        cameraPhoto();
        phone.closeAll();
        assertEquals("shared 1", phone.share());
        assertTrue(phone.screen(), phone.answerPrompt(true)); // the app may read the shared photo
        assertOn(PhotoAddActivity.class);
        android.widget.ListView photos = (android.widget.ListView) phone.find("listPhotos");
        assertEquals(1, ((android.widget.HeaderViewListAdapter) photos.getAdapter()).getWrappedAdapter().getCount());
    }
}
