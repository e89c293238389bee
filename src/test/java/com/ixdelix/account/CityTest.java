package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ixdelix.ChangeCityListActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.SelectCountyListActivity;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/** Select a city (from the list or the located one), and change city: province, city, county, community. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	private Phone phone;

	@Before
	public void setUp() {
		Users.reset();
		phone = new Phone(System.out);
	}

	@Test
	public void selectACityFromTheListOrTheLocatedOne() throws Exception {
		Activity select = phone.start(".SelectCityActivity");
		// Sorted by spelling: 北京, 广州, 杭州, 宁波, 深圳 (the list's header is the located city).
		Users.child(select, Users.list(select, "listview"), 2, R.id.city_name).performClick();
		assertEquals("杭州市", ((CityEntity) Shadows.shadowOf(select).getResultIntent().getSerializableExtra("city")).name);

		select = phone.start(".SelectCityActivity");
		assertEquals("北京市", Users.text(select, "city_name"));
		phone.click("city_name");
		CityEntity located = (CityEntity) Shadows.shadowOf(select).getResultIntent().getSerializableExtra("city");
		assertEquals(101, located.id);
	}

	@Test
	public void changeCityThenCountyThenCommunity() throws Exception {
		User user = Users.login("13800000051");
		Users.post(user, "/group/api/addCommunity", "cityid", "101", "name", "北京花园", "address", "长安街1号");
		Users.post(user, "/group/api/addCommunity", "cityid", "10102", "name", "西城小区", "address", "西单2号");

		Activity change = phone.start(".ChangeCityListActivity");
		ListView provinces = (ListView) change.findViewById(R.id.friend_left_menu);
		assertEquals(3, provinces.getAdapter().getCount());
		// 广东省: its two cities on the right.
		provinces.getAdapter().getView(1, null, provinces).performClick();
		phone.settle();
		ListView cities = (ListView) change.findViewById(R.id.city_list);
		assertEquals(2, cities.getAdapter().getCount());
		assertEquals("深圳市", ((CityEntity) cities.getAdapter().getItem(1)).name);
		provinces.getAdapter().getView(0, null, provinces).performClick();
		phone.settle();

		phone.item("city_list", 0);
		assertEquals(SelectCountyListActivity.class, phone.top().getClass());
		ListView counties = (ListView) phone.top().findViewById(R.id.friend_left_menu);
		assertEquals(4, counties.getAdapter().getCount());
		// The whole city's communities, then one county's.
		assertTrue(Users.rowTexts(phone.top(), "listview", "city_name").contains("北京花园"));
		counties.getAdapter().getView(2, null, counties).performClick();
		phone.settle();
		assertEquals(Arrays.asList("西城小区"), Users.rowTexts(phone.top(), "listview", "city_name"));

		phone.item("listview", 0);
		assertEquals(null, phone.top());
		CommunityEntity chosen = Common.getCurrentCommunity(RuntimeEnvironment.getApplication());
		assertEquals("西城小区", chosen.community.name);
		assertEquals("北京市", chosen.city.name);
	}
}
