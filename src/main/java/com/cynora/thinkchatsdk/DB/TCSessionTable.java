package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会话表：每个登录用户的每个会话（fromId + chatType）一行，存名称、头像、扩展字段和最后时间。
 * 读出时从消息表补上最后一条消息和未读数。
 */
public class TCSessionTable {
	public static final String TABLE_NAME = "TCSessionTable";

	public static final String COLUMN_FROM_ID = "fromId";
	public static final String COLUMN_CHAT_TYPE = "chatType";
	public static final String COLUMN_LOGINID = "loginID";
	public static final String COLUMN_NAME = "sessionName";
	public static final String COLUMN_HEAD = "sessionHead";
	public static final String COLUMN_EXTEND = "sessionExtend";
	public static final String COLUMN_LAST_TIME = "lastTime";

	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	private static String mSQLCreateTable = null;
	private static String mSQLDeleteTable = null;

	private SQLiteDatabase mDBStore;

	public TCSessionTable(SQLiteDatabase db) {
		mDBStore = db;
	}

	public static String getCreateTableSQLString() {
		if (mSQLCreateTable == null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(COLUMN_FROM_ID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_CHAT_TYPE, COLUMN_INTEGER_TYPE);
			map.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_NAME, COLUMN_TEXT_TYPE);
			map.put(COLUMN_HEAD, COLUMN_TEXT_TYPE);
			map.put(COLUMN_EXTEND, COLUMN_TEXT_TYPE);
			map.put(COLUMN_LAST_TIME, COLUMN_INTEGER_TYPE);
			mSQLCreateTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, map,
					"primary key(" + COLUMN_FROM_ID + "," + COLUMN_CHAT_TYPE + "," + COLUMN_LOGINID + ")");
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteTable == null) {
			mSQLDeleteTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	public boolean insert(TCSession session) {
		ContentValues values = toValues(session);
		values.put(COLUMN_FROM_ID, session.getFromId());
		values.put(COLUMN_CHAT_TYPE, session.getChatType());
		values.put(COLUMN_LOGINID, TCMessageTable.loginUid());
		try {
			mDBStore.insertOrThrow(TABLE_NAME, null, values);
			return true;
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 改写会话 session.getFromId() + chatType 的名称、头像、扩展字段和最后时间
	 */
	public boolean update(TCSession session, int chatType) {
		return mDBStore.update(TABLE_NAME, toValues(session), where(),
				new String[] { String.valueOf(session.getFromId()), String.valueOf(chatType), TCMessageTable.loginUid() }) > 0;
	}

	public boolean delete(String fromId, int chatType) {
		return mDBStore.delete(TABLE_NAME, where(),
				new String[] { String.valueOf(fromId), String.valueOf(chatType), TCMessageTable.loginUid() }) > 0;
	}

	/**
	 * 一个会话，没有时为 null
	 */
	public TCSession query(String fromId, int chatType) {
		List<TCSession> list = queryList(where(),
				new String[] { String.valueOf(fromId), String.valueOf(chatType), TCMessageTable.loginUid() });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 全部会话
	 */
	public List<TCSession> query() {
		return queryList(COLUMN_LOGINID + "=?", new String[] { TCMessageTable.loginUid() });
	}

	/**
	 * 某一类型的全部会话
	 */
	public List<TCSession> query(int chatType) {
		return queryList(COLUMN_CHAT_TYPE + "=? AND " + COLUMN_LOGINID + "=?",
				new String[] { String.valueOf(chatType), TCMessageTable.loginUid() });
	}

	/**
	 * 全部会话的未读消息总数
	 */
	public int querySessionCount() {
		return new TCMessageTable(mDBStore).queryUnreadCount(null, -1);
	}

	/**
	 * 某一类型会话的未读消息总数
	 */
	public int querySessionCount(int chatType) {
		return new TCMessageTable(mDBStore).queryUnreadCount(null, chatType);
	}

	private static String where() {
		return COLUMN_FROM_ID + "=? AND " + COLUMN_CHAT_TYPE + "=? AND " + COLUMN_LOGINID + "=?";
	}

	private static ContentValues toValues(TCSession session) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, session.getSessionName());
		values.put(COLUMN_HEAD, session.getSessionHead());
		values.put(COLUMN_EXTEND, session.getSessionExtendStr());
		values.put(COLUMN_LAST_TIME, session.getLastMessageTime());
		return values;
	}

	private List<TCSession> queryList(String where, String[] args) {
		List<TCSession> list = new ArrayList<TCSession>();
		TCMessageTable messageTable = new TCMessageTable(mDBStore);
		Cursor cursor = mDBStore.query(TABLE_NAME, null, where, args, null, null, COLUMN_LAST_TIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				TCSession session = new TCSession();
				session.setFromId(cursor.getString(cursor.getColumnIndex(COLUMN_FROM_ID)));
				session.setChatType(cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_TYPE)));
				session.setSessionName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
				session.setSessionHead(cursor.getString(cursor.getColumnIndex(COLUMN_HEAD)));
				session.setSessionExtendStr(cursor.getString(cursor.getColumnIndex(COLUMN_EXTEND)));
				session.setLastMessageTime(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_TIME)));
				list.add(session);
			}
		} finally {
			cursor.close();
		}
		for (TCSession session : list) {
			TCMessage last = messageTable.queryLastMessage(session.getFromId(), session.getChatType());
			session.setTCMessage(last);
			if (last != null && last.getSendTime() > session.getLastMessageTime()) {
				session.setLastMessageTime(last.getSendTime());
			}
			session.setUnreadCount(messageTable.queryUnreadCount(session.getFromId(), session.getChatType()));
		}
		return list;
	}
}
