/*
 * Acts as the single entry point of the chat SDK: init stores the application Context and creates
 * the instance that getInstance returns, and every other call goes through that instance. Local
 * storage calls each open the SQLite database from TCDBHelper, wrap it in a table class for
 * sessions, messages, notifications or groups, and return that table's result on the caller's
 * thread. Sending messages, group requests and temporary-chat requests each start a new Thread,
 * check connectivity, call the shared ThinksdkInfo object and turn failures into TCError values
 * for the listener. loginXmpp sets up the XMPP manager and the login user id, which addSession
 * uses to decide whether a message was sent by the local user.
 */
package com.cynora.thinkchatsdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cynora.thinkchatsdk.DB.TCDBHelper;
import com.cynora.thinkchatsdk.DB.TCGroupTable;
import com.cynora.thinkchatsdk.DB.TCMessageTable;
import com.cynora.thinkchatsdk.DB.TCNotifyTable;
import com.cynora.thinkchatsdk.DB.TCSessionTable;
import com.cynora.thinkchatsdk.Interface.FileDownloadListener;
import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCMessageResult;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.net.SocketHttpRequester;
import com.cynora.thinkchatsdk.net.ThinkchatException;
import com.cynora.thinkchatsdk.net.ThinksdkInfo;
import com.cynora.thinkchatsdk.service.XmppManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one instance at a time in a static field; the constructor is private, so init is the only
 * way to create one.
 */
public class TCChatManager {
	// ----------------------成员变量---------------------------------------
	private static Context mContext;
	/**
	 * Created only when every parameter check in loginXmpp passes, and replaced on each such
	 * login; it stays null before that, which is why setXmppPwd and logoutXmpp test it first.
	 */
	public XmppManager mXmppManager;
	/**
	 * Created with the instance; setLogitiscServer and every background request method use this
	 * same object.
	 */
	private ThinksdkInfo mThinksdkInfo = new ThinksdkInfo();
	// 登录用户ID
	private String mLoginUID = "";
	private LoginListenser mLoginListenser;
	//notify消息监听
	private TCNotifyMessageListener mNotifyMessageListener;
	//Notify监听
	private TCNotifyListener mNotifyListener;

	/**
	 * Overwritten by every init call; getInstance returns null before the first one.
	 */
	private static TCChatManager mTCChatManager;

	private TCChatManager() {
	}

	/**
	 * Must run before getInstance or any database call, since all of them read mContext. Calling
	 * it again creates a fresh instance, so the old instance's listeners, login id and XMPP
	 * manager can no longer be reached through getInstance.
	 */
	public static void init(Context context) {
		mContext = context;
		mTCChatManager = new TCChatManager();
	}

	/**
	 * Returns the static Context from the latest init, shared by every instance.
	 */
	public Context getContext() {
		return mContext;
	}

	public static TCChatManager getInstance() {
		return mTCChatManager;
	}

	/**
	 * Empty string until loginXmpp receives a non-empty uid; addSession compares message senders
	 * with this value.
	 */
	public String getLoginUid() {
		return mLoginUID;
	}
	public LoginListenser getLoginListenser(){
		return mLoginListenser;
	}

	/**
	 * Returns the listener stored by setNotifyMessageListener, or null if it was never set.
	 */
	public TCNotifyMessageListener getMessageListenser(){
		return mNotifyMessageListener;
	}

	/**
	 * Only stores the reference; nothing in this class calls the listener, other code reads it
	 * through the getter.
	 */
	public void setNotifyMessageListener(TCNotifyMessageListener listener){
		mNotifyMessageListener = listener;
	}

	public TCNotifyListener getNotifyListenser(){
		return mNotifyListener;
	}

	/**
	 * Only stores the reference, the same way setNotifyMessageListener does.
	 */
	public void setNotifyListener(TCNotifyListener listener){
		mNotifyListener = listener;
	}

