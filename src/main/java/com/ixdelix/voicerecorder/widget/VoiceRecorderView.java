/*
 * Drives an AudioRecorderAction from the raw touch events of a press-to-speak button and shows a
 * centered, rounded, translucent hint bubble while recording. ACTION_DOWN starts recording into a
 * timestamped .amr file under ReaderImpl.getAudioPath. ACTION_MOVE swaps the hint depending on
 * whether the finger is above the button's top edge. ACTION_UP either cancels, or stops and
 * reports the result. Every other action resets the button and cancels the recording. The view
 * starts invisible and is shown only after a recording has started.
 */
package com.ixdelix.voicerecorder.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.action.AudioRecorderAction;
import com.ixdelix.action.ReaderImpl;

import java.io.File;

/**
 * 按住说话的录音提示：按下开始录音并显示提示；手指在按钮内显示 moveUpToCancelHint，上滑到按钮外显示
 * releaseToCancelHint；在按钮内松手结束录音并回调文件路径和秒数（没录成时路径为 null），在按钮外松手取消。
 * 录音开始不了（如没有权限）时发广播 ACTION_RECORD_AUTH。
 */
public class VoiceRecorderView extends RelativeLayout {

	private final AudioRecorderAction mRecorder;
	private final TextView mHintView;
	/**
	 * Both hints stay empty text until their setters are called.
	 */
	private String mMoveUpToCancelHint = "";
	private String mReleaseToCancelHint = "";

	public VoiceRecorderView(Context context) {
		this(context, null);
	}

	public VoiceRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRecorder = new AudioRecorderAction(context);
		// Density converts the 16dp padding and the 8dp corner radius to pixels; for example,
		// density 2 gives 32px padding and a 16px radius.
		float density = context.getResources().getDisplayMetrics().density;
		mHintView = new TextView(context);
		mHintView.setTextColor(Color.WHITE);
		mHintView.setGravity(Gravity.CENTER);
		int padding = (int) (16 * density);
		mHintView.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		// ARGB black with alpha 0x99, about 60% opacity, so the content behind the bubble stays
		// faintly visible.
		background.setColor(0x99000000);
		background.setCornerRadius(8 * density);
		mHintView.setBackgroundDrawable(background);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(mHintView, params);
		setVisibility(View.INVISIBLE);
	}

	public void setShowMoveUpToCancelHint(String hint) {
		mMoveUpToCancelHint = hint;
	}

	public void setShowReleaseToCancelHint(String hint) {
		mReleaseToCancelHint = hint;
	}

	/**
	 * 交给“按住说话”按钮的触摸事件。
	 */
	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			// The millisecond timestamp in the file name gives successive recordings distinct
			// names.
			File file = new File(ReaderImpl.getAudioPath(getContext()), "voice_" + System.currentTimeMillis() + ".amr");
			// When startRecord fails, the button is released, the hint stays hidden and a
			// broadcast is sent so the app can react. The event is still consumed.
			if (!mRecorder.startRecord(file)) {
				v.setPressed(false);
				getContext().sendBroadcast(new Intent(ReaderImpl.ACTION_RECORD_AUTH));
				return true;
			}
			mHintView.setText(mMoveUpToCancelHint);
			setVisibility(View.VISIBLE);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Event coordinates are relative to the touched button, so a negative y means the
			// finger has slid above its top edge.
			mHintView.setText(event.getY() < 0 ? mReleaseToCancelHint : mMoveUpToCancelHint);
			return true;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			setVisibility(View.INVISIBLE);
			// If recording never started, for example because startRecord failed on down, the
			// release only hides the view.
			if (!mRecorder.isRecording()) {
				return true;
			}
			if (event.getY() < 0) {
				mRecorder.cancelRecord();
			} else {
				// getRecordTime is read after stopRecord and cast to int before it is passed to
				// the callback.
				String path = mRecorder.stopRecord();
				if (callback != null) {
					callback.onVoiceRecordComplete(path, (int) mRecorder.getRecordTime());
				}
			}
			return true;
		// ACTION_CANCEL and any other action land here. Returning false leaves the event
		// unconsumed.
		default:
			v.setPressed(false);
			setVisibility(View.INVISIBLE);
			mRecorder.cancelRecord();
			return false;
		}
	}

	public interface EaseVoiceRecorderCallback {
		void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
	}
}
