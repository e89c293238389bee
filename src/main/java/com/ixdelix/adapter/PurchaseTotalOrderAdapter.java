/*
 * Binds a list of purchase orders to list rows, one row per order, reusing inflated rows through a
 * ViewHolder kept as the view tag. getView parses the payment flag to show or hide the small-tip
 * strip. initViewData then parses status and ispay to choose the state label and action button,
 * fills in price and merge tip, and rebuilds the thumbnail strip through initGoodsImageLayout.
 * Clicks carry the row position: the action button goes to the status listener together with
 * status, isPay and payment, while the detail link and the image area go to the item listener.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.ConfirOrderImageEntity;
import com.ixdelix.entity.PurchaseAllOrderListEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.AllOrderSatusDealListener;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

/**
 * 我的订单所有订单
 * 
 */
public class PurchaseTotalOrderAdapter extends XZBaseAdapter {

	/**
	 * Never null after construction, because a null argument is replaced by an empty list, so
	 * getCount can read its size directly.
	 */
	private ArrayList<PurchaseAllOrderListEntity> allOrderList;
	private ListViewItemListener mListener;
	private AllOrderSatusDealListener allOrderSatusDealListener;

	public PurchaseTotalOrderAdapter(Context context,
			ArrayList<PurchaseAllOrderListEntity> allOrderList,
			AllOrderSatusDealListener statusListener,
			ListViewItemListener itemListener) {
		super(context);
		if (allOrderList != null)
			this.allOrderList = allOrderList;
		else
			this.allOrderList = new ArrayList<PurchaseAllOrderListEntity>();
		this.mListener = itemListener;
		this.allOrderSatusDealListener = statusListener;
	}

	@Override
	public int getCount() {

		return allOrderList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, boxed, not the order entity.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		ViewHolder holder;
		// Only a fresh row is inflated and looked up. A recycled row reuses the holder from its
		// tag, so anything the row shows has to be set again for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.purchase_total_order_item, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		PurchaseAllOrderListEntity orderListItemEntity = allOrderList
				.get(position);
		// payment must be a decimal integer string, or parseInt throws NumberFormatException and
		// the row fails to bind. A value of 1 shows the small-tip strip and any other value hides
		// it; the parsed value is also handed on to the button listener.
		int payment = Integer.parseInt(orderListItemEntity.payment);
		if (payment == 1)
			holder.smallTipLayout.setVisibility(View.VISIBLE);
		else
			holder.smallTipLayout.setVisibility(View.GONE);
		initViewData(orderListItemEntity, position, holder, payment);
		return convertView;
	}

