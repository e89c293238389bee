/*
 * Drives my shop, the owner's hub, whose grid items open the order list, the VIP card form, the
 * VIP list, the till and member texting. myShop opens the hub the way the profile row does, with
 * the shop type and id as extras. addShop and shopWithMember first create the shop for a newly
 * logged-in owner through the backend, and shopWithMember also registers one member card. The
 * cases check card creation and listing, the hub's counts of paid orders and members, a member's
 * purchase, a text's quote, and refusals for a phone without a card or a shop of another owner.
 */
package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdelix.ConsumerConsumptionActivity;
import com.ixdelix.CreateVipCardActivity;
import com.ixdelix.MyShopActivity;
import com.ixdelix.Phone;
import com.ixdelix.VipListActivity;
import com.ixdelix.activity.MerchantOrderListActivity;
import com.ixdelix.entity.User;
import com.ixdelix.global.GlobalInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shop owner's hub (my shop) and the VIP cards made from it. */
@RunWith(RobolectricTestRunner.class)
public class MyShopTest {

	/** Opens my shop for a shop that the logged-in owner added, as the profile's shop row does. */
	static void myShop(Phone phone, String shopId) throws Exception {
		// MyShopActivity is launched from the profile activity, so it sits above that activity.
		phone.start(".ProfileActivity");
		phone.top().startActivity(new Intent(phone.top(), MyShopActivity.class)
				.putExtra("shoptype", 2).putExtra("shopid", Integer.parseInt(shopId)));
		phone.settle();
	}

	static String addShop(String name) throws Exception {
		// Each call logs in a new owner, so the shop belongs to him and he stays the kept user for
		// the screens that follow.
		JSONObject shop = Seller.post("/nearshop/api/addShop", "uid", Seller.login("店主").uid, "name", name,
				"type", "2", "address", "长安街1号", "contact", "13911112222");
		return shop.getJSONObject("data").getString("id");
	}

	/** A new owner's shop with one member card (phone and name), as the card form makes it. */
	static String shopWithMember(String phone, String name) throws Exception {
		User owner = Seller.login("店主");
		String shop = Seller.post("/nearshop/api/addShop", "uid", owner.uid, "name", "爱心小店", "type", "2")
				.getJSONObject("data").getString("id");
		// The card is made by a direct post, and its answer is not checked.
		Seller.post(GlobalInterface.REGMEMBER, "uid", owner.uid, "id", shop, "phone", phone, "name", name);
		return shop;
	}

	@Test
	public void vipCardsMadeInMyShopShowInItsVipList() throws Exception {
		Phone phone = new Phone(System.out);
		myShop(phone, addShop("爱心小店"));
		assertTrue(phone.screen().contains("shop_name: 爱心小店"));

		phone.item("gridview", 4);
		assertEquals(CreateVipCardActivity.class, phone.top().getClass());
		phone.click("create_btn");
		// A card with no phone is refused, and the form stays open.
		assertTrue(phone.screen().contains("toast: 请输入手机号"));
		// a registered user's phone (钱多多), a woman's card
		phone.type("phone", "13700000000");
		phone.type("name", "张三");
		phone.click("female");
		phone.click("create_btn");
		// A card that is made successfully returns to my shop.
		assertEquals(MyShopActivity.class, phone.top().getClass());

		phone.item("gridview", 4);
		phone.type("phone", "13900002222");
		phone.type("name", "李四");
		phone.click("create_btn");
		// Both cards now count on the hub.
		assertTrue(phone.screen(), phone.screen().contains("vip_count: 会员数:2"));

		phone.item("gridview", 3);
		assertEquals(VipListActivity.class, phone.top().getClass());
		ListView list = ((PullToRefreshListView) phone.top().findViewById(com.ixdelix.R.id.listview))
				.getRefreshableView();
		// Header and footer views are subtracted from the adapter count, leaving just the two
		// cards.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(phone.screen().contains("name: 李四"));
		// The gender set when the woman's card was made is read from the item at adapter position
		// 2.
		assertEquals("女", ((com.ixdelix.entity.User) list.getAdapter().getItem(2)).gender);
		// the card holds the user of its phone: a chat with him; none for a phone that no one registered
		phone.item("listview", 0, "chat_btn");
		assertTrue(phone.screen().contains("toast: 用户不存在"));
		phone.item("listview", 1, "chat_btn");
		assertTrue(phone.screen(), phone.screen().contains("钱多多"));
		assertEquals(com.ixdelix.ChatUserActivity.class, phone.top().getClass());
		phone.back();

		phone.back();
		// Back twice returns to my shop, whose grid item 1 opens the order list.
		phone.item("gridview", 1);
		assertEquals(MerchantOrderListActivity.class, phone.top().getClass());
	}

