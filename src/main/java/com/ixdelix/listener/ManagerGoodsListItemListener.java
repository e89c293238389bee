/*
 * Two row callbacks: one reveals a row's extra view, the other applies an edit whose kind is the
 * int type.
 */
package com.ixdelix.listener;

import android.view.View;

/**
 * 商品管理列表：展开一行的操作栏，或对一行执行某种编辑操作（type 为操作种类）
 */
public interface ManagerGoodsListItemListener {

	void showMoreView(View view, int position);

	void editListener(View view, int position, int type);
}
