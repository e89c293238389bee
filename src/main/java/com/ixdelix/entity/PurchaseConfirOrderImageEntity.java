package com.ixdelix.entity;

import java.io.Serializable;

/** 确认订单图片实体类 */
public class PurchaseConfirOrderImageEntity implements Serializable {

	/**
	 * Price and buycount are strings; parse both before computing a total.
	 */
	private static final long serialVersionUID = 8106520283292161822L;

	/** id ,购物车id */
	public String id;
	/** logo */
	public String logo;
	/** size */
	public String size;
	/** price */
	public String price;
	/** buycount */
	public String buycount;
	/** 商品的id */
	public String goods_id;
	/** 商品是否是活动 0：没有活动 1：有活动*/
	public int promid;
}
