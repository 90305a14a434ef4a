/*
 * Handles GCM callbacks. Registration and unregistration are forwarded to StaticDataClass,
 * together with identifiers stored in the package-named shared preferences. Each incoming message
 * is a colon-separated string that generateNotification parses to set preference flags, which
 * either mark cached sections as updated or record which screen to open. It also decides whether
 * to fetch the full notification text. download requests that text over Volley and passes it, or
 * the parsed title on any failure, to setNotification, which posts a notification that opens
 * HomeActivity.
 */
package rkr.mobiz.forthepeople.controllers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONObject;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.models.Department;
import rkr.mobiz.forthepeople.models.Notification_fetch;
import rkr.mobiz.forthepeople.models.StaticDataClass;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    /**
     * Constructor; passes the GCM sender ID to the base service.
     */
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        // Sends the new registration id with the stored imeiNumber and rg_id, each defaulting to
        // "0" when never saved.
        StaticDataClass.GCMRegister(context, registrationId, getSharedPreferences(getPackageName(), MODE_PRIVATE).
                getString("imeiNumber", "0"), getSharedPreferences(getPackageName(), MODE_PRIVATE).
                getString("rg_id", "0"));
    }

    /**
     * Method called on device un registered
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        StaticDataClass.GCMUnregister(context);
    }

    /**
     * Method called on Receiving a new message
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");

        // The payload is read from the "message" extra; a missing extra gives null, which
        // generateNotification ignores.
        String message = intent.getExtras().getString("message");
        generateNotification(context, message);
    }

    /**
     * Method called on receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The count is formatted into the gcm_deleted string, and that text then goes through the
        // same colon parsing as a server message.
        String message = getString(R.string.gcm_deleted, total);
        generateNotification(context, message);
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Logs the error, then returns the base class's answer, which decides whether the library
        // retries.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(final Context context, String message) {

        String title = "";
        // id stays "0" on the "Updated" path, so a download started from the switch there asks for
        // notid=0.
        String id = "0";
        String from;
        String[] messageSplit;
        if (message == null) {
            return;
        }
        // The format is id:department:type:title. For example, "12:3:Department Admin:Water
        // supply" gives id 12, from 3, UType "Department Admin" and title "Water supply". Text
        // after a fourth colon is dropped, and fewer than four parts means no notification.
        messageSplit = message.split(":");
        if (messageSplit.length < 4) {
            Log.i(TAG, "Ignoring message with unexpected format");
            return;
        }

        String switcherString = "";

        // Compared before trimming, so " Updated" with a leading space does not take this branch.
        // On this path the third part names the section to refresh and the fourth becomes the
        // title.
        if (messageSplit[3].equalsIgnoreCase("Updated")) {
            switcherString = messageSplit[2].trim();
            title = messageSplit[3].trim();
        } else {
            id = messageSplit[0].trim();
            from = messageSplit[1].trim(); // Department
            String UType = messageSplit[2].trim(); // filterType
            title = messageSplit[3].trim(); // Title

            // Department id 9 is handled before the type check, with a fixed group and child
            // position and a fixed source name.
            if (from.equalsIgnoreCase("9")) {
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("groupPosition", 10).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("childPosition", 0).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "Kudumbasree", title, id);
            } else if (UType.equalsIgnoreCase("Department Admin")) {
                // The department row is looked up by the id from the second part. Its order
                // becomes the tab to open and its name the notification source.
                Department dbObj = new Department(context);
                dbObj.open();
                dbObj = dbObj.getRow(from);
                dbObj.close();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("current_tab", dbObj.getDP_order()).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, dbObj.getDP_name(), title, id);
            } else if (UType.equalsIgnoreCase("Municipality")) {
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("current_tab", 1).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, "Municipality", title, id);
            } else {
                // Any other type falls through to the switch under its own name. For example,
                // "5:2:MP:Visit" stores groupPosition 5 and childPosition 2, then downloads with
                // source "MP", title "Visit" and id "5".
                switcherString = messageSplit[2].trim();
            }
        }

        // switcherString stays empty after the three download branches above, so no case matches
        // and nothing more happens. Case labels are matched exactly, including letter case.
        switch (switcherString) {
            case "Department":
                // commit writes synchronously on this thread while apply writes in the background;
                // both update the in-memory preferences immediately.
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_departments_updated", true).commit();
                break;
            case "Municipality":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_quick_summary_updated", true).commit();
                break;
            case "Councillors":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_counselors_updated", true).commit();
                break;
            case "Telephone Directory":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_telephone_directory_updated", true).commit();
                break;
            case "Patrons":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_patrons_updated", true).commit();
                break;
            case "Forms":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_forms_updated", true).commit();
                break;
            case "Kudumbasree":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_kudumbasree_updated", true).commit();
                break;
            case "Our Services":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_our_services_updated", true).apply();
                break;
            case "Know Your Rights":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_know_your_rights_updated", true).apply();
                break;
            case "Usefullinks":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_useful_links_updated", true).commit();
                break;
            case "Minister":
                // Each of the five people cases stores which group and child to open along with
                // the notification flag, then fetches the full text like the branches above.
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("groupPosition", 5).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("childPosition", 3).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, switcherString, title, id);
                break;
            case "MP":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("groupPosition", 5).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("childPosition", 2).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, switcherString, title, id);
                break;
            case "Collector":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("groupPosition", 5).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("childPosition", 0).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, switcherString, title, id);
                break;
            case "Chairman":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("groupPosition", 1).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("childPosition", 3).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, switcherString, title, id);
                break;
            case "MLA":
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("groupPosition", 5).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putInt("childPosition", 1).apply();
                context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putBoolean("is_notification_updated", true).apply();
                download(context, switcherString, title, id);
                break;
        }
    }

    /**
     * title is the source name shown after "A new message from", and message is the parsed title,
     * used as fallback text.
     */
    private static void download(final Context context, final String title, final String message, String id) {
        // rg_id defaults to "0" when never stored; id is the first message part, or "0" on the
        // "Updated" path.
        String url = "http://service.example/forthepeople_service/fetch_notification_mob?userid=" + context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).getString("rg_id", "0") + "&&notid=" + id;
        Log.d("url", url);

        RequestQueue queue = StaticDataClass.getRequestQueue(context);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    // The body must be a JSON array. Each object is read using keys allColumns[1]
                    // to allColumns[6], and the loop keeps only the last one, whose message is
                    // shown. A parse failure or missing key falls back to the parsed title.
                    JSONArray jsonArray = new JSONArray(response);
                    Notification_fetch dbObj = new Notification_fetch(context);
                    Log.i("Notification", " size : " + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        dbObj = new Notification_fetch(jsonObject.getString(dbObj.allColumns[1]),
                                jsonObject.getString(dbObj.allColumns[2]),
                                jsonObject.getLong(dbObj.allColumns[3]),
                                jsonObject.getString(dbObj.allColumns[4]),
                                jsonObject.getInt(dbObj.allColumns[5]),
                                jsonObject.getString(dbObj.allColumns[6]));
                    }
                    setNotification(context, title, dbObj.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    setNotification(context, title, message);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                // Network and HTTP errors also fall back to the parsed title, so a notification is
                // posted either way.
                setNotification(context, title, message);
            }
        });
        // Adding request to volley request queue
        queue.add(strReq);
    }

    private static void setNotification(Context context, String title, String message) {
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity at the top of its task instead
        // of stacking another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        Notification notification = new Notification.Builder(context)
                .setContentTitle("A new message from "+title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Hide the notification after its selected
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The fixed id 0 means each new notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(0, notification);
    }
}
