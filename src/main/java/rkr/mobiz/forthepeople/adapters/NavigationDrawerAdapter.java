/*
 * Backs the navigation drawer's expandable list. Group titles come from a list, and each title
 * keys its children and child icons in two maps. Rows are plain TextViews built on every call.
 * Groups 1 and 5 keep their arrows as expandable headers; every other group is a direct entry
 * whose tap calls selectItem() on the drawer fragment. A child tap stores the child position in
 * the app's SharedPreferences before selecting its parent group, and group taps update the
 * fragment's static previousGroup.
 */
package rkr.mobiz.forthepeople.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.fragments.NavigationDrawerFragment;

public class NavigationDrawerAdapter extends BaseExpandableListAdapter {
    Context context;
    List<String> groupList;
    List<Integer> groupListImage;
    /**
     * Keyed by group title, not by position.
     */
    Map<String, List<String>>childListMap;
    Map<String, List<Integer>>childListMapImage;
    NavigationDrawerFragment navigationDrawerFragment;
    public NavigationDrawerAdapter(Context context, List<String> groupList, List<Integer> groupListImage, Map<String, List<String>>childListMap,
                                   Map<String, List<Integer>>childListMapImage, NavigationDrawerFragment navigationDrawerFragment)
    {
        this.context = context;
        this.groupList= groupList;
        this.groupListImage = groupListImage;
        this.childListMap = childListMap;
        this.childListMapImage = childListMapImage;
        this.navigationDrawerFragment = navigationDrawerFragment;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found by group title, so two groups with the same title share one child
        // list. A title missing from the map makes size() throw on the null list.
        return childListMap.get(getGroup(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }
    public Integer getGroupImage(int groupPosition) {
        return groupListImage.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return childListMap.get(getGroup(groupPosition)).get(childPosition);
    }
    public Integer getChildImage(int groupPosition, int childPosition) {
        return childListMapImage.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, which is why hasStableIds() reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.bg));
        // The three leading spaces indent the title text.
        textView.setText("   " + getGroup(groupPosition));
        textView.setPadding(10,10,10,10);
        textView.setTextSize(20);
        // The arrow sits on the left and the group icon on the right; an expanded group shows the
        // up arrow without its icon.
        if(isExpanded){
            textView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float, 0, 0, 0);
        }else {
            textView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_down_float, 0, getGroupImage(groupPosition), 0);
        }

        // Only groups 1 and 5 keep the arrows set above. Any other group swaps them for the
        // without_arrow drawable and gets its own click handler, which takes the tap, so it acts
        // as a plain menu entry.
        switch (groupPosition){
            case 1:
            case 5:
                break;
            default:
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.without_arrow, 0, getGroupImage(groupPosition), 0);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigationDrawerFragment.selectItem(groupPosition);
                        // Tapping a different entry collapses the group recorded last. The static
                        // field is shared by every adapter and fragment instance.
                        if(groupPosition != NavigationDrawerFragment.previousGroup){
                            navigationDrawerFragment.mDrawerListView.collapseGroup(NavigationDrawerFragment.previousGroup);
                        }
                        NavigationDrawerFragment.previousGroup = groupPosition;
                    }
                });
        }


        return textView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.bg));
        textView.setText("   " + getChild(groupPosition, childPosition));
        textView.setPadding(10,10,10,10);
        textView.setTextSize(20);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.without_arrow, 0, getChildImage(groupPosition, childPosition), 0);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child index is written before selectItem() so the selection code can read
                // it. apply() updates the in-memory preferences at once, so the value is visible
                // even though the disk write is asynchronous.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("childPosition", childPosition).apply();
                navigationDrawerFragment.selectItem(groupPosition);
            }
        });
        return textView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child with a non-null title is selectable; an out-of-range position throws rather
        // than returning false.
        return getChild(groupPosition,childPosition)!=null;
    }
}
