package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.brirovan.firstsmile.common.SessionCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start path as a new user takes it, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    static int users;

    final PhoneHost phone = new PhoneHost();

    @BeforeClass
    public static void startServer() {
        PhoneHost.startServer();
    }

    static String newEmail() {
        return "parent" + (++users) + "." + System.nanoTime() + "@example.com";
    }

    void assertOn(Class<? extends Activity> screen) {
        Activity top = phone.top();
        assertTrue("expected " + screen.getSimpleName() + " but the screen is\n" + phone.screen() + phone.log,
                screen.isInstance(top));
    }

    /** From the launcher: the intro on the first start, then the landing screen. */
    void openLanding() {
        phone.launch(LandActivity.class);
        if (phone.top() instanceof TutorialScreenActivity) {
            phone.back();
        }
        assertOn(LandActivity.class);
    }

    void fillSignUp(String name, String email, String password) {
        phone.tap("btnSignUp");
        assertOn(MobileRegisterActivity.class);
        phone.type("txtFullName", name);
        phone.type("txtUsername", email);
        phone.type("txtPassword", password);
        phone.tap("btnRegister");
    }

    /** Back from the "add your baby" chooser, then from the first-run guide: the main screen. */
    void toMainScreen() {
        phone.back();
        phone.back();
        assertOn(MainActivity.class);
    }

    void signOut() {
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("Sign Out"));
        assertOn(LandActivity.class);
    }

    /** Opens the link of the newest verification mail sent to this address, as the user does in a browser. */
    static void openVerificationLink(String email) throws Exception {
        List<String> outbox = PhoneHost.server.outbox();
        String link = null;
        for (String mail : outbox) {
            if (mail.contains("To: " + email)) {
                Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:\\d+/verify\\S+").matcher(mail);
                if (m.find()) {
                    link = m.group();
                }
            }
        }
        assertNotNull("no verification mail to " + email + " in " + outbox, link);
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            while (in.read() >= 0) {
                // the page that says the address is verified
            }
        }
    }

    /** Signs up a new user to the main screen; the first-run "add your baby" chooser is then on top. */
    void signUpAndVerify(String email, String password) throws Exception {
        openLanding();
        fillSignUp("Ann Parent", email, password);
        assertTrue(phone.screen().contains(email));
        phone.tap("btnFlex");
        assertOn(MobileEmailVerifyActivity.class);
        openVerificationLink(email);
        phone.tap("btnVerification");
        assertOn(AddBabyAccount.class);
        assertTrue(SessionCenter.getUserInfo(phone.top()).length() > 0);
    }

    @Test
    public void signUpVerifyAndReachTheMainScreenWithItsFourTabs() throws Exception {
        signUpAndVerify(newEmail(), "secret1");
        toMainScreen();
        for (String tab : new String[] {"Memory Lane", "Explore", "Notifications", "More"}) {
            assertNotNull("no tab " + tab + " in\n" + phone.screen(), phone.find(tab));
        }
    }

    @Test
    public void signUpRefusesAnEmptyEmail() {
        openLanding();
        fillSignUp("Ann Parent", "", "secret1");
        assertOn(MobileRegisterActivity.class);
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
        signOut();
        assertEquals(0, SessionCenter.getUserInfo(phone.top()).length());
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
        phone.back();

        phone.type("txtPassword", "secret1");
        phone.tap("btnLogin");
        assertOn(MainActivity.class);
    }
}
