/*
 * Covers the shop-manage screen reached from my shop: coupons given out and listed, the VIP group
 * and its group message, the shop's settings, and VIP welfare rules for birthday and member day.
 * shopWithMembers prepares the state that most cases share. It registers users for the member
 * phones, logs in an owner whose kept user carries the shop as nearshop, makes cards for those
 * phones, and opens my shop. row, rows and texts read the list adapter directly, so rows that are
 * off screen can be checked too. until polls for results that arrive from other threads.
 */
package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdelix.ChatMainActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MemberDayActivity;
import com.ixdelix.Phone;
import com.ixdelix.VipBenefitsActivity;
import com.ixdelix.VipBirthsdayRuleActivity;
import com.ixdelix.VipGroupActivity;
import com.ixdelix.account.Users;
import com.ixdelix.activity.GiveOutConpusActivity;
import com.ixdelix.activity.ShopManageActivity;
import com.ixdelix.activity.ShopManagerConpusListActivity;
import com.ixdelix.activity.VipSendGroupMsgActivity;
import com.ixdelix.activity.VipShopDetailActivity;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shop owner's coupons, VIP groups, group messages and VIP welfare (birthday, member day). */
@RunWith(RobolectricTestRunner.class)
public class VipCouponTest {

	/**
	 * An owner logged in with a nearby shop (the login result holds it as nearshop) and, when
	 * phones are given, VIP cards for registered users with those phones; my shop is opened.
	 */
	private static String shopWithMembers(Phone phone, String... phones) throws Exception {
		// Members register before the owner logs in, so the owner ends up as the kept user. The
		// name suffix is the phone from index 7 on; for example, 13977770001 gives 会员0001.
		for (String p : phones) {
			String code = Users.code(p);
			Seller.post("/user/Api/regist", "phone", p, "password", "123456", "code", code, "name", "会员" + p.substring(7));
		}
		User owner = Seller.login("店主");
		String shopId = Seller.post("/nearshop/api/addShop", "uid", owner.uid, "name", "爱心小店", "type", "2")
				.getJSONObject("data").getString("id");
		// nearshop is set after login, and the owner is then kept again so that the stored user
		// carries the shop id.
		owner.nearshop = new NearlyOpenShopEntity();
		owner.nearshop.id = shopId;
		Phone.keep(owner);
		for (String p : phones) {
			// Each card gets the same name its phone registered with.
			Seller.post("/Shop/Api/regMember", "uid", owner.uid, "id", shopId, "phone", p, "name", "会员" + p.substring(7));
		}
		MyShopTest.myShop(phone, shopId);
		return shopId;
	}

	/** Waits until the screen shows the text: the coupon and the message are sent on threads of their own. */
	private static boolean until(Phone phone, String text) throws Exception {
		// Runs at most 60 rounds of sleep and waitFor; it gives false rather than failing when
		// time runs out.
		for (int i = 0; i < 60; i++) {
			if (phone.screen().contains(text)) {
				return true;
			}
			Thread.sleep(50);
			phone.waitFor(100);
		}
		return false;
	}

