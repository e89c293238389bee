package com.ixdelix.city.wheelview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 市：id、名称和下属的区县（服务器地区列表 areaLists 的一项）。
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private ArrayList<County> list;

	public City() {
	}

	public City(String id, String name, ArrayList<County> list) {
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

	public ArrayList<County> getList() {
		return list;
	}

	public void setList(ArrayList<County> list) {
		this.list = list;
	}
}
