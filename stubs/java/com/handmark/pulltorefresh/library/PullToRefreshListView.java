package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView with pull-to-refresh
 * (see PullToRefreshBase). The ListView takes the layout's attributes (divider, padding...).
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// 不和外层容器同一个id
		lv.setId(android.R.id.list);
		// The library's pull header sits in the list as its first (unselectable) header view; the
		// callers count it in the positions that they get.
		lv.addHeaderView(new android.widget.FrameLayout(context), null, false);
		return lv;
	}
}
