/*
 * Serializable shop section with an id, a name and its list of goods entries.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseShopDetailEntity implements Serializable{
	
	private static final long serialVersionUID = -348986468010289046L;
	
	public String id;
	public String name;
	public ArrayList<PurchaseShopDetailGoodsListEntity> goodsList;

}
