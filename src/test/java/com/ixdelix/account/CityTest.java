/*
 * Covers the two city pickers. From the seller application form, a city is chosen either from the
 * sorted list or from the located city in the list's header, and each choice is written back into
 * the same form. From the community screen, the user drills down through province, city, county
 * and community until the chosen community becomes the current one. Two communities are posted
 * first so the county lists have rows to show.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.SelectCityActivity;
import com.ixdelix.SelectCountyListActivity;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/** Select a city (from the list or the located one), and change city: province, city, county, community. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	private final Phone phone = Users.phone();

	@Test
	public void selectACityFromTheListOrTheLocatedOne() throws Exception {
		Users.login("13800000052");
		phone.start(".MainActivity");
		phone.click("logo_icon");
		phone.click("apply_to_seller");
		Activity apply = phone.top();
		phone.click("city_layout");
		assertEquals(SelectCityActivity.class, phone.top().getClass());
		// Sorted by spelling: 北京, 广州, 杭州, 宁波, 深圳 (the list's header is the located city).
		phone.item("listview", 2, "city_name");
		// Choosing a row finishes the picker and returns to the same form instance, which then
		// shows the chosen city.
		assertEquals(apply, phone.top());
		assertEquals("杭州市", Users.text(apply, "city_name"));

		phone.click("city_layout");
		// The header shows 北京市 as the located city, so tapping city_name there replaces the
		// earlier choice in the form.
		assertEquals("北京市", Users.text(phone.top(), "city_name"));
		phone.click("city_name");
		assertEquals("北京市", Users.text(apply, "city_name"));
	}

	@Test
	public void changeCityThenCountyThenCommunity() throws Exception {
		User user = Users.login("13800000051");
		// The two communities carry different city ids: the whole city's list must include the
		// first, and the county at index 2 must list only the second.
		Users.post(user, "/group/api/addCommunity", "cityid", "101", "name", "北京花园", "address", "长安街1号");
		Users.post(user, "/group/api/addCommunity", "cityid", "10102", "name", "西城小区", "address", "西单2号");

		// The community list (发动态 → 小区) with a community kept before: its city bar.
		com.ixdelix.social.Socials.keepCommunity();
		phone.start(".FocusSheQuActivity");
		phone.click("center_layout");
		Activity change = phone.top();
		assertEquals(ChangeCityListActivity.class, change.getClass());
		ListView provinces = (ListView) change.findViewById(R.id.friend_left_menu);
		// Three provinces are listed; index 1 shows that province's two cities, then index 0 is
		// tapped again so the first row of city_list is the city the communities belong to.
		assertEquals(3, provinces.getAdapter().getCount());
		// 广东省: its two cities on the right.
		phone.item("friend_left_menu", 1, "left_menu_item");
		assertEquals(Arrays.asList("广州市", "深圳市"), Users.rowTexts(change, "city_list", "city_name"));
		phone.item("friend_left_menu", 0, "left_menu_item");

		phone.item("city_list", 0);
		assertEquals(SelectCountyListActivity.class, phone.top().getClass());
		ListView counties = (ListView) phone.top().findViewById(R.id.friend_left_menu);
		assertEquals(4, counties.getAdapter().getCount());
		// The whole city's communities, then one county's.
		assertTrue(Users.rowTexts(phone.top(), "listview", "city_name").contains("北京花园"));
		phone.item("friend_left_menu", 2, "left_menu_item");
		assertEquals(Arrays.asList("西城小区"), Users.rowTexts(phone.top(), "listview", "city_name"));

		phone.item("listview", 0);
		// Tapping a community makes it the current one, read back through Common with the
		// application context; both its name and its city are checked.
		CommunityEntity chosen = Common.getCurrentCommunity(RuntimeEnvironment.getApplication());
		assertEquals("西城小区", chosen.community.name);
		assertEquals("北京市", chosen.city.name);
	}
}
