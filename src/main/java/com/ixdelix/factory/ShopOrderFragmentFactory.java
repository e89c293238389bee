/*
 * Maps tag 0, 1 and 2 to ShopOrderFragmentOne, Two and Three, creating each on first request and
 * then returning the cached instance.
 */
package com.ixdelix.factory;

import android.support.v4.app.Fragment;

import com.ixdelix.fragment.ShopOrderFragmentOne;
import com.ixdelix.fragment.ShopOrderFragmentThree;
import com.ixdelix.fragment.ShopOrderFragmentTwo;

import java.util.HashMap;

public class ShopOrderFragmentFactory {

    private static final int TAG_ONE = 0;
    private static final int TAG_TWO = 1;
    private static final int TAG_THREE = 2;

    /**
     * Static and never cleared here, so the same Fragment objects serve every caller.
     */
    private static HashMap<Integer, Fragment> mMap = new HashMap<>();

    public static Fragment getFragment(int tag){
        Fragment fragment=mMap.containsKey(tag)?mMap.get(tag):null;
        if (null==fragment){
            switch (tag){
                case TAG_ONE:
                    fragment = ShopOrderFragmentOne.newInstance();
                    break;
                case TAG_TWO:
                    fragment = ShopOrderFragmentTwo.newInstance();
                    break;
                case TAG_THREE:
                    fragment = ShopOrderFragmentThree.newInstance();
                    break;

            }
            // Unmatched tags cache null, and since null reads as missing they return null on every
            // call.
            mMap.put(tag,fragment);
        }
        return fragment;
    }
}
