/*
 * Drives the gift screens through Phone, on a fresh store for each test, and checks both what the
 * screen shows and what the backend records. The largess test walks the G-coin form from an empty
 * amount, through an amount over the balance, to a valid gift, then reads the friend's gold back
 * through user_info. The mail-gift test adds two addresses by direct posts before opening its
 * screen. The grid test hosts the fragment in a bare FragmentActivity after saving a current
 * location.
 */
package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.SendGoodsActivity;
import com.ixdelix.TargetActivitiy;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.User;
import com.ixdelix.fragment.GiftsGridViewFragment;
import com.ixdelix.global.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gifts: give G coins (largess), mail gifts, the gifts grid. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

	private final Phone phone = Accounts.phone();

	@Test
	public void largessChecksTheCoinsThenGivesThemToAFriend() throws Exception {
		// The seeded 钱多多 (100 G coins) and his friend 钱少少 (none).
		User me = Accounts.seeded("13700000000");
		phone.start(".ProfileActivity");
		phone.click("coupon_layout");
		// The user starts with 100 coins, so 120 below is refused as more than he has and 30 is
		// accepted.
		assertTrue(phone.screen().contains("g_count: 100个"));
		phone.click("give_btn");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("toast: 请输入赠送G币数"));
		phone.type("searchcontent", "120");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("toast: 当前G币不足，请先去充值"));
		phone.type("searchcontent", "30");
		phone.click("commint_btn");
		// A valid amount moves on to picking the friend: the first row of the list is taken and
		// the dialog is confirmed.
		assertEquals(TargetActivitiy.class, phone.top().getClass());
		phone.item("listview", 0);
		phone.press("确定");
		String s = phone.screen();
		// 100 - 30 = 70 coins are left on this screen.
		assertTrue(s, s.contains("g_count: 70个") && s.contains("toast: 赠送成功"));
		// The friend, uid 9002, started with none, so his gold reads exactly the 30 given.
		assertEquals("30", Accounts.post(me, "/User/Api/user_info", "fuid", "9002").getJSONObject("data").getString("gold"));
	}

	@Test
	public void mailGiftsListTheAddressesToSendTo() throws Exception {
		User me = Accounts.login("13800000082");
		for (String name : new String[] { "张三", "李四" }) {
			// Two addresses give the list rows to show, each with its send and sent labels.
			Accounts.post(me, "/order/api/addAddress", "name", name, "phone", "13800000000", "address", "天河路1号");
		}
		phone.start(".MailGiftActivity");
		String s = phone.screen();
		assertTrue(s, s.contains("填写快递号及发货") && s.contains("已发货"));
		// Tapping the first row's bottom label opens the send screen.
		phone.item("recyclerview", 0, "tv_bottom");
		assertEquals(SendGoodsActivity.class, phone.top().getClass());
	}

	@Test
	public void theGiftsGridShowsTheCategories() throws Exception {
		MapInfo here = new MapInfo();
		here.setLat("23.135");
		here.setLon("113.327");
		// The location is saved before commitNow, which attaches the fragment at once, so it is
		// already in Common when the fragment starts.
		Common.saveCurrentLocation(RuntimeEnvironment.getApplication(), here);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GiftsGridViewFragment gifts = new GiftsGridViewFragment();
		Bundle type = new Bundle();
		// 2 is the "type" argument the fragment reads.
		type.putInt("type", 2);
		gifts.setArguments(type);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gifts).commitNow();
		phone.settle();
		ListView menu = (ListView) host.findViewById(R.id.friend_left_menu);
		// Once loading has settled, the left menu must list at least two categories.
		assertTrue(menu.getAdapter().getCount() >= 2);
	}
}
