/*
 * Shows a three-column photo grid for the user named by the "fuid" extra. When that user is the
 * logged-in one, an edit button and a leading placeholder cell are added. Loads go through
 * getListData. Refresh rebuilds mData, with the placeholder first on the user's own wall, and
 * load-more appends. Taps on a cell reach mListener, which starts an upload after login and
 * profile checks, deletes a picture, or opens the image viewer. A picture chosen through the base
 * class returns in onActivityResult and is uploaded on a background thread. mHandler reports
 * progress and reloads the grid when the upload succeeds.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.adapter.PhotoWallAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Picture;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.net.LoveLifeException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyPhotoWallActivity extends PhotoGridViewActivity {
	private List<Picture> mData = new ArrayList<Picture>();
	private PhotoWallAdapter mAdapter;
	/**
	 * Compared with the logged-in uid in several places to decide whether this is the user's own
	 * wall: title button, placeholder cell and viewer position offset.
	 */
	private String mFuid;
	/**
	 * Toggled by the right title button; it is copied into the adapter when the adapter is
	 * created, so a toggle made before the first load still takes effect.
	 */
	private boolean mIsEdit = false;
	private ImageView mRightBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFuid = getIntent().getStringExtra("fuid");
		setContentView(R.layout.my_photowall_view);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		
		// The "fuid" extra must be present, because equals is called on mFuid directly.
		if (mFuid.equals(Common.getUid(mContext))) {
			setTitleContent(R.drawable.back_btn, R.drawable.title_edit_btn, "我的照片墙");
			mRightBtn = (ImageView)mTitleLayout.findViewById(R.id.right_btn);
			mRightBtn.setOnClickListener(this);
		} else {
			setTitleContent(R.drawable.back_btn, 0, "TA的照片墙");
		}
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		
		// Gives a 2dp gap between the three columns and between rows.
		mGridView.setHorizontalSpacing(FeatureFunction.dip2px(mContext, 2));
		mGridView.setVerticalSpacing(FeatureFunction.dip2px(mContext, 2));
		mGridView.setNumColumns(3);
		
		getMovingList(false);
	}
	
	private void getMovingList(final boolean isLoadMore) {
		if (TextUtils.isEmpty(mFuid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		Map<String, String> mparams = new HashMap<String, String>();
		String uid = Common.getUid(mContext);
		if (!TextUtils.isEmpty(uid)) {
			mparams.put("uid", uid);
		}
		mparams.put("fuid", mFuid);
		getListData(isLoadMore, new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject jo) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				List<Picture> tempList = JSONArray.parseArray(jo.getString("data"), Picture.class);
				// On a refresh of the user's own wall, an empty Picture with no id goes first. The
				// icon handler drops entries without an id and shifts the viewer position by one,
				// and delPic ignores an empty id.
				if (!isLoadMore) {
					mData.clear();
					if (mFuid.equals(Common.getUid(mContext))) {
						Picture placeholder = new Picture();
						mData.add(placeholder);
					}
				} 

				if (tempList != null && tempList.size() != 0) {
					mData.addAll(tempList);
				}

				updateListView();
			}
		}, "https://www.app.example/index.php" + GlobalInterface.GALLERYLISTS, mparams);
	}
	
	private void updateListView() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			// The adapter receives the shared mData list, the click listener and the wall owner's
			// uid; mIsCancel starts from the current edit state.
			mAdapter = new PhotoWallAdapter(mContext, mData, mListener, mFuid);
			mAdapter.mIsCancel = mIsEdit;
			mGridView.setAdapter(mAdapter);
		}
	}
	
	private ListViewItemListener mListener = new ListViewItemListener() {

		@Override
		public void onItemBtnClick(View v, int position) {
			switch (v.getId()) {
			// Not logged in opens the login screen. A missing name, a birthday of 0 or a missing
			// gender opens CompleteInfoActivity under request code 0x53. Otherwise the image
			// picker is started.
			case R.id.upload_pic:
				if (Common.getUid(mContext) == null || Common.getUid(mContext).equals("")) {
					Intent mIntent = new Intent();
					mIntent.setClass(mContext, LoginActivity.class);
					startActivity(mIntent);
				} else {
					User loginResult = Common.getLoginResult(mContext);
					if (TextUtils.isEmpty(loginResult.name) || loginResult.birthday == 0 || TextUtils.isEmpty(loginResult.gender)) { // 更新一次资料
						Intent mIntent = new Intent(mContext, CompleteInfoActivity.class);
						mIntent.putExtra("user", loginResult);
						startActivityForResult(mIntent, 0x53);
					} else {
						selectImg();
					}
				}
				break;
			case R.id.del_pic:
				delPic(mData.get(position).id);
				break;
			case R.id.icon:
				// Works on a copy so the grid's own list keeps its placeholder while the viewer
				// gets only pictures that have an id.
				List<Picture> originList = new ArrayList<Picture>();
				originList.addAll(mData);
				for (Iterator<Picture> iterator = originList.iterator(); iterator.hasNext();) {
					Picture picture = iterator.next();
					if (TextUtils.isEmpty(picture.id)) {
						iterator.remove();
					}
				}
				Intent mIntent = new Intent(mContext, ShowMultiImageActivity.class);
				mIntent.putExtra("picList", (Serializable)originList);
				mIntent.putExtra("hide", 1);
				// On the user's own wall the placeholder was dropped from the copy, so grid
				// position 3 becomes viewer index 2; on another user's wall positions match
				// directly.
				if (mFuid.equals(Common.getUid(mContext))) {
					mIntent.putExtra("pos", position-1);
				} else {
					mIntent.putExtra("pos", position);
				}
				startActivity(mIntent);
				break;
			}
		}

		@Override
		public void onItemBtnLongClick(View v, int position) {
			
		}
		
	};
	
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase refreshView) {
		// 1: pull to refresh, 2: pull to load more
		if(refreshState == 1) {
			getMovingList(false);
		}else if(refreshState == 2) {
			getMovingList(true);
		}
	}
	
	/**
	 * mAdapter exists only after the first completed load; before that the adapter picks up
	 * mIsEdit when it is created.
	 */
	public void showCancelBtn(boolean isCancel) {
		if (mAdapter == null) {
			return;
		}
		mAdapter.mIsCancel = isCancel;
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.right_btn:
			// Each tap flips the edit state, swaps the button icon and tells the adapter whether
			// to show the delete controls.
			if (mIsEdit) {
				mIsEdit = false;
				mRightBtn.setImageResource(R.drawable.title_edit_btn);
				showCancelBtn(false);
			} else {
				mIsEdit = true;
				mRightBtn.setImageResource(R.drawable.title_complete_btn);
				showCancelBtn(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing for an empty id, as with the placeholder, or when no one is logged in. On
	 * success, the matching entries are removed from mData and the grid is notified.
	 */
	private void delPic(final String id) {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(uid)) {
			return;
		}
		showProgressDialog();
		Map<String, String> mparams = new HashMap<String, String>();
		mparams.put("uid", uid);
		mparams.put("id", id);
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean isSuccess, JSONObject jo) {
				hideProgressDialog();
				if (!isSuccess) {
					return;
				}
				new XZToast(mContext, "删除成功");
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).id == id) {
						mData.remove(i);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}, "https://www.app.example/index.php" + GlobalInterface.DELETEGALLERY, mparams);
	}
	
	/**
	 * Needs a non-empty file path and an available network; otherwise a toast is shown and no
	 * thread starts.
	 */
	private void uploadPic(final String picUrl) {
		if (TextUtils.isEmpty(picUrl)) {
			new XZToast(mContext, "请选择图片在提交");
			return;
		}
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}
		// The upload runs off the main thread and reports through mHandler: 11112 before, 11121
		// with the result, then 11113. A LoveLifeException sends 11307 instead, and any other
		// exception sends 11307 with the data-submit error text.
		new Thread() {

			@Override
			public void run() { 
				try {
					mHandler.sendEmptyMessage(11112);
					AppState appState = Common.getLoveLifeInfo().addGallery(picUrl);
					Common.sendMsg(mHandler, 11121, appState);
					mHandler.sendEmptyMessage(11113);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					Common.sendMsg(mHandler, 11307, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception ex) {
					ex.printStackTrace();
					Common.sendMsg(mHandler, 11307, mContext.getResources().getString(R.string.commit_data_error));
				}
			}
		}.start();
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// upload finished
			case 11121:
				AppState appState = (AppState) msg.obj;
				if (null == appState) {
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String errorMsg = appState.errorMsg;
				// A non-zero code is a failure: the server's message is shown, or the default
				// commit error if it sent none. With code 0, the grid is rebuilt from the first
				// page, placeholder included, and any message the server sent is shown.
				if (appState.code != 0) {
					if (null == errorMsg || errorMsg.equals("")) {
						errorMsg = mContext.getResources().getString(R.string.commit_data_error);
					}
					new XZToast(mContext, errorMsg);
					return;
				}
				getMovingList(false);
				if (!TextUtils.isEmpty(errorMsg)) {
					new XZToast(mContext, errorMsg);
				}
				break;
			// upload failed
			case 11307:
				hideProgressDialog();
				String info = (String) msg.obj;
				if (!TextUtils.isEmpty(info)) {
					new XZToast(mContext, info);
				}
				break;
			// show progress
			case 11112:
				baseShowProgressDialog("正在提交数据,请稍后...", true);
				break;
			// hide progress
			case 11113:
				hideProgressDialog();
				break;
			}
		}
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// REQUEST_CAMERA and REQUEST_GALLERY both go to doChoose and differ only in its first flag.
		case PhotoBaseActivity.REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				doChoose(true, data, false, "", 0, 0);
			}
			break;
		case PhotoBaseActivity.REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				doChoose(false, data, false, "", 0, 0);
			}
			break;
		case PhotoBaseActivity.REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				// The "path" extra returned for REQUEST_PICTURE is the file that gets uploaded.
				String filePath = data.getStringExtra("path");
				if (!TextUtils.isEmpty(filePath)) {
					uploadPic(filePath);
				}
			}
			break;
		// Any return from the profile screen started under 0x53, whatever its result code, sends
		// this broadcast; the upload the user tapped is not resumed here.
		case 0x53:
			Intent intent = new Intent("com.xizuelife.intent.action.ACTION_REGISTER_SUCCESS");
			sendBroadcast(intent);
		}
	}
	
	
}
