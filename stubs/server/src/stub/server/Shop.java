package stub.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's shop kinds (routes.txt): the platform's catalogue (mall and shop
 * categories, two sample shops with goods and one that no one owns, beside the shops and goods
 * that merchants add to the collections "shop" and "good"), goods and shop views, collections
 * and follows, the cart of each user, settlement, orders made from the cart or a single goods,
 * and their status changes.
 * Records: cart {uid, goods_id, count, selected}; order {uid, shopid, list, address, status, ...};
 * collect {uid, type 1 goods / 2 shop, target}; follow {uid, target}; pindan {uid, shopid, goods,
 * totalprice, status} (a merge order at a supplier) and pindanaction {uid, pindanid, goods} (one
 * user's goods in it, settled and submitted by actionid); promotion {uid, goods_id, count, address,
 * hascount, totalcount} (a joint order of one goods that buyers nearby join, bought at once).
 */
final class Shop {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("mallcats", "shopcats", "fastcates", "brands",
			"shops", "shop", "caigoucates", "goodslist", "goods", "search", "cart", "cartadd", "cartset", "cartdel", "cartsel",
			"cartnum", "cartsum", "settle", "submit", "orders", "order", "orderset", "collect", "collects", "follow", "consumption",
			"pindans", "pindanadd", "pindanjoin", "joints", "jointadd", "jointjoin", "lookreturn", "processreturn", "hasshop"));

	/** Sample shops: id, owner uid (0: none, a user may claim it), name, address, contact, shop category, purchase type (1: merge orders). */
	private static final String[][] SHOPS = {
			{"1", "90001", "爱生活便利店", "天河路100号", "13800000001", "1", "0"},
			{"2", "90002", "鲜果园水果店", "体育西路8号", "13800000002", "2", "1"},
			{"3", "0", "街坊杂货铺", "天河路120号", "13800000003", "1", "0"}};
	/** Sample goods: id, shop id, name, price, stock, gold, goods category, brand. */
	private static final String[][] GOODS = {
			{"101", "1", "矿泉水", "2.00", "100", "1", "11", "农夫山泉"},
			{"102", "1", "方便面", "4.50", "50", "2", "12", "康师傅"},
			{"103", "1", "纯牛奶", "6.00", "30", "3", "11", "蒙牛"},
			{"201", "2", "红富士苹果", "8.80", "40", "4", "13", "鲜果园"},
			{"202", "2", "香蕉", "5.50", "60", "2", "13", "鲜果园"}};
	/** Specs of sample goods: goods id, spec name, its choices. */
	private static final String[][] SPECS = {{"201", "重量", "500g", "1kg"}, {"201", "产地", "山东", "陕西"},
			{"202", "规格", "单根", "一把"}};
	/** Goods categories under the mall's top categories: id, name, top category. */
	private static final String[][] CATES = {{"11", "饮料", "2"}, {"12", "食品", "2"}, {"13", "水果", "3"}};
	private static final String[][] TOPS = {{"1", "热卖"}, {"2", "食品饮料"}, {"3", "生鲜水果"}};
	private static final String[][] SHOP_CATES = {{"1", "便利店"}, {"2", "水果店"}};

	private Shop() {
	}

	/** coll is the route's collection, arg its fields (see routes.txt). */
	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		catalogue();
		switch (kind) {
		case "mallcats":
			return BackendStub.ok(mallCategories());
		case "shopcats": {
			// With a shop id: the categories of that shop's goods; without: the shop categories.
			List<Object> out = new ArrayList<>();
			if (p.containsKey("id")) {
				Set<String> ids = new HashSet<>();
				for (Map<String, Object> g : goods(null, p.get("id"), null)) ids.add(String.valueOf(g.get("cateid")));
				for (String[] c : CATES) {
					if (ids.contains(c[0])) out.add(BackendStub.map("id", c[0], "name", c[1], "parentid", 0, "logo", ""));
				}
				return BackendStub.ok(out);
			}
			for (String[] c : SHOP_CATES) out.add(BackendStub.map("id", c[0], "name", c[1], "parentid", 0, "logo", ""));
			return BackendStub.ok(out);
		}
		case "fastcates": {
			List<Object> out = new ArrayList<>();
			for (String[] c : SHOP_CATES) out.add(BackendStub.map("id", Integer.valueOf(c[0]), "name", c[1]));
			return BackendStub.ok(out);
		}
		case "brands": {
			Set<String> brands = new java.util.LinkedHashSet<>();
			for (Map<String, Object> g : goods(p.get("cateid"), null, null)) {
				if (g.get("brand") != null) brands.add((String) g.get("brand"));
			}
			// The brand list leads with "全部" (no brand), the row that the brand menu takes as all.
			List<Object> out = new ArrayList<>();
			out.add(BackendStub.map("brand", "全部"));
			for (String b : brands) out.add(BackendStub.map("brand", b));
			return BackendStub.ok(out);
		}
		case "shops": {
			// By the shortcut class (fastcateid) and the class picked from the class list (cateid).
			String cateid = p.get("cateid");
			List<Object> out = new ArrayList<>();
			for (Object s : shops(p.get("fastcateid"), null, me)) {
				if (empty(cateid) || "0".equals(cateid) || cateid.equals(String.valueOf(((Map<?, ?>) s).get("cateid")))) out.add(s);
			}
			return BackendStub.page(out, p);
		}
		case "caigoucates": {
			// The suppliers to purchase from: one top entry, the shop categories, each with its shops.
			List<Object> left = new ArrayList<>();
			for (String[] c : SHOP_CATES) {
				List<Object> right = new ArrayList<>();
				for (Map<String, Object> s : BackendStub.table("shop").values()) {
					if (c[0].equals(s.get("cateid"))) right.add(BackendStub.map("id", s.get("id"), "name", s.get("name"), "logo", ""));
				}
				left.add(BackendStub.map("id", c[0], "name", c[1], "list", right));
			}
			return BackendStub.ok(Arrays.asList(BackendStub.map("id", "1", "name", "供应商", "list", left)));
		}
		case "shop": {
			// arg "purchase": as a supplier (type 1: its buyers merge their orders, pindantext: the
			// open merge orders).
			Map<String, Object> shop = BackendStub.table("shop").get(first(p, "id", "shopid"));
			if (shop == null) return BackendStub.fail("商铺不存在");
			Map<String, Object> v = shopView(shop, me);
			// As the nearby shop's detail reads it: its class, hours, owner, whether it has coupons,
			// and the caller's member card (ismember, isjoin).
			for (String[] c : SHOP_CATES) {
				if (c[0].equals(String.valueOf(shop.get("cateid")))) v.putIfAbsent("categoryName", c[1]);
			}
			v.putIfAbsent("shophours", v.get("open_start_time") + "-" + v.get("open_end_time"));
			v.putIfAbsent("logolarge", v.get("logo"));
			Map<String, Object> owner = BackendStub.table("user").get(String.valueOf(shop.get("uid")));
			if (owner != null) v.put("user", BackendStub.map("uid", owner.get("uid"), "name", owner.get("name"), "head", owner.get("head")));
			int coupons = 0;
			for (Map<String, Object> c : BackendStub.table("coupon").values()) {
				if (String.valueOf(shop.get("id")).equals(String.valueOf(c.get("shopid")))) coupons++;
			}
			v.put("iscoupons", coupons > 0 ? 1 : 0);
			v.put("ismember", String.valueOf(v.get("is_member")));
			v.put("isjoin", String.valueOf(v.get("is_member")));
			if (arg.contains("purchase")) {
				v.put("type", number(shop.get("caigoutype"), 0));
				v.put("typetext", number(shop.get("caigoutype"), 0) == 1 ? "本店支持拼单采购" : "");
				int open = pindans((String) shop.get("id")).size();
				v.put("pindantext", open == 0 ? "" : open + "个拼单进行中，点击参与");
			}
			return BackendStub.ok(v);
		}
		case "joints": {
			// The joint orders still open (fewer buyers than totalcount), of one goods (id) or all.
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> j : BackendStub.table(coll).values()) {
				if ((empty(p.get("id")) || p.get("id").equals(j.get("goods_id")))
						&& number(j.get("hascount"), 0) < number(j.get("totalcount"), 0)) out.add(j);
			}
			return BackendStub.page(out, p);
		}
		case "hasshop": {
			// Whether a shop was opened in the community posted as comid (hasShop 1 or 0).
			int has = 0;
			for (Map<String, Object> s : BackendStub.table(coll).values()) {
				if (!empty(p.get("comid")) && p.get("comid").equals(String.valueOf(s.get("comid")))) has = 1;
			}
			return BackendStub.ok(BackendStub.map("hasShop", has));
		}
		case "pindans":
			// The open merge orders at a shop (id).
			return BackendStub.page(new ArrayList<Object>(pindans(p.get("id"))), p);
		case "goodslist": {
			// A shop's goods (arg "shop": id, else shopid) or the mall's, by category, brand and
			// words; arg "purchase": as the purchase screens read them (price, count: the stock,
			// currentCount: in the purchase cart).
			String shopId = p.containsKey("shopid") ? p.get("shopid") : arg.contains("shop") ? p.get("id") : null;
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> g : goods(first(p, "cateid", "cat_id", "shopcateid"), shopId, first(p, "keywords", "keyword"))) {
				if (!empty(p.get("brand")) && !p.get("brand").equals(g.get("brand"))) continue;
				Map<String, Object> v = goodsView(g, me);
				if (arg.contains("purchase")) {
					Map<String, Object> row = me == null ? null : cartRow("caigoucart", (String) me.get("uid"), (String) g.get("id"));
					v.put("price", v.get("saleprice"));
					v.put("goods_no", "NO." + g.get("id"));
					v.put("unit", "件");
					v.put("size", "");
					v.put("count", v.get("stock"));
					v.put("currentCount", String.valueOf(row == null ? 0 : number(row.get("count"), 0)));
				}
				out.add(v);
			}
			return BackendStub.page(out, p);
		}
		case "goods": {
			// A user's look at a goods is kept in its look records (collection lookrecord, id: the goods').
			Map<String, Object> g = BackendStub.table("good").get(first(p, "goodsid", "id"));
			if (g == null) return BackendStub.fail("商品不存在");
			Map<String, Object> v = goodsView(g, me);
			v.put("size", specs((String) g.get("id"), p.get("size")));
			if (me != null) {
				BackendStub.table("lookrecord").put(me.get("uid") + "_" + g.get("id"), BackendStub.map("id", g.get("id"),
						"uid", me.get("uid"), "name", g.get("name"), "logo", v.get("logo"), "saleprice", v.get("saleprice"),
						"createtime", System.currentTimeMillis() / 1000));
			}
			return BackendStub.ok(v);
		}
		case "search": {
			// searchtype 1: goods, 2: shops; the words are kept as the user's search history.
			String words = p.get("keyword");
			if (empty(words)) return BackendStub.fail("请输入搜索内容");
			if (me != null) {
				Map<String, String> h = new LinkedHashMap<>();
				h.put("keyword", words);
				h.put("name", words);
				h.put("search_type", p.getOrDefault("searchtype", "1"));
				Map<String, Object> rec = BackendStub.newRecord(h, me);
				BackendStub.table(coll).put((String) rec.get("id"), rec);
			}
			List<Object> out = new ArrayList<>();
			if ("2".equals(p.get("searchtype"))) {
				out.addAll(shops(null, words, me));
			} else {
				for (Map<String, Object> g : goods(null, null, words)) out.add(goodsView(g, me));
			}
			return BackendStub.page(out, p);
		}
		case "collects": {
			// action 1: the goods, 2: the shops that the user collected; others: the route's records.
			String action = p.get("action");
			if (!"1".equals(action) && !"2".equals(action)) return BackendStub.list(coll, arg, p, me);
			if (me == null) return BackendStub.fail("请先登录");
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : BackendStub.table("collect").values()) {
				if (!me.get("uid").equals(c.get("uid")) || !action.equals(c.get("type"))) continue;
				Map<String, Object> rec = BackendStub.table(action.equals("1") ? "good" : "shop").get(c.get("target"));
				if (rec == null) continue;
				Map<String, Object> v = action.equals("1") ? goodsView(rec, me) : shopView(rec, me);
				v.put("collectid", c.get("id"));
				v.put("collecttime", c.get("createtime"));
				out.add(v);
			}
			return BackendStub.page(out, p);
		}
		default:
			break;
		}
		if (me == null) return BackendStub.fail("请先登录");
		String uid = (String) me.get("uid");
		switch (kind) {
		case "collect":
		case "follow": {
			// action 0 adds, 1 removes; arg: the collected type (collect only).
			String id = first(p, "id", "shopid");
			if (BackendStub.table(kind.equals("collect") && arg.equals("1") ? "good" : "shop").get(id) == null) {
				return BackendStub.fail(arg.equals("1") ? "商品不存在" : "商铺不存在");
			}
			String table = kind.equals("collect") ? "collect" : "follow";
			Map<String, Object> mark = mark(table, uid, arg, id);
			if ("1".equals(p.get("action"))) {
				if (mark != null) BackendStub.table(table).remove(mark.get("id"));
			} else if (mark == null) {
				Map<String, String> f = new LinkedHashMap<>();
				f.put("type", arg);
				f.put("target", id);
				Map<String, Object> rec = BackendStub.newRecord(f, me);
				BackendStub.table(table).put((String) rec.get("id"), rec);
			}
			return BackendStub.ok("");
		}
		case "pindanadd":
		case "pindanjoin": {
			// Starts a merge order at a shop (id), or joins one (pindanid), with the posted goods
			// [{id, count}]; answers the action (actionid) that the confirm screen settles and submits.
			Object goods = empty(p.get("goods")) ? null : Json.parse(p.get("goods"));
			if (!(goods instanceof List) || ((List<?>) goods).isEmpty()) return BackendStub.fail("请选择拼单的商品");
			Map<String, Object> pindan;
			if (kind.equals("pindanjoin")) {
				pindan = BackendStub.table(coll).get(p.get("pindanid"));
				if (pindan == null || !"0".equals(String.valueOf(pindan.get("status")))) return BackendStub.fail("拼单不存在");
			} else {
				if (BackendStub.table("shop").get(p.get("id")) == null) return BackendStub.fail("商铺不存在");
				Map<String, String> f = new LinkedHashMap<>();
				f.put("shopid", p.get("id"));
				pindan = BackendStub.newRecord(f, me);
				pindan.put("username", me.get("name"));
				pindan.put("status", 0);
				pindan.put("ispay", 0);
				pindan.put("isMerge", 0);
				pindan.put("parentid", "0");
				pindan.put("distance", "0.5km");
				pindan.put("address", address(uid, null));
				BackendStub.table(coll).put((String) pindan.get("id"), pindan);
			}
			Map<String, String> f = new LinkedHashMap<>();
			f.put("pindanid", (String) pindan.get("id"));
			Map<String, Object> action = BackendStub.newRecord(f, me);
			action.put("goods", goods);
			List<Map<String, Object>> items = items(cart(""), uid, BackendStub.map("actionid", "x"), action);
			if (items == null) return BackendStub.fail("商品不存在");
			BackendStub.table("pindanaction").put((String) action.get("id"), action);
			StringBuilder names = new StringBuilder(String.valueOf(pindan.getOrDefault("goods", "")));
			for (Map<String, Object> item : items) {
				names.append(names.length() == 0 ? "" : ",").append(((Map<?, ?>) item.get("goods")).get("name")).append("x").append(item.get("count"));
			}
			pindan.put("goods", names.toString());
			pindan.put("totalprice", new BigDecimal(String.valueOf(number(pindan.get("totalprice")))).add(total(items, "saleprice")).toPlainString());
			return BackendStub.ok(BackendStub.map("actionid", action.get("id")));
		}
		case "jointadd":
		case "jointjoin": {
			// Starts a joint order of a goods (id) at the posted address, or joins one (proid);
			// answers its actionid, with which the goods is then bought at once.
			Map<String, Object> g = BackendStub.table("good").get(p.get("id"));
			if (g == null) return BackendStub.fail("商品不存在");
			if (empty(p.get("detail"))) return BackendStub.fail("请选择地址");
			Map<String, Object> joint;
			if (kind.equals("jointjoin")) {
				joint = BackendStub.table(coll).get(p.get("proid"));
				if (joint == null || number(joint.get("hascount"), 0) >= number(joint.get("totalcount"), 0)) return BackendStub.fail("拼单已满或不存在");
				joint.put("hascount", number(joint.get("hascount"), 0) + 1);
			} else {
				Map<String, String> f = new LinkedHashMap<>();
				f.put("goods_id", p.get("id"));
				f.put("count", p.getOrDefault("count", "1"));
				joint = BackendStub.newRecord(f, me);
				joint.put("goodsName", g.get("name"));
				joint.put("shopid", shopId(g));
				joint.put("address", BackendStub.map("name", p.get("name"), "phone", p.get("phone"), "detail", p.get("detail")));
				joint.put("lat", number(p.get("lat")));
				joint.put("lng", number(p.get("lng")));
				joint.put("hascount", 1);
				joint.put("totalcount", 3);
				joint.put("limitcount", "3");
				joint.put("distance", 500);
				joint.put("parentid", "0");
				joint.put("endtime", System.currentTimeMillis() / 1000 + 86400);
				BackendStub.table(coll).put((String) joint.get("id"), joint);
			}
			return BackendStub.ok(BackendStub.map("actionid", joint.get("id")));
		}
		case "cartnum":
			return BackendStub.ok(BackendStub.map("cartcount", String.valueOf(cartCount(coll, uid))));
		case "cart":
			return BackendStub.ok(cartView(coll, uid));
		case "cartsum": {
			// The count and total of a shop's (id) goods in the cart.
			int n = 0;
			BigDecimal sum = BigDecimal.ZERO;
			for (Map<String, Object> row : cartRows(coll, uid)) {
				Map<String, Object> g = BackendStub.table("good").get(row.get("goods_id"));
				if (g == null || !shopId(g).equals(p.get("id"))) continue;
				int count = number(row.get("count"), 0);
				n += count;
				sum = sum.add(new BigDecimal(String.valueOf(number(g.get("saleprice")))).multiply(BigDecimal.valueOf(count)));
			}
			return BackendStub.ok(BackendStub.map("number", String.valueOf(n), "totalprice", sum.setScale(2).toPlainString()));
		}
		case "cartadd": {
			Map<String, Object> g = BackendStub.table("good").get(p.get("id"));
			if (g == null) return BackendStub.fail("商品不存在");
			int count = number(p.get("count"), 1);
			Map<String, Object> row = cartRow(coll, uid, p.get("id"));
			int now = (row == null ? 0 : number(row.get("count"), 0)) + count;
			if (now > number(g.get("stock"), 0)) return BackendStub.fail("库存不足");
			if (row == null) {
				Map<String, String> f = new LinkedHashMap<>();
				f.put("goods_id", p.get("id"));
				Map<String, Object> rec = BackendStub.newRecord(f, me);
				rec.put("selected", 0);
				BackendStub.table(coll).put((String) rec.get("id"), rec);
				row = rec;
			}
			row.put("count", now);
			return BackendStub.ok(BackendStub.map("cartcount", String.valueOf(cartCount(coll, uid))));
		}
		case "cartset": {
			Map<String, Object> row = cartRow(coll, uid, p.get("id"));
			if (row == null) return BackendStub.fail("购物车中没有该商品");
			int count = number(p.get("count"), 0);
			if (count <= 0) return BackendStub.fail("商品数量不能为0");
			Map<String, Object> g = BackendStub.table("good").get(p.get("id"));
			if (g != null && count > number(g.get("stock"), 0)) return BackendStub.fail("库存不足");
			row.put("count", count);
			return BackendStub.ok(cartView(coll, uid));
		}
		case "cartdel":
			for (String id : p.getOrDefault("id", "").split(",")) {
				Map<String, Object> row = cartRow(coll, uid, id);
				if (row != null) BackendStub.table(coll).remove(row.get("id"));
			}
			return BackendStub.ok(cartView(coll, uid));
		case "cartsel": {
			// action 0: the goods ids, 1: the shops' goods, 2: all shops'; type 1 selects, 0 clears.
			Set<String> ids = new HashSet<>(Arrays.asList(p.getOrDefault("id", "").split(",")));
			int selected = "1".equals(p.get("type")) ? 1 : 0;
			boolean byShop = !"0".equals(p.getOrDefault("action", "0"));
			for (Map<String, Object> row : cartRows(coll, uid)) {
				Map<String, Object> g = BackendStub.table("good").get(row.get("goods_id"));
				String key = byShop ? (g == null ? "" : shopId(g)) : (String) row.get("goods_id");
				if (ids.contains(key)) row.put("selected", selected);
			}
			return BackendStub.ok(cartView(coll, uid));
		}
		case "settle": {
			// arg: the cart (default "cart"). A goods bought at once (id, count) stays the user's
			// pending purchase, which the cart's settlement answers while no cart goods are
			// selected (the confirm screen refreshes its fees there in both cases).
			List<Map<String, Object>> items = items(cart(arg), uid, p);
			Map<String, Object> now = BackendStub.table("nowbuy").get(uid + "_" + cart(arg));
			if (p.containsKey("id")) {
				BackendStub.table("nowbuy").put(uid + "_" + cart(arg), BackendStub.map("id", p.get("id"), "count", p.get("count")));
			} else if (items != null && items.isEmpty() && now != null && !merge(p)) {
				items = items(cart(arg), uid, now, null);
			}
			if (items == null) return BackendStub.fail("商品不存在");
			Map<String, Object> address = address(uid, p.get("addressid"));
			return BackendStub.ok(settlement(items, address, me));
		}
		case "submit": {
			// The selected goods of the cart arg (default "cart"), or the posted goods id and count,
			// become one order a shop in the collection coll.
			Map<String, Object> address = address(uid, p.get("addressid"));
			if (address.get("id") == null && empty(p.get("service_id"))) return BackendStub.fail("请选择收货地址");
			List<Map<String, Object>> items = items(cart(arg), uid, p);
			if (items == null || items.isEmpty()) return BackendStub.fail("请选择购买的商品");
			Map<String, List<Map<String, Object>>> byShop = byShop(items);
			BigDecimal pay = BigDecimal.ZERO;
			Map<String, Object> first = null;
			for (Map.Entry<String, List<Map<String, Object>>> e : byShop.entrySet()) {
				Map<String, Object> order = order(coll, me, e.getKey(), e.getValue(), address, p);
				pay = pay.add(new BigDecimal(String.valueOf(order.get("totalprice"))));
				if (first == null) first = order;
			}
			if (p.containsKey("id")) {
				BackendStub.table("nowbuy").remove(uid + "_" + cart(arg));
			} else if (merge(p)) {
				BackendStub.table("pindanaction").remove(p.get("actionid"));
			} else {
				for (Map<String, Object> item : items) BackendStub.table(cart(arg)).remove(item.get("rowid"));
			}
			return BackendStub.ok(BackendStub.map("order", BackendStub.map("id", first.get("id"),
					"totalprice", first.get("totalprice"), "gold", first.get("gold")), "payprice", pay.doubleValue(),
					"user", BackendStub.pub(me)));
		}
		case "consumption": {
			// The user's spending at a shop (id): its paid orders (status past 0, not cancelled 6).
			BigDecimal sum = BigDecimal.ZERO;
			int times = 0, gold = 0;
			for (Map<String, Object> o : BackendStub.table("order").values()) {
				if (uid.equals(o.get("uid")) && String.valueOf(p.get("id")).equals(o.get("shopid"))
						&& !"0".equals(o.get("status")) && !"6".equals(o.get("status"))) {
					sum = sum.add(new BigDecimal(String.valueOf(o.get("totalprice"))));
					gold += number(o.get("gold"), 0);
					times++;
				}
			}
			return BackendStub.ok(BackendStub.map("sumprice", sum.doubleValue(), "gold", gold, "integral", "0", "zk", "10",
					"xfcs", times, "balance", 0, "shopbalance", "0.00"));
		}
		case "orders": {
			// action: the tab of my orders (0 all, 1 to pay, 2 to send, 3 to receive, 4 to comment,
			// 5 exchange, 6 return).
			String[] status = {null, "0", "1", "2", "3", "8", "4"};
			int action = number(p.get("action"), 0);
			String want = action >= 0 && action < status.length ? status[action] : null;
			List<Object> out = new ArrayList<>();
			List<Map<String, Object>> all = new ArrayList<>(BackendStub.table(coll).values());
			java.util.Collections.reverse(all);
			for (Map<String, Object> o : all) {
				if (!uid.equals(o.get("uid")) || (want != null && !want.equals(o.get("status")))) continue;
				if (action == 4 && number(o.get("iscomment"), 0) == 1) continue;
				out.add(o);
			}
			return BackendStub.page(out, p);
		}
		case "order": {
			Map<String, Object> o = BackendStub.table(coll).get(first(p, "id", "orderid"));
			if (o == null || !uid.equals(o.get("uid"))) return BackendStub.fail("订单不存在");
			Map<String, Object> v = new LinkedHashMap<>(o);
			Map<String, Object> shop = BackendStub.table("shop").get(o.get("shopid"));
			v.put("shop", shop == null ? BackendStub.map() : shopView(shop, me));
			return BackendStub.ok(v);
		}
		case "orderset": {
			// arg: "from>to": the status that the order must have (any: *) and the one it gets. The
			// buyer or the shop's owner changes it.
			Map<String, Object> o = BackendStub.table(coll).get(first(p, "id", "orderid"));
			Map<String, Object> shop = o == null ? null : BackendStub.table("shop").get(o.get("shopid"));
			if (o == null || !uid.equals(o.get("uid")) && (shop == null || !uid.equals(shop.get("uid")))) {
				return BackendStub.fail("订单不存在");
			}
			String[] ft = arg.split(">");
			if (!ft[0].equals("*") && !Arrays.asList(ft[0].split("\\|")).contains(o.get("status"))) {
				return BackendStub.fail("订单状态不允许此操作");
			}
			o.put("status", ft[1]);
			if (!empty(p.get("goods_id")) && !empty(p.get("reason"))) {
				// An after-sales request of one goods (type 1 return, 2 exchange): its line shows
				// it (status 1), lookreturn answers it and the shop's owner processes it.
				Map<String, String> f = new LinkedHashMap<>();
				f.put("orderid", (String) o.get("id"));
				f.put("goodsid", p.get("goods_id"));
				f.put("type", p.getOrDefault("type", "1"));
				f.put("reason", p.get("reason"));
				Map<String, Object> rec = BackendStub.newRecord(f, me);
				rec.put("status", 0);
				BackendStub.table("return").put((String) rec.get("id"), rec);
				orderLine(o, p.get("goods_id")).put("status", 1);
			}
			return BackendStub.ok("");
		}
		case "lookreturn":
		case "processreturn": {
			// The after-sales request of a goods (goods_id) of an order (order_id), to its buyer or
			// the shop's owner; processreturn: the owner answers it (status 1 agrees, 2 refuses, with
			// shopreason) and the goods' line shows it done (status 3).
			Map<String, Object> o = BackendStub.table("order").get(p.get("order_id"));
			Map<String, Object> shop = o == null ? null : BackendStub.table("shop").get(o.get("shopid"));
			boolean owner = shop != null && uid.equals(shop.get("uid"));
			Map<String, Object> req = null;
			for (Map<String, Object> r : BackendStub.table("return").values()) {
				if (o != null && o.get("id").equals(r.get("orderid")) && String.valueOf(p.get("goods_id")).equals(r.get("goodsid"))) req = r;
			}
			if (req == null || !uid.equals(o.get("uid")) && !owner) return BackendStub.fail("售后申请不存在");
			if (kind.equals("processreturn")) {
				if (!owner) return BackendStub.fail("没有权限");
				if (number(req.get("status"), 0) != 0) return BackendStub.fail("该售后已处理");
				if (!"1".equals(p.get("status")) && !"2".equals(p.get("status"))) return BackendStub.fail("请选择同意或拒绝");
				req.put("status", Integer.parseInt(p.get("status")));
				req.put("shopreason", p.getOrDefault("shopreason", ""));
				req.put("finishtime", System.currentTimeMillis() / 1000);
				orderLine(o, p.get("goods_id")).put("status", 3);
				return BackendStub.ok("");
			}
			Map<String, Object> v = new LinkedHashMap<>(req);
			Map<?, ?> line = orderLine(o, p.get("goods_id"));
			v.put("goodsInfo", BackendStub.map("logo", line.get("logo"), "name", line.get("name"), "saleprice", line.get("saleprice"),
					"count", line.get("buycount")));
			return BackendStub.ok(v);
		}
		default:
			return BackendStub.fail("routes.txt: unknown kind " + kind);
		}
	}

	// ---------------------------------------------------------------- catalogue

	/** Puts the sample shops and goods in the store (again after a reset). */
	static void catalogue() {
		if (BackendStub.table("shop").containsKey(SHOPS[0][0])) return;
		for (String[] s : SHOPS) {
			if (!s[1].equals("0")) BackendStub.table("user").putIfAbsent(s[1], BackendStub.map("uid", s[1], "phone", "", "name", s[2],
					"head", "", "gender", "", "sign", "", "createtime", 0L));
			BackendStub.table("shop").put(s[0], BackendStub.map("id", s[0], "uid", s[1], "name", s[2], "address", s[3],
					"contact", s[4], "cateid", s[5], "caigoutype", s[6], "logo", "", "description", s[2] + "，欢迎光临",
					"lat", "23.135", "lng", "113.327", "createtime", 0L));
		}
		for (String[] g : GOODS) {
			BackendStub.table("good").put(g[0], BackendStub.map("id", g[0], "shopid", g[1], "name", g[2],
					"saleprice", g[3], "stock", g[4], "gold", g[5], "cateid", g[6], "brand", g[7], "logo", "",
					"description", g[2], "status", 1, "createtime", 0L));
		}
		// The fruit shop's goods have two pictures each (plain colours), served under /upload/.
		for (String id : new String[] {"201", "202"}) {
			StringBuilder pics = new StringBuilder();
			for (int i = 1; i <= 2; i++) {
				String name = "goods_" + id + "_" + i + ".png";
				BackendStub.files.put(name, picture(i == 1 ? 0xE53935 : 0xFDD835));
				pics.append(i == 1 ? "" : ",").append("http://www.shop.example/upload/").append(name);
			}
			BackendStub.table("good").get(id).put("pic", pics.toString());
		}
	}

	/** A small PNG of one colour. */
	private static byte[] picture(int rgb) {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
		}
		return BackendStub.png(image);
	}

	private static List<Object> mallCategories() {
		List<Object> out = new ArrayList<>();
		for (String[] top : TOPS) {
			List<Object> child = new ArrayList<>();
			if (top[0].equals("1")) {
				List<Object> hot = new ArrayList<>();
				for (Map<String, Object> g : goods(null, null, null)) hot.add(goodsView(g, null));
				child.add(BackendStub.map("id", 1, "name", top[1], "logo", "", "goodsList", hot));
			} else {
				List<Object> cates = new ArrayList<>();
				for (String[] c : CATES) {
					if (c[2].equals(top[0])) cates.add(BackendStub.map("id", Integer.valueOf(c[0]), "name", c[1], "logo", ""));
				}
				child.add(BackendStub.map("id", Integer.valueOf(top[0]) * 10, "name", top[1], "logo", "",
						"child", cates));
			}
			out.add(BackendStub.map("id", Integer.valueOf(top[0]), "name", top[1], "is_hot", top[0].equals("1") ? 1 : 0,
					"ad", top[0].equals("1") ? ads() : new ArrayList<>(), "child", child));
		}
		return out;
	}

	/** The hot category's banners: the first goods (type 0), the first goods category (type 1) and the seeded ones (a link: type 2). */
	private static List<Object> ads() {
		List<Object> ads = new ArrayList<>();
		ads.add(BackendStub.map("id", 1, "type", 0, "cate_id", GOODS[0][0], "logo", "", "content", GOODS[0][2]));
		ads.add(BackendStub.map("id", 2, "type", 1, "cate_id", CATES[0][0], "logo", "", "content", CATES[0][1]));
		Map<String, Object> hot = BackendStub.table("category").get("1");
		if (hot != null && hot.get("ad") instanceof List) ads.addAll((List<?>) hot.get("ad"));
		return ads;
	}

	/** The goods in a category (a goods category, or a top category for its ones), a shop, with words. */
	private static List<Map<String, Object>> goods(String cateid, String shopId, String words) {
		Set<String> cates = new HashSet<>();
		if (!empty(cateid) && !"0".equals(cateid)) {
			cates.add(cateid);
			for (String[] c : CATES) if (c[2].equals(cateid)) cates.add(c[0]);
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> g : BackendStub.table("good").values()) {
			if (g.get("name") == null) continue;
			if (!cates.isEmpty() && !cates.contains(String.valueOf(g.get("cateid")))) continue;
			if (!empty(shopId) && !shopId.equals(shopId(g))) continue;
			if (!empty(words) && !String.valueOf(g.get("name")).contains(words)
					&& !String.valueOf(g.get("description")).contains(words)) continue;
			out.add(g);
		}
		return out;
	}

	/** The open merge orders at a shop. */
	private static List<Map<String, Object>> pindans(String shopId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> d : BackendStub.table("pindan").values()) {
			if (String.valueOf(shopId).equals(d.get("shopid")) && "0".equals(String.valueOf(d.get("status")))) out.add(d);
		}
		return out;
	}

	private static List<Object> shops(String cateid, String words, Map<String, Object> me) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> s : BackendStub.table("shop").values()) {
			if (s.get("name") == null) continue;
			if (!empty(cateid) && !"0".equals(cateid) && !cateid.equals(String.valueOf(s.get("cateid")))) continue;
			if (!empty(words) && !String.valueOf(s.get("name")).contains(words)) continue;
			out.add(shopView(s, me));
		}
		return out;
	}

	private static String shopId(Map<String, Object> g) {
		Object id = g.containsKey("shop_id") ? g.get("shop_id") : g.get("shopid");
		return id == null ? "" : String.valueOf(id);
	}

	static Map<String, Object> shopView(Map<String, Object> s, Map<String, Object> me) {
		Map<String, Object> v = new LinkedHashMap<>(s);
		String uid = me == null ? null : (String) me.get("uid");
		v.putIfAbsent("logo", "");
		v.putIfAbsent("contact", "");
		v.put("distance", "0.5km");
		// hours posted as shophours "HH:mm-HH:mm" when the shop was opened, else the usual ones
		String[] hours = String.valueOf(s.getOrDefault("shophours", "08:00-22:00")).split("-", 2);
		v.putIfAbsent("open_start_time", hours[0]);
		v.putIfAbsent("open_end_time", hours.length > 1 ? hours[1] : "22:00");
		v.put("is_close", number(s.get("is_close"), 0));
		v.put("open_status", 1 - (Integer) v.get("is_close"));
		v.put("is_open_member", 0);
		List<Map<String, Object>> members = Merchant.members(String.valueOf(s.get("id")));
		int member = 0;
		for (Map<String, Object> m : members) {
			if (uid != null && uid.equals(String.valueOf(m.get("uid")))) member = 1;
		}
		v.put("is_member", member);
		v.put("membercount", members.size());
		v.put("is_follow", mark("follow", uid, "", (String) s.get("id")) == null ? 0 : 1);
		v.put("iscollection", mark("collect", uid, "2", (String) s.get("id")) == null ? 0 : 1);
		return v;
	}

	/** A goods as the lists and the detail read it: prices, pictures, its shop and comments. */
	static Map<String, Object> goodsView(Map<String, Object> g, Map<String, Object> me) {
		Map<String, Object> v = new LinkedHashMap<>(g);
		String uid = me == null ? null : (String) me.get("uid");
		String id = (String) g.get("id");
		double price = number(g.get("saleprice"));
		v.put("goods_id", id);
		v.put("shop_id", shopId(g));
		v.put("saleprice", price);
		v.put("normal_price", price);
		v.put("memberprice", 0);
		v.put("stock", number(g.get("stock"), 0));
		v.put("gold", number(g.get("gold"), 0));
		v.put("integral", String.valueOf(v.get("gold")));
		v.putIfAbsent("logo", "");
		v.putIfAbsent("description", "");
		v.put("status", 1);
		v.put("is_close", 0);
		List<Object> gallery = new ArrayList<>();
		for (String url : String.valueOf(g.getOrDefault("pic", g.get("logo"))).split(",")) {
			if (!url.isEmpty()) gallery.add(BackendStub.map("id", id, "originUrl", url, "smallUrl", url));
		}
		v.put("gallery", gallery);
		v.put("price", BackendStub.map("normal_price", price, "member_price", 0, "gold", String.valueOf(v.get("gold"))));
		List<Object> comments = new ArrayList<>();
		for (Map<String, Object> c : BackendStub.table("comment").values()) {
			if (id.equals(c.get("goods_id"))) comments.add(c);
		}
		v.put("comment", comments);
		v.put("totalcount", comments.size());
		v.put("okcount", String.valueOf(comments.size()));
		v.put("okrate", 1.0);
		v.put("salescount", 0);
		v.put("false_salescount", 0);
		v.put("iscollection", mark("collect", uid, "1", id) == null ? 0 : 1);
		Map<String, Object> row = uid == null ? null : cartRow("cart", uid, id);
		v.put("cart_count", row == null ? 0 : number(row.get("count"), 0));
		v.put("cartcount", String.valueOf(uid == null ? 0 : cartCount("cart", uid)));
		Map<String, Object> shop = BackendStub.table("shop").get(shopId(g));
		if (shop != null) v.put("shop_info", shopView(shop, me));
		v.put("like", new ArrayList<>());
		v.put("size", new ArrayList<>());
		v.put("fare", "0");
		v.put("sale_service", "");
		v.put("parameters", "");
		return v;
	}

	/** A goods' specs, each {id, name, list of {id, content}, selected: the choice in the chosen ones}. */
	private static List<Object> specs(String goodsId, String chosen) {
		List<String> picked = Arrays.asList(String.valueOf(chosen).split("&&"));
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < SPECS.length; i++) {
			if (!SPECS[i][0].equals(goodsId)) continue;
			List<Object> list = new ArrayList<>();
			String selected = "";
			for (int j = 2; j < SPECS[i].length; j++) {
				list.add(BackendStub.map("id", i + "_" + j, "content", SPECS[i][j]));
				if (picked.contains(SPECS[i][j])) selected = SPECS[i][j];
			}
			out.add(BackendStub.map("id", String.valueOf(i), "name", SPECS[i][1], "selected", selected, "list", list));
		}
		return out;
	}

	/** The user's collect or follow record of a target (type: "" for any). */
	private static Map<String, Object> mark(String table, String uid, String type, String target) {
		if (uid == null) return null;
		for (Map<String, Object> m : BackendStub.table(table).values()) {
			if (uid.equals(m.get("uid")) && String.valueOf(target).equals(m.get("target"))
					&& (type.isEmpty() || type.equals(m.get("type")))) return m;
		}
		return null;
	}

	// ---------------------------------------------------------------- cart and orders

	private static String cart(String arg) {
		return arg.isEmpty() ? "cart" : arg;
	}

	private static List<Map<String, Object>> cartRows(String table, String uid) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : BackendStub.table(table).values()) {
			if (uid.equals(row.get("uid"))) out.add(row);
		}
		return out;
	}

	private static Map<String, Object> cartRow(String table, String uid, String goodsId) {
		for (Map<String, Object> row : cartRows(table, uid)) {
			if (String.valueOf(goodsId).equals(row.get("goods_id"))) return row;
		}
		return null;
	}

	private static int cartCount(String table, String uid) {
		int n = 0;
		for (Map<String, Object> row : cartRows(table, uid)) n += number(row.get("count"), 0);
		return n;
	}

	/**
	 * The cart goods, each {rowid, goods, count}: the selected ones, the posted goods id and count,
	 * or the goods of the user's merge action (posted actionid).
	 */
	private static List<Map<String, Object>> items(String table, String uid, Map<String, String> p) {
		return items(table, uid, p, merge(p) ? BackendStub.table("pindanaction").get(p.get("actionid")) : null);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> items(String table, String uid, Map<String, ?> p, Map<String, Object> action) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (merge(p)) {
			if (action == null || !uid.equals(action.get("uid"))) return null;
			for (Object o : (List<Object>) action.get("goods")) {
				Map<String, Object> g = o instanceof Map ? BackendStub.table("good").get(String.valueOf(((Map<String, Object>) o).get("id"))) : null;
				if (g == null) return null;
				out.add(BackendStub.map("goods", g, "count", Math.max(1, number(((Map<String, Object>) o).get("count"), 1))));
			}
			return out;
		}
		if (p.containsKey("id")) {
			Map<String, Object> g = BackendStub.table("good").get(String.valueOf(p.get("id")));
			if (g == null) return null;
			out.add(BackendStub.map("goods", g, "count", Math.max(1, number(p.get("count"), 1))));
			return out;
		}
		for (Map<String, Object> row : cartRows(table, uid)) {
			Map<String, Object> g = BackendStub.table("good").get(row.get("goods_id"));
			if (g != null && number(row.get("selected"), 0) == 1) {
				out.add(BackendStub.map("rowid", row.get("id"), "goods", g, "count", number(row.get("count"), 1)));
			}
		}
		return out;
	}

	/** A merge order's action: an actionid without a goods id (a goods bought at once may carry its joint order's). */
	private static boolean merge(Map<String, ?> p) {
		return p.containsKey("actionid") && !p.containsKey("id");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Map<String, Object>>> byShop(List<Map<String, Object>> items) {
		Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
		for (Map<String, Object> item : items) {
			out.computeIfAbsent(shopId((Map<String, Object>) item.get("goods")), k -> new ArrayList<>()).add(item);
		}
		return out;
	}

	/** One goods line of a cart, a settlement or an order. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> line(Map<String, Object> item) {
		Map<String, Object> g = (Map<String, Object>) item.get("goods");
		Map<String, Object> v = goodsView(g, null);
		int count = (Integer) item.get("count");
		return BackendStub.map("id", g.get("id"), "goods_id", g.get("id"), "order_goods_id", g.get("id"),
				"name", g.get("name"), "logo", v.get("logo"), "saleprice", String.valueOf(v.get("saleprice")),
				"price", String.valueOf(v.get("saleprice")), "goods_price", v.get("saleprice"), "buycount", count,
				"gold", v.get("gold"), "stock", v.get("stock"), "gallery", v.get("gallery"), "goods_attr", "",
				"size", "", "unit", "", "extend", 0, "promid", 0, "status", 0, "iscomment", 0);
	}

	@SuppressWarnings("unchecked")
	private static BigDecimal total(List<Map<String, Object>> items, String field) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, Object> item : items) {
			Map<String, Object> g = (Map<String, Object>) item.get("goods");
			sum = sum.add(new BigDecimal(String.valueOf(number(g.get(field)))).multiply(BigDecimal.valueOf((Integer) item.get("count"))));
		}
		return sum;
	}

	/** The cart as the cart screen reads it: shops with their goods, and the selected goods' totals. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> cartView(String table, String uid) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> row : cartRows(table, uid)) {
			Map<String, Object> g = BackendStub.table("good").get(row.get("goods_id"));
			if (g != null) {
				all.add(BackendStub.map("goods", g, "count", number(row.get("count"), 1), "selected", number(row.get("selected"), 0)));
			}
		}
		List<Object> shops = new ArrayList<>();
		List<Map<String, Object>> selected = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, Object>>> e : byShop(all).entrySet()) {
			List<Object> lines = new ArrayList<>();
			int on = 0;
			for (Map<String, Object> item : e.getValue()) {
				Map<String, Object> line = line(item);
				line.put("selected", item.get("selected"));
				lines.add(line);
				if ((Integer) item.get("selected") == 1) {
					on++;
					selected.add(item);
				}
			}
			Map<String, Object> shop = BackendStub.table("shop").get(e.getKey());
			shops.add(BackendStub.map("id", e.getKey(), "name", shop == null ? "" : shop.get("name"),
					"selected", on == lines.size() ? 1 : 0, "list", lines));
		}
		return BackendStub.map("price", total(selected, "saleprice").doubleValue(), "gold", total(selected, "gold").intValue(),
				"list", shops);
	}

	/** The goods line of an order (an empty one when the order holds no such goods). */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> orderLine(Map<String, Object> order, String goodsId) {
		for (Object line : (List<Object>) order.getOrDefault("list", new ArrayList<>())) {
			if (String.valueOf(goodsId).equals(String.valueOf(((Map<String, Object>) line).get("goods_id")))) return (Map<String, Object>) line;
		}
		return new LinkedHashMap<>();
	}

	/** The address by id, else the user's newest one, else an empty one (no id). */
	private static Map<String, Object> address(String uid, String id) {
		Map<String, Object> a = id == null ? null : BackendStub.table("address").get(id);
		if (a != null && uid.equals(a.get("uid"))) return a;
		Map<String, Object> last = null;
		for (Map<String, Object> r : BackendStub.table("address").values()) {
			if (uid.equals(r.get("uid"))) last = r;
		}
		return last == null ? new LinkedHashMap<>() : last;
	}

	private static Map<String, Object> settlement(List<Map<String, Object>> items, Map<String, Object> address, Map<String, Object> me) {
		List<Object> shops = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, Object>>> e : byShop(items).entrySet()) {
			List<Object> lines = new ArrayList<>();
			int count = 0;
			for (Map<String, Object> item : e.getValue()) {
				lines.add(line(item));
				count += (Integer) item.get("count");
			}
			Map<String, Object> shop = BackendStub.table("shop").get(e.getKey());
			shops.add(BackendStub.map("id", e.getKey(), "name", shop == null ? "" : shop.get("name"), "shoptype", 0,
					"totalcount", String.valueOf(count), "price", total(e.getValue(), "saleprice").doubleValue(), "fare", "0",
					"head", "", "member_balance", 0, "list", lines, "farelist",
					Arrays.asList(BackendStub.map("id", "1", "name", "快递", "alias", "包邮", "fee", 0, "selected", 1))));
		}
		double price = total(items, "saleprice").doubleValue();
		return BackendStub.map("list", shops, "address", address, "price", price, "totalprice", price, "farefee", 0, "fare", "0",
				"balanceprice", 0, "memeberprice", 0, "de_gold", 0, "gold", total(items, "gold").intValue(),
				"user", BackendStub.map("gold", me.getOrDefault("gold", "0"), "balance", me.getOrDefault("balance", "0")));
	}

	private static Map<String, Object> order(String table, Map<String, Object> me, String shopId, List<Map<String, Object>> items,
			Map<String, Object> address, Map<String, String> p) {
		List<Object> lines = new ArrayList<>();
		for (Map<String, Object> item : items) lines.add(line(item));
		Map<String, Object> shop = BackendStub.table("shop").get(shopId);
		Map<String, String> f = new LinkedHashMap<>();
		f.put("shopid", shopId);
		f.put("message", p.getOrDefault("message", ""));
		Map<String, Object> o = BackendStub.newRecord(f, me);
		double price = total(items, "saleprice").doubleValue();
		o.put("shopname", shop == null ? "" : shop.get("name"));
		o.put("list", lines);
		o.put("address", new LinkedHashMap<>(address));
		o.put("totalprice", price);
		o.put("payprice", price);
		o.put("fareprice", "0");
		o.put("farename", "快递");
		o.put("gold", total(items, "gold").intValue());
		o.put("payment", "1");
		o.put("status", "0");
		o.put("ispay", "0");
		o.put("iscomment", 0);
		o.put("isQROrder", 0);
		o.put("sendnumber", "");
		o.put("invoice", "");
		BackendStub.table(table).put((String) o.get("id"), o);
		return o;
	}

	// ---------------------------------------------------------------- helpers

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (!empty(p.get(k))) return p.get(k);
		}
		return null;
	}

	static int number(Object o, int orElse) {
		try {
			return o == null ? orElse : (int) Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return orElse;
		}
	}

	private static double number(Object o) {
		try {
			return o == null ? 0 : new BigDecimal(String.valueOf(o)).doubleValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
