/*
 * Drives the app as a user would, through the shared phone helper and the base class's sign-up
 * flow, to check the baby jobs: creating a baby, editing and deleting it in My Babies, the baby
 * profile's summary and paged Memory Lane, the baby's account ID and its customisation, and
 * vaccine appointments. Every test starts by signing up a new user with a fresh address, so no
 * test sees another's babies. The private helpers chain: openBabyProfile creates a baby with
 * createBabyFromChooser, opens My Babies, then taps the baby's name.
 */
package com.brirovan.firstsmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The baby jobs: create a baby, my babies (edit, delete), the baby's profile, its account ID and QR, vaccines. */
public class BabyJobsTest extends AppTestBase {

    /** From the first-run chooser: "create", the details form (date from the picker), photo step, first memories. */
    private void createBabyFromChooser(String name) throws Exception {
        // After sign-up the first-run chooser is on top, and rlMain1 is its "create" choice.
        signUpAndVerify(newEmail(), "secret1");
        assertTrue(phone.tap("rlMain1"));
        assertOn(BabyAddActivity.class);
        phone.tap("txtBirthdate");
        // born today: the picker starts on the day that the app first opened it, which a run past midnight left behind
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Calendar months count from zero, so June comes back as 5 and is passed as 6; phone.date
        // takes the month from 1, as the December date of 2026 passed as 12 below shows.
        assertTrue(phone.date(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1,
                today.get(java.util.Calendar.DAY_OF_MONTH)));
        assertTrue(phone.screen() + phone.log, phone.tap("OK"));
        phone.type("txtBabyName", name);
        phone.tap("btnBabyGirl");
        assertTrue(phone.tap("CREATE"));
        assertOn(BabyAddImgActivity.class);
        assertTrue(phone.screen(), phone.screen().contains(name));
        // NEXT on the photo step opens the first memories screen, and back from there lands on the
        // main screen under the first-run guide and side menu.
        assertTrue(phone.tap("NEXT"));
        assertOn(PhotoAddActivity.class);
        phone.back();
        assertOn(MainActivity.class);
        closeSideMenu();
        // Once closeSideMenu has run, no dialog may be left, or the next taps would land on it
        // instead of the main screen.
        assertNull(phone.screen(), phone.dialog());
    }

    private void openMyBabies() {
        // My Babies is reached through the More menu.
        assertTrue(phone.tap("More"));
        assertTrue(phone.tap("My Babies"));
        assertOn(BabyListActivity.class);
    }

    /**
     * Reads the view with this resource id on the top screen; the cast means the id must name a
     * TextView, and String.valueOf turns null text into "null".
     */
    private String text(int id) {
        return String.valueOf(((TextView) phone.top().findViewById(id)).getText());
    }

    @Test
    public void createABabyAndItShowsInMyBabies() throws Exception {
        createBabyFromChooser("Lily");
        openMyBabies();
        assertNotNull(phone.screen(), phone.find("Lily"));
        // A baby born today shows "Newborn" as its age.
        assertNotNull(phone.screen(), phone.find("Newborn"));
        assertNull(phone.screen(), phone.find("Select")); // the row holds the baby alone
        assertNull("the empty-list message shows beside a baby:\n" + phone.screen(),
                phone.find("You have not added a baby yet."));
    }

    @Test
    public void createABabyRefusesAnEmptyName() throws Exception {
        signUpAndVerify(newEmail(), "secret1");
        phone.tap("rlMain1");
        phone.tap("txtBirthdate");
        phone.tap("OK");
        // The name is never typed, so CREATE must leave the form open with its message.
        phone.tap("CREATE");
        assertOn(BabyAddActivity.class);
        assertTrue(phone.screen(), phone.screen().contains("Please enter the baby's name."));
    }

    @Test
    public void editThenDeleteABabyFromMyBabies() throws Exception {
        createBabyFromChooser("Lily");
        openMyBabies();
        // A long press on the row opens the menu that holds Edit and Delete.
        assertTrue(phone.screen(), phone.hold("Lily"));
        assertTrue(phone.screen(), phone.tap("Edit"));
        assertOn(BabyEditActivity.class);
        assertEquals("Lily", text(R.id.txtBabyName));
        phone.type("txtBabyName", "Lily Rose");
        assertTrue(phone.tap("Save"));
        assertEquals("Updated successfully.", ShadowToast.getTextOfLatestToast());
        // Back from the edit form must show the list with the new name, so the list reloads on
        // return.
        phone.back();
        assertOn(BabyListActivity.class);
        assertNotNull(phone.screen(), phone.find("Lily Rose"));

        assertTrue(phone.screen(), phone.hold("Lily Rose"));
        assertTrue(phone.tap("Delete"));
        assertTrue(phone.screen(), phone.screen().contains("Are you sure you want to delete Lily Rose?"));
        phone.tap("OK");
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertNull(phone.screen(), phone.find("Lily Rose"));
        // With its only baby deleted, the list falls back to its empty message.
        assertNotNull(phone.screen(), phone.find("You have not added a baby yet."));
    }

    /** A new user's baby, then its profile from My Babies. */
    private void openBabyProfile(String name) throws Exception {
        createBabyFromChooser(name);
        openMyBabies();
        assertTrue(phone.tap(name));
        assertOn(BabyProfileMainActivity.class);
    }

