/*
 * Callback that passes only the goods id of a clicked item.
 */
package com.ixdelix.listener;

/**
 * 购物车里点击商品
 */
public interface ShopCarGoodsClickLisener {

	void onItemBtnClick(String goodsId);
}
