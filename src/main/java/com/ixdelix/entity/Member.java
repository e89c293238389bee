/*
 * Serializable member record: price, points, count and phone as strings, createtime as a long.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class Member implements Serializable {
	private static final long serialVersionUID = -3639205342696893778L;
	public String price;
	public long createtime;
	public String points;
	public String count;
	public String phone;

}
