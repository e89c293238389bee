/*
 * Collects a report title, a description and an optional image, then submits them on a background
 * thread. setupViews() reads reportId, type and isPurchase from the intent and sizes the image
 * area. The confirm button runs checkIsOk(), which also stores the trimmed text in the fields that
 * sendReportData() later reads. The worker thread posts the server's AppState to mHandler, which
 * toasts the outcome and closes the screen on code 0. A chosen image's path is kept in
 * shopImagePath by onActivityResult() and sent with the report.
 */
package com.ixdelix.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.view.XZToast;

import java.io.File;
import java.util.HashMap;

public class UserReportActivity extends PhotoBaseActivity {
	private int mItemWidth;
	private EditText sendTitleEdt;
	private EditText sendDesEdt;
	private ImageView sendImage;
	private String reportId;
	private int type;
	private String sendContent, sendContentTitle;
	private String sendImagePath, shopImagePath;
	private HashMap<String, Bitmap> mImageMap = new HashMap<String, Bitmap>();
	private String mTempFileName = "notify_image";
	private boolean isPurchase = false;
	private int screemWidth;
	private Bitmap mBitmap;
	private int imageHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_report_view);
	}
	@Override
	public void setupViews() {
		Intent intent = getIntent();
		if (intent != null) {
			reportId = getIntent().getStringExtra("reportId");
			type = intent.getIntExtra("type",0);
			isPurchase = intent.getBooleanExtra("isPurchase", false);
		}
		screemWidth = ScreenUtils.getScreenWidth(mContext);
		// Integer math gives a 3:2 area: a 1080-pixel width yields 2160 / 3 = 720, and 1000 yields
		// 2000 / 3 = 666.
		imageHeight = screemWidth*2 / 3;
		mItemWidth = ScreenUtils.getScreenWidth(mContext)  / 4;
		setChildRightTextTitleContent(R.drawable.back_btn,R.string.ok,R.string.send_report_msg);
		// For purchase reports only the title bar colour changes; the submission is the same.
		if (isPurchase) {
			mTopTitleLayout.setBackgroundResource(R.color.purchase_theme_color);
		}
		mLeftBtn.setOnClickListener(this);
		mRightLayout.setOnClickListener(this);
		initView();
	}
	private void initView() {
		sendTitleEdt = (EditText)findViewById(R.id.notify_title_edt);
		sendDesEdt = (EditText)findViewById(R.id.text_explain_edt);
		sendImage = (ImageView)findViewById(R.id.send_image);
		sendImage.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_layout:
			// checkIsOk() must run first because it fills sendContentTitle and sendContent, which
			// the submit thread reads.
			if (checkIsOk()) {
				sendReportData();	
			}
			break;
		case R.id.send_image:
			selectImg();
			break;
		}
	}
	@Override
	public void selectImg() {
		MMAlert.showAlert(mContext, "",mContext.getResources()
                .getStringArray(R.array.camer_item), null,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        Log.e("whichButton", "whichButton: "+ whichButton);
                        switch (whichButton) {
                            case 0:// 去相册
                                getImageFromGallery();
                                break;
                            case 1:// 拍照
                                // The camera is given a new target file from FeatureFunction;
                                // index values other than 0 and 1 are ignored.
                                File tmpFile = FeatureFunction.getPhotoFileName(1);
                                getImageFromCamera(tmpFile);
                                break;
                        }
                    }
                });
	}
	private void sendReportData() {
		// The network is checked on the UI thread, and no thread starts when it is down.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		} 
		new Thread() {
			public void run() {
				super.run();
				// Sends the submitting-please-wait text to the base handler before the blocking
				// call.
				Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
				try {
					// shopImagePath is still null when no picture was chosen, and it is passed
					// through as is.
					AppState state = Common.getLoveLifeInfo().userReport(sendContentTitle, sendContent, shopImagePath, reportId,type);
					Common.sendMsg(mHandler, 11121, state);
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					// This branch sends the status-code string to the base handler with 11115 and
					// sends nothing to mHandler, so the screen stays open.
					Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure posts a null state, which mHandler shows as the generic
					// commit-error toast.
					mBaseHandler.sendEmptyMessage(69907);
					Common.sendMsg(mHandler, 11121, null);
				}
			};
		}.start();
	}
	private boolean checkIsOk() {
		sendContentTitle = sendTitleEdt.getText().toString().trim();
		sendContent = sendDesEdt.getText().toString().trim();
		if (TextUtils.isEmpty(sendContentTitle)) {
			new XZToast(mContext, "请输入标题");
			return false;
		}
		if (TextUtils.isEmpty(sendContent)) {
			new XZToast(mContext, "请输入举报内容");
			return false;
		}
		return !(TextUtils.isEmpty(sendContentTitle) || TextUtils.isEmpty(sendContent));
	}
	/**
	 * The handler is built with the activity, so handleMessage runs on the main thread and may
	 * touch views and call finish().
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11121://提交数据
				AppState state = (AppState) msg.obj;
				if (state == null) {
					new XZToast(mContext, mContext.getResources().getString(R.string.commit_data_error));
				} else  {
					String string = state.errorMsg;
					// A nonzero code shows the server's errorMsg, or a fallback when it is empty.
					// Code 0 shows any message, then closes the screen.
					if (state.code != 0) {
						if (string == null || string.equals("")) {
							string = mContext.getResources().getString(R.string.commit_data_error);
						}
						new XZToast(mContext, string);
					} else {
						if (string != null && !string.equals("")) {
							new XZToast(mContext, string);
						}
						finish();
					}
				}
				break;
			}
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA://相机
			if (resultCode == Activity.RESULT_OK) {
				// Camera results go through doChoose, sized to the screen width and the 2/3-height
				// area computed in setupViews().
				doChoose(true, data, true, Common.getCamerUrl(mContext),screemWidth, imageHeight);
			}
			break;
		case REQUEST_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// REQUEST_PICTURE reads the image from this fixed path, and that path is what gets
				// uploaded.
				String path = android.os.Environment.getExternalStorageDirectory()+"/CynoRaLife/album.jpg";
				shopImagePath = path;
				if (shopImagePath != null && !shopImagePath.equals("")) {
					String imagePath = shopImagePath;
					sendImage.setImageBitmap(null);
					// The previous preview bitmap is recycled only after the ImageView is cleared,
					// so no view still draws a recycled bitmap.
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					// decodeFile returns null for a missing or unreadable file; the preview then
					// stays empty, but shopImagePath is still set and sent.
					mBitmap = BitmapFactory.decodeFile(imagePath);
					if (mBitmap != null) {
						sendImage.setImageBitmap(mBitmap);
					}
					// Removes the temporary image named by mTempFileName from the same folder
					// after the chosen picture is loaded.
					String filePath = android.os.Environment.getExternalStorageDirectory()+"/CynoRaLife/"+mTempFileName+".jpg";
					File f = new File(filePath);
					if (f != null && f.exists()) {
						f.delete();
					}
				}
			}
			break;
		case REQUEST_GALLERY://相册
			if (resultCode == Activity.RESULT_OK) {
				// Gallery results use the same doChoose sizing as the camera, with false as the
				// first argument instead of true.
				doChoose(false, data, true, Common.getCamerUrl(mContext),screemWidth, imageHeight);
			}
			break;
		}
	}
	

}
