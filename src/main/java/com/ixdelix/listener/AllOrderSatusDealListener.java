/*
 * One-method callback carrying a row position, two status codes, a value and the clicked view.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 订单列表里按订单状态处理按钮点击
 */
public interface AllOrderSatusDealListener {

	void dealStatus(int position, int status, int payStatus, int value, View view);
}
