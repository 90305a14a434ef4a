/*
 * Builds the app's navigation drawer as an ExpandableListView of twelve groups, each titled from
 * the groups array and given the icon at the same index of groupImages. Only Municipality (group
 * 1) and Patrons (group 5) get children. The adapter is given this fragment along with the lists
 * and maps. selectItem takes a group position; for groups 1 and 5 it also reads the chosen child
 * from the childPosition preference, which must be stored before the call. It then swaps the
 * matching fragment into R.id.container, closes the drawer and rebuilds the options menu.
 */
package rkr.mobiz.forthepeople.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.adapters.NavigationDrawerAdapter;

/**
 * The drawer of HomeActivity: one group a screen, Municipality and Patrons with their children.
 * selectItem shows the screen of a group in R.id.container.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Public, so code holding this fragment can reach the list directly.
     */
    public ExpandableListView mDrawerListView;
    public static int previousGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> groupList = new ArrayList<String>();
        List<Integer> groupListImage = new ArrayList<Integer>();
        Map<String, List<String>> childListMap = new HashMap<String, List<String>>();
        Map<String, List<Integer>> childListMapImage = new HashMap<String, List<Integer>>();

        // groups and groupImages are parallel arrays, and their order fixes the positions
        // selectItem switches on; reordering one means reordering the other and the cases.
        int[] groups = {R.string.home, R.string.municipality, R.string.our_services, R.string.forms,
                R.string.know_your_rights, R.string.patrons, R.string.telephone_directory, R.string.skilled_workers,
                R.string.blood_bank, R.string.useful_links, R.string.kudumbasree, R.string.sos};
        int[] groupImages = {android.R.drawable.ic_menu_today, android.R.drawable.ic_menu_myplaces,
                android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_help,
                android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_call, android.R.drawable.ic_menu_manage,
                android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_share, android.R.drawable.ic_menu_week,
                android.R.drawable.ic_dialog_alert};
        // Every title starts with empty child lists, so every group key maps to a list in both
        // maps.
        for (int i = 0; i < groups.length; i++) {
            String title = getString(groups[i]);
            groupList.add(title);
            groupListImage.add(groupImages[i]);
            childListMap.put(title, new ArrayList<String>());
            childListMapImage.put(title, new ArrayList<Integer>());
        }

        // Replaces group 1's empty list. The order here is the childPosition order selectItem
        // reads: 0 quick summary, 1 history, 2 map, 3 chairman, 4 councillors.
        childListMap.put(groupList.get(1), Arrays.asList(getString(R.string.quick_summary), getString(R.string.history),
                getString(R.string.map), getString(R.string.chairman), getString(R.string.councillors)));
        childListMapImage.put(groupList.get(1), Arrays.asList(android.R.drawable.ic_menu_info_details,
                android.R.drawable.ic_menu_recent_history, android.R.drawable.ic_dialog_map,
                android.R.drawable.ic_menu_my_calendar, android.R.drawable.ic_menu_agenda));
        // Replaces group 5's empty list; childPosition 0 collector, 1 MLA, 2 MP, 3 ministers.
        childListMap.put(groupList.get(5), Arrays.asList(getString(R.string.collector), getString(R.string.mla),
                getString(R.string.mp), getString(R.string.ministers)));
        childListMapImage.put(groupList.get(5), Arrays.asList(android.R.drawable.ic_menu_my_calendar,
                android.R.drawable.ic_menu_my_calendar, android.R.drawable.ic_menu_my_calendar,
                android.R.drawable.ic_menu_agenda));

        mDrawerListView = new ExpandableListView(getActivity());
        mDrawerListView.setBackgroundColor(getResources().getColor(R.color.drawer));
        // A null indicator removes the default expand arrow from the groups.
        mDrawerListView.setGroupIndicator(null);
        mDrawerListView.setAdapter(new NavigationDrawerAdapter(getActivity(), groupList, groupListImage,
                childListMap, childListMapImage, this));
        return mDrawerListView;
    }

    /**
     * For Municipality and Patrons the child is read from "childPosition" and the value its
     * screen reads is stored first.
     */
    public void selectItem(int groupPosition) {
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Read as 0 when no child was stored.
        int childPosition = preferences.getInt("childPosition", 0);
        Fragment fragment;
        switch (groupPosition) {
            case 1:
                // Children 0 to 2 all open QuickSummary; the child number is stored first, so e.g.
                // the map at position 2 stores 2.
                if (childPosition < 3) {
                    preferences.edit().putInt("quick_summary_child_no", childPosition).apply();
                    fragment = QuickSummary.newInstance();
                } else if (childPosition == 3) {
                    // The chairman stores 10 as personal_profile_child_no before PersonalProfile
                    // opens.
                    preferences.edit().putInt("personal_profile_child_no", 10).apply();
                    fragment = PersonalProfile.newInstance();
                } else {
                    fragment = Councillors.newInstance();
                }
                break;
            case 2:
                fragment = OurServicesCategory.newInstance();
                break;
            case 3:
                fragment = Forms.newInstance();
                break;
            case 4:
                fragment = KnowYourRights.newInstance();
                break;
            case 5:
                // Child 3 opens MinistersList; children 0 to 2 index the array {9, 12, 8}, e.g.
                // MLA at position 1 stores 12. childPosition must be in 0 to 3 here.
                if (childPosition == 3) {
                    preferences.edit().putInt("personal_profile_child_no", 7).apply();
                    fragment = MinistersList.newInstance();
                } else {
                    // Collector, MLA, MP user types
                    preferences.edit().putInt("personal_profile_child_no", new int[]{9, 12, 8}[childPosition]).apply();
                    fragment = PersonalProfile.newInstance();
                }
                break;
            case 6:
                fragment = TelephoneDirectoryList.newInstance();
                break;
            case 7:
                fragment = SkilledWorkers.newInstance();
                break;
            case 8:
                fragment = BloodBank.newInstance();
                break;
            case 9:
                fragment = UsefulLinks.newInstance();
                break;
            case 10:
                fragment = Kudumbasree.newInstance();
                break;
            case 11:
                fragment = SOS.newInstance();
                break;
            // Group 0 and any position not listed open Home.
            default:
                fragment = Home.newInstance();
                break;
        }
        // No back stack entry is added, so Back does not return to the screen a drawer choice
        // replaced.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Rebuilds the options menu, so it reflects the fragment just shown.
        getActivity().supportInvalidateOptionsMenu();
    }
}
