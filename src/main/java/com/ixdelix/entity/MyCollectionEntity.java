/*
 * Collected product row; normal and member prices are doubles, other prices strings, and okrate an
 * int, unlike GoodsListEntity's double.
 */
package com.ixdelix.entity;

public class MyCollectionEntity {
	public String collectid;
	public String collecttime;
	public String id;
	public String goods_id;
	public String name;
	public String logo;
	public String gold;
	public String totalcount;
	public String count;
	public String okcount;
	public double normal_price;
	public String special_price;
	public String first_price;
	public double member_price;
	public int okrate;
}
