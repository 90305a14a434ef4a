/*
 * Shows one patron's profile and that patron's notification list, with both chosen by the integer
 * "personal_profile_child_no" in the app's shared preferences. When the view is created, two
 * preference flags decide the source of each part. If a flag is set, the data is fetched from the
 * server, written into the local Patrons or Notification_fetch table, and the flag is cleared. If
 * a flag is clear, the screen reads the local table directly. In both cases the screen is filled
 * from the database, so network or parse failures still show whatever is cached. A button switches
 * between the profile text and the message list, a tap opens the full item, and a long press
 * offers deletion.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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
import rkr.mobiz.forthepeople.models.Notification_fetch;
import rkr.mobiz.forthepeople.models.Patrons;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class PersonalProfile extends Fragment
{
    /**
     * Bound in onCreateView; every other method assumes these are non-null, so none may run before
     * the view exists.
     */
    ImageView profilePhonto;
    TextView name, number, email, address, about, messageTitle;
    Button myProfile;
    ListView listView;
    /**
     * Set to the host activity in onCreateView and replaced by the activity passed to showPopup;
     * the preference reads, database helpers and request queues all go through it.
     */
    Context context;
    LinearLayout aboutLayout, messageLayout;

    ScrollView aboutLayoutScroll;
    /**
     * Rows currently shown by the list adapter; click positions index into it, so it must always
     * be replaced together with the adapter, as setListView does.
     */
    List<Notification_fetch> notificationFetchList;

    /**
     * Takes no arguments because the fragment reads everything it shows from shared preferences.
     */
    public static PersonalProfile newInstance ()
    {
        return new PersonalProfile ();
    }

    /**
     * Called only because onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu (menu, inflater);
        inflater.inflate (R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean handled;
        // Refresh re-downloads the profile only; the notification list is not refetched here.
        if (item.getItemId () == R.id.refresh)
        {
            download ();
            handled = true;
        }
        else
            handled = super.onOptionsItemSelected (item);
        return handled;
    }

    @Override
    public void onResume ()
    {
        super.onResume ();

        // onResume runs after onCreateView, so context and messageTitle are already set here; the
        // cast below requires the host to be a HomeActivity.
        int personalChildNo = context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE).getInt ("personal_profile_child_no", 0);
        switch (personalChildNo)
        {
            case 9:
                ((HomeActivity) getActivity ()).getSupportActionBar ().setTitle (R.string.collector);
                messageTitle.setText (" Collector's Message ");
                break;
            case 10:
                ((HomeActivity) getActivity ()).getSupportActionBar ().setTitle (R.string.chairman);
                messageTitle.setText (" Chairman's Message ");
                break;
            case 12:
                ((HomeActivity) getActivity ()).getSupportActionBar ().setTitle (R.string.mla);
                messageTitle.setText (" M.L.A's Message ");
                break;
            case 8:
                ((HomeActivity) getActivity ()).getSupportActionBar ().setTitle (R.string.mp);
                messageTitle.setText (" M.P's Message ");
                break;
            case 7:
                ((HomeActivity) getActivity ()).getSupportActionBar ().setTitle (R.string.ministers);
                messageTitle.setText (" Minister's Message ");
                break;
            // Numbers other than 7, 8, 9, 10 and 12, including the default 0, leave the action bar
            // title and message heading as they were.
            default:
                break;
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Must be set first, because setView, setListView and download below all read preferences
        // through this field.
        context = getActivity ();
        setHasOptionsMenu (true);

        View view = inflater.inflate (R.layout.personal_profile, container, false);

        profilePhonto = (ImageView) view.findViewById (R.id.PP_ProfilePhoto);
        name = (TextView) view.findViewById (R.id.PP_Name);
        number = (TextView) view.findViewById (R.id.PP_Number);
        email = (TextView) view.findViewById (R.id.PP_Email);
        address = (TextView) view.findViewById (R.id.PP_Address);
        about = (TextView) view.findViewById (R.id.PP_About);
        messageTitle = (TextView) view.findViewById (R.id.PP_NotificationTitle);

        aboutLayout = (LinearLayout) view.findViewById (R.id.PP_AboutLayout);
        messageLayout = (LinearLayout) view.findViewById (R.id.PP_MessageLayout);
        aboutLayoutScroll = (ScrollView) view.findViewById (R.id.PP_AboutLayoutScroll);

        myProfile = (Button) view.findViewById (R.id.PP_MyProfileBtn);
        myProfile.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // The label names the panel the next tap will show; e.g. with the profile hidden,
                // one tap shows the profile, hides the messages and relabels the button "Message".
                if (aboutLayoutScroll.getVisibility () == View.GONE)
                {
                    aboutLayoutScroll.setVisibility (View.VISIBLE);
                    messageLayout.setVisibility (View.GONE);
                    myProfile.setText ("Message");
                }
                else
                {
                    aboutLayoutScroll.setVisibility (View.GONE);
                    messageLayout.setVisibility (View.VISIBLE);
                    myProfile.setText ("My Profile");
                }
            }
        });

        listView = (ListView) view.findViewById (R.id.PP_Notification);
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener ()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                FragmentManager fragmentManager = getActivity ().getSupportFragmentManager ();
                Bundle bundle = new Bundle ();
                // The position matches notificationFetchList because setListView assigns the list
                // and its adapter together; the viewer receives only the row's local id.
                bundle.putInt ("_id", notificationFetchList.get (position).get_id ());
                NewsFullViewer fragmentView = NewsFullViewer.newInstance ();
                fragmentView.setArguments (bundle);
                // Added to the back stack so Back returns to this profile.
                fragmentManager
                    .beginTransaction ()
                    .replace (R.id.container, fragmentView)
                    .addToBackStack (null).commit ();
            }
        });

        listView.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener ()
        {
            @Override
            public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id)
            {
                // Screen coordinates of the pressed row's top-left corner; the popup is placed 50
                // pixels right and 30 pixels down from it.
                int[] location = new int[2];
                view.getLocationOnScreen (location);
                showPopup (getActivity (), location[0] + 50, location[1] + 30, position);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        // The flag defaults to true, so the first run with no saved value downloads; download
        // clears it, and later views read the local Patrons table.
        if (context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE)
            .getBoolean ("is_patrons_updated", true))
        {
            download ();
        }
        else
        {
            setView ();
        }

        // Same scheme for notifications, always showing at most 10 rows.
        if (context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE)
            .getBoolean ("is_notification_updated", true))
        {
            downloadNotification ();
        }
        else
        {
            setListView (10);
        }

        return view;
    }

    /**
     * Shows a one-button popup at the given screen point; Delete removes the row at position from
     * the local table, reloads the list and closes the popup.
     */
    public void showPopup (final Activity context, int x, int y, final int position)
    {
        Log.i ("Method", "Popup Called");
        this.context = context;

        final Button delete = new Button (context);
        delete.setText ("Delete");

        final PopupWindow popup = new PopupWindow (context);
        popup.setContentView (delete);

        popup.setWidth (WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight (WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable (true);

        // With NO_GRAVITY, x and y are taken as offsets from the top-left of the screen; listView
        // only supplies the window token.
        popup.showAtLocation (listView, Gravity.NO_GRAVITY, x, y);
        delete.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View view)
            {
                Notification_fetch dataNotification = new Notification_fetch (context);
                dataNotification.open ();
                // The row object comes from the current list, so this must run before setListView
                // replaces that list; reloading then realigns positions with the table.
                dataNotification.deleteRow (notificationFetchList.get (position));
                dataNotification.close ();
                setListView (10);
                popup.dismiss ();
            }
        });
    }

    /**
     * Reads up to limit rows for the current child number, replacing both the backing list and the
     * adapter, which also gets the shared request queue.
     */
    private void setListView (Integer limit)
    {
        RequestQueue queue = StaticDataClass.getRequestQueue (context);

        Notification_fetch DBobj = new Notification_fetch (context);
        DBobj.open ();
        notificationFetchList = DBobj.getAllRows (context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE).getInt ("personal_profile_child_no", 0), limit);
        DBobj.close ();

        listView.setAdapter (new NewsAdapter (context, notificationFetchList, queue));
    }

    private void setView ()
    {
        // getRow and getRowWithUserType return a separate object (or null), so the opened instance
        // is kept in table to be closed at the end.
        Patrons DBobj = new Patrons (context);
        Patrons table = DBobj;
        DBobj.open ();
        // Number 7 is looked up by the stored "minister_id" (default 0); every other number is
        // looked up by a user type equal to the child number.
        if (context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE).getInt ("personal_profile_child_no", 0) == 7)
        {
            DBobj = DBobj.getRow (context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE).getInt ("minister_id", 0));
        }
        else
        {
            DBobj = DBobj.getRowWithUserType (context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE).getInt ("personal_profile_child_no", 0));
        }

        // With no matching row the views keep their previous contents.
        if (DBobj != null)
        {
            // "0" marks a patron with no photo and shows the bundled default; any other value is
            // Base64 image data decoded into a bitmap.
            if (DBobj.getImage ().equals ("0"))
            {
                profilePhonto.setImageResource (R.drawable.profile);
            }
            else
            {
                byte[] imageData = Base64.decode (DBobj.getImage (), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray (imageData, 0, imageData.length);
                profilePhonto.setImageBitmap (bitmap);
            }
            name.setText (DBobj.getName ());
            number.setText (DBobj.getNumber ());
            email.setText (DBobj.getEmail ());
            address.setText (DBobj.getAddress ());
            about.setText (DBobj.getAbout ());

        }
        table.close ();

    }

    /**
     * Fetches the user's notifications by "rg_id" (default "0") and upserts them into the local
     * table keyed by column 3; on success it clears the flag, and every outcome ends by redrawing
     * from the database.
     */
    private void downloadNotification ()
    {
        String url = "http://api.example/service/notification?userid=" + getActivity ().getSharedPreferences (getActivity ().getPackageName (), Context.MODE_PRIVATE).getString ("rg_id", "0");
        Log.d ("url", url);
        final ProgressDialog pDialog = new ProgressDialog (getActivity ());
        pDialog.setMessage ("Loading...");
        RequestQueue queue = StaticDataClass.getRequestQueue (getActivity ());

        StringRequest strReq = new StringRequest (Request.Method.GET,
            url, new Response.Listener<String> () {
            @Override
            public void onResponse (String response)
            {
                // Volley delivers this on the main thread, so touching the list and the dialog
                // here is allowed.
                Log.d ("Response", response);
                Notification_fetch DBobj = new Notification_fetch (context);
                try
                {
                    JSONArray jsonArray = new JSONArray (response);

                    DBobj.open ();

                    for (int i = 0; i < jsonArray.length (); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject (i);
                        // Each received id is acknowledged to the server, whether the row is new
                        // or already stored.
                        resp_notification_mob (jsonObject.getLong (DBobj.allColumns[3]));
                        if (DBobj.contains (jsonObject.getLong (DBobj.allColumns[3])))
                        {
                            // The local _id is looked up by the server id so updateRow overwrites
                            // the existing row instead of adding a duplicate.
                            DBobj.set_id (DBobj.get_id (jsonObject.getLong (DBobj.allColumns[3])));
                            DBobj.setMessage (jsonObject.getString (DBobj.allColumns[1]));
                            DBobj.setUploads (jsonObject.getString (DBobj.allColumns[2]));
                            DBobj.setNotid (jsonObject.getLong (DBobj.allColumns[3]));
                            DBobj.setType (jsonObject.getString (DBobj.allColumns[4]));
                            DBobj.setUtype (jsonObject.getInt (DBobj.allColumns[5]));
                            DBobj.setDate (jsonObject.getString (DBobj.allColumns[6]));
                            DBobj.updateRow (DBobj);
                        }
                        else
                        {
                            DBobj.Insert (new Notification_fetch (
                                jsonObject.getString (DBobj.allColumns[1]),
                                jsonObject.getString (DBobj.allColumns[2]),
                                jsonObject.getLong (DBobj.allColumns[3]),
                                jsonObject.getString (DBobj.allColumns[4]),
                                jsonObject.getInt (DBobj.allColumns[5]),
                                jsonObject.getString (DBobj.allColumns[6])
                            ));
                        }
                    }
                    DBobj.close ();

                    // apply writes the flag asynchronously; the next onCreateView reads the
                    // in-memory value, so the list then comes from the database.
                    context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE)
                        .edit ()
                        .putBoolean ("is_notification_updated", false)
                        .apply ();
                    setListView (10);
                }
                catch (JSONException e)
                {
                    // A malformed response keeps whatever rows were written before the failing
                    // item and still redraws from the database.
                    e.printStackTrace ();
                    DBobj.close ();
                    setListView (10);
                }
                pDialog.dismiss ();
            }
        }, new Response.ErrorListener () {

            @Override
            public void onErrorResponse (VolleyError error)
            {
                // On network failure the cached rows are shown unchanged, and the flag stays set,
                // so the next view creation retries.
                VolleyLog.d ("Response", "Error: " + error.getMessage ());
                setListView (10);
                pDialog.dismiss ();
            }
        });

        // The dialog is shown after queuing; since the callback runs later on the main thread,
        // dismissal always follows show.
        queue.add (strReq);
        pDialog.show ();
    }

    /**
     * Sends a single GET carrying the server notification id; the reply is only logged and nothing
     * waits on it.
     */
    private void resp_notification_mob (final Long notid)
    {
        String url = "http://api.example/service/resp_notification_mob?NO_id=" + notid;
        Log.d ("url", url);
        RequestQueue queue = StaticDataClass.getRequestQueue (context);

        StringRequest strReq = new StringRequest (Request.Method.GET,
            url, new Response.Listener<String> () {
            @Override
            public void onResponse (String response)
            {
                Log.d ("Response", response);
            }
        }, new Response.ErrorListener () {

            @Override
            public void onErrorResponse (VolleyError error)
            {
                VolleyLog.d ("Response", "Error: " + error.getMessage ());
            }
        });

        queue.add (strReq);

    }

    /**
     * Replaces the whole Patrons table with the server's list for "rg_id" and redraws; a
     * non-cancelable dialog blocks the screen until either callback dismisses it.
     */
    private void download ()
    {
        String url = "http://api.example/service/fetch_person?userid=" + context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE).getString ("rg_id", "0");
        Log.d ("url", url);
        final ProgressDialog pDialog = new ProgressDialog (getActivity ());
        pDialog.setMessage ("Loading...");
        pDialog.show ();
        pDialog.setCancelable (false);
        RequestQueue queue = StaticDataClass.getRequestQueue (getActivity ());

        StringRequest strReq = new StringRequest (Request.Method.GET,
            url, new Response.Listener<String> () {
            @Override
            public void onResponse (String response)
            {
                Log.d ("Response", response);
                Patrons DBobj = new Patrons (context);
                try
                {
                    JSONArray jsonArray = new JSONArray (response);

                    DBobj.open ();
                    // All old rows are cleared first, so a fully parsed response leaves exactly
                    // the server's rows; a parse failure leaves only the rows inserted before it.
                    DBobj.deleteAll ();

                    for (int i = 0; i < jsonArray.length (); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject (i);
                        // String fields are trimmed before storing; column 7 is read as an
                        // integer, the type that getRowWithUserType matches against.
                        DBobj.Insert (new Patrons (
                            jsonObject.getString (DBobj.allColumns[1]).trim (),
                            jsonObject.getString (DBobj.allColumns[2]).trim (),
                            jsonObject.getString (DBobj.allColumns[3]).trim (),
                            jsonObject.getString (DBobj.allColumns[4]).trim (),
                            jsonObject.getString (DBobj.allColumns[5]).trim (),
                            jsonObject.getString (DBobj.allColumns[6]).trim (),
                            jsonObject.getInt (DBobj.allColumns[7])
                        ));
                    }
                    DBobj.close ();

                    // commit writes synchronously, so the cleared flag is on disk before setView
                    // runs.
                    context.getSharedPreferences (context.getPackageName (), Context.MODE_PRIVATE)
                        .edit ()
                        .putBoolean ("is_patrons_updated", false)
                        .commit ();

                    setView ();
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                    DBobj.close ();
                    setView ();
                }
                pDialog.dismiss ();

            }
        }, new Response.ErrorListener () {

            @Override
            public void onErrorResponse (VolleyError error)
            {
                VolleyLog.d ("Response", "Error: " + error.getMessage ());
                // Network failure leaves the flag set and falls back to the cached table, so the
                // next view creation downloads again.
                setView ();
                pDialog.dismiss ();
            }
        });

        queue.add (strReq);
    }
}
