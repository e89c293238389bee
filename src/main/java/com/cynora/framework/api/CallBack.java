package com.cynora.framework.api;

import com.android.volley.VolleyError;

/**
 * The answer of one HttpRequest, delivered on the main thread: onComplete with the transport's
 * success flag and the parsed body, or onError when the request failed.
 */
public interface CallBack<T> {

	void onError(VolleyError error);

	void onComplete(boolean success, T result);
}
