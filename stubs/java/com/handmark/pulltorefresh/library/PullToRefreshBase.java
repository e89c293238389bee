package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh.library).
 * A vertical LinearLayout holding a loading header, the refreshable view and a loading footer.
 * Pulling past the top of the refreshable view shows the header (pull down), pulling past its
 * bottom the footer (pull up); releasing once the header is fully out starts a refresh and calls
 * the OnRefreshListener2. The header stays shown until onRefreshComplete(). The mode is
 * PULL_FROM_START until setMode; the ptr* layout attributes are not read.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final float FRICTION = 2.0f;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;//正在拉的一端
	private State mState = State.RESET;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private float mInitialMotionY, mLastMotionY;
	private boolean mIsBeingDragged = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);

		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
	}

	/** Makes the view that the user scrolls (a ListView, a GridView...). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		if (!isRefreshing()) {
			setState(State.RESET, false);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	private boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/** Shows the header as refreshing and calls the listener, as a pull down would. */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			mCurrentMode = mMode.showFooterLoadingLayout() && !mMode.showHeaderLoadingLayout()
					? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
			setState(State.REFRESHING, true);
		}
	}

	/** Ends a refresh: the header or footer is hidden again. */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET, false);
		}
	}

	/** The refreshable view is scrolled to its top, so a pull down can start. */
	private boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	/** The refreshable view is scrolled to its bottom, so a pull up can start. */
	private boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = mLastMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float diff = event.getY() - mLastMotionY;
			if (!mIsBeingDragged && Math.abs(diff) > mTouchSlop) {
				if (diff > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					mIsBeingDragged = true;
				} else if (diff < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					mIsBeingDragged = true;
				}
				if (mIsBeingDragged) {
					mInitialMotionY = mLastMotionY = event.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 列表没有子View接下按下事件时，在这里开始
			mInitialMotionY = mLastMotionY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				return onInterceptTouchEvent(event);
			}
			mLastMotionY = event.getY();
			pullEvent();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					setState(State.REFRESHING, true);
				} else {
					setState(State.RESET, false);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Opens the header (or footer) by half the distance pulled. */
	private void pullEvent() {
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		float distance = mCurrentMode == Mode.PULL_FROM_START ? mLastMotionY - mInitialMotionY
				: mInitialMotionY - mLastMotionY;
		int height = Math.round(Math.max(distance, 0) / FRICTION);
		layout.setVisibility(View.VISIBLE);
		layout.getLayoutParams().height = height;
		layout.requestLayout();
		State state = height >= layout.getContentSize() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		if (state != mState) {
			setState(state, false);
		}
	}

	private void setState(State state, boolean notify) {
		mState = state;
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		switch (state) {
		case RESET:
			mIsBeingDragged = false;
			hideLoadingLayout(mHeaderLayout);
			hideLoadingLayout(mFooterLayout);
			break;
		case PULL_TO_REFRESH:
			layout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			layout.releaseToRefresh();
			break;
		case REFRESHING:
			layout.refreshing();
			layout.setVisibility(View.VISIBLE);
			layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			layout.requestLayout();
			if (notify && mOnRefreshListener2 != null) {
				if (mCurrentMode == Mode.PULL_FROM_START) {
					mOnRefreshListener2.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener2.onPullUpToRefresh(this);
				}
			}
			break;
		}
	}

	private void hideLoadingLayout(LoadingLayout layout) {
		layout.reset();
		layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		layout.setVisibility(View.GONE);
		layout.requestLayout();
	}
}
