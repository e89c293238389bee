package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 订单详情的子项
 */
public class PurchaseOrderDetailGoodsEntity implements Serializable{
    
	/**
	 * Here id is the cart id, not the goods id as in OrderDetailGoodsEntity.
	 */
	private static final long serialVersionUID = 5651239616251895554L;
	// 购物车id
	public String id;
	// 商品名字
	public String name;
	// 商品LOGO
	public String logo;
	// 是否是会员 0是 1是会员
	public int gold;
	// 商品的数量
	public int buycount;
	public String goods_attr;
	public double goods_price;
	// 实际支付数量
	public int realcount;
	public int promid;
}
