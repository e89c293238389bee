package com.ixdelix.merchant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
		String code = post(GlobalInterface.GETCODE, "phone", phone).getJSONObject("data").getString("code");
		JSONObject answer = post(GlobalInterface.REGIST, "phone", phone, "password", "123456", "code", code,
				"name", name);
		User user = JSON.parseObject(answer.getString("data"), User.class);
		keep(user);
		return user;
	}

	static void keep(User user) {
		Common.saveLoginResult(RuntimeEnvironment.getApplication(), user);
		Common.setUid(user.uid);
		Common.setToken(user.token);
	}

	/** Posts the fields (name, value, ...) to a path of the stand-in and returns its answer. */
	static JSONObject post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://www.app.example/index.php" + path)
				.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1;) {
			text.write(chunk, 0, n);
		}
		in.close();
		return JSON.parseObject(text.toString("UTF-8"));
	}
}
