/*
 * Serializable red-packet history for one user, with totals, a first-place flag and the list of
 * packets. Every field sits behind a getter and a setter.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RedRecordEntiy implements Serializable {

	private static final long serialVersionUID = 1L;
	private User user;
	
	private String sum_money;
	
	private String red_count;

    /**
     * 是否是第一名
     */
	private String hight_count;

    /**
     * 红包集合
     */
	private List<RedPacketItemEntity> reds = new ArrayList<>();

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getSum_money() {
		return sum_money;
	}

	public void setSum_money(String sum_money) {
		this.sum_money = sum_money;
	}

	public String getRed_count() {
		return red_count;
	}

	public void setRed_count(String red_count) {
		this.red_count = red_count;
	}

	public String getHight_count() {
		return hight_count;
	}

	public void setHight_count(String hight_count) {
		this.hight_count = hight_count;
	}

	/**
	 * Returns an empty list on a new instance, but setReds can store null, so this getter may then
	 * return null.
	 */
	public List<RedPacketItemEntity> getReds() {
		return reds;
	}

	public void setReds(List<RedPacketItemEntity> reds) {
		this.reds = reds;
	}

	/**
	 * Static accessor that exposes the serialization version constant.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
