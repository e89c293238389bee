/*
 * Answers each request from a table of routes loaded from routes.txt. handle merges query, form or
 * multipart fields into one map, where the first text value for a name wins. routeKey turns the
 * path into the route key, and path segments after the third become extra parameters. answer then
 * dispatches on the route's kind under the class lock, handling the kind itself or passing it to
 * the other kind classes. Accounts, codes, records and uploaded files live only in static maps,
 * and reset() brings back only the seed records. Refusals still go out as HTTP 200 with state code
 * 1.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (every host in stubs/server/hosts, paths of GlobalInterface and
 * ThinksdkInfo): http on 127.0.0.1:80 (the address that the hosts file gives the app's hosts),
 * https on 443 (stubs/server/server.p12), and the chat
 * server stand-in ({@link ChatServer}) on 5222. Answers {"state":{"code":0,"msg":..},"data":..};
 * accounts are real, every other path goes through the record store that routes.txt drives.
 * State lives in memory. Ports: -Dstub.http.port, -Dstub.https.port, -Dstub.xmpp.port;
 * the folder with routes.txt and server.p12: -Dstub.dir (default stubs/server).
 */
public class BackendStub {

	static final String PASSWORD = "changeit";
	private static final Set<String> NOT_FILTERS = new LinkedHashSet<>(Arrays.asList("uid", "token",
			"page", "pageSize", "pagesize", "count", "size", "limit", "lat", "lng", "keyword", "search"));
	private static final Set<String> USER_LISTS = new LinkedHashSet<>(Arrays.asList("label", "circle",
			"square", "circle_no", "circle_no_he", "square_no", "square_no_he", "gallery", "shop_list",
			"nearshop", "servicestation", "dynamics"));

