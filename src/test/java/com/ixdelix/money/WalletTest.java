/*
 * Drives the wallet through Phone as a user would and checks each screen's text and top activity:
 * log in, open the wallet from the mine tab, withdraw, then read the account records. The
 * assertions expect Phone.screen() to show a view as "id: text". The first test depends on the
 * seeded user's balance and records. The second depends on a user whose balance is zero.
 */
package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.AcoountMoneyActivity;
import com.ixdelix.MyWallectActivity;
import com.ixdelix.Phone;
import com.ixdelix.WithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet, its account records, withdraw. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own Phone from Accounts.
	 */
	private final Phone phone = Accounts.phone();

	@Test
	public void theSeededUserWithdrawsTwiceFromTheWalletAndSeesTheRecords() throws Exception {
		// 钱多多 of the stand-in's seed: balance 500.00 and three account records.
		phone.start(".LoginActivity");
		phone.type("account_edit", "13700000000");
		phone.type("pwd_edit", "123456");
		phone.click("login_btn");
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("rl_three");
		String wallet = phone.screen();
		assertTrue(wallet, wallet.contains("tv_withdraw_money: 500.00") && wallet.contains("tv_name: 领取红包"));
		// Each step pairs the amount typed with the balance expected after it, and the second step
		// starts from the first one's result: 500.00 − 20 = 480.00, then 480.00 − 5.5 = 474.50,
		// shown with two decimals.
		String[][] steps = { { "20", "480.00" }, { "5.5", "474.50" } };
		for (String[] step : steps) {
			phone.click("tv_withdraw");
			assertEquals(WithdrawActivity.class, phone.top().getClass());
			phone.type("et_money", step[0]);
			phone.type("et_account", "alipay@example.com");
			phone.type("et_name", "钱多多");
			phone.click("tv_next");
			wallet = phone.screen();
			assertTrue(wallet, wallet.contains("提现申请成功") && wallet.contains("tv_withdraw_money: " + step[1]));
			// A successful withdraw returns to the wallet, so the next round's tv_withdraw click
			// lands on the wallet again.
			assertEquals(MyWallectActivity.class, phone.top().getClass());
		}
		// The title's menu leads to the account records.
		phone.click("rightlayout");
		phone.click("tv_account");
		assertEquals(AcoountMoneyActivity.class, phone.top().getClass());
		String screen = phone.screen();
		// Each record shows its amount next to the balance left after it, so −5.50 pairs with
		// 474.50 and −20.00 with 480.00.
		assertTrue(screen, screen.contains("-5.50") && screen.contains("当前余额:474.50"));
		assertTrue(screen, screen.contains("-20.00") && screen.contains("当前余额:480.00") && screen.contains("消费"));
	}

	@Test
	public void withdrawChecksEmptyFieldsAndTheBalance() throws Exception {
		Accounts.login("13800000002");
		phone.start(".WithdrawActivity");
		// Fields are checked one at a time, in the order money, account, name, so each click shows
		// only the first empty field's message.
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
