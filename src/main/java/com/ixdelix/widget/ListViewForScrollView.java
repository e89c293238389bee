/*
 * Adds only a constructor; all of the measuring comes from MeasureListView.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可放在ScrollView中的ListView，即 MeasureListView：按全部条目的高度测量，不自己滚动。
 */
public class ListViewForScrollView extends MeasureListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
