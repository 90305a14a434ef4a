package rkr.mobiz.forthepeople.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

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
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.adapters.BloodDonarAdapter;
import rkr.mobiz.forthepeople.models.BloodDonars;
import rkr.mobiz.forthepeople.models.BloodGroup;
import rkr.mobiz.forthepeople.models.StaticDataClass;

/**
 * Blood donors of the group chosen in a spinner of the BloodGroup table (downloaded when the table
 * is empty); the donors come from the service on each choice.
 */
public class BloodBank extends Fragment {

    Context con;
    Spinner bloodGroup;
    ListView listView;
    List<BloodGroup> bloodGroupList;

    public static BloodBank newInstance() {
        return new BloodBank();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.blood_bank);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();
        View view = inflater.inflate(R.layout.blood_bank, container, false);
        bloodGroup = (Spinner) view.findViewById(R.id.BB_BloodGroup);
        listView = (ListView) view.findViewById(R.id.BB_List);

        bloodGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listView.setAdapter(null);
                if (position > 0)
                    downloadDonors(bloodGroupList.get(position).getBloodgroup_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setBloodGroup();
        // Only the "- Select Blood Group -" entry: the table is still empty.
        if (bloodGroupList.size() == 1)
            downloadBloodGroup();

        return view;
    }

    private void setBloodGroup() {
        bloodGroupList = new ArrayList<>();
        bloodGroupList.add(new BloodGroup("- Select Blood Group -", 0));
        BloodGroup DBobj = new BloodGroup(con);
        DBobj.open();
        bloodGroupList.addAll(DBobj.getAllRows());
        DBobj.close();
        bloodGroup.setAdapter(new ArrayAdapter(con, android.R.layout.simple_spinner_item, bloodGroupList));
    }

    private void downloadBloodGroup() {
        String url = "http://service.example/forthepeople_service/blood_group";

        Log.d("url", url);
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);

        RequestQueue requestQueue = StaticDataClass.getRequestQueue(getActivity());

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                BloodGroup DBobj = new BloodGroup(con);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("BloodGroup");
                    DBobj.open();
                    DBobj.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        DBobj.Insert(new BloodGroup(jsonObject.getString(DBobj.allColumns[1]),
                                jsonObject.getInt(DBobj.allColumns[2])));
                    }
                    DBobj.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                }
                setBloodGroup();
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });

        requestQueue.add(strReq);
    }

    private void downloadDonors(Integer bloodgroup_id) {
        String url = "http://service.example/forthepeople_service/blood_donors?bloodgroup=" + bloodgroup_id;

        Log.d("url", url);
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);

        RequestQueue requestQueue = StaticDataClass.getRequestQueue(getActivity());

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("BloodDonars");
                    List<BloodDonars> bloodDonarsList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        bloodDonarsList.add(new BloodDonars(jsonObject.getString("Mobile"),
                                jsonObject.getString("Landline"),
                                jsonObject.getString("Address"),
                                jsonObject.getString("Location"),
                                jsonObject.getString("Pincode"),
                                jsonObject.getString("Email"),
                                jsonObject.getString("Person"),
                                jsonObject.getInt("Age"),
                                jsonObject.getInt("Gender"),
                                jsonObject.getInt("Bloodgroup")));
                    }
                    listView.setAdapter(new BloodDonarAdapter(con, bloodDonarsList));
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

        requestQueue.add(strReq);
    }
}
