/*
 * Robolectric tests that drive the app the way a user does, through the inherited phone helper:
 * they tap and type by view name or text, then check the screen, the session and the server's sent
 * mail. Mail-based flows read the outbox newest first with fromNewestMail and follow links with
 * http. shownText and notificationsTabCount read only visible text. tapMoreRow scrolls the More
 * list row by row, because off-screen rows have no views. Several tests sign out and sign back in,
 * or relaunch the app, so they check what was kept rather than what is still on screen.
 */
package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirovan.firstsmile.common.SessionCenter;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import signin.SignInProvider;

/** The account jobs: social sign-in, password reset and change, profile, language, notifications, More-tab items. */
public class AccountJobsTest extends AppTestBase {

    /** GET (body null) or POST a form to the stand-in server, as a browser does; the page's text. */
    static String http(String url, String form) throws Exception {
        // Setting doOutput and writing a body makes the request a POST. With a null form nothing
        // is written, and the request stays a GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The status is checked before the body is read, so a failed request fails here with the
        // code instead of an exception from getInputStream.
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Bytes are gathered first and decoded once at the end, so a multi-byte UTF-8
            // character is never split.
            for (int x; (x = in.read()) >= 0; ) {
                b.write(x);
            }
        }
        return b.toString("UTF-8");
    }

    /** The first match of the pattern in the newest mail to this address. */
    static String fromNewestMail(String email, String pattern) {
        // The outbox is scanned from its end so the newest mail to the address wins. In the
        // password-reset test, the new-password mail comes after the reset-link mail.
        List<String> outbox = PhoneHost.server.outbox();
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).contains("To: " + email)) {
                Matcher m = Pattern.compile(pattern).matcher(outbox.get(i));
                assertTrue("no " + pattern + " in\n" + outbox.get(i), m.find());
                // A pattern with a capture group, such as "new password is: (\\S+)", yields only
                // the group. A pattern without one, such as the reset link, yields the whole
                // match.
                return m.groupCount() > 0 ? m.group(1) : m.group();
            }
        }
        throw new AssertionError("no mail to " + email + " in " + outbox);
    }

    @Test
    public void continueWithFacebookSignsUpThenLogsInAsTheSameMember() throws Exception {
        String email = newEmail();
        openLanding();
        // The first social sign-in with a new address creates an account and lands on adding a
        // baby. The second sign-in with the same address must land on the main screen as the same
        // member.
        phone.signIn("Facebook", email, "Fay Book");
        phone.tap("btnFacebook");
        assertOn(AddBabyAccount.class);
        toMainScreen();
        assertEquals(email, SessionCenter.getUserInfo(phone.top()).getString("mem_Email"));
        phone.tap("More");
        assertNotNull(phone.screen(), phone.find("Fay Book"));
        phone.tap("lblProfileName");
        // An account made by social sign-in has no password row on its profile.
        assertEquals(null, phone.find("box_password"));
        phone.back();
        // The member id is taken before signing out so the second sign-in can be compared with it.
        String memId = SessionCenter.getMemID(phone.top());
        signOut();

        phone.signIn("Facebook", email, "Fay Book");
        phone.tap("btnFacebook");
        assertOn(MainActivity.class);
        assertEquals(memId, SessionCenter.getMemID(phone.top()));
    }

    @Test
    public void aFailedSocialSignInStaysOnTheLandingScreenWithAMessage() {
        openLanding();
        SignInProvider.nextToken = "";
        phone.tap("btnGoogle");
        assertOn(LandActivity.class);
        assertTrue(phone.screen(), phone.screen().contains("Something went wrong"));
        // An empty user-info object shows that nothing was stored in the session after the failed
        // sign-in.
        assertEquals(0, SessionCenter.getUserInfo(phone.top()).length());
    }

    @Test
    public void forgotPasswordMailsALinkThatGivesANewPasswordToLogInWith() throws Exception {
        String email = newEmail();
        signUpAndVerify(email, "secret1");
        toMainScreen();
        signOut();

        phone.tap("btnLogin");
        phone.type("txtUsername", email);
        phone.tap("lnkForget");
        // tap returns whether something was tapped, so a missing button fails here with the
        // screen's text.
        assertTrue(phone.screen(), phone.tap("btnFlex"));
        assertTrue(phone.screen(), phone.screen().contains(phone.top().getString(R.string.ShowAlert_chgPassword)));
        phone.back();

        // The reset link has to be opened first, because opening it is what makes the server mail
        // the new password that the next line reads.
        http(fromNewestMail(email, "http://\\S+/reset\\S+"), null);
        String password = fromNewestMail(email, "new password is: (\\S+)");
        phone.type("txtPassword", password);
        phone.tap("btnLogin");
        assertOn(MainActivity.class);
    }

    @Test
    public void forgotPasswordForAnUnknownAddressShowsTheServersMessage() throws Exception {
        openLanding();
        phone.tap("btnLogin");
        // nanoTime makes the address unique, so no earlier run can have registered it.
        phone.type("txtUsername", "nobody." + System.nanoTime() + "@example.com");
        phone.tap("lnkForget");
        phone.tap("btnFlex");
        assertTrue(phone.screen(), phone.screen().contains("This email address is not registered."));
    }

    @Test
    public void editMyProfileNameAndCountryAreSavedOnTheServer() throws Exception {
        signedIn();
        phone.tap("More");
        phone.tap("lblProfileName");
        assertOn(UserProfileActivity.class);
        phone.tap("box_name");
        phone.type("txtEditFlex", "Ann Lee");
        phone.tap("btnFlex");
        phone.tap("box_country");
        assertOn(LocationSearchActivity.class);
        phone.tap("Singapore");
        assertOn(UserProfileActivity.class);

        phone.back();
        // Every screen is closed and the app is started again, so the profile screen is built
        // afresh instead of showing the edited fields.
        phone.closeAll();
        phone.launch(LandActivity.class);
        closeSideMenu();
        phone.tap("More");
        phone.tap("lblProfileName");
        assertEquals("Ann Lee", ((android.widget.TextView) phone.find("dis_lblName")).getText().toString());
        assertEquals("Singapore", ((android.widget.TextView) phone.find("dis_lblCountry")).getText().toString());
    }

    @Test
    public void anEmptyNameIsRefusedAndTheOldOneKept() throws Exception {
        signedIn();
        phone.tap("More");
        phone.tap("lblProfileName");
        phone.tap("box_name");
        phone.type("txtEditFlex", "");
        phone.tap("btnFlex");
        assertTrue(phone.screen(), phone.screen().contains(phone.top().getString(R.string.ShowAlert_Fill)));
        phone.back();
        // The session still holds the full name it had before the empty one was refused.
        assertEquals("Ann Parent", SessionCenter.getUserInfo(phone.top()).getString("mem_FullName"));
    }

    /**
     * Opens the change-password form from the profile. The assert makes each caller start on the
     * form.
     */
    private void openChangePassword() {
        phone.tap("More");
        phone.tap("lblProfileName");
        phone.tap("box_password");
        assertNotNull(phone.screen(), phone.find("currentPass"));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        String email = signedIn();
        openChangePassword();
        phone.type("currentPass", "secret1");
        phone.type("newPass", "newsecret2");
        phone.type("confirmPass", "newsecret2");
        phone.tap("btnChange");
        assertOn(UserProfileActivity.class);
        phone.back();
        signOut();

        phone.tap("btnLogin");
        phone.type("txtUsername", email);
        phone.type("txtPassword", "newsecret2");
        phone.tap("btnLogin");
        assertOn(MainActivity.class);
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPasswordAndAMismatch() throws Exception {
        signedIn();
        openChangePassword();
        phone.type("currentPass", "not-mine");
        phone.type("newPass", "newsecret2");
        phone.type("confirmPass", "newsecret2");
        phone.tap("btnChange");
        assertTrue(phone.screen(), phone.screen().contains("The current password is not correct."));
        phone.back();

        // back closed only the error, leaving the profile screen open, so the form opens again for
        // the mismatch case.
        phone.tap("box_password");
        phone.type("currentPass", "secret1");
        phone.type("newPass", "newsecret2");
        phone.type("confirmPass", "newsecret3");
        phone.tap("btnChange");
        assertTrue(phone.screen(), phone.screen().contains(phone.top().getString(R.string.CustomAlert_PasswordNotMatched)));
    }

    @Test
    public void changeTheAppLanguageRestartsTheAppInIt() throws Exception {
        signedIn();
        phone.tap("More");
        phone.tap("Language");
        phone.tap("中文(繁體)");
        assertTrue(phone.screen(), phone.tap("btnConfirm"));
        // A null top activity means confirming the language closed every screen.
        assertEquals(null, phone.top());

        phone.launch(LandActivity.class);
        assertOn(MainActivity.class);
        assertEquals("zh-TW", phone.top().getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        closeSideMenu();
        // The tab's title is now Chinese, so it is tapped by its Chinese text.
        assertTrue(phone.screen(), phone.tap("更多"));
        phone.tap("lblProfileName");
        assertEquals("中文(繁體)", ((android.widget.TextView) phone.find("dis_lblLanguage")).getText().toString());
        assertNotNull(phone.screen(), phone.find("變更國家")); // the profile's rows in Chinese too
    }

    /** The unread count on the Notifications tab ("" when none shows). */
    private String notificationsTabCount() {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // The tabs are found by content description, and the first match is read.
        phone.top().findViewById(R.id.tabs).findViewsWithText(found, "Notifications", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return shownText(found.get(0));
    }

    /**
     * Returns the text of visible TextViews, joined in child order, and nothing under a hidden
     * view. A hidden badge holding "3" therefore reads as "".
     */
    private static String shownText(android.view.View v) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return "";
        }
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString();
        }
        String text = "";
        // The instanceof test in the loop condition makes a visible view that is neither text nor
        // a group give "".
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            text += shownText(((android.view.ViewGroup) v).getChildAt(i));
        }
        return text;
    }

    @Test
    public void aServerEventShowsInTheNotificationCentreWithAnUnreadCount() throws Exception {
        signUpAndVerify(newEmail(), "secret1");
        phone.tap("rlMain1");
        phone.type("txtBabyName", "Bo");
        phone.type("txtBirthdate", "01 Jan 2024");
        phone.tap("CREATE");
        assertOn(BabyAddImgActivity.class);
        phone.back();
        assertOn(MainActivity.class);
        if (phone.dialog() != null) {
            phone.back(); // the first-run guide over the main screen
        }
        // The tab's count is polled every 20 s (a java.util.Timer, in real time): the phone lies still that long.
        Thread.sleep(21000);
        // After the sleep, the work that the timer posted to the main thread is run before the
        // count is read.
        phone.settle();
        assertEquals("1", notificationsTabCount());

        phone.tap("Notifications");
        // The main looper's clock is moved on one second so delayed work posted on opening the tab
        // runs, after which the count is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        phone.settle();
        assertEquals("", notificationsTabCount());
        assertTrue(phone.screen(), phone.tap("You earned the Hello baby award: Hello baby!"));
        assertOn(GamificationMainActivity.class);
    }

    /** Taps a row of the More tab's list by its title (scrolling the list to it, as a finger does). */
    private void tapMoreRow(String title) {
        phone.tap("More");
        // A ListView holds views only for rows on screen. Selecting row i and laying the list out
        // again at its current size turns the rows around i into child views before they are
        // searched.
        android.widget.ListView list = (android.widget.ListView) phone.find("listsetting");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int c = 0; c < list.getChildCount(); c++) {
                java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
                list.getChildAt(c).findViewsWithText(found, title, android.view.View.FIND_VIEWS_WITH_TEXT);
                for (android.view.View v : found) {
                    // findViewsWithText matches any text that contains the title, ignoring case,
                    // so an exact comparison keeps a longer title from matching.
                    if (title.equals(((android.widget.TextView) v).getText().toString())) {
                        // After scrolling, the child index differs from the adapter position, so
                        // the position is looked up for the click.
                        int pos = list.getPositionForView(list.getChildAt(c));
                        list.performItemClick(list.getChildAt(c), pos, list.getItemIdAtPosition(pos));
                        phone.settle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no row " + title + " in the More list");
    }

    /** The drawable resource an image view shows. */
    private static int shownImage(String what, PhoneHost phone) {
        // The shadow of the drawable keeps the resource id it was loaded from, which lets the test
        // compare it with R.drawable values.
        return shadowOf(((android.widget.ImageView) phone.find(what)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchingANotificationSourceOffIsKept() throws Exception {
        signedIn();
        tapMoreRow("Notifications");
        assertOn(NotificationSettingActivity.class);
        assertEquals(R.drawable.switch_on, shownImage("message", phone));
        phone.tap("message");
        phone.back();

        tapMoreRow("Notifications");
        assertOn(NotificationSettingActivity.class);
        assertEquals("Comments", ((android.widget.TextView) phone.find("lblTitle")).getText().toString());
        // Reopening the settings still shows the switch off, so the choice was kept, not just
        // drawn.
        assertEquals(R.drawable.switch_off_grey, shownImage("message", phone));
    }

    /** Opens More → Feedback and writes the text (the field sits below the dialog's picture: the user scrolls to it). */
    private void writeFeedback(String text) {
        phone.tap("More");
        assertTrue(phone.tap("Feedback"));
        // (?s) lets the dot match line breaks, so the pattern can span the whole multi-line screen
        // text.
        assertTrue(phone.screen(), phone.screen().matches("(?s).*address: \\S+@example\\.com Reply to.*"));
        assertTrue(phone.screen(), phone.type("txtEditFlex", text));
        phone.tap("btnFlex");
    }

    @Test
    public void sendFeedbackIsAcknowledged() throws Exception {
        signedIn();
        writeFeedback("The album view is lovely.");
        // After sending, no dialog is left, and the latest toast is the success message.
        assertEquals(null, phone.dialog());
        assertEquals(phone.top().getString(R.string.toast_strSuccessUpdate), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackOfOnlySpacesShowsTheServersMessage() throws Exception {
        signedIn();
        writeFeedback("   ");
        assertTrue(phone.screen(), phone.screen().contains("Please tell us a little more."));
    }

    @Test
    public void checkForUpdatesOpensTheStoreListing() throws Exception {
        signedIn();
        phone.tap("More");
        assertTrue(phone.tap("Check for Updates"));
        assertOn(MainActivity.class);
        String last = phone.log.get(phone.log.size() - 1);
        assertTrue(last, last.startsWith("outside the app") && last.contains("act=android.intent.action.VIEW dat=market://details"));
    }

    @Test
    public void introTermsAndPrivacyOpenFromMore() throws Exception {
        signedIn();
        phone.tap("More");
        assertTrue(phone.tap("How it Works"));
        assertOn(TutorialScreenActivity.class);
        // The tutorial's last button returns to the main screen, where the More list still offers
        // the other rows.
        assertTrue(phone.screen(), phone.tap("Get started"));
        assertOn(MainActivity.class);
        assertTrue(phone.tap("Terms of Service"));
        assertOn(TermOfCondtions.class);
        assertTrue(phone.screen().contains("Your content"));
        phone.back();
        assertTrue(phone.tap("Privacy Policy"));
        assertOn(PrivacyPolicy.class);
        assertTrue(phone.screen().contains("What we collect"));
    }
}
