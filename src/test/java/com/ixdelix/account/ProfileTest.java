/*
 * Drives the app under Robolectric with a Phone from Users.phone(), which resets the backend store
 * and leaves nobody logged in, then checks both what screens show and the user record the server
 * returns through user_info. The first test edits head picture, nickname and signature from the
 * mine tab and confirms the save reached the server. The second checks that the home tab's logo
 * sends a logged-out user to LoginActivity and a logged-in one to ProfileActivity, then opens each
 * profile row and comes back.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.ApplyToSellerActivity;
import com.ixdelix.ApplyToSupplierActivity;
import com.ixdelix.BindPhoneActivity;
import com.ixdelix.DispatchingActivity;
import com.ixdelix.EditInfoActivity;
import com.ixdelix.ExperienceShopActivity;
import com.ixdelix.MyMovingActivity;
import com.ixdelix.MyWallectActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.SendRedEnvelopeActivitiy;
import com.ixdelix.SettingActivity;
import com.ixdelix.ShoppingVouchersActivity;
import com.ixdelix.activity.ApplyToBeGoodsManagerActivity;
import com.ixdelix.activity.MyColloectedActivity;
import com.ixdelix.activity.MyShopCarActivity;
import com.ixdelix.activity.MyTotalOrderActivity;
import com.ixdelix.EditUserInfoActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MainActivity;
import com.ixdelix.Phone;
import com.ixdelix.ProfileActivity;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mine tab's user info edit (name, sign, head picture) and the home tab's profile page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * JUnit makes a new instance per test, so this initializer resets the backend before every
	 * test method.
	 */
	private final Phone phone = Users.phone();

	@Test
	public void editNameSignAndHeadFromTheMineTab() throws Exception {
		// The returned user carries the uid and token that Users.stored needs at the end.
		User user = Users.login("13800000021", "name", "小明");
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("iv_head");
		assertEquals(EditUserInfoActivity.class, phone.top().getClass());
		phone.click("ll_head");
		// The generated 40x40 PNG is uploaded here; the final check that head contains "/upload/"
		// depends on it.
		phone.pick(Users.picture().getPath());

		phone.click("ll_name");
		assertEquals(EditInfoActivity.class, phone.top().getClass());
		// Saving with an empty field first must be refused with the nickname toast before a real
		// name is accepted.
		phone.type("et_info", "");
		phone.click("rightlayout");
		assertEquals("请输入我的昵称", Users.toast());
		phone.type("et_info", "小红");
		phone.click("rightlayout");
		phone.click("ll_sign");
		phone.type("et_info", "今天天气不错");
		phone.click("rightlayout");
		// The new name shows on the edit screen before anything is saved; only next_btn sends the
		// edits.
		assertEquals("小红", Users.text(phone.top(), "tv_name"));

		// next_btn submits head, name and sign together and must also close the edit screen, since
		// MainActivity is expected on top afterwards.
		phone.click("next_btn");
		assertEquals("修改资料成功", Users.toast());
		Activity main = phone.top();
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("小红", Users.text(main, "tv_name"));
		// Reads the record back from the server, not the screen, so the sign and uploaded head are
		// proven stored.
		JSONObject stored = Users.stored(user);
		assertEquals("今天天气不错", stored.getString("sign"));
		assertTrue(stored.getString("head").contains("/upload/"));
	}

	@Test
	public void theHomeTabOpensTheProfileOnlyWhenLoggedInAndEachRowItsScreen() throws Exception {
		// Nobody is logged in yet, so logo_icon must lead to LoginActivity; back returns without
		// logging in.
		phone.start(".MainActivity");
		phone.click("logo_icon");
		assertEquals(LoginActivity.class, phone.top().getClass());
		phone.back();

		// MainActivity is not restarted after this login, so the logo tap must check the login
		// state when tapped.
		Users.login("13800000022", "name", "小明", "is_logistics", "1");
		phone.click("logo_icon");
		assertEquals(ProfileActivity.class, phone.top().getClass());
		assertEquals("小明", Users.text(phone.top(), "user_name"));
		assertEquals("未绑定", Users.text(phone.top(), "phone_text"));
		// Alternating view id and expected activity class, fifteen pairs; a new row needs both
		// entries or the loop reads past the end.
		Object[] rows = { "nickname_layout", OtherUserInfoActivity.class, "bind_phone_layout", BindPhoneActivity.class,
				"wallet_layout", MyWallectActivity.class, "coupon_layout", ShoppingVouchersActivity.class,
				"my_new_paper_layout", SendRedEnvelopeActivitiy.class, "all_order_layout", MyTotalOrderActivity.class,
				"shopping_cart_layout", MyShopCarActivity.class, "my_collection_layout", MyColloectedActivity.class,
				"moving_layout", MyMovingActivity.class, "experience_layout", ExperienceShopActivity.class,
				"apply_toBe_goodsManager_layout", ApplyToBeGoodsManagerActivity.class,
				"apply_to_gonghs", ApplyToSupplierActivity.class, "apply_to_seller", ApplyToSellerActivity.class,
				"dispatching_personel", DispatchingActivity.class, "setting_layout", SettingActivity.class };
		// Steps by two: i is the id, i + 1 its screen.
		for (int i = 0; i < rows.length; i += 2) {
			phone.click((String) rows[i]);
			// The id is the assertion message, so a failure names the row that opened the wrong
			// screen.
			assertEquals((String) rows[i], rows[i + 1], phone.top().getClass());
			phone.back();
			// Each row must return to ProfileActivity so the next click finds its view on the same
			// screen.
			assertEquals(ProfileActivity.class, phone.top().getClass());
		}
	}
}
