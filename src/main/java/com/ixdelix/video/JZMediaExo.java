package com.ixdelix.video;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * 视频播放引擎。代替原来基于 ExoPlayer 的引擎：这里用 JiaoZi 自带的 android.media.MediaPlayer 引擎播放。
 */
public class JZMediaExo extends JZMediaSystem {

	public JZMediaExo(Jzvd jzvd) {
		super(jzvd);
	}
}
