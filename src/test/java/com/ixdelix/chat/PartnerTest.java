/*
 * Walks the partner application from the mine tab: each required field is checked in turn, both
 * sides of the ID card are picked from the gallery, and the pay sheet ends with the payment
 * cancelled.
 */
package com.ixdelix.chat;

import static org.junit.Assert.assertEquals;

import com.ixdelix.ApplyPartnerActivity;
import com.ixdelix.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Partners: the application checks its fields and goes to the pay sheet, which leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {

	@Test
	public void applicationNeedsNamePhoneAndBothSidesOfTheIdAndEndsUnpaid() throws Exception {
		Phone phone = Chatters.phone();
		Chatters.login(Chatters.register("13900000001", "张三"));
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("tv_companion");
		phone.click("next_btn");
		assertEquals(ApplyPartnerActivity.class, phone.top().getClass());
		String[][] steps = { { "et_name", "张三", "请输入联系人" }, { "et_phone", "13900000001", "请输入联系电话" } };
		// Each pass clicks tv_skip while the field is still empty and expects its prompt, then
		// fills it, so the steps must follow the form's order of checks.
		for (String[] step : steps) {
			phone.click("tv_skip");
			Chatters.shows(phone, "toast: " + step[2]);
			phone.type(step[0], step[1]);
		}
		phone.click("tv_skip");
		Chatters.shows(phone, "toast: 请选择身份证正面");
		// Each side of the card comes back from the gallery.
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
		FileOutputStream out = new FileOutputStream(card);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		out.close();
		// Both sides go through the same pick, front first, as the earlier prompt asks for the
		// front.
		for (String side : new String[] { "rl_add_one", "rl_add_two" }) {
			phone.click(side);
			phone.pick(card.getPath());
		}
		phone.click("tv_skip");
		// A payment option is chosen and confirmed; the sheet reports the payment cancelled.
		phone.click("layout_ali");
		phone.click("ojbk_btn");
		phone.waitFor(1500);
		Chatters.shows(phone, "toast: 取消支付");
	}
}
