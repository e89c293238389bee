package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address of a point, in parts, and the
 * places of interest near it.
 */
public class ReverseGeoCodeResult extends SearchResult {

	private final LatLng location;
	private final String address;
	private final AddressComponent addressDetail;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(LatLng location, String address, AddressComponent addressDetail, List<PoiInfo> poiList) {
		this.location = location;
		this.address = address;
		this.addressDetail = addressDetail;
		this.poiList = poiList;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}

	/**
	 * Only five parts are kept here, while the Baidu SDK's AddressComponent also has fields such
	 * as adcode.
	 */
	public static class AddressComponent {

		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}
}
