/*
 * Adds nothing to DashBoardAdapter; the constructor passes the page index and category list
 * straight through.
 */
package com.ixdelix.adapter;

import android.content.Context;

import com.ixdelix.entity.LoveShopChild;

import java.util.List;

/**
 * 商城分类宫格：DashBoardAdapter 的分类模式（每格一个 LoveShopChild 的图标与名称，点开该分类的商品）
 */
public class DigitalAdapter extends DashBoardAdapter<LoveShopChild> {

	public DigitalAdapter(Context context, int pageIndex, List<LoveShopChild> loveShopChilds) {
		super(context, pageIndex, loveShopChilds);
	}
}
