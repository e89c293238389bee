/*
 * Exercises a shop's orders through the app screens and through direct posts to the backend. The
 * static helpers register a buyer with a balance and an address, create a shop with one goods
 * item, and place orders that are optionally paid; MyShopTest reuses them. One case ships a paid
 * order from the shop's order list and reads it back to check its status and delivery way. Another
 * checks that a recycled row view of the goods adapter does not keep the refund button. The third
 * follows a paid order, sent through the backend, until a courier at work marks it delivered.
 */
package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.DispatchingActivity;
import com.ixdelix.DispatchingOrderListActivity;
import com.ixdelix.MyShopActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.account.Users;
import com.ixdelix.activity.DeliverGoodsActivity;
import com.ixdelix.activity.MerchantOrderDetailActivity;
import com.ixdelix.activity.MerchantOrderListActivity;
import com.ixdelix.adapter.MerchantGoodsItemAdapter;
import com.ixdelix.entity.OrderDetailGoodsEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A shop's orders from my shop: the owner sees the orders of his shop and sends the paid ones. */
@RunWith(RobolectricTestRunner.class)
public class MerchantOrderTest {

	/**
	 * Added to the time-derived suffix so that buyers made within the same clock tick still get
	 * different phones.
	 */
	private static int sPhone;

	/** A buyer with a balance (registered with it, as a stored user's field) and an address. */
	static String[] buyer() throws Exception {
		// A 137 prefix, then the last 8 decimal digits of nanoTime plus the counter, zero-padded.
		// For example, a nanoTime ending in 00001234 with the counter at 2 gives 13700001236.
		String phone = "137" + String.format("%08d", (int) (System.nanoTime() % 100000000L) + sPhone++);
		// The registration post needs the verification code for this exact phone, and Users.code
		// supplies it.
		String code = Users.code(phone);
		String uid = Seller.post(GlobalInterface.REGIST, "phone", phone, "password", "123456", "code", code,
				"name", "买家", "balance", "100").getJSONObject("data").getString("uid");
		// The address id is kept next to the uid because every order placed by order() names it as
		// addressid.
		String address = Seller.post("/order/api/addAddress", "uid", uid, "name", "张三", "phone", "13800000000",
				"address", "天河路1号").getJSONObject("data").getString("id");
		return new String[] {uid, address};
	}

	/** The buyer's order of one of the goods; paid from the balance when pay is set. */
	static String order(String[] buyer, String goods, boolean pay) throws Exception {
		// Orders a count of 1 of the goods; the backend nests the new order's id under data.order.
		String id = Seller.post("/order/api/nowSubmitOrder", "uid", buyer[0], "id", goods, "count", "1",
				"addressid", buyer[1]).getJSONObject("data").getJSONObject("order").getString("id");
		if (pay) {
			// The payment value 7 is passed as it stands. The detail screen later shows an order
			// paid this way as 余额支付.
			Seller.post("/order/api/pay", "uid", buyer[0], "id", id, "payment", "7");
		}
		return id;
	}

	/** A shop of the logged-in owner with one of goods; answers {shop id, goods id}. */
	static String[] shopWithGoods(User owner) throws Exception {
		// Returns the backend's ids for the shop and the goods, in that order, so that shop[0] and
		// shop[1] can be used by callers.
		String shop = Seller.post("/nearshop/api/addShop", "uid", owner.uid, "name", "百货小店", "type", "2",
				"address", "长安街1号", "contact", "13911112222").getJSONObject("data").getString("id");
		String goods = Seller.post("/Nearshop/Api/addGoods", "uid", owner.uid, "id", shop, "name", "毛巾",
				"saleprice", "9.90", "stock", "20", "status", "1").getJSONObject("data").getString("id");
		return new String[] {shop, goods};
	}

