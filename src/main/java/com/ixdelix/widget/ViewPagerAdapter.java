/*
 * Adapter that passes its list of page views straight to the ViewPagerForCat constructor and adds
 * nothing else.
 */
package com.ixdelix.widget;

import android.view.View;

import com.ixdelix.adapter.ViewPagerForCat;

import java.util.List;

/**
 * 以现成的View作为页面的适配器，即 ViewPagerForCat。
 */
public class ViewPagerAdapter extends ViewPagerForCat {

	public ViewPagerAdapter(List<View> views) {
		super(views);
	}
}
