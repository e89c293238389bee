/*
 * Pages through a list of ready-made views, using each view itself as the page key.
 */
package com.ixdelix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 按给定的 View 列表分页（如表情面板的各页）；列表按引用保存
 */
public class LoveLifeViewPagerAdapter extends PagerAdapter {

	private List<View> mViewList;

	public LoveLifeViewPagerAdapter(List<View> viewList) {
		mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList == null ? 0 : mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		// A page view is added only when it has no parent, since adding a view that already has
		// one throws; the same View object comes back each time its page is shown again.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
