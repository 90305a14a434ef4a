package rkr.mobiz.forthepeople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** Push messages (NO_id:DP_id:UserType:text): the flags they raise, their notification and the screen it opens. */
public class PushTest extends AppCase {

    @Test
    public void departmentMessageNotifiesWithTheFetchedTextAndOpensItsTab() throws Exception {
        registered();
        d.service.table("notifications").put(new JSONObject().put("notid", 111).put("type", "4").put("utype", 0)
                .put("date", "2026-12-11 08:00").put("uploads", "0").put("message", "Blood donation camp at the Taluk Hospital on Sunday."));
        d.events();
        d.push("111:4:Department Admin:Blood donation camp");
        happened("notification: A new message from Health — Blood donation camp at the Taluk Hospital on Sunday.");

        d.openNotification();
        on("HomeActivity", "Home");
        shows("Blood donation camp at the Taluk Hospital on Sunday.", "A free medical camp");
        lacks("Power supply will be interrupted");
    }

    @Test
    public void municipalityMessageOpensTheMunicipalityTab() {
        registered();
        d.events();
        d.push("101:23:Municipality:Property tax");
        happened("notification: A new message from Municipality — Property tax for 2026-27 can be paid at the municipal office");

        d.openNotification();
        on("HomeActivity", "Home");
        shows("Property tax for 2026-27", "Rs. 2 crore");
        lacks("Power supply will be interrupted", "A free medical camp");
    }

    @Test
    public void patronMessagesOpenTheirPatronsScreen() {
        registered();
        String[][] patrons = {{"Collector", "105", "Collector"}, {"MLA", "106", "M.L.A"}, {"MP", "107", "M.P"},
                {"Minister", "108", "Ministers"}, {"Chairman", "102", "Chairman"}};
        for (String[] patron : patrons) {
            d.events();
            d.push(patron[1] + ":23:" + patron[0] + ":A message");
            happened("notification: A new message from " + patron[0] + " — ");
            d.openNotification();
            on("HomeActivity", patron[2]);
        }
        shows("Sri. P. Gopalakrishnan");
    }

    @Test
    public void kudumbasreeMessageOpensKudumbasreeOnItsMessages() {
        registered();
        d.events();
        d.push("109:9:Department Admin:Christmas market");
        happened("notification: A new message from Kudumbasree — Kudumbasree Christmas market at the municipal town hall");

        d.openNotification();
        on("HomeActivity", "Kudumbasree");
        shows("Kudumbasree Christmas market", "[About Kudumbasree]");
    }

    @Test
    public void updatedMessageOnlyRaisesTheFlagSoTheScreenDownloadsAgain() throws Exception {
        registered();
        open("Forms");
        d.service.table("forms").put(new JSONObject().put("frm_title", "Trade Licence Application").put("frm_fees", "Rs. 250")
                .put("frm_uplodsample", "0").put("frm_forms", "/forms/trade_licence.pdf").put("frm_keyword", "trade licence"));
        d.events();
        d.push("0:0:Forms:Updated");
        assertTrue(d.events().isEmpty());
        assertTrue(prefs().getBoolean("is_forms_updated", false));

        open("Forms");
        shows("Title : Trade Licence Application");
    }

    @Test
    public void parserBranches() {
        registered();
        d.events();
        d.push("109:9:Collector:Market");
        happened("notification: A new message from Kudumbasree — ");
        assertEquals(10, prefs().getInt("groupPosition", -1));

        d.push("101:23:municipality:Tax");
        happened("notification: A new message from Municipality — ");
        d.push("105:6:collector:Rain");
        prefs().edit().putBoolean("is_forms_updated", false).commit();
        d.push("0:0:forms:Updated");
        assertTrue(d.events().isEmpty());
        assertFalse(prefs().getBoolean("is_forms_updated", true));

        d.setOnline(false);
        d.push("103:4:Department Admin:Camp on Saturday");
        happened("notification: A new message from Health — Camp on Saturday");
    }
}
