/*
 * Lets the user pick a skilled-worker category and shows that category's workers. The spinner is
 * filled from the local Category table behind a placeholder at position 0, and the categories are
 * downloaded into that table when it holds none. Choosing a real category clears the list and
 * fetches its workers from the service into a SkilledWorkersAdapter; workers are never stored, so
 * each choice downloads again. categoryList is rebuilt by setCategory and indexed by position in
 * the spinner listener, so it must be the list behind the spinner's current adapter.
 */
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
import android.widget.Button;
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
import rkr.mobiz.forthepeople.adapters.SkilledWorkersAdapter;
import rkr.mobiz.forthepeople.models.Category;
import rkr.mobiz.forthepeople.models.Labours;
import rkr.mobiz.forthepeople.models.StaticDataClass;

/**
 * Skilled workers of the category chosen in a spinner of the Category table (downloaded when the
 * table is empty); the workers come from the service on each choice. A button opens the
 * registration of a worker.
 */
public class SkilledWorkers extends Fragment {

    Context con;
    Spinner category;
    ListView listView;
    /**
     * Position 0 is the placeholder, followed by the table's rows in the order getAllRows returns
     * them.
     */
    List<Category> categoryList;

    public static SkilledWorkers newInstance() {
        return new SkilledWorkers();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.skilled_workers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();
        View view = inflater.inflate(R.layout.skilled_workers, container, false);
        category = (Spinner) view.findViewById(R.id.SW_Category);
        listView = (ListView) view.findViewById(R.id.SW_List);

        // Registration replaces this screen with a back stack entry, so Back returns here.
        view.findViewById(R.id.SW_RegisterBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, SkilledWorkerRegistration.newInstance())
                        .addToBackStack(null)
                        .commit();
            }
        });

        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first, so the previous category's workers are not shown while loading or
                // after a failed request.
                listView.setAdapter(null);
                // Position 0 is the placeholder and fetches nothing; this also covers the initial
                // selection the spinner reports after an adapter is set.
                if (position > 0)
                    downloadLabours(categoryList.get(position).getLC_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setCategory();
        // Only the "- Select Category -" entry: the table is still empty.
        if (categoryList.size() == 1)
            downloadCategory();

        return view;
    }

    private void setCategory() {
        // A fresh list each time, so the spinner adapter and categoryList always hold the same
        // objects.
        categoryList = new ArrayList<>();
        categoryList.add(new Category(0, "- Select Category -"));
        Category DBobj = new Category(con);
        DBobj.open();
        categoryList.addAll(DBobj.getAllRows());
        DBobj.close();
        category.setAdapter(new ArrayAdapter(con, android.R.layout.simple_spinner_item, categoryList));
    }

    private void downloadCategory() {
        String url = "http://portal.example/forthepeople_service/labour_category";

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
                Category DBobj = new Category(con);
                try {
                    // A response without LabourCategory throws here, before deleteAll, so the
                    // stored categories stay.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("LabourCategory");
                    DBobj.open();
                    // The table ends up holding exactly the response's categories.
                    DBobj.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // allColumns entry 1 is read as an int id and entry 2 as the name; both
                        // double as the JSON keys.
                        DBobj.Insert(new Category(jsonObject.getInt(DBobj.allColumns[1]),
                                jsonObject.getString(DBobj.allColumns[2])));
                    }
                    DBobj.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                }
                // The spinner is rebuilt from the table on success and on parse failure; a network
                // error leaves it with the placeholder only.
                setCategory();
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

    private void downloadLabours(Integer cat_id) {
        // The category id is appended as given, e.g. id 3 ends the query with cat_id=3.
        String url = "http://portal.example/forthepeople_service/labour_list?cat_id=" + cat_id;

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
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("labours");
                    // Built fresh for each response and kept only by the adapter.
                    List<Labours> laboursList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // These keys are fixed strings and must match the service's field names
                        // exactly; a missing one throws and the whole list is dropped.
                        laboursList.add(new Labours(jsonObject.getString("SL_name"),
                                jsonObject.getString("SL_address"),
                                jsonObject.getString("SL_mobile"),
                                jsonObject.getString("SL_phnumber"),
                                jsonObject.getString("SL_email"),
                                jsonObject.getInt("cat_id"),
                                jsonObject.getInt("SL_id")));
                    }
                    // The adapter is set only when every worker parsed; otherwise the list stays
                    // empty from the selection handler.
                    listView.setAdapter(new SkilledWorkersAdapter(con, laboursList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                // On a network error only the dialog is closed, and the list stays empty.
                pDialog.dismiss();
            }
        });

        requestQueue.add(strReq);
    }
}
