/*
 * The size limits, JPEG format and output folder are fixed here, and the Builder sets only the
 * quality, while the library's Builder also sets the maximum width and height, the format, the
 * destination folder and the file name.
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for nanchen2251's CompressHelper (com.nanchen.compresshelper): scales a picture file
 * down to fit 720 x 960 and writes it again as JPEG (quality 80 unless set) into the app's cache
 * folder under the same name with the .jpg extension.
 */
public class CompressHelper {
	private static final float MAX_WIDTH = 720;
	private static final float MAX_HEIGHT = 960;
	private static volatile CompressHelper INSTANCE;

	private final Context context;
	private int quality = 80;

	private CompressHelper(Context context) {
		this.context = context;
	}

	public static CompressHelper getDefault(Context context) {
		if (INSTANCE == null) {
			synchronized (CompressHelper.class) {
				if (INSTANCE == null) {
					INSTANCE = new CompressHelper(context.getApplicationContext());
				}
			}
		}
		return INSTANCE;
	}

	/** The compressed copy of file; a file that is no picture comes back as it is. */
	public File compressToFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return file;
		}
		float scale = Math.min(1f, Math.min(MAX_WIDTH / options.outWidth, MAX_HEIGHT / options.outHeight));
		int width = Math.max(1, Math.round(options.outWidth * scale));
		int height = Math.max(1, Math.round(options.outHeight * scale));
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return file;
		}
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			bitmap.recycle();
			bitmap = scaled;
		}

		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File result = new File(context.getCacheDir(), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(result);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return file;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static class Builder {
		private final CompressHelper mCompressHelper;

		public Builder(Context context) {
			mCompressHelper = new CompressHelper(context.getApplicationContext());
		}

		public Builder setQuality(int quality) {
			mCompressHelper.quality = quality;
			return this;
		}

		public CompressHelper build() {
			return mCompressHelper;
		}
	}
}
