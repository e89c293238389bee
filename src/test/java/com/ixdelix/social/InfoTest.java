/*
 * Robolectric tests on a 1600dp-high screen for the message tab's secretary, the reward ranking,
 * reporting a square post, the find tab and the user tab. Each test registers ming and hong
 * afresh, seeds the backend through Socials where needed, and logs ming in. A Phone then drives
 * the screens, and the asserts check the top activity and the screen text.
 */
package com.ixdelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelix.NearyGroupListActivity;
import com.ixdelix.Phone;
import com.ixdelix.ReportActivity;
import com.ixdelix.ReportTypeListActivity;
import com.ixdelix.SecretaryDetailActivity;
import com.ixdelix.SecretaryListActivity;
import com.ixdelix.SquareDetailActivity;
import com.ixdelix.SupplyDemandActivity;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The secretary, the reward ranking, reporting a post, the find tab's rows and the user tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InfoTest {

	private final Phone phone = Socials.phone();
	private final User ming = Socials.register("13800000001", "阿明", "男");
	private final User hong = Socials.register("13800000002", "小红", "女");

	@Test
	public void theSecretarysMessagesFromTheMessageTab() throws Exception {
		Socials.login(ming);
		phone.start(".MainActivity");
		phone.click("tab_message");
		// The test pauses after the tab switch. The first session row is then tapped on its
		// ll_content view.
		phone.waitFor(500);
		phone.item("session_list", 0, "ll_content");
		assertEquals(SecretaryListActivity.class, phone.top().getClass());
		String screen = phone.screen();
		// Nothing here seeds the secretary, so both messages come from the backend's own data.
		assertTrue(screen, screen.contains("欢迎来到爱生活") && screen.contains("广场上线啦"));
		phone.item("recyclerview", 1);
		assertEquals(SecretaryDetailActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("广场上线啦"));
	}

	@Test
	public void theRewardRankingListsTheUsers() throws Exception {
		Socials.login(ming);
		phone.start(".RewardRankingActivity");
		phone.waitFor(500);
		String screen = phone.screen();
		// Both registered users must appear by name in the ranking.
		assertTrue(screen, screen.contains("tv_name: 小红") && screen.contains("tv_name: 阿明"));
	}

	@Test
	public void reportAPostWithItsTypeContentAndPicture() throws Exception {
		// hong's post goes up with a picture, and the square grid must open it from position 0.
		Socials.upload(hong, "/User/Api/releaseCircle", Socials.picture("p.png"), "content", "可疑广告", "type", "1");
		Socials.login(ming);
		phone.start(".SquareListActivity");
		phone.item("gridview", 0);
		assertEquals(SquareDetailActivity.class, phone.top().getClass());
		phone.waitFor(300);
		phone.click("iv_right_one");
		assertEquals(ReportTypeListActivity.class, phone.top().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("广告骚扰") && screen.contains("诈骗"));
		phone.item("recyclerview", 1);
		assertEquals(ReportActivity.class, phone.top().getClass());
		// The report form checks in order: first the remark text, then a picture. It sends only
		// when both are given.
		phone.click("feed_back_btn");
		assertTrue(phone.screen().contains("请输入备注内容"));
		phone.type("content", "一直发广告");
		phone.click("feed_back_btn");
		assertTrue(phone.screen().contains("请选择张图片"));
		// The add-image cell of row 0 opens the picker, which is answered with proof.png.
		phone.item("gridview", 0, "layout_addimage");
		phone.pick(Socials.picture("proof.png").getPath());
		phone.click("feed_back_btn");
		// sent: the report screens close and the post shows again
		assertEquals(SquareDetailActivity.class, phone.top().getClass());
	}

	@Test
	public void theFindTabsRowsAndTheUserTab() throws Exception {
		// ming sends a friend request, which hong checks with action 0. The user tab's search for
		// 小红 must then find her.
		Socials.post(ming, "/User/Api/add_friend", "fuid", hong.uid);
		Socials.post(hong, "/User/Api/friend_check", "fuid", ming.uid, "action", "0");
		Socials.login(ming);
		phone.start(".MainActivity");
		phone.click("tab_find");
		String find = phone.screen();
		for (String row : new String[] { "附近的人", "发泄圈", "附近的群", "附近活动", "供求" }) {
			assertTrue(find, find.contains(row));
		}
		phone.click("neary_group_layout");
		assertEquals(NearyGroupListActivity.class, phone.top().getClass());
		// back returns to the main screen, so the next row of the find tab can be clicked.
		phone.back();
		phone.click("neary_goods_layout");
		assertEquals(SupplyDemandActivity.class, phone.top().getClass());
		phone.back();
		phone.click("tab_user");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("我的好友"));
		phone.type("et_keyword", "小红");
		phone.click("iv_search");
		assertTrue(phone.screen(), phone.screen().contains("小红"));
	}
}
