package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.AcoountMoneyActivity;
import com.ixdelix.MyWallectActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.WithdrawActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.server.BackendStub;

/** The wallet, its account records, withdraw. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	private Phone phone;

	@Before
	public void setUp() {
		BackendStub.start();
		BackendStub.reset();
		phone = new Phone(System.out);
	}

	@Test
	public void withdrawTwiceShowsInTheAccountRecords() throws Exception {
		Accounts.login("13800000001", "balance", "50");
		phone.start(".MyWallectActivity");
		assertTrue(phone.screen(), phone.screen().contains("tv_withdraw_money: 50.00"));
		for (String money : new String[] { "20", "5.5" }) {
			phone.click("tv_withdraw");
			assertEquals(WithdrawActivity.class, phone.top().getClass());
			phone.type("et_money", money);
			phone.type("et_account", "alipay@example.com");
			phone.type("et_name", "张三");
			phone.click("tv_next");
			assertTrue(phone.screen().contains("提现申请成功"));
			assertEquals(MyWallectActivity.class, phone.top().getClass());
		}
		// The title's menu leads to the account records.
		phone.click("rightlayout");
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_account).performClick();
		phone.settle();
		assertEquals(AcoountMoneyActivity.class, phone.top().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("-5.50") && screen.contains("当前余额:24.50"));
		assertTrue(screen, screen.contains("-20.00") && screen.contains("当前余额:30.00"));
	}

	@Test
	public void withdrawChecksEmptyFieldsAndTheBalance() throws Exception {
		Accounts.login("13800000002");
		phone.start(".WithdrawActivity");
		phone.click("tv_next");
		assertTrue(phone.screen().contains("请输入提现金额"));
		phone.type("et_money", "10");
		phone.click("tv_next");
		assertTrue(phone.screen().contains("请输入支付报账号"));
		phone.type("et_account", "alipay@example.com");
		phone.click("tv_next");
		assertTrue(phone.screen().contains("请输入真实姓名"));
		phone.type("et_name", "张三");
		phone.click("tv_next");
		// The stand-in refuses more than the balance (0); the screen stays with the input.
		assertTrue(phone.screen().contains("余额不足"));
		assertEquals(WithdrawActivity.class, phone.top().getClass());
	}
}
