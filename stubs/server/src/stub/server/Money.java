package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's money kinds (routes.txt): the user's balance (the user record's
 * "balance", a string, 0 when unset), its account records, the pay password, pay orders, red
 * packets, expected income and the real-name state. No payment service answers here, so a pay
 * order is only made, never paid: money only moves between balances.
 */
final class Money {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("wallet", "payorder", "paydetail", "paypwd",
			"withdraw", "redsend", "redreceive", "reddetail", "redrecord", "income", "realname", "qrcode", "payee", "text",
			"givegold", "goldpay", "redcheck"));

	private Money() {
	}

	/** coll is the route's collection, arg its fields (see routes.txt). */
	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		if (me == null && !kind.equals("qrcode")) return BackendStub.fail("请先登录");
		String uid = me == null ? null : (String) me.get("uid");
		switch (kind) {
		case "wallet": {
			List<Object> records = new ArrayList<>();
			for (Map<String, Object> r : mine(coll, uid)) records.add(r);
			Map<String, Object> answer = BackendStub.page(records, p);
			Map<String, Object> data = BackendStub.map("balance", money(balance(me)),
					"expected_money", money(income(arg, uid, null)), "record", answer.get("data"));
			answer.put("data", data);
			return answer;
		}
		case "payorder": {
			// A pay order for the SDK that the caller picked. arg: the fields that the order needs,
			// then ";N=C": payment N pays from the balance and answers state code C, and ";coll":
			// the collection of the order (posted id) whose totalprice is paid.
			String[] a = arg.split(";");
			for (String need : a[0].split(",")) {
				if (!need.isEmpty() && empty(p.get(need))) return BackendStub.fail("缺少参数: " + need);
			}
			String fee = first(p, "fee", "price", "totalprice", "money");
			Map<String, Object> order = null;
			String balanceCode = null;
			for (int i = 1; i < a.length; i++) {
				if (a[i].contains("=")) {
					if (a[i].split("=")[0].equals(p.get("payment"))) balanceCode = a[i].split("=")[1];
				} else if (p.get("id") != null) {
					order = order(a[i], p.get("id"));
					if (order == null) return BackendStub.fail("订单不存在");
					fee = price(order).toPlainString();
				}
			}
			if (fee != null && amount(fee) == null) return BackendStub.fail("金额不正确");
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			rec.put("status", "0");
			if (balanceCode != null) {
				BigDecimal price = fee == null ? null : amount(fee);
				if (price == null) return BackendStub.fail("金额不正确");
				if (balance(me).compareTo(price) < 0) return BackendStub.fail("余额不足");
				long gold = order == null ? 0 : (long) Double.parseDouble(String.valueOf(order.getOrDefault("gold", "0")));
				long has = (long) Double.parseDouble(String.valueOf(me.getOrDefault("gold", "0")));
				if (has < gold) return BackendStub.fail("G币余额不足");
				me.put("gold", String.valueOf(has - gold));
				book(me, price.negate(), "余额支付");
				rec.put("status", "1");
				if (order != null) {
					order.put("status", "1");
					order.put("ispay", "1");
					order.put("payment", p.get("payment"));
				}
				BackendStub.table(coll).put((String) rec.get("id"), rec);
				return envelope(Integer.parseInt(balanceCode), "余额支付成功");
			}
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			String no = "PAY" + rec.get("id");
			return BackendStub.ok(BackendStub.map("id", rec.get("id"), "out_trade_no", no,
					"data", "out_trade_no=" + no + "&total_fee=" + (fee == null ? "" : fee) + "&subject=order",
					"tn", no, "appid", "wx-stand-in", "partnerid", "stand-in", "prepayid", no,
					"noncestr", rec.get("id"), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
					"package", "Sign=WXPay", "sign", "unsigned"));
		}
		case "paydetail": {
			// The order (collection arg, by the posted id) with the price to pay and the payer.
			Map<String, Object> order = p.get("id") == null ? null : order(arg, p.get("id"));
			if (order == null) return BackendStub.fail("订单不存在");
			return BackendStub.ok(BackendStub.map("payprice", price(order),
					"order", order, "user", BackendStub.pub(me)));
		}
		case "paypwd": {
			Map<String, Map<String, Object>> pwds = BackendStub.table(coll);
			Object old = pwds.containsKey(uid) ? pwds.get(uid).get("password") : null;
			String pwd = p.get("password");
			if (arg.equals("isset")) return BackendStub.ok(BackendStub.map("isset", old == null ? "0" : "1"));
			if (arg.equals("update") && old == null) return BackendStub.fail("请先设置支付密码");
			if (arg.equals("update") && !old.equals(p.get("oldpassword"))) return BackendStub.fail("原支付密码错误");
			if (pwd == null || !pwd.matches("\\d{6}")) return BackendStub.fail("支付密码为6位数字");
			pwds.put(uid, BackendStub.map("id", uid, "password", pwd));
			return BackendStub.ok("");
		}
		case "withdraw": {
			// arg: the amount's field and the account record's words, e.g. price:提现
			String[] a = arg.split(":");
			BigDecimal price = amount(p.get(a[0]));
			if (price == null) return BackendStub.fail("请输入正确的金额");
			if (balance(me).compareTo(price) < 0) return BackendStub.fail("余额不足");
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			rec.put("status", "0");
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			book(me, price.negate(), a[1]);
			return BackendStub.ok(rec.get("id"));
		}
		case "redsend": {
			// Paid from the balance with the pay password; code 2: no pay password yet. arg: the
			// pay password collection. Answers {red_id}, which the chat message carries as its redId.
			Map<String, Object> pwd = BackendStub.table(arg).get(uid);
			if (pwd == null) return envelope(2, "请先设置支付密码");
			if (!pwd.get("password").equals(p.get("password"))) return BackendStub.fail("支付密码错误");
			BigDecimal money = amount(p.get("money"));
			int count = p.getOrDefault("count", "1").matches("[1-9]\\d*") ? Integer.parseInt(p.getOrDefault("count", "1")) : 0;
			if (money == null || count == 0) return BackendStub.fail("请输入正确的金额和个数");
			if (money.compareTo(new BigDecimal("0.01").multiply(BigDecimal.valueOf(count))) < 0) return BackendStub.fail("每个红包至少0.01元");
			if (balance(me).compareTo(money) < 0) return envelope(3, "余额不足");
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			rec.remove("password");
			rec.put("money", money(money));
			rec.put("count", String.valueOf(count));
			rec.put("out_count", "0");
			rec.put("out_money", "0.00");
			rec.put("balance", money(money));
			rec.put("content", p.getOrDefault("remark", ""));
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			book(me, money.negate(), "发红包");
			return BackendStub.ok(BackendStub.map("red_id", rec.get("id")));
		}
		case "redreceive": {
			// arg: the collection of the receipts. The last share takes what is left; the others
			// an even share of it.
			Map<String, Object> red = BackendStub.table(coll).get(first(p, "redid", "red_id"));
			if (red == null) return BackendStub.fail("红包不存在");
			if (uid.equals(red.get("uid")) && "100".equals(red.get("type"))) return BackendStub.fail("不能领取自己发的红包");
			for (Map<String, Object> r : BackendStub.table(arg).values()) {
				if (r.get("red_id").equals(red.get("id")) && uid.equals(r.get("uid"))) return BackendStub.fail("您已领取过该红包");
			}
			int left = Integer.parseInt((String) red.get("count")) - Integer.parseInt((String) red.get("out_count"));
			if (left <= 0) return BackendStub.fail("红包已领完");
			BigDecimal rest = new BigDecimal((String) red.get("balance"));
			BigDecimal share = left == 1 ? rest : rest.divide(BigDecimal.valueOf(left), 2, RoundingMode.DOWN);
			red.put("balance", money(rest.subtract(share)));
			red.put("out_money", money(new BigDecimal((String) red.get("out_money")).add(share)));
			red.put("out_count", String.valueOf(Integer.parseInt((String) red.get("out_count")) + 1));
			Map<String, Object> got = BackendStub.newRecord(Collections.<String, String>emptyMap(), me);
			got.put("red_id", red.get("id"));
			got.put("money", money(share));
			// A task packet's (red_type 1) share waits for the sender's pass (status 1).
			got.put("status", "1".equals(red.get("red_type")) ? "1" : "0");
			BackendStub.table(arg).put((String) got.get("id"), got);
			if (got.get("status").equals("0")) book(me, share, "领取红包");
			return BackendStub.ok(money(share));
		}
		case "reddetail": {
			// The packet with its receipts (collection arg), its state and what the caller got from it.
			Map<String, Object> red = BackendStub.table(coll).get(first(p, "red_id", "redid"));
			if (red == null) return BackendStub.fail("红包不存在");
			Map<String, Object> view = new java.util.LinkedHashMap<>(red);
			List<Object> got = new ArrayList<>();
			for (Map<String, Object> r : BackendStub.table(arg).values()) {
				if (!r.get("red_id").equals(red.get("id"))) continue;
				got.add(BackendStub.map("uid", r.get("uid"), "name", r.get("name"), "head", r.get("head"),
						"money", r.get("money"), "status", Long.valueOf((String) r.get("status")), "createtime", time(r.get("createtime"))));
				if (uid.equals(r.get("uid"))) view.put("me_money", r.get("money"));
				if (uid.equals(r.get("uid"))) view.putIfAbsent("task_status", r.get("status"));
			}
			view.put("record_list", got);
			// status 0 still open, 2 all taken; rob_status 1: the caller took a share (rob_money).
			view.put("status", Integer.parseInt((String) red.get("out_count")) < Integer.parseInt((String) red.get("count")) ? "0" : "2");
			view.put("rob_status", view.containsKey("me_money") ? "1" : "0");
			view.put("rob_money", view.containsKey("me_money") ? view.get("me_money") : "");
			return BackendStub.ok(view);
		}
		case "redrecord": {
			// The caller's packets of one month ("year" = yyyy-MM): arg "sent", or else the
			// packets that the caller received (receipts in collection arg).
			boolean sent = arg.equals("sent");
			String month = p.getOrDefault("year", "");
			List<Object> reds = new ArrayList<>();
			BigDecimal sum = BigDecimal.ZERO;
			int best = 0;
			if (sent) {
				for (Map<String, Object> r : mine(coll, uid)) {
					if (!month.isEmpty() && !time(r.get("createtime")).startsWith(month)) continue;
					reds.add(BackendStub.map("id", r.get("id"), "sum_money", r.get("money"), "sum_count", r.get("count"),
							"out_count", r.get("out_count"), "red_type", r.getOrDefault("red_type", "0"), "createtime", time(r.get("createtime"))));
					sum = sum.add(new BigDecimal((String) r.get("money")));
				}
			} else {
				for (Map<String, Object> r : mine(arg, uid)) {
					if (!month.isEmpty() && !time(r.get("createtime")).startsWith(month)) continue;
					Map<String, Object> red = BackendStub.table(coll).get(r.get("red_id"));
					reds.add(BackendStub.map("id", r.get("red_id"), "sum_money", r.get("money"), "sum_count", "1", "out_count", "1",
							"red_type", red == null ? "0" : red.getOrDefault("red_type", "0"), "createtime", time(r.get("createtime"))));
					sum = sum.add(new BigDecimal((String) r.get("money")));
					if (red != null && isBest(red, arg, (String) r.get("money"))) best++;
				}
			}
			Map<String, Object> answer = BackendStub.page(reds, p);
			answer.put("data", BackendStub.map("reds", answer.get("data"), "sum_money", money(sum),
					"red_count", String.valueOf(reds.size()), "hight_count", String.valueOf(best), "user", BackendStub.pub(me)));
			return answer;
		}
		case "redcheck": {
			// The sender passes (status 2) or fails (3) the share that fuid took of a task packet
			// (receipts in collection arg); a passed share goes to the taker's balance.
			Map<String, Object> red = BackendStub.table(coll).get(first(p, "red_id", "redid"));
			if (red == null || !uid.equals(red.get("uid"))) return BackendStub.fail("红包不存在");
			if (!p.getOrDefault("status", "").matches("[23]")) return BackendStub.fail("审核状态不正确");
			for (Map<String, Object> r : BackendStub.table(arg).values()) {
				if (!r.get("red_id").equals(red.get("id")) || !r.get("uid").equals(p.get("fuid")) || !"1".equals(r.get("status"))) continue;
				r.put("status", p.get("status"));
				if (r.get("status").equals("2")) book(BackendStub.table("user").get(r.get("uid")), new BigDecimal((String) r.get("money")), "领取红包");
				return BackendStub.ok("");
			}
			return BackendStub.fail("没有待审核的领取");
		}
		case "givegold": {
			// G coins from the caller to fuid; answers the caller's user record with the new gold.
			Map<String, Object> to = BackendStub.table("user").get(p.get("fuid"));
			if (to == null || to == me) return BackendStub.fail("用户不存在");
			long gold = count(p.get("gold"));
			if (gold <= 0) return BackendStub.fail("请输入赠送G币数");
			if (count(me.get("gold")) < gold) return BackendStub.fail("当前G币不足，请先去充值");
			me.put("gold", String.valueOf(count(me.get("gold")) - gold));
			to.put("gold", String.valueOf(Math.max(0, count(to.get("gold"))) + gold));
			return BackendStub.ok(BackendStub.pub(me));
		}
		case "goldpay": {
			// A shop takes G coins from the user of the posted phone; over 100 takes the code that
			// getCode sent to that phone (the screen's rule).
			Map<String, Object> user = BackendStub.userByPhone(p.getOrDefault("phone", ""));
			if (user == null) return BackendStub.fail("该手机号未注册");
			long gold = count(p.get("gold"));
			if (gold <= 0) return BackendStub.fail("请输入熊猫币");
			if (gold > 100 && !p.getOrDefault("code", "").equals(BackendStub.codes.get(p.get("phone")))) return BackendStub.fail("验证码错误");
			if (count(user.get("gold")) < gold) return BackendStub.fail("熊猫币不足");
			user.put("gold", String.valueOf(count(user.get("gold")) - gold));
			if (gold > 100) BackendStub.codes.remove(p.get("phone"));
			return BackendStub.ok("");
		}
		case "income": {
			// Income records (collection coll: uid, type 1-4, money) by type; arg: the handling fee in percent.
			Map<String, Object> data = new java.util.LinkedHashMap<>();
			String[] names = {"pai", "reward", "team", "taskred"};
			for (int i = 0; i < names.length; i++) {
				String sum = money(income(coll, uid, String.valueOf(i + 1)));
				data.put(names[i] + "_money", sum);
				data.put(names[i] + "_detail", BackendStub.map("type", String.valueOf(i + 1), "sum_money", sum,
						"move_money", sum, "handle_fee", arg.isEmpty() ? "0" : arg));
			}
			return BackendStub.ok(data);
		}
		case "text":
			// A rules text: {content} with the route's words.
			return BackendStub.ok(BackendStub.map("content", arg));
		case "realname":
			// Not yet asked: real_status "0".
			return BackendStub.ok(BackendStub.map("real_status", me.getOrDefault("real_status", "0"),
					"real_name", me.getOrDefault("real_name", ""), "card_number", me.getOrDefault("card_number", ""),
					"card1", me.getOrDefault("card1", ""), "card2", me.getOrDefault("card2", "")));
		case "payee": {
			// The shop that the caller pays (Shop's view of it) with the caller's balance; the
			// shop's own stored value for the caller (shopBalance) is none here.
			Map<String, Object> shop = (Map<String, Object>) Shop.answer("shop", "shop", "", p, me);
			if (!(shop.get("data") instanceof Map)) return shop;
			Map<String, Object> view = (Map<String, Object>) shop.get("data");
			view.put("balance", money(balance(me)));
			view.put("shopBalance", "0.00");
			view.put("serviceCharge", 0);
			return shop;
		}
		case "qrcode": {
			// The shop's get-money code: a QR picture of its pay address, served under /upload/;
			// arg: the field of its path.
			String shop = first(p, "shopid", "shop_id", "id");
			if (empty(shop)) return BackendStub.fail("店铺不存在");
			String name = "qrcode_" + coll + "_" + shop + ".png";
			BackendStub.files.computeIfAbsent(name, n -> QrCode.png("http://www.shop.example/index.php/Shop/Api/pay/shopid/" + shop));
			return BackendStub.ok(BackendStub.map(arg, "/upload/" + name));
		}
		default:
			return BackendStub.fail("routes.txt: unknown kind " + kind);
		}
	}

	/** Whether this receipt is the largest of its packet (the packet's best luck). */
	private static boolean isBest(Map<String, Object> red, String receipts, String money) {
		for (Map<String, Object> r : BackendStub.table(receipts).values()) {
			if (r.get("red_id").equals(red.get("id")) && new BigDecimal((String) r.get("money")).compareTo(new BigDecimal(money)) > 0) return false;
		}
		return true;
	}

	/** Changes the balance and writes the account record (collection "wallet"). */
	private static void book(Map<String, Object> me, BigDecimal change, String desc) {
		BigDecimal now = balance(me).add(change);
		me.put("balance", money(now));
		Map<String, Object> rec = BackendStub.newRecord(Collections.<String, String>emptyMap(), me);
		rec.put("desc", desc);
		rec.put("price", (change.signum() > 0 ? "+" : "") + money(change));
		rec.put("curr_balance", money(now));
		rec.put("createtime", time(rec.get("createtime")));
		BackendStub.table("wallet").put((String) rec.get("id"), rec);
	}

	private static List<Map<String, Object>> mine(String coll, String uid) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : BackendStub.table(coll).values()) {
			if (uid.equals(r.get("uid"))) out.add(r);
		}
		Collections.reverse(out);
		return out;
	}

	private static BigDecimal income(String coll, String uid, String type) {
		BigDecimal sum = BigDecimal.ZERO;
		if (coll.isEmpty()) return sum;
		for (Map<String, Object> r : mine(coll, uid)) {
			BigDecimal m = amount(String.valueOf(r.get("money")));
			if (m != null && (type == null || type.equals(String.valueOf(r.get("type"))))) sum = sum.add(m);
		}
		return sum;
	}

	private static BigDecimal balance(Map<String, Object> user) {
		try {
			return new BigDecimal(String.valueOf(user.getOrDefault("balance", "0")));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** The order by id in the first of the collections (names joined by "|") that holds it. */
	private static Map<String, Object> order(String colls, String id) {
		for (String coll : colls.split("\\|")) {
			if (BackendStub.table(coll).containsKey(id)) return BackendStub.table(coll).get(id);
		}
		return null;
	}

	/** An order's price (totalprice, else price) to the cent. */
	private static BigDecimal price(Map<String, Object> order) {
		try {
			return new BigDecimal(String.valueOf(first(order, "totalprice", "price"))).setScale(2, RoundingMode.HALF_UP);
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	/** A whole number of G coins (a user's "gold", a posted count), else -1. */
	private static long count(Object text) {
		return String.valueOf(text).trim().matches("-?\\d{1,15}") ? Long.parseLong(String.valueOf(text).trim()) : -1;
	}

	/** A positive amount with at most two decimals, else null. */
	private static BigDecimal amount(String text) {
		try {
			BigDecimal m = new BigDecimal(text.trim());
			return m.signum() > 0 && m.scale() <= 2 ? m : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String time(Object seconds) {
		if (!(seconds instanceof Long)) return String.valueOf(seconds);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) seconds * 1000));
	}

	private static Map<String, Object> envelope(int code, String msg) {
		Map<String, Object> m = BackendStub.fail(msg);
		((Map<String, Object>) m.get("state")).put("code", code);
		return m;
	}

	private static String first(Map<String, ?> p, String... keys) {
		for (String k : keys) {
			if (p.get(k) != null) return String.valueOf(p.get(k));
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
