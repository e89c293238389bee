package com.ixdelix;

import android.content.Intent;

import com.cynora.framework.BaseGridViewActivity;

/**
 * A pull-to-refresh grid screen that also takes pictures like PhotoBaseActivity: camera 101 and
 * gallery 1002 go to doChoose, which answers as request 124.
 */
public abstract class PhotoGridViewActivity extends BaseGridViewActivity {

	public void selectImg() {
		PhotoBaseActivity.selectImg(this, null);
	}

	protected void doChoose(boolean isCamera, Intent data, boolean isCut, String cameraPath, int width,
			int height) {
		Intent result = PhotoBaseActivity.choosePicture(mContext, isCamera, data, isCut, cameraPath, width,
				height);
		if (result != null) {
			onActivityResult(PhotoBaseActivity.REQUEST_PICTURE, RESULT_OK, result);
		}
	}
}
