/*
 * Serializable id and name pair for a shop category, which can be built empty or with both values.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ShopDetailCategoryItem  implements Serializable{
	private static final long serialVersionUID = 4762967841196007146L;
	public String id;
	public String name;
	
	public ShopDetailCategoryItem(){}
	
	public ShopDetailCategoryItem(String id,String name){
		this.id  = id;
		this.name = name;
	}
}
