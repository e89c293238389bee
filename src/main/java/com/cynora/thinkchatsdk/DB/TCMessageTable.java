/*
 * Stores chat messages per login user and conversation in SQLite and turns rows back into
 * TCMessage objects. Writes go through toValues, which derives the session id and serializes the
 * body to JSON. Reads go through queryList and fromCursor, which merge the body JSON with row
 * columns and hand the result to TCMessage's JSON constructor. Every query and update filters on
 * the current login uid from TCChatManager, and a row is identified by its tag, unique per login.
 * Pages are cut and ordered by auto_id, that is by insertion order, not by the time column.
 */
package com.cynora.thinkchatsdk.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.FileMessageBody;
import com.cynora.thinkchatsdk.entity.ImageMessageBody;
import com.cynora.thinkchatsdk.entity.LocationMessageBody;
import com.cynora.thinkchatsdk.entity.MessageBody;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TextMessageBody;
import com.cynora.thinkchatsdk.entity.VideoMessageBody;
import com.cynora.thinkchatsdk.entity.VoiceMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息表。每行属于一个登录用户（loginID）和一个会话（sessionId + chatType）：
 * 私聊（100）的会话是对方的 uid，群和临时聊天是 toId，与 TCChatManager.addSession 的规则相同。
 * 消息体以与服务器相同的 JSON 格式（content、voice、image、location、file、video、bodyextend）
 * 存在 body 列，读出时交给 TCMessage 的 JSON 构造方法解析。
 */
public class TCMessageTable {
	public static final String TABLE_NAME = "TCMessageTable";

	public static final String COLUMN_AUTO_ID = "auto_id";
	public static final String COLUMN_LOGINID = "loginID";
	public static final String COLUMN_SESSION_ID = "sessionId";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TAG = "tag";
	public static final String COLUMN_CHAT_TYPE = "chatType";
	public static final String COLUMN_FROM_ID = "fromId";
	public static final String COLUMN_TO_ID = "toId";
	public static final String COLUMN_FROM_NAME = "fromName";
	public static final String COLUMN_FROM_HEAD = "fromHead";
	public static final String COLUMN_TO_NAME = "toName";
	public static final String COLUMN_TO_HEAD = "toHead";
	public static final String COLUMN_FROM_EXTEND = "fromExtend";
	public static final String COLUMN_TO_EXTEND = "toExtend";
	public static final String COLUMN_MSG_EXTEND = "msgExtend";
	public static final String COLUMN_MSG_TYPE = "msgType";
	public static final String COLUMN_SEND_STATE = "sendState";
	public static final String COLUMN_READ_STATE = "readState";
	public static final String COLUMN_VOICE_READ_STATE = "voiceReadState";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_BODY = "body";

	/**
	 * Type names used as column definitions in the create statement.
	 */
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";

	/**
	 * Built on first request and then reused, since the statement text never changes.
	 */
	private static String mSQLCreateTable = null;
	private static String mSQLDeleteTable = null;

	/**
	 * Supplied by the caller, which opens and closes it.
	 */
	private SQLiteDatabase mDBStore;

	public TCMessageTable(SQLiteDatabase db) {
		mDBStore = db;
	}

