/*
 * Payment data: a fare flag, the price to pay, the order and the paying user.
 */
package com.ixdelix.entity;

public class PurchasePayEntity {
	 /** 0：表示没有配送费  1：有配送费*/
	public int df;
	public double payprice;
	public Order order;
	public User user;
}
