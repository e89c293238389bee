/*
 * Binds the goods lines of one order to list rows, showing each item's image, name, attributes,
 * count and price, and choosing whether to offer a review button and an after-sale button. The
 * order type, order status and order id are set once in the constructor and apply to every row.
 * getView fills the row, then hands off to setOrderDetailBottomStatus for the after-sale button.
 * Row clicks open GoCommentActivity for reviews, or ApplyCustomerServiceActivity through the
 * shared mClickListener, which passes the entity, order id and order type.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.activity.ApplyCustomerServiceActivity;
import com.ixdelix.activity.GoCommentActivity;
import com.ixdelix.entity.OrderDetailGoodsEntity;
import com.ixdelix.global.FeatureFunction;
import com.cynora.framework.XZBaseAdapter;

import java.io.Serializable;
import java.util.List;

public class MerchantGoodsItemAdapter extends XZBaseAdapter {

	private List<OrderDetailGoodsEntity> mData;
	private int mOrderType;
	private String mOrderId;
	public String mOrderStatus;// 订单状态

	/**
	 * The list is kept by reference, so later changes to it show up on the next getView.
	 * order_status is compared as a string code such as "3" or "7".
	 */
	public MerchantGoodsItemAdapter(Context context, List<OrderDetailGoodsEntity> list, int order_type, String order_status, String order_id) {
		super(context);
		mData = list;
		mOrderType = order_type;
		mOrderId = order_id;
		mOrderStatus = order_status;
	}

	@Override
	public int getCount() {
		return mData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and caches its views in a ViewHolder tag; a recycled row
		// reuses that holder, so every view state set below must be set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.erchant_order_goods_item, null);
			holder.mGoodsIcon = (ImageView) convertView.findViewById(R.id.goods_icon);
			holder.mGoodsNameTV = (TextView) convertView.findViewById(R.id.goods_name);
			holder.mSpecificationsTV = (TextView) convertView.findViewById(R.id.specifications);
			holder.mPriceTV = (TextView) convertView.findViewById(R.id.single_goods_price);
			holder.mGoodscountTV = (TextView) convertView.findViewById(R.id.single_goods_count);
			holder.mRefundBtn = (TextView) convertView.findViewById(R.id.refund_btn);// 退换/售后
			holder.mCommitBtn = (TextView) convertView.findViewById(R.id.commit_btn);// 评价
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderDetailGoodsEntity bean = mData.get(position);

		// An empty logo skips the image load, leaving whatever the holder's ImageView already
		// shows.
		if (!TextUtils.isEmpty(bean.logo)) {
			mImageLoader.loadImage(mContext, holder.mGoodsIcon, bean.logo);
		}
		holder.mGoodsNameTV.setText(bean.name);
		holder.mGoodscountTV.setText("x" + bean.buycount);
		holder.mSpecificationsTV.setText(bean.goods_attr);// 商品规格

		// Gold of zero or less shows only the formatted price; for example, gold 5 shows the
		// formatted price followed by "+5G币".
		if (bean.gold <= 0) {
			holder.mPriceTV.setText(FeatureFunction.formatPrice(bean.goods_price));
		} else {
			holder.mPriceTV.setText(FeatureFunction.formatPrice(bean.goods_price) + "+" + bean.gold + "G币");
		}
		// 评价
		if (mOrderType == 1) {
			switch (bean.iscomment) {
			case 0:
				// 签收或者完成的情况下都可以评价
				if (mOrderStatus.equals("3") || mOrderStatus.equals("7")) {
					holder.mCommitBtn.setVisibility(View.VISIBLE);
					// The listener captures this call's position and reads the item from mData
					// when clicked, sending its id and order_goods_id to the review screen.
					holder.mCommitBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("goodsId", mData.get(position).id);
							intent.putExtra("order_goods_id", mData.get(position).order_goods_id);
							intent.setClass(mContext, GoCommentActivity.class);
							mContext.startActivity(intent);
						}
					});
				}
				break;
			case 1:
				holder.mCommitBtn.setVisibility(View.GONE);
				break;
			default:
				holder.mCommitBtn.setVisibility(View.GONE);
				break;
			}
		} else {
			holder.mCommitBtn.setVisibility(View.GONE);
		}

		// 底部状态
		setOrderDetailBottomStatus(holder, bean, position);
		return convertView;
	}

	/**
	 * 控制底部退换/售后按钮是否显示
	 */
	private void setOrderDetailBottomStatus(ViewHolder holder, OrderDetailGoodsEntity detailEntity, int position) {

		// 售后显示退换货
		if (!TextUtils.isEmpty(mOrderStatus)) {
			// Order statuses "0" and "6" return before the switch, so the after-sale button is not
			// changed for them; an empty status also skips all of this.
			if (mOrderStatus.equals("0") || mOrderStatus.equals("6")) {
				return;
			}

			// Status 0 offers an after-sale application only for order type 1. Statuses 1 and 3
			// show the view label for any order type. Any other value hides the button.
			switch (detailEntity.status) {
			case 0:// 未售后，可申请售后
				if (mOrderType == 1) {
					mPositon = position;
					holder.mRefundBtn.setVisibility(View.VISIBLE);
					holder.mRefundBtn.setText("退换/售后");
					// The row position is stored as the view's tag so the single shared
					// mClickListener can tell which item was tapped.
					holder.mRefundBtn.setTag(position);
					holder.mRefundBtn.setOnClickListener(mClickListener);
				} else {
					holder.mRefundBtn.setVisibility(View.GONE);
				}
				break;
			case 1: // 申请售后 已返回结果
				mPositon = position;
				holder.mRefundBtn.setVisibility(View.VISIBLE);
				holder.mRefundBtn.setText("查看售后");
				holder.mRefundBtn.setTag(position);
				holder.mRefundBtn.setOnClickListener(mClickListener);
				break;
			case 3: // 售后完成
				mPositon = position;
				holder.mRefundBtn.setVisibility(View.VISIBLE);
				holder.mRefundBtn.setText("查看售后");
				holder.mRefundBtn.setTag(position);
				holder.mRefundBtn.setOnClickListener(mClickListener);
				break;
			default:
				holder.mRefundBtn.setVisibility(View.GONE);
				break;
			}
		}

	}

	private int mPositon;

	/**
	 * One listener serves every row; it finds the item by parsing the position back out of the
	 * tapped view's tag.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 退货退款
			case R.id.refund_btn:
				Intent intent = new Intent(mContext, ApplyCustomerServiceActivity.class);
				int tag = Integer.parseInt(v.getTag().toString());
				Log.e("订单详情", tag + "");
				// The entity is put in the intent as a Serializable, so OrderDetailGoodsEntity
				// must be serializable for this to work.
				intent.putExtra("entity", (Serializable) mData.get(tag));
				intent.putExtra("order_id", mOrderId);
				intent.putExtra("user_order_type", mOrderType);
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		public ImageView mGoodsIcon;
		public TextView mGoodsNameTV;
		public TextView mSpecificationsTV; // 规格
		public TextView mPriceTV;
		public TextView mGoodscountTV; // 该商品订单的数量
		public TextView mRefundBtn;// 售后按钮
		public TextView mCommitBtn;// 评价按钮

	}

}
