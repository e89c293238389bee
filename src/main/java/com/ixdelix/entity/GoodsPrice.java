/*
 * Price set held in GoodsDetailEntity.price: each price kind is a double and its gold counterpart
 * a string; returnprice is also a string.
 */
package com.ixdelix.entity;

public class GoodsPrice {
	public double normal_price;
	public double special_price;
	public double pindan_price;
	public double member_price;
	public String gold;
	public String special_gold;
	public String pindan_gold;
	public String returnprice;
	public double special_first_price;
	public double pindan_first_price;
	public String special_first_gold;
	public String pindan_first_gold;
}
