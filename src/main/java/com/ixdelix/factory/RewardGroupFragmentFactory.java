/*
 * Lazily builds and caches one Fragment per tag in a static map, passing the tag itself to
 * newInstance: tag 0 gives RewadRankingGroup, tag 1 gives RewadRankingGroupTwo.
 */
package com.ixdelix.factory;

import android.support.v4.app.Fragment;

import com.ixdelix.fragment.RewadRankingGroup;
import com.ixdelix.fragment.RewadRankingGroupTwo;

import java.util.HashMap;

public class RewardGroupFragmentFactory {
    private static final int TAG_ONE = 0;
    private static final int TAG_TWO = 1;

    private static HashMap<Integer, Fragment> mMap = new HashMap<>();

    public static Fragment getFragment(int tag){
        Fragment fragment=mMap.containsKey(tag)?mMap.get(tag):null;
        if (null==fragment){
            switch (tag){
                case TAG_ONE:
                    fragment = RewadRankingGroup.newInstance(TAG_ONE);
                    break;
                case TAG_TWO:
                    fragment = RewadRankingGroupTwo.newInstance(TAG_TWO);
                    break;
            }
            // Also runs for an unmatched tag, caching null, so such calls keep returning null.
            mMap.put(tag,fragment);
        }
        return fragment;
    }
}
