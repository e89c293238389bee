package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's kinds for a shop's VIP members, groups, welfare and coupons (routes.txt),
 * beside Merchant's. "The caller's shop" is the latest shop record (collection shop) whose uid is
 * the caller; the shop's members are the records of collection member with its shopid (VIP cards).
 *   vipshop            the caller's shop's figures: currentMember (today), totalMember, gold.
 *   vipmembers         the registered users among the caller's shop's members (action 1: today's).
 *   vipgroup           the member group of the shop posted as id (collection group, shopid): made
 *                      with the shop's registered members on the first call, members kept up.
 *   vipsend fields     a message from the caller's shop to its members (the required fields).
 *   welfare            the shop's welfare rows (WELFARE) with their rules (collection welfarerule).
 *   welfareadd         the owner adds a rule (posted JSON "rule") to row w_id; its desc is written.
 *   welfaredel         the owner removes rule ruleid of row w_id.
 *   couponadd          a coupon of the caller's shop (posted fields, picture URL as "pic"), none used.
 *   coupons            coupons with their shop, newest first; a posted id names the shop; filtered by type.
 *   grab               a user takes one of the coupon couponsid: its usenumber up by one while some are left.
 *   membershops        the shops of which the caller holds a card, with its spending there (sumfee).
 *   joinmember [leave] the caller takes a card of the shop posted as id (leave: gives his card back).
 *   sendgold           the owner gives each of the posted uids gold, taken from his own gold.
 */
final class Vip {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("vipshop", "vipmembers", "vipgroup", "vipsend",
			"welfare", "welfareadd", "welfaredel", "couponadd", "coupons", "grab", "membershops", "joinmember", "sendgold"));

	/** The welfare rows: name, is_must. Rows 1..5 take rules (VipBenefitsListAdapter's screens). */
	private static final String[][] WELFARE = { {"基本权益", "1"}, {"全场消费", "0"}, {"消费积分", "0"},
			{"生日福利", "0"}, {"会员日", "0"}, {"其他福利", "0"}};

	private Vip() {
	}

	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		Shop.catalogue();
		if (kind.equals("coupons")) return coupons(coll, p, me);
		if (me == null) return BackendStub.fail("请先登录");
		switch (kind) {
		case "vipshop":
			return shopFigures(me);
		case "vipmembers":
			return BackendStub.page(members(myShop(me), "1".equals(p.get("action"))), p);
		case "vipgroup":
			return group(coll, p.get("id"));
		case "vipsend":
			if (myShop(me) == null) return BackendStub.fail("店铺不存在");
			for (String need : arg.split(",")) {
				if (!need.isEmpty() && (p.get(need) == null || p.get(need).trim().isEmpty())) return BackendStub.fail("缺少参数: " + need);
			}
			return add(coll, p, me, myShop(me));
		case "couponadd":
			if (myShop(me) == null) return BackendStub.fail("店铺不存在");
			Map<String, Object> coupon = BackendStub.said(add(coll, p, me, myShop(me)), "发布成功");
			Map<String, Object> rec = BackendStub.table(coll).get(((Map<?, ?>) coupon.get("data")).get("id"));
			rec.put("usenumber", "0");
			rec.put("isuse", "0");
			rec.put("image", p.get("pic"));
			rec.put("imagelarge", p.get("pic"));
			return coupon;
		case "grab": {
			Map<String, Object> c = BackendStub.table(coll).get(p.get("couponsid"));
			if (c == null) return BackendStub.fail("优惠券不存在");
			int used = Integer.parseInt(String.valueOf(c.getOrDefault("usenumber", "0")));
			if (used >= Integer.parseInt(String.valueOf(c.getOrDefault("totalnumber", "0")))) return BackendStub.fail("优惠券已抢完");
			c.put("usenumber", String.valueOf(used + 1));
			return BackendStub.said(BackendStub.ok(c.get("id")), "抢券成功");
		}
		case "membershops": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : BackendStub.table(coll).values()) {
				Map<String, Object> shop = BackendStub.table("shop").get(String.valueOf(m.get("shopid")));
				if (shop == null || !String.valueOf(me.get("uid")).equals(String.valueOf(m.get("uid")))) continue;
				Map<String, Object> v = Shop.shopView(shop, me);
				v.put("sumfee", m.getOrDefault("totalprice", "0"));
				v.put("integral", String.valueOf(m.getOrDefault("integral", "0")));
				v.put("balance", "0.00");
				v.put("zk", "10");
				out.add(v);
			}
			return BackendStub.page(out, p);
		}
		case "joinmember": {
			Map<String, Object> shop = p.get("id") == null ? null : BackendStub.table("shop").get(p.get("id"));
			if (shop == null) return BackendStub.fail("店铺不存在");
			for (Map<String, Object> m : BackendStub.table(coll).values()) {
				if (!p.get("id").equals(String.valueOf(m.get("shopid"))) || !me.get("uid").equals(m.get("uid"))) continue;
				if (!arg.equals("leave")) return BackendStub.fail("您已是本店会员");
				BackendStub.table(coll).remove(m.get("id"));
				return BackendStub.ok("");
			}
			if (arg.equals("leave")) return BackendStub.fail("您不是本店会员");
			Map<String, String> f = new LinkedHashMap<>();
			f.put("shopid", p.get("id"));
			f.put("phone", String.valueOf(me.get("phone")));
			Map<String, Object> card = BackendStub.newRecord(f, me);
			BackendStub.table(coll).put((String) card.get("id"), card);
			return BackendStub.ok(card);
		}
		case "sendgold": {
			int gold = Shop.number(p.get("gold"), 0);
			List<Map<String, Object>> to = new ArrayList<>();
			for (String uid : p.getOrDefault("uids", "").split(",")) {
				if (BackendStub.table("user").containsKey(uid)) to.add(BackendStub.table("user").get(uid));
			}
			if (gold <= 0 || to.isEmpty()) return BackendStub.fail("请选择会员和赠送数量");
			if (Shop.number(me.get("gold"), 0) < gold * to.size()) return BackendStub.fail("G币余额不足");
			me.put("gold", String.valueOf(Shop.number(me.get("gold"), 0) - gold * to.size()));
			for (Map<String, Object> u : to) u.put("gold", String.valueOf(Shop.number(u.get("gold"), 0) + gold));
			return BackendStub.ok("");
		}
		default:
			return welfare(kind, coll, p, me);
		}
	}

	/** The latest shop that the user owns, or null. */
	static Map<String, Object> myShop(Map<String, Object> me) {
		Map<String, Object> found = null;
		for (Map<String, Object> shop : BackendStub.table("shop").values()) {
			if (String.valueOf(me.get("uid")).equals(String.valueOf(shop.get("uid")))) found = shop;
		}
		return found;
	}

	/** The shop's members as users: the registered user with the member's phone, else its name and phone. */
	private static List<Object> members(Map<String, Object> shop, boolean today) {
		List<Object> out = new ArrayList<>();
		if (shop == null) return out;
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		long start = midnight.getTimeInMillis() / 1000;
		for (Map<String, Object> m : BackendStub.table("member").values()) {
			if (!String.valueOf(shop.get("id")).equals(String.valueOf(m.get("shopid")))) continue;
			if (today && Long.parseLong(String.valueOf(m.get("createtime"))) < start) continue;
			Map<String, Object> user = null;
			for (Map<String, Object> u : BackendStub.table("user").values()) {
				if (String.valueOf(u.get("phone")).equals(String.valueOf(m.get("phone")))) user = BackendStub.pub(u);
			}
			out.add(user != null ? user : BackendStub.map("name", m.get("name"), "phone", m.get("phone")));
		}
		return out;
	}

	private static Object shopFigures(Map<String, Object> me) {
		Map<String, Object> shop = myShop(me);
		if (shop == null) return BackendStub.fail("店铺不存在");
		return BackendStub.ok(BackendStub.map("currentMember", members(shop, true).size(), "totalMember",
				members(shop, false).size(), "gold", me.getOrDefault("gold", "0"), "currentPrice", "0.00",
				"totalPrice", "0.00"));
	}

	private static Object group(String coll, String shopId) {
		Map<String, Object> shop = shopId == null ? null : BackendStub.table("shop").get(shopId);
		if (shop == null) return BackendStub.fail("店铺不存在");
		Map<String, Object> group = null;
		for (Map<String, Object> g : BackendStub.table(coll).values()) {
			if (shopId.equals(String.valueOf(g.get("shopid")))) group = g;
		}
		if (group == null) {
			group = BackendStub.newRecord(new LinkedHashMap<String, String>(), null);
			group.put("uid", shop.get("uid"));
			group.put("shopid", shopId);
			group.put("name", shop.get("name") + "会员群");
			group.put("type", "0");
			group.put("maxcount", "500");
			BackendStub.table(coll).put((String) group.get("id"), group);
		}
		Set<String> uids = new java.util.LinkedHashSet<>();
		for (Object u : members(shop, false)) {
			Object uid = ((Map<?, ?>) u).get("uid");
			if (uid != null && !uid.equals(shop.get("uid"))) uids.add(String.valueOf(uid));
		}
		group.put("uids", String.join(",", uids));
		group.put("usercount", String.valueOf(uids.size() + 1));
		return BackendStub.ok(Arrays.asList(group));
	}

	private static Map<String, Object> add(String coll, Map<String, String> p, Map<String, Object> me, Map<String, Object> shop) {
		Map<String, String> q = new LinkedHashMap<>(p);
		q.put("shopid", String.valueOf(shop.get("id")));
		Map<String, Object> rec = BackendStub.newRecord(q, me);
		BackendStub.table(coll).put((String) rec.get("id"), rec);
		return BackendStub.ok(rec);
	}

	@SuppressWarnings("unchecked")
	private static Object coupons(String coll, Map<String, String> p, Map<String, Object> me) {
		Map<String, String> q = new LinkedHashMap<>(p);
		String shopId = q.remove("id");
		if (shopId != null) q.put("shopid", shopId);
		q.remove("action");
		Map<String, Object> answer = BackendStub.list(coll, "", q, me);
		List<Object> out = new ArrayList<>();
		for (Object c : (List<?>) answer.get("data")) {
			Map<String, Object> view = new LinkedHashMap<>((Map<String, Object>) c);
			Map<String, Object> shop = BackendStub.table("shop").get(String.valueOf(view.get("shopid")));
			view.put("shop", shop == null ? new ArrayList<>() : Arrays.asList(shop));
			out.add(view);
		}
		answer.put("data", out);
		return answer;
	}

	// ---------------------------------------------------------------- welfare

	@SuppressWarnings("unchecked")
	private static Object welfare(String kind, String coll, Map<String, String> p, Map<String, Object> me) {
		String shopId = p.get("id");
		Map<String, Object> shop = shopId == null ? null : BackendStub.table("shop").get(shopId);
		if (shop == null) return BackendStub.fail("店铺不存在");
		if (kind.equals("welfare")) {
			List<Object> rows = new ArrayList<>();
			for (int w = 0; w < WELFARE.length; w++) {
				List<Object> rules = new ArrayList<>();
				for (Map<String, Object> r : BackendStub.table(coll).values()) {
					if (shopId.equals(r.get("shopid")) && String.valueOf(w + 1).equals(r.get("w_id"))) rules.add(r);
				}
				rows.add(BackendStub.map("id", w + 1, "name", WELFARE[w][0], "is_must", Integer.valueOf(WELFARE[w][1]),
						"is_open", rules.isEmpty() && w > 0 ? 0 : 1, "rule", rules));
			}
			return BackendStub.ok(rows);
		}
		if (!String.valueOf(me.get("uid")).equals(String.valueOf(shop.get("uid")))) return BackendStub.fail("没有权限");
		String row = p.getOrDefault("w_id", "");
		if (!row.matches("[1-9]") || Integer.parseInt(row) > WELFARE.length) return BackendStub.fail("该福利不存在");
		if (kind.equals("welfaredel")) {
			Map<String, Object> r = BackendStub.table(coll).get(p.get("ruleid"));
			if (r == null || !shopId.equals(r.get("shopid")) || !row.equals(r.get("w_id"))) return BackendStub.fail("该福利规则不存在");
			BackendStub.table(coll).remove(p.get("ruleid"));
			return BackendStub.ok("");
		}
		// AddOtherRuleActivity writes its key in single quotes
		Object parsed = Json.parse(String.valueOf(p.get("rule")).replaceAll("'(\\w+)'\\s*:", "\"$1\":"));
		if (!(parsed instanceof Map)) return BackendStub.fail("请填写规则");
		Map<String, Object> rule = new LinkedHashMap<>();
		rule.put("id", BackendStub.newRecord(new LinkedHashMap<String, String>(), null).get("id"));
		rule.put("shopid", shopId);
		rule.put("w_id", row);
		rule.putAll((Map<String, Object>) parsed);
		rule.put("desc", describe(rule));
		BackendStub.table(coll).put((String) rule.get("id"), rule);
		return BackendStub.ok(rule);
	}

	/** The rule in words, e.g. 累计消费满100元享受8.5折 (a desc posted with it is kept after it). */
	private static String describe(Map<String, Object> r) {
		StringBuilder s = new StringBuilder();
		if (r.get("proportion") != null) {
			String[] pr = String.valueOf(r.get("proportion")).split(":");
			s.append("消费").append(pr[0]).append("元返").append(pr.length > 1 ? pr[1] : "").append("积分");
		} else if (r.get("consumption") != null) {
			s.append("累计消费满").append(r.get("consumption")).append("元");
			if ("2".equals(String.valueOf(r.get("discounte_type")))) s.append("减免").append(r.get("offer")).append("元");
			else s.append("享受").append(r.get("discounte")).append("折");
		}
		if (r.get("desc") != null) s.append(s.length() > 0 ? "，" : "").append(r.get("desc"));
		return s.toString();
	}
}
