/*
 * ListView adapter over PhysicalStoreGoods that reuses rows through a ViewHolder tag. Each flag
 * field equal to 1 shows its element: is_close shows the gray cover and the closed label, while
 * is_baoyou, is_open_member, is_selfsend and is_noreason show the matching service tags. The logo
 * loads over a placeholder, the distance is formatted by FeatureFunction.convertDistance, and the
 * call button dials the contact when one is present.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.framework.XZBaseAdapter;
import com.cynora.framework.util.ToolUtil;
import com.ixdelix.R;
import com.ixdelix.entity.PhysicalStoreGoods;
import com.ixdelix.global.FeatureFunction;

import java.util.List;

/**
 * 体验店（实体店）列表：与附近商家列表同一行布局，显示店名、地址、距离、闭店标记与服务标签，
 * 有电话时可拨打
 */
public class ExperienceShopListAdapter extends XZBaseAdapter {

	private List<PhysicalStoreGoods> mData;

	public ExperienceShopListAdapter(Context context, List<PhysicalStoreGoods> data) {
		super(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.experience_shop_list_item, null);
			holder = new ViewHolder();
			holder.mShopIcon = (ImageView) convertView.findViewById(R.id.header);
			holder.mGrayIcon = (ImageView) convertView.findViewById(R.id.gray_icon);
			holder.mCloseShopTextView = (TextView) convertView.findViewById(R.id.close_shop);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.mAddressTextView = (TextView) convertView.findViewById(R.id.addr);
			holder.mDistanceTextView = (TextView) convertView.findViewById(R.id.distance);
			holder.mCallBtn = (Button) convertView.findViewById(R.id.phone_btn);
			holder.mNoFreightTextView = (TextView) convertView.findViewById(R.id.no_freight);
			holder.mVipShopTextView = (TextView) convertView.findViewById(R.id.vip_shop);
			holder.mSelfSendTextView = (TextView) convertView.findViewById(R.id.give);
			holder.mNoReasonTextView = (TextView) convertView.findViewById(R.id.return_goods);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PhysicalStoreGoods shop = mData.get(position);
		// Any value other than 1 counts as open, and one visibility value drives both the gray
		// icon and the label.
		int closed = shop.is_close == 1 ? View.VISIBLE : View.GONE;
		holder.mGrayIcon.setVisibility(closed);
		holder.mCloseShopTextView.setVisibility(closed);
		// The placeholder is reset on every bind, so a reused row never keeps another shop's logo
		// when this shop has none.
		holder.mShopIcon.setImageResource(R.drawable.community_icon);
		if (!TextUtils.isEmpty(shop.logo)) {
			mImageLoader.loadImage(mContext, holder.mShopIcon, shop.logo);
		}
		holder.mNameTextView.setText(shop.name);
		holder.mAddressTextView.setText(shop.address);
		holder.mDistanceTextView.setText(FeatureFunction.convertDistance(shop.distance));
		// Every tag is set on each bind, shown or hidden, because reused rows carry over the
		// previous shop's state.
		holder.mNoFreightTextView.setVisibility(shop.is_baoyou == 1 ? View.VISIBLE : View.GONE);
		holder.mVipShopTextView.setVisibility(shop.is_open_member == 1 ? View.VISIBLE : View.GONE);
		holder.mSelfSendTextView.setVisibility(shop.is_selfsend == 1 ? View.VISIBLE : View.GONE);
		holder.mNoReasonTextView.setVisibility(shop.is_noreason == 1 ? View.VISIBLE : View.GONE);
		if (TextUtils.isEmpty(shop.contact)) {
			// A hidden button keeps its old listener, but it cannot be clicked while gone.
			holder.mCallBtn.setVisibility(View.GONE);
		} else {
			holder.mCallBtn.setVisibility(View.VISIBLE);
			// A new listener on each bind captures this row's shop, so a reused button dials the
			// right number.
			holder.mCallBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToolUtil.callPhone(mContext, shop.contact);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mShopIcon;
		ImageView mGrayIcon;
		TextView mCloseShopTextView;
		TextView mNameTextView;
		TextView mAddressTextView;
		TextView mDistanceTextView;
		Button mCallBtn;
		TextView mNoFreightTextView;
		TextView mVipShopTextView;
		TextView mSelfSendTextView;
		TextView mNoReasonTextView;
	}
}
