/*
 * Binds LookRecord entries to rows showing a logo, a name and a price, recycling row views through
 * a ViewHolder held in the view's tag. A null list gives zero rows, while getItem and getView
 * index the list directly.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.framework.XZBaseAdapter;
import com.ixdelix.R;
import com.ixdelix.entity.LookRecord;
import com.ixdelix.global.FeatureFunction;

import java.util.List;

/**
 * 浏览记录：商品图、名称与售价
 */
public class HistoryAdapter extends XZBaseAdapter {

	private List<LookRecord> mData;

	public HistoryAdapter(Context context, List<LookRecord> data) {
		super(context);
		mData = data;
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.goods_history_item, null);
			holder = new ViewHolder();
			holder.mLogoView = (ImageView) convertView.findViewById(R.id.goods_history_logo);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.goods_history_name);
			holder.mPriceTextView = (TextView) convertView.findViewById(R.id.goods_history_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LookRecord record = mData.get(position);
		// The placeholder is set before any load so a recycled row never keeps the previous
		// record's logo, and it stays when the logo is empty.
		holder.mLogoView.setImageResource(R.drawable.normal);
		if (!TextUtils.isEmpty(record.logo)) {
			mImageLoader.loadImage(mContext, holder.mLogoView, record.logo);
		}
		holder.mNameTextView.setText(record.name);
		// The price text is the yuan sign followed by whatever FeatureFunction.formatPrice returns
		// for the sale price.
		holder.mPriceTextView.setText("￥" + FeatureFunction.formatPrice(record.saleprice));
		return convertView;
	}

	class ViewHolder {
		ImageView mLogoView;
		TextView mNameTextView;
		TextView mPriceTextView;
	}
}
