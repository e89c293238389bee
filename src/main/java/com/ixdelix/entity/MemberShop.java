/*
 * Shop membership summary with ids, integral, sumfee, zk and balance, all kept as strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class MemberShop implements Serializable {
	public String logo;
	public String name;
	public String id;
	public String groupid;
	public String integral;
	public String sumfee;
	public String distance;
	public String zk;
	public String balance;

}
