/*
 * Covers ordering from the shop against the backend stub: confirming an order with an address and
 * an invoice, my orders by status tab with their detail, cancelling, after-sales requests and the
 * shop owner's answer, paying from a balance, and collections. setUp logs in a buyer with two of
 * goods 101 already in the cart and opens the shop from the app's logo. Several tests build orders
 * straight through the stub's order API, selecting, submitting and paying, before checking the
 * screens. paidOrder and tab are the shared steps.
 */
package com.ixdelix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixdelix.Phone;
import com.ixdelix.activity.AdressCreateOrEditActivity;
import com.ixdelix.activity.ApplyCustomerServiceActivity;
import com.ixdelix.activity.ConfirmOrderActivity;
import com.ixdelix.activity.InvoiceMessageActivity;
import com.ixdelix.activity.MerchantOrderDetailActivity;
import com.ixdelix.activity.MyColloectedActivity;
import com.ixdelix.activity.MyTotalOrderActivity;
import com.ixdelix.activity.PlaceOrderSuccessPayMethodActivity;
import com.ixdelix.activity.UserAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.server.BackendStub;

/**
 * Confirming an order (address, invoice, submit), my orders by status with their detail, after-sales,
 * collections.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {

	private Phone phone;
	private Shopper shopper;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		shopper = Shopper.login("13800138003");
		// Two of goods 101 at 2.00 each give the 4.00元 that the confirm screen shows.
		shopper.post("/order/api/addCart", "id", "101", "count", "2");
		phone = Shopper.startApp();
		phone.click("logo_icon");
	}

	@Test
	public void orderFromTheCartWithANewAddressReachesThePayScreenAndMyOrders() {
		phone.click("shopping_cart_layout");
		phone.click("select_all_checkbox");
		phone.click("pay_layout");
		assertEquals(ConfirmOrderActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("4.00元"));
		phone.click("submmit_order_layout");
		// Submitting without an address is refused, so the address list is opened to make one.
		assertEquals("请选择我的收货地址", Shopper.toast());

		phone.click("accept_addr_layout");
		assertEquals(UserAddressActivity.class, phone.top().getClass());
		phone.click("create_address_btn");
		phone.click("ok_btn");
		// The address form checks the name first and then the detailed address, and it stays open
		// until both are given.
		assertEquals("请输入收货人姓名", Shopper.toast());
		phone.type("userNameEdt", "张三");
		phone.type("phoneEdt", "13900000001");
		phone.click("ok_btn");
		assertEquals("请输入详细地址", Shopper.toast());
		assertEquals(AdressCreateOrEditActivity.class, phone.top().getClass());
		phone.type("detail_addressEdt", "天河路1号");
		phone.click("ok_btn");
		assertEquals(UserAddressActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("天河路1号"));
		// Tapping the new address picks it and returns to the confirm screen with that address as
		// receiver.
		Shopper.tap(phone, "listview", 0, "address_layout");

		assertEquals(ConfirmOrderActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("contact_name: 张三"));
		phone.click("submmit_order_layout");
		// Payment is the money part's: its screen answers unpaid.
		assertEquals(PlaceOrderSuccessPayMethodActivity.class, phone.top().getClass());

		phone.back();
		// Back from the pay screen, all orders lists the unpaid order in tab 1 and not in tab 2.
		phone.click("all_order_layout");
		assertEquals(MyTotalOrderActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("等待付款"));
		tab(2);
		assertEquals(0, Shopper.rows(phone, "listview"));
		tab(1);
		assertEquals(1, Shopper.rows(phone, "listview"));
		phone.item("listview", 0);
		assertEquals(MerchantOrderDetailActivity.class, phone.top().getClass());
		String detail = phone.screen();
		assertTrue(detail, detail.contains("收货人：张三") && detail.contains("矿泉水") && detail.contains("x2"));
	}

	@Test
	public void theConfirmOrderStaysOpenWhenItsCartIsEmptiedMeanwhile() throws Exception {
		phone.click("shopping_cart_layout");
		phone.click("select_all_checkbox");
		phone.click("pay_layout");
		assertEquals(ConfirmOrderActivity.class, phone.top().getClass());
		// The cart's goods are deleted through the stub behind the open confirm screen; clicking
		// open_wall must then leave that screen where it is.
		shopper.post("/order/api/deleteGoods", "id", "101");
		phone.click("open_wall");
		assertEquals(ConfirmOrderActivity.class, phone.top().getClass());
	}

	@Test
	public void theInvoiceOfAnOrderNeedsAHeaderAndTheOtherContentTyped() {
		phone.click("shopping_cart_layout");
		phone.click("select_all_checkbox");
		phone.click("pay_layout");
		// The invoice row sits inside row 0 of the confirm screen's list.
		phone.item("listview", 0, "bill_msg_layout");
		assertEquals(InvoiceMessageActivity.class, phone.top().getClass());
		phone.click("right_layout");
		assertEquals("请输入发票抬头", Shopper.toast());
		phone.type("invoice_headEdt", "某某公司");
		// Choosing other-goods content makes its own text required.
		phone.click("other_goods_detail_layout");
		phone.click("right_layout");
		assertEquals("请输入发票内容", Shopper.toast());
		phone.type("other_goods_input_detailEdt", "办公用品");
		phone.click("right_layout");
		assertEquals(ConfirmOrderActivity.class, phone.top().getClass());
	}

	@Test
	public void aPaidOrderTakesAnAfterSalesRequestWithItsReason() throws Exception {
		// Paid from a balance (the money part's pay screen answers unpaid for every SDK).
		Shopper buyer = Shopper.login("13800138013", "balance", "50", "gold", "5");
		// paidOrder leaves goods 102, 方便面, in a paid order, which tab 2 lists.
		String order = paidOrder(buyer);

		phone.click("all_order_layout");
		tab(2);
		phone.item("listview", 0);
		assertTrue(phone.screen().contains("退换/售后"));
		phone.item("goods_list", 0, "refund_btn");
		assertEquals(ApplyCustomerServiceActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("方便面"));
		phone.click("commit_btns");
		assertEquals("请输入原因", Shopper.toast());
		phone.type("reason_edit", "包装破损");
		phone.click("commit_btns");
		assertEquals("提交售后成功", Shopper.toast());
		// The request closes the order's detail too.
		assertEquals(MyTotalOrderActivity.class, phone.top().getClass());
		// The request moves the order to tab 6, where it is the only row.
		tab(6);
		assertEquals(1, Shopper.rows(phone, "listview"));

		// The request shows to the buyer until the shop's owner answers it; only the owner may.
		phone.item("listview", 0);
		phone.item("goods_list", 0, "refund_btn");
		String request = phone.screen();
		assertTrue(request, request.contains("包装破损") && request.contains("退货"));
		// The stub refuses the buyer's own attempt to process the return, answering 没有权限.
		assertEquals("没有权限", buyer.post("/order/api/processReturn", "order_id", order, "goods_id", "102", "status", "1",
				"shopreason", "好").getJSONObject("state").getString("msg"));
		com.alibaba.fastjson.JSONObject owner = Shopper.send("/User/Api/login", "phone", "13700000008", "password", "123456")
				.getJSONObject("data");
		// The owner of 爱生活便利店 logs in through the stub and accepts with a reason; the request
		// screen shows that reason after two backs and a reopen.
		Shopper.send("/order/api/processReturn", "uid", owner.getString("uid"), "token", owner.getString("token"), "order_id",
				order, "goods_id", "102", "status", "1", "shopreason", "同意退货");
		phone.back();
		phone.back();
		phone.item("listview", 0);
		phone.item("goods_list", 0, "refund_btn");
		String answered = phone.screen();
		assertTrue(answered, answered.contains("同意") && answered.contains("说明:同意退货"));
	}

	@Test
	public void anAfterSalesRequestOpenedWithTheGoodsIdAloneIsSent() throws Exception {
		Shopper buyer = Shopper.login("13800138033", "balance", "50", "gold", "5");
		String order = paidOrder(buyer);

		// Only order_id and goodsId are passed as extras, and the request still submits.
		phone.start(".activity.ApplyCustomerServiceActivity", "order_id", order, "goodsId", "102");
		phone.type("reason_edit", "包装破损");
		phone.click("commit_btns");
		assertEquals("提交售后成功", Shopper.toast());
	}

	@Test
	public void aGoodsBoughtAtOnceIsPaidFromTheBalanceThatTheConfirmOrderShows() throws Exception {
		Shopper buyer = Shopper.login("13800138023", "balance", "50", "gold", "5");
		buyer.post("/order/api/addAddress", "name", "赵六", "phone", "13900000004", "detail", "天河路3号");
		phone.start(".activity.GoodsDetailActivity", "goodsId", "102");
		phone.waitFor(300);
		phone.click("go_pay_atOnce_layout");
		assertEquals(ConfirmOrderActivity.class, phone.top().getClass());
		String confirm = phone.screen();
		// The confirm screen shows the buyer's balance of 50 and gold of 5 from the login, and
		// goods 102 at 4.50元.
		assertTrue(confirm, confirm.contains("西竹钱包余额50.0元") && confirm.contains("熊猫币余额5个")
				&& confirm.contains("4.50元") && confirm.contains("赵六"));
		phone.click("submmit_order_layout");
		assertEquals(PlaceOrderSuccessPayMethodActivity.class, phone.top().getClass());
		phone.click("balance_layout");
		phone.click("submmit_order_layout");
		phone.click("alert_tv_ok");
		assertTrue(phone.screen().contains("支付成功"));
		// The stub's order list for action 2 holds this order first, with status "1" once it is
		// paid.
		assertEquals("1", buyer.post("/order/api/orderLists", "action", "2").getJSONArray("data").getJSONObject(0)
				.getString("status"));
	}

	@Test
	public void aCancelledOrderLeavesTheUnpaidTab() throws Exception {
		// The order is built through the stub by selecting goods 101, adding an address and
		// submitting, which leaves one unpaid order in tab 1.
		shopper.post("/order/api/selected", "id", "101", "type", "1", "action", "0");
		String address = shopper.post("/order/api/addAddress", "name", "李四", "phone", "13900000002", "detail",
				"体育西路8号").getJSONObject("data").getString("id");
		shopper.post("/order/api/submitOrder", "addressid", address);
		phone.click("all_order_layout");
		tab(1);
		phone.item("listview", 0);
		phone.click("cancle_order");
		// Cancelling asks for confirmation in a popup, reached through Robolectric's latest popup
		// window.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id("alert_tv_ok")).performClick();
		phone.settle();
		assertEquals(MyTotalOrderActivity.class, phone.top().getClass());
		tab(1);
		assertEquals(0, Shopper.rows(phone, "listview"));
		// The cancelled order moves to tab 0, where it shows as 未生效订单.
		tab(0);
		assertTrue(phone.screen().contains("未生效订单"));
		// A cancelled order can't be cancelled again.
		assertEquals("订单状态不允许此操作", shopper.post("/order/api/orderCancel", "id",
				shopper.post("/order/api/orderLists", "action", "0").getJSONArray("data").getJSONObject(0).getString("id"))
				.getJSONObject("state").getString("msg"));
	}

	@Test
	public void aCollectedGoodsShowsInMyCollectionUntilItIsUncollected() {
		phone.back();
		phone.click("acorss_shop_tv");
		phone.item("listview", 0);
		phone.click("shop_goods_layout");
		phone.waitFor(300);
		Shopper.tap(phone, "listview", 0, "header");
		phone.waitFor(300);
		// The detail's more menu holds the collect button; the same button uncollects after the
		// return below.
		phone.click("look_more_image");
		phone.click("collection_btn");
		assertEquals("收藏成功", Shopper.toast());

		phone.start(".ProfileActivity");
		phone.click("my_collection_layout");
		assertEquals(MyColloectedActivity.class, phone.top().getClass());
		phone.waitFor(300);
		assertEquals(1, Shopper.rows(phone, "listview"));
		assertTrue(phone.screen().contains("矿泉水"));
		// Two backs leave the collection and profile screens and return to the goods detail, so
		// the next collect click cancels the collection.
		phone.back();
		phone.back();
		phone.click("look_more_image");
		phone.click("collection_btn");
		assertEquals("取消成功", Shopper.toast());
		phone.start(".activity.MyColloectedActivity");
		phone.waitFor(300);
		assertEquals(0, Shopper.rows(phone, "listview"));
	}

	/** Taps tab i of my orders' status bar. */
	/** Goods 102 bought from the cart by the buyer and paid from his balance; answers the order's id. */
	private String paidOrder(Shopper buyer) throws Exception {
		// Adds goods 102 to the cart, selects it, submits it with a new address, then pays the
		// order through the stub. Each caller logs the buyer in with a balance first.
		buyer.post("/order/api/addCart", "id", "102", "count", "1");
		buyer.post("/order/api/selected", "id", "102", "type", "1", "action", "0");
		String address = buyer.post("/order/api/addAddress", "name", "王五", "phone", "13900000003", "detail",
				"天河路2号").getJSONObject("data").getString("id");
		String order = buyer.post("/order/api/submitOrder", "addressid", address).getJSONObject("data")
				.getJSONObject("order").getString("id");
		buyer.post("/order/api/pay", "id", order, "payment", "7");
		return order;
	}

	private void tab(int i) {
		// The status bar is the scroll view's first child, and tab i is the i-th child of that
		// bar; settle lets the list reload before rows are counted.
		ViewGroup bar = (ViewGroup) phone.top().findViewById(id("shop_detail_scrollView"));
		((ViewGroup) bar.getChildAt(0)).getChildAt(i).performClick();
		phone.settle();
	}

	/**
	 * Looks up a view id by name in the app's package; getIdentifier answers 0 when no such id
	 * exists.
	 */
	private int id(String name) {
		return phone.top().getResources().getIdentifier(name, "id", "com.ixdelix");
	}
}
