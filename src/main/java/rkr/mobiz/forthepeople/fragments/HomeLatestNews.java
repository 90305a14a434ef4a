/*
 * Lists stored notifications in a ListView, either all of them or those of one department picked
 * by the "news_department" argument. On creation it downloads first when "is_notification_updated"
 * is true or unset, storing results the same way Home does; otherwise it reads straight from the
 * local table, and either path builds the list through setListView with a limit of 10. A "Load
 * more" footer raises the limit, a tap opens NewsFullViewer for that row, and a long press offers
 * a Delete popup that removes the row and reloads the first page. notificationFetchList is the
 * list handed to the current adapter, so click positions index into it directly.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import rkr.mobiz.forthepeople.adapters.NewsAdapter;
import rkr.mobiz.forthepeople.models.Department;
import rkr.mobiz.forthepeople.models.Notification_fetch;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class HomeLatestNews extends Fragment {
    ListView listView;
    TextView listFooter;

    Context context;

    /**
     * Replaced whole by each setListView call. Positions below its size are notification rows, and
     * the position equal to its size is the footer.
     */
    List<Notification_fetch> notificationFetchList = new ArrayList<>();

    /**
     * Department filter; 0, the default when no argument is given, shows every notification.
     */
    Integer news_department = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list and footer are recreated on each onCreateView, and the ListView itself is
        // returned as the root view, with no layout inflated.
        listView = new ListView(getActivity());
        listFooter = new TextView(getActivity());
        listFooter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        listFooter.setText("Load more ...");
        listFooter.setTextSize(15);

        // Reset so that the click handlers see no rows until the first load has run.
        notificationFetchList = new ArrayList<>();

        context = getActivity();


        if (getArguments() != null && getArguments().containsKey("news_department")) {
            news_department = getArguments().getInt("news_department");
        }

        // The flag defaults to true, so a first run with no stored value downloads; download here
        // and in Home set it to false after a full parse.
        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("is_notification_updated", true)) {
            download();
        } else {
            setListView(10);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < notificationFetchList.size()) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Bundle bundle = new Bundle();
                    // "_id" is the local row id passed to NewsFullViewer in its arguments; replace
                    // plus addToBackStack lets Back return to this list.
                    bundle.putInt("_id", notificationFetchList.get(position).get_id());
                    NewsFullViewer obj = NewsFullViewer.newInstance();
                    obj.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.container, obj).addToBackStack(null).commit();
                } else {
                    // The footer sits at the position equal to the row count, so the new limit is
                    // 10 plus the rows shown. With 10 rows shown, the footer is position 10 and
                    // the limit becomes 20, then 30 after the next tap. If 15 rows come back for a
                    // limit of 20, the footer is at 15 and the next limit is 25.
                    setListView(10 + position);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                // The popup opens 50 px right of and 30 px below the row's top-left corner on
                // screen, for a notification row only (not the "Load more" footer). Returning true
                // consumes the long press, so no item click follows.
                if (position < notificationFetchList.size())
                    showPopup(getActivity(), location[0] + 50, location[1] + 30, position);

                return true;
            }
        });


        return listView;
    }

    public void showPopup(Activity activity, int x, int y, final int position) {
        Log.i("Method", "Popup Called");

        // Overwrites the shared context field with the given activity, which the delete handler
        // and setListView then use.
        context = activity;

        Button delete = new Button(activity);
        delete.setText("Delete");

        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(delete);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.showAtLocation(listView, Gravity.NO_GRAVITY, x, y);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Notification_fetch dataNotification = new Notification_fetch(context);
                dataNotification.open();
                // Deletes the row at the position captured when the popup opened, then reloads
                // with a limit of 10, so an expanded list drops back to its first page.
                dataNotification.deleteRow(notificationFetchList.get(position));
                dataNotification.close();

                setListView(10);
                popup.dismiss();
            }
        });
    }

    /**
     * Reads up to limit rows for the current filter, opening both tables and closing them
     * afterwards. Index 1 goes through an overload that takes an extra argument of 4. Any other
     * non-zero index is mapped to a department id with getDP_id and filtered by that id.
     */
    private void setListView(Integer limit) {
        RequestQueue queue = StaticDataClass.getRequestQueue(context);

        Notification_fetch DBobj = new Notification_fetch(context);
        DBobj.open();
        Department departmentDBobj = new Department(context);
        departmentDBobj.open();
        if (news_department == 0) {
            notificationFetchList = DBobj.getAllRows(limit);
        } else if (news_department == 1) {
            notificationFetchList = DBobj.getAllRows(String.valueOf(departmentDBobj.getDP_id(news_department)), 4, limit);
        } else {
            notificationFetchList = DBobj.getAllRows(String.valueOf(departmentDBobj.getDP_id(news_department)), limit);
        }
        DBobj.close();
        departmentDBobj.close();
        // Removing the footer first keeps a single footer across repeated calls. It is added back
        // only when at least 10 rows came back, so a shorter list shows no "Load more".
        listView.removeFooterView(listFooter);
        if (notificationFetchList.size() >= 10)
            listView.addFooterView(listFooter);
        listView.setAdapter(new NewsAdapter(context, notificationFetchList, queue));
    }


    /**
     * Performs the same download and upsert as Home. On success, on a parse failure or on a
     * network error, it ends by rebuilding this list at limit 10 from the local table and
     * dismissing the dialog.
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
                Notification_fetch DBobj = new Notification_fetch(context);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    DBobj.open();
                    for (int n = 0; n < jsonArray.length(); n++) {
                        JSONObject object = jsonArray.getJSONObject(n);

                        // report each received notification back to the server

                        resp_notification_mob(object.getLong(DBobj.allColumns[3]));
                        // A known notification id (allColumns[3]) keeps its local _id and has
                        // every other field overwritten through updateRow, while an unknown id
                        // becomes a new row. A repeated download therefore adds no second row for
                        // an id that is already stored.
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
                    // Cleared only after the whole array has parsed, so the next onCreateView
                    // reads locally instead of downloading.
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("is_notification_updated", false).apply();

                    setListView(10);

                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                    setListView(10);
                }
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());

                setListView(10);

                pDialog.dismiss();
            }
        });

        queue.add(strReq);
        // Shown after the request is queued; Volley posts the callbacks to the main thread later,
        // so dismiss follows show.
        pDialog.show();

    }

    /**
     * Reports one notification id to the server; the reply and any error are only logged.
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
