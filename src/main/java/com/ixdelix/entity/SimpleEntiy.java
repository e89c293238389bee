/*
 * A name with a chosen flag for a selectable list item; choose starts false.
 */
package com.ixdelix.entity;

/**
 * 可选中的一个名称
 */
public class SimpleEntiy {
	private String name;
	private boolean choose;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
