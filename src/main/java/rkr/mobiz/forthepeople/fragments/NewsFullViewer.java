/*
 * Shows one notification in full. onCreateView reads the Notification_fetch row named by the _id
 * argument, fills the date and message views and, when the row has an upload, fetches that image
 * through the shared Volley queue and sets it on the image view when it arrives. The row is kept
 * in obj so onResume can look up the Department whose row matches the notification's type and use
 * its name as the action bar title. onCreateView runs before onResume, so obj is already loaded
 * when the title is chosen.
 */
package rkr.mobiz.forthepeople.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.models.Department;
import rkr.mobiz.forthepeople.models.Notification_fetch;
import rkr.mobiz.forthepeople.models.StaticDataClass;

/**
 * Shows one Notification_fetch row in full, chosen by the "_id" argument: its date, its whole
 * message and its uploaded image. The title is the name of the notification's department.
 */
public class NewsFullViewer extends Fragment {
    /**
     * An Integer, so null means the fragment got no arguments and no row is loaded.
     */
    Integer _id;

    /**
     * Null when there is no _id or no matching row; onResume checks it before use.
     */
    Notification_fetch obj;
    Context context;

    public static NewsFullViewer newInstance() {
        return new NewsFullViewer();
    }

    /**
     * With no row or no department for its type, the title stays as the previous screen set it.
     */
    public void onResume() {
        super.onResume();
        if (obj != null) {
            Department DBobj = new Department(context);
            DBobj.open();
            // The department row is looked up by the notification's type.
            Department department = DBobj.getRow(obj.getType());
            DBobj.close();

            if (department != null) {
                ((HomeActivity) getActivity()).getSupportActionBar().setTitle(department.getDP_name());
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();

        if (getArguments() != null) {
            // If the bundle lacks "_id", getInt yields 0 and row 0 is requested.
            _id = getArguments().getInt("_id");
        }

        View view = inflater.inflate(R.layout.news_full_viewer, container, false);

        TextView date = (TextView) view.findViewById(R.id.NF_date);
        TextView message = (TextView) view.findViewById(R.id.NF_message);
        final ImageView image = (ImageView) view.findViewById(R.id.NF_image);

        if (_id != null) {
            Notification_fetch DBobj = new Notification_fetch(context);
            DBobj.open();
            obj = DBobj.getRow(_id);
            DBobj.close();

            if (obj != null) {
                date.setText(obj.getDate());
                message.setText(obj.getMessage());

                // An uploads value of "0" means the notification has no image.
                if (!obj.getUploads().equals("0")) {
                    String url = "http://api.example" + obj.getUploads();
                    Log.d("url", url);

                    RequestQueue queue = StaticDataClass.getRequestQueue(context);
                    // Max width and height 0 keep the image at its full size.
                    ImageRequest imageRequest = new ImageRequest(url,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    // Volley delivers the bitmap on the main thread, so the view
                                    // can be set here directly.
                                    image.setImageBitmap(response);
                                }
                            }, 0, 0, null, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure only a log line is written, and the image view
                                    // keeps what the layout gave it.
                                    VolleyLog.d("Response", "Error: " + error.getMessage());
                                }
                            });
                    queue.add(imageRequest);
                }
            }
        }
        return view;
    }
}
