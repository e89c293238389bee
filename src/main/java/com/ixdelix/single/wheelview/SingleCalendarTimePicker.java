/*
 * Extends TimeWheelPopup with two cyclic wheels, hours 0–23 and minutes 0–59, both starting at the
 * current time; getTime turns the chosen items into the text the popup uses.
 */
package com.ixdelix.single.wheelview;

import android.content.Context;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.whole.wheelview.NumericWheelAdapter;
import com.ixdelix.whole.wheelview.TimeWheelPopup;

import java.util.Calendar;
import java.util.Locale;

/*** 时分选择器（如营业时间）：确定后把 "HH:mm" 写进给定的文字控件 ***/
public class SingleCalendarTimePicker extends TimeWheelPopup {
	private final com.contrarywind.view.WheelView hour;
	private final com.contrarywind.view.WheelView minute;

	public SingleCalendarTimePicker(Context context, TextView mTime) {
		super(context, mTime, R.layout.wheel_dialog_single_time);
		Calendar calendar = Calendar.getInstance();
		hour = wheel(R.id.hour);
		// Both adapters start at 0, so an item index equals its value and setCurrentItem can take
		// the hour directly.
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setCyclic(true);
		hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minute = wheel(R.id.minute);
		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setCyclic(true);
		minute.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	@Override
	protected String getTime() {
		// The same index-equals-value rule lets indexes be formatted directly: hour item 9 and
		// minute item 5 give "09:05".
		return String.format(Locale.CHINA, "%02d:%02d", hour.getCurrentItem(), minute.getCurrentItem());
	}
}
