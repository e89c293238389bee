/*
 * Supplies a view pager with two pages, and each page's fragment comes from
 * PropagandaFragmentFactory for that index.
 */
package com.ixdelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdelix.factory.PropagandaFragmentFactory;

public class FragmentPropagandaAdpater extends FragmentPagerAdapter
{

    public FragmentPropagandaAdpater(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        return PropagandaFragmentFactory.getFragment(position);
    }

    @Override
    public int getCount()
    {
        // The count is fixed, so the factory is asked only for indices 0 and 1.
        return 2;
    }
}
