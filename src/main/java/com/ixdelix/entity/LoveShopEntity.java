/*
 * Wraps the data list of LoveShopItemList entries behind a getter and a setter.
 */
package com.ixdelix.entity;

import java.util.List;

/**
 * 得到首页店铺实体类
 */
public class LoveShopEntity{

	private List<LoveShopItemList> data;

	public List<LoveShopItemList> getData() {
		return data;
	}

	public void setData(List<LoveShopItemList> data) {
		this.data = data;
	}



}
