package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.ExperienceShopActivity;
import com.ixdelix.MyShopActivity;
import com.ixdelix.NearShopDetailActivity;
import com.ixdelix.Phone;
import com.ixdelix.ShopFeedbackActivity;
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
		assertTrue(phone.screen(), phone.screen().contains("爱生活便利店"));
		phone.item("listview", 0);
		assertEquals(NearShopDetailActivity.class, phone.top().getClass());
	}

	@Test
	public void noPickupPointChosenIsRefused() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("买家");
		phone.start(".SinceSsomeListActivity");
		assertTrue(phone.screen().contains("toast: 定位失败，请收到选择当前地址"));
		locate();
		phone.start(".SinceSsomeListActivity");
		phone.click("right_text_btn");
		assertTrue(phone.screen().contains("toast: 请选择自提点"));
	}

	@Test
	public void feedbackRowsOpenTheAnswerDialog() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("店主");
		phone.start(".UserShopActivity");
		phone.item("gridview", 1);
		assertEquals(ShopFeedbackActivity.class, phone.top().getClass());
		phone.item("recyclerview", 0, "rl_refund");
		assertTrue(phone.screen(), phone.screen().contains("请输入拒绝理由"));
	}

	@Test
	public void aShopOpenedShowsInTheProfileAfterTheNextLogin() throws Exception {
		Phone phone = new Phone(System.out);
		User owner = Seller.login("店主");
		Seller.post("/nearshop/api/addShop", "uid", owner.uid, "name", "新开小店", "type", "2");
		Seller.keep(Seller.post(GlobalInterface.LOGIN, "phone", owner.phone, "password", "123456")
				.getObject("data", User.class));
		phone.start(".ProfileActivity");
		assertTrue(phone.screen(), phone.screen().contains("管理我的周边店铺"));
		phone.click("profile_shop_item");
		assertEquals(MyShopActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("shop_name: 新开小店"));
	}
}
