/*
 * Robolectric tests for communities and their activities. Users are registered and content is
 * seeded through Socials, and Socials.keepCommunity runs before each screen start that needs a
 * community. A Phone then taps and types on the screens. The asserts read the top activity, the
 * screen text, or the backend's answers. ming is logged in when each instance is built, so tests
 * that only register hong still act as ming in the app. Only anActivityForwardedShowsInMyMoments
 * runs on a taller screen.
 */
package com.ixdelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.ActivityFirstDetailActivity;
import com.ixdelix.CommunityActivityActivity;
import com.ixdelix.CreateCommunityActivity;
import com.ixdelix.FocusSheQuActivity;
import com.ixdelix.MyJoinCommunityActivity;
import com.ixdelix.Phone;
import com.ixdelix.SelectCountyListActivity;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Communities (the list, follow, create) and their activities (list, detail, sign up, the ones I joined). */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	private final Phone phone = Socials.phone();
	/**
	 * The field holds what login returns, which is the user the app is logged in as for every test
	 * here.
	 */
	private final User ming = Socials.login(Socials.register("13800000001", "阿明", "男"));

	@Test
	public void listFollowAndCreateACommunity() throws Exception {
		Socials.keepCommunity();
		phone.start(".FocusSheQuActivity");
		String screen = phone.screen();
		// With a community kept, the list must show both 阳光社区 and 和平社区.
		assertTrue(screen, screen.contains("阳光社区") && screen.contains("和平社区"));

		// Row 1's focus_btn follows a community. The backend's valSelectcommunity must then list
		// id 1 first.
		phone.item("listview", 1, "focus_btn");
		assertEquals("1", Socials.post(ming, "/group/api/valSelectcommunity").getJSONArray("data").getJSONObject(0).getString("id"));

		phone.click("right_layout");
		assertEquals(CreateCommunityActivity.class, phone.top().getClass());
		phone.click("commint_btn");
		screen = phone.screen();
		// the city and the address come from the location; the name is missing
		assertTrue(screen, screen.contains("请填写社区名称"));
		phone.type("community_name", "幸福社区");
		phone.type("map_addrEdt", "朝阳区幸福路3号");
		phone.click("commint_btn");
		// Once the name and address are filled in, the form sends and returns to
		// FocusSheQuActivity, whose list now holds the new community.
		assertEquals(FocusSheQuActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("幸福社区"));
	}

	@Test
	public void activitiesTheirDetailSignUpAndTheOnesIJoined() throws Exception {
		User hong = Socials.register("13800000002", "小红", "女");
		// Both activities have signup 1. end is 3600 seconds (one hour) after start, and closedate
		// is 10000 seconds before start.
		for (String title : new String[] { "周末读书会", "社区篮球赛" }) {
			Socials.upload(hong, "/group/api/addActivity", Socials.picture("act.png"), "cid", "1", "cateid", "1", "title", title,
					"content", title + "，欢迎参加", "address", "阳光路1号", "start", "1800000000", "end", "1800003600", "closedate", "1799990000",
					"lat", "39.9", "lng", "116.4", "signup", "1", "limitcount", "0");
		}
		Socials.keepCommunity();
		phone.start(".MainActivity");
		phone.click("tab_find");
		phone.click("neary_activity_layout");
		assertEquals(CommunityActivityActivity.class, phone.top().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("周末读书会") && screen.contains("社区篮球赛"));
		// Row 1 must open 周末读书会, as the next two asserts check.
		phone.item("listview", 1);
		assertEquals(ActivityFirstDetailActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("周末读书会"));
		phone.click("join_btn");
		phone.back();
		phone.click("my_join");
		assertEquals(MyJoinCommunityActivity.class, phone.top().getClass());
		screen = phone.screen();
		// Only the joined activity may be listed, because 社区篮球赛 was never joined.
		assertTrue(screen, screen.contains("周末读书会") && !screen.contains("社区篮球赛"));
	}

	@Test
	public void anActivityWithoutADeadlineCanBeJoined() throws Exception {
		User hong = Socials.register("13800000002", "小红", "女");
		// This is the same activity as above, but with no closedate field. Joining it must still
		// work, and the count must read 1人已参加.
		Socials.upload(hong, "/group/api/addActivity", Socials.picture("act.png"), "cid", "1", "cateid", "1", "title", "周末读书会",
				"content", "周末读书会，欢迎参加", "address", "阳光路1号", "start", "1800000000", "end", "1800003600",
				"lat", "39.9", "lng", "116.4", "signup", "1", "limitcount", "0");
		Socials.keepCommunity();
		phone.start(".CommunityActivityActivity");
		phone.item("listview", 0);
		phone.click("join_btn");
		assertTrue(phone.screen(), phone.screen().contains("1人已参加"));
	}

	@Test
	public void theBackArrowClosesTheActivitiesIJoined() throws Exception {
		Socials.keepCommunity();
		phone.start(".CommunityActivityActivity");
		phone.click("my_join");
		assertEquals(MyJoinCommunityActivity.class, phone.top().getClass());
		// left_icon must close MyJoinCommunityActivity and leave the activities list on top again.
		phone.click("left_icon");
		assertEquals(CommunityActivityActivity.class, phone.top().getClass());
	}

	@Test
	// a tall screen: my moments open with their header and the send row above the forward
	@Config(qualifiers = "h2000dp")
	public void anActivityForwardedShowsInMyMoments() throws Exception {
		User hong = Socials.register("13800000002", "小红", "女");
		Socials.upload(hong, "/group/api/addActivity", Socials.picture("act.png"), "cid", "1", "cateid", "1", "title", "周末读书会",
				"content", "周末读书会，欢迎参加", "address", "阳光路1号", "start", "1800000000", "end", "1800003600",
				"lat", "39.9", "lng", "116.4", "signup", "0", "limitcount", "0");
		Socials.keepCommunity();
		phone.start(".MainActivity");
		phone.click("tab_find");
		phone.click("neary_activity_layout");
		phone.item("listview", 0);
		// right_btn opens the forward. Row 2 of content_list is picked before the text is typed
		// and sent.
		phone.click("right_btn");
		phone.item("content_list", 2);
		phone.type("comment_edit", "一起去吧");
		phone.click("send_btn");
		String screen = phone.screen();
		// The forward is checked twice: by its toast in the screen text, and by the activity's
		// content under ming's moments.
		assertTrue(screen, screen.contains("toast: 转发成功"));
		// MyMovingActivity is opened with fuid set to ming's uid, so the forwarded content must
		// appear among his moments.
		phone.start(".MyMovingActivity", "fuid", ming.uid);
		screen = phone.screen();
		assertTrue(screen, screen.contains("周末读书会，欢迎参加"));
	}

	@Test
	public void aCountyListsTheCommunitiesInIt() throws Exception {
		Socials.keepCommunity();
		phone.start(".FocusSheQuActivity");
		// The left menu's row 1, then the first city, open the county list for that city.
		phone.click("center_layout");
		phone.item("friend_left_menu", 1, "left_menu_item");
		phone.item("city_list", 0);
		assertEquals(SelectCountyListActivity.class, phone.top().getClass());
		// the whole city, then 天河区, then 越秀区
		assertTrue(phone.screen(), phone.screen().contains("天河社区"));
		phone.item("friend_left_menu", 1, "left_menu_item");
		assertTrue(phone.screen(), phone.screen().contains("天河社区"));
		phone.item("friend_left_menu", 2, "left_menu_item");
		// 天河社区 must be gone once 越秀区 is picked. This shows the list is filtered by county, not
		// only by city.
		assertTrue(phone.screen(), !phone.screen().contains("天河社区"));
	}

	@Test
	public void theContactsOfMyCommunity() throws Exception {
		// Two contacts are added with ids 1 and 2. Only the one added with id 1, 王物业, is expected
		// on the screen.
		Socials.post(ming, "/service/api/addContact", "name", "王物业", "telephone", "13900000000", "id", "1");
		Socials.post(ming, "/service/api/addContact", "name", "李保安", "telephone", "13900000001", "id", "2");
		Socials.keepCommunity();
		phone.start(".activity.ContactWuGuanActivity");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("王物业") && !screen.contains("李保安"));
	}

	@Test
	public void theCommunityIManageShowsThisMonthsFees() throws Exception {
		// the stand-in's fees of 阳光社区: 120.00 on the first of this month and 30.00 today
		phone.start(".activity.ManagerCommunityServerActivity", "selectId", "1", "selectCommunityName", "阳光社区");
		String screen = phone.screen();
		// 120.00 plus 30.00 gives the 150.00 that the month total must show.
		assertTrue(screen, screen.contains("month_total_getMoney: 150.00"));
	}
}
