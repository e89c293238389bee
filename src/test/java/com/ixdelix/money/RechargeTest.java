package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.MyWallectActivity;
import com.ixdelix.Phone;
import com.ixdelix.RechargeActivity;
import com.ixdelix.event.WeChartPayEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recharge: the amount, the pay type and the pay flow to its answer. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	private final Phone phone = Accounts.phone();

	@Before
	public void setUp() throws Exception {
		Accounts.login("13800000011");
	}

	@Test
	public void rechargeFromTheWalletEndsUnpaid() throws Exception {
		phone.start(".MyWallectActivity");
		phone.click("tv_recharge");
		assertEquals(RechargeActivity.class, phone.top().getClass());
		phone.type("money", "30");
		phone.click("next_btn");
		// Alipay (checked first) makes the pay order; the Alipay stand-in answers 6001.
		phone.click("ojbk_btn");
		assertTrue(phone.screen().contains("取消支付"));
		phone.click("next_btn");
		phone.click("layout_wechart");
		phone.click("ojbk_btn");
		assertTrue(phone.screen().contains("请先安装微信"));
		assertEquals(RechargeActivity.class, phone.top().getClass());
	}

	@Test
	public void emptyAmountIsRefusedAndAPaidAnswerClosesTheScreen() throws Exception {
		phone.start(".RechargeActivity");
		phone.click("next_btn");
		String s = phone.screen();
		assertTrue(s, s.contains("请输入充值金额"));
		// What WeChat's answer to the app says after a paid order (only this test sends it).
		EventBus.getDefault().post(new WeChartPayEvent(0));
		phone.settle();
		assertTrue(phone.screen().contains("支付成功"));
		assertTrue(phone.top() == null || phone.top().getClass() != RechargeActivity.class);
	}
}
