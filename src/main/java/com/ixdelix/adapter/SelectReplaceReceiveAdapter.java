/*
 * Lists shops that can receive on the user's behalf, each row with a logo, name, address,
 * distance, covered area and a checkbox. Only the row whose position equals mSelectedPos is shown
 * checked. Taps on a checkbox are passed to the ListViewItemListener with the row position. The
 * caller marks the choice by calling setSelectedPos, which redraws the list.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class SelectReplaceReceiveAdapter extends XZBaseAdapter {
	private ArrayList<NearlyOpenShopEntity> replaceLists;
	private ListViewItemListener mItemListener;
	/**
	 * Starts at 0, so the first row shows as checked until setSelectedPos is called.
	 */
	private int mSelectedPos;
	public SelectReplaceReceiveAdapter(Context context,ListViewItemListener listener,ArrayList<NearlyOpenShopEntity> list) {
		super(context);
		this.mItemListener = listener;
	   if (list == null) {
			this.replaceLists = new ArrayList<NearlyOpenShopEntity>();
		} else {
			this.replaceLists = list;
		}
	}

	@Override
	public int getCount() {
		return replaceLists.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.select_replace_receive_item, null);
			holder.mShopIcon = (ImageView)convertView.findViewById(R.id.icon);
			holder.mShopNameTextView = (TextView)convertView.findViewById(R.id.shop_name);
			holder.mShopAddressTextView = (TextView)convertView.findViewById(R.id.shop_desc);
			holder.mDistanceTextView = (TextView)convertView.findViewById(R.id.distance);
			holder.mShopNameRelaceArea = (TextView)convertView.findViewById(R.id.replace_area);
			holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.replace_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled row may still show the checked state of another
		// position.
		if (mSelectedPos == position) {
			holder.selectCheckBox.setChecked(true);
		} else {
			holder.selectCheckBox.setChecked(false);
		}
		// Tapping toggles the checkbox by itself; the listener only gets the view and position,
		// and the shown state is brought back in line with mSelectedPos on the next getView.
		holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemListener.onItemBtnClick(v, position);
			}
		});
		initData(holder,replaceLists.get(position));
		return convertView;
	}

	/**
	 * An empty or null logo starts no image load and clears the icon, so a recycled row does not
	 * keep another shop's logo.
	 */
	private void initData(ViewHolder holder, NearlyOpenShopEntity entity) {
		String logo = entity.logo;
		if (!TextUtils.isEmpty(logo)) {
			mImageLoader.loadImage(mContext, holder.mShopIcon, logo);
		} else {
			holder.mShopIcon.setImageDrawable(null);
		}
		holder.mShopNameTextView.setText(entity.name);
		holder.mShopAddressTextView.setText(entity.address);
		holder.mDistanceTextView.setText(entity.distance);
		holder.mShopNameRelaceArea.setText(entity.replaceAdreess);

	}
	/**
	 * notifyDataSetChanged makes every visible row bind again, so the old choice is unchecked and
	 * the new one checked.
	 */
	public void setSelectedPos(int position) {
		mSelectedPos = position;
		notifyDataSetChanged();
	}
	class ViewHolder {
		public ImageView mShopIcon;
		public TextView mShopNameTextView;
		public TextView mShopAddressTextView;
		public TextView mDistanceTextView;
		public TextView mShopNameRelaceArea;
		public CheckBox selectCheckBox;
		public int hashCode() {
			return mShopIcon.hashCode() + mShopNameTextView.hashCode() + mShopAddressTextView.hashCode()
					+ mDistanceTextView.hashCode()+mShopNameRelaceArea.hashCode()+selectCheckBox.hashCode();
		}
	}

}
