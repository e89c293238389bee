/*
 * Holds one wallet ledger entry as plain strings: its id, description, amount, current balance and
 * creation time, each read and written through a getter and setter pair.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 钱包流水的一条记录
 */
public class AccountRecordEnity implements Serializable {
	/**
	 * Fixed, so serialized instances stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String desc;
	/**
	 * The amount is kept as text; no parsing or rounding happens here.
	 */
	private String price;
	private String curr_balance;
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurr_balance() {
		return curr_balance;
	}

	public void setCurr_balance(String curr_balance) {
		this.curr_balance = curr_balance;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
