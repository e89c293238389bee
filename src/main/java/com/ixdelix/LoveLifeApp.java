package com.ixdelix;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.bumptech.glide.request.target.ViewTarget;
import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCNotifyListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.ixdelix.global.Common;

/**
 * The application: keeps the share and chat keys that the screens read, starts the chat SDK and
 * hands the messages that it receives on to the screens by broadcast.
 */
public class LoveLifeApp extends Application {

	public static final String WX_APPID = "wx_app_id";
	public static final String WX_APPSECRET = "wx_app_secret";
	public static final String TENT_APPID = "tencent_app_id";
	public static final String TENT_APPKEY = "tencent_app_key";

	/** The chat server that the chat SDK logs in to after the app's own login. */
	public static final String CHAT_HOST = "www.chat-server.example";
	public static final String CHAT_PORT = "5222";
	public static final String CHAT_APPKEY = "lovelife";

	/** ChatUserActivity.ACTION_NOTIFY_CHAT_MESSAGE with its EXTRAS_MESSAGE, and
	 * SessionFragment.UPDATE_COUNT_ACTION: kept here so that the start needs no screen class. */
	private static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.university.intent.action.ACTION_NOTIFY_CHAT_MESSAGE";
	private static final String EXTRAS_MESSAGE = "tcmessage";
	private static final String UPDATE_COUNT_ACTION = "com.lovelife.intent.action.UPDATE_COUNT_ACTION";

	private static LoveLifeApp sInstance;

	public static LoveLifeApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		Common.verifyNetwork(this);
		// Glide keeps its request under its own tag id: the lists keep their own tags on the image views.
		try {
			ViewTarget.setTagId(R.id.glide_tag);
		} catch (IllegalArgumentException e) {
			// already set by an earlier start in this process
		}
		TCChatManager.init(this);
		TCChatManager chat = TCChatManager.getInstance();
		chat.setNotifyMessageListener(new TCNotifyMessageListener() {
			@Override
			public void onNotifyMessage(TCMessage message) {
				Intent intent = new Intent(ACTION_NOTIFY_CHAT_MESSAGE);
				intent.putExtra(EXTRAS_MESSAGE, message);
				sendBroadcast(intent);
				sendBroadcast(new Intent(UPDATE_COUNT_ACTION));
			}
		});
		chat.setNotifyListener(new TCNotifyListener() {
			@Override
			public void onNotify(TCNotifyVo vo) {
				sendBroadcast(new Intent(UPDATE_COUNT_ACTION));
			}
		});
		loginChat();
	}

	/** Logs the signed-in user in to the chat server; does nothing before the app's login. */
	public void loginChat() {
		String uid = Common.getUid(this);
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		// a new login replaces the connection of an earlier one (no message comes twice)
		TCChatManager.getInstance().logoutXmpp();
		TCChatManager.getInstance().loginXmpp(CHAT_HOST, CHAT_PORT, CHAT_APPKEY, uid,
				Common.getToken(this), new LoginListenser() {
					@Override
					public void onLoginSuccess() {
						// the session list reloads for the user now logged in
						sendBroadcast(new Intent(UPDATE_COUNT_ACTION));
					}

					@Override
					public void onLoginFailed(TCError error) {
					}
				});
	}
}
