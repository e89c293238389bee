package com.ixdelix.city.wheelview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省：id、名称和下属的市（服务器地区列表 areaLists 的一项）。
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private ArrayList<City> list;

	public Province() {
	}

	public Province(String id, String name, ArrayList<City> list) {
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

	public ArrayList<City> getList() {
		return list;
	}

	public void setList(ArrayList<City> list) {
		this.list = list;
	}
}
