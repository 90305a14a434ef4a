/*
 * Runs the emergency screen. The help button reads the device location, sends it with the
 * registration id to the web service and texts it to every stored friend. Another button opens
 * SOSAddFriends to edit those friends, and a third places a phone call to a fixed number. Friends
 * live in the app's shared preferences under Name1 to Name5 and Phonenumber1 to Phonenumber5, and
 * the sender's own name under Name. getGps sets mapsUrl before calling upload and sendSOS, which
 * both read it, and a stored true sendSOS flag makes onResume start the same sequence without a
 * tap.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.controllers.GPSTracker;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class SOS extends Fragment {
    Context context;
    /**
     * Stays "nill" until getGps has a location; sendSOS appends the link only when it differs from
     * that marker, compared ignoring case.
     */
    String mapsUrl = "nill";

    public static SOS newInstance() {
        return new SOS();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.sos);

        // The flag defaults to false, so only a stored true triggers the automatic send; context
        // is already set because onCreateView runs before onResume.
        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sendSOS", false)) {
            getGps();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();

        View sosView = inflater.inflate(R.layout.sos,
                container, false);

        Button addFriends = (Button) sosView.findViewById(R.id.addfrndbtn);
        addFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replace the SOS View with SOSAddFriends
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // addToBackStack lets Back, or SOSAddFriends' own back call after saving, return
                // to this screen.
                fragmentManager.beginTransaction().replace(R.id.container, SOSAddFriends.newInstance()).addToBackStack(null).commit();
            }
        });

        Button help = (Button) sosView.findViewById(R.id.helpbtn);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGps();
            }
        });

        Button childHelp = (Button) sosView.findViewById(R.id.childHelp);
        childHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL dials at once rather than opening the dialer, and needs the
                // call-phone permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:1098"));
                startActivity(intent);
            }
        });

        return sosView;
    }

    /**
     * Without a location nothing is uploaded or texted and a stored sendSOS flag stays true; the
     * user only gets the settings alert.
     */
    public void getGps() {
        GPSTracker gps = new GPSTracker(context);

        // check if GPS enabled
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            // Joins the two doubles, e.g. latitude 10.5 and longitude 76.25 give "10.5,76.25",
            // which becomes the map query.
            String locstring = latitude + "," + longitude;

            mapsUrl = "http://maps.google.com/maps?q=" + locstring;

            // A JSONException here skips the upload but still lets sendSOS text the friends.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Reg_id", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0"));
                jsonObject.put("SO_map", mapsUrl);
                upload(jsonObject);
            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }

            // upload only queues the request, so the texts go out without waiting for the server.
            sendSOS();
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    private void sendSOS() {
        // True only when none of the five Phonenumber keys exists; one saved friend is enough to
        // send.
        if (!(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .contains("Phonenumber1") ||
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .contains("Phonenumber2") ||
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .contains("Phonenumber3") ||
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .contains("Phonenumber4") ||
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .contains("Phonenumber5"))) {
            // In this branch no text is sent and the sendSOS flag is left as it was.
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            // Setting Dialog Title
            alertDialog.setTitle("Number not Added");

            // Setting Dialog Message
            alertDialog.setMessage("Please add your friends number.");

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                // OK opens the editor the same way the add-friends button does.
                public void onClick(DialogInterface dialog, int which) {

                    // Replace the SOS View with SOSAddFriends
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, SOSAddFriends.newInstance()).addToBackStack(null).commit();

                }
            });

            // Showing Alert Message
            alertDialog.show();
        } else {
            SmsManager smsManager = SmsManager.getDefault();
            // Each slot is checked on its own, so gaps such as only friends 1 and 4 still work.
            for (int i = 1; i <= 5; i++) {
                if (context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE).contains("Phonenumber" + i)) {
                    try {

                        // With Name2 "A" and Name "B" the text for slot 2 starts "Hi A ,B is in
                        // Danger".
                        String msgtext = "Hi " +
                                context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE).getString("Name" + i, "") +
                                " ," +
                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("Name", "") +
                                " is in Danger. Please help...!";
                        if (!mapsUrl.equalsIgnoreCase("nill")) {
                            msgtext += " I am at this location: " + mapsUrl;
                        }
                        // divideMessage splits text that is over the single-SMS limit, which the
                        // location link can push past, and the parts go out as one multipart
                        // message with no sent or delivery callbacks.
                        smsManager.sendMultipartTextMessage(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("Phonenumber" + i, ""), null, smsManager.divideMessage(msgtext), null, null);
                        Toast.makeText(context.getApplicationContext(),
                                "SMS Sent to "+
                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("Name" + i, ""),
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // A failure for one friend is reported and the loop moves on to the next
                        // slot.
                        Toast.makeText(context,
                                "SMS failed to send " +
                                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("Name" + i, "") +
                                ", please try again later!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Cleared after the loop even when some sends failed, so onResume does not send again.
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .edit().putBoolean("sendSOS", false).apply();
        }
    }

    private void upload(JSONObject jsonObject) {
        // The whole JSON object travels percent-encoded in the mob_sos query parameter of a GET.
        String url = "http://service.example/forthepeople_service/fetch_sos?mob_sos="
                + Uri.encode(jsonObject.toString());

        Log.d("url", url);

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);

        RequestQueue queue = StaticDataClass.getRequestQueue(getActivity());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                // The reply is only logged; the dialog closes on success and on error alike.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());

                pDialog.dismiss();
            }
        });

        queue.add(strReq);
    }
}
