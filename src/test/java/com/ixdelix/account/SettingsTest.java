/*
 * Each test starts in SettingActivity: the phone field resets the backend, then setUp registers
 * and logs in a user, opens the mine tab and taps its rl_right entry. The tests drive privacy
 * options, notification sound, version check, the password screen, logout, about, feedback and the
 * invite code, checking toasts, screen text and the user record read back through user_info.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONArray;
import com.ixdelix.AboutActivity;
import com.ixdelix.FeedBackActivity;
import com.ixdelix.InvitationCodeActivity;
import com.ixdelix.Phone;
import com.ixdelix.PrivacyManagMemberActivity;
import com.ixdelix.SelectUserActivity;
import com.ixdelix.PrivateRanageSetttingActivity;
import com.ixdelix.PrivateSetttingActivity;
import com.ixdelix.SettingActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings reached from the mine tab: privacy, notices, version, about, feedback, invite code, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Phone phone = Users.phone();
	/**
	 * Set in setUp; the tests use its uid and token to read the stored record.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		// Field initializers run before @Before, so the reset in phone() has already happened and
		// does not wipe this user.
		user = Users.login("13800000031", "name", "小明");
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("rl_right");
		assertEquals(SettingActivity.class, phone.top().getClass());
	}

	@Test
	public void privacySwitchRangeAndHiddenMembers() throws Exception {
		// Registered only, not logged in; they become friends below so the contact picker has
		// rows.
		User one = Users.register("13800000032");
		User two = Users.register("13800000033");
		phone.click("private_setting_layout");
		assertEquals(PrivateSetttingActivity.class, phone.top().getClass());
		phone.click("rl_one");
		// rl_one turns phone search on, stored as "1".
		assertEquals("1", Users.stored(user).getString("phone_search"));

		phone.click("rl_six");
		assertEquals(PrivateRanageSetttingActivity.class, phone.top().getClass());
		// rl_three is the half-year range; rightlayout confirms it, giving the label "最近半年" and
		// circle_scope "2".
		phone.click("rl_three");
		phone.click("rightlayout");
		assertEquals("最近半年", Users.text(phone.top(), "tv_six"));
		assertEquals("2", Users.stored(user).getString("circle_scope"));

		// Who may not see my moments: two friends picked in the contact picker.
		for (User friend : new User[] { one, two }) {
			// The user asks and the friend accepts with action "0", the same exchange
			// Chatters.befriend makes.
			Users.post(user, "/User/Api/add_friend", "fuid", friend.uid);
			Users.post(friend, "/User/Api/friend_check", "fuid", user.uid, "action", "0");
		}
		phone.click("rl_four");
		assertEquals(PrivacyManagMemberActivity.class, phone.top().getClass());
		// The first grid cell opens SelectUserActivity.
		phone.item("gridview", 0, "ll_item");
		assertEquals(SelectUserActivity.class, phone.top().getClass());
		// Rows 0 and 1 are picked; the stored order puts two second, as the last assertion checks.
		phone.item("listview", 0, "ll_item");
		phone.item("listview", 1, "ll_item");
		phone.click("rightlayout");
		// The title counts the selected members: two.
		assertEquals("不让他(她)看我(2)", Users.text(phone.top(), "title"));
		// The second rightlayout saves the list and returns to the privacy screen.
		phone.click("rightlayout");
		assertEquals(PrivateSetttingActivity.class, phone.top().getClass());
		JSONArray hidden = Users.stored(user).getJSONArray("circle_no");
		assertEquals(2, hidden.size());
		assertEquals(two.uid, hidden.getJSONObject(1).getString("uid"));
	}

	@Test
	public void noticeSoundVersionAndLogout() throws Exception {
		// Reads the current value first, so the check holds whatever the default is.
		int sound = Common.getNotifyVoiceSetting(RuntimeEnvironment.getApplication());
		phone.click("notify_voice_setting_CheckBox");
		assertTrue(sound != Common.getNotifyVoiceSetting(RuntimeEnvironment.getApplication()));
		phone.click("check_version_layout");
		assertEquals("已是最新版本", Users.toast());

		// Changing the password is the forget-password screen under its own title.
		phone.click("password_modify_layout");
		// The same screen shows the modify title.
		assertEquals("修改密码", Users.text(phone.top(), "tv_title"));
		phone.back();

		// Logout must close every screen and clear the session: no top activity, empty uid, null
		// login result.
		phone.click("logout_btn");
		assertNull(phone.top());
		assertEquals("", Common.getUid(RuntimeEnvironment.getApplication()));
		assertNull(Common.getLoginResult(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aboutAndFeedback() throws Exception {
		phone.click("about_us_layout");
		assertEquals(AboutActivity.class, phone.top().getClass());
		assertTrue(Users.text(phone.top(), "version").startsWith("爱生活"));
		phone.back();

		phone.click("feed_back_layout");
		// Feedback checks content, then contact, then its format.
		phone.click("feed_back_btn");
		assertEquals("请填写反馈内容", Users.toast());
		phone.type("content", "希望多些附近的店");
		phone.click("feed_back_btn");
		assertEquals("请填写联系方式", Users.toast());
		// "1380000" is neither a valid phone number nor an email.
		phone.type("phone", "1380000");
		phone.click("feed_back_btn");
		assertEquals("请输入正确的邮箱或手机号", Users.toast());
		assertEquals(FeedBackActivity.class, phone.top().getClass());
		phone.type("phone", "me@mail.example.com");
		phone.click("feed_back_btn");
		// A valid email is accepted and the screen returns to settings.
		assertEquals("感谢反馈，我们会尽快处理", Users.toast());
		assertEquals(SettingActivity.class, phone.top().getClass());
	}

	@Test
	public void setTheSuperiorsInviteCodeOnce() throws Exception {
		User inviter = Users.register("13800000034");
		phone.click("rl_invitation");
		assertEquals(InvitationCodeActivity.class, phone.top().getClass());
		// Three tries in order: empty, the user's own uid, then the inviter's.
		phone.click("tv_save");
		assertEquals("请输入上级推荐码", Users.toast());
		phone.type("et_content", user.uid);
		phone.click("tv_save");
		// The user's own uid gets the not-found message.
		assertEquals("推荐码不存在", Users.toast());
		phone.type("et_content", inviter.uid);
		phone.click("tv_save");
		assertEquals(SettingActivity.class, phone.top().getClass());
		assertEquals(inviter.uid, Users.stored(user).getString("invitecode"));

		// Set once: the screen now shows the code.
		phone.click("rl_invitation");
		// Reopening shows the saved code with ll_one visible.
		assertEquals(inviter.uid, Users.text(phone.top(), "tv_invitation_code"));
		assertTrue(Users.shown(phone.top(), "ll_one"));
	}
}
