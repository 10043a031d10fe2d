// Pager adapter of the bill details: shows a fixed array of fragments, one page each, titled by the
// matching entry of the titles array.
package com.dianping.merchant.t.bill.details.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SimpleViewPageAdapter extends FragmentPagerAdapter {
    private final Fragment[] pages;
    private final String[] titles;

    public SimpleViewPageAdapter(FragmentManager fm, Fragment[] pages, String[] titles) {
        super(fm);
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
