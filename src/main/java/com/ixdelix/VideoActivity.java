/*
 * Shows a three-column grid of videos whose first slot is an empty MediaModel placeholder,
 * followed by .mp4 files that a background scan finds on external storage. Each file the scan
 * finds is posted to mHandler, which appends it on the main thread and refreshes the adapter. The
 * jump_type extra decides whether a tapped or recorded video opens SendMovingActivity (0) or is
 * handed back to the caller (1 or 2). A broadcast with ACTION_DESTROY_VIDEO_ACTIVITY closes the
 * screen, and the receiver registered in setupViews is unregistered in onDestroy.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.ixdelix.adapter.GridViewAdapter;
import com.ixdelix.entity.MediaModel;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.record.RecordingVideoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.BaseGridViewActivity;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseGridViewActivity{

	/**
	 * Broadcast action that makes mDestroyReceiver finish this screen.
	 */
	public static final String ACTION_DESTROY_VIDEO_ACTIVITY = "com.lovelife.intent.action.destroy.video.activity";
	
	/**
	 * Result of the MediaStore queries in initVideos; setAdapter reads its rows.
	 */
	private Cursor mCursor;
	/**
	 * 0 opens SendMovingActivity or starts recording without a result; 1 and 2 return a video url
	 * to the caller; with any other value a tap on a video does nothing.
	 */
	private int mJumpType;
	/**
	 * Index 0 is always a placeholder MediaModel with no url, so real videos start at index 1.
	 */
	private ArrayList<MediaModel> mGalleryModelList;
	private GridViewAdapter mVideoAdapter;
	private static final String MEDIA_DATA = MediaStore.Video.Media.DATA;
	private static final Uri MEDIA_EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Column index of the DATA path in mCursor, set in setAdapter before rows are read.
	 */
	private int mDataColumnIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the caller passes no jump_type.
		mJumpType = getIntent().getIntExtra("jump_type", 0);
		setContentView(R.layout.video_gridview);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		setTitleContent(R.drawable.back_btn, 0, "拍视频");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mContainerView.setMode(PullToRefreshBase.Mode.DISABLED);
		// A 2dp gap, converted to pixels for the current screen density.
		mGridView.setHorizontalSpacing(FeatureFunction.dip2px(mContext, 2));
		mGridView.setVerticalSpacing(FeatureFunction.dip2px(mContext, 2));
		mGridView.setNumColumns(3);
		//注册广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_DESTROY_VIDEO_ACTIVITY);
		// This registration pairs with unregisterReceiver in onDestroy.
		registerReceiver(mDestroyReceiver, mIntentFilter);
		mGalleryModelList = new ArrayList<MediaModel>();
		// Added before the scan so that position 0 stays the placeholder and found files follow
		// it.
		mGalleryModelList.add(new MediaModel());
		mVideoAdapter = new GridViewAdapter(mContext, 0, mGalleryModelList, mListener);
		mGridView.setAdapter(mVideoAdapter);
		// The adapter is set first because mHandler calls notifyDataSetChanged on mVideoAdapter
		// for each file found.
		getVideoFile(mGalleryModelList, Environment.getExternalStorageDirectory());
	}
	
	private ListViewItemListener mListener = new ListViewItemListener() {
		
		@Override
		public void onItemBtnLongClick(View view, int position) {
		}
		
		@Override
		public void onItemBtnClick(View view, int position) {
			switch (view.getId()) {
			case R.id.imageViewFromMediaChooserGridItemRowView:
				if (mJumpType == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, SendMovingActivity.class);
					intent.putExtra("moving_type", 1);
					// position indexes mGalleryModelList directly, which is the list the adapter
					// shows.
					intent.putExtra("moving_url", mGalleryModelList.get(position).url);
					startActivity(intent);
				}else if (mJumpType == 1 || mJumpType == 2) {
					Intent intent = new Intent();
					intent.putExtra("video_url", mGalleryModelList.get(position).url);;
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case R.id.upload_pic:
				Intent intent = new Intent();
				intent.setClass(mContext, RecordingVideoActivity.class);
				intent.putExtra("jump_type", mJumpType);
				// Type 0 starts recording without waiting for a result; types 1 and 2 use request
				// code 89, which onActivityResult handles.
				if (mJumpType == 0) {
					startActivity(intent);
				}else if (mJumpType == 1 || mJumpType == 2) {
					startActivityForResult(intent, 89);
				}
				break;
			}
		}
	};
	
	/**
	 * Queries videos whose bucket_display_name matches bucketName, newest DATE_TAKEN first; any
	 * exception, including one thrown inside setAdapter, is printed and swallowed.
	 */
	private void initVideos(String bucketName) {
		try {
			String select = "bucket_display_name = ?";
			String columns[] = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
			mCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, select, new String[] { bucketName }, MediaStore.Video.Media.DATE_TAKEN + " DESC");
			setAdapter();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same query as the bucket version but over all external videos, with no selection.
	 */
	public void initVideos() {
		try {
			String[] projection = { MEDIA_DATA, MediaStore.Video.Media._ID };
			mCursor = mContext.getContentResolver().query(MEDIA_EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
			setAdapter();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * When the cursor has rows, builds a new list of the placeholder plus one MediaModel per row
	 * path and installs a new adapter; three rows give a list of four. With zero rows it only
	 * shows a toast and keeps the current list.
	 */
	private void setAdapter() {
		int count = mCursor.getCount();
		if (count > 0) {
			mDataColumnIndex = mCursor.getColumnIndex(MediaStore.Video.Media.DATA);
			mCursor.moveToFirst();
			mGalleryModelList = new ArrayList<MediaModel>();
			mGalleryModelList.add(new MediaModel());
			for (int i = 0; i < count; i++) {
				mCursor.moveToPosition(i);
				String imagePath = mCursor.getString(mDataColumnIndex);
				mGalleryModelList.add(new MediaModel(imagePath, false));
			}
			//用mGalleryModelList实例化适配器，并绑定到GridView
			mVideoAdapter = new GridViewAdapter(mContext, 0, mGalleryModelList, mListener);
			mGridView.setAdapter(mVideoAdapter);
		}else{
			new XZToast(mContext,mContext.getResources().getString(R.string.no_media_file_available));
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		final int id = view.getId();
		switch (id) {
		case R.id.leftlayout:
			finish();
			break;
		}
		
	}
	
	private BroadcastReceiver mDestroyReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals(ACTION_DESTROY_VIDEO_ACTIVITY)) {
				finish();
			}
		}
	};

	@Override
	protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDestroyReceiver != null) {
			unregisterReceiver(mDestroyReceiver);
		}
	}
	/**
	 * Each call starts a new thread that walks one directory with listFiles; the filter is used
	 * only for its side effects, and matches reach the grid through mHandler rather than through
	 * the list argument.
	 */
	private void getVideoFile(final List<MediaModel> list, File file) {
		new Thread() {// 开启线程
			@Override
			public void run() {
				file.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						String name = file.getName();
						// The extension starts at the first dot, so "clip.MP4" gives ".MP4", which
						// matches because the comparison ignores case.
						int i = name.indexOf('.');
						if (i != -1) {
							name = name.substring(i);
							   if (name.equalsIgnoreCase(".mp4")) {
								// mHandler adds it: the grid's list is changed only on the main thread, where it is drawn.
								mHandler.obtainMessage(0, new MediaModel(file.getAbsolutePath(), false)).sendToTarget();
								return true;
							}
						} else if (file.isDirectory()) {// 如果是目录，递归查找
							getVideoFile(list, file);// 递归
						}
						return false;
					}
				});
			}
		}.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 is the only message the scan sends, and it carries one MediaModel in obj.
			if (msg.what == 0) {
				mGalleryModelList.add((MediaModel) msg.obj);
				mVideoAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 89 is the request code used when RecordingVideoActivity is started for jump types 1 and
		// 2.
		if (requestCode == 89) {
			if (resultCode == RESULT_OK && data != null) {
				String videoUrl = data.getStringExtra("video_url");
				if (!TextUtils.isEmpty(videoUrl)) {
					// The recorded url is sent out by broadcast rather than through setResult, and
					// this screen then closes.
					Intent intent = new Intent("com.research.intent.action.ACTION_BEAT_VIDEO");
					intent.putExtra("video_url", videoUrl);
					sendBroadcast(intent);
					finish();
				}else {
					new XZToast(mContext,"视频文件不存在");
				}
			}
		}
	}
}
