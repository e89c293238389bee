package com.ixdelix.whole.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.contrarywind.listener.OnItemSelectedListener;
import com.ixdelix.R;

import java.util.Calendar;
import java.util.Locale;

/*** 年月日时分选择器：确定后把 "yyyy-MM-dd HH:mm" 写进给定的文字控件 ***/
public class WholeTimeCalendarDatePicker {
	/** 可选年份：今年起共 YEAR_COUNT 年 */
	private static final int YEAR_COUNT = 11;
	private final PopupWindow popupWindow;
	private final TextView mDate;
	private int minYear;
	private com.contrarywind.view.WheelView year;
	private com.contrarywind.view.WheelView month;
	private com.contrarywind.view.WheelView day;
	private com.contrarywind.view.WheelView hour;
	private com.contrarywind.view.WheelView minute;
	private Activity activity;

	public WholeTimeCalendarDatePicker(Context context, TextView mDate) {
		this.mDate = mDate;
		View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.wheel_dialog_whole_time, null);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		initView(popupWindow_view);
	}

	private void initView(View parent) {
		Calendar calendar = Calendar.getInstance();
		minYear = calendar.get(Calendar.YEAR);

		((TextView) parent.findViewById(R.id.tv_title)).setText("选择时间");
		year = (com.contrarywind.view.WheelView) parent.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(minYear, minYear + YEAR_COUNT - 1));
		year.setCyclic(false);
		year.setOnItemSelectedListener(onDateChangedListener);
		month = (com.contrarywind.view.WheelView) parent.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month.setCyclic(true);
		month.setOnItemSelectedListener(onDateChangedListener);
		day = (com.contrarywind.view.WheelView) parent.findViewById(R.id.day);
		day.setCyclic(true);
		hour = (com.contrarywind.view.WheelView) parent.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setCyclic(true);
		minute = (com.contrarywind.view.WheelView) parent.findViewById(R.id.minute);
		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setCyclic(true);

		// 初始为现在
		year.setCurrentItem(0);
		month.setCurrentItem(calendar.get(Calendar.MONTH));
		initDay();
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minute.setCurrentItem(calendar.get(Calendar.MINUTE));

		parent.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDate.setText(getTime());
				dismiss();
			}
		});
		((ImageView) parent.findViewById(R.id.bt_cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	/** 滚轮当前的时间，"yyyy-MM-dd HH:mm" */
	String getTime() {
		return String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", minYear + year.getCurrentItem(),
				month.getCurrentItem() + 1, day.getCurrentItem() + 1, hour.getCurrentItem(), minute.getCurrentItem());
	}

	/** 按所选年月重建日的滚轮（28 到 31 天），原来选的日超出时取该月最后一天 */
	private void initDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(minYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = day.getCurrentItem();
		day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		day.setCurrentItem(Math.min(Math.max(current, 0), days - 1));
	}

	private final OnItemSelectedListener onDateChangedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(int index) {
			initDay();
		}
	};

	/**
	 * context 是 Activity 时显示期间把它的窗口调暗
	 */
	public void show(View view, Context context) {
		this.activity = context instanceof Activity ? (Activity) context : null;
		changeWindowAlfa(0.7f);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				changeWindowAlfa(1f);
			}
		});
	}

	void changeWindowAlfa(float alfa) {
		if (activity != null) {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.alpha = alfa;
			activity.getWindow().setAttributes(lp);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
