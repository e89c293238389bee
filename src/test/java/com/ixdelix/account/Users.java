package com.ixdelix.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdelix.Phone;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stub.server.BackendStub;

/**
 * Posts to the backend stand-in as the app does, keeps a registered user logged in through Common
 * as LoginActivity does, and reads what a screen shows. The other parts' helpers register, log in
 * and post through this one.
 */
public final class Users {

	static final String SERVER = "https://www.app.example/index.php";
	static final String PASSWORD = "12345678";

	private Users() {
	}

	/** A fresh start for a test: an empty store and a phone on it with nobody logged in. */
	public static Phone phone() {
		BackendStub.reset();
		// the phone starts the stand-in and forgets the uid and token that Common keeps in statics
		return new Phone(System.out);
	}

	/** Registers phone (with the given user fields) and logs it in. */
	public static User login(String phone, String... fields) throws Exception {
		return login(register(phone, fields));
	}

	/** Keeps the user logged in as LoginActivity does. */
	public static User login(User user) {
		return Phone.keep(user);
	}

	/** Registers phone with a name and gender (and the given fields), not logged in. */
	public static User register(String phone, String... fields) throws Exception {
		String[] all = new String[fields.length + 10];
		String[] base = { "phone", phone, "password", PASSWORD, "code", code(phone), "name", "u" + phone, "gender", "男" };
		// The stand-in keeps the first of a repeated field: the given fields win.
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(base, 0, all, fields.length, 10);
		return post("/user/Api/regist", all).getObject("data", User.class);
	}

	/** The code that the stand-in sends to phone now (as its SMS would tell the user). */
	public static String code(String phone) throws Exception {
		post("/User/Api/getCode", "phone", phone);
		return BackendStub.sms(phone);
	}

	public static JSONObject post(String path, String... kv) throws Exception {
		return Phone.post(SERVER + path, kv);
	}

	/** Posts as user (uid and token added). */
	public static JSONObject post(User user, String path, String... kv) throws Exception {
		String[] all = new String[kv.length + 4];
		all[0] = "uid";
		all[1] = user.uid;
		all[2] = "token";
		all[3] = user.token;
		System.arraycopy(kv, 0, all, 4, kv.length);
		return post(path, all);
	}

	/** The stored user, as user_info gives it. */
	static JSONObject stored(User user) throws Exception {
		return post(user, "/User/Api/user_info").getJSONObject("data");
	}

	/** The text of the view with that id name inside root. */
	static String text(Activity activity, View root, String id) {
		return ((TextView) root.findViewById(activity.getResources().getIdentifier(id, "id", "com.ixdelix"))).getText().toString();
	}

	/** A small PNG file, as a picked picture. */
	public static File picture() throws Exception {
		File file = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The file at url (a picture that the stand-in serves), saved. */
	static File download(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		File file = File.createTempFile("download", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		return file;
	}

	/** The text of the view with that id name on the activity. */
	static String text(Activity activity, String id) {
		View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", "com.ixdelix"));
		return ((TextView) view).getText().toString();
	}

	/** The child at index of the view group with that id name (a tag of a flow layout, ...). */
	static View child(Activity activity, String id, int index) {
		return ((android.view.ViewGroup) activity.findViewById(activity.getResources().getIdentifier(id, "id", "com.ixdelix"))).getChildAt(index);
	}

	/** The list with that id name (inside its pull-to-refresh view, if any). */
	static ListView list(Activity activity, String id) {
		View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", "com.ixdelix"));
		return (ListView) (view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : view);
	}

	/** The view with childId in the row at position (after the list's headers). */
	static View child(Activity activity, ListView list, int position, int childId) {
		position += list.getHeaderViewsCount();
		return list.getAdapter().getView(position, null, list).findViewById(childId);
	}

	/** The text of the view with that id name in the list's row at position. */
	static String rowText(Activity activity, String listId, int position, String id) {
		ListView list = list(activity, listId);
		return ((TextView) child(activity, list, position, activity.getResources().getIdentifier(id, "id", "com.ixdelix"))).getText().toString();
	}

	/** The texts of the view with that id name in every row of the list. */
	static List<String> rowTexts(Activity activity, String listId, String id) {
		List<String> texts = new ArrayList<String>();
		ListView list = list(activity, listId);
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			texts.add(rowText(activity, listId, i, id));
		}
		return texts;
	}

	static boolean shown(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", "com.ixdelix")).getVisibility() == View.VISIBLE;
	}

	/** The text of the latest toast (XZToast shows its text in a view). */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? null : Phone.toastText(ShadowToast.getLatestToast());
	}
}
