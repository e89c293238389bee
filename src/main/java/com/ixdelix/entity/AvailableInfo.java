/*
 * Serializable pair of a gold count and a money balance.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class AvailableInfo implements Serializable{

	public int gold;
	//余额
	public double balance;
}
