/*
 * Integer type codes for content kinds, plus timeUid for a time-based string id.
 */
package com.ixdelix.entity;

/**
 * 社区圈个人社区
 */
public final class MessageType {
	/** 服务 */
	public final static int SUPPLY = 12;
	/** 社团需求 */
	public final static int DEMAND = 13;
	/** 社团活动 */
	public final static int ACTIVITY = 11;
	/** 社团动态 */
	public final static int DYNAMIC = 14;
	public final static int CONPUS = 15;
	/** 红包 */
	public final static int REDPAPER = 16;
	/** 从中介审核 */
	public final static int EXAMINE = 20;
	/** 商品 */
	public final static int GOODS = 91;
	/** 商店 */
	public final static int SHOP = 101;

	/**
	 * Returns the current milliseconds as text, so two calls within the same millisecond give the
	 * same value.
	 */
	public static String timeUid() {
		return System.currentTimeMillis() + "";
	}
}