	private void initViewData(PurchaseAllOrderListEntity orderListItemEntity,
			final int position, ViewHolder holder, final int payment) {

		if (orderListItemEntity != null) {

			// isPay and status are final so the click listener below can capture them, and both
			// must parse as integers.
			final int isPay = Integer.parseInt(orderListItemEntity.ispay);
			final int status = Integer.parseInt(orderListItemEntity.status);
			orderListItemEntity.getList(); // 订单图片
			initGoodsImageLayout(holder.goodsImageLayout, position,
					orderListItemEntity, holder);

			holder.orderNum.setText(orderListItemEntity.id); // 实际订单号
			// 交易状态
			switch (status) {
			case 0:
				if (isPay == 0) { // 未付款
					holder.orderState.setText("等待付款");
					holder.payAgainBtn.setText("去支付");
					holder.payAgainBtn.setVisibility(View.VISIBLE);
				} else { // 已付款
					holder.orderState.setText("等待发货");
					holder.payAgainBtn.setVisibility(View.GONE);
				}
				break;
			case 1:
				holder.orderState.setText("等待发货");
				holder.payAgainBtn.setVisibility(View.GONE);
				break;
			// Status 2 always shows the button. Only payment 1 with isPay 0 reads as awaiting
			// payment with a pay label. For example, payment 1 with isPay 1, or any other payment,
			// gives shipped with a confirm-receipt label.
			case 2:
				if (payment == 1) {
					if (isPay == 0) {
						holder.orderState.setText("等待付款");
						holder.payAgainBtn.setText("去支付");
					} else {
						holder.orderState.setText("已发货");
						holder.payAgainBtn.setText("确认收货");
					}
				} else {
					holder.orderState.setText("已发货");
					holder.payAgainBtn.setText("确认收货");
				}
				holder.payAgainBtn.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.orderState.setText("完成");
				holder.payAgainBtn.setVisibility(View.GONE);
				break;
			default:
				holder.orderState.setText("");
				holder.payAgainBtn.setVisibility(View.GONE);
				break;
			}

			holder.orderPrice.setText(FeatureFunction
					.formatPrice(orderListItemEntity.payprice));
			if (!TextUtils.isEmpty(orderListItemEntity.pindantip)) {
				holder.mergeTipsTv.setVisibility(View.VISIBLE);
				holder.mergeTipsTv.setText(orderListItemEntity.pindantip);
			} else
				holder.mergeTipsTv.setVisibility(View.GONE);

			// 文字按钮监听
			holder.payAgainBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the values captured at bind time, so the status listener picks its
					// action from status, isPay and payment without reading the entity again.
					// Since a fresh listener is set on each bind, a recycled button reports this
					// row and not the previous one.
					allOrderSatusDealListener.dealStatus(position, status,
							isPay, payment, v);
				}
			});

			// The detail link and the image area make the same onItemBtnClick call; the listener
			// can tell them apart only by the view passed in.
			holder.seeOrderDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemBtnClick(v, position);
				}
			});
			holder.goodsImageBgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemBtnClick(v, position);
				}
			});
		}
	}

	private void initGoodsImageLayout(LinearLayout goodsImageLayout,
			final int position,
			PurchaseAllOrderListEntity orderListItemEntity, ViewHolder holder) {
		// Clears thumbnails left over from a recycled row before this order's images are added.
		goodsImageLayout.removeAllViews();
		ArrayList<ConfirOrderImageEntity> imageLists = orderListItemEntity
				.getList();
		// A null image list is handled like an empty one, and either hides the whole image area.
		if (imageLists != null && imageLists.size() > 0) {
			holder.goodsImageBgLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < imageLists.size(); i++) {
				ConfirOrderImageEntity orderImageEntity = imageLists.get(i);
				View inflate = View.inflate(mContext,
						R.layout.write_order_goods_image, null);
				ImageView goodsImage = (ImageView) inflate
						.findViewById(R.id.goods_image);
				TextView promotion_mark = (TextView) inflate
						.findViewById(R.id.promotion_mark);
				// A promid of zero or less hides the promotion badge, and any positive id shows
				// it.
				if (orderImageEntity.promid <= 0) {
					promotion_mark.setVisibility(View.GONE);
				} else {
					promotion_mark.setVisibility(View.VISIBLE);
				}
				mImageLoader.loadImage(mContext, goodsImage,
						orderImageEntity.logo);
				// 添加到父View
				goodsImageLayout.addView(inflate, i);
			}
		} else {
			holder.goodsImageBgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up each child view once per inflated row. An id missing from purchase_total_order_item
	 * leaves its field null.
	 */
	private void initView(ViewHolder holder, View convertView) {
		holder.orderNum = (TextView) convertView
				.findViewById(R.id.order_real_num);
		holder.orderState = (TextView) convertView
				.findViewById(R.id.order_state);
		holder.orderPrice = (TextView) convertView
				.findViewById(R.id.order_real_price);
		holder.seeOrderDetail = (TextView) convertView
				.findViewById(R.id.see_order_detail);
		holder.payAgainBtn = (Button) convertView
				.findViewById(R.id.total_go_pay_again_btn);
		holder.goodsImageLayout = (LinearLayout) convertView
				.findViewById(R.id.goods_image_layout);
		holder.topLayout = (RelativeLayout) convertView
				.findViewById(R.id.order_list_top_layout);
		holder.goodsImageBgLayout = (RelativeLayout) convertView
				.findViewById(R.id.goods_imagebg_Layout);
		holder.horizatalScrollView = (HorizontalScrollView) convertView
				.findViewById(R.id.scrollview);
		holder.smallTipsTv = (TextView) convertView
				.findViewById(R.id.small_tipsTv);
		holder.mergeTipsTv = (TextView) convertView
				.findViewById(R.id.merge_tipsTv);
		holder.smallTipLayout = (LinearLayout) convertView
				.findViewById(R.id.small_tips_layout);
	}

	class ViewHolder {
		private RelativeLayout topLayout, goodsImageBgLayout;
		private TextView orderNum, orderPrice, orderState, seeOrderDetail,
				smallTipsTv,mergeTipsTv;
		private Button payAgainBtn;
		private HorizontalScrollView horizatalScrollView;
		private LinearLayout goodsImageLayout, smallTipLayout;
	}
}
