/*
 * Supplies a view pager with two pages, and each page's fragment comes from
 * RewardGroupFragmentFactory for that index.
 */
package com.ixdelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdelix.factory.RewardGroupFragmentFactory;

public class FragmentRewardGroupTwoAdpater extends FragmentPagerAdapter
{

    public FragmentRewardGroupTwoAdpater(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        return RewardGroupFragmentFactory.getFragment(position);
    }

    @Override
    public int getCount()
    {
        // The count is fixed, so the factory is asked only for indices 0 and 1.
        return 2;
    }
}