	/**
	 * 登录xmpp服务器，参数为空时返回对应错误码，成功发起连接返回0
	 * 
	 * @param host
	 * @param port
	 * @param appKey
	 * @param loginUid
	 * @param xmppPassword
	 * @param listenser
	 */
	public int loginXmpp(String host, String port, String appKey,
			String loginUid, String xmppPassword, LoginListenser listenser) {

		// The checks run in the order uid, host, port, app key, password, listener, and the first
		// failure decides the code: with both host and port empty the result is 100001, not
		// 100002.
		if (TextUtils.isEmpty(loginUid)) {
			return 100000;
		}
		// The uid is stored before the remaining checks, so it stays in mLoginUID even when a
		// later check returns an error code.
		mLoginUID = loginUid;
		if (TextUtils.isEmpty(host)) {
			return 100001;
		}
		if (TextUtils.isEmpty(port)) {
			return 100002;
		}
		if (TextUtils.isEmpty(appKey)) {
			return 100003;
		}
		if (TextUtils.isEmpty(xmppPassword)) {
			return 100004;
		}
		if (listenser == null) {
			return 100005;
		}
		// 登录Xmpp服务器
		if (mXmppManager != null) {
			// Any earlier manager gets disconnect() before the field is overwritten; after the
			// overwrite this class holds no reference to it.
			mXmppManager.disconnect();
		}
		// The credentials and the listener go to the new manager. Host, port and app key are set
		// on it before connect() runs, and 0 is returned as soon as connect() returns.
		mXmppManager = new XmppManager(mContext, loginUid, xmppPassword,
				listenser);
		mXmppManager.setHost(host, port, appKey);
		mXmppManager.connect();
		return 0;
	}

