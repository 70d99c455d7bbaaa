/*
 * Robolectric tests that walk a new user's start path from the launcher against a test server.
 * Each test signs up and verifies a fresh email through inherited helpers, then checks where the
 * app lands: the main screen's tabs, the register screen's checks on empty input, the relaunch
 * while signed in, sign-out ending the server session, and log-in with a wrong and then a right
 * password.
 */
package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.brirovan.firstsmile.common.SessionCenter;

import org.junit.Test;

/** The start path as a new user takes it, from the launcher, against the stand-in server. */
public class StartPathTest extends AppTestBase {
    @Test
    public void signUpVerifyAndReachTheMainScreenWithItsFourTabs() throws Exception {
        signUpAndVerify(newEmail(), "secret1");
        toMainScreen();
        for (String tab : new String[] {"Memory Lane", "Explore", "Notifications", "More"}) {
            // The failure message carries the whole screen dump, so a missing tab shows what was
            // drawn instead.
            assertNotNull("no tab " + tab + " in\n" + phone.screen(), phone.find(tab));
        }
    }

    @Test
    public void signUpRefusesAnEmptyEmail() {
        openLanding();
        fillSignUp("Ann Parent", "", "secret1");
        // An empty email must keep the user on the register screen with a field error, not a
        // dialog.
        assertOn(MobileRegisterActivity.class);
        assertTrue(phone.screen(), phone.screen().contains("By signing up you agree to our Terms of Service and Privacy Policy"));
        assertTrue(phone.menu(), phone.menu().contains("\"Privacy Policy\"") && phone.menu().contains("\"Terms of Service\""));
        assertEquals(null, phone.dialog());
        assertNotNull(((EditText) phone.find("txtUsername")).getError());
    }

    @Test
    public void relaunchSignedInGoesStraightToTheMainScreen() throws Exception {
        signUpAndVerify(newEmail(), "secret1");
        phone.closeAll();
        phone.launch(LandActivity.class);
        assertOn(MainActivity.class);
    }

    @Test
    public void signOutReturnsToTheLandingScreen() throws Exception {
        signUpAndVerify(newEmail(), "secret1");
        toMainScreen();
        // The member ID and app key are read before sign-out, because afterwards the stored user
        // info is empty.
        String session = "pByMemID=" + SessionCenter.getMemID(phone.top()) + "&pAppKey=" + SessionCenter.getAppKey(phone.top());
        signOut();
        assertEquals(0, SessionCenter.getUserInfo(phone.top()).length());
        // the service has ended the session (the call goes out in the background): its key is refused
        String answer = "";
        // Sign-out ends the server session in the background, so the check polls up to ten times,
        // letting pending work run before each request.
        for (int i = 0; i < 10 && !answer.contains("ERRLOGOUT"); i++) {
            phone.settle();
            answer = AccountJobsTest.http(System.getProperty("BASE_URL") + "Member_InfoGet", session);
        }
        assertTrue(answer, answer.contains("ERRLOGOUT"));
    }

    @Test
    public void logInAgainAndAWrongPasswordShowsTheServersMessage() throws Exception {
        String email = newEmail();
        signUpAndVerify(email, "secret1");
        toMainScreen();
        signOut();

        phone.tap("btnLogin");
        assertOn(MobileLoginActivity.class);
        phone.type("txtUsername", email);
        phone.type("txtPassword", "wrong-password");
        phone.tap("btnLogin");
        assertOn(MobileLoginActivity.class);
        assertNotNull("no message in\n" + phone.screen(), phone.dialog());
        assertTrue(phone.screen(), phone.screen().contains("Invalid email or password."));
        // Back closes the error dialog; the email typed before stays in its field, so only the
        // password is typed again.
        phone.back();

        phone.type("txtPassword", "secret1");
        phone.tap("btnLogin");
        assertOn(MainActivity.class);
    }
}
