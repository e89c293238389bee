/*
 * Keeps one shared parser whose pinyin4j format is fixed at construction. getSelling walks the
 * string left to right: a surname check at position 0, then at each position a whole-word lookup,
 * and otherwise a one-character conversion.
 */
package com.ixdelix.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j）：汉字换成不带声调的小写拼音（ü 写作 v），其它字符原样保留。例如 "张三abc" 得到
 * "zhangsanabc"。多音字取 pinyin4j 的第一个读音，但下面的常用地名词语按词读，开头的常见多音姓氏按姓读
 * （"重庆" 得到 "chongqing"，"曾小明" 得到 "zengxiaoming"）。
 */
public class CharacterParser {

	private static final CharacterParser INSTANCE = new CharacterParser();
	/** 常用词语的读音 */
	private static final String[][] WORDS = { { "重庆", "chongqing" }, { "长沙", "changsha" }, { "长春", "changchun" },
			{ "长治", "changzhi" }, { "成都", "chengdu" }, { "都江堰", "dujiangyan" }, { "厦门", "xiamen" },
			{ "蚌埠", "bengbu" }, { "六安", "luan" }, { "银行", "yinhang" } };
	/** 在开头时按姓氏读的多音字 */
	private static final String[][] SURNAMES = { { "曾", "zeng" }, { "单", "shan" }, { "解", "xie" }, { "仇", "qiu" },
			{ "朴", "piao" }, { "查", "zha" }, { "区", "ou" }, { "覃", "qin" }, { "柏", "bai" }, { "缪", "miao" } };
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/**
	 * @return 拼音；null 得到 ""
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// Every surname is one character, so at most one can match and i = 1 skips exactly it; a
		// listed word starting at 0 takes precedence.
		for (String[] surname : SURNAMES) {
			// E.g. "曾小明": 曾 matches, no word starts there, so "zeng" is appended and the loop
			// continues from index 1.
			if (chs.startsWith(surname[0]) && wordAt(chs, 0) == null) {
				sb.append(surname[1]);
				i = 1;
			}
		}
		while (i < chs.length()) {
			// Words are matched at each position in WORDS order, and a hit consumes its whole
			// length, e.g. three characters for "都江堰".
			String[] word = wordAt(chs, i);
			if (word != null) {
				sb.append(word[1]);
				i += word[0].length();
				continue;
			}
			// Characters with no pinyin, such as letters, digits and punctuation, come back null
			// from pinyin4j and are kept as they are.
			char c = chs.charAt(i++);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the first WORDS entry that starts exactly at index, or null.
	 */
	private static String[] wordAt(String chs, int index) {
		for (String[] word : WORDS) {
			if (chs.startsWith(word[0], index)) {
				return word;
			}
		}
		return null;
	}
}
