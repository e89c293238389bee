package com.ixdelix.whole.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixdelix.R;

/*** 时间滚轮的弹窗（标题“选择时间”、取消、确定）：确定后把 getTime() 写进给定的文字控件 ***/
public abstract class TimeWheelPopup {
	private final PopupWindow popupWindow;
	private Activity activity;

	protected TimeWheelPopup(Context context, final TextView target, int layout) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		((TextView) view.findViewById(R.id.tv_title)).setText("选择时间");
		view.findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				target.setText(getTime());
				dismiss();
			}
		});
		view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	/** 滚轮当前的时间 */
	protected abstract String getTime();

	protected com.contrarywind.view.WheelView wheel(int id) {
		return (com.contrarywind.view.WheelView) popupWindow.getContentView().findViewById(id);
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
