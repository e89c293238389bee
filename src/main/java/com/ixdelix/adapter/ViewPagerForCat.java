/*
 * Pages a ViewPager through a caller-built list of views, adding and removing the view at each
 * position and using the view itself as the page key; a null list gives zero pages.
 */
package com.ixdelix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerForCat extends PagerAdapter {

	private List<View> mViewList;
	public ViewPagerForCat(List<View> viewList) {
		mViewList = viewList ;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViewList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return mViewList.get(position);
	}

	@Override
	public int getCount() {
		if(null == mViewList) {
			return 0 ;
		}
		return mViewList.size() ;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object ;
	}

}
