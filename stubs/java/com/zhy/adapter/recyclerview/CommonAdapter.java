package com.zhy.adapter.recyclerview;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for hongyangAndroid's baseAdapter (com.zhy.adapter.recyclerview.CommonAdapter): a
 * RecyclerView adapter whose items all use one layout; subclasses fill an item in convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
	protected int mLayoutId;

	public CommonAdapter(Context context, int layoutId, List<T> datas) {
		super(context, datas);
		mLayoutId = layoutId;
	}

	@Override
	protected int getLayoutId(int viewType) {
		return mLayoutId;
	}
}
