/*
 * Lists Patrons records as rows from the board-member layout, showing photo, name and number. A
 * new row is inflated for each getView() call. The photo is decoded from Base64 text unless it is
 * "0", which shows the bundled profile picture.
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
import rkr.mobiz.forthepeople.models.Patrons;

public class MinisterAdapter extends BaseAdapter {
    Context context;
    List<Patrons> patronsList;
    public MinisterAdapter(Context context, List<Patrons> patronsList){
        this.context = context;
        this.patronsList = patronsList;
    }
    @Override
    public int getCount() {
        return patronsList.size();
    }

    @Override
    public Object getItem(int position) {
        return patronsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.board_member_list_adapter, parent, false);

            ImageView profilePic = (ImageView)convertView.findViewById(R.id.BM_ProfilePic);
            TextView name = (TextView)convertView.findViewById(R.id.BM_Name);
            // The layout's designation view is never looked up, so it keeps its layout default.
            TextView mobile = (TextView)convertView.findViewById(R.id.BM_Mobile);

            // A null image throws here and, like a bad Base64 string, sends control to the catch,
            // which returns the row before name and number are set.
            if(patronsList.get(position).getImage().equals("0")){
                profilePic.setImageResource(R.drawable.profile);
            }else{
                byte[] imageData = Base64.decode(patronsList.get(position).getImage(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                profilePic.setImageBitmap(bitmap);
            }


            name.setText(patronsList.get(position).getName());
            // getNumber() fills the layout's mobile slot.
            mobile.setText(patronsList.get(position).getNumber());
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
}
