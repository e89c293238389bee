/*
 * Shows GoodsSalesAreaEntity entries as rows of province, city and district text. getView inflates
 * goods_sales_address_item only for new rows and caches its three TextViews in a ViewHolder tag.
 * It then rebinds them from the entity at the given position. A null list passed in is replaced by
 * an empty one.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsSalesAreaEntity;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsSalesAreaAdapter extends XZBaseAdapter {

	private List<GoodsSalesAreaEntity> goodsSalesAreaList;

	public GoodsSalesAreaAdapter(Context context, List<GoodsSalesAreaEntity> data) {
		super(context);
		if (data == null) {
			goodsSalesAreaList = new ArrayList<GoodsSalesAreaEntity>();
		} else {
			goodsSalesAreaList = data;
		}
	}

	@Override
	public int getCount() {
		return goodsSalesAreaList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entity, so the position must be within the list's bounds.
		return goodsSalesAreaList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates with the inherited mContext and no parent.
			convertView = View.inflate(mContext, R.layout.goods_sales_address_item, null);

			holder.addressProviceTv = (TextView) convertView
					.findViewById(R.id.sales_address_province);

			holder.addressCityTv = (TextView) convertView.findViewById(R.id.sales_address_city);

			holder.addressDistricyTv = (TextView) convertView
					.findViewById(R.id.sales_address_district);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodsSalesAreaEntity entity = goodsSalesAreaList.get(position);
		// A null entity skips binding, so a recycled row keeps its previous text.
		if (entity != null) {

			// An empty field clears that view's text, including text from a recycled row.
			if (!TextUtils.isEmpty(entity.province)) {
				holder.addressProviceTv.setText(entity.province);
			} else {
				holder.addressProviceTv.setText("");
			}

			if (!TextUtils.isEmpty(entity.city)) {
				holder.addressCityTv.setText(entity.city);
			} else {
				holder.addressCityTv.setText("");
			}

			if (!TextUtils.isEmpty(entity.district)) {
				holder.addressDistricyTv.setText(entity.district);
			} else {
				holder.addressDistricyTv.setText("");
			}
		}

		return convertView;
	}

	class ViewHolder{
		public TextView addressProviceTv;
		
		public TextView addressCityTv;
		
		public TextView addressDistricyTv;
	}
}