	/** 判断网络是否可用 */
	public static boolean verifyNetwork(Context context) {
		// Uses the Context passed in rather than mContext, so it can run before init.
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Returns true only when there is an active network and it reports connected; with no
		// active network the info is null and the result is false.
		if (info != null) {
			if (info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	public void setLogitiscServer(String server) {
		// Stores the server on the ThinksdkInfo object that every background request in this class
		// calls.
		mThinksdkInfo.setServer(server);
	}

	/**
	 * 生成字符串的MD5值，MD5不可用时使用hashCode
	 * 
	 * @param name
	 * @return
	 */
	private String generator(String name) {
		MessageDigest messageDigest = null;
		try {
			// Returns the MD5 of the default-charset bytes of name as lowercase hex, so the
			// 16-byte digest becomes a 32-character string. If MD5 is unavailable, the decimal
			// hashCode is used instead; it is shorter and can begin with '-'. A null name throws
			// NullPointerException.
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(name.getBytes());
			return bytesToHexString(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(name.hashCode());
		}
	}

	private String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF stops sign extension: the byte -1 gives "ff" here instead of
			// "ffffffff".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Single hex digits get a leading zero, so byte 0x0a becomes "0a" and every byte takes
			// exactly two characters.
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * 文件重命名
	 * 
	 * @param f
	 * @param name
	 * @return
	 */
	private boolean reNameFile(File f, String name) {
		// Keeps the file in its current directory and changes only its name; the result of
		// File.renameTo is returned, and sendMessage ignores it.
		return f.renameTo(new File(f.getParentFile(), name));
	}

	// -------------------------聊天消息相关操作--------------------------------

	/**
	 * 添加消息
	 * 
	 * @param info
	 */
	public void addSession(TCMessage info) {
		// Every database method here fetches the database from TCDBHelper with mContext and builds
		// a new table object per call. No table object is kept between calls.
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		TCMessageTable messageTable = new TCMessageTable(db);
		// For chat type 100, a message whose sender is the logged-in user is marked read (1)
		// before the insert, so the user's own messages are stored as read.
		if (info.getChatType() == 100 && mLoginUID.equals(info.getFromId())) {
			info.setReadState(1);
		}
		// The message row is written first. The session lookup and the insert or update below
		// follow and draw on the same message fields.
		messageTable.insert(info);
		TCSession sessionBean = null;

		// Picks the session key. For type 100 it is the other party: with login uid a, both a
		// message a→b and a message b→a map to session b. For any other type it is always toId.
		if (info.getChatType() == 100) {
			// 判断是否是自己发送
			if (info.getFromId().equals(mLoginUID)) {
				sessionBean = sessionTable.query(info.getToId(),
						info.getChatType());
			} else {
				sessionBean = sessionTable.query(info.getFromId(),
						info.getChatType());
			}
		} else {
			sessionBean = sessionTable.query(info.getToId(), info.getChatType());
		}

		// No session exists yet, so a new one is built, keyed and named by the same party chosen
		// above. Its name, head and extend string come from the to-side or from-side fields to
		// match that key.
		if (sessionBean == null) {
			TCSession ss = new TCSession();
			ss.setChatType(info.getChatType());
			if (info.getChatType() == 100) {
				// 判断是否是自己发送
				if (info.getFromId().equals(mLoginUID)) {
					info.setReadState(1);
					ss.setFromId(info.getToId());
					ss.setSessionName(info.getToName());
					ss.setSessionHead(info.getToHead());
					ss.setSessionExtendStr(info.getToExtendStr());
				} else {
					ss.setFromId(info.getFromId());
					ss.setSessionName(info.getFromName());
					ss.setSessionHead(info.getFromHead());
					ss.setSessionExtendStr(info.getFromExtendStr());
				}
			} else {
				ss.setFromId(info.getToId());
				ss.setSessionName(info.getToName());
				ss.setSessionHead(info.getToHead());
				ss.setSessionExtendStr(info.getToExtendStr());
			}
			sessionTable.insert(ss);
		} else {
			// A session already exists, so its name, head and extend string are refreshed from the
			// message and it shows the profile data from the latest message.
			if (info.getChatType() == 100) {
				// 判断是否是自己发送
				if (info.getFromId().equals(mLoginUID)) {
					info.setReadState(1);
					sessionBean.setSessionName(info.getToName());
					sessionBean.setSessionHead(info.getToHead());
					sessionBean.setSessionExtendStr(info.getToExtendStr());
				} else {
					sessionBean.setSessionName(info.getFromName());
					sessionBean.setSessionHead(info.getFromHead());
					sessionBean.setSessionExtendStr(info.getFromExtendStr());
				}
			} else {
				sessionBean.setSessionName(info.getToName());
				sessionBean.setSessionHead(info.getToHead());
				sessionBean.setSessionExtendStr(info.getToExtendStr());
			}
			// The update is keyed by the row's chat type. fromId is left as found, so the session
			// key does not change.
			sessionTable.update(sessionBean, sessionBean.getChatType());
		}
	}

	/**
	 * 添加 会话
	 * 
	 * @param info
	 */
	public void addSession(TCSession info) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		// Upsert keyed by fromId and chat type: an existing row is overwritten with the passed
		// object, otherwise the object is inserted.
		TCSession sessionBean = sessionTable.query(info.getFromId(),
				info.getChatType());
		if (sessionBean != null) {
			sessionTable.update(info, info.getChatType());
		} else {
			sessionTable.insert(info);
		}
	}

	/**
	 * 修改session信息
	 * 
	 * @param session
	 */
	public void updateSession(TCSession session) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		// A null session is ignored; the update is keyed by the session's own chat type.
		if (session != null) {
			sessionTable.update(session, session.getChatType());
		}
	}

	/**
	 * 根据ID修改session名称和头像
	 * 
	 * @param id
	 * @param type
	 * @param sessionname
	 * @param sessionhead
	 */
	public void updateSessionByID(String id, int type, String sessionname, String sessionhead) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		// Does nothing when no session exists for this id and type. Only the name and head change;
		// the other fields are written back as they were read.
		TCSession sessionBean = sessionTable.query(id, type);
		if (sessionBean != null) {
			sessionBean.setSessionName(sessionname);
			sessionBean.setSessionHead(sessionhead);
			sessionTable.update(sessionBean, sessionBean.getChatType());
		}
	}

	/**
	 * 根据ID查询会话信息
	 */
	public TCSession getSessionByID(String id, int sessionType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		return sessionTable.query(id, sessionType);
	}

	/**
	 * 获取全部会话
	 * 
	 * @return
	 */
	public List<TCSession> getSessionList() {
		// Returns every session row; the overload below restricts the result to one session type.
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		return sessionTable.query();
	}

	/**
	 * 根据会话类型查询会话列表
	 * 
	 * @return
	 */
	public List<TCSession> getSessionList(int sessionType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		return sessionTable.query(sessionType);
	}

	/**
	 * 查询session总条数
	 */
	public int getUnreadCount() {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		return sessionTable.querySessionCount();
	}

	/**
	 * 根据类型查询session总条数
	 */
	public int getUnreadCount(int sessionType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCSessionTable sessionTable = new TCSessionTable(db);
		return sessionTable.querySessionCount(sessionType);
	}

	/**
	 * 移除会话的所有消息
	 * 
	 * @param id
	 * @param sessionType
	 */
	public void deleteSession(String id, int sessionType) {
		// Deletes through the private deleteMessage overload only; this method makes no call to
		// the session table.
		deleteMessage(id, sessionType);
	}

	/**
	 * 重置未读消息数
	 * 
	 * @param id
	 * @param sessionType
	 */
	public boolean resetUnreadCount(String id, int sessionType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		// Read state is held on message rows, so resetting the unread count for a session means
		// marking its messages through the message table. The boolean is the table's result.
		return messageTable.updateReadState(id, sessionType);
	}

	// -------------------------消息相关操作-----------------------------
	/**
	 * 获得全部消息记录
	 * 
	 * @param chatType
	 * @param connId
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<TCMessage> getMessageList(int chatType, String connId,
			int pageIndex, int pageSize) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		// The table method takes the id before the chat type, so the first two arguments change
		// places here.
		return messageTable.query(connId, chatType, pageIndex, pageSize);
	}

	/**
	 * 根据投票获得消息记录
	 * 
	 * @param chatType
	 * @param connId
	 * @param pageSize
	 * @param voteid
	 * @return
	 */
	public List<TCMessage> getMessageListByVoteID(int chatType, String connId,
			int pageSize, String voteid) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		// The vote id is passed as the last argument of queryByToExtend. There is no page index,
		// only pageSize.
		return messageTable
				.queryByToExtend(connId, chatType, pageSize, voteid);
	}

