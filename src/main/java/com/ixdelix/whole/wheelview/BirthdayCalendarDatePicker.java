/*
 * Shows a year-month-day picker in a popup, offering years from 100 before the current year up to
 * the current year. The year and month listeners both call initDay, which rebuilds the day wheel
 * with the right number of days and pulls the selected day back if it now falls past the end of
 * the month. Confirming builds a zero-padded date string. In birthday mode, a date whose timestamp
 * is not earlier than now is refused with a toast and the popup stays open. Otherwise the string
 * goes into the target text view, and show dims the host window until the popup is dismissed.
 */
package com.ixdelix.whole.wheelview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelix.R;
import com.ixdelix.global.FeatureFunction;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*** 生日选择器 ***/
@SuppressLint("CutPasteId")
public class BirthdayCalendarDatePicker {
	/**
	 * First year on the year wheel; wheel index i stands for year minYear + i.
	 */
	private int minYear;
	private PopupWindow popupWindow;
	private Context context;
	private com.contrarywind.view.WheelView year;
	private com.contrarywind.view.WheelView month;
	private com.contrarywind.view.WheelView day;
	TextView mDate;
	private Activity activity;
	/**
	 * When true, the confirm button refuses dates at or after the current time; the two-argument
	 * constructor sets it to true.
	 */
	private boolean isBirthday;

	public BirthdayCalendarDatePicker(Context context, TextView mDate) {
		this.context = context;
		this.mDate = mDate;

		View popupWindow_view = ((Activity) context).getLayoutInflater().inflate(R.layout.wheel_dialog_birthday, null);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		isBirthday = true;
		initView(popupWindow_view);
	}

	public BirthdayCalendarDatePicker(Context context, TextView mDate, boolean isBirthday) {
		this.context = context;
		this.mDate = mDate;

		View popupWindow_view = ((Activity) context).getLayoutInflater().inflate(R.layout.wheel_dialog_birthday, null);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.isBirthday = isBirthday;
		initView(popupWindow_view);
	}

	private void initView(View parent) {
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get a month from 1 to 12.
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		year = (com.contrarywind.view.WheelView) parent.findViewById(R.id.year);
		List<String> titleList = new ArrayList<String>();
		titleList.add("item0");
		titleList.add("item1");
		titleList.add("item2");

		// For a current year Y the wheel holds years Y-100 to Y, 101 entries in all, with Y at
		// index 100.
		minYear = curYear - 100;
		year.setAdapter(new NumericWheelAdapter(minYear, curYear));
		year.setCyclic(true);
		year.setOnItemSelectedListener(onWheelYearChangedListener);
		month = (com.contrarywind.view.WheelView) parent.findViewById(R.id.month);
		// Month labels are padded to two digits, "01" to "12"; wheel index i stands for month i +
		// 1.
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setCyclic(true);
		month.setOnItemSelectedListener(onWheelMonthChangedListener);
		day = (com.contrarywind.view.WheelView) parent.findViewById(R.id.day);
		// Gives the day wheel an adapter sized for the current month before the current items are
		// set below.
		initDay(curYear, curMonth);

		day.setCyclic(true);

		// 初始化时间
		year.setCurrentItem(curYear - minYear);
		// Positions are zero-based, so month M sits at index M - 1 and day D at index D - 1.
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDay - 1);

		TextView ok = (TextView) parent.findViewById(R.id.bt_sure);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds year-month-day by hand: year index 95, month index 2 and day index 8 give
				// (minYear + 95) + "-03-09". Month and day values of 10 and above are used as they
				// are.
				String dates = (year.getCurrentItem() + minYear) + "-" + ((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)) + "-"
						+ ((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1));
				long millis = FeatureFunction.getBirthdayTimeStamp(dates);

				// In birthday mode, a date that is not earlier than now shows a toast and returns
				// without dismissing, so the user can pick again; the toast uses the activity
				// passed to show.
				if (isBirthday && millis >= System.currentTimeMillis()) {
					Toast.makeText(activity, "出生日期不能晚于当前时间", Toast.LENGTH_LONG).show();
					return;
				}

				dismiss();
				mDate.setText(dates);
			}
		});
		ImageView cancel = (ImageView) parent.findViewById(R.id.bt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public void show(View view, Activity activity) {
		this.activity = activity;
		changeWindowAlfa(0.7f);
		popupWindow.setFocusable(true);// 取得焦点
		// 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
		popupWindow.setOutsideTouchable(true);

		// Sets a transparent background, which is required for the outside-touch dismissal set
		// just above to take effect.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置弹出动画
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// 设置要显示的位置
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();
		// 监听PopupWindow的关闭事件
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// popWindow消失屏幕变为不透明
				changeWindowAlfa(1f);
			}
		});

	}

	/**
	 * Writes the alpha into the host activity's window attributes; show passes 0.7 and the dismiss
	 * listener passes 1.
	 */
	void changeWindowAlfa(float alfa) {
		// activity stays null until show is called, so before then this does nothing.
		if (activity != null) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = alfa;
			activity.getWindow().setAttributes(lp);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void hidePopView() {
		// The popup is dismissed and its reference cleared only when it is showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 返回指定月份的天数
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		// Any year divisible by 4 takes the 29-day February branch; months 1, 3, 5, 7, 8, 10 and
		// 12 give 31 days and the others give 30.
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int yearNum, int monthNum) {
		// Rebuilds the day wheel for the given month. For example, month 2 of a year not divisible
		// by 4 gives 28 days; if index 30 (the 31st) was selected, 30 > 27, so the wheel moves to
		// index 27, the 28th.
		int day = getDay(yearNum, monthNum);

		// The old position is read before setAdapter so it can be compared with the new day count.
		int current = this.day.getCurrentItem();
		this.day.setAdapter(new NumericWheelAdapter(1, day, "%02d"));
		if (current > day - 1) {
			this.day.setCurrentItem(day - 1);
		}
	}

	OnItemSelectedListener onWheelYearChangedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(int index) {
			// Turns the wheel index back into a year and pairs it with the month wheel's current
			// value.
			int year_num = index + minYear;
			initDay(year_num, month.getCurrentItem() + 1);
		}
	};
	OnItemSelectedListener onWheelMonthChangedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(int index) {
			// index is the new month position, so the month number is index + 1; the year comes
			// from the year wheel.
			initDay(year.getCurrentItem() + minYear, index + 1);
		}
	};

}
