/*
 * A nearby-shop category node with a public id and name, child categories of the same type, and
 * ads.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 附近商家的分类：编号、名称、下级分类与广告
 */
public class NearlyShopItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public ArrayList<NearlyShopItem> child;
	public ArrayList<LoveShopBanner> ads;

	public NearlyShopItem() {
	}

	/**
	 * Leaves child and ads null.
	 */
	public NearlyShopItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
