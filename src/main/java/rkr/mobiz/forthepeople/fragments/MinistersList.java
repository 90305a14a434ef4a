/*
 * Lists ministers from a locally cached table in a ListView built in code, and opens a profile
 * screen for the tapped entry. On creation, the "is_patrons_updated" preference, which defaults to
 * true, decides between downloading the full list from the service and binding straight from the
 * table. The download empties the table, reinserts every parsed person, clears the flag and
 * rebinds. A tap stores the row's id under "minister_id" in preferences and then pushes
 * PersonalProfile without arguments.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.adapters.MinisterAdapter;
import rkr.mobiz.forthepeople.models.Patrons;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class MinistersList extends Fragment {


    ListView listView;
    /**
     * Rows currently bound to the list, indexed by position in the click handler; setListView
     * replaces them together with the adapter.
     */
    List<Patrons> patronsList;
    Context con;

    public static MinistersList newInstance() {
        return new MinistersList();
    }


    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.ministers);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();

        // The list itself is the fragment's whole view; no layout is inflated.
        listView = new ListView(con);

        // The flag starts true, so the first open downloads; after one successful download, later
        // opens read the table directly.
        if (con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getBoolean("is_patrons_updated", true))
            download();
        else
            setListView();

        // The selected row id is written to preferences before the transaction, because
        // PersonalProfile is created with no arguments. The transaction joins the back stack so
        // Back returns to this list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                con.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putInt("minister_id",patronsList.get(position).get_id()).apply();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction()
                    .replace(R.id.container,PersonalProfile.newInstance())
                    .addToBackStack(null)
                    .commit();
            }
        });


        return listView;
    }

    /**
     * Rows are filtered by the "personal_profile_child_no" preference, which is 0 when unset, so
     * which ministers appear depends on that stored value.
     */
    private void setListView(){
        Patrons DBobj = new Patrons(con);
        DBobj.open();
        patronsList = DBobj.getRows(con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getInt("personal_profile_child_no",0));
        DBobj.close();
        listView.setAdapter(new MinisterAdapter(con, patronsList));

    }

    private void download() {

        // The user id is taken from "rg_id" in preferences, with "0" used when it is absent.
        String url = "https://api.example/forthepeople_service/fetch_person?userid=" + con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0");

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
                Patrons DBobj = new Patrons(con);
                try {


                    JSONArray jsonArray = new JSONArray(response);

                    DBobj.open();
                    // The table is emptied before parsing, so a JSONException partway through
                    // leaves only the rows inserted before it, and those are what setListView
                    // shows.
                    DBobj.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Text fields are trimmed of surrounding whitespace before storing;
                        // allColumns[7] is read as an int.
                        Patrons patron = new Patrons(jsonObject.getString(DBobj.allColumns[1]).trim(),
                                jsonObject.getString(DBobj.allColumns[2]).trim(),
                                jsonObject.getString(DBobj.allColumns[3]).trim(),
                                jsonObject.getString(DBobj.allColumns[4]).trim(),
                                jsonObject.getString(DBobj.allColumns[5]).trim(),
                                jsonObject.getString(DBobj.allColumns[6]).trim(),
                                jsonObject.getInt(DBobj.allColumns[7]));
                        DBobj.Insert(patron);
                    }
                    DBobj.close();
                    // The flag is cleared only after every element has been inserted; a parse
                    // failure skips this line, so the next open downloads again.
                    con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_patrons_updated", false).commit();
                    setListView();

                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                    setListView();
                }

                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                // A failed request leaves the table and flag untouched and binds whatever is
                // already cached.
                setListView();
                pDialog.dismiss();
            }
        });

// Adding request to request queue
        requestQueue.add(strReq);
    }
}