	public static String getCreateTableSQLString() {
		if (mSQLCreateTable == null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(COLUMN_AUTO_ID, "integer primary key autoincrement");
			map.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_SESSION_ID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_ID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_TAG, COLUMN_TEXT_TYPE);
			map.put(COLUMN_CHAT_TYPE, COLUMN_INTEGER_TYPE);
			map.put(COLUMN_FROM_ID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_TO_ID, COLUMN_TEXT_TYPE);
			map.put(COLUMN_FROM_NAME, COLUMN_TEXT_TYPE);
			map.put(COLUMN_FROM_HEAD, COLUMN_TEXT_TYPE);
			map.put(COLUMN_TO_NAME, COLUMN_TEXT_TYPE);
			map.put(COLUMN_TO_HEAD, COLUMN_TEXT_TYPE);
			map.put(COLUMN_FROM_EXTEND, COLUMN_TEXT_TYPE);
			map.put(COLUMN_TO_EXTEND, COLUMN_TEXT_TYPE);
			map.put(COLUMN_MSG_EXTEND, COLUMN_TEXT_TYPE);
			map.put(COLUMN_MSG_TYPE, COLUMN_INTEGER_TYPE);
			map.put(COLUMN_SEND_STATE, COLUMN_INTEGER_TYPE);
			map.put(COLUMN_READ_STATE, COLUMN_INTEGER_TYPE);
			map.put(COLUMN_VOICE_READ_STATE, COLUMN_INTEGER_TYPE);
			map.put(COLUMN_TIME, COLUMN_INTEGER_TYPE);
			map.put(COLUMN_BODY, COLUMN_TEXT_TYPE);
			// Column order in the statement follows HashMap iteration and is unspecified;
			// fromCursor reads by column name, so the order does not matter. The unique pair lets
			// the same tag exist once for each login user.
			mSQLCreateTable = TCSqlHelper.formCreateTableSqlString(TABLE_NAME, map,
					"unique(" + COLUMN_TAG + "," + COLUMN_LOGINID + ")");
		}
		return mSQLCreateTable;
	}

	public static String getDeleteTableSQLString() {
		if (mSQLDeleteTable == null) {
			mSQLDeleteTable = TCSqlHelper.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteTable;
	}

	static String loginUid() {
		// Read on every call, so each query follows whichever user is logged in at that moment.
		return String.valueOf(TCChatManager.getInstance().getLoginUid());
	}

	/**
	 * 消息所属会话的 ID：私聊为对方 uid，其他为 toId
	 */
	private static String sessionIdOf(TCMessage m) {
		// Example with login uid 7: a private message from 9 to 7 and one from 7 to 9 both get
		// session 9; a group message from 9 to room 5 gets 5.
		if (m.getChatType() == 100 && !TextUtils.equals(m.getFromId(), TCChatManager.getInstance().getLoginUid())) {
			return m.getFromId();
		}
		return m.getToId();
	}

	/**
	 * 插入一条消息；同一 tag 已存在时改为更新那一行（保留原来的顺序）。
	 * 插入后把自动 ID 写回消息。
	 */
	public boolean insert(TCMessage m) {
		// An existing tag is overwritten in place, so the row keeps its auto_id and its place in
		// the page order.
		if (exists(m.getMessageTag())) {
			return updateMessage(m);
		}
		ContentValues values = toValues(m);
		// toValues leaves loginID out because updates match on it in the where clause; a new row
		// needs it set here.
		values.put(COLUMN_LOGINID, loginUid());
		long rowId = mDBStore.insert(TABLE_NAME, null, values);
		// insert returns -1 when the row could not be written; the message's auto ID is then left
		// unchanged.
		if (rowId == -1) {
			return false;
		}
		// Later page queries take this value as their cursor.
		m.setAutoID((int) rowId);
		return true;
	}

	/**
	 * 本登录用户是否已存有该 tag 的消息
	 */
	public boolean exists(String tag) {
		// The tag goes through String.valueOf, so a null tag is looked up as the text "null".
		Cursor cursor = mDBStore.rawQuery("SELECT " + COLUMN_AUTO_ID + " FROM " + TABLE_NAME
				+ " WHERE " + COLUMN_TAG + "=? AND " + COLUMN_LOGINID + "=?",
				new String[] { String.valueOf(tag), loginUid() });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 会话的一页消息，按时间先后排列：autoId 大于 0 时取它之前的 pageSize 条，
	 * 否则（-1）取最新的 pageSize 条。TCChatManager.getMessageList 的第一个参数即此 autoId。
	 */
	public List<TCMessage> query(String connId, int autoId, int chatType, int pageSize) {
		// Any value of 0 or less, not only -1, takes the newest page.
		if (autoId > 0) {
			return queryPreviousPageMessageList(connId, autoId, chatType, pageSize);
		}
		// Rows are fetched newest first so the limit keeps the latest ones, then reversed to
		// oldest first. With auto IDs 1 to 50 and pageSize 20 this returns 31..50; passing 31 next
		// returns 11..30.
		List<TCMessage> list = queryList(sessionWhere(), sessionArgs(connId, chatType),
				COLUMN_AUTO_ID + " DESC", pageSize);
		Collections.reverse(list);
		return list;
	}

	/**
	 * 会话中接收者扩展字段含有 voteid 的最新 pageSize 条消息，按时间先后排列
	 */
	public List<TCMessage> queryByToExtend(String connId, int chatType, int pageSize, String voteid) {
		// voteid may appear anywhere in the stored text, so "1" also matches an extend value that
		// contains "12".
		List<TCMessage> list = queryList(sessionWhere() + " AND " + COLUMN_TO_EXTEND + " LIKE ?",
				new String[] { loginUid(), String.valueOf(connId), String.valueOf(chatType), "%" + voteid + "%" },
				COLUMN_AUTO_ID + " DESC", pageSize);
		Collections.reverse(list);
		return list;
	}

	/**
	 * 自动 ID 为 messageId 的消息之后的 pageSize 条
	 */
	public List<TCMessage> queryMessageListByPage(String connId, int chatType, int messageId, int pageSize) {
		// Already oldest first, so unlike the previous-page queries no reversal is needed.
		return queryList(sessionWhere() + " AND " + COLUMN_AUTO_ID + ">?",
				new String[] { loginUid(), String.valueOf(connId), String.valueOf(chatType), String.valueOf(messageId) },
				COLUMN_AUTO_ID + " ASC", pageSize);
	}

	/**
	 * 自动 ID 为 messageId 的消息之前的 pageSize 条，按时间先后排列
	 */
	public List<TCMessage> queryPreviousPageMessageList(String connId, int messageId, int chatType, int pageSize) {
		List<TCMessage> list = queryList(sessionWhere() + " AND " + COLUMN_AUTO_ID + "<?",
				new String[] { loginUid(), String.valueOf(connId), String.valueOf(chatType), String.valueOf(messageId) },
				COLUMN_AUTO_ID + " DESC", pageSize);
		Collections.reverse(list);
		return list;
	}

	/**
	 * 自动 ID 为 messageId 的消息之后、别人发来的未读消息
	 */
	public List<TCMessage> queryUnreadMessageList(String connId, int messageId, int chatType, int pageSize) {
		// fromId is compared with the loginID column rather than a parameter, which leaves out the
		// user's own messages.
		return queryList(sessionWhere() + " AND " + COLUMN_AUTO_ID + ">? AND " + COLUMN_READ_STATE + "=0 AND "
				+ COLUMN_FROM_ID + "<>" + COLUMN_LOGINID,
				new String[] { loginUid(), String.valueOf(connId), String.valueOf(chatType), String.valueOf(messageId) },
				COLUMN_AUTO_ID + " ASC", pageSize);
	}

	/**
	 * 会话的最后一条消息，没有时为 null
	 */
	public TCMessage queryLastMessage(String connId, int chatType) {
		// Limit 1 with newest first; the result is null when the conversation has no rows for this
		// login.
		List<TCMessage> list = queryList(sessionWhere(), sessionArgs(connId, chatType), COLUMN_AUTO_ID + " DESC", 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 别人发来的未读消息数：connId 为 null 时统计全部会话，chatType 小于 0 时不限类型
	 */
	public int queryUnreadCount(String connId, int chatType) {
		// Placeholders and args are appended in the same order, so each optional filter adds
		// exactly one of each.
		StringBuilder where = new StringBuilder(COLUMN_LOGINID + "=? AND " + COLUMN_READ_STATE + "=0 AND "
				+ COLUMN_FROM_ID + "<>" + COLUMN_LOGINID);
		List<String> args = new ArrayList<String>();
		args.add(loginUid());
		if (connId != null) {
			where.append(" AND ").append(COLUMN_SESSION_ID).append("=?");
			args.add(connId);
		}
		if (chatType >= 0) {
			where.append(" AND ").append(COLUMN_CHAT_TYPE).append("=?");
			args.add(String.valueOf(chatType));
		}
		Cursor cursor = mDBStore.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + where,
				args.toArray(new String[args.size()]));
		try {
			// COUNT(*) yields one row; the fallback 0 covers only an empty cursor.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 修改一条消息的阅读状态，找到该消息时返回 true
	 */
	public boolean updateMessageReadState(TCMessage m) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_READ_STATE, m.getReadState());
		// Matched by tag and login; the result is false when no row has this tag, and nothing is
		// inserted.
		return updateByTag(m, values);
	}

	public boolean updateMessageSendState(TCMessage m) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SEND_STATE, m.getSendState());
		return updateByTag(m, values);
	}

	public boolean updateVoiceReadState(TCMessage m) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_VOICE_READ_STATE, m.getVoiceReadState());
		return updateByTag(m, values);
	}

	/**
	 * 修改发送、阅读和语音阅读三种状态
	 */
	public boolean update(TCMessage m) {
		// Only the three state columns change; content, names and body stay as stored.
		ContentValues values = new ContentValues();
		values.put(COLUMN_SEND_STATE, m.getSendState());
		values.put(COLUMN_READ_STATE, m.getReadState());
		values.put(COLUMN_VOICE_READ_STATE, m.getVoiceReadState());
		return updateByTag(m, values);
	}

	/**
	 * 以 tag 找到消息，改写除自动 ID 外的全部内容
	 */
	public boolean updateMessage(TCMessage m) {
		// Rewrites body, names, extends and session id, but not loginID or auto_id.
		return updateByTag(m, toValues(m));
	}

	private boolean updateByTag(TCMessage m, ContentValues values) {
		// update returns the number of changed rows, so true means at least one row matched.
		return mDBStore.update(TABLE_NAME, values, COLUMN_TAG + "=? AND " + COLUMN_LOGINID + "=?",
				new String[] { String.valueOf(m.getMessageTag()), loginUid() }) > 0;
	}

	/**
	 * 会话中别人发来的消息全部标为已读；有消息由未读变为已读时返回 true
	 */
	public boolean updateReadState(String connId, int chatType) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_READ_STATE, 1);
		// Only rows still at 0 match, so a second call on an already read conversation returns
		// false.
		return mDBStore.update(TABLE_NAME, values, sessionWhere() + " AND " + COLUMN_READ_STATE + "=0 AND "
				+ COLUMN_FROM_ID + "<>" + COLUMN_LOGINID, sessionArgs(connId, chatType)) > 0;
	}

	/**
	 * 删除会话的全部消息和会话本身
	 */
	public boolean delete(String connId, int chatType) {
		// Messages are deleted first, then the session row through TCSessionTable on the same
		// database; the result is true whatever either delete removed.
		mDBStore.delete(TABLE_NAME, sessionWhere(), sessionArgs(connId, chatType));
		new TCSessionTable(mDBStore).delete(connId, chatType);
		return true;
	}

	/**
	 * 删除一条消息（按 tag 或服务器消息 ID）
	 */
	public boolean delete(String messageID) {
		// One value is compared with both columns, so either a local tag or a server id finds the
		// message.
		return mDBStore.delete(TABLE_NAME, COLUMN_LOGINID + "=? AND (" + COLUMN_TAG + "=? OR " + COLUMN_ID + "=?)",
				new String[] { loginUid(), String.valueOf(messageID), String.valueOf(messageID) }) > 0;
	}

	/**
	 * 删除会话中接收者扩展字段含有 voteID 的消息
	 */
	public boolean deleteByExtend(String connId, int chatType, String voteID) {
		return mDBStore.delete(TABLE_NAME, sessionWhere() + " AND " + COLUMN_TO_EXTEND + " LIKE ?",
				new String[] { loginUid(), String.valueOf(connId), String.valueOf(chatType), "%" + voteID + "%" }) > 0;
	}

	private static String sessionWhere() {
		// Three placeholders in the order login uid, session id, chat type; every caller's args
		// array must start in that order.
		return COLUMN_LOGINID + "=? AND " + COLUMN_SESSION_ID + "=? AND " + COLUMN_CHAT_TYPE + "=?";
	}

	private static String[] sessionArgs(String connId, int chatType) {
		// A null connId becomes the text "null".
		return new String[] { loginUid(), String.valueOf(connId), String.valueOf(chatType) };
	}

	private List<TCMessage> queryList(String where, String[] args, String order, int limit) {
		List<TCMessage> list = new ArrayList<TCMessage>();
		Cursor cursor = mDBStore.query(TABLE_NAME, null, where, args, null, null, order,
				limit > 0 ? String.valueOf(limit) : null);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static ContentValues toValues(TCMessage m) {
		ContentValues values = new ContentValues();
		// Derived on each write, so an update also rewrites the session id from the message's
		// current fields.
		values.put(COLUMN_SESSION_ID, sessionIdOf(m));
		values.put(COLUMN_ID, m.getMessageID());
		values.put(COLUMN_TAG, m.getMessageTag());
		values.put(COLUMN_CHAT_TYPE, m.getChatType());
		values.put(COLUMN_FROM_ID, m.getFromId());
		values.put(COLUMN_TO_ID, m.getToId());
		values.put(COLUMN_FROM_NAME, m.getFromName());
		values.put(COLUMN_FROM_HEAD, m.getFromHead());
		values.put(COLUMN_TO_NAME, m.getToName());
		values.put(COLUMN_TO_HEAD, m.getToHead());
		values.put(COLUMN_FROM_EXTEND, m.getFromExtendStr());
		values.put(COLUMN_TO_EXTEND, m.getToExtendStr());
		values.put(COLUMN_MSG_EXTEND, m.getMessageExtendStr());
		values.put(COLUMN_MSG_TYPE, m.getMessageType());
		values.put(COLUMN_SEND_STATE, m.getSendState());
		values.put(COLUMN_READ_STATE, m.getReadState());
		values.put(COLUMN_VOICE_READ_STATE, m.getVoiceReadState());
		values.put(COLUMN_TIME, m.getSendTime());
		// The body is stored as JSON text, and fromCursor parses it back.
		values.put(COLUMN_BODY, bodyToJson(m).toString());
		return values;
	}

	/**
	 * 消息体写成服务器推送消息时的键：content、voice、image、location、file、video 和 bodyextend
	 */
	private static JSONObject bodyToJson(TCMessage m) {
		JSONObject obj = new JSONObject();
		try {
			MessageBody body = null;
			// The first non-null body in the order text, voice, image, location, file, video is
			// written; a message with none stores "{}".
			if (m.getTextMessageBody() != null) {
				body = m.getTextMessageBody();
				obj.put("content", m.getTextMessageBody().getContent());
			} else if (m.getVoiceMessageBody() != null) {
				VoiceMessageBody voice = m.getVoiceMessageBody();
				body = voice;
				obj.put("voice", new JSONObject().put("url", voice.getVoiceUrl()).put("time", voice.getVoiceTime()));
			} else if (m.getImageMessageBody() != null) {
				ImageMessageBody image = m.getImageMessageBody();
				body = image;
				obj.put("image", new JSONObject().put("urlsmall", image.getImageUrlS())
						.put("urllarge", image.getImageUrlL()).put("width", image.getImageSWidth())
						.put("height", image.getImageSHeight()));
			} else if (m.getLocationMessageBody() != null) {
				LocationMessageBody location = m.getLocationMessageBody();
				body = location;
				obj.put("location", new JSONObject().put("lat", location.getLocaitonLat())
						.put("lng", location.getLocaitonLng()).put("address", location.getLocationAddr()));
			} else if (m.getFileMessageBody() != null) {
				FileMessageBody file = m.getFileMessageBody();
				body = file;
				obj.put("file", new JSONObject().put("name", file.getFileName()).put("size", file.getFileLen())
						.put("url", file.getFileUrl()));
			} else if (m.getVideoMessageBody() != null) {
				VideoMessageBody video = m.getVideoMessageBody();
				body = video;
				obj.put("video", new JSONObject().put("url", video.getFileUrl())
						.put("urlsmall", video.getVideoThumbUrl()).put("time", video.getVideoLen())
						.put("width", video.getThumbWidth()).put("height", video.getThumbHeight()));
			}
			// An extend string is nested as an object only when it starts with "{"; other extend
			// text is left out of the body.
			if (body != null && !TextUtils.isEmpty(body.getExtendStr()) && body.getExtendStr().startsWith("{")) {
				obj.put("bodyextend", new JSONObject(body.getExtendStr()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private static TCMessage fromCursor(Cursor cursor) {
		JSONObject obj;
		try {
			// Row columns are added under the keys a server message uses, so TCMessage parses a
			// stored row the same way it parses one from the server.
			obj = new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_BODY)));
			obj.put("id", cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
			obj.put("tag", cursor.getString(cursor.getColumnIndex(COLUMN_TAG)));
			obj.put("typechat", cursor.getInt(cursor.getColumnIndex(COLUMN_CHAT_TYPE)));
			obj.put("fromid", cursor.getString(cursor.getColumnIndex(COLUMN_FROM_ID)));
			obj.put("toid", cursor.getString(cursor.getColumnIndex(COLUMN_TO_ID)));
			obj.put("time", cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
			obj.put("typefile", cursor.getInt(cursor.getColumnIndex(COLUMN_MSG_TYPE)));
		} catch (JSONException e) {
			e.printStackTrace();
			// A bad body loses every key, including id and tag; the message is then built from
			// "{}", and only the fields set after this point come from the row.
			obj = new JSONObject();
		}
		TCMessage m = new TCMessage(obj.toString());
		// 红包、名片等类型也带文字，TCMessage 只为 1、21、22 解析 content
		if (m.getTextMessageBody() == null && !obj.isNull("content")) {
			m.setTextMessageBody(new TextMessageBody(obj.optString("content")));
		}
		// These columns have no place in the body JSON, so they are copied onto the message
		// directly.
		m.setAutoID(cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_ID)));
		m.setFromName(cursor.getString(cursor.getColumnIndex(COLUMN_FROM_NAME)));
		m.setFromHead(cursor.getString(cursor.getColumnIndex(COLUMN_FROM_HEAD)));
		m.setToName(cursor.getString(cursor.getColumnIndex(COLUMN_TO_NAME)));
		m.setToHead(cursor.getString(cursor.getColumnIndex(COLUMN_TO_HEAD)));
		String fromExtend = cursor.getString(cursor.getColumnIndex(COLUMN_FROM_EXTEND));
		// Both forms are kept: the map for lookups, and the raw text so a later write through
		// toValues stores it unchanged.
		m.setFromExtendMap(toMap(fromExtend));
		m.setFromExtendStr(fromExtend);
		String toExtend = cursor.getString(cursor.getColumnIndex(COLUMN_TO_EXTEND));
		m.setToExtendMap(toMap(toExtend));
		m.setToExtendStr(toExtend);
		String msgExtend = cursor.getString(cursor.getColumnIndex(COLUMN_MSG_EXTEND));
		m.setMsgExtendMap(toMap(msgExtend));
		m.setMessageExtendStr(msgExtend);
		m.setSendState(cursor.getInt(cursor.getColumnIndex(COLUMN_SEND_STATE)));
		m.setReadState(cursor.getInt(cursor.getColumnIndex(COLUMN_READ_STATE)));
		m.setVoiceReadState(cursor.getInt(cursor.getColumnIndex(COLUMN_VOICE_READ_STATE)));
		return m;
	}

	/**
	 * JSON 对象文本转为键值；不是 JSON 对象时为空（会话的扩展字段也这样读）
	 */
	public static HashMap<String, String> toMap(String str) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Null, or any text not starting with "{", gives an empty map without any attempt to
		// parse.
		if (str == null || !str.startsWith("{")) {
			return map;
		}
		try {
			// Text that starts with "{" but is not valid JSON throws here and also yields an empty
			// map.
			JSONObject obj = new JSONObject(str);
			Iterator<String> iter = obj.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				map.put(key, obj.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
