/*
 * Plays the voice message stored as a clicked view's tag, keeping at most one MediaPlayer alive at
 * a time. onClick works as a toggle: a second click on the message now playing stops it. Otherwise
 * any current playback is stopped, and the message is played from its local file or handed to down
 * when no local file exists. play, onClick and the completion callback all go through stop, which
 * releases the player and clears the remembered tag, so getMessageTag names only the message
 * playing or waiting for its download.
 */
package com.ixdelix.action;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.cynora.thinkchatsdk.entity.TCMessage;
import com.ixdelix.global.FeatureFunction;

import java.io.File;

/**
 * 语音消息的播放：点击的控件的 tag 是语音消息。本地有文件（发送前的本地路径，或已下载到
 * ReaderImpl.getAudioPath 下、以 FeatureFunction.generator(网址) 命名的文件）就播放，否则调用 down 去下载，
 * 下载完由调用方再调用 play。再次点击正在播放的消息则停止。getMessageTag 是正在播放（或等待下载）的消息，没有时为 ""。
 */
public class AudioPlayListener implements View.OnClickListener {

	private final Context mContext;
	private MediaPlayer mPlayer;
	private String mMessageTag = "";

	public AudioPlayListener(Context context) {
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		if (!(v.getTag() instanceof TCMessage)) {
			return;
		}
		TCMessage message = (TCMessage) v.getTag();
		// The toggle needs both a live player and a matching tag; a message only recorded by down
		// has no player, so clicking it again runs the file lookup again instead of stopping.
		if (mPlayer != null && mMessageTag.equals(message.getMessageTag())) {
			stop();
			return;
		}
		stop();
		if (getVoiceFile(message) != null) {
			play(message);
		} else {
			down(message);
		}
	}

	/** 语音文件不在本地：记下这条消息，子类去下载 */
	public void down(TCMessage message) {
		mMessageTag = message.getMessageTag();
	}

	public void play(TCMessage message) {
		// Stopping first keeps a single player even when play is called directly after a download
		// finishes.
		stop();
		File file = getVoiceFile(message);
		if (file == null) {
			return;
		}
		mMessageTag = message.getMessageTag();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(file.getAbsolutePath());
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	public void stop() {
		if (mPlayer != null) {
			try {
				// stop throws IllegalStateException when prepare failed before start, and catching
				// it lets release still run.
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// 还没开始播放
			}
			mPlayer.release();
			mPlayer = null;
		}
		mMessageTag = "";
	}

	public String getMessageTag() {
		return mMessageTag;
	}

	private File getVoiceFile(TCMessage message) {
		if (message.getVoiceMessageBody() == null) {
			return null;
		}
		String url = message.getVoiceMessageBody().getVoiceUrl();
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// A value starting with "http" is mapped to its downloaded copy in the audio directory;
		// any other value is taken as a local path, such as a file recorded before sending.
		File file = url.startsWith("http") ? new File(ReaderImpl.getAudioPath(mContext), FeatureFunction.generator(url))
				: new File(url);
		return file.exists() ? file : null;
	}
}
