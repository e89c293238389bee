/*
 * A city record with public fields: id and parentid as ints, plus name fields used for sorting.
 * Only id and name have getters.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 城市：编号、名称、上级与按拼音排序用的首字母
 */
public class CityEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int parentid;
	public String parentName;
	public String firstName;
	public String sortKey;
	public String sortName;

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
