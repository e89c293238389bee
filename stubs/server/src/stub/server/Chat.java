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
 * The backend stand-in's chat kinds (routes.txt): friends and temporary friends, their groupings,
 * groups and their members, face to face groups, a community's announcements. A friend request
 * is a record of the route's collection {uid: who asks, fuid: who is asked, status 0 asked,
 * 1 friends, 2 refused}; each side files the friend in one of its groupings ("fg_" + its uid,
 * a record of collection friendgroup; none or a deleted one: the default grouping "我的好友").
 * A request reaches the friend as a notice (type 10001) through the chat server stand-in.
 * A group is a record of collection group: uid its lord, uids its members, managers, card_ + uid
 * a member's name card; the screens get it with the caller's role (groupView). Applications
 * (202) and invitations (205) reach the lord or the invited as notices too, and so do their refusals
 * (203 to the applicant, 206 to the inviter). A muted member's shield_ + uid holds when the mute ends.
 * chatset get|set: the caller's settings of one chat (type 0 a user, 1 a group; targetid): is_top,
 * getmsg, kept in the route's collection.
 */
final class Chat {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("friendadd", "friendcheck", "friends", "fglist",
			"friendmove", "frienddel", "friendremark", "tmpadd", "tmplist", "friendsgroups", "groupadd", "groupview",
			"groupedit", "grouplist", "communitygroups", "groupapply", "groupinvite", "groupfriends", "groupmanager",
			"grouplord", "groupcard", "groupauth", "groupshield", "grouprefuse", "labels", "hobbyname", "faceuser", "facegroup", "broadcast", "announce", "chatset"));

	/** The interest labels that groups choose from. */
	private static final String[] LABELS = { "运动", "美食", "旅行", "读书", "音乐", "摄影", "宠物", "电影" };

	private Chat() {
	}

	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		if (me == null) return BackendStub.fail("请先登录");
		String uid = (String) me.get("uid");
		String fuid = p.get("fuid");
		switch (kind) {
		case "chatset": {
			String key = uid + "_" + p.get("type") + "_" + p.get("targetid");
			Map<String, Object> set = BackendStub.table(coll).get(key);
			if (set == null) {
				set = BackendStub.map("id", key, "is_top", 0, "getmsg", 0, "is_self_back", 0, "backgrounds",
						new ArrayList<>(), "chat_back", "");
			}
			if (arg.equals("set")) {
				set.put("is_top", p.getOrDefault("is_top", "0"));
				set.put("getmsg", p.getOrDefault("getmsg", "0"));
				BackendStub.table(coll).put(key, set);
			}
			return BackendStub.ok(set);
		}
		case "tmpadd":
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
			Map<String, Object> notice = BackendStub.map("id", "n" + System.nanoTime(), "type", 10001,
					"content", me.get("name") + (kind.equals("tmpadd") ? "请求添加你为临时好友" : "请求添加你为好友"),
					"time", System.currentTimeMillis(), "processed", 0,
					"user", BackendStub.map("uid", uid, "name", me.get("name"), "head", me.get("head")));
			ChatServer.push(Arrays.asList(fuid), uid, Json.write(notice));
			return BackendStub.said(BackendStub.ok(""), "好友申请已发送");
		}
		case "friendcheck": {
			// action 0 accepts the request that fuid sent, 1 refuses it
			Map<String, Object> rec = request(coll, fuid, uid);
			if (rec == null) return BackendStub.fail("好友申请不存在");
			rec.put("status", "1".equals(p.get("action")) ? 2 : 1);
			return BackendStub.ok("");
		}
		case "broadcast": {
			// the groups that relay a reward's group (groupid): arg now lists them, free the caller's
			// other groups, add and remove change one (bgroupid)
			String gid = p.getOrDefault("groupid", "");
			Map<String, Object> found = null;
			List<Object> now = new ArrayList<>(), free = new ArrayList<>();
			Set<String> relaying = new java.util.HashSet<>();
			for (Map<String, Object> r : BackendStub.table(coll).values()) {
				if (gid.equals(r.get("groupid"))) {
					relaying.add(String.valueOf(r.get("bgroupid")));
					if (String.valueOf(r.get("bgroupid")).equals(p.get("bgroupid"))) found = r;
				}
			}
			switch (arg) {
			case "add":
				if (BackendStub.table("group").get(p.get("bgroupid")) == null) return BackendStub.fail("群不存在");
				if (found == null) {
					Map<String, Object> r = BackendStub.newRecord(p, me);
					BackendStub.table(coll).put((String) r.get("id"), r);
				}
				return BackendStub.said(BackendStub.ok(""), "添加成功");
			case "remove":
				if (found == null) return BackendStub.fail("该群没有转播");
				BackendStub.table(coll).remove(found.get("id"));
				return BackendStub.ok("");
			default:
				for (Map<String, Object> g : BackendStub.table("group").values()) {
					if (g.get("id").equals(gid)) continue;
					if (relaying.contains(g.get("id"))) now.add(groupView(g, me, p));
					else if (members(g).contains(uid)) free.add(groupView(g, me, p));
				}
				return BackendStub.ok(arg.equals("now") ? now : free);
			}
		}
		case "friendsgroups": {
			// the caller's friends (users) and groups (groups: uid is the group's id) to pick from
			String keyword = first(p, "keyword", "search");
			List<Object> users = new ArrayList<>(), groups = new ArrayList<>();
			for (Object o : friends(coll, uid, null)) {
				if (empty(keyword) || String.valueOf(((Map<?, ?>) o).get("name")).contains(keyword)) users.add(o);
			}
			for (Map<String, Object> g : BackendStub.table("group").values()) {
				if (members(g).contains(uid) && (empty(keyword) || String.valueOf(g.get("name")).contains(keyword))) {
					groups.add(BackendStub.map("uid", g.get("id"), "name", g.get("name"), "logosmall", g.getOrDefault("logosmall", "")));
				}
			}
			return BackendStub.ok(BackendStub.map("users", users, "groups", groups));
		}
		case "groupfriends": {
			// the caller's friends that are not in the group yet
			Map<String, Object> g = group("group", "", p);
			if (g == null) return BackendStub.fail("群不存在");
			List<Object> out = new ArrayList<>();
			for (Object o : friends(coll, uid, null)) {
				if (!members(g).contains(((Map<?, ?>) o).get("uid"))) out.add(o);
			}
			return BackendStub.page(out, p);
		}
		case "tmplist": {
			// the caller's temporary friends
			List<Object> out = friends(coll, uid, null);
			for (Object o : out) {
				@SuppressWarnings("unchecked")
				Map<String, Object> u = (Map<String, Object>) o;
				u.put("is_tmp", 1);
				u.put("is_friend", friendship("friend", uid, (String) u.get("uid")) == null ? 0 : 1);
				u.put("isfriend", u.get("is_friend"));
			}
			return BackendStub.page(out, p);
		}
		case "friends": {
			// action 0 (or none): the friends with counts; other actions list the users
			// 1 fans, 2 follows, 5 shielded users: the social part's lists
			if (Arrays.asList("1", "2", "5").contains(p.get("action"))) return Social.answer("ulists", "follow", "", p, me);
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
		case "labels": {
			List<Object> out = new ArrayList<>();
			for (int i = 0; i < LABELS.length; i++) out.add(BackendStub.map("id", String.valueOf(i + 1), "name", LABELS[i]));
			return BackendStub.ok(out);
		}
		case "faceuser": {
			// face to face: the caller is here with the four digits (number); answers the people who
			// entered the same digits in the last ten minutes
			String number = p.get("number");
			if (empty(number)) return BackendStub.fail("请输入四位数字");
			Map<String, Object> here = null;
			for (Map<String, Object> r : BackendStub.table(coll).values()) {
				if (number.equals(r.get("number")) && uid.equals(r.get("uid"))) here = r;
			}
			if (here == null) {
				here = BackendStub.newRecord(p, me);
				BackendStub.table(coll).put((String) here.get("id"), here);
			}
			here.put("time", System.currentTimeMillis());
			List<Object> out = new ArrayList<>();
			for (String u : facePeople(coll, number)) out.add(BackendStub.pub(BackendStub.table("user").get(u)));
			return BackendStub.ok(out);
		}
		case "facegroup": {
			// the group of the people with the same digits: made by the first who asks, joined by the others
			String number = p.get("number");
			if (empty(number)) return BackendStub.fail("请输入四位数字");
			Map<String, Object> g = null;
			for (Map<String, Object> r : BackendStub.table(coll).values()) {
				if (number.equals(r.get("face_number")) && System.currentTimeMillis() - ((Number) r.get("face_time")).longValue() < 600000) g = r;
			}
			if (g == null) {
				Map<String, String> fields = new LinkedHashMap<>();
				fields.put("name", "面对面群" + number);
				fields.put("check_type", "1");
				List<String> others = facePeople("face", number);
				others.remove(uid);
				fields.put("uids", String.join(",", others));
				g = BackendStub.newRecord(fields, me);
				g.remove("head");
				g.remove("user");
				g.put("logosmall", "");
				g.put("face_number", number);
				g.put("face_time", System.currentTimeMillis());
				BackendStub.table(coll).put((String) g.get("id"), g);
			} else {
				join(g, uid);
			}
			return BackendStub.ok(groupView(g, me, p));
		}
		case "announce": {
			// a community's announcement: the posted id is the community's (cid), the record gets its own
			if (empty(p.get("title")) || empty(p.get("content"))) return BackendStub.fail("请输入公告标题和内容");
			Map<String, String> fields = new LinkedHashMap<>(p);
			fields.put("cid", p.getOrDefault("id", ""));
			fields.remove("id");
			Map<String, Object> rec = BackendStub.newRecord(fields, me);
			rec.put("communityid", p.getOrDefault("id", ""));
			String pic = first(p, "picture", "pic", "image");
			if (pic != null) {
				rec.put("image", pic);
				rec.put("imagelarge", pic);
			}
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			return BackendStub.said(BackendStub.ok(rec), "发布成功");
		}
		case "hobbyname": {
			// a hobby group's name in a community: the interest (name) and the community id (cid)
			if (empty(p.get("name"))) return BackendStub.fail("请选择兴趣标签");
			return BackendStub.ok(BackendStub.map("name", p.get("name") + "爱好者群", "communityid", p.getOrDefault("cid", "0")));
		}
		case "groupadd": {
			// a new group: the caller is its lord, posted uids its first members; arg type=N sets its type
			if (empty(p.get("name"))) return BackendStub.fail("请输入群名称");
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			// a posted "null" (an unset field, e.g. join_money of a free group) is no value
			rec.replaceAll((k, v) -> "null".equals(v) ? "" : v);
			String logo = first(p, "logo", "pic", "picture", "head");
			rec.put("logosmall", logo == null ? "" : logo);
			rec.put("logolarge", logo == null ? "" : logo);
			rec.remove("head");
			rec.remove("user");
			if (arg.startsWith("type=")) rec.putIfAbsent("type", arg.substring(5));
			if (!empty(p.get("label_ids"))) rec.put("labels", labelNames(p.get("label_ids")));
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			return BackendStub.said(BackendStub.ok(groupView(rec, me, p)), "群创建成功");
		}
		case "groupedit": {
			// the lord or a manager changes the posted fields ("null" clears one); a picture becomes the logo
			Map<String, Object> g = group(coll, arg, p);
			if (g == null) return BackendStub.fail("群不存在");
			if (!uid.equals(g.get("uid")) && !managers(g).contains(uid)) return BackendStub.fail("只有群主和管理员可以修改群资料");
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (Arrays.asList("uid", "token", "groupid", "id", "pic", "logosmall").contains(e.getKey())) continue;
				g.put(e.getKey(), "null".equals(e.getValue()) ? "" : e.getValue());
			}
			String logo = first(p, "pic", "logosmall", "logo");
			if (logo != null && logo.startsWith("http")) {
				g.put("logosmall", logo);
				g.put("logolarge", logo);
			}
			return BackendStub.ok(groupView(g, me, p));
		}
		case "groupview": {
			Map<String, Object> rec = group(coll, arg, p);
			if (rec == null) return BackendStub.fail("群不存在");
			return BackendStub.ok(groupView(rec, me, p));
		}
		case "grouplist": {
			// arg "member": only the caller's groups; a posted type filters (type 4: the caller's groups),
			// cid the community, keyword or search the name
			String keyword = first(p, "keyword", "search");
			List<Object> out = new ArrayList<>();
			List<Map<String, Object>> all = new ArrayList<>(BackendStub.table(coll).values());
			java.util.Collections.reverse(all);
			for (Map<String, Object> g : all) {
				boolean mine = members(g).contains(uid);
				if ((arg.contains("member") || "4".equals(p.get("type"))) && !mine) continue;
				if (!empty(p.get("type")) && !"4".equals(p.get("type")) && !p.get("type").equals(String.valueOf(g.getOrDefault("type", "0")))) continue;
				if (!empty(p.get("cid")) && !"0".equals(p.get("cid")) && g.containsKey("cid") && !p.get("cid").equals(String.valueOf(g.get("cid")))) continue;
				if (!empty(keyword) && !String.valueOf(g.get("name")).contains(keyword) && !keyword.equals(g.get("id"))) continue;
				out.add(groupView(g, me, p));
			}
			return BackendStub.page(out, p);
		}
		case "communitygroups": {
			// a community's groups: those the caller is in (join) and the others (unjoin)
			List<Object> in = new ArrayList<>(), out = new ArrayList<>();
			for (Map<String, Object> g : BackendStub.table(coll).values()) {
				if (!empty(p.get("cid")) && !p.get("cid").equals(String.valueOf(g.getOrDefault("cid", p.get("cid"))))) continue;
				(members(g).contains(uid) ? in : out).add(groupView(g, me, p));
			}
			return BackendStub.ok(BackendStub.map("join", in, "unjoin", out));
		}
		case "groupapply": {
			// check_type 0: anyone joins at once; 2: nobody may join; else the lord decides (notice 202)
			Map<String, Object> g = group(coll, arg, p);
			if (g == null) return BackendStub.fail("群不存在");
			if (members(g).contains(uid)) return BackendStub.fail("你已经在群里了");
			String check = String.valueOf(g.getOrDefault("check_type", "1"));
			if ("2".equals(check)) return BackendStub.fail("该群不允许加入");
			if ("0".equals(check)) {
				join(g, uid);
				return BackendStub.said(BackendStub.ok(groupView(g, me, p)), "已加入该群");
			}
			notice(Arrays.asList((String) g.get("uid")), me, 202, me.get("name") + "申请加入群" + g.get("name") + "：" + p.getOrDefault("content", ""), g);
			return BackendStub.said(BackendStub.ok(""), "申请已发送，等待群主同意");
		}
		case "groupinvite": {
			// the invited (uids or fuid) join at once when the inviter manages the group or it needs no
			// check, else each gets an invitation (notice 205)
			Map<String, Object> g = group(coll, arg, p);
			if (g == null) return BackendStub.fail("群不存在");
			if (!members(g).contains(uid)) return BackendStub.fail("你不在该群中");
			String who = first(p, "uids", "fuids", "fuid");
			if (empty(who)) return BackendStub.fail("请选择要邀请的好友");
			boolean direct = uid.equals(g.get("uid")) || managers(g).contains(uid) || !"1".equals(String.valueOf(g.get("invite_check")));
			List<String> invited = new ArrayList<>();
			for (String u : who.split(",")) {
				if (u.isEmpty() || members(g).contains(u)) continue;
				if (direct) join(g, u);
				else invited.add(u);
			}
			notice(invited, me, 205, me.get("name") + "邀请你加入群" + g.get("name"), g);
			return BackendStub.said(BackendStub.ok(groupView(g, me, p)), direct ? "邀请成功" : "邀请已发送");
		}
		case "groupmanager": {
			// the lord adds (action 0) or removes (action 1) the managers fuids
			Map<String, Object> g = group(coll, arg, p);
			if (g == null) return BackendStub.fail("群不存在");
			if (!uid.equals(g.get("uid"))) return BackendStub.fail("只有群主可以设置管理员");
			String who = first(p, "fuids", "fuid");
			if (empty(who)) return BackendStub.fail("请选择成员");
			Set<String> m = managers(g);
			for (String u : who.split(",")) {
				if ("1".equals(p.get("action"))) m.remove(u);
				else if (!u.isEmpty()) m.add(u);
			}
			m.retainAll(members(g));
			g.put("managers", String.join(",", m));
			return BackendStub.said(BackendStub.ok(groupView(g, me, p)), "设置成功");
		}
		case "grouplord": {
			// the lord hands the group to another member
			Map<String, Object> g = group(coll, arg, p);
			if (g == null) return BackendStub.fail("群不存在");
			if (!uid.equals(g.get("uid"))) return BackendStub.fail("只有群主可以转让群");
			String lord = p.get("newlordid");
			if (empty(lord) || !members(g).contains(lord)) return BackendStub.fail("请选择群成员");
			Set<String> m = members(g);
			g.put("uid", lord);
			m.remove(lord);
			g.put("uids", String.join(",", m));
			Set<String> mg = managers(g);
			mg.remove(lord);
			g.put("managers", String.join(",", mg));
			return BackendStub.ok(groupView(g, me, p));
		}
		case "groupauth": {
			// what the caller may do to member fuid (RightEntity buttons): the lord sets or cancels a
			// manager; the lord, and a manager over a plain member, removes and mutes or unmutes
			Map<String, Object> g = group(coll, arg, p);
			if (g == null) return BackendStub.fail("群不存在");
			List<Object> out = new ArrayList<>();
			boolean lord = uid.equals(g.get("uid"));
			if (!empty(fuid) && members(g).contains(fuid) && !fuid.equals(uid) && !fuid.equals(g.get("uid"))
					&& (lord || managers(g).contains(uid) && !managers(g).contains(fuid))) {
				if (lord) out.add(BackendStub.map("button", managers(g).contains(fuid) ? "取消管理员" : "设置管理员"));
				out.add(BackendStub.map("button", "踢出群"));
				out.add(BackendStub.map("button", muted(g, fuid) ? "解除屏蔽" : "屏蔽发言"));
			}
			return BackendStub.ok(out);
		}
		case "groupshield": {
			// the lord or a manager mutes member fuid (action 0) for time units (unit 0 minutes,
			// 1 hours, 2 days; no time: until lifted) or lifts the mute (action 1)
			Map<String, Object> g = group(coll, arg, p);
			if (g == null) return BackendStub.fail("群不存在");
			if (!uid.equals(g.get("uid")) && !managers(g).contains(uid)) return BackendStub.fail("只有群主和管理员可以禁言");
			if (empty(fuid) || !members(g).contains(fuid) || fuid.equals(g.get("uid"))) return BackendStub.fail("不能禁言该成员");
			if ("1".equals(p.get("action"))) {
				g.remove("shield_" + fuid);
			} else {
				String t = p.getOrDefault("time", "");
				long time = t.matches("\\d{1,6}") ? Long.parseLong(t) : 0;
				long minutes = "2".equals(p.get("unit")) ? 1440 : "1".equals(p.get("unit")) ? 60 : 1;
				g.put("shield_" + fuid, time > 0 ? System.currentTimeMillis() + time * minutes * 60000 : Long.MAX_VALUE);
			}
			return BackendStub.ok(groupView(g, me, p));
		}
		case "grouprefuse": {
			// arg apply: the lord or a manager refuses fuid's application; else the caller refuses an
			// invitation (from fuid, when posted); the other side gets a notice
			Map<String, Object> g = group(coll, "", p);
			if (g == null) return BackendStub.fail("群不存在");
			if (arg.equals("apply")) {
				if (!uid.equals(g.get("uid")) && !managers(g).contains(uid)) return BackendStub.fail("只有群主和管理员可以处理申请");
				if (empty(fuid) || members(g).contains(fuid)) return BackendStub.fail("该用户已在群中");
				notice(Arrays.asList(fuid), me, 203, "群" + g.get("name") + "拒绝了你的入群申请", g);
			} else {
				if (members(g).contains(uid)) return BackendStub.fail("你已经在群里了");
				if (!empty(fuid)) notice(Arrays.asList(fuid), me, 206, me.get("name") + "拒绝了你的入群邀请：" + g.get("name"), g);
			}
			return BackendStub.ok("");
		}
		case "groupcard": {
			// the caller's name card in the group
			Map<String, Object> g = group(coll, arg, p);
			if (g == null) return BackendStub.fail("群不存在");
			String name = first(p, "name", "nickname", "card");
			if (empty(name)) return BackendStub.fail("请输入群名片");
			g.put("card_" + uid, name);
			return BackendStub.ok(groupView(g, me, p));
		}
		default:
			return BackendStub.fail("routes.txt: unknown kind " + kind);
		}
	}

	/** The group by the posted id (the route's field, else groupid, else id). */
	private static Map<String, Object> group(String coll, String arg, Map<String, String> p) {
		String id = first(p, arg.isEmpty() || arg.contains("=") || arg.equals("member") ? "groupid" : arg, "groupid", "id");
		return id == null ? null : BackendStub.table(coll).get(id);
	}

	/** Who entered the face to face digits in the last ten minutes, first come first. */
	private static List<String> facePeople(String coll, String number) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> r : BackendStub.table(coll).values()) {
			if (number.equals(r.get("number")) && System.currentTimeMillis() - ((Number) r.get("time")).longValue() < 600000
					&& !out.contains(r.get("uid")) && BackendStub.table("user").containsKey(r.get("uid"))) {
				out.add((String) r.get("uid"));
			}
		}
		return out;
	}

	private static void join(Map<String, Object> g, String uid) {
		Set<String> m = members(g);
		m.add(uid);
		m.remove(String.valueOf(g.get("uid")));
		g.put("uids", String.join(",", m));
	}

	private static Set<String> managers(Map<String, Object> g) {
		Set<String> s = new java.util.LinkedHashSet<>();
		for (String u : String.valueOf(g.getOrDefault("managers", "")).split(",")) if (!u.isEmpty()) s.add(u);
		return s;
	}

	private static List<Object> labelNames(String ids) {
		List<Object> names = new ArrayList<>();
		for (String id : ids.split(",")) {
			if (id.matches("\\d+") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= LABELS.length) names.add(LABELS[Integer.parseInt(id) - 1]);
		}
		return names;
	}

	/** A group member as the screens read one (TeamMember). */
	private static Map<String, Object> member(Map<String, Object> g, String uid) {
		Map<String, Object> u = BackendStub.table("user").get(uid);
		String card = (String) g.get("card_" + uid);
		return BackendStub.map("uid", uid, "name", card != null ? card : u == null ? "" : u.get("name"), "head", u == null ? "" : u.get("head"),
				"type", 0, "isShield", muted(g, uid) ? 1 : 0);
	}

	/** Whether the member's mute in the group still holds. */
	private static boolean muted(Map<String, Object> g, String uid) {
		Object until = g.get("shield_" + uid);
		return until instanceof Long && (Long) until > System.currentTimeMillis();
	}

	/** The group as the caller sees it: its members, lord and managers, the caller's role (1 lord, 4 manager, 0 member, none outside). */
	static Map<String, Object> groupView(Map<String, Object> g, Map<String, Object> me, Map<String, String> p) {
		Map<String, Object> v = new LinkedHashMap<>(g);
		String uid = me == null ? "" : (String) me.get("uid");
		Set<String> members = members(g);
		Set<String> managers = managers(g);
		List<Object> users = new ArrayList<>(), manages = new ArrayList<>();
		for (String m : members) users.add(member(g, m));
		for (String m : managers) manages.add(member(g, m));
		v.put("count", members.size());
		v.put("user_count", members.size());
		v.put("lord", member(g, String.valueOf(g.get("uid"))));
		v.put("users", users);
		v.put("manages", manages);
		v.put("list", users);
		v.put("isjoin", members.contains(uid) ? 1 : 0);
		int role = uid.equals(g.get("uid")) ? 1 : managers.contains(uid) ? 4 : members.contains(uid) ? 0 : -1;
		if (role >= 0) {
			v.put("current_role", String.valueOf(role));
			Map<String, Object> mine = member(g, uid);
			v.put("current_name", mine.get("name"));
			v.put("current_nickname", mine.get("name"));
			v.put("extend", BackendStub.map("uid", uid, "name", mine.get("name"), "head", mine.get("head"), "role", role, "getmsg", 0));
		} else {
			v.remove("current_role");
		}
		v.putIfAbsent("labels", new ArrayList<Object>());
		if (!(v.get("labels") instanceof List)) v.put("labels", Arrays.asList(String.valueOf(v.get("labels")).split("[|,]")));
		if (p.containsKey("lat") && p.containsKey("lng") && g.containsKey("lat") && g.containsKey("lng")) {
			try {
				double dy = (Double.parseDouble(p.get("lat")) - Double.parseDouble(String.valueOf(g.get("lat")))) * 111000;
				double dx = (Double.parseDouble(p.get("lng")) - Double.parseDouble(String.valueOf(g.get("lng")))) * 111000
						* Math.cos(Math.toRadians(Double.parseDouble(p.get("lat"))));
				v.put("distance", String.valueOf((long) Math.sqrt(dx * dx + dy * dy)));
			} catch (NumberFormatException e) {
				// no distance without numbers
			}
		}
		return v;
	}

	/** Sends a notice (TCNotifyVo) about a group through the chat server stand-in. */
	static void notice(List<String> to, Map<String, Object> from, int type, String content, Map<String, Object> g) {
		if (to.isEmpty()) return;
		Map<String, Object> n = BackendStub.map("id", "n" + System.nanoTime(), "type", type, "content", content,
				"time", System.currentTimeMillis(), "processed", 0,
				"user", BackendStub.map("uid", from.get("uid"), "name", from.get("name"), "head", from.get("head")),
				"room", g == null ? null : BackendStub.map("id", g.get("id"), "name", g.get("name"), "logosmall", g.get("logosmall")));
		ChatServer.push(to, String.valueOf(from.get("uid")), Json.write(n));
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
		}
		return null;
	}

	/** Another user as the caller sees them: whether they are friends, the remark, the grouping. */
	static Map<String, Object> seen(Map<String, Object> user, Map<String, Object> me) {
		Map<String, Object> rec = me == null ? null : friendship("friend", (String) me.get("uid"), (String) user.get("uid"));
		user.put("is_friend", rec == null ? 0 : 1);
		user.put("is_tmp", me != null && friendship("tmpfriend", (String) me.get("uid"), (String) user.get("uid")) != null ? 1 : 0);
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
