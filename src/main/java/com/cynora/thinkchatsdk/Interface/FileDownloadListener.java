/*
 * Reports one download: progress 0 to 100, then the local file path or an error.
 */
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;

/**
 * 文件下载的回调：进度（0-100）、完成（本地路径）、失败
 */
public interface FileDownloadListener {
	void onProgress(int progress);

	void doComplete(String filePath);

	void onError(TCError error);
}
