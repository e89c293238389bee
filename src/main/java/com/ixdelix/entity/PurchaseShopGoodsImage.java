/*
 * Serializable goods image with an id plus normal and large logo strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class PurchaseShopGoodsImage implements Serializable{
	
	private static final long serialVersionUID = -4193574310964028310L;
	
	public String id;
	public String logo;
	public String logolarge;
	
}
