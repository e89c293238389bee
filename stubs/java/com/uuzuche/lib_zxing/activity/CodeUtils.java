package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for the lib_zxing library's CodeUtils (QR scanning helpers). Reading a code from an
 * image file is real work, done with zxing core; the camera scanner is CaptureFragment.
 */
public class CodeUtils {

	public static final String LAYOUT_ID = "layout_id";

	/** Largest side that an image is decoded at before it is read. */
	private static final int MAX_SIDE = 800;

	/** Gives the scanner fragment the layout that it shows. */
	public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
		if (captureFragment == null || layoutId == -1) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt(LAYOUT_ID, layoutId);
		captureFragment.setArguments(bundle);
	}

	/** Reads a code in the image file at path; tells the callback the text, or that none was read. */
	public static void analyzeBitmap(String path, AnalyzeCallback analyzeCallback) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			analyzeCallback.onAnalyzeFailed();
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Result result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
		} catch (ReaderException e) {
			analyzeCallback.onAnalyzeFailed();
			return;
		}
		analyzeCallback.onAnalyzeSuccess(bitmap, result.getText());
	}

	public interface AnalyzeCallback {

		void onAnalyzeSuccess(Bitmap mBitmap, String result);

		void onAnalyzeFailed();
	}
}
