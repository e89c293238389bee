/*
 * Renders an order list in which each row shows an order number or shop name, a status label, a
 * price and a strip of goods thumbnails. initViewData splits on isQROrder. QR orders show the shop
 * name, with received or paid wording chosen by mIsSeller. Other orders map the numeric status to
 * a label whose wording also depends on mOrderType. Tapping a row or a thumbnail opens
 * MerchantOrderDetailActivity with the order id and type, except for QR orders. Taps on the arrow,
 * the detail link and the pay button go to the two listeners with the row position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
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
import com.ixdelix.activity.MerchantOrderDetailActivity;
import com.ixdelix.entity.AllOrderListEntity;
import com.ixdelix.entity.ConfirOrderImageEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.AllOrderSatusDealListener;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

/**
 * @Description 全部订单Adapter
 */
public class TotalOrderAdapter extends XZBaseAdapter {

	/**
	 * Replaced in the constructor by the caller's list, or by an empty list when null is passed.
	 */
	private ArrayList<AllOrderListEntity> allOrderList = new ArrayList<AllOrderListEntity>();

	private ListViewItemListener mListener;
	
	private AllOrderSatusDealListener allOrderSatusDealListener;
	
	/**
	 * Values 1 and 2 pick different wordings for statuses 0, 1 and 5; other values leave those
	 * labels unset. The value is also passed to the detail screen as the "type" extra.
	 */
	private int mOrderType;
	
	/**
	 * Defaults to 0, so QR orders show the payer's wording until isSeller(1) is called.
	 */
	private int mIsSeller;

	public TotalOrderAdapter(Context context, ArrayList<AllOrderListEntity> allOrderList,
			AllOrderSatusDealListener allOrderSatusDealListener,ListViewItemListener listener,int orderType) {
		super(context);
		
		if (allOrderList == null) {
			this.allOrderList = new ArrayList<AllOrderListEntity>();
		} else {
			this.allOrderList = allOrderList;
		}
		this.mListener = listener;
		
		this.allOrderSatusDealListener = allOrderSatusDealListener;
		
		this.mOrderType=orderType;
	}

