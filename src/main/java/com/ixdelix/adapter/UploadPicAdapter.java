/*
 * Drives an upload picture grid where each UploadImg is either a chosen local picture or the add
 * cell, and manages a delete mode and a bitmap cache. getView installs a long-click handler on the
 * parent when it has none. Long-pressing a picture turns delete mode on and redraws, so the
 * pictures show delete marks. Thumbnails are decoded at reduced size on demand and kept by path in
 * the cache, which the adapter itself never clears or recycles.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.cynora.framework.XZBaseAdapter;
import com.ixdelix.R;
import com.ixdelix.entity.UploadImg;

import java.util.HashMap;
import java.util.List;

/**
 * 要上传的图片网格：mType 0 是选好的图片（本地路径），1 是“添加”格子。
 * 长按一张图片进入删除状态（图片上显示删除标记），此时点图片由页面删除，点别处由页面退出删除状态。
 * 缩小后的图片按路径缓存在 getImageBuffer() 里，页面关闭时由页面回收。
 */
public class UploadPicAdapter extends XZBaseAdapter {

	/** 缩小后的边长上限（像素） */
	private static final int THUMB_SIZE = 240;

	private List<UploadImg> mData;
	/**
	 * Keyed by file path, so two items with the same path share one bitmap.
	 */
	private HashMap<String, Bitmap> mImageBuffer = new HashMap<String, Bitmap>();
	private boolean mIsDelete = false;

	public UploadPicAdapter(Context context, List<UploadImg> data) {
		super(context);
		mData = data;
	}

	public boolean getIsDelete() {
		return mIsDelete;
	}

	public void setIsDelete(boolean isDelete) {
		mIsDelete = isDelete;
	}

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageBuffer;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Installed here because the parent is first known in getView; a long-click listener the
		// page already set takes precedence and is left alone.
		if (parent instanceof AdapterView && ((AdapterView<?>) parent).getOnItemLongClickListener() == null) {
			((AdapterView<?>) parent).setOnItemLongClickListener(mLongClickListener);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.upload_pic_item, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.upload_pic_image);
			holder.mDeleteMark = (ImageView) convertView.findViewById(R.id.upload_pic_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UploadImg img = mData.get(position);
		if (img.mType == 1) {
			// The tag is cleared for the add cell so a recycled view is no longer found under a
			// picture's path.
			holder.mImageView.setTag(null);
			holder.mImageView.setImageResource(R.drawable.add_btn);
			holder.mDeleteMark.setVisibility(View.GONE);
		} else {
			// 删除图片时页面按路径（tag）找到这个 ImageView 并清掉图片
			holder.mImageView.setTag(img.mPicPath);
			Bitmap bitmap = getBitmap(img.mPicPath);
			if (bitmap != null) {
				holder.mImageView.setImageBitmap(bitmap);
			} else {
				holder.mImageView.setImageResource(R.drawable.normal);
			}
			// Delete marks follow the adapter-wide mode, so all picture cells show or hide them
			// together; the add cell never shows one.
			holder.mDeleteMark.setVisibility(mIsDelete ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	/**
	 * 取缓存里的缩略图，没有时从文件解码（按 THUMB_SIZE 缩小）后放进缓存；解不出时为 null
	 */
	private Bitmap getBitmap(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap bitmap = mImageBuffer.get(path);
		// A cached bitmap that has been recycled counts as missing and is decoded again, replacing
		// the entry.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving again still leaves both sides at least THUMB_SIZE.
		// Example: a 1000 by 800 image stops at 2 because 800/4 is 200, so it decodes at about 500
		// by 400.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		// A failed decode, such as a missing file, returns null and is not cached, so it is tried
		// again on the next bind.
		if (bitmap != null) {
			mImageBuffer.put(path, bitmap);
		}
		return bitmap;
	}

	private AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Only a picture cell outside delete mode starts delete mode. Long-pressing the add
			// cell, or any cell while already deleting, returns false so the event is not
			// consumed.
			if (position < getCount() && mData.get(position).mType == 0 && !mIsDelete) {
				mIsDelete = true;
				notifyDataSetChanged();
				return true;
			}
			return false;
		}
	};

	class ViewHolder {
		ImageView mImageView;
		ImageView mDeleteMark;
	}
}
