/*
 * Builds five wheels from the inflated layout: years starting at the current year for YEAR_COUNT
 * years, and cyclic months, days, hours and minutes, all zero-padded except the year. Changing the
 * year or month calls initDay, which rebuilds the day adapter for that month's length and clamps
 * the selected day. The constructor selects the current date and time. getTime turns wheel indexes
 * back into values by adding minYear to the year index and 1 to the month and day indexes.
 */
package com.ixdelix.whole.wheelview;

import android.content.Context;
import android.widget.TextView;

import com.contrarywind.listener.OnItemSelectedListener;
import com.ixdelix.R;

import java.util.Calendar;
import java.util.Locale;

/*** 年月日时分选择器：确定后把 "yyyy-MM-dd HH:mm" 写进给定的文字控件 ***/
public class WholeTimeCalendarDatePicker extends TimeWheelPopup {
	/** 可选年份：今年起共 YEAR_COUNT 年 */
	private static final int YEAR_COUNT = 11;
	/**
	 * The current year at construction; year index i means minYear + i.
	 */
	private final int minYear;
	private final com.contrarywind.view.WheelView year;
	private final com.contrarywind.view.WheelView month;
	private final com.contrarywind.view.WheelView day;
	private final com.contrarywind.view.WheelView hour;
	private final com.contrarywind.view.WheelView minute;

	public WholeTimeCalendarDatePicker(Context context, TextView mDate) {
		super(context, mDate, R.layout.wheel_dialog_whole_time);
		Calendar calendar = Calendar.getInstance();
		minYear = calendar.get(Calendar.YEAR);
		OnItemSelectedListener onDateChangedListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(int index) {
				initDay();
			}
		};

		year = wheel(R.id.year);
		// With YEAR_COUNT 11 and current year Y, the wheel offers Y through Y+10.
		year.setAdapter(new NumericWheelAdapter(minYear, minYear + YEAR_COUNT - 1));
		year.setCyclic(false);
		year.setOnItemSelectedListener(onDateChangedListener);
		month = wheel(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setCyclic(true);
		month.setOnItemSelectedListener(onDateChangedListener);
		day = wheel(R.id.day);
		// There is no adapter yet; initDay attaches one once the year and month are selected.
		day.setCyclic(true);
		hour = wheel(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setCyclic(true);
		minute = wheel(R.id.minute);
		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setCyclic(true);

		// 初始为现在
		year.setCurrentItem(0);
		// Calendar.MONTH is 0-based, which matches the index of the 1..12 month wheel.
		month.setCurrentItem(calendar.get(Calendar.MONTH));
		// initDay must run before the day is selected so that the adapter already has this month's
		// length; the day index is DAY_OF_MONTH minus 1.
		initDay();
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minute.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	/** 滚轮当前的时间，"yyyy-MM-dd HH:mm" */
	@Override
	protected String getTime() {
		// For example, year index 0, month index 2, day index 4, hour 9 and minute 5 give
		// "<minYear>-03-05 09:05".
		return String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", minYear + year.getCurrentItem(),
				month.getCurrentItem() + 1, day.getCurrentItem() + 1, hour.getCurrentItem(), minute.getCurrentItem());
	}

	/** 按所选年月重建日的滚轮（28 到 31 天），原来选的日超出时取该月最后一天 */
	private void initDay() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so only the set year, the month and day 1 count
		// when the month's length is computed.
		calendar.clear();
		calendar.set(minYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		// Month index 1 gives 28 or 29 depending on leap year, and month index 0 gives 31.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = day.getCurrentItem();
		day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		// Keeps the previous day index within 0..days-1: day 31 selected before switching to a
		// 30-day month becomes index 29, that is, day 30.
		day.setCurrentItem(Math.min(Math.max(current, 0), days - 1));
	}
}
