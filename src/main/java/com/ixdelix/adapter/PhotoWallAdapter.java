/*
 * Lays out a photo wall as square-height tiles, three per row. On the owner's own wall (mUid
 * equals the current uid), position 0 becomes an upload button instead of a picture. Every click,
 * whether add, picture or delete, is sent to the listener's onItemBtnClick with the clicked view
 * and its position. The public mIsCancel flag turns delete buttons on for every tile except
 * position 0. It is read only in getView, so a change shows after the list is redrawn.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdelix.R;
import com.ixdelix.entity.Picture;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class PhotoWallAdapter extends XZBaseAdapter {
	private List<Picture> mData;
	private ListViewItemListener mListener;
	private String mUid;
	private int mHeight;
	public boolean mIsCancel = false;

	public PhotoWallAdapter(Context context, List<Picture> data,
			ListViewItemListener listener, String uid) {
		super(context);
		mData = data;
		mListener = listener;
		mUid = uid;
		int width = ScreenUtils.getScreenWidth(mContext);
		// Tile height is a third of the screen width less a 4dp gap. For example, with a 1080px
		// screen and 4dp converting to 12px, the height is (1080 - 12) / 3 = 356.
		mHeight = (width - FeatureFunction.dip2px(mContext, 4)) / 3;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.photo_wall_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mPicIcon = (ImageView) view.findViewById(R.id.icon);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.mPicIcon
					.getLayoutParams();
			// The height is applied only when the row is inflated; recycled rows keep the params
			// already set.
			params.height = mHeight;
			viewHolder.mDelBtn = (Button) view.findViewById(R.id.del_pic);
			viewHolder.mAddPic = (Button) view.findViewById(R.id.upload_pic);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final Picture picture = mData.get(position);
		// On the owner's wall, position 0 shows only the add button and does not load picture 0.
		// On anyone else's wall, position 0 is handled like any other picture.
		if (position == 0 && mUid.equals(Common.getUid(mContext))) {
			viewHolder.mAddPic.setVisibility(View.VISIBLE);
			viewHolder.mAddPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemBtnClick(v, position);
				}
			});
		} else {
			viewHolder.mAddPic.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(picture.smallUrl)) {
				mImageLoader.loadImage(mContext, viewHolder.mPicIcon,
						picture.smallUrl);
				viewHolder.mPicIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onItemBtnClick(v, position);
					}
				});
			} else {
				viewHolder.mPicIcon.setImageResource(R.drawable.vent_icon);
				// Removing the listener stops a recycled tile from still reacting to a click meant
				// for an earlier picture.
				viewHolder.mPicIcon.setOnClickListener(null);
			}
		}
		// Position 0 never shows a delete button; other tiles follow mIsCancel.
		if (position != 0) {
			viewHolder.mDelBtn.setVisibility(mIsCancel ? View.VISIBLE
					: View.GONE);
			viewHolder.mDelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemBtnClick(v, position);
				}
			});
		} else {
			viewHolder.mDelBtn.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final static class ViewHolder {
		ImageView mPicIcon;
		Button mDelBtn;
		Button mAddPic;

		@Override
		public int hashCode() {
			return mPicIcon.hashCode() + mDelBtn.hashCode()
					+ mAddPic.hashCode();
		}
	}
}
