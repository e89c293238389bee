/*
 * Serializable invoice options for a shop when a takeaway order is confirmed. It holds normal and
 * value-added labels, the default type, header and content, and the kind the user chose.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/** 外卖确认订单支持的发票类型实体类 */
public class PurchaseConfirmOrerInvoiceInfo implements Serializable {
	private static final long serialVersionUID = 7244524320567497209L;
	/**店铺id*/
	public String id;
	/**普通发票*/
	public String normal;
	/**增值发票*/
	public String valueadd;
	/**默认发票类型0：不开发票,1：个人信息,2：单位信息 */
	public int type;   
	/**默认发票抬头*/
	public String header;
	/**默认发票内容*/
	public String content;
	/**选择发票抬头  0：普通发票，1：增值发票*/
	public int selectcontent;
}
