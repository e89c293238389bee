/*
 * Serializable pair of a numeric id and a display name.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ActivityType implements Serializable{

	private static final long serialVersionUID = 1L;
	public int id;
    public String name;//:名称,
}
