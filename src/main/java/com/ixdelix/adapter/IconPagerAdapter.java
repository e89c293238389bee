package com.ixdelix.adapter;

/**
 * 带图标的分页适配器：标签栏按页取图标、文字颜色与页数
 */
public interface IconPagerAdapter {

	/**
	 * 第 index 页标签的图标资源，0 表示没有
	 */
	int getIconResId(int index);

	/**
	 * 第 position 页标签的文字颜色，0 表示用默认颜色
	 */
	int getTextColor(int position);

	int getCount();
}
