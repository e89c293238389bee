package com.ixdelix.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixdelix.ApplyPartnerActivity;
import com.ixdelix.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** Partners: the application checks its fields and goes to the pay sheet, which leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

	@Test
	public void applicationNeedsNamePhoneAndBothSidesOfTheIdAndEndsUnpaid() throws Exception {
		Chatters.fresh();
		Phone phone = new Phone(System.out);
		Chatters.login(Chatters.register("13900000001", "张三"));
		phone.start(".PartnerInfoActivity");
		phone.click("next_btn");
		assertEquals(ApplyPartnerActivity.class, phone.top().getClass());
		String[][] steps = { { "et_name", "张三", "请输入联系人" }, { "et_phone", "13900000001", "请输入联系电话" } };
		for (String[] step : steps) {
			phone.click("tv_skip");
			Chatters.shows(phone, "toast: " + step[2]);
			phone.type(step[0], step[1]);
		}
		phone.click("tv_skip");
		Chatters.shows(phone, "toast: 请选择身份证正面");
		Activity apply = phone.top();
		for (int side : new int[] { 18, 19 }) {
			File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card" + side + ".png");
			FileOutputStream out = new FileOutputStream(card);
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
			out.close();
			Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			result.setAccessible(true);
			result.invoke(apply, side, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
		}
		phone.click("tv_skip");
		phone.click("layout_ali");
		phone.click("ojbk_btn");
		phone.waitFor(1500);
		Chatters.shows(phone, "toast: 取消支付");
	}
}
