/*
 * Sums and clears the files under the app's internal and external cache directories. getFolderSize
 * walks a tree recursively and adds up file lengths, and formatSize turns the byte count into a B,
 * KB, MB or GB string. deleteContents empties a directory depth-first but keeps the directory
 * itself.
 */
package com.ixdelix.widget;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 缓存管理：缓存是应用的内部和外部 cache 目录（图片缓存等）；用户资料（登录信息、数据库、设置）不在其中。
 */
public class CacheUtils {

	private final Context mContext;

	public CacheUtils(Context context) {
		// Holds the application context when one is available, so an Activity passed in is not
		// retained.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * @return 缓存大小，如 "0B"、"12.5KB"、"3.2MB"
	 */
	public String getCacheSize(Context context) {
		// getExternalCacheDir returns null when shared storage is unavailable, and getFolderSize
		// counts null as 0.
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return formatSize(size);
	}

	/** 清空缓存目录里的文件，保留用户资料 */
	public void clearCacheButUser() {
		deleteContents(mContext.getCacheDir());
		deleteContents(mContext.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are emptied first, because File.delete fails on a non-empty directory.
				deleteContents(child);
				child.delete();
			}
		}
	}

	static String formatSize(long size) {
		// "0.#" keeps at most one decimal and Locale.US forces a dot: 1536 bytes gives "1.5KB",
		// and 1048576 gives "1MB".
		DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
