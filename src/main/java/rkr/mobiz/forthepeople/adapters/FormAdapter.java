/*
 * Shows Form records as rows built from the board-member layout, labelling each form's title and
 * fees and showing its sample image. Images arrive as Base64 text, with "0" meaning none. A
 * decoded image can be tapped to open ImageFullViewer through the FragmentManager passed in.
 */
package rkr.mobiz.forthepeople.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.fragments.ImageFullViewer;
import rkr.mobiz.forthepeople.models.Form;

public class FormAdapter extends BaseAdapter{
    Context context;
    List<Form> formList;
    /**
     * Used only by the image tap handler, so it must manage the view that holds R.id.container.
     */
    FragmentManager fragmentManager;

    public FormAdapter(Context context, List<Form> formList, FragmentManager fragmentManager){
        this.context = context;
        this.formList = formList;
        this.fragmentManager = fragmentManager;
    }
    @Override
    public int getCount() {
        return formList.size();
    }

    @Override
    public Object getItem(int position) {
        return formList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The board-member layout is reused; its designation view is never filled here and
            // keeps whatever the layout defines.
            convertView = inflater.inflate(R.layout.board_member_list_adapter, parent, false);

            ImageView profilePic = (ImageView)convertView.findViewById(R.id.BM_ProfilePic);
            TextView name = (TextView)convertView.findViewById(R.id.BM_Name);
            TextView mobile = (TextView)convertView.findViewById(R.id.BM_Mobile);

            // A record whose sample is "0" gets the default picture and no tap handler, so it has
            // nothing to enlarge.
            if(formList.get(position).getFrm_uplodsample().equals("0")){
                profilePic.setImageResource(R.drawable.profile);
            }else{
                // The array is final so the click handler can capture it and pass these decoded
                // bytes to the viewer without decoding again.
                final byte[] imageData = Base64.decode(formList.get(position).getFrm_uplodsample(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                profilePic.setImageBitmap(bitmap);
                profilePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putByteArray("imageData", imageData);
                        ImageFullViewer obj = ImageFullViewer.newInstance();
                        obj.setArguments(bundle);
                        // The tap swaps R.id.container for the full-size viewer, which receives
                        // the bytes under "imageData". Adding the swap to the back stack lets Back
                        // return to this list.
                        fragmentManager.beginTransaction().replace(R.id.container, obj).addToBackStack(null).commit();
                    }
                });
            }

            // The title and fees go into the layout's name and mobile views, each with its own
            // label prefix.
            name.setText("Title : " + formList.get(position).getFrm_title());
            mobile.setText("Fees : " + formList.get(position).getFrm_fees());
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
}
