package rkr.mobiz.forthepeople.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import rkr.mobiz.forthepeople.fragments.HomeLatestNews;

/**
 * This Class for the fragments in View pager adapter.
 */
public class ViewPagerAdapterHome extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    Context context;
    FragmentManager fragmentManager;

    /** Build a Constructor and assign the passed Values to appropriate values in the class. */
    public ViewPagerAdapterHome(Context context, FragmentManager fm, CharSequence mTitles[]) {
        super(fm);
        this.Titles = mTitles;
        this.context = context;
        this.fragmentManager = fm;
    }

    /** This method returns the news fragment for the given position. */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("news_department", position);
        HomeLatestNews obj = new HomeLatestNews();
        obj.setArguments(bundle);
        obj.setAllowReturnTransitionOverlap(true);
        return obj;
    }

    /** This method return the Titles for the Tabs in the Tab Strip. */
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    /** This methods return the number of tabs. */
    @Override
    public int getCount() {
        return Titles.length;
    }
}
