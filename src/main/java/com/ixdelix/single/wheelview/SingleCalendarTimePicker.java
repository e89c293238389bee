package com.ixdelix.single.wheelview;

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

import com.ixdelix.R;
import com.ixdelix.whole.wheelview.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/*** 时分选择器（如营业时间）：确定后把 "HH:mm" 写进给定的文字控件 ***/
public class SingleCalendarTimePicker {
	private final PopupWindow popupWindow;
	private final TextView mTime;
	private com.contrarywind.view.WheelView hour;
	private com.contrarywind.view.WheelView minute;
	private Activity activity;

	public SingleCalendarTimePicker(Context context, TextView mTime) {
		this.mTime = mTime;
		View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.wheel_dialog_single_time, null);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		initView(popupWindow_view);
	}

	private void initView(View parent) {
		Calendar calendar = Calendar.getInstance();
		((TextView) parent.findViewById(R.id.tv_title)).setText("选择时间");
		hour = (com.contrarywind.view.WheelView) parent.findViewById(R.id.hour);
		hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hour.setCyclic(true);
		hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minute = (com.contrarywind.view.WheelView) parent.findViewById(R.id.minute);
		minute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minute.setCyclic(true);
		minute.setCurrentItem(calendar.get(Calendar.MINUTE));

		parent.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTime.setText(String.format(Locale.CHINA, "%02d:%02d", hour.getCurrentItem(), minute.getCurrentItem()));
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
