/*
 * Callback for a row checkbox change, giving the view, the new checked state and the position.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 列表项勾选回调
 */
public interface SelectAllCheckedListener {

	void onCheckBoxChecked(View view, boolean isChecked, int position);
}
