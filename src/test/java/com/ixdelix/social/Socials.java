package com.ixdelix.social;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.Phone;
import com.ixdelix.account.Users;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Users and data for the social tests: registers users and posts to the backend stand-in as the
 * app does, keeps a user logged in through Common as LoginActivity does, makes pictures to pick and
 * clicks in popups.
 */
public final class Socials {

	static final String SERVER = "https://www.app.example/index.php";

	private Socials() {
	}

	/** A clean stand-in and a phone on it, nobody logged in. */
	static Phone phone() {
		return Users.phone();
	}

	/** Registers a user (gender 男 or 女) without logging in; a test's field may hold it. */
	static User register(String phone, String name, String gender) {
		try {
			return Users.register(phone, "name", name, "gender", gender);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps the user logged in as LoginActivity does. */
	static User login(User user) {
		return Users.login(user);
	}

	static JSONObject post(String path, String... kv) throws Exception {
		return Users.post(path, kv);
	}

	/** Posts as the user (uid and token added). */
	static JSONObject post(User user, String path, String... kv) throws Exception {
		return Users.post(user, path, kv);
	}

	/** Keeps 北京市 and its 阳光社区 as the city and community that the city picker keeps (SelectCountyListActivity). */
	public static void keepCommunity() {
		CityEntity city = new CityEntity();
		city.id = 101;
		city.name = "北京市";
		CommunityEntity entity = new CommunityEntity();
		entity.city = city;
		entity.community = new CommunityItem();
		entity.community.id = 1;
		entity.community.name = "阳光社区";
		Common.saveCurrentCommunity(RuntimeEnvironment.getApplication(), entity);
	}

	/** Posts the fields and the file (as image1) as a multipart form, as LoveLifeInfo does. */
	static JSONObject upload(User user, String path, File file, String... kv) throws Exception {
		String boundary = "----social" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] all = new String[kv.length + 4];
		System.arraycopy(new String[] { "uid", user.uid, "token", user.token }, 0, all, 0, 4);
		System.arraycopy(kv, 0, all, 4, kv.length);
		for (int i = 0; i + 1 < all.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"\r\n\r\n" + all[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image1\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		body.write(Files.readAllBytes(file.toPath()));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		OutputStream out = c.getOutputStream();
		out.write(body.toByteArray());
		out.close();
		return read(c);
	}

	private static JSONObject read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return JSONObject.parseObject(body.toString("UTF-8"));
	}

	/** A small picture (or, with a .mp4 name, a file standing for a video) in the app's files. */
	static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		if (name.endsWith(".mp4")) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		} else {
			Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xff3388cc);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		out.close();
		return file;
	}

	/** Clicks the view with the id in the latest popup window (menus and confirmations). */
	static void popupClick(Phone phone, String id) {
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id(id)).performClick();
		phone.settle();
	}

	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.ixdelix");
	}
}
