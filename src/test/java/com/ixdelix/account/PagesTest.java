/*
 * Covers several standalone screens, each started directly with string extras. The center's
 * check-in cell sends a logged-out user to login and then allows one check-in a day. Three web
 * pages are checked for the URL they load, and the shared edit screen for giving back trimmed
 * text. The video grid is built from files on external storage, and a video recorded across a
 * recreated activity still goes on to the post screen. The contacts invite list normalizes phone
 * numbers and marks which contacts have accounts.
 */
package com.ixdelix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.ContactsContract;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixdelix.InviteActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.Phone;
import com.ixdelix.PhotoBaseActivity;
import com.ixdelix.R;
import com.ixdelix.SendMovingActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.record.RecordingVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.io.FileOutputStream;

/** The center screen's check-in, the web pages, the common edit screen, the video grid and the SMS invite. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	private final Phone phone = Users.phone();

	@Test
	public void checkInOnceADay() throws Exception {
		Activity center = phone.start(".CenterActivity");
		ViewGroup rows = (ViewGroup) center.findViewById(R.id.control);
		assertEquals(2, rows.getChildCount());
		// The check-in cell is child 2 of the first row; its label is read with that view as the
		// root of the lookup.
		assertEquals("签到", Users.text(center, ((ViewGroup) rows.getChildAt(0)).getChildAt(2), "menu_text"));
		// Logged out: the login screen.
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
		phone.settle();
		assertEquals(LoginActivity.class, phone.top().getClass());
		phone.back();

		// The login happens while the center stays open, so the same cell now acts for a logged-in
		// user without restarting the screen.
		Users.login("13800000061");
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
		phone.settle();
		assertEquals("用户签到成功", Users.toast());
		((ViewGroup) rows.getChildAt(0)).getChildAt(2).performClick();
		phone.settle();
		assertEquals("今天已经签到过了", Users.toast());
	}

	@Test
	public void webPagesLoadTheirAddress() throws Exception {
		Activity page = phone.start(".activity.LoadingWebView", "content", "http://www.app.example/index.php/Home/App/showpage", "title", "活动");
		assertEquals("活动", Users.text(page, "title"));
		assertEquals("http://www.app.example/index.php/Home/App/showpage", url(page, R.id.banner_webView));
		// BannerLoadingWebView gets no title extra and must show 详情 as its title.
		page = phone.start(".activity.BannerLoadingWebView", "content", "http://www.app.example/index.php/Home/App/showpage/id/2");
		assertEquals("详情", Users.text(page, "title"));
		assertEquals("http://www.app.example/index.php/Home/App/showpage/id/2", url(page, R.id.banner_webView));
		// The user agreement: its address comes from the server.
		page = phone.start(".UserProtocolActivity");
		assertEquals("用户协议", Users.text(page, "title"));
		assertEquals("http://www.app.example/index.php/Home/App/showpage/type/agreement", url(page, R.id.webview));
	}

	@Test
	public void commonEditGivesBackTheTrimmedText() throws Exception {
		Activity edit = phone.start(".activity.CommonEditActivity", "title", "店铺简介", "des", "老店");
		assertEquals("老店", Users.text(edit, "des_edt"));
		// The typed text has leading and trailing spaces; the result must hold it trimmed, with
		// RESULT_OK.
		phone.type("des_edt", "  二十年老店  ");
		phone.click("ok_btn");
		Intent result = Shadows.shadowOf(edit).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
		assertEquals("二十年老店", result.getStringExtra("content"));
	}

	@Test
	public void theVideoGridListsTheVideosAndSendsOne() throws Exception {
		// Two .mp4 files and one .txt are written; the grid must list only the two videos plus the
		// record cell, 3 rows in all.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		for (String name : new String[] { "a.mp4", "b.mp4", "c.txt" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(1);
			out.close();
		}
		Users.login("13800000062");
		Activity videos = phone.start(".VideoActivity");
		phone.waitFor(500);
		GridView grid = ((PullToRefreshGridView) videos.findViewById(R.id.gridview)).getRefreshableView();
		// The record cell first, then the two videos.
		assertEquals(3, grid.getAdapter().getCount());
		// Position 0 is the record cell, so position 2 is the second video; clicking its image
		// chooses it for a post.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.imageViewFromMediaChooserGridItemRowView).performClick();
		phone.settle();
		assertEquals(SendMovingActivity.class, phone.top().getClass());
		// The post screen must receive moving_type 1 for a chosen video; 0 is the default when the
		// extra is absent.
		assertEquals(1, phone.top().getIntent().getIntExtra("moving_type", 0));
	}

	@Test
	public void aVideoRecordedWhileTheScreenIsRecreatedGoesOnToThePost() throws Exception {
		ActivityController<RecordingVideoActivity> record = Robolectric.buildActivity(RecordingVideoActivity.class).setup();
		// setup runs create, start and resume, and by then the activity must have started the
		// camera for a result; the captured intent carries the output URI.
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(record.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		// The system recreates the screen while the camera app records.
		record.recreate();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's work is faked by writing a file named after the URI's last path segment
		// into the photo directory.
		FileOutputStream out = new FileOutputStream(new File(PhotoBaseActivity.photoDir(), output.getLastPathSegment()));
		out.write(1);
		out.close();
		// The result reaches the recreated instance with the original request code and null data,
		// as when the camera writes to EXTRA_OUTPUT.
		Shadows.shadowOf(record.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		Intent post = Shadows.shadowOf(record.get()).getNextStartedActivity();
		assertEquals(new ComponentName(record.get(), SendMovingActivity.class), post.getComponent());
		assertTrue(post.getStringExtra("moving_url").endsWith(output.getLastPathSegment()));
	}

	@Test
	public void inviteAContactBySmsAndFollowOneWithAnAccount() throws Exception {
		Users.login("13800000063");
		Users.register("13900000064");
		// The phone book: two contacts, one written with spaces and the country code.
		final String[][] book = { { "李四", "+86 139 0000 0063" }, { "王五", "13900000064" } };
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new BaseCursor() {
					// row starts at -1 so the first moveToNext moves to row 0 and returns true,
					// and it returns false after the last row. getString indexes the row by column
					// number, so the name is column 0 and the number column 1.
					int row = -1;

					@Override
					public boolean moveToNext() {
						return ++row < book.length;
					}

					@Override
					public String getString(int column) {
						return book[row][column];
					}

					@Override
					public void close() {
					}
				});
		phone.start(".MainActivity");
		phone.click("tab_user");
		phone.click("rightlayout");
		phone.click("rl_two");
		phone.waitFor(500);
		// The first contact's spaces and country code are stripped, so the list shows 13900000063.
		assertEquals(Arrays.asList("13900000063", "13900000064"), Users.rowTexts(phone.top(), "result_list", "search_result_phone"));
		// the server tells which contacts have an account: those are followed, the others invited
		assertEquals(Arrays.asList("邀请", "关注"), Users.rowTexts(phone.top(), "result_list", "search_result_action"));
		phone.item("result_list", 0);
		Activity invite = phone.top();
		assertEquals(InviteActivity.class, invite.getClass());
		assertEquals("手机号：13900000063", Users.text(invite, "user_phone"));
		invite.findViewById(R.id.invite).performClick();
		// The invite must start an SMS send intent to the contact's number whose body ends with
		// the user's uid as the invite code.
		Intent sms = Shadows.shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000063", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("/invite_code/" + Common.getUid(invite)));
	}

	/**
	 * Returns the last URL loaded into the WebView with the given id, as recorded by Robolectric's
	 * shadow.
	 */
	private static String url(Activity activity, int id) {
		return Shadows.shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
	}
}
