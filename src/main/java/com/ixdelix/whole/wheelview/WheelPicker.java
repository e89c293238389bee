/*
 * Shows a single-wheel picker in a popup over a list of items of any type, which DataWheelAdapter
 * renders as labels. Confirming stores the item at the wheel's position as the result, and for
 * LabelEnity or String items copies its label into the target text view before closing. show dims
 * the host activity window while the popup is up, and the dismiss listener restores it. The
 * protected constructor only builds the popup around a given view and leaves the wheel, list and
 * text view unset.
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

import com.ixdelix.R;
import com.ixdelix.entity.LabelEnity;

import java.util.List;

@SuppressLint("CutPasteId")
public class WheelPicker<T> {
	private PopupWindow popupWindow;
	private Context context;
	private com.contrarywind.view.WheelView wheelView;
	List<T> mDatas;
	TextView textView;
	/**
	 * Stays null until the confirm button is pressed; after that, getResult returns the last
	 * confirmed item.
	 */
	T result;
	private Activity activity;
	private String title;

	public WheelPicker(Context context, String title, TextView textView, List<T> mDatas) {
		this.context = context;
		this.textView = textView;
		this.mDatas = mDatas;
		this.title = title;
		// The context must be an Activity, because its inflater is used here.
		View popupWindow_view = ((Activity) context).getLayoutInflater().inflate(R.layout.wheel_dialog, null);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		initView(popupWindow_view);
	}

	/**
	 * For a picker with its own layout: shown, dimmed and dismissed as this one is.
	 */
	protected WheelPicker(View popupWindow_view) {
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	private void initView(View parent) {
		wheelView = (com.contrarywind.view.WheelView) parent.findViewById(R.id.wheelView);
		TextView title = (TextView) parent.findViewById(R.id.tv_title);
		title.setText(this.title);
		DataWheelAdapter areaWheelAdapter = new DataWheelAdapter(mDatas);
		// Non-cyclic, so the wheel stops at the first and last items instead of wrapping around.
		wheelView.setCyclic(false);
		wheelView.setAdapter(areaWheelAdapter);
		wheelView.setCurrentItem(0);
		TextView ok = (TextView) parent.findViewById(R.id.bt_sure);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The wheel index is used directly as a list index, which works only because the
				// adapter was built from this same list.
				result = mDatas.get(wheelView.getCurrentItem());
				// An item of any other type is still stored in result but leaves the text view
				// unchanged.
				if (result instanceof LabelEnity) {
					LabelEnity labelEnity = (LabelEnity) result;
					textView.setText(labelEnity.name);
				}
				if (result instanceof String) {
					textView.setText((String) result);
				}
				dismiss();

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

	public T getResult() {
		return result;
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public void show(View view, Activity activity) {
		this.activity = activity;
		// Dims the activity window to 70% opacity until the dismiss listener below restores it to
		// 1.
		changeWindowAlfa(0.7f);
		popupWindow.setFocusable(true);// 取得焦点
		// 注意 要是点击外部空白处弹框消息 那么必须给弹框设置一个背景色 不然是不起作用的
		popupWindow.setOutsideTouchable(true);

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
}
