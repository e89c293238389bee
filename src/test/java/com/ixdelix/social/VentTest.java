/*
 * Tests the vent ring as a logged-in 阿明. openFromFindTab walks from the main screen through the
 * find tab and must end on the ring list. Both tests start with it, then post, comment or praise.
 * Nothing else is seeded, so only the posts a test sends exist.
 */
package com.ixdelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ixdelix.Phone;
import com.ixdelix.SendVentRingActivity;
import com.ixdelix.VentDetailActivity;
import com.ixdelix.VentRingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vent ring from the find tab: post, the list, a vent's detail, comment and praise. */
@RunWith(RobolectricTestRunner.class)
public class VentTest {

	private final Phone phone = Socials.phone();

	@Before
	public void setUp() throws Exception {
		// Only the login matters, so the user is not kept in a field.
		Socials.login(Socials.register("13800000001", "阿明", "男"));
	}

	private void openFromFindTab() {
		phone.start(".MainActivity");
		phone.click("tab_find");
		phone.click("vent_ring_layout");
		assertEquals(VentRingActivity.class, phone.top().getClass());
	}

	@Test
	public void postTwiceThenCommentAndPraiseOne() throws Exception {
		openFromFindTab();
		// Posts in this order. Each post must return to the list with the toast.
		for (String text : new String[] { "加班到深夜", "地铁好挤" }) {
			phone.click("right_btn");
			assertEquals(SendVentRingActivity.class, phone.top().getClass());
			phone.type("content_edit", text);
			phone.click("right_layout");
			assertEquals(VentRingActivity.class, phone.top().getClass());
			String posted = phone.screen();
			assertTrue(posted, posted.contains("toast: 发布成功"));
		}
		String screen = phone.screen();
		assertTrue(screen, screen.contains("content: 加班到深夜") && screen.contains("content: 地铁好挤"));

		// Row 0 must open 地铁好挤, the later post.
		phone.item("listview", 0);
		assertEquals(VentDetailActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("地铁好挤"));
		phone.type("comment_edit", "抱抱你");
		phone.enter("comment_edit");
		phone.click("praise_layout");
		screen = phone.screen();
		// The enter key sends the comment. It must show, and one praise makes the count 1.
		assertTrue(screen, screen.contains("抱抱你") && screen.contains("praise_count: 1"));
	}

	@Test
	public void emptyOrTooLongTextIsNotPosted() throws Exception {
		openFromFindTab();
		phone.click("right_btn");
		// Submitting empty text prompts 想说点什么呢?.
		phone.click("right_layout");
		assertTrue(phone.screen().contains("想说点什么呢?"));
		StringBuilder tooLong = new StringBuilder();
		// 121 characters, one over the 120 that the message names.
		for (int i = 0; i < 121; i++) {
			tooLong.append('字');
		}
		phone.type("content_edit", tooLong.toString());
		phone.click("right_layout");
		assertTrue(phone.screen().contains("发布内容不能超过120个字"));
		// The too-long text is refused, and the send screen stays on top.
		assertEquals(SendVentRingActivity.class, phone.top().getClass());
	}
}
