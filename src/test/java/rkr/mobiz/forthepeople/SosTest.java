package rkr.mobiz.forthepeople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;

/** SOS: the friends saved, the SOS sent to the service and by SMS to them. */
public class SosTest extends AppCase {

    private static final String TEXT = " ,Anil Kumar is in Danger. Please help...! I am at this location: http://maps.google.com/maps?q=10.77,76.65";

    private void saveFriends() {
        open("SOS");
        d.tap("Add Friends");
        d.type("nam1", "Ravi");
        d.type("pnh1", "9846000001");
        d.type("nam2", "Sita");
        d.type("pnh2", "9846000002");
        d.tap("Save");
        d.setLocation(new double[]{10.77, 76.65});
    }

    @Test
    public void helpSendsTheSosToTheServiceAndBySmsToTheSavedFriends() throws Exception {
        registered();
        saveFriends();
        on("HomeActivity", "SOS");
        d.events();
        d.tap("Help");
        happened("sms to 9846000001: Hi Ravi" + TEXT, "sms to 9846000002: Hi Sita" + TEXT, "toast: SMS Sent to Ravi");
        JSONObject sos = last("sos");
        assertEquals(prefs().getString("rg_id", null), sos.getString("Reg_id"));
        assertEquals("http://maps.google.com/maps?q=10.77,76.65", URLDecoder.decode(sos.getString("SO_map"), "UTF-8"));

        d.tap("Add Friends");
        shows("[nam1: Ravi]", "[pnh1: 9846000001]", "[nam2: Sita]", "[pnh2: 9846000002]");
        // A name in Malayalam makes the text too long for one SMS.
        d.type("nam3", "\u0d30\u0d35\u0d3f");
        d.type("pnh3", "9846000003");
        d.tap("Save");
        d.tap("Help");
        happened("sms to 9846000003: Hi \u0d30\u0d35\u0d3f" + TEXT);
        d.tap("Child Help (1098)");
        happened("intent: android.intent.action.CALL tel:1098");
    }

    @Test
    public void helpWithNoSavedNumberAsksForFriends() {
        registered();
        open("SOS");
        d.setLocation(new double[]{10.77, 76.65});
        d.tap("Help");
        shows("-- dialog\n  Number not Added\n  Please add your friends number.");
        assertFalse(String.join("\n", d.events()).contains("sms to"));
        d.tap("OK");
        on("HomeActivity", "Add Friends");
    }

    @Test
    public void anEmptyPairRemovesThatFriend() {
        registered();
        saveFriends();
        d.tap("Add Friends");
        d.type("nam1", "");
        d.tap("Save");
        d.events();
        d.tap("Help");
        String events = String.join("\n", d.events());
        assertTrue(events, events.contains("sms to 9846000002: Hi Sita" + TEXT));
        assertFalse(events, events.contains("9846000001"));
        d.tap("Add Friends");
        shows("[nam1: ]", "[pnh1: ]", "[nam2: Sita]");
    }
}
