/*
 * Collects a supplier application (company or person name, contact name, phone, description, a
 * city picked on another screen, and up to IMAGE_MAX photos shown in a grid) and submits it off
 * the main thread. mImageList holds the picked pictures (type 0) followed by an add tile (type 1).
 * The add tile is dropped while the list is full and restored when there is room again. Photos
 * arrive from the camera, the gallery, or the preview screen, which returns an edited list. A
 * commit checks the fields, runs regSupplier on a worker thread, and reports through mHandler
 * messages 11112, 11121, 11113 and 11307.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyToSupplierActivity extends PhotoBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Caps the number of pictures; because the list also counts the add tile, the checks compare
	 * size() - 1 against it.
	 */
	private int IMAGE_MAX = 6;
	/**
	 * The adapter shares this list, so every change here must be followed by notifyDataSetChanged.
	 */
	private List<UploadImg> mImageList = new ArrayList<UploadImg>();
	private UploadPicAdapter mAdapter;
	private MyGridView myGridView;
	private TextView mCityNameTextView;
	private LinearLayout mCityLayout;
	private EditText mCompanyNameEdit;
	private EditText mContactNameEdit;
	private EditText mContactPhoneEdit;
	private EditText mDescEdit;
	private Button mCommitBtn;
	private String cityNameString;
	/**
	 * Stays 0 until request 56 returns a city; registerNew sends whatever value it holds.
	 */
	private int cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_to_supplier);
	}

	@Override
	public void setupViews() {
		setTitleLayout("申请成为供货商");
		initGridView();
		mCityNameTextView = (TextView) findViewById(R.id.city);
		mCityLayout = (LinearLayout) findViewById(R.id.select_city_layout);
		mCityLayout.setOnClickListener(this);
		mCompanyNameEdit = (EditText) findViewById(R.id.company_name);
		mContactNameEdit = (EditText) findViewById(R.id.name);
		mContactPhoneEdit = (EditText) findViewById(R.id.tel_phone);
		mDescEdit = (EditText) findViewById(R.id.desc);
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
	}

	private void initGridView() {
		// Seeds the list with the add tile (empty path, type 1), so the grid starts with one tile
		// the user can tap.
		mImageList.add(new UploadImg("", 1));
		myGridView = (MyGridView) findViewById(R.id.gridview);
		mAdapter = new UploadPicAdapter(mContext, mImageList);
		myGridView.setAdapter(mAdapter);
		myGridView.setOnItemClickListener(this);
	}

	/**
	 * Copied on the UI thread at commit time and read later by the worker thread in registerNew.
	 */
	private String mInputCompanyName;
	private String mInputContactName;
	private String mInputContactPhone;
	private String mInputDesc;

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.select_city_layout:
			Intent intent = new Intent();
			intent.setClass(mContext, SelectCityActivity.class);
			// Request code 56 is matched in onActivityResult, which reads the chosen city.
			startActivityForResult(intent, 56);
			break;
		case R.id.commint_btn:
			mInputCompanyName = mCompanyNameEdit.getText().toString();
			mInputContactName = mContactNameEdit.getText().toString();
			mInputContactPhone = mContactPhoneEdit.getText().toString();
			mInputDesc = mDescEdit.getText().toString();
			// Checks run in order and the first empty field shows its toast and stops the commit;
			// TextUtils.isEmpty only tests for null or zero length, so text made only of spaces
			// passes.
			if (TextUtils.isEmpty(mInputCompanyName)) {
				new XZToast(mContext, "请输入公司名称或个人姓名");
				return;
			}
			if (TextUtils.isEmpty(mInputContactName)) {
				new XZToast(mContext, "请输入联系人名称");
				return;
			}
			if (TextUtils.isEmpty(mInputContactPhone)) {
				new XZToast(mContext, "请输入联系电话");
				return;
			}
			if (TextUtils.isEmpty(mInputDesc)) {
				new XZToast(mContext, "请输入联系电话");
				return;
			}

			registerNew();
			break;
		default:
			break;
		}
	}

	private void registerNew() {
		// With no network only a toast is shown, and no dialog or thread is started.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext,
					mContext.getResources().getString(R.string.network_error));
			return;
		}
		new Thread() {
			public void run() {

				// Shows the progress dialog before the blocking call.
				mHandler.sendEmptyMessage(11112);
				try {
					// The list is passed as it stands, with the add tile included whenever the
					// list is not full.
					AppState appState = Common.getLoveLifeInfo().regSupplier(
							cityId, mInputDesc, mInputCompanyName,
							mInputContactPhone, mInputContactName, mImageList);
					// The result is queued before 11113, so its toast appears before the dialog is
					// hidden.
					Common.sendMsg(mHandler, 11121, appState);
					mHandler.sendEmptyMessage(11113);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					// The exception's status code is used as a string resource id. Its text is
					// sent as 11307, and handling 11307 also hides the dialog.
					Common.sendMsg(
							mHandler,
							11307,
							mContext.getResources().getString(
									e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					// Other failures hide the dialog and show the generic error text.
					Common.sendMsg(
							mHandler,
							11307,
							mContext.getResources().getString(
									R.string.commit_data_error));
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is built on the UI thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11112:
				showProgressDialog("正在提交数据,请稍后...");
				break;
			case 11113:
				hideProgressDialog();
				break;
			case 11121:
				AppState appState = (AppState) msg.obj;
				if (appState == null) {
					new XZToast(mContext, mContext.getResources().getString(
							R.string.commit_data_error));
					return;
				}
				String errorMsg = appState.errorMsg;
				// A non-zero code is a failure and falls back to commit_data_error when there is
				// no message. Code 0 shows the server text, or "审核中..." when it is empty. The
				// screen stays open either way.
				if (appState.code != 0) {
					if (errorMsg == null || errorMsg.equals("")) {
						errorMsg = mContext.getResources().getString(
								R.string.commit_data_error);
					}
					new XZToast(mContext, errorMsg);
				} else {
					if (errorMsg == null || errorMsg.equals("")) {
						errorMsg = "审核中...";
					}
					new XZToast(mContext, errorMsg);
				}
				break;
			case 11307:
				hideProgressDialog();
				String errMsg = (String) msg.obj;
				new XZToast(mContext, errMsg);
				break;
			default:
				break;
			}
		};
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of the preview screen opened from onItemClick; result code 2 carries the edited
		// list under "img_list".
		case 1:// 单独处理
			if (data != null && resultCode == 2) {
				List<UploadImg> temps = (List<UploadImg>) data
						.getSerializableExtra("img_list");
				if (temps != null && temps.size() > 0) {
					if (mImageList != null && mImageList.size() > 0) {
						// The list is cleared and refilled in place rather than replaced, because
						// the adapter holds this same list object.
						mImageList.clear();
					}
					mImageList.addAll(temps);
					// When the returned list has no add tile and fewer than IMAGE_MAX pictures,
					// the add tile is appended so another picture can be picked.
					UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case REQUEST_PICTURE:// 多拍照处理

			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					boolean isFind = false;
					if (mImageList.size() != 0) {
						// Only pictures (type 0) are compared, so the same path is never added
						// twice.
						for (int pos = 0; pos < mImageList.size(); pos++) {
							if (mImageList.get(pos).mType == 0
									&& mImageList.get(pos).mPicPath
											.equals(path)) {
								isFind = true;
								break;
							}
						}
					}
					if (!isFind) {
						// Inserts just before the last element, the add tile, so this relies on
						// the list holding at least that tile. Example: with 5 pictures plus the
						// tile (size 6), the insert makes size 7, and size - 1 == 6 == IMAGE_MAX,
						// so the tile at the end is removed.
						mImageList.add(mImageList.size() - 1, new UploadImg(
								path, 0));
						if ((mImageList.size() - 1) == IMAGE_MAX) {
							// 移除列表中最后一项
							mImageList.remove(mImageList.size() - 1);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;

		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				// Gallery and camera results both go to the base class's doChoose and differ only
				// in the first flag.
				doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
			}

			break;

		case 56:
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				}
				CityEntity cEntity = new CityEntity();
				// The city comes back under "city". The id is always stored, but the name is shown
				// only when it is non-null.
				cEntity = (CityEntity) data.getExtras().getSerializable("city");
				cityNameString = cEntity.getName();
				cityId = cEntity.getId();

				if (cityNameString != null) {
					mCityNameTextView.setText(cityNameString);
				}
			}
			break;
		case REQUEST_CAMERA:
			if (RESULT_OK == resultCode) {
				doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap past the end of the list only leaves delete mode.
		if (position < mImageList.size()) {
			if (mImageList.get(position).mType == 0) {
				// 先判断是否处于删除状态
				if (mAdapter.getIsDelete()) {
					// In delete mode a tap removes the picture, clears the view tagged with its
					// path, recycles and drops its cached bitmap, and deletes its file.
					HashMap<String, Bitmap> imageBuffer = mAdapter
							.getImageBuffer();
					String path = mImageList.get(position).mPicPath;
					ImageView imageView = (ImageView) myGridView
							.findViewWithTag(path);
					mImageList.remove(position);
					if (imageView != null) {
						imageView.setImageBitmap(null);
					}
					if (imageBuffer.get(path) != null) {
						Bitmap b = imageBuffer.get(path);
						if (b != null && !b.isRecycled()) {
							b.recycle();
						}
						imageBuffer.remove(path);
					}
					// 删除图片文件
					deleteImgFile(path);
					// Restores the add tile when the list was full. Example: 6 pictures and no
					// tile; after removing one, the last item is type 0, so a tile is appended.
					if (mImageList.get(mImageList.size() - 1).mType != 1) {
						mImageList.add(new UploadImg("", 1));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// Outside delete mode the preview opens with the whole list and the tapped
					// position; its result comes back as request 1.
					Intent intent = new Intent();
					intent.setClass(mContext, ShowImageActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("pos", position);
					intent.putExtra("img_list", (Serializable) mImageList);
					startActivityForResult(intent, 1);
				}
			}else if (mImageList.get(position).mType == 1) {
				// Tapping the add tile while in delete mode just leaves delete mode.
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {

					// size() - 1 is the picture count, because the add tile is last.
					if ((mImageList.size() - 1) >= IMAGE_MAX) {
						Toast.makeText(mContext,
								mContext.getString(R.string.upload_image_max),
								Toast.LENGTH_SHORT).show();
					} else {
						selectImg();
					}
				}
			}
		} else {
			if (mAdapter.getIsDelete()) {
				mAdapter.setIsDelete(false);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 删除图片文件
	 */
	@Override
	protected void deleteImgFile(String path) {
		// The file is deleted only if it exists, and the result of delete is ignored.
		File file = new File(path);
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
