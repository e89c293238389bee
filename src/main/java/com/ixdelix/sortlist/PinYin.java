/*
 * Static shortcut to the shared CharacterParser, so null input also yields "".
 */
package com.ixdelix.sortlist;

/**
 * 汉字转拼音，同 CharacterParser.getSelling。
 */
public class PinYin {

	public static String getPingYin(String inputString) {
		return CharacterParser.getInstance().getSelling(inputString);
	}
}
