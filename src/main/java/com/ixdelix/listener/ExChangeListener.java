/*
 * One-method callback for a row button click, passing the view, the row position and a phone
 * string.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 列表项按钮点击，带上该项的电话
 */
public interface ExChangeListener {

	void onItemBtnClick(View view, int position, String phone);
}
