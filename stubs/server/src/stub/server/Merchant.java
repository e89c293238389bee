package stub.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's merchant kinds (routes.txt): records that belong to one shop (members,
 * goods, coupons, ...). The callers post the shop's id as "id" (or the param named in the route's
 * fields); it is kept as the record's "shopid".
 *   shopadd [param]   a new record of the shop; only the shop's owner adds.
 *   shoplist [param]  the shop's records, filtered and paged as "list" does.
 */
final class Merchant {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("shopadd", "shoplist"));

	private Merchant() {
	}

	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		String param = arg.isEmpty() ? "id" : arg;
		Map<String, String> q = new LinkedHashMap<>(p);
		String shopId = q.remove(param);
		Map<String, Object> shop = shopId == null ? null : BackendStub.table("shop").get(shopId);
		if (shop == null) return BackendStub.fail("店铺不存在");
		q.put("shopid", shopId);
		if (kind.equals("shoplist")) return BackendStub.list(coll, "", q, me);
		if (me == null || !String.valueOf(me.get("uid")).equals(String.valueOf(shop.get("uid")))) {
			return BackendStub.fail("没有权限");
		}
		Map<String, Object> rec = BackendStub.newRecord(q, me);
		BackendStub.table(coll).put((String) rec.get("id"), rec);
		return BackendStub.ok(rec);
	}
}
