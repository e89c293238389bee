/*
 * Lists brand names and marks one row as selected. Each row holds two TextViews with the same
 * brand text. The selected row shows brand_name_press and hides brand_name, and every other row
 * does the reverse. setSelectedPos stores the selected index and triggers a redraw so the change
 * becomes visible.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsBrandsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌的Adapter
 */
public class GoodsBrandsAdapter extends BaseAdapter {

	private Context mContext;
	private List<GoodsBrandsEntity> goodsBrandsList;
	/**
	 * This starts at 0, so the first brand shows as selected until setSelectedPos is called. A
	 * value outside the list marks no row.
	 */
	private int brandSelectPosition;

	public GoodsBrandsAdapter(Context context, List<GoodsBrandsEntity> beans) {
		this.mContext = context;
		if (beans == null) {
			this.goodsBrandsList = new ArrayList<GoodsBrandsEntity>();
		} else {
			this.goodsBrandsList = beans;
		}
	}

	@Override
	public int getCount() {
		return goodsBrandsList.size();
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
	public View getView(int position, View v, ViewGroup arg2) {
		
		ViewHolder viewHolder = null;
		GoodsBrandsEntity bean = null;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.brand_item, null);
			viewHolder.brandName = (TextView) v.findViewById(R.id.brand_name);
			viewHolder.brandNamePress = (TextView) v.findViewById(R.id.brand_name_press);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		bean = goodsBrandsList.get(position);
		// Both views get the text because which one is visible depends on the selection.
		viewHolder.brandName.setText(bean.brand);
		viewHolder.brandNamePress.setText(bean.brand);
		// Both visibilities are set on every bind because a recycled row may still carry the
		// previous row's selected look.
		if (brandSelectPosition == position) {
			viewHolder.brandName.setVisibility(View.GONE);
			viewHolder.brandNamePress.setVisibility(View.VISIBLE);
		} else {
			viewHolder.brandName.setVisibility(View.VISIBLE);
			viewHolder.brandNamePress.setVisibility(View.GONE);
		}
		return v;
	
	}

	/**
	 * 
	 * setSelectedPos(brandSelectPosition).
	 * 
	 * @Title: setSelectedPos
	 * @Description: 设置选中的pos
	 * @param brandSelectPosition
	 */
	public void setSelectedPos(int brandSelectPosition) {
		this.brandSelectPosition = brandSelectPosition;
		// Without this call, the new selection would only show up once rows happen to be rebound.
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView brandName;
		private TextView brandNamePress;
	}
}
