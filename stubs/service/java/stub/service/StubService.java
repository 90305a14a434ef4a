/*
 * Stand-in for the municipality's web service, which can't be had here. It answers the app's
 * requests from the rows of stubs/service/data.json, kept (and changed by the app's uploads) in
 * memory, and serves the uploaded images and form PDFs from stubs/service/files/.
 */
package stub.service;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * HTTP stub of the municipality's web service: routes on the last path segment of any host or
 * prefix, answers from in-memory tables seeded from data.json and stores what the app sends.
 */
public class StubService extends NanoHTTPD {
    /**
     * Answers that carry JSON use this type, and plain "Success"/"False" answers, ids and error
     * texts use TEXT.
     */
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    /**
     * Whitelists for the JSONObject copy constructor, which copies only these names and skips any
     * a row lacks, so bookkeeping fields such as "received", "SL_verified" and "SL_ver_code" never
     * reach the app.
     */
    private static final String[] NOTIFICATION = {"message", "uploads", "notid", "type", "utype", "date"};
    private static final String[] LABOUR = {"SL_name", "SL_address", "SL_mobile", "SL_phnumber", "SL_email", "cat_id", "SL_id"};

    /**
     * The whole of data.json, each top-level name holding one table as a JSONArray of row objects;
     * routes read and change these arrays in place, so uploads live only as long as this object.
     */
    private final JSONObject data;
    private final File files;
    /**
     * Source of the worker verification codes.
     */
    private final Random random = new Random();

    /** dataDir holds data.json and files/; port 0 takes any free port. */
    public StubService(int port, File dataDir) {
        // Binds to loopback only, so only clients on the same machine can reach it.
        super("127.0.0.1", port);
        files = new File(dataDir, "files");
        try {
            // Read once here; a missing or malformed file fails construction rather than the first
            // request.
            data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("can't read " + dataDir + "/data.json", e);
        }
    }

    /** The SMS code made for that worker, or null if there is no such worker. */
    public synchronized String verificationCode(String labourId) {
        JSONObject labour = find("labours", "SL_id", labourId);
        // A worker row without a code gives "" here, not null.
        return labour == null ? null : labour.optString("SL_ver_code");
    }

