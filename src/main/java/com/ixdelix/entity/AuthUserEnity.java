/*
 * Holds real-name verification data as strings: the status, the person's name, the card number and
 * two card values, each through a getter and setter.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 实名认证信息：real_status 0 未认证，1 审核中，2 已认证
 */
public class AuthUserEnity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The status is text, not a number, so compare it with "0", "1" or "2" as strings.
	 */
	private String real_status;
	private String real_name;
	private String card_number;
	private String card1;
	private String card2;

	public String getReal_status() {
		return real_status;
	}

	public void setReal_status(String real_status) {
		this.real_status = real_status;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public String getCard1() {
		return card1;
	}

	public void setCard1(String card1) {
		this.card1 = card1;
	}

	public String getCard2() {
		return card2;
	}

	public void setCard2(String card2) {
		this.card2 = card2;
	}
}
