/*
 * Shop detail record with opening hours, contact, location, int feature switches and follow and
 * member counts; the notice key maps to a Notice object through @JSONField.
 */
package com.ixdelix.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LoveLifeShopDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String logo;
	/** 营业时间 07:00-24:00 */
	public String open_start_time;
	/**
	 * Pairs with open_start_time to give the opening window, both kept as strings.
	 */
	public String open_end_time;
	/** 公告 */
	@JSONField(name = "notice")
	public Notice notice;

	public String address;
	public String contact;
	public String description;

	public double lng;

	public double lat;

	public int is_open_member;

	public String uid;
	/** 1:店铺类型营业；0店铺类型隐藏 */
	public int open_status;
	/** 4:为默认3小时，取值存储为秒。取值如下 1680、 3480、 7080、 10680 */
	public int claiming;
	// (0禁用，1启用)
	public int is_baoyou;
	// (0禁用，1启用)
	public int is_voice;
	// (0禁用，1启用)
	public int is_selfsend;
	// (0禁用，1启用)
	public int is_noreason;

	public int is_follow;

	public int membercount;
	/** 地图地址 */
	public String map_address;

	public String update_reason;
	/** 投诉电话 */
	public String complain_phone;
}
