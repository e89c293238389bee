/*
 * Adapts ViewPager page changes to an IndicatorView; only onPageSelected acts, moving the
 * indicator's selection to the new page, while scroll and scroll-state events are ignored.
 */
package com.ixdelix.listener;

import android.support.v4.view.ViewPager;

import com.ixdelix.widget.IndicatorView;

/**
 * 翻页时让指示器跟着选中当前页
 */
public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

	private IndicatorView mIndicatorView;

	public MyPagerChangeListener(IndicatorView indicatorView) {
		mIndicatorView = indicatorView;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A null indicator is allowed, and page changes then do nothing.
		if (mIndicatorView != null) {
			mIndicatorView.setSelectIndex(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
