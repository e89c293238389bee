package com.ixdelix.entity;

/**
 * 订单
 */
public class Order {
	/**订单id*/
	public String id;
	/**支付的金币*/
	public int gold;
	/**总价*/
	public double totalprice;
}
