/*
 * Pager that keeps its parent from intercepting a gesture and reports taps as clicks on the
 * current page.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 轮播图用的ViewPager：按下时不让父控件（列表、ScrollView）抢走横向滑动；轻点（没有滑动）时回调当前页的位置。
 */
public class MyViewPager extends ViewPager {

	private onSimpleClickListener mOnSimpleClickListener;
	private float mDownX, mDownY;
	private final int mTouchSlop;

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movement smaller than this on both axes counts as a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSimpleClickListener(onSimpleClickListener listener) {
		mOnSimpleClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Requested on every down; the request holds for the rest of the gesture, so the
			// parent can't take it over, even for vertical moves.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// For example, with a slop of 16 px, a release 10 px from the down point reports a
			// click; a release 20 px away does not.
			if (mOnSimpleClickListener != null && Math.abs(ev.getX() - mDownX) < mTouchSlop
					&& Math.abs(ev.getY() - mDownY) < mTouchSlop) {
				mOnSimpleClickListener.setOnSimpleClickListenr(getCurrentItem());
			}
			break;
		}
		// Events always go on to the pager, so paging still works and the click callback consumes
		// nothing.
		return super.dispatchTouchEvent(ev);
	}

	public interface onSimpleClickListener {
		void setOnSimpleClickListenr(int position);
	}
}
