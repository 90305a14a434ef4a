package rkr.mobiz.forthepeople;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import stub.device.Device;

/** Base of the app's tests: a fresh device and service stand-in for each test, driven as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Device d;

    @Before
    public void boot() throws IOException {
        d = Device.boot();
    }

    @After
    public void shutDown() {
        d.close();
    }

    /** Launches the app and registers a citizen, which ends on Home. */
    protected void registered() {
        d.launch();
        d.type("RG_Name", "Anil Kumar");
        d.type("RG_Mobile", "9847012345");
        d.pick("Vellinezhi");
        d.tap("Register");
    }

    /** Opens the drawer and taps these entries in turn (a group, then one of its children). */
    protected void open(String... entries) {
        d.openDrawer();
        for (String entry : entries) {
            d.tap(entry);
        }
    }

    /** Asserts the screen in front: the activity and its action-bar title. */
    protected void on(String activity, String title) {
        String screen = d.screen();
        assertTrue(screen, screen.startsWith("== " + activity + " · \"" + title + "\""));
    }

    protected void shows(String... texts) {
        String screen = d.screen();
        for (String text : texts) {
            assertTrue("no \"" + text + "\" on\n" + screen, screen.contains(text));
        }
    }

    protected void lacks(String... texts) {
        String screen = d.screen();
        for (String text : texts) {
            assertFalse("\"" + text + "\" on\n" + screen, screen.contains(text));
        }
    }

    /** Asserts that each of these was among the toasts, notifications, messages and intents since the last call. */
    protected void happened(String... events) {
        String all = String.join("\n", d.events());
        for (String event : events) {
            assertTrue("no \"" + event + "\" in\n" + all, all.contains(event));
        }
    }

    protected SharedPreferences prefs() {
        return d.app.getSharedPreferences(d.app.getPackageName(), Context.MODE_PRIVATE);
    }

    protected JSONObject last(String table) {
        JSONArray rows = d.service.table(table);
        return rows.optJSONObject(rows.length() - 1);
    }

    /**
     * The collector's warnings of cursors left open by this step: none when it closes what it opens. Database
     * connections are left out: those of earlier tests are collected at any time.
     */
    protected static String unclosed(Runnable step) {
        System.gc();
        System.runFinalization();
        PrintStream err = System.err;
        ByteArrayOutputStream warnings = new ByteArrayOutputStream();
        System.setErr(new PrintStream(warnings, true));
        try {
            step.run();
            System.gc();
            System.runFinalization();
        } finally {
            System.setErr(err);
        }
        return warnings.toString().lines().filter(line -> line.contains("Cursor")).reduce("", String::concat);
    }

    /** The Volley network threads alive in the app: the app's request queue starts them once. */
    protected static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }
}
