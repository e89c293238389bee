/*
 * Shows each DeliverType's name in a deliver_goods_item row. The text view is cached in a holder
 * stored as the row's tag.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.DeliverType;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class DeliverGoodsAdpter extends XZBaseAdapter {
	/**
	 * Kept as passed, not copied, and must not be null, because getCount calls size() on it.
	 */
	private List<DeliverType> mData;

	public DeliverGoodsAdpter(Context context, List<DeliverType> data) {
		super(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the DeliverType itself. position must be within the list.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			// mInflater comes from the base adapter. The row is inflated without a parent.
			convertView = mInflater.inflate(R.layout.deliver_goods_item, null);
			viewHolder.mTypeName = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder) convertView.getTag();
		}

		DeliverType currentDeliver = mData.get(position);
		// A null or empty name clears the row's text.
		if (!TextUtils.isEmpty(currentDeliver.name)) {
			viewHolder.mTypeName.setText(currentDeliver.name);
		} else {
			// The reset matters because a recycled row still shows the name from its earlier
			// position.
			viewHolder.mTypeName.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView mTypeName;
	}

}
