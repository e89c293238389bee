package com.ixdelix;

import android.content.Intent;

import com.cynora.framework.BaseGridViewActivity;
import com.ixdelix.widget.MMAlert;

/**
 * A pull-to-refresh grid screen that also takes pictures like PhotoBaseActivity: camera 101 and
 * gallery 1002 go to doChoose, which answers as request 124.
 */
public abstract class PhotoGridViewActivity extends BaseGridViewActivity {

	public void selectImg() {
		MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(R.array.camer_item), null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							PhotoBaseActivity.startPicker(PhotoGridViewActivity.this, null,
									PhotoBaseActivity.galleryIntent(), PhotoBaseActivity.REQUEST_GALLERY);
						} else if (whichButton == 1) {
							PhotoBaseActivity.startPicker(PhotoGridViewActivity.this, null,
									PhotoBaseActivity.cameraIntent(mContext, PhotoBaseActivity.newPhotoFile("IMG_")),
									PhotoBaseActivity.REQUEST_CAMERA);
						}
					}
				});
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
