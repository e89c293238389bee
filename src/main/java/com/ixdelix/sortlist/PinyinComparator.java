/*
 * Orders users in three bands from rank(sort), then by letter, then by the pinyin of the display
 * name. rank is also reused by CityPinyinComparator.
 */
package com.ixdelix.sortlist;

import com.ixdelix.entity.User;

import java.util.Comparator;

/**
 * 通讯录排序：sort 为 "↑" 或 "@" 的固定条目在最前（保持原顺序），然后按首字母 A 到 Z，"#" 及其它在最后；
 * 同一字母内按显示名（nameType 为 1 用 name，否则用 remark，remark 为空用 name）的拼音排序。
 */
public class PinyinComparator implements Comparator<User> {

	@Override
	public int compare(User o1, User o2) {
		int rank1 = rank(o1.sort);
		int rank2 = rank(o2.sort);
		if (rank1 != rank2) {
			return rank1 - rank2;
		}
		if (rank1 == 0) {
			// Pinned entries compare equal, so a stable sort such as Collections.sort keeps their
			// input order.
			return 0;
		}
		if (rank1 == 1) {
			// Upper-cased whole strings are compared, so "a" and "A" tie and fall through to the
			// name step.
			int letter = o1.sort.toUpperCase().compareTo(o2.sort.toUpperCase());
			if (letter != 0) {
				return letter;
			}
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(displayName(o1)).compareTo(parser.getSelling(displayName(o2)));
	}

	/** 0：固定条目，1：字母，2：其它 */
	static int rank(String sort) {
		// Calling equals on the constants keeps a null sort safe; it falls to rank 2.
		if ("↑".equals(sort) || "@".equals(sort)) {
			return 0;
		}
		// Only the first character decides: "b1" ranks 1, "1b" ranks 2.
		if (sort != null && sort.length() > 0 && Character.toUpperCase(sort.charAt(0)) >= 'A'
				&& Character.toUpperCase(sort.charAt(0)) <= 'Z') {
			return 1;
		}
		return 2;
	}

	private static String displayName(User user) {
		// nameType 1 uses name; any other value tries remark first and falls back to name when
		// remark is empty, and to "" when both are null.
		String name = user.nameType == 1 ? user.name : user.remark;
		if (name == null || name.length() == 0) {
			name = user.name;
		}
		return name == null ? "" : name;
	}
}
