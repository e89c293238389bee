/*
 * Supplies equal-width category tabs for a horizontal scroll view from a list of
 * ShopDetailCategoryItem entries. The constructor works out the tab width from the screen width
 * once. getView applies that width to each newly inflated tab and sets the item's name. A freshly
 * created first tab also gets the selected background and text colour.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.ShopDetailCategoryItem;
import com.ixdelix.global.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailHorizontalScrollViewAdapter extends HorizontalScrollViewAdapter {

	private LayoutInflater mInflater;
	private List<ShopDetailCategoryItem> mDatas;
	private int mItemWidth = 0;

	public ShopDetailHorizontalScrollViewAdapter(Context context) {
		super(context);
	}

	public ShopDetailHorizontalScrollViewAdapter(Context context, List<ShopDetailCategoryItem> data) {
		super(context);
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so the size checks and getCount work without a null
		// test.
		if (data == null) {
			mDatas = new ArrayList<>();
		} else {
			mDatas = data;
		}

		// Up to four items share the full screen width. With more than four, each gets a quarter,
		// so four show at once and the rest scroll. Example: 3 items on a 1080-pixel screen are
		// 360 wide each, and 6 items are 270. With no items the width stays 0.
		if (mDatas.size() > 0 && mDatas.size() <= 4) {
			mItemWidth = ScreenUtils.getScreenWidth(mContext) / mDatas.size();
		} else if (mDatas.size() > 4) {
			mItemWidth = ScreenUtils.getScreenWidth(mContext) / 4;
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_detail_item, parent, false);
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.shop_bg_lv);
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name_tv);
			convertView.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			convertView.setTag(viewHolder);
			// The selected look is applied only when position 0's view is first created, not when
			// a view is reused.
			if (position == 0) {// 第一个先设置为选中状态
				viewHolder.itemLayout.setBackgroundResource(R.drawable.artical_selected_bg);
				viewHolder.itemName.setTextColor(Color.parseColor("#1e902b"));
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (mDatas != null) {
			viewHolder.itemName.setText(mDatas.get(position).name);
		}

		return convertView;
	}

	private class ViewHolder {
		public LinearLayout itemLayout;
		public TextView itemName;
	}

}
