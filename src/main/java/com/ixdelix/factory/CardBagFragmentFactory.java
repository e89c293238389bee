/*
 * Hands out one Fragment per tab tag 0, 1 or 2, creating it on first request and caching it so
 * later calls with that tag return the same instance.
 */
package com.ixdelix.factory;

import android.support.v4.app.Fragment;

import com.ixdelix.fragment.CradBagFragmentOne;
import com.ixdelix.fragment.CradBagFragmentThree;
import com.ixdelix.fragment.CradBagFragmentTwo;

import java.util.HashMap;

/**
 * 卡包详情Fragment工厂，按页位置缓存
 */
public class CardBagFragmentFactory {
    private static final int TAG_ONE = 0;// 优惠券
    private static final int TAG_TWO = 1;// 寄存单
    private static final int TAG_THREE = 2;// 取物卡

    /**
     * Static and never cleared here, so all callers share the cached Fragments.
     */
    private static HashMap<Integer, Fragment> mMap = new HashMap<>();

    public static Fragment getFragment(int tag){
        Fragment fragment=mMap.containsKey(tag)?mMap.get(tag):null;
        if (null==fragment){
            switch (tag){
                case TAG_ONE:
                    //优惠券
                    fragment = CradBagFragmentOne.newInstance();
                    break;
                case TAG_TWO:
                    //寄存单
                    fragment = CradBagFragmentTwo.newInstance();
                    break;
                case TAG_THREE:
                    //取物卡
                    fragment = CradBagFragmentThree.newInstance();
                    break;
            }
            // An unknown tag stores null; the lookup treats null as missing, so it returns null
            // again on each call.
            mMap.put(tag,fragment);
        }
        return fragment;
    }
}
