/*
 * Lists shops as rows of a logo and a name, with a VIP badge beside the name for members. The logo
 * size is worked out once in the constructor from the screen width and applied to every row's
 * icon. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.fragment.SearchMallShopFragment;
import com.ixdelix.global.ScreenUtils;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.framework.util.ToolUtil;

import java.util.ArrayList;

public class SearhMallShopAdapter extends XZBaseAdapter {
	/**
	 * Never null: a null list passed in is replaced by an empty one, so getCount returns 0.
	 */
	private ArrayList<NearlyOpenShopEntity> nearlyOpenShopLit;
	private int logoWidth = 0;
	private int logHeight = 0;
	public SearhMallShopAdapter(Context context, ArrayList<NearlyOpenShopEntity> nearlyOpenShopLit,SearchMallShopFragment mFragment) {
		super(context);
		if (nearlyOpenShopLit == null) {
			this.nearlyOpenShopLit = new ArrayList<NearlyOpenShopEntity>();
		} else {
			this.nearlyOpenShopLit = nearlyOpenShopLit;
		}
		// Each logo takes a third of the screen width less 20 pixels, at a 3:2 width-to-height
		// ratio; on a 1080-pixel screen that is 340 by 226 after integer division.
		logoWidth = ScreenUtils.getScreenWidth(mContext)/3-20;
		logHeight = (logoWidth*2)/3;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_neary_shop_list_item, null);
			holder.mShopIcon = (ImageView)convertView.findViewById(R.id.header);
			holder.mShopNameTextView = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// New layout params are applied on each bind, so a recycled icon always gets the computed
		// logo size.
		RelativeLayout.LayoutParams mayutParam = new RelativeLayout.LayoutParams(logoWidth,logHeight);
		holder.mShopIcon.setLayoutParams(mayutParam);
		NearlyOpenShopEntity entity = nearlyOpenShopLit.get(position);

		String logo = entity.logo;
		// With no logo, no load is started and the icon is cleared.
		if (!TextUtils.isEmpty(logo)) {
			mImageLoader.loadImage(mContext, holder.mShopIcon, logo);
		} else {
			holder.mShopIcon.setImageDrawable(null);
		}
		if(entity!=null){
			holder.mShopNameTextView.setText(entity.name);
		}

		// is_member is parsed as an integer: 1 puts the VIP drawable to the right of the name, 0
		// removes it, and other values leave the name's drawables as they were.
		int intIsMember = Integer.valueOf(entity.is_member);//会员
		Drawable drawableVip = mContext.getResources().getDrawable(R.drawable.vip_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// first or the badge would not be sized.
		drawableVip.setBounds(0, 0, drawableVip.getMinimumWidth(), drawableVip.getMinimumHeight());
		if(intIsMember == 1){
			holder.mShopNameTextView.setCompoundDrawables(null,null,drawableVip,null);
		}else if(intIsMember == 0){
			holder.mShopNameTextView.setCompoundDrawables(null,null,null,null);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView mShopIcon;
		public TextView mShopNameTextView;
		public int hashCode() {
			int hashCode = mShopIcon.hashCode() + mShopNameTextView.hashCode() ;
			return hashCode;
		}
	}


	/**
	 * Starts a phone call through ToolUtil only when the number is non-empty.
	 */
	private void callNumber(String phoneNum) {
		if (!TextUtils.isEmpty(phoneNum)) {
			ToolUtil.callPhone(mContext, phoneNum);
		}
	}
}
