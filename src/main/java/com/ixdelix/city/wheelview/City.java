/*
 * A city node whose children are County items; it adds nothing beyond fixing the child type.
 */
package com.ixdelix.city.wheelview;

import java.util.ArrayList;

/**
 * 市：id、名称和下属的区县。
 */
public class City extends Area<County> {
	private static final long serialVersionUID = 1L;

	public City() {
	}

	public City(String id, String name, ArrayList<County> list) {
		super(id, name, list);
	}
}
