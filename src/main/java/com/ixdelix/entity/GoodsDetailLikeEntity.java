/*
 * Summary of one product in GoodsDetailEntity.like; normal_price is a double while the other
 * prices stay strings.
 */
package com.ixdelix.entity;

public class GoodsDetailLikeEntity {
	public String id;
	public String goods_id;
	public String name;
	public String logo;
	public String count;
	
	public double normal_price;

	public String special_price;
	public String first_price;
	public String gold;
	public String member_price;
	
	public String distance;
}
