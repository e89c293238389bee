/*
 * Walks the home tab's browsing paths against the backend stub: nearby shops and their goods,
 * class filters, coupons and shop claims, the mall's categories and brands, and search inside a
 * shop. setUp gives each test a fresh login and app start. Each test then follows clicks through
 * Phone and checks the top activity and the screen's text, counting rows through Shopper. The
 * expected names and counts come from the stub's seeded data. The coupon test first posts to the
 * stub directly, as the shop's owner.
 */
package com.ixdelix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.MainActivity;
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.NotOpenShopActivity;
import com.ixdelix.Phone;
import com.ixdelix.account.Users;
import com.ixdelix.activity.BrandMenuActivity;
import com.ixdelix.activity.ClaimShopActivity;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.activity.GoodsListActivity;
import com.ixdelix.activity.LifeClassficationSelectActivity;
import com.ixdelix.activity.NearlyShopDetailActivity;
import com.ixdelix.activity.SameCityConpusDetailsActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.BackendStub;

/** Browsing from the home tab: nearby shops, a shop's goods, the mall's categories and brands, a coupon's shop and its claim. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

	private Phone phone;

	/**
	 * Starts and resets the stub before logging in, because every test counts on the same seeded
	 * shops, goods and coupons, such as three nearby shops.
	 */
	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		Shopper.login("13800138001");
		phone = Shopper.startApp();
	}

	@Test
	public void nearbyShopLeadsToItsGoodsAndGoodsDetail() {
		phone.click("acorss_shop_tv");
		// Row 1 is 鲜果园水果店, which opens NearShopDetailActivity; row 2, in the next test, opens
		// NotOpenShopActivity instead.
		assertEquals(3, Shopper.rows(phone, "listview"));
		phone.item("listview", 1);
		assertEquals(NearShopDetailActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("鲜果园水果店"));

		phone.click("shop_goods_layout");
		// The goods list loads after a delay, and the wait lets it arrive before the screen is
		// read; 矿泉水 being absent shows that only this shop's goods are listed.
		phone.waitFor(300);
		String goods = phone.screen();
		assertTrue(goods, goods.contains("红富士苹果") && goods.contains("香蕉") && !goods.contains("矿泉水"));

		// Tapping the header view of row 0 opens that goods' detail, where the price, stock and
		// shop name are checked.
		Shopper.tap(phone, "listview", 0, "header");
		assertEquals(GoodsDetailActivity.class, phone.top().getClass());
		phone.waitFor(300);
		String detail = phone.screen();
		assertTrue(detail, detail.contains("红富士苹果") && detail.contains("￥8.8") && detail.contains("库存:40件")
				&& detail.contains("鲜果园水果店"));
	}

	@Test
	public void aNearbyShopNoOneOwnsShowsItsOpeningAndClosingTime() {
		phone.click("acorss_shop_tv");
		phone.item("listview", 2);
		assertEquals(NotOpenShopActivity.class, phone.top().getClass());
		String shop = phone.screen();
		assertTrue(shop, shop.contains("街坊杂货铺") && shop.contains("营业时间：08:00-22:00"));
	}

	@Test
	public void aClassPickedInTheClassListFiltersTheNearbyShops() {
		phone.click("acorss_shop_tv");
		phone.click("arrow_layout");
		assertEquals(LifeClassficationSelectActivity.class, phone.top().getClass());
		// Class group 1, then its first sub-class, returns to MainActivity with the list cut from
		// three shops to one.
		phone.item("classfication_Menu", 1);
		phone.item("all_MenuItem", 0);
		assertEquals(MainActivity.class, phone.top().getClass());
		assertEquals(1, Shopper.rows(phone, "listview"));
		assertTrue(phone.screen().contains("鲜果园水果店"));
	}

	@Test
	public void aShortcutClassPickedAfterACityChangeFiltersTheNearbyShops() {
		phone.click("acorss_shop_tv");
		// A city picked in the city list reloads the shortcut classes, as SelectCountyListActivity does.
		phone.top().sendBroadcast(new Intent("com.xizuelife.intent.action.change_city"));
		// settle lets the broadcast's receiver run and the shortcut classes reload before 便利店 is
		// pressed by its text.
		phone.settle();
		phone.press("便利店");
		phone.waitFor(300);
		String shops = phone.screen();
		// Two shops match the 便利店 class, and 鲜果园水果店 drops out.
		assertEquals(2, Shopper.rows(phone, "listview"));
		assertTrue(shops, shops.contains("爱生活便利店") && !shops.contains("鲜果园水果店"));
	}

	@Test
	public void aCouponsShopPictureOpensTheShopWhoseMembersTheUserJoins() throws Exception {
		// The owner of 爱生活便利店 gives out a coupon, as 发优惠券 does.
		JSONObject owner = Shopper.send("/User/Api/login", "phone", "13700000008", "password", "123456").getJSONObject("data");
		// Posted straight to the stub with the owner's uid and token from that login, so coupon
		// row 0 in the list belongs to 爱生活便利店.
		Shopper.send("/nearshop/api/addCoupons", "uid", owner.getString("uid"), "token", owner.getString("token"), "type", "0",
				"title", "抵用券", "price", "5", "content", "满50可用", "totalnumber", "10", "endtime", "1830211200");
		phone.click("grabConpus_tv");
		phone.item("listview", 0);
		assertEquals(SameCityConpusDetailsActivity.class, phone.top().getClass());
		phone.click("shop_image");
		assertEquals(NearlyShopDetailActivity.class, phone.top().getClass());
		String shop = phone.screen();
		assertTrue(shop, shop.contains("爱生活便利店") && shop.contains("天河路100号") && shop.contains("加会员"));
		// The member button toggles: one click joins and the label turns to 取会员, and a second
		// click leaves and turns it back.
		phone.click("vip_layout");
		assertTrue(phone.screen().contains("取会员"));
		phone.click("vip_layout");
		assertTrue(phone.screen().contains("加会员"));
	}

	@Test
	public void theSeededCouponsUnownedShopTakesAClaim() throws Exception {
		// Without the owner's coupon, coupon row 0 is the seeded one, whose shop has no owner yet.
		phone.click("grabConpus_tv");
		phone.item("listview", 0);
		phone.click("shop_image");
		assertTrue(phone.screen(), phone.screen().contains("vip_claim_Tv: 该店铺还未认领"));
		phone.click("claim_tv");
		assertEquals(ClaimShopActivity.class, phone.top().getClass());
		// Submitting with nothing typed asks for the contact name first.
		phone.click("agree_submit_btn");
		assertTrue(phone.screen().contains("toast: 请输入联系人名称"));
		phone.type("contact_edit", "张三");
		phone.type("phono_numEdt", "13800138001");
		File png = Users.picture();
		// Each picture grid takes one file: the grid's first cell opens a chooser, that chooser's
		// first entry picks from files, and pick hands over the test picture.
		for (String grid : new String[] { "business_license_gridview", "business_ID_gridview", "other_ID_gridview" }) {
			phone.item(grid, 0);
			phone.item("content_list", 0);
			phone.pick(png.getPath());
		}
		// A complete claim returns to the shop, which then shows the claim as pending.
		phone.click("agree_submit_btn");
		assertEquals(NearlyShopDetailActivity.class, phone.top().getClass());
		String shop = phone.screen();
		assertTrue(shop, shop.contains("vip_claim_Tv: 店铺认领中") && shop.contains("claim_tv: 认领中"));
	}

	@Test
	public void mallCategoryListsItsGoodsAndTheBrandPicked() {
		assertTrue(phone.screen().contains("食品饮料"));
		// Category 1 of the mall's left menu leads to a grid of two goods, and brand row 2 narrows
		// the grid to one, 纯牛奶.
		Shopper.tap(phone, "friend_left_menu", 1, null);
		phone.click("goods_layout");
		assertEquals(GoodsListActivity.class, phone.top().getClass());
		phone.waitFor(300);
		assertEquals(2, Shopper.rows(phone, "gridview"));

		phone.click("right_layout");
		assertEquals(BrandMenuActivity.class, phone.top().getClass());
		String brands = phone.screen();
		assertTrue(brands, brands.contains("农夫山泉") && brands.contains("蒙牛"));
		phone.item("brand_menu", 2);
		assertEquals(GoodsListActivity.class, phone.top().getClass());
		phone.waitFor(300);
		assertEquals(1, Shopper.rows(phone, "gridview"));
		assertTrue(phone.screen().contains("纯牛奶"));
	}

	@Test
	public void searchInAShopFindsItsGoodsByWords() {
		phone.click("acorss_shop_tv");
		phone.item("listview", 0);
		phone.type("searchcontent", "牛奶");
		((TextView) phone.top().findViewById(phone.top().getResources().getIdentifier("searchcontent", "id",
				"com.ixdelix"))).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		phone.waitFor(300);
		// Only one of this shop's goods matches 牛奶.
		assertEquals(1, Shopper.rows(phone, "listview"));
		assertTrue(phone.screen().contains("纯牛奶"));
	}
}
