/*
 * Lists file paths: each row shows the file name and its parent directory, both taken from the
 * path string by java.io.File without reading the disk. Rows are reused through a ViewHolder
 * stored as the row's tag.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynora.framework.XZBaseAdapter;
import com.ixdelix.R;

import java.io.File;
import java.util.List;

/**
 * 本机 Excel 文件列表：文件名与所在文件夹
 */
public class ExcelListAdpater extends XZBaseAdapter {

	private List<String> mPathList;

	public ExcelListAdpater(Context context, List<String> pathList) {
		super(context);
		mPathList = pathList;
	}

	@Override
	public int getCount() {
		return mPathList == null ? 0 : mPathList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.excel_file_item, null);
			holder = new ViewHolder();
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.excel_file_name);
			holder.mPathTextView = (TextView) convertView.findViewById(R.id.excel_file_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For example, "/sdcard/Download/a.xls" shows "a.xls" on the first line and
		// "/sdcard/Download" on the second.
		File file = new File(mPathList.get(position));
		holder.mNameTextView.setText(file.getName());
		holder.mPathTextView.setText(file.getParent());
		return convertView;
	}

	class ViewHolder {
		TextView mNameTextView;
		TextView mPathTextView;
	}
}
