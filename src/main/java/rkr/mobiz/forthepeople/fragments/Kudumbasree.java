/*
 * Shows Kudumbasree details and a list of stored notifications in one fragment, with a button that
 * toggles between an about panel and a notification panel. Both datasets are cached in local
 * tables. onCreateView reads two shared-preference flags, which default to true, and for each one
 * either downloads from the service with Volley or reads the cache straight away. Each download
 * callback writes rows, clears its flag once every element has parsed, and then rebinds the views
 * from the tables, so what is shown comes from the local store rather than from the response
 * itself. The refresh menu item reruns only the details download.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import rkr.mobiz.forthepeople.adapters.NewsAdapter;
import rkr.mobiz.forthepeople.models.KudumbasreeModel;
import rkr.mobiz.forthepeople.models.Notification_fetch;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class Kudumbasree extends Fragment {

    /**
     * Detail text views, filled by setView from the first cached row.
     */
    TextView description, aim, services;
    /**
     * Context used for preferences, tables and the request queue; it is set from the activity in
     * onCreateView and set again by showPopup.
     */
    Context con;
    ListView listView;
    /**
     * Rows last bound to the list. The click, long-click and delete handlers index into it by list
     * position, and setListView replaces it together with the adapter so the two stay matched.
     */
    List<Notification_fetch> notificationFetchList;
    LinearLayout aboutLayout, notificationLayout;
    Button switchLayout;

    public static Kudumbasree newInstance() {
        return new Kudumbasree();
    }

    /**
     * Adds the refresh item. It only appears because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reruns the details download only; the notification download is not triggered
        // from here.
        if (item.getItemId() == R.id.refresh) {
            download();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Casts the host to HomeActivity to reach its action bar, so this fragment expects to be
        // hosted there.
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.kudumbasree);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();

        this.setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.kudumbasree, container, false);
        description = (TextView) view.findViewById(R.id.K_description);
        aim = (TextView) view.findViewById(R.id.K_aim);
        services = (TextView) view.findViewById(R.id.K_service);
        listView = (ListView) view.findViewById(R.id.K_notificationList);

        // Opens the tapped notification in NewsFullViewer, passing its row id under "_id" and
        // adding the transaction to the back stack so Back returns here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putInt("_id", notificationFetchList.get(position).get_id());
                NewsFullViewer obj = NewsFullViewer.newInstance();
                obj.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, obj)
                        .addToBackStack(null)
                        .commit();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The popup is offset 50 px right and 30 px down from the row's top-left corner on
                // screen; for a row at (0, 400) it shows at (50, 430).
                int loc[] = new int[2];
                view.getLocationOnScreen(loc);
                showPopup(getActivity(), loc[0] + 50, loc[1] + 30, position);
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        aboutLayout = (LinearLayout) view.findViewById(R.id.K_aboutLayout);
        notificationLayout = (LinearLayout) view.findViewById(R.id.K_notificationLayout);

        switchLayout = (Button) view.findViewById(R.id.K_switchBtn);
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switcher();
            }
        });

        // The flag defaults to true, so a first run with nothing stored downloads. Once a download
        // succeeds the flag is stored as false, and later opens read the cache.
        if (con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getBoolean("is_kudumbasree_updated", true))
            download();
        else
            setView();

        // switcher flips the panels and binds the cached notification rows when it reveals the
        // notification panel; downloadNotification then rebinds the list once its response
        // arrives.
        if (con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getBoolean("is_notification_updated", true)) {
            switcher();
            downloadNotification();
        } else {
            // Otherwise the list is bound from the cache and the panels keep their current
            // visibility.
            setListView(10);
        }

        return view;
    }

    /**
     * Chooses the panel from the about panel's current visibility. The button label names the
     * panel that the next press will show. Each switch to notifications rebinds the list from the
     * table, so rows downloaded or deleted in the meantime appear.
     */
    private void switcher() {
        if (aboutLayout.getVisibility() == View.VISIBLE) {
            aboutLayout.setVisibility(View.GONE);
            notificationLayout.setVisibility(View.VISIBLE);
            switchLayout.setText("About Kudumbasree");
            setListView(10);
        } else {
            aboutLayout.setVisibility(View.VISIBLE);
            notificationLayout.setVisibility(View.GONE);
            switchLayout.setText("Message");
        }
    }

    /**
     * Shows a one-button popup at screen coordinates x, y. position is the list row to delete.
     * This also repoints con at the given activity.
     */
    public void showPopup(final Activity activity, int x, int y, final int position) {
        Log.i("Method", "Popup Called");
        con = activity;
        Button delete = new Button(activity);
        delete.setText("Delete");
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(delete);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // listView serves only as the window anchor. With NO_GRAVITY, x and y are measured from
        // the screen's top-left corner.
        popup.showAtLocation(listView, Gravity.NO_GRAVITY, x, y);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the row at the position captured at long-press time, then rebinds the
                // list from the table so that positions line up with the data again.
                Notification_fetch dataNotification = new Notification_fetch(con);
                dataNotification.open();
                dataNotification.deleteRow(notificationFetchList.get(position));
                dataNotification.close();
                setListView(10);
                popup.dismiss();
            }
        });
    }


    /**
     * Reads at most limit stored notifications selected by "9" and rebinds the adapter, which
     * loads its images through the app's request queue.
     */
    private void setListView(Integer limit) {

        // Create a new Adapter
        RequestQueue requestQueue = StaticDataClass.getRequestQueue(con);
        // The table is opened only for the read and closed before binding, so the adapter works
        // from the returned List.
        Notification_fetch DBobj = new Notification_fetch(con);
        DBobj.open();
        notificationFetchList = DBobj.getAllRows("9", limit);
        DBobj.close();
        // A new adapter is created on every call instead of updating the old one.
        listView.setAdapter(new NewsAdapter(con, notificationFetchList, requestQueue));

    }

    /**
     * Only the first cached row is used. With an empty table, the text views keep whatever text
     * they already had.
     */
    private void setView() {
        KudumbasreeModel DBobj = new KudumbasreeModel(con);
        DBobj.open();
        List<KudumbasreeModel> kudumbasreeModelList = DBobj.getAllRows();
        DBobj.close();
        if (kudumbasreeModelList.size() > 0) {
            KudumbasreeModel kudumbasreeModel = kudumbasreeModelList.get(0);
            description.setText(kudumbasreeModel.getKbsre_title());

            aim.setText(kudumbasreeModel.getKbsre_aim());

            services.setText(kudumbasreeModel.getKbsre_services());
        }


    }

    /**
     * Merges the user's notifications into the table by notification id: known ids are updated in
     * place under their existing local row id, and new ones are inserted. The user id comes from
     * "rg_id" in preferences, or "0" if it is absent.
     */
    private void downloadNotification() {

        String url = "https://api.example/forthepeople_service/notification?userid=" +
                getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0");

        Log.d("url", url);
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");

        RequestQueue requestQueue = StaticDataClass.getRequestQueue(getActivity());

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                // This helper object is both the open table handle and, in the update branch, the
                // record passed to updateRow.
                Notification_fetch DBobj = new Notification_fetch(con);
                try {


                    JSONArray jsonArray = new JSONArray(response);

                    DBobj.open();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element starts its own acknowledgement request carrying its
                        // notification id. The merge does not wait for these requests, and their
                        // outcome does not change it.
                        resp_notification_mob(jsonObject.getLong(DBobj.allColumns[3]));
                        // allColumns[3] is the notification id field, and rows are matched on it
                        // rather than on the local row id.
                        if (DBobj.contains(jsonObject.getLong(DBobj.allColumns[3]))) {

                            // The existing local id is loaded first so that updateRow targets the
                            // stored row rather than adding a new one.
                            DBobj.set_id(DBobj.get_id(jsonObject.getLong(DBobj.allColumns[3])));
                            DBobj.setMessage(jsonObject.getString(DBobj.allColumns[1]));
                            DBobj.setUploads(jsonObject.getString(DBobj.allColumns[2]));
                            DBobj.setNotid(jsonObject.getLong(DBobj.allColumns[3]));
                            DBobj.setType(jsonObject.getString(DBobj.allColumns[4]));
                            DBobj.setUtype(jsonObject.getInt(DBobj.allColumns[5]));
                            DBobj.setDate(jsonObject.getString(DBobj.allColumns[6]));

                            DBobj.updateRow(DBobj);

                        } else {
                            // An unseen id is inserted with the six payload fields, and no local
                            // id is supplied.
                            Notification_fetch notification_fetch = new Notification_fetch(jsonObject.getString(DBobj.allColumns[1]),
                                    jsonObject.getString(DBobj.allColumns[2]),
                                    jsonObject.getLong(DBobj.allColumns[3]),
                                    jsonObject.getString(DBobj.allColumns[4]),
                                    jsonObject.getInt(DBobj.allColumns[5]),
                                    jsonObject.getString(DBobj.allColumns[6]));
                            DBobj.Insert(notification_fetch);
                        }

                    }
                    DBobj.close();
                    // Reached only after every element has parsed. A JSONException skips this line,
                    // so the flag stays true and the next open downloads again.
                    con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", false).apply();
                    setListView(10);

                } catch (JSONException e) {
                    // Elements merged before the failing one stay stored. The table is closed and
                    // the list is rebound from whatever it holds.
                    e.printStackTrace();
                    DBobj.close();
                    setListView(10);
                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error nothing is written and the flag stays set, so the
                // next open tries again; the cached rows are shown in the meantime.
                VolleyLog.d("Response", "Error: " + error.getMessage());
                setListView(10);
                pDialog.dismiss();
            }
        });

