/*
 * One row of an order-source chart: a title, a value as text, and two int colors for a gradient
 * bar.
 */
package com.ixdelix.entity;

/**
 * 订单来源统计的一项：名称、数值与进度条的渐变色
 */
public class ShopOrderRecource {
	private String title;
	private String value;
	/**
	 * Spelled startClor, so its accessors are getStartClor and setStartClor.
	 */
	private int startClor;
	private int endColor;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getStartClor() {
		return startClor;
	}

	public void setStartClor(int startClor) {
		this.startClor = startClor;
	}

	public int getEndColor() {
		return endColor;
	}

	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}
}
