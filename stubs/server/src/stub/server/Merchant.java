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
 *   goodsedit [param] the owner changes one of the shop's goods (goodsid) by type: 1 up (status 1),
 *                     2 down (status 2), 3 price (saleprice = value), 4 stock (= value), 5 removed.
 */
final class Merchant {

	static final Set<String> KINDS = new HashSet<>(Arrays.asList("shopadd", "shoplist", "goodsedit"));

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
		if (kind.equals("goodsedit")) return editGoods(coll, shopId, q);
		Map<String, Object> rec = BackendStub.newRecord(q, me);
		BackendStub.table(coll).put((String) rec.get("id"), rec);
		return BackendStub.ok(rec);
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
