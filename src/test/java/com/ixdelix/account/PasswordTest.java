/*
 * Covers password recovery and code login for an account registered before each test. The password
 * is reset through the forget screen, after which only the new one logs in. The forget screen's
 * input checks run in order, ending with the server's refusal for an unregistered number. A code
 * login on a new device also brings up chat, so a message sent afterwards appears in the session
 * list.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.ChnageDeivceLoginActivity;
import com.ixdelix.ForgetPwdActity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MainActivity;
import com.ixdelix.Phone;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.BackendStub;

/** Forget and reset the password, and log in with a code on a new device. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private final Phone phone = Users.phone();
	private User user;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test has this account registered with its original
		// password.
		user = Users.register("13800000011");
	}

	@Test
	public void resetThePasswordThenLogInWithIt() throws Exception {
		phone.start(".LoginActivity");
		phone.click("forget_pwd_btn");
		phone.type("forget_account_edit", "13800000011");
		// The code is requested before the fields are filled, and Users.code then supplies the
		// code for that number.
		phone.click("get_valid_code_btn");
		phone.type("forget_pwd_edit", "87654321");
		phone.type("forget_confirm_pwd", "87654321");
		phone.type("forget_valid_code", Users.code("13800000011"));
		phone.click("ok_btn");
		assertEquals(LoginActivity.class, phone.top().getClass());

		phone.type("account_edit", "13800000011");
		phone.type("pwd_edit", Users.PASSWORD);
		phone.click("login_btn");
		// The old password must now be refused and the new one accepted; success is checked by the
		// uid the app stores after login.
		assertEquals("密码错误", Users.toast());
		phone.type("pwd_edit", "87654321");
		phone.click("login_btn");
		assertEquals(user.uid, Common.getUid(RuntimeEnvironment.getApplication()));
		// the password, the code and the token went over TLS only
		assertEquals("[]", BackendStub.cleartext.toString());
	}

	@Test
	public void resetChecksItsInput() throws Exception {
		phone.start(".ForgetPwdActity");
		phone.click("ok_btn");
		assertEquals("请输入账号", Users.toast());
		phone.type("forget_account_edit", "13800000012");
		phone.click("ok_btn");
		assertEquals("请输入新密码", Users.toast());
		phone.type("forget_pwd_edit", "87654321");
		phone.type("forget_confirm_pwd", "87654320");
		phone.click("ok_btn");
		assertEquals("两次输入的密码不一致", Users.toast());
		phone.type("forget_confirm_pwd", "87654321");
		phone.click("ok_btn");
		assertEquals("请输入验证码", Users.toast());
		// An account that never registered: the server's message, and the screen stays.
		phone.type("forget_valid_code", Users.code("13800000012"));
		phone.click("ok_btn");
		assertEquals("该手机号未注册", Users.toast());
		assertEquals(ForgetPwdActity.class, phone.top().getClass());
	}

	@Test
	public void logInWithACodeOnANewDevice() throws Exception {
		phone.start(".LoginActivity");
		phone.type("account_edit", "13800000011");
		// code_login_btn carries the typed account number on to the new-device login screen.
		phone.click("code_login_btn");
		assertEquals(ChnageDeivceLoginActivity.class, phone.top().getClass());
		phone.click("login_btn");
		assertEquals("请输入验证码", Users.toast());
		phone.type("et_code", "000000");
		phone.click("login_btn");
		// A wrong code is refused first; only the right one must reach the main screen and store
		// this account's uid in the login result.
		assertEquals("验证码错误", Users.toast());

		phone.type("et_code", Users.code("13800000011"));
		phone.click("login_btn");
		assertEquals(MainActivity.class, phone.top().getClass());
		assertEquals(user.uid, Common.getLoginResult(RuntimeEnvironment.getApplication()).uid);
		// the chat logs in too: a message that comes now shows in the session list
		User friend = Users.register("13800000013");
		// The friend sends a chat message with typechat 100 to this account's uid; after the 1.5 s
		// wait the message tab's session list must show its content.
		Users.post(friend, "/message/api/sendMessage", "toid", user.uid, "typechat", "100", "content", "在吗");
		phone.waitFor(1500);
		phone.click("tab_message");
		String sessions = phone.screen();
		assertTrue(sessions, sessions.contains("content: 在吗"));
	}
}
