/*
 * Lets a user ask to join a group with a typed reason, a recorded voice note, or both. Holding the
 * record button drives ReaderImpl, whose stop override checks the recording and loads it into a
 * SoundPool for playback; the delete icon discards it and brings the record button back.
 * Submitting checks the group, login and network, then calls applyJoinGroup on a background
 * thread. That thread posts progress messages to mBaseHandler and the result to mHandler, and a
 * successful answer closes the screen.
 */
package com.ixdelix;

import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdelix.action.AudioRecorderAction;
import com.ixdelix.action.ReaderImpl;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Group;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.net.LoveLifeException;
import com.cynora.framework.view.XZToast;

import java.io.File;

/**
 * 
 * <p>Title: ApplyJoinGroupActivity.java</p>
 * <p>Description: 申请加入群</p>
 */
public class ApplyJoinGroupActivity extends IndexActivity {
	private Button mPlayVoiceBtn;
	private SoundPool mSoundPool;
	private int mSoundid;
	private String mVoicePath;
	private Button mVoiceBtn;// 录音按钮
	private ImageView mDelVoice;
	private Group mGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_join_group);
	}

	@Override
	public void setupViews() {
		// The group comes from the starting intent. When it is absent, ApplyGroup refuses to
		// submit.
		mGroup = (Group) getIntent().getSerializableExtra("group");
		setTitleContent(R.drawable.back_btn, 0, "申请入群");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.new_top_title_color));

		// Registered here and unregistered in onDestroy, so the record-permission toast can appear
		// for as long as the screen exists.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lovelife.intent.action.ACTION_RECORD_AUTH");
		this.registerReceiver(mRecorderReciver, intentFilter);
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
		mReasonEdit = (EditText) findViewById(R.id.reason_edit);
		// 添加播放语音按钮 ，可以播放刚录制的语音
		mPlayVoiceBtn = (Button) findViewById(R.id.play_voice_btn);
		mPlayVoiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A sound id of 0 means no recording has been loaded yet.
				if (mSoundid != 0) {
					mSoundPool.play(mSoundid, // 播放资源id
							1, // 左声道音量
							1, // 右声道音量
							1, // 优先级,越大越高
							0, // 循环次数（0 不循环，-1永久循环）
							1); // 速度 (0.5 - 2.0 之间，1为正常速度)
				}
			}
		});
		mVoiceBtn = (Button) findViewById(R.id.voice_btn);
		mVoiceBtn.setOnTouchListener(new OnVoice());
		mDelVoice = (ImageView) findViewById(R.id.del_voice);
		mDelVoice.setOnClickListener(this);
		audioRecorder = new AudioRecorderAction(mContext);
		mReaderImpl = new ReaderImpl(mContext, mHandler, audioRecorder) {
			@Override
			public void stop(String fileName) {
				// An empty name, or a length under 2 or over 60 seconds, is rejected with a toast
				// and changes nothing. For example, a 1.5 second recording fails the short check.
				if (TextUtils.isEmpty(fileName)) {
					new XZToast(mContext, mContext.getResources().getString(
							R.string.record_time_too_short));
					return;
				}
				if (audioRecorder.getRecordTime() > 60.0F) {
					new XZToast(mContext, mContext.getResources().getString(
							R.string.record_time_too_long));
					return;
				}
				if (audioRecorder.getRecordTime() < 2.0F) {
					new XZToast(mContext, mContext.getResources().getString(
							R.string.record_time_too_short));
					return;
				}
				File file = new File(fileName);
				// Once the file is loaded, play and delete are shown and the record button is
				// hidden, so only one voice note exists at a time.
				if (file.exists()) {
					mVoicePath = fileName;
					mSoundid = mSoundPool.load(mVoicePath, 1);
					mDelVoice.setVisibility(View.VISIBLE);
					mPlayVoiceBtn.setVisibility(View.VISIBLE);
					mVoiceBtn.setVisibility(View.GONE);
				} else {
					new XZToast(mContext, mContext.getResources().getString(
							R.string.file_not_exist));
				}
			}
		};
		// Created at the end of setup, after mReaderImpl; it plays up to 3 music-type streams at
		// once.
		mSoundPool = new SoundPool(3,// 指定最多可支持几个音频同时播放
				AudioManager.STREAM_MUSIC, // 声音的类型
				0);// 声音品质
	}

	@SuppressLint("NewApi")
	class OnVoice implements View.OnTouchListener {

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Without an SD card the touch is consumed and no dialog opens.
				if (!FeatureFunction.checkSDCard()) {
					return true;
				}
				mReaderImpl.showDg();
				break;

			case MotionEvent.ACTION_UP:
				// If mIsStop is still false, lifting the finger cancels the dialog. If it is true,
				// it is only reset to false for the next press.
				if (!mReaderImpl.mIsStop) {
					mReaderImpl.cancelDg();
				} else {
					mReaderImpl.mIsStop = false;
				}
				break;
			}
			// Returning true for every event consumes the press, so the button keeps receiving the
			// rest of the gesture, including ACTION_UP.
			return true;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commint_btn:
			mInputReason = mReasonEdit.getText().toString().trim();
			// Submission needs a reason or a voice note, and either one alone is enough.
			if (TextUtils.isEmpty(mInputReason)
					&& TextUtils.isEmpty(mVoicePath)) {
				new XZToast(mContext, "入群理由不能为空");
				return;
			}
			ApplyGroup();
			break;
		case R.id.del_voice:
			// Discarding the note passes its path to deleteImgFile, clears mVoicePath so it is not
			// submitted, and restores the record button.
			deleteImgFile(mVoicePath);
			mVoicePath = null;
			mDelVoice.setVisibility(View.GONE);
			mVoiceBtn.setVisibility(View.VISIBLE);
			mPlayVoiceBtn.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Same handling as lifting the finger, so leaving the screen while recording ends the
		// dialog.
		if (!mReaderImpl.mIsStop) {
			mReaderImpl.cancelDg();
		} else {
			mReaderImpl.mIsStop = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered here. The first must stay paired with its registration
		// in setupViews.
		unregisterReceiver(mRecorderReciver);
		unregisterReceiver(mReaderImpl.getBroadcastReceiver());
		if (mSoundPool != null) {
			mSoundPool.release();
		}
	}

	private BroadcastReceiver mRecorderReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			if (action.equals("com.lovelife.intent.action.ACTION_RECORD_AUTH")) {
				new XZToast(mContext, mContext.getResources().getString(
						R.string.record_auth_control));
			}
		};
	};
	private String mInputReason;
	private Button mCommitBtn;
	private EditText mReasonEdit;// 入群理由
	private AudioRecorderAction audioRecorder;// 录音
	private ReaderImpl mReaderImpl;
	/**
	 * Created on the thread that builds the activity, so results posted from the submit thread are
	 * handled there. Message 11121 carries the AppState returned by applyJoinGroup.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11121:
				AppState resultState = (AppState) msg.obj;
				if (resultState == null) {
					String desc = mContext.getResources().getString(
							R.string.commit_data_error);
					new XZToast(mContext, desc);
					return;
				}

				String msgs = resultState.errorMsg;
				// A nonzero code is a failure, shown with the server's message or a default text.
				// Only code 0 closes the screen.
				if (resultState.code != 0) {
					if (msgs == null || msgs.equals("")) {
						msgs = mContext.getResources().getString(
								R.string.commit_data_error);
					}
					new XZToast(mContext, msgs);
					return;
				}
				if (msgs == null || msgs.equals("")) {
					msgs = "申请已提交";
				}
				new XZToast(mContext, msgs);
				finish();
				break;
			}
		}

	};

	/**
	 * 
	 * @Description: 申请入群
	 */
	public void ApplyGroup() {
		if (mGroup == null) {
			new XZToast(mContext, "群不存在");
			return;
		}
		if (TextUtils.isEmpty(Common.getUid(mContext))) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			return;
		}

		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.network_error));
			return;
		}
		// The thread reads mInputReason and mVoicePath, which onClick sets before calling this
		// method.
		new Thread() {

			@Override
			public void run() {
				try {
					// 显示进度对话框
					Common.sendMsg(mBaseHandler, 69906,
							"正在提交数据,请稍后...");
					// Per the comments, 69906 opens the progress dialog and 69907 closes it. The
					// result is posted before the close.
					AppState resultState = Common.getLoveLifeInfo()
							.applyJoinGroup(mGroup.getGroupID(), mInputReason,
									mVoicePath);
					Common.sendMsg(mHandler, 11121, resultState);
					// 关闭进度对话框
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException e) {
					e.printStackTrace();
					// The exception's status code is used as a string resource id for the message.
					Common.sendMsg(mBaseHandler, 11115,
							mContext.getResources().getString(
									e.getStatusCode() ));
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

}
