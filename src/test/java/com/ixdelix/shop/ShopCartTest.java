/*
 * Exercises the shop cart against the backend stub. setUp opens the first nearby shop's goods
 * list. Each test adds goods, either by tapping rows or by posting to the stub, then checks
 * totals, counts, toasts, selection and delete. The total shown moves only with the selection,
 * which the first test's numbers trace. The other tests check that pay and delete refuse an empty
 * selection and that the server refuses to add beyond stock.
 */
package com.ixdelix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.ixdelix.Phone;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.activity.MyShopCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.BackendStub;

/** The cart: goods added from a shop and from a goods' detail, counts, selection, delete, settle. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

	private Phone phone;
	private Shopper shopper;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		// The Shopper is kept so that tests can post to the cart as the same user the app is
		// logged in as.
		shopper = Shopper.login("13800138002");
		phone = Shopper.startApp();
		phone.click("acorss_shop_tv");
		phone.item("listview", 0);
		phone.click("shop_goods_layout");
		phone.waitFor(300);
	}

	@Test
	public void cartAddsChangesSelectsAllAndDeletes() {
		// 方便面 by its row's plus, 矿泉水 from its detail.
		Shopper.tap(phone, "listview", 1, "increass_btn");
		Shopper.tap(phone, "listview", 0, "header");
		assertEquals(GoodsDetailActivity.class, phone.top().getClass());
		phone.waitFor(300);
		phone.click("add_shop_layout");
		assertEquals("添加购物车成功", Shopper.toast());
		assertTrue(phone.screen().contains("shop_car_num: 2"));

		phone.click("shop_car_layout");
		assertEquals(MyShopCarActivity.class, phone.top().getClass());
		String cart = phone.screen();
		assertTrue(cart, cart.contains("爱生活便利店") && cart.contains("方便面") && cart.contains("矿泉水")
				&& cart.contains("price: 0.00"));
		// Nothing is selected at first, so the total is 0.00. Select all sums 方便面 at 4.50 and 矿泉水
		// at 2.00 to 6.50. Each further plus on the 4.50 goods adds 4.50: 11.00, then 15.50
		// through the popup.
		phone.click("select_all_checkbox");
		assertTrue(phone.screen().contains("price: 6.50"));
		phone.click("increass_btn");
		assertTrue(phone.screen().contains("price: 11.00"));
		// The count popup of a row: its plus, then OK.
		phone.click("goods_numEdt");
		phone.click("increass_btn");
		phone.click("alert_tv_ok");
		assertTrue(phone.screen().contains("price: 15.50"));

		// Deleting everything in edit mode leaves the empty-cart picture visible.
		phone.click("right_click_layout");
		phone.click("btn_delete");
		phone.waitFor(300);
		assertEquals(View.VISIBLE, phone.top().findViewById(id("shop_car_nullImage")).getVisibility());
	}

	@Test
	public void settleAndDeleteNeedASelectionAndTheServerChecksTheStock() throws Exception {
		// Thirty of goods 103 are put in the cart through the stub, so one more added from its
		// detail is refused for stock.
		shopper.post("/order/api/addCart", "id", "103", "count", "30");
		Shopper.tap(phone, "listview", 2, "header");
		phone.waitFor(300);
		phone.click("add_shop_layout");
		assertEquals("库存不足", Shopper.toast());

		phone.click("shop_car_layout");
		// Nothing is selected, so pay and delete each stop with a toast and 纯牛奶 stays in the cart.
		phone.click("pay_layout");
		assertEquals("请选择购买的商品", Shopper.toast());
		phone.click("right_click_layout");
		phone.click("btn_delete");
		assertEquals("请选择要删除的商品", Shopper.toast());
		assertTrue(phone.screen().contains("纯牛奶"));
	}

	@Test
	public void selectAllInEditModeOnlySelectsAndTogglesBack() throws Exception {
		shopper.post("/order/api/addCart", "id", "103", "count", "1");
		phone.start(".activity.MyShopCarActivity");
		phone.waitFor(300);
		// In edit mode, select all only checks the box and a second click clears it; with nothing
		// selected, delete still refuses.
		phone.click("right_click_layout");
		phone.click("edit_select_all_checkbox");
		assertTrue(phone.screen().contains("纯牛奶"));
		assertTrue(((CheckBox) phone.top().findViewById(id("edit_select_all_checkbox"))).isChecked());
		phone.click("edit_select_all_checkbox");
		assertTrue(!((CheckBox) phone.top().findViewById(id("edit_select_all_checkbox"))).isChecked());
		phone.click("btn_delete");
		assertEquals("请选择要删除的商品", Shopper.toast());
		assertTrue(phone.screen().contains("纯牛奶"));
	}

	/**
	 * Looks up a view id by name in the app's package; getIdentifier answers 0 when no such id
	 * exists.
	 */
	private int id(String name) {
		return phone.top().getResources().getIdentifier(name, "id", "com.ixdelix");
	}
}
