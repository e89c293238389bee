/*
 * Two quantity-change callbacks: one is addressed by a flat row position, the other by group and
 * child positions, and both carry the new number as text, a maximum and a dialog flag.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 商品数量改变回调：单层列表与分组列表两种
 */
public interface GoodNumChangedListener {

	void onNumberChanged(View view, String number, int maxNumber, int position, boolean isDialog);

	void onGroupChildNumChanged(View view, String number, int maxNumber, int groupPosition,
			int childPosition, boolean isDialog);
}
