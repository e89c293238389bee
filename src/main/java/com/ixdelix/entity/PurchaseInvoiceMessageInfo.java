package com.ixdelix.entity;

/**
 * 发票信息实体类
 * 
 */
public class PurchaseInvoiceMessageInfo {

	/**
	 * shopid : "" rate : "" info : {"type":"","header":"","content":""}
	 */
	public String shopid;
	/**
	 * rate is held as a string and needs parsing before arithmetic.
	 */
	public String rate;

	public InvoiceInfoEntity info;


}
