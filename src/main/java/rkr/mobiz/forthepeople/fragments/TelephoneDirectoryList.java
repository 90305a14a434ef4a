/*
 * Shows telephone directory entries in a list and lets the user search them in two ways.
 * Submitting a query downloads matching rows with Volley, replaces the local TelephoneDirectory
 * table with them and rebinds the list. Typing queries that table and offers the matches as search
 * suggestions. Picking a suggestion reads the rows for that suggestion's column 0 value from the
 * table into the list. The field telephoneDirectoryList is shared by these paths and every
 * rebinding reads it, so it must be replaced before setListView runs or a new adapter is set.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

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
import rkr.mobiz.forthepeople.adapters.TelephoneDirectoryAdapter;
import rkr.mobiz.forthepeople.models.StaticDataClass;
import rkr.mobiz.forthepeople.models.TelephoneDirectory;

public class TelephoneDirectoryList extends Fragment {

    public static final TelephoneDirectoryList newInstance() {
        return new TelephoneDirectoryList();
    }

    /**
     * The host activity is cast to HomeActivity to set the action bar title, so this fragment
     * throws ClassCastException under any other activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.telephone_directory);
    }

    /**
     * Set to the host activity in onCreateView, and used later by the adapters and the download
     * callback.
     */
    Context context;

    ListView listView;
    SearchView searchName;

    /**
     * Each download replaces this field with the rows it brings. After a suggestion is picked, this
     * field is replaced by rows read from the local table.
     */
    List<TelephoneDirectory> telephoneDirectoryList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.telephone_directory, container, false);

        listView = (ListView) view.findViewById(R.id.lvTelephoneDirectory);
        // Binds whatever the field holds: an empty list on first creation, or the rows kept from
        // earlier if the view is recreated for the same fragment instance.
        setListView();

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchName = (SearchView) view.findViewById(R.id.TD_SearchView);

        searchName.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchName.setQueryHint("Search Name");

        searchName.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true marks the submit as handled, so SearchView does not launch its own
            // search intent, and the query goes to download instead.
            @Override
            public boolean onQueryTextSubmit(String query) {
                download(query);
                return true;
            }

            // Runs on every keystroke and reads only the local table, so suggestions reflect what
            // the table holds, not the server.
            @Override
            public boolean onQueryTextChange(String query) {
                loadSearch(query);
                return true;
            }
        });

        searchName.setOnCloseListener(new SearchView.OnCloseListener() {
            // Returning false lets SearchView do its default close, clearing the text and
            // collapsing. Before that, the list is rebound to the current field.
            @Override
            public boolean onClose() {
                setListView();
                return false;
            }
        });

        return view;
    }


    /**
     * Each call builds a new adapter over the current list reference, so the field must be
     * replaced before this is called.
     */
    private void setListView() {
        listView.setAdapter(new TelephoneDirectoryAdapter(context, telephoneDirectoryList));
    }


    private void download(final String query) {
        // Uri.encode escapes the keyword, so a query like "a b&c" is sent as "a%20b%26c" and
        // cannot split the query string.
        String url = "http://service.example/forthepeople_service/get_TelephoneDiractory?keyword=" + Uri.encode(query);
        Log.d("url", url);
        // The dialog blocks interaction until one of the two listeners dismisses it.
        // setCancelable(false) keeps back presses from closing it early.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);
        // The app's one Volley queue, shared by every request.
        RequestQueue queue = StaticDataClass.getRequestQueue(getActivity());
        // Volley runs both listeners on the main thread, which lets them rebind the list view
        // directly.
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The array is read before anything is deleted, so a response without this key
                    // throws here and leaves both the table and the list unchanged.
                    JSONArray tDirectoryData = obj.getJSONArray("TelephoneDiractory");
                    // The table is replaced with the downloaded rows, which the suggestions read.
                    TelephoneDirectory DBobj = new TelephoneDirectory(context);
                    DBobj.open();
                    DBobj.deleteAll();
                    telephoneDirectoryList = new ArrayList<>();
                    // If an element lacks one of the keys, getString throws partway through the
                    // loop. The table and the field then keep only the rows parsed so far, and the
                    // list is not rebound.
                    for (int i = 0; i < tDirectoryData.length(); i++) {
                        JSONObject jsonObject = tDirectoryData.getJSONObject(i);
                        // Column names 1 to 6 of allColumns double as the JSON keys, so the
                        // server's field names must equal the table's column names.
                        TelephoneDirectory telephoneDirectory = new TelephoneDirectory(
                                jsonObject.getString(DBobj.allColumns[1]),
                                jsonObject.getString(DBobj.allColumns[2]),
                                jsonObject.getString(DBobj.allColumns[3]),
                                jsonObject.getString(DBobj.allColumns[4]),
                                jsonObject.getString(DBobj.allColumns[5]),
                                jsonObject.getString(DBobj.allColumns[6]));
                        telephoneDirectoryList.add(telephoneDirectory);
                        DBobj.Insert(telephoneDirectory);
                    }
                    DBobj.close();
                    // commit() writes synchronously before the list is rebound.
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_telephone_directory_updated",
                            false).commit();
                    setListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed even when parsing fails, because the catch does not return.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the table and the list keep their previous rows.
                VolleyLog.d("Response", "Error: " + error.getMessage());
                pDialog.dismiss();
            }
        });
        queue.add(strReq);
    }


    private void loadSearch(String query) {

        Log.i("Search", "Load Search Called : " + query);
        // Below Honeycomb nothing is searched and no suggestions are shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            TelephoneDirectory DBobj = new TelephoneDirectory(getActivity());
            DBobj.open();
            Cursor cursor = DBobj.search(query);
            // When the search finds no row, the cursor is closed and the previous suggestions
            // adapter stays in place.
            if (cursor.moveToFirst()) {
                Log.i("Cursor", " value : " + cursor.getString(5));
                // The replaced adapter's cursor is closed. moveToFirst has read the new cursor's
                // rows into its window, so it serves the suggestions after DBobj.close() below.
                if (searchName.getSuggestionsAdapter() != null) {
                    searchName.getSuggestionsAdapter().getCursor().close();
                }
                searchName.setSuggestionsAdapter(new SearchViewAdapter(context, cursor));
            } else {
                cursor.close();
            }
            DBobj.close();

        }

    }


    /**
     * Shows each suggestion row as column 1 and column 3 joined by " - ", so values "A" and "B"
     * appear as "A - B". It also turns a picked suggestion into list rows.
     */
    public class SearchViewAdapter extends CursorAdapter {

        /**
         * Overwritten by each newView call, so it holds only the view created last.
         */
        private TextView text;

        public SearchViewAdapter(Context context, Cursor cursor) {
            super(context, cursor, true);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view).setText(cursor.getString(1) + " - " + cursor.getString(3));
        }

        /**
         * Each new row view reinstalls the suggestion listener on the SearchView. The listener
         * captures this adapter's cursor, so picks are resolved against the rows this adapter
         * shows.
         */
        @Override
        public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
            text = new TextView(context);
            searchName.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int i) {
                    // The captured cursor is moved to the picked position, and its column 0 value
                    // selects the rows that getAllRows puts into the shared field.
                    cursor.moveToPosition(i);
                    TelephoneDirectory DBobj = new TelephoneDirectory(getActivity());
                    DBobj.open();
                    telephoneDirectoryList = DBobj.getAllRows(cursor.getInt(0));
                    DBobj.close();
                    listView.setAdapter(new TelephoneDirectoryAdapter(context, telephoneDirectoryList));
                    // Clearing the query with submit=false empties the box without starting a
                    // download.
                    searchName.setQuery("", false);
                    return true;
                }

                // Runs the same steps as onSuggestionSelect, which fires when a suggestion is
                // reached by keyboard navigation rather than tapped.
                @Override
                public boolean onSuggestionClick(int i) {
                    cursor.moveToPosition(i);
                    TelephoneDirectory DBobj = new TelephoneDirectory(getActivity());
                    DBobj.open();
                    telephoneDirectoryList = DBobj.getAllRows(cursor.getInt(0));
                    DBobj.close();
                    listView.setAdapter(new TelephoneDirectoryAdapter(context, telephoneDirectoryList));
                    searchName.setQuery("", false);
                    return true;
                }
            });

            return text;
        }
    }

}
