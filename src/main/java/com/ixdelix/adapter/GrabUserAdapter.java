/*
 * Supplies exactly ten rows of grab_list_item with no backing data. Every row shows the same fixed
 * user name, item count and time. Views are cached in a ViewHolder tag, and getItem returns null
 * for every position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.cynora.framework.XZBaseAdapter;

public class GrabUserAdapter extends XZBaseAdapter {

	public GrabUserAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// The row count is fixed at 10.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = mInflater.inflate(R.layout.grab_list_item, null);
			holder.mUserIcon = (ImageView) convertView.findViewById(R.id.header);
			holder.mUserNameTextView = (TextView) convertView.findViewById(R.id.user_name);
			holder.mGoodsCountTextView = (TextView) convertView.findViewById(R.id.goods_count);
			holder.mGrabTimeTextView = (TextView) convertView.findViewById(R.id.grab_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row gets identical text. The user icon is looked up but never set here.
		holder.mUserNameTextView.setText("千百惠");
		holder.mGoodsCountTextView.setText("1件");
		holder.mGrabTimeTextView.setText("10:23:59");

		return convertView;
	}

	class ViewHolder {
		public ImageView mUserIcon;

		public TextView mUserNameTextView;

		public TextView mGoodsCountTextView;

		public TextView mGrabTimeTextView;

		@Override
		public int hashCode() {
			return mUserIcon.hashCode() + mUserNameTextView.hashCode()
					+ mGoodsCountTextView.hashCode() + mGrabTimeTextView.hashCode();
		}
	}
}
