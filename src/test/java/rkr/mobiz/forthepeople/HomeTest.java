/*
 * Drives Home after a registration: each department tab's notifications, a notification opened in
 * full, deleting by long press, paging with "Load more ...", and the drawer reaching every screen.
 * The tests seed or read the service's tables through d.service and check what the screen shows.
 */
package rkr.mobiz.forthepeople;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** Home's tabs of notifications, a notification in full, deleting, "Load more" and the drawer. */
public class HomeTest extends AppCase {

    @Test
    public void tabsListTheirDepartmentsNotificationsAndOneReadsInFull() {
        registered();
        // The first tab mixes departments and ends with the "Load more ..." row.
        shows("Power supply will be interrupted", "Property tax for 2026-27", "Load more ...");

        d.tap("Municipality");
        shows("Property tax for 2026-27", "The new bus stand", "Rs. 2 crore", "The railway over-bridge", "online building permit");
        lacks("Power supply will be interrupted", "A free medical camp");

        d.tap("Health");
        shows("A free medical camp");
        // Health has a single notification, so the tab has no "Load more ..." row.
        lacks("Property tax for 2026-27", "Power supply will be interrupted", "Load more ...");

        d.tap("A free medical camp");
        on("HomeActivity", "Health");
        // The full view shows the notification's date, then its message on the next indented line.
        shows("2026-12-03 11:15\n  A free medical camp for diabetes and blood pressure will be held at the Taluk Hospital"
                + " on Saturday from 9 am to 1 pm.\n");
    }

    @Test
    public void refreshShowsANewNotificationAndStartsNoNewNetworkThreads() throws Exception {
        registered();
        // Added to the service after registration, so only the refresh can bring it in.
        d.service.table("notifications").put(new JSONObject().put("notid", 111).put("type", "6").put("utype", 0)
                .put("date", "2026-12-11 09:00").put("uploads", "0").put("message", "Ration card camp"));
        long threads = networkThreads();
        d.tap("Refresh");
        shows("Ration card camp");
        // An unchanged thread count shows that the refresh reused the app's single request queue
        // instead of starting a new one.
        assertEquals(threads, networkThreads());
    }

    @Test
    public void longPressDeleteRemovesTheNotification() {
        registered();
        d.hold("Load more ...");
        // A long press on the paging row offers no Delete.
        lacks("Delete");
        d.hold("Power supply will be interrupted");
        d.tap("Delete");
        lacks("Power supply will be interrupted");
        // The next notification moves up into the freed place.
        shows("Kudumbasree Christmas market");

        // Reopening Home reads the list again, so the deletion has to have been stored, not just
        // removed from the view.
        open("Home");
        lacks("Power supply will be interrupted");
    }

    @Test
    public void loadMoreShowsTheOlderNotifications() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Three newer notifications are seeded before registration, so they fill the first
            // page and push older ones past it.
            d.service.table("notifications").put(new JSONObject().put("notid", 110 + i).put("type", "6").put("utype", 0)
                    .put("date", "2026-12-1" + i + " 09:00").put("uploads", "0").put("message", "Ration card camp " + i));
        }
        registered();
        shows("Ration card camp 3", "Drinking water supply");
        lacks("A free medical camp", "The new bus stand", "Property tax");

        d.tap("Load more ...");
        shows("Ration card camp 3", "A free medical camp", "The new bus stand", "Property tax");
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of "Load more ..." rows, and exactly one must remain after paging.
        assertEquals(d.screen(), 1, d.screen().split("Load more \\.\\.\\.", -1).length - 1);
    }

    @Test
    public void drawerOpensEachScreen() {
        registered();
        // Each row lists the drawer entries to tap, then the expected title; a group row names the
        // group and then its child.
        String[][] screens = {
                {"Our Services", "Our Services"}, {"Forms", "Forms"}, {"Know Your Rights", "Know Your Rights"},
                {"Telephone Directory", "Telephone Directory"}, {"Skilled Workers", "Skilled Workers"},
                {"Blood Bank", "Blood Bank"}, {"Useful Links", "Useful Links"}, {"Kudumbasree", "Kudumbasree"},
                {"SOS", "SOS"}, {"Home", "Home"},
                {"Municipality", "Quick Summary", "Quick Summary"}, {"History", "History"}, {"Map", "Map"},
                {"Chairman", "Chairman"}, {"Councillors", "Councillors"},
                {"Patrons", "Collector", "Collector"}, {"M.L.A", "M.L.A"}, {"M.P", "M.P"}, {"Ministers", "Ministers"}};
        for (String[] screen : screens) {
            String title = screen[screen.length - 1];
            // Drops the title, leaving only the entries to tap; for example {"Patrons",
            // "Collector", "Collector"} taps Patrons, then Collector, and expects the title
            // Collector.
            open(java.util.Arrays.copyOf(screen, screen.length - 1));
            on("HomeActivity", title);
        }
    }
}
