/*
 * Feeds a ViewPager two fragment pages with titles. addFragment supplies them in tab order into
 * parallel lists, where index i of fragments and of titles both belong to tab i.
 */
package com.dorvinex.live.ui;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Always exactly two tabs. getCount() returns 2, so addFragment must have run at least twice before
 * the pager asks for pages.
 */
public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null.
        Fragment f = null;
        switch (position) {
            case 0:
                f = fragments.get(0);
                break;
            case 1:
                f = fragments.get(1);
                break;
            default:
                break;

        }
        return f;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads titles by index, so a title is needed for each position the pager asks about.
        return titles.get(position);
    }
}
