package com.ixdelix.merchant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelix.account.Users;
import com.ixdelix.entity.User;
import com.ixdelix.global.GlobalInterface;



/**
 * Test support: registers a user with the backend stand-in and keeps the answer through Common
 * as LoginActivity does; posts to the stand-in the way the app's screens do.
 */
final class Seller {

	private static int sPhone = 0;

	private Seller() {
	}

	/** A new registered user, kept as the logged-in one. */
	static User login(String name) throws Exception {
		String phone = "139" + String.format("%08d", (int) (System.nanoTime() % 100000000L) + sPhone++);
		String code = Users.code(phone);
		JSONObject answer = post(GlobalInterface.REGIST, "phone", phone, "password", "123456", "code", code,
				"name", name);
		User user = JSON.parseObject(answer.getString("data"), User.class);
		return com.ixdelix.Phone.keep(user);
	}

	/** Posts the fields (name, value, ...) to a path of the stand-in and returns its answer. */
	static JSONObject post(String path, String... fields) throws Exception {
		return com.ixdelix.Phone.post("https://www.app.example/index.php" + path, fields);
	}
}
