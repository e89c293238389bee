package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's AMapLocationClientOption. The stand-in client reports once
 * whatever the options say, so they are only kept.
 */
public class AMapLocationClientOption {

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	boolean onceLocation;

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}
}
