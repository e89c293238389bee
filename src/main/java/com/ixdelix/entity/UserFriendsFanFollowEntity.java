/*
 * Counts of friends, fans and follows, plus gold, balance and coupon totals. friendCount and gold
 * are strings; the rest are numbers.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class UserFriendsFanFollowEntity implements Serializable{

	private static final long serialVersionUID = 5986147501776456314L;
	
	public String friendCount; //好友数量
	public String gold; //金币
	public int fansCount;  //粉丝
	public int followCount;	//关注数量
	public double balance;  //积分数量
    public int couponsCount;

}
