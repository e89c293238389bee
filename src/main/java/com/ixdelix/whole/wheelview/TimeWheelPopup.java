/*
 * Inflates the given layout, hands it to WheelPicker, titles it and wires its two buttons. The
 * sure button writes the subclass's getTime() into the target TextView and dismisses; cancel only
 * dismisses. Subclasses find their wheels in the inflated view through wheel(id) and supply
 * getTime.
 */
package com.ixdelix.whole.wheelview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdelix.R;

/*** 时间滚轮的弹窗（标题“选择时间”、取消、确定）：确定后把 getTime() 写进给定的文字控件；显示、调暗、关闭同 WheelPicker ***/
public abstract class TimeWheelPopup extends WheelPicker<String> {
	/**
	 * The inflated root is kept so that wheel(id) can look up wheels after construction.
	 */
	private final View view;

	protected TimeWheelPopup(Context context, TextView target, int layout) {
		// Inflates with a null parent, so the layout's root layout parameters are not applied
		// here.
		this(LayoutInflater.from(context).inflate(layout, null), target);
	}

	private TimeWheelPopup(View view, final TextView target) {
		super(view);
		this.view = view;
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
		return (com.contrarywind.view.WheelView) view.findViewById(id);
	}

	/**
	 * context 是 Activity 时显示期间把它的窗口调暗
	 */
	public void show(View view, Context context) {
		// Any context that is not an Activity passes null to WheelPicker.show.
		show(view, context instanceof Activity ? (Activity) context : null);
	}
}
