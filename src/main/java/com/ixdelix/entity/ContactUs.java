/*
 * Serializable contact entry with id, name and telephone.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ContactUs implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	public String name;
	public String telephone;

}
