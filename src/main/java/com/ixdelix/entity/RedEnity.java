/*
 * Red-packet details: the sender, amounts, counts and statuses as strings, with a list of User
 * records for the claims. Some fields are public and some use getters and setters.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包详情：发红包的人、金额、个数、领取情况与领取记录
 */
public class RedEnity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String uid;
	public String name;
	public String head;
	public String content;
	public String remark;
	public String me_money;
	/**
	 * Amounts and counts here are strings; convert them before any sum or comparison.
	 */
	public String count;
	public String out_money;
	public String balance;
	public String task_status;
	private String status;
	private String rob_status;
	private String rob_money;
	private String expired_time;
	/**
	 * Starts empty, so a packet with no claims reads as an empty list unless setRecord_list stores
	 * null.
	 */
	private List<User> record_list = new ArrayList<User>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRob_status() {
		return rob_status;
	}

	public void setRob_status(String rob_status) {
		this.rob_status = rob_status;
	}

	public String getRob_money() {
		return rob_money;
	}

	public void setRob_money(String rob_money) {
		this.rob_money = rob_money;
	}

	public String getExpired_time() {
		return expired_time;
	}

	public void setExpired_time(String expired_time) {
		this.expired_time = expired_time;
	}

	public List<User> getRecord_list() {
		return record_list;
	}

	public void setRecord_list(List<User> record_list) {
		this.record_list = record_list;
	}
}
