/*
 * Keeps a mute flag and applies it as volume 0 or 1 to both channels of the media interface. It
 * does this when setValue is called and again in onPrepared, so a flag set before the engine
 * exists or before it is prepared still takes effect once playback is ready.
 */
package com.ixdelix.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 可静音的视频播放器：setValue(true) 静音，setValue(false) 恢复声音；设置在开始播放前也有效。
 */
public class MyJzvdStd extends JzvdStd {

	private boolean mMute;

	public MyJzvdStd(Context context) {
		super(context);
	}

	public MyJzvdStd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param mute true 静音
	 * @return 设置后是否有声音
	 */
	public boolean setValue(boolean mute) {
		mMute = mute;
		applyVolume();
		return !mMute;
	}

	private void applyVolume() {
		if (mediaInterface != null) {
			float volume = mMute ? 0f : 1f;
			mediaInterface.setVolume(volume, volume);
		}
	}

	@Override
	public void onPrepared() {
		super.onPrepared();
		applyVolume();
	}

	/** 停止并释放所有正在播放的视频 */
	public static void resetAllVideos() {
		releaseAllVideos();
	}
}
