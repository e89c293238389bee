/*
 * A serializable region node holding an id, a name and a list of child regions of type T, so one
 * class can describe provinces, cities and counties at different nesting levels.
 */
package com.ixdelix.city.wheelview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地区：id、名称和下属的地区（服务器地区列表 areaLists 的一项）；省下是市，市下是区县。
 */
public class Area<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Held by reference; the constructor and setList both store the given list itself.
	 */
	private ArrayList<T> list;

	public Area() {
	}

	public Area(String id, String name, ArrayList<T> list) {
		this.id = id;
		this.name = name;
		this.list = list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
