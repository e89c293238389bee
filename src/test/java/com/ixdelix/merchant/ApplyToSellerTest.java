/*
 * Walks the seller and supplier applications from the profile screen through the Phone driver.
 * Each test first submits the empty form to see the first validation toast, then fills the fields,
 * picks a city and a picture, submits and waits for the answer. pickPicture is shared with other
 * tests: it answers the gallery request that the screen started with a freshly written PNG file.
 */
package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixdelix.ApplyToSellerActivity;
import com.ixdelix.Phone;
import com.ixdelix.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Applying to be a seller from the profile: the shop's city, texts, map address and pictures. */
@RunWith(RobolectricTestRunner.class)
public class ApplyToSellerTest {

	/** Answers the gallery that the screen asked for with a picture file, as the system picker does. */
	static void pickPicture(Phone phone) throws Exception {
		// A real 40x30 PNG is written so the returned Uri points to a decodable image.
		File png = File.createTempFile("pick", ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowActivity shadow = Shadow.extract(phone.top());
		// getNextStartedActivity takes the gallery intent the screen started. receiveResult
		// delivers RESULT_OK with the file's Uri to that request, and settle lets the screen
		// handle the result.
		Intent gallery = shadow.getNextStartedActivity();
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		phone.settle();
	}

	/** Applying to be a supplier: the city from the city list, the contact and a picture. */
	@Test
	public void aSupplierApplicationTakesItsCityFromTheCityList() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("供货商");
		phone.start(".ProfileActivity");
		phone.click("apply_to_gonghs");
		phone.click("commint_btn");
		// The first field checked is the company or personal name, so the empty form shows that
		// toast.
		assertTrue(phone.screen().contains("toast: 请输入公司名称或个人姓名"));
		phone.click("select_city_layout");
		phone.item("listview", 0, "city_name");
		assertTrue(phone.screen(), phone.screen().contains("city: 北京市"));
		phone.type("company_name", "百货批发");
		phone.type("name", "张三");
		phone.type("tel_phone", "13911116666");
		phone.type("desc", "日用品批发");
		// Taps the picture grid's first cell, then the first entry of content_list, which starts
		// the gallery request that pickPicture answers.
		phone.item("gridview", 0);
		phone.item("content_list", 0);
		pickPicture(phone);
		phone.click("commint_btn");
		// Waits for the server's answer to the submit before the toast is read.
		phone.waitFor(1000);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: 审核中..."));
	}

	@Test
	public void anApplicationWithCityAddressAndPicturesIsSent() throws Exception {
		Phone phone = new Phone(System.out);
		Seller.login("店主");
		phone.start(".ProfileActivity");
		phone.click("apply_to_seller");
		assertEquals(ApplyToSellerActivity.class, phone.top().getClass());
		phone.click("commint_btn");
		// On the seller form the city is checked first.
		assertTrue(phone.screen().contains("toast: 请选择城市"));
		phone.click("city_layout");
		phone.item("listview", 2, "city_name");
		assertTrue(phone.screen(), phone.screen().contains("city_name: 杭州市"));
		phone.type("shop_name_edt", "爱心商城店");
		phone.type("shop_desc", "日用百货");
		phone.type("shop_addr_Edt", "长安街2号");
		// A seven-digit phone number passes the earlier checks; the submit then refuses it as not
		// 11 digits.
		phone.type("phoneEdt", "1391111");
		phone.click("shop_map_addr_layout");
		// Opens the map address screen and confirms it with right_text_btn, which returns to the
		// form.
		phone.click("right_text_btn");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("toast: 联系电话必须为11位"));
		phone.type("phoneEdt", "13911113333");
		phone.item("gridview", 0);
		phone.item("content_list", 0);
		pickPicture(phone);
		phone.click("commint_btn");
		phone.waitFor(1000);
		// A successful application closes the form and returns to the profile screen.
		assertEquals(ProfileActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("toast: 申请成为商家成功"));
	}
}
