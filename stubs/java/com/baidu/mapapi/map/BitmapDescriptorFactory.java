package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	/** Keeps a copy, so that the caller may reuse or recycle its bitmap. */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null) {
			return null;
		}
		return new BitmapDescriptor(0, image.copy(Bitmap.Config.ARGB_8888, false));
	}
}
