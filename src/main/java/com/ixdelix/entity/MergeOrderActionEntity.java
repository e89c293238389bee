/*
 * Holds a single actionid string.
 */
package com.ixdelix.entity;

public class MergeOrderActionEntity {
	public String actionid;
}
