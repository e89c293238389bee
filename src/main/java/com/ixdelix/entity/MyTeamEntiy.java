/*
 * Team statistics bean: four counts and four money totals, all private strings with one plain
 * getter and setter each, so any arithmetic needs the caller to parse them first.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class MyTeamEntiy implements Serializable {
	private String square_count;
	private String direct_count;
	private String sum_count;
	private String member_count;
	/**
	 * Money fields are strings too; sum_money sits beside the square, ad and distribute amounts
	 * and is not computed from them here.
	 */
	private String square_money;
	private String ad_money;
	private String distribute_money;
	private String sum_money;
	/**
	 * Accessor names keep the underscore field names, which lets bean-style mapping pair each one
	 * with a key of the same spelling.
	 */
	public String getSquare_count() {
		return square_count;
	}
	public void setSquare_count(String square_count) {
		this.square_count = square_count;
	}
	public String getDirect_count() {
		return direct_count;
	}
	public void setDirect_count(String direct_count) {
		this.direct_count = direct_count;
	}
	public String getSum_count() {
		return sum_count;
	}
	public void setSum_count(String sum_count) {
		this.sum_count = sum_count;
	}
	public String getMember_count() {
		return member_count;
	}
	public void setMember_count(String member_count) {
		this.member_count = member_count;
	}
	public String getSquare_money() {
		return square_money;
	}
	public void setSquare_money(String square_money) {
		this.square_money = square_money;
	}
	public String getAd_money() {
		return ad_money;
	}
	public void setAd_money(String ad_money) {
		this.ad_money = ad_money;
	}
	public String getDistribute_money() {
		return distribute_money;
	}
	public void setDistribute_money(String distribute_money) {
		this.distribute_money = distribute_money;
	}
	public String getSum_money() {
		return sum_money;
	}
	public void setSum_money(String sum_money) {
		this.sum_money = sum_money;
	}

}
