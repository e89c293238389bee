/*
 * Minimal product reference with name, logo, id and a double sale price.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class LookRecord implements Serializable {

	public String name;
	public String logo;
	public String id;
	public double saleprice;
}
