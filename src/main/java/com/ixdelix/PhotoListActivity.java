package com.ixdelix;

import android.content.Intent;

import com.ixdelix.activity.BaseShareListActivity;

/**
 * A pull-to-refresh list screen (with the share board) that also takes pictures like
 * PhotoBaseActivity: camera 101 and gallery 1002 go to doChoose, which answers as request 124.
 */
public abstract class PhotoListActivity extends BaseShareListActivity {

	/** Title bar with a back arrow on the left and the given title. */
	protected void setTitleLayout(String title) {
		setTitleContent(R.drawable.back_btn, 0, title);
	}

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
