package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    /** Back on the first-run guide that shows over the main screen (under the dialogs closed since, where the phone can't see it). */
    private void closeShownDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.onBackPressed();
            }
        }
        phone.settle();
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
    }

    /** A second user, from the first-run chooser: "connect", the account ID, the relationship, send. */
    private void requestToConnect(String accountId) throws Exception {
        signUpAndVerify(newEmail(), "secret1");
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
    }

    @Test
    public void connectToABabyByItsAccountIdAndTheParentApprovesTheRequest() throws Exception {
        String ann = newEmail();
        String id = parentWithBaby(ann, "Lily");
        signOut();
        phone.closeAll();
        requestToConnect(id);
        signOut();

        logIn(ann);
        openBabyProfile("Lily");
        assertTrue(phone.tap("lblRelViewMore"));
        assertOn(BabyRelationListMainActivity.class);
        assertTrue(phone.tap("Requests"));
        assertNotNull(phone.screen(), phone.find("Ann Parent"));
        assertTrue(phone.tap("btnAccept"));
        assertTrue(phone.tap("btnSave"));
        assertTrue(phone.tap("Family"));
        assertNotNull(phone.screen(), phone.find("Father"));

        // the parent removes the relative again (only the other member's row can be deleted)
        assertTrue(phone.screen(), phone.tap("btnDelete"));
        assertTrue(phone.screen(), phone.tap("btnConfirm"));
        assertNull(phone.screen(), phone.find("Father"));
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
        Matcher code = Pattern.compile("invitebaby\\.aspx\\?code=(\\w+)").matcher(mail);
        assertTrue(mail, code.find());
        phone.closeAll();
        phone.launch(LandActivity.class);
        closeShownDialog();
        signOut();
        phone.closeAll();

        // the friend signs up, then opens the invitation's app link (the web page hands the phone firstsmile://invite/<code>)
        signUpAndVerify(newEmail(), "secret1");
        closeShownDialog();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("firstsmile://invite/" + code.group(1)))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName target = link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(SchemeRedirectActivity.class.getName(), target.getClassName());
        RuntimeEnvironment.getApplication().startActivity(link.setComponent(target));
        phone.settle();
        assertOn(BabyAddConnFromLinkActivity.class);
        assertTrue(phone.screen(), phone.tap("Friends"));
        assertTrue(phone.screen(), phone.tap("Godparent"));
        assertEquals("Lily", String.valueOf(((TextView) phone.find("txtBabyName")).getText()));
        phone.tap("btnConn");
        assertOn(BabyProfileMainActivity.class);
        assertEquals("Lily", String.valueOf(((TextView) phone.find("lblBBName")).getText()));
    }
}
