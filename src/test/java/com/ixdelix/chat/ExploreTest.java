package com.ixdelix.chat;

import com.ixdelix.Phone;
import com.ixdelix.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
	@Test
	public void explore() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		Phone phone = new Phone(System.out);
		User a = Chatters.register("13900000001", "张三");
		User b = Chatters.register("13900000002", "李四");
		Chatters.login(a);
		phone.start(System.getProperty("screen", ".MainActivity"));
		String[] steps = System.getProperty("steps", "").split(";");
		for (String s : steps) {
			if (s.trim().isEmpty()) continue;
			System.out.println("> " + s);
			if (s.trim().equals("loginb")) { Chatters.login(b); continue; }
			if (s.trim().equals("logina")) { Chatters.login(a); continue; }
			if (s.trim().startsWith("start ")) { String[] w = s.trim().split(" "); String[] ex = new String[w.length - 2]; System.arraycopy(w, 2, ex, 0, ex.length); try { phone.start(w[1], ex); } catch (Throwable t) { System.out.println("FAILED: " + t); t.printStackTrace(System.out); } System.out.println(phone.screen()); continue; }
			if (s.trim().startsWith("recv ")) { Chatters.post(b, "/message/api/sendMessage", "toid", a.uid, "typechat", "100", "typefile", "1", "content", s.trim().substring(5), "fromname", b.name); phone.waitFor(1500); System.out.println(phone.screen()); continue; }
			if (s.trim().startsWith("post ")) { String[] w = s.trim().split(" "); String[] kv = new String[w.length - 2]; System.arraycopy(w, 2, kv, 0, kv.length); for (int i = 0; i < kv.length; i++) kv[i] = kv[i].replace("$BU", b.uid).replace("$AU", a.uid); System.out.println(Chatters.post(a, w[1], kv)); continue; }
			if (s.trim().equals("befriend")) { Chatters.befriend(a, b); continue; }
			try { phone.step(s.replace("$B", b.phone).replace("$A", a.phone)); } catch (Throwable t) { System.out.println("FAILED: " + t); t.printStackTrace(System.out); }
			System.out.println(phone.screen());
		}
	}
}
