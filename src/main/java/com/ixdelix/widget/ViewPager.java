/*
 * Subclass of the support library ViewPager that only forwards both standard constructors and adds
 * no behaviour.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片浏览用的ViewPager，与 support 库的 ViewPager 相同（含 OnPageChangeListener）。
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
