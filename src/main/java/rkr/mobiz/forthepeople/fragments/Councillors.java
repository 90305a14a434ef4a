package rkr.mobiz.forthepeople.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.adapters.BoardMemberAdapter;
import rkr.mobiz.forthepeople.models.Counsellor;
import rkr.mobiz.forthepeople.models.StaticDataClass;

/**
 * Lists the municipality's councillors from the Counsellor table, refreshed from the service when
 * is_counselors_updated is true (the default) or on the refresh menu.
 */
public class Councillors extends Fragment {

    ListView listView;
    Context con;

    public static Councillors newInstance() {
        return new Councillors();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            download();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.councillors);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();
        setHasOptionsMenu(true);
        listView = new ListView(con);

        if (con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getBoolean("is_counselors_updated", true))
            download();
        else
            setListView();

        return listView;
    }

    private void setListView() {
        Counsellor DBobj = new Counsellor(con);
        DBobj.open();
        listView.setAdapter(new BoardMemberAdapter(con, DBobj.getAllRows()));
        DBobj.close();
    }

    private void download() {
        String url = "http://api.example/service/fetch_counsellors?userid=" + con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0");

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
                Counsellor DBobj = new Counsellor(con);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    DBobj.open();
                    DBobj.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        DBobj.Insert(new Counsellor(jsonObject.getString(DBobj.allColumns[1]).trim(),
                                jsonObject.getString(DBobj.allColumns[2]).trim(),
                                jsonObject.getString(DBobj.allColumns[3]).trim(),
                                jsonObject.getString(DBobj.allColumns[4]).trim()));
                    }
                    DBobj.close();
                    con.getSharedPreferences(con.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_counselors_updated", false).commit();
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
                VolleyLog.d("Response", "Error: " + error.getMessage());
                setListView();
                pDialog.dismiss();
            }
        });

        requestQueue.add(strReq);
    }
}
