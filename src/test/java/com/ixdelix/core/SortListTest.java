/*
 * Checks the sortlist comparators and CharacterParser against fixed lists, and checks SideBar's
 * touch reporting. The list tests build entities with their sort keys set as the screens set them,
 * sort them with Collections.sort and compare the resulting order. The side bar test lays the view
 * out at a known height so each letter has a fixed 10 px band, then dispatches synthetic touches.
 */
package com.ixdelix.core;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdelix.entity.CityEntity;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.entity.User;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.CityPinyinComparator;
import com.ixdelix.sortlist.PinyinComparator;
import com.ixdelix.sortlist.SideBar;
import com.ixdelix.sortlist.UserPinyinComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Pinyin sorting of the contact, member and city lists, and the side bar's letters. */
@RunWith(RobolectricTestRunner.class)
public class SortListTest {

	@Test
	public void contactsKeepFixedRowsFirstThenLettersByDisplayNameAndHashLast() {
		// The sort keys as ContactFragment.filledData sets them.
		List<User> list = new ArrayList<User>(Arrays.asList(user("↑", "新的朋友", null, 1), user("#", "123", null, 1),
				user("Z", "赵六", null, 1), user("Z", "zz", "张三", 0), user("↑", "群聊", null, 1),
				user("c", "陈七", null, 1), user("#", "@@", null, 1)));
		Collections.sort(list, new PinyinComparator());
		assertEquals(Arrays.asList("新的朋友", "群聊", "陈七", "zz", "赵六", "123", "@@"), names(list));
	}

	@Test
	public void membersSortBySpelledNameWithSurnameReadingsAndNonLettersLast() {
		List<TeamMember> list = new ArrayList<TeamMember>();
		for (String name : new String[] { "张三", "123", "曾小明", "李四", "安娜" }) {
			TeamMember member = new TeamMember();
			member.setName(name);
			list.add(member);
		}
		Collections.sort(list, new UserPinyinComparator());
		List<String> sorted = new ArrayList<String>();
		for (TeamMember member : list) {
			sorted.add(member.getName());
		}
		// 曾 as a surname reads "zeng", so it comes before 张 ("zhang") and after 李.
		assertEquals(Arrays.asList("安娜", "李四", "曾小明", "张三", "123"), sorted);
		// getSelling spells out the Chinese characters and keeps Latin letters as they are; null
		// gives an empty string.
		assertEquals("zhangsanabc", CharacterParser.getInstance().getSelling("张三abc"));
		assertEquals("", CharacterParser.getInstance().getSelling(null));
	}

	@Test
	public void citiesGroupByFirstLetterOfTheirWordReading() {
		List<CityEntity> list = new ArrayList<CityEntity>();
		for (String name : new String[] { "上海", "重庆", "1号城", "北京", "长沙" }) {
			CityEntity city = new CityEntity();
			city.name = name;
			// As SelectCityActivity.filledData sets it.
			String letter = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
			// A first character that is not A to Z after upper-casing files the city under #, as
			// 1号城 shows.
			city.sortKey = letter.matches("[A-Z]") ? letter : "#";
			list.add(city);
		}
		Collections.sort(list, new CityPinyinComparator());
		List<String> sorted = new ArrayList<String>();
		for (CityEntity city : list) {
			sorted.add(city.sortKey + city.name);
		}
		// 重庆 and 长沙 are read as place names: "chongqing" and "changsha".
		assertEquals(Arrays.asList("B北京", "C长沙", "C重庆", "S上海", "#1号城"), sorted);
	}

	@Test
	public void sideBarReportsEachNewLetterUnderTheFingerAndHidesTheHintOnRelease() {
		SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
		// The 270 px height gives letter i the band from 10*i to 10*i + 9: y = 5 and y = 8 are
		// both A, 255 is Z at index 25, and 265 is # at index 26.
		bar.layout(0, 0, 30, 270); // 27 letters, 10 px each
		TextView hint = new TextView(RuntimeEnvironment.getApplication());
		bar.setTextView(hint);
		final List<String> letters = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		touch(bar, MotionEvent.ACTION_DOWN, 5);
		// A move inside the same band reports nothing, so the listener sees only letter changes.
		touch(bar, MotionEvent.ACTION_MOVE, 8); // still "A"
		touch(bar, MotionEvent.ACTION_MOVE, 255); // "Z"
		// y = 300 lies below the last band and reports nothing; the next letter still counts as a
		// change from Z.
		touch(bar, MotionEvent.ACTION_MOVE, 300); // below the bar: nothing
		touch(bar, MotionEvent.ACTION_MOVE, 265); // "#"
		assertEquals(Arrays.asList("A", "Z", "#"), letters);
		assertEquals("#", hint.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		touch(bar, MotionEvent.ACTION_UP, 265);
		assertEquals(View.INVISIBLE, hint.getVisibility());
		// After UP, touching # again reports it anew, which is why the list grows to four.
		touch(bar, MotionEvent.ACTION_DOWN, 265); // the same letter again after release counts
		assertEquals(4, letters.size());
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static User user(String sort, String name, String remark, int nameType) {
		User user = new User();
		user.sort = sort;
		user.name = name;
		user.remark = remark;
		user.nameType = nameType;
		return user;
	}

	private static List<String> names(List<User> list) {
		List<String> names = new ArrayList<String>();
		for (User user : list) {
			names.add(user.name);
		}
		return names;
	}
}
