/*
 * Binds a list of nearby shops to list rows, one NearlyOpenShopEntity per row, and reuses inflated
 * rows through a ViewHolder stored as the view's tag. Each bind sizes the logo and its grey
 * closed-shop overlay to the dimensions computed once in the constructor, loads the logo over a
 * default icon, and toggles the closed notice, the call button and the service badges from integer
 * flags. Member shops get a drawable after the name. Tapping the call button dials the row's
 * contact number through ToolUtil.callPhone.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;

public class NearyShopAdapter extends XZBaseAdapter{
	
	/**
	 * Backing list, never null after the constructor; the caller's list is kept by reference, so
	 * items added to it later are counted by getCount once the list refreshes.
	 */
	private ArrayList<NearlyOpenShopEntity> nearlyOpenShopLit;
	public NearyShopAdapter(Context context,ArrayList<NearlyOpenShopEntity> newOpenShopList){
		super(context);
		if(newOpenShopList == null){
			nearlyOpenShopLit = new ArrayList<NearlyOpenShopEntity>();
		}else {
			nearlyOpenShopLit = newOpenShopList;
		}
		// The logo is a third of the screen width minus 20 pixels, at a 3:2 aspect; on a
		// 1080-pixel-wide screen that is 1080/3 - 20 = 340 wide and 340*2/3 = 226 high after
		// integer division.
		logoWidth = ScreenUtils.getScreenWidth(mContext)/3 - 20;
		logHeight = logoWidth * 2/3;
	}


	@Override
	public int getCount() {
		return nearlyOpenShopLit.size();

	}

	@Override
	public Object getItem(int position) {
		return nearlyOpenShopLit.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its child views are looked up only once; recycled rows get them
		// back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.experience_shop_list_item, null);

			holder.mShopIcon = (ImageView)convertView.findViewById(R.id.header);
			holder.mGryIcon = (ImageView) convertView.findViewById(R.id.gray_icon);
			holder.mCloseShopBtn = (TextView)convertView.findViewById(R.id.close_shop);
			holder.mShopNameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.mShopAddressTextView = (TextView) convertView.findViewById(R.id.addr);
			holder.mDistanceTextView = (TextView) convertView.findViewById(R.id.distance);
			holder.mCallBtn = (Button) convertView.findViewById(R.id.phone_btn);
			
			holder.mThirdInfoLayout = (LinearLayout) convertView.findViewById(R.id.third_info_layout);
			holder.mNoFreightTV = (TextView) convertView.findViewById(R.id.no_freight);
			holder.mVipShopTV = (TextView) convertView.findViewById(R.id.vip_shop);
			holder.mIsSelfSendTV = (TextView) convertView.findViewById(R.id.give);
			holder.mNoReasonTV = (TextView) convertView.findViewById(R.id.return_goods);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		//setIcon 
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(logoWidth,logHeight);
		// The logo and the grey overlay get the same size, so the overlay covers exactly the logo
		// area.
		holder.mShopIcon.setLayoutParams(l);
		holder.mShopIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		holder.mGryIcon.setLayoutParams(l);
		holder.mGryIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final NearlyOpenShopEntity nearlyOpenShop = nearlyOpenShopLit.get(position);
		
		// Both branches set both views, so a recycled row that showed a closed shop is reset when
		// it shows an open one.
		if(nearlyOpenShop.is_close==1){
		holder.mGryIcon.setVisibility(View.VISIBLE);
		holder.mCloseShopBtn.setVisibility(View.VISIBLE);
		}else {
		holder.mGryIcon.setVisibility(View.GONE);
		holder.mCloseShopBtn.setVisibility(View.GONE);
		}
		String header = nearlyOpenShop.logo;
		// The default icon is set first, so a recycled row never keeps the previous shop's logo
		// when this shop has no logo or while the new one loads.
		holder.mShopIcon.setImageResource(R.drawable.community_icon);

		if(!TextUtils.isEmpty(header)){
			mImageLoader.loadImage(holder.mShopIcon,header,R.drawable.community_icon);
		}

		// The call button is shown only when there is a contact number to dial.
		if(TextUtils.isEmpty(nearlyOpenShop.contact)){
			holder.mCallBtn.setVisibility(View.GONE);
		}else{
			holder.mCallBtn.setVisibility(View.VISIBLE);
		}
		if(nearlyOpenShop!=null){
			holder.mShopNameTextView.setText(nearlyOpenShop.name);
			holder.mDistanceTextView.setText(FeatureFunction.convertDistance(nearlyOpenShop.distance));
			holder.mShopAddressTextView.setText(nearlyOpenShop.address);
		}
		int ismember = Integer.valueOf(nearlyOpenShop.is_member);
		Drawable vipDrawable = mContext.getResources().getDrawable(R.drawable.vip_shop);
		// setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
		// minimum size first; otherwise the VIP mark would be drawn at zero size.
		vipDrawable.setBounds(0, 0, vipDrawable.getMinimumWidth(), vipDrawable.getMinimumHeight());
		// Only the values 1 and 0 change the drawable beside the name.
		if (ismember==1) {
			holder.mShopNameTextView.setCompoundDrawables(null, null, vipDrawable, null);
		}else if (ismember==0) {
			holder.mShopNameTextView.setCompoundDrawables(null, null, null, null);
		}
		
		// Each service flag shows its badge only when it equals 1 and hides it otherwise, which
		// also resets recycled rows.
		if(nearlyOpenShop.is_baoyou ==1){
			holder.mNoFreightTV.setVisibility(View.VISIBLE);
		}else{
			holder.mNoFreightTV.setVisibility(View.GONE);
		}

		if(nearlyOpenShop.is_open_member==1){
			holder.mVipShopTV.setVisibility(View.VISIBLE);
		}else{
			holder.mVipShopTV.setVisibility(View.GONE);
		}
		
		if(nearlyOpenShop.is_selfsend==1){
			holder.mIsSelfSendTV.setVisibility(View.VISIBLE);
		}else{
			holder.mIsSelfSendTV.setVisibility(View.GONE);
		}

		if(nearlyOpenShop.is_noreason ==1){
			holder.mNoReasonTV.setVisibility(View.VISIBLE);
		}else{
			holder.mNoReasonTV.setVisibility(View.GONE);
		}
		
	

		// The listener is replaced on every bind, so it captures this row's shop rather than the
		// shop a recycled view was last bound to.
		holder.mCallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callNumber(nearlyOpenShop.contact);
			}
		});

		return convertView;
	}
	/**
	 * Dials only non-empty numbers; the button is already hidden for empty contacts, so this check
	 * covers any other caller.
	 */
	private void callNumber(String number){
		if(!TextUtils.isEmpty(number)){
			ToolUtil.callPhone(mContext, number);
		}
	}
	/**
	 * Holds the child views found for one inflated row, so they are looked up once.
	 */
	class ViewHolder{
		public ImageView mShopIcon;
		public ImageView mGryIcon;// 闭店灰色icon
		public TextView mCloseShopBtn;// 闭店提示
		public TextView mShopNameTextView;
		public TextView mShopAddressTextView;
		public TextView mDistanceTextView;
		public Button mCallBtn;
		
		public LinearLayout mThirdInfoLayout;
		
		public TextView mNoFreightTV;
		public TextView mVipShopTV;
		public TextView mIsSelfSendTV;
		public TextView mNoReasonTV;

		/**
		 * Sums the hash codes of the cached views listed here.
		 */
		public int hashCode() {
			return mShopIcon.hashCode() + mShopNameTextView.hashCode() + mShopAddressTextView.hashCode()
					+ mDistanceTextView.hashCode() + mCallBtn.hashCode() + mThirdInfoLayout.hashCode() +
					mNoFreightTV.hashCode() + mVipShopTV.hashCode() + mIsSelfSendTV.hashCode() + mNoReasonTV.hashCode();
		}
	}
}
