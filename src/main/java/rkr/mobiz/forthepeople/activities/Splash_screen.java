/*
 * Shows the splash layout, then decides whether the department list must be fetched from the
 * server before moving on. A preference flag, true until a download succeeds, sends a first
 * launch, or any launch after a failed one, to download(). download() replaces every Department
 * row with the server's list, clears the flag and calls navigate(). navigate() opens Home or
 * Registration depending on the isRegistered preference, but only when the table holds rows; an
 * empty table starts another download. Being offline or a failed download ends in a dialog whose
 * OK button leaves the screen.
 */
package rkr.mobiz.forthepeople.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.models.Department;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class Splash_screen extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        try {
            // The flag defaults to true, so a fresh install with no stored value takes the
            // download path.
            if(getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("is_departments_updated", true)){
                if(StaticDataClass.isConnectedToInternet(this)){
                    download();
                }else {
                    internetAlert(1);
                }
            }else{
                // A saved list only needs the one-second pause before navigate(). The Handler is
                // created on the main thread and posts to its looper, so navigate() runs on the UI
                // thread.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        navigate();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void download(){
        final String url = "http://api.example/forthepeople_service/get_departments";
        Log.d("url", url);
        RequestQueue queue = StaticDataClass.getRequestQueue(this);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                Department DBobj = new Department(Splash_screen.this);
                try {
                    // The reply must be an object holding a "Departments" array. Any other shape
                    // throws JSONException here, before deleteAll(), so existing rows survive and
                    // the download-error dialog appears.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Departments");
                    DBobj.open();
                    DBobj.deleteAll();
                    // A malformed entry inside the array throws after deleteAll(), leaving only
                    // the rows inserted so far. The flag then stays true, so the next launch
                    // downloads again.
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Positions 1 to 4 of allColumns double as the JSON keys, so renaming a
                        // column changes what the reply must contain. The first and last are read
                        // as ints, the middle two as strings.
                        DBobj.Insert(new Department(jsonObject.getInt(DBobj.allColumns[1]),
                                jsonObject.getString(DBobj.allColumns[2]), jsonObject.getString(DBobj.allColumns[3]),
                                jsonObject.getInt(DBobj.allColumns[4])));
                    }
                    DBobj.close();
                    // The flag is cleared only after every row is inserted, so an interrupted
                    // download is retried on the next launch.
                    getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("is_departments_updated", false).apply();
                    navigate();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                    internetAlert(2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                internetAlert(2);
            }
        });
        queue.add(strReq);
    }

    private void navigate(){
        Department DBobj = new Department(Splash_screen.this);
        DBobj.open();
        // contains() covers a cleared flag with an empty table: a new download starts instead of
        // leaving the screen with no departments.
        if(DBobj.contains()){
            if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("isRegistered", false)) {
                startActivity(new Intent(Splash_screen.this, HomeActivity.class));
            } else {
                startActivity(new Intent(Splash_screen.this, Registration.class));
            }
        }else{
            download();
        }
        DBobj.close();
        // finish() runs on every path, including right after download() has queued its request. A
        // later failure of that request finds the activity finishing, and internetAlert() then
        // shows nothing.
        finish();
    }

    private void callBack(){
        // onBackPressed() on this activity closes it, so dismissing the alert exits the splash
        // screen instead of retrying.
        onBackPressed();
    }
    /**
     * Type 1 means offline and type 2 means the download failed. Any other value leaves the
     * message unset. Nothing is shown once the screen is finishing: its window is going away.
     */
    private void internetAlert(Integer type){
        if (isFinishing()) return;
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Internet");
        switch (type){
            case 1:
                alertDialog.setMessage("Please turn on the Internet");
                break;
            case 2:
                alertDialog.setMessage("Download error please try again");
                break;
        }
        alertDialog.setIcon(R.mipmap.ic_launcher);

        // OK routes through callBack(), so each alert type ends the screen the same way.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callBack();
                    }
                });
        alertDialog.show();
    }
}
