package com.lzy.ninegrid;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for jeasonlzy's NineGridView (com.lzy.ninegrid.NineGridViewAdapter): the pictures of
 * a NineGridView, the view that shows each, and what a click on one does (nothing here).
 */
public class NineGridViewAdapter {
	protected Context context;
	private List<ImageInfo> imageInfo;

	public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
		this.context = context;
		this.imageInfo = imageInfo;
	}

	protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
	}

	protected ImageView generateImageView(Context context) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	public List<ImageInfo> getImageInfo() {
		return imageInfo;
	}
}
