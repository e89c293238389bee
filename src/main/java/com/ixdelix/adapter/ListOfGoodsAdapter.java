/*
 * Binds order goods to rows of logo, name, spec, unit price and quantity, reusing row views
 * through a ViewHolder tag. Missing fields get fixed fallbacks rather than blanks. Logos that are
 * not full addresses are resolved against a fixed image server base before loading.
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
import com.ixdelix.entity.ConfirOrderImageEntity;

import java.util.List;

/**
 * 订单的商品清单：商品图、名称、规格、单价与数量
 */
public class ListOfGoodsAdapter extends XZBaseAdapter {

	private List<ConfirOrderImageEntity> mData;

	/**
	 * type 是订单的种类，目前只有确认订单页（0）打开这个清单，各种类显示相同
	 */
	public ListOfGoodsAdapter(Context context, List<ConfirOrderImageEntity> data, int type) {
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
			convertView = mInflater.inflate(R.layout.list_of_goods_item, null);
			holder = new ViewHolder();
			holder.mLogoView = (ImageView) convertView.findViewById(R.id.list_goods_logo);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.list_goods_name);
			holder.mAttrTextView = (TextView) convertView.findViewById(R.id.list_goods_attr);
			holder.mPriceTextView = (TextView) convertView.findViewById(R.id.list_goods_price);
			holder.mCountTextView = (TextView) convertView.findViewById(R.id.list_goods_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConfirOrderImageEntity goods = mData.get(position);
		// Reset to the placeholder first so a recycled row drops its old image, and keep it when
		// there is no logo.
		holder.mLogoView.setImageResource(R.drawable.normal);
		if (!TextUtils.isEmpty(goods.logo)) {
			// 商品图是图片服务器上的相对路径（同确认订单页）
			String url = goods.logo.startsWith("http") ? goods.logo : "http://static.shop.example" + goods.logo;
			// The prefix test also passes https addresses through unchanged, since they start with
			// http too.
			mImageLoader.loadImage(mContext, holder.mLogoView, url);
		}
		holder.mNameTextView.setText(goods.name);
		holder.mAttrTextView.setText(TextUtils.isEmpty(goods.size) ? "" : goods.size);
		// A null price shows as zero and a null count as one; a row with price null and count 3
		// reads ￥0 and x3.
		holder.mPriceTextView.setText("￥" + (goods.price == null ? "0" : goods.price));
		holder.mCountTextView.setText("x" + (goods.buycount == null ? "1" : goods.buycount));
		return convertView;
	}

	class ViewHolder {
		ImageView mLogoView;
		TextView mNameTextView;
		TextView mAttrTextView;
		TextView mPriceTextView;
		TextView mCountTextView;
	}
}
