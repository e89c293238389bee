/*
 * Binds a list of used shop coupon entities to rows that show an image, a title with price and
 * unit, the usage time, the card number and the user name. The constructor works out one image
 * size from the screen width. initView applies that size only when a row is first inflated, and
 * recycled rows reuse the views through the ViewHolder tag. Taps on the image go to
 * ListViewItemListener with the row's position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class ShopManagerConpusUsedAdapter extends XZBaseAdapter {
	
	/**
	 * Replaced in the constructor by the caller's own list, or by an empty list when null is
	 * passed, so getCount returns 0 instead of throwing.
	 */
	private ArrayList<NearlyShopConpusEntity> shopConpusLists = new ArrayList<NearlyShopConpusEntity>();
	
	private ListViewItemListener mListener;
	
	private int  imageWidth,imageHeight;

	public ShopManagerConpusUsedAdapter(Context context,ArrayList<NearlyShopConpusEntity> shopConpusLists, 
			ListViewItemListener mListener){
		super(context);
		if (shopConpusLists == null) {
			this.shopConpusLists = new ArrayList<NearlyShopConpusEntity>();
		} else {
			this.shopConpusLists = shopConpusLists;
		}
		
		this.mListener = mListener;
		
		// Integer math keeps a 3:2 shape. On a 1080-pixel wide screen: 1080/3-20 = 340 wide, then
		// 340*2/3 = 226 high.
		imageWidth=ScreenUtils.getScreenWidth(mContext)/3-20;
		imageHeight=imageWidth*2/3;
	}
	@Override
	public int getCount() {
		return shopConpusLists.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the entity at that position.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_conpus_used_list_item,null);
			initView(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mInflater, mImageLoader and mContext are not declared here, so they come from the base
		// adapter.
		final NearlyShopConpusEntity entity = shopConpusLists.get(position);
		
		setViewData(entity,holder);
		// A fresh listener is set on every bind, so the captured position always matches the
		// entity now shown in a recycled row.
		holder.conpusImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		return convertView;
	}
	private void setViewData(NearlyShopConpusEntity entity, ViewHolder holder) {
		if(entity!=null){
			// When the image URL is empty, loading is skipped.
			if(!TextUtils.isEmpty(entity.imagelarge)){
				mImageLoader.loadImage(mContext, holder.conpusImageView, entity.imagelarge);
				
			}
			// A type of "0" appends the yuan unit after the price, and "1" appends the discount
			// unit. Other values set no name text. parseInt throws NumberFormatException on a null
			// or non-numeric type.
			if(Integer.parseInt(entity.type)==0){

				holder.conpusNameTextView.setText(entity.title+entity.price+"元");
			}else if(Integer.parseInt(entity.type)==1){
				
				holder.conpusNameTextView.setText(entity.title+entity.price+"折");

			}
			
			holder.conpusUsedTimeTextView.setText(FeatureFunction
					.formatAllLongTimeToString(entity.usetime));
			
			holder.conpusNumTextView.setText(entity.cardnumber);
			
			// entity.user must be non-null here.
			holder.conpusUsedUserNameTextView.setText(entity.user.name);
		}
		
	}
	private void initView(ViewHolder holder, View convertView) {
		holder.conpusImageView=(ImageView) convertView.findViewById(R.id.conpus_used_image);
		
		holder.conpusNameTextView=(TextView) convertView.findViewById(R.id.shop_conpus_name);
		
		holder.conpusUsedTimeTextView=(TextView) convertView.findViewById(R.id.shop_conpus_use_time);
		
		holder.conpusNumTextView=(TextView) convertView.findViewById(R.id.shop_conpus_num);
		
		holder.conpusUsedUserNameTextView=(TextView) convertView.findViewById(R.id.shop_conpus_UserNameTV);
		
		holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);
		
		// The image gets the computed size, and the right-hand column is stretched to the same
		// height so both sides of the row line up.
		LinearLayout.LayoutParams paramsImage=new LinearLayout.LayoutParams(imageWidth, imageHeight);
		LinearLayout.LayoutParams paramsRight= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
		holder.conpusImageView.setLayoutParams(paramsImage);
		holder.rightLayout.setLayoutParams(paramsRight);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		/**
		 * 商户已使用的店铺优惠券的图片
		 */
		private ImageView conpusImageView;
		/**
		 * 商户已使用的店铺优惠券的名字
		 */
		private TextView conpusNameTextView;
		/**
		 * 商户已使用的店铺优惠券使用的时间
		 */
		private TextView conpusUsedTimeTextView;
		/**
		 * 商户已使用的店铺优惠券的卡号
		 */
		private TextView conpusNumTextView;
		/**
		 * 商户已使用的店铺优惠券使用人的名字
		 */
		private TextView conpusUsedUserNameTextView;
		
		private LinearLayout rightLayout;
		
	}
}
