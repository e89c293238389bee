/*
 * Reports each touch event that reaches this layout to an optional listener before normal
 * dispatch.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 包含滚动视图的容器：每个触摸事件先告诉 OnScrollViewTouched，再照常分发给里面的控件。
 */
public class ScrollViewContainer extends RelativeLayout {

	private OnScrollViewTouched mOnScrollViewTouched;

	public ScrollViewContainer(Context context) {
		super(context);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewTouched(OnScrollViewTouched listener) {
		mOnScrollViewTouched = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mOnScrollViewTouched != null) {
			// The listener sees every event, including ones a child will consume, and cannot stop
			// it, because its result is not used.
			mOnScrollViewTouched.onScrollViewTouched(this, ev);
		}
		// Dispatch is unchanged, so children handle touches as usual.
		return super.dispatchTouchEvent(ev);
	}

	public interface OnScrollViewTouched {
		void onScrollViewTouched(android.view.View view, MotionEvent event);
	}
}
