package com.midenix.pelrorel.one.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * The detail tabs. setFragments + notifyDataSetChanged replaces the pages: the old page
 * fragments are removed and the new ones shown.
 */
public class OneDetailFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public OneDetailFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment instanceof OneInfoFragment) {
            return "资料";
        }
        if (fragment instanceof OneDetailInteractFragment) {
            return "互动";
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // A page that is no longer in the list is dropped, so the new user's pages are built.
        int index = fragments == null ? -1 : fragments.indexOf(object);
        return index < 0 ? PagerAdapter.POSITION_NONE : index;
    }
}
