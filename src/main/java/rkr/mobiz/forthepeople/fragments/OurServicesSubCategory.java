/*
 * Loads the category row named by the "_id" argument, then lists the sub-categories stored under
 * that category's CC_id. onCreateView must load the category before setListView, which filters by
 * it, and onResume uses its CC_name as the action bar title.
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

import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.models.ServSubCat;
import rkr.mobiz.forthepeople.models.ServiceCat;

/**
 * Lists the sub-categories of one service category. Tapping a row opens its services (OurServicesList).
 */
public class OurServicesSubCategory extends Fragment {

    Context context;
    /**
     * Set from the "_id" argument placed by OurServicesCategory; Bundle.getInt gives 0 when the
     * key is missing.
     */
    Integer _id;
    ListView listView;
    ServiceCat obj;
    /**
     * Assigned only by setListView when the category row was found; it backs the adapter, so a
     * click position indexes it.
     */
    List<ServSubCat> servSubCatList;


    public static OurServicesSubCategory newInstance() {
        return new OurServicesSubCategory();
    }

    public OurServicesSubCategory() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(obj.getCC_name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();

        if(getArguments() != null) {
            _id = getArguments().getInt("_id");
        }

        if(_id != null) {
            ServiceCat DBobj = new ServiceCat(context);
            DBobj.open();
            obj = DBobj.getRow(_id);
            DBobj.close();
        }



        listView = new ListView(getActivity());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                Bundle bundle = new Bundle();
                // Passes the tapped sub-category's _id, which OurServicesList reads to load that
                // row and the services under it.
                bundle.putInt("_id", servSubCatList.get(position).get_id());
                OurServicesList obj = OurServicesList.newInstance();
                obj.setArguments(bundle);

                fragmentManager.beginTransaction().replace(R.id.container, obj).addToBackStack(null).commit();



            }
        });

        setListView();


        return listView;
    }

    private void setListView() {
        // The local obj shadows the field: this.obj is the category row, while obj here is the
        // sub-category table helper opened and closed around the query.
        ServSubCat obj = new ServSubCat(context);
        obj.open();
        if(this.obj != null)
            servSubCatList = obj.getAllRows(this.obj.getCC_id());
        obj.close();
        listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, servSubCatList));
    }


}
