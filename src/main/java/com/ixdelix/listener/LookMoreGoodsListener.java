/*
 * Single click callback that passes only a list position.
 */
package com.ixdelix.listener;

/**
 * 查看更多商品
 */
public interface LookMoreGoodsListener {

	void onClick(int position);
}
