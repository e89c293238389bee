/*
 * Holds figures for a membership shop: current and total member counts, current and total prices
 * kept as strings, a gold count and an address. Every field except address has a getter and a
 * setter.
 */
package com.ixdelix.entity;

public class MyVipShopEntity {
	/**
	 * This field is public and has no accessors, so callers read and write it directly, unlike the
	 * five private fields.
	 */
	public UserAdressEntity address;
	private int currentMember;
	/**
	 * Prices are strings, so a caller must parse them before doing any arithmetic.
	 */
	private String currentPrice;
	private int gold;
	private int totalMember;
	private String totalPrice;
	public int getCurrentMember() {
		return currentMember;
	}
	public void setCurrentMember(int currentMember) {
		this.currentMember = currentMember;
	}
	public String getCurrentPrice() {
		return currentPrice;
	}
	public void setCurrentPrice(String currentPrice) {
		this.currentPrice = currentPrice;
	}
	
	public int getGold() {
		return gold;
	}
	public void setGold(int gold) {
		this.gold = gold;
	}
	public int getTotalMember() {
		return totalMember;
	}
	public void setTotalMember(int totalMember) {
		this.totalMember = totalMember;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	
}
