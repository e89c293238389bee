/*
 * Callback that reports which row was chosen in NiceSpinner's dropdown.
 */
package com.ixdelix.widget.spinner;

import android.view.View;

/**
 * NiceSpinner 选中某项时回调。
 */
public interface OnSpinnerItemSelectedListener {
	void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
