package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix, with the coordinates and the address
 * parts that the app reads. The LocationClient stand-in fills it from StandInPlace.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;
	private String street;
	private String addrStr;

	public BDLocation() {
	}

	static BDLocation fromStandIn() {
		BDLocation location = new BDLocation();
		location.latitude = StandInPlace.lat();
		location.longitude = StandInPlace.lng();
		location.province = StandInPlace.province();
		location.city = StandInPlace.city();
		location.district = StandInPlace.district();
		location.street = StandInPlace.street();
		location.addrStr = StandInPlace.address();
		return location;
	}

	/** Every fix that the stand-in gives comes from the network. */
	public int getLocType() {
		return TypeNetWorkLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	/** The setting holds no house number, so this is empty, as the SDK gives for a street fix. */
	public String getStreetNumber() {
		return "";
	}

	public String getAddrStr() {
		return addrStr;
	}
}
