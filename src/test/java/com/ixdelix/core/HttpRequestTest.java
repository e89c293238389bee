/*
 * Drives HttpRequest.requestJSON with BackendStub started and records which callback fires. State
 * code 0 reaches onComplete with success; another code reaches onError with the server's message
 * and a non-zero code; a failed connection reaches onError with the app's network-error text. The
 * post helper pumps the main looper until a callback lands, and each callback also checks that it
 * ran on the main thread.
 */
package com.ixdelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.api.HttpRequest;
import com.ixdelix.R;
import com.ixdelix.global.GlobalInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import stub.server.BackendStub;

/** HttpRequest's answer rule against the backend stand-in: state code 0, another code, no connection. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private static final String HOST = "https://www.app.example/index.php";

	@Test
	public void stateCodeZeroCompletesAndAnotherCodeGivesTheServersMessage() throws Exception {
		BackendStub.start();
		BackendStub.reset();
		// A random 139 number with eight more digits (10000000 to 99999999) keeps this
		// registration apart from phones registered earlier.
		String phone = "139" + (10000000 + new java.util.Random().nextInt(90000000));
		Object answer = post(HOST + GlobalInterface.GETCODE, "phone", phone);
		// the code reaches the phone by SMS only, not in the answer
		assertEquals("{}", ((JSONObject) answer).getString("data"));
		// BackendStub.sms gives the code that GETCODE sent to this phone, so the registration can
		// complete.
		answer = post(HOST + GlobalInterface.REGIST, "phone", phone, "password", "secret1", "code", BackendStub.sms(phone));
		assertEquals(0, ((JSONObject) answer).getJSONObject("state").getIntValue("code"));

		VolleyError error = (VolleyError) post(HOST + GlobalInterface.LOGIN, "phone", phone, "password", "wrong");
		assertEquals("密码错误", error.errorMsg);
		// A refused login goes to onError, not to onComplete(false), and errorMsg holds the
		// server's text.
		assertTrue(error.errorCode != 0);
	}

	@Test
	public void failedConnectionGivesTheNetworkMessage() throws Exception {
		// A connection to port 1 on the loopback address fails, which exercises the no-connection
		// path.
		VolleyError error = (VolleyError) post("http://127.0.0.1:1/index.php" + GlobalInterface.LOGIN, "phone", "1");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.promptNetError), error.errorMsg);
	}

	/** Posts the fields; returns the JSON given to onComplete(true, ..) or the error given to onError. */
	private static Object post(String url, String... fields) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		// A one-element array lets the anonymous callbacks store a result that the enclosing
		// method can read.
		final Object[] answer = new Object[1];
		HttpRequest.getInstance(RuntimeEnvironment.getApplication()).requestJSON(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				// A callback on another thread stores a marker string instead, so the caller's
				// cast to VolleyError or JSONObject fails and the test reports it.
				answer[0] = Looper.myLooper() == Looper.getMainLooper() ? error : "off the main thread";
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				answer[0] = success && Looper.myLooper() == Looper.getMainLooper() ? result : "not a success on main";
			}
		}, url, params);
		// Up to 1000 rounds of 10 ms each, about 10 s in total. Each round runs queued main-looper
		// tasks so the callback can be delivered, then sleeps so the network work can progress;
		// null is returned on timeout.
		for (int i = 0; i < 1000 && answer[0] == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return answer[0];
	}
}
