/*
 * Serializable pair that records an item's id and its current quantity, both as strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/** 外卖点餐 保存某个商品的实体类*/
public class PurchaseSaveGoodsEntity implements Serializable {
	private static final long serialVersionUID = -8758957584393122254L;
	public String goodsId;
	public String currentNum;
}
