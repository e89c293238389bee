/*
 * Shows the same grid as AddImageH5Adapter and overrides nothing; the constructor only passes the
 * context and image list through.
 */
package com.ixdelix.adapter;

import android.content.Context;

import com.ixdelix.entity.ImageBean;

import java.util.List;

/**
 * 添加图片的网格：与 h5 图文编辑的 AddImageH5Adapter 相同（同一布局与删除、添加格子的处理）
 */
public class AddImageAdapter extends AddImageH5Adapter {

	public AddImageAdapter(Context context, List<ImageBean> filepath) {
		super(context, filepath);
	}
}
