/*
 * Serializable dish category holding only an id and a name.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/** 外卖点餐 菜品分类*/
public class PurchaseShopDetailSencondEntity implements Serializable{
	
	private static final long serialVersionUID = -348986468010289046L;
	
	public String id;
	public String name;

}
