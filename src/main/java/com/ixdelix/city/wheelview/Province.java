/*
 * A province area holding an id, a name and the list of its cities, all passed to the superclass.
 */
package com.ixdelix.city.wheelview;

import java.util.ArrayList;

/**
 * 省：id、名称和下属的市。
 */
public class Province extends Area<City> {
	private static final long serialVersionUID = 1L;

	public Province() {
	}

	public Province(String id, String name, ArrayList<City> list) {
		super(id, name, list);
	}
}
