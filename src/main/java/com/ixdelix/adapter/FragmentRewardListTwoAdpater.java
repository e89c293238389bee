/*
 * Supplies a view pager with three pages built by RewardListFragmentTwoFactory from the page index
 * and a value fixed at construction.
 */
package com.ixdelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdelix.factory.RewardListFragmentTwoFactory;

public class FragmentRewardListTwoAdpater extends FragmentPagerAdapter
{
    private int pos;

    public FragmentRewardListTwoAdpater(FragmentManager fm, int position)
    {
        super(fm);
        // Stored once and passed unchanged with every page index, so all three pages get the same
        // value.
        this.pos = position;
    }

    @Override
    public Fragment getItem(int position)
    {
        return RewardListFragmentTwoFactory.getFragment(position, pos);
    }

    @Override
    public int getCount()
    {
        // The count is fixed, so the factory is asked only for indices 0 to 2.
        return 3;
    }

}
