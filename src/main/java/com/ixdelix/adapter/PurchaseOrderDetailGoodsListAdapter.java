/*
 * Binds each goods entry of a purchase order to a recycled list row, which shows the image, name,
 * ordered and shipped quantities, formatted price, attribute text and a promotion mark. Child
 * views are looked up once per inflated row and cached in a ViewHolder stored as the view's tag,
 * so recycled rows skip the lookups. The list passed in is kept by reference, so changes the
 * caller makes to it show after the next refresh. The order detail entity is held beside the list
 * and can be replaced through its setter.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.PurchaseOrderDetailEntity;
import com.ixdelix.entity.PurchaseOrderDetailGoodsEntity;
import com.ixdelix.global.FeatureFunction;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderDetailGoodsListAdapter extends XZBaseAdapter{
	private List<PurchaseOrderDetailGoodsEntity> orderShopList;
	private PurchaseOrderDetailEntity orderDetailEntity;
	
	public PurchaseOrderDetailGoodsListAdapter(Context context, List<PurchaseOrderDetailGoodsEntity> orderShopList, 
			PurchaseOrderDetailEntity orderDetailEntity) {
		super(context);
		// A null list becomes an empty one, so getCount returns zero and getView is never called
		// on a null list.
		if (orderShopList == null) {
			this.orderShopList = new ArrayList<PurchaseOrderDetailGoodsEntity>();
		} else {
			this.orderShopList = orderShopList;
		}
		this.orderDetailEntity = orderDetailEntity;
	}
	
	public void setOederDetailInfo(PurchaseOrderDetailEntity orderDetailEntity) {
		this.orderDetailEntity = orderDetailEntity;
	}

	@Override
	public int getCount() {
		return orderShopList.size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a fresh view is inflated and has its children looked up; a recycled view gets its
		// holder back from the tag set below.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.purchase_order_goods_list_item, null);
			viewHolder = new ViewHolder();
			initView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PurchaseOrderDetailGoodsEntity orderGoodsEntity = orderShopList.get(position);
		if (orderGoodsEntity != null) {
			// An empty logo clears the drawable so a recycled row does not keep showing the
			// previous item's image.
			if (!TextUtils.isEmpty(orderGoodsEntity.logo)) {
				mImageLoader.loadImage(mContext, viewHolder.goodsImage, orderGoodsEntity.logo);
			} else {
				viewHolder.goodsImage.setImageDrawable(null);
			}
			viewHolder.goodsName.setText(orderGoodsEntity.name);
			viewHolder.goodsNum.setText(orderGoodsEntity.buycount + "件");
			viewHolder.goodsRealNum.setText("(实发" + orderGoodsEntity.realcount + "件)");
			viewHolder.goodsPrice.setText(FeatureFunction.formatPrice(orderGoodsEntity.goods_price));
			viewHolder.goodsBrand.setText(orderGoodsEntity.goods_attr);
			// Zero or negative promid hides the mark and any positive id, e.g. 3, shows it; both
			// branches set visibility because rows are reused.
			if (orderGoodsEntity.promid <= 0) {
				viewHolder.promotionMark.setVisibility(View.GONE);
			} else {
				viewHolder.promotionMark.setVisibility(View.VISIBLE);
			}
			if (orderDetailEntity != null) {
				
			}
		}
		return convertView;
	}
	
	/**
	 * Fills the holder with the row's child views; it runs before the holder is stored as the tag
	 * so later binds find every field set.
	 */
	private void initView(ViewHolder viewHolder, View view) {
		viewHolder.goodsImage = (ImageView)view.findViewById(R.id.order_detail_goodsImage);
		viewHolder.goodsName = (TextView)view.findViewById(R.id.goods_name);
		viewHolder.goodsNum = (TextView)view.findViewById(R.id.goods_numTv);
		viewHolder.goodsRealNum = (TextView)view.findViewById(R.id.goods_real_numTv);
		viewHolder.goodsPrice = (TextView)view.findViewById(R.id.goods_price);
		viewHolder.goodsBrand = (TextView)view.findViewById(R.id.goods_stands);
		viewHolder.promotionMark = (TextView)view.findViewById(R.id.promotion_mark);
	}

	class ViewHolder {
		private ImageView goodsImage;   //商品图片
		private TextView goodsName;		//商品名称
		private TextView goodsNum;   //商品数量
		private TextView goodsRealNum;
		private TextView goodsPrice;	//商品价格
		private TextView goodsBrand;	//商品规格
		private TextView promotionMark; 
	}

}
