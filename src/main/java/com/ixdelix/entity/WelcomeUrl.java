/*
 * Welcome picture entry with an id, a picture string, and creation, start and end times.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class WelcomeUrl implements Serializable {

	public int id;
	public String pic;
	public long createtime;
	public long starttime;
	public long endtime;
}
