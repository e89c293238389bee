package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's merchant kinds (routes.txt): records that belong to one shop (members,
 * goods, coupons, ...). The callers post the shop's id as "id" (or the param named in the route's
 * fields); it is kept as the record's "shopid".
 *   shopadd [param]   a new record of the shop; only the shop's owner adds.
 *   shoplist [param]  the shop's records, filtered and paged as "list" does.
 *   goodsedit [param] the owner changes one of the shop's goods (goodsid) by type: 1 up (status 1),
 *                     2 down (status 2), 3 price (saleprice = value), 4 stock (= value), 5 removed.
 *   openshop          a new shop of the caller, also put in the caller's shop_list (id, type, name;
 *                     type 2, a nearby shop, unless posted).
 *   shoporders        with the shop's id (shopid) posted by its owner: the shop's orders of the tab
 *                     (action as the shop kind "orders"); else the caller's own orders.
 *   shoporder         one order for its buyer, its shop's owner or a courier of a dispatched order.
 *   fees              the shop's (id) delivery ways for its goods: is_baoyou and express (id, name).
 *   send              the shop's owner sends a paid order (orderid, status 1) with a delivery way
 *                     (fare): status 2, farename, expressfee and fh_remark kept.
 *   delivery          the delivery ways that the shop (shopid) sends an order with (DeliverType).
 *   logistics arg     a courier's (is_logistics 1) side: stats (today's deliveries, commission,
 *                     is_work), work (is_work = type), orders (the sent orders of the platform's
 *                     delivery way while at work; status 0: also the ones the courier delivered),
 *                     done (order_id delivered: status 3).
 *   stats             the owner's figures of the shop: its paid orders (status past 0, not 6), their
 *                     total, its members, the users who looked at its goods, the owner's gold and balance.
 *   consume           the owner's till for a member of the shop (phone: its phone or card number, the
 *                     member's id): type 1 answers the member's total spent (price) and gold, type 2
 *                     adds price to its totalprice and one to its count.
 *   shopset arg       the caller's latest shop: get answers it, set keeps the posted settings (isopen as
 *                     is_close, description, shophours, contact, address, lat, lng, pic as logo).
 *   nearmessage       a text from the shop to its members (type 1) or the users near by (2, 3): with
 *                     model 1 the quote (count, msgcount of 70 characters, price, totalprice), else
 *                     sent, paid from the owner's balance.
 *   exchangegoods     the shop's goods that take gold.   exchange  the owner hands one (e_goods_id) to
 *                     the user with the posted phone, paid with his gold: stock down, sellcount up.
 *   claim             a user claims a shop that no one owns (uid 0): claiming 1 while it is checked.
 *   A member card (shopadd to collection member) holds the uid of the user with its phone, or none.
 */
