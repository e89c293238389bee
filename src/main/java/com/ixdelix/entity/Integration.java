/*
 * Pairs a description with a proportion string; the two-argument constructor takes desc first.
 */
package com.ixdelix.entity;

public class Integration {
	public String proportion;
	public String desc;
	
	public Integration(String d, String p) {
		this.desc = d;
		this.proportion = p;
	}
	
	public Integration() {
	}
}
