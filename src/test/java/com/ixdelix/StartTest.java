/*
 * Drives the app end to end in Robolectric through a Phone that launches, clicks, types and waits,
 * then checks which activity is on top or which fragment is visible. The first test walks the
 * welcome screen, the guide, a login forced by the message tab and every bottom tab. The others
 * check that a second launch skips the guide, that a link banner opens its web page, and that
 * login refuses empty input and a wrong password with toasts.
 */
package com.ixdelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.ixdelix.activity.LoadingWebView;

import com.ixdelix.fragment.FindFragment;
import com.ixdelix.fragment.LifeMainFragment;
import com.ixdelix.fragment.MessageFragment;
import com.ixdelix.fragment.TabMineFragment;
import com.ixdelix.fragment.TabUserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The app starts from its launcher, through the guide, to the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsThroughGuideToMainAndEachTabOpens() throws Exception {
		Phone phone = new Phone(System.out);
		// First run: the welcome screen starts the guide for a result.
		assertEquals(GuideActivity.class, phone.launch().getClass());
		phone.click("start_btn");
		// The guide answers RESULT_OK; the welcome screen shows the main page after 2 s.
		phone.waitFor(2500);
		Activity main = phone.top();
		assertEquals(MainActivity.class, main.getClass());

		// The message tab asks for a login first; after it the tab shows.
		Phone.register("13900000001", "secret123");
		phone.click("tab_message");
		assertEquals(LoginActivity.class, phone.top().getClass());
		phone.type("account_edit", "13900000001");
		phone.type("pwd_edit", "secret123");
		phone.click("login_btn");
		assertEquals(MainActivity.class, phone.top().getClass());

		// tabs and fragments are parallel arrays: index i names both the view clicked and the
		// fragment class expected, so the two must keep the same order and length.
		String[] tabs = { "tab_home", "tab_message", "tab_find", "tab_user", "tab_mine" };
		Class<?>[] fragments = { LifeMainFragment.class, MessageFragment.class, FindFragment.class,
				TabUserFragment.class, TabMineFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			phone.click(tabs[i]);
			Fragment shown = visibleFragment((FragmentActivity) main);
			assertEquals(fragments[i], shown.getClass());
			// isShown is true only when the view and all its ancestors are visible, so a fragment
			// that is attached but hidden fails here.
			assertTrue(shown.getView() != null && shown.getView().isShown());
		}
	}

	@Test
	public void secondStartSkipsTheGuide() throws Exception {
		Phone phone = new Phone(System.out);
		phone.launch();
		phone.click("start_btn");
		phone.waitFor(2500);
		// A second Phone stands for a new start of the app; it must reach the main page after the
		// same 2 s delay without showing the guide again.
		Phone again = new Phone(System.out);
		again.launch();
		again.waitFor(2500);
		assertEquals(MainActivity.class, again.top().getClass());
	}

	@Test
	public void homeBannerOfALinkOpensItsWebPage() throws Exception {
		Phone phone = new Phone(System.out);
		phone.launch();
		phone.click("start_btn");
		phone.waitFor(2500);
		// The user swipes the home banners to the third one: a link (type 2) to a page.
		((ViewPager) phone.top().findViewById(R.id.fragment_view_pager)).setCurrentItem(2, false);
		phone.settle();
		phone.touch("fragment_view_pager", 50, 50, 0);
		Activity page = phone.top();
		assertEquals(LoadingWebView.class, page.getClass());
		assertEquals("http://www.app.example/index.php/Home/App/showpage",
				Shadows.shadowOf((WebView) page.findViewById(R.id.banner_webView)).getLastLoadedUrl());
	}

	@Test
	public void loginChecksTheAccountAndShowsTheServersRefusal() throws Exception {
		Phone phone = new Phone(System.out);
		phone.start(".LoginActivity");
		phone.click("login_btn");
		assertTrue(phone.screen().contains("toast: 请输入账号"));
		Phone.register("13900000002", "secret123");
		phone.type("account_edit", "13900000002");
		phone.type("pwd_edit", "wrong");
		phone.click("login_btn");
		assertEquals(LoginActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("toast: 密码错误"));
	}

	/**
	 * Returns the first fragment the manager reports as visible, or null when none is; a null
	 * makes the caller fail on getClass rather than on an assertion.
	 */
	private static Fragment visibleFragment(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}
}
