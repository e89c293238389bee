/*
 * Lets a right drag on a chosen touch view scroll this layout's parent sideways, then either close
 * or spring back on release. onLayout captures the parent and the width. While a horizontal drag
 * is under way, onTouch moves the parent by each step's X delta. startScroll hands the final
 * motion to a Scroller, which computeScroll steps frame by frame, and the listener fires when a
 * closing motion ends.
 */
package com.ixdelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 右滑关闭的布局：在 touchView 上向右拖动时整页跟随；松手时超过一半宽度就滑出并回调 onSildingFinish，
 * 否则弹回。放在页面内容的最外层。
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

	private ViewGroup mParentView;
	private View mTouchView;
	private final int mTouchSlop;
	private final Scroller mScroller;
	/**
	 * Raw screen coordinates; mTempX is the X of the previous move, used for per-move deltas.
	 */
	private int mDownX, mDownY, mTempX;
	private int mViewWidth;
	private boolean mIsSilding;
	/**
	 * Whether the running animation slides out rather than back.
	 */
	private boolean mIsFinish;
	private OnSildingFinishListener mOnSildingFinishListener;

	public SildingFinishLayout(Context context) {
		this(context, null);
	}

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
	}

	public void setOnSildingFinishListener(OnSildingFinishListener listener) {
		mOnSildingFinishListener = listener;
	}

	/** 设置响应右滑的控件 */
	public void setTouchView(View touchView) {
		mTouchView = touchView;
		// This layout becomes that view's touch listener.
		touchView.setOnTouchListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// The parent is scrolled, not this layout, so the whole content moves, and a negative
			// scrollX shows it shifted right. Until the first layout, onTouch ignores touches.
			mParentView = (ViewGroup) getParent();
			mViewWidth = getWidth();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mParentView == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates don't shift as the parent scrolls under the finger.
			mDownX = mTempX = (int) event.getRawX();
			mDownY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) event.getRawX();
			// Previous minus current: a 10 px move to the right gives -10, and scrollBy(-10)
			// shifts the content 10 px right.
			int deltaX = mTempX - moveX;
			mTempX = moveX;
			// Sliding starts once the finger is more than the slop to the right of the down point
			// and less than the slop away vertically; it stays on until release.
			if (moveX - mDownX > mTouchSlop && Math.abs((int) event.getRawY() - mDownY) < mTouchSlop) {
				mIsSilding = true;
			}
			// Skipped while the finger is left of where it went down, so this step doesn't push
			// the page past its start.
			if (moveX - mDownX >= 0 && mIsSilding) {
				mParentView.scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasSilding = mIsSilding;
			mIsSilding = false;
			// For example, width 1080 and scrollX -600 is past half (-540), so it slides by -480
			// to -1080; at -300 it slides back by 300 to 0.
			if (mParentView.getScrollX() < 0 && mParentView.getScrollX() <= -mViewWidth / 2) {
				mIsFinish = true;
				startScroll(-mViewWidth - mParentView.getScrollX());
			} else {
				mIsFinish = false;
				startScroll(-mParentView.getScrollX());
			}
			if (wasSilding) {
				// Consumes the release that ends a slide.
				return true;
			}
			break;
		}
		if (mIsSilding) {
			return true;
		}
		// 自己作为触摸控件时要接住整个手势；其它控件（如ScrollView）照常处理自己的触摸
		return v == this;
	}

	private void startScroll(int dx) {
		if (dx == 0) {
			return;
		}
		// The duration in ms equals the distance in px; for example, 480 px takes 480 ms.
		mScroller.startScroll(mParentView.getScrollX(), 0, dx, 0, Math.abs(dx));
		// The redraw makes computeScroll run, and computeScroll keeps posting until the Scroller
		// finishes.
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mParentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			// Fires on the frame where a closing slide reports finished.
			if (mScroller.isFinished() && mIsFinish && mOnSildingFinishListener != null) {
				mOnSildingFinishListener.onSildingFinish();
			}
		}
	}

	public interface OnSildingFinishListener {
		void onSildingFinish();
	}
}
