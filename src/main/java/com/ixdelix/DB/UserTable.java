/*
 * Stores each logged-in account's contacts in one SQLite table, with the account's uid in the
 * loginId column, so several accounts can share the database without mixing rows. The static
 * builders give the create and drop statements, each built once and then cached in a static field.
 * insert and queryList read the current login uid from Common on every call, so both follow
 * whichever account is logged in at that moment. A UserTable only wraps the database it is given
 * and never opens or closes it.
 */
package com.ixdelix.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelix.LoveLifeApp;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友（联系人）表，按当前登录用户区分：每行是某个登录账号的一个联系人，键为 (uid, loginId)
 */
public class UserTable {
	private SQLiteDatabase mDBStore;

	public static final String TABLE_NAME = "UserTable";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_SORT_TITLE = "sortTitle";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_HEAD = "head";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_REMARK = "remark";
	public static final String COLUMN_GENDER = "gender";
	public static final String COLUMN_SIGN = "sign";
	public static final String COLUMN_IS_FRIEND = "isFriend";

	/**
	 * Both statements are cached on first use, and later calls return the same string.
	 */
	private static String mSQLCreateTable;
	private static String mSQLDeleteTable;

	public UserTable(SQLiteDatabase db) {
		mDBStore = db;
	}

	public static String getCreateTableSQLString() {
		if (null == mSQLCreateTable) {
			// Every column is text except isFriend, an integer; the composite key lets the same
			// contact uid appear once for each login account.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(COLUMN_UID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_SORT, COLUMN_TEXT_TYPE);
			map.put(COLUMN_SORT_TITLE, COLUMN_TEXT_TYPE);
			map.put(COLUMN_PHONE, COLUMN_TEXT_TYPE);
			map.put(COLUMN_HEAD, COLUMN_TEXT_TYPE);
			map.put(COLUMN_NAME, COLUMN_TEXT_TYPE);
			map.put(COLUMN_REMARK, COLUMN_TEXT_TYPE);
			map.put(COLUMN_GENDER, COLUMN_TEXT_TYPE);
			map.put(COLUMN_SIGN, COLUMN_TEXT_TYPE);
			map.put(COLUMN_IS_FRIEND, COLUMN_INTEGER_TYPE);
			mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map,
					"primary key(" + COLUMN_UID + "," + COLUMN_LOGIN_ID + ")");
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (null == mSQLDeleteTable) {
			mSQLDeleteTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	/**
	 * 存入（或换掉）当前登录账号的这些联系人；uid 为空的跳过
	 */
	public void insert(List<User> list) {
		String loginId = Common.getUid(LoveLifeApp.getInstance());
		// One transaction covers the whole list: an exception before setTransactionSuccessful
		// makes endTransaction roll back every row written so far.
		mDBStore.beginTransaction();
		try {
			// Loops over a snapshot of the list, so changes to the caller's list during the loop
			// do not reach it.
			for (User user : new ArrayList<User>(list)) {
				if (user == null || user.uid == null || user.uid.equals("")) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put(COLUMN_UID, user.uid);
				values.put(COLUMN_LOGIN_ID, loginId);
				values.put(COLUMN_SORT, user.sort);
				values.put(COLUMN_SORT_TITLE, user.sortTitle);
				values.put(COLUMN_PHONE, user.phone);
				values.put(COLUMN_HEAD, user.head);
				values.put(COLUMN_NAME, user.name);
				values.put(COLUMN_REMARK, user.remark);
				values.put(COLUMN_GENDER, user.gender);
				values.put(COLUMN_SIGN, user.sign);
				values.put(COLUMN_IS_FRIEND, user.isfriend);
				// CONFLICT_REPLACE turns a second insert of the same (uid, loginId) into a
				// replacement of that row; for example, saving contact 42 twice for login 7 leaves
				// one row that holds the later values.
				mDBStore.insertWithOnConflict(TABLE_NAME, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			mDBStore.setTransactionSuccessful();
		} finally {
			mDBStore.endTransaction();
		}
	}

	/**
	 * 当前登录账号的所有联系人（按 sort 排）；没有时为空列表
	 */
	public List<User> queryList() {
		List<User> list = new ArrayList<User>();
		Cursor cursor = null;
		try {
			// Only rows of the current login are read, ordered by the sort column as text, so "10"
			// comes before "9".
			cursor = mDBStore.query(TABLE_NAME, null, COLUMN_LOGIN_ID + "=?",
					new String[] { Common.getUid(LoveLifeApp.getInstance()) }, null, null, COLUMN_SORT);
			while (cursor.moveToNext()) {
				User user = new User();
				user.uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
				user.sort = cursor.getString(cursor.getColumnIndex(COLUMN_SORT));
				user.sortTitle = cursor.getString(cursor.getColumnIndex(COLUMN_SORT_TITLE));
				user.phone = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE));
				user.head = cursor.getString(cursor.getColumnIndex(COLUMN_HEAD));
				user.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
				user.remark = cursor.getString(cursor.getColumnIndex(COLUMN_REMARK));
				user.gender = cursor.getString(cursor.getColumnIndex(COLUMN_GENDER));
				user.sign = cursor.getString(cursor.getColumnIndex(COLUMN_SIGN));
				user.isfriend = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FRIEND));
				list.add(user);
			}
		} finally {
			// query can throw before cursor is assigned, hence the null check before closing.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
