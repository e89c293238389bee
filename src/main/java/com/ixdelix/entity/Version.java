package com.ixdelix.entity;

import java.io.Serializable;

/**
 * 版本信息
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 19874543545465L;
	public String description;// YES 升级内容的描述
	public String url;// YES
	public int hasNewVersion;// YES 是否有新版本 1：有新版本，0：无新版本
	public String currVersion;// NO 当前版本
	/**
	 * When the key is missing the value stays 0, which is the skippable update case.
	 */
	public int updateType;// NO 0：可更新也可以取消 1：强制更新 2：静默更新
    public int buildid;
}
