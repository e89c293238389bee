/*
 * Marquee TextView that scrolls without real focus. isFocused always answers true, and
 * onFocusChanged forwards only focus gains to TextView, so losing focus never reaches the
 * framework and the scrolling keeps running.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行循环滚动TextView：android:ellipsize="marquee"
 * android:marqueeRepeatLimit="marquee_forever" android:singleLine="true"
 * android:focusable="true" android:focusableInTouchMode="true"
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context) {
		super(context);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
