package com.ixdelix;

import android.text.TextUtils;

import com.ixdelix.entity.Picture;

import java.util.List;

/**
 * Pages through the web pictures of "picList" (Picture, the large picture where there is one)
 * from "pos", as ShowImageActivity shows them. Every caller passes "hide" 1: there is nothing to
 * hide here, since the pictures can't be changed.
 */
public class ShowMultiImageActivity extends ShowImageActivity {

	@Override
	protected int loadImages() {
		List<Picture> pictures = (List<Picture>) getIntent().getSerializableExtra("picList");
		if (pictures != null) {
			for (Picture picture : pictures) {
				String url = TextUtils.isEmpty(picture.originUrl) ? picture.smallUrl : picture.originUrl;
				if (!TextUtils.isEmpty(url)) {
					mPaths.add(url);
				}
			}
		}
		return getIntent().getIntExtra("pos", 0);
	}
}
