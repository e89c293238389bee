/*
 * Holds a file message's name, byte size, address and upload progress. The path constructor fills
 * the first three from the local file, and TCMessageTable writes name, size and url into the body
 * JSON.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.File;

/**
 * 文件消息体：文件名、大小（字节）、地址（发送前为本地路径），以及上传进度（不存库）
 */
public class FileMessageBody extends MessageBody {
	private static final long serialVersionUID = -7684135468135L;

	private String mFileName = "";
	private long mFileLen;
	private String mFileUrl = "";
	private int mUploadProgress;

	public FileMessageBody() {
	}

	public FileMessageBody(String path) {
		File file = new File(path);
		mFileUrl = path;
		mFileName = file.getName();
		// File.length gives 0 for a missing file, so a bad path yields size 0 rather than an
		// error.
		mFileLen = file.length();
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String name) {
		mFileName = name;
	}

	public long getFileLen() {
		return mFileLen;
	}

	public void setFileLen(long len) {
		mFileLen = len;
	}

	public String getFileUrl() {
		return mFileUrl;
	}

	public void setFileUrl(String url) {
		mFileUrl = url;
	}

	public int getUploadProgress() {
		return mUploadProgress;
	}

	public void setUploadProgress(int progress) {
		mUploadProgress = progress;
	}
}
