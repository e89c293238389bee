/*
 * Orders team members by the upper-cased getSelling string of each name. It compares
 * PinyinComparator.rank of the two strings first, and breaks equal ranks with String.compareTo.
 */
package com.ixdelix.sortlist;

import com.ixdelix.entity.TeamMember;

import java.util.Comparator;

/**
 * 成员排序：按名字拼音排序，拼音不以字母开头的（"#"组）排在最后。
 */
public class UserPinyinComparator implements Comparator<TeamMember> {

	@Override
	public int compare(TeamMember o1, TeamMember o2) {
		CharacterParser parser = CharacterParser.getInstance();
		String pinyin1 = parser.getSelling(o1.getName()).toUpperCase();
		String pinyin2 = parser.getSelling(o2.getName()).toUpperCase();
		int rank1 = PinyinComparator.rank(pinyin1);
		int rank2 = PinyinComparator.rank(pinyin2);
		if (rank1 != rank2) {
			// The rank difference decides the group, so the string comparison only orders names
			// that fall in the same group.
			return rank1 - rank2;
		}
		return pinyin1.compareTo(pinyin2);
	}
}
