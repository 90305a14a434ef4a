/*
 * Binds TelephoneDirectory records to list rows, showing institution name, mobile, land phone,
 * email, address and post office. The panchayat, district and state fields of the row layout are
 * always hidden. As in SkilledWorkersAdapter, each call inflates a fresh row. Numbers of at least
 * ten characters gain a call icon and a click that places a direct call.
 */
package rkr.mobiz.forthepeople.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.models.TelephoneDirectory;

public class TelephoneDirectoryAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference; click listeners look up their record by position when tapped.
     */
    List<TelephoneDirectory> telephoneDirectoryList;

    public TelephoneDirectoryAdapter(Context context, List<TelephoneDirectory> telephoneDirectoryList) {
        this.context = context;
        this.telephoneDirectoryList = telephoneDirectoryList;
    }

    @Override
    public int getCount() {
        return telephoneDirectoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return telephoneDirectoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.telephone_directory_list_adapter, parent, false);
            TextView name = (TextView) convertView.findViewById(R.id.TDLA_Name);
            TextView mobile = (TextView) convertView.findViewById(R.id.TDLA_Mobile);
            TextView landPhone = (TextView) convertView.findViewById(R.id.TDLA_Landphone);
            TextView email = (TextView) convertView.findViewById(R.id.TDLA_Email);
            TextView address = (TextView) convertView.findViewById(R.id.TDLA_Address);
            TextView panchayat = (TextView) convertView.findViewById(R.id.TDLA_Panchayat);
            TextView district = (TextView) convertView.findViewById(R.id.TDLA_District);
            TextView state = (TextView) convertView.findViewById(R.id.TDLA_State);
            TextView post = (TextView) convertView.findViewById(R.id.TDLA_Post);

            // These three views are part of the layout but never filled here; hiding them keeps
            // empty lines out of each row.
            panchayat.setVisibility(View.GONE);
            district.setVisibility(View.GONE);
            state.setVisibility(View.GONE);

            name.setText(telephoneDirectoryList.get(position).getTD_inst_name());
            mobile.setText(telephoneDirectoryList.get(position).getTD_Mobile());
            mobile.setGravity(Gravity.BOTTOM);
            // Example: a 10-character mobile such as "0471234567" gets the call icon and listener,
            // while a shorter or empty value is shown as plain text with no click action.
            if(mobile.getText().length()>=10) {
                mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.sym_action_call, 0);
                mobile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (telephoneDirectoryList.get(position).getTD_Mobile().length() >= 10) {
                            Intent intent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" +
                                            telephoneDirectoryList.get(position).getTD_Mobile()));
                            context.startActivity(intent);
                        }
                    }
                });
            }

            landPhone.setText(telephoneDirectoryList.get(position).getTD_Landphone());
            landPhone.setGravity(Gravity.BOTTOM);
            if(landPhone.getText().length()>=10) {
                landPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.sym_action_call, 0);
                landPhone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Re-checked at click time against the list entry, so the call uses the
                        // record's current number rather than the text shown when the row was
                        // bound.
                        if (telephoneDirectoryList.get(position).getTD_Landphone().length() >= 10) {
                            Intent intent = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" +
                                            telephoneDirectoryList.get(position).getTD_Landphone()));
                            context.startActivity(intent);
                        }
                    }
                });
            }
            email.setText(telephoneDirectoryList.get(position).getTD_Email());
            address.setText(telephoneDirectoryList.get(position).getTD_Address());
            // The post office line is the only one of the four location views left visible.
            post.setText(telephoneDirectoryList.get(position).getTD_PO());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

}
