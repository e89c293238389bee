package com.ixdelix;

import android.app.Activity;
import android.content.Intent;

import com.cynora.framework.BaseFragment;

import java.io.File;

/**
 * A fragment that takes pictures like PhotoBaseActivity: camera 101 and gallery 1002 come back to
 * the fragment, go to doChoose, and the picture is handed to onActivityResult as request 124.
 */
public abstract class PhotoFragment extends BaseFragment {

	public void selectImg() {
		PhotoBaseActivity.selectImg(mContext, this);
	}

	protected void getImageFromGallery() {
		PhotoBaseActivity.startPicker(mContext, this, PhotoBaseActivity.galleryIntent(),
				PhotoBaseActivity.REQUEST_GALLERY);
	}

	protected void getImageFromCamera(File file) {
		PhotoBaseActivity.startPicker(mContext, this, PhotoBaseActivity.cameraIntent(mContext, file),
				PhotoBaseActivity.REQUEST_CAMERA);
	}

	protected void doChoose(boolean isCamera, Intent data, boolean isCut, String cameraPath, int width,
			int height) {
		Intent result = PhotoBaseActivity.choosePicture(mContext, isCamera, data, isCut, cameraPath, width,
				height);
		if (result != null) {
			onActivityResult(PhotoBaseActivity.REQUEST_PICTURE, Activity.RESULT_OK, result);
		}
	}
}
