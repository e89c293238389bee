package com.ixdelix.chat;

import com.alibaba.fastjson.JSONObject;
import com.cynora.thinkchatsdk.TCChatManager;
import com.ixdelix.Phone;
import com.ixdelix.LoveLifeApp;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.robolectric.RuntimeEnvironment;


import stub.server.BackendStub;

/**
 * Posts to the backend stand-in as the app does (a second account's side of a chat), and keeps a
 * user logged in through Common as LoginActivity does.
 */
final class Chatters {

	static final String SERVER = "http://www.app.example/index.php";

	private Chatters() {
	}

	/**
	 * A clean start for a test: an empty backend stand-in, no chat connection, and no screens of
	 * an earlier test left listening on the app's event bus (a static of the process).
	 */
	static void fresh() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		TCChatManager.getInstance().logoutXmpp();
		java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/** Registers a user with the phone and name. */
	static User register(String phone, String name) throws Exception {
		BackendStub.start();
		String code = post("/User/Api/getCode", "phone", phone).getJSONObject("data").getString("code");
		return post("/user/Api/regist", "phone", phone, "password", "123456", "code", code, "name", name, "gender", "1")
				.getObject("data", User.class);
	}

	/** Keeps the user logged in on the phone, as LoginActivity does (the one before logged out of the chat server). */
	static User login(User user) {
		TCChatManager.getInstance().logoutXmpp();
		Common.saveLoginResult(RuntimeEnvironment.getApplication(), user);
		Common.setUid(user.uid);
		Common.setToken(user.token);
		LoveLifeApp.getInstance().loginChat();
		// the chat server hands over what came while the user was away
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return user;
	}

	/** Asserts that the top screen shows each text; returns what it shows. */
	static String shows(Phone phone, String... texts) {
		String screen = phone.screen();
		for (String text : texts) {
			if (!screen.contains(text)) {
				throw new AssertionError("no \"" + text + "\" on\n" + screen);
			}
		}
		return screen;
	}

	/** Makes the two users friends: a asks, b accepts. */
	static void befriend(User a, User b) throws Exception {
		post(a, "/User/Api/add_friend", "fuid", b.uid);
		post(b, "/User/Api/friend_check", "fuid", a.uid, "action", "0");
	}

	/** Posts as user (uid and token added). */
	static JSONObject post(User user, String path, String... kv) throws Exception {
		String[] all = new String[kv.length + 4];
		all[0] = "uid";
		all[1] = user.uid;
		all[2] = "token";
		all[3] = user.token;
		System.arraycopy(kv, 0, all, 4, kv.length);
		return post(path, all);
	}

	static JSONObject post(String path, String... kv) throws Exception {
		return com.ixdelix.Phone.post(SERVER + path, kv);
	}
}
