/*
 * Feeds a horizontal strip of category tabs, where each list entry becomes one inflated cell
 * showing its name. Cells are sized so that up to four of them share the screen width. The data
 * list is fixed at construction and the cell width is computed once there, so getView only
 * inflates, sizes and labels cells.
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

public class TotalOrderHorizatalScrollViewAdapter extends HorizontalScrollViewAdapter {

	private List<ShopDetailCategoryItem> mDatas;
	private LayoutInflater mInflater;
	/**
	 * Width in pixels of each cell. It stays 0 if the list is empty or the one-argument
	 * constructor is used.
	 */
	private int mItemWidth = 0;

	public TotalOrderHorizatalScrollViewAdapter(Context context) {
		super(context);

	}

	public TotalOrderHorizatalScrollViewAdapter(Context context, List<ShopDetailCategoryItem> datas) {
		super(context);
		mInflater = LayoutInflater.from(context);

		if (datas == null) {
			this.mDatas = new ArrayList<ShopDetailCategoryItem>();
		} else {
			this.mDatas = datas;
		}

		// Up to four items split the screen evenly, and more items get a quarter each and scroll:
		// on a 1080-pixel screen, 3 items give 360 each and 6 give 270.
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
			// 获得ViewHolder
			viewHolder = new ViewHolder();

			// 根据布局文件生成转换视图对象
			convertView = mInflater.inflate(R.layout.shop_detail_item,
					parent, false);

			viewHolder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.shop_bg_lv);

			viewHolder.itemName = (TextView) convertView
					.findViewById(R.id.item_name_tv);

			// Gives each cell the computed width and the parent's full height, so cells line up
			// side by side at equal widths.
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(params);

			convertView.setTag(viewHolder);
			// The first cell gets the selected background and green text, and only at the moment
			// its view is first inflated.
			if(position == 0){
				viewHolder.itemLayout.setBackgroundResource(R.drawable.artical_selected_bg);
				viewHolder.itemName.setTextColor(Color.parseColor("#1e902b"));
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(mDatas != null){
			viewHolder.itemName.setText(mDatas.get(position).name);
		}

		return convertView;
	}

	private class ViewHolder {
		public LinearLayout itemLayout;
		public TextView itemName;
	}
}
