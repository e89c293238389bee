package com.ixdelix.chat;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A group's lord: its labels, name, notice and card, its managers, a member removed, and who may join. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {

	private final Phone phone = Chatters.phone();
	private final User zhang = Chatters.register("13900000001", "张三");
	private final User li = Chatters.register("13900000002", "李四");
	private final User wang = Chatters.register("13900000003", "王五");
	private String groupId;

	@Before
	public void setUp() throws Exception {
		groupId = Chatters.post(zhang, "/group/api/add", "name", "爬山群", "check_type", "1", "label_ids", "1,3",
				"uids", li.uid + "," + wang.uid).getJSONObject("data").getString("id");
		Chatters.login(zhang);
		phone.start(".GroupDetailActivity", "groupId", groupId);
	}

	@Test
	public void lordEditsTheGroupAndHisCardAndSeesTheLabels() throws Exception {
		ViewGroup labels = (ViewGroup) phone.top().findViewById(R.id.id_flowlayout);
		assertEquals("运动", ((TextView) labels.getChildAt(0)).getText().toString());
		assertEquals("旅行", ((TextView) labels.getChildAt(1)).getText().toString());
		String[][] edits = { { "ll_team_name", "周末爬山群" }, { "ll_team_nick", "老张" }, { "ll_team_notice", "周六早八点集合" } };
		for (String[] edit : edits) {
			phone.click(edit[0]);
			phone.type("et_info", edit[1]);
			phone.click("rightlayout");
			Chatters.shows(phone, "toast: 修改成功");
		}
		phone.start(".GroupDetailActivity", "groupId", groupId);
		Chatters.shows(phone, "tv_team_name: 周末爬山群", "tv_team_nick: 老张", "tv_team_notice: 周六早八点集合", "tv_name: 老张");
	}

	@Test
	public void groupGoesToTheMemberPickedAfterTheSearch() throws Exception {
		phone.click("ll_team_manage");
		phone.click("ll_two");
		// 李四 is picked, then the search shows only 王五, who is picked instead.
		phone.item("listview", 0, "ll_item");
		phone.type("et_search", "王");
		phone.item("listview", 0, "ll_item");
		phone.click("rightlayout");
		assertEquals(wang.uid, Chatters.post(zhang, "/group/api/detail", "groupid", groupId).getJSONObject("data").getString("uid"));
	}

	@Test
	public void lordMutesAMemberForAnHourAndLiftsIt() throws Exception {
		// The grid: 张三, 李四, 王五, the add and delete tiles; a long press at its middle is on 王五.
		phone.hold("gridview", 800);
		phone.press("1小时");
		Chatters.shows(phone, "tv_prohibit: 禁言\n  tv_name: 王五");
		phone.start(".GroupDetailActivity", "groupId", groupId);
		String screen = Chatters.shows(phone, "tv_prohibit: 禁言\n  tv_name: 王五");
		assertEquals(screen, screen.indexOf("tv_prohibit"), screen.lastIndexOf("tv_prohibit"));
		phone.hold("gridview", 800);
		phone.press("取消禁言");
		screen = phone.screen();
		assertEquals(screen, -1, screen.indexOf("tv_prohibit"));
	}

	@Test
	public void lordPinsTheGroupThatHeOpenedByItsIdAlone() throws Exception {
		// no chat session of the group is stored on the phone yet
		phone.click("ll_team_chat_top");
		Chatters.shows(phone, "toast: 修改成功");
	}

	@Test
	public void membersCardOffersTheLordWhatHeMayDo() throws Exception {
		// The older group screen (GroupDetailActivityCopy, which nothing opens) lists the members,
		// sorted: 李四 first; his card asks the backend what the lord may do to him.
		phone.start(".GroupDetailActivityCopy", "groupId", groupId);
		phone.click("group_member_layout");
		phone.item("listview", 0);
		Chatters.shows(phone, "patner_name: 李四");
		phone.click("right_btn");
		Chatters.shows(phone, "设置管理员\n  踢出群\n  屏蔽发言");
		phone.item("content_list", 2);
		Chatters.shows(phone, "toast: 操作成功");
		phone.click("right_btn");
		Chatters.shows(phone, "解除屏蔽");
	}

	@Test
	public void lordSetsAManagerRemovesAMemberAndClosesTheGroup() throws Exception {
		phone.click("ll_team_manage");
		phone.click("ll_one");
		// The managers' grid: the add tile, then the delete tile.
		phone.item("gridview", 0, "ll_item");
		phone.item("listview", 0, "ll_item");
		phone.click("rightlayout");
		Chatters.shows(phone, "toast: 设置成功");
		phone.item("gridview", 0, "ll_item");
		Chatters.shows(phone, "tv_name: 李四");
		phone.start(".GroupDetailActivity", "groupId", groupId);
		Chatters.shows(phone, "tv_team_manage: 李四");

		// The members' delete tile opens the member list: 李四, 王五, the add and delete tiles; its
		// delete tile shows the crosses, then the cross on 王五.
		int tiles = ((ViewGroup) phone.top().findViewById(R.id.gridview)).getChildCount();
		phone.item("gridview", tiles - 1, "ll_item");
		phone.item("gridview", 3, "ll_item");
		phone.item("gridview", 1, "iv_del");
		phone.start(".GroupDetailActivity", "groupId", groupId);
		String screen = Chatters.shows(phone, "tv_name: 李四");
		assertEquals(-1, screen.indexOf("王五"));

		// Nobody may join any more: 王五's application is refused.
		phone.click("ll_team_auth_type_three");
		phone.click("tv_save");
		Chatters.login(wang);
		phone.start(".GroupDetailActivity", "groupId", groupId);
		phone.click("tv_apply_team");
		phone.type("et_content", "还想回来");
		phone.click("tv_add");
		Chatters.shows(phone, "toast: 该群不允许加入");
	}
}
