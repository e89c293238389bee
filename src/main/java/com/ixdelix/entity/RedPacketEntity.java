/*
 * Describes a red packet to send. The id, amount and message are strings; the type, money type,
 * count and claim limit are ints. Every field is reached through a getter and setter pair.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 要发出的红包：编号、类型、金额、个数、领取限制与留言
 */
public class RedPacketEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String redId;
	/**
	 * The int fields default to 0 until set, so an unset type, count or limit reads as 0.
	 */
	private int red_type;
	private int money_type;
	/**
	 * The amount is text, unlike count, so no rounding or validation happens here.
	 */
	private String money;
	private int count;
	private int receive_limit;
	private String remark;

	public String getRedId() {
		return redId;
	}

	public void setRedId(String redId) {
		this.redId = redId;
	}

	public int getRed_type() {
		return red_type;
	}

	public void setRed_type(int red_type) {
		this.red_type = red_type;
	}

	public int getMoney_type() {
		return money_type;
	}

	public void setMoney_type(int money_type) {
		this.money_type = money_type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getReceive_limit() {
		return receive_limit;
	}

	public void setReceive_limit(int receive_limit) {
		this.receive_limit = receive_limit;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
