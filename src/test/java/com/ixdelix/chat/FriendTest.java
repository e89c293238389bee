package com.ixdelix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixdelix.MoveGroupingActivity;
import com.ixdelix.NewFriednListActivity;
import com.ixdelix.OtherUserInfoActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.ixdelix.sortlist.SortAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Friends: found and asked, the request accepted, the contact list, groupings and a friend moved. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	private final Phone phone = Chatters.phone();
	private final User zhang = Chatters.register("13900000001", "张三");
	private final User li = Chatters.register("13900000002", "李四");

	@Test
	public void searchedUserIsAskedAndAcceptsAndThenShowsAmongFriends() throws Exception {
		Chatters.login(zhang);
		phone.start(".MainActivity");
		phone.click("tab_user");
		phone.click("rightlayout");
		phone.type("et_keyword", li.phone);
		phone.click("iv_search");
		phone.item("recyclerview", 0);
		assertEquals(OtherUserInfoActivity.class, phone.top().getClass());
		Chatters.shows(phone, "tv_chat: 添加好友");
		phone.click("rl_chat");
		Chatters.shows(phone, "toast: 好友申请已发送");
		// Asking again while the request waits is no error; asking a friend is.
		phone.click("rl_chat");
		Chatters.shows(phone, "toast: 好友申请已发送");

		Chatters.login(li);
		phone.start(".MainActivity");
		phone.click("tab_user");
		phone.click("rl_one");
		assertEquals(NewFriednListActivity.class, phone.top().getClass());
		Chatters.shows(phone, "tv_name: 张三", "tv_state_agree: 同意");
		phone.click("tv_state_agree");
		Chatters.shows(phone, "tv_state_agree: 已添加");
		// the friends tab refreshes by itself
		phone.back();
		phone.click("ll_group");
		Chatters.shows(phone, "tv_group_name: 我的好友\n  tv_count: (1)\n  tv_name: 张三");

		Chatters.login(zhang);
		phone.start(".OtherUserInfoActivity", "fuid", li.uid);
		Chatters.shows(phone, "tv_chat: 发消息");
	}

	@Test
	public void searchAndRequestsCheckTheirInput() throws Exception {
		Chatters.login(zhang);
		phone.start(".AddFriendActitivy");
		phone.click("iv_search");
		Chatters.shows(phone, "toast: 请输入手机或示例号");
		// A refused request shows as refused; asking oneself or a friend is refused by the server.
		Chatters.post(li, "/User/Api/add_friend", "fuid", zhang.uid);
		phone.start(".NewFriednListActivity");
		phone.click("tv_state_refund");
		Chatters.shows(phone, "tv_state_agree: 已拒绝");
		assertEquals("不能添加自己为好友", Chatters.post(zhang, "/User/Api/add_friend", "fuid", zhang.uid).getJSONObject("state").getString("msg"));
		Chatters.befriend(zhang, li);
		phone.start(".OtherUserInfoActivity", "fuid", li.uid);
		assertEquals("你们已经是好友", Chatters.post(zhang, "/User/Api/add_friend", "fuid", li.uid).getJSONObject("state").getString("msg"));
	}

	@Test
	public void contactListIsSortedByPinyinAndTheSideBarJumpsToALetter() throws Exception {
		for (String[] u : new String[][] { { "13900000003", "王五" }, { "13900000004", "Amy" }, { "13900000005", "赵六" } }) {
			Chatters.befriend(Chatters.register(u[0], u[1]), zhang);
		}
		Chatters.befriend(li, zhang);
		Chatters.login(zhang);
		phone.start(".MainActivity");
		phone.click("tab_message");
		// The second column of the message tab is the contact list.
		ViewGroup columns = (ViewGroup) phone.top().findViewById(R.id.mRadioGroup_content);
		columns.getChildAt(1).performClick();
		phone.settle();
		// The five fixed rows, then the friends by the pinyin of their names.
		ListView list = sortedList(phone.top().getWindow().getDecorView());
		StringBuilder rows = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			User row = (User) list.getAdapter().getItem(i);
			rows.append(row.sort).append(' ').append(row.remark == null || row.remark.isEmpty() ? row.name : row.remark).append(',');
		}
		assertEquals("↑ 手机通讯录,↑ 会员卡商家,↑ 我的群组,↑ 我的关注,↑ 我的粉丝,A Amy,L 李四,W 王五,Z 赵六,", rows.toString());
		Chatters.shows(phone, "\n  A\n  Amy\n");

		// Touching W on the side bar shows the letter and moves the list to 王五.
		View bar = phone.top().findViewById(R.id.sidrbar);
		float y = bar.getHeight() * (22 + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		phone.settle();
		Chatters.shows(phone, "dialog: W");
		// After the next frame the list has moved to 王五's row (row 7), as far as its rows allow.
		phone.waitFor(100);
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= 7
				&& list.getLastVisiblePosition() >= 7);
	}

	@Test
	public void groupingsAreAddedRenamedDeletedAndAFriendIsMovedIntoOne() throws Exception {
		Chatters.befriend(zhang, li);
		Chatters.login(zhang);
		phone.start(".MainActivity");
		phone.click("tab_user");
		phone.click("rl_two");
		phone.click("rl_one");
		phone.click("tv_add");
		Chatters.shows(phone, "toast: 请输入分组名称");
		for (String name : new String[] { "同事", "家人", "同学" }) {
			phone.click("rl_one");
			phone.type("et_content", name);
			phone.click("tv_add");
		}
		Chatters.shows(phone, "tv_name: 同学\n", "tv_name: 家人\n");
		phone.item("recyclerview", 0);
		phone.type("et_content", "老同学");
		phone.click("tv_add");
		Chatters.shows(phone, "tv_name: 老同学");
		phone.click("tv_del");
		assertTrue(!phone.screen().contains("老同学"));
		phone.back();

		// The friend's settings move the friend into 同事.
		phone.click("ll_group");
		phone.item("lv_friend", 0);
		phone.back();
		phone.start(".OtherUserInfoActivity", "fuid", li.uid);
		phone.click("rightlayout");
		phone.click("rl_group");
		assertEquals(MoveGroupingActivity.class, phone.top().getClass());
		phone.item("recyclerview", 1);
		phone.back();
		phone.back();
		String friends = phone.screen();
		assertTrue(friends, friends.contains("tv_group_name: 我的好友\n  tv_count: (0)") && friends.contains("tv_group_name: 同事\n  tv_count: (1)"));
	}

	/** The contact list: the list that the pinyin adapter fills. */
	private static ListView sortedList(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter() instanceof SortAdapter) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = sortedList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
