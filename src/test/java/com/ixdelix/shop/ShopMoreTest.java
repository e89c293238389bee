package com.ixdelix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelix.Phone;
import com.ixdelix.activity.PurchaseConfirmOrderActivity;
import com.ixdelix.activity.PurchaseShopCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.server.BackendStub;

/**
 * Screens that no other screen opens (the purchase shop and the order-making screen): started
 * by name, as the start command's -n does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopMoreTest {

	private Phone phone;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		Shopper.login("13800138004");
		phone = new Phone(System.out);
	}

	@Test
	public void purchaseCartFromASupplierSettlesIntoAPurchaseOrder() {
		phone.start(".activity.PurchaseShopDetailOldActivity", "shopId", "1");
		assertTrue(phone.screen().contains("爱生活便利店"));
		Shopper.tap(phone, "listview", 1, "add_shop_car_btn");
		assertTrue(phone.screen().contains("1件商品，共4.50元"));

		phone.click("bottom_right_tv");
		assertEquals(PurchaseShopCarActivity.class, phone.top().getClass());
		phone.click("pay_layout");
		assertEquals(PurchaseShopCarActivity.class, phone.top().getClass());
		phone.click("select_all_checkbox");
		phone.click("pay_layout");
		assertEquals(PurchaseConfirmOrderActivity.class, phone.top().getClass());
		phone.waitFor(300);
		String confirm = phone.screen();
		assertTrue(confirm, confirm.contains("共1件商品") && confirm.contains("4.5元"));
	}

	@Test
	public void orderMakingPicksALabelACareerAndAnArea() {
		phone.start(".OrderMakeActivity");
		assertEquals("运动", pick("ll_label", "tv_label"));
		assertEquals("学生", pick("ll_vocation", "tv_vocation"));
		assertTrue(pick("ll_city", "tv_city").contains("北京"));
	}

	/** Opens the picker of row, takes its first entry and answers what text shows it. */
	private String pick(String row, String text) {
		phone.click(row);
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View sure = popup.getContentView().findViewById(id("bt_sure"));
		sure.performClick();
		phone.settle();
		return ((TextView) phone.top().findViewById(id(text))).getText().toString();
	}

	private int id(String name) {
		return phone.top().getResources().getIdentifier(name, "id", "com.ixdelix");
	}
}
