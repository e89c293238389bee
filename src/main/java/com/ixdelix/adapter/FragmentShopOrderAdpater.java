/*
 * Feeds a FragmentPagerAdapter with three pages, and ShopOrderFragmentFactory supplies each page's
 * fragment from the page index.
 */
package com.ixdelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdelix.factory.ShopOrderFragmentFactory;

/**
 * @ClassName: FragmentShopOrderAdpater
 * @Description:Fragment分配器
 */
public class FragmentShopOrderAdpater extends FragmentPagerAdapter {

    public FragmentShopOrderAdpater(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment resultFragment = null;
        resultFragment = ShopOrderFragmentFactory.getFragment(position);
        return resultFragment;
    }

    @Override
    public int getCount() {
        // The count is fixed at three, so the factory must return a fragment for positions 0, 1
        // and 2. The pager only asks getItem for positions below this count.
        return 3;
    }
}
