package com.baidu.location;

/**
 * Stand-in setting, not part of the Baidu location SDK: the one place that the location and map
 * stand-ins (Baidu location, Baidu geocoder, AMap location) report, read from system properties:
 * stub.lat, stub.lng, stub.province, stub.city, stub.district, stub.street (defaults: Beijing,
 * Dongcheng district).
 */
public final class StandInPlace {

	private StandInPlace() {
	}

	public static double lat() {
		return Double.parseDouble(System.getProperty("stub.lat", "39.915119"));
	}

	public static double lng() {
		return Double.parseDouble(System.getProperty("stub.lng", "116.403963"));
	}

	public static String city() {
		return System.getProperty("stub.city", "北京市");
	}

	/** The province; a municipality such as Beijing is its own province. */
	public static String province() {
		return System.getProperty("stub.province", city());
	}

	public static String district() {
		return System.getProperty("stub.district", "东城区");
	}

	public static String street() {
		return System.getProperty("stub.street", "东长安街");
	}

	/** Province (when it differs from the city), city, district and street, as the SDKs print them. */
	public static String address() {
		String province = province();
		return (province.equals(city()) ? "" : province) + city() + district() + street();
	}
}
