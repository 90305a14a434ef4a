package rkr.mobiz.forthepeople.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.models.Places_mob;
import rkr.mobiz.forthepeople.models.StaticDataClass;

/**
 * Registers the citizen (name, mobile number, place) with the service, stores the new user id
 * and opens HomeActivity.
 */
public class Registration extends ActionBarActivity {

    EditText name, mobile;
    Spinner place;
    Button register;
    List<Places_mob> placesList = new ArrayList<Places_mob>();
    ArrayAdapter<Places_mob> placesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        getSupportActionBar().setTitle(R.string.registration);

        name = (EditText) findViewById(R.id.RG_Name);
        mobile = (EditText) findViewById(R.id.RG_Mobile);
        place = (Spinner) findViewById(R.id.RG_Place);
        register = (Button) findViewById(R.id.RG_RegisterBtn);

        placesList.add(new Places_mob(0, "- Select Place -", 0));
        placesAdapter = new ArrayAdapter<Places_mob>(this, android.R.layout.simple_spinner_item, placesList);
        place.setAdapter(placesAdapter);
        downloadPlaces();

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubmit();
            }
        });
    }

    private void setSubmit() {
        if (name.getText().toString().equals(""))
            Toast.makeText(this, "Name is Mandatory", Toast.LENGTH_LONG).show();
        else if (mobile.getText().toString().equals(""))
            Toast.makeText(this, "Mobile number is Mandatory", Toast.LENGTH_LONG).show();
        else if (place.getSelectedItemPosition() == 0)
            Toast.makeText(this, "Please Select the Place", Toast.LENGTH_LONG).show();
        else
            register();
    }

    private void downloadPlaces() {
        String url = "http://service.example/forthepeople_service/get_places";
        Log.d("url", url);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        RequestQueue queue = StaticDataClass.getRequestQueue(this);
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Places");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        placesList.add(new Places_mob(jsonObject.getInt("place_id"), jsonObject.getString("place"),
                                jsonObject.getInt("is_municipality")));
                    }
                    placesAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        pDialog.show();
    }

    private void register() {
        final String userName = name.getText().toString();
        final String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        String url = "http://service.example/forthepeople_service/user_registration?name=" + Uri.encode(userName)
                + "&&mobile=" + Uri.encode(mobile.getText().toString())
                + "&&place_id=" + placesList.get(place.getSelectedItemPosition()).getPlace_id()
                + "&&imei=" + Uri.encode(imei);
        Log.d("url", url);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        RequestQueue queue = StaticDataClass.getRequestQueue(this);
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                pDialog.dismiss();
                if (response.trim().equalsIgnoreCase("False")) {
                    Toast.makeText(Registration.this, "Registration Failed, please try again", Toast.LENGTH_LONG).show();
                } else {
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                            .putString("rg_id", response.trim())
                            .putString("Name", userName)
                            .putString("imeiNumber", imei)
                            .putBoolean("isRegistered", true)
                            .apply();
                    startActivity(new Intent(Registration.this, HomeActivity.class));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                pDialog.dismiss();
                Toast.makeText(Registration.this, "Registration Failed, please try again", Toast.LENGTH_LONG).show();
            }
        });
        queue.add(strReq);
        pDialog.show();
    }
}
