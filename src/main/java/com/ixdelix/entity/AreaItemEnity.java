/*
 * A tree node of areas: each item has an id, a name and a child list of the same type, so levels
 * nest to any depth.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市或区县：名称、编号与其下一级
 */
public class AreaItemEnity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Starts empty rather than null, so a node with no children gives an empty list unless
	 * setChild stores null.
	 */
	private List<AreaItemEnity> child = new ArrayList<AreaItemEnity>();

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

	public List<AreaItemEnity> getChild() {
		return child;
	}

	public void setChild(List<AreaItemEnity> child) {
		this.child = child;
	}
}
