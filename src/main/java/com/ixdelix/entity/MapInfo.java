/*
 * A location record whose coordinates are strings. The full constructor sets every field and the
 * empty one leaves all of them null; after construction only lat and lon can be changed through
 * setters.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 一个位置：省、市、区、地址、街道与经纬度（文本）
 */
public class MapInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String province;
	/**
	 * Spelled ctiy: the constructor's city argument lands here and getCtiy reads it, so any
	 * name-based mapping sees ctiy.
	 */
	private String ctiy;
	private String district;
	private String addr;
	private String addressStreet;
	/**
	 * Latitude and longitude are kept as text; parse them before any distance math.
	 */
	private String lat;
	private String lon;

	public MapInfo() {
	}

	public MapInfo(String province, String city, String district, String addr,
			String addressStreet, String lat, String lon) {
		this.province = province;
		this.ctiy = city;
		this.district = district;
		this.addr = addr;
		this.addressStreet = addressStreet;
		this.lat = lat;
		this.lon = lon;
	}

	public String getProvince() {
		return province;
	}

	public String getCtiy() {
		return ctiy;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddr() {
		return addr;
	}

	public String getAddressStreet() {
		return addressStreet;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
