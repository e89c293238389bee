/*
 * ListView adapter over DispatchingDetail items that reuses rows through a ViewHolder stored as
 * the row's tag. Each row shows the name, the order number, the customer's name and phone, an
 * address and the commission formatted by FeatureFunction.formatPrice.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynora.framework.XZBaseAdapter;
import com.ixdelix.R;
import com.ixdelix.entity.DispatchingDetail;
import com.ixdelix.global.FeatureFunction;

import java.util.List;

/**
 * 配送订单列表：订单名与单号、客户与送货地址、佣金
 */
public class DispatchingOrderListAdapter extends XZBaseAdapter {

	private List<DispatchingDetail> mData;

	public DispatchingOrderListAdapter(Context context, List<DispatchingDetail> data) {
		super(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView index the list directly and rely on
		// positions staying below getCount.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dispatching_order_list_item, null);
			holder = new ViewHolder();
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.dispatching_name);
			holder.mOrderNoTextView = (TextView) convertView.findViewById(R.id.dispatching_order_no);
			holder.mUserTextView = (TextView) convertView.findViewById(R.id.dispatching_user);
			holder.mAddressTextView = (TextView) convertView.findViewById(R.id.dispatching_address);
			holder.mCommissionTextView = (TextView) convertView.findViewById(R.id.dispatching_commission);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DispatchingDetail detail = mData.get(position);
		holder.mNameTextView.setText(detail.name);
		// Null fields show as empty text rather than the word "null"; for example, a missing phone
		// leaves only the name followed by two spaces.
		holder.mOrderNoTextView.setText("订单号:" + (detail.order_no == null ? "" : detail.order_no));
		holder.mUserTextView.setText((detail.user_name == null ? "" : detail.user_name) + "  "
				+ (detail.user_phone == null ? "" : detail.user_phone));
		// The customer's address is shown when it is non-null, even if empty; the detail's own
		// address is used only when user_address is null.
		holder.mAddressTextView.setText(detail.user_address != null ? detail.user_address : detail.address);
		holder.mCommissionTextView.setText("佣金:￥" + FeatureFunction.formatPrice(detail.commission));
		return convertView;
	}

	class ViewHolder {
		TextView mNameTextView;
		TextView mOrderNoTextView;
		TextView mUserTextView;
		TextView mAddressTextView;
		TextView mCommissionTextView;
	}
}
