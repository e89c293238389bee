/*
 * A county area with an id and a name, built with no child list.
 */
package com.ixdelix.city.wheelview;

/**
 * 区县：id 和名称；其下没有地区（list 为 null）。
 */
public class County extends Area<Object> {
	private static final long serialVersionUID = 1L;

	public County() {
	}

	public County(String id, String name) {
		super(id, name, null);
	}
}
