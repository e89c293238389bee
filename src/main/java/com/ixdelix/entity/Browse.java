/*
 * Serializable set of counters for views, praise and comments, plus the ispraise flag.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Browse implements Serializable{

	private static final long serialVersionUID = 1L;
	public int browseCount;
	public int ispraise;
	public int praiseCount;
	public int commentCount;
}
