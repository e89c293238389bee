package com.ixdelix.chat;

import com.ixdelix.Phone;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class SmokeExplore {
	@Test
	public void screens() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		User a = Chatters.register("13900000001", "张三");
		User b = Chatters.register("13900000002", "李四");
		Chatters.befriend(a, b);
		Chatters.login(a);
		String gid = Chatters.post(a, "/group/api/add", "name", "爬山群", "check_type", "1", "uids", b.uid).getJSONObject("data").getString("id");
		Chatters.post(a, "/message/api/sendMessage", "toid", b.uid, "typechat", "100", "content", "hi");
		Chatters.post(b, "/message/api/sendMessage", "toid", a.uid, "typechat", "100", "content", "hello");
		for (String s : System.getProperty("screens", "").split(";")) {
			if (s.trim().isEmpty()) continue;
			String[] w = s.trim().replace("$G", gid).replace("$B", b.uid).split(" ");
			Phone phone = new Phone(System.out);
			System.out.println("######## " + s);
			try {
				String[] extras = new String[w.length - 1];
				System.arraycopy(w, 1, extras, 0, extras.length);
				phone.start(w[0], extras);
				System.out.println(phone.screen());
			} catch (Throwable t) {
				System.out.println("CRASH " + s + ": " + t);
				for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("com.ixdelix") || e.getClassName().startsWith("com.cynora")) { System.out.println("    at " + e); }
				Throwable c = t.getCause(); if (c != null) { System.out.println("  cause " + c); for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.ixdelix")) System.out.println("    at " + e); }
			}
		}
	}
}
