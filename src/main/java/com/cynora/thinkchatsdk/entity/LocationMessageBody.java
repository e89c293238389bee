/*
 * Latitude, longitude and address of a location message, set only by the constructor;
 * TCMessageTable writes them under lat, lng and address.
 */
package com.cynora.thinkchatsdk.entity;

/**
 * 地理位置消息体
 */
public class LocationMessageBody extends MessageBody {
	private static final long serialVersionUID = -5468413546874L;

	private double mLat;
	private double mLng;
	private String mAddress = "";

	public LocationMessageBody(double lat, double lng, String address) {
		mLat = lat;
		mLng = lng;
		mAddress = address;
	}

	public double getLocaitonLat() {
		return mLat;
	}

	public double getLocaitonLng() {
		return mLng;
	}

	public String getLocationAddr() {
		return mAddress;
	}
}
