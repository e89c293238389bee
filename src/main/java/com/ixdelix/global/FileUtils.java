/*
 * Turns a picked Uri into a local File and searches external storage for files by suffix.
 * uriToFile uses an existing path from the provider's DATA column when there is one. Only when
 * there is not does it copy the content stream into the cache dir, named after the display name.
 * getSpecificTypeOfFile walks directories recursively, skipping hidden ones, down to a fixed
 * depth, and collects absolute paths.
 */
package com.ixdelix.global;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具：选中的内容转成本地文件、按扩展名找文件
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * 把选中的内容（file: 或 content:）变成本地文件：有本地路径时直接用，否则复制到应用的缓存
	 * 文件夹；取不到时为 null
	 */
	public static File uriToFile(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme is treated as a plain path, like file:.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return new File(uri.getPath());
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String name = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (dataIndex >= 0) {
					String path = cursor.getString(dataIndex);
					// The DATA path is used only if that file exists; otherwise the display name
					// is kept for the copy.
					if (path != null && new File(path).exists()) {
						return new File(path);
					}
				}
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (nameIndex >= 0) {
					name = cursor.getString(nameIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (name != null) {
			// Only the last path segment is kept, e.g. "a/b.pdf" becomes "b.pdf"; empty, "." and
			// ".." names fall back to a name built from the current time.
			name = new File(name).getName();
		}
		if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			name = "file_" + System.currentTimeMillis();
		}
		// The same name maps to the same cache file, so a later copy overwrites an earlier one.
		File file = new File(context.getCacheDir(), name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				// A provider that gives no stream yields null; the finally block still runs.
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// out is closed in finally before the caller receives the file, so the copy is
			// complete on return.
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在外部存储里找扩展名为 extensions 之一（如 ".xls"，不分大小写）的文件，返回它们的路径；
	 * 外部存储不可用时为空列表
	 */
	public static List<String> getSpecificTypeOfFile(Context context, String[] extensions) {
		List<String> files = new ArrayList<String>();
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return files;
		}
		findFiles(Environment.getExternalStorageDirectory(), extensions, files, 0);
		return files;
	}

	private static void findFiles(File dir, String[] extensions, List<String> result, int depth) {
		File[] children = dir.listFiles();
		// 只往下找几层，避免走遍整个存储
		if (children == null || depth > 5) {
			// depth is 0 at the storage root, so directories down to depth 5 are listed; listFiles
			// returns null for a path it cannot read.
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Directories whose names start with a dot are skipped, and no directory is ever
				// added to the result.
				if (!child.getName().startsWith(".")) {
					findFiles(child, extensions, result, depth + 1);
				}
				continue;
			}
			String name = child.getName().toLowerCase(Locale.US);
			for (String ext : extensions) {
				// Both sides are lowercased; break stops at the first matching suffix, so each
				// file is added once.
				if (name.endsWith(ext.toLowerCase(Locale.US))) {
					result.add(child.getAbsolutePath());
					break;
				}
			}
		}
	}
}
