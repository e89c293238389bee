/*
 * Follows a temporary friendship from start to end. 张三 asks from 李四's profile, 李四 accepts on his
 * notices, finds 张三 in his temporary friends list and sends him a message. Back as 张三, the chat
 * shows up among stranger sessions, and the profile then shows them as temporary friends.
 */
package com.ixdelix.chat;

import static org.junit.Assert.assertEquals;

import com.ixdelix.ChatUserActivity;
import com.ixdelix.Phone;
import com.ixdelix.TempFriednListActivity;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Temporary friends: asked from the profile, accepted from the notices, listed, and their chats kept apart as strangers'. */
@RunWith(RobolectricTestRunner.class)
public class StrangerTest {

	private final Phone phone = Chatters.phone();
	private final User zhang = Chatters.register("13900000001", "张三");
	private final User li = Chatters.register("13900000002", "李四");

	@Test
	public void temporaryFriendIsAskedAcceptedListedAndChatsAsAStranger() throws Exception {
		Chatters.login(zhang);
		phone.start(".OtherUserInfoActivity", "fuid", li.uid);
		// Before any request, the profile's chat button offers to add a temporary friend.
		Chatters.shows(phone, "tv_chat: 添加临时好友");
		phone.click("rl_chat");
		Chatters.shows(phone, "toast: 好友申请已发送");

		Chatters.login(li);
		phone.start(".NotifyActivity");
		Chatters.shows(phone, "content: 张三申请加你为临时好友");
		phone.item("notify_list", 0);
		// sendType on the notice accepts the request.
		phone.click("sendType");
		phone.start(".MainActivity");
		phone.click("tab_user");
		phone.click("rl_three");
		assertEquals(TempFriednListActivity.class, phone.top().getClass());
		// The list still offers to make 张三 a full friend.
		Chatters.shows(phone, "tv_name: 张三", "tv_ad: 加为好友");
		phone.item("recyclerview", 0);
		assertEquals(ChatUserActivity.class, phone.top().getClass());
		phone.type("chat_box_edit_keyword", "你好，临时好友");
		phone.click("chat_box_send");

		// 张三 is no friend of 李四: the chat shows among the strangers' sessions.
		Chatters.login(zhang);
		// The message reaches 张三 through the stranger session list, which is opened straight.
		phone.start(".StrangerSessionList");
		Chatters.shows(phone, "username: 李四\n  content: 你好，临时好友");
		phone.item("session_list", 0, "ll_content");
		Chatters.shows(phone, "title: 李四", "chat_talk_msg_info_text: 你好，临时好友");
		phone.start(".OtherUserInfoActivity", "fuid", li.uid);
		// Once accepted, 张三 sees 李四 marked as a temporary friend.
		Chatters.shows(phone, "tv_member_type: 临时好友");
	}
}
