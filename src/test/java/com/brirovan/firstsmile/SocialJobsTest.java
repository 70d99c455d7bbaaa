package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The social jobs: connect to a baby by its account ID, answer requests and manage relatives, invitations. */
public class SocialJobsTest extends AppTestBase {

    /** A new user creates a baby from the first-run chooser (the app's own path) and reads its account ID. */
    private String parentWithBaby(String email, String name) throws Exception {
        signUpAndVerify(email, "secret1");
        phone.tap("rlMain1");
        phone.tap("txtBirthdate");
        phone.tap("OK");
        phone.type("txtBabyName", name);
        phone.tap("btnBabyGirl");
        phone.tap("CREATE");
        phone.tap("NEXT");
        phone.back();
        assertOn(MainActivity.class);
        closeShownDialog();
        openBabyProfile(name);
        assertTrue(phone.pickMenu("Baby Account"));
        assertOn(BabyQRActivity.class);
        String id = String.valueOf(((TextView) phone.find("lbl_RefIDNo")).getText());
        phone.back();
        phone.back();
        phone.back();
        return id;
    }

    /** Back on the first-run guide, if it shows over the screen; then the side menu that the first run opens is closed. */
    private void closeShownDialog() {
        if (phone.dialog() != null) {
            phone.back();
        }
        closeSideMenu();
    }

    private void openBabyProfile(String name) {
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("My Babies"));
        assertTrue(phone.tap(name));
        assertOn(BabyProfileMainActivity.class);
    }

    private void logIn(String email) {
        phone.tap("btnLogin");
        phone.type("txtUsername", email);
        phone.type("txtPassword", "secret1");
        phone.tap("btnLogin");
        assertOn(MainActivity.class);
        closeShownDialog();
    }

    /** A second user, from the first-run chooser: "connect", the account ID, the relationship, send; the user's email. */
    private String requestToConnect(String accountId) throws Exception {
        String email = newEmail();
        signUpAndVerify(email, "secret1");
        assertTrue(phone.tap("rlMain2"));
        assertOn(BabyAddConnActivity.class);
        phone.back(); // the first-time intro
        phone.type("txtBabyCode", accountId);
        assertTrue(phone.pickMenu("SEARCH"));
        assertOn(BabyAddConnRelActivity.class);
        assertTrue(phone.tap("Family"));
        assertTrue(phone.tap("Father"));
        phone.tap("btnConn");
        assertTrue(phone.screen(), phone.screen().contains("Request sent. Waiting for approval."));
        phone.tap("OK");
        assertOn(MainActivity.class);
        closeShownDialog();
        return email;
    }

    /** Ann's baby Lily, a second member's request to connect as its father, and Ann's approval; the relative's email. */
    private String relativeConnectedAndApproved() throws Exception {
        String ann = newEmail();
        String id = parentWithBaby(ann, "Lily");
        signOut();
        phone.closeAll();
        String relative = requestToConnect(id);
        signOut();

        logIn(ann);
        openBabyProfile("Lily");
        assertTrue(phone.tap("lblRelViewMore"));
        assertOn(BabyRelationListMainActivity.class);
        assertTrue(phone.tap("Requests"));
        assertNotNull(phone.screen(), phone.find("Ann Parent"));
        assertTrue(phone.tap("btnAccept"));
        assertTrue(phone.tap("btnSave"));
        return relative;
    }

    @Test
    public void connectToABabyByItsAccountIdAndTheParentApprovesTheRequest() throws Exception {
        relativeConnectedAndApproved();
        assertTrue(phone.tap("Family"));
        assertNotNull(phone.screen(), phone.find("Father"));

        // the parent removes the relative again (only the other member's row can be deleted)
        assertTrue(phone.screen(), phone.tap("btnDelete"));
        assertTrue(phone.screen(), phone.tap("btnConfirm"));
        assertNull(phone.screen(), phone.find("Father"));
    }

    @Test
    public void aConnectedRelativeLeavesTheBabyFromMyBabies() throws Exception {
        String relative = relativeConnectedAndApproved();
        phone.closeAll();
        phone.launch(LandActivity.class);
        closeShownDialog();
        signOut();
        logIn(relative);
        closeShownDialog();
        assertTrue(phone.screen(), phone.tap("More"));
        assertTrue(phone.tap("My Babies"));
        assertTrue(phone.screen(), phone.hold("Lily"));
        assertTrue(phone.screen(), phone.tap("REMOVE"));
        assertTrue(phone.screen(), phone.screen().contains("Are you sure you want to remove this?"));
        phone.tap("OK");
        assertEquals("Removed.", ShadowToast.getTextOfLatestToast());
        assertNull(phone.screen(), phone.find("Lily")); // the list as the service now gives it
        assertNotNull(phone.screen(), phone.find("You have not added a baby yet."));
    }

    @Test
    public void connectWithAnUnknownAccountIdSaysTheBabyIsNotFound() throws Exception {
        signUpAndVerify(newEmail(), "secret1");
        phone.tap("rlMain2");
        phone.back();
        phone.type("txtBabyCode", "nosuchbaby");
        phone.pickMenu("SEARCH");
        assertOn(BabyAddConnActivity.class);
        assertTrue(phone.screen(), phone.screen().contains("Baby not found."));
    }

    @Test
    public void inviteAFriendByEmailAndTheyJoinTheBabyFromTheLink() throws Exception {
        PhoneHost.addContact("Cara Friend", "cara@example.com");
        parentWithBaby(newEmail(), "Lily");
        openBabyProfile("Lily");
        phone.tap("lblRelViewMore");
        assertTrue(phone.pickMenu("Add"));
        assertTrue(phone.screen(), phone.answerPrompt(true)); // the app may read the address book
        assertOn(InviteRelationshipActivity.class);
        phone.tap("Email");
        assertTrue(phone.screen(), phone.tap("personCheckbox"));
        assertTrue(phone.screen(), phone.tap("llBottomAction"));
        assertEquals("Email sent", ShadowToast.getTextOfLatestToast());
        String mail = PhoneHost.server.outbox().get(PhoneHost.server.outbox().size() - 1);
        assertTrue(mail, mail.contains("To: cara@example.com"));
        assertTrue(mail, mail.contains("invites you to see Lily"));
        Matcher link = Pattern.compile("http\\S+invitebaby\\.aspx\\?code=\\w+").matcher(mail);
        assertTrue(mail, link.find());
        phone.closeAll();
        phone.launch(LandActivity.class);
        closeShownDialog();
        signOut();
        phone.closeAll();

        // the friend signs up, opens the mail's link, and then the app link that the page carries
        signUpAndVerify(newEmail(), "secret1");
        closeShownDialog();
        assertTrue(phone.openLink(link.group()).contains("link 1: firstsmile://invite/"));
        phone.followLink(1); // the page's app link, tapped in the browser
        assertOn(BabyAddConnFromLinkActivity.class);
        assertTrue(phone.screen(), phone.tap("Friends"));
        assertTrue(phone.screen(), phone.tap("Godparent"));
        assertEquals("Lily", String.valueOf(((TextView) phone.find("txtBabyName")).getText()));
        phone.tap("btnConn");
        assertOn(BabyProfileMainActivity.class);
        assertEquals("Lily", String.valueOf(((TextView) phone.find("lblBBName")).getText()));
    }
}
