/*
 * Social answers the social request kinds in KINDS from in-memory tables reached through
 * BackendStub.table. answer refuses a caller with no login unless the kind is in OPEN, seeds the
 * sample communities for community kinds, and then switches on the kind; each case reads or
 * changes records of the route's collection. Likes, collects, sign-ups and follows of communities
 * are kept as uid lists inside each record, and list() creates an empty list in the record when
 * one is missing. Follows and shields are table entries keyed "uid/fuid". Lists come in the
 * reverse of the table's iteration order and are paged by BackendStub.page, after helpers such as
 * post, comment, dynamic and activity copy each record, add the caller's flags and counts, and
 * drop the raw uid lists.
 */
package stub.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's social kinds (routes.txt): posts of the friend circle and the square
 * (collection "square": type 0 a moment, 1 a square post; look_type 0 all, 1 only me, 2 the
 * section_uids, 3 all but the no_look_uids), their likes, comments and replies (coll + "comment"),
 * the circle's messages of likes and comments, follows and shields between users, the vent ring,
 * communities and their activities, supply and demand, the secretary's official messages, the
 * reward ranking and the fixed category lists that the app reads. Each kind reads the route's
 * collection; records are kept as BackendStub keeps them.
 */
final class Social {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("postadd", "postlist", "postdetail", "postzan",
			"postcomment", "postcomments", "postcollect", "postreward", "postrecommend", "squareuser", "circlemsg",
			"circlemsgclear", "ufollow", "ufollows", "ushield", "ulists", "unear", "usearch", "ventlist", "ventdetail",
			"ventadd", "ventpraise", "ventcomment", "ventcomments", "cats", "communities", "communityfollow", "mycommunities",
			"picadd", "activities", "activitydetail", "signup", "signups", "activitycollect", "markets", "marketdetail",
			"marketcollect", "secretaries", "secretary", "ranking", "mycomments", "reporttypes", "uinfo", "secretarylook",
			"dynadd", "dynlist", "dyndetail", "dynpraise", "dyncollect", "dynbrowse", "dynpraiseusers", "dynreplies", "scope",
			"dynvote", "communitynear", "forward", "marketbrowse", "servicedetail"));

	/** The kinds that answer without a login (what a visitor may read). */
	private static final Set<String> OPEN = new HashSet<>(Arrays.asList("cats", "reporttypes", "communities", "postlist",
			"postdetail", "postrecommend", "squareuser", "ventlist", "ventdetail", "activities", "activitydetail", "markets",
			"marketdetail", "secretaries", "secretary", "ranking", "dynlist", "dyndetail", "communitynear"));

	/** The fixed category lists: activity and market (supply / demand / people) categories, report types. */
	private static final Map<String, String[][]> CATS = new LinkedHashMap<>();
	static {
		CATS.put("activity", new String[][] {{"1", "聚会"}, {"2", "运动"}, {"3", "公益"}});
		CATS.put("market", new String[][] {{"1", "供应"}, {"2", "求购"}, {"3", "找人"}});
		CATS.put("report", new String[][] {{"1", "色情低俗"}, {"2", "广告骚扰"}, {"3", "诈骗"}, {"4", "其他"}});
	}

	/** The secretary's official messages: id, title, html content. */
	private static final String[][] SECRETARY = {
			{"1", "欢迎来到爱生活", "<p>在这里认识附近的人，逛社区，发朋友圈。</p>"},
			{"2", "广场上线啦", "<p>把你的照片和视频同步到广场，让更多人看到。</p>"}};

	/** The platform's sample communities: id, name, city id, address, county id, lat, lng. */
	private static final String[][] COMMUNITIES = {
			{"1", "阳光社区", "101", "朝阳区阳光路1号", "10103", "39.921", "116.443"},
			{"2", "和平社区", "101", "东城区和平街8号", "10101", "39.928", "116.410"},
			{"3", "天河社区", "201", "天河区体育西路2号", "20101", "23.135", "113.321"}};

	private Social() {
	}

	/** The sample communities are there from the start (and again after a reset). */
	private static void seedCommunities(String coll) {
		for (String[] c : COMMUNITIES) {
			if (!BackendStub.table(coll).containsKey(c[0])) {
				BackendStub.table(coll).put(c[0], BackendStub.map("id", c[0], "name", c[1], "cityid", c[2], "address", c[3],
						"countyid", c[4], "lat", c[5], "lng", c[6], "uid", "", "createtime", 0, "follow_uids", new ArrayList<Object>()));
			}
		}
	}

	/**
	 * The fees that 阳光社区's members paid (id, name, money): one on the first of this month at
	 * 09:00, one today (when first asked).
	 */
	private static void seedFees(String coll) {
		java.util.Calendar first = java.util.Calendar.getInstance();
		first.set(java.util.Calendar.DAY_OF_MONTH, 1);
		first.set(java.util.Calendar.HOUR_OF_DAY, 9);
		first.set(java.util.Calendar.MINUTE, 0);
		Object[][] fees = {{"1", "物业费", "120.00", first.getTimeInMillis() / 1000}, {"2", "停车费", "30.00", System.currentTimeMillis() / 1000}};
		for (Object[] f : fees) {
			if (!BackendStub.table(coll).containsKey(f[0])) {
				BackendStub.table(coll).put((String) f[0], BackendStub.map("id", f[0], "cid", "1", "name", f[1], "money", f[2], "createtime", f[3]));
			}
		}
	}

	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		if (me == null && !OPEN.contains(kind)) return BackendStub.fail("请先登录");
		String uid = me == null ? "" : (String) me.get("uid");
		if (kind.startsWith("communit") || kind.equals("mycommunities")) seedCommunities(coll);
		switch (kind) {
		case "postadd": {
			if (empty(p.get("content")) && pictures(p).isEmpty()) return BackendStub.fail("请输入内容");
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			List<Object> images = new ArrayList<>();
			for (String url : pictures(p)) {
				images.add(BackendStub.map("originUrl", url, "smallUrl", url, "fengmian", url, "ext", ext(url)));
			}
			rec.put("image", images);
			rec.put("small_img", images.isEmpty() ? "" : ((Map<?, ?>) images.get(0)).get("smallUrl"));
			rec.putIfAbsent("type", "0");
			rec.put("zan_uids", new ArrayList<Object>());
			rec.put("collect_uids", new ArrayList<Object>());
			rec.put("browse_count", 0);
			rec.put("reward_money", "0");
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			return BackendStub.ok(post(rec, uid));
		}
		case "postlist": {
			// arg: circle (moments; fuid: one user's), square (type 0 all, 1 the posted city),
			// top (type 1 hot, 2 popular, 3 videos), search (keyword), user (fuid's square posts)
			List<Map<String, Object>> all = newest(coll);
			List<Object> out = new ArrayList<>();
			String keyword = p.get("keyword");
			for (Map<String, Object> rec : all) {
				String owner = (String) rec.get("uid");
				boolean square = "1".equals(str(rec.get("type"))) || "1".equals(str(rec.get("sync_square")));
				if (arg.equals("circle")) {
					if ("1".equals(str(rec.get("type")))) continue;
					if (!empty(p.get("fuid")) && !p.get("fuid").equals(owner)) continue;
					if (!visible(rec, uid)) continue;
				} else {
					if (!square) continue;
					if (arg.equals("square") && "1".equals(p.get("type")) && !empty(p.get("city"))
							&& !p.get("city").equals(rec.get("city"))) continue;
					if (arg.equals("top") && "3".equals(p.get("type")) && !isVideo(rec)) continue;
					if (arg.equals("search") && !empty(keyword) && !(str(rec.get("content")) + str(rec.get("name"))).contains(keyword)) continue;
				}
				out.add(post(rec, uid));
			}
			if (arg.equals("top")) out.sort(Comparator.comparingInt((Object o) -> -score((Map<?, ?>) o, p.get("type"))));
			return BackendStub.page(out, p);
		}
		case "postdetail": {
			Map<String, Object> rec = BackendStub.table(coll).get(first(p, "sid", "id", "targetid"));
			if (rec == null || (!uid.equals(rec.get("uid")) && !visible(rec, uid))) return BackendStub.fail("内容不存在或已删除");
			rec.put("browse_count", num(rec.get("browse_count")) + 1);
			return BackendStub.ok(post(rec, uid));
		}
		case "postzan": {
			// a post or one of its comments: the caller's like is set, or taken back
			String id = p.get("targetid");
			Map<String, Object> rec = BackendStub.table(coll).get(id);
			if (rec == null) rec = BackendStub.table(coll + "comment").get(id);
			if (rec == null) return BackendStub.fail("内容不存在或已删除");
			List<Object> zans = list(rec, "zan_uids");
			if (zans.remove(uid)) return BackendStub.ok(BackendStub.map("is_zan", "0", "zan_count", zans.size()));
			zans.add(uid);
			if (rec.containsKey("image")) message(rec, me, "赞了你");
			return BackendStub.ok(BackendStub.map("is_zan", "1", "zan_count", zans.size()));
		}
		case "postcomment": {
			if (empty(p.get("content"))) return BackendStub.fail("请输入内容");
			Map<String, Object> parent = BackendStub.table(coll + "comment").get(first(p, "commentid", "targetid"));
			Map<String, Object> rec = BackendStub.table(coll).get(parent != null ? str(parent.get("sid")) : first(p, "sid", "targetid"));
			if (rec == null) return BackendStub.fail("内容不存在或已删除");
			Map<String, Object> c = BackendStub.newRecord(p, me);
			c.put("sid", rec.get("id"));
			c.put("parent", parent == null ? "" : parent.get("parent").equals("") ? parent.get("id") : parent.get("parent"));
			if (parent != null) {
				c.put("touid", parent.get("uid"));
				c.put("toname", parent.get("name"));
			}
			c.put("zan_uids", new ArrayList<Object>());
			BackendStub.table(coll + "comment").put((String) c.get("id"), c);
			message(rec, me, str(p.get("content")));
			return BackendStub.ok(comment(coll, c, uid));
		}
		case "postcomments": {
			List<Object> out = new ArrayList<>();
			String sid = first(p, "targetid", "sid");
			for (Map<String, Object> c : newest(coll + "comment")) {
				if (str(c.get("sid")).equals(sid) && "".equals(c.get("parent"))) out.add(comment(coll, c, uid));
			}
			return BackendStub.page(out, p);
		}
		case "postcollect": {
			Map<String, Object> rec = BackendStub.table(coll).get(first(p, "targetid", "sid"));
			if (rec == null) return BackendStub.fail("内容不存在或已删除");
			List<Object> col = list(rec, "collect_uids");
			if (!col.remove(uid)) col.add(uid);
			return BackendStub.ok("");
		}
		case "postreward": {
			// paid from the caller's balance; the stand-in's users start with none
			Map<String, Object> rec = BackendStub.table(coll).get(p.get("sid"));
			if (rec == null) return BackendStub.fail("内容不存在或已删除");
			double money = dbl(p.get("money")), balance = dbl(str(me.get("balance")));
			if (money <= 0) return BackendStub.fail("请输入打赏金额");
			if (balance < money) return BackendStub.fail("余额不足");
			me.put("balance", String.valueOf(balance - money));
			rec.put("reward_money", String.valueOf(dbl(str(rec.get("reward_money"))) + money));
			return BackendStub.ok("");
		}
		case "postrecommend": {
			List<Object> hots = new ArrayList<>(), pops = new ArrayList<>(), videos = new ArrayList<>();
			for (Map<String, Object> rec : newest(coll)) {
				if (!"1".equals(str(rec.get("type"))) && !"1".equals(str(rec.get("sync_square")))) continue;
				Object view = post(rec, uid);
				hots.add(view);
				pops.add(view);
				if (isVideo(rec)) videos.add(view);
			}
			hots.sort(Comparator.comparingInt((Object o) -> -score((Map<?, ?>) o, "1")));
			pops.sort(Comparator.comparingInt((Object o) -> -score((Map<?, ?>) o, "2")));
			return BackendStub.ok(BackendStub.map("hots", hots, "pops", pops, "dathots", videos));
		}
		case "squareuser": {
			Map<String, Object> who = BackendStub.table("user").get(p.get("fuid"));
			if (who == null) return BackendStub.fail("用户不存在");
			String fuid = (String) who.get("uid");
			List<Object> posts = new ArrayList<>();
			int zans = 0;
			double reward = 0;
			for (Map<String, Object> rec : newest(coll)) {
				if (!fuid.equals(rec.get("uid")) || !("1".equals(str(rec.get("type"))) || "1".equals(str(rec.get("sync_square"))))) continue;
				posts.add(post(rec, uid));
				zans += list(rec, "zan_uids").size();
				reward += dbl(str(rec.get("reward_money")));
			}
			Map<String, Object> paged = BackendStub.page(posts, p);
			Map<String, Object> out = BackendStub.map("user", BackendStub.pub(who), "is_follow", follows(uid, fuid) ? "1" : "0",
					"square_count", String.valueOf(posts.size()), "follow_count", String.valueOf(followers(fuid, true).size()),
					"fans_count", String.valueOf(followers(fuid, false).size()), "reward_money", String.valueOf(reward),
					"zan_count", String.valueOf(zans), "squares", BackendStub.map("page", paged.get("pageInfo"), "data", paged.get("data")));
			return BackendStub.ok(out);
		}
		case "circlemsg": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : newest("circlemsg")) {
				if (!uid.equals(m.get("touid"))) continue;
				Map<String, Object> view = new LinkedHashMap<>(m);
				view.put("createtime", time(m.get("createtime")));
				out.add(view);
			}
			return BackendStub.page(out, p);
		}
		case "circlemsgclear":
			BackendStub.table("circlemsg").values().removeIf(m -> uid.equals(m.get("touid")));
			return BackendStub.ok("");
		case "ufollow": {
			String fuid = p.get("fuid");
			if (empty(fuid) || !BackendStub.table("user").containsKey(fuid)) return BackendStub.fail("用户不存在");
			if (fuid.equals(uid)) return BackendStub.fail("不能关注自己");
			BackendStub.table(coll).remove(uid + "/" + fuid);
			if (!"1".equals(p.get("action"))) BackendStub.table(coll).put(uid + "/" + fuid, BackendStub.map("uid", uid, "fuid", fuid));
			return BackendStub.ok("");
		}
		case "ufollows": {
			// type 0 (or none): whom the caller follows; 1: the caller's fans. Each row's birthday
			// is the age in years and fans_count the user's fans, as the list shows them.
			List<Object> out = new ArrayList<>();
			for (String other : followers(uid, !"1".equals(p.get("type")))) {
				Map<String, Object> u = user(other, uid);
				if (u == null || !matchesKeyword(u, p.get("keyword"))) continue;
				long born = num(u.get("birthday"));
				u.put("birthday", born <= 0 ? 0 : java.time.Period.between(java.time.Instant.ofEpochSecond(born)
						.atZone(java.time.ZoneId.systemDefault()).toLocalDate(), java.time.LocalDate.now()).getYears());
				u.put("fans_count", String.valueOf(followers(other, false).size()));
				out.add(u);
			}
			return BackendStub.page(out, p);
		}
		case "ushield": {
			// action 0 shields the fuid's posts and dynamics from the caller, 1 takes it back
			String fuid = p.get("fuid");
			if (empty(fuid)) return BackendStub.fail("缺少参数: fuid");
			BackendStub.table(coll).remove(uid + "/" + fuid);
			if (!"1".equals(p.get("action"))) BackendStub.table(coll).put(uid + "/" + fuid, BackendStub.map("uid", uid, "fuid", fuid));
			return BackendStub.ok("");
		}
		case "ulists": {
			// action 5: the users whom the caller shields; else fuid's follows
			List<Object> out = new ArrayList<>();
			if ("5".equals(p.get("action"))) {
				for (Map<String, Object> s : BackendStub.table("shield").values()) {
					if (uid.equals(s.get("uid")) && user(str(s.get("fuid")), uid) != null) out.add(user(str(s.get("fuid")), uid));
				}
			} else {
				String fuid = empty(p.get("fuid")) ? uid : p.get("fuid");
				for (String other : followers(fuid, !"1".equals(p.get("action")))) {
					if (user(other, uid) != null) out.add(user(other, uid));
				}
			}
			return BackendStub.page(out, p);
		}
		case "unear":
		case "usearch": {
			String keyword = p.get("keyword");
			if (kind.equals("usearch") && empty(keyword)) return BackendStub.fail("请输入关键字");
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> u : BackendStub.table("user").values()) {
				if (u.get("uid").equals(uid)) continue;
				if (kind.equals("unear") && !empty(p.get("gender")) && !p.get("gender").equals(gender(u))) continue;
				if (kind.equals("usearch") && !(str(u.get("name")) + "," + u.get("phone") + "," + u.get("uid")).contains(keyword)) continue;
				Map<String, Object> view = user((String) u.get("uid"), uid);
				view.put("distance", "0");
				out.add(view);
			}
			return BackendStub.page(out, p);
		}
		case "ventlist": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> v : newest(coll)) out.add(vent(coll, v, uid));
			return BackendStub.page(out, p);
		}
		case "ventdetail": {
			Map<String, Object> v = BackendStub.table(coll).get(p.get("vid"));
			return v == null ? BackendStub.fail("内容不存在或已删除") : BackendStub.ok(vent(coll, v, uid));
		}
		case "ventpraise": {
			Map<String, Object> v = BackendStub.table(coll).get(p.get("vid"));
			if (v == null) return BackendStub.fail("内容不存在或已删除");
			List<Object> zans = list(v, "praise_uids");
			zans.remove(uid);
			if (!"1".equals(p.get("action"))) zans.add(uid);
			Map<String, Object> view = vent(coll, v, uid);
			return BackendStub.ok(BackendStub.map("ispraise", view.get("ispraise"), "praiseCount", view.get("praiseCount"),
					"commentCount", view.get("commentCount"), "browseCount", 0));
		}
		case "ventadd": {
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			return posted(rec);
		}
		case "ventcomment": {
			// the comment of a vent (vid) or of a dynamic (did); parentid: the comment replied to
			if (empty(p.get("content"))) return BackendStub.fail("请输入评论内容");
			String key = p.containsKey("vid") ? "vid" : "did";
			Map<String, Object> c = BackendStub.newRecord(p, me);
			c.putIfAbsent("parentid", "0");
			BackendStub.table(coll).put((String) c.get("id"), c);
			return BackendStub.ok(c.get(key) == null ? "" : c);
		}
		case "ventcomments": {
			String key = p.containsKey("vid") ? "vid" : "did";
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : newest(coll)) {
				if (!str(c.get(key)).equals(p.get(key)) || !"0".equals(str(c.get("parentid")))) continue;
				Map<String, Object> view = new LinkedHashMap<>(c);
				List<Object> replies = new ArrayList<>();
				for (Map<String, Object> r : BackendStub.table(coll).values()) {
					if (!str(r.get("parentid")).equals(c.get("id"))) continue;
					Map<String, Object> to = BackendStub.table("user").get(str(r.get("fuid")));
					replies.add(BackendStub.map("id", r.get("id"), "uid", r.get("uid"), "fuid", r.get("fuid"), "uname", r.get("name"),
							"fname", to == null ? "" : to.get("name"), "content", r.get("content"), "createtime", r.get("createtime")));
				}
				view.put("replayList", replies);
				out.add(view);
			}
			return BackendStub.page(out, p);
		}
		case "cats":
		case "reporttypes": {
			List<Object> out = new ArrayList<>();
			for (String[] c : CATS.get(coll)) out.add(BackendStub.map("id", c[0], "name", c[1], "content", c[1]));
			return BackendStub.page(out, p);
		}
		case "communities": {
			// action 1: the communities whose name holds the posted name; else {follow, nearby, hot},
			// nearby those of the posted cityid: a city's or a county's id
			List<Object> follow = new ArrayList<>(), nearby = new ArrayList<>(), all = new ArrayList<>();
			for (Map<String, Object> c : newest(coll)) {
				Map<String, Object> view = community(c, uid);
				if (!empty(p.get("name")) && !str(c.get("name")).contains(p.get("name"))) continue;
				all.add(view);
				if (Integer.valueOf(1).equals(view.get("isfollow"))) follow.add(view);
				if (empty(p.get("cityid")) || p.get("cityid").equals(str(c.get("cityid")))
						|| p.get("cityid").equals(str(c.get("countyid")))) nearby.add(view);
			}
			if ("1".equals(p.get("action"))) return BackendStub.page(all, p);
			return BackendStub.ok(BackendStub.map("follow", follow, "nearby", nearby, "hot", new ArrayList<Object>()));
		}
		case "communityfollow": {
			Map<String, Object> c = BackendStub.table(coll).get(p.get("cid"));
			if (c == null) return BackendStub.fail("社区不存在");
			List<Object> fans = list(c, "follow_uids");
			fans.remove(uid);
			if (!"1".equals(p.get("action"))) fans.add(uid);
			return BackendStub.ok("");
		}
		case "communitynear": {
			// the community nearest the posted lat / lng (one without a place last) with its city
			Map<String, Object> best = null;
			double bestDistance = 0;
			for (Map<String, Object> c : newest(coll)) {
				double d = empty(str(c.get("lat"))) ? Double.MAX_VALUE
						: Math.hypot(dbl(str(c.get("lat"))) - dbl(p.get("lat")), dbl(str(c.get("lng"))) - dbl(p.get("lng")));
				if (best == null || d < bestDistance) {
					best = c;
					bestDistance = d;
				}
			}
			if (best == null) return BackendStub.fail("附近没有社区");
			Object city = BackendStub.map("id", best.get("cityid"), "name", "");
			for (Object c : (List<?>) ((Map<?, ?>) Account.answer("citylist", "", "", p, me)).get("data")) {
				if (str(((Map<?, ?>) c).get("id")).equals(str(best.get("cityid")))) city = c;
			}
			return BackendStub.ok(BackendStub.map("city", city, "community", community(best, uid)));
		}
		case "mycommunities": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : newest(coll)) {
				Map<String, Object> view = community(c, uid);
				if (Integer.valueOf(1).equals(view.get("isfollow"))) out.add(view);
			}
			return BackendStub.ok(out);
		}
		case "servicedetail": {
			// a managed community's figures (posted id): its fees (coll: cid, money) of today and of
			// this month, its members (servicecommunityuser: cid), all and today's, and its groups
			seedFees(coll);
			String cid = str(p.get("id"));
			String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
			java.math.BigDecimal todayFee = java.math.BigDecimal.ZERO, monthFee = java.math.BigDecimal.ZERO;
			for (Map<String, Object> f : BackendStub.table(coll).values()) {
				if (!cid.equals(str(f.get("cid")))) continue;
				java.math.BigDecimal money = new java.math.BigDecimal(str(f.get("money")));
				String day = time(f.get("createtime"));
				if (day.startsWith(today.substring(0, 7))) monthFee = monthFee.add(money);
				if (day.startsWith(today)) todayFee = todayFee.add(money);
			}
			int members = 0, newMembers = 0, groups = 0;
			for (Map<String, Object> m : BackendStub.table("servicecommunityuser").values()) {
				if (!cid.equals(str(m.get("cid")))) continue;
				members++;
				if (time(m.get("createtime")).startsWith(today)) newMembers++;
			}
			for (Map<String, Object> g : BackendStub.table("group").values()) {
				if (cid.equals(str(g.get("cid")))) groups++;
			}
			return BackendStub.ok(BackendStub.map("currentMember", String.valueOf(newMembers), "totalMember", String.valueOf(members),
					"groupCount", String.valueOf(groups), "todayfee", todayFee.setScale(2).toPlainString(), "monthfee",
					monthFee.setScale(2).toPlainString()));
		}
		case "picadd": {
			// a record with the uploaded pictures as picList / picture and the first as piclogo;
			// arg: the params that may not be empty
			for (String need : arg.split(",")) {
				if (!need.isEmpty() && (empty(p.get(need)) || "0".equals(p.get(need)))) return BackendStub.fail("缺少参数: " + need);
			}
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			List<Object> pics = new ArrayList<>();
			for (String url : pictures(p)) pics.add(BackendStub.map("originUrl", url, "smallUrl", url));
			rec.put("picList", pics);
			rec.put("picture", pics);
			rec.put("piclogo", pics.isEmpty() ? "" : ((Map<?, ?>) pics.get(0)).get("smallUrl"));
			rec.put("communityid", p.getOrDefault("cid", "0"));
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			return posted(rec);
		}
		case "activities": {
			// action 2 (or none): all; 1: those the caller signed up for; cid / cateid narrow it
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> a : newest(coll)) {
				Map<String, Object> view = activity(coll, a, uid);
				if ("1".equals(p.get("action")) && !Integer.valueOf(1).equals(view.get("isjoin"))) continue;
				if (!empty(p.get("cid")) && !"0".equals(p.get("cid")) && !p.get("cid").equals(str(a.get("communityid")))) continue;
				if (!empty(p.get("cateid")) && !"0".equals(p.get("cateid")) && !p.get("cateid").equals(str(a.get("cateid")))) continue;
				out.add(view);
			}
			return BackendStub.page(out, p);
		}
		case "activitydetail": {
			Map<String, Object> a = BackendStub.table(coll).get(p.get("aid"));
			return a == null ? BackendStub.fail("活动不存在") : BackendStub.ok(activity(coll, a, uid));
		}
		case "signup": {
			Map<String, Object> a = BackendStub.table(coll).get(p.get("aid"));
			if (a == null) return BackendStub.fail("活动不存在");
			List<Object> joined = list(a, "signup_uids");
			if (joined.contains(uid)) return BackendStub.fail("你已经报名了");
			int limit = (int) num(a.get("limitcount"));
			if (limit > 0 && joined.size() >= limit) return BackendStub.fail("报名人数已满");
			joined.add(uid);
			return BackendStub.ok("");
		}
		case "signups": {
			Map<String, Object> a = BackendStub.table(coll).get(p.get("aid"));
			if (a == null) return BackendStub.fail("活动不存在");
			List<Object> out = new ArrayList<>();
			for (Object id : list(a, "signup_uids")) {
				if (user(str(id), uid) != null) out.add(user(str(id), uid));
			}
			return BackendStub.page(out, p);
		}
		case "activitycollect":
		case "marketcollect": {
			Map<String, Object> rec = BackendStub.table(coll).get(first(p, "aid", "marketid"));
			if (rec == null) return BackendStub.fail("记录不存在");
			List<Object> col = list(rec, "collect_uids");
			col.remove(uid);
			if (!"1".equals(p.get("action"))) col.add(uid);
			return BackendStub.ok("");
		}
		case "markets": {
			// type: 0 supply, 1 demand (as posted); cid / cateid narrow it
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> m : newest(coll)) {
				if (!empty(p.get("type")) && !p.get("type").equals(str(m.get("type")))) continue;
				if (!empty(p.get("cid")) && !"0".equals(p.get("cid")) && !p.get("cid").equals(str(m.get("communityid")))) continue;
				if (!empty(p.get("cateid")) && !"0".equals(p.get("cateid")) && !p.get("cateid").equals(str(m.get("cateid")))) continue;
				if (!empty(p.get("fuid")) && !p.get("fuid").equals(m.get("uid"))) continue;
				out.add(market(m, uid));
			}
			return BackendStub.page(out, p);
		}
		case "marketdetail": {
			Map<String, Object> m = BackendStub.table(coll).get(p.get("marketid"));
			if (m == null) return BackendStub.fail("信息不存在或已删除");
			return BackendStub.ok(market(m, uid));
		}
		case "marketbrowse": {
			// a logged-in user's view of a supply or demand, counted before its detail loads
			Map<String, Object> m = BackendStub.table(coll).get(p.get("marketid"));
			if (m == null) return BackendStub.fail("信息不存在或已删除");
			m.put("browseCount", num(m.get("browseCount")) + 1);
			return BackendStub.ok(BackendStub.map("browseCount", m.get("browseCount")));
		}
		case "secretaries": {
			List<Object> out = new ArrayList<>();
			for (String[] s : SECRETARY) out.add(secretary(s, false));
			Map<String, Object> paged = BackendStub.page(out, p);
			long seen = me == null ? 0 : num(me.get("secretary_seen"));
			paged.put("data", BackendStub.map("list", paged.get("data"), "no_look", Math.max(0, SECRETARY.length - seen)));
			return paged;
		}
		case "secretarylook":
			// the caller has seen the secretary's messages
			me.put("secretary_seen", SECRETARY.length);
			return BackendStub.ok("");
		case "secretary":
			for (String[] s : SECRETARY) {
				if (s[0].equals(p.get("sid"))) return BackendStub.ok(secretary(s, true));
			}
			return BackendStub.fail("消息不存在");
		case "ranking": {
			// users by the rewards that their square posts received
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> u : BackendStub.table("user").values()) {
				double sum = 0;
				for (Map<String, Object> rec : BackendStub.table(coll).values()) {
					if (u.get("uid").equals(rec.get("uid"))) sum += dbl(str(rec.get("reward_money")));
				}
				Map<String, Object> view = user((String) u.get("uid"), uid);
				view.put("money", String.valueOf(sum));
				view.put("sum_money", String.format("%.2f", sum));
				view.put("reward_money", String.valueOf(sum));
				out.add(view);
			}
			out.sort(Comparator.comparingDouble((Object o) -> -dbl(str(((Map<?, ?>) o).get("money")))));
			return BackendStub.page(out, p);
		}
		case "mycomments": {
			// the caller's comments on posts, each with the replies to it
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : newest(coll)) {
				if (uid.equals(c.get("uid")) && "".equals(c.get("parent"))) out.add(comment(coll.replace("comment", ""), c, uid));
			}
			return BackendStub.page(out, p);
		}
		case "uinfo": {
			// the caller, or (fuid) another user as the caller sees him: friendship, follow, what
			// each hides from the other and the pictures of his moments and square posts
			if (empty(p.get("fuid")) || p.get("fuid").equals(uid)) {
				Map<String, Object> self = new LinkedHashMap<>(me);
				self.remove("password");
				// one's own info page (fuid) shows one's own pictures as well
				if (!empty(p.get("fuid"))) postPictures(self, uid, uid);
				return BackendStub.ok(self);
			}
			Map<String, Object> who = user(p.get("fuid"), uid);
			if (who == null) return BackendStub.fail("用户不存在");
			String fuid = p.get("fuid");
			who.put("is_friend", friends(uid, fuid) ? 1 : 0);
			Chat.seen(who, me); // temporary friend, remark and grouping (chat part)
			who.put("c_brtk", hasUser(me.get("circle_no"), fuid) ? 1 : 0);
			who.put("c_bkt", hasUser(me.get("circle_no_he"), fuid) ? 1 : 0);
			who.put("s_brtk", hasUser(me.get("square_no"), fuid) ? 1 : 0);
			who.put("s_bkt", hasUser(me.get("square_no_he"), fuid) ? 1 : 0);
			postPictures(who, fuid, uid);
			return BackendStub.ok(who);
		}
		case "scope": {
			// another user's settings (is_info 1) send type 0 circle / 1 square and look_type 0 "he may
			// not see mine" / 1 "I do not see his": the account kind's fields the other way round
			Map<String, String> q = new LinkedHashMap<>(p);
			if ("1".equals(p.get("is_info"))) {
				q.put("look_type", p.getOrDefault("type", "0"));
				q.put("type", p.getOrDefault("look_type", "0"));
			}
			return Account.answer("scopenolook", coll, arg, q, me);
		}
		case "dynadd": {
			// a dynamic with its pictures and video; did: the one forwarded
			if (empty(p.get("content")) && pictures(p).isEmpty() && empty(p.get("did"))) return BackendStub.fail("请输入内容");
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			List<Object> pics = new ArrayList<>(), video = new ArrayList<>();
			for (String url : pictures(p)) {
				Map<String, Object> pic = BackendStub.map("originUrl", url, "smallUrl", url, "ext", ext(url));
				(url.matches("(?i).*\\.(mp4|3gp|mov)$") ? video : pics).add(pic);
			}
			rec.put("picList", pics);
			rec.put("video", video);
			// type 0 a dynamic of one's own, 1 a forward of another (rootid, the forwarded one as other)
			rec.put("type", 0);
			Map<String, Object> root = BackendStub.table(coll).get(str(p.get("did")));
			if (root != null) {
				rec.put("type", 1);
				rec.put("rootid", root.get("id"));
				rec.put("other", dynamic(coll, root, uid));
			}
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			return posted(dynamic(coll, rec, uid));
		}
		case "dynvote": {
			// team 1 supports the dynamic, 2 opposes it; one vote a user
			Map<String, Object> d = BackendStub.table(coll).get(p.get("did"));
			if (d == null) return BackendStub.fail("动态不存在或已删除");
			List<Object> support = list(d, "support_uids"), oppose = list(d, "oppose_uids");
			if (support.contains(uid) || oppose.contains(uid)) return BackendStub.fail("你已经投过票了");
			("2".equals(p.get("team")) ? oppose : support).add(uid);
			return BackendStub.ok(BackendStub.map("support", support.size(), "oppose", oppose.size()));
		}
		case "forward": {
			// a dynamic that forwards an activity or a supply (arg: its type, the forwarded
			// record's collection and the param with its id), the record as other
			String[] f = arg.split(",");
			Map<String, Object> root = BackendStub.table(f[1]).get(str(p.get(f[2])));
			if (root == null) return BackendStub.fail("内容不存在或已删除");
			Map<String, Object> rec = BackendStub.newRecord(p, me);
			rec.put("type", Integer.parseInt(f[0]));
			rec.put("rootid", root.get("id"));
			rec.put("other", f[1].equals("market") ? market(root, uid) : activity(f[1], root, uid));
			BackendStub.table(coll).put((String) rec.get("id"), rec);
			return BackendStub.ok(dynamic(coll, rec, uid));
		}
		case "dynlist": {
			// fuid: one user's dynamics (the caller's own in full); communityid narrows it
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> d : newest(coll)) {
				String owner = str(d.get("uid"));
				if (!empty(p.get("fuid")) && !p.get("fuid").equals(owner)) continue;
				if (!owner.equals(uid) && BackendStub.table("shield").containsKey(uid + "/" + owner)) continue;
				out.add(dynamic(coll, d, uid));
			}
			return BackendStub.page(out, p);
		}
		case "dyndetail": {
			Map<String, Object> d = BackendStub.table(coll).get(p.get("did"));
			return d == null ? BackendStub.fail("动态不存在或已删除") : BackendStub.ok(dynamic(coll, d, uid));
		}
		case "dynpraise":
		case "dyncollect":
		case "dynbrowse": {
			Map<String, Object> d = BackendStub.table(coll).get(p.get("did"));
			if (d == null) return BackendStub.fail("动态不存在或已删除");
			if (kind.equals("dynbrowse")) {
				d.put("browseCount", num(d.get("browseCount")) + 1);
			} else {
				List<Object> who = list(d, kind.equals("dynpraise") ? "praise_uids" : "collect_uids");
				who.remove(uid);
				if (!"1".equals(p.get("action"))) who.add(uid);
			}
			Map<String, Object> v = dynamic(coll, d, uid);
			return BackendStub.ok(BackendStub.map("browseCount", v.get("browseCount"), "ispraise", v.get("ispraise"),
					"praiseCount", v.get("praiseCount"), "commentCount", v.get("commentCount")));
		}
		case "dynpraiseusers": {
			Map<String, Object> d = BackendStub.table(coll).get(p.get("did"));
			if (d == null) return BackendStub.fail("动态不存在或已删除");
			List<Object> out = new ArrayList<>();
			for (Object id : list(d, "praise_uids")) {
				if (user(str(id), uid) != null) out.add(user(str(id), uid));
			}
			return BackendStub.page(out, p);
		}
		case "dynreplies": {
			// the comments and replies that others wrote on the caller's dynamics
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : newest(coll + "comment")) {
				Map<String, Object> d = BackendStub.table(coll).get(str(c.get("did")));
				if (d == null || !uid.equals(d.get("uid")) || uid.equals(c.get("uid"))) continue;
				Map<String, Object> who = BackendStub.table("user").get(str(c.get("uid")));
				Map<String, Object> replay = BackendStub.map("id", c.get("id"), "parentid", c.getOrDefault("parentid", "0"),
						"did", c.get("did"), "content", c.get("content"), "fuid", c.get("fuid"), "uid", c.get("uid"),
						"createtime", c.get("createtime"), "user", who == null ? null : BackendStub.pub(who));
				Map<String, Object> dyn = BackendStub.map("id", d.get("id"), "content", d.get("content"), "ispraise", 0,
						"iscollection", 0, "ishavevote", 0);
				out.add(BackendStub.map("id", c.get("id"), "extend", BackendStub.map("dynamics", dyn, "replay", replay)));
			}
			return BackendStub.page(out, p);
		}
		default:
			return BackendStub.fail("routes.txt: unknown kind " + kind);
		}
	}

	private static Map<String, Object> dynamic(String coll, Map<String, Object> d, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(d);
		List<Object> praise = list(d, "praise_uids");
		int comments = 0;
		for (Map<String, Object> c : BackendStub.table(coll + "comment").values()) {
			if (str(c.get("did")).equals(d.get("id"))) comments++;
		}
		v.put("ispraise", praise.contains(viewer) ? 1 : 0);
		v.put("praiseCount", praise.size());
		v.put("commentCount", comments);
		v.put("iscollection", list(d, "collect_uids").contains(viewer) ? 1 : 0);
		v.put("browseCount", num(d.get("browseCount")));
		List<Object> support = list(d, "support_uids"), oppose = list(d, "oppose_uids");
		v.put("vote", BackendStub.map("support", support.size(), "oppose", oppose.size()));
		v.put("ishavevote", support.contains(viewer) || oppose.contains(viewer) ? 1 : -1);
		Map<String, Object> owner = BackendStub.table("user").get(str(d.get("uid")));
		if (owner != null) v.put("user", BackendStub.pub(owner));
		v.remove("praise_uids");
		v.remove("collect_uids");
		v.remove("support_uids");
		v.remove("oppose_uids");
		return v;
	}

	private static boolean friends(String uid, String fuid) {
		for (Map<String, Object> f : BackendStub.table("friend").values()) {
			boolean pair = (uid.equals(f.get("uid")) && fuid.equals(f.get("fuid"))) || (fuid.equals(f.get("uid")) && uid.equals(f.get("fuid")));
			if (pair && "1".equals(str(f.get("status")))) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- views

	/** A post as SquareEnity reads it, for the viewer. */
	private static Map<String, Object> post(Map<String, Object> rec, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(rec);
		Map<String, Object> owner = BackendStub.table("user").get(str(rec.get("uid")));
		if (owner != null) {
			v.put("name", owner.get("name"));
			v.put("head", owner.get("head"));
		}
		List<Object> zans = list(rec, "zan_uids");
		List<Object> users = new ArrayList<>();
		for (Object id : zans) {
			Map<String, Object> u = BackendStub.table("user").get(str(id));
			if (u != null) users.add(BackendStub.map("uid", u.get("uid"), "name", u.get("name"), "head", u.get("head")));
		}
		int comments = 0;
		for (Map<String, Object> c : BackendStub.table("squarecomment").values()) {
			if (str(c.get("sid")).equals(rec.get("id"))) comments++;
		}
		v.put("zan_users", users);
		v.put("zan_count", String.valueOf(zans.size()));
		v.put("is_zan", zans.contains(viewer) ? "1" : "0");
		v.put("comment_count", String.valueOf(comments));
		v.put("is_collection", list(rec, "collect_uids").contains(viewer) ? "1" : "0");
		v.put("is_follow", follows(viewer, str(rec.get("uid"))) ? "1" : "0");
		v.put("browse_count", String.valueOf(num(rec.get("browse_count"))));
		v.remove("zan_uids");
		v.remove("collect_uids");
		v.remove("token");
		v.put("createtime", time(rec.get("createtime")));
		return v;
	}

	/** The first pictures of fuid's moments (those the viewer may see) and square posts, as circle and square. */
	private static void postPictures(Map<String, Object> who, String fuid, String viewer) {
		List<Object> circle = new ArrayList<>(), square = new ArrayList<>();
		for (Map<String, Object> rec : newest("square")) {
			if (!fuid.equals(rec.get("uid"))) continue;
			boolean sq = "1".equals(str(rec.get("type"))) || "1".equals(str(rec.get("sync_square")));
			for (Object i : list(rec, "image")) {
				Object url = ((Map<?, ?>) i).get("smallUrl");
				if (!"1".equals(str(rec.get("type"))) && visible(rec, viewer) && circle.size() < 4) circle.add(url);
				if (sq && square.size() < 4) square.add(url);
			}
		}
		who.put("circle", circle);
		who.put("square", square);
	}

	/** Whether the viewer may see the moment: the owner's choice and both users' hiding. */
	private static boolean visible(Map<String, Object> rec, String viewer) {
		String owner = str(rec.get("uid"));
		if (owner.equals(viewer)) return true;
		String look = str(rec.get("look_type"));
		if (look.equals("1")) return false;
		if (look.equals("2") && !Arrays.asList(str(rec.get("section_uids")).split(",")).contains(viewer)) return false;
		if (look.equals("3") && Arrays.asList(str(rec.get("no_look_uids")).split(",")).contains(viewer)) return false;
		Map<String, Object> o = BackendStub.table("user").get(owner), v = BackendStub.table("user").get(viewer);
		if (o != null && hasUser(o.get("circle_no"), viewer)) return false;
		if (v != null && hasUser(v.get("circle_no_he"), owner)) return false;
		return !BackendStub.table("shield").containsKey(viewer + "/" + owner);
	}

	private static boolean hasUser(Object users, String uid) {
		if (!(users instanceof List)) return false;
		for (Object u : (List<?>) users) {
			if (u instanceof Map && uid.equals(str(((Map<?, ?>) u).get("uid")))) return true;
		}
		return false;
	}

	private static Map<String, Object> comment(String coll, Map<String, Object> c, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(c);
		Map<String, Object> u = BackendStub.table("user").get(str(c.get("uid")));
		if (u != null) {
			v.put("name", u.get("name"));
			v.put("head", u.get("head"));
		}
		List<Object> zans = list(c, "zan_uids");
		v.put("zan_count", String.valueOf(zans.size()));
		v.put("is_zan", zans.contains(viewer) ? "1" : "0");
		v.put("is_follow", follows(viewer, str(c.get("uid"))) ? "1" : "0");
		v.remove("zan_uids");
		List<Object> replies = new ArrayList<>();
		if ("".equals(c.get("parent"))) {
			for (Map<String, Object> r : BackendStub.table(coll + "comment").values()) {
				if (c.get("id").equals(r.get("parent"))) replies.add(comment(coll, r, viewer));
			}
		}
		v.put("reply", replies);
		v.put("reply_count", String.valueOf(replies.size()));
		v.put("createtime", time(c.get("createtime")));
		return v;
	}

	/** A like or comment on a post reaches its owner's circle messages (not the owner's own). */
	private static void message(Map<String, Object> rec, Map<String, Object> me, String content) {
		if (str(rec.get("uid")).equals(me.get("uid"))) return;
		Map<String, Object> m = BackendStub.newRecord(new LinkedHashMap<String, String>(), me);
		String key = (String) m.get("id");
		m.put("msgid", key);
		m.put("id", rec.get("id"));
		m.put("touid", rec.get("uid"));
		m.put("content", content);
		m.put("image", rec.get("image"));
		BackendStub.table("circlemsg").put(key, m);
	}

	private static Map<String, Object> user(String uid, String viewer) {
		Map<String, Object> u = BackendStub.table("user").get(uid);
		if (u == null) return null;
		Map<String, Object> v = BackendStub.pub(u);
		v.put("is_follow", follows(viewer, uid) ? "1" : "0");
		v.put("isfollow", follows(viewer, uid) ? 1 : 0);
		return v;
	}

	private static boolean follows(String uid, String fuid) {
		return BackendStub.table("follow").containsKey(uid + "/" + fuid);
	}

	/** Whom uid follows (following) or who follows uid. */
	private static List<String> followers(String uid, boolean following) {
		List<String> out = new ArrayList<>();
		for (Map<String, Object> f : BackendStub.table("follow").values()) {
			if (following && uid.equals(f.get("uid"))) out.add(str(f.get("fuid")));
			if (!following && uid.equals(f.get("fuid"))) out.add(str(f.get("uid")));
		}
		return out;
	}

	private static Map<String, Object> vent(String coll, Map<String, Object> v, String viewer) {
		Map<String, Object> out = new LinkedHashMap<>(v);
		List<Object> zans = list(v, "praise_uids");
		int comments = 0;
		for (Map<String, Object> c : BackendStub.table(coll + "comment").values()) {
			if (str(c.get("vid")).equals(v.get("id"))) comments++;
		}
		out.remove("praise_uids");
		out.put("ispraise", zans.contains(viewer) ? 1 : 0);
		out.put("praiseCount", zans.size());
		out.put("commentCount", comments);
		return out;
	}

	private static Map<String, Object> community(Map<String, Object> c, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(c);
		v.put("isfollow", list(c, "follow_uids").contains(viewer) ? 1 : 0);
		v.put("ownerType", viewer.equals(c.get("uid")) ? 1 : 0);
		v.put("distance", 0);
		v.putIfAbsent("logosmall", c.getOrDefault("pic", ""));
		v.remove("follow_uids");
		return v;
	}

	private static Map<String, Object> activity(String coll, Map<String, Object> a, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(a);
		List<Object> joined = list(a, "signup_uids");
		v.put("count", joined.size());
		v.put("isjoin", joined.contains(viewer) ? 1 : 0);
		v.put("signup", joined.contains(viewer) ? a.get("id") : "");
		v.put("iscollect", list(a, "collect_uids").contains(viewer) ? 1 : 0);
		v.remove("signup_uids");
		v.remove("collect_uids");
		return v;
	}

	private static Map<String, Object> market(Map<String, Object> m, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(m);
		v.put("iscollect", list(m, "collect_uids").contains(viewer) ? 1 : 0);
		v.remove("collect_uids");
		return v;
	}

	private static Map<String, Object> secretary(String[] s, boolean full) {
		Map<String, Object> v = BackendStub.map("id", s[0], "title", s[1], "small_img", "", "createtime", "2026-01-0" + s[0],
				"comment_count", "0");
		if (full) v.put("html_content", s[2]);
		return v;
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Success with the server's word for it: the vent, activity, supply and dynamic release screens
	 * show the msg of a code 0 answer.
	 */
	private static Map<String, Object> posted(Object data) {
		return BackendStub.said(BackendStub.ok(data), "发布成功");
	}

	private static List<Map<String, Object>> newest(String coll) {
		List<Map<String, Object>> all = new ArrayList<>(BackendStub.table(coll).values());
		java.util.Collections.reverse(all);
		return all;
	}

	/** The uploaded files' URLs among the posted values, in the order posted. */
	private static List<String> pictures(Map<String, String> p) {
		List<String> out = new ArrayList<>();
		for (String v : p.values()) {
			for (String url : v.split(",")) {
				if (url.contains("/upload/")) out.add(url);
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> rec, String key) {
		Object v = rec.get(key);
		if (!(v instanceof List)) {
			v = new ArrayList<Object>();
			rec.put(key, v);
		}
		return (List<Object>) v;
	}

	private static boolean isVideo(Map<String, Object> rec) {
		for (Object i : list(rec, "image")) {
			if (i instanceof Map && String.valueOf(((Map<?, ?>) i).get("originUrl")).matches("(?i).*\\.(mp4|3gp|mov|avi)$")) return true;
		}
		return false;
	}

	private static int score(Map<?, ?> post, String type) {
		if ("2".equals(type)) return (int) num(post.get("browse_count"));
		return (int) (num(post.get("zan_count")) + num(post.get("comment_count")));
	}

	/** A record's time (seconds) as the lists show it. */
	private static String time(Object seconds) {
		long t = num(seconds);
		return t == 0 ? str(seconds) : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(t * 1000));
	}

	private static String ext(String url) {
		int dot = url.lastIndexOf('.');
		return dot < 0 ? "" : url.substring(dot + 1);
	}

	private static String gender(Map<String, Object> u) {
		String g = str(u.get("gender"));
		return g.equals("1") ? "男" : g.equals("2") ? "女" : g;
	}

	private static boolean matchesKeyword(Map<String, Object> u, String keyword) {
		return empty(keyword) || str(u.get("name")).contains(keyword) || str(u.get("phone")).contains(keyword);
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (!empty(p.get(k))) return p.get(k);
		}
		return null;
	}

	private static long num(Object o) {
		try {
			return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(String s) {
		try {
			return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
