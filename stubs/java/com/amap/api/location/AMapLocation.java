package com.amap.api.location;

import android.location.Location;

import com.baidu.location.StandInPlace;

/**
 * Stand-in for the AMap location SDK's AMapLocation: a fix (error code 0) at the place set in
 * StandInPlace, with its city.
 */
public class AMapLocation extends Location {

	private final String city;

	AMapLocation() {
		super("lbs");
		setLatitude(StandInPlace.lat());
		setLongitude(StandInPlace.lng());
		city = StandInPlace.city();
	}

	/** 0: located. */
	public int getErrorCode() {
		return 0;
	}

	public String getErrorInfo() {
		return "success";
	}

	public String getCity() {
		return city;
	}
}
