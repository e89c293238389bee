package com.lzy.ninegrid;

import android.os.Environment;

/**
 * Stand-in for the file helper of the NineGridView library copy (com.lzy.ninegrid.FileUtils).
 */
public class FileUtils {

	/** The root of the external storage. */
	public static String getSDRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
