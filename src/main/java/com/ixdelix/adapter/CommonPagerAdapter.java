/*
 * Feeds a fixed list of fragments to a fragment pager and, through IconPagerAdapter, gives each
 * page's icon, text colour and title from the fragment itself. Lookups that throw fall back to 0
 * or an empty title.
 */
package com.ixdelix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cynora.framework.BaseFragment;

import java.util.List;

public class CommonPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
    private List<BaseFragment> mFragments;
    public CommonPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }
    
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getIconResId(int index) {
    	// Any exception, including an out-of-range index, yields 0 without logging.
    	int resId = 0;
    	try {
    	    resId = mFragments.get(index).getIconId();
    	} catch (Exception e) {
    	    
    	}
        return resId;
    }
    

	@Override
	public int getTextColor(int position) {
		int textColor = 0;
		try{
			textColor = mFragments.get(position).getTextColor();
		}catch(Exception e){
			e.printStackTrace();
		}
		return textColor;
	}

    @Override
    public CharSequence getPageTitle(int position) {
        if (mFragments.get(position) != null) {
        	try {
        		// A null or empty title comes back as "", and every other path also ends in "", so
        		// a title is never returned as null.
        		if (TextUtils.isEmpty(mFragments.get(position).getTitle())) {
        			return "";
        		}
        		return mFragments.get(position).getTitle();
        	}catch (Exception e) {
				e.printStackTrace();
			}
        }
         return "";
    }
    
    @Override
    public int getCount() {
        return mFragments.size();
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	super.destroyItem(container, position, object);
    }
    
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags each fragment it adds with this id and reuses a fragment with
        // the same tag, so ids here follow the position, not the fragment.
        return position;
    }
}
