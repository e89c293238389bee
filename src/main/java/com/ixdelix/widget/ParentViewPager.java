/*
 * Only constructors; nothing is overridden, so the child-first dragging is the ViewPager base
 * behaviour.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 外层ViewPager：页面里的可横向滚动的子控件先得到拖动（ViewPager 的 canScroll 判断），到边后才翻页。
 */
public class ParentViewPager extends android.support.v4.view.ViewPager {

	public ParentViewPager(Context context) {
		super(context);
	}

	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