	/** My shop's figures: its paid orders (not the unpaid one), their total and its members. */
	@Test
	public void myShopCountsItsPaidOrdersAndMembers() throws Exception {
		Phone phone = new Phone(System.out);
		User owner = Seller.login("店主");
		String[] shop = MerchantOrderTest.shopWithGoods(owner);
		String[] buyer = MerchantOrderTest.buyer();
		// Of the two orders, only the paid one counts toward the figures below; its 9.90 is shown
		// as ￥9.9.
		MerchantOrderTest.order(buyer, shop[1], true);
		MerchantOrderTest.order(buyer, shop[1], false);
		Seller.post(GlobalInterface.REGMEMBER, "uid", owner.uid, "id", shop[0], "phone", "13900004444", "name", "赵六");
		myShop(phone, shop[0]);
		String screen = phone.screen();
		assertTrue(screen, screen.contains("all_count: ￥9.9") && screen.contains("order_count: 1")
				&& screen.contains("new_vip_count: 1") && screen.contains("vip_count: 会员数:1"));
	}

	/** The till (消费记录): a member's purchase adds to his spending; a phone without a card is refused. */
	@Test
	public void aMembersPurchaseAddsToHisSpending() throws Exception {
		Phone phone = new Phone(System.out);
		myShop(phone, shopWithMember("13900005555", "孙七"));
		// Grid item 8 opens the till.
		phone.item("gridview", 8);
		assertEquals(ConsumerConsumptionActivity.class, phone.top().getClass());
		phone.type("phone", "13900009999");
		phone.click("commit_btn");
		// A phone without an amount is refused on the amount.
		assertTrue(phone.screen().contains("toast: 请输入消费金额"));
		phone.type("balance_money", "30");
		phone.click("commit_btn");
		String screen = phone.screen();
		// This phone holds no card of the shop, so the purchase is refused.
		assertTrue(screen, screen.contains("toast: 该用户不是本店会员"));
		phone.type("phone", "13900005555");
		phone.click("commit_btn");
		assertEquals(MyShopActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("toast: 消费成功"));
		phone.item("gridview", 8);
		phone.type("phone", "13900005555");
		phone.type("balance_money", "20");
		// look_btn shows the phone's record without committing the 20 typed, so the spending stays
		// at the earlier ￥30.0.
		phone.click("look_btn");
		screen = phone.screen();
		assertTrue(screen, screen.contains("money: ￥30.0") && screen.contains("p_meony: 0"));
	}

	/** A text to the shop's members: its quote counts them; it is paid from the owner's balance. */
	@Test
	public void aTextToMembersIsQuotedAndPaidFromTheBalance() throws Exception {
		Phone phone = new Phone(System.out);
		myShop(phone, shopWithMember("13900006666", "周八"));
		phone.item("gridview", 12);
		phone.type("content_edit", "本周会员日全场八折");
		String screen = phone.screen();
		// Typing the text is enough for the quote to count one member and one message.
		assertTrue(screen, screen.contains("会员数:1人") && screen.contains("短信条数:1条"));
		phone.click("commit_btn");
		// A newly registered owner's balance does not cover the text.
		assertTrue(phone.screen().contains("toast: 余额不足"));
	}

	@Test
	public void vipCardOfAnotherOwnersShopIsRefused() throws Exception {
		Phone phone = new Phone(System.out);
		String shopId = addShop("别人的店");
		Seller.login("路人");
		// The shop was added by one owner; a different user, now logged in, opens it.
		myShop(phone, shopId);
		phone.item("gridview", 4);
		phone.type("phone", "13900003333");
		phone.click("create_btn");
		// The refusal keeps the card form open.
		assertEquals(CreateVipCardActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("toast: 没有权限"));
	}

	@Test
	public void shopSettingsTakeANewNameWithAHeadPicture() throws Exception {
		Phone phone = new Phone(System.out);
		myShop(phone, addShop("爱心小店"));
		phone.click("shop_setting");
		phone.type("shop_name", "爱心大店");
		phone.type("shop_desc", "日用百货");
		phone.type("complain_phone", "13911114444");
		phone.type("shop_reason", "换名字");
		phone.click("commint_btn");
		// Every other field is filled, so the refusal comes from the missing head picture.
		assertTrue(phone.screen().contains("toast: 请选择店铺头像"));
		phone.click("select_pic_layout");
		phone.item("content_list", 0);
		ApplyToSellerTest.pickPicture(phone);
		phone.click("commint_btn");
		// Waits for the submit to come back before checking the hub.
		phone.waitFor(1000);
		assertEquals(MyShopActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("shop_name: 爱心大店"));
	}
}
