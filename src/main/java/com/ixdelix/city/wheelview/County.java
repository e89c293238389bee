package com.ixdelix.city.wheelview;

import java.io.Serializable;

/**
 * 区县：id 和名称。
 */
public class County implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public County() {
	}

	public County(String id, String name) {
		this.id = id;
		this.name = name;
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
}
