/*
 * Fills a grid whose cells have two shapes, chosen by mNum. When mNum is 2, the elements are
 * HotGoods shown with price, coin and sales lines on alternating backgrounds, and a tap opens
 * GoodsDetailActivity. For any other value, the elements are LoveShopChild category tiles, and a
 * tap opens GoodsListActivity with the serialized child, its id, mCateType and the position. The
 * list's element type must match the mode, because binding and clicks cast each element. setNum
 * should be called before the first getView, because cell sizing is fixed when a cell is inflated.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.activity.GoodsListActivity;
import com.ixdelix.entity.HotGoods;
import com.ixdelix.entity.LoveShopChild;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class DashBoardAdapter<T> extends XZBaseAdapter {

	private List<T> loveShopChilds;
	/**
	 * Half of the screen width after subtracting 120 dip converted by FeatureFunction.dip2px. If
	 * that conversion gives 360 px on a 1080 px screen, the result is (1080 - 360) / 2 = 360. In
	 * mode 2 it is used as the image area's height.
	 */
	private int goodsImageWidth = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	private int pageIndex = 0;
	private int[] drawableItem = new int[] { R.drawable.give_goods,
			R.drawable.free_shipping, R.drawable.joint_order };
	/**
	 * 2 selects the HotGoods layout and 3 also hides the price, coin and sales lines. Every other
	 * value, including the default 0, uses the category layout.
	 */
	private int mNum;

	public DashBoardAdapter(Context context, int num, List<T> loveShopChilds) {
		super(context);
		this.pageIndex = num;
		if (loveShopChilds == null) {
			this.loveShopChilds = new ArrayList<T>();

		} else {
			this.loveShopChilds = loveShopChilds;
		}
		goodsImageWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
				.dip2px(mContext, 120)) / 2;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setNum(int num) {
		this.mNum = num;
	}
	
	/**
	 * Passed to GoodsListActivity as the "cateType" bundle entry when a category tile is tapped.
	 */
	private String mCateType;

	public void setCateType(String cateType) {
		mCateType = cateType;
	}

	@Override
	public int getCount() {

		if (loveShopChilds.size() > 0) {
			return loveShopChilds.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shop_mall_gridview_list_item, null);
			viewHolder = new ViewHolder();
			initView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		T childs = loveShopChilds.get(position);
		// In mode 2, even positions such as 0 and 4 get the split background and odd positions get
		// the menu background. Other modes clear the background with 0, so a recycled cell does
		// not keep one.
		if(mNum == 2){
			if(position%2 == 0){
				viewHolder.goodsLayout.setBackgroundResource(R.drawable.shop_mall_double_splite);
			}else{
				viewHolder.goodsLayout.setBackgroundResource(R.drawable.home_child_menu_bg);
			}
		}else{
			viewHolder.goodsLayout.setBackgroundResource(0);
		}
		setDataToView(viewHolder, childs, position);
		viewHolder.goodsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNum == 2) {
					// The element is cast again at click time, using the current mNum. An element
					// that is not a HotGoods throws ClassCastException.
					HotGoods childs = (HotGoods) loveShopChilds.get(position);
					Intent intent = new Intent();
					intent.putExtra("goodsId", String.valueOf(childs.id));
					intent.setClass(mContext, GoodsDetailActivity.class);
					mContext.startActivity(intent);
				} else {
					LoveShopChild dashBoard = (LoveShopChild) loveShopChilds.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The position goes on the intent as "index". The child, its id as a string
					// and the category type go in the bundle.
					intent.putExtra("index", position);
					bundle.putSerializable("shopChilds", dashBoard);
					bundle.putString("cateid", String.valueOf(dashBoard.getId()));
					bundle.putString("cateType", mCateType);
					intent.putExtras(bundle);
					intent.setClass(mContext, GoodsListActivity.class);
					mContext.startActivity(intent);
				}				
			}
		});
		return convertView;
	}

	private void setDataToView(ViewHolder holder, T item,
			final int position) {
		if (mNum == 2) {
			HotGoods childs = (HotGoods) item;
			// HotGoods names are left-aligned. The category branch instead replaces the name's
			// layout params with wrap-content params centred in the parent.
			holder.conpusGoodName.setGravity(Gravity.LEFT);
			holder.conpusGoodName.setText(childs.name);
			holder.conpusGoodImage.setImageResource(R.drawable.normal);

			// The placeholder is set first, so a recycled cell does not show the old image while
			// the new logo loads. A null or empty logo keeps the placeholder.
			if (!TextUtils.isEmpty(childs.logo)) {
				mImageLoader.loadImage(mContext, holder.conpusGoodImage,
						childs.logo);
			} else {
				holder.conpusGoodImage.setImageResource(R.drawable.normal);
			}
			holder.mJDPriceTV.setText("京东价:￥"+36);
			// A non-zero member price wins over the sale price. For example, memberprice 0 with
			// saleprice 25 shows 25.
			if(childs.memberprice != 0){
				holder.mPriceTV.setText("￥"+childs.memberprice);
			}else{
				holder.mPriceTV.setText("￥"+childs.saleprice);
			}
			holder.mPanderMoney.setText("+"+childs.gold+"币");
			holder.mSaleCount.setText("商品销量:"+childs.false_salescount+"件");
		} else {
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.CENTER;
			holder.conpusGoodName.setLayoutParams(layoutParams);
			LoveShopChild childs = (LoveShopChild) item;
			holder.conpusGoodName.setText(childs.getName());
			holder.conpusGoodImage.setImageResource(R.drawable.normal);
			if (!TextUtils.isEmpty(childs.getLogo())) {
				mImageLoader.loadImage(mContext, holder.conpusGoodImage,
						childs.getLogo());
			} else {
				holder.conpusGoodImage.setImageResource(R.drawable.normal);
			}
		}

	}

	/**
	 * Runs only when a cell is inflated. Sizes and text sizes set here depend on mNum at that
	 * moment, and recycled cells keep them.
	 */
	private void initView(ViewHolder holder, View view) {

		holder.conpusGoodImage = (ImageView) view
				.findViewById(R.id.conpus_image);
		holder.conpusGoodName = (TextView) view
				.findViewById(R.id.conpus_content);
		holder.goodsLayout = (LinearLayout) view
				.findViewById(R.id.goods_layout);
		holder.mSaleCount = (TextView) view.findViewById(R.id.sale_count_text);
		holder.goodsBgLayout = (LinearLayout) view
				.findViewById(R.id.goods_bg_layout);
		if (mNum == 2) {
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, goodsImageWidth);
			holder.goodsBgLayout.setLayoutParams(params);
			holder.conpusGoodName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}else{
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// These margins are in pixels, not dip.
			params.setMargins(10, 10, 10, 10);
			holder.goodsBgLayout.setLayoutParams(params);
			
			// The category image is fixed at a 50 by 50 dip square, converted to pixels.
			android.widget.LinearLayout.LayoutParams params1 = new android.widget.LinearLayout.LayoutParams(
			FeatureFunction.dip2px(mContext,50),FeatureFunction.dip2px(mContext,50));
			holder.conpusGoodImage.setLayoutParams(params1);
			holder.conpusGoodName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		}
		holder.mJDPriceTV = (TextView) view.findViewById(R.id.jd_money);
		holder.mPriceTV = (TextView) view.findViewById(R.id.price_tv);
		holder.mPanderMoney = (TextView) view.findViewById(R.id.pander_money);
		// Mode 3 hides all four lines. In every other mode only the sales count is made visible
		// again.
		if(mNum == 3){
			holder.mJDPriceTV.setVisibility(View.GONE);
			holder.mPriceTV.setVisibility(View.GONE);
			holder.mPanderMoney.setVisibility(View.GONE);
			holder.mSaleCount.setVisibility(View.GONE);
		}else{
			holder.mSaleCount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private ImageView conpusGoodImage;
		private TextView conpusGoodName;
		private LinearLayout goodsLayout;
		private LinearLayout goodsBgLayout;
		private TextView mPriceTV;
		private TextView mJDPriceTV;
		private TextView mSaleCount;
		private TextView mPanderMoney;
	}

}
