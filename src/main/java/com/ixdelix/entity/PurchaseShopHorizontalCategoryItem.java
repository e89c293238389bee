/*
 * Serializable top category for a horizontal bar, holding an id, a name and its sub-categories.
 * The accessors read and replace that list reference directly.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseShopHorizontalCategoryItem implements Serializable{
	
	private static final long serialVersionUID = 4762967841196007146L;
	
	public String id;
	public String name;
	public ArrayList<PurchaseShopDetailSencondEntity> list;

	public ArrayList<PurchaseShopDetailSencondEntity> getList() {
		return list;
	}

	public void setList(ArrayList<PurchaseShopDetailSencondEntity> list) {
		this.list = list;
	}

}
