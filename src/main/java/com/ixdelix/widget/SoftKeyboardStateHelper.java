/*
 * Watches layout passes of a root view and tells registered listeners when the soft keyboard opens
 * or closes. The constructor registers the helper with the view tree observer, so onGlobalLayout
 * runs on every pass. It compares the root height with the visible window frame and flips one open
 * flag, and it notifies listeners only when that flag changes.
 */
package com.ixdelix.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 软键盘开关监听：比较窗口可见区域与根视图的高度，差值超过 100dp 视为键盘打开。
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	private final List<SoftKeyboardStateListener> mListeners = new LinkedList<SoftKeyboardStateListener>();
	private final View mActivityRootView;
	private boolean mIsSoftKeyboardOpened;

	public SoftKeyboardStateHelper(View activityRootView) {
		mActivityRootView = activityRootView;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		mActivityRootView.getWindowVisibleDisplayFrame(r);
		// Height hidden below the visible frame. For example, a root of 1920 px with a visible
		// frame spanning 0 to 1100 gives 820 px, which is passed to listeners as the keyboard
		// height.
		int heightDiff = mActivityRootView.getRootView().getHeight() - (r.bottom - r.top);
		// 100 dp in pixels, so at density 3.0 this is 300 px.
		int threshold = (int) (100 * mActivityRootView.getResources().getDisplayMetrics().density);
		if (!mIsSoftKeyboardOpened && heightDiff > threshold) {
			mIsSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : mListeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (mIsSoftKeyboardOpened && heightDiff < threshold) {
			mIsSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : mListeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		mListeners.add(listener);
	}

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}
}
