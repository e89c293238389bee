/*
 * Formats a millisecond timestamp as a chat time label, judged against the device's current date
 * in the default time zone.
 */
package com.ixdelix.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间显示。
 */
public class TimeUtil {

	/**
	 * @param time 毫秒时间戳
	 * @return 今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Date date = then.getTime();
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Yesterday is checked first, using a copy of now moved back one day, so it also matches
		// across a year boundary. For example, with now on Jan 1, a message from Dec 31 shows as
		// yesterday.
		if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		}
		// Both dates are in the same year here, so the difference is 0 only for today. Any other
		// day, earlier or later, gets the month-day form.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
