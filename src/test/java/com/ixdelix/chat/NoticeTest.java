/*
 * Covers notices in three cases: friend requests that come in while the session list is open, a
 * refused request tapped a second time, and a community announcement that one user publishes and
 * another reads. Requests and replies are posted to the backend or made on NotifyActivity, and
 * friendship is then read back from the backend.
 */
package com.ixdelix.chat;

import static org.junit.Assert.assertEquals;

import com.ixdelix.NotifyActivity;
import com.ixdelix.Phone;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notices: a friend request in the session list, accepted or refused; a community's announcements. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	private final Phone phone = Chatters.phone();
	private final User zhang = Chatters.register("13900000001", "张三");
	private final User li = Chatters.register("13900000002", "李四");

	@Test
	public void friendRequestArrivesAsANoticeAndIsAcceptedThere() throws Exception {
		User wang = Chatters.register("13900000003", "王五");
		Chatters.login(zhang);
		phone.start(".MainActivity");
		phone.click("tab_message");
		Chatters.post(li, "/User/Api/add_friend", "fuid", zhang.uid);
		Chatters.post(wang, "/User/Api/add_friend", "fuid", zhang.uid);
		phone.waitFor(1500);
		// Two requests give a count of 2, and the session shows the newest, from 王五.
		Chatters.shows(phone, "message_count: 2", "username: 消息通知\n  content: 王五请求添加你为好友");
		// The notice session is row 1 of the session list.
		phone.item("session_list", 1, "ll_content");
		assertEquals(NotifyActivity.class, phone.top().getClass());
		Chatters.shows(phone, "李四请求添加你为好友", "王五请求添加你为好友");
		// 王五's is the newest: refused; 李四's accepted.
		phone.item("notify_list", 0);
		phone.click("camera");
		phone.item("notify_list", 1);
		phone.click("sendType");
		// Friendship is read from the backend, not from the screen.
		assertEquals("1", Chatters.post(zhang, "/User/Api/user_info", "fuid", li.uid).getJSONObject("data").getString("is_friend"));
		assertEquals("0", Chatters.post(zhang, "/User/Api/user_info", "fuid", wang.uid).getJSONObject("data").getString("is_friend"));
	}

	@Test
	public void refusedFriendRequestOpensNoChatWhenTappedAgain() throws Exception {
		Chatters.login(zhang);
		Chatters.post(li, "/User/Api/add_friend", "fuid", zhang.uid);
		phone.waitFor(1500);
		phone.start(".NotifyActivity");
		phone.item("notify_list", 0);
		phone.click("camera");
		phone.item("notify_list", 0);
		// Tapping the refused request again leaves the user on the notice list.
		assertEquals(NotifyActivity.class, phone.top().getClass());
	}

	@Test
	public void communityAnnouncementIsPublishedAndReadAndNeedsATitle() throws Exception {
		Chatters.login(zhang);
		// Community 7 is the one saved later as 李四's current community, so he reads this
		// announcement.
		phone.start(".activity.SendCommunityNotifyActivity", "communityId", "7");
		phone.click("right_layout");
		// Publishing with no title is refused.
		Chatters.shows(phone, "toast: 请输入发布的标题");
		phone.type("notify_title_edt", "停水通知");
		phone.type("text_explain_edt", "周六上午九点到十二点停水");
		phone.click("right_layout");
		Chatters.shows(phone, "toast: 发布成功");

		Chatters.login(li);
		CommunityEntity community = new CommunityEntity();
		community.community = new CommunityItem();
		community.community.id = 7;
		Common.saveCurrentCommunity(RuntimeEnvironment.getApplication(), community);
		phone.start(".CommunityNotifyActivity");
		Chatters.shows(phone, "notify_name: 周六上午九点到十二点停水");
		phone.item("listview", 0, "notify_contentLayout");
		Chatters.shows(phone, "停水通知");
	}
}
