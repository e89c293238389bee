/*
 * Serializable order record with goods, shop, timing and location fields; address embeds a
 * UserAdressEntity while addressid keeps just the id. distance is an int here, whereas pedistance
 * is a double.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class MergeOrderEntity implements Serializable {
	private static final long serialVersionUID = -8218946833051320269L;
	public String id;
	public String goods_id;
	public String goodsName;
	public String count;
	public int hascount;
	public String shopid;
	public long endtime;
	public double returnfee;
	public UserAdressEntity address;
	public String addressid;
	public long createtime;

	public double lng;

	public double lat;
	/** 拼单id */
	public String parentid;

	public String limitcount;
	public String uid;
	public int totalcount;
	public String extend;

	public String extend_id;

	public double pedistance;

	public int distance;

	public String salescount;

	public String proid;
}
