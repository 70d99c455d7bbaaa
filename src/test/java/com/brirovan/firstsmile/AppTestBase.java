package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brirovan.firstsmile.common.SessionCenter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the job tests share: the stand-in server, the phone, and a new user's way from the launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static int users;

    protected final PhoneHost phone = new PhoneHost();

    @BeforeClass
    public static void startServer() {
        PhoneHost.startServer();
    }

    /** The user closes the app after each test, so the next one starts with no screen of it open (the app counts them). */
    @After
    public void closeTheApp() {
        phone.closeAll();
    }

    protected static String newEmail() {
        return "parent" + (++users) + "." + System.nanoTime() + "@example.com";
    }

    protected void assertOn(Class<? extends Activity> screen) {
        Activity top = phone.top();
        assertTrue("expected " + screen.getSimpleName() + " but the screen is\n" + phone.screen() + phone.log,
                screen.isInstance(top));
    }

    /** From the launcher: the intro on the first start, then the landing screen. */
    protected void openLanding() {
        phone.launch(LandActivity.class);
        if (phone.top() instanceof TutorialScreenActivity) {
            phone.back();
        }
        assertOn(LandActivity.class);
    }

    protected void fillSignUp(String name, String email, String password) {
        phone.tap("btnSignUp");
        assertOn(MobileRegisterActivity.class);
        phone.type("txtFullName", name);
        phone.type("txtUsername", email);
        phone.type("txtPassword", password);
        phone.tap("btnRegister");
    }

    /** Back from the "add your baby" chooser, then from the first-run guide: the main screen. */
    protected void toMainScreen() {
        phone.back();
        phone.back();
        closeSideMenu();
        assertOn(MainActivity.class);
    }

    /** The first run's guide and side menu over the main screen: back closes the guide, a touch beside the menu closes it (then Memory Lane's guide). */
    protected void closeSideMenu() {
        if (phone.dialog() != null) {
            phone.back();
        }
        if (phone.find("navigation_drawer") != null) {
            assertTrue(phone.touch("container", 0.95f, 0.5f));
        }
        if (phone.dialog() != null) {
            phone.back();
        }
    }

    /** The rows of the list on screen with this id, its header and footers aside. */
    int rows(String list) {
        android.widget.ListView l = (android.widget.ListView) phone.find(list);
        assertNotNull(phone.screen(), l);
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** A photo of the baby added by the signed-in member, as the app's Photo_Add sends it, with these form fields. */
    void addPhoto(String bbId, String fields) throws Exception {
        AccountJobsTest.http(System.getProperty("BASE_URL") + "Photo_Add", "pByMemID=" + SessionCenter.getMemID(phone.top())
                + "&pAppKey=" + SessionCenter.getAppKey(phone.top()) + "&pBBID=" + bbId + fields);
    }

    /** The user waits, up to the given quarter seconds, while the app works (a server's answer, an upload). */
    protected void waitUntil(int quarters, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < quarters && !done.getAsBoolean(); i++) {
            Thread.sleep(250);
            phone.settle();
        }
    }

    protected void signOut() {
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("Sign Out"));
        assertOn(LandActivity.class);
    }

    /** Opens the link of the newest verification mail sent to this address, as the user does in a browser. */
    protected static void openVerificationLink(String email) throws Exception {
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
    protected void signUpAndVerify(String email, String password) throws Exception {
        openLanding();
        fillSignUp("Ann Parent", email, password);
        assertTrue(phone.screen().contains(email));
        phone.tap("btnFlex");
        assertOn(MobileEmailVerifyActivity.class);
        assertTrue(phone.screen(), phone.screen().contains(email + ". Please open"));
        openVerificationLink(email);
        phone.tap("btnVerification");
        assertOn(AddBabyAccount.class);
        assertTrue(SessionCenter.getUserInfo(phone.top()).length() > 0);
    }

    /** A new user creates a first baby from the "add your baby" chooser, up to the baby's photo step. */
    protected void newUserCreatesBaby(String baby) throws Exception {
        signUpAndVerify(newEmail(), "secret1");
        phone.tap("rlMain1");
        assertOn(BabyAddActivity.class);
        phone.type("txtBabyName", baby);
        phone.type("txtBirthdate", "01 Jan 2025");
        phone.tap("btnBabyGirl");
        phone.tap("CREATE");
        assertOn(BabyAddImgActivity.class);
    }

    /** A new user, signed up and verified, on the main screen. */
    protected String signedIn() throws Exception {
        String email = newEmail();
        signUpAndVerify(email, "secret1");
        toMainScreen();
        return email;
    }
}
