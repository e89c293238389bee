/*
 * Forwards each scroll change to an optional listener.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView：每次滚动回调当前的纵向滚动距离。
 */
public class MotionScrollView extends ScrollView {

	private OnScrollListener mOnScrollListener;

	public MotionScrollView(Context context) {
		super(context);
	}

	public MotionScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			// Only the new vertical offset t is passed; the horizontal and old values are dropped.
			// super runs first, so the view's scroll state is already current.
			mOnScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
