/*
 * Checks MainActivity against data set through direct posts to the freshly reset backend: the home
 * tab's cart button, which needs a login and shows the summed item count, each mine-tab entry's
 * screen, the seeded buyer's level and gender, and a partner's team count. Screens are checked by
 * the class of the top activity and the text of named views.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixdelix.CardBagActivity;
import com.ixdelix.EditUserInfoActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MainActivity;
import com.ixdelix.MyTeamtActivity;
import com.ixdelix.MyWallectActivity;
import com.ixdelix.NotifyActivity;
import com.ixdelix.OpenMemberActivity;
import com.ixdelix.PartnerInfoActivity;
import com.ixdelix.Phone;
import com.ixdelix.SettingActivity;
import com.ixdelix.UserScoreActivity;
import com.ixdelix.activity.MyShopCarActivity;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab's title bar (cart with its count, head) and what the mine tab opens. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	private final Phone phone = Users.phone();

	@Test
	public void homeTabShowsTheCartCountAndOpensTheCart() throws Exception {
		// Not logged in, so right_btn must lead to LoginActivity.
		Activity main = phone.start(".MainActivity");
		phone.click("right_btn");
		assertEquals(LoginActivity.class, phone.top().getClass());
		phone.back();

		User user = Users.login("13800000071");
		// Quantities 2 and 1 make the badge "3": it sums counts rather than counting the two
		// lines.
		Users.post(user, "/order/api/addCart", "id", "101", "count", "2");
		Users.post(user, "/order/api/addCart", "id", "201", "count", "1");
		// Restarted after login so the home tab loads the cart count.
		main = phone.start(".MainActivity");
		assertEquals("3", Users.text(main, "shop_car_num"));
		// The count shows on the first page only.
		phone.click("acorss_shop_tv");
		// acorss_shop_tv switches pages and hides the badge; love_shop_tv brings it back.
		assertTrue(!Users.shown(main, "shop_car_num"));
		phone.click("love_shop_tv");
		assertTrue(Users.shown(main, "shop_car_num"));
		phone.click("right_btn");
		assertEquals(MyShopCarActivity.class, phone.top().getClass());
	}

	@Test
	public void mineTabOpensItsScreens() throws Exception {
		Users.login("13800000072", "name", "小明");
		Activity main = phone.start(".MainActivity");
		phone.click("tab_mine");
		assertEquals("小明", Users.text(main, "tv_name"));
		assertEquals("开通会员特权", Users.text(main, "tv_level"));
		// A new user has no team yet.
		assertEquals("0人", Users.text(main, "tv_team_count"));
		phone.click("rl_four");
		// rl_four only shows the in-development toast and opens nothing.
		assertEquals("功能正在开发中...", Users.toast());

		// ids and screens are matched by index and must stay the same length.
		String[] ids = { "rl_one", "rl_two", "rl_three", "rl_left", "rl_right", "tv_companion", "tv_level" };
		Class<?>[] screens = { UserScoreActivity.class, CardBagActivity.class, MyWallectActivity.class, NotifyActivity.class,
				SettingActivity.class, PartnerInfoActivity.class, OpenMemberActivity.class };
		for (int i = 0; i < ids.length; i++) {
			phone.click(ids[i]);
			// The id is the message, so a failure names the entry.
			assertEquals(ids[i], screens[i], phone.top().getClass());
			phone.back();
			assertEquals(MainActivity.class, phone.top().getClass());
		}
	}

	@Test
	public void theSeededBuyerIsAMemberAndAMan() throws Exception {
		// Logs in the backend's seeded account instead of registering one; the test expects it at
		// level VIP2 with gender "男".
		Phone.login("13700000000", "123456");
		Activity main = phone.start(".MainActivity");
		phone.click("tab_mine");
		assertEquals("VIP2", Users.text(main, "tv_level"));
		phone.click("iv_head");
		assertEquals(EditUserInfoActivity.class, phone.top().getClass());
		assertEquals("男", Users.text(phone.top(), "tv_gender"));
	}

	@Test
	public void theTeamCountsTheUsersInvited() throws Exception {
		// A partner (partner_status 2) sees the team.
		User user = Users.login("13800000073", "partner_status", "2");
		// Each registration with invitecode set to this uid adds one member, so two give "2人".
		Users.register("13800000074", "invitecode", user.uid);
		Users.register("13800000075", "invitecode", user.uid);
		Activity main = phone.start(".MainActivity");
		phone.click("tab_mine");
		assertEquals("2人", Users.text(main, "tv_team_count"));
		// partner_status "2" makes ll_companion_two visible, and tv_companion then opens the team
		// screen.
		assertTrue(Users.shown(main, "ll_companion_two"));
		phone.click("tv_companion");
		assertEquals(MyTeamtActivity.class, phone.top().getClass());
	}
}
