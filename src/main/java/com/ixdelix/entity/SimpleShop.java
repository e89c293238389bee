/*
 * Short shop summary used in User's bound shop list; unavailable starts as true.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class SimpleShop implements Serializable{
	private static final long serialVersionUID = 1L;

    public int id;
	public int type;
	public String name;
    public int status;
    public boolean unavailable = true;
}
