/*
 * Walks the square screens on a Robolectric phone as two users. setUp uploads 小红's picture post 看海
 * in 上海市 through the multipart helper. Each test then logs someone in, starts or taps to a screen,
 * and checks which activity is on top and what text phone.screen() holds. JUnit builds a new
 * instance for each test, so every test gets its own phone and registrations before setUp runs.
 */
package com.ixdelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.ixdelix.CircleFriednSendActivity;
import com.ixdelix.Phone;
import com.ixdelix.SquareDetailActivity;
import com.ixdelix.SquareListActivity;
import com.ixdelix.SquareListClassifyActivity;
import com.ixdelix.SquareOhterInfoActivity;
import com.ixdelix.SquareSearchActivity;
import com.ixdelix.SquareSearchResultActivity;
import com.ixdelix.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The square: its list and tabs, the ranked lists, search and results, a post's detail, the poster's page. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

	/**
	 * Field initializers run in order, so the phone is made before the two registrations.
	 */
	private final Phone phone = Socials.phone();
	private final User hong = Socials.register("13800000002", "小红", "女");
	private final User ming = Socials.register("13800000001", "阿明", "男");

	@Before
	public void setUp() throws Exception {
		// Every test counts on this post. Until a test adds one, it is the only post, which is why
		// row 0 in the reward test is 看海. Its city, 上海市, is what the same-city tab must leave out.
		Socials.upload(hong, "/User/Api/releaseCircle", Socials.picture("sea.png"), "content", "看海", "type", "1", "city", "上海市");
	}

	@Test
	public void postListSearchDetailAndThePostersPage() throws Exception {
		Socials.login(hong);
		phone.start(".SquareListActivity");
		phone.click("iv_right");
		assertEquals(CircleFriednSendActivity.class, phone.top().getClass());
		phone.type("et_content", "爬山");
		// The third argument names the view to tap inside grid cell 0. pick then hands the new
		// picture's path to the screen.
		phone.item("gridview", 0, "layout_addimage");
		phone.pick(Socials.picture("hill.png").getPath());
		phone.click("rightlayout");
		assertEquals(SquareListActivity.class, phone.top().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("tv_content: 爬山") && screen.contains("tv_content: 看海"));

		// Switches the login to 阿明 without restarting, so the screens opened next act as him.
		Socials.login(ming);
		phone.click("iv_search");
		assertEquals(SquareSearchActivity.class, phone.top().getClass());
		phone.click("ll_one");
		assertEquals(SquareListClassifyActivity.class, phone.top().getClass());
		screen = phone.screen();
		assertTrue(screen, screen.contains("爬山") && screen.contains("看海"));
		phone.back();
		phone.type("et_content", "海");
		phone.enter("et_content");
		assertEquals(SquareSearchResultActivity.class, phone.top().getClass());
		screen = phone.screen();
		// The keyword 海 is in 看海 but not in 爬山, so only the first may show.
		assertTrue(screen, screen.contains("看海") && !screen.contains("爬山"));
		phone.back();
		phone.back();
		assertEquals(SquareListActivity.class, phone.top().getClass());
		phone.item("gridview", 1);
		assertEquals(SquareDetailActivity.class, phone.top().getClass());
		phone.click("ll_bottom_two");
		phone.type("et_comment", "真蓝");
		phone.enter("et_comment");
		screen = phone.screen();
		// One tap on ll_bottom_two and the one comment must bring each count to 1.
		assertTrue(screen, screen.contains("tv_parise_count: 1") && screen.contains("tv_content_count: 1"));
		phone.click("tv_name");
		assertEquals(SquareOhterInfoActivity.class, phone.top().getClass());
		screen = phone.screen();
		assertTrue(screen, screen.contains("小红") && screen.contains("看海") && screen.contains("爬山"));
		phone.click("tv_attention");
		// After tapping tv_attention, the button must read 取消关注.
		assertTrue(phone.screen().contains("取消关注"));
	}

	@Test
	public void aLoneDecimalPointAsARewardAsksForAtLeastOneYuan() throws Exception {
		Socials.login(ming);
		phone.start(".SquareListActivity");
		// Only setUp's post exists in this test, so row 0 is 看海.
		phone.item("gridview", 0);
		assertEquals(SquareDetailActivity.class, phone.top().getClass());
		phone.click("ll_reward");
		// A lone decimal point as the amount must bring the toast 至少1元 on submit.
		phone.type("et_money", ".");
		phone.click("tv_submit");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: 至少1元"));
	}

	@Test
	public void theSameCityTabShowsThatCitysPosts() throws Exception {
		Socials.upload(ming, "/User/Api/releaseCircle", Socials.picture("lake.png"), "content", "西湖", "type", "1", "city", "北京市");
		Socials.login(ming);
		phone.start(".SquareListActivity");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("西湖") && screen.contains("看海"));
		// ll_two must keep the 北京市 post and drop setUp's 上海市 one.
		phone.click("ll_two");
		screen = phone.screen();
		assertTrue(screen, screen.contains("西湖") && !screen.contains("看海"));
	}

	@Test
	public void aSquarePostNeedsAPictureAndAnEmptySearchFindsAll() throws Exception {
		Socials.login(ming);
		phone.start(".SquareListActivity");
		phone.click("iv_right");
		phone.type("et_content", "只有文字");
		phone.click("rightlayout");
		// With text but no picture, submitting leaves the send screen on top, and the list stays
		// without that text.
		assertEquals(CircleFriednSendActivity.class, phone.top().getClass());
		phone.back();
		assertFalse(phone.screen().contains("只有文字"));
		// Opening the results screen with no keyword still lists setUp's post.
		phone.start(".SquareSearchResultActivity");
		assertTrue(phone.screen(), phone.screen().contains("看海"));
	}
}
