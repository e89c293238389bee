/*
 * Cart summary for a shop, giving the item number and the total price as strings.
 */
package com.ixdelix.entity;

/** 外卖点餐 购物车数量*/
public class PurchaseShopDetailCarCountEntity {
	public String number;
	public String totalprice;
}
