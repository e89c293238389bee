/*
 * Adds nothing to the support ViewPager besides the code and XML constructors, so paging and
 * setCurrentItem behave as they do in ViewPager.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签页用的ViewPager：页面可滑动切换，也可由标签点击 setCurrentItem 切换。
 */
public class CustomViewPager extends android.support.v4.view.ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