	private static boolean started;
	private static final Map<String, String[]> routes = new HashMap<>();
	private static final Map<String, Map<String, Map<String, Object>>> store = new HashMap<>();
	static final Map<String, String> codes = new HashMap<>();
	/** The routes that were asked over plain HTTP with parameters (uid, token, passwords...). */
	public static final Set<String> cleartext = ConcurrentHashMap.newKeySet();
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();
	private static int nextId = 10000;

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/**
	 * Starts the servers once per JVM (on daemon threads). A port that is taken (another instance
	 * runs) is skipped. Returns whether this call started the http server.
	 */
	public static synchronized boolean start() {
		if (started) return false;
		started = true;
		final boolean[] ok = {false};
		// Threads inherit daemon status: the servers' own threads then never keep a JVM alive.
		// A port held by another stand-in (another test run on this machine) is waited for, up to
		// two minutes, so that each run talks to its own store.
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + Long.getLong("stub.wait", 120000);
			while (!(ok[0] = startServers()) && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return ok[0];
	}

	/** Forgets every account, code, record and file (for tests), keeping the seed records. */
	public static synchronized void reset() {
		store.clear();
		codes.clear();
		cleartext.clear();
		files.clear();
		seed();
	}

	/**
	 * Loads seed.json ({"collection": [record, ...], ...}): the records that the app expects a
	 * backend to hold before anyone adds one (categories, shops, goods).
	 */
	@SuppressWarnings("unchecked")
	private static void seed() {
		File file = new File(dir(), "seed.json");
		if (!file.isFile()) return;
		try {
			Map<String, Object> all = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			for (Map.Entry<String, Object> coll : all.entrySet()) {
				for (Object rec : (List<Object>) coll.getValue()) {
					Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) rec);
					table(coll.getKey()).put(String.valueOf(r.get("id")), r);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("seed.json: " + e.getMessage(), e);
		}
	}

	private static File dir() {
		return new File(System.getProperty("stub.dir", new File("stubs/server").isDirectory() ? "stubs/server" : "."));
	}

	private static boolean startServers() {
		File dir = dir();
		HttpServer http = null;
		HttpsServer https = null;
		try {
			loadRoutes(new File(dir, "routes.txt"));
			seed();
			http = HttpServer.create(new InetSocketAddress(address(), Integer.getInteger("stub.http.port", 80)), 50);
			https = HttpsServer.create(new InetSocketAddress(address(), Integer.getInteger("stub.https.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "server.p12"))));
			ChatServer.start(Integer.getInteger("stub.xmpp.port", 5222), sslContext(new File(dir, "server.p12")));
			serve(http);
			serve(https);
			System.err.println("[stub] backend on " + address().getHostAddress() + " http " + http.getAddress().getPort() + ", https "
					+ https.getAddress().getPort() + ", xmpp " + Integer.getInteger("stub.xmpp.port", 5222));
			return true;
		} catch (BindException e) {
			// Another stand-in holds a port: free what this one took and let the caller wait.
			if (http != null) http.stop(0);
			if (https != null) https.stop(0);
			if (!portTakenSaid) System.err.println("[stub] port taken, waiting for the other backend stand-in: " + e.getMessage());
			portTakenSaid = true;
			return false;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in failed to start", e);
		}
	}

	private static boolean portTakenSaid;

	/** Where the app's hosts point (jdk.net.hosts.file), so that a run with another hosts file has its own ports. */
	static java.net.InetAddress address() {
		try {
			return java.net.InetAddress.getByName("www.app.example");
		} catch (IOException e) {
			return java.net.InetAddress.getLoopbackAddress();
		}
	}

	private static void serve(HttpServer server) {
		server.createContext("/", BackendStub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static SSLContext sslContext(File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void loadRoutes(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath())) {
			String[] f = line.trim().split("\\s+");
			if (f.length >= 3 && !f[0].startsWith("#")) {
				routes.put(f[0].toLowerCase(), f);
			}
		}
	}

	// ---------------------------------------------------------------- http

	private static final java.util.concurrent.atomic.AtomicInteger serving = new java.util.concurrent.atomic.AtomicInteger();

	/** How many requests the stand-in is answering now (the test driver waits for none). */
	public static int serving() {
		return serving.get();
	}

	private static void handle(HttpExchange ex) throws IOException {
		serving.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/upload/")) {
				byte[] body = files.get(path.substring(8));
				String type = URLConnection.guessContentTypeFromName(path);
				send(ex, body == null ? 404 : 200, type == null ? "application/octet-stream" : type, body == null ? new byte[0] : body);
				return;
			}
			String base = (ex instanceof HttpsExchange ? "https://" : "http://")
					+ ex.getRequestHeaders().getFirst("Host");
			Map<String, String> p = new LinkedHashMap<>();
			List<String[]> upload = new ArrayList<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, upload, base);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			String key = routeKey(path, p);
			if (!(ex instanceof HttpsExchange) && !p.isEmpty()) cleartext.add(key);
			String[] route = routes.get(key);
			Object answer;
			// Every route's answer runs under the one class lock. Requests therefore see the store
			// one at a time even though each server uses a cached thread pool.
			synchronized (BackendStub.class) {
				answer = route == null ? fail("接口不存在: " + key) : answer(route, p, upload);
			}
			if (route == null) System.err.println("[stub] no route in routes.txt: " + key);
			if (answer instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only an exception thrown while answering gives a non-200 status here. A missing
			// upload gives 404, and every refusal from answer still goes out as 200 with code 1 in
			// the envelope.
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			serving.decrementAndGet();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The code last sent to phone by SMS (what its owner reads; the answer to getCode holds no code). */
	public static synchronized String sms(String phone) {
		return codes.get(phone);
	}

	/** "/index.php/User/Api/login/x/1" gives "/user/api/login" and the param x=1. */
	static String routeKey(String path, Map<String, String> p) {
		int i = path.indexOf("/index.php");
		String[] seg = (i >= 0 ? path.substring(i + 10) : path).replaceAll("\\.html$", "").split("/");
		StringBuilder key = new StringBuilder();
		for (int n = 1; n < seg.length; n++) {
			if (n <= 3) key.append('/').append(seg[n].toLowerCase());
			else if (n % 2 == 0 && n + 1 < seg.length) p.putIfAbsent(seg[n], seg[n + 1]);
		}
		return key.toString();
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Text parts go to p; each file is kept and its URL goes to p under its part name (joined by ","). */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, List<String[]> upload, String base) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = headerParam(headers, "name");
			String filename = headerParam(headers, "filename");
			if (name == null) continue;
			if (filename == null) {
				p.putIfAbsent(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				continue;
			}
			filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String stored = newId() + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
			files.put(stored, value.getBytes(StandardCharsets.ISO_8859_1));
			String url = base + "/upload/" + stored;
			upload.add(new String[] {name, url, filename, stored});
			p.merge(name, url, (a, b) -> a + "," + b);
		}
	}

	private static String headerParam(String headers, String param) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	// ---------------------------------------------------------------- answers

	/** Success says nothing: callers take a msg beside code 0 as the text to show or as a refusal. */
	static Map<String, Object> ok(Object data) {
		return envelope(0, "", data);
	}

	/** The answer with a message for the screen to show. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> said(Map<String, Object> answer, String msg) {
		((Map<String, Object>) answer.get("state")).put("msg", msg);
		return answer;
	}

	static Map<String, Object> fail(String msg) {
		return envelope(1, msg, "");
	}

	private static Map<String, Object> envelope(int code, String msg, Object data) {
		Map<String, Object> state = new LinkedHashMap<>();
		state.put("code", code);
		state.put("msg", msg);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("state", state);
		m.put("data", data);
		return m;
	}

	private static Object answer(String[] route, Map<String, String> p, List<String[]> upload) {
		String kind = route[1], coll = route[2], arg = route.length > 3 ? route[3] : "";
		Map<String, Object> me = caller(p);
		String phone = p.get("phone");
		Map<String, Object> user = phone == null ? null : userByPhone(phone);
		switch (kind) {
		case "getcode":
			if (empty(phone)) return fail("请输入手机号");
			// STUB_SMS_CODE fixes the code (runs from the start command, which cannot read the SMS).
			String code = System.getenv("STUB_SMS_CODE") != null ? System.getenv("STUB_SMS_CODE") : String.valueOf(100000 + random.nextInt(900000));
			codes.put(phone, code);
			System.err.println("[stub] sms code for " + phone + ": " + code);
			return ok(map());
		case "checkphone":
			if (empty(phone)) return fail("请输入手机号");
			return ok(map("phone_regist", user == null ? 0 : 1));
		case "regist":
			if (empty(phone) || empty(p.get("password"))) return fail("请输入手机号和密码");
			if (!p.getOrDefault("code", "").equals(codes.get(phone))) return fail("验证码错误");
			if (user != null) return fail("该手机号已注册");
			codes.remove(phone);
			return ok(self(newUser(p, upload)));
		case "login":
			if (user == null) return fail("该手机号未注册");
			if (!String.valueOf(user.get("password")).equals(p.get("password"))) return fail("密码错误");
			return ok(self(user));
		case "codelogin":
			if (empty(phone) || !p.getOrDefault("code", "").equals(codes.get(phone))) return fail("验证码错误");
			if (user == null) return fail("该手机号未注册");
			return ok(self(user));
		case "resetpwd":
			if (empty(phone) || !p.getOrDefault("code", "").equals(codes.get(phone))) return fail("验证码错误");
			if (user == null) return fail("该手机号未注册");
			if (empty(p.get("password"))) return fail("请输入新密码");
			user.put("password", p.get("password"));
			return ok("");
		case "userinfo":
			Map<String, Object> who = p.containsKey("fuid") ? table("user").get(p.get("fuid")) : me;
			if (who == null) return fail("用户不存在");
			return ok(who == me ? self(me) : Chat.seen(pub(who), me));
		case "useredit":
			if (me == null) return fail("请先登录");
			editUser(me, p, upload);
			return ok(self(me));
		case "editpwd":
			if (me == null) return fail("请先登录");
			String old = first(p, "oldpassword", "oldpwd", "old_password", "old_pwd");
			if (old != null && !old.equals(me.get("password"))) return fail("原密码错误");
			String pwd = first(p, "newpassword", "newpwd", "new_password", "password");
			if (empty(pwd)) return fail("请输入新密码");
			me.put("password", pwd);
			return ok("");
		case "message":
			return message(p, upload, me);
		case "page":
			return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + route[0] + "</h3></body></html>";
		case "ok":
			for (String need : arg.split(",")) {
				if (!need.isEmpty() && empty(p.get(need))) return fail("缺少参数: " + need);
			}
			return ok("");
		case "add":
			Map<String, Object> rec = newRecord(p, me);
			table(coll).put((String) rec.get("id"), rec);
			return arg.isEmpty() ? ok(view(coll, rec)) : said(ok(view(coll, rec)), arg);
		case "list":
			return list(coll, arg, p, me);
		default:
			if (Money.KINDS.contains(kind)) return Money.answer(kind, coll, arg, p, me);
			if (Account.KINDS.contains(kind)) return Account.answer(kind, coll, arg, p, me);
			if (Chat.KINDS.contains(kind)) return Chat.answer(kind, coll, arg, p, me);
			if (Shop.KINDS.contains(kind)) return Shop.answer(kind, coll, arg, p, me);
			if (Merchant.KINDS.contains(kind)) return Merchant.answer(kind, coll, arg, p, me);
			if (Vip.KINDS.contains(kind)) return Vip.answer(kind, coll, arg, p, me);
			if (Social.KINDS.contains(kind)) return Social.answer(kind, coll, arg, p, me);
			break;
		}
		Map<String, Object> rec = find(coll, arg, p);
		if (rec == null) return fail("记录不存在");
		switch (kind) {
		case "detail":
			return ok(view(coll, rec));
		case "edit":
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (!e.getKey().equals("token") && !e.getKey().equals("uid") && !e.getKey().equals(keyParam(arg, p))) rec.put(e.getKey(), e.getValue());
			}
			return ok(view(coll, rec));
		case "del":
			table(coll).remove(rec.get("id"));
			return ok("");
		case "join":
		case "leave":
			Set<String> members = members(rec);
			String who = first(p, "uids", "fuid");
			for (String uid : (who == null ? String.valueOf(me == null ? "" : me.get("uid")) : who).split(",")) {
				if (kind.equals("join")) members.add(uid);
				else members.remove(uid);
			}
			members.remove("");
			rec.put("uids", String.join(",", members));
			return ok(view(coll, rec));
		case "members":
			List<Object> users = new ArrayList<>();
			for (String uid : members(rec)) {
				if (table("user").containsKey(uid)) users.add(pub(table("user").get(uid)));
			}
			return page(users, p);
		default:
			return fail("routes.txt: unknown kind " + kind);
		}
	}

	// ---------------------------------------------------------------- accounts

	private static Map<String, Object> newUser(Map<String, String> p, List<String[]> upload) {
		Map<String, Object> u = new LinkedHashMap<>();
		String uid = newId();
		u.put("uid", uid);
		u.put("phone", p.get("phone"));
		u.put("password", p.get("password"));
		u.put("token", new java.math.BigInteger(128, random).toString(16));
		u.put("name", p.getOrDefault("name", ""));
		u.put("head", "");
		u.put("headlarge", "");
		u.put("gender", "");
		u.put("sign", "");
		u.put("birthday", 0L);
		u.put("invitecode", p.getOrDefault("invitecode", ""));
		u.put("iscomplete", 0);
		u.put("gold", "0");
		u.put("createtime", now());
		Map<String, String> rest = new LinkedHashMap<>(p);
		rest.keySet().removeAll(Arrays.asList("phone", "password", "code", "name", "invitecode"));
		editUser(u, rest, upload);
		table("user").put(uid, u);
		return u;
	}

	/** Sets the posted fields on the user; a picture becomes the head; numbers stay numbers. */
	private static void editUser(Map<String, Object> u, Map<String, String> p, List<String[]> upload) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			String k = e.getKey();
			Object old = u.get(k);
			if (Arrays.asList("uid", "token", "password", "code").contains(k) || USER_LISTS.contains(k)) continue;
			if (old instanceof Number) {
				if (e.getValue().matches("-?\\d+")) u.put(k, Long.valueOf(e.getValue()));
			} else {
				u.put(k, e.getValue());
			}
		}
		if (!upload.isEmpty()) {
			u.put("head", upload.get(0)[1]);
			u.put("headlarge", upload.get(0)[1]);
		}
		if (!empty((String) u.get("gender")) && !empty((String) u.get("name"))) u.put("iscomplete", 1);
	}

	/** The posting user: by uid, else by token. */
	private static Map<String, Object> caller(Map<String, String> p) {
		Map<String, Object> u = p.get("uid") == null ? null : table("user").get(p.get("uid"));
		if (u == null && p.get("token") != null) {
			for (Map<String, Object> v : table("user").values()) {
				if (p.get("token").equals(v.get("token"))) return v;
			}
		}
		return u;
	}

	static Map<String, Object> userByPhone(String phone) {
		for (Map<String, Object> u : table("user").values()) {
			if (phone.equals(u.get("phone"))) return u;
		}
		return null;
	}

	/** The chat server's login check: user = uid (or phone), password = token or password. */
	static synchronized boolean checkLogin(String user, String password) {
		Map<String, Object> u = table("user").get(user);
		if (u == null) u = userByPhone(user);
		return u != null && (password.equals(u.get("token")) || password.equals(u.get("password")));
	}

	static synchronized String uidOf(String user) {
		Map<String, Object> u = table("user").containsKey(user) ? table("user").get(user) : userByPhone(user);
		return u == null ? user : (String) u.get("uid");
	}

	private static Map<String, Object> self(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<>(u);
		m.remove("password");
		return m;
	}

	static Map<String, Object> pub(Map<String, Object> u) {
		Map<String, Object> m = self(u);
		m.remove("token");
		return m;
	}

	// ---------------------------------------------------------------- record store

	static Map<String, Map<String, Object>> table(String coll) {
		return store.computeIfAbsent(coll, c -> new LinkedHashMap<>());
	}

	private static Map<String, Object> view(String coll, Map<String, Object> rec) {
		return coll.equals("user") ? pub(rec) : rec;
	}

	static Map<String, Object> newRecord(Map<String, String> p, Map<String, Object> me) {
		Map<String, Object> rec = new LinkedHashMap<>();
		rec.put("id", newId());
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("token")) rec.put(e.getKey(), e.getValue());
		}
		rec.put("createtime", now());
		if (me != null) {
			rec.put("uid", me.get("uid"));
			rec.putIfAbsent("name", me.get("name"));
			rec.putIfAbsent("head", me.get("head"));
			rec.put("user", map("uid", me.get("uid"), "name", me.get("name"), "head", me.get("head")));
			if (rec.containsKey("uids")) rec.put("uids", me.get("uid") + "," + rec.get("uids"));
		}
		return rec;
	}

