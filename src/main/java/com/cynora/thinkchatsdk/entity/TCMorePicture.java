/*
 * One file to upload: key becomes its multipart field name, and filePath is the local file that
 * SocketHttpRequester reads and sends.
 */
package com.cynora.thinkchatsdk.entity;

import java.io.Serializable;

/**
 * 上传的文件：表单字段名和本地路径
 */
public class TCMorePicture implements Serializable {
	private static final long serialVersionUID = -3546846135468L;

	public String key;
	public String filePath;

	public TCMorePicture(String key, String filePath) {
		this.key = key;
		this.filePath = filePath;
	}
}