// Adding request to request queue
        requestQueue.add(strReq);


        // Volley delivers callbacks on the main thread, so dismiss() in a callback cannot run
        // before this show().
        pDialog.show();

    }


    /**
     * Sends a one-off GET reporting a notification id back to the service. Both the response and
     * any error are only logged.
     */
    private void resp_notification_mob(Long notid) {

        String url = "https://api.example/forthepeople_service/resp_notification_mob?NO_id="
                + notid;

        Log.d("url", url);

        RequestQueue requestQueue = StaticDataClass.getRequestQueue(con);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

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

// Adding request to request queue
        requestQueue.add(strReq);

    }

    /**
     * Replaces the cached details wholesale: the table is emptied, then refilled from the
     * "kudumbasree" array inside the response object.
     */
    private void download() {

        String url = "https://api.example/forthepeople_service/kudumbashree?userid=" + con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0");

        Log.d("url", url);
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        // Not cancelable, so the dialog stays up until a callback dismisses it.
        pDialog.setCancelable(false);

        RequestQueue requestQueue = StaticDataClass.getRequestQueue(getActivity());

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                KudumbasreeModel DBobj = new KudumbasreeModel(con);
                try {


                    JSONObject result = new JSONObject(response);
                    JSONArray jsonArray = result.getJSONArray("kudumbasree");

                    DBobj.open();
                    // The table is emptied before any element is parsed. A JSONException partway
                    // through the array therefore leaves only the rows inserted before it, and
                    // setView shows the first of those.
                    DBobj.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        KudumbasreeModel kudumbasreeModel = new KudumbasreeModel(jsonObject.getString(DBobj.allColumns[1]),
                                jsonObject.getString(DBobj.allColumns[2]),
                                jsonObject.getString(DBobj.allColumns[3]));
                        DBobj.Insert(kudumbasreeModel);

                    }
                    DBobj.close();
                    // commit writes the flag synchronously, unlike the apply used for the
                    // notification flag.
                    con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_kudumbasree_updated", false).commit();
                    setView();

                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                    setView();
                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                // A failed request leaves both the table and the flag as they were, and the cached
                // details are shown.
                setView();
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        requestQueue.add(strReq);
    }
}
