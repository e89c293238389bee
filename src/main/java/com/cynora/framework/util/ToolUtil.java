/*
 * Starts device actions from any context: the dialer with a number filled in, a Baidu location
 * client, and a map view through a geo URI. The caller's context only launches activities or
 * supplies the application context.
 */
package com.cynora.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Small device helpers: dial a number, start one location request, open a map navigation.
 */
public class ToolUtil {

	public static void callPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// Needed because the context may not be an activity; starting an activity from a
		// non-activity context without this flag fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Starts locating and returns the client; the caller stops it. */
	public static LocationClient getLocation(Context context, BDLocationListener listener) {
		LocationClient client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		// Coordinates come back in Baidu's bd09ll system, and the address is requested along with
		// them.
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		client.registerLocationListener(listener);
		client.start();
		return client;
	}

	public static void startNavi(Context context, String lat, String lon, String addr) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + lat + "," + lon + "?q=" + Uri.encode(addr)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
