/*
 * Pickup point record with location, contact and service hours. selectId is an int kept separate
 * from id.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class SinceSome implements Serializable{
	
	public int id;
	public String name;
	public String address;
	public String contact;
	public String suname;
	public double lng;
	public String service_time;
	public double lat;
	public String suphone;
	
	public int selectId;
	
}
