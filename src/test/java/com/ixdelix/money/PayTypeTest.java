/*
 * Covers pay entries that end in the pay method or pay type screens: paying a seller, paying for a
 * purchase order, recharge and property fees, membership, and the shop's get-money code. Each test
 * logs in its own number, and where an order is needed it is made first by posting an address and
 * then the order. Each SDK choice is checked by the message it ends with, not by a completed
 * payment.
 */
package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.ixdelix.GetMoneyQRCodeActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.SelectPayTypeActivity;
import com.ixdelix.WuGuanMoneyDetailActvity;
import com.ixdelix.activity.PayforSellerActivity;
import com.ixdelix.activity.PlaceOrderSuccessPayMethodActivity;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choose a pay type, pay a seller, go pay for a purchase, the get-money code. */
@RunWith(RobolectricTestRunner.class)
public class PayTypeTest {

	private final Phone phone = Accounts.phone();

	@Test
	public void payASellerThroughThePayMethodScreen() throws Exception {
		Accounts.login("13800000061");
		phone.start(".activity.PayforSellerActivity", "shopid", "1");
		// Shop 1's name comes from the backend's shop data.
		assertTrue(phone.screen(), phone.screen().contains("您正在给爱生活便利店付款"));
		phone.click("pay_btn");
		assertTrue(phone.screen().contains("请输入支付金额"));
		phone.type("money", "10");
		// An amount of 10 shows 10.10 as the actual payment as soon as it is typed, before any
		// click.
		assertTrue(phone.screen().contains("实际付款：10.10元"));
		phone.click("pay_btn");
		// A valid amount moves on to the pay method screen.
		assertEquals(PlaceOrderSuccessPayMethodActivity.class, phone.top().getClass());
		phone.click("weixin_layout");
		phone.click("submmit_order_layout");
		assertTrue(phone.screen().contains("请先安装微信"));
		phone.click("alipay_layout");
		phone.click("submmit_order_layout");
		assertTrue(phone.screen().contains("取消支付"));
	}

	@Test
	public void aClearedAmountPaysNothing() throws Exception {
		Accounts.login("13800000065");
		phone.start(".activity.PayforSellerActivity", "shopid", "1");
		phone.type("money", "10");
		assertTrue(phone.screen().contains("实际付款：10.10元"));
		// Clearing the field after a valid amount must block paying, not reuse the amount typed
		// before.
		phone.type("money", "");
		phone.click("pay_btn");
		assertTrue(phone.screen().contains("请输入支付金额"));
		assertEquals(PayforSellerActivity.class, phone.top().getClass());
	}

	@Test
	public void goPayForAPurchase() throws Exception {
		User me = Accounts.login("13800000062");
		String address = Accounts.post(me, "/order/api/addAddress", "name", "张三", "phone", "13800000000",
				"address", "天河路1号").getJSONObject("data").getString("id");
		// Two of product 102 make the 9.0 total the screen shows.
		String id = Accounts.post(me, "/order/api/nowSubmitOrder", "id", "102", "count", "2", "addressid", address)
				.getJSONObject("data").getJSONObject("order").getString("id");
		phone.start(".activity.PurchaseGoPayActivity", "purchaseOrderCode", id);
		assertTrue(phone.screen(), phone.screen().contains("pay_order_price: 9.0元"));
		phone.click("balance_layout");
		// A new user has no balance, so the balance choice is refused.
		assertTrue(phone.screen().contains("关爱钱包余额不足"));
		phone.click("unionPay_layout");
		phone.click("submmit_order_layout");
		assertTrue(phone.screen().contains("未安装银联支付控件"));
	}

	@Test
	public void chargeAndPropertyFeesChooseAPayType() throws Exception {
		Accounts.login("13800000063");
		// The amount arrives as the "money" string extra.
		phone.start(".activity.ChargeSelectPayActivity", "money", "20");
		phone.click("alipay_layout");
		assertTrue(phone.screen().contains("取消支付"));
		phone.click("weixin_layout");
		assertTrue(phone.screen().contains("请先安装微信"));

		phone.start(".WuGuanMoneyActvity");
		phone.click("commint_btn");
		// The first commit opens the fee detail, and the second moves on to choosing a pay type.
		assertEquals(WuGuanMoneyDetailActvity.class, phone.top().getClass());
		phone.click("commint_btn");
		assertEquals(SelectPayTypeActivity.class, phone.top().getClass());
		phone.click("alipay");
		// Alipay here waits for the server to return an order number.
		assertTrue(phone.screen().contains("等待服务器返回订单号"));
	}

	@Test
	public void applyingForMembershipGoesToThePayService() throws Exception {
		Accounts.login("13800000064");
		phone.start(".OpenMemberActivity");
		phone.click("next_btn");
		// next_btn and then ojbk_btn confirm the membership and start paying.
		phone.click("ojbk_btn");
		assertTrue(phone.screen().contains("toast: 取消支付"));
	}

	@Test
	public void theShopsGetMoneyCode() throws Exception {
		// MyShopActivity's grid opens it with the shop's id, an int.
		Activity code = Robolectric.buildActivity(GetMoneyQRCodeActivity.class, new Intent().putExtra("shop_id", 1)).setup().get();
		// The half-second wait lets the code image be set before it is checked.
		phone.waitFor(500);
		assertNotNull(((ImageView) code.findViewById(R.id.code_image)).getDrawable());
	}
}
