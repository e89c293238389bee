/*
 * A top-level shop category: id, name, a list of LoveShopChild subcategories, a list of
 * LoveShopBanner ads and a public is_hot int.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商城一级分类：名称、广告与下级分类
 */
public class LoveShopItemList implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * No initial value, so child and ad are both null until set; check them before iterating.
	 */
	private ArrayList<LoveShopChild> child;
	private ArrayList<LoveShopBanner> ad;
	/**
	 * Public and without accessors, unlike the other fields.
	 */
	public int is_hot;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<LoveShopChild> getChild() {
		return child;
	}

	public void setChild(ArrayList<LoveShopChild> child) {
		this.child = child;
	}

	public ArrayList<LoveShopBanner> getAd() {
		return ad;
	}

	public void setAd(ArrayList<LoveShopBanner> ad) {
		this.ad = ad;
	}
}
