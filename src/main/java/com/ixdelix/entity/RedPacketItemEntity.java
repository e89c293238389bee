/*
 * Serializable red-packet record with its amount, counts, type and claim time, all kept as
 * strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class RedPacketItemEntity implements Serializable {
	
	public String sum_money;

	public String sum_count;

	public String out_count;
	
	public String red_type;
	/** 领取记录红包领取时间*/
	public String createtime;

}
