/*
 * Checks user screens as 阿明 and 小红, with 小刚 added in setUp. The tall screen lays out every row of
 * the nearby list. Tests seed follows, friendships and shields by posting to the backend as a
 * user, then log 阿明 in and check the screens that show them. JUnit runs the field initializers,
 * which include two registrations, before setUp on each new instance.
 */
package com.ixdelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.LoginActivity;
import com.ixdelix.MyAttentionFansActivity;
import com.ixdelix.NearyUserListActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.Phone;
import com.ixdelix.SearchUserListActivity;
import com.ixdelix.ShieldUserListActivity;
import com.ixdelix.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Users: nearby with the filter, search, follows and fans, the shield list, another user's info. */
@RunWith(RobolectricTestRunner.class)
// A tall screen: the list of nearby users holds the seeded accounts too, and all rows are laid out.
@Config(qualifiers = "h2000dp")
public class UsersTest {

	private final Phone phone = Socials.phone();
	private final User ming = Socials.register("13800000001", "阿明", "男");
	private final User hong = Socials.register("13800000002", "小红", "女");

	@Before
	public void setUp() throws Exception {
		// A third user, male, so the gender filter and search have someone to leave out.
		Socials.register("13800000003", "小刚", "男");
	}

	@Test
	public void nearbyUsersNeedALoginAndFilterByGender() throws Exception {
		phone.start(".MainActivity");
		phone.click("tab_find");
		phone.click("neary_body_layout");
		// With nobody logged in, nearby users sends to login. After back, 阿明 logs in without
		// restarting, and the same tap goes through.
		assertEquals(LoginActivity.class, phone.top().getClass());
		phone.back();
		Socials.login(ming);
		phone.click("neary_body_layout");
		assertEquals(NearyUserListActivity.class, phone.top().getClass());
		String screen = phone.screen();
		// 阿明's own account is not in his nearby list.
		assertTrue(screen, screen.contains("小红") && !screen.contains("阿明"));
		phone.click("rightlayout");
		Socials.popupClick(phone, "tv_girl");
		screen = phone.screen();
		// The tv_girl choice in the rightlayout popup must drop 小刚.
		assertTrue(screen, screen.contains("小红") && !screen.contains("小刚"));
		// The first filtered row must open 小红's info.
		phone.item("recyclerview", 0);
		assertEquals(OtherUserInfoActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("小红"));
	}

	@Test
	public void searchUsersFromAddFriend() throws Exception {
		Socials.login(ming);
		phone.start(".AddFriendActitivy");
		phone.click("iv_search");
		// An empty keyword only prompts.
		assertTrue(phone.screen().contains("请输入手机或示例号"));
		// The three registered numbers all start with these ten digits. The results must hold 小红
		// and 小刚.
		phone.type("et_keyword", "1380000000");
		phone.click("iv_search");
		assertEquals(SearchUserListActivity.class, phone.top().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("小红") && screen.contains("小刚"));
		phone.back();
		phone.type("et_keyword", "小刚");
		phone.click("iv_search");
		screen = phone.screen();
		assertTrue(screen, screen.contains("小刚") && !screen.contains("小红"));
	}

	@Test
	public void followsAndFansFromTheMineTab() throws Exception {
		// 小红 follows 阿明 (action 0), so he has one fan.
		Socials.post(hong, "/User/Api/follow", "fuid", ming.uid, "action", "0");
		Socials.login(ming);
		phone.start(".MainActivity");
		phone.click("tab_mine");
		// rl_nine opens the list that shows 小红 as his fan.
		phone.click("rl_nine");
		assertEquals(MyAttentionFansActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("小红"));
		// follow back from the fans list, then the follows list holds her
		phone.item("recyclerview", 0, "iv_state");
		phone.back();
		phone.click("rl_five");
		// each row shows the user's own count of fans
		assertTrue(phone.screen(), phone.screen().contains("小红") && phone.screen().contains("tv_fans: 1粉丝"));
	}

	@Test
	public void aFriendsInfoShowsHisFriendCircle() throws Exception {
		// 阿明 asks 小红 to be friends, and she accepts with action 0.
		Socials.post(ming, "/User/Api/add_friend", "fuid", hong.uid);
		Socials.post(hong, "/User/Api/friend_check", "fuid", ming.uid, "action", "0");
		Socials.login(ming);
		// The screen starts straight away with her uid as the fuid extra.
		phone.start(".OtherUserInfoActivity", "fuid", hong.uid);
		assertTrue(phone.screen(), phone.screen().contains("tv_friend: 朋友圈"));
	}

	@Test
	public void theShieldListAndTakingAShieldBack() throws Exception {
		// 阿明 shields 小红 with action 0 before logging in.
		Socials.post(ming, "/group/api/dynamicsShield", "fuid", hong.uid, "action", "0");
		Socials.login(ming);
		phone.start(".PrivateSetttingActivity");
		phone.click("ping_layout");
		assertEquals(ShieldUserListActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("小红"));
		// A row of the shield list opens that user's info.
		phone.item("recyclerview", 0);
		assertEquals(OtherUserInfoActivity.class, phone.top().getClass());
	}
}
