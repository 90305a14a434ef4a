/*
 * Feeds a list of blood donors into a ListView, building a fresh row from the telephone directory
 * layout on each getView() call. Each row shows the donor's fields and resolves the blood group id
 * to its name through the BloodGroup table. Phone numbers of ten or more characters get a call
 * icon and place a call when tapped.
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
import rkr.mobiz.forthepeople.models.BloodDonars;
import rkr.mobiz.forthepeople.models.BloodGroup;

public class BloodDonarAdapter extends BaseAdapter {
    Context context;
    List<BloodDonars> bloodDonarsList;
    public BloodDonarAdapter(Context context, List<BloodDonars> bloodDonarsList){
        this.context = context;
        this.bloodDonarsList = bloodDonarsList;
    }
    @Override
    public int getCount() {
        return bloodDonarsList.size();
    }

    @Override
    public Object getItem(int position) {
        return bloodDonarsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored and a new row inflated each time, so rows are never recycled
            // and every call also opens the BloodGroup table.
            convertView = inflater.inflate(R.layout.telephone_directory_list_adapter, parent, false);

            // The layout's ids come from the directory screen. The pairing below, not the id
            // names, decides which donor field lands in which view; for example, the blood group
            // name goes into TDLA_Mobile.
            TextView name = (TextView) convertView.findViewById(R.id.TDLA_Name);
            TextView bloodGroup = (TextView) convertView.findViewById(R.id.TDLA_Mobile);
            TextView mobile = (TextView) convertView.findViewById(R.id.TDLA_Landphone);
            TextView landline = (TextView) convertView.findViewById(R.id.TDLA_Email);
            TextView email = (TextView) convertView.findViewById(R.id.TDLA_Address);
            TextView location = (TextView) convertView.findViewById(R.id.TDLA_Panchayat);
            TextView address = (TextView) convertView.findViewById(R.id.TDLA_District);
            TextView gender = (TextView) convertView.findViewById(R.id.TDLA_State);
            TextView age = (TextView) convertView.findViewById(R.id.TDLA_Post);


            name.setText(bloodDonarsList.get(position).getPerson());
            BloodGroup DBobj = new BloodGroup(context);
            DBobj.open();
            // getBloodgroup() is the id looked up in the BloodGroup table. If the lookup throws,
            // the catch returns a row with only the name filled.
            bloodGroup.setText(DBobj.getRow(bloodDonarsList.get(position).getBloodgroup()).getBloodgroup_name());
            DBobj.close();
            mobile.setText(bloodDonarsList.get(position).getMobile());
            // Ten characters is the threshold for a callable number. Shorter text, such as an
            // empty field, gets no call icon and no click handler.
            if (mobile.getText().length() >= 10) {
                mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.sym_action_call, 0);
                mobile.setGravity(Gravity.BOTTOM);
                mobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The length is checked again at tap time against the list, not the view's
                        // text, so a number that changed after the row was built is checked once
                        // more.
                        if (bloodDonarsList.get(position).getMobile().length() >= 10) {
                            // ACTION_CALL places the call directly rather than opening the dialer
                            // with the number.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bloodDonarsList.get(position).getMobile()));
                            context.startActivity(intent);
                        }
                    }
                });
            }
            landline.setText(bloodDonarsList.get(position).getLandline());
            // Unlike the mobile field, the landline is bottom-aligned whether or not it is
            // callable.
            landline.setGravity(Gravity.BOTTOM);
            if (landline.getText().length() >= 10) {
                landline.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.sym_action_call, 0);
                landline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bloodDonarsList.get(position).getLandline().length() >= 10) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bloodDonarsList.get(position).getLandline()));
                            context.startActivity(intent);
                        }
                    }
                });
            }
            email.setText(bloodDonarsList.get(position).getEmail());
            location.setText(bloodDonarsList.get(position).getLocation());
            // Address and pincode share one view, on two lines.
            address.setText(bloodDonarsList.get(position).getAddress() + "\n" + bloodDonarsList.get(position).getPincode());
            // Gender 1 shows Male; every other value, including 0, shows Female.
            if (bloodDonarsList.get(position).getGender() == 1) {
                gender.setText("Male");
            } else {
                gender.setText("Female");
            }
            // String.valueOf is needed because setText(int) would treat the age as a string
            // resource id.
            age.setText(String.valueOf(bloodDonarsList.get(position).getAge()));
        }catch (Exception e){
            // On any failure the partly filled view is still returned, so the list keeps its row
            // count.
            e.printStackTrace();
        }
        return convertView;
    }
}
