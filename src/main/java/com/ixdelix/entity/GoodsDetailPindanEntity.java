/*
 * Offer data that GoodsDetailEntity holds in both pindan_info and special_info; start, end and
 * first times are longs, while most counts and prices are kept as strings.
 */
package com.ixdelix.entity;

public class GoodsDetailPindanEntity {
	public String id;
	public int type;
	public String price;
	public String limitcount;
	public String total;
	public String firstlimit;
	public String freeshipping;
	public String content;
	public long starttime;
	public long endtime;
	public int totalcount;
	public String goods_id;
	
	public String percount;
	
	public double firstprice;
	public int totalpindan;
	public String firstcount;
	
	public long firsttime;
}
