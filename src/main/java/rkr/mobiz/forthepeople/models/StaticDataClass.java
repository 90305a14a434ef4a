/*
 * Static helpers used across the app. One lazily built Volley queue carries the screens' requests
 * and the push registration calls. The register and unregister calls build GET URLs and hand them
 * to send(), which logs the response or error and does nothing more with it.
 */
package rkr.mobiz.forthepeople.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Helpers shared by the screens and the push service: the network check, the request queue and
 * the push registration calls to the service.
 */
public class StaticDataClass {

    private static RequestQueue requestQueue;

    /** The app's one request queue: every request joins it, so its threads are started only once. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built on the application context, so the queue held in this static field outlives
            // any activity that first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static boolean isConnectedToInternet(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void GCMRegister(Context context, String regId, String imei, String rg_id) {
        // regId and imei are URL-encoded; rg_id is appended as it stands.
        send(context, "http://service.example/forthepeople_service/gcm_register?regId=" + Uri.encode(regId) + "&&imei=" + Uri.encode(imei) + "&&rg_id=" + rg_id);
    }

    public static void GCMUnregister(Context context) {
        send(context, "http://service.example/forthepeople_service/gcm_unregister?rg_id="
                + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0"));
    }

    /**
     * Sends once with no retry of its own; a failed request is only logged.
     */
    private static void send(Context context, String url) {
        Log.d("url", url);
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
            }
        });
        getRequestQueue(context).add(strReq);
    }
}
