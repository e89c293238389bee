/*
 * Binds GoodsListEntity items to product rows: image, trimmed name, sale price, commission, sales
 * count, approval rate, plus reward, free-shipping, special and pindan marks. getView reuses rows
 * through a ViewHolder that initView fills, then setContent writes each field from the entity. One
 * promotional price line shows at most one of the member, special or pindan prices. Later checks
 * overwrite earlier ones to choose which.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.global.FeatureFunction;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class GoodsListAdapter extends XZBaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * A null list passed to the constructor becomes an empty one.
	 */
	private ArrayList<GoodsListEntity> goodsLits;

	public GoodsListAdapter(Context context, ArrayList<GoodsListEntity> data) {
		super(context);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		if (data == null) {
			goodsLits = new ArrayList<GoodsListEntity>();
		} else {
			goodsLits = data;
		}
	}

	@Override
	public int getCount() {
		return goodsLits.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHolder();
			convertView = inflater.inflate(R.layout.goods_list_item, null);
			initView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHolder) convertView.getTag();
		}

		GoodsListEntity entity = goodsLits.get(position);
		setContent(viewHold, entity);

		return convertView;
	}

	class ViewHolder {
		private ImageView goodsImageView;

		private TextView goodsName;

		private TextView goodsPrice;

		private TextView communityGetPrice;

		private TextView goodsSaleNum;

		private TextView goodsCommentNum;

		private TextView goodsRewardMark;

		private TextView goodsPromotePrice;

		private TextView freeTransPriceMark;

		private TextView pindanPriceMark;

		private TextView specialPriceMark;

		@Override
		public int hashCode() {
			return goodsImageView.hashCode() + goodsName.hashCode()
					+ goodsPrice.hashCode() + communityGetPrice.hashCode()
					+ goodsSaleNum.hashCode() + goodsCommentNum.hashCode()
					+ goodsRewardMark.hashCode()
					+ goodsPromotePrice.hashCode()
					+ freeTransPriceMark.hashCode()
					+ pindanPriceMark.hashCode() + specialPriceMark.hashCode();
		}

	}

	/**
	 * 给View设置内容
	 * 
	 * @param viewHold
	 * @param item
	 */
	private void setContent(ViewHolder viewHold, GoodsListEntity item) {
		// A null entity returns early and leaves the row as last bound.
		if (item == null)
			return;
		if (!TextUtils.isEmpty(item.logo)) {
			mImageLoader.loadImage(mContext, viewHold.goodsImageView, item.logo);
		} else {
			viewHold.goodsImageView.setImageDrawable(null);
		}

		// Calling trim() requires name to be non-null.
		viewHold.goodsName.setText(item.name.trim());

		// The commission line is hidden when percentage is zero or negative.
		if (item.percentage <= 0) {
			viewHold.communityGetPrice.setVisibility(View.GONE);
		} else {
			viewHold.communityGetPrice.setVisibility(View.VISIBLE);
			viewHold.communityGetPrice.setText("分销提成"
					+ FeatureFunction.formatPrice(item.percentage));
		}

		viewHold.goodsSaleNum.setText("销售" + item.salescount + "件");
		// okrate is scaled by 100 and rounded to a whole percentage.
		viewHold.goodsCommentNum.setText(Math.round(item.okrate * 100) + "%好评("
				+ item.okcount + "人)");

		// Only the values 0 and 1 change the mark. Any other value leaves whatever visibility the
		// recycled row already had. The free-shipping check below works the same way.
		if (item.isreward == 0) {
			viewHold.goodsRewardMark.setVisibility(View.GONE);
		} else if (item.isreward == 1) {
			viewHold.goodsRewardMark.setVisibility(View.VISIBLE);
		}

		// 促销
		double normal_price = item.normal_price;
		double memberprice = item.memberprice;
		double special_price = item.special_price;
		double special_first_price = item.special_first_price;
		double pindan_price = item.pindan_price;
		double pindan_first_price = item.pindan_first_price;
		// 是否包邮
		int isfreeship = item.isfreeship;

		viewHold.goodsPrice.setText(FeatureFunction.formatPrice(item.saleprice));

		if (isfreeship == 0) {
			// 非包邮
			viewHold.freeTransPriceMark.setVisibility(View.GONE);
		} else if (isfreeship == 1) {
			// 包邮
			viewHold.freeTransPriceMark.setVisibility(View.VISIBLE);
		}

		// num picks the promotional line: 0 none, 1 member, 2 special, 3 pindan. The checks run in
		// that order and each match overwrites, so pindan outranks special and special outranks
		// member. For example, memberprice 50 with special_price 40 ends at num 2 and shows the
		// special price.
		int num = 0;
		// 会员打折
		if (memberprice > 0) {
			num = 1;
		} else {
			num = 0;
		}
		// 特价
		if (special_price > 0 || special_first_price > 0) {
			viewHold.specialPriceMark.setVisibility(View.VISIBLE);
			num = 2;
		} else {
			viewHold.specialPriceMark.setVisibility(View.GONE);
		}

		if (pindan_price > 0 || pindan_first_price > 0) {
			viewHold.pindanPriceMark.setVisibility(View.VISIBLE);
			num = 3;
		} else {
			viewHold.pindanPriceMark.setVisibility(View.GONE);
		}

		// The paint flags are reset to 0 only in this branch. Other branches keep whatever flags
		// the view already has.
		if (num == 0) {
			viewHold.goodsPromotePrice.setVisibility(View.GONE);
			viewHold.goodsPromotePrice.getPaint().setFlags(0);
		} else if (num == 1) {
			viewHold.goodsPromotePrice.setVisibility(View.VISIBLE);
			viewHold.goodsPromotePrice.setText("会员价"
					+ FeatureFunction.formatPrice(memberprice));
		} else if (num == 2) {

			viewHold.goodsPromotePrice.setVisibility(View.VISIBLE);
			// A positive special_first_price is preferred over special_price.
			if (special_first_price > 0) {
				viewHold.goodsPromotePrice.setText("特价"
						+ FeatureFunction.formatPrice(special_first_price));
			} else {
				viewHold.goodsPromotePrice.setText("特价"
						+ FeatureFunction.formatPrice(special_price));
			}

		} else if (num == 3) {

			viewHold.goodsPromotePrice.setVisibility(View.VISIBLE);
			// A positive pindan_first_price is preferred over pindan_price.
			if (pindan_first_price > 0) {
				viewHold.goodsPromotePrice.setText("拼单价"
						+ FeatureFunction.formatPrice(pindan_first_price));
			} else {
				viewHold.goodsPromotePrice.setText("拼单价"
						+ FeatureFunction.formatPrice(pindan_price));
			}
		}

	}

	private void initView(ViewHolder viewHold, View convertView) {

		// Must run on every newly inflated row before setContent, which dereferences each of these
		// views.
		viewHold.goodsImageView = (ImageView) convertView
				.findViewById(R.id.good_image);
		viewHold.goodsName = (TextView) convertView
				.findViewById(R.id.goods_name);

		viewHold.goodsPrice = (TextView) convertView
				.findViewById(R.id.goods_price);

		viewHold.communityGetPrice = (TextView) convertView
				.findViewById(R.id.community_manager_get_price);
		viewHold.goodsSaleNum = (TextView) convertView
				.findViewById(R.id.goods_sale_num);
		viewHold.goodsCommentNum = (TextView) convertView
				.findViewById(R.id.goods_commentNum);

		viewHold.goodsRewardMark = (TextView) convertView
				.findViewById(R.id.goods_reward_remark);

		viewHold.goodsPromotePrice = (TextView) convertView
				.findViewById(R.id.goods_promote_price);

		viewHold.freeTransPriceMark = (TextView) convertView
				.findViewById(R.id.goods_free_tanspotation_price_mark);

		viewHold.pindanPriceMark = (TextView) convertView
				.findViewById(R.id.goods_pindan_price_mark);
		viewHold.specialPriceMark = (TextView) convertView
				.findViewById(R.id.goods_special_price_mark);

	}

}
