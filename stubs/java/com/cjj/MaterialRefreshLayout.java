/*
 * Shows pull-to-refresh by shifting the child with setTranslationY and showing or hiding two
 * ProgressBars, all without animation, and it reads none of the library's own XML attributes.
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for android-materialrefreshlayout's MaterialRefreshLayout (com.cjj): wraps one child
 * (a list, a RecyclerView, a ScrollView...). Pulling the child down past its top and releasing
 * once the header is out shows a progress circle above it and calls onRefresh, until
 * finishRefresh(). With setLoadMore(true), pulling up at the child's bottom shows a progress
 * circle below it and calls onRefreshLoadMore, until finishRefreshLoadMore().
 */
public class MaterialRefreshLayout extends FrameLayout {
	private static final float FRICTION = 2.0f;

	private final int mTouchSlop;
	private final int mHeaderHeight;
	private View mChildView;
	private ProgressBar mHeaderView;
	private ProgressBar mFooterView;
	private MaterialRefreshListener mRefreshListener;

	private boolean mIsLoadMore = false;
	private boolean mIsRefreshing = false;
	private boolean mIsLoadingMore = false;
	private boolean mIsDragging = false;
	private float mInitialY;

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (70 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mChildView = getChildAt(0);
		mHeaderView = addProgress(Gravity.TOP);
		mFooterView = addProgress(Gravity.BOTTOM);
	}

	/**
	 * This is a plain indeterminate ProgressBar, where the library shows a wave header with a
	 * material progress circle.
	 */
	private ProgressBar addProgress(int gravity) {
		int size = mHeaderHeight * 4 / 7;
		ProgressBar progress = new ProgressBar(getContext());
		progress.setIndeterminate(true);
		LayoutParams lp = new LayoutParams(size, size, gravity | Gravity.CENTER_HORIZONTAL);
		lp.topMargin = lp.bottomMargin = (mHeaderHeight - size) / 2;
		progress.setVisibility(View.GONE);
		addView(progress, lp);
		return progress;
	}

	public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** Whether pulling up at the bottom loads more. */
	public void setLoadMore(boolean isLoadMore) {
		mIsLoadMore = isLoadMore;
	}

	public void finishRefresh() {
		post(new Runnable() {
			@Override
			public void run() {
				mIsRefreshing = false;
				mHeaderView.setVisibility(View.GONE);
				if (mChildView != null) {
					mChildView.setTranslationY(0);
				}
			}
		});
	}

	public void finishRefreshLoadMore() {
		post(new Runnable() {
			@Override
			public void run() {
				mIsLoadingMore = false;
				mFooterView.setVisibility(View.GONE);
				if (mChildView != null) {
					mChildView.setTranslationY(0);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mChildView == null || mIsRefreshing || mIsLoadingMore) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			if (dy > mTouchSlop && !mChildView.canScrollVertically(-1)) {
				mInitialY = ev.getY();
				mIsDragging = true;
			} else if (dy < -mTouchSlop && mIsLoadMore && !mChildView.canScrollVertically(1)) {
				// 到底部上拉：直接加载更多
				startLoadMore();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mChildView == null || mIsRefreshing || mIsLoadingMore) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging) {
				return onInterceptTouchEvent(ev);
			}
			float offset = Math.min(Math.max(ev.getY() - mInitialY, 0) / FRICTION, mHeaderHeight * 2);
			mChildView.setTranslationY(offset);
			mHeaderView.setVisibility(offset >= mHeaderHeight / 2 ? View.VISIBLE : View.GONE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				mIsDragging = false;
				if (mChildView.getTranslationY() >= mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					mHeaderView.setVisibility(View.GONE);
					mChildView.setTranslationY(0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void startRefresh() {
		mIsRefreshing = true;
		mChildView.setTranslationY(mHeaderHeight);
		mHeaderView.setVisibility(View.VISIBLE);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}

	private void startLoadMore() {
		mIsLoadingMore = true;
		mChildView.setTranslationY(-mHeaderHeight);
		mFooterView.setVisibility(View.VISIBLE);
		if (mRefreshListener != null) {
			mRefreshListener.onRefreshLoadMore(this);
		}
	}
}
