/*
 * Holds the shopping-cart count, kept as a string.
 */
package com.ixdelix.entity;

public class PurchaseCarCountEntity {
	public String cartcount;
}
