/*
 * Serializable top-level confirmation data: the overall price, the fare as a string, the delivery
 * address and the list of per-shop groups. getList returns that list reference directly.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** 确认订单总数Entity */
public class PurchaseConfirmOrderEntity implements Serializable {

	private static final long serialVersionUID = -4318186874474145618L;

	/** 总费用 */
	public double price;
	/** 总运费 */
	public String fare;
	/** 收获地址信息 */
	public UserAdressEntity address;
	public ArrayList<PurchaseConfirOrderListEntity> list;

	public ArrayList<PurchaseConfirOrderListEntity> getList() {
		return list;
	}

}
