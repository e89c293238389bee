/*
 * Collects the fields of a voucher or discount coupon, validates them and uploads them with a
 * chosen image. The two checkboxes act as one choice stored in checkedposition (0 voucher, 1
 * discount), which also sets the amount label, hint and title. checkIsOk copies the form into
 * price, content, conpusNum and endTime and must succeed before giveOutCpnpusTo sends those fields
 * on a worker thread. The image comes from the gallery or camera, passes through doChoose and
 * returns under REQUEST_PICTURE as a file whose path is kept in shopImagePath. mHandler shows the
 * server result and, on success, closes the screen and broadcasts a coupon list refresh.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.whole.wheelview.WholeTimeCalendarDatePicker;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.view.XZToast;

import java.io.File;

/**
 * 发放优惠券
 * 
 */
public class GiveOutConpusActivity extends PhotoBaseActivity{

	private EditText  conpusAccountEdt, conpusNumEdt, conpusExplainEdt;
	private TextView sendTimeSetTv, conpusAmmountTv;
	private int screemWidth, imageHeight, checkedposition;
	private WholeTimeCalendarDatePicker dataPicker;
	/**
	 * Base name of the temporary picture under the CynoRaLife folder; that file is deleted after
	 * the chosen image is loaded.
	 */
	private String mTempFileName = "conpus_image";
	private ImageView conpusImage;
	private String shopImagePath;
	private Bitmap mBitmap;
	/**
	 * Parallel to checkId: checkItem[i] is the view for checkId[i], and i is the value stored in
	 * checkedposition.
	 */
	private CheckBox[] checkItem = new CheckBox[2];
	private int checkId [] = new int[]{R.id.conpus_checkBox, R.id.discount_checkBox};
	/**
	 * title is set by setupViews and switchChecked; content, endTime, price and conpusNum are set
	 * by checkIsOk. The upload thread reads all of them.
	 */
	private String title, content, endTime;
	private String price;
	private String conpusNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.give_out_conpus);
		screemWidth = ScreenUtils.getScreenWidth(mContext);
		// Integer math, e.g. a 1080 px wide screen gives 720; both sizes are passed to doChoose
		// for the picked image.
		imageHeight = 2*screemWidth/3;
	}
	
	@Override
	public void setupViews() {
		setChildRightTextTitleContent(R.drawable.back_btn, R.string.realse, R.string.give_out_conpus);
		mRightLayout.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		// Matches the default checkedposition of 0, so submitting without touching the checkboxes
		// issues a voucher.
		title = getResources().getString(R.string.give_out_conpus_title);
		initView();
	}
	
	private void initView() {
		conpusImage = (ImageView) findViewById(R.id.conpus_image);
		conpusImage.setOnClickListener(this);
		conpusAccountEdt = (EditText) findViewById(R.id.send_account_edt);
		conpusNumEdt = (EditText) findViewById(R.id.send_num_edt);
		conpusExplainEdt = (EditText) findViewById(R.id.conpus_explain_edt);
		conpusAmmountTv = (TextView) findViewById(R.id.amountTv);
		sendTimeSetTv = (TextView) findViewById(R.id.send_timeSet_edt);
		sendTimeSetTv.setOnClickListener(this);
		findViewById(R.id.send_timeSet_layout).setOnClickListener(this);
		for (int i = 0; i < checkId.length; i++) {
			checkItem[i] = (CheckBox)findViewById(checkId[i]);
			checkItem[i].setOnClickListener(this);
		}
		// The picker writes the chosen time into sendTimeSetTv, which checkIsOk later reads back
		// and converts.
		dataPicker = new WholeTimeCalendarDatePicker(mContext, sendTimeSetTv);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.rightlayout:
		case R.id.right_layout:
			// Validation runs first because it copies the form into the fields the upload thread
			// sends.
			if (checkIsOk()) {
				giveOutCpnpusTo();
			}
			break;
		case R.id.conpus_image:
			selectImg();
			break;
		case R.id.send_timeSet_edt:
		case R.id.send_timeSet_layout:
			dataPicker.show(v, mContext);
			break;
		// A CheckBox toggles itself before this listener runs, so tapping the already checked box
		// unchecks it; switchChecked then checks it again, keeping one box checked.
		case R.id.conpus_checkBox:
			checkedposition = 0;
			switchChecked(checkedposition);
			break;
		case R.id.discount_checkBox:
			checkedposition = 1;
			switchChecked(checkedposition);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择图片来源
	 */
	@Override
	public void selectImg() {
		// Item 0 of the dialog opens the gallery and item 1 the camera with a new photo file name;
		// any other index does nothing.
		MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(R.array.camer_item), null, new MMAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				Log.e("whichButton", "whichButton: "+whichButton);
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
	
	private void giveOutCpnpusTo() {
		// Without a network, the user only gets a toast and no thread is started.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext,mContext.getResources().getString(R.string.network_error));
			return;
		}
		
		// The upload runs off the main thread, and results reach the UI only through the handlers.
		// A LoveLifeException posts its status-code message. Any other exception posts the same
		// code as success, and an empty result to mHandler so the failure message is shown.
		new Thread() {
			@Override
			public void run() {
				super.run();
				Common.sendMsg(mBaseHandler, 69906,"正在提交数据,请稍后...");
				try {
					// The coupon type is sent as the checkedposition digit, "0" or "1".
					AppState appState = Common.getLoveLifeInfo().giveOutConpus(String.valueOf(checkedposition), title, price, content, conpusNum, shopImagePath, endTime);
					Common.sendMsg(mHandler, 11121, appState);
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11115,mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(11121);
					mBaseHandler.sendEmptyMessage(69907);
				}
			}
		}.start();
	}
	
	/**
	 * 提交数据时进行本地判断
	 */
	private boolean checkIsOk() {
		
		long nowTime = FeatureFunction.getLongTime(FeatureFunction.getCurrentTimeString());
		price = conpusAccountEdt.getText().toString().trim();
		content = conpusExplainEdt.getText().toString().trim();
		String timeStr = sendTimeSetTv.getText().toString().trim();
		conpusNum = conpusNumEdt.getText().toString().trim();
		
		// The type-specific checks stop at the first empty field, in the order image, count,
		// amount, end time, description, and show a toast naming that field.
		if (checkedposition == 0) {
			if (TextUtils.isEmpty(shopImagePath)) {
				new XZToast(mContext,"请选择抵用券图片");
				return false;
			} else if (TextUtils.isEmpty(conpusNum)) {
				new XZToast(mContext,"请填写抵用券发放张数");
				return false;
			} else if (TextUtils.isEmpty(price)) {
				new XZToast(mContext,"请输入抵用券金额");
				return false;
			} else if (TextUtils.isEmpty(timeStr)){
				new XZToast(mContext,"请选择使用结束时间");
				return false;
			} else if (TextUtils.isEmpty(content)){
				new XZToast(mContext,"请输入抵用券说明");
				return false;
			} 
		} else if (checkedposition == 1) {
			if (TextUtils.isEmpty(shopImagePath)) {
				new XZToast(mContext,"请选择折扣券图片");
				return false;
			} else if(TextUtils.isEmpty(conpusNum)) {
				new XZToast(mContext, "请填写折扣券发放张数");
				return false;
			} else if (TextUtils.isEmpty(price)) {
				new XZToast(mContext,"请输入打折折扣比例(如：8.5)");
				return false;
			} else if (TextUtils.isEmpty(timeStr)){
				new XZToast(mContext,"请选择使用结束时间");
				return false;
			} else if (TextUtils.isEmpty(content)){
				new XZToast(mContext,"请输入折扣券说明");
				return false;
			}
		}
		
		// endTime is the picked time passed through getLongTime and kept as text; this is the
		// value uploaded.
		endTime = String.valueOf(FeatureFunction.getLongTime(sendTimeSetTv.getText().toString().trim()));
		Log.i("Tag", FeatureFunction.formatLongTimeToString(FeatureFunction.getLongTime(sendTimeSetTv.getText().toString().trim()))+""+FeatureFunction.getLongTime(sendTimeSetTv.getText().toString().trim()));
		// A time earlier than nowTime is rejected with a toast. The next check also rejects a time
		// equal to nowTime (>=) without a toast, and it repeats the empty-field tests.
		if(nowTime > FeatureFunction.getLongTime(sendTimeSetTv.getText().toString().trim())) {
			new XZToast(mContext, "时间不能小于系统当前时间");
			return false;
		}
		
		if(TextUtils.isEmpty(shopImagePath) || TextUtils.isEmpty(price) || TextUtils.isEmpty(content) || TextUtils.isEmpty(endTime) 
				|| nowTime >= FeatureFunction.getLongTime(sendTimeSetTv.getText().toString().trim())){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Checks only the box at itemSelection and unchecks the other, then switches the label, hint
	 * and title: 0 asks for a face amount, 1 for a discount ratio such as 8.5.
	 */
	private void switchChecked(int itemSelection) {
		for (int i = 0; i < checkId.length; i++) {
			if (itemSelection == i) {
				checkItem[i].setChecked(true);
			} else {
				checkItem[i].setChecked(false);
			}
		}
		if (itemSelection == 0) {
			conpusAmmountTv.setText("面值金额");
			conpusAccountEdt.setHint("请输入面值金额");
			title = getResources().getString(R.string.give_out_conpus_title);
		} else if (itemSelection == 1) {
			conpusAmmountTv.setText("折扣比例");
			conpusAccountEdt.setHint("请输入1到10之间的折扣比例，如8.5");
			title = getResources().getString(R.string.give_out_discount_title);
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null AppState, as sent by the worker's generic exception branch, shows the commit
			// error. Code 0 is success: the server message or a default is shown, the screen
			// finishes and the coupon list refresh broadcast is sent. Any other code shows the
			// server message, or the commit error when that is empty.
			if (msg.what == 11121) {
				AppState app = (AppState) msg.obj;
				if (app == null) {
					new XZToast(mContext,mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String msgString = app.errorMsg;
				if (app.code == 0) {
					if (msgString == null || msgString.equals("")) {
						msgString = "提交成功";
					}
					new XZToast(mContext,msgString);
					finish();
					sendBroadcast(new Intent("com.lovelife.intent.action.refresh.grabconpus.list"));
				} else {
					if (msgString == null || msgString.equals("")) {
						msgString = mContext.getResources().getString(R.string.commit_data_error);
					}
					new XZToast(mContext,msgString);
				}
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// Camera and gallery results both go to doChoose with the camera URL and the size
				// computed in onCreate; only the first argument differs.
				doChoose(true, data, true, Common.getCamerUrl(mContext), screemWidth, imageHeight);
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				doChoose(false, data, true, Common.getCamerUrl(mContext), screemWidth, imageHeight);
			}
			break;
		case REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				// The finished picture is read from a fixed path under external storage and
				// becomes shopImagePath, the path passed to the upload.
				String path = Environment.getExternalStorageDirectory()+"/CynoRaLife/album.jpg";
				if (path != null && !path.equals("")) {
					shopImagePath = path;
					conpusImage.setImageBitmap(null);
					// The view is cleared first so it never draws a recycled bitmap, and the
					// previous bitmap is recycled before the new one is decoded, so two full
					// images are not held at once.
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = BitmapFactory.decodeFile(shopImagePath);
					if (mBitmap != null) {
						conpusImage.setImageBitmap(mBitmap);
					}
					File file = new File(Environment.getExternalStorageDirectory()+"/CynoRaLife/"+mTempFileName+".jpg");
					if (file != null && file.exists()) {
						file.delete();
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
