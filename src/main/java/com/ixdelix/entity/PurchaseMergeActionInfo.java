/*
 * Wraps a single group-order id string.
 */
package com.ixdelix.entity;

public class PurchaseMergeActionInfo {
	/**
	 * 拼单ID
	 */
	public String actionid;
}
