/*
 * Shows a fixed five rows of the nearby-group layout, each with a round image, a name and a
 * checkbox. Each row's views are looked up once and kept in a ViewHolder tag, but no data is bound
 * to them, so every row shows the layout as inflated. getItem and getItemId both return the
 * position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.widget.CircleImageView;

public class PlaceOdrerSuccessNearbyAdapter extends BaseAdapter {

	private Context mContext;

	public PlaceOdrerSuccessNearbyAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The row count is fixed at five and does not depend on any data.
		return 5;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.place_order_success_nearby_item, null);
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	private void initView(ViewHolder holder, View convertView) {
		// Looks up the row's child views once per inflation so recycled rows can fetch them from
		// the tag.
		holder.groupImageView = (CircleImageView) convertView.findViewById(R.id.group_header);

		holder.gropNameTextView = (TextView) convertView.findViewById(R.id.group_name);

		holder.groupCheckBox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
	}

	class ViewHolder {
		private CircleImageView groupImageView;
		private TextView gropNameTextView;
		private CheckBox groupCheckBox;
	}
}
