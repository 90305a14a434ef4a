/*
 * Lists the services stored under one sub-category, named by the "_id" argument, and opens
 * OurServicesDescription for the tapped service. onCreateView loads the sub-category row first,
 * since setListView filters services by its SB_id and onResume takes the action bar title from its
 * name.
 */
package rkr.mobiz.forthepeople.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.models.ServSubCat;
import rkr.mobiz.forthepeople.models.ServiceList;

public class OurServicesList extends Fragment {

    Context context;
    /**
     * Boxed so null marks absent arguments; on a click it is passed on unchanged to the
     * description screen under "_id".
     */
    Integer _id;
    ListView listView;
    ServSubCat obj;
    List<ServiceList> serviceListList = new ArrayList<>();


    public static OurServicesList newInstance() {
        return new OurServicesList();
    }

    public OurServicesList() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(obj.getSB_name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();

        if(getArguments() != null) {
            _id = getArguments().getInt("_id");
        }

        if(_id != null) {
            ServSubCat DBobj = new ServSubCat(context);
            DBobj.open();
            obj = DBobj.getRow(_id);
            DBobj.close();
        }


        listView = new ListView(getActivity());

        // Called once the sub-category row is known; with no row the adapter gets the empty list
        // created with the field.
        setListView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                Bundle bundle = new Bundle();
                // The position indexes serviceListList, which backs the adapter. The sub-category
                // goes on under "_id" and the tapped service's _id under "ser_id".
                bundle.putInt("_id", _id);
                bundle.putInt("ser_id", serviceListList.get(position).get_id());
                OurServicesDescription obj = OurServicesDescription.newInstance();
                obj.setArguments(bundle);

                fragmentManager.beginTransaction().replace(R.id.container, obj).addToBackStack(null).commit();

            }
        });

        return listView;
    }


    private void setListView() {
        // This local obj shadows the field: this.obj is the sub-category row, while obj here is
        // the service table helper opened and closed around the query.
        ServiceList obj = new ServiceList(context);
        obj.open();
        if (this.obj != null)
            serviceListList = obj.getAllRows(this.obj.getSB_id());
        obj.close();
        // Each row is shown through ServiceList.toString(), and the adapter holds serviceListList
        // itself, so click positions index into the same list.
        listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, serviceListList));
    }


}
