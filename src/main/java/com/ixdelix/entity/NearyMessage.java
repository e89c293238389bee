/*
 * Serializable record of a message purchase, with its price, total, count and gold fields all kept
 * as strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class NearyMessage implements Serializable{
	/**描述*/
	public String desc;
	/**单价*/
	public String price;
	/**总价*/
	public String totalprice;
	/**数量*/
	public String count;
	/**获得金币数量*/
	public String msgcount;
}
