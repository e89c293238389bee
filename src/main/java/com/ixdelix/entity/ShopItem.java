/*
 * Pairs an int named drable with a display name behind getters and setters. The no-argument
 * constructor leaves name null and drable 0.
 */
package com.ixdelix.entity;

import java.io.Serializable;

public class ShopItem implements Serializable {
	private int drable;
	private String name;
	
	public ShopItem(){}
	
	public ShopItem(int drable,String name){
		this.drable=drable;
		this.name=name;
	}
	
	public int getDrable() {
		return drable;
	}
	public void setDrable(int drable) {
		this.drable = drable;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
