package com.ixdelix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.ixdelix.ChatUserActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.account.Users;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;


/** Private messages: each kind is sent from the chat screen, and one comes in from a friend. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private final Phone phone = Chatters.phone();
	private final User me = Chatters.register("13900000001", "张三");
	private final User friend = Chatters.register("13900000002", "李四");

	@Before
	public void setUp() throws Exception {
		Chatters.befriend(me, friend);
		Chatters.login(me);
	}

	/** Opens the chat with the friend from the friends tab. */
	private void openChat() {
		phone.start(".MainActivity");
		phone.click("tab_user");
		phone.click("ll_group");
		phone.item("lv_friend", 0);
		assertEquals(ChatUserActivity.class, phone.top().getClass());
	}

	@Test
	public void textAndEmojiShowInTheChatAndTheSessionListCountsWhatComesIn() throws Exception {
		openChat();
		phone.type("chat_box_edit_keyword", "你好");
		phone.click("chat_box_send");
		phone.click("chat_box_btn_emoji");
		phone.item("emoji_grid", 0);
		phone.click("chat_box_send");
		String chat = phone.screen();
		assertTrue(chat, chat.contains("chat_talk_msg_info_text: 你好") && chat.contains("chat_talk_msg_info_text: [emoji_85]"));

		// The friend answers while the chat is open, then three times more while the user is away.
		Chatters.post(friend, "/message/api/sendMessage", "toid", me.uid, "typechat", "100", "content", "在吗");
		phone.waitFor(1500);
		Chatters.shows(phone, "chat_talk_msg_info_text: 在吗");
		phone.back();
		phone.click("tab_message");
		Chatters.shows(phone, "username: 李四\n  content: 在吗");
		TCChatManager.getInstance().logoutXmpp();
		phone.waitFor(500);
		String[] away = { "还在吗", "七点老地方见", "回个话" };
		for (String text : away) {
			Chatters.post(friend, "/message/api/sendMessage", "toid", me.uid, "typechat", "100", "content", text);
		}
		Chatters.login(me);
		phone.waitFor(1500);
		String sessions = phone.screen();
		assertTrue(sessions, sessions.contains("message_count: 3\n  releasetime:") && sessions.contains("content: 回个话"));
		// Opening the session reads the messages, shown in the order sent.
		phone.item("session_list", 1, "ll_content");
		chat = phone.screen();
		int at = chat.indexOf("chat_talk_msg_info_text: 在吗\n");
		for (String text : away) {
			int next = chat.indexOf("chat_talk_msg_info_text: " + text + "\n");
			assertTrue(chat, next > at);
			at = next;
		}
		assertEquals(0, TCChatManager.getInstance().getUnreadCount(100));
	}

	@Test
	public void aUserJustRegisteredIsOnTheChatServerAndSeesWhatComesIn() throws Exception {
		TCChatManager.getInstance().logoutXmpp();
		Common.setUid("");
		Common.saveLoginResult(RuntimeEnvironment.getApplication(), null);
		phone.start(".MainActivity");
		phone.click("tab_message");
		phone.click("register_btn");
		phone.type("account_edit", "13900000003");
		phone.click("get_valid_code_btn");
		phone.type("pwd_edit", "12345678");
		phone.type("pwd_edit_two", "12345678");
		phone.type("valid_code", Users.code("13900000003"));
		phone.click("ok_btn");
		// the profile is left for later: back on the login screen, then the main screen
		phone.back();
		phone.back();
		phone.waitFor(1000);
		Chatters.post(friend, "/message/api/sendMessage", "toid", Common.getUid(RuntimeEnvironment.getApplication()), "typechat", "100", "content", "欢迎");
		phone.waitFor(1500);
		Chatters.shows(phone, "username: 李四\n  content: 欢迎");
	}

	@Test
	public void pictureLocationFileAndVoiceAreUploadedAndShown() throws Exception {
		openChat();
		Activity chat = phone.top();
		// The picture comes back from the gallery.
		phone.click("chat_box_send");
		phone.click("chat_box_expra_btn_picture");
		phone.pick(file("photo.png", png()).getPath());
		phone.waitFor(1500);
		// The place is picked on the map screen: with none saved, it asks for a fix.
		phone.click("chat_box_send");
		phone.click("chat_box_expra_btn_location");
		phone.click("rightlayout");
		assertEquals(chat, phone.top());
		// The file comes back from the file manager.
		phone.click("chat_box_send");
		phone.click("ll_six");
		phone.pick(file("notes.txt", "hello".getBytes("UTF-8")).getPath());
		phone.waitFor(1500);
		// Voice: a press of one second is too short; one of two seconds sends what the recorder wrote.
		phone.click("chat_box_btn_info");
		phone.hold("chat_box_btn_voice", 1000);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: 录音时间太短"));
		phone.hold("chat_box_btn_voice", 2100);
		phone.waitFor(1500);

		screen = phone.screen();
		assertTrue(screen, screen.contains("chat_talk_msg_map: 北京市东城区东长安街\n") && screen.contains("fileName: notes.txt"));
		List<TCMessage> sent = TCChatManager.getInstance().getMessageList(-1, friend.uid, 100, 20);
		assertEquals(4, sent.size());
		int[] types = { 2, 4, 9, 3 };
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], sent.get(i).getMessageType());
			assertEquals("sent", 1, sent.get(i).getSendState());
		}
		assertTrue(sent.get(0).getImageMessageBody().getImageUrlL().contains("/upload/"));
		assertEquals(39.915119, sent.get(1).getLocationMessageBody().getLocaitonLat(), 1e-9);
		assertEquals("北京市东城区东长安街", sent.get(1).getLocationMessageBody().getLocationAddr());
		assertTrue(sent.get(3).getVoiceMessageBody().getVoiceUrl().contains("/upload/"));
	}

	private static File file(String name, byte[] bytes) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	private static byte[] png() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
