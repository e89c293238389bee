/*
 * Runs registration end to end against a freshly reset backend: a full sign-up with an invite code
 * through both profile steps, the order of RegisterActivity's input checks, and the nickname check
 * on CompleteInfoActivity followed by chat delivery. Verification codes come from Users.code,
 * which asks the server for a code and reads the one it sent from BackendStub.sms. Results are
 * checked on screen, in the login result Common saved, and in the stored record.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.cynora.thinkchatsdk.TCChatManager;
import com.ixdelix.AuthUserActivity;
import com.ixdelix.CompleteInfoActivity;
import com.ixdelix.CompleteInfoTwoActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.Phone;
import com.ixdelix.RegisterActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.BackendStub;

/** Register with a code, a password and an invite code, then complete the profile in two steps. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private final Phone phone = Users.phone();

	@Test
	public void registerWithInviteCodeThenCompleteBothSteps() throws Exception {
		// The inviter is only registered through the API, never logged in; its uid is what the
		// invite field takes.
		User inviter = Users.register("13900000001");
		phone.start(".LoginActivity");
		phone.click("register_btn");
		phone.type("account_edit", "13800000001");
		// Users.code below posts getCode again and returns that latest code, so the typed value
		// matches what the server holds after this button's own request.
		phone.click("get_valid_code_btn");
		phone.type("pwd_edit", "12345678");
		phone.type("pwd_edit_two", "12345678");
		phone.type("valid_code", Users.code("13800000001"));
		// This uid is expected back as the stored invitecode.
		phone.type("invite_people_phone_edit", inviter.uid);
		phone.click("ok_btn");
		assertEquals(CompleteInfoActivity.class, phone.top().getClass());

		phone.click("ll_head");
		phone.pick(Users.picture().getPath());
		phone.type("et_name", "小明");
		// ll_girl must store gender "女".
		phone.click("ll_girl");
		phone.click("next_btn");
		assertEquals(CompleteInfoTwoActivity.class, phone.top().getClass());
		// The tags come from the server; pick the second one.
		Users.child(phone.top(), "id_flowlayout", 1).performClick();
		// The tag picked above is stored even though the second step is skipped; the labels check
		// expects it.
		phone.click("skip_btn");
		assertEquals(AuthUserActivity.class, phone.top().getClass());

		// Common's saved login result shows the registration flow logged the new user in.
		User me = Common.getLoginResult(RuntimeEnvironment.getApplication());
		assertEquals("小明", me.name);
		JSONObject stored = Users.stored(me);
		assertEquals("女", stored.getString("gender"));
		assertEquals(inviter.uid, stored.getString("invitecode"));
		assertEquals("美食", stored.getString("labels"));
		assertTrue(stored.getString("head").contains("/upload/"));
		// the password, the code and the token went over TLS only
		assertEquals("[]", BackendStub.cleartext.toString());
	}

	@Test
	public void registerChecksTheInputBeforeAsking() throws Exception {
		// The checks fire in a fixed order: a requested code first, then an account, then its
		// format, then password length, match, and code.
		phone.start(".RegisterActivity");
		// Before any code was requested, ok_btn is refused even though every field is empty.
		phone.click("ok_btn");
		assertEquals("请先获取验证码", Users.toast());
		phone.click("get_valid_code_btn");
		assertEquals("请输入账号", Users.toast());
		// Five digits fail the phone format check.
		phone.type("account_edit", "12345");
		phone.click("get_valid_code_btn");
		assertEquals("请输入正确的手机号", Users.toast());

		phone.type("account_edit", "13800000002");
		phone.click("get_valid_code_btn");
		// Four characters break the minimum of eight; "12345678" passes.
		phone.type("pwd_edit", "1234");
		phone.click("ok_btn");
		assertEquals("密码长度不能少于8位", Users.toast());
		phone.type("pwd_edit", "12345678");
		// The confirmation differs only in the last digit.
		phone.type("pwd_edit_two", "12345679");
		phone.click("ok_btn");
		assertEquals("两次密码输入不一致", Users.toast());
		phone.type("pwd_edit_two", "12345678");
		phone.click("ok_btn");
		assertEquals("请输入验证码", Users.toast());
		// A wrong code: the server's message.
		phone.type("valid_code", "000000");
		// Every local check passes, so the server's rejection is shown and the screen stays.
		phone.click("ok_btn");
		assertEquals("验证码错误", Users.toast());
		assertEquals(RegisterActivity.class, phone.top().getClass());
	}

	@Test
	public void completeInfoNeedsANicknameThenLogsTheChatIn() throws Exception {
		// An empty gender overrides the default "男" Users.register adds, since given fields come
		// first.
		User me = Users.login("13800000003", "gender", "");
		phone.start(".CompleteInfoActivity");
		// An empty nickname keeps the screen open.
		phone.click("next_btn");
		assertEquals("用户昵称不能为空", Users.toast());
		assertEquals(CompleteInfoActivity.class, phone.top().getClass());
		phone.type("et_name", "小红");
		phone.click("ll_boy");
		phone.click("next_btn");
		assertEquals(CompleteInfoTwoActivity.class, phone.top().getClass());
		// the completed user is on the chat server: a message that comes now is kept
		User friend = Users.register("13800000004");
		// Sent through the server API as the friend, chat type 100, the type whose unread count is
		// read below.
		Users.post(friend, "/message/api/sendMessage", "toid", me.uid, "typechat", "100", "content", "你好");
		// Gives the chat server 1.5 seconds to deliver.
		phone.waitFor(1500);
		// A count of one proves next_btn also logged the completed user into the chat server.
		assertEquals(1, TCChatManager.getInstance().getUnreadCount(100));
	}
}
