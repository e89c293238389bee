/*
 * Location record held in GoodsDetailEntity.pindan_distance: coordinates as doubles, region ids as
 * strings except districtid, and two distance values.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class GoodsMergeDistanceEntity implements Serializable {
	private static final long serialVersionUID = 3269617651780304576L;
	public String id;
	public double lat;
	public double lng;
	/** 直线距离 */
	public double distance;
	public String detail;
	public String provinceid;
	public String cityid;
	public String proid;
	public int districtid;
	public double pedistance;
}
