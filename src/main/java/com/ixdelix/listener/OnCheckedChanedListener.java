/*
 * Checkbox callbacks for a grouped list: one for a single child row and one for a whole group.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 分组列表的勾选回调：组内一项与整组
 */
public interface OnCheckedChanedListener {

	void onCheckBoxChecked(View view, boolean isChecked, int groupPosition, int childPosition);

	void onGroupCheckBoxChecked(View view, boolean isChecked, int groupPosition);
}
