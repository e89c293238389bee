/*
 * Lets a shop owner view and edit the shop's settings: open or closed state, description, opening
 * hours, contact phone, map address and a cover image. setupViews sizes the image area and fetches
 * the current settings, which innitViewData copies into the views. Clicks on the views open time
 * pickers, the location picker or the image chooser, and their results come back through
 * onActivityResult. Saving first checks the form, then sends it on a background thread; the
 * server's reply is passed as an AppState to mHandler, which shows it on the UI thread.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.LocationActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.entity.VipWelfare;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.single.wheelview.SingleCalendarTimePicker;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置店铺信息
 */
public class ShopSettingActivity extends PhotoBaseActivity {

	private CheckBox shopRunStateCheckBox;
	private EditText shopDescribEdt;
	private TextView startTime;
	private TextView endTime;
	private EditText phoneEdt;
	private EditText mMapAddrEdt;
	private TextView mMapAddrTextView;
	private ImageView shopImageView;

	/**
	 * Latitude and longitude from the location picker; they stay empty until a location is picked
	 * and are sent as they are on save.
	 */
	private String mapLat = "";
	private String mapLng = "";

	/**
	 * Shop image size, fixed in setupViews. The height is two thirds of the width, so a
	 * 1080-pixel-wide screen gives 1080×720. The same size is passed to doChoose as the crop size.
	 */
	private int screemWidth;
	private int imageHeight;
	private XZImageLoader mImageLoader;
	/**
	 * Bitmap shown in the shop image view. It is recycled before a new one is decoded, so only one
	 * is held at a time.
	 */
	private Bitmap mBitmap;
	private String mTempFileName = "shop_image";
	/**
	 * Local path of the chosen image, set only when a picture result comes back and passed to
	 * shopSetting on save.
	 */
	private String shopImagePaht;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_setting);
	}

	@Override
	public void setupViews() {
		setTitleLayout(getResources().getString(R.string.shop_setting));
		// The loader and views must exist before getShopSettingData runs, because its callback
		// writes into them.
		mImageLoader = new XZImageLoader(mContext, R.drawable.normal);
		initView();
		screemWidth = ScreenUtils.getScreenWidth(mContext);
		imageHeight = 2 * screemWidth / 3;
		getShopSettingData();
	}

	/**
	 * 获取服务器数据
	 */
	private void getShopSettingData() {
		String uid = Common.getUid(mContext);
		// With no stored uid the login screen opens and no request is made, so the form stays
		// empty.
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);

		showProgressDialog();

		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject object) {
				hideProgressDialog();

				if (!success)
					return;

				// The "data" field is mapped onto NearlyOpenShopEntity; a null result leaves the
				// fields unset but still resizes the image view.
				NearlyOpenShopEntity shopSetting = JSONObject.parseObject(
						object.getString("data"), NearlyOpenShopEntity.class);

				innitViewData(shopSetting);
			}
		}, "https://www.shopapp.example/index.php" + GlobalInterface.GET_SHOP_SET, params);
	}

	/**
	 * 初始化view数据
	 */
	private void innitViewData(NearlyOpenShopEntity shopSetting) {
		// The image view is resized even when no settings came back, so its layout always matches
		// the crop size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screemWidth, imageHeight);
		shopImageView.setLayoutParams(params);
		if (shopSetting != null) {
			// The checkbox is checked when the shop is closed, the same meaning
			// savaShopMsgToServer uses when it sends 1 for checked.
			shopRunStateCheckBox.setChecked(shopSetting.is_close == 1);
			// 营业时间格式为 "开始-结束"
			shophours = shopSetting.open_start_time + "-" + shopSetting.open_end_time;
			if (shophours != null && shophours.contains("-")) {
				// Splits at the first dash: "08:00-18:00" gives start "08:00" and end "18:00".
				String startTimeStr = shophours.substring(0,
						shophours.indexOf("-"));
				String endTimeStr = shophours.substring(
						shophours.indexOf("-") + 1, shophours.length());
				startTime.setText(startTimeStr);
				endTime.setText(endTimeStr);
			}
			phoneEdt.setText(shopSetting.contact);
			mMapAddrEdt.setText(shopSetting.address);
		}
	}

	private void initView() {
		// 店铺经营状态
		shopRunStateCheckBox = (CheckBox) findViewById(R.id.shop_runState_CheckBox);
		// 商家描述
		shopDescribEdt = (EditText) findViewById(R.id.shop_describ_edt);
		// The description and phone fields start unfocusable, so the keyboard stays closed until
		// one is tapped; onClick makes the tapped field focusable and opens the keyboard.
		shopDescribEdt.clearFocus();
		shopDescribEdt.setFocusable(false);
		shopDescribEdt.setOnClickListener(this);
		// 联系电话
		phoneEdt = (EditText) findViewById(R.id.shop_contact_phone_edt);
		phoneEdt.clearFocus();
		phoneEdt.setFocusable(false);
		phoneEdt.setOnClickListener(this);
		// 地址
		mMapAddrEdt = (EditText) findViewById(R.id.shop_location_edt);
		mMapAddrTextView = (TextView) findViewById(R.id.map_addrTextView);
		// The editable address is shown at first; mTextWatcher swaps it for the tappable prompt
		// whenever its text becomes empty.
		mMapAddrEdt.setVisibility(View.VISIBLE);
		mMapAddrTextView.setVisibility(View.GONE);
		mMapAddrTextView.setOnClickListener(this);

		// 店铺图片
		shopImageView = (ImageView) findViewById(R.id.shop_image);
		shopImageView.setOnClickListener(this);
		// 营业开始时间
		startTime = (TextView) findViewById(R.id.start_time);
		// 营业结束时间
		endTime = (TextView) findViewById(R.id.end_time);

		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		findViewById(R.id.shop_location_layout).setOnClickListener(this);

		findViewById(R.id.save_setting_btn).setOnClickListener(this);

		// 添加地图监听
		mMapAddrEdt.addTextChangedListener(mTextWatcher);

		mMapAddrEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the address field gets focus, the other two fields become unfocusable again
				// and need another tap to edit.
				if (hasFocus) {
					shopDescribEdt.clearFocus();
					phoneEdt.clearFocus();
					shopDescribEdt.setFocusable(false);
					phoneEdt.setFocusable(false);
				}
			}
		});

	}

	/**
	 * Keeps exactly one of the address field and the address prompt visible: the field while it
	 * holds text, the prompt (which opens the location picker) when it is empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mMapAddrEdt.getVisibility() == View.GONE) {
				mMapAddrEdt.setVisibility(View.VISIBLE);
				mMapAddrTextView.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				mMapAddrEdt.setVisibility(View.VISIBLE);
				mMapAddrTextView.setVisibility(View.GONE);
			} else {
				mMapAddrEdt.setVisibility(View.GONE);
				mMapAddrTextView.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The keyboard is hidden on every click before the click is handled, so the phone and
		// description cases reopen it themselves.
		hideKeyboard();
		Intent intent = null;
		switch (view.getId()) {
		case R.id.shop_image:
			// 选择店铺图片
			selectImg();
			break;
		case R.id.start_time:
			// 选择开始时间
			new SingleCalendarTimePicker(mContext, startTime).show(view,
					mContext);
			break;
		case R.id.end_time:
			// 选择结束时间
			new SingleCalendarTimePicker(mContext, endTime).show(view, mContext);
			break;
		case R.id.shop_describ_edt:
			// 商家描述
			shopDescribEdt.setFocusable(true);
			shopDescribEdt.setFocusableInTouchMode(true);
			shopDescribEdt.requestFocus();
			showKeyBoard();
			break;
		case R.id.shop_contact_phone_edt:
			// 联系电话
			phoneEdt.setFocusable(true);
			phoneEdt.setFocusableInTouchMode(true);
			phoneEdt.requestFocus();
			showKeyBoard();
			break;
		case R.id.shop_location_layout:
		case R.id.map_addrTextView:
			// 选择位置
			intent = new Intent();
			intent.setClass(mContext, LocationActivity.class);
			// Request code 58 is matched in onActivityResult, which reads the returned MapInfo.
			startActivityForResult(intent, 58);
			break;
		case R.id.save_setting_btn:
			// 保存数据到服务器
			savaShopMsgToServer();
			break;
		case R.id.leftlayout:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取相册或者调用相机
	 */
	@Override
	public void selectImg() {
		MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(
				R.array.camer_item), null, new MMAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				Log.e("whichButton", "whichButton: " + whichButton);
				// Index 0 opens the gallery and 1 the camera, following the order of the
				// camer_item array.
				switch (whichButton) {
				case 0:
					getImageFromGallery();
					break;
				case 1:
					getImageFromCamera(FeatureFunction.getPhotoFileName(1));
					break;
				default:
					break;
				}
			}
		});
	}

	private void showKeyBoard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 店铺是否营业 0是营业 1是不营业
	int isopen;
	String shophours = null;
	String description = null;
	String phone = null;
	String address = null;

	/**
	 * 保存数据到服务器
	 */
	private void savaShopMsgToServer() {
		/* 0:开业,1:不营业 */
		isopen = shopRunStateCheckBox.isChecked() ? 1 : 0;
		description = shopDescribEdt.getText().toString().trim();
		String startTimeStr = startTime.getText().toString();
		String endTimeStr = endTime.getText().toString();
		phone = phoneEdt.getText().toString().trim();
		address = mMapAddrEdt.getText().toString().trim();
		// These locals hide the startTime and endTime views for the rest of the method.
		long startTime = FeatureFunction.getShortLongTime(startTimeStr);
		long endTime = FeatureFunction.getShortLongTime(endTimeStr);
		// Checks run in a fixed order: hours, phone, address, description, then network. Only the
		// first failure is shown as a toast, and nothing is sent.
		if (startTime > endTime) {
			new XZToast(mContext, getResources().getString(
					R.string.open_shop_time_error));
			return;
		}

		if (TextUtils.isEmpty(phone)) {
			new XZToast(mContext, "联系电话不能为空");
			return;
		}

		if (TextUtils.isEmpty(address)) {
			new XZToast(mContext, "店铺地址不能为空");
			return;
		}

		if (TextUtils.isEmpty(description)) {
			new XZToast(mContext, "商家介绍不能为空");
			return;
		}

		// The hours are rebuilt only when both times are set; otherwise the previous value, the
		// hours loaded from the server, is sent.
		if (!TextUtils.isEmpty(startTimeStr) && !TextUtils.isEmpty(endTimeStr))
			shophours = startTimeStr + "-" + endTimeStr;
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.network_error));
			return;
		}
		// The request blocks, so it runs off the UI thread. Views are touched only through the two
		// handlers.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Common.sendMsg(mBaseHandler, 69906,
						"正在提交数据,请稍后...");
				try {
					AppState oAppState = Common.getLoveLifeInfo().shopSetting(
							shopImagePaht, String.valueOf(isopen), description,
							shophours, phone, address, mapLat, mapLng);
					// On success the AppState goes to mHandler, which decides from its code
					// whether to close the screen.
					Common.sendMsg(mHandler, 11121,
							oAppState);
					mBaseHandler
							.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					// For this exception the status code is used as a string resource id for the
					// message.
					Common.sendMsg(mBaseHandler,
							11115,
							mContext.getResources().getString(
									e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(69907);
					Common.sendMsg(mBaseHandler, 11115,
							mContext.getResources().getString(
									R.string.commit_data_error));
				}
			}
		}.start();
	}

	/**
	 * Runs on the thread that built the activity and handles only 11121; any other message is
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11121:
				AppState oAppState = (AppState) msg.obj;
				if (oAppState != null) {
					final String sShowMsg = oAppState.errorMsg;
					// Code 0 is success: show the message, close the screen, and tell the
					// nearby-shop list to refresh. A null or empty errorMsg falls back to
					// a success text here and to commit_data_error on failure.
					if (oAppState.code == 0) {
						String showTxt = (sShowMsg == null || sShowMsg
								.equals("")) ? "提交成功"
								: sShowMsg;
						new XZToast(mContext, showTxt);
						finish();
						sendBroadcast(new Intent(
								"com.lovelife.intent.action.refresh.nearlyshop.list"));
						return;
					} else {
						String showErroTxt = (sShowMsg == null || sShowMsg
								.equals("")) ? mContext.getResources()
								.getString(R.string.commit_data_error)
								: sShowMsg;
						new XZToast(mContext, showErroTxt);
						return;
					}
				} else {
					new XZToast(mContext, mContext.getResources().getString(
							R.string.commit_data_error));
					return;
				}
			default:
				break;
			}
		}
	};

	/**
	 * 弹出时间选择对话框
	 * 
	 * @param textView
	 */
	private void showDateSelectDialog(TextView textView) {
		MMAlert.showTimePickerDialog(textView, mContext);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Stores the picked coordinates for the next save and writes the address into the field,
		// which makes the watcher show the field.
		case 58:
			if (resultCode == RESULT_OK) {
				MapInfo mapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
				mapLat = mapInfo.getLat();
				mapLng = mapInfo.getLon();
				mMapAddrEdt.setText(mapInfo.getAddr());
			}
			break;
		case REQUEST_PICTURE: // 拿相册
			if (resultCode == RESULT_OK) {
				// The picture is read from a fixed file under external storage, and that path
				// becomes the image sent on save.
				shopImagePaht = Environment.getExternalStorageDirectory()
						+ "/CynoRaLife/album.jpg";
				if (shopImagePaht != null && !shopImagePaht.equals("")) {
					String srrPath = shopImagePaht;
					// 加载图片前，先释放以前的图片避免OOM
					shopImageView.setImageBitmap(null);
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = BitmapFactory.decodeFile(srrPath);
					if (mBitmap != null) {
						shopImageView.setImageBitmap(mBitmap);
					}
					// 删除缓存裁剪图片
					String almubUrl = Environment.getExternalStorageDirectory()
							+ "/CynoRaLife/" + mTempFileName + ".jpg";
					File catchFile = new File(almubUrl);
					if (catchFile != null && catchFile.exists()) {
						catchFile.delete();
					}
				}
			}
			break;
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				boolean isCutCut = true;
				// Camera and gallery results both go to doChoose with cropping on and the
				// screen-based crop size; the first argument tells the two apart.
				doChoose(true, data, isCutCut,
						Common.getCamerUrl(mContext), screemWidth, imageHeight);
			}
			break;
		case REQUEST_GALLERY: // 剪切图片
			if (resultCode == RESULT_OK) {
				doChoose(false, data, true,
						Common.getCamerUrl(mContext), screemWidth, imageHeight);
			}
			break;
		}
	}

	private String getJsonRequestParameter(List<VipWelfare> vipWelfarelist) {
		try {
			// Converts the list to a JSON string with fastjson and returns it, or null if the
			// conversion throws.
			String mJsonData = JSONObject.toJSON(vipWelfarelist).toString();
			Log.i("JsonData：", mJsonData);
			return mJsonData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
