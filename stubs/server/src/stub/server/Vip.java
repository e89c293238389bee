package stub.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's kinds for a shop's VIP members and coupons (routes.txt), beside Merchant's.
 */
final class Vip {

	static final Set<String> KINDS = new HashSet<>(Arrays.<String>asList());

	private Vip() {
	}

	static Object answer(String kind, String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		return BackendStub.fail("unknown kind " + kind);
	}
}
