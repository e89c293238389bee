/*
 * Group record with logos; the user count and maximum count are held as strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class VipGroup implements Serializable {
	public String id;
	public String name;
	public String logo;
	public String logosmall;
	public String usercount;
	public String maxcount;
}
