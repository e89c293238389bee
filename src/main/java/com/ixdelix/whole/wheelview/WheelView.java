/*
 * A plain subclass of the com.contrarywind WheelView that adds only the (Context, AttributeSet)
 * constructor used for XML inflation.
 */
package com.ixdelix.whole.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 本包滚轮监听（OnWheelChangedListener、OnWheelScrollListener）所说的滚轮，即 com.contrarywind 的 WheelView。
 */
public class WheelView extends com.contrarywind.view.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
