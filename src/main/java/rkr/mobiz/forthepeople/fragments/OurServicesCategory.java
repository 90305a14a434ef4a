/*
 * Shows the service categories held in a local table and keeps three local tables (categories,
 * services, sub-categories) in step with one server call. onCreateView reads the shared preference
 * flag "is_our_services_updated". While it is true, download fetches the JSON, wipes and refills
 * all three tables, clears the flag and fills the list; otherwise the list is filled straight from
 * the category table. The refresh menu item calls download again whatever the flag says. Tapping a
 * row opens OurServicesSubCategory with that category's _id, and the next fragments use it to walk
 * down to sub-categories, services and one service's details.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import rkr.mobiz.forthepeople.models.ServSubCat;
import rkr.mobiz.forthepeople.models.ServiceCat;
import rkr.mobiz.forthepeople.models.ServiceList;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class OurServicesCategory extends Fragment {
    ListView listView;
    /**
     * Set to the hosting activity in onCreateView; download and setListView both need it, so
     * neither may run before onCreateView.
     */
    Context context;
    /**
     * Rows read from the category table by setListView; the list backs the adapter, so a list
     * position is also an index into it.
     */
    List<ServiceCat> ourServicesCategoryList;


    public static OurServicesCategory newInstance() {
        return new OurServicesCategory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the refresh item handled in onOptionsItemSelected; the menu only appears because
        // onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.refresh, menu);
        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Refresh always downloads, even when the flag says the tables are current; any other item
        // is passed to the superclass.
        if (item.getItemId() == R.id.refresh) {
            download();
            handled = true;

        } else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    public OurServicesCategory() {
    }

    @Override
    public void onResume() {
        // Sets the action bar title each time the fragment resumes, including on return from the
        // back stack; the cast requires the host to be HomeActivity.
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.our_services);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        setHasOptionsMenu(true);

        listView = new ListView(getActivity());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                Bundle bundle = new Bundle();
                // The position is an index into ourServicesCategoryList, which backs the adapter;
                // the category's _id goes on under "_id", where OurServicesSubCategory reads it to
                // load that category row.
                bundle.putInt("_id", ourServicesCategoryList.get(position).get_id());
                OurServicesSubCategory obj = OurServicesSubCategory.newInstance();
                obj.setArguments(bundle);
                // Replaces whatever is in R.id.container and adds the change to the back stack, so
                // Back returns to this list.
                fragmentManager.beginTransaction().replace(R.id.container, obj).addToBackStack(null).commit();
            }
        });


        SharedPreferences pref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // The flag defaults to true, so a first run with no stored value downloads; only a fully
        // parsed response sets it to false.
        boolean is_our_services_updated = pref.getBoolean("is_our_services_updated", true);

        if (is_our_services_updated)
            download();
        else
            setListView();

        return listView;
    }

    private void setListView() {
        ServiceCat obj = new ServiceCat(context);
        obj.open();
        ourServicesCategoryList = obj.getAllRows();
        obj.close();

        // ArrayAdapter shows each ServiceCat through its toString(), one per row in the platform's
        // one-line layout.
        listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, ourServicesCategoryList));

    }

    public void download() {
        SharedPreferences pref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        // The user is identified by the "rg_id" preference, sent as "0" when it has never been
        // stored.
        String url = "https://portal.example/service_api/Services_mob?uid=" + pref.getString("rg_id", "0");

        Log.d("url", url);

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setMessage("Loading...");
        pDialog.show();
        // The dialog can't be dismissed while the tables are rewritten. Both the success and error
        // listeners dismiss it.
        pDialog.setCancelable(false);

        RequestQueue queue = StaticDataClass.getRequestQueue(getActivity());

        // Request a string response from the provided URL.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.d("Response", response);
                ServiceCat DBobj = new ServiceCat(context);
                ServiceList DBobj2 = new ServiceList(context);
                ServSubCat DBobj3 = new ServSubCat(context);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be an object holding the arrays "ServCat", "ServList" and
                    // "ServSubCat"; a missing one throws JSONException and lands in the catch
                    // below.
                    JSONArray jsonArrayCategory = jsonObject.getJSONArray("ServCat");

                    DBobj.open();
                    // Each table is emptied before refilling, so rows absent from the response are
                    // dropped rather than kept.
                    DBobj.deleteAll();
                    int i;
                    for (i = 0; i < jsonArrayCategory.length(); i++) {
                        JSONObject jsonArrayCategoryJSONObject = jsonArrayCategory.getJSONObject(i);

                        // JSON field names are taken from allColumns, so each item's keys must
                        // match the table's column names; allColumns[0] is not read from the JSON.
                        ServiceCat obj = new ServiceCat(
                                jsonArrayCategoryJSONObject.getInt(DBobj.allColumns[1]),
                                jsonArrayCategoryJSONObject.getString(DBobj.allColumns[2]));

                        DBobj.Insert(obj);

                    }
                    DBobj.close();

                    //get ServList
                    JSONArray jsonArrayServiceList = jsonObject.getJSONArray("ServList");

                    DBobj2.open();
                    DBobj2.deleteAll();
                    for (i = 0; i < jsonArrayServiceList.length(); i++) {
                        JSONObject jsonArrayServiceListJSONObject = jsonArrayServiceList.getJSONObject(i);

                        ServiceList obj2 = new ServiceList(
                                jsonArrayServiceListJSONObject.getInt(DBobj2.allColumns[1]),
                                jsonArrayServiceListJSONObject.getInt(DBobj2.allColumns[2]),
                                jsonArrayServiceListJSONObject.getString(DBobj2.allColumns[3]),
                                jsonArrayServiceListJSONObject.getString(DBobj2.allColumns[4]),
                                jsonArrayServiceListJSONObject.getString(DBobj2.allColumns[5]),
                                jsonArrayServiceListJSONObject.getString(DBobj2.allColumns[6])
                        );

                        DBobj2.Insert(obj2);

                    }
                    DBobj2.close();

                    //get ServSubCat
                    JSONArray jsonArrayServSubCat = jsonObject.getJSONArray("ServSubCat");

                    DBobj3.open();
                    DBobj3.deleteAll();

                    for (i = 0; i < jsonArrayServSubCat.length(); i++) {
                        JSONObject jsonArrayServSubCatJSONObject = jsonArrayServSubCat.getJSONObject(i);

                        ServSubCat obj3 = new ServSubCat(
                                jsonArrayServSubCatJSONObject.getInt(DBobj3.allColumns[1]),
                                jsonArrayServSubCatJSONObject.getString(DBobj3.allColumns[2]),
                                jsonArrayServSubCatJSONObject.getInt(DBobj3.allColumns[3])
                        );

                        DBobj3.Insert(obj3);

                    }
                    DBobj3.close();

                    // Cleared only after all three tables are refilled, so a response that fails
                    // to parse leaves the flag set and the next onCreateView downloads again.
                    context.getSharedPreferences(
                            context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_our_services_updated", false).apply();

                    setListView();

                } catch (JSONException e) {
                    // On a parse failure the tables keep whatever was written before the
                    // exception, and the list shows the current category table.
                    e.printStackTrace();
                    DBobj.close();
                    DBobj2.close();
                    DBobj3.close();
                    setListView();
                }
                // Reached after both the success path and the JSON failure path, so the
                // non-cancelable dialog closes once a response arrives.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                // A network or server error falls back to the stored tables and leaves the flag as
                // it was, so the list shows the last downloaded data.
                setListView();
                pDialog.dismiss();
            }
        }

        );
        queue.add(strReq);

    }
}
