/*
 * Base for a RecyclerView adapter with one layout: onCreateViewHolder inflates mLayoutId into a
 * RecycleViewHolder, onBindViewHolder passes the item at each position to setData, and
 * getItemCount reads the held list.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：每项用同一个布局，子类在 setData 里填一项
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {

	protected Context mContext;
	protected List<T> mDataList;
	private int mLayoutId;

	/**
	 * 列表按引用保存，调用方改了列表后 notifyDataSetChanged 即可
	 */
	public BaseRecycleAdapter(Context context, List<T> dataList, int layoutId) {
		mContext = context;
		// A null list becomes an empty one, so getItemCount gives 0 instead of failing.
		mDataList = dataList != null ? dataList : new ArrayList<T>();
		mLayoutId = layoutId;
	}

	@Override
	public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// With attachToRoot false the RecyclerView adds the row itself; the parent only supplies
		// layout parameters.
		View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		return new RecycleViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecycleViewHolder holder, int position) {
		setData(holder, mDataList.get(position), position);
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	protected abstract void setData(RecycleViewHolder holder, T data, int position);
}
