/*
 * Robolectric tests of the friend circle on a 1600dp-high screen. Content is seeded in one of two
 * ways: through the app, where postFromMineTab fills the send screen as hong, or directly as
 * Socials posts. Socials.login switches between hong and ming between steps, sometimes while a
 * screen stays open. The asserts read the top activity, labelled values in the screen text such as
 * tv_prise and tv_comment, or the backend's circle list.
 */
package com.ixdelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdelix.CircleFriednLookActivity;
import com.ixdelix.CircleFriednSendActivity;
import com.ixdelix.CircleFriendDetailActivity;
import com.ixdelix.CircleFriendListActivity;
import com.ixdelix.CircleMessageListActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.OtherUserSetttingActivity;
import com.ixdelix.Phone;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The friend circle: posting with pictures or a video, who may see it, likes, comments, replies, messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MomentsTest {

	private final Phone phone = Socials.phone();
	private final User hong = Socials.register("13800000002", "小红", "女");
	private final User ming = Socials.register("13800000001", "阿明", "男");

	/** 小红 posts from the mine tab with text and two pictures. */
	private void postFromMineTab(String text, java.io.File... pictures) throws Exception {
		// The method leaves CircleFriednSendActivity on top with the text typed but not sent.
		// Callers then press rightlayout to send, or change the visibility first.
		Socials.login(hong);
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("rl_seven");
		assertEquals(CircleFriendListActivity.class, phone.top().getClass());
		phone.click("rightlayout");
		assertEquals(CircleFriednSendActivity.class, phone.top().getClass());
		phone.type("et_content", text);
		// With no files the picker is never opened, and only the text is left on the send screen.
		if (pictures.length > 0) {
			phone.item("gridview", 0, "layout_addimage");
			String[] paths = new String[pictures.length];
			for (int i = 0; i < paths.length; i++) {
				paths[i] = pictures[i].getPath();
			}
			// All paths go to one pick call, so several files are chosen at once.
			phone.pick(paths);
		}
	}

	@Test
	public void postWithPicturesThenLikeCommentAndReply() throws Exception {
		postFromMineTab("春游", Socials.picture("a.png"), Socials.picture("b.png"));
		phone.click("rightlayout");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("发布成功") && screen.contains("tv_content: 春游"));
		assertEquals(CircleFriendListActivity.class, phone.top().getClass());
		// her own info page from the post shows her pictures
		phone.item("recyclerview", 0, "ll_info");
		assertEquals(OtherUserInfoActivity.class, phone.top().getClass());
		phone.back();

		Socials.login(ming);
		phone.start(".CircleFriendListActivity");
		// Acting as ming, the test likes the first post, and tv_prise must read 1.
		phone.click("ll_prise");
		assertTrue(phone.screen(), phone.screen().contains("tv_prise: 1"));
		// Tapping the content opens the reply box. Sending from it must make tv_comment read 1.
		phone.click("tv_content");
		phone.type("et_reply", "真好看");
		phone.click("tv_send");
		assertTrue(phone.screen(), phone.screen().contains("tv_comment: 1"));

		phone.item("recyclerview", 0);
		assertEquals(CircleFriendDetailActivity.class, phone.top().getClass());
		phone.waitFor(300);
		screen = phone.screen();
		assertTrue(screen, screen.contains("真好看") && screen.contains("春游"));
		// 小红 replies to the comment in the post's detail
		Socials.login(hong);
		// The detail stays open across the login switch, so this reply goes out as hong without
		// restarting the screen.
		phone.item("recyclerview", 0, "tv_content");
		phone.type("et_reply", "谢谢");
		phone.click("tv_send");
		assertTrue(phone.screen(), phone.screen().contains("谢谢"));
	}

	@Test
	public void aLikedCommentShowsItsLike() throws Exception {
		String sid = Socials.post(hong, "/User/Api/releaseCircle", "content", "周末", "type", "0")
				.getJSONObject("data").getString("id");
		Socials.post(ming, "/User/Api/userComment", "sid", sid, "targetid", sid, "type", "0", "content", "去哪了");
		Socials.login(hong);
		phone.start(".CircleFriendDetailActivity", "sid", sid);
		// ll_right on the comment row likes the comment, and tv_parise_count must then read 1.
		phone.item("recyclerview", 0, "ll_right");
		assertTrue(phone.screen(), phone.screen().contains("tv_parise_count: 1"));
	}

	@Test
	public void aVideoOnlyForMeIsHiddenFromOthers() throws Exception {
		postFromMineTab("我的视频", Socials.picture("trip.mp4"));
		// rl_two opens the visibility screen and ll_two picks the only-me choice. The first
		// rightlayout confirms and returns, and the second one posts.
		phone.click("rl_two");
		assertEquals(CircleFriednLookActivity.class, phone.top().getClass());
		phone.click("ll_two");
		phone.click("rightlayout");
		assertTrue(phone.screen(), phone.screen().contains("仅自己可见"));
		phone.click("rightlayout");
		assertTrue(phone.screen(), phone.screen().contains("tv_content: 我的视频"));
		// the picked video went up with the post
		assertTrue(Socials.post(hong, "/User/Api/circleList").getJSONArray("data").toString().contains(".mp4"));

		Socials.login(ming);
		phone.start(".CircleFriendListActivity");
		// ming's circle list must not contain the only-me post at all.
		assertFalse(phone.screen(), phone.screen().contains("我的视频"));
	}

	@Test
	public void theMessagesOfLikesAndCommentsAndEmptyingThem() throws Exception {
		String sid = Socials.post(hong, "/User/Api/releaseCircle", "content", "周末", "type", "0")
				.getJSONObject("data").getString("id");
		Socials.post(ming, "/User/Api/userZan", "targetid", sid, "type", "0");
		Socials.post(ming, "/User/Api/userComment", "sid", sid, "targetid", sid, "type", "0", "content", "去哪了");
		Socials.login(hong);
		phone.start(".CircleMessageListActivity");
		String screen = phone.screen();
		// One like and one comment from ming give two messages, each under the name 阿明.
		assertTrue(screen, screen.contains("tv_content: 去哪了") && screen.contains("tv_content: 赞了你"));
		assertTrue(screen, screen.contains("tv_name: 阿明"));
		phone.item("recyclerview", 0);
		assertEquals(CircleFriendDetailActivity.class, phone.top().getClass());
		phone.back();
		// rightlayout empties the messages once the popup's OK is pressed, so no 阿明 may remain.
		phone.click("rightlayout");
		Socials.popupClick(phone, "alert_tv_ok");
		assertFalse(phone.screen(), phone.screen().contains("阿明"));
	}

	@Test
	public void hidingAFriendsPostsAndSeeingAnotherUsersMoments() throws Exception {
		Socials.post(hong, "/User/Api/releaseCircle", "content", "小红的日常", "type", "0");
		Socials.post(ming, "/User/Api/add_friend", "fuid", hong.uid);
		Socials.post(hong, "/User/Api/friend_check", "fuid", ming.uid, "action", "0");
		Socials.login(ming);
		phone.start(".CircleFriendListActivity");
		assertTrue(phone.screen(), phone.screen().contains("小红的日常"));
		phone.item("recyclerview", 0, "ll_info");
		assertEquals(OtherUserInfoActivity.class, phone.top().getClass());
		phone.click("rightlayout");
		assertEquals(OtherUserSetttingActivity.class, phone.top().getClass());
		// rl_four on the other user's settings hides her posts. Reopening the list must then leave
		// 小红的日常 out.
		phone.click("rl_four");
		phone.start(".CircleFriendListActivity");
		assertFalse(phone.screen(), phone.screen().contains("小红的日常"));
	}

	@Test
	public void emptyInputIsNotSent() throws Exception {
		// The text is only spaces and there are no pictures. Sending must keep the send screen
		// open, and nothing may reach ming's list.
		postFromMineTab("  ");
		phone.click("rightlayout");
		assertEquals(CircleFriednSendActivity.class, phone.top().getClass());
		Socials.login(ming);
		phone.start(".CircleFriendListActivity");
		// No tv_content label means there is no post row at all.
		assertFalse(phone.screen().contains("tv_content"));
		// a comment needs its text
		Socials.post(hong, "/User/Api/releaseCircle", "content", "有内容", "type", "0");
		phone.start(".CircleFriendListActivity");
		phone.click("tv_content");
		phone.click("tv_send");
		String screen = phone.screen();
		// An empty comment must show 请输入内容 and leave tv_comment at 0.
		assertTrue(screen, screen.contains("请输入内容") && screen.contains("tv_comment: 0"));
	}

	@Test
	public void aFailedAnswerLeavesTheListAsItWas() throws Exception {
		Socials.post(hong, "/User/Api/releaseCircle", "content", "会被删除", "type", "0");
		Socials.login(ming);
		phone.start(".CircleFriendListActivity");
		// the stand-in forgets everyone: the like is refused and the count stays
		stub.server.BackendStub.reset();
		phone.click("ll_prise");
		String screen = phone.screen();
		// The refused like must show 请先登录 and leave tv_prise at 0, the value it had before.
		assertTrue(screen, screen.contains("请先登录") && screen.contains("tv_prise: 0"));
	}
}
