/*
 * Payment confirmation data: the order, the paying user and the price.
 */
package com.ixdelix.entity;

public class PurchaseComfirmPayEntity {
	public Order order;
	public User user;
	public double payprice;
}
