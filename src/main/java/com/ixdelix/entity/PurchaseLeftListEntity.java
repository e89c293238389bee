/*
 * Serializable left-side category with an id, a name and its right-side child entries. The
 * accessors read and replace that list reference directly.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseLeftListEntity implements Serializable{
	
	private static final long serialVersionUID = 2098198945474604670L;
	
	public String id;
	public String name;
	public ArrayList<PurchaseRightListChildEntity>  list;

	public ArrayList<PurchaseRightListChildEntity> getList() {
		return list;
	}

	public void setList(ArrayList<PurchaseRightListChildEntity> list) {
		this.list = list;
	}

}
