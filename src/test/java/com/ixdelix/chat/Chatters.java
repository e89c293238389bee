package com.ixdelix.chat;

import com.alibaba.fastjson.JSONObject;
import com.cynora.thinkchatsdk.TCChatManager;
import com.ixdelix.Phone;
import com.ixdelix.LoveLifeApp;
import com.ixdelix.account.Users;
import com.ixdelix.entity.User;

/**
 * Posts to the backend stand-in as the app does (a second account's side of a chat), and keeps a
 * user logged in as LoginActivity does, the chat connection included.
 */
public final class Chatters {

	private Chatters() {
	}

	/**
	 * A clean start for a test: an empty backend stand-in, no chat connection, no screens of an
	 * earlier test left listening on the app's event bus (a static of the process), and a phone.
	 */
	public static Phone phone() {
		TCChatManager.getInstance().logoutXmpp();
		try {
			java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return Users.phone();
	}

	/** Registers a user with the phone and name (password 123456); a test's field may hold it. */
	static User register(String phone, String name) {
		try {
			return Users.register(phone, "name", name, "password", "123456", "gender", "1");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps the user logged in on the phone, as LoginActivity does (the one before logged out of the chat server). */
	public static User login(User user) {
		TCChatManager.getInstance().logoutXmpp();
		Users.login(user);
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
		return Users.post(user, path, kv);
	}

	static JSONObject post(String path, String... kv) throws Exception {
		return Users.post(path, kv);
	}
}
