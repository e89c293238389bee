/*
 * Exercises the app's contact table and the chat SDK's session, message and notice tables through
 * UserTable, TCChatManager and TCNotifyTable, as the screens call them. Rows belong to a login:
 * Common.setUid sets it for contacts, and login() sets TCChatManager's login uid for the chat
 * tables. Tests switch logins to show that another login sees none of the rows. logOut clears the
 * contact uid after each test.
 */
package com.ixdelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cynora.thinkchatsdk.DB.TCDBHelper;
import com.cynora.thinkchatsdk.DB.TCNotifyTable;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.ixdelix.DB.DBHelper;
import com.ixdelix.DB.UserTable;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local tables as ContactFragment, SettingActivity, TCChatManager and the chat screens use them. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
	private TCChatManager chat;

	@Before
	public void setUp() {
		chat = TCChatManager.getInstance();
	}

	@After
	public void logOut() {
		// Clears the contact login so the next test does not start as the last uid set here.
		Common.setUid("");
	}

	@Test
	public void contactsBelongToTheLoginThatStoredThemAndARepeatedContactIsReplaced() {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), DBHelper.DataBaseName, null,
				DBHelper.DataBaseVersion).getWritableDatabase();
		UserTable table = new UserTable(db);
		Common.setUid("A");
		// The contact with an empty uid never comes back from queryList. B's list holds only B's
		// own contact, although A stored one with the same uid 1.
		table.insert(Arrays.asList(contact("1", "Z", "张三"), contact("2", "L", "李四"), contact("", "W", "nobody")));
		Common.setUid("B");
		table.insert(Arrays.asList(contact("1", "Z", "B's friend")));
		assertEquals(Arrays.asList("B's friend"), names(table.queryList()));

		Common.setUid("A");
		table.insert(Arrays.asList(contact("1", "Z", "张三丰")));
		// Storing uid 1 again for A replaces 张三 instead of adding a row.
		assertEquals(Arrays.asList("李四", "张三丰"), names(table.queryList()));
	}

	@Test
	public void sessionListCountsUnreadMessagesFromOthersPerSessionAndLogin() throws Exception {
		login("u1");
		chat.addSession(message("a", "u2", "u1", 100, "hi", 1));
		chat.addSession(message("b", "u2", "u1", 100, "there", 2));
		// A message from the logged-in user becomes the session's last message but is not counted
		// as unread.
		chat.addSession(message("c", "u1", "u2", 100, "ok", 3)); // the reply: read, and not counted
		chat.addSession(message("d", "u3", "g1", 200, "all", 4));

		// Sessions are listed per chat type: 100 holds the one-to-one session keyed by u2, and 200
		// holds the group keyed by g1.
		List<TCSession> users = chat.getSessionList(100);
		assertEquals(1, users.size());
		TCSession session = users.get(0);
		assertEquals("u2", session.getFromId());
		assertEquals("name-u2", session.getSessionName());
		assertEquals(2, session.getUnreadCount());
		assertEquals("ok", session.getTCMessage().getTextMessageBody().getContent());
		// The last message time is the reply's time, 3, the newest of the session.
		assertEquals(3, session.getLastMessageTime());
		TCSession group = chat.getSessionList(200).get(0);
		assertEquals("g1", group.getFromId());
		assertEquals(1, group.getUnreadCount());
		// The total of 3 is 2 from u2 plus 1 in g1; getUnreadCount(200) counts type 200 only.
		assertEquals(3, chat.getUnreadCount());
		assertEquals(1, chat.getUnreadCount(200));

		// Resetting u2's session leaves only the group's unread message.
		assertTrue(chat.resetUnreadCount("u2", 100));
		assertEquals(1, chat.getUnreadCount());
		login("u9");
		assertTrue(chat.getSessionList(100).isEmpty());
		assertEquals(0, chat.getUnreadCount());
		login("u1");
		// Deleting the group session also takes its unread message out of the total.
		chat.deleteSession("g1", 200);
		assertTrue(chat.getSessionList(200).isEmpty());
		assertEquals(0, chat.getUnreadCount());
	}

	@Test
	public void messagesComeInPagesOldestFirstAndPageBackFromTheFirstShown() throws Exception {
		login("u1");
		for (int i = 0; i < 25; i++) {
			chat.addSession(message("m" + i, "u2", "u1", 100, "m" + i, i + 1));
		}
		// -1 asks for the newest page: of 25 messages, the last 20 (m5 to m24), oldest first.
		List<TCMessage> page = chat.getMessageList(-1, "u2", 100, 20);
		assertEquals(20, page.size());
		assertEquals("m5", page.get(0).getTextMessageBody().getContent());
		assertEquals("m24", page.get(19).getTextMessageBody().getContent());
		// Passing the autoId of the first shown message pages back to the five older ones, m0 to
		// m4.
		List<TCMessage> older = chat.getMessageList(page.get(0).getAutoId(), "u2", 100, 20);
		assertEquals(5, older.size());
		assertEquals("m0", older.get(0).getTextMessageBody().getContent());

		TCMessage last = page.get(19);
		last.setSendState(2);
		chat.updateMessageSendState(last);
		// With m23 gone, the newest page starts one earlier: m4 to m22, then m24, whose send state
		// of 2 was stored by updateMessageSendState.
		chat.deleteMessage("m23");
		page = chat.getMessageList(-1, "u2", 100, 20);
		assertEquals("m4", page.get(0).getTextMessageBody().getContent());
		assertEquals("m22", page.get(18).getTextMessageBody().getContent());
		assertEquals(2, page.get(19).getSendState());
	}

	@Test
	public void newestNoticeComesWithItsUserAndReadOrDeletedNoticesLeaveTheCount() throws Exception {
		login("u1");
		// As XmppManager stores a pushed notice.
		SQLiteDatabase db = TCDBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		TCNotifyTable table = new TCNotifyTable(db);
		// A notice is built from the pushed JSON with its sender nested under user; the first
		// insert reports true.
		assertTrue(table.insert(new TCNotifyVo(new JSONObject("{id:'n1',type:10001,content:'申请',time:100,user:{uid:'u2',name:'小二'}}"))));
		table.insert(new TCNotifyVo(new JSONObject("{id:'n2',type:10002,content:'同意',time:200,user:{uid:'u3',name:'小三'}}")));

		// The newest notice is n2, whose time of 200 is later than n1's, and it arrives with its
		// user's name.
		TCNotifyVo newest = chat.queryNewNotify();
		assertEquals("n2", newest.getNotifyID());
		assertEquals("小三", newest.getUser().getName());
		assertEquals(2, chat.queryNotifyUnreadCount());
		// Marking it read lowers the unread count by one; deleting it afterwards leaves n1 as the
		// newest.
		newest.setNotifyReadState(1);
		chat.updateNotify(newest);
		assertEquals(1, chat.queryNotifyUnreadCount());
		chat.deleteNotify(newest);
		assertEquals(1, chat.queryNotifyList().size());
		assertEquals("n1", chat.queryNewNotify().getNotifyID());
		login("u9");
		assertEquals(0, chat.queryNotifyUnreadCount());
	}

	/** Sets the chat login uid the way loginXmpp does before it checks the server address. */
	private void login(String uid) {
		// Only the uid argument matters to these tests, and the assertion proves it is set even
		// with the other fields empty.
		chat.loginXmpp("", "", "", uid, "", null);
		assertEquals(uid, chat.getLoginUid());
	}

	/** A text message in the JSON that the server pushes. */
	private static TCMessage message(String tag, String from, String to, int chatType, String text, long time)
			throws Exception {
		// The field names are the ones TCMessage parses. The name- prefix lets tests check the
		// session name, as the session-list test does.
		JSONObject obj = new JSONObject().put("tag", tag).put("fromid", from).put("toid", to).put("typechat", chatType)
				.put("typefile", 1).put("content", text).put("time", time).put("fromname", "name-" + from)
				.put("toname", "name-" + to);
		return new TCMessage(obj.toString());
	}

	private static User contact(String uid, String sort, String name) {
		User user = new User();
		user.uid = uid;
		user.sort = sort;
		user.name = name;
		return user;
	}

	private static List<String> names(List<User> users) {
		List<String> names = new ArrayList<String>();
		for (User user : users) {
			names.add(user.name);
		}
		return names;
	}
}
