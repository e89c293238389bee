package com.ixdelix.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.ixdelix.AddGoodsActivity;
import com.ixdelix.ManagerGoodsListActivity;
import com.ixdelix.MyShopActivity;
import com.ixdelix.Phone;
import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.ixdelix.global.GlobalInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shop's goods: added with pictures from my shop's goods management, and listed there. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	@Test
	public void goodsAddedWithAPictureShowInTheShopsGoods() throws Exception {
		Phone phone = new Phone(System.out);
		MyShopTest.myShop(phone, MyShopTest.addShop("百货小店"));
		phone.item("gridview", 0);
		assertEquals(ManagerGoodsListActivity.class, phone.top().getClass());
		phone.click("right_layout");
		assertEquals(AddGoodsActivity.class, phone.top().getClass());
		// the shop's delivery ways (feeList): a shop near by sends by the platform's way
		assertTrue(phone.screen(), phone.screen().contains("西竹配送"));
		phone.type("goods_name_edit", "毛巾");
		phone.click("commint_btn");
		assertTrue(phone.screen().contains("toast: 请输入库存"));
		phone.type("stock_edit", "20");
		phone.type("price", "9.90");
		phone.item("goods_pic_gridview", 0);
		phone.item("content_list", 0);
		ApplyToSellerTest.pickPicture(phone);
		phone.click("commint_btn");
		phone.waitFor(1000);
		assertEquals(ManagerGoodsListActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("name: 毛巾"));
		assertTrue(phone.screen().contains("库存20  状态:下架"));
		// a second goods is a goods of its own; the list holds this shop's goods only
		phone.click("right_layout");
		fillGoods(phone, "牙刷", "30", "3.50");
		phone.click("commint_btn");
		phone.waitFor(1000);
		String list = phone.screen();
		assertTrue(list, list.contains("name: 牙刷") && list.contains("name: 毛巾") && !list.contains("矿泉水"));
		phone.item("listview", 1, "more_btn");
		phone.item("listview", 1, "add");
		assertTrue(phone.screen().contains("库存20  状态:正常"));
		phone.item("listview", 1, "more_btn");
		phone.item("listview", 1, "remove");
		assertTrue(phone.screen().contains("库存20  状态:下架"));
	}

	/** A mall shop's goods are not sent before a freight template is picked. */
	@Test
	public void mallGoodsWaitForAFreightTemplate() throws Exception {
		Phone phone = new Phone(System.out);
		String shopId = MyShopTest.addShop("商城小店");
		phone.start(".ProfileActivity");
		phone.top().startActivity(new Intent(phone.top(), MyShopActivity.class)
				.putExtra("shoptype", 1).putExtra("shopid", Integer.parseInt(shopId)));
		phone.settle();
		phone.item("gridview", 0);
		phone.click("right_layout");
		fillGoods(phone, "毛巾", "20", "9.90");
		// a mall shop's goods also take people categories: the add button gives a row to pick one in
		phone.click("add_people_type_btn");
		assertEquals(1, ((ViewGroup) phone.top().findViewById(R.id.people_type_layout)).getChildCount());
		phone.click("commint_btn");
		phone.waitFor(1000);
		assertEquals(AddGoodsActivity.class, phone.top().getClass());
		assertTrue(phone.screen().contains("toast: 商城商家商品必须选择运费模板"));
	}

	/** Fills the add-goods form: name, stock, price and one picked picture. */
	private static void fillGoods(Phone phone, String name, String stock, String price) throws Exception {
		phone.type("goods_name_edit", name);
		phone.type("stock_edit", stock);
		phone.type("price", price);
		phone.item("goods_pic_gridview", 0);
		phone.item("content_list", 0);
		ApplyToSellerTest.pickPicture(phone);
	}

	/** Goods taken for gold (商品领取): paid with the gold of the user with the typed phone. */
	@Test
	public void goodsAreTakenForTheGoldOfTheUserWithThePhone() throws Exception {
		Phone phone = new Phone(System.out);
		Phone.keep(Seller.post(GlobalInterface.LOGIN, "phone", "13700000008", "password", "123456")
				.getObject("data", User.class));
		MyShopTest.myShop(phone, "1");
		phone.item("gridview", 16);
		assertTrue(phone.screen(), phone.screen().contains("库存:100/总量:100"));
		phone.item("listview", 2, "change_btn");
		phone.type("content_edit", "13700000001");
		phone.click("change_btn");
		assertTrue(phone.screen().contains("toast: 熊猫币不足"));
		phone.item("listview", 2, "change_btn");
		phone.type("content_edit", "13700000000");
		phone.click("change_btn");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("toast: 兑换成功") && screen.contains("库存:99/总量:100"));
	}

	/** The seeded shop's catalogue goods are on sale in its goods management and are taken down there. */
	@Test
	public void catalogueGoodsOfMyShopAreTakenDown() throws Exception {
		Phone phone = new Phone(System.out);
		Phone.keep(Seller.post(GlobalInterface.LOGIN, "phone", "13700000008", "password", "123456")
				.getObject("data", User.class));
		MyShopTest.myShop(phone, "1");
		phone.item("gridview", 0);
		String list = phone.screen();
		assertTrue(list, list.contains("name: 矿泉水") && !list.contains("香蕉"));
		assertTrue(list, list.contains("库存30  状态:正常"));
		phone.item("listview", 0, "more_btn");
		phone.item("listview", 0, "remove");
		assertTrue(phone.screen(), phone.screen().contains("库存30  状态:下架"));
	}
}
