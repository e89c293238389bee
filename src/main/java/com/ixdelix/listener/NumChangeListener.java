/*
 * Callback for a plus or minus change, carrying both views, the group and row positions, the new
 * number and a key.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 数量加减按钮回调
 */
public interface NumChangeListener {

	void onNumChange(View parentView, View view, int groupPosition, int position, int number, String key);
}
