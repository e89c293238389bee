/*
 * Binds saved shops to rows with a logo, name, category, address and distance, recycling row views
 * through a ViewHolder tag. A null list gives no rows, while getItem and getView index the list
 * directly.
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
import com.ixdelix.entity.Shop;
import com.ixdelix.global.FeatureFunction;

import java.util.List;

/**
 * 收藏的店铺：店铺图、名称、分类、地址与距离
 */
public class MyCollectionShopAdapter extends XZBaseAdapter {

	private List<Shop> mData;

	public MyCollectionShopAdapter(Context context, List<Shop> data) {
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
			convertView = mInflater.inflate(R.layout.collection_shop_item, null);
			holder = new ViewHolder();
			holder.mLogoView = (ImageView) convertView.findViewById(R.id.collection_shop_logo);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.collection_shop_name);
			holder.mCategoryTextView = (TextView) convertView.findViewById(R.id.collection_shop_category);
			holder.mAddressTextView = (TextView) convertView.findViewById(R.id.collection_shop_address);
			holder.mDistanceTextView = (TextView) convertView.findViewById(R.id.collection_shop_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Shop shop = mData.get(position);
		// Each bind starts from the default shop icon so a recycled row loses the last shop's
		// logo, and the icon stays when the shop has none.
		holder.mLogoView.setImageResource(R.drawable.community_icon);
		if (!TextUtils.isEmpty(shop.logo)) {
			mImageLoader.loadImage(mContext, holder.mLogoView, shop.logo);
		}
		holder.mNameTextView.setText(shop.name);
		holder.mCategoryTextView.setText(shop.categoryName);
		holder.mAddressTextView.setText(shop.address);
		// The distance text is whatever FeatureFunction.convertDistance makes of the shop's
		// distance value.
		holder.mDistanceTextView.setText(FeatureFunction.convertDistance(shop.distance));
		return convertView;
	}

	class ViewHolder {
		ImageView mLogoView;
		TextView mNameTextView;
		TextView mCategoryTextView;
		TextView mAddressTextView;
		TextView mDistanceTextView;
	}
}
