/*
 * Shows the title and description of one stored know-your-rights entry in the tile_description
 * layout, looked up by the "_id" argument in the local KnowYourRights_fetch table. Without an id,
 * or when no row matches, the two text views keep the layout's own text.
 */
package rkr.mobiz.forthepeople.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.models.KnowYourRights_fetch;

public class KnowYourRightsDescription extends Fragment {
    Integer _id;

    KnowYourRights_fetch obj;
    Context context;

    public static KnowYourRightsDescription newInstance() {
        return new KnowYourRightsDescription();
    }

    /**
     * Sets the action-bar title on each resume; the host must be a HomeActivity.
     */
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.know_your_rights);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();

        // getInt returns 0 when arguments exist but lack "_id", so row 0 is then looked up; only
        // null arguments leave _id null and skip the lookup.
        if (getArguments() != null) {
            _id = getArguments().getInt("_id");
        }

        View view = inflater.inflate(R.layout.tile_description, container, false);

        TextView title = (TextView) view.findViewById(R.id.TD_title);
        TextView description = (TextView) view.findViewById(R.id.TD_description);

        if (_id != null) {
            KnowYourRights_fetch DBobj = new KnowYourRights_fetch(context);
            DBobj.open();
            obj = DBobj.getRow(_id);
            DBobj.close();

            if (obj != null) {
                title.setText(obj.getKyr_title());
                description.setText(obj.getKyr_discrp());
            }
        }
        return view;
    }


}
