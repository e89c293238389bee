/*
 * Walks supply and demand on a 1200dp-tall screen, which lays out more list rows at once. setUp
 * logs 阿明 in and saves 北京市 with community id 1 through Common, as the city picker does. The post
 * helper drives the release form through its checks in turn: map place, category, then picture.
 * One test instead adds market entries straight to the backend before opening the lists.
 */
package com.ixdelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ixdelix.Phone;
import com.ixdelix.RelaseSupplyDemandActivity;
import com.ixdelix.SupplyDemandActivity;
import com.ixdelix.SupplyDetailActivity;
import com.ixdelix.activity.UserReportActivity;
import com.ixdelix.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Supply and demand from the find tab: post either, the two lists, a detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SupplyDemandTest {

	/**
	 * Field initializers run before setUp, so the phone exists before the login and the saved
	 * community.
	 */
	private final Phone phone = Socials.phone();

	private final User ming = Socials.register("13800000001", "阿明", "男");

	@Before
	public void setUp() throws Exception {
		Socials.login(ming);
		// The community is saved after the login, and the release form and lists read it.
		Socials.keepCommunity();
	}

	/**
	 * The caller must be on SupplyDemandActivity. The helper returns there on success, so it can
	 * run twice in a row.
	 */
	private void post(String title) throws Exception {
		phone.click("realse_layout");
		assertEquals(RelaseSupplyDemandActivity.class, phone.top().getClass());
		phone.type("title_edit", title);
		phone.type("desc", title + "，九成新");
		phone.click("commint_btn");
		// A title and description alone are not enough. The map place is checked first.
		assertTrue(phone.screen().contains("请选择地图位置"));
		phone.click("select_map_layout");
		// Accepts the place on the map screen.
		phone.click("right_text_btn");
		phone.click("activity_type");
		phone.item("content_list", 0);
		phone.click("commint_btn");
		// With place and category set, the picture is the next check.
		assertTrue(phone.screen().contains("图片为必填内容"));
		// Opens the picture choice on grid cell 0, and its first option leads to pick.
		phone.item("gridview", 0);
		phone.item("content_list", 0);
		phone.pick(Socials.picture(title + ".png").getPath());
		phone.click("commint_btn");
		assertEquals(SupplyDemandActivity.class, phone.top().getClass());
		String posted = phone.screen();
		assertTrue(posted, posted.contains("toast: 发布成功"));
	}

	@Test
	public void postTwoSuppliesAndSeeTheListAndADetail() throws Exception {
		phone.start(".MainActivity");
		phone.click("tab_find");
		phone.click("neary_goods_layout");
		assertEquals(SupplyDemandActivity.class, phone.top().getClass());
		post("二手自行车");
		post("儿童书桌");
		// the lists load when the screen opens
		phone.back();
		phone.click("neary_goods_layout");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("二手自行车") && screen.contains("儿童书桌"));
		// Row 1 must open 二手自行车, the item posted first.
		phone.item("listview", 1);
		assertEquals(SupplyDetailActivity.class, phone.top().getClass());
		// the visit is counted before the detail loads
		screen = phone.screen();
		// This is the first visit, so the count reads 1次.
		assertTrue(screen, screen.contains("二手自行车") && screen.contains("brows_count: 1次"));
		// report it: a successful report says so
		phone.click("right_btn");
		// The fifth entry of the right_btn menu opens the report screen.
		phone.item("content_list", 4);
		assertEquals(UserReportActivity.class, phone.top().getClass());
		phone.type("notify_title_edt", "虚假信息");
		phone.type("text_explain_edt", "车已经卖掉了");
		phone.click("right_layout");
		assertEquals(SupplyDetailActivity.class, phone.top().getClass());
		screen = phone.screen();
		assertTrue(screen, screen.contains("toast: 举报成功"));
	}

	@Test
	public void aCategoryPickedOnTheSupplyTabIsAskedAgainOnTheDemandTab() throws Exception {
		phone.start(".MainActivity");
		phone.click("tab_find");
		phone.click("neary_goods_layout");
		phone.click("realse_layout");
		phone.click("activity_type");
		phone.item("content_list", 0);
		// The category was picked on the supply tab. Switching to 需求 must ask for it again.
		phone.press("需求");
		phone.type("title_edit", "求购婴儿车");
		phone.type("desc", "八成新即可");
		phone.click("select_map_layout");
		phone.click("right_text_btn");
		// No picture is given, yet the toast is about the category, so that check comes first
		// here.
		phone.click("commint_btn");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: 请选择类别"));
	}

	@Test
	public void aSupplyAndADemandEachShowInTheirOwnList() throws Exception {
		// type 0 is the supply and type 1 the demand. cid 1 is the same number as the community id
		// that keepCommunity saves.
		Socials.post(ming, "/group/api/addMarket", "cid", "1", "title", "二手自行车", "cateid", "1", "type", "0");
		Socials.post(ming, "/group/api/addMarket", "cid", "1", "title", "求购婴儿车", "cateid", "2", "type", "1");
		phone.start(".MainActivity");
		phone.click("tab_find");
		phone.click("neary_goods_layout");
		String screen = phone.screen();
		// the two tabs' lists are both on the screen: each post once
		assertEquals(screen, 1, screen.split("content: 二手自行车", -1).length - 1);
		assertEquals(screen, 1, screen.split("content: 求购婴儿车", -1).length - 1);
	}
}