	/** The texts of a row of the list, laid out or not (the screen shows the first rows only). */
	private static String row(Phone phone, int position) {
		ListView list = ((PullToRefreshListView) phone.top().findViewById(com.ixdelix.R.id.listview)).getRefreshableView();
		StringBuilder texts = new StringBuilder();
		// The position is shifted past the header views. getView gets no view to reuse, so a fresh
		// row is built even for a row that is not laid out.
		texts(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list), texts);
		return texts.toString();
	}

	/**
	 * Walks depth-first and appends each TextView's text with a newline, in child order. EditText
	 * and Button are TextViews, so their text counts as well; other leaf views add nothing.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static int rows(Phone phone) {
		ListView list = ((PullToRefreshListView) phone.top().findViewById(com.ixdelix.R.id.listview)).getRefreshableView();
		// Counts only the data rows, leaving out the pull-to-refresh header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Fills the coupon form: a picked picture, the count, the value, an expiry from the year
	 * picker and the terms. It then waits for 发布成功 without asserting it, so a failed publish shows
	 * up in the caller's later checks.
	 */
	private static void giveOut(Phone phone, String num, String price, String explain) throws Exception {
		phone.click("conpus_send_layout");
		assertEquals(GiveOutConpusActivity.class, phone.top().getClass());
		phone.click("conpus_image");
		phone.item("content_list", 0);
		ApplyToSellerTest.pickPicture(phone);
		phone.type("send_num_edt", num);
		phone.type("send_account_edt", price);
		phone.click("send_timeSet_layout");
		phone.click("year");
		phone.click("bt_sure");
		phone.type("conpus_explain_edt", explain);
		phone.click("rightlayout");
		until(phone, "发布成功");
	}

	@Test
	public void couponsGivenOutShowInTheShopsCouponList() throws Exception {
		Phone phone = new Phone(System.out);
		shopWithMembers(phone);
		phone.item("gridview", 2);
		assertEquals(ShopManageActivity.class, phone.top().getClass());
		phone.click("conpus_send_layout");
		phone.click("rightlayout");
		// An empty form is refused on the picture first.
		assertTrue(phone.screen().contains("toast: 请选择抵用券图片"));
		// Leaves the empty form so that giveOut can start from the manage screen.
		phone.back();
		giveOut(phone, "10", "5", "满50可用");
		assertEquals(ShopManageActivity.class, phone.top().getClass());
		giveOut(phone, "20", "8", "满80可用");
		phone.click("conpus_list_layout");
		assertEquals(ShopManagerConpusListActivity.class, phone.top().getClass());
		assertEquals(2, rows(phone));
		// Row 0 holds the second coupon, with 20 left and none grabbed, so the newest coupon comes
		// first.
		assertTrue(row(phone, 0).contains("已抢0张/还剩20张可抢"));
	}

	@Test
	public void theCouponListSendsALoggedOutOwnerToLogIn() throws Exception {
		Phone phone = new Phone(System.out);
		// No user is logged in, so the coupon list hands over to the login screen.
		phone.start(".activity.ShopManagerConpusListActivity");
		assertEquals(LoginActivity.class, phone.top().getClass());
	}

	@Test
	public void theVipCardOfAShopThatIsGoneTakesNoTaps() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("会员");
		// Shop id 999999 is not created by the test; the three taps below must leave the screen
		// where it is.
		phone.start(".activity.VipShopDetailActivity", "id", "999999", "shopName", "爱心小店");
		phone.click("add_vip_layout");
		phone.click("call_layout");
		phone.click("chat_layout");
		assertEquals(VipShopDetailActivity.class, phone.top().getClass());
	}

	@Test
	public void aTimeThatIsNotLaterThanNowGivesNoCoupon() throws Exception {
		Phone phone = new Phone(System.out);
		shopWithMembers(phone);
		phone.item("gridview", 2);
		phone.click("conpus_send_layout");
		// With the discount box checked, the value field asks for a discount ratio, as the toast
		// below shows.
		phone.click("discount_checkBox");
		phone.click("conpus_image");
		phone.item("content_list", 0);
		ApplyToSellerTest.pickPicture(phone);
		phone.type("send_num_edt", "5");
		phone.click("rightlayout");
		assertTrue(phone.screen().contains("toast: 请输入打折折扣比例(如：8.5)"));
		phone.type("send_account_edt", "8.5");
		phone.type("conpus_explain_edt", "全场八五折");
		phone.click("send_timeSet_layout");
		// The time is confirmed without picking a year, so it is not later than now.
		phone.click("bt_sure");
		phone.click("rightlayout");
		// After the wait the form is still on top, so no coupon was published.
		phone.waitFor(500);
		assertEquals(GiveOutConpusActivity.class, phone.top().getClass());
	}

	@Test
	public void theShopsMemberGroupHoldsItsMembersAndTheyGetAGroupMessage() throws Exception {
		Phone phone = new Phone(System.out);
		shopWithMembers(phone, "13977770001", "13977770002");
		phone.item("gridview", 6);
		assertEquals(VipGroupActivity.class, phone.top().getClass());
		assertTrue(phone.screen(), phone.screen().contains("爱心小店会员群"));
		// Two cards were made, yet the group counts 3 of 500.
		assertTrue(phone.screen(), phone.screen().contains("person_count: 3/500"));
		phone.item("listview", 0);
		assertEquals(ChatMainActivity.class, phone.top().getClass());
		phone.back();
		phone.back();

		phone.item("gridview", 2);
		phone.click("group_sendMsg_layout");
		assertEquals(VipSendGroupMsgActivity.class, phone.top().getClass());
		// The message goes to the two card holders.
		assertTrue(phone.screen(), phone.screen().contains("发送给2人"));
		phone.click("vip_send_commit");
		assertTrue(phone.screen().contains("toast: 请输入发送内容"));
		phone.type("vip_send_content", "周末全场八折");
		phone.click("vip_send_commit");
		// The send happens on another thread, so the toast is polled for.
		assertTrue(until(phone, "toast: 发送成功"));
		assertEquals(ShopManageActivity.class, phone.top().getClass());
	}

	/** The shop's settings (商户设置) are kept: the screen shows them when it opens again. */
	@Test
	public void shopSettingsAreKeptAndShownAgain() throws Exception {
		Phone phone = new Phone(System.out);
		MyShopTest.myShop(phone, Seller.post("/nearshop/api/addShop", "uid", Seller.login("店主").uid, "name", "爱心小店",
				"type", "2", "address", "长安街1号").getJSONObject("data").getString("id"));
		phone.item("gridview", 2);
		phone.click("shop_setting_layout");
		assertTrue(phone.screen().contains("shop_location_edt: 长安街1号"));
		phone.type("shop_describ_edt", "日用百货");
		phone.type("shop_location_edt", "长安街9号");
		phone.click("save_setting_btn");
		// Description and address alone are refused while the contact phone is empty.
		assertTrue(phone.screen().contains("toast: 联系电话不能为空"));
		phone.type("shop_contact_phone_edt", "13911117777");
		// The run-state box is toggled here and must read as checked after the screen reopens.
		phone.click("shop_runState_CheckBox");
		phone.click("save_setting_btn");
		assertTrue(until(phone, "toast: 保存成功"));
		assertEquals(ShopManageActivity.class, phone.top().getClass());
		phone.click("shop_setting_layout");
		String screen = phone.screen();
		// After reopening, the screen shows the saved values, not the address the shop was created
		// with.
		assertTrue(screen, screen.contains("shop_contact_phone_edt: 13911117777") && screen.contains("shop_location_edt: 长安街9号"));
		assertTrue(((android.widget.CheckBox) phone.top().findViewById(com.ixdelix.R.id.shop_runState_CheckBox)).isChecked());
	}

	@Test
	public void aShopWithoutMembersHasNoOneToMessage() throws Exception {
		Phone phone = new Phone(System.out);
		shopWithMembers(phone);
		phone.item("gridview", 2);
		phone.click("group_sendMsg_layout");
		assertTrue(phone.screen().contains("暂无会员"));
		phone.type("vip_send_content", "周末全场八折");
		phone.click("vip_send_commit");
		// Even with content typed, there are no members to pick, so sending is refused.
		assertTrue(phone.screen().contains("toast: 请选择要发消息的会员"));
	}

	@Test
	public void birthdayAndMemberDayRulesShowInTheWelfareListAndCanBeRemoved() throws Exception {
		Phone phone = new Phone(System.out);
		shopWithMembers(phone);
		phone.item("gridview", 7);
		assertEquals(VipBenefitsActivity.class, phone.top().getClass());
		// The welfare list starts with six rows, whose add_rule buttons open the rule screens.
		assertEquals(6, rows(phone));

		phone.item("listview", 3, "add_rule");
		assertEquals(VipBirthsdayRuleActivity.class, phone.top().getClass());
		phone.click("commint_btn");
		// The birthday rule is refused until its spending threshold is filled in.
		assertTrue(phone.screen().contains("toast: 请输入累计消费满"));
		phone.type("all_money", "100");
		phone.type("sale", "8.5");
		phone.click("commint_btn");
		assertEquals(VipBenefitsActivity.class, phone.top().getClass());
		assertTrue(row(phone, 3).contains("累计消费满100元享受8.5折"));

		phone.item("listview", 4, "add_rule");
		assertEquals(MemberDayActivity.class, phone.top().getClass());
		phone.click("week_day_text");
		// The third entry of the weekday list; the rule then reads 星期3.
		phone.item("content_list", 2);
		phone.type("all_money", "200");
		phone.click("weixin_btn");
		phone.click("commint_btn");
		// The member-day rule also needs its reduction amount.
		assertTrue(phone.screen().contains("toast: 请输入减免金额"));
		phone.type("reduce", "20");
		phone.click("commint_btn");
		assertTrue(row(phone, 4).contains("每周星期3累计消费满200元减免20元"));

		// Deleting row 3 removes the birthday rule made above.
		phone.item("listview", 3, "del");
		assertTrue(phone.screen().contains("toast: 提交数据成功"));
		assertTrue(!row(phone, 3).contains("累计消费满100元"));
	}

	@Test
	public void aMemberDayRuleWaitsForItsDay() throws Exception {
		Phone phone = new Phone(System.out);
		shopWithMembers(phone);
		phone.item("gridview", 7);
		phone.item("listview", 4, "add_rule");
		phone.type("all_money", "200");
		phone.type("sale", "9");
		// A threshold and a discount are filled, but no day is chosen, so the form stays open.
		phone.click("commint_btn");
		assertEquals(MemberDayActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("toast: 请选择会员日"));
	}

	@Test
	public void anotherOwnersShopTakesNoRule() throws Exception {
		Phone phone = new Phone(System.out);
		String shopId = shopWithMembers(phone);
		Seller.login("路人");
		// The shop was made by the owner in shopWithMembers; a different user now opens it.
		MyShopTest.myShop(phone, shopId);
		phone.item("gridview", 7);
		// Row 5's free-text rule is tried, and it is refused for this user who does not own the
		// shop.
		phone.item("listview", 5, "add_rule");
		phone.type("rule_other", "进店送饮料");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("toast: 没有权限"));
	}
}
