/*
 * Loads phone contacts once, on a background thread started by the constructor, and exposes the
 * result through synchronized getters. Until the load finishes, the getters see an empty list. The
 * thread swaps in the finished list under the object's lock before it posts the done message, so a
 * handler reacting to that message reads the full list. A null handler only skips the messages.
 */
package com.ixdelix.global;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixdelix.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 读手机通讯录：建好后在后台线程里读，开始时向 handler 发 39，读完发 111221；
 * 没有读通讯录的权限时结果为空
 */
public class SystemContactGlobal {

	public static final int MSG_LOADING = 39;
	public static final int MSG_LOADED = 111221;

	private Context mContext;
	private Handler mHandler;
	private List<User> mUserList = new ArrayList<User>();

	public SystemContactGlobal(Context context, Handler handler) {
		// The application context is kept, so the background read does not hold the context passed
		// in; that context is used only when it has no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mHandler = handler;
		new Thread() {
			@Override
			public void run() {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_LOADING);
				}
				List<User> list = readContacts();
				synchronized (SystemContactGlobal.this) {
					// The list is replaced in one assignment under the same lock the getters use,
					// so readers never see it half built.
					mUserList = list;
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_LOADED);
				}
			}
		}.start();
	}

	/**
	 * 每个号码一项（去掉空格和横线，同号只留一次）：name 与 phone
	 */
	private List<User> readContacts() {
		List<User> list = new ArrayList<User>();
		List<String> phones = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);
				String phone = cursor.getString(1);
				if (TextUtils.isEmpty(phone)) {
					continue;
				}
				// Spaces and dashes are removed and a leading +86 is dropped, so "+86 12-34"
				// becomes "1234" before the duplicate check.
				phone = phone.replaceAll("[\\s-]", "");
				if (phone.startsWith("+86")) {
					phone = phone.substring(3);
				}
				// Duplicates are found by searching the list, so the first name read for a number
				// is the one kept.
				if (phones.contains(phone)) {
					continue;
				}
				phones.add(phone);
				User user = new User();
				// A contact without a name shows its number as the name.
				user.name = TextUtils.isEmpty(name) ? phone : name;
				user.phone = phone;
				list.add(user);
			}
		} catch (Exception e) {
			// 没有权限或没有通讯录
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public synchronized List<User> getmUserList() {
		return mUserList;
	}

	public synchronized int getContactCount() {
		return mUserList.size();
	}

	/**
	 * 所有号码，以逗号隔开
	 */
	public synchronized String getPhoneString() {
		StringBuilder sb = new StringBuilder();
		for (User user : mUserList) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			// Numbers were already normalized in readContacts; an empty list gives "".
			sb.append(user.phone);
		}
		return sb.toString();
	}
}
