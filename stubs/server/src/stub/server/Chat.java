package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's chat kinds (routes.txt): friends and their groupings. A friend request
 * is a record of the route's collection {uid: who asks, fuid: who is asked, status 0 asked,
 * 1 friends, 2 refused}; each side files the friend in one of its groupings ("fg_" + its uid,
 * a record of collection friendgroup; none or a deleted one: the default grouping "我的好友").
 * A request reaches the friend as a notice (type 10001) through the chat server stand-in.
 */
final class Chat {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("friendadd", "friendcheck", "friends", "fglist",
			"friendmove", "frienddel", "friendremark"));

	private Chat() {
	}

	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		if (me == null) return BackendStub.fail("请先登录");
		String uid = (String) me.get("uid");
		String fuid = p.get("fuid");
		switch (kind) {
		case "friendadd": {
			if (empty(fuid)) return BackendStub.fail("缺少参数: fuid");
			if (fuid.equals(uid)) return BackendStub.fail("不能添加自己为好友");
			Map<String, Object> friend = BackendStub.table("user").get(fuid);
			if (friend == null) return BackendStub.fail("用户不存在");
			if (friendship(coll, uid, fuid) != null) return BackendStub.fail("你们已经是好友");
			Map<String, Object> rec = request(coll, uid, fuid);
			if (rec == null) {
				rec = BackendStub.newRecord(p, me);
				BackendStub.table(coll).put((String) rec.get("id"), rec);
			}
			rec.put("status", 0);
			rec.put("createtime", System.currentTimeMillis() / 1000);
			if (p.containsKey("remark")) rec.put("remark", p.get("remark"));
			Map<String, Object> notice = BackendStub.map("id", "n" + rec.get("id"), "type", 10001,
					"content", me.get("name") + "请求添加你为好友", "time", System.currentTimeMillis(), "processed", 0,
					"user", BackendStub.map("uid", uid, "name", me.get("name"), "head", me.get("head")));
			ChatServer.push(Arrays.asList(fuid), uid, Json.write(notice));
			return BackendStub.ok("");
		}
		case "friendcheck": {
			// action 0 accepts the request that fuid sent, 1 refuses it
			Map<String, Object> rec = request(coll, fuid, uid);
			if (rec == null) return BackendStub.fail("好友申请不存在");
			rec.put("status", "1".equals(p.get("action")) ? 2 : 1);
			return BackendStub.ok("");
		}
		case "friends": {
			// action 0 (or none): the friends with counts; other actions list the users
			if (!empty(p.get("action")) && !"0".equals(p.get("action"))) {
				return BackendStub.list("user", "", p, me);
			}
			List<Object> list = friends(coll, uid, null);
			int groups = 0;
			for (Map<String, Object> g : BackendStub.table("group").values()) {
				if (members(g).contains(uid)) groups++;
			}
			return BackendStub.ok(BackendStub.map("list", list, "member", list.size(), "group", groups, "fans", 0));
		}
		case "fglist": {
			// the caller's groupings, the default one first, each with its friends
			String keyword = p.get("keyword");
			List<Object> out = new ArrayList<>();
			Map<String, Map<String, Object>> groupings = new LinkedHashMap<>();
			groupings.put("0", BackendStub.map("id", "0", "name", "我的好友"));
			for (Map<String, Object> g : BackendStub.table("friendgroup").values()) {
				if (uid.equals(g.get("uid"))) groupings.put((String) g.get("id"), g);
			}
			for (Map<String, Object> g : groupings.values()) {
				List<Object> users = new ArrayList<>();
				for (Object o : friends(coll, uid, null)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> u = (Map<String, Object>) o;
					String fg = String.valueOf(u.get("fgid"));
					if (!groupings.containsKey(fg)) fg = "0";
					if (fg.equals(g.get("id")) && (empty(keyword) || String.valueOf(u.get("name")).contains(keyword))) users.add(u);
				}
				Map<String, Object> fg = BackendStub.map("id", g.get("id"), "name", g.get("name"), "user", users);
				out.add(BackendStub.map("fg", fg));
			}
			return BackendStub.ok(out);
		}
		case "friendmove": {
			Map<String, Object> rec = friendship(coll, uid, fuid);
			if (rec == null) return BackendStub.fail("对方不是你的好友");
			// without a grouping the call only answers (the black list shares the path)
			if (!empty(p.get("id"))) rec.put("fg_" + uid, p.get("id"));
			return BackendStub.ok("");
		}
		case "friendremark": {
			Map<String, Object> rec = friendship(coll, uid, fuid);
			if (rec == null) return BackendStub.fail("对方不是你的好友");
			rec.put("remark_" + uid, p.getOrDefault("remark", ""));
			return BackendStub.ok("");
		}
		case "frienddel": {
			Map<String, Object> rec = friendship(coll, uid, fuid);
			if (rec == null) return BackendStub.fail("对方不是你的好友");
			BackendStub.table(coll).remove(rec.get("id"));
			return BackendStub.ok("");
		}
		default:
			return BackendStub.fail("routes.txt: unknown kind " + kind);
		}
	}

	/** Another user as the caller sees them: whether they are friends, the remark, the grouping. */
	static Map<String, Object> seen(Map<String, Object> user, Map<String, Object> me) {
		Map<String, Object> rec = me == null ? null : friendship("friend", (String) me.get("uid"), (String) user.get("uid"));
		user.put("is_friend", rec == null ? 0 : 1);
		user.putIfAbsent("is_tmp", 0);
		if (rec != null) {
			user.put("friend_remark", rec.getOrDefault("remark_" + me.get("uid"), ""));
			user.put("fgid", rec.getOrDefault("fg_" + me.get("uid"), "0"));
		}
		user.putIfAbsent("square", new ArrayList<Object>());
		user.putIfAbsent("circle", new ArrayList<Object>());
		return user;
	}

	/** The request that uid sent to fuid, whatever its status. */
	private static Map<String, Object> request(String coll, String uid, String fuid) {
		for (Map<String, Object> r : BackendStub.table(coll).values()) {
			if (uid.equals(r.get("uid")) && fuid.equals(r.get("fuid"))) return r;
		}
		return null;
	}

	/** The accepted request between the two, sent by either. */
	static Map<String, Object> friendship(String coll, String a, String b) {
		for (Map<String, Object> r : BackendStub.table(coll).values()) {
			if (isFriend(r) && (a.equals(r.get("uid")) && b.equals(r.get("fuid")) || b.equals(r.get("uid")) && a.equals(r.get("fuid")))) {
				return r;
			}
		}
		return null;
	}

	private static boolean isFriend(Map<String, Object> r) {
		return "1".equals(String.valueOf(r.get("status")));
	}

	/** uid's friends as users, each with its grouping (fgid) and a sort letter when the name has one. */
	static List<Object> friends(String coll, String uid, Collection<String> only) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> r : BackendStub.table(coll).values()) {
			if (!isFriend(r) || !uid.equals(r.get("uid")) && !uid.equals(r.get("fuid"))) continue;
			String other = uid.equals(r.get("uid")) ? (String) r.get("fuid") : (String) r.get("uid");
			Map<String, Object> u = BackendStub.table("user").get(other);
			if (u == null || only != null && !only.contains(other)) continue;
			Map<String, Object> m = BackendStub.pub(u);
			m.put("fgid", r.getOrDefault("fg_" + uid, "0"));
			m.put("isfriend", 1);
			m.put("remark", r.getOrDefault("remark_" + uid, ""));
			String name = String.valueOf(u.get("name"));
			// a letter marks a name that the app sorts by its pinyin
			m.put("sort", !name.isEmpty() && (Character.isLetter(name.charAt(0))) ? "A" : "#");
			out.add(m);
		}
		return out;
	}

	/** The uid and uids of a record (a group's owner and members). */
	static Set<String> members(Map<String, Object> rec) {
		Set<String> s = new java.util.LinkedHashSet<>();
		s.add(String.valueOf(rec.get("uid")));
		for (String u : String.valueOf(rec.getOrDefault("uids", "")).split(",")) {
			if (!u.isEmpty()) s.add(u);
		}
		return s;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
