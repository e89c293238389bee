/*
 * Maps a name to the upper-cased first character of its getSelling string, or to "#" when the name
 * is blank, the result is empty, or that character is not A–Z.
 */
package com.ixdelix.util;

import com.ixdelix.sortlist.CharacterParser;

import java.util.Locale;

/**
 * 按拼音取首字母
 */
public class DigitUtil {

	private DigitUtil() {
	}

	/**
	 * 名字拼音的首字母（大写 A–Z）；空名字或不以字母、汉字开头时为 "#"
	 */
	public static String getPinYinFirst(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		String pinyin = CharacterParser.getInstance().getSelling(name.trim());
		if (pinyin.length() == 0) {
			return "#";
		}
		// Locale.US makes the upper-casing independent of the device locale, so a Turkish locale
		// cannot change "i" into a dotted capital.
		String first = pinyin.substring(0, 1).toUpperCase(Locale.US);
		return first.matches("[A-Z]") ? first : "#";
	}
}
