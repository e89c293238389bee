/*
 * Serializable leaf entry with an id, a logo and a name, forming the bottom level of the purchase
 * category tree.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class PurchaseRightListChildEntity implements Serializable{
	
	private static final long serialVersionUID = 1189597434204018121L;
	
	public String id;
	public String logo;
	public String name;
	
}