	/**
	 * 通过messageID查询某条消息之后的消息记录
	 * 
	 * @param tocId
	 * @param chatType
	 * @param messageId
	 * @param pageSize
	 * @return
	 */
	public List<TCMessage> getMessageListByPage(String tocId, int chatType,
			int messageId, int pageSize) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		return messageTable.queryMessageListByPage(tocId, chatType, messageId,
				pageSize);
	}

	/**
	 * 获得某条消息之前的消息
	 * 
	 * @param connId
	 * @param chatType
	 * @param messageId
	 * @param pageSize
	 * @return
	 */
	public List<TCMessage> getPreviousPageMessageList(String connId,
			int chatType, int messageId, int pageSize) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);

		// queryPreviousPageMessageList takes messageId before chatType, so those two arguments
		// change places here. Keep that order if the signature changes.
		return messageTable.queryPreviousPageMessageList(connId, messageId,
				chatType, pageSize);
	}

	/**
	 * 查询某一条之后的未读消息
	 * 
	 * @param connId
	 * @param chatType
	 * @param messageId
	 * @param pageSize
	 * @return
	 */
	public List<TCMessage> getUnreadMessageList(String connId, int chatType,
			int messageId, int pageSize) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);

		// Same reordering as in getPreviousPageMessageList: messageId goes before chatType.
		return messageTable.queryUnreadMessageList(connId, messageId, chatType,
				pageSize);
	}

	/**
	 * 修改消息的阅读状态
	 * 
	 * @param m
	 */
	public boolean updateMessageReadState(TCMessage m) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		// The update methods below each call a different table method (read state, send state,
		// voice read state, update, updateMessage). sendMessage uses updateMessage on success and
		// updateMessageSendState on failure.
		return messageTable.updateMessageReadState(m);
	}

	/**
	 * 修改消息 发送 状态 包括发送中 发送成功 发送失败
	 * 
	 * @param m
	 */
	public void updateMessageSendState(TCMessage m) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		messageTable.updateMessageSendState(m);
	}

	/**
	 * 修改语音消息的阅读状态
	 * 
	 * @param m
	 */
	public void updateMessageVoiceReadState(TCMessage m) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		messageTable.updateVoiceReadState(m);
	}

	/**
	 * 修改消息状态
	 * 
	 * @param m
	 */
	public void updateMessageState(TCMessage m) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		messageTable.update(m);
	}

	/**
	 * 修改消息
	 * 
	 * @param m
	 */
	public void updateMessage(TCMessage m) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		messageTable.updateMessage(m);
	}

	/**
	 * 删除某一类型下的所有消息
	 * 
	 * @param otherSideUid
	 * @param sessionType
	 * @return
	 */
	private boolean deleteMessage(String otherSideUid, int sessionType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		// Removes the messages for this uid and session type; it is reached only through
		// deleteSession.
		return messageTable.delete(otherSideUid, sessionType);
	}

	/**
	 * 通过messageId删除本地某条消息
	 * 
	 * @param messageID
	 */
	public void deleteMessage(String messageID) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		// The table's result is dropped, so callers cannot tell whether a row was removed.
		messageTable.delete(messageID);
	}

	/**
	 * 根据发起人和投票删除消息列表
	 * 
	 * @param connId
	 * @param chatType
	 * @param voteID
	 * @return
	 */
	public boolean deleteMessageByVoteID(String connId, int chatType,
			String voteID) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCMessageTable messageTable = new TCMessageTable(db);
		return messageTable.deleteByExtend(connId, chatType, voteID);
	}

	// -----------------------------通知相关操作------------------------------------------

	/** 查询通知 */
	public TCNotifyVo queryNotify(TCNotifyVo vo) {
		// The notification methods follow the same per-call pattern on TCNotifyTable. Queries use
		// the readable database; update and delete use the writable one.
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCNotifyTable table = new TCNotifyTable(db);
		return table.query(vo);
	}

	public TCNotifyVo queryNewNotify() {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCNotifyTable table = new TCNotifyTable(db);
		return table.queryNewNotify();
	}

	public int queryNotifyUnreadCount() {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCNotifyTable table = new TCNotifyTable(db);
		return table.queryUnread();
	}

	/** 查询通知列表 */
	public List<TCNotifyVo> queryNotifyList() {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		TCNotifyTable table = new TCNotifyTable(db);
		return table.query();
	}

	public void updateNotify(TCNotifyVo vo) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCNotifyTable table = new TCNotifyTable(db);
		table.update(vo);
	}

	public void deleteNotify(TCNotifyVo vo) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCNotifyTable table = new TCNotifyTable(db);
		table.deleteByID(vo);
	}

	// ---------------------------群组和会话相关操作-----------------------------------
	/**
	 * 发送消息
	 * 
	 * @param message
	 * @param listener
	 */
	public void sendMessage(final TCMessage message,
			final TCMessageListener listener) {
		// The whole send runs on a new thread, so the listener's doComplete and onError are called
		// on that thread, not on the caller's.
		new Thread() {
			@Override
			public void run() {
				TCError error = new TCError();
				// Without an active connection no request is made, and the message goes straight
				// to the failure path with code 1000011.
				if (verifyNetwork(mContext)) {
					// 发送中
					message.setSendState(2);
					// The sending state is set only on the in-memory message. The database sees it
					// only through the failure write below; on success the server's copy is stored
					// instead.
					try {
						TCMessageResult mresult = mThinksdkInfo.sendMessage(
								message, listener);
						// Success requires a result, a state and code 0. Anything else falls
						// through to the error handling.
						if (mresult != null && mresult.mState != null
								&& mresult.mState.code == 0) {
							// The server's message object is the one stored and passed to
							// doComplete, with send, read and voice-read state each set to 1.
							mresult.mMessageInfo
									.setSendState(1);
							mresult.mMessageInfo
									.setReadState(1);
							mresult.mMessageInfo
									.setVoiceReadState(1);
							// 3: 语音消息, 9: 文件消息
							if (mresult.mMessageInfo.getMessageType() == 3) {
								// For a voice message, the local file at the sent message's voice
								// path is renamed to the MD5 hex of the server's voice URL, in the
								// same directory. A failed rename is not reported.
								reNameFile(
										new File(message
												.getVoiceMessageBody()
												.getVoiceUrl()),
										generator(mresult.mMessageInfo
												.getVoiceMessageBody()
												.getVoiceUrl()));
							} else if (mresult.mMessageInfo.getMessageType() == 9) {
								// For a file message, the server copy takes the file URL from the
								// message that was sent, so the stored row keeps the local file
								// URL.
								mresult.mMessageInfo.getFileMessageBody()
										.setFileUrl(
												message.getFileMessageBody()
														.getFileUrl());
							}
							// The message is stored before the listener runs, so a listener that
							// reads the database sees the sent state.
							updateMessage(mresult.mMessageInfo);
							if (listener != null)
								listener.doComplete(mresult.mMessageInfo);
							return;
						}
						// A server error that has a message keeps the server's code and text. A
						// missing result, a missing state or an empty error message gives 100009.
						if (mresult != null && mresult.mState != null && !TextUtils.isEmpty(mresult.mState.errorMsg)) {
							error.errorCode = mresult.mState.code;
							error.errorMessage = mresult.mState.errorMsg;
						} else {
							error.errorCode = 100009;
							error.errorMessage = "消息发送失败";
						}
					} catch (ThinkchatException e) {
						e.printStackTrace();
						// A ThinkchatException from the request becomes 1000010; other exception
						// types are not caught here.
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
				}
				// 发送失败
				message.setSendState(0);
				// Every failure path ends here: the original message is stored with send state 0
				// through the instance getInstance currently returns, and only then is onError
				// called.
				TCChatManager.getInstance().updateMessageSendState(message);
				if (listener != null) {
					listener.onError(message, error);
				}
			}
		}.start();
	}

	/**
	 * 创建群组
	 */
	public void createGroup(final String gname, final String gdes,
			final String glogo, final HashMap<String, String> membermap,
			final TCBaseListener listener) {
		// Every group and temp-chat request below follows the same pattern: a new thread, a
		// network check, and a call into ThinksdkInfo with the listener. onError gets 1000010 for
		// a ThinkchatException or 1000011 without a network. These methods never call a success
		// callback themselves.
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						// ThinksdkInfo.createGroup takes the logo before the description, so glogo
						// and gdes change places here.
						mThinksdkInfo.createGroup(gname, glogo, gdes,
								membermap, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 获取群列表
	 */
	public void getGroupList(final TCGroupListListener listener) {
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.getGroupList(listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 获取群详情
	 */
	public void getTCGroupDetail(final String groupid,
			final TCGroupDetailListener listener) {
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.getGroupDetail(groupid, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 修改群信息
	 */
	public void editGroup(final String groupId, final String groupName,
			final String groupLogo, final String desc,
			final HashMap<String, String> map, final TCBaseListener listener) {
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.editGroup(groupId, groupName, groupLogo,
								desc, map, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * Searches groups by key and page number on a new thread; failures use the same two error
	 * codes as the other group requests.
	 */
	public void searchGroup(final String key, final int page,
			final TCGroupListListener listener) {
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.searchGroup(key, page, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();

	}

	/**
	 * 请求入群
	 * 
	 * @param groupid
	 * @param listener
	 */
	public void applyAddGroup(final String groupid,
			final TCBaseListener listener) {
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.applyAddGroup(groupid, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * Passes groupid and fuid to ThinksdkInfo unchanged; failures use the same two codes as the
	 * other requests.
	 */
	public void agreeAddGroup(final String groupid, final String fuid,
			final TCBaseListener listener) {
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.agreeAddGroup(groupid, fuid, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * Mirrors agreeAddGroup with the same arguments, calling refuseAddGroup on ThinksdkInfo
	 * instead.
	 */
	public void refuseAddGroup(final String groupid, final String fuid,
			final TCBaseListener listener) {
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.refuseAddGroup(groupid, fuid, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();

	}

	/**
	 * 邀请入群
	 * 
	 * @param groupid
	 * @param fuid
	 * @param listener
	 */
	public void inviteAddGroup(final String groupid, final String fuid,
			final TCBaseListener listener) {
		new Thread() {
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.inviteAddGroup(groupid, fuid, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 同意入群邀请
	 */
	public void agreeGroupInvite(final String groupid, final String token,
			final TCBaseListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.agreeInvite(groupid, token, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						TCError error = new TCError();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					TCError error = new TCError();
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 拒绝入群邀请
	 * 
	 * @param groupid
	 * @param token
	 * @param listener
	 */
	public void refuseGroupInvite(final String groupid, final String token,
			final TCBaseListener listener) {
		new Thread() {
			@Override
			public void run() {
				// Here the TCError is built before the network check. It is used only on a failure
				// path, so this behaves the same as the methods that build it inside each branch.
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.refuseInvite(groupid, token, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 退出群
	 * 
	 * @param groupid
	 * @param listener
	 */
	public void exitGroup(final String groupid, final TCBaseListener listener) {
		// Only the server call is made here; local group and session rows stay until
		// deleteGroupFromTable or deleteSession is called.
		new Thread() {
			@Override
			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.exitGroup(groupid, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 删除群组
	 * 
	 * @param groupid
	 * @param listener
	 */
	public void deleteGroup(final String groupid, final TCBaseListener listener) {
		new Thread() {

			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.deleteGroup(groupid, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 获取群成员列表
	 * 
	 * @param groupid
	 * @param page
	 * @param listener
	 */
	public void getGroupMenberList(final String groupid, final int page,
			final TCMenberListListener listener) {
		new Thread() {

			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.getMenberList(groupid, page, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 踢人出群
	 * 
	 * @param groupid
	 * @param fuid
	 * @param listener
	 */
	public void kickGroupMenber(final String groupid, final String fuid,
			final TCBaseListener listener) {
		new Thread() {

			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.kickGroupMenber(groupid, fuid, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 设置群消息接受方式
	 * 
	 * @param groupid
	 * @param getmsg
	 * @param listener
	 */
	public void setGroupMsgType(final String groupid, final String getmsg,
			final TCBaseListener listener) {
		// getmsg is passed through as a string. The local group row is not changed here;
		// updateGroupGetMsg does that separately.
		new Thread() {

			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.setMsgType(groupid, getmsg, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			}
		}.start();
	}

	/**
	 * 存储群数据到数据库
	 * 
	 * @param infos
	 * @param gromType
	 */
	public void insertGroupList(List<TCGroup> infos, int gromType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		// Rows are stored under the given type; this class uses 200 for groups and 300 for
		// temporary chats.
		new TCGroupTable(db).insert(infos, gromType);
	}

	/**
	 * 根据groupID存储群
	 * 
	 * @param info
	 * @param gromType
	 */
	public void insertGroup(TCGroup info, int gromType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		new TCGroupTable(db).insert(info, gromType);
	}

	/**
	 * 从数据库读取本地群组数据
	 * 
	 * @param gromType
	 * @return
	 */
	public List<TCGroup> queryGroupList(int gromType) {
		// Reads every stored group of the given type, for example 200 for the groups that
		// updateGroupGetMsg writes.
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getReadableDatabase();
		return new TCGroupTable(db).queryList(gromType);
	}

	/**
	 * 根据groupID删除数据表中本地群记录
	 * 
	 * @param groupId
	 * @param gromType
	 */
	public void deleteGroupFromTable(String groupId, int gromType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		new TCGroupTable(db).deleteGroup(groupId, gromType);
	}

	/**
	 * 更新群接受消息类型
	 * 
	 * @param group
	 */
	public void updateGroupGetMsg(TCGroup group) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCGroupTable groupTable = new TCGroupTable(db);
		// 200: 群组
		TCGroup tempGroup = groupTable.query(group.getGroupID(), 200);
		// Upsert under type 200, whatever the group object holds. A missing group is inserted
		// whole; an existing one changes only through updateGroupGetMsg, so its other stored
		// fields stay as they were.
		if (tempGroup == null) {
			groupTable.insert(group, 200);
		} else {
			groupTable.updateGroupGetMsg(group, 200);
		}
	}

	/**
	 * 根据groupID查询群组信息
	 * 
	 * @param groupid
	 * @param groupType
	 * @return
	 */
	public TCGroup queryGroupByID(String groupid, int groupType) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		return new TCGroupTable(db).query(groupid, groupType);
	}

	// ---------------------------临时聊天相关操作------------------------------------
	
	/**
	 * 创建临时会话
	 * @param name
	 * @param uids
	 * @param listener
	 */
	public void createTempChat(final String name, final String uids,
			final TCGroupDetailListener listener) {
		new Thread() {
			@Override
			public void run() {
				// The outer thread only starts this inner thread and then ends. The inner thread
				// does the network check and the request, so any listener calls come from it.
				new Thread() {
					public void run() {
						TCError error = new TCError();
						if (verifyNetwork(mContext)) {
							try {
								mThinksdkInfo
										.createTempChat(name, uids, listener);
							} catch (ThinkchatException e) {
								e.printStackTrace();
								error.errorCode = 1000010;
								error.errorMessage = "网络连接超时";
								if (listener != null) {
									listener.onError(error);
								}
							}
						} else {
							error.errorCode = 1000011;
							error.errorMessage = "网络连接错误";
							if (listener != null) {
								listener.onError(error);
							}
						}
					}
				}.start();
			};

		}.start();

	}

	/**
	 * 临时会话中添加用户
	 * @param id
	 * @param uids
	 * @param listener
	 */
	public void addPersonToTempChat(final String id, final String uids,
			final TCBaseListener listener) {
		new Thread() {
			@Override
			public void run() {
				// The same two-thread arrangement as createTempChat: the work and any onError call
				// happen on the inner thread.
				new Thread() {
					public void run() {
						TCError error = new TCError();
						if (verifyNetwork(mContext)) {
							try {
								mThinksdkInfo.addPersonToTempChat(id, uids,
										listener);
							} catch (ThinkchatException e) {
								e.printStackTrace();
								error.errorCode = 1000010;
								error.errorMessage = "网络连接超时";
								if (listener != null) {
									listener.onError(error);
								}
							}
						} else {
							error.errorCode = 1000011;
							error.errorMessage = "网络连接错误";
							if (listener != null) {
								listener.onError(error);
							}
						}
					}
				}.start();
			};
		}.start();
	}

	/**
	 * 获取临时会话详情
	 * @param id
	 * @param listener
	 */
	public void getTemChatDetail(final String id,
			final TCGroupDetailListener listener) {
		new Thread() {
			@Override
			public void run() {
				// The same two-thread arrangement again; the detail request and its errors run on
				// the inner thread.
				new Thread() {
					public void run() {
						TCError error = new TCError();
						if (verifyNetwork(mContext)) {
							try {
								mThinksdkInfo.getTempChatDetail(id, listener);
							} catch (ThinkchatException e) {
								e.printStackTrace();
								error.errorCode = 1000010;
								error.errorMessage = "网络连接超时";
								if (listener != null) {
									listener.onError(error);
								}
							}
						} else {
							error.errorCode = 1000011;
							error.errorMessage = "网络连接错误";
							if (listener != null) {
								listener.onError(error);
							}
						}

					}
				}.start();
			};
		}.start();
	}

	/**
	 * 踢人出临时聊天
	 * @param id
	 * @param fuid
	 * @param listener
	 */
	public void kickTempChatMenber(final String id, final String fuid,
			final TCBaseListener listener) {
		new Thread() {
			@Override
			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.kickPersonFromTempChat(id, fuid,
								listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}

			};
		}.start();
	}

	/**
	 * 退出临时聊天
	 * @param id
	 * @param listener
	 */
	public void exitTempChat(final String id, final TCBaseListener listener) {
		new Thread() {
			@Override
			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.exitTempChat(id, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}

			};
		}.start();
	}

	/**
	 * 临时聊天编辑
	 * @param id
	 * @param name
	 * @param listener
	 */
	public void editTempChat(final String id, final String name,
			final TCBaseListener listener) {
		new Thread() {
			@Override
			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.editTempChat(id, name, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			};
		}.start();
	}

	/**
	 * 设置临时会话消息接受方式
	 * @param id
	 * @param getmsg
	 * @param listener
	 */
	public void setTempChatMsgType(final String id, final String getmsg,
			final TCBaseListener listener) {
		new Thread() {
			@Override
			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.setTempChatMsgType(id, getmsg, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}
				}
			};
		}.start();
	}

	/**
	 * Deletes a temporary chat on the server from a new thread; this method does not touch local
	 * group or session rows.
	 */
	public void deleteTempChat(final String id, final TCBaseListener listener) {
		new Thread() {

			@Override
			public void run() {
				TCError error = new TCError();
				if (verifyNetwork(mContext)) {
					try {
						mThinksdkInfo.deleteTempChat(id, listener);
					} catch (ThinkchatException e) {
						e.printStackTrace();
						error.errorCode = 1000010;
						error.errorMessage = "网络连接超时";
						if (listener != null) {
							listener.onError(error);
						}
					}
				} else {
					error.errorCode = 1000011;
					error.errorMessage = "网络连接错误";
					if (listener != null) {
						listener.onError(error);
					}

				}
			}
		}.start();
	}
	/**
	 * 更新临时聊天信息接受方式
	 * @param group
	 */
	public void updateTempChatGetMsg(TCGroup group) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCGroupTable groupTable = new TCGroupTable(db);
		// 300: 临时聊天
		TCGroup tempGroup = groupTable.query(group.getGroupID(),
				300);
		if (tempGroup == null) {
			// The same upsert as updateGroupGetMsg, but under type 300.
			groupTable.insert(group, 300);
		} else {
			groupTable.updateGroupGetMsg(group, 300);
		}
	}
	/**
	 * 更新临时聊天名称
	 * @param group
	 */
	public void updateTempChatName(TCGroup group) {
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		TCGroupTable groupTable = new TCGroupTable(db);
		TCSessionTable sessionTable = new TCSessionTable(db);
		// The group row is handled first: an existing one gets only its name updated, and a
		// missing one is inserted whole under type 300.
		TCGroup tempGroup = groupTable.query(group.getGroupID(),
				300);
		if (tempGroup != null) {
			groupTable.updateGroupName(group, 300);
		} else {
			groupTable.insert(group, 300);
		}

		// The matching type-300 session, if there is one, is renamed as well so the session list
		// shows the new name. If no session exists, none is created.
		TCSession session = sessionTable.query(group.getGroupID(), 300);
		if (session != null) {
			session.setSessionName(group.getGroupName());
			sessionTable.update(session, 300);
		}

	}
	
	/**
	 * 更新Xmpp服务器密码
	 * @param pwd
	 */
	public void setXmppPwd(String pwd) {
		// Before the first successful loginXmpp the manager is null and the password is not passed
		// anywhere.
		if (mXmppManager != null) {
			mXmppManager.setPassword(pwd);
		}
	}

	/**
	 * 断开Xmpp连接
	 */
	public void logoutXmpp() {
		// The reference is kept after disconnect, so setXmppPwd still reaches this manager, and
		// the next loginXmpp calls disconnect() on it again before replacing it.
		if (mXmppManager != null) {
			mXmppManager.disconnect();
		}

	}

	// -------------------下载-------------------------
	public void downloadFile(final String url, final String flag,
			final FileDownloadListener listener) {
		// Unlike the other background calls, this one makes no network check. Any Exception from
		// the download, not only ThinkchatException, becomes error 1000012.
		new Thread() {

			@Override
			public void run() {
				try {
					SocketHttpRequester.downloadFile(mContext, url, flag,
							listener);
				} catch (Exception e) {
					TCError error = new TCError();
					error.errorCode = 1000012;
					error.errorMessage = "文件下载失败";
					// The listener is called here without a null check, so callers must pass a
					// non-null listener.
					listener.onError(error);
				}
			}
		}.start();
	}
}
