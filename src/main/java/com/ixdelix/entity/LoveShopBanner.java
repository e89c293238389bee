/*
 * Banner entry holding two logo sizes, content text and category and value ids alongside its type
 * code.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class LoveShopBanner implements Serializable {

	private static final long serialVersionUID = 89901356931109978L;
	
	public String id;
	public int type;//类型(1-内容，2-网址，3-商品)
	public String logolarge;
	public String logo;
	public String content;
	public String cate_id;
	public String value_id;

}
