package com.ixdelix.money;

import com.alibaba.fastjson.JSONObject;
import com.cynora.thinkchatsdk.TCChatManager;
import com.ixdelix.LoveLifeApp;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.robolectric.RuntimeEnvironment;


import stub.server.BackendStub;

/**
 * Posts to the backend stand-in as the app does, and keeps a registered user logged in through
 * Common as LoginActivity does. Extra user fields (balance, real_status) go in with the
 * registration, as a stored user's fields.
 */
final class Accounts {

	static final String SERVER = "http://www.app.example/index.php";

	private Accounts() {
	}

	/** Registers phone with the given fields and logs it in. */
	static User login(String phone, String... fields) throws Exception {
		BackendStub.start();
		String code = post("/User/Api/getCode", "phone", phone).getJSONObject("data").getString("code");
		String[] all = new String[fields.length + 10];
		String[] base = { "phone", phone, "password", "123456", "code", code, "name", "u" + phone, "gender", "1" };
		System.arraycopy(base, 0, all, 0, 10);
		System.arraycopy(fields, 0, all, 10, fields.length);
		User user = post("/user/Api/regist", all).getObject("data", User.class);
		Common.saveLoginResult(RuntimeEnvironment.getApplication(), user);
		Common.setUid(user.uid);
		Common.setToken(user.token);
		return user;
	}

	/**
	 * Logs in a user of the stand-in's seed (password 123456) as LoginActivity does, the chat
	 * connection included (the one before logged out); what came while away is handed over.
	 */
	static User seeded(String phone) throws Exception {
		BackendStub.start();
		User user = post("/User/Api/login", "phone", phone, "password", "123456").getObject("data", User.class);
		TCChatManager.getInstance().logoutXmpp();
		Common.saveLoginResult(RuntimeEnvironment.getApplication(), user);
		Common.setUid(user.uid);
		Common.setToken(user.token);
		LoveLifeApp.getInstance().loginChat();
		Thread.sleep(700);
		return user;
	}

	/** Posts the form as the given (logged in) user, or anonymously when user is null. */
	static JSONObject post(String path, String... kv) throws Exception {
		return com.ixdelix.Phone.post(SERVER + path, kv);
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
}
