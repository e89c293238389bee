/*
 * Serializable top-level category holding left-side categories. Each of these carries its own
 * child list, so together they form a three-level tree.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseListEntity implements Serializable {

private static final long serialVersionUID = 8528048099521104513L;
	
	public String id;
	public String name;
	public ArrayList<PurchaseLeftListEntity>  list;
	
	public ArrayList<PurchaseLeftListEntity> getList() {
		return list;
	}

	public void setList(ArrayList<PurchaseLeftListEntity> list) {
		this.list = list;
	}

}
