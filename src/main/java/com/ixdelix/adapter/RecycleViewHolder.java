/*
 * Wraps a RecyclerView row and caches findViewById results per id in a SparseArray, so getItemView
 * searches the row's views only on the first request for each id.
 */
package com.ixdelix.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class RecycleViewHolder extends RecyclerView.ViewHolder {
	private SparseArray<View> mViews = new SparseArray<View>();
	public View mItemView;

	public RecycleViewHolder(View itemView) {
		super(itemView);
		this.mItemView = itemView;
	}

	public <T extends View> T getItemView(int resId) {
		View view = mViews.get(resId);
		if (view == null) {
			view = mItemView.findViewById(resId);
			mViews.put(resId, view);
		}

		return (T) view;
	}

	public View getView() {
		return mItemView;
	}

}