	@Test
	public void aPaidOrderOfMyShopIsSentByTheWayChosen() throws Exception {
		Phone phone = new Phone(System.out);
		User owner = Seller.login("店主");
		String[] shop = shopWithGoods(owner);
		String[] buyer = buyer();
		// One paid and one unpaid order, so the shop's list holds two rows and the unpaid one must
		// not be shippable.
		String paid = order(buyer, shop[1], true);
		order(buyer, shop[1], false);
		MyShopTest.myShop(phone, shop[0]);
		phone.item("gridview", 1);
		assertEquals(MerchantOrderListActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("order_real_num: " + paid));
		// The unpaid order is listed too, shown as 等待付款.
		assertTrue(phone.screen().contains("order_state: 等待付款"));
		// Row 1 is opened; the detail it shows has a balance payment, so it is the paid order.
		phone.item("listview", 1);
		assertEquals(MerchantOrderDetailActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("收货人：张三"));
		assertTrue(phone.screen().contains("pay_type: 余额支付"));
		phone.click("delivery_btn");
		assertEquals(DeliverGoodsActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("西竹配送"));
		// Picks row 1 of the delivery ways and adds a note. The order read back below must name
		// 西竹配送 as its way.
		phone.item("listview", 1);
		phone.type("content_edit", "下午送到");
		phone.click("change_btn");
		// a shipment closes the delivery ways, the order and the order list
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: 发货成功"));
		assertEquals(MyShopActivity.class, phone.top().getClass());
		// The order is read back as the buyer, directly from the backend, so the check does not
		// depend on any screen's cache.
		JSONObject sent = Seller.post("/order/api/orderDetail", "uid", buyer[0], "id", paid).getJSONObject("data");
		assertEquals("2", sent.getString("status"));
		assertEquals("西竹配送", sent.getString("farename"));
	}

	@Test
	public void aGoodsRowInAfterSaleReviewKeepsNoButtonOfTheRowBefore() {
		OrderDetailGoodsEntity viewed = new OrderDetailGoodsEntity(), applied = new OrderDetailGoodsEntity();
		viewed.status = 1;
		applied.status = 2;
		// The trailing arguments 1, "3" and "1" are passed as they stand; only the two rows'
		// statuses differ between calls.
		MerchantGoodsItemAdapter adapter = new MerchantGoodsItemAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(viewed, applied), 1, "3", "1");
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// the second row gets the first row's view back, as a scrolled list hands it on
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		// Row 1 has status 2 and reuses row 0's view, so its refund button must still end up
		// hidden.
		assertEquals(View.GONE, row.findViewById(R.id.refund_btn).getVisibility());
	}

	@Test
	public void aCourierAtWorkDeliversTheOrdersSentByThePlatformsWay() throws Exception {
		Phone phone = new Phone(System.out);
		User owner = Seller.login("店主");
		String[] shop = shopWithGoods(owner);
		String paid = order(buyer(), shop[1], true);
		// Shipped by a post with fare 2, not through the screens, so only the courier's side is
		// driven here.
		Seller.post("/order/api/sendOrder", "uid", owner.uid, "shopid", shop[0], "orderid", paid, "fare", "2");
		phone.start(".DispatchingActivity");
		// The owner is still the kept user and has no courier flag, so the dispatch screen
		// refuses.
		assertTrue(phone.screen().contains("toast: 您不是配送员"));

		// No counter is added here: only one courier is made per test.
		String tel = "136" + String.format("%08d", (int) (System.nanoTime() % 100000000L));
		String code = Users.code(tel);
		// Setting is_logistics to 1 registers a courier, and Phone.keep makes him the logged-in
		// user for the screens below.
		Phone.keep(Seller.post(GlobalInterface.REGIST, "phone", tel, "password", "123456", "code", code,
				"name", "配送员", "is_logistics", "1").getObject("data", User.class));
		phone.start(".ProfileActivity");
		phone.click("dispatching_personel");
		assertEquals(DispatchingActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("今日完成订单配送:0单"));
		phone.click("my_order");
		// While off work, the courier's order list does not show the order that was sent.
		assertTrue(phone.screen(), !phone.screen().contains("NO" + paid));
		phone.back();
		// Going to work is what makes the sent order appear in my_order.
		phone.click("work_btn");
		assertTrue(phone.screen().contains("work_btn: 状态(上班)-需下班"));
		phone.click("my_order");
		assertEquals(DispatchingOrderListActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("订单号:NO" + paid));
		phone.item("listview", 0);
		assertEquals(MerchantOrderDetailActivity.class, phone.top().getClass());
		phone.click("service_btn");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: 货物送达"));
		// The backend's delivery statistics for the current uid now count this one delivery.
		assertEquals("1", Seller.post("/User/Api/logisticsStatistics", "uid", Common.getUid(phone.top()))
				.getJSONObject("data").getString("count"));
		// the delivered order leaves the tab of the orders to deliver and stays under all
		assertEquals(DispatchingOrderListActivity.class, phone.top().getClass());
		// Switches to the tab holding all orders, where the delivered order is still the first
		// row.
		phone.click("grabConpus_tv");
		phone.item("listview", 0);
		assertEquals(MerchantOrderDetailActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains(paid));
	}
}