final class Merchant {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("shopadd", "shoplist", "goodsedit", "openshop",
			"shoporders", "shoporder", "fees", "delivery", "send", "logistics", "stats", "consume", "shopset", "nearmessage",
			"exchangegoods", "exchange", "claim"));

	/** The delivery ways: id, name, fee; "2" is the platform's own (its couriers dispatch it). */
	private static final String[][] DELIVERY = {{"1", "商家自送", "0"}, {"2", "西竹配送", "5"}, {"3", "快递", "10"}};
	private static final String PLATFORM = "2";

	private Merchant() {
	}

	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		Shop.catalogue();
		switch (kind) {
		case "openshop":
		case "shoporders":
		case "shoporder":
		case "delivery":
		case "send":
		case "logistics":
		case "shopset":
			if (me == null) return BackendStub.fail("请先登录");
			return mine(kind, coll, arg, p, me);
		case "fees": {
			Map<String, Object> shop = BackendStub.table("shop").get(p.get("id"));
			if (shop == null) return BackendStub.fail("店铺不存在");
			List<Object> express = new ArrayList<>();
			for (String[] d : DELIVERY) express.add(BackendStub.map("id", d[0], "name", d[1], "selected", 0));
			return BackendStub.ok(BackendStub.map("is_baoyou", number(shop.get("is_baoyou")), "express", express));
		}
		default:
			break;
		}
		String param = arg.isEmpty() ? "id" : arg;
		Map<String, String> q = new LinkedHashMap<>(p);
		String shopId = q.remove(param);
		Map<String, Object> shop = shopId == null ? null : BackendStub.table("shop").get(shopId);
		if (shop == null) return BackendStub.fail("店铺不存在");
		q.put("shopid", shopId);
		if (kind.equals("shoplist")) return BackendStub.list(coll, "", q, me);
		if (kind.equals("claim")) return claim(shop, q, me);
		if (me == null || !String.valueOf(me.get("uid")).equals(String.valueOf(shop.get("uid")))) {
			return BackendStub.fail("没有权限");
		}
		if (kind.equals("goodsedit")) return editGoods(coll, shopId, q);
		if (kind.equals("stats")) return stats(coll, shopId, me);
		if (kind.equals("consume")) return consume(coll, shopId, q);
		if (kind.equals("nearmessage")) return nearMessage(coll, shopId, q, me);
		if (kind.equals("exchangegoods") || kind.equals("exchange")) return exchange(kind, coll, shopId, q);
		if (coll.equals("member")) q.remove("uid");
		Map<String, Object> rec = BackendStub.newRecord(q, coll.equals("member")
				? (q.get("phone") == null ? null : BackendStub.userByPhone(q.get("phone"))) : me);
		BackendStub.table(coll).put((String) rec.get("id"), rec);
		return BackendStub.ok(rec);
	}

	/** The kinds of a logged-in caller (me). */
	@SuppressWarnings("unchecked")
	private static Object mine(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		String uid = String.valueOf(me.get("uid"));
		switch (kind) {
		case "openshop": {
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			List<Object> shops = me.get("shop_list") instanceof List ? (List<Object>) me.get("shop_list") : new ArrayList<>();
			shops.add(BackendStub.map("id", Integer.parseInt((String) rec.get("id")), "type", number(p.getOrDefault("type", "2")),
					"name", p.get("name")));
			me.put("shop_list", shops);
			return BackendStub.said(BackendStub.ok(rec), "开店成功");
		}
		case "shoporders": {
			Map<String, Object> shop = BackendStub.table("shop").get(p.get("shopid"));
			if (shop == null || !uid.equals(String.valueOf(shop.get("uid")))) return Shop.answer("orders", coll, arg, p, me);
			String[] status = {null, "0", "1", "2", "3", "8", "4"};
			int action = number(p.get("action"));
			String want = action >= 0 && action < status.length ? status[action] : null;
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> o : newest(coll)) {
				if (!p.get("shopid").equals(String.valueOf(o.get("shopid")))) continue;
				if (want == null || want.equals(o.get("status"))) out.add(o);
			}
			return BackendStub.page(out, p);
		}
		case "shoporder": {
			// The order as its buyer sees it, for its shop's owner and for a courier of a dispatched one.
			Map<String, Object> o = BackendStub.table(coll).get(p.containsKey("id") ? p.get("id") : p.get("orderid"));
			Map<String, Object> shop = o == null ? null : BackendStub.table("shop").get(o.get("shopid"));
			boolean owner = shop != null && uid.equals(String.valueOf(shop.get("uid")));
			boolean courier = o != null && PLATFORM.equals(o.get("fare")) && number(me.get("is_logistics")) == 1;
			if (!owner && !courier) return Shop.answer("order", coll, arg, p, me);
			return Shop.answer("order", coll, arg, p, BackendStub.table("user").get(String.valueOf(o.get("uid"))));
		}
		case "delivery": {
			if (BackendStub.table("shop").get(p.get("shopid")) == null) return BackendStub.fail("店铺不存在");
			List<Object> out = new ArrayList<>();
			for (String[] d : DELIVERY) {
				out.add(BackendStub.map("id", d[0], "name", d[1], "expressfee", Double.parseDouble(d[2]),
						"username", me.get("name"), "isUser", 0, "isPublic", 2));
			}
			return BackendStub.ok(out);
		}
		case "send": {
			Map<String, Object> o = BackendStub.table(coll).get(p.get("orderid"));
			Map<String, Object> shop = o == null ? null : BackendStub.table("shop").get(o.get("shopid"));
			if (shop == null || !uid.equals(String.valueOf(shop.get("uid")))) return BackendStub.fail("订单不存在");
			if (!"1".equals(o.get("status"))) return BackendStub.fail("订单状态不允许此操作");
			String name = null;
			for (String[] d : DELIVERY) {
				if (d[0].equals(p.get("fare"))) name = d[1];
			}
			if (name == null) return BackendStub.fail("请选择配送方式");
			o.put("status", "2");
			o.put("fare", p.get("fare"));
			o.put("farename", name);
			o.put("expressfee", p.getOrDefault("expressfee", "0"));
			o.put("fh_remark", p.getOrDefault("fh_remark", ""));
			return BackendStub.ok("");
		}
		case "shopset": {
			Map<String, Object> shop = Vip.myShop(me);
			if (shop == null) return BackendStub.fail("店铺不存在");
			if (arg.equals("set")) {
				if (p.containsKey("isopen")) shop.put("is_close", number(p.get("isopen")));
				for (String k : new String[] {"description", "shophours", "contact", "address", "lat", "lng"}) {
					if (p.containsKey(k)) shop.put(k, p.get(k));
				}
				if (p.containsKey("pic")) shop.put("logo", p.get("pic"));
				return BackendStub.said(BackendStub.ok(Shop.shopView(shop, me)), "保存成功");
			}
			return BackendStub.ok(Shop.shopView(shop, me));
		}
		default:
			break;
		}
		// logistics
		if (number(me.get("is_logistics")) != 1) return BackendStub.fail("您不是配送员");
		switch (arg) {
		case "stats": {
			int count = 0;
			double commission = 0;
			String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
			for (Map<String, Object> o : BackendStub.table(coll).values()) {
				if (uid.equals(o.get("courier")) && today.equals(o.get("songdaday"))) {
					count++;
					commission += fee(PLATFORM);
				}
			}
			return BackendStub.ok(BackendStub.map("count", count, "commission", String.format("%.2f", commission),
					"is_work", number(me.get("is_work"))));
		}
		case "work":
			me.put("is_work", number(p.get("type")) == 1 ? 1 : 0);
			return BackendStub.ok("");
		case "orders": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> o : newest(coll)) {
				boolean open = PLATFORM.equals(o.get("fare")) && "2".equals(o.get("status")) && number(me.get("is_work")) == 1;
				if (!open && ("1".equals(p.get("status")) || !uid.equals(o.get("courier")))) continue;
				Map<String, Object> a = o.get("address") instanceof Map ? (Map<String, Object>) o.get("address") : BackendStub.map();
				out.add(BackendStub.map("order_id", o.get("id"), "order_no", "NO" + o.get("id"), "name", "消费订单",
						"status", open ? 0 : 1, "commission", fee(PLATFORM), "user_name", a.get("name"), "user_phone", a.get("phone"),
						"user_address", a.get("address"), "service_name", o.get("shopname")));
			}
			return BackendStub.page(out, p);
		}
		default: {
			Map<String, Object> o = BackendStub.table(coll).get(p.get("order_id"));
			if (o == null || !PLATFORM.equals(o.get("fare"))) return BackendStub.fail("订单不存在");
			if (!"2".equals(o.get("status"))) return BackendStub.fail("订单状态不允许此操作");
			o.put("status", "3");
			o.put("songda", 1);
			o.put("courier", uid);
			o.put("songdaday", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
			return BackendStub.ok("");
		}
		}
	}

	private static Object claim(Map<String, Object> shop, Map<String, String> q, Map<String, Object> me) {
		if (me == null) return BackendStub.fail("请先登录");
		if (number(shop.get("uid")) != 0) return BackendStub.fail("该店铺已被认领");
		for (String need : new String[] {"contactperson", "phone"}) {
			if (q.get(need) == null || q.get(need).isEmpty()) return BackendStub.fail("缺少参数: " + need);
		}
		shop.put("claiming", 1);
		shop.put("claimer", me.get("uid"));
		return BackendStub.said(BackendStub.ok(""), "提交成功，等待审核");
	}

	private static Object stats(String coll, String shopId, Map<String, Object> me) {
		int orders = 0;
		java.math.BigDecimal total = java.math.BigDecimal.ZERO;
		for (Map<String, Object> o : BackendStub.table(coll).values()) {
			if (!shopId.equals(String.valueOf(o.get("shopid"))) || "0".equals(o.get("status")) || "6".equals(o.get("status"))) continue;
			orders++;
			total = total.add(new java.math.BigDecimal(String.valueOf(o.get("totalprice"))));
		}
		Set<String> visitors = new HashSet<>();
		for (Map<String, Object> look : BackendStub.table("lookrecord").values()) {
			Map<String, Object> g = BackendStub.table("good").get(String.valueOf(look.get("id")));
			if (g != null && shopId.equals(String.valueOf(g.get("shopid")))) visitors.add(String.valueOf(look.get("uid")));
		}
		return BackendStub.ok(BackendStub.map("totalprice", total.doubleValue(), "orderCount", orders, "memberCount",
				members(shopId).size(), "visitorsCount", visitors.size(), "xhGold", me.getOrDefault("gold", "0"),
				"shopGold", me.getOrDefault("balance", "0")));
	}

	/** The shop's member cards. */
	static List<Map<String, Object>> members(String shopId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : BackendStub.table("member").values()) {
			if (shopId.equals(String.valueOf(m.get("shopid")))) out.add(m);
		}
		return out;
	}

	private static Object consume(String coll, String shopId, Map<String, String> q) {
		Map<String, Object> member = null;
		for (Map<String, Object> m : members(shopId)) {
			if (String.valueOf(q.get("phone")).equals(m.get("phone")) || String.valueOf(q.get("phone")).equals(m.get("id"))) member = m;
		}
		if (member == null) return BackendStub.fail("该用户不是本店会员");
		java.math.BigDecimal spent = new java.math.BigDecimal(String.valueOf(member.getOrDefault("totalprice", "0")));
		if ("2".equals(q.get("type"))) {
			java.math.BigDecimal price;
			try {
				price = new java.math.BigDecimal(String.valueOf(q.get("price")));
			} catch (NumberFormatException e) {
				price = java.math.BigDecimal.ZERO;
			}
			if (price.signum() <= 0) return BackendStub.fail("请输入消费金额");
			member.put("totalprice", spent.add(price).toPlainString());
			member.put("count", number(member.get("count")) + 1);
			return BackendStub.ok(member);
		}
		Map<String, Object> user = BackendStub.userByPhone(String.valueOf(member.get("phone")));
		return BackendStub.ok(BackendStub.map("price", spent.doubleValue(), "gold", number(user == null ? null : user.get("gold"))));
	}

	private static Object nearMessage(String coll, String shopId, Map<String, String> q, Map<String, Object> me) {
		int type = number(q.get("type"));
		int count = type == 1 ? members(shopId).size() : BackendStub.table("user").size() - 1;
		String content = q.getOrDefault("content", "");
		int texts = Math.max(1, (content.length() + 69) / 70);
		java.math.BigDecimal price = new java.math.BigDecimal("0.10");
		java.math.BigDecimal total = price.multiply(java.math.BigDecimal.valueOf((long) count * texts));
		if ("1".equals(q.get("model"))) {
			return BackendStub.ok(BackendStub.map("desc", type == 1 ? "短信发给本店全部会员，每70字计一条" : "短信发给店铺周边三公里内的用户，每70字计一条",
					"count", String.valueOf(count), "msgcount", String.valueOf(texts), "price", price.toPlainString(),
					"totalprice", total.toPlainString()));
		}
		if (content.isEmpty()) return BackendStub.fail("请输入短信内容");
		if (count == 0) return BackendStub.fail(type == 1 ? "暂无会员" : "周边暂无用户");
		java.math.BigDecimal balance = new java.math.BigDecimal(String.valueOf(me.getOrDefault("balance", "0")));
		if (balance.compareTo(total) < 0) return BackendStub.fail("余额不足");
		me.put("balance", balance.subtract(total).setScale(2).toPlainString());
		Map<String, Object> rec = BackendStub.newRecord(q, me);
		rec.put("shopid", shopId);
		rec.put("totalprice", total.toPlainString());
		BackendStub.table(coll).put((String) rec.get("id"), rec);
		return BackendStub.ok("");
	}

	private static Object exchange(String kind, String coll, String shopId, Map<String, String> q) {
		if (kind.equals("exchangegoods")) {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> g : newest("good")) {
				if (!shopId.equals(String.valueOf(g.get("shopid"))) || number(g.get("gold")) <= 0) continue;
				Map<String, Object> v = new LinkedHashMap<>(g);
				v.put("sumcount", number(g.get("stock")) + number(g.get("sellcount")));
				out.add(v);
			}
			return BackendStub.page(out, q);
		}
		Map<String, Object> g = BackendStub.table("good").get(q.get("e_goods_id"));
		if (g == null || !shopId.equals(String.valueOf(g.get("shopid")))) return BackendStub.fail("商品不存在");
		Map<String, Object> user = q.get("phone") == null ? null : BackendStub.userByPhone(q.get("phone"));
		if (user == null) return BackendStub.fail("该用户不存在");
		if (number(g.get("stock")) <= 0) return BackendStub.fail("库存不足");
		if (number(user.get("gold")) < number(g.get("gold"))) return BackendStub.fail("熊猫币不足");
		user.put("gold", String.valueOf(number(user.get("gold")) - number(g.get("gold"))));
		g.put("stock", String.valueOf(number(g.get("stock")) - 1));
		g.put("sellcount", number(g.get("sellcount")) + 1);
		Map<String, Object> rec = BackendStub.newRecord(q, user);
		rec.put("shopid", shopId);
		BackendStub.table(coll).put((String) rec.get("id"), rec);
		return BackendStub.ok("");
	}

	private static double fee(String id) {
		for (String[] d : DELIVERY) {
			if (d[0].equals(id)) return Double.parseDouble(d[2]);
		}
		return 0;
	}

	private static List<Map<String, Object>> newest(String coll) {
		List<Map<String, Object>> all = new ArrayList<>(BackendStub.table(coll).values());
		Collections.reverse(all);
		return all;
	}

	private static int number(Object o) {
		try {
			return o == null ? 0 : Integer.parseInt(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Object editGoods(String coll, String shopId, Map<String, String> q) {
		Map<String, Object> goods = BackendStub.table(coll).get(q.get("goodsid"));
		if (goods == null || !shopId.equals(String.valueOf(goods.get("shopid")))) return BackendStub.fail("商品不存在");
		switch (String.valueOf(q.get("type"))) {
		case "1":
			goods.put("status", 1);
			break;
		case "2":
			goods.put("status", 2);
			break;
		case "3":
			goods.put("saleprice", q.get("value"));
			break;
		case "4":
			goods.put("stock", q.get("value"));
			break;
		case "5":
			BackendStub.table(coll).remove(q.get("goodsid"));
			return BackendStub.ok("");
		default:
			return BackendStub.fail("参数错误");
		}
		return BackendStub.ok(goods);
	}
}
