/*
 * Lazily builds one FragmentRewadRankingList per position 0 to 2 and caches it in a static map
 * keyed by position alone.
 */
package com.ixdelix.factory;

import android.support.v4.app.Fragment;

import com.ixdelix.fragment.FragmentRewadRankingList;

import java.util.HashMap;

public class RewardListFragmentFactory {
    private static final int TAG_ONE = 0;
    private static final int TAG_TWO = 1;
    private static final int TAG_THREE = 2;

    private static HashMap<Integer, Fragment> mMap = new HashMap<>();

    public static Fragment getFragment(int position,int tag) {
        // The tag only matters on first creation: getFragment(1, 5) then getFragment(1, 7) both
        // return the Fragment built with tag 5.
        Fragment fragment = mMap.containsKey(position) ? mMap.get(position) : null;
        if (null == fragment) {
            switch (position) {
                case TAG_ONE:
                    fragment = FragmentRewadRankingList.newInstance(position, tag);
                    break;
                case TAG_TWO:
                    fragment =FragmentRewadRankingList.newInstance(position, tag);
                    break;
                case TAG_THREE:
                    fragment =FragmentRewadRankingList.newInstance(position, tag);
                    break;
            }
            // Caches null for positions outside 0 to 2, so those calls always return null.
            mMap.put(position, fragment);
        }
        return fragment;
    }
}
