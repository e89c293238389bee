package com.ixdelix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ixdelix.global.Common;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base for screens that take a picture from the camera or the gallery through the system intents.
 * The camera answers request 101 and the gallery request 1002; the subclass hands either result to
 * doChoose, which gives the finished picture back to the subclass's onActivityResult as request
 * 124: "path" holds the picture file and, for a cut picture, "data" holds the bitmap. A cut
 * picture is also kept as CynoRaLife/album.jpg on external storage, where the callers read it.
 * The static helpers here are shared with PhotoListActivity, PhotoGridViewActivity and
 * PhotoFragment.
 */
public abstract class PhotoBaseActivity extends IndexActivity {

	public static final int REQUEST_CAMERA = 101;
	public static final int REQUEST_GALLERY = 1002;
	public static final int REQUEST_PICTURE = 124;

	/** The FileProvider authority that the app declares for camera output. */
	static final String FILE_PROVIDER = "com.chaju.fileprovider";

	/** Lets the user pick the gallery (0) or the camera (1). */
	public void selectImg() {
		selectImg(this, null);
	}

	/** The same choice for the list, grid and fragment screens: the picture comes back to fragment, or to activity when it is null. */
	static void selectImg(final Activity activity, final Fragment fragment) {
		MMAlert.showAlert(activity, "", activity.getResources().getStringArray(R.array.camer_item), null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							startPicker(activity, fragment, galleryIntent(), REQUEST_GALLERY);
						} else if (whichButton == 1) {
							startPicker(activity, fragment, cameraIntent(activity, newPhotoFile("IMG_")), REQUEST_CAMERA);
						}
					}
				});
	}

	/** The post screen offers the same choice for its pictures. */
	protected void selectVideoImg() {
		selectImg();
	}

	protected void getImageFromGallery() {
		startPicker(this, null, galleryIntent(), REQUEST_GALLERY);
	}

	protected void getImageFromCamera() {
		getImageFromCamera(newPhotoFile("IMG_"));
	}

	protected void getImageFromCamera(File file) {
		startPicker(this, null, cameraIntent(mContext, file), REQUEST_CAMERA);
	}

	/** A 300 x 300 cut whose bitmap comes back as the "data" extra of request 124. */
	protected void doChoose(boolean isCamera, Intent data) {
		Intent result = choosePicture(mContext, isCamera, data, true, "", 0, 0);
		if (result != null) {
			onActivityResult(REQUEST_PICTURE, RESULT_OK, result);
		}
	}

	/**
	 * isCut cuts the picture to width x height (a square when either is 0) and keeps it as
	 * album.jpg; otherwise the picture file itself is handed on. cameraPath is the camera's file,
	 * or empty for the one saved by getImageFromCamera.
	 */
	protected void doChoose(boolean isCamera, Intent data, boolean isCut, String cameraPath, int width,
			int height) {
		Intent result = choosePicture(mContext, isCamera, data, isCut, cameraPath, width, height);
		if (result != null) {
			onActivityResult(REQUEST_PICTURE, RESULT_OK, result);
		}
	}

	static Intent galleryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/** The camera writes into file; its path is saved for Common.getCamerUrl. */
	static Intent cameraIntent(Context context, File file) {
		file.getParentFile().mkdirs();
		Common.saveCamerUrl(context, file.getAbsolutePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(context, file));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/** A uri that another app may write or read the file through. */
	public static Uri fileUri(Context context, File file) {
		try {
			return FileProvider.getUriForFile(context, FILE_PROVIDER, file);
		} catch (IllegalArgumentException e) {
			// No provider covers the file: hand the plain file uri on.
			return Uri.fromFile(file);
		}
	}

	/**
	 * Starts the picker for the activity, or for the fragment when there is one; a gallery that
	 * can't be picked from is asked for content instead, and a phone without the app gets a
	 * message.
	 */
	static void startPicker(Activity activity, Fragment fragment, Intent intent, int requestCode) {
		try {
			startFor(activity, fragment, intent, requestCode);
		} catch (ActivityNotFoundException e) {
			if (Intent.ACTION_PICK.equals(intent.getAction())) {
				Intent content = new Intent(Intent.ACTION_GET_CONTENT);
				content.setType("image/*");
				content.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startFor(activity, fragment, content, requestCode);
					return;
				} catch (ActivityNotFoundException e2) {
				}
			}
			new XZToast(activity, activity.getString(R.string.photo_no_app));
		}
	}

	private static void startFor(Activity activity, Fragment fragment, Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/** CynoRaLife on external storage, where the app keeps its pictures. */
	public static File photoDir() {
		return new File(Environment.getExternalStorageDirectory(), "CynoRaLife");
	}

	static File newPhotoFile(String prefix) {
		return new File(photoDir(), prefix + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Reads the chosen picture and builds the request 124 answer, or shows a message and returns
	 * null when there is no picture to read.
	 */
	static Intent choosePicture(Context context, boolean isCamera, Intent data, boolean isCut,
			String cameraPath, int width, int height) {
		File source = null;
		if (isCamera) {
			String path = TextUtils.isEmpty(cameraPath) ? Common.getCamerUrl(context) : cameraPath;
			if (!TextUtils.isEmpty(path)) {
				source = new File(path);
			}
		} else if (data != null && data.getData() != null) {
			source = copyToFile(context, data.getData(), newPhotoFile("PICK_"));
		}
		if (source == null || !source.exists() || source.length() <= 0) {
			new XZToast(context, context.getString(R.string.photo_read_failed));
			return null;
		}
		Intent result = new Intent();
		if (!isCut) {
			result.putExtra("path", source.getAbsolutePath());
			return result;
		}
		Bitmap bitmap = cut(source.getAbsolutePath(), width, height);
		if (bitmap == null) {
			new XZToast(context, context.getString(R.string.photo_read_failed));
			return null;
		}
		File album = new File(photoDir(), "album.jpg");
		if (save(bitmap, album)) {
			result.putExtra("path", album.getAbsolutePath());
		}
		result.putExtra("data", bitmap);
		return result;
	}

	private static File copyToFile(Context context, Uri uri, File target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			target.getParentFile().mkdirs();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return target;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cuts the middle of the picture to the width:height ratio and scales it to that size; a 0
	 * width or height gives a 300 x 300 square.
	 */
	static Bitmap cut(String path, int width, int height) {
		if (width <= 0 || height <= 0) {
			width = 300;
			height = 300;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Decode no larger than twice the target, to keep the memory small.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width * 2 && options.outHeight / (sample * 2) >= height * 2) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		int cutWidth = source.getWidth();
		int cutHeight = cutWidth * height / width;
		if (cutHeight > source.getHeight()) {
			cutHeight = source.getHeight();
			cutWidth = cutHeight * width / height;
		}
		Bitmap cutBitmap = Bitmap.createBitmap(source, (source.getWidth() - cutWidth) / 2,
				(source.getHeight() - cutHeight) / 2, cutWidth, cutHeight);
		Bitmap result = Bitmap.createScaledBitmap(cutBitmap, width, height, true);
		if (cutBitmap != source) {
			source.recycle();
		}
		return result;
	}

	private static boolean save(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
