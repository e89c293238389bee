/*
 * Runs form-encoded POST requests on a pool of four worker threads and delivers each JSON answer
 * through a CallBack on the main thread. requestJSON queues a task that calls post and parses the
 * body. A nonzero state code, or any exception, becomes a VolleyError, and the outcome is then
 * posted to the main-thread Handler. One shared instance, created by getInstance, owns the pool
 * and the Handler.
 */
package com.cynora.framework.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.cynora.framework.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form fields to a URL on a worker thread and hands the JSON answer to a CallBack on the
 * main thread.
 */
public class HttpRequest {

	/**
	 * Created lazily under the class lock by getInstance; every later call returns it whatever
	 * context is passed.
	 */
	private static HttpRequest sInstance;

	/**
	 * At most four requests run at once; further ones wait in the pool's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Context mContext;

	private HttpRequest(Context context) {
		// Keeps the application context, so the long-lived instance does not hold the caller's
		// context; it is used only to read the network error string.
		mContext = context.getApplicationContext();
	}

	public static synchronized HttpRequest getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpRequest(context);
		}
		return sInstance;
	}

	/**
	 * Posts the fields to the URL. An answer whose state code is 0 reaches onComplete; a state
	 * with another code reaches onError with the server's message, and so does a failed request.
	 */
	public void requestJSON(final CallBack<JSONObject> callBack, final String url,
			final Map<String, String> params) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				String failure = null;
				// Stays 0 for transport and parse failures, so errorCode is nonzero only when it
				// comes from a server state code.
				int code = 0;
				try {
					// An HTTP failure, a timeout or an unparseable body throws here and ends in
					// the catch below.
					result = JSON.parseObject(post(url, params));
					JSONObject state = result == null ? null : result.getJSONObject("state");
					if (state != null && state.getIntValue("code") != 0) {
						code = state.getIntValue("code");
						failure = state.getString("msg");
					}
				} catch (Exception e) {
					failure = mContext.getString(R.string.promptNetError);
				}
				final JSONObject answer = result;
				final VolleyError error = failure == null ? null : new VolleyError(failure);
				if (error != null) {
					error.errorCode = code;
					error.errorMsg = failure;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (error != null) {
							callBack.onError(error);
						} else {
							// Reached only with no error; success is false only when parsing
							// produced no object, and result is then null as well.
							callBack.onComplete(answer != null, answer);
						}
					}
				});
			}
		});
	}

	private static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A separator goes only between pairs: {a="x y", b=null} gives "a=x+y&b=", in the
				// map's iteration order.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		// The body must be fully written before getResponseCode, which sends the request and waits
		// for the answer.
		out.close();
		try {
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, is treated as a failure and
			// reported as a network error.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			try {
				for (int n; (n = in.read(chunk)) != -1;) {
					buffer.write(chunk, 0, n);
				}
			} finally {
				in.close();
			}
			return buffer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
