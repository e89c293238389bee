/*
 * Callback for a tab click in a paged menu, passing the page, the index and that page's two row
 * layouts.
 */
package com.ixdelix.listener;

import android.widget.LinearLayout;

/**
 * 分页菜单里点击一个标签：页号、标签序号和该页的两行
 */
public interface ViewPageItemClickListener {

	void pageItemClick(int page, int index, LinearLayout firstRow, LinearLayout secondRow);
}
