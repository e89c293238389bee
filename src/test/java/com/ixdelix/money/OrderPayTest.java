/*
 * Places a real order through the backend, then opens the pay method screen on its id and tries
 * each way to pay. Each pay SDK choice ends in a message and leaves the order's status at 0. The
 * balance choice, confirmed in a popup, turns the status to 1 and takes money from the account.
 * The order helper adds an address first, since nowSubmitOrder needs its id.
 */
package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The pay method after an order: the pay SDKs answer unpaid, the balance pays. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

	private final Phone phone = Accounts.phone();

	/** An order of one bottle of water (2.00) from the stand-in's sample shop. */
	private String order(User me) throws Exception {
		// The new address's id feeds addressid in the order below.
		String address = Accounts.post(me, "/order/api/addAddress", "name", "张三", "phone", "13800000000",
				"address", "天河路1号").getJSONObject("data").getString("id");
		JSONObject data = Accounts.post(me, "/order/api/nowSubmitOrder", "id", "101", "count", "1", "addressid", address)
				.getJSONObject("data");
		// The order's id is what the pay screens take as orderCode.
		return data.getJSONObject("order").getString("id");
	}

	@Test
	public void eachPaySdkEndsUnpaidAndTheBalancePays() throws Exception {
		// A balance of 10 covers the 2.00 order, and 5 gold lets the change in gold be read after
		// paying.
		User me = Accounts.login("13800000051", "balance", "10", "gold", "5");
		String id = order(me);
		phone.start(".activity.PlaceOrderSuccessPayMethodActivity", "orderCode", id);
		assertTrue(phone.screen(), phone.screen().contains("pay_order_price: 2.0元"));
		// Submitting before picking a method ends with the cancel message.
		phone.click("submmit_order_layout");
		assertTrue(phone.screen().contains("取消支付"));
		phone.click("weixin_layout");
		phone.click("submmit_order_layout");
		assertTrue(phone.screen().contains("请先安装微信"));
		phone.click("unionPay_layout");
		phone.click("submmit_order_layout");
		assertTrue(phone.screen().contains("未安装银联支付控件"));
		assertEquals("0", Accounts.post(me, "/order/api/orderDetail", "id", id).getJSONObject("data").getString("status"));

		phone.click("balance_layout");
		phone.click("submmit_order_layout");
		// The balance payment asks for confirmation in a popup window, and its OK button is
		// pressed directly.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.alert_tv_ok).performClick();
		phone.settle();
		assertEquals("1", Accounts.post(me, "/order/api/orderDetail", "id", id).getJSONObject("data").getString("status"));
		JSONObject user = Accounts.post(me, "/User/Api/user_info").getJSONObject("data");
		// 10 - 2 = 8.00 is left, and the gold goes from 5 to 4.
		assertEquals("8.00", user.getString("balance"));
		assertEquals("4", user.getString("gold"));
	}

	@Test
	public void aSmallBalanceIsNotOffered() throws Exception {
		// A balance of 1 is below the 2.00 order, so the balance option is refused with a message.
		User me = Accounts.login("13800000052", "balance", "1");
		phone.start(".activity.PlaceOrderSuccessPayMethodActivity", "orderCode", order(me));
		phone.click("balance_layout");
		assertTrue(phone.screen().contains("关爱钱包余额不足"));
		// An unknown order code gives the not-found message.
		phone.start(".activity.PlaceOrderSuccessPayMethodActivity", "orderCode", "999");
		assertTrue(phone.screen().contains("订单不存在"));
	}
}
