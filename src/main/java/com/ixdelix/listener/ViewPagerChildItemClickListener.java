/*
 * Callback for a grid item click, passing the current page and the item position.
 */
package com.ixdelix.listener;

/**
 * 分页网格菜单里点击一项
 */
public interface ViewPagerChildItemClickListener {

	void chilcItemClick(int curPage, int position);
}
