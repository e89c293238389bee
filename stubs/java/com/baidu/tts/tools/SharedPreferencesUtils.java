package com.baidu.tts.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Baidu TTS SDK's SharedPreferencesUtils (com.baidu.tts.tools): strings kept in
 * the app's default SharedPreferences file.
 */
public class SharedPreferencesUtils {

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		getSharedPreferences(context).edit().putString(key, value).apply();
	}

	/** The stored string, or "" when none is stored. */
	public static String getString(Context context, String key) {
		return getSharedPreferences(context).getString(key, "");
	}
}
