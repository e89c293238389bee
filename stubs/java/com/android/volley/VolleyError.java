package com.android.volley;

/**
 * Stand-in for Volley's VolleyError (com.android.volley), the only Volley class that the app uses.
 * The app's callbacks read two public fields that the published Volley lacks: errorCode (a
 * server or local failure code) and errorMsg (the text that screens show).
 */
public class VolleyError extends Exception {

	private static final long serialVersionUID = 1L;

	public int errorCode;
	public String errorMsg;

	public VolleyError(String message) {
		super(message);
		errorMsg = message;
	}
}
