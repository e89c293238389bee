/*
 * Tests money forms, opening each screen by name through Phone or, where its host passes
 * non-string extras, building it directly with Robolectric. For directly built screens, open,
 * click and type work on view ids. click performs the click, lets pending work settle and returns
 * the newest toast's text, so each assertion reads the message the last click raised. Each test
 * logs in its own phone number, with fields such as balance or gold, before opening a screen.
 */
package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixdelix.AddOtherRuleActivity;
import com.ixdelix.AllPayRuleActivity;
import com.ixdelix.IntegrationActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.UserPanderMoneyActivity;
import com.ixdelix.WithdrawActivity;
import com.ixdelix.account.Users;
import com.ixdelix.entity.User;
import com.ixdelix.entity.VipBenfis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Apply for money, reserve and put money, pander money, the pay rules and the shop's scores. */
@RunWith(RobolectricTestRunner.class)
public class MoneyFormsTest {

	private final Phone phone = Accounts.phone();

	/** A screen that its host opens with extras that are no strings. */
	private Activity open(Class<? extends Activity> screen, Intent intent) {
		// The intent is pointed at the screen's class here, so callers only add extras; setup
		// takes the screen through create, start and resume.
		return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private String click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Settling first lets the click's posted work finish, so the toast read next is the one
		// this click caused.
		phone.settle();
		return Phone.toastText(ShadowToast.getLatestToast());
	}

	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void applyForMoneyKeepsTheAccountAndName() throws Exception {
		Accounts.login("13800000071", "balance", "30");
		phone.start(".ApplyForMoneyActivity");
		// A balance of 30 is shown as 30.0.
		assertTrue(phone.screen().contains("money: 30.0"));
		// A lone decimal point is no amount.
		phone.type("money", ".");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("请输入正确的提现金额"));
		// 40 is over the balance of 30; 12 below is within it and moves the checks on to the
		// account fields.
		phone.type("money", "40");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("当前余额不足"));
		phone.type("money", "12");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("请输入账号名称"));
		phone.type("account_name", "张三");
		phone.type("account_number", "zs@example.com");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("提交数据成功，请注意查收"));
		// Reopening the form shows the account name and number given in the last application.
		phone.start(".ApplyForMoneyActivity");
		String s = phone.screen();
		assertTrue(s, s.contains("account_name: 张三") && s.contains("account_number: zs@example.com"));
	}

	@Test
	public void reserveAndPutMoneyListTheirRows() throws Exception {
		Accounts.login("13800000072");
		phone.start(".ReserveMoneyActivity");
		assertTrue(phone.screen().contains("tv_comment: 1000.00元"));
		phone.click("tv_withdraw");
		assertEquals(WithdrawActivity.class, phone.top().getClass());
		phone.start(".ShopPutMonmeyActivity");
		assertTrue(phone.screen().contains("title: 投放金额"));
	}

	@Test
	public void panderMoneyTakesTheCoinsOfARegisteredPhoneWithHisCodeOver100() throws Exception {
		// The buyer holds 200 gold; 13800000073 is another registered user, and 13800000079 below
		// is never registered.
		User buyer = Accounts.login("13800000074", "gold", "200");
		Accounts.login("13800000073");
		// shop_id goes in as an int, which is why the screen is built directly.
		Activity screen = open(UserPanderMoneyActivity.class, new Intent().putExtra("shop_id", 1));
		assertEquals(screen.getString(R.string.please_input_account), click(screen, R.id.commit_btn));
		type(screen, R.id.phone, "13800000079");
		assertEquals("请输入熊猫币", click(screen, R.id.commit_btn));
		type(screen, R.id.pander_money, "20");
		assertEquals("该手机号未注册", click(screen, R.id.commit_btn));
		type(screen, R.id.phone, "13800000074");
		type(screen, R.id.pander_money, "150");
		// Phone and amount now pass, so the check reaches the verification code.
		assertEquals("请获取验证码", click(screen, R.id.commit_btn));
		click(screen, R.id.verification_code_btn);
		// The code goes to the buyer's phone: only the code typed in is sent.
		assertEquals("请获取验证码", click(screen, R.id.commit_btn));
		// Users.code gives the code sent to that phone, so the right one is typed.
		type(screen, R.id.verification_code, Users.code("13800000074"));
		assertEquals("提交数据成功", click(screen, R.id.commit_btn));
		assertTrue(screen.isFinishing());
		// 200 - 150 = 50 gold is left with the buyer.
		assertEquals("50", Accounts.post(buyer, "/User/Api/user_info").getJSONObject("data").getString("gold"));
	}

	@Test
	public void payRulesAndScoresCheckTheirFieldsAndOnlyTheOwnerAddsThem() throws Exception {
		// Adding to the owner's welfare list runs in the merchant part's tests (VipCouponTest).
		Accounts.login("13800000075");
		VipBenfis welfare = new VipBenfis();
		welfare.id = 3;
		// One base intent holds the welfare (id 3) and shop 1; each screen below is given its own
		// copy of it.
		Intent intent = new Intent().putExtra("entity", welfare).putExtra("shopid", 1);
		Activity all = open(AllPayRuleActivity.class, new Intent(intent));
		assertEquals("请输入累计消费金额", click(all, R.id.commint_btn));
		type(all, R.id.all_money, "500");
		type(all, R.id.sale_edit, "9");
		click(all, R.id.commint_btn);
		// With both fields filled, the form passes its checks but stays open, because this user is
		// not the owner.
		assertFalse(all.isFinishing());

		Activity other = open(AddOtherRuleActivity.class, new Intent(intent));
		assertEquals("请输入描述", click(other, R.id.commint_btn));

		// Without the entity extra, the scores screen has no welfare to add to.
		Activity scores = open(IntegrationActivity.class, new Intent().putExtra("shopid", 1));
		assertEquals("该福利不存在", click(scores, R.id.commint_btn));
		scores = open(IntegrationActivity.class, new Intent(intent));
		// A ratio alone is not enough; the returned scores are asked for next.
		type(scores, R.id.proportion, "10");
		assertEquals("请输入所返积分", click(scores, R.id.commint_btn));
	}
}