    /** The live stored rows of a kind, e.g. "sos", "spam", "labours", "users", "gcm". */
    public synchronized JSONArray table(String name) {
        // Gives null for a name data.json does not define, and the array itself rather than a
        // copy, so changes made through it are seen by the routes.
        return data.optJSONArray(name);
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, List<String>> q = session.getParameters();
        // A kept-alive connection keeps the last query string when the next request has none.
        System.out.println(session.getMethod() + " " + session.getUri() + " " + (q.isEmpty() ? "" : session.getQueryParameterString()));
        // Only JSON and I/O failures become a 500 answer carrying the exception text; any other
        // exception leaves this method.
        try {
            return answer(session.getUri(), q);
        } catch (JSONException | IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, TEXT, e.toString());
        }
    }

    private Response answer(String uri, Map<String, List<String>> q) throws JSONException, IOException {
        // Stored files are tried before routing, and only under these two folders; rejecting ".."
        // keeps the lookup inside files/.
        if ((uri.startsWith("/uploads/") || uri.startsWith("/forms/")) && !uri.contains("..")) {
            // The leading slash of uri does not reset the parent, so "/uploads/a.jpg" resolves to
            // files/uploads/a.jpg.
            File file = new File(files, uri);
            // When no such file exists the request falls through to routing on its last segment,
            // e.g. "a.jpg", which ends in Not Found.
            if (file.isFile())
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new FileInputStream(file), file.length());
        }
        // Any host or path prefix routes alike: "/x/y/notification" picks "notification"; a uri
        // ending in "/" gives "" and so Not Found.
        switch (uri.substring(uri.lastIndexOf('/') + 1)) {
            case "get_departments": {
                List<JSONObject> rows = rows("departments");
                // Rows without DP_order count as 0 and sort first; List.sort is stable, so equal
                // orders keep their data.json order.
                rows.sort(Comparator.comparingInt(d -> d.optInt("DP_order")));
                return json(new JSONObject().put("Departments", new JSONArray(rows)));
            }
            case "notification": {
                JSONArray answer = new JSONArray();
                // A notification is listed on every call until resp_notification_mob marks it
                // received.
                for (JSONObject n : rows("notifications"))
                    if (n.optInt("received") == 0)
                        answer.put(new JSONObject(n, NOTIFICATION));
                return json(answer);
            }
            case "resp_notification_mob": {
                // find compares string forms, so a numeric notid 5 matches NO_id=5; a missing
                // NO_id gives "" and matches a row that has no notid.
                JSONObject n = find("notifications", "notid", p(q, "NO_id"));
                if (n == null)
                    return text("False");
                n.put("received", 1);
                return text("Success");
            }
            case "fetch_notification_mob": {
                JSONObject n = find("notifications", "notid", p(q, "notid"));
                JSONArray answer = new JSONArray();
                if (n != null)
                    answer.put(new JSONObject(n, NOTIFICATION));
                return json(answer);
            }
            case "fetch_summary":
                return json(table("summary"));
            case "kudumbashree":
                return json(new JSONObject().put("kudumbasree", table("kudumbasree")));
            case "fetch_person":
                return json(table("patrons"));
            case "Services_mob":
                return json(new JSONObject().put("ServCat", table("service_categories"))
                        .put("ServList", table("services")).put("ServSubCat", table("service_sub_categories")));
            case "get_TelephoneDiractory": {
                // An empty keyword matches every row, since every string contains "".
                String keyword = p(q, "keyword").trim().toLowerCase();
                JSONArray answer = new JSONArray();
                for (JSONObject t : rows("telephone_directory"))
                    for (String key : new String[]{"TD_inst_name", "TD_Address", "TD_PO", "TD_Landphone", "TD_Mobile"})
                        if (t.optString(key).toLowerCase().contains(keyword)) {
                            answer.put(t);
                            // Stops at the first matching field so a row matching several fields
                            // is listed once.
                            break;
                        }
                return json(new JSONObject().put("TelephoneDiractory", answer));
            }
            case "fetch_sos": {
                // A missing or non-JSON mob_sos parses to null and is refused; a valid object is
                // stored unchanged.
                JSONObject sos = parse(p(q, "mob_sos"));
                if (sos == null)
                    return text("False");
                table("sos").put(sos);
                return text("Success");
            }
            case "SkilledLabour":
                return json(registerLabour(parse(p(q, "sl"))));
            case "labour_verification": {
                JSONObject labour = find("labours", "SL_id", p(q, "lbid"));
                if (labour == null)
                    return text("False");
                // Any status other than "1" still answers Success but leaves the worker
                // unverified, and so out of labour_list.
                if (p(q, "status").equals("1"))
                    labour.put("SL_verified", 1);
                return text("Success");
            }
            case "spam_labour":
                // Stored without checking that the worker exists.
                table("spam").put(new JSONObject().put("lb_id", p(q, "lb_id")).put("msg", p(q, "msg")));
                return text("Success");
            case "get_places":
                return json(new JSONObject().put("Places", table("places")));
            case "user_registration": {
                String name = p(q, "name").trim();
                String mobile = p(q, "mobile").trim();
                JSONObject place = find("places", "place_id", p(q, "place_id"));
                // A place_id that names no stored place is refused like an empty name or mobile.
                if (name.isEmpty() || mobile.isEmpty() || place == null)
                    return text("False");
                int id = nextId("users", "rg_id");
                table("users").put(new JSONObject().put("rg_id", id).put("name", name).put("mobile", mobile)
                        .put("place_id", place.getInt("place_id")).put("imei", p(q, "imei")));
                return text(String.valueOf(id));
            }
            case "gcm_register":
                // Dropping first keeps one gcm row per rg_id, so a repeat registration replaces
                // the earlier one.
                drop("gcm", "rg_id", p(q, "rg_id"));
                table("gcm").put(new JSONObject().put("regId", p(q, "regId")).put("imei", p(q, "imei")).put("rg_id", p(q, "rg_id")));
                return text("Success");
            case "gcm_unregister":
                drop("gcm", "rg_id", p(q, "rg_id"));
                return text("Success");
            case "fetch_counsellors":
                return json(table("counsellors"));
            case "Forms_mob":
                return json(new JSONObject().put("Forms", table("forms")));
            case "KnowYourRights_mob":
                return json(new JSONObject().put("KnowYourRights", table("know_your_rights")));
            case "UsefulLinks_mob":
                return json(new JSONObject().put("UsefulLinks", table("useful_links")));
            case "labour_category":
                return json(new JSONObject().put("LabourCategory", table("labour_categories")));
            case "labour_list": {
                JSONArray answer = new JSONArray();
                for (JSONObject l : rows("labours"))
                    if (l.optInt("SL_verified") == 1 && l.optString("cat_id").equals(p(q, "cat_id")))
                        answer.put(new JSONObject(l, LABOUR));
                return json(new JSONObject().put("labours", answer));
            }
            case "blood_group":
                return json(new JSONObject().put("BloodGroup", table("blood_groups")));
            case "blood_donors": {
                JSONArray answer = new JSONArray();
                for (JSONObject d : rows("blood_donors"))
                    if (d.optString("Bloodgroup").equals(p(q, "bloodgroup")))
                        answer.put(d);
                return json(new JSONObject().put("BloodDonars", answer));
            }
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, TEXT, "Not Found");
        }
    }

    /** Stores a new unverified worker with a random 4-digit SMS code and answers its id and code. */
    private JSONObject registerLabour(JSONObject sl) throws JSONException {
        // sl is null when the sl parameter was missing or not a JSON object.
        if (sl == null)
            return new JSONObject().put("labour", "error");
        String name = sl.optString("SL_name").trim();
        String mobile = sl.optString("SL_mobile").trim();
        // The category must exist and the mobile must not be taken by any worker, verified or not;
        // a failure answers "False" rather than "error".
        if (name.isEmpty() || mobile.isEmpty() || find("labour_categories", "LC_id", sl.optString("cat_id")) == null
                || find("labours", "SL_mobile", mobile) != null)
            return new JSONObject().put("labour", "False");
        int id = nextId("labours", "SL_id");
        // nextInt(9000) gives 0 to 8999, so codes run from 1000 to 9999 and always have four
        // digits.
        String code = String.valueOf(1000 + random.nextInt(9000));
        table("labours").put(new JSONObject().put("SL_id", id).put("SL_name", name)
                .put("SL_address", sl.optString("SL_address")).put("SL_mobile", mobile)
                .put("SL_phnumber", sl.optString("SL_phnumber")).put("SL_email", sl.optString("SL_email"))
                .put("cat_id", sl.optInt("cat_id")).put("SL_verified", 0).put("SL_ver_code", code));
        // Stands for the text message by printing it; the code also goes back in the answer.
        System.out.println("SMS to " + mobile + ": verification code " + code);
        return new JSONObject().put("labour", String.valueOf(id)).put("SL_ver_code", code);
    }

    private List<JSONObject> rows(String table) {
        JSONArray array = table(table);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            rows.add(array.optJSONObject(i));
        return rows;
    }

    /**
     * Returns the first match; an absent key reads as "", and numbers are compared by their string
     * form.
     */
    private JSONObject find(String table, String key, String value) {
        for (JSONObject row : rows(table))
            if (row.optString(key).equals(value))
                return row;
        return null;
    }

    private void drop(String table, String key, String value) {
        JSONArray array = table(table);
        // Walks backwards so removing entry i does not shift the entries still to be checked;
        // every match is removed.
        for (int i = array.length() - 1; i >= 0; i--)
            if (array.optJSONObject(i).optString(key).equals(value))
                array.remove(i);
    }

    /**
     * One more than the largest id, so an empty table gives 1 and ids 3 and 7 give 8; gaps are
     * never reused, and a non-numeric id counts as 0.
     */
    private int nextId(String table, String key) {
        int max = 0;
        for (JSONObject row : rows(table))
            max = Math.max(max, row.optInt(key));
        return max + 1;
    }

    /**
     * Turns bad JSON, including "" for a missing parameter, into null so routes can answer "False"
     * instead of a 500.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Takes the first value and never returns null, so callers may trim or compare without checks.
     */
    private static String p(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null || values.isEmpty() || values.get(0) == null ? "" : values.get(0);
    }

    private static Response json(Object answer) {
        // Written with toString, so the body is compact JSON of whichever object or array a route
        // built.
        return newFixedLengthResponse(Response.Status.OK, JSON, answer.toString());
    }

    private static Response text(String answer) {
        return newFixedLengthResponse(Response.Status.OK, TEXT, answer);
    }
}
