/*
 * Walks each information screen from the drawer and checks the text it shows, with the side
 * effects that go with it: the map's zoom, a form's saved PDF, a link's VIEW intent, no cursors
 * left open, and no new network threads. The last test covers the update-flag rule the screens
 * share. A true or missing flag downloads and then clears the flag. A false flag reads the local
 * table. A failed download keeps the old rows and leaves the flag true.
 */
package rkr.mobiz.forthepeople;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The screens that show the municipality's information, and the update flags they download by. */
public class InfoScreensTest extends AppCase {

    @Test
    public void quickSummaryWithTotalsHistoryAndMap() {
        registered();
        open("Municipality", "Quick Summary");
        on("HomeActivity", "Quick Summary");
        // The totals come from the service's summary data and appear as label, dashes and value.
        shows("-   Grade III", "Women   - 24812", "Men   - 22957", "Total   - 47769", "Total   - 6074", "Total   - 412",
                "East   - Ambalappara Grama Panchayat", "North   - Vellinezhi Grama Panchayat");

        open("History");
        on("HomeActivity", "History");
        shows("Thekkumpuram grew as a market town");

        open("Map");
        on("HomeActivity", "Map");
        ImageView map = (ImageView) d.activity().findViewById(R.id.map);
        assertNotNull(map.getDrawable());
        d.tap("zoomIn");
        // A single zoom-in tap scales the map from 1 to 1.1, checked to within 0.001.
        assertEquals(1.1f, map.getScaleX(), 0.001f);
    }

    @Test
    public void patronProfileWithMessagesAndTheMinisters() {
        registered();
        open("Patrons", "Collector");
        on("HomeActivity", "Collector");
        shows("Smt. Anitha Raghavan IAS", "0491 2505309", "District Magistrate of Palakkad");
        d.tap("Message");
        // The message view replaces the profile, so the profile's name must be gone.
        shows("Collector's Message", "Heavy rain is expected");
        lacks("Rs. 2 crore", "Smt. Anitha Raghavan IAS");
        d.tap("My Profile");
        shows("Smt. Anitha Raghavan IAS");

        open("Ministers");
        on("HomeActivity", "Ministers");
        // Each minister's row is shown as name, then phone.
        shows("Sri. M. A. Rasheed | 0471 2333507", "Smt. Lathika Suresh | 0471 2327707", "Sri. T. K. Ravindran | 0471 2333607");
        d.tap("Smt. Lathika Suresh");
        shows("Minister for Health and Family Welfare.", "minister.health@example.gov.in");
        d.tap("Message");
        shows("Minister's Message", "online building permit system");
    }

    @Test
    public void ourServicesDownToADescription() {
        registered();
        open("Our Services");
        shows("• Certificates\n  • Building Permits\n  • Welfare Pensions\n");
        d.tap("Building Permits");
        on("HomeActivity", "Building Permits");
        shows("• Building Permit\n  • Occupancy Certificate\n");
        d.tap("Occupancy Certificate");
        // Tapping the item in the list opens a screen with the same title; the second tap opens
        // its description.
        on("HomeActivity", "Occupancy Certificate");
        d.tap("Occupancy Certificate");
        on("HomeActivity", "Occupancy Certificate");
        shows("Occupancy Certificate\n  Requirement\n  Completion certificate from the licensed engineer", "Fee\n  Rs. 50");
        // Three backs return to the top list of services, where another branch is walked down to
        // its description.
        d.back();
        d.back();
        d.back();
        d.tap("Certificates");
        d.tap("Birth and Death");
        d.tap("Death Certificate");
        shows("Death Certificate\n  Requirement\n  Application with the name of the deceased");
    }

