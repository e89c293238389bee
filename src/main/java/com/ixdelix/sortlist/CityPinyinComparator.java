/*
 * Orders cities with PinyinComparator.rank, so a sortKey of "↑" or "@" comes before letters, and
 * breaks ties by a plain string comparison of the names' getSelling pinyin.
 */
package com.ixdelix.sortlist;

import com.ixdelix.entity.CityEntity;

import java.util.Comparator;

/**
 * 城市排序：按首字母 sortKey 从 A 到 Z，"#" 在最后；同一字母内按城市名的拼音排序。
 */
public class CityPinyinComparator implements Comparator<CityEntity> {

	@Override
	public int compare(CityEntity o1, CityEntity o2) {
		int rank1 = PinyinComparator.rank(o1.sortKey);
		int rank2 = PinyinComparator.rank(o2.sortKey);
		if (rank1 != rank2) {
			return rank1 - rank2;
		}
		// Keys of rank 0 or 2 skip the letter step and go straight to the pinyin comparison.
		if (rank1 == 1) {
			int letter = o1.sortKey.toUpperCase().compareTo(o2.sortKey.toUpperCase());
			if (letter != 0) {
				return letter;
			}
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.name).compareTo(parser.getSelling(o2.name));
	}
}
