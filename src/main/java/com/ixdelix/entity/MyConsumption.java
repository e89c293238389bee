/*
 * Consumption totals: sum price and balance as doubles, gold and visit count as ints, integral,
 * discount and shop balance as strings.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 得到我的消费
 */
public class MyConsumption implements Serializable {
	public double sumprice;
	public int gold;
	public String integral;
	public String zk;// 折扣百分比
	public int xfcs;// 消费次数
	public double balance ;// 余额

	public String shopbalance;//"shopbalance": "0.00", e圈的余额
}
