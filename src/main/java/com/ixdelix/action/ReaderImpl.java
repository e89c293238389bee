/*
 * Drives hold-to-record. showDg starts the shared AudioRecorderAction on a new timestamped .amr
 * file in the audio directory, shows a non-cancelable tip dialog and schedules mTick on the given
 * Handler. mTick runs once a second, updates the seconds shown and, at 60 seconds, ends the
 * recording itself and sets mIsStop. Recording ends through finishRecord in every case (time
 * limit, cancelDg, screen off), which removes the tick, dismisses the dialog and passes
 * stopRecord's result to the subclass's stop. The screen-off receiver is registered in the
 * constructor and stays registered until unregisterRecordReceiver.
 */
package com.ixdelix.action;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

/**
 * 按住录音：showDg 显示录音提示框并开始录音，cancelDg 结束录音、关闭提示框并把文件路径交给 stop
 * （没有录成时为 null）。录满 60 秒自动结束，这时 mIsStop 为 true，调用方松手时据此不再调用 cancelDg。
 * 录音开始不了（如没有权限）时发广播 ACTION_RECORD_AUTH。录音中屏幕关闭则结束录音。
 */
public abstract class ReaderImpl {

	/**
	 * Sent by showDg when startRecord fails; in that case no dialog is shown and no tick is
	 * scheduled.
	 */
	public static final String ACTION_RECORD_AUTH = "com.lovelife.intent.action.ACTION_RECORD_AUTH";
	private static final int MAX_RECORD_MILLIS = 60 * 1000;

	/** 录音已自动结束（录满时长） */
	public boolean mIsStop = false;

	private final Context mContext;
	private final Handler mHandler;
	private final AudioRecorderAction mRecorder;
	private Dialog mDialog;
	private TextView mTipView;
	private long mStartTime;
	private boolean mReceiverRegistered;

	/**
	 * Each run reschedules itself one second later, so the text counts whole elapsed seconds, for
	 * example 4200 ms shows 4; removeCallbacks in finishRecord ends the chain.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long elapsed = System.currentTimeMillis() - mStartTime;
			if (elapsed >= MAX_RECORD_MILLIS) {
				finishRecord();
				// mIsStop is set after finishRecord, so stop(path) has already run by the time
				// callers see it true.
				mIsStop = true;
				return;
			}
			if (mTipView != null) {
				mTipView.setText("正在录音 " + (elapsed / 1000) + "\"\n松开手指结束录音");
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a recording in progress is ended; with no recording, the screen turning off
			// does nothing.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && mRecorder.isRecording()) {
				cancelDg();
			}
		}
	};

	public ReaderImpl(Context context, Handler handler, AudioRecorderAction recorder) {
		mContext = context;
		mHandler = handler;
		mRecorder = recorder;
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		mReceiverRegistered = true;
	}

	/** 录音结束：path 是录音文件，没有录成时为 null */
	public abstract void stop(String path);

	/** 录音文件所在的目录（不存在时建立） */
	public static File getAudioPath(Context context) {
		// getExternalFilesDir can return null when external storage is unavailable, so the
		// internal files directory is the fallback.
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "audio");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 构造时注册的广播接收者，调用方可自行注销（或用 unregisterRecordReceiver） */
	public BroadcastReceiver getBroadcastReceiver() {
		return mReceiver;
	}

	public void unregisterRecordReceiver() {
		// The flag keeps a second call from unregistering again, which would throw
		// IllegalArgumentException.
		if (mReceiverRegistered) {
			mReceiverRegistered = false;
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/** 显示提示框并开始录音 */
	public void showDg() {
		mIsStop = false;
		// The millisecond timestamp gives each recording its own file name.
		File file = new File(getAudioPath(mContext), System.currentTimeMillis() + ".amr");
		if (!mRecorder.startRecord(file)) {
			mContext.sendBroadcast(new Intent(ACTION_RECORD_AUTH));
			return;
		}
		// The dialog and its text view are built once and reused for later recordings.
		if (mDialog == null) {
			mDialog = new Dialog(mContext);
			mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			mTipView = new TextView(mContext);
			// 24 dp converted to pixels, for example 72 px at density 3.
			int padding = (int) (24 * mContext.getResources().getDisplayMetrics().density);
			mTipView.setPadding(padding, padding, padding, padding);
			mTipView.setGravity(Gravity.CENTER);
			mTipView.setTextColor(Color.BLACK);
			mDialog.setContentView(mTipView);
			mDialog.setCancelable(false);
		}
		mTipView.setText("正在录音 0\"\n松开手指结束录音");
		mDialog.show();
		mStartTime = System.currentTimeMillis();
		mHandler.postDelayed(mTick, 1000);
	}

	/** 结束录音、关闭提示框；没有在录音时只关闭提示框 */
	public void cancelDg() {
		// After the 60-second limit has already ended the recording, this only dismisses a dialog
		// still showing, so stop is not called a second time.
		if (mRecorder.isRecording()) {
			finishRecord();
		} else if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void finishRecord() {
		mHandler.removeCallbacks(mTick);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		stop(mRecorder.stopRecord());
	}
}
