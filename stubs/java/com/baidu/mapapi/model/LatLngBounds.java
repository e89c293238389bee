package com.baidu.mapapi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's LatLngBounds. Only its Builder is used: it collects the points
 * that the bounds are to hold.
 */
public class LatLngBounds {

	public static class Builder {

		private final List<LatLng> points = new ArrayList<LatLng>();

		public Builder include(LatLng point) {
			points.add(point);
			return this;
		}
	}
}