	@Override
	public int getCount() {
		return allOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	
	/**
	 * Read on each bind, so a change shows only in rows drawn after it.
	 */
	public void isSeller(int isSeller){
		mIsSeller = isSeller;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.total_order_item, null);
			holder = new ViewHolder();

			initView(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AllOrderListEntity allOrderListEntity = allOrderList.get(position);
		initViewData(allOrderListEntity,position, holder);
		// Recreated on every bind so it captures the entity now shown in the recycled row.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 扫码订单不跳转到订单详情界面
				if (allOrderListEntity.isQROrder == 1) {
					return;
				} else {
					String orderId = allOrderListEntity.id;
					Intent intent = new Intent();
					intent.putExtra("orderId", orderId);
					intent.setClass(mContext, MerchantOrderDetailActivity.class);
					intent.putExtra("type", mOrderType);
					mContext.startActivity(intent);
				}
			
				
			}
			
		});

		return convertView;
	}

	/**
	 * @Description 初始化数据
	 * @param allOrderListEntity
	 * @param holder
	 * @return void
	 */
	private void initViewData(AllOrderListEntity allOrderListEntity,final int position, ViewHolder holder) {

		if (allOrderListEntity == null) {
			return;
		} else {
			// ispay, status and payment arrive as strings. parseInt throws NumberFormatException
			// if any of them is null or non-numeric. They are final because the pay button's
			// listener captures them.
			final int isPay = Integer.parseInt(allOrderListEntity.ispay);
			final int status = Integer.parseInt(allOrderListEntity.status);
			final int iscomment = allOrderListEntity.iscomment;
			final int payment=Integer.parseInt(allOrderListEntity.payment);
			
			ArrayList<ConfirOrderImageEntity> goodsImageList = allOrderListEntity.getList();
			//商品图片展示设置
			initGoodsImageLayout(holder.goodsImageLayout, position, allOrderListEntity, holder);

			
			// Both branches set the visibility of the detail link and the number label, and the
			// label's color. A recycled row may have last shown the other kind of order.
			if (allOrderListEntity.isQROrder == 1) {

				holder.orderNum.setText(allOrderListEntity.shopname);

				if (mIsSeller == 1) {
				
					holder.orderState.setText("收款成功");
					holder.order_price.setText("实收款：");
				}else {
					
					holder.orderState.setText("付款成功");
					holder.order_price.setText("实付款：");
				}
				// QR orders hide the detail link and the order-number label, since these orders do
				// not open the detail screen.
				holder.seeOrderDetail.setVisibility(View.GONE);
				holder.mOrder_num.setVisibility(View.GONE);
				holder.orderState.setTextColor(ContextCompat.getColor(mContext, R.color.application_gray_black));

				holder.orderPrice.setText(FeatureFunction.formatPrice(allOrderListEntity.totalprice));
			} else {
				holder.orderNum.setText(allOrderListEntity.id);
				// Restores the layout's original label, which initView saved in the tag and which
				// a QR bind may have overwritten.
				holder.order_price.setText((CharSequence) holder.order_price.getTag());
				holder.seeOrderDetail.setVisibility(View.VISIBLE); 
				holder.mOrder_num.setVisibility(View.VISIBLE);
				holder.orderState.setTextColor(ContextCompat.getColor(mContext, R.color.red));
				

				// Example: status 0 with mOrderType 1 shows the waiting-for-payment label and sets
				// the button text. Status 1 with mOrderType 2 uses the shorter to-ship wording.
				// Statuses with no case set no label text.
				switch (status) {
				case 0:
					if (mOrderType == 1) {
						holder.orderState.setText("等待付款");
						holder.payAgainBtn.setText("去支付");
					} else if (mOrderType == 2) {
						holder.orderState.setText("等待付款");
					}
					break;
				case 1:
					if (mOrderType == 1) {
						holder.orderState.setText("等待发货");
					} else if (mOrderType == 2) {
						holder.orderState.setText("待发货");
					}
					break;
				case 2:
					holder.orderState.setText("配送中");
					break;
				case 3:
					holder.orderState.setText("订单完成");
					break;
				case 4:
					holder.orderState.setText("售后中(退货 ）");
					holder.payAgainBtn.setVisibility(View.GONE);
					break;
				case 5:
					if (mOrderType == 1) {
						holder.orderState.setText("完成");
					} else if (mOrderType == 2) {
						holder.orderState.setText("商家确认收货");
					}
					break;
				case 6:
					holder.orderState.setText("未生效订单");
					break;
				case 7:
					holder.orderState.setText("完成");
					break;
				case 8:
					holder.orderState.setText("售后中(换货)");
					break;
				default:
					holder.payAgainBtn.setVisibility(View.GONE);
					break;
				}
				
				//gold为G币
				if (allOrderListEntity.gold <= 0) {
					
					holder.orderPrice.setText(FeatureFunction.formatPrice(allOrderListEntity.payprice));
				} else {
					holder.orderPrice.setText(FeatureFunction.formatPrice(allOrderListEntity.payprice) + "+"
							+ allOrderListEntity.gold + "G币");
				}
				
				// Runs after the switch, so the pay button ends up hidden for every non-QR order
				// whatever its status. Its click listener is still attached below.
				holder.payAgainBtn.setVisibility(View.GONE);
				
				holder.payAgainBtn.setOnClickListener(new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						allOrderSatusDealListener.dealStatus(position, status, isPay, payment, v);
					}
				});
				

				holder.mArrowIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 mListener.onItemBtnClick(v, position);
					}
				});

				holder.seeOrderDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.onItemBtnClick(v, position);
					}
				});

				
				// The empty listener makes the top area clickable. Taps there are consumed and do
				// not reach the row's listener, which would open the detail screen.
				holder.topLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}

	/**
	 * @Description 初始化商品简略图区域数据
	 * @param goodsImageLayout
	 * @return void
	 */
	private void initGoodsImageLayout(final LinearLayout goodsImageLayout, int position,AllOrderListEntity allOrderListEntity,ViewHolder holder) {

		// Clears the thumbnails left over from the order this recycled row showed before.
		goodsImageLayout.removeAllViews();

		ArrayList<ConfirOrderImageEntity> imageList = allOrderListEntity.getList();

			// With no images, the whole strip's background layout is hidden instead of showing an
			// empty area.
			if (imageList != null && imageList.size() > 0) {
				holder.goodsImageBgLayout.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < imageList.size(); i++) {
					final ConfirOrderImageEntity info = imageList.get(i);
	
					View view = View.inflate(mContext, R.layout.write_order_goods_image, null);

					ImageView goodsImage = (ImageView) view.findViewById(R.id.goods_image);
					
					mImageLoader.loadImage(mContext, goodsImage, info.logo);
					
					// Uses the same rule as the row click, so a thumbnail opens the detail screen
					// only for non-QR orders.
					goodsImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 扫码订单不跳转到订单详情界面
							if (allOrderListEntity.isQROrder == 1) {
								return;
							} else {
								String orderId = allOrderListEntity.id;
								Intent intent = new Intent();
								intent.putExtra("orderId", orderId);
								intent.setClass(mContext, MerchantOrderDetailActivity.class);
								intent.putExtra("type", mOrderType);
								mContext.startActivity(intent);
							}
						}
					});
	
					// Inserting at index i keeps the thumbnails in list order.
					goodsImageLayout.addView(view, i);
	
				}
		} else {
			holder.goodsImageBgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description 初始化控件
	 * @param holder
	 * @param convertView
	 * @return void
	 */
	private void initView(ViewHolder holder, View convertView) {
		holder.orderNum = (TextView) convertView.findViewById(R.id.order_real_num);
		holder.orderState = (TextView) convertView.findViewById(R.id.order_state);
		holder.orderPrice = (TextView) convertView.findViewById(R.id.order_real_price);
		holder.seeOrderDetail = (TextView) convertView.findViewById(R.id.see_order_detail);
		holder.payAgainBtn = (Button) convertView.findViewById(R.id.total_go_pay_again_btn);
		holder.goodsImageLayout = (LinearLayout) convertView.findViewById(R.id.goods_image_layout);
		holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.order_list_top_layout);
		
		holder.goodsImageBgLayout = (RelativeLayout) convertView.findViewById(R.id.goods_imagebg_Layout);
		
		holder.horizatalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.scrollview);
		holder.mOrder_num = (TextView) convertView.findViewById(R.id.order_num);
		
		holder.mArrowIcon = (ImageView) convertView.findViewById(R.id.arrow);


		holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
		// Saves the label text from the layout XML, so non-QR binds can restore it after a QR bind
		// has replaced it.
		holder.order_price.setTag(holder.order_price.getText());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		/**
		 * 订单编号
		 */
		private TextView orderNum;
		/**
		 * 扫码订单独有 实付款
		 */
		private TextView order_price;
		/**
		 * 订单状态
		 */
		private TextView orderState;
		/**
		 * 订单总价格
		 */
		private TextView orderPrice;
		/**
		 * 查看订单
		 */
		private TextView seeOrderDetail;
		/**
		 * 继续支付按钮
		 */
		private Button payAgainBtn;
		/**
		 * 商品图片展示区域母布局
		 */
		private LinearLayout goodsImageLayout;
		/**
		 * 订单顶部布局
		 */
		private RelativeLayout topLayout;
		
		private RelativeLayout goodsImageBgLayout;
		
		private HorizontalScrollView horizatalScrollView;
		
		private TextView mOrder_num;
		/**
		 * 查看详情箭头
		 */
		private ImageView mArrowIcon;
		
	}
}
