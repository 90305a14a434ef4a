/*
 * Builds news rows from Notification_fetch records, each with a date, a message and an image. The
 * image starts as the logo stored under "23" in the Department table. It is replaced by the logo
 * for the notification's type when the notification has no upload, or by a picture fetched through
 * the shared Volley queue when it does. The database is opened for each row and closed on both the
 * normal and the failing path.
 */
package rkr.mobiz.forthepeople.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;

import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.models.Department;
import rkr.mobiz.forthepeople.models.Notification_fetch;

public class NewsAdapter extends BaseAdapter {
    Context context;
    List<Notification_fetch> notificationFetchList;
    RequestQueue queue;
    public NewsAdapter(Context context, List<Notification_fetch> notificationFetchList, RequestQueue queue){
        this.context = context;
        this.notificationFetchList = notificationFetchList;
        this.queue = queue;
    }
    @Override
    public int getCount() {
        return notificationFetchList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationFetchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Created before the try so the catch can close it.
        Department DBobj = new Department(context);
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no inflater, the passed convertView is returned unchanged, which may be null.
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.news_list_adapter, parent, false);
                final ImageView imageView = (ImageView) convertView.findViewById(R.id.N_Image);
                TextView message = (TextView)convertView.findViewById(R.id.N_message);
                TextView dateTime = (TextView)convertView.findViewById(R.id.N_dateTime);
                dateTime.setText(notificationFetchList.get(position).getDate());
                message.setText(notificationFetchList.get(position).getMessage());

                DBobj.open();
                // This default logo is set before any other choice, so it stays when neither
                // branch below replaces it.
                byte[] imageData = Base64.decode(DBobj.getDP_logo("23"), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                imageView.setImageBitmap(bitmap);
                // "0" in uploads means no attachment. The type then selects the logo, and a null
                // or "0" logo keeps the default.
                if (notificationFetchList.get(position).getUploads().equals("0")) {
                    if((DBobj.getDP_logo(notificationFetchList.get(position).getType()) == null) ||
                            (DBobj.getDP_logo(notificationFetchList.get(position).getType()).equalsIgnoreCase("0"))){
                    }else {
                        imageData = Base64.decode(DBobj.getDP_logo(notificationFetchList.get(position).getType()), Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    // Uploads holds a path appended to the server base address. Volley delivers
                    // the response later on the main thread and sets the ImageView made in this
                    // call; each call inflates a new row, so the bitmap cannot land in a row
                    // reused for another item.
                    final String url = "http://api.example" + notificationFetchList.get(position).getUploads();
                    // The bitmap is decoded to at most 100 by 100 pixels.
                    ImageRequest imageRequest = new ImageRequest(url,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    imageView.setImageBitmap(response);
                                }
                            }, 100, 100, null, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On failure the default or type logo stays.
                                    VolleyLog.e("Error", error);
                                }
                            });
                    queue.add(imageRequest);
                }
                DBobj.close();
            }
        }catch (Exception e){
            // Any decode or lookup failure closes the database here and returns the row with
            // whatever was set before the error.
            e.printStackTrace();
            DBobj.close();
        }
        return convertView;
    }
}