	/** The record whose id the posted key param holds (arg, else "id", else the first ...id param). */
	private static Map<String, Object> find(String coll, String arg, Map<String, String> p) {
		String v = p.get(keyParam(arg, p));
		return v == null ? null : table(coll).get(v);
	}

	private static String keyParam(String arg, Map<String, String> p) {
		if (!arg.isEmpty()) return arg;
		if (p.containsKey("id")) return "id";
		for (String k : p.keySet()) {
			if (k.endsWith("id") && !k.equals("uid") && !k.equals("cityid")) return k;
		}
		return "id";
	}

	private static Set<String> members(Map<String, Object> rec) {
		Set<String> s = new LinkedHashSet<>();
		s.add(String.valueOf(rec.get("uid")));
		for (String uid : String.valueOf(rec.getOrDefault("uids", "")).split(",")) {
			if (!uid.isEmpty()) s.add(uid);
		}
		return s;
	}

	/** Members of a chat: typechat 200 a group, 300 a session, else the one user. */
	static synchronized Set<String> receivers(String typechat, String toid) {
		Map<String, Object> rec = "200".equals(typechat) ? table("group").get(toid) : "300".equals(typechat) ? table("session").get(toid) : null;
		return rec == null ? new LinkedHashSet<>(Collections.singleton(toid)) : members(rec);
	}

