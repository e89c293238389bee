package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdelix.CreateVipCardActivity;
import com.ixdelix.MyShopActivity;
import com.ixdelix.Phone;
import com.ixdelix.VipListActivity;
import com.ixdelix.activity.MerchantOrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shop owner's hub (my shop) and the VIP cards made from it. */
@RunWith(RobolectricTestRunner.class)
public class MyShopTest {

	/** Opens my shop for a shop that the logged-in owner added, as the profile's shop row does. */
	static void myShop(Phone phone, String shopId) throws Exception {
		phone.start(".ProfileActivity");
		phone.top().startActivity(new Intent(phone.top(), MyShopActivity.class)
				.putExtra("shoptype", 2).putExtra("shopid", Integer.parseInt(shopId)));
		phone.settle();
	}

	static String addShop(String name) throws Exception {
		JSONObject shop = Seller.post("/nearshop/api/addShop", "uid", Seller.login("店主").uid, "name", name,
				"type", "2", "address", "长安街1号", "contact", "13911112222");
		return shop.getJSONObject("data").getString("id");
	}

	@Test
	public void vipCardsMadeInMyShopShowInItsVipList() throws Exception {
		Phone phone = new Phone(System.out);
		myShop(phone, addShop("爱心小店"));
		assertTrue(phone.screen().contains("shop_name: 爱心小店"));

		phone.item("gridview", 4);
		assertEquals(CreateVipCardActivity.class, phone.top().getClass());
		phone.click("create_btn");
		assertTrue(phone.screen().contains("toast: 请输入手机号"));
		phone.type("phone", "13900001111");
		phone.type("name", "张三");
		phone.click("create_btn");
		assertEquals(MyShopActivity.class, phone.top().getClass());

		phone.item("gridview", 4);
		phone.type("phone", "13900002222");
		phone.type("name", "李四");
		phone.click("create_btn");

		phone.item("gridview", 3);
		assertEquals(VipListActivity.class, phone.top().getClass());
		ListView list = ((PullToRefreshListView) phone.top().findViewById(com.ixdelix.R.id.listview))
				.getRefreshableView();
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(phone.screen().contains("name: 李四"));

		phone.back();
		phone.item("gridview", 1);
		assertEquals(MerchantOrderListActivity.class, phone.top().getClass());
	}

	@Test
	public void vipCardOfAnotherOwnersShopIsRefused() throws Exception {
		Phone phone = new Phone(System.out);
		String shopId = addShop("别人的店");
		Seller.login("路人");
		myShop(phone, shopId);
		phone.item("gridview", 4);
		phone.type("phone", "13900003333");
		phone.click("create_btn");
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
		assertTrue(phone.screen().contains("toast: 请选择店铺头像"));
		phone.click("select_pic_layout");
		phone.item("content_list", 0);
		ApplyToSellerTest.pickPicture(phone);
		phone.click("commint_btn");
		phone.waitFor(1000);
		assertEquals(MyShopActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("shop_name: 爱心大店"));
	}
}
