/*
 * Shows one tab per department stored in the local Department table, using a ViewPager driven by a
 * SlidingTabLayout. onCreateView reads the department names into Titles, and setView hands them to
 * the pager adapter and then reopens the tab saved under "current_tab" once. The refresh menu item
 * starts two network requests. downloadDepartments replaces every stored department, and download
 * upserts the user's notifications by notification id, reports each one via resp_notification_mob
 * and then re-runs onCreateView. Clearing "is_notification_updated" after a successful
 * notification download is what lets HomeLatestNews read stored rows instead of fetching again.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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
import rkr.mobiz.forthepeople.adapters.ViewPagerAdapterHome;
import rkr.mobiz.forthepeople.controllers.SlidingTabLayout;
import rkr.mobiz.forthepeople.models.Department;
import rkr.mobiz.forthepeople.models.Notification_fetch;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class Home extends Fragment {
    View view;

    /**
     * Page titles in the order getAllRows returned the departments; entry i is the title of pager
     * page i.
     */
    CharSequence Titles[];
    Bundle savedInstanceState;
    LayoutInflater inflater;
    ViewPager pager;
    ViewGroup container;

    Context context;

    /**
     * Creates the fragment with no arguments; everything it shows comes from local tables and
     * preferences.
     */
    public static Home newInstance() {
        return new Home();
    }

    /**
     * The refresh action appears only because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The two downloads run side by side, so the two responses can arrive in either
        // order. Only download()'s callbacks rebuild the tabs.
        if (item.getItemId() == R.id.refresh) {
            downloadDepartments();
            download();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets the action-bar title on every resume; the cast means the host activity must be a
     * HomeActivity.
     */
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.home);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        context = getActivity();
        // These are kept so download() can run onCreateView again from its callbacks and rebuild
        // the tabs from the refreshed tables in the view already on screen.
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        // On the first call getView() is still null, so the layout is inflated. When download()
        // calls this method again after the view exists, the existing view is reused and its pager
        // and tabs are reconfigured rather than a second layout being created.
        view = getView() != null ? getView() : inflater.inflate(R.layout.home, container, false);

        // Department acts as the table accessor here; it is opened before getAllRows and closed
        // straight after, before any view work.
        Department DBobj = new Department(context);
        DBobj.open();
        List<Department> departmentList = DBobj.getAllRows();
        DBobj.close();

        Titles = new CharSequence[departmentList.size()];
        for (int i = 0; i < departmentList.size(); i++) {
            Titles[i] = departmentList.get(i).getDP_name();
        }

        setView();

        return view;
    }

    private void setView() {
        // A new adapter is set on every call, so the pages follow the Titles just read rather than
        // those from the previous build.
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new ViewPagerAdapterHome(getActivity(), getChildFragmentManager(), Titles));

        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        // Every tab gets the same indicator colour, whatever its position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.selector);
            }
        });
        tabs.setViewPager(pager);

        // "current_tab" is a one-shot hint: it is applied and then removed, so later rebuilds do
        // not jump back to it. Any exception here, such as a non-int value stored under that key,
        // is only printed.
        try {
            if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).contains("current_tab")) {
                pager.setCurrentItem(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("current_tab", 0));
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().remove("current_tab").apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the full department list and replaces the local table with it; the tabs on screen
     * do not change until they are next built.
     */
    private void downloadDepartments() {
        String url = "https://api.example/service/get_departments";
        Log.d("url", url);

        RequestQueue queue = StaticDataClass.getRequestQueue(context);

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                Department DBobj = new Department(context);
                try {
                    // The response is an object whose "Departments" array holds one entry per
                    // department. The column names at indices 1 to 4 of allColumns are used as the
                    // JSON keys, and index 0 is never read from the response.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("Departments");
                    DBobj.open();
                    // deleteAll runs before the loop, so after a full parse the table holds just
                    // the server's list. If an entry fails to parse partway, the rows inserted so
                    // far stay and the flag below is left unchanged.
                    DBobj.deleteAll();
                    for (int n = 0; n < jsonArray.length(); n++) {
                        JSONObject object = jsonArray.getJSONObject(n);

                        DBobj.Insert(new Department(object.getInt(DBobj.allColumns[1]),
                                object.getString(DBobj.allColumns[2]),
                                object.getString(DBobj.allColumns[3]),
                                object.getInt(DBobj.allColumns[4])));

                    }
                    DBobj.close();
                    // "is_departments_updated" is cleared only after every entry has been stored.
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_departments_updated", false).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
            }
        });

        queue.add(strReq);
    }

    /**
     * The user id comes from "rg_id" and is sent as "0" when unset. The dialog is dismissed on
     * success, on a JSON failure and on a network error.
     */
    private void download() {
        String url = "https://api.example/service/notification?userid=" + getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0");
        Log.d("url", url);

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");

        RequestQueue queue = StaticDataClass.getRequestQueue(getActivity());

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                // The same Notification_fetch object serves as the open table accessor and, in the
                // update branch, as the row buffer passed to updateRow.
                Notification_fetch DBobj = new Notification_fetch(context);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    DBobj.open();
                    for (int n = 0; n < jsonArray.length(); n++) {
                        JSONObject object = jsonArray.getJSONObject(n);

                        // report each received notification back to the server

                        resp_notification_mob(object.getLong(DBobj.allColumns[3]));

                        // Entries are matched to stored rows by notification id (allColumns[3]).
                        // For a stored id, the local _id is copied onto DBobj and every other
                        // field is overwritten from the JSON before updateRow; an unseen id is
                        // inserted as a new row. For example, receiving ids 5 and 7 when only 5 is
                        // stored updates one row and inserts one.
                        if (DBobj.contains(object.getLong(DBobj.allColumns[3]))) {
                            DBobj.set_id(DBobj.get_id(object.getLong(DBobj.allColumns[3])));
                            DBobj.setMessage(object.getString(DBobj.allColumns[1]));
                            DBobj.setUploads(object.getString(DBobj.allColumns[2]));
                            DBobj.setNotid(object.getLong(DBobj.allColumns[3]));
                            DBobj.setType(object.getString(DBobj.allColumns[4]));
                            DBobj.setUtype(object.getInt(DBobj.allColumns[5]));
                            DBobj.setDate(object.getString(DBobj.allColumns[6]));
                            DBobj.updateRow(DBobj);
                        } else {
                            DBobj.Insert(new Notification_fetch(object.getString(DBobj.allColumns[1]),
                                    object.getString(DBobj.allColumns[2]),
                                    object.getLong(DBobj.allColumns[3]),
                                    object.getString(DBobj.allColumns[4]),
                                    object.getInt(DBobj.allColumns[5]),
                                    object.getString(DBobj.allColumns[6])));
                        }
                    }
                    DBobj.close();
                    // Clearing "is_notification_updated" lets HomeLatestNews show stored rows
                    // without downloading; a parse failure leaves the flag as it was.
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", false).apply();
                    onCreateView(inflater, container, savedInstanceState);

                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                    // The tabs are rebuilt even after a parse failure, from whatever the
                    // department table holds.
                    onCreateView(inflater, container, savedInstanceState);
                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                // A network error still rebuilds the tabs from local data before the dialog
                // closes.
                onCreateView(inflater, container, savedInstanceState);
                pDialog.dismiss();
            }
        });

        queue.add(strReq);
        // show() runs after add() but before any callback, because Volley delivers responses later
        // on the main thread, so the dismiss calls come after it.
        pDialog.show();

    }

    /**
     * Tells the server that a notification reached the device; the reply and any error are only
     * logged.
     */
    private void resp_notification_mob(Long notid) {
        String url = "https://api.example/service/resp_notification_mob?NO_id=" + notid;
        Log.d("url", url);

        RequestQueue queue = StaticDataClass.getRequestQueue(context);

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

        queue.add(strReq);
    }


}
