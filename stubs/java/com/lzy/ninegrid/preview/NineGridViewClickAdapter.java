/*
 * Unlike this system-viewer intent, the library opens its own ImagePreviewActivity with all the
 * pictures, paged from the clicked one.
 */
package com.lzy.ninegrid.preview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

/**
 * Stand-in for jeasonlzy's NineGridView (com.lzy.ninegrid.preview.NineGridViewClickAdapter): a
 * click on a picture opens it large, or plays the video, in the system's viewer.
 */
public class NineGridViewClickAdapter extends NineGridViewAdapter {

	public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
		super(context, imageInfo);
	}

	@Override
	protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
		ImageInfo info = imageInfo.get(index);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (info.isVideo()) {
			intent.setDataAndType(Uri.parse(info.getVideoUrl()), "video/*");
		} else {
			intent.setDataAndType(Uri.parse(info.getBigImageUrl()), "image/*");
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
