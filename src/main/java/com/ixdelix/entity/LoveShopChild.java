/*
 * A second-level shop category with a private id, name and logo behind accessors, plus two public
 * string fields.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 商城二级分类：名称、图标，goodsList 与 child 是商品或下级分类的 JSON 数组文本
 */
public class LoveShopChild implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String logo;
	/**
	 * This is raw JSON array text, not a parsed list; callers must parse goodsList and child
	 * themselves.
	 */
	public String goodsList;
	public String child;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
