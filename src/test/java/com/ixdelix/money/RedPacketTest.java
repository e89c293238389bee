/*
 * Tests red packets end to end: sending one in a chat with the pay password, the friend opening
 * it, a task packet approved by its sender, the amount and password limits, and the appeal form.
 * The two seeded users take turns by logging in through Accounts.seeded, which logs the earlier
 * one out and hands over what came while away, so the taker sees the sender's message in his
 * session list. Balances are checked through the backend after each flow, and setUp registers one
 * friend that the limit test sends to.
 */
package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.ixdelix.PayManageActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.RedAppealActivity;
import com.ixdelix.activity.RedPackegeRecordActivity;
import com.ixdelix.activity.SendRedPackegeActivity;
import com.ixdelix.chat.Chatters;
import com.ixdelix.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Red packets: send one with the pay password, its detail, the records. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

	// as a chat test starts: no screen of an earlier test left listening on the app's event bus
	private final Phone phone = Chatters.phone();
	/**
	 * Registered anew before each test; its uid is the fuid the limit test sends to.
	 */
	private User friend;

	@Before
	public void setUp() throws Exception {
		friend = Accounts.login("13800000031");
	}

	@Test
	public void sendAPacketInTheChatThenTheFriendOpensIt() throws Exception {
		// The seeded 钱多多 (balance 500.00) and his friend 钱少少.
		User me = Accounts.seeded("13700000000");
		// The pay password is set directly through the backend, so the chat flow only has to type
		// it.
		Accounts.post(me, "/User/Api/setPayPassword", "password", "123456");
		phone.start(".MainActivity");
		phone.click("tab_user");
		phone.click("ll_group");
		// The first friend in the list is 钱少少.
		phone.item("lv_friend", 0);
		// the add button (the send button while nothing is typed) opens the panel
		phone.click("chat_box_send");
		// The red packet button in the panel opens the send screen.
		phone.click("chat_box_expra_btn_new_paper");
		assertEquals(SendRedPackegeActivity.class, phone.top().getClass());
		phone.type("et_money", "8.8");
		phone.type("et_content", "生日快乐");
		phone.click("tv_submit");
		// Submitting shows the pay password prompt with the packet's type and remark.
		assertTrue(phone.screen(), phone.screen().contains("普通红包:生日快乐"));
		phone.type("icv_edit", "111111");
		// After the wrong password is refused, the packet is submitted again so the right one can
		// be typed.
		assertTrue(phone.screen().contains("支付密码错误"));
		phone.click("tv_submit");
		phone.type("icv_edit", "123456");
		// The right password sends the packet into the chat as a message.
		assertTrue(phone.screen(), phone.screen().contains("tv_content: 生日快乐\n  tv_red_type: 普通红包"));
		// The sender's own packet opens its detail, and from there its records.
		phone.item("chat_main_list_msg", 0, "red_paper_layout");
		// One packet, with 0.00 of 8.80 taken so far.
		assertTrue(phone.screen(), phone.screen().contains("1个红包") && phone.screen().contains("0.00/8.80"));
		phone.click("tv_record");
		assertEquals(RedPackegeRecordActivity.class, phone.top().getClass());
		phone.click("rightlayout");
		String records = phone.screen();
		// The records list it with 0 of 1 taken.
		assertTrue(records, records.contains("普通红包") && records.contains("8.80") && records.contains("0/1个"));
		// Last year's records can be looked up in any month, December too.
		phone.click("ll_year");
		// Row 1 of the year list is picked.
		phone.item("recyclerview", 1);
		phone.click("ll_month");
		assertTrue(phone.screen(), phone.screen().contains("tv_name: 12月"));

		// 钱少少 gets the message while away, opens the packet from the session and takes it.
		Accounts.seeded("13700000001");
		phone.start(".MainActivity");
		phone.click("tab_message");
		// The second session holds the chat with 钱多多.
		phone.item("session_list", 1, "ll_content");
		phone.item("chat_main_list_msg", 0, "red_paper_layout");
		phone.click("tv_open");
		// The packet has a single share, so the whole 8.80 goes to the taker.
		assertTrue(phone.screen().contains("tv_take_money: 8.80"));
		// The packet's dialog is not the latest (a progress dialog came after it): tapped here.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.ll_detail) != null) {
				dialog.findViewById(R.id.ll_detail).performClick();
			}
		}
		phone.settle();
		String detail = phone.screen();
		assertTrue(detail, detail.contains("tv_take_money: 8.80") && detail.contains("tv_name: 钱少少"));
		// 500.00 - 8.80 = 491.20 is left on the sender's side.
		assertEquals("491.20", Accounts.post(me, "/User/Api/expenses_record", "page", "1").getJSONObject("data").getString("balance"));
	}

	@Test
	public void theSenderPassesATaskPacketsShareIntoTheTakersBalance() throws Exception {
		User me = Accounts.seeded("13700000000");
		Accounts.post(me, "/User/Api/setPayPassword", "password", "123456");
		// A task packet of 6.6 in one share to uid 9002, paid with the password set above; its
		// red_id is read from the reply.
		String red = Accounts.post(me, "/User/Api/sendRedBox", "type", "100", "targetid", "9002", "red_type", "1",
				"money", "6.6", "count", "1", "remark", "转发朋友圈", "password", "123456").getJSONObject("data").getString("red_id");
		User taker = Accounts.seeded("13700000001");
		Accounts.post(taker, "/User/Api/receiveRedBox", "red_id", red);
		phone.start(".activity.RedPackegeDetailActivity", "redId", red);
		String s = phone.screen();
		// Once the packet is taken, the taker sees the task remark, money not yet arrived and a
		// state of under review.
		assertTrue(s, s.contains("tv_content: 转发朋友圈") && s.contains("tv_money_state: 还未到账") && s.contains("tv_state: 审核中"));

		Accounts.seeded("13700000000");
		phone.start(".activity.RedPackegeDetailActivity", "redId", red);
		// Back as the sender, the taker's row offers the pass action.
		assertTrue(phone.screen(), phone.screen().contains("tv_state: 通过"));
		phone.item("recyclerview", 0, "tv_state");
		// After it is tapped, the pass action is gone from the screen.
		assertFalse(phone.screen(), phone.screen().contains("通过"));
		// The passed 6.6 reaches the taker's balance as 6.60.
		assertEquals("6.60", Accounts.post(taker, "/User/Api/expenses_record", "page", "1").getJSONObject("data").getString("balance"));
	}

	@Test
	public void anAmountOver200IsNotTakenAndNoPayPasswordLeadsToPayManagement() throws Exception {
		Accounts.login("13800000033", "balance", "50", "real_status", "2");
		phone.start(".activity.SendRedPackegeActivity", "fuid", friend.uid);
		phone.type("et_money", "300");
		// 300 is over the 200 limit, so the total stays at 0 and submitting keeps the user on this
		// screen.
		assertTrue(phone.screen().contains("tv_money: 0"));
		phone.click("tv_submit");
		assertEquals(SendRedPackegeActivity.class, phone.top().getClass());
		phone.type("et_money", "5");
		phone.click("tv_submit");
		// This user has no pay password, so typing one leads to pay management.
		phone.type("icv_edit", "123456");
		assertEquals(PayManageActivity.class, phone.top().getClass());
	}

	@Test
	public void anAppealNeedsWordsAndAPicture() throws Exception {
		Accounts.login("13800000034");
		RedAppealActivity appeal = (RedAppealActivity) phone.start(".RedAppealActivity", "redId", "1");
		phone.click("feed_back_btn");
		assertTrue(phone.screen().contains("请输入备注内容"));
		phone.type("content", "任务已完成");
		phone.click("feed_back_btn");
		// Words alone are not enough; a picture is asked for next.
		assertTrue(phone.screen().contains("请选择张图片"));
		// What the gallery hands back for one picture.
		File picture = File.createTempFile("proof", ".png");
		picture.deleteOnExit();
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		// The result is handed to the screen as the gallery would hand it, with request code 1 and
		// the file's Uri.
		appeal.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		phone.click("feed_back_btn");
		// The upload runs on a thread of its own.
		for (int i = 0; i < 40 && !appeal.isFinishing(); i++) {
			phone.waitFor(250);
		}
		assertTrue(phone.screen().contains("申诉成功"));
		assertTrue(appeal.isFinishing());
	}

	@Test
	public void theEnvelopeTabsFollowTheUserLevel() throws Exception {
		Accounts.login("13800000035", "userLevel", "2");
		Activity envelope = phone.start(".SendRedEnvelopeActivitiy");
		ViewGroup tabs = (ViewGroup) envelope.findViewById(R.id.mRadioGroup_content);
		// userLevel 2 gives three tabs.
		assertEquals(3, tabs.getChildCount());
		assertTrue(phone.screen(), phone.screen().contains("总金额") && phone.screen().contains("随机"));
		tabs.getChildAt(1).performClick();
		// The second tab counts in G coins.
		assertTrue(phone.screen(), phone.screen().contains("总G币数"));
	}
}
