/*
 * Lists local files ending in .xls or .xlsx, as found by FileUtils, and returns the tapped file's
 * path to the caller under "excel_path". The search runs on a background thread; once it finishes,
 * the adapter is created and attached on the UI thread. Pull-to-refresh is turned off, so the list
 * is loaded only once, here in setupViews.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixdelix.adapter.ExcelListAdpater;
import com.ixdelix.global.FileUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseListActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalExcelFileListActivity extends BaseListActivity implements AdapterView.OnItemClickListener{
private ExcelListAdpater mAdpter;
private List<String> mExcelFileList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_excel_file);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, "excel列表");
		setTitleBg(R.color.green_text);
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setOnItemClickListener(this);
		new Thread(){
			public void run() {
				// The file scan runs off the UI thread; the list field is replaced only here,
				// before the UI update is posted.
				mExcelFileList = FileUtils.getSpecificTypeOfFile(LocalExcelFileListActivity.this, new String[]{".xls",".xlsx"});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Creating the adapter and attaching it are posted to the UI thread,
						// because views may only be changed there.
						mAdapter = new ExcelListAdpater(mContext, mExcelFileList);
						mListView.setAdapter(mAdapter);
					}
				});
			};
		}.start();
	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mExcelFileList != null && mExcelFileList.size() > 0){
			// Position is shifted by one, so position 1 picks the first file. Position 0 leaves
			// the result unset while the screen still closes.
			int index = position - 1;
			if(index >= 0){
				Intent intent = new Intent();
				intent.putExtra("excel_path",mExcelFileList.get(index));
				setResult(Activity.RESULT_OK, intent);
			}
		}else{
			// With no files found, the caller gets RESULT_OK without any path extra.
			setResult(Activity.RESULT_OK);
		}
		// Every tap closes the screen, whether or not a path was returned.
		finish();
	}

	@Override
	protected void onRefreshStateChanged(int refreshType, PullToRefreshBase base) {
	}

}
