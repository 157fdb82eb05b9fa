/*
 * Supplies the main pager's pages from a list of fragment classes; the list size is the page
 * count, and the class at a position is instantiated by reflection when the pager needs that page.
 */
package com.zensarix.recoder.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter for the main tabs. Each page is a new instance of the fragment class at that
 * position, created through its public no-arg constructor.
 */
public class MainAdapter extends FragmentPagerAdapter {
    private List<Class<?>> mFragments;

    public MainAdapter(FragmentManager fm, List<Class<?>> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // A class that is not a Fragment or lacks a public no-arg constructor fails here and
            // is rethrown as a RuntimeException.
            return (Fragment) mFragments.get(position).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getCount() {
        // Read on every call, so the count follows the list the adapter was given.
        return mFragments.size();
    }
}
