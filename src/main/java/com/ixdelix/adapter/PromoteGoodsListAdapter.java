/*
 * Renders a goods list in which each row shows a logo, name, sales count, rating, commission,
 * reward mark and prices. The constructor replaces a null list with an empty one, so getCount is
 * always safe. getView reuses rows through a ViewHolder and hands each entity to setContent. The
 * page index given at construction decides which promotional price is shown: 0 shows the member
 * price, 1 the special price and 2 the group-order price. The normal price is always shown with
 * strike-through.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.graphics.Paint;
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

public class PromoteGoodsListAdapter extends XZBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<GoodsListEntity> goodsLits;
	private int pageIndex;

	public PromoteGoodsListAdapter(Context context,
			ArrayList<GoodsListEntity> goodsLits, int index) {
		super(context);
		mContext = context;
		pageIndex = index;
		inflater = LayoutInflater.from(this.mContext);
		if (goodsLits == null) {
			this.goodsLits = new ArrayList<GoodsListEntity>();
		} else {
			this.goodsLits = goodsLits;
		}
	}

	@Override
	public int getCount() {
		return goodsLits.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.goods_list_item, null);
			initView(holder, view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		setContent(holder, goodsLits.get(position));
		return view;
	}

	private void setContent(ViewHolder holder, GoodsListEntity entity) {

		// A null entity binds nothing, so the row keeps whatever a recycled view last showed.
		if (entity != null) {
			if (!TextUtils.isEmpty(entity.logo)) {
				mImageLoader.loadImage(mContext, holder.goodsImageView,
						entity.logo);
			} else {
				holder.goodsImageView.setImageDrawable(null);
			}
			holder.goodsName.setText(entity.name);
			// A commission percentage of zero or below hides that text; a positive value is
			// formatted and shown.
			if (entity.percentage <= 0) {
				holder.communityGetPrice.setVisibility(View.GONE);
			} else {
				holder.communityGetPrice.setVisibility(View.VISIBLE);
				holder.communityGetPrice.setText("分销提成"
						+ FeatureFunction.formatPrice(entity.percentage));
			}

			holder.goodsSaleNum.setText("销售" + entity.salescount + "件");
			// okrate is scaled by 100 and joined as a double. For example, 0.5 shows as "50.0%"
			// followed by the count of people.
			holder.goodsCommentNum.setText(entity.okrate * 100.0 + "%好评("
					+ entity.okcount + "人)");

			// Only values 0 and 1 change the reward mark; any other value leaves the visibility
			// from the recycled row.
			if (entity.isreward == 0) {
				holder.goodsRewardMark.setVisibility(View.GONE);
			} else if (entity.isreward == 1) {
				holder.goodsRewardMark.setVisibility(View.VISIBLE);
			}
			double normalPrice = entity.normal_price;
			double memberprice = entity.memberprice;
			double specialPrice = entity.special_price;
			double specialFirstPrice = entity.special_first_price;
			double goodsPrice = entity.pindan_price;
			double pindanFristPrice = entity.pindan_first_price;

			holder.goodsPrice.setText(FeatureFunction
					.formatPrice(normalPrice));
			// Strike-through is added to the other paint flags, so the normal price is always
			// shown struck out.
			holder.goodsPrice.getPaint().setFlags(holder.goodsPrice.getPaint().getFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			// Page 0 shows the member price only when it is positive. Otherwise the text is hidden
			// and setFlags(0) clears every paint flag on that view, not only strike-through.
			if(pageIndex==0){
				if(memberprice>0){
					//会员价
					holder.goodsPromotePrice.setVisibility(View.VISIBLE);
					holder.goodsPromotePrice.setText("会员价"
							+ FeatureFunction.formatPrice(memberprice));
				}else{
					holder.goodsPromotePrice.setVisibility(View.GONE);
					holder.goodsPromotePrice.getPaint().setFlags(0);
				}
				
			}else if (pageIndex==1) {
				//特价
				holder.goodsPromotePrice.setVisibility(View.VISIBLE);
				
				// A positive first special price wins; otherwise the plain special price is shown.
				// For example, with a first price of 0 and a special price of 9.9, the row shows
				// the special label plus formatPrice(9.9).
				if (specialFirstPrice > 0) {
					holder.goodsPromotePrice.setText("特价"
							+ FeatureFunction.formatPrice(specialFirstPrice));

				} else {
					holder.goodsPromotePrice.setText("特价"
							+ FeatureFunction.formatPrice(specialPrice));
				}

			}else if(pageIndex==2){
				holder.goodsPromotePrice.setVisibility(View.VISIBLE);
				// This follows the same rule as the special price: a positive first group-order
				// price is preferred over pindan_price. Page indexes other than 0, 1 and 2 leave
				// the promotional price text untouched.
				if (pindanFristPrice > 0) {
					holder.goodsPromotePrice.setText("拼单价"
							+ FeatureFunction.formatPrice(pindanFristPrice));

				} else {
					holder.goodsPromotePrice.setText("拼单价"
							+ FeatureFunction.formatPrice(goodsPrice));
				}
			}
			
			
		}

	}

	private void initView(ViewHolder holder, View view) {
		holder.goodsImageView = (ImageView) view.findViewById(R.id.good_image);
		holder.goodsName = (TextView) view.findViewById(R.id.goods_name);
		holder.goodsPrice = (TextView) view.findViewById(R.id.goods_price);
		holder.communityGetPrice = (TextView) view
				.findViewById(R.id.community_manager_get_price);
		holder.goodsSaleNum = (TextView) view.findViewById(R.id.goods_sale_num);
		holder.goodsCommentNum = (TextView) view
				.findViewById(R.id.goods_commentNum);
		holder.goodsRewardMark = (TextView) view
				.findViewById(R.id.goods_reward_remark);
		holder.goodsPromotePrice = (TextView) view
				.findViewById(R.id.goods_promote_price);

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

		/**
		 * Sums the eight child views' hashes, so every holder field must have been set by initView
		 * first.
		 */
		@Override
		public int hashCode() {
			return goodsImageView.hashCode() + goodsName.hashCode()
					+ goodsPrice.hashCode() + communityGetPrice.hashCode()
					+ goodsSaleNum.hashCode() + goodsCommentNum.hashCode()
					+ goodsRewardMark.hashCode() + goodsPromotePrice.hashCode();
		}
	}

}
