package com.cynora.framework;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture by URL or path into an ImageView. The default picture (a drawable id, or 0 for
 * none) shows while loading, when the address is empty and when loading fails.
 */
public class XZImageLoader {

	private final int mDefaultResId;

	public XZImageLoader(Context context) {
		this(context, 0);
	}

	public XZImageLoader(Context context, int defaultResId) {
		mDefaultResId = defaultResId;
	}

	public void loadImage(Context context, ImageView imageView, String url) {
		if (imageView != null) {
			loadImage(imageView, url, mDefaultResId);
		}
	}

	/** Loads with the given default picture instead of this loader's. */
	public void loadImage(ImageView imageView, String url, int defaultResId) {
		if (TextUtils.isEmpty(url)) {
			if (defaultResId != 0) {
				imageView.setImageResource(defaultResId);
			}
			return;
		}
		if (defaultResId != 0) {
			Glide.with(imageView.getContext()).load(url).placeholder(defaultResId).error(defaultResId)
					.into(imageView);
		} else {
			Glide.with(imageView.getContext()).load(url).into(imageView);
		}
	}
}
