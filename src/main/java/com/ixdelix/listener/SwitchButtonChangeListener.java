/*
 * Callback for a row's switch toggling, giving the view, the position and whether it is now on.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 列表项开关切换
 */
public interface SwitchButtonChangeListener {

	void onChangeListener(View view, int position, boolean isOpen);
}
