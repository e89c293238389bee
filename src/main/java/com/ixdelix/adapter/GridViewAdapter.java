/*
 * Fills a media grid from a list of MediaModel. A model with a null url becomes a capture cell.
 * Any other model shows a centre-cropped thumbnail of the local file at url, loaded through Glide
 * with a placeholder. Row views are recycled through a ViewHolder kept as the view's tag. Every
 * click on either image goes to the listener with the row position, so the listener tells the two
 * cells apart by the view it receives.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cynora.framework.XZBaseAdapter;
import com.ixdelix.R;
import com.ixdelix.entity.MediaModel;
import com.ixdelix.listener.ListViewItemListener;

import java.io.File;
import java.util.List;

/**
 * 本机视频（或图片）的宫格：url 为空的一项（放在最前）是“拍摄”格子，其余显示文件的缩略图。
 * 点击交给 listener：拍摄格子的 View 为 R.id.upload_pic，文件格子为
 * R.id.imageViewFromMediaChooserGridItemRowView。
 */
public class GridViewAdapter extends XZBaseAdapter {

	/** 媒体类型：0 视频，1 图片 */
	private int mMediaType;
	/**
	 * Held by reference and read on every bind; a null list gives no cells, but getItem and
	 * getView index it directly.
	 */
	private List<MediaModel> mList;
	private ListViewItemListener mListener;

	public GridViewAdapter(Context context, int mediaType, List<MediaModel> list,
			ListViewItemListener listener) {
		super(context);
		mMediaType = mediaType;
		mList = list;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.media_grid_item, null);
			holder = new ViewHolder();
			holder.mRecordView = (ImageView) convertView.findViewById(R.id.upload_pic);
			holder.mMediaView = (ImageView) convertView
					.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
			holder.mPlayMark = (ImageView) convertView.findViewById(R.id.media_grid_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaModel model = mList.get(position);
		// Only null marks the capture cell; an empty url takes the thumbnail branch and is loaded
		// as a file path.
		if (model.url == null) {
			holder.mRecordView.setVisibility(View.VISIBLE);
			holder.mMediaView.setVisibility(View.GONE);
			holder.mPlayMark.setVisibility(View.GONE);
		} else {
			holder.mRecordView.setVisibility(View.GONE);
			holder.mMediaView.setVisibility(View.VISIBLE);
			// The play mark shows only when the grid was built for videos (media type 0), so an
			// image grid never shows it.
			holder.mPlayMark.setVisibility(mMediaType == 0 ? View.VISIBLE : View.GONE);
			Glide.with(mContext).load(Uri.fromFile(new File(model.url))).placeholder(R.drawable.normal)
					.centerCrop().into(holder.mMediaView);
		}
		// A new listener is made on every bind so it captures this row's position; a listener kept
		// from the view's first bind would report the old position.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemBtnClick(v, position);
				}
			}
		};
		holder.mRecordView.setOnClickListener(click);
		holder.mMediaView.setOnClickListener(click);
		return convertView;
	}

	class ViewHolder {
		ImageView mRecordView;
		ImageView mMediaView;
		ImageView mPlayMark;
	}
}
