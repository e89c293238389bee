/*
 * Data holder for one after-sale service record of an order, with the goods details nested in
 * goodsInfo.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ServiceDetail implements Serializable {

	public int id;
	public String orderid;
	public String goodsid;
	public int type;
	public String reason;
	public String shopreason;
	public int status;
	public long createtime;
	public long finishtime;
	public GoodsDetailEntity goodsInfo;

}
