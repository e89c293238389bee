/*
 * Holds just an id and a name, both as strings.
 */
package com.ixdelix.entity;

public class HobbyGroupItemEntity {
	public String id;
	public String name;
}
