/*
 * Binds a list of Labours records to list rows, inflating one fresh row per position and showing
 * name, mobile, land phone, email and address. Numbers of ten or more characters get a call icon
 * and a click that places a direct call. The spam button on each row opens a reason dialog through
 * reasonDialog. A non-empty reason is sent by uploadSpam as a GET request on the shared Volley
 * queue from StaticDataClass, with a progress dialog shown until the reply or error arrives.
 */
package rkr.mobiz.forthepeople.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.models.Labours;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class SkilledWorkersAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start call intents, build dialogs and toasts, and get the request
     * queue; AlertDialog and ProgressDialog need a context that can show windows, such as an
     * Activity.
     */
    Context context;
    /**
     * Held by reference, not copied. Click listeners look up their record by position when tapped,
     * not when the row is bound.
     */
    List<Labours> laboursList;

    public SkilledWorkersAdapter(Context context, List<Labours> laboursList) {
        this.context = context;
        this.laboursList = laboursList;
    }

    @Override
    public int getCount() {
        return laboursList.size();
    }

    @Override
    public Object getItem(int position) {
        return laboursList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {

                convertView = inflater.inflate(R.layout.skilled_workers_list_adapter, parent, false);
                TextView name = (TextView) convertView.findViewById(R.id.SWLA_Name);
                TextView mobile = (TextView) convertView.findViewById(R.id.SWLA_Mobile);
                TextView phone = (TextView) convertView.findViewById(R.id.SWLA_Landphone);
                TextView email = (TextView) convertView.findViewById(R.id.SWLA_Email);
                TextView address = (TextView) convertView.findViewById(R.id.SWLA_Address);
                ImageButton spam = (ImageButton) convertView.findViewById(R.id.SWLA_spam);
                // The listener captures the position and reads the record's id only when tapped;
                // concatenating with an empty string turns the id into the String that
                // reasonDialog expects.
                spam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reasonDialog(""+laboursList.get(position).getSL_id());
                    }
                });

                name.setText(laboursList.get(position).getSL_name());
                mobile.setText(laboursList.get(position).getSL_mobile());
                // Only numbers with ten or more characters become callable. For example,
                // "9876543210" (10 characters) gets the call icon and listener, while "12345"
                // stays plain text. The length is checked again on click against the current list
                // entry.
                if(mobile.getText().length()>=10) {
                    mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.sym_action_call, 0);
                    mobile.setGravity(Gravity.BOTTOM);
                    mobile.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (laboursList.get(position).getSL_mobile().length() >= 10) {
                                // ACTION_CALL dials at once without the dialer's confirmation
                                // step, which on Android requires the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" +
                                                laboursList.get(position).getSL_mobile()));
                                context.startActivity(intent);
                            }
                        }
                    });
                }
                phone.setText(laboursList.get(position).getSL_phnumber());
                // Unlike mobile, the land phone gets bottom gravity whatever its length.
                phone.setGravity(Gravity.BOTTOM);
                if(phone.getText().length()>=10) {
                    phone.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.sym_action_call, 0);
                    phone.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (laboursList.get(position).getSL_phnumber().length() >= 10) {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" +
                                                laboursList.get(position).getSL_phnumber()));
                                context.startActivity(intent);
                            }
                        }
                    });
                }
                email.setText(laboursList.get(position).getSL_email());
                address.setText(laboursList.get(position).getSL_address());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Builds a non-cancelable dialog around a single-line text field, so Back and outside taps do
     * not close it; only the two buttons do. Report Spam with empty text shows a toast and sends
     * nothing. Otherwise the text and the record id go to uploadSpam.
     */
    private void reasonDialog(final String SL_id){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        final EditText reason = new EditText(context);
        reason.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        reason.setInputType(InputType.TYPE_CLASS_TEXT);
        alertDialogBuilder.setView(reason);
        alertDialogBuilder.setTitle("Reason");
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Report Spam",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (reason.getText().toString().isEmpty()) {
                                    Toast.makeText(context, "Please type the Reason",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    uploadSpam(SL_id, reason.getText().toString());
                                }
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The reason is URI-encoded before being appended as msg, while SL_id is appended as given.
     * Only a body equal to "Success", ignoring case, shows the confirmation toast. Any other body
     * just closes the progress dialog, and a network or HTTP error shows the failure toast.
     */
    public void uploadSpam(String SL_id, String reason){
        final String url = "http://service.example/forthepeople_service/spam_labour?lb_id="+SL_id+"&&msg="+Uri.encode(reason);
        Log.d("url", url);

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading...");
        RequestQueue queue = StaticDataClass.getRequestQueue(context);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                pDialog.dismiss();
                try {
                    if (response.equalsIgnoreCase("Success")) {
                        Toast.makeText(context, "Spam Reported", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Response", "Error: " + error.getMessage());
                pDialog.dismiss();
                Toast.makeText(context, "Report Failed, please try again", Toast.LENGTH_LONG).show();
            }
        });
        // Adding request to volley request queue
        queue.add(strReq);
        // Shown after queuing. Volley delivers responses on the main thread, so the callbacks that
        // dismiss the dialog cannot run before this call returns.
        pDialog.show();
    }

}
