package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client always answers
 * one fix with its address in the SDK's own coordinates, so the options are only kept.
 */
public class LocationClientOption {

	boolean needAddress;
	String coorType = "gcj02";

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
