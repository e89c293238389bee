/*
 * Serializable delivery option with an id, a name, an alias, a numeric fee and a flag saying
 * whether it is selected.
 */
package com.ixdelix.entity;

import java.io.Serializable;

/** 配送方式实体类*/
public class OrderFareListEntity implements Serializable {

	private static final long serialVersionUID = -9075340232808233370L;

	public String id;
	/**配送方式 名字*/
	public String name;
    public String alias;
    public double fee;
    /**是否选择*/
    public int selected;
}
