/*
 * Walks the pay password from the wallet's menu popup to the pay management screen, sets it, then
 * changes it. With real_status 2 registered, the real-name check lets the user through; a user
 * without it is sent to the real-name screen instead. The row label switches from set to change
 * once a password exists, and the second half of the first test relies on that.
 */
package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.AuthUserActivity;
import com.ixdelix.PayManageActivity;
import com.ixdelix.PayPasswordManageActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Pay management: set and change the pay password, behind the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

	private final Phone phone = Accounts.phone();

	@Test
	public void setThenChangeThePayPasswordFromTheWallet() throws Exception {
		Accounts.login("13800000021", "real_status", "2");
		phone.start(".MyWallectActivity");
		phone.click("rightlayout");
		// The wallet's right button opens a popup window, and its pay management item is clicked
		// directly on the latest popup.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_pay_manage).performClick();
		phone.settle();
		assertEquals(PayManageActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("tv_one: 设置支付密码"));
		phone.click("ll_one");
		assertEquals(PayPasswordManageActivity.class, phone.top().getClass());
		// Five digits are refused, since the password must be six digits.
		phone.type("pay_pwd_new", "12345");
		phone.click("pay_pwd_commit");
		assertTrue(phone.screen().contains("请输入6位数字支付密码"));
		phone.type("pay_pwd_new", "123456");
		phone.type("pay_pwd_confirm", "654321");
		phone.click("pay_pwd_commit");
		assertTrue(phone.screen().contains("两次输入的密码不一致"));
		phone.type("pay_pwd_confirm", "123456");
		phone.click("pay_pwd_commit");
		// A matching pair saves the password and returns to pay management.
		assertEquals(PayManageActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("tv_one: 修改支付密码"));

		phone.click("ll_one");
		// The old password 111111 is wrong; only the 123456 set above passes.
		phone.type("pay_pwd_old", "111111");
		phone.type("pay_pwd_new", "222222");
		phone.type("pay_pwd_confirm", "222222");
		phone.click("pay_pwd_commit");
		assertTrue(phone.screen().contains("原支付密码错误"));
		phone.type("pay_pwd_old", "123456");
		phone.click("pay_pwd_commit");
		assertEquals(PayManageActivity.class, phone.top().getClass());
	}

	@Test
	public void withoutRealNameThePasswordLeadsToTheRealNameScreen() throws Exception {
		Accounts.login("13800000022");
		phone.start(".PayManageActivity");
		phone.click("ll_one");
		// Without real_status, the user sees the prompt and is moved to AuthUserActivity.
		assertTrue(phone.screen().contains("请先完成实名认证"));
		assertEquals(AuthUserActivity.class, phone.top().getClass());
	}
}
