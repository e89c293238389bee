/*
 * Adds only a constructor; the full-height measuring comes from MeasureGridView.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的GridView，即 MeasureGridView：按全部行的高度测量，可放在ScrollView或ListView中。
 */
public class MyGridView extends MeasureGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
