/*
 * Lazily creates and caches one Fragment per tag in a static map; tag 0 builds
 * PropagandaFragmentTwo and tag 1 builds PropagandaFragmentOne, so tag order is the reverse of the
 * class name suffixes.
 */
package com.ixdelix.factory;

import android.support.v4.app.Fragment;

import com.ixdelix.fragment.PropagandaFragmentOne;
import com.ixdelix.fragment.PropagandaFragmentTwo;

import java.util.HashMap;

public class PropagandaFragmentFactory {
    private static final int TAG_ONE = 0;
    private static final int TAG_TWO = 1;

    private static HashMap<Integer, Fragment> mMap = new HashMap<>();

    public static Fragment getFragment(int tag){
        Fragment fragment=mMap.containsKey(tag)?mMap.get(tag):null;
        if (null==fragment){
            switch (tag){
                case TAG_ONE:
                    //直接（全部）
                    fragment = PropagandaFragmentTwo.newInstance();
                    break;
                case TAG_TWO:
                    //区域（在小区）
                    fragment = PropagandaFragmentOne.newInstance();
                    break;
            }
            // Runs even when no case matched, caching null, which the next lookup treats as
            // missing.
            mMap.put(tag,fragment);
        }
        return fragment;
    }
}
