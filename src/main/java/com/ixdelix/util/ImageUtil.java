/*
 * Resolves a content Uri to a local File through FileUtils.uriToFile and returns that file's
 * absolute path, or null when no file is produced.
 */
package com.ixdelix.util;

import android.content.Context;
import android.net.Uri;

import com.ixdelix.global.FileUtils;

import java.io.File;

/**
 * 图片路径
 */
public class ImageUtil {

	private ImageUtil() {
	}

	/**
	 * 选中的图片的本地绝对路径（必要时复制到应用的缓存文件夹）；取不到时为 null
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		File file = FileUtils.uriToFile(uri, context);
		return file != null ? file.getAbsolutePath() : null;
	}
}
