/*
 * Shop offer item read into Shop.welfare; number and totalprice are kept as strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class VipWelfare implements Serializable{

	private static final long serialVersionUID = -4952639596998070867L;
	
	public String id;
	public String shopid;
	public String number ; //个数
	public String totalprice; //消费满额
	public String content;
	public int type; // 优惠信息类型（1：满赠，2：减价，3：折扣）
	

}
