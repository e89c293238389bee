/*
 * Builds a post from typed text, an optional recorded voice clip and an optional background image,
 * tags it with the device's city, and submits it on a worker thread. A one-off location request
 * starts when the views are set up and caches latitude, longitude and city. The send button checks
 * the text and the city before calling sendVent. The worker posts the returned AppState to
 * mHandler, which closes the screen with RESULT_OK on code 0. onDestroy releases the broadcast
 * receiver, the recorder receiver, any pending location client and the SoundPool.
 */
package com.ixdelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.action.AudioRecorderAction;
import com.ixdelix.action.ReaderImpl;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.net.LoveLifeException;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.File;

public class SendVentRingActivity extends PhotoBaseActivity{

	private EditText mContentEdit;
	/**
	 * Set only when the recorder's stop callback accepts a clip, and cleared on delete, so it is
	 * null when no voice is attached and is passed to ventAdd as is.
	 */
	private String mVoicePath;
	private ImageView mDelVoice;
	private AudioRecorderAction audioRecorder;
	private Button mPlayVoiceBtn;
	private Button mVoiceBtn;
	private ReaderImpl mReaderImpl;
	private SoundPool mSoundPool;
	/**
	 * SoundPool id of the loaded clip; the play button does nothing while it is still 0.
	 */
	private int mSoundid;
	private String mInputContent;
	/**
	 * Latitude and longitude stay 0.0 until a fix arrives; a null or empty city blocks sending.
	 */
	private double mLat;
	private double mLng;
	private String mLocationCity;
	/**
	 * Non-null only while a location request is pending, which stops getLocationData from starting
	 * a second one.
	 */
	LocationClient mLocationClient;
	private LinearLayout mBgLayout;
	private ImageView mImageBg;
	private XZImageLoader mImageLoader;
	/**
	 * Path of the picked background image, filled in from the REQUEST_PICTURE result and sent with
	 * the post.
	 */
	private String mImageFilePahth;
	private RelativeLayout mNormalBgLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
		mImageLoader = new XZImageLoader(mContext);
		setContentView(R.layout.send_vent_ring_view);
	}

	/**
	 * Lets onDestroy unregister chatReceiver only after registerReceiver has run.
	 */
	private boolean mIsRegisterReceiver = false;

	@Override
	public void setupViews() {
		setChildRightTextTitleContent(R.drawable.back_btn, R.string.realse, R.string.vent_ring);
		mRightLayout.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		getLocationData(false);
		mContentEdit = (EditText)findViewById(R.id.content_edit);

		mBgLayout = (LinearLayout) findViewById(R.id.bg_layout);
		mBgLayout.setOnClickListener(this);

		mImageBg = (ImageView) findViewById(R.id.image_bg);
		mNormalBgLayout = (RelativeLayout) findViewById(R.id.noraml_bg_layout);
		
		// Plays back the recorded voice clip
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		audioRecorder = new AudioRecorderAction(getBaseContext());
		// The stop override receives the recorded file path and decides whether the clip is kept.
		mReaderImpl = new ReaderImpl(mContext,mHandler, audioRecorder) {
			@Override
			public void stop(String path) {
				// Checks run in order: empty path, then over 60 s, then under 2 s. A 1.5 s clip is
				// rejected as too short, a 61 s clip as too long, and a clip of exactly 60 s is
				// kept.
				if (TextUtils.isEmpty(path)) {
					new XZToast(SendVentRingActivity.this.mContext,
							SendVentRingActivity.this.mContext.getResources().getString(R.string.record_time_too_short));
					return;
				}
				if (SendVentRingActivity.this.audioRecorder.getRecordTime() > 60F) {
					new XZToast(SendVentRingActivity.this.mContext,
							SendVentRingActivity.this.mContext.getResources().getString(R.string.record_time_too_long));
					return;
				}

				if (SendVentRingActivity.this.audioRecorder.getRecordTime() < 2F) {
					new XZToast(SendVentRingActivity.this.mContext,
							SendVentRingActivity.this.mContext.getResources().getString(R.string.record_time_too_short));
					return;
				}

				// Only a file that exists is kept; the record button is then swapped for the play
				// and delete controls.
				File file = new File(path);
				if (file.exists()) {
					mVoicePath = path;
					mSoundid = mSoundPool.load(mVoicePath, 1);
					mDelVoice.setVisibility(View.VISIBLE);
					mPlayVoiceBtn.setVisibility(View.VISIBLE);
					mVoiceBtn.setVisibility(View.GONE);
				} else {
					new XZToast(SendVentRingActivity.this.mContext,
							SendVentRingActivity.this.mContext.getResources().getString(R.string.file_not_exist));
				}

			}
		};
		mPlayVoiceBtn = (Button) findViewById(R.id.play_voice_btn);
		mPlayVoiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSoundid != 0) {
					// Both volumes 1, priority 1, loop 0 so the clip plays once, rate 1 for normal
					// speed.
					mSoundPool.play(mSoundid, 1, 1, 1, 0, 1);
				}
			}
		});
		mVoiceBtn = (Button) findViewById(R.id.voice_btn);
		mVoiceBtn.setOnTouchListener(new OnVoice());
		mDelVoice = (ImageView)findViewById(R.id.del_voice);
		mDelVoice.setOnClickListener(this);
	}
	
	/**
	 * Starts a single location request unless one is already pending.
	 */
	private void getLocationData(boolean ismapCommit) {
		if (mLocationClient == null) {
			showProgressDialog("定位中");
			mLocationClient = ToolUtil.getLocation(mContext,new BDLocationListener() {
				@Override
				public void onReceiveLocation(final BDLocation location) {
					// The dialog is hidden even when location is null, and the earlier coordinates
					// are then kept.
					hideProgressDialog();
					if (location != null) {					
						mLat = location.getLatitude();
						mLng = location.getLongitude();
						mLocationCity = location.getCity();
					}
					// Stopping and clearing the client after the first callback means a later
					// call, such as from the send button, can start a new request.
					if (mLocationClient != null) {
						mLocationClient.stop();
						mLocationClient = null;
					}
					// Saves the current coordinates as strings; with no fix yet this stores 0.0
					// and 0.0.
					MapInfo mapInfo = new MapInfo();
					mapInfo.setLat(String.valueOf(mLat));
					mapInfo.setLon(String.valueOf(mLng));
					Common.saveCurrentLocation(mContext, mapInfo);
				}
			});
		}
	}
	/**
	 * Pressing opens the recording dialog when the SD card check passes. On release the dialog is
	 * cancelled unless mIsStop is set, in which case the flag is only reset. Returning true
	 * consumes every event so the button also gets ACTION_UP.
	 */
	class OnVoice implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (FeatureFunction.checkSDCard()) {
					mReaderImpl.showDg();
				}

				break;
			case MotionEvent.ACTION_UP:
				if (!mReaderImpl.mIsStop) {
					mReaderImpl.cancelDg();
				} else {
					mReaderImpl.mIsStop = false;
				}
				break;
			}
			return true;
		}

	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lovelife.intent.action.ACTION_RECORD_AUTH");

		// The same action string is matched in chatReceiver, which shows the record_auth_control
		// toast.
		this.registerReceiver(this.chatReceiver, intentFilter);
		mIsRegisterReceiver = true;
	}

	private void unregisterReceiver() {
		this.unregisterReceiver(this.chatReceiver);
	}

	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals("com.lovelife.intent.action.ACTION_RECORD_AUTH")) {
				new XZToast(SendVentRingActivity.this.mContext,
						SendVentRingActivity.this.mContext.getResources().getString(R.string.record_auth_control));
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The keyboard is hidden on every click before the click is handled.
		hideKeyboard();
		switch (v.getId()) {
		case R.id.right_layout:	
			mInputContent = mContentEdit.getText().toString();
			if (TextUtils.isEmpty(mInputContent)) {
				new XZToast(mContext, "想说点什么呢?");
				return;
			}
			// Text made only of whitespace passes isEmpty but is empty after trim and the
			// replacements, so "  \n " gets the prompt toast. The 120 limit counts the raw text,
			// spaces included, so 121 characters are refused.
			if (mInputContent != null && !mInputContent.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").equals("")) {
				if (mInputContent.length() > 120) {
					new XZToast(mContext, "发布内容不能超过120个字");
					break;
				}
			} else {
				new XZToast(mContext, "想说点什么呢?");
				return;
			}
			// With no city yet, a new location request starts and the user has to tap send again.
			if (TextUtils.isEmpty(mLocationCity)) {
				getLocationData(false);
				return;
			}
			
			sendVent();
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.bg_layout:
			selectImg();
			break;
		case R.id.del_voice:
			// Deletes the clip file, clears the path and brings back the record button.
			deleteImgFile(mVoicePath);
			mVoicePath = null;
			mDelVoice.setVisibility(View.GONE);
			mVoiceBtn.setVisibility(View.VISIBLE);
			mPlayVoiceBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void sendVent() {
		// Checks the network on the UI thread before the worker is started.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(R.string.network_error));
			return;
		}
		new Thread(){
			public void run() {
				try {
					Common.sendMsg(mBaseHandler, 69906, "正在提交数据,请稍后...");
					// Runs on the worker and reads the fields as they are at that moment.
					final AppState state = Common.getLoveLifeInfo().ventAdd(mLocationCity,mInputContent,mVoicePath,mImageFilePahth);
					// Delivered to mHandler's case 11121.
					Common.sendMsg(mHandler, 11121, state);
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					// The exception supplies a string resource id through getStatusCode.
					Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(69907);
					Common.sendMsg(mBaseHandler, 11115, mContext.getResources().getString(R.string.commit_data_error));
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            Log.e("SendVentRing-handMessage", msg.what+"");
			switch (msg.what) {
			case 11121:
				final AppState state = (AppState) msg.obj;
				if (state == null) {
					new XZToast(mContext,mContext.getResources().getString(R.string.commit_data_error));
					return;
				}
				String errorMsg =  state.errorMsg;
				// Reads the server's message and status code from the returned AppState.
				int statuCode = state.code;
				// Code 0 closes the screen with RESULT_OK and shows the server message, if any.
				// Any other code keeps it open and shows the message, or commit_data_error when it
				// is empty.
				if (statuCode == 0) {
					if (errorMsg != null && !errorMsg.equals("")) {
						new XZToast(mContext,errorMsg);
					}
					setResult(RESULT_OK);
					finish();
				} else {

					errorMsg = (errorMsg == null || errorMsg.equals("")) ? mContext.getResources().getString(R.string.commit_data_error) : errorMsg;
					new XZToast(mContext,errorMsg);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Same handling as releasing the voice button, so the recording dialog is not left open
		// when the screen pauses.
		if (!mReaderImpl.mIsStop) {
			mReaderImpl.cancelDg();
		} else {
			mReaderImpl.mIsStop = false;
		}
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate and setupViews acquired; SoundPool and the location client are
		// set to null after being released.
		if (mIsRegisterReceiver) {
			unregisterReceiver();
		}
		if (mReaderImpl != null) {
			mReaderImpl.unregisterRecordReceiver();
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}
	@Override
	public void selectImg() {
		// Index 0 of camer_item opens the gallery and index 1 opens the camera with a file name
		// from getPhotoFileName(1).
		MMAlert.showAlert(mContext, "", mContext.getResources().getStringArray(R.array.camer_item), null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				Log.e("whichButton", "whichButton: " + whichButton);
				switch (whichButton) {
				case 0:
					getImageFromGallery();
					break;
				case 1:
					getImageFromCamera(FeatureFunction.getPhotoFileName(1));
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				// Camera and gallery results both go to doChoose; the first argument is true only
				// for the camera.
				doChoose(true, data,false, Common.getCamerUrl(mContext),0,0);
			}
			break;
		case REQUEST_GALLERY:
			if (resultCode == RESULT_OK) {
				doChoose(false, data,false, Common.getCamerUrl(mContext),0,0);
			}
			break;
		case REQUEST_PICTURE:
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					mImageFilePahth = path;
					mImageLoader.loadImage(mContext, mImageBg, "file://" + path);
					mImageBg.setVisibility(View.VISIBLE);
					mNormalBgLayout.setVisibility(View.GONE);
				}
			}
		default:
			break;
		}
	}
}
