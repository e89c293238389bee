/*
 * GridView that measures its whole content height instead of scrolling, for use inside scrolling
 * parents.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自适应高度的GridView
 */
public class MeasureGridView extends GridView {

	public MeasureGridView(Context context) {
		super(context);
	}

	public MeasureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits
		// carry the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
