/*
 * Walks the card authentication and the identity checks. From the profile, two card pictures are
 * picked one after the other, and only once both are picked does tv_skip read as a submit.
 * Submitting shows a toast, returns to the profile and leaves the user's record with real_status 1
 * and an uploaded card path. A user with real_status 3 sees the rejection and submits again. A
 * user with status 2, a name and a card number passes the identity check and then the password
 * check to reach the pay password screen.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.AuthUserActivity;
import com.ixdelix.EditUserInfoActivity;
import com.ixdelix.PayPasswordManageActivity;
import com.ixdelix.Phone;
import com.ixdelix.VerifyIdentityActivity;
import com.ixdelix.VerifyPasswordActivity;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Authenticate the user with two card pictures; verify the identity and the password. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

	private final Phone phone = Users.phone();

	@Test
	public void authenticateWithTheTwoCardPictures() throws Exception {
		User user = Users.login("13800000081");
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("iv_head");
		assertEquals(EditUserInfoActivity.class, phone.top().getClass());
		phone.click("ll_user_auth");
		assertEquals(AuthUserActivity.class, phone.top().getClass());

		phone.click("rl_add_one");
		phone.pick(Users.picture().getPath());
		// After one picture the button must not yet read 提交; only the second pick switches it.
		assertTrue(!"提交".equals(Users.text(phone.top(), "tv_skip")));
		phone.click("rl_add_two");
		phone.pick(Users.picture().getPath());
		assertEquals("提交", Users.text(phone.top(), "tv_skip"));
		phone.click("tv_skip");
		// The wait gives the upload and its reply time to finish before the toast and the stored
		// record are read.
		phone.waitFor(300);
		assertEquals("提交成功，请等待后台审核", Users.toast());
		assertEquals(EditUserInfoActivity.class, phone.top().getClass());
		JSONObject stored = Users.stored(user);
		assertEquals("1", stored.getString("real_status"));
		assertTrue(stored.getString("card2").contains("/upload/"));

		// Under review: the pictures are shown and there is nothing to submit.
		phone.click("ll_user_auth");
		assertEquals("认证中！", Users.text(phone.top(), "tv_state"));
		// Under review there is nothing to submit, so tv_skip must not be shown.
		assertTrue(!Users.shown(phone.top(), "tv_skip"));
	}

	@Test
	public void aRejectedUserSubmitsTheCardsAgain() throws Exception {
		// This account is given real_status 3, so the screen must open in the rejected state with
		// a resubmit label.
		User user = Users.login("13800000083", "real_status", "3");
		phone.start(".AuthUserActivity");
		assertEquals("认证被驳回！", Users.text(phone.top(), "tv_state"));
		assertEquals("重新提交", Users.text(phone.top(), "tv_skip"));
		phone.click("rl_add_one");
		phone.pick(Users.picture().getPath());
		phone.click("rl_add_two");
		phone.pick(Users.picture().getPath());
		phone.click("tv_skip");
		phone.waitFor(300);
		assertEquals("提交成功，请等待后台审核", Users.toast());
		assertEquals("1", Users.stored(user).getString("real_status"));
	}

	@Test
	public void verifyTheIdentityThenThePassword() throws Exception {
		Users.login("13800000082", "real_status", "2", "real_name", "张三", "card_number", "110101199001011234");
		phone.start(".PayManageActivity");
		phone.click("ll_two");
		assertEquals(VerifyIdentityActivity.class, phone.top().getClass());
		phone.click("tv_next");
		assertEquals("请输入姓名", Users.toast());
		phone.type("et_name", "张三");
		phone.click("tv_next");
		// Missing fields are reported one at a time, name first and then card number, so typing
		// only the name moves the toast on to the second.
		assertEquals("请输入证件号", Users.toast());
		phone.type("et_id_number", "110101199001010000");
		phone.click("tv_next");
		// A card number that differs from the stored one gets the mismatch toast; only the exact
		// stored number moves on to the password screen.
		assertEquals("姓名或证件号不正确", Users.toast());
		phone.type("et_id_number", "110101199001011234");
		phone.click("tv_next");
		assertEquals(VerifyPasswordActivity.class, phone.top().getClass());

		// The password screen reuses the ids et_name and et_id_number, here for the phone number
		// and the password.
		phone.type("et_name", "13800000082");
		phone.type("et_id_number", "00000000");
		phone.click("tv_next");
		assertEquals("密码错误", Users.toast());
		phone.type("et_id_number", Users.PASSWORD);
		phone.click("tv_next");
		assertEquals(PayPasswordManageActivity.class, phone.top().getClass());
	}
}
