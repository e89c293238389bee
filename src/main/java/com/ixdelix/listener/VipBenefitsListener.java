/*
 * Callback for a click on a sub-item, passing the view, the outer position and the inner position.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 会员权益列表：点击一项里的某个小项
 */
public interface VipBenefitsListener {

	void onItemBtnClick(View view, int position, int smallPosition);
}
