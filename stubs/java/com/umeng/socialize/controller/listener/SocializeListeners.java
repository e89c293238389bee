package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng share SDK's SocializeListeners: the share and share-board listeners.
 */
public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		/** eCode 200 is success; 40000 cancelled; 40002 failed; -101 not signed in. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}

	public interface UMShareBoardListener {

		void onShow();

		void onDismiss();
	}
}
