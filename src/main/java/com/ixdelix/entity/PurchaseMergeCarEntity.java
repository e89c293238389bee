/*
 * Cart entry used when joining a group order, holding an item id, a count and promid, all as
 * strings.
 */
package com.ixdelix.entity;

/** 拼单加入购物车时候用的实体类*/
public class PurchaseMergeCarEntity {
	
	public String id;
	public String count;
	public String promid;

}
