/*
 * Lists in-app notifications with an icon, content and formatted time. When isSendNotify is set,
 * each row is a horizontal scroll view that swipes left to reveal a delete button, and a touch
 * listener snaps the swipe fully open or shut on release. A tap on an open row closes it before
 * any item click is reported. Content taps and delete taps go to the same listener with the row
 * position, so the listener tells them apart by the view it receives.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.CommunityNotifyEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommunityNotifyAdapter extends XZBaseAdapter {

	private ListViewItemListener mItemListener;
	private List<CommunityNotifyEntity> notifyList;
	/**
	 * Screen width in pixels, used as the content width so the content fills the row and the
	 * delete button lies beyond the right edge until the row is scrolled.
	 */
	private int mScreentWidth = ScreenUtils.getScreenWidth(mContext);
	private boolean isSendNotify;

	public CommunityNotifyAdapter(Context context,
			ListViewItemListener mItemListener,
			List<CommunityNotifyEntity> notifyList, boolean isSendNotify) {
		super(context);
		this.mItemListener = mItemListener;
		if (notifyList == null) {
			this.notifyList = new ArrayList<CommunityNotifyEntity>();
		} else {
			this.notifyList = notifyList;
		}
		this.isSendNotify = isSendNotify;
	}

	@Override
	public int getCount() {
		return notifyList.size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHoler;
		if (convertView == null) {
			viewHoler = new ViewHolder();
			convertView = mInflater.inflate(R.layout.notify_list_item, null);
			viewHoler.mNotifyIcon = (CircleImageView) convertView
					.findViewById(R.id.notify_icon);
			viewHoler.mNotifyNameTextView = (TextView) convertView
					.findViewById(R.id.notify_name);
			viewHoler.mContentLayout = (LinearLayout) convertView
					.findViewById(R.id.notify_contentLayout);
			viewHoler.mScrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.notify_hsv);
			viewHoler.mDeleteBtn = (TextView) convertView
					.findViewById(R.id.deletebtn);
			viewHoler.mTimeTextView = (TextView) convertView
					.findViewById(R.id.time);
			convertView.setTag(viewHoler);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHoler.mContentLayout.getLayoutParams();
			// The params object is changed in place and only on inflation, since recycled rows
			// already carry this width; it takes effect at the row's next layout.
			lp.width = mScreentWidth;

			if (isSendNotify) {
				viewHoler.mScrollView.setSmoothScrollingEnabled(true);
				if (viewHoler.mScrollView.getScrollX() > 0) {
					viewHoler.mScrollView.scrollTo(0, 0);
				}

			} else {
				viewHoler.mScrollView.setSmoothScrollingEnabled(false);
			}

		} else {
			viewHoler = (ViewHolder) convertView.getTag();
		}
		CommunityNotifyEntity cn = notifyList.get(position);
		if (cn != null) {
			if (!TextUtils.isEmpty(cn.image)) {
				mImageLoader.loadImage(mContext, viewHoler.mNotifyIcon,
						cn.image);
			} else {
				viewHoler.mNotifyIcon.setImageDrawable(null);
				viewHoler.mNotifyIcon
						.setBackgroundResource(R.drawable.system_icon);
			}
			viewHoler.mNotifyNameTextView.setText(cn.content);
			viewHoler.mTimeTextView.setText(FeatureFunction
					.formatAllLongTimeToString(cn.createtime));
		}
		if (isSendNotify) {
			viewHoler.mDeleteBtn.setVisibility(View.VISIBLE);
			viewHoler.mScrollView.setSmoothScrollingEnabled(true);
			// Reset on every bind so a recycled row never appears already swiped open.
			viewHoler.mScrollView.scrollTo(0, 0);
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int scrollX = viewHoler.mScrollView.getScrollX();
						int maxScrollWidth = viewHoler.mDeleteBtn.getWidth();
						// Snaps to the nearer end: with a 200-pixel button, releasing at 99 closes
						// the row and releasing at 100 opens it fully.
						if (scrollX < maxScrollWidth / 2) {
							// 缩回去
							viewHoler.mScrollView.scrollTo(0, 0);
						} else {
							// 全部展示
							viewHoler.mScrollView.scrollTo(maxScrollWidth, 0);
						}
						// Returning true marks the release as handled, while other actions return
						// false and proceed as usual.
						return true;
					}
					return false;
				}
			});

		} else {
			viewHoler.mDeleteBtn.setVisibility(View.GONE);
			viewHoler.mScrollView.setSmoothScrollingEnabled(false);
		}

		viewHoler.mContentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果滑动了，回弹
				if (viewHoler.mScrollView.getScrollX() != 0) {
					viewHoler.mScrollView.scrollTo(0, 0);
					return;
				}
				// A null listener makes the tap do nothing.
				if (mItemListener != null) {
					mItemListener.onItemBtnClick(v, position);
				}
			}
		});

		// The delete handler is attached only in send mode, where the button is visible.
		if (isSendNotify) {
			viewHoler.mDeleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mItemListener != null) {
						mItemListener.onItemBtnClick(v, position);
					}
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		/** 缩略图 */
		public CircleImageView mNotifyIcon;
		/** 站内消息内容 */
		public TextView mNotifyNameTextView;
		/** 消息推送发生时间 */
		public TextView mTimeTextView;

		private LinearLayout mContentLayout;
		private HorizontalScrollView mScrollView;
		private TextView mDeleteBtn;

		@Override
		public int hashCode() {
			// Only the three public views feed the hash, so the holder must be filled before
			// hashing.
			return mNotifyIcon.hashCode() + mNotifyNameTextView.hashCode()
					+ mTimeTextView.hashCode();
		}
	}

}
