/*
 * Sends cloud search, detail search and reverse-geocode requests, and reports each outcome to one
 * registered CloudListener. Each public request method records the request type in b and chooses
 * whether a token is added. It then passes the parameters through e(), which builds the URL, and
 * d(), which issues an asynchronous GET with a b(this) callback. f() parses a reply into the
 * result class for the current type, and a(int) reports an empty result with a status when
 * building or parsing fails. The type is read from the field when the reply is handled, not kept
 * per request, and every listener call happens while holding lock a.
 */
package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class a implements ICloudCenter {

	// listener receiving the results
	private CloudListener c;
	// request type: 10001 search, 10002 detail search, 10003 reverse geocode
	private int b;
	/**
	 * Guards both the listener field and each callback call, so a listener swap through
	 * a(CloudListener) cannot run in the middle of a callback.
	 */
	protected final Lock a = new ReentrantLock();
	String h;
	Handler g;
	private AsyncHttpClient f;
	// whether the auth token is appended to the request url
	private boolean d;
	// whether the request url is signed
	private boolean e;

	/**
	 * Defaults turn both token and signing on, but every request method resets the token flag
	 * before building its URL.
	 */
	public a() {
		d = true;
		e = true;
		f = new AsyncHttpClient();
		g = new Handler(Looper.getMainLooper());
	}

	// reports an empty result with the given status to the listener
	private void a(int status) {
		// Only the three known types report anything; if no request method has set b yet, it is 0
		// and the listener hears nothing.
		switch (b) {
			case 10001:
				CloudSearchResult result1 = new CloudSearchResult();
				a.lock();
				try {
					c.onGetSearchResult(result1, status);
				} finally {
					a.unlock();
				}
				break;
			case 10002:
				DetailSearchResult result2 = new DetailSearchResult();
				a.lock();
				try {
					c.onGetDetailSearchResult(result2, status);
				} finally {
					a.unlock();
				}
				break;
			case 10003:
				CloudRgcResult result3 = new CloudRgcResult();
				a.lock();
				try {
					c.onGetCloudRgcResult(result3, status);
				} finally {
					a.unlock();
				}
				break;
		}
	}

	/**
	 * True only when called on the main thread.
	 */
	final boolean a() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * A null URL means e() refused the request, so this returns false without touching the
	 * network; otherwise it returns true as soon as the GET is queued, before any reply.
	 */
	private boolean d(String requestUrl) {
		if (requestUrl == null) {
			return false;
		} else {
			f.get(requestUrl, new b(this));
			return true;
		}
	}

	/**
	 * Builds the URL as parameters, then optional encoded token, then phone info, then optional
	 * sign, so the MD5 sign covers the encoded query including token and phone info but not
	 * itself.
	 */
	private String e(String requestUrl) {
		if (requestUrl == null || requestUrl.equals("")) {
			return null;
		}
		String requestUrlString = requestUrl;
		String authToken = HttpClient.getAuthToken();
		// With no token, the listener gets status -4 right away and null flows on, so the caller
		// also sees false.
		if (authToken == null) {
			a(-4);
			return null;
		} else {
			if (d) {
				authToken = AppMD5.encodeUrlParamsValue(authToken);
				requestUrlString = requestUrlString + "&token=" + authToken;
			}
			requestUrlString += HttpClient.getPhoneInfo();
			if (e) {
				authToken = Uri.parse(requestUrlString).buildUpon().build().getEncodedQuery();
				authToken = AppMD5.getSignMD5String(authToken);
				requestUrlString = requestUrlString + "&sign=" + authToken;
			}
			return requestUrlString;
		}
	}

	// parses the response and reports it to the listener
	final void f(String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException ex) {
			ex.printStackTrace();
			// a reply that is not JSON is reported as a server error
			a(1);
			return;
		}
		switch (b) {
			case 10001:
				CloudSearchResult result1 = new CloudSearchResult();
				try {
					result1.parseFromJSON(jsonObject);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				a.lock();
				try {
					c.onGetSearchResult(result1, result1.status);
				} finally {
					a.unlock();
				}
				break;
			case 10002:
				DetailSearchResult result2 = new DetailSearchResult();
				try {
					result2.parseFromJSON(jsonObject);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				a.lock();
				try {
					c.onGetDetailSearchResult(result2, result2.status);
				} finally {
					a.unlock();
				}
				break;
			case 10003:
				CloudRgcResult result3 = new CloudRgcResult();
				try {
					result3.parseFromJSON(jsonObject);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				a.lock();
				try {
					c.onGetCloudRgcResult(result3, result3.status);
				} finally {
					a.unlock();
				}
		}

	}

	@Override
	public void a(CloudListener listener) {
		a.lock();
		this.c = listener;
		a.unlock();
	}

	@Override
	public boolean a(String requestParams) {
		b = 10001;
		d = false;
		return this.d(this.e(requestParams));
	}

	@Override
	public boolean b(String requestParams) {
		b = 10002;
		d = false;
		return this.d(this.e(requestParams));
	}

	@Override
	public boolean c(String requestParams) {
		b = 10003;
		d = true;
		return this.d(this.e(requestParams));
	}
}
