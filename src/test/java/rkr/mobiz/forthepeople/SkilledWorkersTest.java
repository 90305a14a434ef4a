package rkr.mobiz.forthepeople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** Skilled workers: the list of a category, and a worker's registration with the SMS code. */
public class SkilledWorkersTest extends AppCase {

    private void fillForm() {
        d.type("SWR_Name", "Gopi");
        d.type("SWR_Mobile", "9846099999");
        d.type("SWR_LandPhone", "0466 2245678");
        d.type("SWR_Email", "gopi+work@example.com");
        d.type("SWR_Address", "Ward 3");
        d.pick("Painter");
    }

    @Test
    public void categoryListsItsWorkersAndARegistrationIsVerifiedWithTheCode() throws Exception {
        registered();
        open("Skilled Workers");
        d.pick("Plumber");
        shows("• Suresh Kumar K | 9846012345 | 0466 2245123", "• Biju Thomas | 9745023456", "Report Spam");
        lacks("Rajan P", "Manoj K");

        d.tap("Register as a skilled worker");
        on("HomeActivity", "Registration");
        fillForm();
        d.tap("Register");
        shows("-- dialog\n  Enter your verification code");
        JSONObject worker = last("labours");
        assertEquals("Gopi", worker.getString("SL_name"));
        assertEquals("Ward 3", worker.getString("SL_address"));
        assertEquals("0466 2245678", worker.getString("SL_phnumber"));
        assertEquals("gopi+work@example.com", worker.getString("SL_email"));
        assertEquals(6, worker.getInt("cat_id"));
        assertEquals(0, worker.getInt("SL_verified"));

        d.type("#1", d.service.verificationCode(worker.getString("SL_id")));
        d.tap("Verify");
        happened("toast: Registration Success");
        on("HomeActivity", "Skilled Workers");
        assertEquals(1, worker.getInt("SL_verified"));
        d.pick("Painter");
        shows("• Gopi | 9846099999");
    }

    @Test
    public void registrationChecksTheFormTheCodeAndCancels() throws Exception {
        registered();
        open("Skilled Workers");
        d.tap("Register as a skilled worker");
        d.tap("Register");
        happened("toast: Name is Mandatory");
        d.type("SWR_Name", "Gopi");
        d.tap("Register");
        happened("toast: Mobile number is Mandatory");
        d.type("SWR_Mobile", "9846099999");
        d.tap("Register");
        happened("toast: Please Select the Category");
        assertEquals(5, d.service.table("labours").length());

        fillForm();
        d.tap("Register");
        JSONObject worker = last("labours");
        d.type("#1", "0000");
        d.tap("Verify");
        happened("toast: Please enter the verification code received as SMS to the number 9846099999");
        assertEquals(0, worker.getInt("SL_verified"));

        d.back();
        d.tap("Register as a skilled worker");
        shows("[SWR_Name: Gopi]", "-- dialog\n  Enter your verification code");
        d.tap("Cancel");
        on("HomeActivity", "Skilled Workers");
        assertEquals(0, worker.getInt("SL_verified"));
        assertTrue(prefs().getBoolean("is_skilled_worker_verified", false));
        d.tap("Register as a skilled worker");
        lacks("-- dialog");
    }
}
