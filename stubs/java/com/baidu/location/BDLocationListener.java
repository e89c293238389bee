package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: told of each location that a
 * LocationClient reports.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
