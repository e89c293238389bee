/*
 * Records microphone audio as AMR-NB into a file the caller names and measures its length in
 * seconds. startRecord first cancels any recording still running, deleting that file, then opens
 * the new file itself and passes its descriptor to MediaRecorder. stopRecord stops, computes the
 * duration and returns the path; cancelRecord does the same but deletes the file. release closes
 * both the recorder and the stream, and isRecording is true while a recorder object is held.
 */
package com.ixdelix.action;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音：用 MediaRecorder 把麦克风录成 AMR 文件（文件由这里建立，MediaRecorder 写入它的描述符），
 * 并记下录音时长。
 */
public class AudioRecorderAction {

	private MediaRecorder mRecorder;
	private FileOutputStream mOutput;
	private String mFilePath;
	private long mStartTime;
	private float mRecordTime;

	public AudioRecorderAction(Context context) {
	}

	/**
	 * 开始录到 file，先停掉正在进行的录音。
	 * @return 是否开始（没有录音权限等情况为 false）
	 */
	public boolean startRecord(File file) {
		cancelRecord();
		mFilePath = file.getAbsolutePath();
		mRecordTime = 0;
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mOutput = new FileOutputStream(file);
			mRecorder.setOutputFile(mOutput.getFD());
			mRecorder.prepare();
			mRecorder.start();
			// The start time is taken only after start succeeds, so preparation time is not
			// counted in the duration.
			mStartTime = System.currentTimeMillis();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			release();
			mFilePath = null;
			return false;
		}
	}

	public boolean isRecording() {
		return mRecorder != null;
	}

	/**
	 * 结束录音。
	 * @return 录音文件路径；没有在录或录音失败时为 null
	 */
	public String stopRecord() {
		if (mRecorder == null) {
			return null;
		}
		// For example, 3500 ms gives 3.5 seconds; the duration is stored even when stop fails and
		// the path comes back null.
		mRecordTime = (System.currentTimeMillis() - mStartTime) / 1000f;
		String path = mFilePath;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音太短或没有数据时 stop 会失败，这时文件无效
			new File(path).delete();
			path = null;
		}
		release();
		return path;
	}

	/** 结束录音并删除文件 */
	public void cancelRecord() {
		if (mRecorder != null) {
			// Reusing stopRecord releases the recorder and closes the stream before the cancelled
			// file is deleted.
			String path = stopRecord();
			if (path != null) {
				new File(path).delete();
			}
		}
	}

	/**
	 * @return 最近一次录音的时长（秒）
	 */
	public float getRecordTime() {
		return mRecordTime;
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (mOutput != null) {
			try {
				mOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOutput = null;
		}
	}
}
