/*
 * Shows one municipality summary record in one of three layouts, chosen by the stored preference
 * quick_summary_child_no: a labelled fact sheet, a history text, or a zoomable map picture. The
 * record comes from the local MunicipalitySummary table. download fetches the data as a JSON array
 * from the web service, replaces the table contents, then calls setView to fill whichever widgets
 * onCreateView bound. The preference is_quick_summary_updated picks the path: while it is true or
 * unset, a new view downloads, and once a download succeeds it is set false so later views read
 * the table directly. The options menu's refresh item forces a download at any time.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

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
import rkr.mobiz.forthepeople.controllers.ZoomableImageView;
import rkr.mobiz.forthepeople.models.MunicipalitySummary;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class QuickSummary extends Fragment {

    /**
     * Only the widgets of the layout chosen in onCreateView get bound; the rest stay null, which
     * is why setView reads the same preference before touching any of them.
     */
    TextView description;
    TextView grade;
    TextView sthapitham, village, taluk, district, loksabha, area,
            ward, population, pattikajathi, pattikavargam, boundries;
    ZoomableImageView map;

    /**
     * Set to the host activity in onCreateView; setView and download use it for preferences, the
     * table and the toast.
     */
    Context context;

    public static QuickSummary newInstance() {
        return new QuickSummary();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the refresh item that onOptionsItemSelected answers with a new download.
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret;

        // Refresh downloads whatever is_quick_summary_updated says; every other item goes to the
        // default handling.
        if (id == R.id.refresh) {
            download();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the bound widgets from the table each time the fragment returns to the front, so
        // a download that finished while it was not added is shown then.
        setView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this the refresh item from onCreateOptionsMenu would not be offered.
        setHasOptionsMenu(true);
        context = getActivity();

        View v = null;
        int child_no = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("quick_summary_child_no", 0);

        // 0 picks the fact sheet, 1 the history text and 2 the map; the default 0 applies when the
        // key was never written. Any other value binds nothing and leaves v null.
        switch (child_no) {
            case 0:
                v = inflater.inflate(R.layout.quick_summary,
                        container, false);
                sthapitham = (TextView) v.findViewById(R.id.QS_Sthabitham);
                grade = (TextView) v.findViewById(R.id.QS_Grade);
                village = (TextView) v.findViewById(R.id.QS_Village);
                taluk = (TextView) v.findViewById(R.id.QS_Taluk);
                district = (TextView) v.findViewById(R.id.QS_District);
                loksabha = (TextView) v.findViewById(R.id.QS_Loksabha);
                area = (TextView) v.findViewById(R.id.QS_Area);
                ward = (TextView) v.findViewById(R.id.QS_Ward);
                population = (TextView) v.findViewById(R.id.QS_Populatioin);
                pattikajathi = (TextView) v.findViewById(R.id.QS_Pattikajathi);
                pattikavargam = (TextView) v.findViewById(R.id.QS_Pattikavargam);
                boundries = (TextView) v.findViewById(R.id.QS_Athirukal);
                break;
            case 1:
                v = inflater.inflate(R.layout.tile_description,
                        container, false);
                description = (TextView) v.findViewById(R.id.TD_description);
                break;
            case 2:
                v = inflater.inflate(R.layout.mapview,
                        container, false);
                map = (ZoomableImageView) v.findViewById(R.id.map);

                // A missing key reads as true, giving 0, so the first view downloads; after a
                // successful download the flag is false, giving 1, and the stored row is shown.
                int Fragstatus = context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE).getBoolean("is_quick_summary_updated", true) ?
                        0 : 1;

                switch (Fragstatus) {
                    case 0:
                        download();
                        break;
                    case 1:
                        setView();

                }

                ZoomControls zoomControls = (ZoomControls) v.findViewById(R.id.zoomControls);
                // Each tap adds 0.1 to both axes with no upper limit, e.g. 1.0 becomes 1.1, then
                // 1.2; the View scale properties are changed, so the whole view grows.
                zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float curentScaleX = map.getScaleX();
                        float curentScaleY = map.getScaleY();
                        map.setScaleX((float) (curentScaleX + 0.1));
                        map.setScaleY((float) (curentScaleY + 0.1));
                    }
                });

                zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float curentScaleX = map.getScaleX();
                        float curentScaleY = map.getScaleY();
                        // Stops at the last step above zero; the float sums drift, so half a step is added.
                        if (curentScaleX > 0.15f && curentScaleY > 0.15f) {
                            map.setScaleX((float) (curentScaleX - 0.1));
                            map.setScaleY((float) (curentScaleY - 0.1));
                        }
                    }
                });

                // Returning here keeps the map case from running the shared download-or-show step
                // below a second time.
                return v;
        }

        int Fragstatus = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE).getBoolean("is_quick_summary_updated", true) ?
                0 : 1;

        switch (Fragstatus) {
            case 0:
                download();
                break;
            case 1:
                setView();
        }

        return v;
    }

    private void setView() {
        // A download's reply may arrive after the user has left this screen.
        if (!isAdded()) {
            return;
        }
        MunicipalitySummary DBobj = new MunicipalitySummary(context);
        // DBobj is later pointed at the first row, so table keeps the opened instance for the
        // close at the end.
        MunicipalitySummary table = DBobj;
        DBobj.open();

        int nomrows = DBobj.getAllRows().size();

        // With an empty table no widget is filled and each keeps the text it had.
        if (nomrows > 0)
        {
            // Only the first row is shown, even when the reply held several.
            DBobj = DBobj.getAllRows().get(0);

            // Must match the choice made in onCreateView, since only that layout's widgets are
            // non-null.
            int child_no = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("quick_summary_child_no", 0);

            switch (child_no) {
                case 0:
                    ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.quick_summary);

                    sthapitham.setText("-   " + DBobj.getAM_established());
                    grade.setText("-   " + DBobj.getAM_grade());
                    village.setText("-   " + DBobj.getAM_villages());
                    taluk.setText("-   " + DBobj.getAM_taluk());
                    district.setText("-   " + DBobj.getAM_district());
                    loksabha.setText("-   " + DBobj.getAM_lokasabha());
                    area.setText("-   " + DBobj.getAM_area());
                    ward.setText("-   " + DBobj.getAM_ward());
                    // The total is the int sum of both counts, e.g. 1200 women and 1150 men print
                    // 2350; both fields must hold plain integer strings for Integer.parseInt.
                    population.setText(
                            "-   " + getResources().getString(R.string.women) + "   - " + DBobj.getAM_female_population()
                                    + "\n   " + getResources().getString(R.string.man) + "   - " + DBobj.getAM_male_population()
                                    + "\n   " + getResources().getString(R.string.total) + "   - "
                                    + ((Integer.parseInt(DBobj.getAM_female_population()))
                                    + (Integer.parseInt(DBobj.getAM_male_population()))));
                    // Same women, men and total layout and summing rule as the population line,
                    // for the pattikajathi counts.
                    pattikajathi.setText(
                            "-   " + getResources().getString(R.string.women) + "   - " + DBobj.getAM_castfemale_population()
                                    + "\n   " + getResources().getString(R.string.man) + "   - " + DBobj.getAM_castmale_population()
                                    + "\n   " + getResources().getString(R.string.total) + "   - "
                                    + ((Integer.parseInt(DBobj.getAM_castfemale_population()))
                                    + (Integer.parseInt(DBobj.getAM_castmale_population()))));
                    pattikavargam.setText(
                            "-   " + getResources().getString(R.string.women) + "   - " + DBobj.getAM_tribefemale_population()
                                    + "\n   " + getResources().getString(R.string.man) + "   - " + DBobj.getAM_tribemale_population()
                                    + "\n   " + getResources().getString(R.string.total) + "   - "
                                    + ((Integer.parseInt(DBobj.getAM_tribefemale_population()))
                                    + (Integer.parseInt(DBobj.getAM_tribemale_population()))));
                    boundries.setText(
                            "-   " + getResources().getString(R.string.east) + "   - " + DBobj.getAM_east_border()
                                    + "\n\n   " + getResources().getString(R.string.west) + "   - " + DBobj.getAM_west_border()
                                    + "\n\n   " + getResources().getString(R.string.south) + "   - " + DBobj.getAM_south_border()
                                    + "\n\n   " + getResources().getString(R.string.north) + "   - " + DBobj.getAM_north_border());
                    break;
                case 1:
                    ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.history);
                    description.setText(DBobj.getAM_history());
                    break;
                case 2:
                    ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.map);
                    // The stored image is a Base64 string; decodeByteArray returns null when the
                    // bytes are not a picture Android can read, which leaves the map empty.
                    byte[] imageData = Base64.decode(DBobj.getAM_image(), Base64.DEFAULT);

                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            imageData, 0, imageData.length);

                    map.setImageBitmap(bitmap);
                    break;
            }
        }

       // Runs whether or not a row was found.
       table.close();
    }

    private void download() {
        // Falls back to "0" when no rg_id is stored.
        String url = "http://service.example/forthepeople_service/fetch_summary?userid="
                + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("rg_id", "0");

        Log.d("url", url);

        // Non-cancelable so the user waits; both the success and the error listener dismiss it.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);

        // The shared queue runs the request off the main thread, and Volley delivers both
        // callbacks on the main thread, which lets them update views.
        RequestQueue queue = StaticDataClass.getRequestQueue(getActivity());
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                MunicipalitySummary DBobj = new MunicipalitySummary(context);
                try {
                    // Parsing happens before the table is opened, so a reply that is not a JSON
                    // array leaves the stored rows untouched.
                    JSONArray jsonArray = new JSONArray(response);

                    DBobj.open();
                    // Old rows go first so the table holds only this reply; an empty array leaves
                    // it empty.
                    DBobj.deleteAll();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Entries 1 to 20 of allColumns give the JSON keys in the order the
                        // constructor takes them; index 0 is not read from the reply. A missing
                        // key throws JSONException, ending the loop with the rows inserted so far
                        // kept.
                        DBobj.Insert(new MunicipalitySummary(
                                jsonObject.getString(DBobj.allColumns[1]),
                                jsonObject.getString(DBobj.allColumns[2]),
                                jsonObject.getString(DBobj.allColumns[3]),
                                jsonObject.getString(DBobj.allColumns[4]),
                                jsonObject.getString(DBobj.allColumns[5]),
                                jsonObject.getString(DBobj.allColumns[6]),
                                jsonObject.getString(DBobj.allColumns[7]),
                                jsonObject.getString(DBobj.allColumns[8]),
                                jsonObject.getString(DBobj.allColumns[9]),
                                jsonObject.getString(DBobj.allColumns[10]),
                                jsonObject.getString(DBobj.allColumns[11]),
                                jsonObject.getString(DBobj.allColumns[12]),
                                jsonObject.getString(DBobj.allColumns[13]),
                                jsonObject.getString(DBobj.allColumns[14]),
                                jsonObject.getString(DBobj.allColumns[15]),
                                jsonObject.getString(DBobj.allColumns[16]),
                                jsonObject.getString(DBobj.allColumns[17]),
                                jsonObject.getString(DBobj.allColumns[18]),
                                jsonObject.getString(DBobj.allColumns[19]),
                                jsonObject.getString(DBobj.allColumns[20])));
                    }

                    DBobj.close();

                    // commit writes synchronously; from here on, new views read the table instead
                    // of downloading.
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                            .edit().putBoolean("is_quick_summary_updated", false).commit();

                    // setView checks isAdded, so a reply that arrives after the fragment is gone
                    // only updates the table.
                    setView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DBobj.close();
                    // On a parse failure the view is still refilled from whatever the table now
                    // holds.
                    setView();
                }

                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                // A network failure leaves the table as it was, so the last saved summary, if any,
                // is shown.
                setView();
                pDialog.dismiss();
                Toast.makeText(context, "Internet Error, try again", Toast.LENGTH_LONG).show();
            }
        });

        queue.add(strReq);
    }

}
