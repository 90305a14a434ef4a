/*
 * Looks up the sub-category row named by the "_id" argument, loads the services stored under its
 * SB_id, and fills the tile_description_fees layout from one of them, picked by "ser_id" when that
 * argument is present.
 */
package rkr.mobiz.forthepeople.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.models.ServSubCat;
import rkr.mobiz.forthepeople.models.ServiceList;

/**
 * Shows the title, requirement and fee of the service chosen by "ser_id", or else of the first
 * service stored under one sub-category.
 */
public class OurServicesDescription extends Fragment {

    Context context;
    /**
     * Boxed so that null marks missing arguments; Bundle.getInt returns 0 for a missing key, so
     * once arguments exist it is never null.
     */
    Integer _id;
    ServSubCat ServSubCatobj;
    List<ServiceList> serviceListList = new ArrayList<>();
    ServiceList obj;



    public static OurServicesDescription newInstance() {
        return new OurServicesDescription();
    }

    public OurServicesDescription() {

    }

    @Override
    public void onResume() {
        // Titles the action bar with the sub-category name loaded in onCreateView, which runs
        // before onResume.
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(ServSubCatobj.getSB_name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();

        if (getArguments() != null) {
            _id = getArguments().getInt("_id");
        }

        if (_id != null) {
            ServSubCat DBobj = new ServSubCat(context);
            DBobj.open();
            ServSubCatobj = DBobj.getRow(_id);
            DBobj.close();
        }

        // Must run after the sub-category lookup, because it filters services by that row's SB_id.
        setList();

        View view = inflater.inflate(R.layout.tile_description_fees, container, false);


        TextView title = (TextView) view.findViewById(R.id.TDF_title);
        TextView description = (TextView) view.findViewById(R.id.TDF_description);
        TextView fees = (TextView) view.findViewById(R.id.TDF_fees);

        // obj stays null when the sub-category has no services, and the three views then keep the
        // layout's own text.
        if(obj != null){

            title.setText(obj.getSer_title());
            description.setText(obj.getSer_requirement());
            fees.setText(obj.getSer_fee());

        }

        return view;
    }

    private void setList() {
        ServiceList DBobj = new ServiceList(context);
        DBobj.open();
        // Without a sub-category row the list stays the empty ArrayList from its declaration, so
        // no service is chosen and obj stays null.
        if (ServSubCatobj != null)
            serviceListList = DBobj.getAllRows(ServSubCatobj.getSB_id());
        DBobj.close();

        if (serviceListList.size() > 0 ){
            // The chosen service, or else the first matching one, is read again by its _id for the
            // detail fields.
            DBobj = new ServiceList(context);
            DBobj.open();
            obj = DBobj.getRow(getArguments().containsKey("ser_id") ? getArguments().getInt("ser_id") : serviceListList.get(0).get_id());
            DBobj.close();

        }



    }
}
