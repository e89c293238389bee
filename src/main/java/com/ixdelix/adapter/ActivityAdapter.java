/*
 * Turns a list of activity entities into list rows showing a thumbnail, title, sign-up deadline,
 * start and end times, address and joined count. getView inflates a row once and caches its views
 * in a ViewHolder stored as the row's tag, so recycled rows only rebind data. The adapter keeps
 * the caller's list by reference, so changes to it appear once the list is notified.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.global.FeatureFunction;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

/**
 * 说明：活动列表适配器
 */
public class ActivityAdapter extends XZBaseAdapter{

	/**
	 * Must be non-null; getCount and getView read it directly.
	 */
	private List<ActivityEntity> mData;
	
	public ActivityAdapter(Context context, List<ActivityEntity> data) {
		super(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_list_item, null);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.goods_icon);
			holder.mActivityNameTextView = (TextView) convertView.findViewById(R.id.goods_name);
			holder.mActivityCloseTimeTextView = (TextView) convertView.findViewById(R.id.end_time);
			holder.mActivityStartTimeTextView = (TextView) convertView.findViewById(R.id.start_time);
			holder.mActivityEndTimeTextView = (TextView) convertView.findViewById(R.id.activity_end_time);
			holder.mActivityAddrTextView =(TextView) convertView.findViewById(R.id.addr);
			holder.mJoinCountTextView = (TextView) convertView.findViewById(R.id.join_count);
			holder.mDetailLayout = (LinearLayout) convertView.findViewById(R.id.detail_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ActivityEntity activity = mData.get(position);
		//设置图片路径
		if(activity.picture != null && activity.picture.size() > 0){
			//设置缩略图
			String url = activity.picture.get(0).smallUrl;
			// Only the first picture's small URL is used; a missing picture list or a blank URL
			// falls back to the default drawable, which also replaces any image left from a
			// recycled row.
			if(!TextUtils.isEmpty(url)){//判断路径是否存在
				mImageLoader.loadImage(mContext, holder.mIcon, url);
			}else{
				holder.mIcon.setImageResource(R.drawable.goods_noraml);
			}
		}else{
			holder.mIcon.setImageResource(R.drawable.goods_noraml);
		}
		//设置活动名称
		holder.mActivityNameTextView.setText(activity.title);
		//设置截止时间
		if(activity.closedate > 0){
			// Visibility is set in both branches because a recycled row may carry the other state;
			// a closedate of 0 or less hides the deadline line.
			holder.mActivityCloseTimeTextView.setVisibility(View.VISIBLE);
			holder.mActivityCloseTimeTextView.setText("报名截止：" + FeatureFunction
				.formatLongTimeToString(activity.closedate));
		}else{
			holder.mActivityCloseTimeTextView.setVisibility(View.GONE);
		}
		//设置开始时间
		holder.mActivityStartTimeTextView.setText("开始时间：" + FeatureFunction
				.formatLongTimeToString(activity.start));
		//设置结束时间
		holder.mActivityEndTimeTextView.setText("结束时间：" + FeatureFunction
				.formatLongTimeToString(activity.end));
		//设置地址
		holder.mActivityAddrTextView.setText(activity.address);
		//设置已参加人数
		holder.mJoinCountTextView.setText(activity.count + "人已参加");
		return convertView;
	}
	
	/**
	 * Holds the views looked up once per inflated row, so rebinding avoids repeated findViewById
	 * calls.
	 */
	class ViewHolder {

		private ImageView mIcon;

		private TextView mActivityNameTextView;

		private TextView mActivityCloseTimeTextView;

		private TextView mActivityStartTimeTextView;

		private TextView mActivityAddrTextView;

		private TextView mJoinCountTextView;

		private TextView mActivityEndTimeTextView;
		
		private LinearLayout mDetailLayout;

		@Override
		public int hashCode() {
			// Sums the hash codes of all eight held views, each of which must be non-null.
			return mIcon.hashCode() + mActivityNameTextView.hashCode() + mActivityCloseTimeTextView.hashCode()
					+ mActivityStartTimeTextView.hashCode() + mActivityAddrTextView.hashCode() + mJoinCountTextView.hashCode()
					+ mDetailLayout.hashCode() + mActivityEndTimeTextView.hashCode();
		}
	}
}
