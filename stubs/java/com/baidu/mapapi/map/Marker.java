package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Marker: the overlay that MarkerOptions make.
 */
public class Marker extends Overlay {

	Marker(MarkerOptions options) {
		super(options);
	}

	public void setIcon(BitmapDescriptor icon) {
		((MarkerOptions) options).icon = icon;
	}
}
