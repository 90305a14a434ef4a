/*
 * Covers launching the app: the offline and failed-download alerts, the registration form's
 * checks, and the way on to Home. The first test then checks what a registration stores on the
 * service and in preferences, and that the next launch skips registration. Department downloads
 * are steered through the is_departments_updated flag and a malformed service row.
 */
package rkr.mobiz.forthepeople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Launch (Splash_screen), the citizen's registration and the way to Home. */
public class LaunchTest extends AppCase {

    @Test
    public void firstLaunchDownloadsDepartmentsAndRegistrationOpensHome() throws Exception {
        d.launch();
        on("Registration", "Registration");
        // The place spinner opens with the prompt, followed by the places from the service.
        shows("[spinner: - Select Place - ▾ - Select Place - | Thekkumpuram | Kizhakkumuri | Vellinezhi | Ambalappara | Chunangad]");

        d.type("RG_Name", "Anil Kumar");
        d.type("RG_Mobile", "9847012345");
        d.pick("Vellinezhi");
        d.tap("Register");

        on("HomeActivity", "Home");
        shows("[Latest News]\n  [Municipality]\n  [Health]\n  [Revenue]\n  [Water Authority]\n  [KSEB]\n");
        // Kudumbasree has a drawer entry but no Home tab.
        lacks("[Kudumbasree]");
        JSONObject user = last("users");
        assertEquals("Anil Kumar", user.getString("name"));
        assertEquals("9847012345", user.getString("mobile"));
        // The picked place is the third after the prompt, and its id is 3.
        assertEquals(3, user.getInt("place_id"));
        // The IMEI reported by the device is sent with the registration and also kept in
        // preferences.
        assertEquals("356938035643809", user.getString("imei"));
        String id = user.getString("rg_id");
        assertEquals(id, prefs().getString("rg_id", null));
        assertEquals("Anil Kumar", prefs().getString("Name", null));
        assertEquals("356938035643809", prefs().getString("imeiNumber", null));
        assertTrue(prefs().getBoolean("isRegistered", false));
        // The push registration sent after signing up carries the same id the service assigned.
        assertEquals(id, last("gcm").getString("rg_id"));

        d.launch();
        // A registered citizen goes straight to Home on the next launch.
        on("HomeActivity", "Home");
    }

    @Test
    public void launchAlertsWhenOfflineAndWhenTheDownloadFailsThenDownloadsAgain() throws Exception {
        d.setOnline(false);
        d.launch();
        shows("-- dialog\n  Internet\n  Please turn on the Internet");
        d.tap("OK");
        shows("(the app is closed)");

        d.setOnline(true);
        JSONArray departments = d.service.table("departments");
        // A department row without its other fields makes the launch download fail.
        departments.put(new JSONObject().put("DP_name", "Broken"));
        d.launch();
        shows("-- dialog\n  Internet\n  Download error please try again");
        d.tap("OK");
        shows("(the app is closed)");
        // The failed download leaves the flag true, so the next launch tries again.
        assertTrue(prefs().getBoolean("is_departments_updated", true));

        // Once the broken row is gone, the next launch downloads, reaches Registration and clears
        // the flag.
        departments.remove(departments.length() - 1);
        d.launch();
        on("Registration", "Registration");
        assertFalse(prefs().getBoolean("is_departments_updated", true));
    }

    @Test
    public void registrationNeedsNameMobileAndPlace() {
        d.launch();
        d.tap("Register");
        // The checks run in the order name, mobile, then place, each with its own toast.
        happened("toast: Name is Mandatory");
        d.type("RG_Name", "Anil Kumar");
        d.tap("Register");
        happened("toast: Mobile number is Mandatory");
        d.type("RG_Mobile", "9847012345");
        d.tap("Register");
        happened("toast: Please Select the Place");

        on("Registration", "Registration");
        // The users table still holds its 2 rows, so none of the refused taps added a user.
        assertEquals(2, d.service.table("users").length());
        assertFalse(prefs().getBoolean("isRegistered", false));
    }
}
