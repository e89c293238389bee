/*
 * Drives the app's group screens under Robolectric, from creating a group in several ways to
 * joining, leaving and paying inside it. Each test sets state straight on the backend with
 * Chatters.post, picks who is logged in with Chatters.login, then works a Phone by view id names
 * and checks the text on screen. The same Phone is used across logins, so a test that changes user
 * opens its next screen anew. groupId() reads the id back from the backend, because groups made by
 * a post are not captured when created.
 */
package com.ixdelix.chat;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.ixdelix.CreateTeamActivity;
import com.ixdelix.GroupDetailActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


/** Groups: created, listed, their detail, members joining and leaving. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/**
	 * JUnit builds a new instance for each test, so both users are registered again before every
	 * test, ahead of setUp.
	 */
	private final Phone phone = Chatters.phone();
	private final User zhang = Chatters.register("13900000001", "张三");
	private final User li = Chatters.register("13900000002", "李四");

	@Before
	public void setUp() throws Exception {
		// The friendship lets 李四 show up in the lord's invite list.
		Chatters.befriend(zhang, li);
		// These coordinates match the lat and lng posted for the face-to-face group, so both
		// members are placed at one spot.
		Common.saveCurrentLocation(RuntimeEnvironment.getApplication(),
				new MapInfo("广东省", "深圳市", "南山区", "科技园一路", "", "22.54", "113.95"));
	}

	@Test
	public void groupIsCreatedFromTheSessionListAndShowsInMyGroupsAndItsDetail() throws Exception {
		Chatters.login(zhang);
		phone.start(".MainActivity");
		phone.click("tab_message");
		phone.click("ll_temp");
		// The popup is not part of the top activity's views, so its first entry is reached through
		// popupItem.
		popupItem(0);
		assertEquals(CreateTeamActivity.class, phone.top().getClass());
		// The form checks the interest before the name, so each toast is expected in that order.
		phone.click("next_btn");
		Chatters.shows(phone, "toast: 请选择兴趣");
		phone.click("ll_choose_interest");
		ViewGroup tags = (ViewGroup) phone.top().findViewById(R.id.id_flowlayout);
		// Tags 0 and 2 are picked, and the summary joins them with "|" in that order.
		tags.getChildAt(0).performClick();
		tags.getChildAt(2).performClick();
		phone.click("next_btn");
		Chatters.shows(phone, "tv_interest: 运动|旅行");
		phone.click("next_btn");
		Chatters.shows(phone, "toast: 请输入群名称");
		phone.type("et_team_name", "周末爬山群");
		phone.click("ll_choose_address");
		// The place is taken as the map screen offers it, confirmed with rightlayout.
		phone.click("rightlayout");
		phone.click("ll_team_auth_type_one");
		phone.click("next_btn");
		Chatters.shows(phone, "toast: 群创建成功");

		phone.click("tab_user");
		// rl_four on the user tab lists the groups the logged-in user belongs to.
		phone.click("rl_four");
		Chatters.shows(phone, "tv_name: 周末爬山群");
		// a stranger finds the free group nearby and may apply
		Chatters.login(li);
		phone.start(".NearyGroupListActivity");
		// 李四 is not a member, so the first group nearby offers him the apply button.
		phone.item("recyclerview", 0);
		Chatters.shows(phone, "tv_apply_team: 申请入群");
	}

	@Test
	public void lordInvitesAFriendAndAStrangerAppliesIsLetInAndLeaves() throws Exception {
		User wang = Chatters.register("13900000003", "王五");
		// Only the lord is a member, so the grid holds just him and the add tile.
		Chatters.post(zhang, "/group/api/add", "name", "爬山群", "check_type", "1");
		Chatters.login(zhang);
		phone.start(".MainActivity");
		phone.click("tab_user");
		phone.click("rl_four");
		phone.item("recyclerview", 0);
		phone.click("rightlayout");
		assertEquals(GroupDetailActivity.class, phone.top().getClass());
		Chatters.shows(phone, "tv_team_name: 爬山群", "tv_name: 张三", "tv_apply_team: 进入该群");
		// The members' grid: 张三, then the add tile; the lord invites the friend 李四.
		phone.item("gridview", 1, "ll_item");
		phone.item("gridview", 0, "ll_item");
		Chatters.shows(phone, "tv_name: 李四");
		// Confirming with nobody ticked must be refused before 李四's row is picked.
		phone.click("rightlayout");
		Chatters.shows(phone, "toast: 请选择成员");
		phone.item("listview", 0, "ll_item");
		phone.click("rightlayout");
		Chatters.shows(phone, "toast: 邀请成功");
		phone.back();
		// The group was created by a post, so its id comes from the backend.
		phone.start(".GroupDetailActivity", "groupId", groupId());
		// The trailing newlines make each match cover the whole name, not a prefix.
		Chatters.shows(phone, "tv_name: 张三\n", "tv_name: 李四\n");

		// 王五 finds the group, applies with a reason; the lord lets him in from the notices.
		Chatters.login(wang);
		phone.start(".AddGroupActivity");
		phone.type("searchcontent", "爬山");
		// The search runs on the enter key, not on typing.
		phone.enter("searchcontent");
		phone.item("listview", 0);
		Chatters.shows(phone, "tv_apply_team: 申请入群");
		phone.click("tv_apply_team");
		phone.type("et_content", "一起爬山");
		phone.click("tv_add");
		Chatters.shows(phone, "toast: 申请成功");
		Chatters.login(zhang);
		phone.start(".NotifyActivity");
		Chatters.shows(phone, "王五申请加入群爬山群：一起爬山");
		phone.item("notify_list", 0);
		// sendType accepts the application; the refusal test uses camera instead.
		phone.click("sendType");
		Chatters.shows(phone, "toast: 处理成功");

		Chatters.login(wang);
		phone.start(".GroupDetailActivity", "groupId", groupId());
		Chatters.shows(phone, "tv_apply_team: 进入该群", "tv_name: 王五");
		phone.click("tv_del_team");
		Chatters.shows(phone, "toast: 退出群成功");
		phone.start(".MyGroupListActivity");
		// After leaving, 王五 belongs to no group, so his list is empty.
		assertEquals(0, ((android.support.v7.widget.RecyclerView) phone.top().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
	}

	@Test
	public void lordRefusesAnApplicationFromTheNoticesAndTheApplicantIsTold() throws Exception {
		Chatters.post(zhang, "/group/api/add", "name", "爬山群", "check_type", "1");
		Chatters.login(li);
		// The application goes straight to the backend, so only the notice screens are driven.
		Chatters.post(li, "/group/api/apply", "groupid", groupId(), "content", "一起爬山");
		Chatters.login(zhang);
		phone.start(".NotifyActivity");
		phone.item("notify_list", 0);
		phone.click("camera");
		Chatters.shows(phone, "toast: 处理成功");
		Chatters.login(li);
		phone.start(".NotifyActivity");
		Chatters.shows(phone, "群爬山群拒绝了你的入群申请");
	}

	@Test
	public void profileHobbyAndFaceToFaceGroupsAreCreatedAndListedNearbyAndByHobby() throws Exception {
		Chatters.login(zhang);
		// A group of one's own, from the message tab's add menu; it needs a name, a text and a place.
		phone.start(".MainActivity");
		phone.click("tab_message");
		phone.click("add_btn");
		phone.click("creategroup");
		// With every field empty the name is checked first; the place is checked after the text.
		phone.click("commint_btn");
		Chatters.shows(phone, "toast: 群名称不能为空");
		phone.type("group_name", "读书会");
		phone.type("group_desc", "每周一本书");
		phone.click("commint_btn");
		Chatters.shows(phone, "toast: 请选择群地址");
		phone.click("group_address_layout");
		phone.click("right_text_btn");
		phone.click("commint_btn");
		Chatters.shows(phone, "toast: 群创建成功");

		// A hobby group of the current community: the interest gives the name.
		CommunityEntity community = new CommunityEntity();
		community.community = new CommunityItem();
		community.community.id = 7;
		// Community 7 is saved as current, for the hobby screens to work in.
		Common.saveCurrentCommunity(RuntimeEnvironment.getApplication(), community);
		phone.start(".HobbyGroupListActivity");
		phone.click("hobby_create_header");
		phone.click("group_name_selectLayout");
		// The name is not typed: picking entry 3 of the interest list fills it as "读书爱好者群".
		phone.item("content_list", 3);
		Chatters.shows(phone, "group_name: 读书爱好者群");
		phone.type("group_desc", "爱读书的来");
		phone.click("commint_btn");
		Chatters.shows(phone, "toast: 入群说明不能为空");
		phone.type("join_group_desc", "每月读完一本");
		phone.click("commint_btn");
		Chatters.shows(phone, "toast: 群创建成功", "读书爱好者群");

		// Face to face: two people enter 2468 and land in one group.
		Chatters.post(li, "/Group/Api/face_create_user", "number", "2468", "lat", "22.54", "lng", "113.95");
		phone.start(".AddFriendActitivy");
		phone.click("rl_four");
		// The keypad taps at positions 1, 3, 5 and 7 must spell 2468 to meet 李四's number.
		for (int digit : new int[] { 1, 3, 5, 7 }) {
			phone.item("gridview", digit);
		}
		Chatters.shows(phone, "tv_name: 李四", "tv_name: 张三");
		phone.click("tv_join_team");
		Chatters.shows(phone, "title: 面对面群2468");
		// With 张三 joined after 李四, the backend counts 2 in the group.
		assertEquals("2", Chatters.post(li, "/Group/Api/face_create_group", "number", "2468").getJSONObject("data").getString("count"));

		// Nearby lists every group with its distance; 李四 sees the three.
		Chatters.login(li);
		phone.start(".NearyGroupListActivity");
		Chatters.shows(phone, "tv_name: 面对面群2468\n  tv_count: (2)");
		// The three are the reading group, the hobby group and the face-to-face group.
		assertEquals(3, ((android.support.v7.widget.RecyclerView) phone.top().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
	}

	@Test
	public void teamRedPacketFromTheGroupChatAsksForThePayPassword() throws Exception {
		// Passing 李四's uid makes a group of two.
		Chatters.post(zhang, "/group/api/add", "name", "爬山群", "uids", li.uid);
		Chatters.login(zhang);
		phone.start(".MyGroupListActivity");
		phone.item("recyclerview", 0);
		phone.click("chat_box_send");
		phone.click("chat_box_expra_btn_new_paper");
		Chatters.shows(phone, "tv_team_count: 本群人数共2人");
		phone.type("et_number", "2");
		phone.type("et_money", "1.5");
		// The total is the count times the amount: 2 × 1.5 shows as ¥ 3.00.
		Chatters.shows(phone, "tv_money: ¥ 3.00");
		phone.click("tv_submit");
		phone.type("icv_edit", "123456");
		// No pay password is set yet: the pay flow asks for one and nothing is paid.
		Chatters.shows(phone, "toast: 请先设置支付密码");
		// The six-digit entry does not pay; it sends the user to the pay settings screen.
		assertEquals("com.ixdelix.PayManageActivity", phone.top().getClass().getName());
	}

	/** The one group of the store. */
	private String groupId() throws Exception {
		// Takes the first group in 张三's list, which is right only while he belongs to exactly one.
		return Chatters.post(zhang, "/group/api/myGroup").getJSONArray("data").getJSONObject(0).getString("id");
	}

	private void popupItem(int index) {
		ViewGroup items = (ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.getChildAt(index).performClick();
		// The click's effects are settled before the caller's next step.
		phone.settle();
	}
}
