/*
 * Fills a list of goods rows, and each row shows a logo image, a name and a formatted normal price
 * from a GoodsListEntity. getView inflates free_shipping_item only when no row is handed back for
 * reuse, and it keeps the looked-up views in a ViewHolder set as the row's tag. Every call then
 * rebinds that position's entity into the cached views.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.global.FeatureFunction;
import com.cynora.framework.XZImageLoader;

import java.util.ArrayList;

public class FreeShippingAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<GoodsListEntity> goodsLits;
	
	/**
	 * 图片下载工具类
	 */
	protected XZImageLoader mImageLoader;


	public FreeShippingAdapter(Context context,
			ArrayList<GoodsListEntity> beans) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// A null list is replaced by an empty one, so getCount returns zero instead of failing. A
		// non-null list is kept by reference rather than copied.
		if (beans == null) {
			goodsLits = new ArrayList<GoodsListEntity>();
		} else {
			this.goodsLits = beans;
		}
		mImageLoader = new XZImageLoader(mContext, 0);
	}

	@Override
	public int getCount() {
		
		return goodsLits.size();
	}

	@Override
	public Object getItem(int position) {
		
		// This returns the position itself, not the entity, so a caller that needs the
		// GoodsListEntity must index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		
		ViewHolder viewHolder = null;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.free_shipping_item, null);
			initView(viewHolder, v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		final GoodsListEntity bean = goodsLits.get(position);
		// An empty logo clears the image, so a recycled row does not keep the previous item's
		// picture.
		if (!TextUtils.isEmpty(bean.logo)) {
			mImageLoader.loadImage(mContext, viewHolder.goodsImageView, bean.logo);
		} else {
			viewHolder.goodsImageView.setImageDrawable(null);
		}
		viewHolder.goodsName.setText(bean.name);
		viewHolder.goodsPrice.setText(FeatureFunction.formatPrice(bean.normal_price));
		return v;
	}

	class ViewHolder {
		private ImageView goodsImageView;
		private TextView goodsName;
		private TextView goodsPrice;
		private TextView goodsconmmet;
	}
	
	
	/**
	 * The four row views are looked up once per inflated row, and getView reaches them later
	 * through the tag.
	 */
	private void initView(ViewHolder viewHolder, View v) {
		viewHolder.goodsImageView = (ImageView) v.findViewById(R.id.free_good_image);
		viewHolder.goodsName = (TextView) v.findViewById(R.id.free_goods_name);
		viewHolder.goodsPrice = (TextView) v.findViewById(R.id.free_goods_price);
		viewHolder.goodsconmmet = (TextView) v.findViewById(R.id.free_goods_comment);
	}
}
