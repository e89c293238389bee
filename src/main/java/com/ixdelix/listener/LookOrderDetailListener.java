/*
 * Callback that passes the clicked view with a type string and order, shop and goods id strings.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 聊天里的订单消息：查看订单详情
 */
public interface LookOrderDetailListener {

	void onItemBtnClick(View view, String type, String orderId, String shopId, String goodsId);
}
