/*
 * Shopper contact details: a name and a phone number.
 */
package com.ixdelix.entity;

public class PurchaseShopper {
	//购物员姓名
	public String name;
	//购物员电话
	public String phone;
}
