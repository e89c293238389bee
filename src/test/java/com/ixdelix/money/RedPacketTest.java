package com.ixdelix.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.PayManageActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.RedAppealActivity;
import com.ixdelix.activity.RedPackegeRecordActivity;
import com.ixdelix.activity.SendRedPackegeActivity;
import com.ixdelix.entity.RedPacketEntity;
import com.ixdelix.entity.User;
import com.ixdelix.widget.VerificationCode.VerificationCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.BackendStub;

/** Red packets: send one with the pay password, its detail, the records. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

	private Phone phone;
	private User friend;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		phone = new Phone(System.out);
		friend = Accounts.login("13800000031");
	}

	/** Types the pay password into the dialog that the send button opens. */
	private void password(String pwd) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((VerificationCodeView) dialog.findViewById(R.id.icv)).getEditText().setText(pwd);
		phone.settle();
	}

	@Test
	public void sendAPacketThenSeeItsDetailAndRecords() throws Exception {
		User me = Accounts.login("13800000032", "balance", "50", "real_status", "2");
		Accounts.post(me, "/User/Api/setPayPassword", "password", "123456");
		Activity send = phone.start(".activity.SendRedPackegeActivity", "fuid", friend.uid);
		phone.type("et_money", "8.8");
		phone.type("et_content", "生日快乐");
		phone.click("tv_submit");
		assertTrue(phone.screen(), phone.screen().contains("普通红包:生日快乐"));
		password("111111");
		assertTrue(phone.screen().contains("支付密码错误"));
		phone.click("tv_submit");
		password("123456");
		RedPacketEntity sent = (RedPacketEntity) Shadows.shadowOf(send).getResultIntent().getSerializableExtra("packetEntity");
		assertEquals("8.8", sent.getMoney());

		// The friend takes it; the sender's detail shows the share and the rest.
		Accounts.post(friend, "/User/Api/receiveRedBox", "redid", sent.getRedId());
		phone.start(".activity.RedPackegeDetailActivity", "redId", sent.getRedId());
		String detail = phone.screen();
		assertTrue(detail, detail.contains("生日快乐") && detail.contains("1个红包") && detail.contains("8.80/0.00"));
		assertTrue(detail, detail.contains("u13800000031"));
		phone.click("tv_record");
		assertEquals(RedPackegeRecordActivity.class, phone.top().getClass());
		phone.click("rightlayout");
		String records = phone.screen();
		assertTrue(records, records.contains("普通红包") && records.contains("8.80") && records.contains("1/1个"));
		JSONObject wallet = Accounts.post(me, "/User/Api/expenses_record", "page", "1").getJSONObject("data");
		assertEquals("41.20", wallet.getString("balance"));
	}

	@Test
	public void anAmountOver200IsNotTakenAndNoPayPasswordLeadsToPayManagement() throws Exception {
		Accounts.login("13800000033", "balance", "50", "real_status", "2");
		phone.start(".activity.SendRedPackegeActivity", "fuid", friend.uid);
		phone.type("et_money", "300");
		assertTrue(phone.screen().contains("tv_money: 0"));
		phone.click("tv_submit");
		assertEquals(SendRedPackegeActivity.class, phone.top().getClass());
		phone.type("et_money", "5");
		phone.click("tv_submit");
		password("123456");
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
		assertTrue(phone.screen().contains("请选择张图片"));
		// What the gallery hands back for one picture.
		File picture = File.createTempFile("proof", ".png");
		picture.deleteOnExit();
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		appeal.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		phone.click("feed_back_btn");
		phone.waitFor(500);
		assertTrue(phone.screen().contains("申诉成功"));
		assertTrue(appeal.isFinishing());
	}

	@Test
	public void theEnvelopeTabsFollowTheUserLevel() throws Exception {
		Accounts.login("13800000035", "userLevel", "2");
		Activity envelope = phone.start(".SendRedEnvelopeActivitiy");
		ViewGroup tabs = (ViewGroup) envelope.findViewById(R.id.mRadioGroup_content);
		assertEquals(3, tabs.getChildCount());
		assertTrue(phone.screen(), phone.screen().contains("总金额") && phone.screen().contains("随机"));
		tabs.getChildAt(1).performClick();
		assertTrue(phone.screen(), phone.screen().contains("总G币数"));
	}
}