    @Test
    public void formsShowTheirSampleAndSaveTheirPdf() throws Exception {
        registered();
        open("Forms");
        shows("Title : Birth Certificate Application | Fees : Rs. 5", "Title : Building Permit Application | Fees : Rs. 30 per sq m",
                "Title : Welfare Pension Application | Fees : Free");
        d.tap("Photo");
        on("HomeActivity", "Forms");
        shows("[zoomIn]");
        d.back();
        // Reading the events empties them, so the download's toast below is the first event.
        d.events();

        d.tap("Title : Building Permit Application");
        List<String> events = d.events();
        // The toast's text after its prefix is the saved file's path.
        String saved = events.get(0).replace("toast: File downloaded to ", "");
        assertTrue(events.toString(), saved.endsWith("/CITIZEN EMPOWERMENT/FORMS/Building Permit Application.pdf"));
        // The saved PDF must match the service's file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/service/files/forms/building_permit_application.pdf")),
                Files.readAllBytes(Paths.get(saved)));
    }

    @Test
    public void knowYourRightsListAndDescription() {
        registered();
        open("Know Your Rights");
        shows("• Right to Information\n  • Right to Service\n  • Consumer Rights\n");
        // The empty string means the garbage collector reported no cursor left open by the tap.
        assertEquals("", unclosed(() -> d.tap("Consumer Rights")));
        // The description opens under the list's own title.
        on("HomeActivity", "Know Your Rights");
        shows("Consumer Rights\n  A consumer who is cheated by a trader");
    }

    @Test
    public void bloodDonorsOfTheChosenGroup() {
        registered();
        open("Blood Bank");
        d.pick("O+");
        shows("Arun Das | O+ | 9846112233", "Divya Menon | O+ | 9745223344 | 0466 2245890", "Shihab A | O+", "Female | 32");
        // These donors are in other groups, so the pick must filter them out.
        lacks("Nisha George", "Vishnu Prasad", "Salini Raj");
    }

    @Test
    public void usefulLinkOpensInTheBrowser() {
        registered();
        open("Useful Links");
        shows("• Government of Kerala\n  • Local Self Government Department\n  • Kudumbashree Mission\n  • National Portal of India\n");
        d.tap("Kudumbashree Mission");
        // The tap must fire an ACTION_VIEW intent carrying the link stored for that row.
        happened("intent: android.intent.action.VIEW https://www.kudumbashree.org");
    }

    @Test
    public void kudumbasreeAboutAndItsMessages() throws Exception {
        registered();
        open("Kudumbasree");
        on("HomeActivity", "Kudumbasree");
        shows("412 neighbourhood groups", "Aim\n  To remove absolute poverty", "Services\n  Thrift and credit", "[Message]");
        d.tap("Message");
        shows("Kudumbasree Christmas market", "[About Kudumbasree]");
        lacks("Power supply will be interrupted", "412 neighbourhood groups");
        d.tap("About Kudumbasree");
        shows("412 neighbourhood groups");

        for (int i = 1; i <= 2; i++) {
            // Type "9" notifications are the ones the Kudumbasree message list shows.
            d.service.table("notifications").put(new JSONObject().put("notid", 110 + i).put("type", "9").put("utype", 0)
                    .put("date", "2026-12-1" + i + " 09:00").put("uploads", "0").put("message", "Onam fair " + i));
        }
        // Setting the flag back to true makes the next visit download again.
        prefs().edit().putBoolean("is_notification_updated", true).commit();
        long threads = networkThreads();
        open("Kudumbasree");
        shows("Onam fair 1", "Onam fair 2", "Kudumbasree Christmas market");
        // The download has to go through the existing queue, which starts no new threads.
        assertEquals(threads, networkThreads());
    }

    @Test
    public void updateFlagDownloadsWhenTrueOrMissingReadsTheTableWhenFalseAndSurvivesAFailedDownload() throws Exception {
        registered();
        open("Forms");
        shows("Welfare Pension Application");
        // The default true makes the assertion fail if the key is missing, so the visit must have
        // stored false.
        assertFalse(prefs().getBoolean("is_forms_updated", true));
        d.service.table("forms").put(new JSONObject().put("frm_title", "Trade Licence Application").put("frm_fees", "Rs. 250")
                .put("frm_uplodsample", "0").put("frm_forms", "/forms/trade_licence.pdf").put("frm_keyword", "trade licence"));

        open("Forms");
        // With the flag false the screen reads the local table, so the new server row stays
        // hidden.
        lacks("Trade Licence Application");

        prefs().edit().putBoolean("is_forms_updated", true).commit();
        d.setOnline(false);
        open("Forms");
        // Offline, the download fails and the old rows still show.
        shows("Welfare Pension Application");
        lacks("Trade Licence Application");
        // The default false makes this pass only if the failed download left the flag stored as
        // true.
        assertTrue(prefs().getBoolean("is_forms_updated", false));

        d.setOnline(true);
        open("Forms");
        shows("Title : Trade Licence Application | Fees : Rs. 250");
        assertFalse(prefs().getBoolean("is_forms_updated", true));
    }
}
