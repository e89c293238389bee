package com.zhihu.matisse.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Matisse's MediaStoreCompat: hands on to the system camera
 * (MediaStore.ACTION_IMAGE_CAPTURE) with a new file to write the photo to, shared through the
 * FileProvider that the CaptureStrategy names. With no camera app, nothing starts.
 */
public class MediaStoreCompat {

	private final Activity activity;
	private CaptureStrategy captureStrategy;
	/**
	 * Matisse also keeps the photo's file path, read through getCurrentPhotoPath; this stub keeps
	 * only the Uri.
	 */
	private Uri currentPhotoUri;

	public MediaStoreCompat(Activity activity) {
		this.activity = activity;
	}

	public void setCaptureStrategy(CaptureStrategy strategy) {
		captureStrategy = strategy;
	}

	public void dispatchCaptureIntent(Context context, int requestCode) {
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (captureIntent.resolveActivity(context.getPackageManager()) == null) {
			return;
		}
		File dir = captureStrategy.isPublic
				? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				: context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		currentPhotoUri = FileProvider.getUriForFile(activity, captureStrategy.authority, new File(dir, name));
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
		// Before Lollipop, Matisse also grants the Uri to each camera app itself; this stub relies
		// on this flag alone.
		captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(captureIntent, requestCode);
	}

	public Uri getCurrentPhotoUri() {
		return currentPhotoUri;
	}
}
