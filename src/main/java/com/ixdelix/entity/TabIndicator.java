/*
 * Holds a title, an icon value and a class name as one unit; the constructor sets all three and
 * they are only read afterwards.
 */
package com.ixdelix.entity;

/**
 * 我的店铺里的一个功能入口：标题、图标与要打开的类名
 */
public class TabIndicator {
	private String title;
	private int icon;
	private String fragmentName;

	public TabIndicator(String title, int icon, String fragmentName) {
		this.title = title;
		this.icon = icon;
		this.fragmentName = fragmentName;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public String getFragmentName() {
		return fragmentName;
	}
}
