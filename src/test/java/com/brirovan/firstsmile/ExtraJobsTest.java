package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Extra jobs: rate the app / the review prompt, offline replay. */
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
        android.widget.EditText field = phone.dialog().findViewById(R.id.txtEditFlex);
        ((android.widget.ScrollView) phone.dialog().findViewById(R.id.Msg).getParent().getParent()).scrollTo(0, field.getTop());
        phone.settle();
        assertTrue(phone.screen(), phone.type("txtEditFlex", "The upload took long."));
        phone.tap("btnFlex");
        assertEquals(app.getString(R.string.toast_Sent), ShadowToast.getTextOfLatestToast());
    }

    /** Flight mode on or off: the phone reports (no) network, its connections fail, and on return it broadcasts the change. */
    private void network(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        PhoneHost.server.unreachable = !on;
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        if (on) {
            app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        }
        phone.settle();
    }

    @Test
    public void aLoveGivenWithoutNetworkReachesTheServerWhenTheNetworkReturns() throws Exception {
        postPhotoFromGallery("Mia");
        pullDown("pull_to_refresh");
        assertNotNull(phone.screen(), phone.find("Like"));
        network(false);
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
            network(true);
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

}
