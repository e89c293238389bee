package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixdelix.CaptureActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.MyCaptureActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.Phone;
import com.ixdelix.QRCodeActivity;
import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** My QR code card from the mine tab, scanning a code picture from the message tab, the QR detail card. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

	private final Phone phone = Users.phone();

	@Test
	public void showMyCodeThenScanItsPictureToOpenTheUser() throws Exception {
		User user = Users.login("13800000041", "name", "小明");
		phone.start(".MainActivity");
		phone.click("tab_mine");
		phone.click("ll_qrcode");
		Activity card = phone.top();
		assertEquals(QRCodeActivity.class, card.getClass());
		assertEquals("邀请码：" + user.uid, Users.text(card, "tv_invitation_code"));
		pictureShown(card, R.id.iv_qrcode);
		// The picture that the card shows, as the server serves it.
		File picture = Users.download(Users.post(user, "/User/Api/userQRcode").getJSONObject("data").getString("qrcode"));
		assertEquals("http://www.app.example/index.php/user/" + user.uid, read(picture));
		phone.back();

		// The message tab's scanner: no camera here, the album gives the picture.
		phone.click("tab_message");
		phone.click("add_btn");
		phone.click("capture");
		assertEquals(CaptureActivity.class, phone.top().getClass());
		phone.click("rightlayout");
		try {
			phone.pick(picture.getPath());
			phone.settle();
		} catch (RuntimeException e) {
			// The user's page (the social part's) may fail on its own data; the scan opened it.
			e.printStackTrace();
		}
		assertEquals(OtherUserInfoActivity.class, phone.top().getClass());
		assertEquals(user.uid, phone.top().getIntent().getStringExtra("fuid"));
	}

	@Test
	public void scanningBeforeLoginOrAPictureWithoutACode() throws Exception {
		// A user's code before login asks for the login.
		User user = Users.register("13800000042");
		File userCode = Users.download(Users.post(user, "/User/Api/userQRcode").getJSONObject("data").getString("qrcode"));
		phone.start(".MyCaptureActivity");
		phone.click("rightlayout");
		phone.pick(userCode.getPath());
		phone.settle();
		assertEquals(LoginActivity.class, phone.top().getClass());

		// A picture without a code says so and stays.
		phone.start(".MyCaptureActivity");
		phone.click("rightlayout");
		phone.pick(Users.picture().getPath());
		assertEquals("解析二维码失败", Users.toast());
		assertEquals(MyCaptureActivity.class, phone.top().getClass());
	}

	@Test
	public void qrDetailShowsTheGroupsCode() throws Exception {
		Users.login("13800000043");
		phone.start(".activity.QRDetailActivity", "name", "读书会");
		assertEquals("群id不能为空", Users.toast());
		phone.start(".activity.QRDetailActivity", "name", "读书会", "qrid", "88");
		assertEquals("读书会", Users.text(phone.top(), "NameTv"));
		pictureShown(phone.top(), R.id.qr_imageView);
		String url = Users.post("/Group/Api/groupQRcode", "groupid", "88").getJSONObject("data").getString("qrcode_view");
		assertEquals("http://www.app.example/index.php/group/88", read(Users.download(url)));
	}

	/** Waits until the screen shows a picture larger than its small placeholder. */
	private void pictureShown(Activity activity, int id) throws Exception {
		ImageView image = (ImageView) activity.findViewById(id);
		for (int i = 0; i < 20 && (image.getDrawable() == null || image.getDrawable().getIntrinsicWidth() <= 100); i++) {
			phone.waitFor(200);
		}
		assertTrue(image.getDrawable().getIntrinsicWidth() > 100);
	}

	private static String read(File picture) {
		final String[] text = new String[1];
		CodeUtils.analyzeBitmap(picture.getPath(), new CodeUtils.AnalyzeCallback() {
			@Override
			public void onAnalyzeSuccess(Bitmap bitmap, String result) {
				text[0] = result;
			}

			@Override
			public void onAnalyzeFailed() {
			}
		});
		assertNotNull(text[0]);
		return text[0];
	}
}
