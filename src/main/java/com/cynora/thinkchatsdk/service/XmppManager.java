/*
 * Keeps one logged-in XMPP connection alive and turns pushed messages into stored rows and
 * listener calls. connect starts login on a worker thread. login is synchronized and returns early
 * when already connected or stopped, so the first connect and later reconnect threads run it one
 * at a time. When Smack reports an error close, mConnection is cleared and reconnectLater loops
 * until a login succeeds or disconnect sets mStopped. Each message body is passed to handleBody in
 * arrival order.
 */
package com.cynora.thinkchatsdk.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cynora.thinkchatsdk.DB.TCDBHelper;
import com.cynora.thinkchatsdk.DB.TCMessageTable;
import com.cynora.thinkchatsdk.DB.TCNotifyTable;
import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCNotifyListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TextMessageBody;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与聊天服务器的 XMPP 长连接（Smack）：STARTTLS 加密连接（服务器证书须可信），
 * 以 uid 和密码 SASL PLAIN 登录，资源名为 appKey。
 * 服务器把每条消息以 &lt;message&gt; 推送过来，body 是 JSON：
 * 含 fromid 的是聊天消息（格式同发送消息接口返回的 data），存入消息表和会话表后交给
 * TCChatManager 的 TCNotifyMessageListener；其余含 type 的是通知（TCNotifyVo 的格式），
 * 存入通知表后交给 TCNotifyListener。连接异常断开后每 5 秒重连一次，直到 disconnect。
 */
public class XmppManager {
	private static final String TAG = "XmppManager";
	private static final long RECONNECT_DELAY = 5000;

	private Context mContext;
	private String mUid;
	private String mPassword;
	private LoginListenser mListener;
	private String mHost;
	private int mPort;
	private String mAppKey;

	private XMPPTCPConnection mConnection;
	// 调用 disconnect 之后不再重连
	private volatile boolean mStopped;

	public XmppManager(Context context, String uid, String password, LoginListenser listener) {
		mContext = context;
		mUid = uid;
		mPassword = password;
		mListener = listener;
	}

	/**
	 * Must be called before connect; a non-numeric port throws NumberFormatException here.
	 */
	public void setHost(String host, String port, String appKey) {
		mHost = host;
		mPort = Integer.parseInt(port.trim());
		mAppKey = appKey;
	}

	/**
	 * 更新密码，下次登录（含重连）时使用
	 */
	public void setPassword(String password) {
		mPassword = password;
	}

	private boolean isConnected() {
		// A connection that is open but not logged in counts as not connected.
		return mConnection != null && mConnection.isAuthenticated();
	}

	/**
	 * 在新线程中连接并登录，结果交给 LoginListenser
	 */
	public void connect() {
		// Clearing the flag lets a manager connect again after disconnect.
		mStopped = false;
		new Thread("xmpp-connect") {
			@Override
			public void run() {
				login();
			}
		}.start();
	}

	/**
	 * 断开连接，之后不再重连
	 */
	public void disconnect() {
		mStopped = true;
		// The field is cleared at once so isConnected turns false, while the actual close runs on
		// its own thread because it does network I/O.
		final XMPPTCPConnection connection = mConnection;
		mConnection = null;
		if (connection != null) {
			new Thread("xmpp-disconnect") {
				@Override
				public void run() {
					connection.disconnect();
				}
			}.start();
		}
	}

	private synchronized void login() {
		if (mStopped || isConnected()) {
			return;
		}
		XMPPTCPConnection connection = null;
		try {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(mHost)
					.setHostAddress(InetAddress.getByName(mHost))
					.setPort(mPort)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
					.setUsernameAndPassword(mUid, mPassword)
					.setResource(mAppKey)
					.build();
			connection = new XMPPTCPConnection(config);
			// Listeners are attached before connect, so messages pushed right after login are
			// already handled.
			connection.addSyncStanzaListener(mStanzaListener, StanzaTypeFilter.MESSAGE);
			connection.addConnectionListener(mConnectionListener);
			connection.connect();
			connection.login();
			// disconnect may be called while login is blocked on the network; in that case the new
			// connection is closed instead of stored.
			if (mStopped) {
				connection.disconnect();
				return;
			}
			mConnection = connection;
			if (mListener != null) {
				mListener.onLoginSuccess();
			}
		} catch (Exception e) {
			// Any failure, including a bad host or a rejected password, goes to onLoginFailed. A
			// failed first connect is not retried, because only reconnectLater schedules retries.
			Log.e(TAG, "login failed: " + e);
			if (connection != null) {
				connection.disconnect();
			}
			TCError error = new TCError();
			error.errorCode = 100006;
			error.errorMessage = "登录聊天服务器失败";
			if (mListener != null) {
				mListener.onLoginFailed(error);
			}
		}
	}

	private void reconnectLater() {
		new Thread("xmpp-reconnect") {
			@Override
			public void run() {
				try {
					Thread.sleep(RECONNECT_DELAY);
				} catch (InterruptedException e) {
					return;
				}
				login();
				// Each thread sleeps 5 seconds, tries once and, if still offline and not stopped,
				// starts the next, so attempts repeat every 5 seconds plus the login time.
				if (!mStopped && !isConnected()) {
					reconnectLater();
				}
			}
		}.start();
	}

	private ConnectionListener mConnectionListener = new ConnectionListener() {
		@Override
		public void connectionClosedOnError(Exception e) {
			Log.e(TAG, "connection closed: " + e);
			// Clearing the field makes isConnected false, so the next login builds a fresh
			// connection.
			mConnection = null;
			if (!mStopped) {
				reconnectLater();
			}
		}
	};

	private StanzaListener mStanzaListener = new StanzaListener() {
		@Override
		public void processStanza(Stanza stanza) {
			// The filter passes only Message stanzas, so this cast holds; empty bodies are
			// ignored.
			String body = ((Message) stanza).getBody();
			if (!TextUtils.isEmpty(body)) {
				handleBody(body);
			}
		}
	};

	/**
	 * 处理推送来的 body：聊天消息或通知
	 */
	private void handleBody(String body) {
		JSONObject obj;
		try {
			obj = new JSONObject(body);
		} catch (JSONException e) {
			Log.e(TAG, "not a json body: " + body);
			return;
		}
		TCChatManager manager = TCChatManager.getInstance();
		SQLiteDatabase db = TCDBHelper.getInstance(mContext).getWritableDatabase();
		// A body with "fromid" is a chat message even if it also has "type"; a body with neither
		// key is dropped.
		if (obj.has("fromid")) {
			TCMessage message = new TCMessage(body);
			// 红包、名片等类型也带文字，TCMessage 只为 1、21、22 解析 content
			if (message.getTextMessageBody() == null && !obj.isNull("content")) {
				message.setTextMessageBody(new TextMessageBody(obj.optString("content")));
			}
			// 已存有的消息（自己发出后服务器回推的）不再处理
			if (new TCMessageTable(db).exists(message.getMessageTag())) {
				return;
			}
			message.setSendState(1);
			message.setReadState(0);
			manager.addSession(message);
			TCNotifyMessageListener listener = manager.getMessageListenser();
			if (listener != null) {
				listener.onNotifyMessage(message);
			}
		} else if (obj.has("type")) {
			TCNotifyVo notify = new TCNotifyVo(obj);
			// Notifications are not deduplicated: each push inserts a row before the listener is
			// told.
			new TCNotifyTable(db).insert(notify);
			TCNotifyListener listener = manager.getNotifyListenser();
			if (listener != null) {
				listener.onNotify(notify);
			}
		}
	}
}
