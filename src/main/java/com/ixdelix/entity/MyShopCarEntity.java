/*
 * Cart summary: total price, gold and a list of ShopCarListEntity rows exposed by a getter and a
 * setter.
 */
package com.ixdelix.entity;

import java.util.ArrayList;

public class MyShopCarEntity {
	public double price;
	public int gold;
	public ArrayList<ShopCarListEntity> list;

	public ArrayList<ShopCarListEntity> getList() {
		return list;
	}

	public void setList(ArrayList<ShopCarListEntity> list) {
		this.list = list;
	}
}
