/*
 * Serializable per-shop group shown when an order is confirmed. It holds the group's item images,
 * totals, fare and invoice choices.
 */
package com.ixdelix.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** 确认订单 实体类 */
public class PurchaseConfirOrderListEntity implements Serializable {
	private static final long serialVersionUID = -8832813881552916821L;

	
	/**
	 * The getter and setter hand out and store this same list reference without copying it.
	 */
	public ArrayList<PurchaseConfirOrderImageEntity> list;
	/** id */
	public String id;
	/** name */
	public String name;
	/** 头像 */
	public String head;
	/** 总数 */
	public String totalcount;
	/** 运费 */
	public String fare;
	/** 总费用 */
	public double price;
	/** 选择发票信息 */
	public boolean isInvoiceChecked;
	/**
	 * Invoice details the user sends for this group, kept apart from the invoice types the shop
	 * offers in invoice below.
	 */
	public PurchaseInvoiceMessageInfo sendInvoiceInfo;
	/**
	 * Invoice types and defaults that the shop supports for this group.
	 */
	public PurchaseConfirmOrerInvoiceInfo invoice;

	public ArrayList<PurchaseConfirOrderImageEntity> getList() {
		return list;
	}

	public void setList(ArrayList<PurchaseConfirOrderImageEntity> list) {
		this.list = list;
	}

	public PurchaseInvoiceMessageInfo getSendInvoiceInfo() {
		return sendInvoiceInfo;
	}

	public void setSendInvoiceInfo(PurchaseInvoiceMessageInfo sendInvoiceInfo) {
		this.sendInvoiceInfo = sendInvoiceInfo;
	}

	public PurchaseConfirmOrerInvoiceInfo getInvoice() {
		return invoice;
	}

	public void setInvoice(PurchaseConfirmOrerInvoiceInfo invoice) {
		this.invoice = invoice;
	}

}
