/*
 * Pauses an auto-scrolling pager while a finger is on it. initViewPager installs a touch listener:
 * down and move clear a volatile flag, and any other action sets it again. Callers poll isContinue
 * to decide whether to advance a page.
 */
package com.ixdelix.widget;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 轮播控制：手指按住轮播图时暂停自动翻页，松开后继续。自动翻页由调用方按 isContinue 进行。
 */
public class ViewPagerControl {

	private final ViewPager mViewPager;
	private volatile boolean mContinue = true;

	/**
	 * banners 是轮播图的数据列表，页面由 pager 的适配器按它生成。
	 */
	public ViewPagerControl(ViewPager pager, List<?> banners) {
		mViewPager = pager;
	}

	public void initViewPager() {
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					mContinue = false;
					break;
				default:
					mContinue = true;
					break;
				}
				// Returning false leaves the touch unconsumed, so the pager still handles swipes
				// itself.
				return false;
			}
		});
	}

	public boolean isContinue() {
		return mContinue;
	}
}
