/*
 * Invoice details: a type code, a header and content text, all held as strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class InvoiceInfoEntity implements Serializable {
	private static final long serialVersionUID = -2117412691337277249L;

	/** 类型(1-公司，2-个人))*/
	public String type;
	/** 抬头(个人时，内容则为“个人”) */
	public String header;
	/** 发票内容 */
	public String content;
}
