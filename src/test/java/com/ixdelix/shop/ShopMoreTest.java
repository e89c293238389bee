/*
 * Starts by class name the screens that no other screen in these tests reaches and drives them
 * against the backend stub: purchase addresses and suppliers, the purchase cart and its payment,
 * merge orders that a second buyer joins, joint orders of a single goods, and the order-making
 * pickers and total. setUp makes a bare Phone without starting the app. Most tests log in their
 * own buyer, sometimes with a balance, and post an address before starting a screen. Popups are
 * reached through Robolectric's latest popup window.
 */
package com.ixdelix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelix.Phone;
import com.ixdelix.activity.ConfirmOrderActivity;
import com.ixdelix.activity.PlaceOrderSuccessPayMethodActivity;
import com.ixdelix.activity.PurchaseConfirmOrderActivity;
import com.ixdelix.activity.PurchaseConsumerMainActivity;
import com.ixdelix.activity.PurchaseGoPayActivity;
import com.ixdelix.activity.PurchaseJionMergeActivity;
import com.ixdelix.activity.PurchaseMergeCarActivity;
import com.ixdelix.activity.PurchaseShopCarActivity;
import com.ixdelix.activity.UserAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.server.BackendStub;

/**
 * Screens that no other screen opens (the purchase address, which the shop management opens, the
 * purchase shop with its cart and merge orders, the order-making screen): started by name, as the
 * start command's -n does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopMoreTest {

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		Shopper.login("13800138004");
		// A Phone that prints to standard output and has no screen started; each test starts the
		// screen it needs by name.
		phone = new Phone(System.out);
	}

	@Test
	public void aPurchaseAddressMadeOnItsScreenLeadsToSuppliersAndAPurchaseOrderPaidByBalance() throws Exception {
		// This login replaces setUp's buyer with one holding a balance of 50 and gold of 5, which
		// the pay step at the end draws on.
		Shopper.login("13800138018", "balance", "50", "gold", "5");
		phone.start(".activity.PurchaseSelectAddressActivity");
		// Saving with empty fields asks for the receiver's name first.
		phone.click("right_layout");
		assertEquals("请输入收货人姓名", Shopper.toast());
		phone.type("shopkeeper_NameEdt", "张三");
		phone.type("shopkeeper_phoneEdt", "13900000001");
		phone.click("shopkeeper_select_addressTv");
		phone.click("bt_sure");
		phone.click("hintTv");
		// The area steps run in this order, and the one-second wait gives the screen time to load
		// before right_text_btn is tapped.
		phone.waitFor(1000);
		phone.click("right_text_btn");
		phone.click("right_layout");
		assertEquals("创建成功", Shopper.toast());
		assertEquals(PurchaseConsumerMainActivity.class, phone.top().getClass());
		phone.waitFor(300);
		phone.item("head_GridView", 0);
		assertTrue(phone.screen().contains("爱生活便利店"));
		// Adding row 1 of the first supplier once gives one goods at 4.50.
		Shopper.tap(phone, "listview", 1, "add_shop_car_btn");
		assertTrue(phone.screen().contains("1件商品，共4.50元"));

		phone.click("bottom_right_tv");
		assertEquals(PurchaseShopCarActivity.class, phone.top().getClass());
		// With nothing selected, paying stays in the cart; it moves on only after select all.
		phone.click("pay_layout");
		assertEquals(PurchaseShopCarActivity.class, phone.top().getClass());
		phone.click("select_all_checkbox");
		phone.click("pay_layout");
		assertEquals(PurchaseConfirmOrderActivity.class, phone.top().getClass());
		phone.waitFor(300);
		String confirm = phone.screen();
		assertTrue(confirm, confirm.contains("共1件商品") && confirm.contains("4.5元") && confirm.contains("张三"));
		phone.click("submmit_order_layout");
		assertEquals(PurchaseGoPayActivity.class, phone.top().getClass());
		phone.waitFor(300);
		assertTrue(phone.screen().contains("pay_order_price: 4.5元"));
		// Paying by balance: 4.5 is within the buyer's 50, and the popup's OK completes the
		// payment.
		phone.click("balance_layout");
		phone.click("submmit_order_layout");
		phone.click("alert_tv_ok");
		assertTrue(phone.screen(), phone.screen().contains("支付成功"));
	}

	@Test
	public void aMergeOrderStartedAtASupplierIsJoinedByAnotherBuyer() throws Exception {
		Shopper.login("13800138014").post("/caigou/api/addAddress", "name", "赵六", "phone", "13900000004", "detail", "天河路3号");
		phone.start(".activity.PurchaseShopDetailOldActivity", "shopId", "2");
		assertTrue(phone.screen().contains("发起拼单"));
		Shopper.tap(phone, "listview", 0, "add_shop_car_btn");
		Shopper.tap(phone, "listview", 1, "add_shop_car_btn");
		phone.click("bottom_right_tv");
		assertEquals(PurchaseMergeCarActivity.class, phone.top().getClass());
		// The goods arrive already selected, so the first select-all click clears them and paying
		// asks for goods to be ticked; the second click selects both again.
		phone.click("select_all_checkbox");
		phone.click("pay_layout");
		assertEquals("请勾选您当前要拼单的商品", Shopper.toast());
		phone.click("select_all_checkbox");
		phone.click("pay_layout");
		assertEquals(PurchaseConfirmOrderActivity.class, phone.top().getClass());
		phone.waitFor(300);
		// Both goods together come to 14.3; the joining buyer below adds row 1 alone and sees 5.5,
		// so row 0 accounts for 8.8.
		assertTrue(phone.screen(), phone.screen().contains("14.3"));
		phone.click("submmit_order_layout");
		assertEquals(Shopper.toast(), PurchaseGoPayActivity.class, phone.top().getClass());

		// Another buyer sees the open merge order and joins it.
		Shopper.login("13800138015").post("/caigou/api/addAddress", "name", "钱七", "phone", "13900000005", "detail", "天河路4号");
		phone.start(".activity.PurchaseShopDetailOldActivity", "shopId", "2");
		// Supplier 2 now shows the first buyer's order as one open merge order, and the join list
		// names that buyer as u followed by the phone number.
		assertTrue(phone.screen().contains("1个拼单进行中"));
		phone.click("shop_merger_numTv");
		assertEquals(PurchaseJionMergeActivity.class, phone.top().getClass());
		phone.waitFor(300);
		assertTrue(phone.screen().contains("u13800138014"));
		Shopper.tap(phone, "listview", 0, "purchase_joint_order_btn");
		// Joining asks for confirmation in a popup; its OK is clicked directly, and settle runs
		// what follows.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id("alert_tv_ok")).performClick();
		phone.settle();
		assertTrue(phone.screen().contains("加入拼单"));
		Shopper.tap(phone, "listview", 1, "add_shop_car_btn");
		phone.click("bottom_right_tv");
		phone.click("pay_layout");
		assertEquals(PurchaseConfirmOrderActivity.class, phone.top().getClass());
		phone.waitFor(300);
		assertTrue(phone.screen().contains("5.5"));
		phone.click("submmit_order_layout");
		assertEquals(PurchaseGoPayActivity.class, phone.top().getClass());
	}

	@Test
	public void goodsAllDeletedFromTheMergeCartLeaveTheSuppliersBottomBar() throws Exception {
		// This test keeps setUp's buyer. Two goods make two categories in the supplier's bottom
		// bar, and deleting them all in the merge cart empties it.
		phone.start(".activity.PurchaseShopDetailOldActivity", "shopId", "2");
		Shopper.tap(phone, "listview", 0, "add_shop_car_btn");
		Shopper.tap(phone, "listview", 1, "add_shop_car_btn");
		assertTrue(phone.screen().contains("2个品类"));
		phone.click("bottom_right_tv");
		assertEquals(PurchaseMergeCarActivity.class, phone.top().getClass());
		phone.click("right_click_layout");
		phone.click("btn_delete");
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id("alert_tv_ok")).performClick();
		phone.settle();
		// Going back shows the supplier again, whose bottom bar now reports an empty cart.
		phone.back();
		assertTrue(phone.screen(), phone.screen().contains("购物车是空的"));
	}

	@Test
	public void aJointOrderOfAGoodsIsStartedAtAnAddressAndJoinedNearby() throws Exception {
		Shopper.login("13800138016").post("/order/api/addAddress", "name", "孙八", "phone", "13900000006", "detail", "天河路5号");
		phone.start(".activity.SeeNearlyJointOrderActivity", "mergeGoodsId", "101", "count", "1");
		// No joint order of goods 101 exists yet, so the list is empty and this buyer starts one.
		assertEquals(0, Shopper.rows(phone, "listview"));
		phone.click("give_out_mergeOrder_btn");
		assertEquals(UserAddressActivity.class, phone.top().getClass());
		phone.waitFor(300);
		phone.click("rightlayout");
		// Confirming before an address is tapped is refused.
		assertEquals("请选择地址", Shopper.toast());
		Shopper.tap(phone, "listview", 0, "address_layout");
		phone.click("rightlayout");
		// The toast is passed as the assertion's message, so a failed step shows what the app
		// reported.
		assertEquals(Shopper.toast(), ConfirmOrderActivity.class, phone.top().getClass());
		phone.click("submmit_order_layout");
		assertEquals(PlaceOrderSuccessPayMethodActivity.class, phone.top().getClass());

		Shopper.login("13800138017").post("/order/api/addAddress", "name", "周九", "phone", "13900000007", "detail", "天河路6号");
		phone.start(".activity.SeeNearlyJointOrderActivity", "mergeGoodsId", "101", "count", "1");
		phone.waitFor(300);
		// The second buyer sees the first buyer's joint order of 矿泉水 and joins it; one of goods
		// 101 totals 2.00元.
		assertTrue(phone.screen(), phone.screen().contains("矿泉水"));
		Shopper.tap(phone, "listview", 0, "joint_order_btn");
		phone.waitFor(300);
		Shopper.tap(phone, "listview", 0, "address_layout");
		phone.click("rightlayout");
		assertEquals(Shopper.toast(), ConfirmOrderActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("2.00元"));
	}

	@Test
	public void aJointOrderIsStartedAtTheAddressTappedLast() throws Exception {
		Shopper buyer = Shopper.login("13800138018");
		buyer.post("/order/api/addAddress", "name", "吴十", "phone", "13900000008", "detail", "天河路7号");
		buyer.post("/order/api/addAddress", "name", "郑十一", "phone", "13900000009", "detail", "天河路8号");
		phone.start(".activity.SeeNearlyJointOrderActivity", "mergeGoodsId", "101", "count", "1");
		phone.click("give_out_mergeOrder_btn");
		phone.waitFor(300);
		// Rows 1 then 0 are tapped. The assertion shows the order goes to the address tapped last,
		// row 0, which holds 郑十一, the address posted second.
		Shopper.tap(phone, "listview", 1, "address_layout");
		Shopper.tap(phone, "listview", 0, "address_layout");
		phone.click("rightlayout");
		assertEquals(Shopper.toast(), ConfirmOrderActivity.class, phone.top().getClass());
		String confirm = phone.screen();
		assertTrue(confirm, confirm.contains("contact_name: 郑十一") && !confirm.contains("吴十"));
	}

	@Test
	public void orderMakingPicksALabelACareerAndAnArea() {
		phone.start(".OrderMakeActivity");
		// Each picker gives its first entry: 运动 for the label, 学生 for the career, and an area in
		// 北京.
		assertEquals("运动", pick("ll_label", "tv_label"));
		assertEquals("学生", pick("ll_vocation", "tv_vocation"));
		assertTrue(pick("ll_city", "tv_city").contains("北京"));
	}

	@Test
	public void orderMakingTotalsAUnitPriceTypedFromItsDecimalPoint() {
		phone.start(".OrderMakeActivity");
		// Three units at a price typed first as "." and then as ".5": the bare point must not
		// break the total, and 3 × 0.5 shows as 1.50.
		phone.type("tv_order_num", "3");
		phone.type("tv_order_unit", ".");
		phone.type("tv_order_unit", ".5");
		assertTrue(phone.screen(), phone.screen().contains("tv_total_price: 1.50"));
	}

	/** Opens the picker of row, takes its first entry and answers what text shows it. */
	private String pick(String row, String text) {
		phone.click(row);
		// The picker is a popup, so its OK is clicked directly, then settling lets the choice
		// reach the row's text view.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View sure = popup.getContentView().findViewById(id("bt_sure"));
		sure.performClick();
		phone.settle();
		return ((TextView) phone.top().findViewById(id(text))).getText().toString();
	}

	/**
	 * Looks up a view id by name in the app's package, on whatever activity is on top.
	 */
	private int id(String name) {
		return phone.top().getResources().getIdentifier(name, "id", "com.ixdelix");
	}
}
