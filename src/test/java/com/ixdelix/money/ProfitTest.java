/*
 * Checks the profit screens reached from the wallet, and the score screen. One test walks from the
 * wallet to the expected profits and on to a dispatch screen with nothing to withdraw. Another
 * builds DispatchProfitActivity directly with a parsed income entity passed as an object extra,
 * then checks that withdrawing succeeds and closes the screen.
 */
package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.DispatchProfitActivity;
import com.ixdelix.EstimateProfitActivity;
import com.ixdelix.Phone;
import com.ixdelix.entity.ExpectedIncomeEnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Expected and dispatch profits, and the scores. */
@RunWith(RobolectricTestRunner.class)
public class ProfitTest {

	private final Phone phone = Accounts.phone();

	@Test
	public void profitsFromTheWalletWithNothingToMove() throws Exception {
		Accounts.login("13800000041");
		phone.start(".MyWallectActivity");
		phone.click("ll_profit");
		assertEquals(EstimateProfitActivity.class, phone.top().getClass());
		String list = phone.screen();
		// Every row of a new user reads ¥0.00.
		assertTrue(list, list.contains("打赏收益") && list.contains("团队收益") && list.contains("任务红包") && list.contains("¥0.00"));
		// The third row is team income.
		phone.item("recyclerview", 2);
		assertEquals(DispatchProfitActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("title: 团队收益"));
		phone.click("tv_withdraw");
		// With nothing to withdraw, the withdraw button only shows a message.
		assertTrue(phone.screen().contains("您暂无可提现金额"));
	}

	@Test
	public void anIncomeToMoveIsAskedFor() throws Exception {
		Accounts.login("13800000042");
		// The income, with 12.50 to move, is built from JSON with fastjson, and its title is set
		// separately.
		ExpectedIncomeEnity income = JSONObject.parseObject(
				"{\"type\":\"2\",\"move_money\":\"12.50\",\"sum_money\":\"30.00\",\"handle_fee\":\"5\"}", ExpectedIncomeEnity.class);
		income.title = "打赏收益";
		ActivityController<DispatchProfitActivity> screen = Robolectric.buildActivity(DispatchProfitActivity.class,
				new Intent().putExtra("expectedIncomeEnity", income)).setup();
		screen.get().findViewById(com.ixdelix.R.id.tv_withdraw).performClick();
		phone.settle();
		assertEquals("提现申请成功,请等待后台审核", Phone.toastText(ShadowToast.getLatestToast()));
		// A successful request closes the screen.
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void scoresFromTheMineTab() throws Exception {
		Accounts.login("13800000043", "member_level", "2", "integral", "120", "sum_integral", "300");
		phone.start(".UserScoreActivity");
		String s = phone.screen();
		// member_level, integral and sum_integral show in the three rows, in that order.
		assertTrue(s, s.contains("tv_one: 2") && s.contains("tv_two: 120") && s.contains("tv_three: 300"));
	}
}
