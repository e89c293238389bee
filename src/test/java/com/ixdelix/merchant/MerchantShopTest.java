/*
 * Checks owner and buyer screens around shops: nearby experience shops, self-pickup points on an
 * order, the feedback dialog, shop settings showing business hours, and a shop opened through its
 * form. Users come from Seller.login and shops from backend posts, after which screens are started
 * by their names. Cases that need a position first store a fixed location with locate. The pickup
 * case shows that a pickup list started before locate reports that it failed to locate.
 */
package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.ExperienceShopActivity;
import com.ixdelix.MyShopActivity;
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.Phone;
import com.ixdelix.ShopFeedbackActivity;
import com.ixdelix.activity.ConfirmOrderActivity;
import com.ixdelix.activity.ShopSettingActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.entity.MapInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shop owner's other screens: the experience shops, self-pickup points and the feedback. */
@RunWith(RobolectricTestRunner.class)
public class MerchantShopTest {

	/**
	 * Stores fixed coordinates through Common as the current location. Screens started before this
	 * call find no location, as noPickupPointChosenIsRefused shows.
	 */
	private static void locate() {
		MapInfo here = new MapInfo();
		here.setLat("23.135");
		here.setLon("113.327");
		Common.saveCurrentLocation(RuntimeEnvironment.getApplication(), here);
	}

	@Test
	public void experienceShopsNearByOpenFromTheProfile() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("店主");
		locate();
		phone.start(".ProfileActivity");
		phone.click("experience_layout");
		assertEquals(ExperienceShopActivity.class, phone.top().getClass());
		// This shop is not created by the test; it is expected near the saved coordinates.
		assertTrue(phone.screen(), phone.screen().contains("爱生活便利店"));
		phone.item("listview", 0);
		assertEquals(NearShopDetailActivity.class, phone.top().getClass());
	}

	@Test
	public void noPickupPointChosenIsRefused() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("买家");
		// Started before locate, so the list shows the location-failure toast.
		phone.start(".SinceSsomeListActivity");
		assertTrue(phone.screen().contains("toast: 定位失败，请收到选择当前地址"));
		locate();
		phone.start(".SinceSsomeListActivity");
		// Confirming with no point picked is refused.
		phone.click("right_text_btn");
		assertTrue(phone.screen().contains("toast: 请选择自提点"));
	}

	/** Self-pickup chosen on the order: the points near by, the contact typed (the name checked). */
	@Test
	public void aPickupPointChosenShowsOnTheOrder() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("买家");
		locate();
		// Shop id 1 is not created here; the goods ordered are that shop's first row.
		phone.start(".NearShopDetailActivity", "id", "1");
		phone.click("shop_goods_layout");
		phone.item("listview", 0, "increass_btn");
		phone.item("listview", 0, "header");
		phone.click("shop_car_layout");
		phone.click("select_all_checkbox");
		phone.click("pay_layout");
		phone.click("since_some_btn");
		phone.click("accept_addr_layout");
		assertTrue(phone.screen(), phone.screen().contains("东城服务站"));
		// Row 1 is picked; the confirmed order below shows this point's address.
		phone.item("listview", 1);
		phone.click("right_text_btn");
		phone.click("commit_btn");
		// Committing with the contact fields empty is refused on the name first.
		assertTrue(phone.screen().contains("toast: 请输入联系人姓名"));
		phone.type("name", "张三");
		phone.type("phone", "13900000001");
		phone.type("desc", "周六上午取");
		phone.click("commit_btn");
		assertEquals(ConfirmOrderActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("addr: 东长安街1号"));
	}

	@Test
	public void feedbackRowsOpenTheAnswerDialog() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("店主");
		phone.start(".UserShopActivity");
		phone.item("gridview", 1);
		assertEquals(ShopFeedbackActivity.class, phone.top().getClass());
		// Tapping rl_refund inside row 0 opens the dialog that asks for a refusal reason.
		phone.item("recyclerview", 0, "rl_refund");
		assertTrue(phone.screen(), phone.screen().contains("请输入拒绝理由"));
	}

	/** 商户管理 → 商户设置 opens with the shop's business hours. */
	@Test
	public void shopSettingsShowTheShopsHours() throws Exception {
		Phone phone = new Phone(System.out);
		// The hours are posted as one start-end string; the settings screen shows them as separate
		// start and end fields.
		String shop = Seller.post("/nearshop/api/addShop", "uid", Seller.login("店主").uid, "name", "早晚店",
				"type", "2", "shophours", "09:30-21:00").getJSONObject("data").getString("id");
		MyShopTest.myShop(phone, shop);
		phone.item("gridview", 2);
		phone.click("shop_setting_layout");
		assertEquals(ShopSettingActivity.class, phone.top().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("start_time: 09:30") && screen.contains("end_time: 21:00"));
	}

	/** The open-shop form filled in (city from the city list), then the shop after the next login. */
	@Test
	public void aShopOpenedShowsInTheProfileAfterTheNextLogin() throws Exception {
		Phone phone = new Phone(System.out);
		User owner = Seller.login("店主");
		phone.start(".OpenShopActivity");
		phone.click("shop_image");
		phone.item("content_list", 0);
		ApplyToSellerTest.pickPicture(phone);
		phone.click("select_city_layout");
		phone.item("listview", 0, "city_name");
		// The first row of the city list fills the city field.
		assertTrue(phone.screen(), phone.screen().contains("city: 北京市"));
		phone.click("select_type_layout");
		phone.press("全部");
		phone.type("shop_name", "新开小店");
		phone.click("shop_describ_layout");
		phone.type("des_edt", "日用百货");
		phone.click("ok_btn");
		// Each time picker is confirmed with its preset value, so the opening time is not known in
		// advance.
		for (String time : new String[] {"start_time", "end_time"}) {
			phone.click(time);
			phone.click("bt_sure");
		}
		// Captures the shown start time. For example, "...start_time: 08:00..." gives 08:00, which
		// the hours in my shop must then begin with.
		String opens = phone.screen().replaceAll("(?s).*start_time: (\\d\\d:\\d\\d).*", "$1");
		phone.click("map_layout");
		phone.click("right_text_btn");
		phone.type("map_detail_addrEdt", "3号铺");
		phone.type("tel_phone", "13911112222");
		phone.type("company_name", "新开商贸");
		phone.type("compnay_contact", "小明");
		// Fills picture slots 0 and 1 of the grid, each through the same picker flow.
		for (int i = 0; i < 2; i++) {
			phone.item("gridview", i);
			phone.item("content_list", 0);
			ApplyToSellerTest.pickPicture(phone);
		}
		phone.click("commint_btn");
		// The wait is asserted because a failed submit would leave no other trace on the screen.
		assertTrue(ImportMembersTest.until(phone, "toast: 开店成功"));
		// The owner logs in again and the answer is kept as the user, which is the next login the
		// test is named for.
		Phone.keep(Seller.post(GlobalInterface.LOGIN, "phone", owner.phone, "password", "123456")
				.getObject("data", User.class));
		phone.start(".ProfileActivity");
		assertTrue(phone.screen(), phone.screen().contains("管理我的周边店铺"));
		phone.click("profile_shop_item");
		assertEquals(MyShopActivity.class, phone.top().getClass());
		String shop = phone.screen();
		// Only the start of the hours is compared, followed by its dash, because the end time is
		// not captured.
		assertTrue(shop, shop.contains("shop_name: 新开小店") && shop.contains("营业时间：" + opens + "-"));
	}
}
