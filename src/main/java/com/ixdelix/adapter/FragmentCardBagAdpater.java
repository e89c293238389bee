/*
 * Supplies a view pager with three pages, and each page's fragment comes from
 * CardBagFragmentFactory for that index.
 */
package com.ixdelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdelix.factory.CardBagFragmentFactory;

public class FragmentCardBagAdpater extends FragmentPagerAdapter
{

    public FragmentCardBagAdpater(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        return CardBagFragmentFactory.getFragment(position);
    }

    @Override
    public int getCount()
    {
        // The count is fixed, so the factory is asked only for indices 0 to 2.
        return 3;
    }
}
