/*
 * Callback for an add-to-cart button, passing the view, the count as text and the row position.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 加入进货车
 */
public interface PurchaseAddShopCarListener {

	void onAddCartBtnClick(View view, String count, int position);
}
