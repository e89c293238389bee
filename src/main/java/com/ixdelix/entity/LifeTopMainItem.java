/*
 * Wraps a single support-library Fragment, set in the constructor and read through getmFragment.
 */
package com.ixdelix.entity;

import android.support.v4.app.Fragment;

/**
 * 顶部标签页的一页：只带它的 Fragment
 */
public class LifeTopMainItem {

	private Fragment mFragment;

	public LifeTopMainItem(Fragment fragment) {
		this.mFragment = fragment;
	}

	public Fragment getmFragment() {
		return mFragment;
	}
}