    @Test
    public void babyProfileShowsSummaryMemoryLaneAndAchievements() throws Exception {
        openBabyProfile("Lily");
        assertEquals("Lily", text(R.id.lblBBName));
        assertEquals("Newborn", text(R.id.lblBBAge));
        assertNotNull(phone.screen(), phone.find("txtVac1"));
        // A new baby has no vaccination done; the total is left open because it comes from the
        // server's schedule.
        assertTrue(text(R.id.txtVac1), text(R.id.txtVac1).matches("0 of \\d+ vaccinations done"));
        assertNotNull(phone.screen(), phone.find("Ann Parent"));
        assertNotNull(phone.screen(), phone.find("Mother"));

        assertTrue(phone.tap("Memory Lane"));
        assertNotNull(phone.screen(), phone.find("No memories of Lily yet. Add the first one!"));
        assertTrue(phone.tap("Achievements"));
        assertNotNull(phone.screen(), phone.find("First bath"));
    }

    /** More albums than the service sends in one page: the baby profile's Memory Lane pages on and shows them all. */
    @Test
    public void babyProfileMemoryLaneShowsAlbumsPastTheFirstPage() throws Exception {
        openBabyProfile("Lily");
        // The profile's intent carries the BBID that the photos are added to straight through the
        // service, bypassing the app's screens.
        String bbId = phone.top().getIntent().getStringExtra("BBID");
        // Days 10 to 20 make 11 photos on 11 days, so 11 albums, one more than a page of 10;
        // seeing 11 rows proves a second page was loaded.
        for (int day = 10; day <= 20; day++) { // a photo a day makes an album a day; the service's page holds 10
            addPhoto(bbId, "&pPhotoPrivate=1&pPhotoPath=photo.jpg&pPhotoDateStr=2025-06-" + day);
        }
        // Going back and reopening the baby makes the profile load again, now with the new albums.
        phone.back();
        assertTrue(phone.tap("Lily"));
        assertTrue(phone.tap("Memory Lane"));
        // 40 quarters give the albums up to ten seconds to load.
        waitUntil(40, () -> rows("listBB") >= 11); // the user waits while the albums load
        assertEquals(11, rows("listBB"));
    }

    @Test
    public void babyAccountShowsTheIdAndTheIdCanBeCustomised() throws Exception {
        openBabyProfile("Lily");
        assertTrue(phone.tap("Baby Account"));
        assertOn(BabyQRActivity.class);
        String id = text(R.id.lbl_RefIDNo);
        // Only the start of the generated ID is checked: the baby's name in lower case.
        assertTrue(id, id.startsWith("lily"));

        assertTrue(phone.tap("btn_customizedID"));
        assertOn(CustomizeAccIDActivity.class);
        phone.type("et_customizedID", "lily.star");
        // The ID is checked after a pause in typing, so the test must let that delay pass before
        // looking for the answer.
        waitForTheCheck();
        assertNotNull(phone.screen(), phone.find("Looks good! The ID is available."));
        assertTrue(phone.tap("btnSave"));
        assertOn(BabyQRActivity.class);
        assertEquals("lily.star", text(R.id.lbl_RefIDNo));
    }

    @Test
    public void customisingTheIdShowsTheServersRefusal() throws Exception {
        openBabyProfile("Lily");
        phone.tap("Baby Account");
        phone.tap("btn_customizedID");
        phone.type("et_customizedID", "ab");
        waitForTheCheck(); // the server refuses so short an ID, and Save stays greyed out
        assertTrue(phone.screen(), phone.screen().contains("Sorry, this account ID has been taken."));
        phone.tap("btnSave");
        assertOn(CustomizeAccIDActivity.class);
    }

    /** The ID is checked a second after the last key. */
    private void waitForTheCheck() throws InterruptedException {
        // Idling the main looper for 1.5 seconds runs the check posted a second after the last
        // key, and settle lets the server's answer reach the screen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        phone.settle();
    }

    @Test
    public void vaccineAppointmentDoneAndReminderAreKept() throws Exception {
        openBabyProfile("Lily");
        assertTrue(phone.tap("lblSecVaccViewMore"));
        assertOn(BabyVaccineListActivity.class);
        assertTrue(phone.tap("BCG"));
        assertOn(BabyApmtSetActivity.class);

        assertEquals("Not scheduled", String.valueOf(((android.widget.Spinner) phone.find("sp_VacAct")).getSelectedItem()));
        assertTrue(phone.tap("ApmtDate"));
        assertTrue(phone.date(2026, 12, 16));
        // The picker asks for the day and then the time, so OK is tapped twice.
        assertTrue(phone.tap("OK")); // the day, then the time as it was
        assertTrue(phone.screen(), phone.tap("OK"));
        assertTrue(phone.tap("sp_VacAct"));
        // Picking Done in the status drop-down saves the appointment, which the toast confirms.
        assertTrue(phone.screen(), phone.tap("Done")); // in the status drop-down
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());

        assertTrue(phone.tap("btnAddReminder"));
        phone.type("txtReminderTitle", "Bring the health book");
        assertTrue(phone.tap("btnDone"));
        assertNotNull(phone.screen(), phone.find("Bring the health book"));

        // Leaving and reopening BCG shows the status, date and reminder as the server kept them,
        // not as the open screen held them.
        phone.back();
        assertOn(BabyVaccineListActivity.class);
        phone.tap("BCG");
        assertOn(BabyApmtSetActivity.class);
        assertEquals("Done", String.valueOf(((android.widget.Spinner) phone.find("sp_VacAct")).getSelectedItem()));
        // 16 Dec 2026 is a Wednesday; the time after the date is the picker's unchanged time, so
        // only the start is compared.
        assertTrue(text(R.id.ApmtDate), text(R.id.ApmtDate).startsWith("Wednesday, Dec 16, 2026 "));
        assertNotNull(phone.screen(), phone.find("Bring the health book"));
    }
}