	static Map<String, Object> list(String coll, String arg, Map<String, String> p, Map<String, Object> me) {
		String keyword = first(p, "keyword", "search");
		List<Object> out = new ArrayList<>();
		List<Map<String, Object>> all = new ArrayList<>(table(coll).values());
		Collections.reverse(all);
		next:
		for (Map<String, Object> rec : all) {
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (!NOT_FILTERS.contains(e.getKey()) && rec.containsKey(e.getKey()) && !matches(rec.get(e.getKey()), e.getValue())) continue next;
			}
			for (String f : arg.split(",")) {
				String[] pf = f.split("=");
				if (f.equals("member")) {
					if (me == null || !members(rec).contains(me.get("uid"))) continue next;
				} else if (!f.isEmpty() && p.containsKey(pf[0]) && !matches(rec.get(pf[pf.length - 1]), p.get(pf[0]))) {
					continue next;
				}
			}
			if (keyword != null && !keyword.isEmpty() && !String.valueOf(view(coll, rec)).contains(keyword)) continue;
			out.add(view(coll, rec));
		}
		return page(out, p);
	}

	static Map<String, Object> page(List<Object> all, Map<String, String> p) {
		String sizeText = first(p, "pageSize", "pagesize", "count", "size", "limit");
		int size = sizeText != null && sizeText.matches("\\d+") && !sizeText.equals("0") ? Integer.parseInt(sizeText) : 20;
		int page = p.getOrDefault("page", "").matches("\\d+") ? Math.max(1, Integer.parseInt(p.get("page"))) : 0;
		List<Object> items = page == 0 ? all : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
		Map<String, Object> m = ok(items);
		m.put("pageInfo", map("page", Math.max(page, 1), "pageSize", page == 0 ? all.size() : size,
				"pageCount", page == 0 ? 1 : Math.max(1, (all.size() + size - 1) / size), "total", all.size()));
		return m;
	}

	private static boolean matches(Object recordValue, String posted) {
		String v = String.valueOf(recordValue);
		return v.equals(posted) || Arrays.asList(v.split(",")).contains(posted);
	}

	// ---------------------------------------------------------------- chat messages

	/** Stores a message in the shape that TCMessage reads and pushes it to the receivers' chat connections. */
	private static Map<String, Object> message(Map<String, String> p, List<String[]> upload, Map<String, Object> me) {
		if (me == null) return fail("请先登录");
		if (empty(p.get("toid"))) return fail("缺少参数: toid");
		Map<String, Object> m = new LinkedHashMap<>();
		String id = newId();
		m.put("id", id);
		m.put("tag", p.getOrDefault("tag", id));
		m.put("typechat", Long.valueOf(p.getOrDefault("typechat", "100")));
		m.put("fromid", me.get("uid"));
		m.put("toid", p.get("toid"));
		m.put("fromname", p.getOrDefault("fromname", String.valueOf(me.get("name"))));
		m.put("fromhead", p.getOrDefault("fromhead", String.valueOf(me.get("head"))));
		m.put("toname", p.getOrDefault("toname", ""));
		m.put("tohead", p.getOrDefault("tohead", ""));
		for (String k : new String[] {"fromextend", "toextend", "extend", "bodyextend"}) {
			if (p.containsKey(k)) m.put(k, Json.parse(p.get(k)) instanceof Map ? Json.parse(p.get(k)) : p.get(k));
		}
		m.put("time", System.currentTimeMillis());
		String type = p.getOrDefault("typefile", "1");
		m.put("typefile", Long.valueOf(type));
		String url = upload.isEmpty() ? "" : upload.get(0)[1];
		switch (type) {
		case "2":
			int[] wh = size(upload.isEmpty() ? null : files.get(upload.get(0)[3]));
			m.put("image", map("urlsmall", url, "urllarge", url, "width", String.valueOf(wh[0]), "height", String.valueOf(wh[1])));
			break;
		case "3":
			m.put("voice", map("time", Long.valueOf(p.getOrDefault("voicetime", "0")), "url", url));
			break;
		case "4":
			m.put("location", map("lat", Double.valueOf(p.getOrDefault("lat", "0")), "lng", Double.valueOf(p.getOrDefault("lng", "0")),
					"address", p.getOrDefault("address", "")));
			break;
		case "6":
			String thumb = upload.size() > 1 ? upload.get(1)[1] : "";
			m.put("video", map("url", url, "urlsmall", thumb, "time", Long.valueOf(p.getOrDefault("videotime", "0")), "width", "0", "height", "0"));
			break;
		case "9":
			byte[] file = upload.isEmpty() ? null : files.get(upload.get(0)[3]);
			m.put("file", map("name", upload.isEmpty() ? "" : upload.get(0)[2], "url", url, "size", String.valueOf(file == null ? 0 : file.length)));
			break;
		default:
			m.put("content", p.getOrDefault("content", ""));
		}
		table("message").put(id, m);
		Set<String> to = receivers(p.getOrDefault("typechat", "100"), p.get("toid"));
		to.remove(me.get("uid"));
		ChatServer.push(to, String.valueOf(me.get("uid")), Json.write(m));
		return ok(m);
	}

	private static int[] size(byte[] image) {
		try {
			BufferedImage img = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
			return img == null ? new int[] {0, 0} : new int[] {img.getWidth(), img.getHeight()};
		} catch (IOException e) {
			return new int[] {0, 0};
		}
	}

	/** The picture as PNG bytes (QR codes, sample goods' pictures). */
	static byte[] png(BufferedImage image) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private static synchronized String newId() {
		return String.valueOf(++nextId);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.containsKey(k)) return p.get(k);
		}
		return null;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
