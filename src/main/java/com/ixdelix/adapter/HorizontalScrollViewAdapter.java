/*
 * Holds the context for subclasses; the count, items and views are all left to the subclass as in
 * any BaseAdapter.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 横向滚动栏（MyHorizontalScrollView）的适配器基类：子类给出每一项的 View
 */
public abstract class HorizontalScrollViewAdapter extends BaseAdapter {

	protected Context mContext;

	public HorizontalScrollViewAdapter(Context context) {
		mContext = context;
	}
}
