package com.ixdelix.money;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.Phone;
import com.ixdelix.account.Users;
import com.ixdelix.chat.Chatters;
import com.ixdelix.entity.User;

import java.util.Arrays;

/**
 * Posts to the backend stand-in as the app does, and keeps a registered user logged in through
 * Common as LoginActivity does. Extra user fields (balance, real_status) go in with the
 * registration, as a stored user's fields.
 */
final class Accounts {

	private Accounts() {
	}

	/** A fresh start for a test: an empty store and a phone on it with nobody logged in. */
	static Phone phone() {
		return Users.phone();
	}

	/** Registers phone (password 123456) with the given fields and logs it in. */
	static User login(String phone, String... fields) throws Exception {
		String[] all = Arrays.copyOf(fields, fields.length + 4);
		System.arraycopy(new String[] { "password", "123456", "gender", "1" }, 0, all, fields.length, 4);
		return Users.login(phone, all);
	}

	/**
	 * Logs in a user of the stand-in's seed (password 123456) as LoginActivity does, the chat
	 * connection included (the one before logged out); what came while away is handed over.
	 */
	static User seeded(String phone) throws Exception {
		return Chatters.login(post("/User/Api/login", "phone", phone, "password", "123456").getObject("data", User.class));
	}

	static JSONObject post(String path, String... kv) throws Exception {
		return Users.post(path, kv);
	}

	/** Posts as user (uid and token added). */
	static JSONObject post(User user, String path, String... kv) throws Exception {
		return Users.post(user, path, kv);
	}
}
