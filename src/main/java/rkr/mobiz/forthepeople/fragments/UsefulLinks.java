/*
 * Shows the useful-link rows kept in the local UsefulLinkFetch table as a list, and opens the
 * tapped row's link with an ACTION_VIEW intent. onCreateView checks the is_useful_links_updated
 * preference and either downloads or reads the table straight away. download() sends a GET through
 * the shared Volley queue, replaces the table with the response, then clears the flag. Success and
 * failure both end in setListView(), so the list always comes from the table and never from the
 * response itself. usefulLinkList is shared between setListView() and the click listener, and the
 * click listener reads positions from it.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import rkr.mobiz.forthepeople.models.StaticDataClass;
import rkr.mobiz.forthepeople.models.UsefulLinkFetch;

/**
 * Lists the useful-link titles from the UsefulLinkFetch table, refreshed from the service when
 * is_useful_links_updated is true (the default) or on the refresh menu. A tap opens the link in the
 * browser.
 */
public class UsefulLinks extends Fragment {

    /**
     * Built in code rather than inflated from a layout, and returned as the fragment's whole view.
     */
    ListView listView;
    /**
     * Same list object the adapter was built from, so a clicked position indexes the row that was
     * shown.
     */
    List<UsefulLinkFetch> usefulLinkList;
    /**
     * The hosting activity, captured in onCreateView, and used for preferences, the database and
     * the adapter.
     */
    Context con;

    public static UsefulLinks newInstance() {
        return new UsefulLinks();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item forces a new download whatever the flag says.
        if (item.getItemId() == R.id.refresh) {
            download();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The cast requires the fragment to be hosted by HomeActivity.
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.useful_links);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();
        setHasOptionsMenu(true);
        // Needed before the download starts, because both download callbacks call setListView(),
        // which sets this view's adapter.
        listView = new ListView(con);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's stored link is parsed into a URI, and the system picks the app that
                // opens it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(usefulLinkList.get(position).getUsefullink_link())));
            }
        });

        // The default true means a missing key also triggers a download, so the first visit
        // fetches the links.
        if (con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getBoolean("is_useful_links_updated", true))
            download();
        else
            setListView();

        return listView;
    }

    private void setListView() {
        // The table is opened and closed around the single read.
        UsefulLinkFetch DBobj = new UsefulLinkFetch(con);
        DBobj.open();
        usefulLinkList = DBobj.getAllRows();
        DBobj.close();
        // ArrayAdapter with simple_list_item_1 shows each item's toString() as the row text.
        listView.setAdapter(new ArrayAdapter(con, android.R.layout.simple_list_item_1, usefulLinkList));
    }

    private void download() {
        // The registration id from preferences goes in the query, with "0" when none is stored.
        String url = "https://portal.example/service_api/UsefulLinks_mob?uid=" + con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0");

        Log.d("url", url);
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        // While the dialog shows, the user can't dismiss it; only the callbacks below dismiss it.
        pDialog.setCancelable(false);

        RequestQueue requestQueue = StaticDataClass.getRequestQueue(getActivity());

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                UsefulLinkFetch DBobj = new UsefulLinkFetch(con);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("UsefulLinks");
                    DBobj.open();
                    // Clears the old rows first, so after a full parse the table holds exactly the
                    // rows in the response.
                    DBobj.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The JSON keys are read by the table's own column names, so the response
                        // fields must be named like columns 1 and 2. The link is trimmed before it
                        // is stored.
                        DBobj.Insert(new UsefulLinkFetch(jsonObject.getString(DBobj.allColumns[1]),
                                jsonObject.getString(DBobj.allColumns[2]).trim()));
                    }
                    DBobj.close();
                    // The flag is cleared only after every row is inserted, so a parse failure
                    // leaves it true and the next visit downloads again.
                    con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_useful_links_updated", false).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                }
                setListView();
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the flag stays true and the list shows whatever the table
                // already holds.
                VolleyLog.d("Response", "Error: " + error.getMessage());
                setListView();
                pDialog.dismiss();
            }
        });

        requestQueue.add(strReq);
    }
}
