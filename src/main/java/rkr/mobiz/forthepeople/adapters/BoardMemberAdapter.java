/*
 * Turns a list of Counsellor records into board-member rows showing photo, name, designation and
 * mobile number. Each getView() call inflates a new row and decodes the photo from its Base64
 * text, with "0" marking a record that has no photo.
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

import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.models.Counsellor;

public class BoardMemberAdapter extends BaseAdapter{
    Context context;
    List<Counsellor> counsellorList;

    public BoardMemberAdapter(Context context, List<Counsellor> counsellorList){
        this.context = context;
        this.counsellorList = counsellorList;
    }
    @Override
    public int getCount() {
        return counsellorList.size();
    }

    @Override
    public Object getItem(int position) {
        return counsellorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated every time, so scrolling also decodes each photo again.
            convertView = inflater.inflate(R.layout.board_member_list_adapter, parent, false);

            ImageView profilePic = (ImageView)convertView.findViewById(R.id.BM_ProfilePic);
            TextView name = (TextView)convertView.findViewById(R.id.BM_Name);
            TextView designation = (TextView)convertView.findViewById(R.id.BM_Designation);
            TextView mobile = (TextView)convertView.findViewById(R.id.BM_Mobile);

            // The literal "0" selects the bundled profile drawable. A null image throws on
            // equals() and lands in the catch.
            if(counsellorList.get(position).getImage().equals("0")){
                profilePic.setImageResource(R.drawable.profile);
            }else{
                // Text that is not valid Base64 makes decode() throw, so the catch returns the row
                // without name, designation or mobile. Bytes that do not form an image give a null
                // bitmap, which leaves the picture empty.
                byte[] imageData = Base64.decode(counsellorList.get(position).getImage(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                profilePic.setImageBitmap(bitmap);
            }
            name.setText(counsellorList.get(position).getName());
            designation.setText(counsellorList.get(position).getDesg());
            mobile.setText(counsellorList.get(position).getMobile());
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
}
