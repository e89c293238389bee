/*
 * Sales-area location in which every value, coordinates and ids included, is kept as a string,
 * unlike GoodsMergeDistanceEntity's numeric fields.
 */
package com.ixdelix.entity;

public class GoodsSalesAreaEntity {
	public String id;
	public String lat;
	public String lng;
	public String distance;
	public String district;
	public String detail;
	public String proid;
	public String provinceid;
	public String cityid;
	public String districtid;
	public String pedistance;
	public String province;
	public String city;
}
