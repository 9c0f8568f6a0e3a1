package com.prisanex.ccas.ui.widget;

import android.support.v4.app.FragmentManager;

/**
 * The support library's FragmentPagerAdapter, under the name the app's pagers use.
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * Subclasses pass the manager that owns the pager's fragments.
     */
    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
