package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's account kinds (routes.txt): the area tree that the city and area pickers
 * read, the fixed lists of the profile screens (tags, careers, version), the real-name request, the
 * daily check-in, the privacy member lists, the superior's invite code, counts over the store and
 * the phone contacts that have an account.
 */
final class Account {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("area", "citylist", "fixed", "realnameapply",
			"checkin", "scopenolook", "setinvite", "count", "qrcard", "identity", "importcontact"));

	/** Provinces, cities and counties: id, name, parent id. */
	private static final Object[][] AREAS = {
			{1, "北京市", 0}, {2, "广东省", 0}, {3, "浙江省", 0},
			{101, "北京市", 1},
			{201, "广州市", 2}, {202, "深圳市", 2},
			{301, "杭州市", 3}, {302, "宁波市", 3},
			{10101, "东城区", 101}, {10102, "西城区", 101}, {10103, "朝阳区", 101},
			{20101, "天河区", 201}, {20102, "越秀区", 201}, {20201, "南山区", 202}, {20202, "福田区", 202},
			{30101, "西湖区", 301}, {30102, "上城区", 301}, {30201, "海曙区", 302}, {30202, "江北区", 302}};

	private static final String[] LABELS = {"运动", "美食", "旅游", "读书", "音乐", "电影"};
	private static final String[] CAREERS = {"学生", "教师", "医生", "工程师", "设计师", "销售", "自由职业"};

	private Account() {
	}

	/** coll is the route's collection, arg its fields (see routes.txt). */
	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		switch (kind) {
		case "area":
			// With an id: the children of that id (0: the provinces), a city's led by the whole
			// city; without: the tree of provinces, cities and counties.
			if (p.containsKey("id")) {
				List<Object> out = new ArrayList<>();
				int id = Integer.parseInt(p.get("id").matches("\\d+") ? p.get("id") : "-1");
				if (level(id) == 2) out.add(BackendStub.map("id", id, "name", "全城", "parentid", id));
				for (Object[] a : AREAS) {
					if ((Integer) a[2] == id) out.add(BackendStub.map("id", a[0], "name", a[1], "parentid", a[2]));
				}
				return BackendStub.ok(out);
			}
			return BackendStub.ok(children(0, arg.isEmpty() ? "child" : arg));
		case "citylist": {
			List<Object> out = new ArrayList<>();
			for (Object[] a : AREAS) {
				if (level((Integer) a[0]) == 2) out.add(BackendStub.map("id", a[0], "name", a[1], "parentid", a[2], "firstName", ((String) a[1]).replaceAll("市$", "")));
			}
			return BackendStub.ok(out);
		}
		case "fixed":
			// arg: labels, careers, version (no newer version than the one installed), or
			// agreement (the page that shows the user agreement).
			if (arg.equals("version")) return BackendStub.ok(BackendStub.map("hasNewVersion", 0, "currVersion", p.getOrDefault("version", "")));
			if (arg.equals("agreement")) return BackendStub.ok(BackendStub.map("url", "http://www.app.example/index.php/Home/App/showpage/type/agreement"));
			String[] names = arg.equals("careers") ? CAREERS : LABELS;
			List<Object> out = new ArrayList<>();
			for (int i = 0; i < names.length; i++) out.add(BackendStub.map("id", i + 1, "name", names[i]));
			return BackendStub.ok(out);
		case "qrcard": {
			// arg: what=param. The code reads http://www.app.example/index.php/what/<param's value>
			// (a user's must exist); its picture is kept as a file and its URL answered.
			String[] wp = arg.split("=");
			String id = p.get(wp[1]);
			if (empty(id)) return BackendStub.fail("缺少参数: " + wp[1]);
			if (wp[0].equals("user") && !BackendStub.table("user").containsKey(id)) return BackendStub.fail("用户不存在");
			String name = "qr_" + wp[0] + "_" + id.replaceAll("[^A-Za-z0-9]", "_") + ".png";
			BackendStub.files.put(name, QrCode.png("http://www.app.example/index.php/" + wp[0] + "/" + id));
			String url = "http://www.app.example/upload/" + name;
			return BackendStub.ok(BackendStub.map("qrcode", url, "qrcode_view", url));
		}
		default:
			break;
		}
		if (me == null) return BackendStub.fail("请先登录");
		String uid = (String) me.get("uid");
		switch (kind) {
		case "realnameapply":
			// The two card pictures (posted files, whose URLs the store gives) wait for review.
			if (empty(p.get("card1")) || empty(p.get("card2"))) return BackendStub.fail("请上传证件照片");
			if ("2".equals(me.get("real_status"))) return BackendStub.fail("您已完成实名认证");
			me.put("card1", p.get("card1"));
			me.put("card2", p.get("card2"));
			me.put("real_status", "1");
			return BackendStub.ok("");
		case "identity":
			// The posted real name and card number against the user's passed real-name check.
			if (empty(p.get("real_name")) || empty(p.get("card_number"))) return BackendStub.fail("请输入姓名和证件号");
			if (!"2".equals(me.get("real_status"))) return BackendStub.fail("请先完成实名认证");
			if (!p.get("real_name").equals(me.get("real_name")) || !p.get("card_number").equals(me.get("card_number"))) {
				return BackendStub.fail("姓名或证件号不正确");
			}
			return BackendStub.ok("");
		case "checkin": {
			// Once a day: coll keeps the days that each user checked in.
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (BackendStub.table(coll).containsKey(uid + "/" + day)) return BackendStub.fail("今天已经签到过了");
			BackendStub.table(coll).put(uid + "/" + day, BackendStub.map("uid", uid, "day", day));
			return BackendStub.ok("");
		}
		case "scopenolook": {
			// look_type 0 the circle, 1 the square; type 0 those who may not see mine, 1 those whom
			// I do not see. The users of the posted uids replace that list.
			String key = ("1".equals(p.get("look_type")) ? "square_no" : "circle_no") + ("1".equals(p.get("type")) ? "_he" : "");
			List<Object> users = new ArrayList<>();
			for (String id : p.getOrDefault("uids", "").split(",")) {
				Map<String, Object> u = BackendStub.table("user").get(id);
				if (u != null) users.add(BackendStub.pub(u));
			}
			me.put(key, users);
			return BackendStub.ok("");
		}
		case "setinvite": {
			// The superior's invite code is a user's uid, set once.
			String code = p.getOrDefault("invite_code", "").trim();
			if (!empty((String) me.get("invitecode"))) return BackendStub.fail("已设置过上级推荐码");
			if (code.equals(uid) || !BackendStub.table("user").containsKey(code)) return BackendStub.fail("推荐码不存在");
			me.put("invitecode", code);
			return BackendStub.ok("");
		}
		case "importcontact": {
			// Each posted phone (comma-separated): type 1 with its user's uid when it has an account
			// (0 without); isfollow 0 a stranger, 1 asked by the caller, 2 friends (coll).
			List<Object> out = new ArrayList<>();
			for (String phone : p.getOrDefault("phone", "").split(",")) {
				if (phone.trim().isEmpty()) continue;
				Map<String, Object> u = BackendStub.userByPhone(phone.trim());
				String other = u == null ? "" : (String) u.get("uid");
				int follow = 0;
				for (Map<String, Object> r : BackendStub.table(coll).values()) {
					boolean mine = uid.equals(r.get("uid")) && other.equals(r.get("fuid"));
					if (mine || other.equals(r.get("uid")) && uid.equals(r.get("fuid"))) {
						follow = "1".equals(String.valueOf(r.get("status"))) ? 2 : mine ? Math.max(follow, 1) : follow;
					}
				}
				out.add(BackendStub.map("phone", phone.trim(), "uid", other, "type", u == null ? 0 : 1, "isfollow", follow));
			}
			return BackendStub.ok(out);
		}
		case "count": {
			// arg: key=collection[:field],... counts the records whose field (default uid) is the
			// caller; key=.field gives the caller's own field (0 when unset).
			Map<String, Object> out = new LinkedHashMap<>();
			for (String f : arg.split(",")) {
				String[] kv = f.split("=", 2);
				if (kv.length < 2) continue;
				if (kv[1].startsWith(".")) {
					Object v = me.get(kv[1].substring(1));
					out.put(kv[0], v == null || "".equals(v) ? "0" : String.valueOf(v));
					continue;
				}
				String[] cf = kv[1].split(":");
				int n = 0;
				for (Map<String, Object> r : BackendStub.table(cf[0]).values()) {
					if (uid.equals(String.valueOf(r.get(cf.length > 1 ? cf[1] : "uid")))) n++;
				}
				out.put(kv[0], String.valueOf(n));
			}
			return BackendStub.ok(out);
		}
		default:
			return BackendStub.fail("routes.txt: unknown kind " + kind);
		}
	}

	/** 1 a province, 2 a city, 3 a county, 0 none. */
	private static int level(int id) {
		for (Object[] a : AREAS) {
			if ((Integer) a[0] == id) return (Integer) a[2] == 0 ? 1 : 1 + level((Integer) a[2]);
		}
		return 0;
	}

	/** The tree below parent; key names each area's own list (fields of the route: "list", default "child"). */
	private static List<Object> children(int parent, String key) {
		List<Object> out = new ArrayList<>();
		for (Object[] a : AREAS) {
			if ((Integer) a[2] == parent) out.add(BackendStub.map("id", String.valueOf(a[0]), "name", a[1], key, children((Integer) a[0], key)));
		}
		return out;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
