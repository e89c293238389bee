/*
 * Collects a shop-claim application: contact name, phone, description and three image grids, then
 * submits them for the shop id passed in the "shopid" extra. Each grid is backed by a list of
 * UploadImg entries whose last item is normally a type 1 placeholder that opens the image picker,
 * while type 0 entries hold chosen picture paths. The three grid click listeners record in
 * isGallerySelect which grid was touched, and onActivityResult uses that value to send viewer and
 * crop results back to the right list. Submitting converts the lists to named MorePicture lists,
 * validates the inputs, and starts a background request whose AppState result is shown by
 * mHandler.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.ShowImageActivity;
import com.ixdelix.adapter.UploadPicAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.UploadImg;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 门店认领
public class ClaimShopActivity extends PhotoBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText mContactEdit, mDescEdit, phoneEdit;

	private MyGridView businessLicenseGridView, businessIDGridView, mOtherIDGridView;
	/**
	 * Cap on real pictures per grid, checked as size minus one because the last entry is normally
	 * the placeholder.
	 */
	private int IMAGE_MAX = 6;
	private UploadPicAdapter mAdapter, IDmAdapter, OtherIDmAdapter;
	/**
	 * Backing list of the first grid, given to mAdapter, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private List<UploadImg> mImageList = new ArrayList<UploadImg>();
	/**
	 * Rebuilt from mImageList by getPicList on every submit and null until the first submit.
	 */
	private List<MorePicture> picList = null;
	private int selectMode = 0;
	/**
	 * Set by whichever grid listener ran last and read in onActivityResult, since all three grids
	 * use request code 1 for the viewer and share the same picker requests.
	 */
	private int isGallerySelect = 0;// 1--营业执照;2--身份证正面;3--身份证反面
	private String ID_Positive_Path = null, ID_Negative_Path = null;

	private List<UploadImg> IDImageList = new ArrayList<UploadImg>();
	private List<MorePicture> IDPicList = null;
	private List<UploadImg> OtherIDImageList = new ArrayList<UploadImg>();
	private List<MorePicture> OtherIDPicList = null;
	private int imageWidth;

	private String id;
	private int shopId;
	/**
	 * Trimmed input values, filled by checkOk and read by the upload thread, so checkOk must run
	 * before commitDataToServer.
	 */
	private String mInputContact, mInputDesc, mInputPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.claim_shop);
	}

	@Override
	public void setupViews() {
		// Falls back to 0 when the caller sends no "shopid" extra.
		shopId = getIntent().getIntExtra("shopid", 0);
		setTitleLayout(getResources().getString(R.string.claim_shop_title));
		imageWidth = ScreenUtils.getScreenWidth(mContext) / 4;
		initView();
	}

	private void initView() {
		businessLicenseGridView = (MyGridView) findViewById(R.id.business_license_gridview);
		businessIDGridView = (MyGridView) findViewById(R.id.business_ID_gridview);
		mOtherIDGridView = (MyGridView) findViewById(R.id.other_ID_gridview);
		phoneEdit = (EditText) findViewById(R.id.phono_numEdt);
		mContactEdit = (EditText) findViewById(R.id.contact_edit);
		mDescEdit = (EditText) findViewById(R.id.desc);
		findViewById(R.id.agree_submit_btn).setOnClickListener(this);

		// Each grid starts with only the type 1 placeholder, so its list is never empty; the
		// conversion methods and the delete paths rely on that.
		mImageList.add(new UploadImg("", 1));
		mAdapter = new UploadPicAdapter(mContext, mImageList);
		businessLicenseGridView.setAdapter(mAdapter);
		businessLicenseGridView.setOnItemClickListener(this);

		IDImageList.add(new UploadImg("", 1));
		IDmAdapter = new UploadPicAdapter(mContext, IDImageList);
		businessIDGridView.setAdapter(IDmAdapter);
		businessIDGridView.setOnItemClickListener(IDItemClickListener);

		OtherIDImageList.add(new UploadImg("", 1));
		OtherIDmAdapter = new UploadPicAdapter(mContext, OtherIDImageList);
		mOtherIDGridView.setAdapter(OtherIDmAdapter);
		mOtherIDGridView.setOnItemClickListener(OtherIDItemClickListener);
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		// The three lists are converted before checkOk because checkOk tests the converted lists
		// for emptiness, not the raw grid lists.
		case R.id.agree_submit_btn:
			getPicList();
			getIDPicList();
			getOtherIDPicList();
			if (checkOk())
				commitDataToServer();
			break;
		}
	}

	/**
	 * Called only after checkOk has passed; sends the claim with the shop id, the trimmed inputs
	 * and the three picture lists.
	 */
	private void commitDataToServer() {
		// Without a network the request is not started and no thread is created.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}

		// The request runs off the main thread; its outcome goes back through handlers so that
		// toasts and finish happen on the UI thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
				try {
					AppState code = Common.getLoveLifeInfo().claimShop(shopId, mInputContact, mInputPhone, picList, IDPicList,
							OtherIDPicList, mInputDesc);
					// A completed call hands its AppState, which may still carry a non-zero code,
					// to mHandler under 11121.
					Common.sendMsg(mHandler, 11121, code);
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure sends 11121 with no object, which mHandler treats as a
					// null AppState and reports with the generic commit error.
					mHandler.sendEmptyMessage(11121);
					mBaseHandler.sendEmptyMessage(69907);
				}
			}
		}.start();
	}

	/**
	 * Created in a field initializer on the UI thread, so it handles results on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11121) {
				AppState code = (AppState) msg.obj;
				// Null comes from the generic exception path in commitDataToServer.
				if (code == null) {
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String message = code.errorMsg;
				// A non-zero code is a failure: the server's errorMsg is shown, or the generic
				// commit error when it is null or empty, and the screen stays open so the user can
				// retry.
				if (code.code != 0) {
					if (message == null || message.equals("")) {
						message = mContext.getResources().getString(R.string.commit_data_error);
					}
					new XZToast(mContext, message);
					return;
				} else {
					// On code 0 the server message is optional; the screen then closes and the
					// broadcast goes out.
					if (message != null && !message.equals("")) {
						new XZToast(mContext, message);
					}

					finish();

					// 刷新店铺
					sendBroadcast(new Intent("com.lovelife.intent.action.refresh.nearlyshop.detail"));
					return;
				}
			}

		}
	};

	// 检查输入
	private boolean checkOk() {
		// Checks run in order and stop at the first failure, so only one message shows per submit:
		// contact, phone presence, phone format, then the three picture lists.
		mInputPhone = phoneEdit.getText().toString().trim();
		mInputContact = mContactEdit.getText().toString().trim();
		mInputDesc = mDescEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mInputContact)) {
			new XZToast(mContext, "请输入联系人名称");
			return false;
		} else if (TextUtils.isEmpty(mInputPhone)) {
			new XZToast(mContext, getResources().getString(R.string.shop_claim_phone_error));
			return false;
		} else if (!FeatureFunction.isMobileNum(mInputPhone)) {
			Toast.makeText(mContext, R.string.input_username_error, Toast.LENGTH_SHORT).show();
			return false;
		} else if (picList == null || picList.size() <= 0) {
			new XZToast(mContext, getResources().getString(R.string.shop_claim_run_id_error));
			return false;
		} else if ((IDPicList == null || (IDPicList != null && IDPicList.size() <= 0))) {
			new XZToast(mContext, getResources().getString(R.string.shop_claim_identify_error));
			return false;
		} else if (OtherIDPicList == null || (OtherIDPicList != null && OtherIDPicList.size() <= 0)) {
			new XZToast(mContext, "请选择身份证反面照片");
			return false;
		}

		return true;
	}

	/**
	 * Builds picList from every type 0 entry, naming each by its index from 0: two pictures
	 * followed by the placeholder give license0 and license1. A new list replaces the old one on
	 * each call, so removed pictures do not linger.
	 */
	private void getPicList() {
		if (mImageList != null && mImageList.size() > 0) {
			picList = new ArrayList<MorePicture>();
			for (int i = 0; i < mImageList.size(); i++) {
				if (mImageList.get(i).mType != 1) {
					String imgName = "license" + i;
					picList.add(new MorePicture(imgName, mImageList.get(i).mPicPath));
				}
			}
		}
	}

	/**
	 * Same conversion for the second grid, but numbered from 1 after the card prefix: two pictures
	 * give card1 and card2.
	 */
	private void getIDPicList() {
		if (IDImageList != null && IDImageList.size() > 0) {
			IDPicList = new ArrayList<MorePicture>();
			for (int i = 0; i < IDImageList.size(); i++) {
				if (IDImageList.get(i).mType != 1) {
					String imgName = "card" + (i + 1);
					IDPicList.add(new MorePicture(imgName, IDImageList.get(i).mPicPath));
				}
			}
		}
	}

	/**
	 * Third grid, numbered from 1 after the card2 prefix: two pictures give card21 and card22.
	 */
	private void getOtherIDPicList() {
		if (OtherIDImageList != null && OtherIDImageList.size() > 0) {
			OtherIDPicList = new ArrayList<MorePicture>();
			for (int i = 0; i < OtherIDImageList.size(); i++) {
				if (OtherIDImageList.get(i).mType != 1) {
					String imgName = "card2" + (i + 1);
					OtherIDPicList.add(new MorePicture(imgName, OtherIDImageList.get(i).mPicPath));
				}
			}
		}
	}

	/**
	 * Handles taps on the first grid. A picture is deleted while the adapter is in delete mode and
	 * otherwise opened in the full-size viewer; the placeholder either leaves delete mode or
	 * starts picking a new image.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		isGallerySelect = 1;
		// Positions past the end of the list only leave delete mode.
		if (position < mImageList.size()) {
			if (mImageList.get(position).mType == 0) {
				if (mAdapter.getIsDelete()) {
					HashMap<String, Bitmap> imageBuffer = mAdapter.getImageBuffer();
					String tagUrl = mImageList.get(position).mPicPath;
					ImageView imageView = (ImageView) businessLicenseGridView.findViewWithTag(tagUrl);

					mImageList.remove(position);
					if (imageView != null)
						imageView.setImageBitmap(null);
					// The cached bitmap for the path is recycled and dropped from the adapter's
					// buffer, and deleteImgFile is called with the path.
					if (imageBuffer.get(tagUrl) != null) {
						Bitmap bitmap = imageBuffer.get(tagUrl);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						imageBuffer.remove(tagUrl);
					}
					deleteImgFile(tagUrl);
					// If the grid was full, with six pictures and no placeholder, removing one
					// leaves five pictures and the placeholder is added back; otherwise the
					// placeholder is already last.
					if (mImageList.get(mImageList.size() - 1).mType != 1) {
						mImageList.add(new UploadImg("", 1));
					}
					mAdapter.notifyDataSetChanged();

				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, ShowImageActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("pos", position);
					// The whole list, placeholder included, goes to the viewer under request code
					// 1; a changed list comes back in onActivityResult.
					intent.putExtra("img_list", (Serializable) mImageList);
					startActivityForResult(intent, 1);
				}
			} else if (mImageList.get(position).mType == 1) {
				if (mAdapter.getIsDelete()) {
					mAdapter.setIsDelete(false);
					mAdapter.notifyDataSetChanged();
				} else {
					// The placeholder is excluded from the count: six pictures plus the
					// placeholder give 7 - 1 = 6, which reaches IMAGE_MAX and blocks another pick.
					if ((mImageList.size() - 1) >= IMAGE_MAX) {
						Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT).show();
						return;
					}
					selectImg();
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
	 * Same tap handling as onItemClick, applied to the second grid, its list and its adapter.
	 */
	AdapterView.OnItemClickListener IDItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Recorded before any branch so a later viewer or crop result is routed to
			// IDImageList.
			isGallerySelect = 2;
			if (position < IDImageList.size()) {
				if (IDImageList.get(position).mType == 0) {

					if (IDmAdapter.getIsDelete()) {
						HashMap<String, Bitmap> imageBuffer = IDmAdapter.getImageBuffer();
						String tagUrl = IDImageList.get(position).mPicPath;
						ImageView imageView = (ImageView) businessIDGridView.findViewWithTag(tagUrl);

						IDImageList.remove(position);

						if (imageView != null)
							imageView.setImageBitmap(null);
						if (imageBuffer.get(tagUrl) != null) {
							Bitmap bitmap = imageBuffer.get(tagUrl);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
							imageBuffer.remove(tagUrl);
						}
						deleteImgFile(tagUrl);
						if (IDImageList.get(IDImageList.size() - 1).mType != 1) {
							IDImageList.add(new UploadImg("", 1));
						}
						IDmAdapter.notifyDataSetChanged();

					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, ShowImageActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("pos", position);
						intent.putExtra("img_list", (Serializable) IDImageList);
						startActivityForResult(intent, 1);
					}
				} else if (IDImageList.get(position).mType == 1) {
					if (IDmAdapter.getIsDelete()) {
						IDmAdapter.setIsDelete(false);
						IDmAdapter.notifyDataSetChanged();
					} else {
						if ((IDImageList.size() - 1) >= IMAGE_MAX) {
							Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT).show();
							return;
						}
						selectImg();
					}
				}
			} else {
				if (IDmAdapter.getIsDelete()) {
					IDmAdapter.setIsDelete(false);
					IDmAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Same tap handling for the third grid, its list and its adapter.
	 */
	AdapterView.OnItemClickListener OtherIDItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Recorded first so a later result is routed to OtherIDImageList.
			isGallerySelect = 3;
			if (position < OtherIDImageList.size()) {
				if (OtherIDImageList.get(position).mType == 0) {

					if (OtherIDmAdapter.getIsDelete()) {
						HashMap<String, Bitmap> imageBuffer = OtherIDmAdapter.getImageBuffer();
						String tagUrl = OtherIDImageList.get(position).mPicPath;
						ImageView imageView = (ImageView) mOtherIDGridView.findViewWithTag(tagUrl);

						OtherIDImageList.remove(position);

						if (imageView != null)
							imageView.setImageBitmap(null);
						if (imageBuffer.get(tagUrl) != null) {
							Bitmap bitmap = imageBuffer.get(tagUrl);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
							imageBuffer.remove(tagUrl);
						}
						deleteImgFile(tagUrl);
						if (OtherIDImageList.get(OtherIDImageList.size() - 1).mType != 1) {
							OtherIDImageList.add(new UploadImg("", 1));
						}
						OtherIDmAdapter.notifyDataSetChanged();

					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, ShowImageActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("pos", position);
						intent.putExtra("img_list", (Serializable) OtherIDImageList);
						startActivityForResult(intent, 1);
					}
				} else if (OtherIDImageList.get(position).mType == 1) {
					if (OtherIDmAdapter.getIsDelete()) {
						OtherIDmAdapter.setIsDelete(false);
						OtherIDmAdapter.notifyDataSetChanged();
					} else {
						if ((OtherIDImageList.size() - 1) >= IMAGE_MAX) {
							Toast.makeText(mContext, mContext.getString(R.string.upload_image_max), Toast.LENGTH_SHORT).show();
							return;
						}
						selectImg();
					}
				}
			} else {
				if (OtherIDmAdapter.getIsDelete()) {
					OtherIDmAdapter.setIsDelete(false);
					OtherIDmAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Routes results by request code; for viewer and crop results, isGallerySelect decides which
	 * of the three lists is updated.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case 1:// 点击大图
			if (isGallerySelect == 1) {
				// Only result code 2 with a list replaces the grid. Otherwise the current
				// contents stay.
				if (data != null && resultCode == 2) {
					List<UploadImg> list = (List<UploadImg>) data.getSerializableExtra("img_list");
					if (list != null) {
						if (mImageList != null && mImageList.size() > 0)
							mImageList.clear();
						mImageList.addAll(list);
						// The placeholder is appended when the returned list does not already end
						// with one and there is still room for more images.
						UploadImg.addTileIfRoom(mImageList, IMAGE_MAX);
						mAdapter.notifyDataSetChanged();
					}
				}
			} else if (isGallerySelect == 2) {
				if (data != null && resultCode == 2) {
					List<UploadImg> list = (List<UploadImg>) data.getSerializableExtra("img_list");
					if (list != null) {
						if (IDImageList != null && IDImageList.size() > 0)
							IDImageList.clear();
						IDImageList.addAll(list);
						UploadImg.addTileIfRoom(IDImageList, IMAGE_MAX);
						IDmAdapter.notifyDataSetChanged();
					}
				}
			} else if (isGallerySelect == 3) {
				if (data != null && resultCode == 2) {
					List<UploadImg> list = (List<UploadImg>) data.getSerializableExtra("img_list");
					if (list != null) {
						if (OtherIDImageList != null && OtherIDImageList.size() > 0)
							OtherIDImageList.clear();
						OtherIDImageList.addAll(list);
						UploadImg.addTileIfRoom(OtherIDImageList, IMAGE_MAX);
						OtherIDmAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case REQUEST_CAMERA:// --拍照
			if (resultCode == Activity.RESULT_OK) {
				// Camera and gallery results are passed to doChoose with the camera path; these
				// cases do not read isGallerySelect.
				doChoose(true, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case REQUEST_GALLERY:// --相册
			if (resultCode == Activity.RESULT_OK) {
				doChoose(false, data, false, Common.getCamerUrl(mContext), 0, 0);
			}
			break;
		case REQUEST_PICTURE:// --裁剪返回
			if (resultCode == Activity.RESULT_OK) {
				// A crop result carries the new image path in the "path" extra.
				String path = data.getStringExtra("path");
				if (isGallerySelect == 1) {
					if (!TextUtils.isEmpty(path)) {
						// A path already present as a picture is ignored, so choosing the same
						// image twice adds it once.
						boolean isHave = false;
						if (mImageList.size() != 0) {
							for (int i = 0; i < mImageList.size(); i++) {
								if (mImageList.get(i).mType == 0
										&& mImageList.get(i).mPicPath.equals(path)) {
									isHave = true;
									break;
								}
							}
						}
						if (!isHave) {
							// The picture is inserted before the last entry, the placeholder.
							// Example: five pictures plus placeholder grow to seven entries, 7 - 1
							// = 6 equals IMAGE_MAX, so the placeholder is removed and the grid
							// holds six pictures.
							mImageList.add(mImageList.size() - 1, new UploadImg(path, 0));
							if ((mImageList.size() - 1) == IMAGE_MAX) {
								mImageList.remove(mImageList.size() - 1);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				} else if (isGallerySelect == 2) {
					if (!TextUtils.isEmpty(path)) {
						boolean isHave = false;
						if (IDImageList.size() != 0) {
							for (int i = 0; i < IDImageList.size(); i++) {
								if (IDImageList.get(i).mType == 0
										&& IDImageList.get(i).mPicPath.equals(path)) {
									isHave = true;
									break;
								}
							}
						}
						if (!isHave) {
							// Same duplicate check, insertion and cap as the first grid, applied
							// to IDImageList.
							IDImageList.add(IDImageList.size() - 1, new UploadImg(path, 0));
							if ((IDImageList.size() - 1) == IMAGE_MAX) {
								IDImageList.remove(IDImageList.size() - 1);
							}
							IDmAdapter.notifyDataSetChanged();
						}
					}
				} else if (isGallerySelect == 3) {
					if (!TextUtils.isEmpty(path)) {
						boolean isHave = false;
						if (OtherIDImageList.size() != 0) {
							for (int i = 0; i < OtherIDImageList.size(); i++) {
								if (OtherIDImageList.get(i).mType == 0
										&& OtherIDImageList.get(i).mPicPath.equals(path)) {
									isHave = true;
									break;
								}
							}
						}
						if (!isHave) {
							// Same duplicate check, insertion and cap, applied to
							// OtherIDImageList.
							OtherIDImageList.add(OtherIDImageList.size() - 1, new UploadImg(path, 0));
							if ((OtherIDImageList.size() - 1) == IMAGE_MAX) {
								OtherIDImageList.remove(OtherIDImageList.size() - 1);
							}
							OtherIDmAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;

		}
	}
}
