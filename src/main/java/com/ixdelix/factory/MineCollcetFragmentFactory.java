/*
 * Maps tag 0 to MineCollectFragmentOne and tag 1 to MineCollectFragmentTwo, building each lazily
 * and keeping it in a static map so repeated calls return the same instance.
 */
package com.ixdelix.factory;

import android.support.v4.app.Fragment;

import com.ixdelix.fragment.MineCollectFragmentOne;
import com.ixdelix.fragment.MineCollectFragmentTwo;

import java.util.HashMap;

public class MineCollcetFragmentFactory {
    private static final int TAG_ONE = 0;
    private static final int TAG_TWO = 1;

    private static HashMap<Integer, Fragment> mMap = new HashMap<>();

    public static Fragment getFragment(int tag){
        // A cached null counts as missing, so an unmatched tag is retried and returns null each
        // time.
        Fragment fragment=mMap.containsKey(tag)?mMap.get(tag):null;
        if (null==fragment){
            switch (tag){
                case TAG_ONE:
                    //网页
                    fragment = MineCollectFragmentOne.newInstance();
                    break;
                case TAG_TWO:
                    //相应（活动）
                    fragment = MineCollectFragmentTwo.newInstance();
                    break;
            }
            mMap.put(tag,fragment);
        }
        return fragment;
    }
}
