/*
 * Robolectric tests that seed the backend with circle posts, comments, moments and votes from two
 * users through Socials, then drive the app's screens with a Phone. They check the activity on
 * top, the screen text, or what the backend returns. Each test logs one user in with Socials.login
 * before it starts any screen, so that user is who the app acts as. The h2000dp qualifier gives
 * every test a screen 2000dp high.
 */
package com.ixdelix.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;
import com.ixdelix.HomeCommentActivity;
import com.ixdelix.MovingDetailActivity;
import com.ixdelix.MyCommentActivity;
import com.ixdelix.MyMovingActivity;
import com.ixdelix.Phone;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My moments (dynamics) and their detail, the replies to them (home comments) and my comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommentsTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own phone and
	 * freshly registered users.
	 */
	private final Phone phone = Socials.phone();
	/**
	 * The two users post and reply to each other. Socials.login picks which of them the app is
	 * logged in as.
	 */
	private final User ming = Socials.register("13800000001", "阿明", "男");
	private final User hong = Socials.register("13800000002", "小红", "女");

	@Test
	public void myCommentsFromTheMineTab() throws Exception {
		// Each of hong's two posts gets a comment from ming made of 评 plus its text. The list must
		// therefore show both 评第一条 and 评第二条.
		for (String text : new String[] { "第一条", "第二条" }) {
			String sid = Socials.post(hong, "/User/Api/releaseCircle", "content", text, "type", "0").getJSONObject("data").getString("id");
			Socials.post(ming, "/User/Api/userComment", "sid", sid, "targetid", sid, "type", "0", "content", "评" + text);
		}
		Socials.login(ming);
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("rl_eigtht");
		assertEquals(MyCommentActivity.class, phone.top().getClass());
		String screen = phone.screen();
		// The screen text is the assert message, so a failed check prints everything that was
		// shown.
		assertTrue(screen, screen.contains("评第一条") && screen.contains("评第二条"));
	}

	@Test
	public void aGoodsCommentSendsTheStarsPickedOnTheStarBar() throws Exception {
		Socials.login(ming);
		phone.start(".activity.GoCommentActivity", "goodsId", "7", "order_goods_id", "8");
		// the star bar is the left half of its row: a touch at a quarter of the row picks 3 stars
		phone.touch("ratingBar_layout", 25, 50, 0);
		phone.type("order_comment_edt", "很好用");
		phone.click("commit_comment_btn");
		// The comment is checked on the backend, not the screen. The star value is read with
		// getString and parsed, so an answer of 3 or 3.0 both equal 3f.
		JSONObject comment = Socials.post(ming, "/goods/api/commentList").getJSONArray("data").getJSONObject(0);
		assertEquals("很好用", comment.getString("content"));
		assertEquals(3f, Float.parseFloat(comment.getString("star")), 0f);
	}

	@Test
	public void myMomentsTheirDetailAndTheRepliesToThem() throws Exception {
		Socials.post(ming, "/group/api/addDynamics", "content", "今天跑了十公里", "cityid", "101");
		Socials.post(ming, "/group/api/addDynamics", "content", "新买的书", "cityid", "101");
		// The first moment in ming's own dynamicsList is the one hong replies to.
		String did = Socials.post(ming, "/group/api/dynamicsList", "fuid", ming.uid).getJSONArray("data").getJSONObject(0).getString("id");
		Socials.post(hong, "/group/api/dynamicsAddcomment", "did", did, "content", "推荐一下", "fuid", ming.uid);
		Socials.login(ming);
		phone.start(".ProfileActivity");
		phone.click("moving_layout");
		assertEquals(MyMovingActivity.class, phone.top().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("今天跑了十公里") && screen.contains("新买的书"));
		// The row opened here must be the moment with that id, because its detail has to show
		// 推荐一下.
		phone.item("listview", 1);
		assertEquals(MovingDetailActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("推荐一下"));
		phone.click("comment_btn");
		phone.type("comment_edit", "好呀");
		// The reply is sent with the enter key on the edit field, and it must show in the detail
		// at once.
		phone.enter("comment_edit");
		assertTrue(phone.screen(), phone.screen().contains("好呀"));

		// HomeCommentActivity lists replies to ming's moments, so hong's reply appears there too.
		phone.start(".HomeCommentActivity");
		assertEquals(HomeCommentActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("推荐一下"));
	}

	@Test
	public void theDeleteKeyRightAfterAnEmojiInTheTextRemovesTheWholeEmoji() throws Exception {
		Socials.post(ming, "/group/api/addDynamics", "content", "今天跑了十公里", "cityid", "101");
		Socials.login(ming);
		phone.start(".ProfileActivity");
		phone.click("moving_layout");
		phone.item("listview", 1);
		phone.click("comment_btn");
		phone.type("comment_edit", "好呀");
		phone.click("emoji_btn");
		// the emoji goes in at the cursor, before the text; then the page's delete key
		phone.item("emoji_grid", 0);
		phone.item("emoji_grid", 20);
		// The trailing line break checks that nothing is left after 好呀. The delete key removed
		// every character of the emoji placed before the text, not just part of it.
		assertTrue(phone.screen(), phone.screen().contains("comment_edit: 好呀\n"));
	}

	@Test
	public void aVoteOnAMomentIsCountedAndKept() throws Exception {
		// This moment is posted with isvote 1, and its detail must show support_count and
		// oppose_count.
		Socials.post(ming, "/group/api/addDynamics", "content", "周末去爬山吗", "isvote", "1", "cityid", "101");
		Socials.login(ming);
		phone.start(".ProfileActivity");
		phone.click("moving_layout");
		phone.item("listview", 1);
		assertEquals(MovingDetailActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("support_count: 0人"));
		phone.click("support_layout");
		// Going back and reopening the detail reloads it, so reading 1人 shows the vote was kept
		// and not just drawn.
		phone.back();
		phone.item("listview", 1);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("support_count: 1人") && screen.contains("oppose_count: 0人"));
	}
}
