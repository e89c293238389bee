package com.ixdelix.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixdelix.Phone;
import com.ixdelix.account.Users;
import com.ixdelix.entity.User;

import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.server.BackendStub;

/**
 * A buyer for the shop tests: registers with the backend stand-in as the app does and is kept
 * logged in through Common as LoginActivity does; posts to the stand-in as that user. Also taps
 * a view inside a list row, which the phone's steps reach only for the first row.
 */
public final class Shopper {

	static final String SERVER = "https://www.shop.example/index.php";

	public final User user;

	private Shopper(User user) {
		this.user = user;
	}

	/** Registers a new user with the phone (and extra user fields, e.g. balance) and logs it in. */
	public static Shopper login(String phone, String... extra) throws Exception {
		BackendStub.start();
		String code = Users.code(phone);
		String[] form = { "phone", phone, "password", "123456", "code", code, "name", "u" + phone, "gender", "1" };
		String[] all = Arrays.copyOf(form, form.length + extra.length);
		System.arraycopy(extra, 0, all, form.length, extra.length);
		User user = send("/user/Api/regist", all).getObject("data", User.class);
		return new Shopper(Phone.keep(user));
	}

	/** Posts the form as this user (uid and token added). */
	public JSONObject post(String path, String... kv) throws Exception {
		String[] all = new String[kv.length + 4];
		System.arraycopy(new String[] { "uid", user.uid, "token", user.token }, 0, all, 0, 4);
		System.arraycopy(kv, 0, all, 4, kv.length);
		return send(path, all);
	}

	static JSONObject send(String path, String... kv) throws Exception {
		return com.ixdelix.Phone.post(SERVER + path, kv);
	}

	/** Starts the app from its launcher, through the guide, to the main screen. */
	public static Phone startApp() {
		Phone phone = new Phone(System.out);
		phone.launch();
		phone.click("start_btn");
		phone.waitFor(2500);
		return phone;
	}

	/** The text of the latest toast (null: none). */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null : Phone.toastText(ShadowToast.getLatestToast());
	}

	/** Taps the view childId (the row itself when null) of row position of the shown list listId. */
	public static void tap(Phone phone, String listId, int position, String childId) {
		AdapterView<?> list = list(phone.top(), listId);
		int at = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		View row = list.getAdapter().getView(at, null, list);
		View target = childId == null ? row : row.findViewById(id(phone.top(), childId));
		target.performClick();
		phone.settle();
	}

	/** The rows that the shown list listId holds (less its headers). */
	public static int rows(Phone phone, String listId) {
		AdapterView<?> list = list(phone.top(), listId);
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - headers;
	}

	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", "com.ixdelix");
	}

	private static AdapterView<?> list(Activity activity, String listId) {
		AdapterView<?> list = shown(activity.getWindow().getDecorView(), id(activity, listId));
		if (list == null) {
			throw new IllegalArgumentException("no shown list " + listId + " on " + activity.getClass().getSimpleName());
		}
		return list;
	}

	private static AdapterView<?> shown(View view, int id) {
		if (!view.isShown()) {
			return null;
		}
		if (view.getId() == id) {
			View inner = view instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) view).getRefreshableView() : view;
			if (inner instanceof AdapterView) {
				return (AdapterView<?>) inner;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
