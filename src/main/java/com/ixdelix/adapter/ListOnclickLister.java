/*
 * Callback for a button inside a list row, given the clicked view and its row position.
 */
package com.ixdelix.adapter;

import android.view.View;

/**
 * 列表项里某个按钮被点击
 */
public interface ListOnclickLister {

	void onclick(View view, int position);
}
